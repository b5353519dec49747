/*
 * Opens a system image picker with crop extras, which asks it to write the cropped PNG to a fixed
 * file on external storage, and on success hands the decoded bitmap to BitmapIO.saveCurrentImage
 * and starts MainEditor. onCreate launches the picker at once. Before the launch, getNewImgUri
 * calls getNewImgFile, which creates the folder and file and records the path under "spPath" in
 * the "myPreferences" shared preferences. onActivityResult acts only on PHOTO_PICKED with
 * RESULT_OK. Every run targets the same path, CurrentImage.png in the ImageFX folder.
 */
package lorveRel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvorix.GreenScreenMagic.GV;
import com.calvorix.GreenScreenMagic.MainEditor;
import com.calvorix.GreenScreenMagic.R;

import java.io.File;
import java.io.IOException;

public class ImagePickerFromGallery extends Activity {
    
	private static final String TAG = "MyTag";
    protected static final int PHOTO_PICKED = 0;
    protected ImageView photo;
    long tm;
    
    // Graphic Variables
    protected int outputX = GV.getWorkspaceSizeX();
    protected int outputY = GV.getWorkspaceSizeY();
    /**
     * The aspect ratio uses the same pair as the output size, so the crop box keeps the output's
     * proportions; for example, 800 by 600 gives a 4:3 box.
     */
    protected int aspectX = GV.getWorkspaceSizeX();
    protected int aspectY = GV.getWorkspaceSizeY();
    /**
     * Passed as "return-data", so false asks the picker not to put the bitmap in the result
     * extras; the image is meant to go to the EXTRA_OUTPUT file.
     */
    protected boolean return_data = false; 
    protected boolean scale = true;
    protected boolean faceDetection = false; // True for face detection, will crop to pop out face    
    protected boolean circleCrop = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    { 
    	super.onCreate(savedInstanceState);
    	
        // Let the user pick an image of their choosing to alter
        try {
        	// Intent for photo selecting
        	final Intent photoPicker = new Intent(Intent.ACTION_GET_CONTENT, null);
        	photoPicker.setType("image/*");
        	photoPicker.putExtra("crop", "true"); // send crop
        	photoPicker.putExtra("aspectX", aspectX);
        	photoPicker.putExtra("aspectY", aspectY);
        	photoPicker.putExtra("outputX", outputX);
        	photoPicker.putExtra("outputY", outputY);
        	photoPicker.putExtra("scale", scale);
        	photoPicker.putExtra("return-data", return_data);
            // getNewImgUri has side effects before the picker starts: it makes the folder, creates
            // the file and writes the path to preferences.
            photoPicker.putExtra(MediaStore.EXTRA_OUTPUT, getNewImgUri());
            photoPicker.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString()); // save as png (lossless)
            photoPicker.putExtra("noFaceDetection", !faceDetection); // If false, will enter face detection mode
            if(circleCrop){
            	photoPicker.putExtra("circleCrop", true);
            }
            // The result comes back to onActivityResult with PHOTO_PICKED as the request code.
            startActivityForResult(photoPicker, PHOTO_PICKED);
        }
        catch (ActivityNotFoundException e) {
            // Shown when no installed app handles ACTION_GET_CONTENT for images; the activity
            // stays open with nothing started.
            Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG).show();
        }
    }        
    
    // null while external storage is not mounted, so the picker has no file to write to
    private Uri getNewImgUri() {
        File f = getNewImgFile();
        return f == null ? null : Uri.fromFile(f);
    }
    
    private File getNewImgFile() {
        File tmpImg = null;
        // When storage is not mounted, nothing is created and null is returned.
        if (isSDCARDMounted()) {
        	
        	// Make directory for ImageFX on external storage
        	File ExternalStorageDirectory = Environment.getExternalStorageDirectory();
        	File myNewFolder = new File(ExternalStorageDirectory.getAbsolutePath() + "/" + "ImageFX");
        	// The boolean from mkdirs is ignored; it is false when the folder already exists,
        	// which is fine here.
        	myNewFolder.mkdirs();
        	
            tmpImg = new File(Environment.getExternalStorageDirectory() + "/ImageFX", "CurrentImage.png");
            
            // Update to shared preferences
            SharedPreferences mySharedPreferences = getSharedPreferences("myPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // The path is stored under spPath before the file is created, so it is recorded even
            // if createNewFile fails below.
            editor.putString("spPath",tmpImg.toString());
            editor.commit();
            
            try{
            	// createNewFile returns false and leaves any existing file in place, so a repeat
            	// run reuses the same file.
            	tmpImg.createNewFile();
            }
            catch(IOException ioe){
            	// After an I/O failure the File is still returned, so the picker gets a URI for a
            	// file that may not exist.
            	Toast.makeText(this, R.string.fileIOIssue, Toast.LENGTH_LONG).show();
            }           
        }
        return tmpImg;
    }
    
    private boolean isSDCARDMounted(){
        String status = Environment.getExternalStorageState();

        // Only MEDIA_MOUNTED counts; a read-only mount returns false, so no file is prepared.
        if (status.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	 super.onActivityResult(requestCode, resultCode, data);
    	 
    	 // Only PHOTO_PICKED is handled; any other request code falls through and does nothing.
    	 switch(requestCode) {
    	 case PHOTO_PICKED:
    		// A cancelled pick skips all work and leaves this activity showing.
    		if (resultCode == RESULT_OK) {
    			if (data == null) {
    				Toast t = Toast.makeText(this, R.string.no_photo_picked, Toast.LENGTH_SHORT);
    				t.show();
    				break;
    			}
    			
    			Bundle extras = data.getExtras();
    			if (extras != null) {
    				// decodeFile returns null when the string does not name a decodable file;
    				// saving is then skipped but the editor still opens.
    				Bitmap b = BitmapFactory.decodeFile(data.getDataString());
    		    	 
    		    	        if(b!=null)
    		    	        	BitmapIO.saveCurrentImage(b); 

    		    	 // Start edit activity
    		    	 	Intent myIntent = new Intent(getApplicationContext(), MainEditor.class);
    		    	 	// This activity is not finished, so it stays in the back stack under
    		    	 	// MainEditor.
    		    	 	startActivity(myIntent);
    		    	 	
    		 	}	
    		}
    		
    		break;
    	 }
    }
}
