package lorveRel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.calvorix.GreenScreenMagic.GV;
import com.calvorix.GreenScreenMagic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Erases a picked color throughout the chroma key image.
 */
public class RemoveChromaColor extends Activity {

	// Variables
	private static int 								rChromaB, rChromaH, rChromaL, rChromaR, rChromaT, rChromaW, rChromaX, rChromaY;
	static int 										redValue, greenValue, blueValue, alphaValue, pixel;
	private static int 								tolerance = 200;			// tolerance level for ChromaKeyAlgorithm 
	static int 										sizeX, sizeY;				// image size
	static int										currentColor, currentX = 0, currentY = 0;	
	static int 										menuX = 100, menuY = 10;
	static int  									screenWidth;				// screen measurements
    static int  									screenHeight;				// screen measurements                    
    private int 									angleInDegrees=0;			// angle of rotation
    
	// Rectangles
	private static Rect 							imageWorkSpace;				// defines area in device of the work space for the image
	private static Rect 							rChromaImg;					// defines area of dimensions of movable image
	private static Rect 							rMenuContainer;				// defines area of dimensions of menu buttons
	private static Rect								r1, r2, r3, r4;				// defines area of dimension of the 4 menu buttons
	
	// Booleans to flag various operations 
	private static boolean 							colorPicker = false;		// true when we are in color picker mode
	private static boolean 							expandIt = true;			// this boolean used to expand an contract menu, defaults to true so we expand
	private static boolean 							loadBackground = false;		// we are loading a background image
	private static boolean 							loadChromaImg = false;		// we are loading a chroma key image
	private static boolean 							moveIt = false;				// a boolean to flag Move mode
	private static boolean 							moveMenu = false;			// a boolean to flag menu move mode	
	private static boolean 							processIt = false;			// we are in processing mode
	private static boolean 							restoreIt = false;			// we are in restore mode, it undoes the chroma key processing
	private static boolean 							rotateIt = false;			// rotate mode	
	private static boolean 							saveIt = false;				// save mode	
	private static boolean 							scaleIt = false;			// scale mode	
	private static boolean 							shareIt = false;			// share mode	
	private static boolean							weAreInWorkspace = false;	// we are in the image area of the screen, we don't wont other motion events to interfere
	private static boolean 							working = false;			// operation is underway

	// Bitmaps
	private static Bitmap 							backgroundImg;				// background image
	private static Bitmap 							bm;
	private static Bitmap 							bmCheckMark;
	private static Bitmap 							bmColorPicker; 
	private static Bitmap 							bmHeadShoulder;
	private static Bitmap 							bmMove;						// bitmap buttons for menu
	private static Bitmap 							bmRotate;					// bitmap buttons for menu
	private static Bitmap 							bmSave;
	private static Bitmap 							bmScale;					// bitmap buttons for menu
	private static Bitmap 							bmScenery;					// bitmap buttons for menu
	private static Bitmap 							bmShare;					// bitmap buttons for menu
	private static Bitmap 							bmUndo;
	private static Bitmap 							chromaImg;					// chroma key image
	private static Bitmap 							chromaImgBK;				// backup of the chroma key image for undo
	private static Bitmap 							currentImage;				// current result 
	
	// Canvas
	private static Canvas 							c;							// Canvas referenced to current image 
	
	// Paints
	private static Paint 							mPaint;
	private static Paint 							paint;						// checkerboard background paint
	private static TextPaint						txtPaint;
	
	// Objects
	private static ChromaKeyAlgorithm 				photo;						// ChromaKeyAlgorithm object
	
