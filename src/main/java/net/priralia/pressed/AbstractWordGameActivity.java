package net.priralia.pressed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Subclasses supply the settings, interstitial and high-score screens. mGameview must be set
 * before endRound or the menu buttons run, since only finish checks it for null.
 */
public abstract class AbstractWordGameActivity extends Activity {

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
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 		alertDialog.setTitle("Menu");

 		LinearLayout layout	 = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        final Button lButton0 = new Button(this);
		lButton0.setText("End Round");
		layout.addView(lButton0);

        final Button lButton	= new Button(this);
		lButton.setText("Toggle Sounds On/Off");
		layout.addView(lButton);

        final Button lButton7  = new Button(this);
		lButton7.setText("High Score Options");
		layout.addView(lButton7);

        final Button lButton3  = new Button(this);
		lButton3.setText("All-time High Scores");
		layout.addView(lButton3);

        final Button lButton4  = new Button(this);
		lButton4.setText("Daily High Scores");
		layout.addView(lButton4);

		alertDialog.setView(layout);

 		// The empty listener still closes the dialog, because AlertDialog dismisses itself after a
 		// button click.
 		alertDialog.setPositiveButton("Back To Game", new DialogInterface.OnClickListener() {
 		    @Override
 		    public void onClick(DialogInterface dialog, int which) {
 		    }
 		});

  		// The dialog is created before the button listeners are attached. This lets each listener
  		// dismiss the dialog before running its action.
  		final AlertDialog lAlertDialog = alertDialog.create();

		lButton0.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				lAlertDialog.dismiss();
				endRound();
			}
		});

		lButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				lAlertDialog.dismiss();
				mGameview.toggleSoundEffects();
			}
		});

		lButton7.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				lAlertDialog.dismiss();
				mGameview.highScoreOptions();
			}
		});

		lButton3.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				lAlertDialog.dismiss();
				showHighScores();
			}
		});

		lButton4.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				lAlertDialog.dismiss();
				showDailyHighScores();
			}
		});

		// Showing a dialog while the activity is finishing can throw. The check skips that case,
		// and the catch logs any other show failure instead of crashing.
		if ( !isFinishing() ) {
			try {
				lAlertDialog.show();
			} catch (Exception e) {
	 		  	e.printStackTrace();
			}
		}
	 }


	@Override
	public void finish() {
		// The view may be unset here, so it is checked before being finished ahead of the
		// activity.
		if ( mGameview != null ) {
			mGameview.finish();
		}

		super.finish();
	}
}
