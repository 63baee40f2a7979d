/*
 * Starts the activity with search intents and checks that a matching town's piece leaves the
 * gallery and is centred in the visible map. An unknown name moves nothing and shows a toast.
 * "BOSTON" finds the piece named "boston", so case does not matter.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Point;

import net.priralia.masspuzzle.MassMapActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends ActivityHarness {
	private void search(String pQuery) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MassMapActivity.class)
				.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, pQuery);
		start(intent, MassMapActivity.class);
	}

	@Test
	public void aSearchFromTheMapPutsTheTownsPieceInTheMiddleOfTheMap() throws Exception {
		start();
		// The view size is read before the search restarts the activity.
		int width = activity.mMapView.getWidth(), height = activity.mMapView.getHeight();
		activity.onSearchRequested();

		search("BOSTON");

		PuzzlePiece boston = piece("boston");
		assertSame(activity.getMapPanel(), boston.getParent());
		assertEquals(activity.getTotalPieceCount() - 1, galleryCount());
		Point offset = offset();
		// Centred means offset plus half the leftover space, rounded down; e.g. a 480 px view and
		// a 60 px piece give offset.x + 210.
		assertEquals(new Point(offset.x + (width - boston.getWidth()) / 2, offset.y + (height - boston.getHeight()) / 2),
				boston.getLocation());
	}

	@Test
	public void aQueryThatNamesNoPieceMovesNothingAndSaysSo() {
		search("Atlantis");

		assertEquals("No piece named \"Atlantis\" in the gallery", ShadowToast.getTextOfLatestToast());
		assertEquals(activity.getTotalPieceCount(), galleryCount());
		for (PuzzlePiece piece : activity.getCompletePieceSet()) {
			assertNull(piece.getParent());
		}
	}
}
