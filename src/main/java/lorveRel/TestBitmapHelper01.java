package lorveRel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class TestBitmapHelper01 {
	
	


	public static Bitmap getBitmap(InputStream stream, int sampleSize, Bitmap.Config bitmapConfig) throws IOException {
		BitmapFactory.Options options = getOptionsForSampling(sampleSize, bitmapConfig);
		// Success is judged from the options, not from a null return. The same check therefore
		// works for the bounds-only decode, which always returns null.
		Bitmap bm = BitmapFactory.decodeStream(stream, null, options);
		if (!checkDecode(options)) {
			throw new IOException("Image decoding failed, using stream.");
		}
		return bm;
	}


	public static Bitmap getBitmap(String imgPath, int sampleSize, Bitmap.Config bitmapConfig) throws IOException {
		BitmapFactory.Options options = getOptionsForSampling(sampleSize, bitmapConfig);
		Bitmap bm = BitmapFactory.decodeFile(imgPath, options);
		if (!checkDecode(options)) {
			throw new IOException("Image decoding failed, using file path.");
		}
		return bm;
	}
	

	public static Dimensions getDimensions(InputStream stream) throws IOException {
		
		BitmapFactory.Options options = getOptionsForDimensions();
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeStream(stream, null, options);
		if (!checkDecode(options)) {
			throw new IOException("Image decoding failed, using stream.");
		}
		
		return new Dimensions(options.outWidth, options.outHeight);
	}

	public static Dimensions getDimensions(String imgPath) throws IOException {
		
		BitmapFactory.Options options = getOptionsForDimensions();
		BitmapFactory.decodeFile(imgPath, options);
		if (!checkDecode(options)) {
			throw new IOException("Image decoding failed, using file path.");
		}
		
		return new Dimensions(options.outWidth, options.outHeight);
	}







	/**
	 * Returns true if the bitmap is ok, false if it doesn't decode
	 */
	private static boolean checkDecode(BitmapFactory.Options options) {
		// BitmapFactory sets outWidth and outHeight to -1 when it cannot decode, so a negative
		// value marks failure. A 0 x 0 result still passes.
		return options.outWidth >= 0 && options.outHeight >= 0;
	}




	/**
	 * Advanced method to create a new bitmap from an existing one where the new
	 * bitmap won't exceed a certain minimum length, but where the original
	 * aspect ratio is preserved.
	 * 
	 * DEVELOPER NOTE: This method can waste mucho useful memory when used
	 * incorrectly.
	 * 
	 * @param bm - the source bitmap
	 * @param min - the minimum dimensions of the new bitmap
	 * @return the scaled bitmap
	 */
	public static Bitmap createMinimalBitmap(Bitmap bm, Minimize min) {
		 
		int scaledWidth, scaledHeight;
			
		   // A null min.type throws here. The default branch keeps the source size for any other
		   // type.
		   switch (min.type) {
		   case WIDTH: 
			   // This only shrinks, never enlarges. For example, 1000x500 with WIDTH 400 gives
			   // 400x200, while 300x150 stays 300x150.
			   if (bm.getWidth() > min.minWidth) {
				   scaledWidth = min.minWidth;
				   scaledHeight = getScaledHeight(scaledWidth, bm);
			   } else {
				   scaledWidth = bm.getWidth();
				   scaledHeight = bm.getHeight();
			   } break;
			   
		   case HEIGHT:
			   if (bm.getHeight() > min.minHeight) {
				   scaledHeight = min.minHeight;
				   scaledWidth = getScaledWidth(scaledHeight, bm);
			   } else {
				   scaledWidth = bm.getWidth();
				   scaledHeight = bm.getHeight();
			   } break;
			   
		   case MAX:
		   case BOTH:
			   if (bm.getHeight() > bm.getWidth()) {
				   // The limit comes from the longer edge: minDim for MAX, else the limit for
				   // that edge. It is not stored, so the same Minimize serves both shapes.
				   int minDim = min.minDim != null ? min.minDim : min.minHeight;
				   if (bm.getHeight() > minDim) {
					   scaledHeight = minDim;
					   scaledWidth = getScaledWidth(scaledHeight, bm);
				   } else {
					   scaledWidth = bm.getWidth();
					   scaledHeight = bm.getHeight();
				   }
			   } else {
				   int minDim = min.minDim != null ? min.minDim : min.minWidth;
				   if (bm.getWidth() > minDim) {
					   scaledWidth = minDim;
					   scaledHeight = getScaledHeight(scaledWidth, bm);
				   } else {
					   scaledWidth = bm.getWidth();
					   scaledHeight = bm.getHeight();
				   }
			   } break;
			   
		   default:
			   scaledWidth = bm.getWidth();
			   scaledHeight = bm.getHeight();
			   } 
		   
		   return Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, true);
		}
	
	
	
	

	


	
	// ---------------------- Dimension Helper Methods
	// --------------------------- \\
	

	public static int getScaledWidth(int height, Bitmap bm) {
	    // Keeps the aspect ratio and truncates toward zero. For example, 1000x333 at height 100
	    // gives 300.
	    return (int)(((double)bm.getWidth()/bm.getHeight())*height);
	}
	

	public static int getScaledHeight(int width, Bitmap bm) {
	    return (int)(((double)bm.getHeight()/bm.getWidth())*width);
	}
	
	




	/**
	 * Returns the biggest sample size based on the criteria provided.
	 *  
	 * @param dim - the dimension of the unscaled version of the image
	 *        ({@link #getDimensions(java.io.InputStream)} makes this possible.)
	 * @param min - the smallest allowable dimensions of the new image; its type
	 *        specifies what dimension length is being operated on.
	 *        WIDTH - the width of the image
	 *        HEIGHT - the height of the image
	 *        BOTH - the smaller of the sample sizes for the width and the
	 *               height is used.
	 *        MAX - the biggest dimension is measured against the min value.
	 * @param multipleOf2 - indicates whether the sample size must be a multiple
	 *        of 2 (like 2, 4, 8) or not (like 3, 5, 10).
	 * @return the sample size in the form of an int.
	 */
	public static int getSampleSize(Dimensions dim, Minimize min, boolean multipleOf2) {
		int sampleSize = 1;		
		
		switch (min.type) {
		case WIDTH: 
			// The min field read for each type must be set, or unboxing the null Integer throws.
			sampleSize = getMaxSampleSize(dim.width, min.minWidth, multipleOf2);
			break;
		case HEIGHT:
			sampleSize = getMaxSampleSize(dim.height, min.minHeight, multipleOf2);
			break;
		case BOTH:
			int sampleX = getMaxSampleSize(dim.width, min.minWidth, multipleOf2);
			int sampleY = getMaxSampleSize(dim.height, min.minHeight, multipleOf2);
			// The smaller factor keeps both edges at or above their minimums.
			sampleSize = sampleX < sampleY ? sampleX : sampleY;
			break;
		case MAX:
			// Ties between width and height use the height.
			if (dim.width > dim.height) {
				sampleSize = getMaxSampleSize(dim.width, min.minDim, multipleOf2);
			} else {
				sampleSize = getMaxSampleSize(dim.height, min.minDim, multipleOf2);
			}
			break;
		}
		
		return sampleSize;
	}
	

	/**
	 * Little helper method used by
	 * {@link #getSampleSize(Dimensions, Minimize, boolean)}.
	 */
	public static int getMaxSampleSize(int longerEdge, int minEdge, boolean multipleOf2) { // Helper Method
		
		int sampleSize = 0;
		int increment = multipleOf2 ? 2 : 1;
		// Steps by increment while the next factor still leaves the edge above minEdge. For
		// example, 1000 and 200 give 4 with step 1 (1000/5 = 200 stops it), and 4 with step 2
		// (1000/6 = 166 stops it). The factor never drops below 1.
		while (minEdge < longerEdge / (sampleSize + increment))
			sampleSize += increment;
		
		return sampleSize == 0 ? 1 : sampleSize;
			
	}



	public static long estimateBitmapBytes(int width, int height, 
            Bitmap.Config config) {
        // ARGB_4444 and RGB_565 take 2 bytes per pixel and ARGB_8888 takes 4. Any other config
        // stays at 1 byte per pixel. For example, 100x100 ARGB_8888 gives 40000.
        long pixels = width * height;
        switch(config) {
        case ARGB_4444:
            pixels *= 2;
            break;
        case ARGB_8888:
            pixels *= 4;
            break;
        case RGB_565:
            pixels *= 2;
            break;
        }
        return pixels;
    }
	
 
	


    // ----------------- Options Construction Methods
	// -------------------------------- \\
	
	private static BitmapFactory.Options getOptionsForDimensions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		return options;
	}

	private static BitmapFactory.Options getOptionsForSampling(int sampleSize, Bitmap.Config bitmapConfig) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inDither = false;
		// The decoder uses powers of 2, so other values are rounded down.
		options.inSampleSize = sampleSize;
		// Turning off density scaling keeps the output size set only by inSampleSize.
		options.inScaled = false;
		options.inPreferredConfig = bitmapConfig;
		return options;
	}

	
	
	public static class Dimensions {
		
		public Dimensions(int width, int height) {
			this.width = width;
			this.height = height;
		}
	
		int width, height;
		
		@Override
		public String toString() {
			return "" + width + " x " + height;
		}
	}

	/**
	 * Creates a representation of information about minimum dimensions of a new
	 * bitmap, which is used by various image building functions in this class.
	 */
	public static class Minimize {
		
		
		public enum Type {
			WIDTH, HEIGHT, BOTH, MAX;
		}
		
		Type type;
		Integer minWidth, minHeight, minDim;
		
		
		/**
		 * 
		 * @param min
		 * @param type
		 */
		public Minimize(int min, Type type) {
			// Only the field for the given type is set; the others stay null.
			this.type = type;
		    switch (type) {
		    case WIDTH: minWidth = min; break;
		    case HEIGHT: minHeight = min; break;
		    case BOTH: minWidth = min; minHeight = min; break;
		    case MAX: minDim = min;
		    }
		    
		}
		

		public Minimize(int minWidth, int minHeight) {
		    this.type = Type.BOTH;
		    this.minWidth = minWidth;
		    this.minHeight = minHeight;
		}
		
	}

	
}
