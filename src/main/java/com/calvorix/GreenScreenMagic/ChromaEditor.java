/*
 * Runs the green-screen editor screen. onCreate loads the saved chroma-key image, or a bundled
 * fallback, scales it to the workspace size kept in GV, and paints it into mBitmap through
 * mCanvas. A background thread loops while locker is true and draws each frame onto the
 * SurfaceView: a checkerboard, then mBitmap, then an eraser outline or the working text. Buttons
 * set static mode flags that onTouchEvent reads. A color pick runs ChromaKeyAlgorithm on mBitmap
 * and swaps in its overlay, while the eraser clears circles on mCanvas as the finger moves.
 * onPause stops and joins the thread, and onResume starts a new one only after pause has cleared
 * it.
 */
package com.calvorix.GreenScreenMagic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import lorveRel.BitmapIO;
import lorveRel.ChromaKeyAlgorithm;
import lorveRel.PickChromaImageFromGallery;
import lorveRel.ScaleBitmap;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ChromaEditor extends Activity implements Runnable {
	
	 
	 private SurfaceView surface;
     private SurfaceHolder holder;
     private Thread thread;
	 private Canvas mCanvas;//drawing Canvas
	 /**
	  * Written on the UI thread in onTouchEvent and read by the drawing thread to place the eraser
	  * outline.
	  */
	 private int x,y;// defined as global variables for Draw and Touch Events
	
	 /**
	  * Side of one checkerboard square in pixels: getCheckerBoard scales its 2 x 2 tile by this,
	  * so the pattern repeats every 20 px.
	  */
	 private int checkerBoardSize = 10;
	 /**
	  * Radius passed to drawCircle both for the outline in draw and for the cleared circle in
	  * onTouchEvent.
	  */
	 private int eraserSize = 25;
	
	
	 static int screenWidth, screenHeight ;//variables for screen display
     static int sizeX,sizeY; //variable for work area
     /**
      * Volatile so the drawing thread sees the false written by pause on the UI thread and leaves
      * its loop; otherwise thread.join could block.
      */
     private volatile boolean locker = true;
     /**
      * Match tolerance handed to ChromaKeyAlgorithm along with the picked color.
      */
     private static int tolerance = 200;
    
     
	 
	 static int currentX = 0,currentY = 0;
	 
	 static int pixel,alphaValue,redValue,blueValue,greenValue, currentColor; //variables for Chroma Key Filter
	 private static boolean colorPickerSelected = false;//Boolean to signal color picking in onTouch Event
	 private static boolean working = false; //Boolean set while algorithms or filter options are working
	 /**
	  * okToDraw is eraser mode; screenTouched is true only while a finger is down, so the outline
	  * is drawn only during a touch.
	  */
	 private static boolean okToDraw = false; 
	 private static boolean  screenTouched = false;
	 
	 private ImageButton imagePicker, colorPicker, saveIt, eraser, undo;
	 /**
	  * chromaImg is the scaled source used for color sampling, chromaImgBK refers to the same
	  * bitmap for undo, and mBitmap is the edited image that is shown and saved.
	  */
	 private static Bitmap mBitmap, chromaImg, chromaImgBK;
	 private static ChromaKeyAlgorithm photo;


@Override 
public void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	this.setContentView(R.layout.chroma_editor);
	
	callAdMob();

	//assist on display correct dimensions on all devices
	getDisplayMetrics();
	setUpButtons();
	
	surface = (SurfaceView)findViewById(R.id.mysurface);
	holder=surface.getHolder();
	

	chromaImg = BitmapIO.LoadChromaKeyImage();

	if(chromaImg == null) // fall back to the bundled test image
	{
		chromaImg = BitmapFactory.decodeResource(getResources(), R.drawable.green_screen_test);
	}
	
	// Must follow getDisplayMetrics, which sets the workspace size; before that GV holds its
	// defaults of 500 x 600.
	chromaImg = scaleBitmap(chromaImg, GV.getWorkspaceSizeX(), GV.getWorkspaceSizeY());

	// A mutable bitmap of workspace size; drawing chromaImg into it leaves the source untouched
	// for sampling and undo.
	mBitmap = Bitmap.createBitmap(GV.getWorkspaceSizeX(),GV.getWorkspaceSizeY(), Bitmap.Config.ARGB_8888);
	
	mCanvas = new Canvas();
	mCanvas.setBitmap(mBitmap);
    mCanvas.drawBitmap(chromaImg,0,0,null); //When init
    
   
   //Save initial Image as backup for undo button	
    chromaImgBK = chromaImg;
    
	BitmapIO.MAKE_DIR(GV.NAME_OF_DIRECTORY, GV.NAME_OF_TEMPORARY_IMAGE, GV.FILE_TYPE); //Make work directory and TemporaryImage.png
	
	thread = new Thread(this);
	thread.start();
}

public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
}

/**
 * Empty per-frame hook called before draw.
 */
private void update()
{
	
}//update()


/**
 * Paints back to front: the checkerboard fills the whole canvas so that transparent pixels of
 * mBitmap show the pattern, then the image, then the overlays.
 */
