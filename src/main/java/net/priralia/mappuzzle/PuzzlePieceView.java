/*
 * Draws one puzzle piece's bitmap centered in the view, then the piece's optional label overlay in
 * the same rectangle, then its label anchored at the bitmap's top-left corner. Only width is
 * limited: a bitmap wider than the view width times gViewFactor shrinks to that width, and its
 * height follows from the aspect ratio. A view with no piece draws nothing and reports an empty
 * town name.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class PuzzlePieceView extends View {
	/**
	 * Static, so it applies to every PuzzlePieceView at its next draw.
	 */
	public static float gViewFactor = 1.0f;
	private PuzzlePiece mPiece;
	
	public PuzzlePieceView(Context context, PuzzlePiece piece) {
		super(context);
		mPiece = piece;
	}
	
	public String getTownName() {
		if (mPiece == null) {
			return "";
		} else {
			return mPiece.getTownName();
		}
		
	}

	protected void onDraw(Canvas canvas) {
		if (mPiece == null) {
			return;
		}
		
		Bitmap pieceBitmap = mPiece.getBitmap();
		
		int width = pieceBitmap.getWidth();
		int height = pieceBitmap.getHeight();
				
		// Center on page
		double aspect = (double)width / height;

		// Example: with a 200x150 view, a 300x100 bitmap and factor 1.0, the width becomes 200 and
		// the height becomes round(200/3.0) = 67. That gives top (150-67)/2 = 41 and left 0.
		if (width > getMaximumImageWidth()) {
			width = getMaximumImageWidth();
			height = (int)Math.round(width / aspect);
		}
		
		int top = (this.getHeight() - height) / 2;
		int left = (this.getWidth() - width) / 2;
		
		// A null source rectangle makes drawBitmap use the whole bitmap, scaled into dst.
		Rect src = null;
		Rect dst = new Rect(left, top, left + width, top + height);
		
		canvas.drawBitmap(pieceBitmap, src, dst, PieceGallery.gGalleryPiecePaint);	
		
		Bitmap overlay = mPiece.getLabelOverlayBitmap();
		if (overlay != null) {
			// Draw the label overlay same size as piece bitmap (should be same size)
			canvas.drawBitmap(overlay, src, dst, PieceGallery.gGalleryPiecePaint);
		}
		
		// The label is placed using the same left and top as the bitmap, so it moves with the
		// centering.
		mPiece.drawLabel(canvas, left, top, true);
	}
	
	protected int getMaximumImageWidth() {
		// The product is truncated toward zero, so a 201-pixel view with factor 0.5 allows 100
		// pixels.
		return (int) (this.getWidth() * gViewFactor);
	}
}
