package net.priralia.mappuzzle;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Hashtable;

import net.priralia.masspuzzle.MassMapActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the activity as Android would; the process-wide state that the app keeps in statics is
 * cleared before each test, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ActivityHarness {
	protected ActivityController<? extends MapActivity> controller;
	protected MapActivity activity;

	@Before
	public void newProcess() throws Exception {
		setField(MapView.class, null, "gMapPanel", null);
		MapActivity.gCompletePieceSet = null;
		MapActivity.gGalleryHidden = false;
		PieceGallery.gPieces = null;
		MapPanel.gHasButton = false;
		MapPanel.setPieceDragging(null);
		setField(PuzzlePiece.class, null, "gLegacyCache", new Hashtable<String, Bitmap>());
		setField(ModernGallery.class, null, "gPieces", null);
	}

	protected MapActivity start() {
		return start(new Intent(RuntimeEnvironment.getApplication(), MassMapActivity.class), MassMapActivity.class);
	}

	protected <T extends MapActivity> T start(Intent pIntent, Class<T> pClass) {
		ActivityController<T> started = Robolectric.buildActivity(pClass, pIntent).setup();
		idle();
		controller = started;
		activity = started.get();
		return started.get();
	}

	/** Destroys the running activity and starts it again in a new process. */
	protected MapActivity restart() throws Exception {
		controller.pause().stop().destroy();
		newProcess();
		return start();
	}

	/** Takes the gallery's selected piece and drags it to its lock point. */
	protected PuzzlePiece lockFromGallery() throws Exception {
		PuzzlePiece piece = tapGallery();
		dragPieceTo(piece, lockPoint(piece));
		return piece;
	}

	/** Opens the menu from its icon. */
	protected AlertDialog openMenu() {
		View icon = find(activity.getWindow().getDecorView(), MenuPanelView.class);
		touch(icon, MotionEvent.ACTION_DOWN, 1, 1);
		touch(icon, MotionEvent.ACTION_UP, 1, 1);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Opens the menu and clicks the button with the given text. */
	protected void clickMenu(String pText) {
		find(openMenu().getWindow().getDecorView(), pText).performClick();
		idle();
	}

	/** The first view of the class, or the first text view with the text. */
	protected static View find(View pView, Object pClassOrText) {
		if (pClassOrText.equals(pView.getClass())
				|| (pView instanceof TextView && pClassOrText.equals(((TextView) pView).getText().toString()))) {
			return pView;
		}
		if (pView instanceof ViewGroup) {
			for (int index = 0; index < ((ViewGroup) pView).getChildCount(); index++) {
				View found = find(((ViewGroup) pView).getChildAt(index), pClassOrText);
				if (found != null) return found;
			}
		}
		return null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected PuzzlePiece piece(String pTownName) {
		for (PuzzlePiece piece : activity.getCompletePieceSet()) {
			if (piece.getTownName().equals(pTownName)) return piece;
		}
		throw new AssertionError("no piece " + pTownName);
	}

	protected int galleryCount() {
		return activity.mPieceGallery.getCount();
	}

	protected int lockedCount() {
		int locked = 0;
		for (PuzzlePiece piece : activity.getCompletePieceSet()) {
			if (piece.isLocked()) locked++;
		}
		return locked;
	}

	/**
	 * Taps the gallery's selected item, as a finger would; others would start the gallery's
	 * scrolling, which never ends while the clock stands still.
	 */
	protected PuzzlePiece tapGallery() {
		PieceGallery gallery = activity.mPieceGallery;
		PuzzlePiece piece = PieceGallery.gPieces.get(gallery.getSelectedItemPosition());
		View item = piece.mView;
		int[] where = new int[2];
		item.getLocationInWindow(where);
		int[] galleryWhere = new int[2];
		gallery.getLocationInWindow(galleryWhere);
		float x = where[0] - galleryWhere[0] + item.getWidth() / 2f;
		float y = where[1] - galleryWhere[1] + item.getHeight() / 2f;
		touch(gallery, MotionEvent.ACTION_DOWN, x, y);
		touch(gallery, MotionEvent.ACTION_UP, x, y);
		idle();
		return piece;
	}

	protected static void touch(View pView, int pAction, float pX, float pY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, pAction, pX, pY, 0);
		pView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The map's scroll offset: the map point at the view's top left. */
	protected Point offset() throws Exception {
		return new Point((Point) getField(MapPanel.class, activity.getMapPanel(), "mOffset"));
	}

	/** Presses a loose piece, drags it so that its top left lands on the map point, and lets go. */
	protected void dragPieceTo(PuzzlePiece pPiece, Point pMapPoint) throws Exception {
		Point offset = offset();
		Point from = pPiece.getLocation();
		float x = from.x - offset.x + 4, y = from.y - offset.y + 4;
		touch(activity.mMapView, MotionEvent.ACTION_DOWN, x, y);
		touch(activity.mMapView, MotionEvent.ACTION_MOVE, x + (pMapPoint.x - from.x) / 2, y + (pMapPoint.y - from.y) / 2);
		touch(activity.mMapView, MotionEvent.ACTION_MOVE, x + pMapPoint.x - from.x, y + pMapPoint.y - from.y);
		touch(activity.mMapView, MotionEvent.ACTION_UP, x + pMapPoint.x - from.x, y + pMapPoint.y - from.y);
	}

	protected static Point lockPoint(PuzzlePiece pPiece) throws Exception {
		pPiece.getSize();
		return new Point((Point) getField(PuzzlePiece.class, pPiece, "lockPoint"));
	}

	protected static Object getField(Class<?> pClass, Object pObject, String pName) throws Exception {
		Field field = pClass.getDeclaredField(pName);
		field.setAccessible(true);
		return field.get(pObject);
	}

	protected static void setField(Class<?> pClass, Object pObject, String pName, Object pValue) throws Exception {
		Field field = pClass.getDeclaredField(pName);
		field.setAccessible(true);
		field.set(pObject, pValue);
	}
}
