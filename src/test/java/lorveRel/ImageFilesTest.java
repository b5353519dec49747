/*
 * Robolectric tests with native graphics for the app's image files: the picker screens, the
 * editors that open what they write, the BitmapIO save and load calls and the TestBitmapHelper01
 * decoders. The pick helper plays the system picker: it writes a blue crop to the request's
 * EXTRA_OUTPUT file and answers RESULT_OK, so each picker test can check the request, the written
 * path, the next activity and what the editor saves. The last three tests check decoding, sample
 * sizes and scaling against worked sizes.
 */
package lorveRel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.calvorix.GreenScreenMagic.ChromaEditor;
import com.calvorix.GreenScreenMagic.Device;
import com.calvorix.GreenScreenMagic.GV;
import com.calvorix.GreenScreenMagic.MainEditor;
import com.calvorix.GreenScreenMagic.R;

import customView.PickBackground;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The image files, the pickers that write them and the decoders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilesTest {

	/**
	 * Application context, used for string resources, default shared preferences and raw
	 * resources.
	 */
	private Context context;

	/**
	 * Runs before each test, so Device.mount is called before any activity is built or file is
	 * touched.
	 */
	@Before
	public void setUp() throws Exception {
		Device.mount();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * The format argument decides the encoding, so passing JPEG returns JPEG bytes; quality 100
	 * has no effect on lossless PNG.
	 */
	private static byte[] png(Bitmap bm, Bitmap.CompressFormat format) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(format, 100, bytes);
		return bytes.toByteArray();
	}

	/** What the system picker does: writes its crop to EXTRA_OUTPUT and answers OK with extras. */
	private static Uri pick(Activity picker, Intent request, Bitmap.CompressFormat format) throws IOException {
		// The request must carry EXTRA_OUTPUT as a file Uri, because getPath becomes a plain file
		// path; without it out is null and the write below throws.
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Size comes from outputX and outputY, each 0 when absent, so the crop matches the size
		// the picker asked for.
		Bitmap crop = Device.solid(request.getIntExtra("outputX", 0), request.getIntExtra("outputY", 0), Color.BLUE);
		// The file is written before the result is delivered, so the activity finds the crop
		// already on disk when it handles RESULT_OK.
		Files.write(new File(out.getPath()).toPath(), png(crop, format));
		// Data is a non-null Intent, which the pickers treat as a real pick; a null Intent, as
		// later in the first test, is treated differently.
		shadowOf(picker).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("picked", true));
		return out;
	}

	@Test
	public void pickedChromaImageOpensInTheChromaEditor() throws Exception {
		// setup() runs the lifecycle through resume, during which the picker starts its request,
		// fetched on the next line.
		PickChromaImageFromGallery picker = Robolectric.buildActivity(PickChromaImageFromGallery.class).setup().get();
		Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("true", request.getStringExtra("crop"));
		assertEquals(GV.getWorkspaceSizeX(), request.getIntExtra("outputX", 0));
		Uri out = pick(picker, request, Bitmap.CompressFormat.PNG);
		assertEquals(new File(GV.PATH_TO_DIRECTORY, "ChromaKeyImage.png").getPath(), out.getPath());
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(ChromaEditor.class.getName(), next.getComponent().getClassName());
		assertTrue(picker.isFinishing());

		// The editor is built with the very Intent the picker started, so it sees the same extras.
		ActivityController<ChromaEditor> editor = Robolectric.buildActivity(ChromaEditor.class, next).setup();
		editor.get().findViewById(R.id.btnSave).performClick();
		// Blue at (10, 10) shows the picked crop, not some other image, reached the saved
		// ChromaKeyImage.
		assertEquals(Color.BLUE, Device.saved("ChromaKeyImage").getPixel(10, 10));
		editor.pause();

		// Same request answered with null data: no image is taken and the no_photo_picked toast is
		// shown.
		shadowOf(picker).receiveResult(request, Activity.RESULT_OK, null);
		assertEquals(context.getString(R.string.no_photo_picked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pickedBackgroundOpensInTheMainEditor() throws Exception {
		ImagePickerFromGallery picker = Robolectric.buildActivity(ImagePickerFromGallery.class).setup().get();
		Intent request = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals("true", request.getStringExtra("crop"));
		Uri out = pick(picker, request, Bitmap.CompressFormat.PNG);
		assertEquals(new File(GV.PATH_TO_DIRECTORY, "CurrentImage.png").getPath(), out.getPath());
		Intent next = shadowOf(picker).getNextStartedActivity();
		assertEquals(MainEditor.class.getName(), next.getComponent().getClassName());

		ActivityController<MainEditor> editor = Robolectric.buildActivity(MainEditor.class, next).setup();
		editor.get().findViewById(R.id.btnSave).performClick();
		// The composite is read back from the path Device.lastScanned reports after the save.
		Bitmap composite = android.graphics.BitmapFactory.decodeFile(Device.lastScanned().getPath());
		// A pixel five in from the bottom-right corner of the workspace is blue, so the picked
		// background fills the composite out to its edges.
		assertEquals(Color.BLUE, composite.getPixel(GV.getWorkspaceSizeX() - 5, GV.getWorkspaceSizeY() - 5));
		editor.pause();
	}

	@Test
	public void backgroundComesFromTheGalleryOrTheBundledDefault() throws Exception {
		// Defaults below are chosen to make each check strict: assertFalse with default true at
		// 125 needs a stored false, assertTrue with default false at 131 needs a stored true.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		ActivityController<PickBackground> controller = Robolectric.buildActivity(PickBackground.class).setup();
		PickBackground screen = controller.get();
		screen.findViewById(R.id.btnGallery).performClick();
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		// a cancelled pick keeps the bundled default
		shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(prefs.getBoolean("spDefaultBackgroundImage", true));
		File file = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/backgroundImage.jpg");
		// Paused around the pick, so the resume at 126 is what the shown background is checked
		// after.
		controller.pause();
		assertEquals(file.getPath(), pick(screen, request, Bitmap.CompressFormat.JPEG).getPath());
		assertFalse(prefs.getBoolean("spDefaultBackgroundImage", true));
		controller.resume();
		Bitmap shown = ((BitmapDrawable) screen.findViewById(R.id.thisAppName).getBackground()).getBitmap();
		// JPEG is lossy, so the blue crop is checked by channel ranges instead of exact equality.
		assertTrue(Color.blue(shown.getPixel(5, 5)) > 200 && Color.red(shown.getPixel(5, 5)) < 50);

		screen.findViewById(R.id.btnDefault).performClick();
		assertTrue(prefs.getBoolean("spDefaultBackgroundImage", false));
		shown = ((BitmapDrawable) screen.findViewById(R.id.thisAppName).getBackground()).getBitmap();
		// An exact pixel of the bundled drawable, so a match means the default image, not the
		// picked one, is displayed.
		assertEquals(Color.rgb(90, 160, 230), shown.getPixel(5, 5));
		InputStream bundled = context.getResources().openRawResource(R.drawable.green_screen_background);
		// available() is taken as the full length of the raw resource, read in one call and
		// compared byte for byte with the file now on disk.
		byte[] expected = new byte[bundled.available()];
		bundled.read(expected);
		assertArrayEquals(expected, Files.readAllBytes(file.toPath()));

		// with storage unmounted the picker still opens, with no file to write to
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		screen.findViewById(R.id.btnGallery).performClick();
		// No EXTRA_OUTPUT extra means the request carries no file Uri to write into.
		assertNull(shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	@Test
	public void bitmapIOSavesLoadsAndStampsEachSave() {
		// Both loads give null before anything has been saved.
		assertNull(BitmapIO.LoadChromaKeyImage());
		assertNull(BitmapIO.LoadCurrentImageImage());
		BitmapIO.saveImageByName(Device.solid(4, 3, Color.RED), "ChromaKeyImage");
		BitmapIO.saveCurrentImage(Device.solid(2, 2, 0x800000FF));
		// (3, 2) is the last pixel of the 4 by 3 image, so the whole size came back.
		assertEquals(Color.RED, BitmapIO.LoadChromaKeyImage().getPixel(3, 2));
		// A half-transparent blue comes back unchanged, so the alpha channel survives the save and
		// load.
		assertEquals(0x800000FF, BitmapIO.LoadCurrentImageImage().getPixel(1, 1));
		File first = BitmapIO.saveImageWithTimeStamp(Device.solid(1, 1, Color.RED));
		File second = BitmapIO.saveImageWithTimeStamp(Device.solid(1, 1, Color.RED));
		// Two stamped saves made back to back still land in distinct files.
		assertNotEquals(first, second);
		assertTrue(first.getName().startsWith(GV.NAME_FOR_TIME_STAMP) && first.exists() && second.exists());
		BitmapIO.MAKE_DIR(GV.NAME_OF_DIRECTORY, GV.NAME_OF_TEMPORARY_IMAGE, GV.FILE_TYPE);
		// MAKE_DIR with the temporary image name leaves an empty file at PATH_TO_TEMPORARY_IMAGE.
		assertEquals(0, new File(GV.PATH_TO_TEMPORARY_IMAGE).length());
	}

	@Test
	public void decodeHelpersSampleMeasureAndFail() throws Exception {
		byte[] image = png(Device.solid(64, 32, Color.RED), Bitmap.CompressFormat.PNG);
		// Sample size 2 halves each side: 64 by 32 decodes to 32 by 16.
		Bitmap fromStream = TestBitmapHelper01.getBitmap(new ByteArrayInputStream(image), 2, Bitmap.Config.ARGB_8888);
		assertEquals(32, fromStream.getWidth());
		assertEquals(16, fromStream.getHeight());
		File file = new File(GV.PATH_TO_DIRECTORY, "image.png");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), image);
		// From a path, sample size 4 gives 64 / 4 = 16.
		assertEquals(16, TestBitmapHelper01.getBitmap(file.getPath(), 4, Bitmap.Config.ARGB_8888).getWidth());
		assertEquals("64 x 32", TestBitmapHelper01.getDimensions(new ByteArrayInputStream(image)).toString());
		assertEquals("64 x 32", TestBitmapHelper01.getDimensions(file.getPath()).toString());

		byte[] noImage = "not an image".getBytes();
		// Bytes that are not an image raise IOException instead of returning null.
		try {
			TestBitmapHelper01.getBitmap(new ByteArrayInputStream(noImage), 1, Bitmap.Config.ARGB_8888);
			fail();
		} catch (IOException expected) {
		}
		// A missing file also raises IOException.
		try {
			TestBitmapHelper01.getDimensions(new File(GV.PATH_TO_DIRECTORY, "missing.png").getPath());
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void sampleSizeFollowsTheMinimumOfEachType() {
		TestBitmapHelper01.Dimensions dim = new TestBitmapHelper01.Dimensions(1000, 500);
		TestBitmapHelper01.Minimize width = new TestBitmapHelper01.Minimize(180, TestBitmapHelper01.Minimize.Type.WIDTH);
		// 1000 / 180 is 5.55, giving 5 when the third argument is false and 4 when it is true.
		assertEquals(5, TestBitmapHelper01.getSampleSize(dim, width, false));
		assertEquals(4, TestBitmapHelper01.getSampleSize(dim, width, true));
		assertEquals(4, TestBitmapHelper01.getSampleSize(dim,
				new TestBitmapHelper01.Minimize(100, TestBitmapHelper01.Minimize.Type.HEIGHT), false));
		assertEquals(4, TestBitmapHelper01.getSampleSize(dim, new TestBitmapHelper01.Minimize(180, 100), false));
		// A MAX minimum of 180 also gives 5, while HEIGHT 100 and the pair 180 by 100 both give 4.
		assertEquals(5, TestBitmapHelper01.getSampleSize(dim,
				new TestBitmapHelper01.Minimize(180, TestBitmapHelper01.Minimize.Type.MAX), false));
		assertEquals(1, TestBitmapHelper01.getMaxSampleSize(100, 200, true));
	}

	@Test
	public void minimalBitmapShrinksKeepingTheAspect() {
		Bitmap wide = Device.solid(100, 50, Color.RED);
		Bitmap byWidth = TestBitmapHelper01.createMinimalBitmap(wide,
				new TestBitmapHelper01.Minimize(40, TestBitmapHelper01.Minimize.Type.WIDTH));
		// 100 by 50 cut to width 40 keeps the 2:1 aspect, so height 20; cut to height 10, width
		// becomes 20.
		assertEquals(20, byWidth.getHeight());
		Bitmap byHeight = TestBitmapHelper01.createMinimalBitmap(wide,
				new TestBitmapHelper01.Minimize(10, TestBitmapHelper01.Minimize.Type.HEIGHT));
		assertEquals(20, byHeight.getWidth());
		Bitmap tall = TestBitmapHelper01.createMinimalBitmap(Device.solid(50, 100, Color.RED),
				new TestBitmapHelper01.Minimize(40, TestBitmapHelper01.Minimize.Type.MAX));
		// With MAX 40 the longer side of the 50 by 100 image becomes 40 and the shorter 20.
		assertEquals(20, tall.getWidth());
		assertEquals(40, tall.getHeight());
		// one BOTH limit takes the height limit for a tall image, then the width limit for a wide one
		TestBitmapHelper01.Minimize both = new TestBitmapHelper01.Minimize(40, 20);
		assertEquals(20, TestBitmapHelper01.createMinimalBitmap(Device.solid(50, 100, Color.RED), both).getHeight());
		assertEquals(40, TestBitmapHelper01.createMinimalBitmap(wide, both).getWidth());
		Bitmap small = TestBitmapHelper01.createMinimalBitmap(wide, new TestBitmapHelper01.Minimize(400, 400));
		// Limits above the image size leave it at 100 wide; it is never enlarged.
		assertEquals(100, small.getWidth());
		// Width times height times bytes per pixel: 4 for ARGB_8888, 2 for RGB_565, 1 for ALPHA_8.
		assertEquals(40000, TestBitmapHelper01.estimateBitmapBytes(100, 100, Bitmap.Config.ARGB_8888));
		assertEquals(20000, TestBitmapHelper01.estimateBitmapBytes(100, 100, Bitmap.Config.RGB_565));
		assertEquals(10000, TestBitmapHelper01.estimateBitmapBytes(100, 100, Bitmap.Config.ALPHA_8));
	}
}
