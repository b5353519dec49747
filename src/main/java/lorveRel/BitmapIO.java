package lorveRel;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.calvorix.GreenScreenMagic.GV;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads and writes the PNG files of the work folder GV.PATH_TO_DIRECTORY.
 */
public class BitmapIO {

	/**
	 * Returns null when no chroma key image was saved or it does not decode.
	 */
	public static Bitmap LoadChromaKeyImage() {
		return loadImageByName("ChromaKeyImage");
	}

	/**
	 * Returns null when no current image was saved or it does not decode.
	 */
	public static Bitmap LoadCurrentImageImage() {
		return loadImageByName(GV.NAME_OF_CURRENT_IMAGE);
	}

	private static Bitmap loadImageByName(String name) {
		return BitmapFactory.decodeFile(GV.PATH_TO_DIRECTORY + GV.FS + name + GV.FILE_TYPE);
	}

	/**
	 * Makes the folder dir on external storage and an empty file name + ext in it; an existing
	 * file is kept.
	 */
	public static void MAKE_DIR(String dir, String name, String ext) {
		File folder = new File(Environment.getExternalStorageDirectory(), dir);
		folder.mkdirs();
		try {
			new File(folder, name + ext).createNewFile();
		} catch (IOException e) {
			Log.w(GV.TAG, "Could not make " + name + ext, e);
		}
	}

	public static void saveImageByName(Bitmap bm, String name) {
		saveImage(bm, new File(GV.PATH_TO_DIRECTORY, name + GV.FILE_TYPE));
	}

	public static void saveCurrentImage(Bitmap bm) {
		saveImageByName(bm, GV.NAME_OF_CURRENT_IMAGE);
	}

	/**
	 * Saves under a name that no file in the work folder has yet, and returns that file.
	 */
	public static File saveImageWithTimeStamp(Bitmap bm) {
		long stamp = System.currentTimeMillis();
		File f;
		do {
			f = new File(GV.PATH_TO_DIRECTORY, GV.NAME_FOR_TIME_STAMP + stamp++ + GV.FILE_TYPE);
		} while (f.exists());
		saveImage(bm, f);
		return f;
	}

	private static void saveImage(Bitmap bm, File f) {
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			try {
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(GV.TAG, "Could not save " + f, e);
		}
	}
}