	MySurfaceView 									mySurfaceView; 			// currently active view
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);
    	
        /* create our main viewing surface*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //fullscreen  
	 	mySurfaceView = new MySurfaceView(this); 		// creates our main viewing surface with a drawing thread
	 	setContentView(mySurfaceView);
	 	
		// checkerboard paint used to clear the canvas
		paint = getCheckerBoard(12);
		BitmapIO.MAKE_DIR("ImageFX", "TemporaryImage", ".png");
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    	// restart the drawing thread
    	mySurfaceView.onResumeMySurfaceView();
    } 

    @Override
    protected void onPause(){
    	super.onPause();
    	// pause the drawing thread
    	mySurfaceView.onPauseMySurfaceView();
    }     
            
    /**
     * drawMenu 
     * @param canvas
     */
	private void drawMenu(Canvas canvas){
		// make a translucent gray box behind our menu
		if (expandIt){
	    	// An alpha of 10 out of 255 leaves the box almost transparent. The style is FILL here
	    	// because a new Paint defaults to FILL and each call ends by setting FILL.
	    	mPaint.setColor(Color.argb(10, 0, 0, 0));
	    	canvas.drawRect(rMenuContainer, mPaint);
		}
	    
		// draw remaining menu
	    if(expandIt){
	    	mPaint.setColor(Color.YELLOW);
	    	mPaint.setStyle(Paint.Style.STROKE);
	    	mPaint.setStrokeWidth(10);
	    	// frame tool boxes
	    	if (colorPicker){
	    		canvas.drawRect(r1, mPaint);
	    	}else if (processIt){
	    		canvas.drawRect(r2, mPaint);
	    	} else if (restoreIt){
	    		canvas.drawRect(r3, mPaint);
	    	}else if (saveIt){
	    		canvas.drawRect(r4, mPaint);
	    	}
	    	canvas.drawBitmap(bmColorPicker, null, r1, null);
	    	mPaint.setColor(currentColor);
	    	mPaint.setStyle(Paint.Style.FILL);
	    	// Button r2 is filled with the picked color as a swatch under the check-mark icon.
	    	canvas.drawRect(r2, mPaint);
	    	canvas.drawBitmap(bmCheckMark, null, r2, null);
	    	canvas.drawBitmap(bmUndo, null, r3, null);
	    	canvas.drawBitmap(bmSave, null, r4, null);
	    }
	}
	
    private void SaveImages(){
    	working = true;
    	// updateCanvas clears to the checkerboard and redraws only chromaImg, so the saved
    	// composite does not include backgroundImg.
    	updateCanvas();
		BitmapIO.saveImageByName(chromaImg, "ChromaKeyImage");
		BitmapIO.saveCurrentImage(currentImage);
		File f = BitmapIO.saveImageWithTimeStamp(currentImage);
		galleryAddPic(f);
    	working = false;
    }

	/**
	 * restoreDefaults, this method clears all flags for all modes, only set one flag after this called
	 */
	private static void restoreDefaults(){
		colorPicker = false;
		loadBackground = false;
		loadChromaImg = false;
		moveIt = false;
		moveMenu = false;
		processIt = false;
		restoreIt = false;
		rotateIt = false;
		saveIt = false;
		scaleIt = false;
		shareIt = false;
		working = false;
	}

	/**
	 * setUpRectangles, this method called on the start up of this application and after undo
	 */
	private static void setUpRectangles() {
		// we want the menu 20% wide and 10% high
		final int numberOfRows = 1;
		final int numberOfColumns = 4;
		
		int menuWidth, menuHeight;
		if (screenWidth > screenHeight){
			menuWidth = (int)(screenWidth * .2);
			menuHeight = (int)(screenHeight * .1);
		} else{
			menuWidth = (int)(screenWidth * .2);
			menuHeight = (int)(screenHeight * .1);		
		}
		
		final int menuCellWidth = menuWidth/numberOfColumns;
		final int menuCellHeight = menuHeight/numberOfRows;
		
		// image
		rChromaL = 0;
		rChromaT = 0;
		rChromaR = screenWidth;
		rChromaB = screenHeight;
		rChromaImg = new Rect(rChromaL, rChromaT, rChromaR, rChromaB);
		
		imageWorkSpace = new Rect(0, 0, screenWidth, screenHeight);
		
		// make a rectangle for our menu container
		rMenuContainer = new Rect(menuX, menuY, menuX+(menuCellWidth * numberOfColumns), menuY+(menuCellHeight * numberOfRows));
		
		// make rectangles for each tool box
		r1 = new Rect(rMenuContainer);
		r1.left = rMenuContainer.left;
		r1.right = r1.left + menuCellWidth;
		r1.top = rMenuContainer.top;
		r1.bottom = r1.top + menuCellHeight;
		r2 = new Rect(rMenuContainer);
		r2.left = r1.right;
		r2.right = r2.left + menuCellWidth;
		r2.top = rMenuContainer.top;
		r2.bottom = r2.top + menuCellHeight;
		r3 = new Rect(rMenuContainer);
		r3.left = r2.right;
		r3.right = r3.left + menuCellWidth;
		r3.top = rMenuContainer.top;
		r3.bottom = r3.top + menuCellHeight;
		r4 = new Rect(rMenuContainer);
		r4.left = r3.right;
		r4.right = r4.left + menuCellWidth;
		r4.top = rMenuContainer.top;
		r4.bottom = r4.top + menuCellHeight;
	}
	
	/**
	 * shareImage: writes the bitmap to a temporary file and opens a share chooser
	 * @param bm
	 */
	private void shareImage(Bitmap bm) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File f = new File(Environment.getExternalStorageDirectory() +
		File.separator + "temporary_file.png");
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
		share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/temporary_file.png"));
		startActivity(Intent.createChooser(share, "Share Image"));
	}
	
	/**
	 * drawTextInRect
	 * @param s
	 * @param canvas
	 * @param r
	 */
	private void drawTextInRect(String s, Canvas canvas, Rect r){
		txtPaint.setTextSize(40);
		final int width = r.width();
		int numOfChars = txtPaint.breakText(s, true, width, null);
		// This centers the part of the string that fits. For example, with 20 characters and 12
		// that fit, start is 4 and characters 4 to 15 are drawn.
		int start = (s.length() - numOfChars) / 2;
		txtPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(s, start, start + numOfChars, r.centerX(), r.exactCenterY(), txtPaint);
	}	
	
	/**
	 * getCheckerBoard: size is the number of pixels a square is wide or high
	 * @param size
	 * @return
	 */
	public static Paint getCheckerBoard(int size) {
		
		// A 2x2 tile of white and light gray, repeated in both directions and scaled by size,
		// gives squares size pixels wide; with 12 the pattern repeats every 24 pixels. Filtering
		// is off so the square edges stay sharp instead of blending. This also replaces the shared
		// bm field on every call.
		bm = Bitmap.createBitmap(new int[] {Color.WHITE,Color.LTGRAY,Color.LTGRAY,Color.WHITE}, 2, 2, Bitmap.Config.RGB_565);
		Shader mBG = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Matrix m = new Matrix();
		m.setScale(size,size);
		mBG.setLocalMatrix(m);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(mBG);
		return paint;
	}
	
	/**
	 * updateCanvas: refresh the canvas
	 */
	private void updateCanvas(){
		// clear the screen
		c.drawPaint(paint);  // paints the background and covers the existing image
		// replace chroma key image
		c.drawBitmap(chromaImg, null, rChromaImg, null);
		
	}
	
	/**
	 * galleryAddPic - Add image to gallery
	 * @param f
	 */
	private void galleryAddPic(File f) {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	
	/**
	 * Drawing thread
	 *
	 */
	class MySurfaceView extends SurfaceView implements Runnable{
		 Thread thread = null;
		 volatile boolean running = false;
		 SurfaceHolder surfaceHolder;
		
		public MySurfaceView(Context context) {
   			super(context);
   			surfaceHolder = getHolder();
   			
   			// screen dimensions
   			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
   			// Screen size must be known before restoreDefaults and setUpRectangles, which size the
   			// menu and image from it.
   			screenWidth = displaymetrics.widthPixels;
   			screenHeight = displaymetrics.heightPixels;
   			sizeX = screenWidth;
   			sizeY = screenHeight;
   			// publish image size to GV class
   			GV.setWorkspaceSizeX(sizeX);
   			GV.setWorkspaceSizeY(sizeY);
	   	    // set up default flags
			restoreDefaults();
			// make pretty menu rectangles
			setUpRectangles();
			
			// read in image pair
			backgroundImg = BitmapIO.LoadCurrentImageImage();
			if (backgroundImg == null) 	backgroundImg = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.green_screen_background);
			chromaImg = BitmapIO.LoadChromaKeyImage();
			if (chromaImg == null) chromaImg = BitmapFactory.decodeResource(getResources(), R.drawable.green_screen_test);
			// scale both background and foreground to fill the screen
			backgroundImg = ScaleBitmap.ScaleToXY(backgroundImg, screenWidth, screenHeight);
			chromaImg = ScaleBitmap.ScaleToXY(chromaImg, screenWidth, screenHeight);
			// The backup refers to the same bitmap object as chromaImg.
			chromaImgBK = chromaImg; // backup for undo
			
			// create bitmaps for our menu buttons
			bmUndo = BitmapFactory.decodeResource(getResources(), R.drawable.undo); 
			bmCheckMark = BitmapFactory.decodeResource(getResources(), R.drawable.tick);
			bmSave = BitmapFactory.decodeResource(getResources(), R.drawable.save);
			bmMove = BitmapFactory.decodeResource(getResources(), R.drawable.move);
			bmScale = BitmapFactory.decodeResource(getResources(), R.drawable.zoom);
			bmRotate = BitmapFactory.decodeResource(getResources(), R.drawable.rotate);
			bmColorPicker = BitmapFactory.decodeResource(getResources(), R.drawable.eye_dropper);
			bmScenery = BitmapFactory.decodeResource(getResources(), R.drawable.scenery);
			bmHeadShoulder = BitmapFactory.decodeResource(getResources(), R.drawable.close_up);
			bmShare = BitmapFactory.decodeResource(getResources(), R.drawable.share);

			// create a mPaint for drawing
			mPaint = new Paint();
			
			// create a mPaint for writing on the canvas
			txtPaint = new TextPaint();
			txtPaint.setTextSize(48);
			txtPaint.setShadowLayer(1, 3, 3, 0xff3305f9);
			txtPaint.setAntiAlias(true);
			txtPaint.setFakeBoldText(true);
			txtPaint.setTextAlign(Paint.Align.CENTER);
			txtPaint.setColor(Color.RED);

	    	// set up drawing device for compositing
			currentImage = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			c = new Canvas(currentImage);
			// Both bitmaps are screen-sized, so drawing at the origin covers the whole composite.
			c.drawBitmap(backgroundImg, 0, 0, null);
			c.drawBitmap(chromaImg, 0, 0, null);

		}	
		
		public void onResumeMySurfaceView(){
			running = true;
			thread = new Thread(this);
			thread.start();
		}
		
		public void onPauseMySurfaceView(){
			boolean retry = true;
			// Clearing running first lets the drawing loop exit, so join can return. The join is
			// retried until it succeeds without interruption.
			running = false;

			while(retry){
				try {
					thread.join(); // wait for the drawing thread to finish
					retry = false;
				} catch (InterruptedException e){
					// try again shutting down the thread
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * 
		 * Main Loop
		 */	
		 @Override
		 public void run(){

			// Redraws continuously while running, with no wait between frames.
			while(running){
				if (surfaceHolder.getSurface().isValid()){
					Canvas canvas = surfaceHolder.lockCanvas();
					// draw here 
					canvas.drawBitmap(currentImage, null, imageWorkSpace, null);
					drawMenu(canvas);  // so the menu is always visible 
					if (working) canvas.drawText(getResources().getString(R.string.working), imageWorkSpace.centerX(), imageWorkSpace.centerY(), txtPaint);

					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent motionEvent){
			// coordinated of click event
			int x,y;
			x = (int)motionEvent.getX();
			y=(int)motionEvent.getY();

			// respond to click event
		    switch(motionEvent.getAction()){
		      case MotionEvent.ACTION_DOWN:
		    		// The workspace flag is fixed at touch down and cleared on touch up, so a drag
		    		// that starts on the menu never moves, scales or rotates the image.
		    		if (!rMenuContainer.contains(x,y)) weAreInWorkspace = true; else weAreInWorkspace = false;
		    		if (colorPicker && weAreInWorkspace){
		    			// Touch coordinates index chromaImg directly because the image was scaled
		    			// to the full screen size and rChromaImg covers the whole screen.
		    			pixel = chromaImg.getPixel(x, y);
		    			alphaValue = Color.alpha(pixel);
		    			redValue = Color.red(pixel);
		    			greenValue = Color.green(pixel);
		    			blueValue = Color.blue(pixel);
		    			currentColor =  Color.argb(alphaValue, redValue, greenValue, blueValue); 	
		    			// Picking a color is what arms the check-mark button; processIt is set
		    			// nowhere else.
		    			colorPicker = false;
		    			processIt = true;
		    		} 
		    		if (r1.contains(x,y)){
			    		restoreDefaults();
		    			colorPicker = true;
		    			c.drawPaint(getCheckerBoard(12)); 
		    			c.drawBitmap(chromaImg, null, imageWorkSpace, null);
		    		}
			    	if (r2.contains(x,y)){
			    		if (processIt){
			    			// restoreDefaults clears processIt, so every run of the algorithm
			    			// needs a fresh color pick, or the next tap only shows the toast.
			    			restoreDefaults();
			    			working = true;
			    			photo = new ChromaKeyAlgorithm(chromaImg, redValue, greenValue, blueValue, tolerance);
			    			// A new composite bitmap and canvas replace the old ones, so the
			    			// result is drawn on a fresh checkerboard rather than over the
			    			// previous pixels.
			    			currentImage = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
			    	    	c = new Canvas(currentImage);
			    	    	updateCanvas();
			    			// The result is read from the static getOverlay after the algorithm
			    			// object has been built from chromaImg and the picked channels.
			    			chromaImg = ChromaKeyAlgorithm.getOverlay();
			    	    	updateCanvas();
			    			working = false;
			    			invalidate();
			    		} else	Toast.makeText(getApplicationContext(), R.string.pick_a_color, Toast.LENGTH_SHORT).show();
			    	}
			    	if (r3.contains(x,y)){
			    		restoreDefaults();
			    		restoreIt = true;
	    				// reset any changes
	    				currentX = 0;
	    				currentY = 0;
	    				angleInDegrees	= 0;
	    				setUpRectangles(); // reset move, rotate and scale
	    				// Undo goes back to the image loaded at start-up. It is drawn at the
	    				// origin at its own size, which equals the screen because the constructor
	    				// scaled it.
	    				chromaImg = chromaImgBK;
	    				c.drawBitmap(chromaImg, 0, 0, null); // re-draw image
	    				invalidate();
			    	}
			    	if (r4.contains(x,y)){
			    		restoreDefaults();
			    		saveIt = true;
			    		
			    		SaveImages();
			    	}

		    		break;
		      case MotionEvent.ACTION_MOVE: 
					if (weAreInWorkspace){
						if (imageWorkSpace.contains(x,y)){
							if (rotateIt){
								angleInDegrees = (int)AngleCalculator.getAngleFromCenter(rChromaImg.centerX(), rChromaImg.centerY(), x,y);
								updateCanvas();
							}
							if (moveIt){
								if (imageWorkSpace.contains(x,y)){
									// The image is recentered on the touch point using its
									// half-size. For example, 1080 wide gives a half-width of 540,
									// and a touch at x 600 gives 60 to 1140.
									rChromaW = (rChromaImg.right - rChromaImg.left)/2;
									rChromaH = (rChromaImg.bottom - rChromaImg.top)/2;
									rChromaImg.set(x-rChromaW, y-rChromaH, rChromaW+x, rChromaH+y); 
									updateCanvas();
								}
							} 
							if (scaleIt){
								if (imageWorkSpace.contains(x,y)){
									rChromaX = rChromaImg.centerX();
									rChromaY = rChromaImg.centerY();
									// The touch point is mirrored around the current center. For a
									// center of (500,500) and a touch at (700,650), the rect
									// becomes (300,350,700,650).
									rChromaL = rChromaX - (x - rChromaX);
									rChromaT = rChromaY - (y - rChromaY);
									rChromaImg.set(rChromaL, rChromaT, x, y); 
									updateCanvas();
								}
							}
						}
					}
		    		break;
		      case MotionEvent.ACTION_UP: 
		    		moveMenu = false;
		    		weAreInWorkspace = false;
		    		break;
		    }
		    // Returning true for every event, including ACTION_DOWN, keeps the MOVE and UP events
		    // of the same gesture coming to this view.
		    return true;
		}		
	}

}
