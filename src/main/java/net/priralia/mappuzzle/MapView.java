/*
 * A PanelView whose content is one MapPanel held in a static field, so every MapView shares the
 * same panel and its state. Almost every method only forwards to that panel, sometimes adding
 * something from the view: addPiece passes the view's current size, and toggleSoundEffects also
 * tells the activity to update the gallery sounds. The panel is created before any other method
 * can use it, so only a constructor call has to come first; after that the panel lives beyond any
 * single view. Because the panel is static, the map state it holds is kept across new MapView
 * instances.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import java.util.Vector;

import net.priralia.android.ui.Dimension;
import net.priralia.android.ui.PanelView;

public class MapView extends PanelView {
    private static MapPanel gMapPanel;
    private PieceGallery mPieceGallery;
    private Bitmap mSplashImage;

    public MapView(Context piContext, SharedPreferences prefs, String mapName, float piXDpi, float piYDpi) {
        super(piContext);

        System.out.println("PIECEDEBUG MapView() Contructor. gMapPanel:" + MapView.gMapPanel);

        // The panel is built only by the first MapView. Later constructions reuse it, so their
        // prefs, map name and dpi do not reach the panel.
        if (MapView.gMapPanel == null)  {
            MapView.gMapPanel = new MapPanel(this, (MapActivity)piContext, prefs, mapName, piXDpi, piYDpi);
        }

        // Each new view points the shared panel at itself and installs it as its application
        // panel, so the panel works with the most recently built view.
        MapView.gMapPanel.setParentView(this);

        setApplicationPanel(MapView.gMapPanel);
    }


    public void setPieceGallery(PieceGallery piPieceGallery) {
        mPieceGallery = piPieceGallery;
    }

    public void setSplashImage(Bitmap piSplashImage) {
        mSplashImage = piSplashImage;
    }

    public Bitmap getBitmapScaled(String psFileName) {
        return gMapPanel.getBitmapScaled(psFileName);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float piDistanceX, float piDistanceY){
        return gMapPanel.onScroll(e1, e2, piDistanceX, piDistanceY);
    }

    public void addPiece(PuzzlePiece piPiece) {
        // The view's current width and height go to the panel; before layout both are zero.
        gMapPanel.addPiece(piPiece, new Dimension(getWidth(), getHeight()));
    }

    public void resetIfComplete() {
        gMapPanel.resetIfComplete();
    }

    public void loadSavedPieces(Vector<PuzzlePiece> piPieces, PieceGallery piPieceGallery) {
        gMapPanel.loadSavedPieces(piPieces, piPieceGallery);
    }

    public void search(String psSearchFor, PieceGallery piGallery) {
        gMapPanel.searchPiece(psSearchFor, piGallery);
    }

    public void setPreSearchSize() {
        gMapPanel.setPreSearchSize();
    }

    public void resetPuzzle(boolean pbAnimating) { gMapPanel.resetPuzzle(pbAnimating); }

    public void toggleSoundEffects() {
        // Sound settings live in two places: the panel's flag is toggled here, and the activity
        // then updates the gallery's sounds. The cast requires the context to be a MapActivity.
        gMapPanel.toggleSoundEffects();
        ((MapActivity)getContext()).setGallerySounds();
    }

    public void doneWithInterstitial() { gMapPanel.doneWithInterstitial(); }

    public boolean areSoundsEnabled() {
        return gMapPanel.areSoundsEnabled();
    }

    public void autoSolvePuzzle(PieceGallery piGallery) {
        gMapPanel.autoSolvePuzzle(piGallery);
    }

    public Bitmap getPuzzleBackground() {
        return gMapPanel.getBackgroundImage();
    }


    public MapPanel getMapPanel() {
        return gMapPanel;
    }

    public void disposeBitmaps() {
        // Only this method checks for a missing panel, so it can be called before any MapView
        // exists.
        if(gMapPanel != null)
            gMapPanel.disposeBitmaps();
    }
}
