/*
 * Checks what survives a restart and what the menu's Clean Loose Pieces and Reset Puzzle do.
 * Locked towns come back locked and out of the gallery, and loose pieces return to it. A reset
 * clears the locks, restores the background and rewrites the start time stored as
 * "masspuzzle.start". Auto-solve must lock everything, enter complete mode and save one entry per
 * piece under "masspuzzle".
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import org.junit.Test;

public class ProgressTest extends ActivityHarness {
	@Test
	public void lockedTownsAreRestoredOnARestart() throws Exception {
		start();
		// Names are kept so piece(name) can find each town again after the restart.
		String first = lockFromGallery().getTownName();
		String second = lockFromGallery().getTownName();

		restart();

		assertTrue(piece(first).isLocked());
		assertTrue(piece(second).isLocked());
		assertFalse(PieceGallery.gPieces.contains(piece(first)));
		assertFalse(PieceGallery.gPieces.contains(piece(second)));
		assertEquals(activity.getTotalPieceCount() - 2, galleryCount());
		assertEquals(2, lockedCount());
	}

	@Test
	public void cleanLoosePiecesSendsLoosePiecesBackAndKeepsTheLockedOnes() throws Exception {
		start();
		PuzzlePiece locked = lockFromGallery();
		PuzzlePiece loose = tapGallery();

		clickMenu("Clean Loose Pieces");

		assertNull(loose.getParent());
		assertTrue(PieceGallery.gPieces.contains(loose));
		assertTrue(locked.isLocked());
		assertEquals(activity.getTotalPieceCount() - 1, galleryCount());
		restart();
		assertTrue(piece(locked.getTownName()).isLocked());
		assertEquals(1, lockedCount());
	}

	@Test
	public void resetPuzzleStartsAllOverAgain() throws Exception {
		start();
		PuzzlePiece locked = tapGallery();
		Point lockPoint = lockPoint(locked);
		// Sampled 5, 20 into the piece's area before locking paints it, to compare after the
		// reset.
		int land = activity.getPuzzleBackground().getPixel(lockPoint.x + 5, lockPoint.y + 20);
		dragPieceTo(locked, lockPoint);
		tapGallery();
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		// With the start set to 1 ms, a stored value at or after resetAt proves that the reset
		// wrote a new one.
		prefs.edit().putLong("masspuzzle.start", 1).commit();
		long resetAt = System.currentTimeMillis();

		clickMenu("Reset Puzzle");

		assertEquals(activity.getTotalPieceCount(), galleryCount());
		assertEquals(0, lockedCount());
		assertEquals(land, activity.getPuzzleBackground().getPixel(lockPoint.x + 5, lockPoint.y + 20));
		assertTrue(prefs.getLong("masspuzzle.start", 0) >= resetAt);
		restart();
		assertEquals(0, lockedCount());
		assertEquals(activity.getTotalPieceCount(), galleryCount());
	}

	@Test
	public void autoSolveLocksEveryPieceSavesAndCompletes() throws Exception {
		start();
		tapGallery();

		activity.mMapView.autoSolvePuzzle(activity.mPieceGallery);

		assertEquals(activity.getTotalPieceCount(), lockedCount());
		assertEquals(0, galleryCount());
		assertTrue(activity.getMapPanel().isPuzzleCompleteMode());
		String saved = activity.getPreferences(Context.MODE_PRIVATE).getString("masspuzzle", "");
		// One comma-separated entry per locked piece.
		assertEquals(activity.getTotalPieceCount(), saved.split(",").length);
	}
}
