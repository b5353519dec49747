package com.calvorix.GreenScreenMagic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Stand-in for the phone's display behind a SurfaceView, which Robolectric doesn't have: the
 * holder's surface is always valid, lockCanvas() draws on a bitmap of the view's size, paced at
 * about 60 frames a second and locked against other threads until the frame is posted, and
 * unlockCanvasAndPost keeps that bitmap as the last frame, counts it and shows it in the view.
 * Registered for every test in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class Screen extends ShadowSurfaceView {

	private static final long FRAME_MILLIS = 16;

	@RealObject
	private SurfaceView view;
	private final ReentrantLock surfaceLock = new ReentrantLock();
	private final Surface surface = new Surface() {
		@Override
		public boolean isValid() {
			return true;
		}
	};
	private Bitmap drawing;
	private Bitmap lastFrame;
	private int frames;

	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Surface getSurface() {
			return surface;
		}

		@Override
		public Canvas lockCanvas() {
			try {
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			surfaceLock.lock();
			drawing = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
					Bitmap.Config.ARGB_8888);
			return new Canvas(drawing);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			synchronized (Screen.this) {
				lastFrame = drawing;
				frames++;
				Screen.this.notifyAll();
			}
			surfaceLock.unlock();
		}
	};

	public static Screen of(SurfaceView view) {
		return Shadow.extract(view);
	}

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	protected synchronized void dispatchDraw(Canvas canvas) {
		if (lastFrame != null) {
			canvas.drawBitmap(lastFrame, 0, 0, null);
		}
	}

	/**
	 * Waits for a frame that was drawn wholly after this call, that is for the second frame posted
	 * from now, and gives it.
	 */
	public synchronized Bitmap nextFrame() throws InterruptedException {
		int wanted = frames + 2;
		long end = System.currentTimeMillis() + 10000;
		while (frames < wanted) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new AssertionError("no frame was posted in 10 s");
			}
			wait(left);
		}
		return lastFrame;
	}
}
