package net.priralia.android.ui;

/**
 * A width and a height in pixels.
 */
public class Dimension {
	private int mWidth;
	private int mHeight;

	public Dimension(int pWidth, int pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
