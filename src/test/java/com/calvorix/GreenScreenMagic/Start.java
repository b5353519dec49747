/*
 * Runs as a single Robolectric test that launches one activity and reports what it shows: storage
 * is mounted and emptied first, then the activity is built and the looper is run. When a
 * SurfaceView is present, the test waits for a posted frame before printing visible texts, any
 * showing dialog and any activity it started. It then draws the decor view into a bitmap and saves
 * it.
 */
package com.calvorix.GreenScreenMagic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on Robolectric, the phone's stand-in: starts the manifest's launcher activity, or
 * the one named by -Dactivity, prints what its screen shows and writes target/screen.png, with the
 * first frame that a SurfaceView's render thread posts to the Screen stand-in. It pauses the activity
 * at the end, which stops the render thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Device.mount();
		// A name that is not a class throws ClassNotFoundException, and a class that is not an
		// Activity throws ClassCastException at asSubclass.
		String name = System.getProperty("activity", MenuStarting.class.getName());
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup();
		Activity activity = controller.get();
		// Runs posted work such as launch-time dialogs before anything is printed.
		Device.idle();
		SurfaceView surface = surface(activity.getWindow().getDecorView());
		// Screens without a SurfaceView have no render thread to wait for.
		if (surface != null) {
			Screen.of(surface).nextFrame();
		}
		System.out.println("Screen: " + activity.getTitle());
		print(activity.getWindow().getDecorView());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// A dialog that was dismissed is skipped.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		// For example, the help page that a first launch opens.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null) {
			System.out.println("Starts: " + next);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// The SurfaceView draws the last posted frame, so the picture includes what the render
		// thread drew.
		root.draw(new Canvas(bitmap));
		// The target folder must already exist, or FileOutputStream throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream(new File("target", "screen.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: target/screen.png");
		controller.pause();
	}

	/**
	 * Depth-first in child order, so the first SurfaceView found is the one returned.
	 */
	private static SurfaceView surface(View view) {
		if (view instanceof SurfaceView) {
			return (SurfaceView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SurfaceView found = surface(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void print(View view) {
		// Buttons are TextViews, so their labels print too; isShown skips views whose ancestors
		// are hidden.
		if (view instanceof TextView && view.isShown()) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
