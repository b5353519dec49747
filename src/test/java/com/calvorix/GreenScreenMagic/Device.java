package com.calvorix.GreenScreenMagic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests do as the phone would: mount storage, touch the screen, run the main looper.
 */
public class Device {

	private static Path root;

	/**
	 * Mounts external storage, emptied, in one folder for the whole run, since GV fixes its work
	 * folder once.
	 */
	public static void mount() throws Exception {
		if (root == null) {
			root = Files.createTempDirectory("storage");
		}
		ShadowEnvironment.setExternalStorageDirectory(root);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		delete(root.toFile());
		root.toFile().mkdirs();
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		f.delete();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends one touch event at (x, y) to the view; for an activity's window, its decor view. */
	public static void touch(View view, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** A down, the moves and an up, in the order given. */
	public static void drag(View view, int... points) {
		touch(view, MotionEvent.ACTION_DOWN, points[0], points[1]);
		for (int i = 2; i < points.length; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
	}

	/** The file of the latest media-scan broadcast: the timestamped copy that a save wrote. */
	public static File lastScanned() {
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File f = new File(scan.getData().getPath());
		assertTrue(f.getName().startsWith(GV.NAME_FOR_TIME_STAMP) && f.exists());
		return f;
	}

	/** How many live threads are running the given activity's run(), as its render threads do. */
	public static int threadsIn(Class<?> activity) {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(activity.getName()) && frame.getMethodName().equals("run")) {
					n++;
				}
			}
		}
		return n;
	}

	public static Bitmap solid(int width, int height, int color) {
		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		return bm;
	}

	public static Bitmap saved(String name) {
		return BitmapFactory.decodeFile(GV.PATH_TO_DIRECTORY + GV.FS + name + GV.FILE_TYPE);
	}
}
