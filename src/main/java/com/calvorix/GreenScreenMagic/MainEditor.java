/*
 * Composites a chroma-key foreground image over a background and lets the user move, scale and
 * rotate it by touch, with rendering on its own thread. onCreate must size the workspace in GV
 * first, then build the rectangles, then the bitmaps, because each step reads what the one before
 * it set; then it starts the render thread. Touch handling on the UI thread sets the mode flags,
 * the last touch point and the foreground rectangle, and the render loop reads them. update
 * repaints the composite mBitmap while a finger is down, draw shows it with the tool overlays, and
 * the save and share buttons export mBitmap.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import lorveRel.AngleCalculator;
import lorveRel.BitmapIO;
import lorveRel.ImagePickerFromGallery;
import lorveRel.ScaleBitmap;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainEditor extends Activity implements Runnable{

	private static Bitmap backgroundImg;
	private static Bitmap chromaImg;
	private static Bitmap bmMove;
	private static Bitmap bmZoom;
	private static Bitmap bmRotate;
	private static Rect rMove;
	private static Rect rScale;
	private static Rect rRotate;
	static int screenWidth;
	static int screenHeight;
	static int sizeX;
	static int sizeY;
	/**
	 * Workspace-sized composite: update paints into it through mCanvas on the render thread, and
	 * draw, save and share read it.
	 */
	private static Bitmap mBitmap;
	private Canvas mCanvas;
	private ImageButton imagePicker, saveIt, share, showTools;
	static int currentX = 0, currentY = 0;
	static int pixel, currentColor, alphaValue, redValue, blueValue, greenValue;
	
	private static Rect imageWorkSpace;
	private static Rect rChromaImg;
	private static int rChromaL, rChromaT, rChromaR, rChromaB, rChromaW, rChromaH, rChromaX, rChromaY;
	/**
	 * Half the side of the move handle and the full side of each corner handle; updateRectangles
	 * resets it to 20% of the foreground width.
	 */
	private static int toolSelectorSize = 50;
	
	/**
	 * Set only while the save handler runs; draw shows the working text while it is true.
	 */
	private static boolean working = false;
	/**
	 * True from ACTION_DOWN to ACTION_UP; update repaints the composite only while it holds.
	 */
	private static boolean screenTouched = false;
	private static boolean moveLayer = false;
	private static boolean scaleLayer = false;
	private static boolean rotateLayer = false;
	/**
	 * Toggled by the tools button; when false, draw leaves out the outlines and handle icons,
	 * which never enter the composite in any case.
	 */
	private static boolean showToolLayer = true;
	
	/**
	 * Last touch point, written by onTouchEvent and read by update on the render thread to aim the
	 * rotation.
	 */
	private int x, y;

	private SurfaceHolder holder;
	private SurfaceView surface;
	private Thread thread;
	/**
	 * Volatile because the UI thread clears it in pause while run polls it on the render thread.
	 */
	private volatile boolean locker = true;
	/**
	 * Rotation applied to the foreground on every repaint; it keeps its last value after the
	 * finger lifts.
	 */
	private int angleInDegrees = 0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_editor);
		getDisplayMetrics();
		setUpRectangles();
		setUpBitmaps();
		setUpButtons();
		callAdMob();
		surface = (SurfaceView)findViewById(R.id.mysurface);
		holder = surface.getHolder();
		thread = new Thread(this);
		thread.start();
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
    }

	/**
	 * Rebuilds the composite on each frame while touched: the background first, then the
	 * foreground rotated about its rectangle's center. save and restore keep the rotation from
	 * carrying over to the next frame's background.
	 */
	private void update() {
		if(screenTouched){
		mCanvas.drawBitmap(backgroundImg, 0, 0, null);
			if(rotateLayer){
				// In rotate mode the angle follows the touch point around the foreground's center
				// and replaces the 45 set on ACTION_DOWN.
				angleInDegrees = (int) AngleCalculator.getAngleFromCenter(rChromaImg.centerX(), rChromaImg.centerY(), x, y);
			}
		mCanvas.save(); 
		mCanvas.rotate(angleInDegrees, rChromaImg.centerX(), rChromaImg.centerY());
		mCanvas.drawBitmap(chromaImg, null, rChromaImg, null);
		mCanvas.restore(); 
		}
	}
	
	/**
	 * Draws onto the locked surface canvas and not into mBitmap, so the yellow outlines, handle
	 * icons and working text never reach a saved or shared image.
	 */
	private void draw(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(Color.YELLOW);
        p.setStrokeWidth(4);
        p.setStyle(Paint.Style.STROKE);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if(showToolLayer){
        canvas.drawRect(rChromaImg, p); 
        canvas.drawRect(rMove, p);
        canvas.drawBitmap(bmMove, null, rMove, null);
        
        canvas.drawRect(rScale, p);
        canvas.drawBitmap(bmZoom, null, rScale, null);
        
        canvas.drawRect(rRotate, p);
        canvas.drawBitmap(bmRotate, null, rRotate, null);
        }
        if(working){
			// txtPaint centers text on its x, so the label is centered on the point one third
			// across and one third down.
			canvas.drawText(getResources().getString(R.string.working), canvas.getWidth()/3, canvas.getHeight()/3, txtPaint("Working"));
        }
	}

	private void setUpButtons(){
		imagePicker = (ImageButton) findViewById(R.id.btnPickBackgroundImage);
		imagePicker.setOnClickListener(new View.OnClickListener() { 
		@Override
		public void onClick(View v){ 
			// finish takes the editor through onPause, which stops the render thread.
			startActivity(new Intent(getApplicationContext(), ImagePickerFromGallery.class));
			finish();
			}});
		showTools = (ImageButton) findViewById(R.id.btnTools);
		showTools.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v){ 
				showToolLayer = !showToolLayer;
			}});

		share = (ImageButton) findViewById(R.id.btnShare);
		share.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v){ 
			shareImage(mBitmap);
			}});

		saveIt = (ImageButton) findViewById(R.id.btnSave);
		saveIt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				restoreDefaults();
				if(chromaImg != null){
					restoreDefaults();
				working = true;
				// BitmapIO names the file with a timestamp, and galleryAddPic then asks the media
				// scanner to index that file.
				File f = BitmapIO.saveImageWithTimeStamp(mBitmap);
				galleryAddPic(f);
				working = false;
				}else{Toast.makeText(getApplicationContext(), "Sorry, no image to save.", Toast.LENGTH_SHORT).show();}
			}
		});
		}
	
	/**
	 * Broadcasts a media-scan request for the file so that gallery apps list it.
	 */
	private void galleryAddPic(File f) {
	    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	    Uri contentUri = Uri.fromFile(f);
	    mediaScanIntent.setData(contentUri);
	    this.sendBroadcast(mediaScanIntent);
	}
	
	@Override
	public void run() {
		// While the surface is not yet valid the loop spins without drawing. Otherwise each pass
		// locks the canvas, refreshes the composite, draws it and posts it. The loop ends only
		// when pause clears locker.
		while(locker){
			if(!holder.getSurface().isValid()){
				continue;
			}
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
	 * Clearing locker lets run exit, and join waits for it to finish. An interrupted join is not
	 * retried.
	 */
	private void pause(){
		locker = false; 
		try{
			thread.join();
		}catch(InterruptedException e){
			e.printStackTrace();
		}
		thread = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}
	
	/**
	 * A finished Thread cannot be restarted, so each resume after a pause creates a new one. The
	 * first resume keeps the thread that onCreate started.
	 */
	private void resume(){
		if(thread != null) return;
		locker = true;
		thread = new Thread(this);
		thread.start();
	}
	
	/**
	 * Builds a fill paint that tiles a 2x2 white and light gray pattern, scaled so each square is
	 * size pixels wide: with size 10 the pattern repeats every 20 pixels. Filtering is off so the
	 * scaled squares keep hard edges.
	 */
	public static Paint getCheckerBoard(int size) {

		Bitmap bm = Bitmap.createBitmap(new int[] { Color.WHITE, Color.LTGRAY,
				Color.LTGRAY, Color.WHITE }, 2, 2, Bitmap.Config.RGB_565);

		Shader mBG = new BitmapShader(bm, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);

		Matrix m = new Matrix();
		m.setScale(size, size);
		mBG.setLocalMatrix(m);

		Paint paint = new Paint();
		paint.setFilterBitmap(false);
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(mBG);

		return paint;
	}

	private Paint txtPaint(String text) {
		Paint txtPaint = new TextPaint();
		txtPaint.setTextSize(48);
		txtPaint.setShadowLayer(1f, 3f, 3f, 0xff3305f9);
		txtPaint.setAntiAlias(true);
		txtPaint.setFakeBoldText(true);
		txtPaint.setTextAlign(Paint.Align.CENTER);
		txtPaint.setColor(Color.RED);
		return txtPaint;
	}
	
	/**
	 * The workspace takes the full screen width and 80% of its height, so a 1080x1920 display
	 * gives 1080x1536. Every later size in this class comes from these GV values.
	 */
	private void getDisplayMetrics(){ 
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight =  displaymetrics.heightPixels;
		sizeX = screenWidth; 
		sizeY = screenHeight;
		GV.setScreenDisplayX(sizeX);
		GV.setScreenDisplayY(sizeY);
		GV.setWorkspaceSizeX(sizeX);
		GV.setWorkspaceSizeY((int) (sizeY * 0.8));
	}
	
	/**
	 * Loads a banner into the layout's ad view, registering the emulator and the device named in
	 * test_phone_hash_tag as test devices.
	 */
	private void callAdMob(){
		AdView adView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
        .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
        .addTestDevice(getResources().getString(R.string.test_phone_hash_tag))
        .build();
        adView.loadAd(adRequest);
	}
	public static Bitmap scaleBitmap(Bitmap bm, int x, int y){
		return ScaleBitmap.ScaleToXY(bm, x, y);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		x = (int) motionEvent.getX();
		y = (int) motionEvent.getY();    
		// The action is compared without masking, so secondary-pointer events fall through to
		// default.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			screenTouched = true;
			// Each handle hit clears the other modes before setting its own, so where handles
			// overlap the last matching check wins: scale over rotate over move.
			if(rMove.contains(x, y)){
				restoreDefaults();
				moveLayer = true;
			}

			if(rRotate.contains(x, y)){
				restoreDefaults();
				rotateLayer = true;
				// Rotation starts at 45 degrees until update recomputes it from the touch point.
				angleInDegrees = 45;
			}

			if(rScale.contains(x, y)){
				restoreDefaults();
				scaleLayer = true;

			}
			break;
			
		case MotionEvent.ACTION_MOVE:
			if(moveLayer){
				// Keeps the current half-width and half-height and recenters the rectangle on the
				// finger; integer halving drops one pixel from an odd size.
				rChromaW = (rChromaImg.right - rChromaImg.left) / 2;
				rChromaH =  (rChromaImg.bottom - rChromaImg.top) / 2;
				rChromaImg.set(x-rChromaW, y-rChromaH, x+rChromaW, y+rChromaH);
				updateRectangles();
			}
			if(scaleLayer){
				// Touches outside the workspace are ignored while scaling, which limits how far
				// the foreground can grow.
				if(imageWorkSpace.contains(x, y)){
					rChromaX = rChromaImg.centerX();
					rChromaY = rChromaImg.centerY();
					// Mirrors the touch across the center so the rectangle stays centered with the
					// finger at one corner: center (200,150) and touch (300,250) give
					// (100,50,300,250).
					rChromaL = rChromaX - (x-rChromaX);
					rChromaT = rChromaY - (y-rChromaY);
					rChromaImg.set(rChromaL, rChromaT, x, y); 
					// Above or left of the center the touch becomes the top or left edge.
					rChromaImg.sort();
					updateRectangles();
				}
			
			}
			break;
			
		case MotionEvent.ACTION_UP:
			// Lifting the finger stops repainting but leaves the mode flags set until a later
			// handle hit or save clears them.
			screenTouched = false;
			break;
			default: break;
		}
		return true;
	}
	
	private static void restoreDefaults(){
		moveLayer = scaleLayer = rotateLayer = false; 
		
	}

	/**
	 * The foreground starts in the top-left quarter of the workspace, 540x768 for a 1080x1536
	 * workspace, and the workspace rectangle bounds scaling.
	 */
	private static void setUpRectangles(){
		rChromaL = 0; 
		rChromaT= 0;
		rChromaR = GV.getWorkspaceSizeX() / 2;
		rChromaB = GV.getWorkspaceSizeY() / 2;
		rChromaImg = new Rect(rChromaL, rChromaT, rChromaR, rChromaB);
		imageWorkSpace = new Rect(0,0, GV.getWorkspaceSizeX(), GV.getWorkspaceSizeY());
		updateRectangles();
	}

	/**
	 * Must run after every change to rChromaImg so the handles follow it. With a 540-wide
	 * foreground the handle size is 108: move is a 216 square on the center, and rotate and scale
	 * are 108 squares inside the top-right and bottom-right corners. A zero-width foreground gives
	 * empty handles, which Rect.contains never matches.
	 */
	private static void updateRectangles(){
		toolSelectorSize = (int) (rChromaImg.width() * 0.2);
		rMove = new Rect(rChromaImg.centerX()-toolSelectorSize, rChromaImg.centerY()-toolSelectorSize, rChromaImg.centerX()+toolSelectorSize, rChromaImg.centerY()+toolSelectorSize);
		rRotate = new Rect(rChromaImg.right-toolSelectorSize, rChromaImg.top, rChromaImg.right, rChromaImg.top+toolSelectorSize );
		rScale = new Rect(rChromaImg.right-toolSelectorSize, rChromaImg.bottom-toolSelectorSize, rChromaImg.right, rChromaImg.bottom);
	}
	
	private void setUpBitmaps(){
		// Uses the images stored through BitmapIO and falls back to the bundled drawables when
		// either load returns null.
		backgroundImg = BitmapIO.LoadCurrentImageImage();
		if(backgroundImg == null){
			backgroundImg = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.green_screen_background);
			}
		chromaImg = BitmapIO.LoadChromaKeyImage();
		if(chromaImg == null){
			chromaImg = BitmapFactory.decodeResource(getResources(), R.drawable.green_screen_test);			
		}
		// The foreground is resized to the full workspace and then drawn into rChromaImg, so it
		// stretches to whatever shape that rectangle has.
		chromaImg = scaleBitmap(chromaImg, GV.getWorkspaceSizeX(), GV.getWorkspaceSizeY());
		bmMove = BitmapFactory.decodeResource(getResources(), R.drawable.move);
		bmZoom = BitmapFactory.decodeResource(getResources(), R.drawable.zoom);
		bmRotate = BitmapFactory.decodeResource(getResources(), R.drawable.rotate);
		// The first composite is painted here so draw has content before the first touch starts
		// update.
		mBitmap = Bitmap.createBitmap(GV.getWorkspaceSizeX(), GV.getWorkspaceSizeY(), Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas();
		mCanvas.setBitmap(mBitmap); 
		mCanvas.drawBitmap(backgroundImg, 0, 0, null); 
		mCanvas.drawBitmap(chromaImg, null, rChromaImg, null);
	}
	
	/**
	 * Writes the image as PNG to one fixed file in external storage, overwritten on each share,
	 * and offers it through a chooser. On IOException it shows a toast and returns without
	 * sharing.
	 */
	private void shareImage(Bitmap bm) {
	    Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("image/png");
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    // The quality argument has no effect for lossless PNG.
	    bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
	    File f = new File(Environment.getExternalStorageDirectory()
	      + File.separator + "temporary_file.png");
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
	    share.putExtra(Intent.EXTRA_STREAM,
	      Uri.fromFile(f));
	    startActivity(Intent.createChooser(share, "Share Image"));
	   }
	
}
