/*
 * Supplies preconfigured Android Paint objects for drawing rectangles in light gray.
 */
package myClasses;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

public class MyPaint {
    /**
     * Each call builds a new dithered Paint, so callers may change it without affecting others.
     */
    public static Paint paintRect(){
        Paint mPaint=new Paint();
        mPaint.setDither(true);
        mPaint.setColor(Color.LTGRAY);
        return mPaint;
    }

    private static TextPaint txtPaint;
}
