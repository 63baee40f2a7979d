/*
 * Supplies a gallery with one view per entry of a puzzle-piece Vector. Each piece's
 * PuzzlePieceView is created on first request and cached on that piece's mView field, so later
 * requests for the same piece return the same view. A position outside the vector, or a null
 * entry, gets a fresh view with no piece, which draws nothing.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import java.util.Vector;

public class PuzzlePieceAdapter extends BaseAdapter {
	private Context mContext;
	private Vector<PuzzlePiece> mPieces;

	public PuzzlePieceAdapter(Context context, Vector<PuzzlePiece> pieces) {
		super();
		mContext = context;
		mPieces = pieces;
	}
	
	/**
	 * Swaps only the list reference; this method sends no change notification.
	 */
	public void setPieces(Vector<PuzzlePiece> pieces) {
		mPieces = pieces;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the piece.
		return position;
	}

	public int getCount() {
		return mPieces.size();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PuzzlePiece piece;
		System.err.println("PIECEDEBUG: getView: " + position);
		try {
			// Vector.get throws ArrayIndexOutOfBoundsException for an index outside the list; the
			// catch turns that into the null-piece path below.
			piece = mPieces.get(position);
		} catch (ArrayIndexOutOfBoundsException e) {
			System.err.println("PIECEDEBUG Woops!!! Error in getView");
			piece = null;
		}
		
		if (piece == null) {
			System.err.println("PIECEDEBUG null here");
			return new PuzzlePieceView(mContext, null);
		}
		
		// convertView is never used; reuse comes from the view cached on the piece.
		if (piece.mView == null) {
			piece.mView = new PuzzlePieceView(mContext, piece);
			// The size comes from the MapActivity static gallery dimensions, applied once when the
			// view is created.
			piece.mView.setLayoutParams(new Gallery.LayoutParams(MapActivity.gScaledGalleryWidth, MapActivity.gScaledGalleryHeight));
		}

		return piece.mView;
	}

	public long getItemId(int position) {
		return position;
	}
}
