/*
 * One mosquito wandering the base space. Each time a leg ends, it picks a random target and speed,
 * splits the speed between the axes in proportion to the distance, and counts down a frame timer
 * for the leg. Once shot (Active cleared with timer set elsewhere), it keeps drawing hit frames
 * until the timer runs out, and it plays a squash sound when timer equals SOUND_TIME.
 */
package com.games.mosquitoshoot;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Enemy {

	int No;
	boolean Active = false;

	float X = 0;
	float Y = 0;
	int DispX = 0;
	int DispY = 0;
	int TargetX = 0;
	int TargetY = 0;
	boolean Direction = false;
	int fpscount = 0;
	float degree = 1.0f;
	float speed = 0.0f;
	float moveX = 0.0f;
	float moveY = 0.0f;
	boolean reverse = false;
	int timer = 0;

	Enemy() {
	}

	public void init(int __No, int __x, int __y) {
		No = __No;
		TargetX = __x;
		X = __x;
		TargetY = __y;
		Y = __y;
		Active = true;
	}

	void doAction() {

		if (Active) {
			fpscount++;

			if (!Direction) {
				TargetX = (int) (Math.random() * Common.BASE_WIDTH);
				TargetY = (int) (Math.random() * Common.BASE_HEIGHT);
				Direction = true;
				speed = (float) (Math.random() * 8 + 0.5);

				// 角度算出
				float xx = TargetX - X;
				float yy = -(TargetY - Y);
				double radian = Math.atan2(xx, yy);
				degree = (float) (radian * 360 / (Math.PI * 2));
				degree = (degree > 0) ? degree : 360 + degree;

				float DistanceX = Math.abs((int) X - TargetX);
				float DistanceY = Math.abs((int) Y - TargetY);
				// Example: going from (240,400) to (340,500) at speed 4 gives moveX = moveY = 2,
				// so the timer is 100 / 2 = 50 frames.
				moveX = speed * (DistanceX / (DistanceX + DistanceY));
				moveY = speed * (DistanceY / (DistanceX + DistanceY));

				if (moveX > moveY) {
					timer = (int) (DistanceX / moveX);
				} else {
					timer = (int) (DistanceY / moveY);
				}

				// Each new leg starts the first mosquito player that is not already playing; if
				// all ten are busy, no sound plays.
				if (!Common.onPause) {
					for (int i = 0; i < Common.S_mosquito.length; i++) {
						if (!Common.S_mosquito[i].isPlaying()) {
							Common.S_mosquito[i].seekTo(0);
							Common.S_mosquito[i].start();
							break;
						}
					}
				}
			}

			if (X < TargetX) {
				X += moveX;
				reverse = true;
			} else {
				X -= moveX;
				reverse = false;
			}

			if (Y < TargetY) {
				Y += moveY;
			} else {
				Y -= moveY;
			}
		}

		// The timer runs in both states: for an active enemy it ends the current leg, and for a
		// shot one it is the remaining time its hit frames stay visible.
		if (timer > 0) {
			if (!Active && timer == Common.SOUND_TIME) {
				if (!Common.onPause) {
					for (int i = 0; i < Common.S_puchi.length; i++) {
						if (!Common.S_puchi[i].isPlaying()) {
							Common.S_puchi[i].seekTo(0);
							Common.S_puchi[i].start();
							break;
						}
					}
				}
			}
			timer--;
		}
		if (timer == 0) {
			Direction = false;
		}

		DispX = (int) X;
		DispY = (int) Y;
		// Alternate frames shift the sprite one pixel down and up so it appears to hover.
		switch (fpscount & 0x1) {
		case 0:
			DispY = (int) Y + 1;
			break;
		case 1:
			DispY = (int) Y - 1;
			break;
		}
	}

	void doDraw(Canvas canvas, Paint paint) {

		// Bit 0 of the frame count picks the wing frame, +4 picks the mirrored copy when flying
		// right, and +2 picks the hit frames; for example, a shot enemy facing right on an odd
		// frame uses index 7.
		int i = fpscount & 0x01;
		if (reverse) {
			i += 4;
		}
		if ((!Active) && (timer > 0)) {
			i += 2;
		}

		if (Active || timer > 0) {
			Common.drawBitmap(canvas, Common.B_mosquito[i], DispX, DispY);
		}
	}

}
