/*
 * Builds the fixed text labels for the end-of-puzzle screen and refreshes two of them whenever new
 * times arrive. The constructor sizes the panel first and then stacks each label at x 0 across the
 * full panel width, at a vertical offset and height resolved through MapPanel.getValue. setTimes
 * stores both times and calls setLabelsForTime. That method formats each time with
 * Duration.toMapString, writes the two value labels, shows the "New Best Time!" label only when
 * the new time is not greater than the best, and then calls invalidate to redraw. Until setTimes
 * is called, the value labels hold placeholder text and the new-best label stays hidden.
 */
package net.priralia.mappuzzle;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import net.priralia.android.ui.Component;
import net.priralia.android.ui.Duration;
import net.priralia.android.ui.Label;

/**
 * Panel shown after successfully completing puzzle. Labels for completion time,
 * previous best time, etc.
 */

public class PuzzleCompletePanel extends Component {
	/**
	 * Raw times as passed to setTimes. setLabelsForTime reads them to format the text and to
	 * compare them.
	 */
	private long mTime;
	private long mBestTime;

	// Positioning and sizing
	private final int[] PANEL_WIDTH = { 480 };
	private final int[] PANEL_HEIGHT = { 480 };
	private final int[] PUZZLE_COMPLETE_HEIGHT = { 88 };
	private final int[] PUZZLE_COMPLETE_Y = { 20 };
	private final int[] NEW_BEST_TIME_HEIGHT = { 88 };
	private final int[] NEW_BEST_TIME_Y = { 120 };

	private final int[] TIME_CAPTION_X = { 103 };
	private final int[] TIME_CAPTION_Y = { 105 };
	private final int[] TIME_CAPTION_WIDTH = { 88 };
	private final int[] TIME_CAPTION_HEIGHT = { 40 };

	private final int[] TIME_VALUE_X = { 210 };
	private final int[] TIME_VALUE_Y = { 135 };
	private final int[] TIME_VALUE_WIDTH = { 88 };
	private final int[] TIME_VALUE_HEIGHT = { 40 };

	private final int[] BEST_TIME_CAPTION_X = { 103 };
	private final int[] BEST_TIME_CAPTION_Y = { 215 };
	private final int[] BEST_TIME_CAPTION_WIDTH = { 88 };
	private final int[] BEST_TIME_CAPTION_HEIGHT = { 40 };

	private final int[] BEST_TIME_VALUE_X = { 210 };
	private final int[] BEST_TIME_VALUE_Y = { 245 };
	private final int[] BEST_TIME_VALUE_WIDTH = { 88 };
	private final int[] BEST_TIME_VALUE_HEIGHT = { 40 };

	private final int[] TAP_SCREEN_Y = { 330 };
	private final int[] TAP_SCREEN_HEIGHT = { 40 };

	// Sizes for text
	private final int[] PUZZLE_COMPLETE_FONT_SIZE = { 40 };
	private final int[] NEW_BEST_TIME_FONT_SIZE = { 35 };
	private final int[] TIME_FONT_SIZE = { 60 };
	private final int[] CAPTION_FONT_SIZE = { 29 };
	private final int[] TAP_SCREEN_FONT_SIZE = { 35 };

	// Colors
	private final int GENERIC_WHITE = Color.parseColor("#f0f0f0");
	/**
	 * Color for the "New Best Time!" label, so it stands out from the white text of the other
	 * labels.
	 */
	private final int NEW_BEST_TIME_COLOR = Color.parseColor("#eb9317");
	private final int TIME_VALUE_COLOR = Color.parseColor("#f0f0f0");
	
	private MapPanel mMapPanel;
	private Typeface mTypeface;

	// Labels
	private Label mPuzzleCompleteLabel;
	private Label mNewBestTimeLabel;
	private Label mTimeCaptionLabel;
	private Label mTimeValueLabel;
	private Label mBestTimeCaptionLabel;
	private Label mBestTimeValueLabel;
	private Label mTapScreenLabel;

