/*
 * Drives the chroma screens through Robolectric with native graphics, then checks pixels in the
 * files they save and in the frames they post. Touches go through Device.touch and Device.drag,
 * saved PNGs are read back with Device.saved, and frames are awaited through the Screen shadow.
 * The last test calls ChromaKeyAlgorithm directly; its result sits in a static field, so
 * getOverlay must be read right after the constructor runs.
 */
package com.calvorix.GreenScreenMagic;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import lorveRel.ChromaKeyAlgorithm;
import lorveRel.PickChromaImageFromGallery;
import lorveRel.RemoveChromaColor;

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

/**
 * The Chroma Editor, the chroma colour remover and the keying rule, on the bundled
 * green_screen_test: green with a red oval in the middle.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChromaKeyTest {

	/**
	 * Exact values the assertions compare with: the unkeyed background reads back as pure green
	 * and the oval as rgb(200, 0, 0).
	 */
	private static final int GREEN = Color.rgb(0, 255, 0);
	private static final int RED = Color.rgb(200, 0, 0);

	@Before
	public void setUp() throws Exception {
		// Each test starts from emptied storage, so a file saved by an earlier test can never
		// satisfy a later assertion.
		Device.mount();
	}

	@Test
	public void chromaEditorKeysErasesUndoesSavesAndPicks() throws Exception {
		ActivityController<ChromaEditor> controller = Robolectric.buildActivity(ChromaEditor.class).setup();
		ChromaEditor editor = controller.get();
		View window = editor.getWindow().getDecorView();
		// The workspace centre falls inside the red oval, while (10, 10) near the top-left corner
		// is green background.
		int cx = GV.getWorkspaceSizeX() / 2, cy = GV.getWorkspaceSizeY() / 2;

		// The picker is armed first; the two touches below are what it acts on.
		editor.findViewById(R.id.btnColorPicker).performClick();
		// a touch below the image picks nothing; the next one keys
		Device.touch(window, MotionEvent.ACTION_DOWN, 10, GV.getWorkspaceSizeY() + 10);
		Device.touch(window, MotionEvent.ACTION_DOWN, 10, 10);
		// the keyed green shows the checkerboard, whose first cell is white
		Bitmap frame = Screen.of((SurfaceView) editor.findViewById(R.id.mysurface)).nextFrame();
		assertEquals(Color.WHITE, frame.getPixel(10, 10));
		assertEquals(RED, frame.getPixel(cx, cy));
		// Save writes the keyed layer as ChromaKeyImage, where the keyed pixel keeps alpha 0
		// instead of the checkerboard's white seen in the frame.
		editor.findViewById(R.id.btnSave).performClick();
		Bitmap keyed = Device.saved("ChromaKeyImage");
		assertEquals(0, Color.alpha(keyed.getPixel(10, 10)));
		assertEquals(RED, keyed.getPixel(cx, cy));
		// Called for its assertions only: the save must also have broadcast a media scan of a
		// timestamped copy.
		Device.lastScanned();

		// erase, then Undo; the second round erases on the image that Undo brought back
		for (int round = 0; round < 2; round++) {
			editor.findViewById(R.id.btnEraser).performClick();
			// Down, move and up all at the centre, so the eraser touches just that spot.
			Device.drag(window, cx, cy, cx, cy);
			editor.findViewById(R.id.btnSave).performClick();
			assertEquals(0, Color.alpha(Device.saved("ChromaKeyImage").getPixel(cx, cy)));

			// After Undo both the keyed green at (10, 10) and the erased centre read back, so the
			// second round starts from the unkeyed image.
			editor.findViewById(R.id.btnUndo).performClick();
			editor.findViewById(R.id.btnSave).performClick();
			Bitmap undone = Device.saved("ChromaKeyImage");
			assertEquals(GREEN, undone.getPixel(10, 10));
			assertEquals(RED, undone.getPixel(cx, cy));
		}

		editor.findViewById(R.id.btnPickChromaImage).performClick();
		// Picking a new chroma image starts the gallery picker and finishes the editor.
		assertEquals(PickChromaImageFromGallery.class.getName(),
				shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
		controller.pause();
	}

	@Test
	public void removeChromaColorKeysOverTheCheckerboard() {
		ActivityController<RemoveChromaColor> controller = Robolectric.buildActivity(RemoveChromaColor.class).setup();
		RemoveChromaColor remover = controller.get();
		View surface = ((ViewGroup) remover.findViewById(android.R.id.content)).getChildAt(0);
		// the four cells of the menu: colour picker, check mark, undo, save
		int cell = (int) (surface.getResources().getDisplayMetrics().widthPixels * .2) / 4;
		// Taps land in each cell's centre, with the row starting at x = 100, y = 10; with 16 px
		// cells that gives y 18, picker 108, check 124, undo 140, save 156.
		int y = 10 + cell / 2, picker = 100 + cell / 2, check = picker + cell, undo = check + cell, save = undo + cell;
		int w = GV.getWorkspaceSizeX(), h = GV.getWorkspaceSizeY();

		// The check mark before any colour is picked only raises the pick_a_color toast.
		Device.drag(surface, check, y);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pick_a_color), ShadowToast.getTextOfLatestToast());

		Device.drag(surface, picker, y);
		// Picks the background colour at (5, 365); the following check mark applies the key and
		// Save writes both files.
		Device.drag(surface, 5, 365);
		Device.drag(surface, check, y);
		Device.drag(surface, save, y);
		Bitmap composite = Device.saved(GV.NAME_OF_CURRENT_IMAGE);
		// (5, 365) lies in a white square of the 12 px checkerboard
		assertEquals(Color.WHITE, composite.getPixel(5, 365));
		assertEquals(RED, composite.getPixel(w / 2, h / 2));
		// The keyed file keeps alpha 0 where the composite shows white, so the checkerboard goes
		// only into the current image.
		assertEquals(0, Color.alpha(Device.saved("ChromaKeyImage").getPixel(5, 365)));
		Device.lastScanned();

		// Undo brings the green back into the current image.
		Device.drag(surface, undo, y);
		Device.drag(surface, save, y);
		assertEquals(GREEN, Device.saved(GV.NAME_OF_CURRENT_IMAGE).getPixel(5, 365));
		controller.pause();
	}

	@Test
	public void keyingClearsColoursWithinTheToleranceOnly() {
		// With key (0, 255, 0) and tolerance 10 the limit is 100: (0, 249, 8) gives 36 + 64 = 100
		// and (0, 245, 0) gives 100, both cleared at the boundary; (0, 244, 1) gives 121 + 1 = 122
		// and is kept; half-transparent red is far off and keeps its alpha.
		int[] colours = {Color.rgb(0, 249, 8), Color.rgb(0, 245, 0), Color.rgb(0, 244, 1), Color.argb(128, 255, 0, 0)};
		Bitmap src = Bitmap.createBitmap(colours, 4, 1, Bitmap.Config.ARGB_8888);
		new ChromaKeyAlgorithm(src, 0, 255, 0, 10);
		Bitmap keyed = ChromaKeyAlgorithm.getOverlay();
		// The overlay is a new mutable ARGB_8888 bitmap, so callers can draw or erase on it.
		assertTrue(keyed.isMutable());
		assertEquals(Bitmap.Config.ARGB_8888, keyed.getConfig());
		assertEquals(Color.TRANSPARENT, keyed.getPixel(0, 0));
		assertEquals(Color.TRANSPARENT, keyed.getPixel(1, 0));
		assertEquals(colours[2], keyed.getPixel(2, 0));
		assertEquals(colours[3], keyed.getPixel(3, 0));
		// The source pixel is unchanged, proving the keying worked on a copied pixel array.
		assertEquals(colours[0], src.getPixel(0, 0));
	}
}
