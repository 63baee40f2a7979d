package net.priralia.android.ui;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * The root component of a PanelView. The resolution code it determines names the asset folder
 * that fits the screen, and getValue scales sizes given for a 480-pixel-wide screen to this one.
 */
public class ApplicationPanel extends Component {
	private static final int BASE_SCREEN_WIDTH = 480;
	private static int gResolution = 0;
	/**
	 * The screen's shorter side in pixels; 0 until the resolution is determined.
	 */
	private static int gShorterSide = 0;
	protected View mParentView;

	public ApplicationPanel(Activity pActivity) {
		determineResolutionStatic(pActivity, null, false);
	}

	public void setParentView(View pParentView) {
		mParentView = pParentView;
	}

	public void invalidate() {
		if (mParentView != null) {
			mParentView.invalidate();
		}
	}

	public boolean onScroll(MotionEvent pEvent1, MotionEvent pEvent2, float pDistanceX, float pDistanceY) {
		return false;
	}

	public static int getResolution() {
		return gResolution;
	}

	/**
	 * By the screen's longer side in pixels: up to 320 is 1, up to 480 is 2, up to 854 is 0, up to
	 * 1280 is 3, up to 1920 is 4; above that 6 for a shorter side of 1600 or more, else 5. A null
	 * size takes the display's; a determined value stays unless forced.
	 */
	public static void determineResolutionStatic(Activity pActivity, Dimension pScreenSize, boolean pForce) {
		if (gShorterSide > 0 && !pForce) return;
		if (pScreenSize == null) {
			DisplayMetrics metrics = pActivity.getResources().getDisplayMetrics();
			pScreenSize = new Dimension(metrics.widthPixels, metrics.heightPixels);
		} // end if the size comes from the display
		int longerSide = Math.max(pScreenSize.getWidth(), pScreenSize.getHeight());
		gShorterSide = Math.min(pScreenSize.getWidth(), pScreenSize.getHeight());
		if (longerSide <= 320) {
			gResolution = 1;
		} else if (longerSide <= 480) {
			gResolution = 2;
		} else if (longerSide <= 854) {
			gResolution = 0;
		} else if (longerSide <= 1280) {
			gResolution = 3;
		} else if (longerSide <= 1920) {
			gResolution = 4;
		} else {
			gResolution = gShorterSide >= 1600 ? 6 : 5;
		} // end if by the longer side
	} // end determineResolutionStatic

	/**
	 * The first value is a size for a 480-pixel-wide screen; 20 gives 40 on a 960-pixel one.
	 */
	public static int getValue(int[] pValues) {
		return Math.round(pValues[0] * gShorterSide / (float) BASE_SCREEN_WIDTH);
	}
}
