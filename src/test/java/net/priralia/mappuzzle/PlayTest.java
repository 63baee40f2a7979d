/*
 * Plays single pieces through the map view: taking one from the gallery, dropping it at or beside
 * its lock point, and scrolling the map by finger or by holding a piece at an edge. A lock is
 * checked both on the piece itself and by the background bitmap changing colour at the piece's
 * centre. Touches use view coordinates, while offsets and piece locations use background
 * coordinates.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;

import org.junit.Test;

public class PlayTest extends ActivityHarness {
	@Test
	public void aPieceTakenFromTheGalleryAndDroppedAtItsPlaceLocks() throws Exception {
		start();
		PuzzlePiece piece = tapGallery();
		assertEquals(5, galleryCount());
		assertSame(activity.getMapPanel(), piece.getParent());
		Point lockPoint = lockPoint(piece);
		// The land colour at the piece's centre, sampled before the lock paints over it.
		int land = activity.getPuzzleBackground().getPixel(lockPoint.x + piece.getWidth() / 2, lockPoint.y + piece.getHeight() / 2);

		dragPieceTo(piece, lockPoint);

		assertTrue(piece.isLocked());
		assertNull(piece.getParent());
		assertEquals(5, galleryCount());
		int painted = activity.getPuzzleBackground().getPixel(lockPoint.x + piece.getWidth() / 2, lockPoint.y + piece.getHeight() / 2);
		assertTrue(painted != land);
		// The painted colour is checked loosely: red near 161 and blue near 196, each within 17.
		assertEquals(161, Color.red(painted), 17);
		assertEquals(196, Color.blue(painted), 17);
	}

	@Test
	public void aSecondPieceOfATownWhoseImageIsLoadedTakesTheSameSizeAndLockPoint() throws Exception {
		start();
		PuzzlePiece boston = piece("boston");
		Point lockPoint = lockPoint(boston);
		// A second piece made from CSV for the already loaded town gets the same size and lock
		// point.
		PuzzlePiece again = PuzzlePiece.createFromCSV(activity, "boston,2110,540,pink");
		assertEquals(lockPoint, lockPoint(again));
		assertEquals(boston.getWidth(), again.getWidth());
		assertEquals(boston.getHeight(), again.getHeight());
	}

	@Test
	public void aPieceDroppedJustOutsideTheMarginStaysLooseWhereDropped() throws Exception {
		start();
		PuzzlePiece piece = tapGallery();
		Point lockPoint = lockPoint(piece);
		// A distance equal to getLockMargin() is already too far, so the piece stays loose where
		// it was dropped.
		Point dropped = new Point(lockPoint.x + activity.getMapPanel().getLockMargin(), lockPoint.y);

		dragPieceTo(piece, dropped);

		assertFalse(piece.isLocked());
		assertEquals(dropped, piece.getLocation());
		assertSame(activity.getMapPanel(), piece.getParent());
	}

	@Test
	public void draggingTheMapScrollsItUpToTheBackgroundsEdges() throws Exception {
		start();
		MapView map = activity.mMapView;
		Bitmap background = activity.getPuzzleBackground();
		assertEquals(new Point(Math.round(1450 * 0.39f), Math.round(250 * 0.39f)), offset());

		touch(map, MotionEvent.ACTION_DOWN, 100, 100);
		// Moving the finger by (+30, -10) shifts the offset by (-30, +10), so the map follows the
		// finger.
		touch(map, MotionEvent.ACTION_MOVE, 130, 90);
		assertEquals(new Point(Math.round(1450 * 0.39f) - 30, Math.round(250 * 0.39f) + 10), offset());
		// Large moves clamp the offset to 0 and to background size minus view size, so no area
		// past the background shows.
		touch(map, MotionEvent.ACTION_MOVE, 5000, 5000);
		assertEquals(new Point(0, 0), offset());
		touch(map, MotionEvent.ACTION_MOVE, -5000, -5000);
		touch(map, MotionEvent.ACTION_UP, -5000, -5000);
		assertEquals(new Point(background.getWidth() - map.getWidth(), background.getHeight() - map.getHeight()), offset());
	}

	@Test
	public void aPieceDraggedToAnEdgeScrollsTheMapAndTravelsWithIt() throws Exception {
		start();
		MapView map = activity.mMapView;
		PuzzlePiece piece = tapGallery();
		Point start = offset();
		Point from = piece.getLocation();
		// A point 2 px inside the piece's corner, turned into view coordinates by subtracting the
		// offset.
		float x = from.x - start.x + 2, y = from.y - start.y + 2;
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_MOVE, map.getWidth() - 2, y);
		Point dropped = piece.getLocation();
		// Advances the main looper so the edge scroll started by the held piece runs.
		shadowIdleFor(500);
		Point scrolled = offset();
		assertTrue(scrolled.x > start.x);
		assertEquals(start.y, scrolled.y);
		// The piece moves right by as much as the map scrolled, keeping its place in the view.
		assertEquals(dropped.x + scrolled.x - start.x, piece.getLocation().x);

		touch(map, MotionEvent.ACTION_UP, map.getWidth() - 2, y);
		// Once the finger lifts, the scroll stops and the offset holds.
		shadowIdleFor(500);
		assertEquals(scrolled, offset());
	}

	private static void shadowIdleFor(long pMillis) {
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(pMillis));
	}
}
