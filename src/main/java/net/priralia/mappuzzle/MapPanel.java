package net.priralia.mappuzzle;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.Toast;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.Component;
import net.priralia.android.ui.Dimension;
import net.priralia.android.ui.Label;

/**
 * The map: the puzzle background seen from a scroll offset, with the loose pieces on it as
 * children. Children and offset are in map coordinates, the background's pixels. One panel serves
 * every MapView, so the activity is always reached through the current parent view.
 */
public class MapPanel extends ApplicationPanel {
	/**
	 * Set while the gallery is hidden: the map then shows a button that brings it back.
	 */
	public static boolean gHasButton = false;
	private static PuzzlePiece gDraggingPiece;

	private static final int[] LOCK_MARGIN = { 20 };
	private static final int[] AUTO_SCROLL_EDGE = { 40 };
	private static final int[] AUTO_SCROLL_STEP = { 12 };
	private static final int[] BUTTON_WIDTH = { 160 };
	private static final int[] BUTTON_HEIGHT = { 48 };
	private static final int[] BUTTON_FONT_SIZE = { 24 };
	private static final int AUTO_SCROLL_DELAY = 50;
	private static final int COMPLETE_SHADE_COLOR = Color.argb(192, 0, 0, 0);

	private SharedPreferences mPrefs;
	private String mMapName;
	private Point mOffset;
	private Vector<String> mLockedTowns = new Vector<String>();
	private Hashtable<String, Bitmap> mScaledBitmaps = new Hashtable<String, Bitmap>();
	private Dimension mPreSearchSize;
	private boolean mPuzzleComplete = false;
	private boolean mWaitingForInterstitial = false;
	private PuzzleCompletePanel mPuzzleCompletePanel;
	private Label mShowGalleryLabel;
	private Paint mButtonPaint = new Paint();
	private SoundPool mSoundPool;
	private int mLockSoundId;
	private Handler mScrollHandler = new Handler(Looper.getMainLooper());
	private int mScrollDirectionX = 0;
	private int mScrollDirectionY = 0;
	private Runnable mScrollRunner = new Runnable() {
		@Override
		public void run() {
			autoScroll();
		}
	};

	public MapPanel(MapView pView, MapActivity pActivity, SharedPreferences pPrefs, String pMapName,
			float pXDpi, float pYDpi) {
		super(pActivity);
		setParentView(pView);
		mPrefs = pPrefs;
		mMapName = pMapName;
		float scale = pActivity.getScaleForResolution();
		Point initialOffset = pActivity.getInitialOffset();
		mOffset = new Point(Math.round(initialOffset.x * scale), Math.round(initialOffset.y * scale));
		if (!mPrefs.contains(getStartKey())) {
			mPrefs.edit().putLong(getStartKey(), System.currentTimeMillis()).commit();
		} // end if the puzzle has no start yet
		mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		mLockSoundId = mSoundPool.load(pActivity, pActivity.getLockId(), 1);
		mShowGalleryLabel = new Label("Show Gallery", getValue(BUTTON_FONT_SIZE));
		mShowGalleryLabel.setAlignment(1);
		mShowGalleryLabel.setForeground(Color.WHITE);
		mShowGalleryLabel.setSize(getValue(BUTTON_WIDTH), getValue(BUTTON_HEIGHT));
	}

	private MapActivity getActivity() {
		return (MapActivity) mParentView.getContext();
	}

	private String getStartKey() {
		return mMapName + ".start";
	}

	private String getBestTimeKey() {
		return mMapName + ".best";
	}

	private String getSoundsKey() {
		return mMapName + ".sounds";
	}

	public Bitmap getBackgroundImage() {
		return getActivity().getBackgroundImage();
	}

	public void onDraw(Canvas pCanvas) {
		MapActivity activity = getActivity();
		pCanvas.drawColor(activity.getPreferredBackgroundColor());
		pCanvas.translate(-mOffset.x, -mOffset.y);
		pCanvas.drawBitmap(getBackgroundImage(), 0, 0, null);
		super.onDraw(pCanvas);
		pCanvas.translate(mOffset.x, mOffset.y);
		if (gHasButton) {
			mButtonPaint.setColor(activity.getGalleryPieceColor());
			pCanvas.drawRect(0, 0, mShowGalleryLabel.getWidth(), mShowGalleryLabel.getHeight(), mButtonPaint);
			mShowGalleryLabel.onDraw(pCanvas);
		} // end if the gallery is hidden
		if (mPuzzleComplete) {
			pCanvas.drawColor(COMPLETE_SHADE_COLOR);
			int x = (getWidth() - mPuzzleCompletePanel.getWidth()) / 2;
			int y = (getHeight() - mPuzzleCompletePanel.getHeight()) / 2;
			pCanvas.translate(x, y);
			mPuzzleCompletePanel.onDraw(pCanvas);
			pCanvas.translate(-x, -y);
		} // end if the puzzle is complete
	} // end onDraw