private void draw(Canvas canvas){
	
	canvas.drawPaint(getCheckerBoard(checkerBoardSize));
	
	canvas.drawBitmap(mBitmap, 0, 0, null);
	
	
	if(okToDraw && screenTouched)
	{		
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStrokeWidth(2);
		p.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(x, y, eraserSize, p);
	}
	
	// The text is centered at one third of the width and height; a 1080 x 1920 canvas puts it at
	// (360, 640).
	if(working) canvas.drawText(getResources().getString(R.string.working), canvas.getWidth()/3, canvas.getHeight()/3, txtPaint("Working"));
	
	
}

private void setUpButtons(){
	
	 //imagePicker listener
	imagePicker = (ImageButton)findViewById(R.id.btnPickChromaImage);
	imagePicker.setOnClickListener(new ImageButton.OnClickListener(){
		
			@Override
			public void onClick(View arg0) {
				
				// Clears the modes, opens the gallery picker and finishes this activity so it is
				// not left behind it.
				restoreDefaults();
				startActivity(new Intent(getApplicationContext(),PickChromaImageFromGallery.class));
				finish();
				
			}
		});
	//colorPicker listener
	colorPicker = (ImageButton)findViewById(R.id.btnColorPicker);
	colorPicker.setOnClickListener(new ImageButton.OnClickListener(){
		
		@Override
		public void onClick(View arg0) {
			
			restoreDefaults();
			// The next touch down samples a color.
			colorPickerSelected = true;
			
		}
	});
	
	
	eraser = (ImageButton)findViewById(R.id.btnEraser);
	eraser.setOnClickListener(new ImageButton.OnClickListener(){
		
		@Override
		public void onClick(View arg0) {
			
			restoreDefaults();
			// ACTION_MOVE now clears circles, and draw shows the outline.
			okToDraw = true;
			
		}
	});
	
	
	undo = (ImageButton)findViewById(R.id.btnUndo);
	undo.setOnClickListener(new ImageButton.OnClickListener(){
		
		@Override
		public void onClick(View arg0) {
			
			restoreDefaults();
			// A new bitmap with the backup drawn in, as in onCreate, so that the eraser works on
			// the image shown and the backup stays whole.
			mBitmap = Bitmap.createBitmap(chromaImgBK.getWidth(), chromaImgBK.getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas.setBitmap(mBitmap);
			mCanvas.drawBitmap(chromaImgBK, 0, 0, null);
			
		}
	});
	
	
	
	
	saveIt = (ImageButton) findViewById(R.id.btnSave);// Save button listener
	saveIt.setOnClickListener(new ImageButton.OnClickListener(){
		
		@Override
		public void onClick(View arg0) {
			
			restoreDefaults();			
			working = true;
			
			
			// Writes mBitmap under a fixed name and again under a timestamped name; only the
			// timestamped file is passed to galleryAddPic.
			BitmapIO.saveImageByName(mBitmap, "ChromaKeyImage");//ByName
			
			File f = BitmapIO.saveImageWithTimeStamp(mBitmap);//WithTimeStamp
			galleryAddPic(f);
			
			working = false;
			
		}
		
	}); 
}


/**
 * Render loop: it waits while the surface is invalid, otherwise locks the canvas, draws one frame
 * and posts it, and exits once pause sets locker to false.
 */
public void run() {
	
	while(locker)
	{
		// Spins until the surface exists, since there is no canvas to lock before that.
		if(!holder.getSurface().isValid())  continue;		
			
			Canvas canvas = holder.lockCanvas();
			update();
			draw(canvas);          
			holder.unlockCanvasAndPost(canvas);        
			
		 }
}


@Override
protected void onPause() {
	super.onPause();
	
	pause();
}

/**
 * Waits for the loop to finish so no frame is drawn on a surface being torn down; clearing thread
 * lets resume start a fresh one.
 */
private void pause() {        
	locker = false;
	try{
		thread.join();
	} catch (InterruptedException e){
		e.printStackTrace();
	}
	
	thread = null;

}


@Override
protected void onResume() {
	super.onResume();
	resume();   
}

private void resume() {
	
	// The first resume keeps the thread that onCreate started.
	if(thread != null) return;
	// pause left this false, so a new loop would exit at once without the reset.
	locker = true;
	
	thread = new Thread(this);
	thread.start();
}

/**
 * Tiles a 2 x 2 white and light-gray bitmap scaled by squareSize: with 10, each pixel becomes a 10
 * x 10 square, and filtering is off so the edges stay sharp.
 */
public static Paint getCheckerBoard(int squareSize)
{
    // Colors of the 2 x 2 checker pattern
    int[] colors = {Color.WHITE, Color.LTGRAY, Color.LTGRAY,
            Color.WHITE};
    int size = 2;

    // Generate a suitable bitmap
    Bitmap bm = Bitmap.createBitmap(colors, size, size, Bitmap.Config.RGB_565);

    // Create a shader that repeats the Bitmap
    Shader mBG = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

    // Create a matrix that scales it
    Matrix m = new Matrix();
    m.setScale(squareSize, squareSize);

    // Set the matrix on our shader
    mBG.setLocalMatrix(m);

    // Create a paint to paint using this shader
    Paint paint = new Paint();
    paint.setFilterBitmap(false);
    paint.setStyle(Paint.Style.FILL);
    paint.setShader(mBG);
    
   return paint;
    
}

/**
 * CLEAR sets the covered pixels of mBitmap to transparent, so the checkerboard shows through in
 * draw.
 */
private Paint eraser(int diameter){
	
	Paint p = new Paint();	
	p.setAlpha(255);
	p.setStrokeWidth(diameter);
	p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	return p;
}
/**
 * Large bold red text with a blue shadow, centered on the x passed to drawText.
 */
private Paint txtPaint(String s){
	  
    Paint txtPaint = new TextPaint();

    txtPaint.setTextSize(48);
    txtPaint.setShadowLayer(1.0f, 3.0f, 3.0f, 0xff3305f9);
    txtPaint.setAntiAlias(true);
    txtPaint.setFakeBoldText(true);
    txtPaint.setTextAlign(Paint.Align.CENTER);
    txtPaint.setColor(Color.RED);
    
    return txtPaint;
 }
/**
 * The workspace is the full width and 80% of the height; for example, 1080 x 1920 gives 1080 x
 * 1536 and leaves a bottom strip below the image.
 */
private void getDisplayMetrics(){
	
	DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
    screenWidth = displaymetrics.widthPixels;
    screenHeight = displaymetrics.heightPixels;
	sizeX = screenWidth;
	sizeY = screenHeight;
	
	GV.setScreenDisplayX(sizeX);
	GV.setScreenDisplayY(sizeY);
	GV.setWorkspaceSizeX(sizeX); // XY for Work Space
	GV.setWorkspaceSizeY((int)(sizeY * .80));
}
private void callAdMob(){
// Loads a banner ad, marking the emulator and one device from resources as test devices.
AdView adView = (AdView) findViewById(R.id.adView);// Look up the AdView as a resource and load a request.

AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice(getResources().getString(R.string.test_phone_hash_tag))
        .build();
adView.loadAd(adRequest);
}
public static Bitmap scaleBitmap(Bitmap bm, int x, int y){
	
	return ScaleBitmap.ScaleToXY(bm, x, y);
	
}
/**
 * Returns true for every event so the later events of each gesture keep arriving here.
 */
@Override
public boolean onTouchEvent(MotionEvent motionEvent) {
	
    x = (int) motionEvent.getX();
    y = (int) motionEvent.getY();
    
 

    switch (motionEvent.getAction()) {
          case MotionEvent.ACTION_DOWN:
               
        	  screenTouched = true;
        	   // A touch below the image, in the bottom of the screen, picks nothing.
        	   if(colorPickerSelected && y < chromaImg.getHeight())
        	   { 
        		   
        		   // The sample is read from the unedited source.
        		   pixel = chromaImg.getPixel(x, y);
        		   
        		   // The channels are split out because removeChromaColor passes red, green and
        		   // blue separately.
        		   alphaValue = Color.alpha(pixel);
        		   redValue = Color.red(pixel);
        		   greenValue = Color.green(pixel);
        		   blueValue = Color.blue(pixel);
        		   
        		   currentColor = Color.argb(alphaValue, redValue, greenValue, blueValue);
        		   
        		   // The filter runs on the UI thread, so this touch returns only after it is
        		   // done; picker mode is then cleared so the next touch does not pick again.
        		   working = true;
        		   removeChromaColor();
        		   colorPickerSelected = false;
        		   
        	   }
               
            	
                    break;

          case MotionEvent.ACTION_UP:
               
        	  screenTouched = false;
                    break;

          case MotionEvent.ACTION_MOVE:
        	  if(okToDraw)
        	  {
        		  // Draws through mCanvas, which wraps mBitmap, so the erasure persists and is
        		  // what save writes.
        		  mCanvas.drawCircle(x, y, eraserSize, eraser(eraserSize));  
        	  	   
        	  }
        	  
        	  break;
    }
    
    return true;
}
/**
 * Every button calls this first, so only one mode is on at a time.
 */
private static void restoreDefaults(){
	
	colorPickerSelected = false;
	working = false;
	okToDraw = false;
	
}

 	
private void removeChromaColor(){
	
	working = true;

	// The constructor processes mBitmap, and the result is read through the static getOverlay;
	// mCanvas is then rebuilt on the new bitmap so later erasing edits the filtered image.
	photo = new ChromaKeyAlgorithm(mBitmap, redValue, greenValue, blueValue, tolerance);
	
	mBitmap = ChromaKeyAlgorithm.getOverlay();
	
	mCanvas.drawBitmap(ChromaKeyAlgorithm.getOverlay(), 0, 0, null);
	
	mCanvas = new Canvas();  
	mCanvas.setBitmap(mBitmap);
	
	working = false;

	
	
}
private void galleryAddPic(File f) {
    
	// Asks the media scanner to index the saved file so gallery apps list it.
	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri contentUri = Uri.fromFile(f);
    mediaScanIntent.setData(contentUri);
    this.sendBroadcast(mediaScanIntent);
}

}
