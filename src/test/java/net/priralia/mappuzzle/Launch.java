package net.priralia.mappuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import net.priralia.masspuzzle.MassMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: runs MassMapActivity (with -Dsearch=WORD, for that search), saves
 * the window to target/masspuzzle.png and prints what is on screen. Surefire's default includes
 * don't match this name, so the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MassMapActivity.class);
		String query = System.getProperty("search", "");
		if (!query.isEmpty()) {
			intent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
		}
		MapActivity activity = Robolectric.buildActivity(MassMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/masspuzzle.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int locked = 0;
		for (PuzzlePiece piece : activity.getCompletePieceSet()) {
			if (piece.isLocked()) locked++;
		}
		int inGallery = activity.mPieceGallery.getCount();
		System.out.println("Pieces in the gallery: " + inGallery);
		System.out.println("Pieces on the map: " + (activity.getTotalPieceCount() - inGallery - locked));
		System.out.println("Pieces locked: " + locked);
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		System.out.println("Window saved to target/masspuzzle.png");
	}
}
