/*
 * Checks a fresh start: the gallery and the total each hold one piece per line of the pieces_6000
 * raw resource. The map view shows the background at its offset, compared at the view's centre
 * pixel.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import net.priralia.masspuzzle.R;

import org.junit.Test;

public class StartTest extends ActivityHarness {
	@Test
	public void theAppStartsWithEveryPieceInTheGalleryAndTheMapShowingTheBackground() throws Exception {
		start();
		BufferedReader data = new BufferedReader(new InputStreamReader(activity.getResources().openRawResource(R.raw.pieces_6000)));
		long pieces = data.lines().count();
		assertEquals(pieces, galleryCount());
		assertEquals(pieces, activity.getTotalPieceCount());

		MapView map = activity.mMapView;
		assertTrue(map.getWidth() > 0 && map.getHeight() > 0);
		Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(screen));
		Point offset = offset();
		int x = map.getWidth() / 2, y = map.getHeight() / 2;
		// View pixel (x, y) shows background pixel (offset.x + x, offset.y + y), so the offset is
		// the background point at the top-left.
		assertEquals(activity.getPuzzleBackground().getPixel(offset.x + x, offset.y + y), screen.getPixel(x, y));
	}
}
