package net.priralia.pressed;

import android.content.Context;
import android.view.View;

/**
 * The word game's own view, which the game that subclasses AbstractWordGameActivity hands in.
 */
public abstract class AbstractWordGameView extends View {
	public AbstractWordGameView(Context pContext) {
		super(pContext);
	}

	public abstract void endRound(boolean pTimeUp);

	public abstract void toggleSoundEffects();

	public abstract void highScoreOptions();

	/**
	 * Called as the activity finishes.
	 */
	public abstract void finish();
}
