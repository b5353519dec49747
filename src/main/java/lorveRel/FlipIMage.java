package lorveRel;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class FlipIMage {
	
	/**
	 * Mirrors left to right into a new bitmap of the same size; filtering is off, so no smoothing.
	 */
	public static Bitmap FlipImageX(Bitmap bm) {
		 Bitmap flipedImage = bm;
		 
		 int width = flipedImage.getWidth();
		 
		 int height = flipedImage.getHeight();
		 
		 Matrix matrix = new Matrix();
		 
		 matrix.preScale(-1.0f, 1.0f);
		 
		 Bitmap flipedBitmap = Bitmap.createBitmap(flipedImage, 0, 0, width, height, matrix, false);
		 
		 return flipedBitmap;
	}
	
	/**
	 * Same as FlipImageX, but mirrors top to bottom.
	 */
	public static Bitmap FlipImageY(Bitmap bm) {
		 Bitmap flipedImage = bm;
		 
		 int width = flipedImage.getWidth();
		 
		 int height = flipedImage.getHeight();
		 
		 Matrix matrix = new Matrix();
		 
		 matrix.preScale(1.0f, -1.0f);
		 
		 Bitmap flipedBitmap = Bitmap.createBitmap(flipedImage, 0, 0, width, height, matrix, false);
		 
		 return flipedBitmap;
	}
    
}
