/*
 * A black strip that shows puzzle pieces side by side, from a starting index onward, and lets the
 * user scroll it. Every touch event first goes to a GestureDetector: a horizontal fling moves the
 * starting index by one piece, and vertical flings are only logged. Press and move events are
 * handled directly: each move shifts a pixel offset by the distance since the last event, which
 * moves the whole row. Drawing fits each piece into a square as tall as the view without enlarging
 * it, then places it right after the previous piece's scaled width. The list is a static Vector
 * shared by every instance and replaced by addPieces, which must run before any drawing or
 * swiping.
 */
package net.priralia.mappuzzle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Vector;

import net.priralia.android.ui.Component;

public class ModernGallery extends Component {
    /**
     * Shared by all instances; addPieces replaces it rather than appending.
     */
    protected static Vector<PuzzlePiece> gPieces;
    /**
     * Set only by addPieces; removePiece does not lower it.
     */
    protected int mPieceCount;
    private MapPanel mMapPanel;
    private Paint mFillPaint = new Paint();
    private Paint mPuzzlePaint = new Paint();
    /**
     * Index of the first piece drawn. Swipes keep it between 0 and the list size; at the list size
     * only the black fill shows.
     */
    private int mGalleryPieceIndex = 0;
    /**
     * Horizontal pixel offset built up by drags and added to the x position of the first drawn
     * piece; no limit is applied.
     */
    private int mPixelFraction = 0;
    private boolean mDragging;
    private GestureDetector gestureDetector;
    private Point dragMouseStart;

    public ModernGallery(Context piContext, MapPanel piMapPanel) {
        mMapPanel = piMapPanel;
        gestureDetector = new GestureDetector(piContext, new GestureListener());
        mFillPaint.setColor(Color.BLACK);
    }

    public void  invalidate() {
        super.invalidate();
        // Also asks the map panel to redraw, so the strip's change becomes visible on screen.
        mMapPanel.invalidate();
    }


    public void onSwipeRight() {
        System.err.println("onSwipeRight");
        mGalleryPieceIndex--;
        // Clamps at the first piece: a right swipe at index 0 stays at 0.
        mGalleryPieceIndex = Math.max(0, mGalleryPieceIndex);
        System.err.println("mGalleryPieceIndex is " + mGalleryPieceIndex);
        invalidate();
    }

    public void onSwipeLeft() {
        System.err.println("onSwipeLeft");
        mGalleryPieceIndex++;
        // The upper bound is the size, not size minus one: with 5 pieces the index can reach 5,
        // which draws no piece.
        mGalleryPieceIndex = Math.min(gPieces.size(), mGalleryPieceIndex);
        System.err.println("mGalleryPieceIndex is " + mGalleryPieceIndex);
        invalidate();
    }

    public void onSwipeTop() {
        System.err.println("onSwipeTop");
    }

    public void onSwipeBottom() {
        System.err.println("onSwipeBottom");
    }

    public void removePiece(PuzzlePiece piPiece) {
        gPieces.remove(piPiece);
        invalidate();
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Every action reaches the gesture detector first, so that it sees a whole fling; press,
        // release and move are then handled here.
        boolean value = gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = true;
                return mousePressed(event);
            case MotionEvent.ACTION_UP:
                return mouseReleased(event);
            case MotionEvent.ACTION_MOVE:
                // A move that comes before any press is ignored, because dragMouseStart would
                // still be unset.
                if(mDragging)
                    mouseDragged(event);

                return true;
            default:
                return value;
        }
    }

    /**
     * call when mouse pressed on view
     */
    public boolean mousePressed(MotionEvent event) {
        dragMouseStart = new Point((int)event.getX(), (int)event.getY());
        return true;
    }

    /**
     * call when mouse is dragged on the view
     */
    public void mouseDragged(MotionEvent event) {
        Point currMouse = new Point((int)event.getX(), (int)event.getY());

        // The delta is start minus current: dragging 10 pixels to the right gives -10, and dragged
        // subtracts it, so the offset grows by 10 and the row follows the finger.
        dragged(dragMouseStart.x - currMouse.x, dragMouseStart.y - currMouse.y, currMouse.x, currMouse.y);
    }

    // handle a drag of the map
    private void dragged(int piDeltaX, int piDeltaY, int piMouseX, int piMouseY) {

        // shift the drawing offsets
        mPixelFraction -= piDeltaX;
        // Resetting the start point makes each move add only the distance since the previous
        // event, not since the press.
        dragMouseStart = new Point(piMouseX, piMouseY);

        mMapPanel.invalidate();
    }

    public void onDraw(Canvas canvas) {

        try {
            canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), mFillPaint);
            PuzzlePiece lastPiece = null;
            int lastXOffset = mPixelFraction;
            float lastScale = 1;
            for(int i = mGalleryPieceIndex; i < gPieces.size(); i++) {
                PuzzlePiece piece = gPieces.get(i);

                int height = getHeight();
                // Width is taken from the height, so the box is a square of the view's height.
                // Example: height 100 and a 200x50 piece give scaleX 0.5 and scaleY 2, so the
                // piece is drawn at 0.5.
                int width = getHeight();
                float scaleY = (float) height / piece.getHeight();
                float scaleX = (float) width / piece.getWidth();
                float scale = Math.min(scaleX, scaleY);
                scale = Math.min(1.0f, scale);
                // Each piece takes the width it is drawn at, its scaled width.
                if(lastPiece != null)
                    lastXOffset += Math.round(lastPiece.getWidth() * lastScale);
                // The y offset of 2 pixels holds for every piece. Translation and scale are undone
                // after the piece is drawn, so each piece starts from an untransformed canvas.
                canvas.translate(lastXOffset, 2);

                canvas.scale(scale, scale);
                piece.onDraw(canvas);
                float inverseScale = 1 / scale;
                canvas.scale(inverseScale, inverseScale);
                canvas.translate(-lastXOffset, -2);
                lastPiece = piece;
                lastScale = scale;
            }
        } catch (Exception piE) {
            // If drawing fails, for example because the list was never filled, the trace is
            // printed and no further pieces are drawn in this pass.
            piE.printStackTrace();
        }
    }

    /**
     * store a copy of the given pieces
     */
    public void addPieces(Vector<PuzzlePiece> piPieces) {
        // Each call makes a new list holding the same piece objects, so later removals do not
        // change the caller's Vector.
        gPieces = new Vector<>();
        for(int i=0; i<piPieces.size(); i++)
            gPieces.add(piPieces.get(i));
        mPieceCount = gPieces.size();
    }

    public boolean mouseReleased(MotionEvent event) {
        return true;
    }

    // Private class for detecting gestures within the gallery
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum fling distance in pixels and minimum speed in pixels per second that count as a
         * swipe.
         */
        private static final int SWIPE_THRESHOLD = 50;
        private static final int SWIPE_VELOCITY_THRESHOLD = 50;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean result = false;

            try {

                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                // The axis with the longer distance wins. Example: diffX = -80, diffY = 20 and
                // velocityX = 300 make a left swipe, which moves on to the next piece.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0)
                            onSwipeRight();
                        else
                            onSwipeLeft();
                    }
                } else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0)
                        onSwipeBottom();
                    else
                        onSwipeTop();
                }

                // The fling counts as handled even when neither threshold is met; only an
                // exception leaves the result false.
                result = true;
            } catch (Exception piE) {
                piE.printStackTrace();
            }

            return result;
        }
    }

}
