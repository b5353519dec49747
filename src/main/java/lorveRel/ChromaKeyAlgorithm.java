package lorveRel;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Keys a colour out of a bitmap. Each pixel whose colour lies within the tolerance (distance in
 * RGB space) of the picked colour becomes fully transparent; every other pixel keeps its colour.
 * The source is left unchanged, and the result is read with getOverlay().
 */
public class ChromaKeyAlgorithm {

	private static Bitmap overlay;

	public ChromaKeyAlgorithm(Bitmap src, int red, int green, int blue, int tolerance) {
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int dr = Color.red(pixels[i]) - red;
			int dg = Color.green(pixels[i]) - green;
			int db = Color.blue(pixels[i]) - blue;
			if (dr * dr + dg * dg + db * db <= tolerance * tolerance) {
				pixels[i] = Color.TRANSPARENT;
			}
		}
		overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		overlay.setPixels(pixels, 0, width, 0, 0, width, height);
	}

	public static Bitmap getOverlay() {
		return overlay;
	}
}