	public PuzzleCompletePanel(MapPanel mapPanel, Typeface typeFace) {
		super();
		mMapPanel = mapPanel;

		// The panel size must be set before any label is built, because every label below takes
		// its width from getWidth().
		setSize(MapPanel.getValue(PANEL_WIDTH), MapPanel.getValue(PANEL_HEIGHT));

		mTypeface = typeFace;

		// Puzzle complete label
		int fontSize = MapPanel.getValue(PUZZLE_COMPLETE_FONT_SIZE);
		mPuzzleCompleteLabel = new Label("PUZZLE COMPLETE!", fontSize);
		mPuzzleCompleteLabel.setAlignment(1);
		mPuzzleCompleteLabel.setForeground(Color.WHITE);
		mPuzzleCompleteLabel.setTypeFace(mTypeface);
		mPuzzleCompleteLabel.setLocation(0, MapPanel.getValue(PUZZLE_COMPLETE_Y));
		mPuzzleCompleteLabel.setSize(getWidth(),
				MapPanel.getValue(PUZZLE_COMPLETE_HEIGHT));
		add(mPuzzleCompleteLabel);

		// New best time label
		fontSize = MapPanel.getValue(NEW_BEST_TIME_FONT_SIZE);
		mNewBestTimeLabel = new Label("New Best Time!", fontSize);
		mNewBestTimeLabel.setAlignment(1);
		mNewBestTimeLabel.setForeground(NEW_BEST_TIME_COLOR);
		mNewBestTimeLabel.setTypeFace(mTypeface);
		mNewBestTimeLabel.setLocation(0, MapPanel.getValue(NEW_BEST_TIME_Y));
		mNewBestTimeLabel.setSize(getWidth(), MapPanel
				.getValue(NEW_BEST_TIME_FONT_SIZE));
		// The label starts hidden; only setLabelsForTime can make it visible.
		mNewBestTimeLabel.setVisible(false);
		add(mNewBestTimeLabel);

		// Time caption
		int timeFontSize = MapPanel.getValue(TIME_FONT_SIZE);
		fontSize = MapPanel.getValue(CAPTION_FONT_SIZE);
		mTimeCaptionLabel = new Label("Time", fontSize);
		mTimeCaptionLabel.setAlignment(1);
		mTimeCaptionLabel.setForeground(GENERIC_WHITE);
		mTimeCaptionLabel.setTypeFace(mTypeface);
		mTimeCaptionLabel.setLocation(0, MapPanel.getValue(TIME_CAPTION_Y));
		mTimeCaptionLabel
				.setSize(getWidth(), MapPanel.getValue(TIME_CAPTION_HEIGHT));
		add(mTimeCaptionLabel);

		// Time value
		mTimeValueLabel = new Label("0:0:0:0", timeFontSize);
		mTimeValueLabel.setAlignment(1);
		mTimeValueLabel.setForeground(TIME_VALUE_COLOR);
		mTimeValueLabel.setTypeFace(mTypeface);
		mTimeValueLabel.setLocation(0, MapPanel.getValue(TIME_VALUE_Y));
		mTimeValueLabel.setSize(getWidth(), MapPanel.getValue(TIME_VALUE_HEIGHT));
		add(mTimeValueLabel);

		// Best time caption
		mBestTimeCaptionLabel = new Label("Best Time", fontSize);
		mBestTimeCaptionLabel.setAlignment(1);
		mBestTimeCaptionLabel.setForeground(GENERIC_WHITE);
		mBestTimeCaptionLabel.setTypeFace(mTypeface);
		mBestTimeCaptionLabel.setLocation(0, MapPanel.getValue(BEST_TIME_CAPTION_Y));
		mBestTimeCaptionLabel.setSize(getWidth(), MapPanel
				.getValue(BEST_TIME_CAPTION_HEIGHT));
		add(mBestTimeCaptionLabel);

		// Best time value
		mBestTimeValueLabel = new Label("0:0:1:0", timeFontSize);
		mBestTimeValueLabel.setAlignment(1);
		mBestTimeValueLabel.setForeground(TIME_VALUE_COLOR);
		mBestTimeValueLabel.setTypeFace(mTypeface);
		mBestTimeValueLabel.setLocation(0, MapPanel.getValue(BEST_TIME_VALUE_Y));
		mBestTimeValueLabel.setSize(getWidth(), MapPanel
				.getValue(BEST_TIME_VALUE_HEIGHT));
		add(mBestTimeValueLabel);

		// Tap screen label
		fontSize = MapPanel.getValue(TAP_SCREEN_FONT_SIZE);
		mTapScreenLabel = new Label("Tap screen to play again", fontSize);
		mTapScreenLabel.setAlignment(1);
		mTapScreenLabel.setForeground(GENERIC_WHITE);
		mTapScreenLabel.setTypeFace(mTypeface);
		mTapScreenLabel.setLocation(0, MapPanel.getValue(TAP_SCREEN_Y));
		mTapScreenLabel.setSize(getWidth(), MapPanel.getValue(TAP_SCREEN_HEIGHT));
		add(mTapScreenLabel);

	}

	/**
	 * Call this once the times are known, and again whenever they change; it refreshes the labels
	 * right away.
	 */
	public void setTimes(long time, long best) {
		mTime = time;
		mBestTime = best;
		setLabelsForTime();
	}

	/**
	 * A new Duration is built on each call; all formatting of the text happens in toMapString.
	 */
	private String getTimeString(long time) {
		Duration duration = new Duration(time);
		return duration.toMapString();
	}
	
	private void setLabelsForTime() {
		String time = getTimeString(mTime);
		String best = getTimeString(mBestTime);

		mTimeValueLabel.setText(time);
		mBestTimeValueLabel.setText(best);

		// Compare times
		int diff = mTime < mBestTime ? -1 : mTime == mBestTime ? 0 : 1;
		mNewBestTimeLabel.setVisible(diff <= 0);
		
		// Marks the panel for redraw so the new text and visibility appear on screen.
		invalidate();
	}
	
	/**
	 * Adds no drawing of its own; all drawing is left to Component.onDraw.
	 */
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
