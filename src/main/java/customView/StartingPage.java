/*
 * Composites a chroma-key foreground image over a background image on a full-screen SurfaceView,
 * with a draggable, collapsible button menu drawn on top. A render thread in the inner view
 * repeatedly copies the off-screen bitmap currentImage to the screen and then draws the menu.
 * Touch handling on the UI thread sets one mode flag at a time; restoreDefaults clears the others
 * first. Later ACTION_MOVE events use that mode to edit the overlay rectangle rChromaImg or
 * angleInDegrees, and then call updateCanvas to repaint currentImage through the shared canvas c.
 * All of this state lives in static fields that the UI thread writes and the render thread reads.
 * setUpRectangles depends on screenWidth and screenHeight, so those must be set before it runs.
 */
package customView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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

import lorveRel.AngleCalculator;
import lorveRel.BitmapIO;
import lorveRel.ChromaKeyAlgorithm;
import lorveRel.ImagePickerFromGallery;
import lorveRel.PickChromaImageFromGallery;
import lorveRel.ScaleBitmap;

import com.calvorix.GreenScreenMagic.GV;
import com.calvorix.GreenScreenMagic.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StartingPage extends Activity {
	
	MySurfaceView mySurfaceView;
	private static Paint paint;
	private static TextPaint txtPaint;
	private static Paint mPaint;
	private static Canvas c;
	static int screenWidth;
	static int screenHeight;
	static int sizeX;
	static int sizeY;
	static int currentX = 0;
	static int currentY = 0;
	/**
	 * Fixed value passed to ChromaKeyAlgorithm along with the picked colour; nothing in this class
	 * changes it.
	 */
	private static int tolerance = 200;
	/**
	 * Filled by a colour-picker tap from the pixel of chromaImg under the finger. The red, green
	 * and blue parts go to ChromaKeyAlgorithm, and currentColor fills the process button in
	 * drawMenu.
	 */
	static int pixel;
	static int alphaValue;
	static int redValue;
	static int greenValue;
	static int blueValue;
	static int currentColor;
	private static Bitmap bmMove;
	private static Bitmap bmUndo;
	private static Bitmap bmSave;
	private static Bitmap bmRotate;
	private static Bitmap bmScale;
	private static Bitmap bmShare;
	private static Bitmap bmCheckMark;
	private static Bitmap bmColorPicker;
	private static Bitmap bmScenery;
	private static Bitmap bmHeadShoulder;
	/**
	 * Rotation applied about the centre of rChromaImg by updateCanvas and by the share path; undo
	 * sets it back to 0.
	 */
	private int angleInDegrees = 0;
	private int angleInDegreesBK = 0;
	private static Bitmap bm;
	
	//	Where we draw the image to
	private static Rect imageWorkSpace;
	
	//	For the Chroma Key Image
	private static Bitmap chromaImg;
	/**
	 * Refers to the bitmap scaled in the constructor. Processing replaces chromaImg, and undo
	 * points chromaImg back at this bitmap.
	 */
	private static Bitmap chromaImgBK;

	private int scaleY;

//	Boolean checks
	private static boolean expandIt = true;
	/**
	 * Mode flags: restoreDefaults clears them all, and each menu button then sets one. drawMenu
	 * highlights only the first true flag in its else-if chain.
	 */
	private static boolean colorPicker = false;
	private static boolean loadBackground = false;
	private static boolean loadChromaImg = false;
	private static boolean moveIt = false;
	private static boolean moveMenu = false;
	private static boolean processIt = false;
	private static boolean restoreIt = false;
	private static boolean rotateIt = false;
	private static boolean saveIt = false;
	private static boolean scaleIt = false;
	private static boolean shareIt = false;
	private static boolean useDefaultBackground = true;
	private static boolean useDefaultChromaImg = true;
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP; ACTION_MOVE edits the overlay only while it is
	 * true.
	 */
	private static boolean weAreInWorkspace = false;
	private static boolean working = false;
	
	/**
	 * Scratch values shared by setUpRectangles and the scale gesture.
	 */
	private static  int rChromaL, rChromaT; //left top.
	private static  int rChromaX, rChromaY; //center X,Y 
	private static  int rChromaR, rChromaB; //right Bottom
	private static  int rChromaW, rChromaH;
	/**
	 * Destination rectangle for the overlay; setUpRectangles resets it to the whole screen.
	 */
	private static  Rect rChromaImg;
	private static Rect rMenuExpander;
	private static Rect rMenuHeader;
	private static Rect rMenuContainer;
	private static Rect r1; //SAVE
	private static Rect r2; //SHARE
	private static Rect r3; //LOAD
	private static Rect r4; //USE CHROMA SCREEN
	private static Rect r5; //UNDO
	private static Rect r6; //MOVE
	private static Rect r7; //ROTATE
	private static Rect r8; //SCALE
	private static Rect r9; //Color Picker
	private static Rect r10; //Process BUTTON
	private static Rect r11;
	private static Rect r12;
	//	WHERE THE MENU GOES.
	private static Rect rMenuArea;
	private static Rect rTemporary;
	/**
	 * Top-left corner of the menu header; dragging the header changes it, and setUpRectangles lays
	 * the menu out from it.
	 */
	static int menuX = 100, menuY = 10;
	private static Bitmap chromaTemporyImage;
	private static Bitmap backgroundImg;
	private static Bitmap currentImage;
	private static ChromaKeyAlgorithm photo;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		//	Remove the Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mySurfaceView = new MySurfaceView(this);	

		// The window features above are requested before the content view is set, as Android
		// requires.
		setContentView(mySurfaceView);
		
		BitmapIO.MAKE_DIR("ImageFX", "TemporaryImage", ".png");

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts a new render thread on every resume. onPause stops and joins it, so the two calls
		// must alternate.
		mySurfaceView.onResumeMySurfaceView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mySurfaceView.onPauseMySurfaceView();
	}

	class MySurfaceView extends SurfaceView implements Runnable{

		/**
		 * Volatile so the render loop sees the false written by onPause on the UI thread and
		 * leaves its loop.
		 */
		volatile boolean running = false;

		SurfaceHolder surfaceHolder = getHolder();
		Thread thread = null;

		public MySurfaceView(Context context) {
			super(context);

			DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;

			// The screen size must be stored before restoreDefaults and setUpRectangles run,
			// because the layout is computed from it.
			sizeX = screenWidth;
			sizeY = screenHeight;
			
			//	Store them in another class for use by other classes.
			GV.setWorkspaceSizeX(sizeX);
			GV.setWorkspaceSizeY(sizeY);
			
			/* Initialize Variables */
			restoreDefaults();
			setUpRectangles();
			
			/* Load the saved images, falling back to the bundled defaults. */
			backgroundImg = BitmapIO.LoadCurrentImageImage();
			// When BitmapIO returns null for either image, a bundled drawable is used instead.
			if(backgroundImg == null){
				backgroundImg = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.green_screen_background);
			}
			chromaImg = BitmapIO.LoadChromaKeyImage();
			if(chromaImg == null){
				chromaImg = BitmapFactory.decodeResource(getResources(), R.drawable.green_screen_test);
			}

			/* Scale the images */
			backgroundImg = ScaleBitmap.ScaleToXY(backgroundImg, screenWidth, screenHeight);
			// Scaling to the screen size lines both images up at (0,0) and makes chromaImg pixel
			// coordinates equal touch coordinates, which the colour picker uses.
			chromaImg = ScaleBitmap.ScaleToXY(chromaImg, screenWidth, screenHeight);
			// Refers to the same bitmap object, not a copy, so it keeps the scaled image that undo
			// restores.
			chromaImgBK = chromaImg;
			
			/* Load the Buttons from the Resources */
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
				

			//	Initialize the Paint
			mPaint = new Paint();

			// drawTextInRect sets the size to 20 on every frame before any working message is
			// drawn, so that message is drawn at size 20.
			txtPaint = new TextPaint();
			txtPaint.setTextSize(48);
			txtPaint.setShadowLayer(1f, 3, 3, 0xFF3305F9);
			txtPaint.setAntiAlias(true);

			txtPaint.setFakeBoldText(true);
			txtPaint.setTextAlign(Align.CENTER);
			txtPaint.setColor(Color.RED);


			//	The current image currently being used.
			currentImage  = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_8888);
			c = new Canvas(currentImage);
			c.drawBitmap(backgroundImg, 0, 0, null);
			c.drawBitmap(chromaImg, 0, 0, null);
		
		}

		public void onResumeMySurfaceView(){
			running = true;
			thread = new Thread(this);
			thread.start();
		}

		/**
		 * Keeps retrying join until the render thread ends, even when interrupted, so no frame is
		 * drawn after onPause returns.
		 */
		public void onPauseMySurfaceView(){
			boolean retry = true;
			running = false;
			while(retry){
				try{
					thread.join();
					retry = false;
				}
				catch(InterruptedException e){
					e.printStackTrace();
				}
			}
		}

		/**
		 * Draws frames back to back with no delay for as long as running is true, skipping any
		 * pass where the surface is not valid.
		 */
		public void run() {
			while (running){
				if(surfaceHolder.getSurface().isValid()){
					Canvas canvas = surfaceHolder.lockCanvas();
					//	Base Canvas
					canvas.drawBitmap(currentImage, null, imageWorkSpace, null);
					//	Draws the menu system
					drawMenu(canvas);
					//	Show the working message while busy
					if(working) {
						canvas.drawText(getResources().getString(R.string.working), imageWorkSpace.centerX(), imageWorkSpace.centerY(), txtPaint);
					}
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent motionEvent) {

			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();

			switch(motionEvent.getAction()){
			case MotionEvent.ACTION_DOWN:
				
				// Centres the header on the finger, and moveMenu lets ACTION_MOVE keep it there.
				// setUpRectangles also resets rChromaImg to full screen, so moving the menu drops
				// any move or scale of the overlay but keeps the angle.
				if(rMenuHeader.contains(x, y)){
					moveMenu = true;
					menuX = x - (rMenuHeader.width()/2);
					menuY = y - (rMenuHeader.height()/2);
					
					setUpRectangles();
				}
				// Clearing moveMenu stops a tap on the expander from also dragging the menu.
				if(rMenuExpander.contains(x,y)){
					expandIt = !expandIt;
					moveMenu = false;
				}
				
				// A tap counts as menu use only where a visible menu part is. While the menu is
				// collapsed, taps inside the container area go to the workspace.
				if(rMenuContainer.contains(x,y) || rMenuHeader.contains(x,y) || rMenuExpander.contains(x,y)){
					//	Menu is being interacted with
					if(expandIt || rMenuHeader.contains(x,y) || rMenuExpander.contains(x,y)) {
						weAreInWorkspace = false;
					}else {
						weAreInWorkspace = true;
					}
				}else{
					//	Clicked outside the menu
					weAreInWorkspace = true;
				}


				/* Choose the correct color for Chroma Key Algorithm Processing */
				if(colorPicker && weAreInWorkspace){
					
					pixel = chromaImg.getPixel(x, y);
					alphaValue = Color.alpha(pixel);
					redValue = Color.red(pixel);
					greenValue = Color.green(pixel);
					blueValue = Color.blue(pixel);
					currentColor = Color.argb(alphaValue, redValue, greenValue, blueValue);
					//	Turn off Color Picker
					colorPicker = false;
					//	Show process button
					processIt = true;
				}


				/* STATEMENT TO WORK THE BUTTONS */
				// The buttons are hidden while the menu is collapsed, so they do nothing then.
				if(!expandIt) break;

				if(r1.contains(x,y)){	//	SAVE
					restoreDefaults();
					saveIt = true;
					SaveImages();
				}
				// Rebuilds currentImage from the background and the rotated overlay, the same
				// layering as updateCanvas, before sharing. This also replaces the canvas c that
				// later drawing uses.
				if(r2.contains(x,y)){	//	SHARE
					restoreDefaults();
					shareIt = true;
					currentImage  = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_8888);
					c = new Canvas(currentImage);
					c.drawBitmap(backgroundImg, 0, 0, null);
					c.save();
					c.rotate(angleInDegrees, rChromaImg.centerX(), rChromaImg.centerY());
					c.drawBitmap(chromaImg, null, rChromaImg, null);
					c.restore();
					shareImage(currentImage);
				}
				// Starts the picker and finishes this activity. Images are loaded only in the
				// constructor, through BitmapIO, when a new instance is created.
				if(r3.contains(x,y)){	//	GET BACKGROUND
					restoreDefaults();
					loadBackground = true;

					Intent i = new Intent(getApplicationContext(), ImagePickerFromGallery.class);

					startActivity(i);
					finish();
				}
				if(r4.contains(x,y)){	//	GET Chroma Key Image
					restoreDefaults();
					loadChromaImg = true;

					Intent i = new Intent(getApplicationContext(), PickChromaImageFromGallery.class);

					startActivity(i);
					finish();
				}
				// Resets position, angle and layout and brings back the unprocessed overlay. The
				// overlay is then drawn at (0,0) over the existing contents of c without redrawing
				// the background.
				if(r5.contains(x,y)){	//	UNDO BUTTON
					restoreDefaults();
					restoreIt = true;
					
					currentX=0;
					currentY = 0;
					angleInDegrees = 0;
					setUpRectangles();
					chromaImg = chromaImgBK;
					c.drawBitmap(chromaImg, 0, 0, null);
					invalidate();
				}
				if(r6.contains(x,y)){	//	MOVE BUTTON
					restoreDefaults();
					moveIt = true;
				}
				if(r7.contains(x,y)){	//	ROTATE BUTTON
					restoreDefaults();
					rotateIt = true;
				}
				if(r8.contains(x,y)){	//	SCALE BUTTON
					restoreDefaults();
					scaleIt = true;
				}
				// Covers currentImage with a checkerboard and the overlay stretched to the
				// workspace, so the colour is chosen against a neutral backdrop without the
				// background.
				if(r9.contains(x,y)){	//	COLOR PICKER BUTTON
					restoreDefaults();
					/* Set up the Checkerboard Background */
					colorPicker = true;
					c.drawPaint(getCheckerBoard(12));
					c.drawBitmap(chromaImg, null, imageWorkSpace, null);
				}
				// Runs only after a colour has been picked. restoreDefaults clears processIt, so
				// each run needs a new pick. chromaImg is replaced with
				// ChromaKeyAlgorithm.getOverlay(), and the canvas is repainted with the result.
				if(r10.contains(x,y)){	//	Process Image with Algorithm BUTTON
					if(processIt){
						restoreDefaults();
						working = true;

						photo = new ChromaKeyAlgorithm(chromaImg, redValue, greenValue, blueValue, tolerance);
						currentImage  = Bitmap.createBitmap(screenWidth, screenHeight, Config.ARGB_8888);
						c = new Canvas(currentImage);
						updateCanvas();
						chromaImg = ChromaKeyAlgorithm.getOverlay();
						updateCanvas();
						working = false;
						invalidate();
						
					}else{
						Toast.makeText(getApplicationContext(), R.string.pick_a_color, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Menu dragging follows the finger whether or not the touch started in the workspace.
			case MotionEvent.ACTION_MOVE:
				if(moveMenu){
					menuX = x - (rMenuHeader.width()/2);
					menuY = y - (rMenuHeader.height()/2);
					
					setUpRectangles();
				}
				if(weAreInWorkspace){	//	ONLY WORK IF THE WE ARE IN THE WORK AREA OF SCREEN.
					
					if(imageWorkSpace.contains(x, y)){
						
						// The angle comes from the overlay centre to the finger and is truncated
						// to whole degrees by the int cast.
						if(rotateIt){
							angleInDegrees = (int) AngleCalculator.getAngleFromCenter(rChromaImg.centerX(),
									rChromaImg.centerY(), 
									x,  y);
							updateCanvas();
						}
					}
					
					// Keeps the overlay's size and centres it on the finger. For example, a
					// rectangle (0,0,1080,1920) has half sizes 540 and 960, so a finger at
					// (600,1000) gives (60,40,1140,1960). The overlay may extend past the screen.
					if(moveIt && imageWorkSpace.contains(x, y)){
						rChromaW = (rChromaImg.right - rChromaImg.left)/2;
						rChromaH = (rChromaImg.bottom - rChromaImg.top)/2;
						rChromaImg.set((x-rChromaW), (y-rChromaH), x+rChromaW, y+rChromaH);
						updateCanvas();
					}

					// Mirrors the finger through the current centre, so the centre stays fixed and
					// width and height change independently. With centre (540,960) and finger
					// (800,1200), the rectangle becomes (280,720,800,1200).
					if(scaleIt && imageWorkSpace.contains(x, y)){
						rChromaX = rChromaImg.centerX();
						rChromaY = rChromaImg.centerY();
						rChromaL = rChromaX - (x-rChromaX);
						rChromaT = rChromaY - (y-rChromaY);
						rChromaImg.set(rChromaL, rChromaT, x, y);
						// Above or left of the centre the finger becomes the top or left edge.
						rChromaImg.sort();
						updateCanvas();
					}
				}
				
				break;
			// Clearing both flags makes the next gesture decide again on ACTION_DOWN where it
			// belongs.
			case MotionEvent.ACTION_UP:
				moveMenu = false;
				weAreInWorkspace = false;
				break;
			default:
				break;
			}//end switch

			return true;
		}

	}
	
	/**
	 * Draws the header, the expander and, when expanded, a nearly transparent container. It then
	 * draws a yellow highlight around the active button, the icons, and the process button filled
	 * with currentColor. currentColor starts at 0, which is fully transparent.
	 */
	private void drawMenu(Canvas canvas){
		
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.argb(255, 200, 200, 200));
		canvas.drawRect(rMenuHeader, mPaint);
		mPaint.setColor(Color.argb(255, 150, 150, 150));
		canvas.drawRect(rMenuExpander, mPaint);
		if(expandIt){
			mPaint.setColor(Color.argb(10,0,0,0));
			canvas.drawRect(rMenuContainer, mPaint);
		}
		drawTextInRect("Menu", canvas, rMenuHeader);
		drawTextInRect("v", canvas, rMenuExpander);

		// Turn on the Menu buttons
			if(expandIt) {
				
				mPaint.setColor(Color.YELLOW);
				mPaint.setStyle(Paint.Style.STROKE);
				// The 10-pixel stroke is centred on the button edges, so half of it spills into
				// neighbouring cells.
				mPaint.setStrokeWidth(10);
				
				//Turn on Color Picker
				if(colorPicker){
					canvas.drawRect(r9, mPaint);

				}
				//Turn on Load Background
				else if(loadBackground){
					
					canvas.drawRect(r3, mPaint);
				}
				//Turn on Load Chroma Key Image
				else if(loadChromaImg){
					
					canvas.drawRect(r4, mPaint);
				}
				//Turn on Move
				else if(moveIt){
					
					canvas.drawRect(r6, mPaint);
				}
				//Turn on Process Command
				else if(processIt){
					canvas.drawRect(r10, mPaint);
				}
				//Turn on Restore
				else if(restoreIt){
					
					canvas.drawRect(r5, mPaint);
				}
				//Turn on Rotate
				else if(rotateIt){
					
					canvas.drawRect(r7, mPaint);
				}
				//Turn on Save
				else if(saveIt){
					
					canvas.drawRect(r1, mPaint);
				}
				//Turn on Scale
				else if(scaleIt){
					
					canvas.drawRect(r8, mPaint);
				}
				//Turn on Share
				else if(shareIt){
					
					canvas.drawRect(r2, mPaint);
				}
				/* Draw the Buttons */
				canvas.drawBitmap(bmSave, null, r1, null);
				canvas.drawBitmap(bmShare, null, r2, null);

				canvas.drawBitmap(bmScenery, null, r3, null);
				canvas.drawBitmap(bmHeadShoulder, null, r4, null);
				
				canvas.drawBitmap(bmUndo, null, r5, null);
				canvas.drawBitmap(bmMove, null, r6, null);
				
				canvas.drawBitmap(bmRotate, null, r7, null);
				canvas.drawBitmap(bmScale, null, r8, null);
				
				canvas.drawBitmap(bmColorPicker, null, r9, null);
				mPaint.setColor(currentColor);
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(r10, mPaint);
				
				canvas.drawBitmap(bmCheckMark, null, r10, null);
			}
		}
	
	/**
	 * updateCanvas runs first so the saved composite matches the current move, scale and rotation.
	 * The overlay is saved by name, the composite is saved twice, and the timestamped file is sent
	 * to the media scanner.
	 */
	private void SaveImages(){
		working = true;
		updateCanvas();	
		BitmapIO.saveImageByName(chromaImg, "ChromaKeyImage");
		BitmapIO.saveCurrentImage(currentImage);
		File f = BitmapIO.saveImageWithTimeStamp(currentImage);
		galleryAddPic(f);
		working = false;
	}
	
	/**
	 * Clears every mode flag and working. The menu state, the overlay rectangle and the angle are
	 * left unchanged.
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
	 * Lays out a 3-column by 4-row button grid below a header and expander. In landscape 1920x1080
	 * the menu is 576x864 and cells are 192x216, so with the menu at (100,10) the header is
	 * (100,10,484,118), the expander is (484,10,676,118) and the container is (100,118,676,982).
	 */
	private static void setUpRectangles(){
		final int numberOfColumns = 3;
		final int numberOfRows = 4;
		int menuWidth, menuHeight;
		
		if(screenWidth > screenHeight){
			//	This is Landscape mode
			menuWidth = (int) (screenWidth*.30);
			menuHeight =(int) (screenHeight*.8);
		}else{
			//	Portrait Mode
			menuWidth = (int) (screenWidth*.40);
			menuHeight = (int) (screenHeight*.4);
		}
		
		int menuCellWidth = menuWidth/numberOfColumns;
		int menuCellHeight= menuHeight/ numberOfRows;
		
		rChromaL = 0;
		rChromaT = 0;
		rChromaR = screenWidth;
		rChromaB = screenHeight;
		// Every call resets the overlay to fill the screen.
		rChromaImg = new Rect(rChromaL, rChromaT, rChromaR, rChromaB);
		
		//	The Workspace is basically the whole screen.
		imageWorkSpace = new Rect(0, 0, screenWidth, screenHeight);
		
		//	Setup the Menus
		rMenuHeader = new Rect(menuX, menuY, menuX + (menuCellWidth*2), menuY + (menuCellHeight/2));
		rMenuExpander = new Rect(rMenuHeader.right, rMenuHeader.top, 
				rMenuHeader.right + menuCellWidth,rMenuHeader.bottom);
		rMenuContainer = new Rect(rMenuHeader.left, rMenuHeader.bottom, 
				rMenuExpander.right, rMenuHeader.bottom + (menuCellHeight*numberOfRows));
		//SAVE
		r1 = new Rect(rMenuContainer.left, rMenuContainer.top, rMenuContainer.left+ menuCellWidth
				, rMenuContainer.top+ menuCellHeight);
		//SHARE
		r2 = new Rect(r1.right, rMenuContainer.top, r1.right+menuCellWidth
				, rMenuContainer.top+ menuCellHeight);
		//BACKGROUND IMG
		r3 = new Rect(r2.right, rMenuContainer.top, r2.right+ menuCellWidth
				, rMenuContainer.top+ menuCellHeight);
		//CHROMA KEY IMG
		r4 = new Rect(rMenuContainer.left, r1.bottom, rMenuContainer.left+menuCellWidth
				, r1.bottom+menuCellHeight);
		//UNDO
		r5 = new Rect(r1.right, r1.bottom, r1.right+menuCellWidth
				, r1.bottom+menuCellHeight);
		//MOVE
		r6 = new Rect(r2.right, r1.bottom, r2.right+menuCellWidth
				, r1.bottom+menuCellHeight);
		//ROTATE
		r7 = new Rect(rMenuContainer.left, r4.bottom, rMenuContainer.left+menuCellWidth
				, r4.bottom+menuCellHeight);
		//SCALE
		r8 = new Rect(r1.right, r4.bottom, r1.right+menuCellWidth
				, r4.bottom+menuCellHeight);
		//COLOR PICKER
		r9 = new Rect(r2.right, r4.bottom, r2.right+menuCellWidth
				, r4.bottom+menuCellHeight);
		
		//	PROCESS
		r10 = new Rect(rMenuContainer.left, r7.bottom, rMenuContainer.left+menuCellWidth
				, r7.bottom+menuCellHeight);
		// r11 and r12 complete the last grid row beside the process button.
		r11 = new Rect(r1.right, r7.bottom, r1.right+menuCellWidth
				, r7.bottom+menuCellHeight);
		r12 = new Rect(r2.right, r7.bottom, r2.right+menuCellWidth
				, r7.bottom+menuCellHeight);
		
	}
	
	/**
	 * Writes the image as PNG to one fixed file at the external storage root, overwriting it on
	 * each share, then offers it to a chooser. For PNG the quality argument is ignored. An
	 * IOException shows a toast and cancels the share.
	 */
	private void shareImage(Bitmap bm){
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/png");
		
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temporary_file.png");
		try {
			f.createNewFile();
			FileOutputStream fo = new FileOutputStream(f);
			try {
				fo.write(bytes.toByteArray());
			} finally {
				fo.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), R.string.fileIOIssue, Toast.LENGTH_LONG).show();
			return;
		}
		
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
		startActivity(Intent.createChooser(share, "Share Image"));
	}
	
	/**
	 * breakText counts how many characters fit in the rectangle's width at size 20, and start
	 * centres that run inside the text. "Menu" fits whole, giving start 0; if only 2 of its 4
	 * characters fit, start is 1 and "en" is drawn. The exact centre is used as the baseline, so
	 * the text sits above the middle.
	 */
	private void drawTextInRect(String text, Canvas canvas, Rect r){
		
		txtPaint.setTextSize(20f);
		final int width = r.width();
		final int numOfChars = txtPaint.breakText(text, true, width, null);
		final int start = (text.length() - numOfChars) / 2;
		txtPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, start, start +  numOfChars, r.centerX(), r.exactCenterY(), txtPaint);
	}
	
	/**
	 * Scales a 2x2 white and light-grey bitmap by size and repeats it, so each square is size
	 * pixels wide; size 12 gives a 24-pixel pattern. Filtering is turned off to keep the square
	 * edges sharp. The small bitmap is kept in the static field bm.
	 */
	public static Paint getCheckerBoard(int size){
			
		bm = Bitmap.createBitmap(new int[] { Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, Color.WHITE }, 2, 2, Bitmap.Config.RGB_565);
		Shader mBG = new BitmapShader(bm, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		Matrix m = new Matrix();
		m.setScale(size,size);
		mBG.setLocalMatrix(m);
		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(mBG);
		return(paint);
		}
	
	/**
	 * Redraws the background over the whole workspace first, which covers the previous overlay
	 * wherever the background is opaque. save and restore confine the rotation about the overlay
	 * centre to the overlay draw.
	 */
	private void updateCanvas(){
		c.drawBitmap(backgroundImg, null, imageWorkSpace, null);/* Background Layer */			
		/* Load the Overlay */
		c.save();
		/* Rotate the Overlay */
		c.rotate(angleInDegrees,  rChromaImg.centerX(), rChromaImg.centerY());
		c.drawBitmap(chromaImg, null, rChromaImg, null);
		c.restore();
	}
	
	/**
	 * Broadcasts the file so the system media scanner indexes it and it appears in gallery apps.
	 */
	private void galleryAddPic(File f) {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
}
