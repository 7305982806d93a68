/*
 * A full-screen portrait activity that hosts a SurfaceView game loop with a banner ad layered over
 * it. When the surface is created, the view loads the bitmaps and sound players, builds the enemy
 * and needle pools, and starts a thread that draws the current phase and then advances it every 33
 * ms. Common.GameFlg selects the phase: 0 is the title screen, 1 is play, and 2 is the finish
 * screen. Touches arrive on the UI thread through Common fields and are consumed once per step.
 * Clearing play sends the elapsed seconds to the ranking service.
 */
package com.games.mosquitoshoot;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.rankpark.RankPark;

import java.text.SimpleDateFormat;

public class MainActivity extends Activity {

	@Override
	public void onDestroy() {
		Log.d(Common.TAG, "onDestroy called.");
		super.onDestroy();
	}

	/**
	 * Only a press is recorded, in raw screen pixels, which Common.isTouch compares against scaled
	 * rectangles.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Common.TouchX = (int) event.getX();
			Common.TouchY = (int) event.getY();
			Common.TouchEvent = event.getAction();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	// 一時停止のステータス変更
	@Override
	protected void onResume() {
		Log.i(Common.TAG, "onResume");
		super.onResume();
		// Common.onPause stops Enemy from starting sounds while the activity is in the background.
		Common.onPause = false;
	}

	@Override
	protected void onPause() {
		Log.i(Common.TAG, "onPause");
		super.onPause();
		Common.onPause = true;
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.d(Common.TAG, "onCreate called.");
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The no-title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		FrameLayout layout = new FrameLayout(this);
		layout.setBackgroundColor(Color.TRANSPARENT);
		setContentView(layout);

		// サーフェスビューを生成した、レイアウトに追加
		DrawSurfaceView view = new DrawSurfaceView(this);
		// The FrameLayout stacks its children, so the ad added next sits over the bottom centre of
		// the full-size game view.
		layout.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));

		// 広告表示の実装
		AdView adView = new AdView(this, AdSize.BANNER,
				"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		layout.addView(adView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM
						| Gravity.CENTER));
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}

	SurfaceHolder _SurfaceHolder;
	Thread _Thread;
	/**
	 * Integer division makes each step 1000 / 30 = 33 ms, which is about 30.3 steps a second.
	 */
	final int FPS = 30;
	int text_size;
	Paint paint = new Paint();
	/**
	 * Counts game steps; bit 4 flips every 16 steps and drives the blinking buttons.
	 */
	long FpsCount = 0;

