package net.priralia.mappuzzle;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import net.priralia.masspuzzle.MassMapActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: runs MassMapActivity (with -Dsearch=WORD, for that search), saves
 * the window to target/masspuzzle.png and prints what is on screen. Surefire's default includes
 * don't match this name, so the test command leaves it out.
 */
public class Launch extends ActivityHarness {
	@Test
	public void startTheApp() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MassMapActivity.class);
		String query = System.getProperty("search", "");
		if (!query.isEmpty()) {
			intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		}
		start(intent, MassMapActivity.class);
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/masspuzzle.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Pieces in the gallery: " + galleryCount());
		System.out.println("Pieces on the map: " + (activity.getTotalPieceCount() - galleryCount() - lockedCount()));
		System.out.println("Pieces locked: " + lockedCount());
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Window saved to target/masspuzzle.png");
	}
}
