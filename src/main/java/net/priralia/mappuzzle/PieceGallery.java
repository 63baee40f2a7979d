/*
 * A standard Gallery listing the pieces not yet placed on the map; tapping one removes it from the
 * list and hands it to the map view. The list and a paint used to tint the pieces are static, so
 * they are shared by all galleries. A new gallery reuses a list that already exists, keeping
 * earlier removals, and copies the given pieces only when no list exists yet. resetAll refills the
 * list from the activity's complete set, and the lookup methods remove the piece they return.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

import java.util.Vector;

public class PieceGallery extends Gallery {
    /**
     * Replaced by every constructor; its colour filter comes from a matrix built from the border
     * colour's RGB values.
     */
    public static Paint gGalleryPiecePaint;

    protected static Vector<PuzzlePiece> gPieces;
    protected int mPieceCount;
    private MapView mMapView;
    Gallery.LayoutParams gridParams = new Gallery.LayoutParams(
            Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);

    public PieceGallery(Context piContext, MapView piMapView, Vector<PuzzlePiece> piPieces, int piBorderColor) {
        super(piContext);

        gGalleryPiecePaint = new Paint();
        float[] matrix = PuzzlePiece.getGalleryMatrixFromRGB(Color.red(piBorderColor),
                Color.green(piBorderColor), Color.blue(piBorderColor));
        ColorMatrix colorMatrix = new ColorMatrix(matrix);
        gGalleryPiecePaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

        // When a list already exists, the given pieces are ignored and only the count is
        // refreshed.
        if(gPieces != null)
            mPieceCount = gPieces.size();
        else
            addPieces(piPieces);

        setHorizontalFadingEdgeEnabled(false);

        PuzzlePieceAdapter adapter = new PuzzlePieceAdapter(piContext, gPieces);
        setAdapter(adapter);

        mMapView = piMapView;

        setLayoutParams(gridParams);

        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    PieceGallery gallery = PieceGallery.this;
                    // The selection is read before the removal, so it can be restored afterwards.
                    int galleryPosition = gallery.getSelectedItemPosition();

                    // The click position is used as an index into gPieces, which assumes the
                    // adapter lists pieces in the same order. Any failure in this handler is
                    // silently ignored.
                    PuzzlePiece piece = PieceGallery.gPieces.remove(position);
                    mMapView.addPiece(piece);

                    // Setting the same adapter again makes the gallery reload its items after the
                    // removal.
                    gallery.setAdapter(gallery.getAdapter());
                    int numPieces = gallery.getCount() - 1;
                    galleryPosition = Math.max(galleryPosition, 0);
                    // Clamps the old selection to the new last index: with position 4 selected and
                    // 4 pieces left, the selection becomes 3.
                    galleryPosition = Math.min(galleryPosition, numPieces);
                    gallery.setSelection(galleryPosition);
                } catch (Exception piE) { }
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The count from the last time the list was filled; removals do not lower it.
     */
    public int getTotalGamePieces() {
        return mPieceCount;
    }

    /**
     * store a copy of the given pieces for the gallery
     */
    public void addPieces(Vector<PuzzlePiece> piPieces) {
        gPieces = new Vector<PuzzlePiece>();
        for(int i=0; i<piPieces.size(); i++)
            gPieces.add(piPieces.get(i));
        mPieceCount = gPieces.size();
    }


    /**
     * Removes and returns the first remaining piece, or returns null when the list is empty.
     */
    public PuzzlePiece getFirstPieceInList() {
        if(gPieces.size() == 0)
            return null;

        PuzzlePiece piece = gPieces.get(0);
        gPieces.remove(piece);

        return piece;
    }

    public PuzzlePiece getPieceByName(String town) {
        for(int i=0; i<gPieces.size(); i++) {
            PuzzlePiece piece = gPieces.get(i);
            // The first piece whose town name matches, ignoring case, is removed and returned;
            // null means no match.
            if(piece.getTownName().equalsIgnoreCase(town)) {
                gPieces.remove(piece);

                return piece;
            }
        }
        return null;
    }

    public void resetAll() {
        System.err.println("PIECEDEBUG: resetAll()");

        // The list is replaced with a copy of the activity's complete set, the adapter is given
        // the new list, and setting it again makes the gallery show every piece again.
        addPieces(((MapActivity)getContext()).getCompletePieceSet());
        PuzzlePieceAdapter adapter = (PuzzlePieceAdapter)getAdapter();
        adapter.setPieces(gPieces);

        setAdapter(adapter);
    }

    private void addPieceFromCSV(String piCSV) {
        addPiece(PuzzlePiece.createFromCSV(getContext(), piCSV));
    }

    private void addPiece(PuzzlePiece piPiece) {
        gPieces.add(piPiece);
    }

    public void removePiece(PuzzlePiece piPiece) {
        // Removes by equality; a piece not in the list leaves the list unchanged.
        gPieces.remove(piPiece);
    }
}
