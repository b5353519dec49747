/*
 * Plays touch sequences on the main editor and on the all-in-one starting page, then checks pixels
 * in saved files and posted frames; it also unit-checks the flip, scale and angle helpers. The
 * main editor's layer and background are written with BitmapIO before the activity is built. Its
 * drags wait for frames in dragAndSave, since the render thread composes while the finger is down,
 * while the starting page is driven with plain Device.drag calls. Storage is emptied before each
 * test by Device.mount.
 */
package com.calvorix.GreenScreenMagic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import customView.StartingPage;
import lorveRel.AngleCalculator;
import lorveRel.BitmapIO;
import lorveRel.FlipIMage;
import lorveRel.ImagePickerFromGallery;
import lorveRel.PickChromaImageFromGallery;
import lorveRel.ScaleBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The Main Editor, the all-in-one editor, the bitmap helpers and the angles that the rotate drags rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompositingTest {

	private static final int RED = Color.rgb(200, 0, 0);
	/**
	 * What the starting page shows at (5, 5) once its green is keyed out.
	 */
	private static final int SKY = Color.rgb(90, 160, 230);

	@Before
	public void setUp() throws Exception {
		Device.mount();
	}

	/** A drag in the main editor, which its render thread composes while the finger is down. */
	private static Bitmap dragAndSave(MainEditor editor, int x0, int y0, int x1, int y1) throws Exception {
		View window = editor.getWindow().getDecorView();
		Screen screen = Screen.of((SurfaceView) editor.findViewById(R.id.mysurface));
		// The first nextFrame waits for a frame drawn wholly after the move, so the render thread
		// has composed the finger at (x1, y1); the second does the same after the release, so Save
		// never races the thread.
		Device.touch(window, MotionEvent.ACTION_DOWN, x0, y0);
		Device.touch(window, MotionEvent.ACTION_MOVE, x1, y1);
		screen.nextFrame();
		Device.touch(window, MotionEvent.ACTION_UP, x1, y1);
		screen.nextFrame();
		editor.findViewById(R.id.btnSave).performClick();
		// The timestamped copy that Save wrote is found through the last media-scan broadcast and
		// decoded.
		return BitmapFactory.decodeFile(Device.lastScanned().getPath());
	}

	private static Intent started(android.app.Activity activity) {
		// The intent of the next activity started, or null when none was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void mainEditorMovesScalesRotatesSavesAndShares() throws Exception {
		// A 100 x 100 red layer and a 400 x 500 blue background.
		BitmapIO.saveImageByName(Device.solid(100, 100, RED), "ChromaKeyImage");
		BitmapIO.saveCurrentImage(Device.solid(400, 500, Color.BLUE));
		ActivityController<MainEditor> controller = Robolectric.buildActivity(MainEditor.class).setup();
		MainEditor editor = controller.get();
		Screen.of((SurfaceView) editor.findViewById(R.id.mysurface)).nextFrame();
		// One frame has been posted, and exactly one live thread is inside MainEditor.run.
		assertEquals(1, Device.threadsIn(MainEditor.class));
		// the layer starts at the top-left quarter of the 320 x 376 workspace: (0, 0, 160, 188)
		assertEquals(376, GV.getWorkspaceSizeY());

		// Dragging from the layer's centre (80, 94) to (200, 250) carries the layer there,
		// uncovering blue at (40, 40).
		Bitmap moved = dragAndSave(editor, 80, 94, 200, 250);
		assertEquals(RED, moved.getPixel(200, 250));
		assertEquals(Color.BLUE, moved.getPixel(40, 40));

		// (110, 140) lies left of and above the moved layer, so red there shows that dragging the
		// corner handle grew the layer on those sides too.
		Bitmap scaled = dragAndSave(editor, 270, 335, 300, 370);
		assertEquals(RED, scaled.getPixel(110, 140));

		// Seen from (200, 250), where the move ended, getAngleFromCenter puts the finger at about
		// 39 degrees and then at 90, a clockwise turn of about 51.
		Bitmap rotated = dragAndSave(editor, 290, 140, 310, 250);
		assertEquals(RED, rotated.getPixel(90, 250));
		assertEquals(Color.BLUE, rotated.getPixel(200, 140));
		assertEquals(RED, rotated.getPixel(200, 222));

		// the frame shows the move handle over the layer until Tools hides the handles
		Screen screen = Screen.of((SurfaceView) editor.findViewById(R.id.mysurface));
		// At (200, 222) the frame shows the handle's colour, not the layer's.
		assertEquals(Color.rgb(30, 90, 200), screen.nextFrame().getPixel(200, 222));
		editor.findViewById(R.id.btnTools).performClick();
		assertEquals(RED, screen.nextFrame().getPixel(200, 222));
		// A second click shows the handles again, so the later drags can grab them.
		editor.findViewById(R.id.btnTools).performClick();

		editor.findViewById(R.id.btnShare).performClick();
		Intent chooser = started(editor);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing writes temporary_file.png at the storage root and offers it through a chooser
		// wrapping ACTION_SEND.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "temporary_file.png").length() > 0);

		// the scale handle dragged above and left of the centre still gives the layer a size
		Bitmap flipped = dragAndSave(editor, 280, 350, 150, 200);
		assertEquals(RED, flipped.getPixel(200, 250));
		assertEquals(Color.BLUE, flipped.getPixel(120, 250));

		editor.findViewById(R.id.btnPickBackgroundImage).performClick();
		// Picking a new background starts the gallery picker and finishes the editor.
		assertEquals(ImagePickerFromGallery.class.getName(), started(editor).getComponent().getClassName());
		assertTrue(editor.isFinishing());
		controller.pause();
		// Once paused, no thread is left in MainEditor.run.
		assertEquals(0, Device.threadsIn(MainEditor.class));
	}

	@Test
	public void startingPageMenuKeysMovesRotatesScalesUndoesAndSaves() throws Exception {
		ActivityController<StartingPage> controller = Robolectric.buildActivity(StartingPage.class).setup();
		StartingPage page = controller.get();
		SurfaceView surface = (SurfaceView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		DisplayMetrics screen = page.getResources().getDisplayMetrics();
		// The menu grid is 40% of the display in each direction, with 3 columns and 4 rows placed
		// at (100, 10); for a 320 px wide display cw = 128 / 3 = 42, so the column centres are
		// 121, 163 and 205.
		int cw = (int) (screen.widthPixels * .4) / 3, ch = (int) (screen.heightPixels * .4) / 4;
		int[] col = {100 + cw / 2, 100 + cw + cw / 2, 100 + 2 * cw + cw / 2};
		int[] row = {10 + ch, 10 + 2 * ch, 10 + 3 * ch, 10 + 4 * ch};
		String pickAColor = RuntimeEnvironment.getApplication().getString(R.string.pick_a_color);

		// (col[0], row[3]) acts as the check mark: before a colour is picked it only shows the
		// toast.
		Device.drag(surface, col[0], row[3]);
		assertEquals(pickAColor, ShadowToast.getTextOfLatestToast());
		// Arms the picker at (col[2], row[2]), picks at (5, 5), keys with the check mark and saves
		// with (col[0], row[0]).
		Device.drag(surface, col[2], row[2]);
		Device.drag(surface, 5, 5);
		Device.drag(surface, col[0], row[3]);
		Device.drag(surface, col[0], row[0]);
		Bitmap keyed = Device.saved(GV.NAME_OF_CURRENT_IMAGE);
		assertEquals(SKY, keyed.getPixel(5, 5));
		assertEquals(RED, keyed.getPixel(160, 235));
		assertEquals(0, Color.alpha(Device.saved("ChromaKeyImage").getPixel(5, 5)));
		Device.lastScanned();

		// After this mode and drag, red sits at (300, 420) and the old centre is sky, so the layer
		// moved.
		Device.drag(surface, col[2], row[1]);
		Device.drag(surface, 280, 400, 300, 420);
		Device.drag(surface, col[0], row[0]);
		Bitmap moved = Device.saved(GV.NAME_OF_CURRENT_IMAGE);
		assertEquals(SKY, moved.getPixel(160, 235));
		assertEquals(RED, moved.getPixel(300, 420));
		assertNotEquals(RED, moved.getPixel(200, 420));

		// The drag in this mode makes (200, 420) red, so the layer grew towards it.
		Device.drag(surface, col[0], row[2]);
		Device.drag(surface, 280, 400, 310, 420);
		Device.drag(surface, col[0], row[0]);
		assertEquals(RED, Device.saved(GV.NAME_OF_CURRENT_IMAGE).getPixel(200, 420));

		// The third mode's drag leaves (200, 420) uncovered again.
		Device.drag(surface, col[1], row[2]);
		Device.drag(surface, 280, 400, 310, 430);
		Device.drag(surface, col[0], row[0]);
		assertNotEquals(RED, Device.saved(GV.NAME_OF_CURRENT_IMAGE).getPixel(200, 420));

		// (col[1], row[1]) undoes the keying: (5, 5) reads pure green once saved.
		Device.drag(surface, col[1], row[1]);
		Device.drag(surface, col[0], row[0]);
		assertEquals(Color.rgb(0, 255, 0), Device.saved(GV.NAME_OF_CURRENT_IMAGE).getPixel(5, 5));

		Device.drag(surface, col[1], row[0]);
		Intent share = started(page).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temporary_file.png")),
				share.getParcelableExtra(Intent.EXTRA_STREAM));
		Device.drag(surface, col[2], row[0]);
		assertEquals(ImagePickerFromGallery.class.getName(), started(page).getComponent().getClassName());
		Device.drag(surface, col[0], row[1]);
		assertEquals(PickChromaImageFromGallery.class.getName(), started(page).getComponent().getClassName());

		// the header drags the menu 100 px down; the expander then collapses it
		Device.drag(surface, 100 + cw, 10 + ch / 4, 100 + cw, 110 + ch / 4);
		// Clearing old toasts means only a tap at the moved check mark can pass the next
		// assertion.
		ShadowToast.reset();
		Device.drag(surface, col[0], row[3] + 100);
		assertEquals(pickAColor, ShadowToast.getTextOfLatestToast());
		// A point 6 px below the top of the moved save cell, where the frame shows the save
		// button's colour.
		int saveX = col[0], saveY = row[0] + 100 - ch / 2 + 6;
		assertEquals(Color.rgb(20, 60, 140), Screen.of(surface).nextFrame().getPixel(saveX, saveY));
		// Tapping the header's third column collapses the menu, so the save colour is gone from
		// the frame.
		Device.drag(surface, col[2], 110 + ch / 4);
		assertNotEquals(Color.rgb(20, 60, 140), Screen.of(surface).nextFrame().getPixel(saveX, saveY));
		// a tap where the hidden share button lies shares nothing
		Device.drag(surface, col[1], row[0] + 100);
		assertNull(started(page));
		Device.drag(surface, col[2], 110 + ch / 4);
		controller.pause();
	}

	@Test
	public void scaleAndFlipHelpersKeepThePixels() {
		Bitmap pair = Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888);
		Bitmap flippedX = FlipIMage.FlipImageX(pair);
		assertEquals(Color.BLUE, flippedX.getPixel(0, 0));
		assertEquals(Color.RED, flippedX.getPixel(1, 0));
		Bitmap column = Bitmap.createBitmap(new int[] {Color.RED, Color.BLUE}, 1, 2, Bitmap.Config.ARGB_8888);
		assertEquals(Color.BLUE, FlipIMage.FlipImageY(column).getPixel(0, 0));

		// ScaleToXY gives the exact requested size; ScaleBitmapByPrecentage applies one factor to
		// both sides, 10 x 20 becoming 5 x 10; resizeBitmapByPercentage takes one factor per side,
		// 10 x 20 becoming 20 x 10.
		Bitmap sized = ScaleBitmap.ScaleToXY(Device.solid(4, 2, Color.RED), 8, 6);
		assertEquals(8, sized.getWidth());
		assertEquals(6, sized.getHeight());
		assertEquals(Color.RED, sized.getPixel(4, 3));
		Bitmap half = ScaleBitmap.ScaleBitmapByPrecentage(Device.solid(10, 20, Color.RED), .5f);
		assertEquals(5, half.getWidth());
		assertEquals(10, half.getHeight());
		Bitmap stretched = ScaleBitmap.resizeBitmapByPercentage(Device.solid(10, 20, Color.RED), 2, .5);
		assertEquals(20, stretched.getWidth());
		assertEquals(10, stretched.getHeight());
	}

	@Test
	public void anglesRunClockwiseFromStraightUp() {
		assertEquals(0, AngleCalculator.getAngleFromCenter(50, 50, 50, 10), 1e-9);
		// From (50, 50), (60, 40) gives atan2(10, 10) = 45; for (40, 60), atan2(-10, -10) = -135,
		// and adding 360 gives 225.
		assertEquals(45, AngleCalculator.getAngleFromCenter(50, 50, 60, 40), 1e-9);
		assertEquals(135, AngleCalculator.getAngleFromCenter(50, 50, 60, 60), 1e-9);
		assertEquals(225, AngleCalculator.getAngleFromCenter(50, 50, 40, 60), 1e-9);
		assertEquals(315, AngleCalculator.getAngleFromCenter(50, 50, 40, 40), 1e-9);
	}
}
