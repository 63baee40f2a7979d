/*
 * Draws one line of text with a Paint whose size, colour and typeface the setters change; of the
 * setters, only setText asks for a redraw.
 */
package net.priralia.android.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * One line of text, aligned left (0), centred (1) or right (2) in its box and centred vertically.
 */
public class Label extends Component {
	private String mText;
	private int mAlignment = 0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public Label(String pText, int pFontSize) {
		mText = pText;
		mPaint.setTextSize(pFontSize);
	}

	public void setText(String pText) {
		mText = pText;
		invalidate();
	}

	public void setAlignment(int pAlignment) {
		mAlignment = pAlignment;
	}

	public void setForeground(int pColor) {
		mPaint.setColor(pColor);
	}

	public void setTypeFace(Typeface pTypeface) {
		mPaint.setTypeface(pTypeface);
	}

	public void onDraw(Canvas pCanvas) {
		// Alignment times half the free width: in a 100-wide box with 60-wide text, 0 gives 0, 1
		// gives 20 and 2 gives 40.
		float x = (getWidth() - mPaint.measureText(mText)) * mAlignment / 2;
		Paint.FontMetrics metrics = mPaint.getFontMetrics();
		// Ascent is negative, so the text's middle, halfway between ascent and descent, lands on
		// the box's middle.
		float y = (getHeight() - metrics.ascent - metrics.descent) / 2;
		pCanvas.drawText(mText, x, y, mPaint);
	}
}
