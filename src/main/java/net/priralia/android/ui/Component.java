package net.priralia.android.ui;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.Vector;

/**
 * A node of the toolkit drawn on a Canvas: a location in its parent's coordinates, a size, and
 * children drawn and touched in their own coordinates.
 */
public class Component {
	private Point mLocation = new Point(0, 0);
	private Dimension mSize = new Dimension(0, 0);
	private boolean mVisible = true;
	private Component mParent;
	private Component mTouchTarget;
	/**
	 * In add order, so the last one is drawn on top and asked first for a touch.
	 */
	protected Vector<Component> mComponents = new Vector<Component>();

	public void add(Component pComponent) {
		mComponents.add(pComponent);
		pComponent.mParent = this;
	}

	public void remove(Component pComponent) {
		mComponents.remove(pComponent);
		pComponent.mParent = null;
	}

	public Component getParent() {
		return mParent;
	}

	public void setLocation(int pX, int pY) {
		mLocation = new Point(pX, pY);
	}

	public void setLocation(Point pLocation) {
		setLocation(pLocation.x, pLocation.y);
	}

	public Point getLocation() {
		return new Point(mLocation);
	}

	public void setSize(int pWidth, int pHeight) {
		mSize = new Dimension(pWidth, pHeight);
	}

	public Dimension getSize() {
		return mSize;
	}

	public int getWidth() {
		return mSize.getWidth();
	}

	public int getHeight() {
		return mSize.getHeight();
	}

	public void setVisible(boolean pVisible) {
		mVisible = pVisible;
	}

	public void invalidate() {
		if (mParent != null) {
			mParent.invalidate();
		}
	}

	public void onDraw(Canvas pCanvas) {
		for (Component component : mComponents) {
			if (component.mVisible) {
				pCanvas.save();
				pCanvas.translate(component.mLocation.x, component.mLocation.y);
				component.onDraw(pCanvas);
				pCanvas.restore();
			}
		}
	} // end onDraw

	/**
	 * A press goes to the topmost visible child under it that takes it; the moves and the release
	 * that follow go to that child, wherever they are.
	 */
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
			mTouchTarget = null;
			for (int index = mComponents.size() - 1; index >= 0 && mTouchTarget == null; index--) {
				Component component = mComponents.get(index);
				int x = (int) pEvent.getX() - component.mLocation.x;
				int y = (int) pEvent.getY() - component.mLocation.y;
				if (component.mVisible && x >= 0 && y >= 0 && x < component.getSize().getWidth()
						&& y < component.getHeight() && component.dispatchTouchEvent(pEvent)) {
					mTouchTarget = component;
				}
			} // end for each child, topmost first
			return mTouchTarget != null;
		}
		Component target = mTouchTarget;
		if (pEvent.getAction() == MotionEvent.ACTION_UP || pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			mTouchTarget = null;
		}
		return target != null && target.dispatchTouchEvent(pEvent);
	} // end onTouchEvent

	/**
	 * Hands this the parent's event in this component's own coordinates.
	 */
	private boolean dispatchTouchEvent(MotionEvent pEvent) {
		MotionEvent event = MotionEvent.obtain(pEvent);
		event.offsetLocation(-mLocation.x, -mLocation.y);
		boolean taken = onTouchEvent(event);
		event.recycle();
		return taken;
	}
}
