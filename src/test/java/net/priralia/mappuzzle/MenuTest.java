/*
 * Exercises the in-game menu dialog and what its entries do: entry clicks close the dialog, the
 * sound toggle holds across a restart, and the fastest-times link opens a page or shows a toast
 * when nothing can open it. It also checks hiding and restoring the gallery, including for a map
 * scale with no hide-button image. It then checks how a screen size picks a resolution code and
 * the asset folder that bitmaps load from. Lock sounds are read through Robolectric's SoundPool
 * shadow on the map panel's private pool.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Dimension;
import net.priralia.masspuzzle.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends ActivityHarness {
	@Test
	public void theIconOpensTheMenuAndEachButtonClosesIt() {
		start();
		AlertDialog menu = openMenu();
		assertTrue(menu.isShowing());
		// Each entry is found as a view with its text, and the text also names the assertion if it
		// fails.
		for (String text : new String[] { "Reset Puzzle", "Toggle Sounds", "Clean Loose Pieces", "All-Time Fastest Times" }) {
			assertNotNull(text, find(menu.getWindow().getDecorView(), text));
		}
		assertEquals("Back To Puzzle", menu.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		find(menu.getWindow().getDecorView(), "Clean Loose Pieces").performClick();
		assertFalse(menu.isShowing());
	}

	private boolean lockSoundPlayed() throws Exception {
		SoundPool sounds = (SoundPool) getField(MapPanel.class, activity.getMapPanel(), "mSoundPool");
		// Robolectric's shadow records which sound resources were played, so no audio output is
		// needed.
		return shadowOf(sounds).wasResourcePlayed(R.raw.lock);
	}

	@Test
	public void toggleSoundsSilencesLocksAndGalleryAcrossARestart() throws Exception {
		start();
		clickMenu("Toggle Sounds");
		assertFalse(activity.mPieceGallery.isSoundEffectsEnabled());
		lockFromGallery();
		assertFalse(lockSoundPlayed());

		// The off state survives the restart, and a second toggle turns both gallery and lock
		// sounds back on.
		restart();
		assertFalse(activity.mMapView.areSoundsEnabled());
		assertFalse(activity.mPieceGallery.isSoundEffectsEnabled());
		clickMenu("Toggle Sounds");
		assertTrue(activity.mPieceGallery.isSoundEffectsEnabled());
		lockFromGallery();
		assertTrue(lockSoundPlayed());
	}

	@Test
	public void fastestTimesOpensTheHighScorePageOrSaysItCannot() {
		start();
		clickMenu("All-Time Fastest Times");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().contains("game=masspuzzle"));

		// With checkActivities(true), Robolectric fails startActivity when no activity handles the
		// intent, and the menu answers with a toast instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		clickMenu("All-Time Fastest Times");
		assertEquals("Unable to show best times", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theGalleryHidesAndComesBackFromTheMapsButton() {
		start();
		// idle() lets the layout pass run, after which the gallery has height 0 and the map keeps
		// the space.
		touch(find(activity.getWindow().getDecorView(), HideGalleryView.class), MotionEvent.ACTION_DOWN, 1, 1);
		idle();
		assertEquals(0, activity.mPieceGallery.getHeight());
		assertTrue(activity.mMapView.getHeight() > 0);

		// A touch on the map brings the gallery back with every piece in it.
		touch(activity.mMapView, MotionEvent.ACTION_DOWN, 5, 5);
		idle();
		assertTrue(activity.mPieceGallery.getHeight() > 0);
		assertEquals(activity.getTotalPieceCount(), galleryCount());
	}

	/** A map whose scale has no hide-button image of its own. */
	public static class ScaleTwoMap extends AdsTest.OtherMap {
		@Override public float getScaleForResolution() { return 2; }
	}

	@Test
	public void aMapWithoutAHideButtonImageStillDrawsAndHidesTheGallery() {
		start(new Intent(RuntimeEnvironment.getApplication(), ScaleTwoMap.class), ScaleTwoMap.class);
		View window = activity.getWindow().getDecorView();
		// Drawing the window first makes the hide button render without its image before the
		// touch.
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		touch(find(window, HideGalleryView.class), MotionEvent.ACTION_DOWN, 1, 1);
		idle();
		assertEquals(0, activity.mPieceGallery.getHeight());
	}

	@Test
	public void theScreenSizePicksTheResolutionAndItsAssetFolder() {
		start();
		// width, height, resolution code, width of that folder's menu icon
		int[][] screens = { { 240, 320, 1, 30 }, { 320, 480, 2, 40 }, { 480, 854, 0, 60 }, { 720, 1280, 3, 80 },
				{ 1080, 1920, 4, 120 }, { 1440, 2560, 5, 160 }, { 2560, 1600, 6, 200 } };
		MapPanel panel = activity.getMapPanel();
		Bitmap shown = panel.getBitmapScaled("threelines.png");
		try {
			// Codes do not rise with size: 480x854 gets 0 while 240x320 gets 1, and each row gives
			// the width of threelines.png in that code's folder.
			for (int[] screen : screens) {
				ApplicationPanel.determineResolutionStatic(activity, new Dimension(screen[0], screen[1]), true);
				assertEquals(screen[2], ApplicationPanel.getResolution());
				assertEquals(screen[3], activity.getBitmap("threelines.png", screen[2]).getWidth());
			}
			// With the flag false, 240x320 yields 6, the same code as the 2560x1600 row.
			ApplicationPanel.determineResolutionStatic(activity, new Dimension(240, 320), false);
			assertEquals(6, ApplicationPanel.getResolution());

			// shown was cached before the loop and disposeBitmaps recycles it. The next load comes
			// from the folder of code 6, 200 px wide, and a second call returns it from the cache.
			panel.disposeBitmaps();
			assertTrue(shown.isRecycled());
			Bitmap loaded = panel.getBitmapScaled("threelines.png");
			assertEquals(200, loaded.getWidth());
			assertSame(loaded, panel.getBitmapScaled("threelines.png"));
		} finally {
			// Runs even after a failed assertion, so code 6 is not left in ApplicationPanel's
			// static state.
			ApplicationPanel.determineResolutionStatic(activity, null, true);
		}
	}
}
