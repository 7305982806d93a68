/*
 * Starts MainActivity through Robolectric and acts as the SurfaceHolder its game surface draws
 * through, so tests can drive the surface, send taps and wait on frames. The constructor resets
 * the static Common flag and mode, since they outlive one activity, and fakes media info so the
 * game's players can prepare. create() hands this holder to surfaceCreated and surfaceChanged.
 * Each canvas lent by lockCanvas logs drawn bitmaps and texts into drawing, and
 * unlockCanvasAndPost publishes them as shown and counts the frame in posted. The test thread
 * polls posted and shown, which is why both are volatile.
 */
package com.games.mosquitoshoot;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** MainActivity as Android starts it, its surface driven through a holder that hands out a canvas. */
class Game implements SurfaceHolder {

	final ActivityController<MainActivity> controller;
	final MainActivity activity;
	final ViewGroup layout;
	/**
	 * The surface view is the first child of the content view's first child, which is where the
	 * layout puts it.
	 */
	final SurfaceHolder.Callback surface;
	/**
	 * Frames posted so far; frames() and waitFor() poll it from the test thread.
	 */
	volatile int posted;
	/** What the last posted frame drew: its bitmaps and texts. */
	volatile List<Object> shown = new ArrayList<>();
	/**
	 * Items drawn on the canvas now being filled; each post copies them to shown and clears them,
	 * so shown holds one whole frame.
	 */
	private final List<Object> drawing = new ArrayList<>();
	/**
	 * Every lent canvas draws into this fixed 480x800 bitmap, the same size that create() and
	 * getSurfaceFrame report.
	 */
	private final Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	Game() {
		Common.GameFlg = 0;
		Common.Mode = 1;
		// Every media source reports a 100 ms length and no preparation delay, so the game's
		// MediaPlayers can prepare and start under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		layout = (ViewGroup) activity.findViewById(android.R.id.content);
		surface = (SurfaceHolder.Callback) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Sends the callbacks in a real surface's order: created, then a 480x800 size change. Returns
	 * this so it can be chained after the constructor.
	 */
	Game create() {
		surface.surfaceCreated(this);
		surface.surfaceChanged(this, PixelFormat.RGBA_8888, 480, 800);
		return this;
	}

	/**
	 * surfaceDestroyed runs on its own thread with a ten-second join, so a call that never returns
	 * fails the assertion instead of hanging the test.
	 */
	void destroy() throws InterruptedException {
		Thread destroyer = new Thread(() -> surface.surfaceDestroyed(this));
		destroyer.start();
		destroyer.join(10000);
		assertTrue("surfaceDestroyed returns", !destroyer.isAlive());
	}

	/**
	 * Sends only a down event at (x, y), with both event times set to now; no up event follows.
	 */
	void tap(int x, int y) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Taps until the game shows the change, as a player taps again when a tap is lost. */
	void tapUntil(int x, int y, BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of a tap followed by three frames, so the game gets frames to act on
		// each tap; stops as soon as done holds.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			tap(x, y);
			frames(3);
		}
		assertTrue(done.getAsBoolean());
	}

	void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 10 ms for up to 1000 tries, about ten seconds, then fails if done still does
		// not hold.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	void frames(int count) throws InterruptedException {
		// Counts from the current value: with posted at 7 and count 3 it waits for 10, so three
		// frames are drawn after the call.
		int until = posted + count;
		waitFor(() -> posted >= until);
	}

	boolean shows(String text) {
		// text is a regular expression that must match a whole drawn string, so "100" matches only
		// the exact text 100.
		return shown.stream().anyMatch(o -> o instanceof String && ((String) o).matches(text));
	}

	@Override public Canvas lockCanvas() {
		return new Canvas(bitmap) {
			@Override public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
				drawing.add(b);
				super.drawBitmap(b, src, dst, paint);
			}
			@Override public void drawText(String text, float x, float y, Paint paint) {
				drawing.add(text);
				super.drawText(text, x, y, paint);
			}
		};
	}
	@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
	/**
	 * Publishes a copy, so whoever holds shown never sees the next frame's items.
	 */
	@Override public void unlockCanvasAndPost(Canvas canvas) {
		shown = new ArrayList<>(drawing);
		drawing.clear();
		posted++;
	}
	/**
	 * The other holder methods ignore their input or report fixed values; size and format reach
	 * the game only through create().
	 */
	@Override public void addCallback(Callback callback) {}
	@Override public void removeCallback(Callback callback) {}
	@Override public boolean isCreating() { return false; }
	@Override public void setType(int type) {}
	@Override public void setFixedSize(int width, int height) {}
	@Override public void setSizeFromLayout() {}
	@Override public void setFormat(int format) {}
	@Override public void setKeepScreenOn(boolean screenOn) {}
	@Override public Rect getSurfaceFrame() { return new Rect(0, 0, 480, 800); }
	@Override public Surface getSurface() { return null; }
}
