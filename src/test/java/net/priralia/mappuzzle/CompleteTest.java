/*
 * Drives a whole puzzle to completion and checks the completion panel's time, best time and
 * new-best label, then checks that a tap on the map starts over. The last lock's elapsed time is
 * chosen by backdating the stored start time just before that lock. The labels are read by
 * reflection from the map panel's completion panel.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import net.priralia.android.ui.Component;
import net.priralia.android.ui.Duration;
import net.priralia.android.ui.Label;

import org.junit.Test;

public class CompleteTest extends ActivityHarness {
	/** Locks every piece by hand, the last one the given time after the puzzle's start. */
	private void completeIn(long pMillis) throws Exception {
		// Stops with one piece left. The loop ends only if each lockFromGallery call takes a piece
		// out of the gallery.
		while (galleryCount() > 1) {
			lockFromGallery();
		}
		// Backdating the start by pMillis makes the final lock read that duration, and commit()
		// writes the value before the lock runs.
		activity.getPreferences(Context.MODE_PRIVATE).edit()
				.putLong("masspuzzle.start", System.currentTimeMillis() - pMillis).commit();
		lockFromGallery();
	}

	private Label label(String pName) throws Exception {
		Object panel = getField(MapPanel.class, activity.getMapPanel(), "mPuzzleCompletePanel");
		return (Label) getField(PuzzleCompletePanel.class, panel, pName);
	}

	private String text(String pName) throws Exception {
		return (String) getField(Label.class, label(pName), "mText");
	}

	private boolean newBestTimeShown() throws Exception {
		return (Boolean) getField(Component.class, label("mNewBestTimeLabel"), "mVisible");
	}

	private void tapMap() {
		touch(activity.mMapView, MotionEvent.ACTION_DOWN, 50, 50);
		touch(activity.mMapView, MotionEvent.ACTION_UP, 50, 50);
	}

	@Test
	public void theLastLockShowsTheTimesAndATapPlaysAgain() throws Exception {
		start();
		// 3723000 ms is 1 h 2 min 3 s, and a first completion is also the best time.
		completeIn(3723000);

		assertTrue(activity.getMapPanel().isPuzzleCompleteMode());
		assertEquals("1:02:03", text("mTimeValueLabel"));
		assertEquals("1:02:03", text("mBestTimeValueLabel"));
		assertTrue(newBestTimeShown());

		tapMap();
		assertFalse(activity.getMapPanel().isPuzzleCompleteMode());
		assertEquals(activity.getTotalPieceCount(), galleryCount());
		assertEquals(0, lockedCount());
	}

	@Test
	public void aSlowerCompletionKeepsTheBestTime() throws Exception {
		start();
		completeIn(60000);
		tapMap();
		// The slower second run keeps the 60000 ms best, and the new-best label stays hidden.
		completeIn(120000);

		assertEquals("0:02:00", text("mTimeValueLabel"));
		assertEquals("0:01:00", text("mBestTimeValueLabel"));
		assertFalse(newBestTimeShown());
	}

	@Test
	public void durationsReadAsHoursMinutesAndSeconds() {
		assertEquals("1:02:03", new Duration(3723000).toMapString());
		// 59999 ms truncates to 59 s, and 100000000 ms gives 27 hours, not wrapped at 24.
		assertEquals("0:00:59", new Duration(59999).toMapString());
		assertEquals("27:46:40", new Duration(100000000).toMapString());
	}
}
