/*
 * Adds a ModernGallery strip holding the complete piece set to the map panel before each test. It
 * checks the strip by drawing the map view and comparing pixels with each piece drawn alone. It
 * also sends drags and flings through the map view and reads the strip's private scroll fields by
 * reflection. The strip's pieces sit in the static list ModernGallery.gPieces.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;

/** A ModernGallery embedded in the map panel at the map's offset, so it shows at the view's top. */
public class ModernGalleryTest extends ActivityHarness {
	/**
	 * Tall enough that every piece is drawn unscaled.
	 */
	private static final int HEIGHT = 80;
	private ModernGallery gallery;

	@Before
	public void embedGallery() throws Exception {
		start();
		MapPanel panel = activity.getMapPanel();
		gallery = new ModernGallery(activity, panel);
		gallery.addPieces(activity.getCompletePieceSet());
		gallery.setSize(panel.getWidth(), HEIGHT);
		gallery.setLocation(offset());
		panel.add(gallery);
	}

	private int field(String pName) throws Exception {
		return (Integer) getField(ModernGallery.class, gallery, pName);
	}

	/** A finger sliding along the strip in 30 ms, fast enough for a fling. */
	private void fling(float pFromX, float pToX) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < actions.length; i++) {
			// For i from 0 to 3, x runs from pFromX to pToX in thirds, e.g. 200, 150, 100, 50, at
			// 10 ms steps. y = 40 stays inside the 80 px strip.
			MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], pFromX + (pToX - pFromX) * i / 3, 40, 0);
			activity.mMapView.dispatchTouchEvent(event);
			event.recycle();
		}
		// Lets time-driven work started by the fling pass before the index is read.
		SystemClock.sleep(1000);
	}

	private Bitmap drawMap(int pStripHeight) {
		gallery.setSize(gallery.getWidth(), pStripHeight);
		MapView map = activity.mMapView;
		Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * Checks each piece within the strip, drawn 2 px down beside the last at the width it is drawn
	 * at; returns where the last piece ends.
	 */
	private static int assertPiecesSideBySide(Bitmap pScreen, int pStripHeight) {
		int x = 0;
		for (PuzzlePiece piece : ModernGallery.gPieces) {
			// A piece larger than the strip shrinks to fit it; no piece grows.
			float scale = Math.min(1, Math.min((float) pStripHeight / piece.getHeight(), (float) pStripHeight / piece.getWidth()));
			Bitmap alone = Bitmap.createBitmap(Math.round(piece.getWidth() * scale), Math.round(piece.getHeight() * scale), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(alone);
			// Black matches the strip, so transparent piece pixels compare equal to the screen.
			canvas.drawColor(Color.BLACK);
			canvas.scale(scale, scale);
			piece.onDraw(canvas);
			int lit = 0;
			// Only the part that lies inside the screen width, and within the strip below the 2 px
			// top offset, is compared.
			for (int px = 0; px < alone.getWidth() && x + px < pScreen.getWidth(); px++) {
				for (int py = 0; py < alone.getHeight() && 2 + py < pStripHeight; py++) {
					assertEquals(piece.getTownName(), alone.getPixel(px, py), pScreen.getPixel(x + px, 2 + py));
					if (alone.getPixel(px, py) != Color.BLACK) lit++;
				}
			}
			// A piece starting past the right edge is exempt. Any other piece needs a non-black
			// pixel, so a blank draw fails.
			assertTrue(piece.getTownName(), x >= pScreen.getWidth() || lit > 0);
			x += alone.getWidth();
		}
		return x;
	}

	@Test
	public void itDrawsItsPiecesSideBySideOverABlackStripAtTheTopOfTheMap() {
		// Each piece is no larger than the strip, so it is drawn unscaled.
		Bitmap screen = drawMap(HEIGHT);
		// The pieces together run past the right edge, so the strip fills every column.
		assertTrue(assertPiecesSideBySide(screen, HEIGHT) > screen.getWidth());
		for (int sx = 0; sx < screen.getWidth(); sx++) {
			assertEquals(Color.BLACK, screen.getPixel(sx, 1));
			assertEquals(Color.BLACK, screen.getPixel(sx, HEIGHT - 1));
		}
	}

	@Test
	public void aStripLowerThanItsPiecesShrinksThemAndKeepsThemSideBySide() {
		// At 30 px, a 60 x 40 piece scales by min(30/40, 30/60) = 0.5 to 30 x 20.
		assertPiecesSideBySide(drawMap(30), 30);
	}

	@Test
	public void aDragShiftsTheStripByTheFingersMovementAndNotTheMap() throws Exception {
		Point mapOffset = offset();
		// y = 40 is inside the strip, so the touches reach the gallery.
		touch(activity.mMapView, MotionEvent.ACTION_DOWN, 100, 40);
		touch(activity.mMapView, MotionEvent.ACTION_MOVE, 130, 40);
		// mPixelFraction is the finger's x movement since the down: +30 at 130, then -10 at 90.
		// The 5 px vertical move is ignored.
		assertEquals(30, field("mPixelFraction"));
		touch(activity.mMapView, MotionEvent.ACTION_MOVE, 90, 45);
		touch(activity.mMapView, MotionEvent.ACTION_UP, 90, 45);
		assertEquals(-10, field("mPixelFraction"));
		assertEquals(0, field("mGalleryPieceIndex"));
		assertEquals(mapOffset, offset());
	}

	@Test
	public void aFlingLeftMovesOnePieceOnAndAFlingRightMovesBackButNotBelowTheFirst() throws Exception {
		fling(200, 50);
		// A fling to the left advances one piece, and a second rightward fling leaves the index at
		// 0.
		assertEquals(1, field("mGalleryPieceIndex"));
		fling(50, 200);
		assertEquals(0, field("mGalleryPieceIndex"));
		fling(50, 200);
		assertEquals(0, field("mGalleryPieceIndex"));
	}

	@Test
	public void removingAPieceDropsItFromTheStripButNotFromTheGame() {
		int count = ModernGallery.gPieces.size();
		PuzzlePiece first = ModernGallery.gPieces.get(0);
		gallery.removePiece(first);
		assertEquals(count - 1, ModernGallery.gPieces.size());
		assertFalse(ModernGallery.gPieces.contains(first));
		assertTrue(activity.getCompletePieceSet().contains(first));
	}
}