	/**
	 * Once complete, a new press plays again (after any interstitial), not the rest of the drag
	 * that locked the last piece; else the show-gallery button, then the pieces in map coordinates.
	 */
	public boolean onTouchEvent(MotionEvent pEvent) {
		if (mPuzzleComplete && pEvent.getAction() == MotionEvent.ACTION_DOWN) {
			if (!mWaitingForInterstitial) {
				getActivity().resetPuzzle();
			}
			return true;
		} // end if the puzzle is complete
		if (gHasButton && pEvent.getAction() == MotionEvent.ACTION_DOWN
				&& pEvent.getX() < mShowGalleryLabel.getWidth() && pEvent.getY() < mShowGalleryLabel.getHeight()) {
			getActivity().showGallery();
			return true;
		} // end if the show-gallery button is pressed
		pEvent.offsetLocation(mOffset.x, mOffset.y);
		boolean taken = super.onTouchEvent(pEvent);
		pEvent.offsetLocation(-mOffset.x, -mOffset.y);
		return taken;
	} // end onTouchEvent

	/**
	 * Scrolls the map by the drag, kept within the background; not while a piece is dragged.
	 */
	public boolean onScroll(MotionEvent pEvent1, MotionEvent pEvent2, float pDistanceX, float pDistanceY) {
		if (gDraggingPiece != null) return false;
		scrollBy(Math.round(pDistanceX), Math.round(pDistanceY));
		return true;
	}

	/**
	 * Returns how far the map actually moved.
	 */
	private Point scrollBy(int pDeltaX, int pDeltaY) {
		Bitmap background = getBackgroundImage();
		Point old = new Point(mOffset);
		mOffset.x = Math.max(0, Math.min(background.getWidth() - getWidth(), mOffset.x + pDeltaX));
		mOffset.y = Math.max(0, Math.min(background.getHeight() - getHeight(), mOffset.y + pDeltaY));
		invalidate();
		return new Point(mOffset.x - old.x, mOffset.y - old.y);
	} // end scrollBy

	/**
	 * Puts the piece on the map, centred in the visible part of a view of the given size.
	 */
	public void addPiece(PuzzlePiece pPiece, Dimension pViewSize) {
		Dimension size = pPiece.getSize();
		pPiece.setLocation(mOffset.x + Math.max(0, pViewSize.getWidth() - size.getWidth()) / 2,
				mOffset.y + Math.max(0, pViewSize.getHeight() - size.getHeight()) / 2);
		add(pPiece);
		invalidate();
	} // end addPiece

	public static boolean isDragging(PuzzlePiece pPiece) {
		return gDraggingPiece == pPiece;
	}

	public static void setPieceDragging(PuzzlePiece pPiece) {
		gDraggingPiece = pPiece;
	}

	/**
	 * The point is the touch relative to the dragged piece. Near an edge of the view the map
	 * scrolls that way, carrying the piece, until the touch moves back or is released.
	 */
	public void checkForAutoScroll(int pX, int pY) {
		if (gDraggingPiece == null) return;
		Point piece = gDraggingPiece.getLocation();
		int x = piece.x - mOffset.x + pX;
		int y = piece.y - mOffset.y + pY;
		int edge = getValue(AUTO_SCROLL_EDGE);
		mScrollDirectionX = x < edge ? -1 : (x > getWidth() - edge ? 1 : 0);
		mScrollDirectionY = y < edge ? -1 : (y > getHeight() - edge ? 1 : 0);
		mScrollHandler.removeCallbacks(mScrollRunner);
		if (mScrollDirectionX != 0 || mScrollDirectionY != 0) {
			mScrollHandler.postDelayed(mScrollRunner, AUTO_SCROLL_DELAY);
		} // end if near an edge
	} // end checkForAutoScroll

	private void autoScroll() {
		if (gDraggingPiece == null) return;
		int step = getValue(AUTO_SCROLL_STEP);
		Point moved = scrollBy(mScrollDirectionX * step, mScrollDirectionY * step);
		Point piece = gDraggingPiece.getLocation();
		gDraggingPiece.setLocation(piece.x + moved.x, piece.y + moved.y);
		mScrollHandler.postDelayed(mScrollRunner, AUTO_SCROLL_DELAY);
	} // end autoScroll

	public void cancelScrollTimer() {
		mScrollHandler.removeCallbacks(mScrollRunner);
	}

	public int getLockMargin() {
		return getValue(LOCK_MARGIN);
	}

	public void lockPiece(PuzzlePiece pPiece) {
		if (!mLockedTowns.contains(pPiece.getTownName())) {
			mLockedTowns.add(pPiece.getTownName());
		}
	}

	public void playLockSound() {
		if (areSoundsEnabled()) {
			mSoundPool.play(mLockSoundId, 1, 1, 1, 0, 1);
		}
	}

	public void saveLockedPieces() {
		mPrefs.edit().putString(mMapName, TextUtils.join(",", mLockedTowns)).commit();
	}

