/*
 * Base activity for a word game that forwards menu and lifecycle actions to its game view.
 * Subclasses must set mGameview and implement the settings, high-score and interstitial hooks.
 * showMenuViaAlert builds a dialog of five buttons. Each button dismisses the dialog, then ends
 * the round, toggles the view's sound, opens its high-score options, or shows one of the two score
 * screens. finish() tells the view to finish before the activity itself does.
 */
package net.priralia.pressed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public abstract class AbstractWordGameActivity extends Activity {

	/**
	 * Set by subclasses. finish() tolerates null, but endRound and the menu's sound and high-score
	 * buttons call it without a check.
	 */
	protected AbstractWordGameView mGameview;

	public boolean isTVDevice() {
		return false;
	}

	public void endRound() {
        mGameview.endRound(false);
	}

	public abstract void handleSettingsButton();
	public abstract boolean shouldShowInterstitialOnThisRound(int irHowMany);
	public abstract void showHighScores();
	public abstract void showDailyHighScores();
	public abstract void showInterstitial();

	 public void showMenuViaAlert() {
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
 		alert.setTitle("Menu");

 		LinearLayout layout	 = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final Button endRoundButton = new Button(this);
		endRoundButton.setText("End Round");
		layout.addView(endRoundButton);

        final Button soundButton	= new Button(this);
		soundButton.setText("Toggle Sounds On/Off");
		layout.addView(soundButton);

        final Button highScoreOptionsButton  = new Button(this);
		highScoreOptionsButton.setText("High Score Options");
		layout.addView(highScoreOptionsButton);

        final Button allTimeScoresButton  = new Button(this);
		allTimeScoresButton.setText("All-time High Scores");
		layout.addView(allTimeScoresButton);

        final Button dailyScoresButton  = new Button(this);
		dailyScoresButton.setText("Daily High Scores");
		layout.addView(dailyScoresButton);

		alert.setView(layout);

 		// The empty handler still closes the dialog, since dialog buttons dismiss by default, so
 		// this simply returns to the game.
 		alert.setPositiveButton("Back To Game", new DialogInterface.OnClickListener() {
 		    @Override
 		    public void onClick(DialogInterface dialog, int which) {
 		    }
 		});

  		// The dialog is created before the listeners are attached because each listener needs this
  		// dialog instance to dismiss it.
  		final AlertDialog alertDialog = alert.create();

		endRoundButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				alertDialog.dismiss();
				endRound();
			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				alertDialog.dismiss();
				mGameview.toggleSoundEffects();
			}
		});

		highScoreOptionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				alertDialog.dismiss();
				mGameview.highScoreOptions();
			}
		});

		allTimeScoresButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				alertDialog.dismiss();
				showHighScores();
			}
		});

		dailyScoresButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				alertDialog.dismiss();
				showDailyHighScores();
			}
		});

		// The dialog is not shown while the activity is finishing, and any exception from show()
		// is printed rather than crashing the caller.
		if ( !isFinishing() ) {
			try {
				alertDialog.show();
			} catch (Exception e) {
	 		  	e.printStackTrace();
			}
		}
	 }


	@Override
	public void finish() {
		// The view is finished first, while the activity is still live; a null view is skipped.
		if ( mGameview != null ) {
			mGameview.finish();
		}

		super.finish();
	}
}