	class DrawSurfaceView extends SurfaceView implements
			SurfaceHolder.Callback, Runnable {

		public DrawSurfaceView(Context context) {
			super(context);
			Log.d(Common.TAG, "DrawSurfaceView called.");
			getHolder().addCallback(DrawSurfaceView.this);
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.d(Common.TAG, "surfaceChanged called.");
			Common.Width = width;
			Common.Height = height;

			// The scale comes from the shorter side; for example, a 720x1280 portrait surface
			// gives 1.5.
			if (width < height) {
				Common.ScaleRatio = width / (float) Common.BASE_WIDTH;
			} else {
				Common.ScaleRatio = height / (float) Common.BASE_WIDTH;
			}
		}

		/**
		 * Runs each time the surface is created, so resources are loaded again after
		 * surfaceDestroyed has released the players.
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(Common.TAG, "surfaceCreated called.");
			Common.B_background[0] = BitmapFactory.decodeResource(
					getResources(), R.drawable.background0);
			Common.B_background[1] = BitmapFactory.decodeResource(
					getResources(), R.drawable.background1);
			Common.B_modename = BitmapFactory.decodeResource(getResources(),
					R.drawable.modename);
			Common.B_mode[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.mode0);
			Common.B_mode[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.mode1);
			Common.B_title = BitmapFactory.decodeResource(getResources(),
					R.drawable.title);
			Common.B_start = BitmapFactory.decodeResource(getResources(),
					R.drawable.start);
			Common.B_totitle = BitmapFactory.decodeResource(getResources(),
					R.drawable.totitle);
			Common.B_finish = BitmapFactory.decodeResource(getResources(),
					R.drawable.finish);

			Common.B_mosquito_l0 = BitmapFactory.decodeResource(getResources(),
					R.drawable.mosquito_l0);
			Common.B_mosquito[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.mosquito0);
			Common.B_mosquito[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.mosquito1);
			Common.B_mosquito[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.mosquito2);
			Common.B_mosquito[3] = BitmapFactory.decodeResource(getResources(),
					R.drawable.mosquito3);
			// Horizontally mirrored copies of frames 0-3 go in slots 4-7, matching the +4 offset
			// in Enemy.doDraw.
			Matrix matrix = new Matrix();
			matrix.preScale(-1f, 1f);
			Common.B_mosquito[4] = Bitmap.createBitmap(Common.B_mosquito[0], 0,
					0, Common.B_mosquito[0].getWidth(),
					Common.B_mosquito[0].getHeight(), matrix, false);
			Common.B_mosquito[5] = Bitmap.createBitmap(Common.B_mosquito[1], 0,
					0, Common.B_mosquito[1].getWidth(),
					Common.B_mosquito[1].getHeight(), matrix, false);
			Common.B_mosquito[6] = Bitmap.createBitmap(Common.B_mosquito[2], 0,
					0, Common.B_mosquito[2].getWidth(),
					Common.B_mosquito[2].getHeight(), matrix, false);
			Common.B_mosquito[7] = Bitmap.createBitmap(Common.B_mosquito[3], 0,
					0, Common.B_mosquito[3].getWidth(),
					Common.B_mosquito[3].getHeight(), matrix, false);

			Common.B_needle = BitmapFactory.decodeResource(getResources(),
					R.drawable.needle);
			Common.B_protractor = BitmapFactory.decodeResource(getResources(),
					R.drawable.protractor);
			Common.B_ranking = BitmapFactory.decodeResource(getResources(),
					R.drawable.ranking);

			// Several players per sound let that many copies overlap; Enemy starts the first one
			// that is not playing.
			for (int i = 0; i < Common.S_mosquito.length; i++) {
				Common.S_mosquito[i] = MediaPlayer.create(getContext(),
						R.raw.mosquito);
			}
			for (int i = 0; i < Common.S_syu.length; i++) {
				Common.S_syu[i] = MediaPlayer.create(getContext(), R.raw.syu);
			}
			for (int i = 0; i < Common.S_puchi.length; i++) {
				Common.S_puchi[i] = MediaPlayer.create(getContext(), R.raw.puchi);
			}

			// スレッド制御開始
			assert (Common.ThreadFlg == 0);
			// Enemies start at the base-space centre and needles at the bottom centre.
			Common.Enemys = new Enemy[Common.ENEMY_COUNT];
			for (int i = 0; i < Common.ENEMY_COUNT; i++) {
				Common.Enemys[i] = new Enemy();
				Common.Enemys[i].init(i, Common.FINISH_X, Common.FINISH_Y);
			}
			Common.Needles = new Needle[Common.NEEDLE_COUNT];
			for (int i = 0; i < Common.NEEDLE_COUNT; i++) {
				Common.Needles[i] = new Needle();
				Common.Needles[i].init(i, Common.FINISH_X, Common.BASE_HEIGHT);
			}

			text_size = (int) (Common.TEXT_SIZE * Common.ScaleRatio);
			_SurfaceHolder = holder;
			// A value of -1 discards any press recorded before the loop starts.
			Common.TouchEvent = -1;
			_Thread = new Thread(DrawSurfaceView.this);
			_Thread.start();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(Common.TAG, "surfaceDestroyed");

			// スレッド削除
			// Blocks the UI thread until run() sees the stop request and reports 3, so neither the
			// surface nor the players below are used after they are gone.
			Common.ThreadFlg = 2;
			while (Common.ThreadFlg != 3) {
			}
			_Thread = null;

			// The players are released only after the render thread has exited, so no step can
			// still start one.
			for (int i = 0; i < Common.S_mosquito.length; i++) {
				Common.S_mosquito[i].release();
			}
			for (int i = 0; i < Common.S_syu.length; i++) {
				Common.S_syu[i].release();
			}
			for (int i = 0; i < Common.S_puchi.length; i++) {
				Common.S_puchi[i].release();
			}
		}

		public void run() {
			long _draw_time = 0;
			long _now = 0;
			Log.d(Common.TAG, "run started");

			// The flag becomes 1 here, on the new thread, and the loop ends as soon as
			// surfaceDestroyed sets it to 2.
			Common.ThreadFlg = 1;
			_draw_time = System.currentTimeMillis();
			while (Common.ThreadFlg == 1) {
				text_size = (int) (Common.TEXT_SIZE * Common.ScaleRatio);

				_now = System.currentTimeMillis();
				// This is a fixed-step timer: _draw_time advances by 33 ms per step instead of
				// jumping to now, so after a stall several steps run back to back to catch up.
				// Because drawing comes before action, each frame shows the state left by the
				// previous step.
				if (_now >= _draw_time + (1000 / FPS)) {
					doDraw(_now - _draw_time);
					doAction();
					_draw_time += 1000 / FPS;
					FpsCount++;
				}
				try {
					// The 1 ms sleep keeps the wait between steps from spinning the CPU.
					Thread.sleep(1);
				} catch (InterruptedException e) {
				}
			}
			Common.ThreadFlg = 3;
		}

		void doDraw(long __time) {
			// lockCanvas can return null while the surface is unavailable; the frame is then
			// skipped, but doAction still runs.
			Canvas canvas = _SurfaceHolder.lockCanvas();
			if (canvas != null) {
				paint.setTextSize(text_size);
				paint.setColor(Color.BLACK);
				canvas.drawColor(Color.WHITE);

				switch (Common.GameFlg) {
				case 0:
					Common.drawBitmap(canvas, Common.B_title, Common.TITLE_X,
							Common.TITLE_Y);
					Common.drawBitmap(canvas, Common.B_modename,
							Common.MODENAME_X, Common.MODENAME_Y);
					Common.drawBitmap(canvas, Common.B_mode[Common.Mode],
							Common.MODE_X, Common.MODE_Y);
					// The start button shows for 16 steps, then hides for 16.
					if ((FpsCount & 0x10) == 0) {
						Common.drawBitmap(canvas, Common.B_start,
								Common.START_X, Common.START_Y);
					}
					Common.drawBitmap(canvas, Common.B_ranking,
							Common.RANKING_X, Common.RANKING_Y);
					break;
				case 1:
					Common.drawBitmap(canvas,
							Common.B_background[Common.Mode], Common.FINISH_X,
							Common.FINISH_Y);
					paint.setTextSize(text_size);
					paint.setColor(Color.BLUE);
					// LapseTime is updated only while play is being drawn, so the finish screen
					// and the score use the last value drawn.
					Common.LapseTime = System.currentTimeMillis() - Common.StartTime;
					// The millisecond count is formatted as a time, so 125000 ms prints 02:05.
					String format = new SimpleDateFormat("mm:ss").format(Common.LapseTime);
					canvas.drawText("経過時間 " + format, 0, text_size,
							paint);
					int _size = (int) (50 * Common.ScaleRatio);
					int _halfsize = _size / 2;
					paint.setTextSize(_size);
					paint.setColor(Color.LTGRAY);
					int cnt = 0;
					for (int i = 0; i < Common.ENEMY_COUNT; i++) {
						if (Common.Enemys[i].Active) {
							cnt++;
						}
					}
					// The count is right-aligned in three half-size cells: 100 starts at x 0, 42
					// is shifted one cell, and 7 is shifted two.
					int _xpos = 0;
					if (cnt < 100) {
						_xpos++;
					}
					if (cnt < 10) {
						_xpos++;
					}
					canvas.drawText("" + cnt, _xpos * _halfsize, text_size
							+ _size, paint);

					paint.setTextSize(_halfsize);
					// The label rises by FpsCount % _halfsize pixels, then snaps back each time
					// the remainder wraps to 0.
					canvas.drawText("蚊", (int) (_halfsize * 3.4), text_size
							+ _size + _halfsize - (FpsCount % _halfsize),
							paint);

					if (Common.Mode == 0) {
						Common.drawBitmap(canvas, Common.B_protractor,
								Common.PROTRACTOR_X, Common.PROTRACTOR_Y);
					}
					for (int i = 0; i < Common.ENEMY_COUNT; i++) {
						Common.Enemys[i].doDraw(canvas, paint);
					}
					// Needles are drawn only in mode 0.
					switch (Common.Mode) {
					case 0:
						for (int i = 0; i < Common.NEEDLE_COUNT; i++) {
							Common.Needles[i].doDraw(canvas, paint);
						}
						break;
					case 1:
					default:
						break;
					}
					break;
				case 2:
					Common.drawBitmap(canvas, Common.B_finish, Common.FINISH_X,
							Common.FINISH_Y);
					paint.setColor(Color.BLUE);
					paint.setTextSize(text_size);
					String format2 = new SimpleDateFormat("mm:ss").format(Common.LapseTime);
					canvas.drawText("経過時間 " + format2, 0, text_size,
							paint);
					if ((FpsCount & 0x10) == 0) {
						Common.drawBitmap(canvas, Common.B_totitle,
								Common.TOTITLE_X, Common.TOTITLE_Y);
					}
					Common.drawBitmap(canvas, Common.B_ranking,
							Common.RANKING_X, Common.RANKING_Y);
					break;
				default:
					break;
				}

				_SurfaceHolder.unlockCanvasAndPost(canvas);
			}
		}

		void doAction() {
			switch (Common.GameFlg) {
			case 0:
				// The mode toggle is hit-tested with the mode0 bitmap's size, whichever mode image
				// is shown.
				if (Common.isTouch(Common.B_mode[0], Common.MODE_X,
						Common.MODE_Y)) {
					// モード切替
					Common.Mode ^= 1;
				}
				if (Common.isTouch(Common.B_start, Common.START_X,
						Common.START_Y)) {
					Common.GameFlg = 1;
					Common.StartTime = System.currentTimeMillis();
					Common.LapseTime = 0;
				}
				// While the title shows, every enemy is put back at the centre on every step, so
				// play begins with all 100 active.
				for (int i = 0; i < Common.ENEMY_COUNT; i++) {
					Common.Enemys[i].init(i, Common.FINISH_X, Common.FINISH_Y);
				}
				if (Common.isTouch(Common.B_ranking, Common.RANKING_X,
						Common.RANKING_Y)) {
					RankPark.startActivity(MainActivity.this);
				}
				break;
			case 1: {
				for (int i = 0; i < Common.ENEMY_COUNT; i++) {
					Common.Enemys[i].doAction();
				}
				switch (Common.Mode) {
				case 0:
					for (int i = 0; i < Common.NEEDLE_COUNT; i++) {
						Common.Needles[i].doAction();
					}
					break;
				case 1:
					int cnt = 0;
					for (int i = 0; i < Common.ENEMY_COUNT; i++) {
						// In mode 1, each active mosquito under the press is shot. cnt staggers
						// the timers, so three hit at once get 30, 31 and 32, and their squash
						// sounds play on three consecutive steps.
						if (Common.Enemys[i].Active
								&& Common.isTouch(Common.B_mosquito[0],
										(int) Common.Enemys[i].X,
										(int) Common.Enemys[i].Y)) {
							Common.Enemys[i].Active = false;
							// ★TODO:パラメータ決めうち
							Common.Enemys[i].timer = Common.SOUND_TIME + cnt;
							cnt++;
						}
					}
					break;
				default:
					break;
				}

				// ゲームクリアの判定
				int Active_cnt = 0;
				for (int i = 0; i < Common.ENEMY_COUNT; i++) {
					if (Common.Enemys[i].Active || Common.Enemys[i].timer > 0) {
						Active_cnt++;
					}
				}
				if (Active_cnt == 0) {
					Common.GameFlg = 2;
					double score = Common.LapseTime / 1000.0 ;
					RankPark.sendScore(MainActivity.this,score);
				}

			}
				break;
			case 2:
				if (Common.isTouch(Common.B_totitle, Common.TOTITLE_X,
						Common.TOTITLE_Y)) {
					// Returning to the title sends the next step through the enemy reset above.
					Common.GameFlg = 0;
				}
				if (Common.isTouch(Common.B_ranking, Common.RANKING_X,
						Common.RANKING_Y)) {
					RankPark.startActivity(MainActivity.this);
				}
				break;
			default:
				break;
			}
			// The press is consumed on every step, whatever the phase, so one press acts at most
			// once.
			Common.TouchEvent = -1;
		}
	}
}