	/**
	 * Each saved town's piece leaves the gallery and locks in place.
	 */
	public void loadSavedPieces(Vector<PuzzlePiece> pPieces, PieceGallery pGallery) {
		List<String> saved = Arrays.asList(mPrefs.getString(mMapName, "").split(","));
		for (PuzzlePiece piece : pPieces) {
			if (saved.contains(piece.getTownName())) {
				pGallery.removePiece(piece);
				piece.autoLock();
			}
		} // end for each piece
		pGallery.setAdapter(pGallery.getAdapter());
	} // end loadSavedPieces

	/**
	 * With every piece locked: the time since the puzzle's start, a new best time when it is
	 * faster, and the complete panel, after the interstitial where there is one.
	 */
	public void checkPuzzleComplete() {
		MapActivity activity = getActivity();
		if (mLockedTowns.size() < activity.getTotalPieceCount()) return;
		long time = System.currentTimeMillis() - mPrefs.getLong(getStartKey(), 0);
		long best = mPrefs.getLong(getBestTimeKey(), Long.MAX_VALUE);
		if (time < best) {
			best = time;
			mPrefs.edit().putLong(getBestTimeKey(), best).commit();
		} // end if this is the best time
		mPuzzleCompletePanel = new PuzzleCompletePanel(this, Typeface.DEFAULT_BOLD);
		mPuzzleCompletePanel.setTimes(time, best);
		mPuzzleComplete = true;
		if (activity.hasInterstitials()) {
			mWaitingForInterstitial = true;
			activity.showInterstitial();
		} // end if there is an interstitial
		invalidate();
	} // end checkPuzzleComplete

	public void doneWithInterstitial() {
		mWaitingForInterstitial = false;
	}

	public boolean isPuzzleCompleteMode() {
		return mPuzzleComplete;
	}

	public void resetIfComplete() {
		if (mPuzzleComplete) {
			getActivity().resetPuzzle();
		}
	}

	/**
	 * Takes the loose pieces off, unlocks every piece and cleans the background. Restarting also
	 * forgets the saved progress and starts the clock again.
	 */
	public void resetPuzzle(boolean pRestart) {
		for (Component piece : new Vector<Component>(mComponents)) {
			remove(piece);
		}
		setPieceDragging(null);
		cancelScrollTimer();
		mLockedTowns.clear();
		MapActivity activity = getActivity();
		activity.unlockAllPieces();
		activity.loadPuzzleBackground();
		mPuzzleComplete = false;
		mWaitingForInterstitial = false;
		if (pRestart) {
			saveLockedPieces();
			mPrefs.edit().putLong(getStartKey(), System.currentTimeMillis()).commit();
		} // end if the puzzle starts again
		invalidate();
	} // end resetPuzzle

	public void setPreSearchSize() {
		mPreSearchSize = new Dimension(getWidth(), getHeight());
	}

	public void searchPiece(String pTownName, PieceGallery pGallery) {
		PuzzlePiece piece = pGallery.getPieceByName(pTownName);
		if (piece == null) {
			Toast.makeText(getActivity(), "No piece named \"" + pTownName + "\" in the gallery",
					Toast.LENGTH_SHORT).show();
			return;
		} // end if no piece has that name
		addPiece(piece, mPreSearchSize != null ? mPreSearchSize : new Dimension(getWidth(), getHeight()));
		pGallery.setAdapter(pGallery.getAdapter());
	} // end searchPiece

	public void autoSolvePuzzle(PieceGallery pGallery) {
		PuzzlePiece piece;
		while ((piece = pGallery.getFirstPieceInList()) != null) {
			piece.autoLock();
		}
		for (Component loosePiece : new Vector<Component>(mComponents)) {
			((PuzzlePiece) loosePiece).autoLock();
		}
		pGallery.setAdapter(pGallery.getAdapter());
		saveLockedPieces();
		checkPuzzleComplete();
	} // end autoSolvePuzzle

	public void toggleSoundEffects() {
		mPrefs.edit().putBoolean(getSoundsKey(), !areSoundsEnabled()).commit();
	}

	public boolean areSoundsEnabled() {
		return mPrefs.getBoolean(getSoundsKey(), true);
	}

	/**
	 * Loaded once from the current resolution's folder through the activity, then kept.
	 */
	public Bitmap getBitmapScaled(String pFileName) {
		Bitmap bitmap = mScaledBitmaps.get(pFileName);
		if (bitmap == null) {
			bitmap = getActivity().getBitmap(pFileName, getResolution());
			if (bitmap != null) mScaledBitmaps.put(pFileName, bitmap);
		} // end if not loaded yet
		return bitmap;
	} // end getBitmapScaled

	public void disposeBitmaps() {
		for (Bitmap bitmap : mScaledBitmaps.values()) {
			bitmap.recycle();
		}
		mScaledBitmaps.clear();
	}

	/**
	 * Scales 3 and 2 have their own folders; any other scale uses the asset root.
	 */
	public static String getScalePathForResolution(float pScale) {
		if (pScale == 3) return "scale3/";
		if (pScale == 2) return "scale2/";
		return "";
	}
}
