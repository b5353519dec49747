/*
 * Builds a mirrored bitmap from the whole source image through a scaling matrix: FlipImageX flips
 * it left to right and FlipImageY flips it top to bottom.
 */
package lorveRel;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class FlipIMage {
	
	public static Bitmap FlipImageX(Bitmap bm) {
		 int width = bm.getWidth();
		 
		 int height = bm.getHeight();
		 
		 Matrix matrix = new Matrix();
		 
		 // An x scale of -1 mirrors the columns, and y stays at 1.
		 matrix.preScale(-1.0f, 1.0f);
		 
		 Bitmap flipedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		 
		 return flipedBitmap;
	}
	
	public static Bitmap FlipImageY(Bitmap bm) {
		 int width = bm.getWidth();
		 
		 int height = bm.getHeight();
		 
		 Matrix matrix = new Matrix();
		 
		 // A y scale of -1 mirrors the rows, and x stays at 1.
		 matrix.preScale(1.0f, -1.0f);
		 
		 Bitmap flipedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		 
		 return flipedBitmap;
	}
    
}
