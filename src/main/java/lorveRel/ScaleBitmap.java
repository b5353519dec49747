package lorveRel;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ScaleBitmap {

	/**
	 * ScaleToXY bitmap object to user defined size
	 * 
	 * @param bm: the bitmap object you want scaled
	 * @param newWidth: the width you want
	 * @param newHeight: the height you want
	 * @return: your new bitmap, could be distorted to fit new area
	 */

	public static Bitmap ScaleToXY(Bitmap bm, int newWidth, int newHeight) {
		int widthOld = bm.getWidth();
		int heigthOld = bm.getHeight();

		// calculate the scale:
		float scaleWidth = ((float) newWidth) / widthOld;
		float scaleHeight = ((float) newHeight) / heigthOld;
		// create a matrix for the manipulation:
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap:
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, widthOld, heigthOld, matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * ScaleBitmapByPrecentage scales bitmap object by one factor for both sides
	 * 
	 * @param bm: your bitmap
	 * @param scalingFactor: .8 = 80% of current size
	 * @return: your new bitmap
	 */
	public static Bitmap ScaleBitmapByPrecentage(Bitmap bm, float scalingFactor){
		// Both sizes are truncated to int. A factor small enough to reach 0 makes
		// createScaledBitmap throw IllegalArgumentException.
		final int scaleHeight = (int)(bm.getHeight() * scalingFactor);
		final int scaleWidth = (int)(bm.getWidth() * scalingFactor);
		return Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);
	}

	/**
	 * resizeBitmapByPercentage bitmap object to user defined percentages
	 * 
	 * @param bm: your bitmap
	 * @param precentX: .8 = 80% of current size
	 * @param precentY: 1.125 = 112.5% of current size
	 * @return: your new bitmap, could be distorted
	 */
	public static Bitmap resizeBitmapByPercentage(Bitmap bm, double precentX, double precentY){
		int widthOld = bm.getWidth();
		int heigthOld = bm.getHeight();

		double widthNew = widthOld * precentX;
		double heigthNew = heigthOld * precentY;

		// calculate the scale:
		float scaleWidth = ((float) widthNew) / widthOld;
		float scaleHeight = ((float) heigthNew) / heigthOld;
		// create a matrix for the manipulation:
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap:
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, widthOld, heigthOld, matrix, true);
		return resizedBitmap;
	}

}
