/*
 * Holds the game's shared static state: screen size and scale, touch input, game phase and mode,
 * timing, the loaded bitmaps and sound players, and the enemy and needle pools. Positions are kept
 * in a 480x800 base space. drawBitmap and isTouch both multiply by ScaleRatio, so an image is
 * hit-tested in the same screen rectangle it is drawn into, centred on the given point. The UI
 * thread writes the touch fields and the render thread reads and clears them.
 */
package com.games.mosquitoshoot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;

public class Common {

	final static String TAG = "MosquitoShoot";

	final static int BASE_WIDTH = 480;
	final static int BASE_HEIGHT = 800;

	/**
	 * Run-loop state: 0 before the loop starts, 1 while it runs, 2 asks it to stop, 3 once it has
	 * exited; volatile because the UI thread spins on it.
	 */
	static volatile int ThreadFlg = 0;
	static int GameFlg = 0;
	static boolean onPause = false;

	static final int SOUND_TIME = 30;
	static final int ENEMY_COUNT = 100;
	static final int NEEDLE_COUNT = 5;

	static int Mode = 1;
	static long StartTime = 0;
	static long LapseTime = 0;

	static Bitmap B_background[] = new Bitmap[2];
	static Bitmap B_modename;
	static Bitmap B_mode[] = new Bitmap[2];
	static Bitmap B_title;
	static Bitmap B_start;
	static Bitmap B_totitle;
	static Bitmap B_finish;

	static Bitmap B_mosquito_l0;
	static Bitmap B_mosquito[] = new Bitmap[8];
	static Bitmap B_needle;
	static Bitmap B_protractor;
	static Bitmap B_ranking;

	static MediaPlayer S_mosquito[] = new MediaPlayer[10];
	static MediaPlayer S_syu[] = new MediaPlayer[5];
	static MediaPlayer S_puchi[] = new MediaPlayer[5];

	static Needle Needles[];
	static Enemy Enemys[];

	static int Width;
	static int Height;
	static float ScaleRatio = 0.0f;
	static Rect src = new Rect();
	static Rect dst = new Rect();

	final static int TITLE_X = BASE_WIDTH / 2;
	final static int TITLE_Y = BASE_HEIGHT / 2;
	final static int START_X = BASE_WIDTH / 2;
	final static int START_Y = BASE_HEIGHT * 8 / 10;
	final static int TOTITLE_X = BASE_WIDTH / 2;
	final static int TOTITLE_Y = BASE_HEIGHT * 8 / 10;
	final static int FINISH_X = BASE_WIDTH / 2;
	final static int FINISH_Y = BASE_HEIGHT / 2;

	final static int TEXT_SIZE = 30;
	final static int MODE_X = BASE_WIDTH * 70 / 80;
	final static int MODE_Y = 25;
	final static int MODENAME_X = BASE_WIDTH * 50 / 80;
	final static int MODENAME_Y = 25;
	final static int RANKING_X = BASE_WIDTH / 6;
	final static int RANKING_Y = BASE_HEIGHT * 7 / 10;
	final static int PROTRACTOR_X = BASE_WIDTH / 2;
	final static int PROTRACTOR_Y = BASE_HEIGHT * 85 / 100;

	/**
	 * Holds the action of the last press; 0 is an unconsumed ACTION_DOWN, and each game step
	 * resets it to -1.
	 */
	static volatile int TouchEvent;
	static int TouchX;
	static int TouchY;

	// BitmapDrawのラッパー
	static void drawBitmap(Canvas __canvas, Bitmap __bitmap, int __x, int __y) {
		// Example: with ScaleRatio 1.5, a 100x60 bitmap at base (240,400) gives centre (360,600)
		// and size 150x90, so it is drawn into left 285, right 435, top 555, bottom 645.
		int x = (int) (__x * ScaleRatio);
		int y = (int) (__y * ScaleRatio);
		int bw = __bitmap.getWidth();
		int bh = __bitmap.getHeight();
		int dw = (int) (bw * ScaleRatio);
		int dh = (int) (bh * ScaleRatio);

		src.left = 0;
		src.top = 0;
		src.right = bw;
		src.bottom = bh;
		dst.left = x - dw / 2;
		dst.top = y - dh / 2;
		dst.right = dw / 2 + x;
		dst.bottom = dh / 2 + y;
		__canvas.drawBitmap(__bitmap, src, dst, null);
	}

	// タッチイベントの判定
	static boolean isTouch(Bitmap __bitmap, int __x, int __y) {
		boolean _ret = false;

		// Only ACTION_DOWN (value 0) counts, and the bounds are strict, so a press exactly on an
		// edge pixel misses.
		if (TouchEvent == 0) {
			int x = (int) (__x * ScaleRatio);
			int y = (int) (__y * ScaleRatio);
			int dw = (int) (__bitmap.getWidth() * ScaleRatio);
			int dh = (int) (__bitmap.getHeight() * ScaleRatio);

			if (TouchX > x - dw / 2 && TouchX < dw / 2 + x
					&& TouchY > y - dh / 2 && TouchY < dh / 2 + y) {
				_ret = true;
			}
		}
		return _ret;
	}

}
