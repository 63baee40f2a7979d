/*
 * Tests AbstractWordGameActivity's alert menu and its finish with a Game and a GameView that
 * record each callback as a string in the Game's calls list. A test then compares that list with
 * the expected order. Each menu button must close the dialog and reach its own action, while the
 * positive button only closes it. finish must reach the view first and still work when no view is
 * set.
 */
package net.priralia.pressed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WordGameTest {
	/** Stands for a word game: records the high-score screens it is asked for. */
	public static class Game extends AbstractWordGameActivity {
		/**
		 * Both Game and GameView append here, so one list shows the order across them.
		 */
		final List<String> calls = new ArrayList<>();
		@Override public void handleSettingsButton() {}
		@Override public boolean shouldShowInterstitialOnThisRound(int pHowMany) { return false; }
		@Override public void showHighScores() { calls.add("showHighScores"); }
		@Override public void showDailyHighScores() { calls.add("showDailyHighScores"); }
		@Override public void showInterstitial() {}
	}

	static class GameView extends AbstractWordGameView {
		final Game mGame;
		GameView(Game pGame) { super(pGame); mGame = pGame; }
		@Override public void endRound(boolean pTimeUp) { mGame.calls.add("endRound(" + pTimeUp + ")"); }
		@Override public void toggleSoundEffects() { mGame.calls.add("toggleSoundEffects"); }
		@Override public void highScoreOptions() { mGame.calls.add("highScoreOptions"); }
		/**
		 * Records isFinishing at the time of the call, showing whether the view is finished before
		 * the activity.
		 */
		@Override public void finish() { mGame.calls.add("finish, activity finishing " + mGame.isFinishing()); }
	}

	private static Game game(boolean pWithView) {
		Game game = Robolectric.buildActivity(Game.class).setup().get();
		if (pWithView) game.mGameview = new GameView(game);
		return game;
	}

	private static AlertDialog openMenu(Game pGame) {
		pGame.showMenuViaAlert();
		// Runs pending main-looper work before reading the latest dialog.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		assertEquals("Back To Game", menu.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		return menu;
	}

	@Test
	public void eachMenuButtonClosesTheMenuAndReachesItsAction() {
		Game game = game(true);
		List<String> labels = Arrays.asList("End Round", "Toggle Sounds On/Off", "High Score Options",
				"All-time High Scores", "Daily High Scores");
		List<String> actions = Arrays.asList("endRound(false)", "toggleSoundEffects", "highScoreOptions",
				"showHighScores", "showDailyHighScores");
		for (int i = 0; i < labels.size(); i++) {
			AlertDialog menu = openMenu(game);
			// The shadow's getView is the dialog's custom view, whose children are the menu
			// buttons in order.
			LinearLayout buttons = (LinearLayout) shadowOf(menu).getView();
			List<String> shown = new ArrayList<>();
			for (int b = 0; b < buttons.getChildCount(); b++) shown.add(((Button) buttons.getChildAt(b)).getText().toString());
			assertEquals(labels, shown);

			// Pass i clicks button i, so calls grows by one each pass; e.g. after pass 2 it holds
			// endRound(false), toggleSoundEffects, highScoreOptions.
			buttons.getChildAt(i).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(labels.get(i), menu.isShowing());
			assertEquals(actions.subList(0, i + 1), game.calls);
		}
		AlertDialog menu = openMenu(game);
		// Back To Game closes the menu and adds no call.
		menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isShowing());
		assertEquals(actions, game.calls);
	}

	@Test
	public void finishingFinishesTheViewFirstAndNeedsNoView() {
		Game game = game(true);
		game.finish();
		// The view saw false, so it ran before the activity was finishing.
		assertEquals(Arrays.asList("finish, activity finishing false"), game.calls);
		assertTrue(game.isFinishing());

		Game viewless = game(false);
		viewless.finish();
		assertTrue(viewless.isFinishing());
	}
}
