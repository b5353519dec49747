/*
 * Lets the user choose the background image shown behind this screen. The gallery button starts a
 * content picker that is asked to crop the image and write a JPEG to a fixed file in an app-named
 * folder on external storage. The default button copies the bundled green-screen drawable into
 * that same file. The boolean "spDefaultBackgroundImage" in the default preferences, mirrored in a
 * field, decides whether onResume shows the bundled drawable or loads the file. onActivityResult
 * sets the flag to false after a pick succeeds.
 */
package customView;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvorix.GreenScreenMagic.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PickBackground extends Activity {

	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult.
	 */
	protected final static int PHOTO_PICKED = 0;
	// File name
	private final static String BACKGROUND_PHOTO_FILE = "backgroundImage.jpg";
	protected ImageView photo;
	protected PickBackground thiz;

	// Specifications for Aspect Ratio
	protected int outputX = 480;
	/**
	 * The requested output size is 480 by 700 pixels, and the crop frame uses a 13:15 ratio.
	 */
	protected int outputY = 700;
	protected int aspectX = 13;
	protected int aspectY = 15;

	/**
	 * False, so the picker is asked to write to the EXTRA_OUTPUT file instead of returning a
	 * bitmap in the result intent.
	 */
	protected boolean return_data = false;
	protected boolean scale = true;

	/**
	 * Sent inverted as "noFaceDetection", so true here asks the cropper to keep face detection on.
	 */
	protected boolean faceDetection = true;

	protected boolean circleCrop = false;

	// UI references
	private Button btnGallery;
	private Button btnDefault;
	private TextView tvPickBackground;
	
	// color variables
	private int spTxtColor;
	
	// Code to decide which background to display
	private boolean useDefaultBackground = true;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thiz = this;
		setContentView(R.layout.change_background);
		final String thisAppName = this.getPackageName();
		// Get Preferences values
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Black is the text-color default here, whereas the start menu defaults to yellow.
		spTxtColor = prefs.getInt("txtColor", Color.BLACK);
		useDefaultBackground = 
				prefs.getBoolean("spDefaultBackgroundImage",true);
		// UI references
		btnGallery = (Button)findViewById(R.id.btnGallery);
		btnDefault = (Button)findViewById(R.id.btnDefault);
		tvPickBackground = (TextView)findViewById(R.id.tvPickBackground);
		// Set color
		btnGallery.setTextColor(spTxtColor);
		btnDefault.setTextColor(spTxtColor);
		tvPickBackground.setTextColor(spTxtColor);
		// What happens when btnGallery is clicked?
		btnGallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT,null);
					photoPickerIntent.setType("image/*");
					photoPickerIntent.putExtra("crop", "true");
					photoPickerIntent.putExtra("aspectX", aspectX);
					photoPickerIntent.putExtra("aspectY", aspectY);
					photoPickerIntent.putExtra("outputX", outputX);
					photoPickerIntent.putExtra("outputY", outputY);
					photoPickerIntent.putExtra("scale", scale);
					photoPickerIntent.putExtra("return-data", return_data);
					// getTempUri creates the folder and an empty file before the picker runs; it
					// passes null when external storage is not mounted.
					photoPickerIntent.putExtra( MediaStore.EXTRA_OUTPUT, getTempUri() );
					photoPickerIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
					photoPickerIntent.putExtra("noFaceDetection", !faceDetection);
					if(circleCrop)
						photoPickerIntent.putExtra("circleCrop", true);
					startActivityForResult(photoPickerIntent, PHOTO_PICKED);
				}
				catch(ActivityNotFoundException notFound){
					// Shown when no installed activity can handle the picker intent.
					Toast.makeText(thiz, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
				}
			}
		});
		btnDefault.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Same path getTempFile uses. The folder is not created here, so if it is missing
				// the stream fails, the IOException is only logged, and the flag below is still
				// set to true.
				File file = new File(Environment.getExternalStorageDirectory() + 
						"/" + thisAppName + "/", BACKGROUND_PHOTO_FILE);
				OutputStream outStream;
				try {
					InputStream inStream = getResources()
							.openRawResource(R.drawable.green_screen_background);
					outStream = new FileOutputStream(file);
					// The buffer is sized by available() and filled with a single read before the
					// whole buffer is written out.
					byte[] buffer = new byte[inStream.available()];
					inStream.read(buffer);
					outStream.write(buffer);
					inStream.close();
					outStream.close();
				} catch (IOException e) {
					Log.w("ExternalStorage", "Error writing " + file, e);
				}
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("spDefaultBackgroundImage", true);
				edit.commit();
				useDefaultBackground = true;
				// Calls onResume directly so the background is redrawn without leaving the screen.
				onResume();
			}
		});
	}


	// null while external storage is not mounted, so the picker has no file to write to
	private Uri getTempUri() {
		File f = getTempFile();
		return f == null ? null : Uri.fromFile(f);
	}

	// Create our own file on the SD card to save the cropped image
	private File getTempFile() {
		// The folder is made on every call, and createNewFile does nothing when the file exists;
		// f1 is returned even if creating it failed.
		if(isSDCARDMounted()){
			final String thisAppName = getPackageName();
			File f = new File(Environment.getExternalStorageDirectory(),
					thisAppName);
			f.mkdirs(); // Create directory if it doesn't exist yet
			File f1 = new File(Environment.getExternalStorageDirectory() + 
					"/" + thisAppName + "/", BACKGROUND_PHOTO_FILE);
			try{
				f1.createNewFile();
			}
			catch(IOException e){
				Toast.makeText(thiz, R.string.fileIOIssue, 
						Toast.LENGTH_LONG).show();
			}
			return f1;
		}else{
			return null;
		}
	}

	// Define if SD card is mounted
	private boolean isSDCARDMounted(){
		String status = Environment.getExternalStorageState();

		if(status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}

	// Actions to take after picking photo or cropping it
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		switch(requestCode){
		// After picking photo 
		case PHOTO_PICKED:
			// Results other than RESULT_OK are ignored; an OK result with no intent only shows a
			// toast.
			if(resultCode == RESULT_OK){ // if user picked photo ... 
				if(imageReturnedIntent == null){ // no data returned
					Toast t = Toast.makeText(this, R.string.no_photo_picked, Toast.LENGTH_SHORT);
					t.show();
				}else{ // photo is here!

					Bundle extras = imageReturnedIntent.getExtras();
					// The flag changes only when the returned intent carries extras; getTempFile
					// then makes sure the file exists again.
					if(extras != null){
						// The crop is in the temp file now, so onResume shows it instead of the
						// default.
						SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
						edit.putBoolean("spDefaultBackgroundImage", false);
						edit.commit();
						useDefaultBackground = false;
						getTempFile();
					}
				}

			}
			break;
		}
	}

	@Override
	protected void onResume() {
		final String thisAppName = this.getPackageName();
		final String backgroundFileLocation = Environment.getExternalStorageDirectory() 
				+ "/" + thisAppName + "/" + BACKGROUND_PHOTO_FILE;
		// The field comes from preferences in onCreate and is updated by both buttons' paths
		// before onResume reads it.
		if (useDefaultBackground){
			findViewById(R.id.thisAppName).setBackgroundResource(
					R.drawable.green_screen_background);
		}else{
			// If the file is missing or cannot be decoded, createFromPath returns null and the
			// view ends up with no background.
			Drawable d = Drawable.createFromPath(backgroundFileLocation);
			findViewById(R.id.thisAppName).setBackgroundDrawable(d);
		}
		super.onResume();
	}
}
