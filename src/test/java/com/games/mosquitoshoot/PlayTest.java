/*
 * Plays the game through Game. Each test gets a fresh activity with a created surface, taps screen
 * points, waits for frames, and then checks the static Common state, the bitmaps and texts drawn,
 * and the shadow state of the sound pools. The helpers count active enemies, hold mosquitoes still
 * at the centre so taps land on them, start a game in a chosen mode, and finish one by
 * deactivating every enemy. Most taps go through tapUntil, which taps again until the game reacts.
 */
package com.games.mosquitoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;

import com.rankpark.RankPark;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	Game game;

	@Before
	public void start() {
		game = new Game().create();
	}

	@After
	public void stop() throws InterruptedException {
		// Fails the test if surfaceDestroyed does not return.
		game.destroy();
	}

	/**
	 * True when any player in the pool is in the STARTED state by its Robolectric shadow.
	 */
	static boolean playing(MediaPlayer[] pool) {
		for (MediaPlayer player : pool) {
			if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED) {
				return true;
			}
		}
		return false;
	}

	static int alive() {
		int count = 0;
		for (Enemy enemy : Common.Enemys) {
			if (enemy.Active) {
				count++;
			}
		}
		return count;
	}

	/** Keeps a mosquito hovering at the centre, where the title screen puts it. */
	static void hover(Enemy enemy) {
		// A large timer and zero move steps keep the enemy at the centre (240, 400), which the
		// swat and needle taps aim at.
		enemy.timer = 1000000;
		enemy.Direction = true;
		enemy.moveX = 0;
		enemy.moveY = 0;
	}

	static void hoverAll() {
		for (Enemy enemy : Common.Enemys) {
			hover(enemy);
		}
	}

	/**
	 * Taps the mode button at (420, 25) until the wanted mode is set, then the start button at
	 * (240, 640) until play begins, which is GameFlg 1.
	 */
	void startGame(int mode) throws InterruptedException {
		game.tapUntil(420, 25, () -> Common.Mode == mode);
		game.tapUntil(240, 640, () -> Common.GameFlg == 1);
	}

	@Test
	public void modeButtonSwitchesMode() throws InterruptedException {
		// Game's constructor sets mode 1, so the first switch goes to 0.
		assertEquals(1, Common.Mode);
		game.tapUntil(420, 25, () -> Common.Mode == 0);
		game.frames(2);
		// Two frames later only the mode-0 button image is drawn.
		assertTrue(game.shown.contains(Common.B_mode[0]) && !game.shown.contains(Common.B_mode[1]));
		game.tapUntil(420, 25, () -> Common.Mode == 1);
		game.frames(2);
		assertTrue(game.shown.contains(Common.B_mode[1]) && game.shown.contains(Common.B_title));
		assertEquals(0, Common.GameFlg);
	}

	@Test
	public void startOpensPlayAndMosquitoesFlyBuzzing() throws InterruptedException {
		// A tap at x 140 must leave the title screen up, while x 141 starts play, so the start
		// button's left edge lies between the two.
		game.tap(140, 640);
		game.frames(3);
		assertEquals(0, Common.GameFlg);
		game.tapUntil(141, 640, () -> Common.GameFlg == 1);
		// The elapsed time starts again at start, so it is under a second here.
		assertTrue(Common.LapseTime < 1000);
		game.frames(5);
		// Mosquitoes start at the centre (240, 400); this waits until the first one has moved.
		game.waitFor(() -> Common.Enemys[0].X != 240 || Common.Enemys[0].Y != 400);
		assertTrue(playing(Common.S_mosquito));
		assertEquals(100, alive());
		assertTrue(game.shown.contains(Common.B_background[1]));
		// Expects the elapsed-time text with a single-digit seconds field, the count 100 and the 蚊
		// text.
		assertTrue(game.shows("経過時間 \\d\\d:0\\d") && game.shows("100") && game.shows("蚊"));
	}

	@Test
	public void swatKillsMosquitoesUnderTheTap() throws InterruptedException {
		hoverAll();
		startGame(1);
		// A tap at (60, 100), away from the mosquitoes hovering at the centre, must kill none.
		game.tap(60, 100);
		game.frames(3);
		assertEquals(100, alive());
		// All 100 hover at the centre, so repeated taps there kill them all and the S_puchi pool
		// starts playing.
		game.tapUntil(240, 400, () -> alive() == 0);
		game.waitFor(() -> playing(Common.S_puchi));
		assertFalse(Common.Enemys[0].Active);
	}

	@Test
	public void needleFiresFromLauncherAndKills() throws InterruptedException {
		hoverAll();
		startGame(0);
		// In mode 0, taps at (240, 540) and (10, 500) must fire no needle, while (240, 600) fires
		// the first one.
		game.tap(240, 540);
		game.frames(3);
		game.tap(10, 500);
		game.frames(3);
		assertFalse(Common.Needles[0].Active);
		game.tapUntil(240, 600, () -> Common.Needles[0].Active);
		assertTrue(playing(Common.S_syu));
		// A tap right of the launcher at (300, 600) fires the second needle with a positive x step
		// and a rotated bitmap.
		game.tapUntil(300, 600, () -> Common.Needles[1].Active);
		assertTrue(Common.Needles[1].moveX > 0 && Common.Needles[1].rotatedBitmap != Common.B_needle);
		assertTrue(game.shown.contains(Common.B_protractor));
		// The needles reach the hovering mosquitoes and both go inactive; the third needle was
		// never fired.
		game.waitFor(() -> alive() < 100);
		game.waitFor(() -> !Common.Needles[0].Active && !Common.Needles[1].Active);
		assertFalse(Common.Needles[2].Active);
	}

	/**
	 * Starts a game, then deactivates every enemy with timer 1; returns once GameFlg is 2 and a
	 * score is stored.
	 */
	void clear() throws InterruptedException {
		game.tapUntil(240, 640, () -> Common.GameFlg == 1);
		game.frames(3);
		for (Enemy enemy : Common.Enemys) {
			enemy.Active = false;
			enemy.timer = 1;
		}
		game.waitFor(() -> Common.GameFlg == 2 && !scores().isEmpty());
	}

	/**
	 * The scores that RankPark keeps, joined by commas in its private preferences; the string is
	 * empty when none were sent.
	 */
	String scores() {
		return game.activity.getSharedPreferences("rankpark", 0).getString("scores", "");
	}

	@Test
	public void clearSendsScoreAndReturnsToTitle() throws InterruptedException {
		clear();
		// One score and no comma: LapseTime 12345 ms is stored as "12.345".
		assertEquals(String.valueOf(Common.LapseTime / 1000.0), scores());
		game.frames(2);
		assertTrue(game.shown.contains(Common.B_finish) && game.shows("経過時間 \\d\\d:0\\d"));
		// The tap at (240, 640) on the finish screen returns to the title, which puts all 100
		// mosquitoes back as active at x 240.
		game.tapUntil(240, 640, () -> Common.GameFlg == 0);
		game.frames(3);
		assertEquals(100, alive());
		assertEquals(240, Common.Enemys[0].X, 0);
	}

	@Test
	public void rankingListsScoresFastestFirst() throws InterruptedException {
		// The score 99.5 is sent first, so the ranking button at (80, 560) opens a dialog with
		// that one row.
		RankPark.sendScore(game.activity, 99.5);
		game.tapUntil(80, 560, () -> ranking() != null);
		assertEquals(1, ranking().getCount());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// After a finished run there are two rows, and RankPark sorts them ascending, so the new
		// and shorter time is first and 99.5 is shown second as "99.500 s".
		clear();
		game.tapUntil(80, 560, () -> ranking() != null);
		assertEquals(2, ranking().getCount());
		assertEquals(String.format(Locale.US, "1.  %.3f s", Common.LapseTime / 1000.0), ranking().getItemAtPosition(0));
		assertEquals("2.  99.500 s", ranking().getItemAtPosition(1));
	}

	ListView ranking() {
		// Runs queued main-looper tasks first, since RankPark shows its dialog through
		// runOnUiThread; returns null until a dialog is showing.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : dialog.getListView();
	}

	@Test
	public void pausedGameStartsNoSound() throws InterruptedException {
		hover(Common.Enemys[0]);
		// While the activity is paused, starting a game and swatting the hovering first mosquito
		// must not start any of the three sound pools for 40 frames.
		game.controller.pause();
		startGame(0);
		game.tapUntil(240, 600, () -> !Common.Enemys[0].Active);
		game.frames(40);
		assertFalse(playing(Common.S_mosquito) || playing(Common.S_syu) || playing(Common.S_puchi));
		// After resume a needle tap plays S_syu, and an enemy set inactive with timer SOUND_TIME +
		// 3 brings S_puchi while S_mosquito plays.
		game.controller.resume();
		game.tapUntil(240, 600, () -> playing(Common.S_syu));
		Common.Enemys[1].Active = false;
		Common.Enemys[1].timer = Common.SOUND_TIME + 3;
		game.waitFor(() -> playing(Common.S_puchi) && playing(Common.S_mosquito));
	}
}
