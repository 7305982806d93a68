/*
 * Checks how MainActivity comes up: the window it requests, the views it lays out, and the surface
 * lifecycle run through Game six times. Each cycle creates the surface and checks the bitmaps, the
 * enemy and needle arrays and the scale ratio. It then destroys the surface and checks ThreadFlg
 * and that every player in the three sound pools has ended. The repeats show that the surface
 * loads and releases again on the same activity. Last, two larger sizes are sent to check the
 * scale ratio.
 */
package com.games.mosquitoshoot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchShowsSurfaceAndRequestedBanner() {
		// No create(), so only the activity and its layout are checked, and no surface callbacks
		// run.
		Game game = new Game();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.activity.getRequestedOrientation());
		assertTrue((game.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The content view's child is a frame that holds the surface view first and the banner
		// second.
		ViewGroup content = (ViewGroup) game.layout.getChildAt(0);
		assertTrue(content.getChildAt(0) instanceof SurfaceView);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getChildAt(0).getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getChildAt(0).getLayoutParams().height);
		// The banner sits at the bottom centre, and its text is "Ad" only after loadAd, so this
		// also shows that a request was sent.
		AdView ad = (AdView) content.getChildAt(1);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		assertEquals("Ad", ad.getText().toString());
	}

	@Test
	public void surfaceLoadsArtAndSoundsAndRunsThread() throws Exception {
		Game game = new Game();
		// Six create and destroy cycles on one activity; each cycle must load again and release
		// again.
		for (int cycle = 0; cycle < 6; cycle++) {
			game.create();
			assertEquals(480, Common.B_background[0].getWidth());
			assertEquals(800, Common.B_background[1].getHeight());
			for (Object bitmap : new Object[] { Common.B_modename, Common.B_mode[0], Common.B_mode[1],
					Common.B_title, Common.B_start, Common.B_totitle, Common.B_finish,
					Common.B_mosquito_l0, Common.B_needle, Common.B_protractor, Common.B_ranking }) {
				assertNotNull(bitmap);
			}
			for (int i = 0; i < 8; i++) {
				assertEquals(40, Common.B_mosquito[i].getWidth());
			}
			assertEquals(100, Common.Enemys.length);
			assertEquals(5, Common.Needles.length);
			game.frames(5);
			// A 480x800 surface gives a ratio of 1.0.
			assertEquals(1.0f, Common.ScaleRatio, 0f);
			game.destroy();
			// Once surfaceDestroyed has returned, ThreadFlg reads 3 and every player is in the END
			// state.
			assertEquals(3, Common.ThreadFlg);
			for (MediaPlayer[] pool : new MediaPlayer[][] { Common.S_mosquito, Common.S_syu, Common.S_puchi }) {
				for (MediaPlayer player : pool) {
					assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
				}
			}
		}
		// Both orientations of a 720x1280 surface give 1.5, which equals 720/480.
		game.surface.surfaceChanged(game, PixelFormat.RGBA_8888, 1280, 720);
		assertEquals(1.5f, Common.ScaleRatio, 0f);
		game.surface.surfaceChanged(game, PixelFormat.RGBA_8888, 720, 1280);
		assertEquals(1.5f, Common.ScaleRatio, 0f);
	}
}
