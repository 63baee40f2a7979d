package net.priralia.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows an ApplicationPanel: draws it, gives it this view's size, and hands it the touches first.
 * Touches that no component takes go to a GestureDetector, whose scrolls reach onScroll.
 */
public class PanelView extends View {
	private ApplicationPanel mApplicationPanel;
	private GestureDetector mGestureDetector;

	public PanelView(Context pContext) {
		super(pContext);
		mGestureDetector = new GestureDetector(pContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent pEvent1, MotionEvent pEvent2, float pDistanceX, float pDistanceY) {
				return PanelView.this.onScroll(pEvent1, pEvent2, pDistanceX, pDistanceY);
			}
		});
	}

	public void setApplicationPanel(ApplicationPanel pApplicationPanel) {
		mApplicationPanel = pApplicationPanel;
	}

	public boolean onScroll(MotionEvent pEvent1, MotionEvent pEvent2, float pDistanceX, float pDistanceY) {
		return false;
	}

	@Override
	protected void onSizeChanged(int pWidth, int pHeight, int pOldWidth, int pOldHeight) {
		mApplicationPanel.setSize(pWidth, pHeight);
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		mApplicationPanel.onDraw(pCanvas);
	}

	/**
	 * Always true, so that a press is followed by its moves.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (!mApplicationPanel.onTouchEvent(pEvent)) {
			mGestureDetector.onTouchEvent(pEvent);
		}
		return true;
	}
}
