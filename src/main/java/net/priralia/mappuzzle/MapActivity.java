/*
 * Base Android activity for a map jigsaw puzzle: onCreate sets up Firebase Remote Config and posts
 * a fetch, and the view tree (piece gallery, menu, map view, optional banner) is built only once
 * the fetch reports back or throws, after which ad consent is started. Subclasses supply
 * resources, colors, ad unit ids and the game name through abstract methods. Pieces are parsed
 * once per process from a raw CSV resource into a static vector, and hiding or showing the gallery
 * flips static flags and rebuilds the whole tree via setupViews. The background bitmap is loaded
 * lazily through a memory-mapped pixel cache, with a direct asset decode used after any failure.
 */
package net.priralia.mappuzzle;

import priralia.net.firebasesupport.FirebaseConfigEnabled;
import priralia.net.firebasesupport.FirebaseSupport;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Vector;

import net.priralia.android.ui.AdInitializer;
import net.priralia.android.ui.ApplicationPanel;
import net.priralia.android.ui.ConsentHelper;
import net.priralia.android.ui.Dimension;
import net.priralia.android.ui.GoogleMobileAdsHelper;

/**
 * Abstract activity that receives the remote-config callbacks (getFirebaseConfigValue,
 * performPostFetchEvents) and is handed to ConsentHelper as the AdInitializer whose initializeAds
 * applies the consent result.
 */
@SuppressLint("NewApi")
public abstract class MapActivity extends Activity implements FirebaseConfigEnabled,
        AdInitializer {
	/**
	 * Gallery strip size in pixels before scaling; setupViews multiplies both by the
	 * GALLERY_SCALES entry and rounds, so scale 2.5 gives 288 wide (287.5 rounded) and 200 high.
	 */
	public static final int STANDARD_GALLERY_WIDTH = 115;
	public static final int STANDARD_GALLERY_HEIGHT = 80;
    /**
     * Indexed directly by ApplicationPanel.getResolution(), so resolution codes must lie in 0..6;
     * any other value throws ArrayIndexOutOfBoundsException in getGalleryScaleForResolution.
     */
    protected static final float[] GALLERY_SCALES = new float[] { 1, 1, 1, 1.5f, 2.5f, 3.5f, 2.5f };
	public static int STANDARD_TEXT_SIZE = 12;

	/**
	 * Set by cacheBackgroundToMap; once non-null, loadPuzzleBackgroundClassic re-maps this file
	 * instead of decoding the PNG again.
	 */
	private File mCachedBackgroundFile;
	private Dimension mBackgroundSize;
	private Bitmap.Config mBackgroundConfig;
	/**
	 * Byte length of the cached pixels, rowBytes times height of the decoded image; it must match
	 * mBackgroundSize and mBackgroundConfig or copyPixelsFromBuffer will not fill the bitmap.
	 */
	private long mBackgroundMapSize = 0;
	/**
	 * Consent results are kept so a later setupViews rebuild can call initializeAds again with the
	 * same answers.
	 */
	private boolean mAllowAds = false;
	private boolean mAllowPersonalizeAds = false;
	private InterstitialAd mInterstitial;
	private AdView mAdView;
	/**
	 * Set only by determineInterstitials from remote config; staying false when the fetch fails or
	 * the key is missing keeps every interstitial path off.
	 */
	private boolean mHasInterstitials = false;
	protected MapView mMapView;
	protected PieceGallery mPieceGallery;
	protected Bitmap mBackground;
	/**
	 * Static, so it is shared by all instances and survives activity recreation in the same
	 * process; loadAllPieces fills it only while it is null.
	 */
	protected static Vector<PuzzlePiece> gCompletePieceSet;
	public static int gScaledGalleryHeight;
	public static int gScaledGalleryWidth;
	/**
	 * Static, so a recreated activity starts with the gallery hidden or shown as last chosen;
	 * setupViews turns a true value into a gallery height of 0.
	 */
	public static boolean gGalleryHidden = false;
	protected LinearLayout mRootLinearLayout;
	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private FirebaseAnalytics mFirebaseAnalytics;

	/**
	 * Valid only after setupViews has created mMapView; before that this throws
	 * NullPointerException.
	 */
	public MapPanel getMapPanel() {
		return mMapView.getMapPanel();
	}
	public ColorFilter[] getColorSet() {
		return PuzzlePiece.COLOR_FILTERS_2014;
	}
	/**
	 * Stores the consent flags before loading so rebuilds can replay them; with no permission
	 * nothing is requested. mAdView must already exist, which holds because consent starts after
	 * setupViews in performPostFetchEvents.
	 */
	@Override
	public void initializeAds(boolean pHasPermission, boolean pHasPersonalizationConsent) {
		mAllowAds = pHasPermission;
		mAllowPersonalizeAds = pHasPersonalizationConsent;
		if (mAllowAds) {
			if (hasBannerAds()) {
		        AdRequest adRequest = GoogleMobileAdsHelper.getAdrequest(mAllowAds, mAllowPersonalizeAds);
		        mAdView.loadAd(adRequest);
			} // end if has banner ads
			// No hasInterstitials check is needed here because requestNewInterstitial makes it
			// itself.
			requestNewInterstitial(mAllowPersonalizeAds);
		} // end if ads are allowed
	} // end initializeAds
	public ColorFilter[] getLabelOverlayColorSet() {
		return PuzzlePiece.LABEL_COLOR_FILTERS_2014;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		System.err.println("PIECEDEBUG MapActivity.onCreate()");
		// Recycles any bitmap still held by this instance before the window is set up again.
		if (mBackground != null) {
			mBackground.recycle();
			mBackground = null;
		} // end if mBackground exists
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content view is set, which happens
		// later in setupViews; from Ice Cream Sandwich on, the action bar is hidden by
		// hideActionBarIcon instead.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBarIcon();
		// A Firebase setup failure is only logged and leaves the remote-config field unset; if
		// fetchConfig then throws, its catch still builds the UI.
		try {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
			// isDebugBuild is constant false, so developer mode is always off here.
			FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            	.setDeveloperModeEnabled(isDebugBuild())
            	.build();
			mFirebaseRemoteConfig.setConfigSettings(configSettings);
		} catch (Exception e) {
			System.err.println("Firebase not configured correctly for this app");
			System.err.println(e.getMessage());
		} // end try to set up Firebase
		// A Handler made on the main thread posts to its looper, so the fetch starts after
		// onCreate returns and the UI is built later, from performPostFetchEvents.
		new Handler().post(new Runnable() { @Override public void run() { fetchConfig(); } });
	} // end onCreate

	/**
	 * Final and constant, so subclasses cannot turn developer mode on.
	 */
	protected final boolean isDebugBuild() {
		return false;
	}

	/**
	 * Both paths end in performPostFetchEvents: FirebaseSupport gets this activity as its
	 * callback, and the catch calls it directly when the fetch throws.
	 */
	private void fetchConfig() {
		try {
			FirebaseSupport.fetchConfig(this, mFirebaseRemoteConfig, this);
		} catch (Exception e) {
			performPostFetchEvents();
		}
	} // end fetchConfig

	@Override
	public String getFirebaseConfigValue(String pKey) {
		return FirebaseSupport.getFirebaseConfigValue(mFirebaseRemoteConfig, pKey);
	} // end get FirebaseConfigValue

	@Override
	public void performPostFetchEvents() {
		// Runs once per instance: setupViews sets mMapView, so a second callback after the UI
		// exists returns at once. determineInterstitials must precede setupViews, which builds the
		// InterstitialAd only when hasInterstitials is true.
		if (mMapView != null) return;
		determineInterstitials();
		Intent intent = this.getIntent();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setupViews();
		GoogleMobileAdsHelper.isTestDevice(this);
		// For an activity launched by a search intent, the query is passed to the map view only
		// after setupViews has created it.
		if (intent != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			doMySearch(query);
		}
	    // Consent goes last, with this as the AdInitializer. initializeAds uses mAdView and
	    // mInterstitial, which exist only after setupViews.
	    ConsentHelper.initializeConsentInformation(this, this);	
	} // end performPostFetchEvents()

	public Vector<PuzzlePiece> getCompletePieceSet() {
		return gCompletePieceSet;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void hideActionBarIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().hide();
		}
	}

	/**
	 * Overridable factory; mMapView must exist first because the gallery is built around it.
	 */
	protected PieceGallery createPieceGallery(Vector<PuzzlePiece> pSet) {
		return (new PieceGallery(this, mMapView, pSet, getGalleryPieceColor()));
	}

	/**
	 * Builds or rebuilds the whole content view and is called both at startup and on every gallery
	 * hide or show. Each call makes a new MapView and PieceGallery, restores saved piece
	 * placement, lays out the tree, recreates ads and, on rebuilds, replays initializeAds.
	 */
	protected void setupViews() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Preferences private to this activity hold the saved puzzle state that loadSavedPieces
		// reads below.
		mMapView = new MapView(this, getPreferences(MODE_PRIVATE),
				getGameName(), metrics.xdpi, metrics.ydpi);
		// Does nothing after the first load in the process.
		loadAllPieces();
		mPieceGallery = createPieceGallery(gCompletePieceSet);
		mMapView.setPieceGallery(mPieceGallery);
		mPieceGallery.setSoundEffectsEnabled(mMapView.areSoundsEnabled());
		float galleryScale = getGalleryScaleForResolution();
		// Example: resolution code 4 gives scale 2.5, so height 200 and width 288.
		gScaledGalleryHeight = Math.round(galleryScale
				* STANDARD_GALLERY_HEIGHT);
		System.err.println("ScaledGalleryHeight is " + gScaledGalleryHeight);
		gScaledGalleryWidth = Math
				.round(galleryScale * STANDARD_GALLERY_WIDTH);
		// Restoring saved placement needs both the complete piece set and the new gallery.
		mMapView.loadSavedPieces(gCompletePieceSet, mPieceGallery);
		// Only the height collapses to 0; the width keeps its scaled value.
		if (gGalleryHidden) {
			gScaledGalleryHeight = 0;
		} // end if we need to hide the gallery
		doJigsawSplash();
		createLinearLayout(gScaledGalleryHeight, gScaledGalleryWidth);

		RelativeLayout relativeLayout = new RelativeLayout(this);
		// Ids 1 (banner) and 2 (root) let RelativeLayout rules refer to the views; the map rule
		// below uses the banner's id.
		mRootLinearLayout.setId(2);
		RelativeLayout.LayoutParams mapLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Ad objects are rebuilt on every call, so after a rebuild they belong to the new view
		// tree.
		relativeLayout.setBackgroundColor(getPreferredBackgroundColor());
		// The interstitial is only built here; its first load happens in initializeAds, which a
		// rebuild calls again below once ads are allowed.
		if (hasInterstitials()) {
			mInterstitial = new InterstitialAd(this);
			mInterstitial.setAdUnitId(getInterstitialPublisherId());
			mInterstitial.setAdListener(new MapPuzzleInterstitialListener());
		} // end if building interstitials
		// The banner is pinned to the bottom and the map is placed above it; without a banner the
		// map fills the parent.
		if (hasBannerAds()) {
			// Create an ad, in place of the one a rebuild leaves.
			if (mAdView != null) mAdView.destroy();
		    mAdView = new AdView(this);
		    mAdView.setId(1);
		    mAdView.setAdUnitId(getAdmobBannerPublisherId());
		    mAdView.setAdSize(AdSize.BANNER);
		    mAdView.setLayoutParams(adLayoutParams);
		    adLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    
		    relativeLayout.addView(mAdView, adLayoutParams);
		    mapLayoutParams.addRule(RelativeLayout.ABOVE, mAdView.getId());
		} // end if has banner ads
		// These params replace the galleryParams that createLinearLayout set on the root.
		relativeLayout.addView(mRootLinearLayout, mapLayoutParams);
		setContentView(relativeLayout);
		// On the first build mAllowAds is still false, so loading waits for consent; on rebuilds
		// the stored consent loads the new banner and interstitial.
		if (mAllowAds) initializeAds(mAllowAds, mAllowPersonalizeAds);
		
	}
	/**
	 * Requires mInterstitial to be non-null whenever hasInterstitials is true, which holds because
	 * setupViews builds it after determineInterstitials has run.
	 */
	private void requestNewInterstitial(boolean pPersonalize) {
		if (hasInterstitials()) {
			AdRequest adRequest = GoogleMobileAdsHelper.getAdrequest(mAllowAds, pPersonalize);
			mInterstitial.loadAd(adRequest);
		} // end if has interstitials
	}
	/**
	 * Loads the piece set once per process. The vector is assigned before reading, so an exception
	 * mid-read keeps whatever records were added, and later calls return early because it is
	 * non-null.
	 */
	private void loadAllPieces() {
		if (gCompletePieceSet != null)
			return;
		try {
			System.out.println("loadAllPieces()");
			gCompletePieceSet = new Vector<PuzzlePiece>();
			int pieceResourceId = getPieceResourceId();
			InputStream is = getResources().openRawResource(pieceResourceId);
			final BufferedReader br = new BufferedReader(
					new InputStreamReader(is));
			String pRecord;
			// Each line of the raw resource becomes one PuzzlePiece, kept in file order.
			while ((pRecord = br.readLine()) != null) {
				PuzzlePiece myPuzzlePiece = PuzzlePiece.createFromCSV(this, pRecord);
				gCompletePieceSet.add(myPuzzlePiece);
			} // while there are more records
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		} // end try to initialize
	} // end loadAllPieces
	protected float getGalleryScaleForResolution() {
		System.err.println("The resolution is "
				+ ApplicationPanel.getResolution());
		return GALLERY_SCALES[ApplicationPanel.getResolution()];
	}
	/**
	 * Loads the menu icon scaled for the current resolution
	 * @return the menu icon bitmap
	 */	
	protected final Bitmap getMenuIcon() {
		// Refreshes the static resolution before the map view scales the icon for it.
		ApplicationPanel.determineResolutionStatic(this, null, false);
		return mMapView.getBitmapScaled("threelines.png");
	} // end getMenuIcon
	/**
	 * Builds a vertical root holding a gallery row (menu area, hide toggle, piece gallery), a
	 * one-pixel bar and the map panel. Both width values derive from the menu icon, so if the icon
	 * fails to load they are 0.
	 */
	protected void createLinearLayout(int pHeight, int pWidth) {
		Bitmap lines = getMenuIcon();
		int linesWidth = 0;
		if (lines != null) {
			linesWidth = lines.getWidth();
		} // end if The icon loaded
		float galleryWeight = 2.8f;
		// The menu area is 2.8 times the icon width; a 60-pixel icon gives 168.
		int weightedWidth = (int) (linesWidth * galleryWeight);
		LinearLayout.LayoutParams linesParams = new LinearLayout.LayoutParams(
				weightedWidth, LayoutParams.FILL_PARENT);
		// pHeight is the scaled gallery height, or 0 when the gallery is hidden, which collapses
		// the row.
		LinearLayout.LayoutParams galleryParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, pHeight);
		LinearLayout.LayoutParams gallerySubParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		LinearLayout.LayoutParams mapParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mRootLinearLayout = new LinearLayout(this);
		mRootLinearLayout.setOrientation(LinearLayout.VERTICAL);

		mRootLinearLayout.setGravity(Gravity.BOTTOM);
		mRootLinearLayout.setBackgroundColor(this.getPreferredBackgroundColor());
		mRootLinearLayout.setLayoutParams(galleryParams);
		LinearLayout galleryRowLayout = new LinearLayout(this);

		galleryRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		galleryRowLayout.setBackgroundColor(getGalleryColor());

		galleryRowLayout.setLayoutParams(galleryParams);
		galleryRowLayout.setGravity(Gravity.LEFT);
		mRootLinearLayout.addView(galleryRowLayout);

		LinearLayout menuLayout = new LinearLayout(this);
		menuLayout.setLayoutParams(linesParams);
		menuLayout.setGravity(Gravity.RIGHT);

		MenuPanelView menuPanel = new MenuPanelView(this, getMenuIcon());
		menuLayout.addView(menuPanel);
		galleryRowLayout.addView(menuLayout);
		// The hide or show toggle sits between the menu and the gallery and is as wide as the
		// icon.
		galleryRowLayout.addView(new HideGalleryView(this, this), new LinearLayout.LayoutParams(linesWidth, LayoutParams.FILL_PARENT));

		LinearLayout galleryLayout = new LinearLayout(this);
		galleryLayout.setOrientation(LinearLayout.HORIZONTAL);
		galleryLayout.setBackgroundColor(getGalleryColor());
		galleryLayout.setLayoutParams(gallerySubParams);
		galleryRowLayout.addView(galleryLayout);
		galleryLayout.addView(mPieceGallery);

		LinearLayout barLayout = new LinearLayout(this);
		barLayout.setOrientation(LinearLayout.HORIZONTAL);
		barLayout.setBackgroundColor(getGalleryColor());
		barLayout.setLayoutParams(barParams);
		mRootLinearLayout.addView(barLayout);

		// The map panel is added last, so it sits below the gallery row and the bar.
		LinearLayout mapPanelLayout = new LinearLayout(this);
		mapPanelLayout.setOrientation(LinearLayout.HORIZONTAL);
		mapPanelLayout.setBackgroundColor(Color.WHITE);
		mapPanelLayout.setLayoutParams(mapParams);
		mRootLinearLayout.addView(mapPanelLayout);
		mapPanelLayout.addView(mMapView);
	}

	/**
	 * Hooks each subclass must supply; getPieceResourceId names the raw CSV that loadAllPieces
	 * parses, and the colors are used by the layouts built here.
	 */
	public abstract String getAdmobBannerPublisherId();
	public abstract String getInterstitialPublisherId();
	public abstract int getGalleryColor();
	public abstract int getGalleryPieceColor();
	public abstract int getPreferredBackgroundColor();
	public abstract int getPieceResourceId();
	public abstract int getLockId();

	/**
	 * Hook run by setupViews just before the layout is built; empty here.
	 */
	protected void doJigsawSplash() {
	}

	public abstract Point getInitialOffset();

	/**
	 * Used as the MapView's game name and as the game parameter of the high-score request.
	 */
	protected abstract String getGameName();

	/**
	 * Throws NullPointerException until loadAllPieces has created the set.
	 */
	public int getTotalPieceCount() {
		return gCompletePieceSet.size();
	}

	public void showGallery() {
		// A no-op when already shown; otherwise clears the flag, updates MapPanel.gHasButton and
		// rebuilds the views.
		if (gGalleryHidden == true) {
			gGalleryHidden = false;
			MapPanel.gHasButton = false;
			setupViews();
		} // end if the gallery is hidden
	} // end showGallery

	public void hideGallery() {
		// Mirror of showGallery: sets both static flags the other way and rebuilds, which
		// collapses the gallery height to 0.
		if (gGalleryHidden == false) {
			gGalleryHidden = true;
			MapPanel.gHasButton = true;
			setupViews();
		} // end if the gallery is hidden
	} // end hideGallery

	/**
	 * Resets the map view, then returns every piece to the gallery.
	 */
	protected void resetPuzzle() {
		mMapView.resetPuzzle(true);
		mPieceGallery.resetAll();
	} // end resetPuzzle

	/**
	 * Does nothing while the puzzle is in complete mode; otherwise resets with false and reloads
	 * saved placement so only pieces not saved return to the gallery.
	 */
	protected void cleanLoosePieces() {
		boolean isVictory = getMapPanel().isPuzzleCompleteMode();
		if (isVictory) return;
		mMapView.resetPuzzle(false);
		mPieceGallery.resetAll();
		mMapView.loadSavedPieces(gCompletePieceSet, mPieceGallery);
	} // end cleanLoosePieces

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		System.err.println("onSaveInstanceState() ");
		super.onSaveInstanceState(savedInstanceState);
	} // End onSaveInstanceState

	public void onLoadInstanceState(Bundle savedInstanceState) {
		System.err.println("onLoadInstanceState() ");
		super.onSaveInstanceState(savedInstanceState);
	} // end onLoadInstanceState
	/**
	 * Builds a menu dialog with four buttons; each dismisses the dialog before acting. The dialog
	 * is shown only while the activity is not finishing, and a failure to show is just logged.
	 */
	public void showMenuViaAlert() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Menu");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final AlertDialog alertDialog;
		Button resetButton = new Button(this);
		resetButton.setText("Reset Puzzle");
		layout.addView(resetButton);
		Button soundButton = new Button(this);
		soundButton.setText("Toggle Sounds");
		layout.addView(soundButton);
		Button cleanButton = new Button(this);
		cleanButton.setText("Clean Loose Pieces");
		layout.addView(cleanButton);
		Button showScoresButton = new Button(this);
		showScoresButton.setText("All-Time Fastest Times");
		layout.addView(showScoresButton);
		alert.setView(layout);
		alert.setPositiveButton("Back To Puzzle",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				});
		// The button listeners are set after create because they capture alertDialog, which must
		// be assigned before the anonymous classes use it.
		alertDialog = alert.create();
		resetButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				resetPuzzle();
			}
		});
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				mMapView.toggleSoundEffects();
			}
		});
		cleanButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				cleanLoosePieces();
			}
		});
		showScoresButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alertDialog.dismiss();
				showHighScores();
			}
		});
		if (isFinishing() == false) {
			try {
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			} // end try to show the dialog
		} // end if we're not finishing
	} // end showMenuViaAlert

	/**
	 * Records the map view's size before the search UI appears.
	 */
	public boolean onSearchRequested() {
		this.mMapView.setPreSearchSize();
		System.out.println("MAPPUZZLE: Search requested from Map View");
		return super.onSearchRequested();
	} // end onSearchRequested

	public void doMySearch(String query) {
		System.out.println("MapActivity: User wants to search: " + query);
		mMapView.search(query, mPieceGallery);
	} // end doMySearch

	/**
	 * Opens the all-time best-times page for this game in whatever handles ACTION_VIEW, with the
	 * game name appended unencoded; if no activity can handle it the exception is caught and a
	 * toast is shown.
	 */
	public void showHighScores() {
		try {
			String instanceName = getGameName();
			String urlStr = "http://www.puzzlescores.example/servlet/HighScore?action=getHighScorePage&scope=all-time&game="
					+ instanceName + "&duration=true";
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse(urlStr));
			startActivity(i);
		} catch (Exception e) {
			System.err.println("Unable to show high scores: " + e.getMessage());
			Toast.makeText(this, "Unable to show best times", Toast.LENGTH_SHORT).show();
		} // end try to get the high score
	} // end showHighScores
	/**
	 * Pauses the banner and lets the map view reset a completed puzzle before the superclass
	 * pause.
	 */
	public void onPause() {
		if (mAdView != null) {
			mAdView.pause();
		} // end if the ad view exists
		if (mMapView != null) {
			mMapView.resetIfComplete();
		}
		super.onPause();
	}
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		} // end if the ad view exists
	} // end onResume
	/**
	 * Frees the background pixels and the banner before the superclass destroy.
	 */
	public void onDestroy() {
		if (mBackground != null) {
			mBackground.recycle();
			System.err.println("PIECEDEBUG setting Background to null");
			mBackground = null;
		}
		if (mAdView != null) {
			mAdView.destroy();
		} // end if the ad view exists
		super.onDestroy();
	}
	public abstract boolean hasBannerAds();
	
	/**
	 * On the not-loaded path the map view gets doneWithInterstitial at once; on the shown path it
	 * gets it from the listener when the ad closes or leaves the app.
	 */
	public void showInterstitial() {
		if (hasInterstitials()) showAdMobInterstitial();
	}
	/**
	 * Each close or exit to another app tells the map view the ad is over and preloads the next
	 * one with the stored personalization consent.
	 */
	private class MapPuzzleInterstitialListener extends AdListener {
		@Override public void onAdClosed() {
			String className = this.getClass().getName();
			System.err.println(className + " :Ads: onAdClosed()");
			mMapView.doneWithInterstitial();
			requestNewInterstitial(mAllowPersonalizeAds);
		} // end onAdClosed
		/**
		 * A failed load is only logged; the next request comes on the next close, exit or
		 * not-loaded show.
		 */
		@Override public void onAdFailedToLoad(int errorCode) {
			System.err.println(":Ads: Ad Failed to Load! Error Code: " + errorCode + " : " + GoogleMobileAdsHelper.getErrorMessage(errorCode));
		} // end onAdFailedToLoad
		@Override public void onAdLeftApplication() {
			String className = this.getClass().getName();
			System.err.println(className + " :Ads: onAdLeftApplication()");
			mMapView.doneWithInterstitial();
			requestNewInterstitial(mAllowPersonalizeAds);
		} // end on AdLeftApplication
		@Override public void onAdLoaded() {
			String className = this.getClass().getName();
			System.err.println(className + " :Ads: onAdLoaded called. Probably a pre-loaded ad that will be ready");
		} // end onAdLoaded
		@Override public void onAdOpened() {
			String className = this.getClass().getName();
			System.err.println(className + ":Ads:  onAdOpened called.");
			super.onAdOpened();
		} // end onAdOpened
	}
	private void showAdMobInterstitial() {
		if(mInterstitial.isLoaded()) {
			mInterstitial.show();
		} else {
			System.err.println(":Ads: Interstitial not loaded, so call doneWithInterstitial");
			mMapView.doneWithInterstitial();
			requestNewInterstitial(mAllowPersonalizeAds);

		} // end if the interstitial is loaded or not
	} // end showAdMobInterstitial
	/**
	 * Syncs the gallery's click sounds with the map view's current setting.
	 */
	public void setGallerySounds() {
		mPieceGallery.setSoundEffectsEnabled(mMapView.areSoundsEnabled());
	}
	public String getScalePathForResolution(float scale) {
		return MapPanel.getScalePathForResolution(scale);
	}
	public abstract float getScaleForResolution();
	public float getBaseTextSize() {
		return STANDARD_TEXT_SIZE;
	}
	public Bitmap getPuzzleBackground() {
		return mMapView.getPuzzleBackground();
	}
	/**
	 * Decodes the JPEG as RGB_565 (2 bytes a pixel) and asks for a mutable result through
	 * inMutable.
	 */
	public void loadBackground2017() {
		try {
			AssetManager assets = getAssets();
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inMutable = true;
		    float scale = getScaleForResolution();
		    final String scalePath = getScalePathForResolution(scale);
		    InputStream in = assets.open(scalePath + "puzzlebackground.jpg");
		    mBackground = BitmapFactory.decodeStream(in, null, options);
		    in.close();
		    System.err.println("DBG Bitmap. The mutable of mBackground is  " + mBackground.isMutable() + " byteCount:" + mBackground.getByteCount()
		    		+ " config is " + mBackground.getConfig());
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // end loadBackground2017
	/**
	 * Round-trips the pixels through a memory-mapped file on external storage to get a new bitmap
	 * of the same size and config. On an IOException before the new bitmap is made, it returns the
	 * input bitmap.
	 */
	public static Bitmap convertToMutableA(Bitmap immutable) {
		Bitmap result = null;
	    Bitmap mutableBitmap = immutable;
		File out = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp") ;
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(out, "rw");
			int width = immutable.getWidth();
			int height = immutable.getHeight();
			Bitmap.Config type = immutable.getConfig();
			FileChannel channel = raf.getChannel(); 
			// The mapping is exactly rowBytes times height, the byte count copyPixelsToBuffer
			// writes; a 100x50 ARGB_8888 image gives 400 times 50, 20000 bytes.
			MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, immutable.getRowBytes()*height); 
			immutable.copyPixelsToBuffer(map); 
			immutable.recycle(); 
			// The source is recycled and a collection requested so its pixels can be freed before
			// the copy is allocated.
			System.gc();
			result = Bitmap.createBitmap(width, height, type); 
			mutableBitmap = result;
			// copyPixelsToBuffer advanced the position to the end, so it is rewound before reading
			// back.
			map.position(0); 
			result.copyPixelsFromBuffer(map); 
			channel.close(); 
			raf.close(); 
			out.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try { if (raf != null) raf.close(); } catch (IOException closeError) { }
			out.delete();
		}
		System.err.println("DBG Bitmap. About to return an image: " + mutableBitmap.isMutable());
		return mutableBitmap;
	} // end convertToMutableA
	/**
	 * Asks the decoder for a mutable bitmap on Honeycomb and later; when the result is still
	 * immutable it is copied through the cache file.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static Bitmap decodeMutableBitmapFromResourceId(Context context, int resId) {
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			options.inMutable = true;
		} // end if we chould consider mutable
	    Bitmap result = BitmapFactory.decodeResource(context.getResources(), resId, options);
	    if (result.isMutable()) return result;
	    return convertToMutable(context,result);
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap convertToMutable(Context context, Bitmap immutable) {
        int width = immutable.getWidth();
        int height = immutable.getHeight();
        Bitmap.Config type = immutable.getConfig();
        File outputDir = context.getCacheDir();
	    //this is the file going to use temporally to save the bytes. 
	    // This file will not be a image, it will store the raw image data.
	    File file = null;
	    RandomAccessFile randomAccessFile = null;
	    Bitmap mutableBitmap = null;
	    try
	    {

	        // The time-based prefix is well over the three characters createTempFile needs; the
	        // null suffix gives the default temp suffix.
	        file = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);
	        
	        //Open an RandomAccessFile
	        file.deleteOnExit();
	        randomAccessFile = new RandomAccessFile(file, "rw");
	    
	        //Copy the byte to the file
	        FileChannel channel = randomAccessFile.getChannel(); 
	        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, immutable.getRowBytes()*height); 
	        immutable.copyPixelsToBuffer(map); 
	        //recycle the source bitmap, this will be no longer used. 
	        immutable.recycle(); 
	        
	        // Create a new bitmap to load the bitmap again.
	        mutableBitmap = Bitmap.createBitmap(width, height, type); 
	        // Rewinds the buffer, since copyPixelsToBuffer left its position at the end.
	        map.position(0); 
	        //load it back from temporary 
	        mutableBitmap.copyPixelsFromBuffer(map); 
	        //close the temporary file and channel , then delete that also
	        channel.close(); 
	        randomAccessFile.close(); 
	        file.delete();
	    }
	    catch (Exception e)
	    {
	        System.err.println("DBG Exception: " + e.getMessage());
	        e.printStackTrace();
	        mutableBitmap = null;
	    }
	    finally 
	    {
	        try { if (randomAccessFile != null) randomAccessFile.close(); } catch (IOException closeError) { }
	        if (file != null) file.delete();
	    }
	    return mutableBitmap;
	} // end convertToMutable
	/**
	 * Always uses the mapped-cache path, which itself falls back on failure.
	 */
	public void loadPuzzleBackground() {
		loadPuzzleBackgroundClassic();
	} // end loadPuzzleBackground
	/**
	 * Uses a process-wide cache: the first call decodes the PNG into a temp file via
	 * cacheBackgroundToMap, and later calls only re-map that file into a new bitmap of the config
	 * that the decoder gave. The cached bytes match mBackgroundSize and that config's rows: ARGB_4444
	 * is asked for, but newer decoders give ARGB_8888. For example, 1024x768 at 2 bytes a pixel
	 * gives rowBytes 2048 and 1,572,864 mapped bytes. Any exception sets the static flag,
	 * so every later load in the process goes through loadPuzzleBackgroundAlex.
	 */
	public void loadPuzzleBackgroundClassic() {
		System.err.println("DBG loadPuzzleBackground() , gLoadBackgroundViaMapFailed = " + gLoadBackgroundViaMapFailed);
		// The flag is static, so after one mapped load fails, every later load in the process goes
		// straight to the fallback.
		if (gLoadBackgroundViaMapFailed) {
			System.err.println("DBG Need to call loadPuzzleBackgroundAlex");
			loadPuzzleBackgroundAlex();
			return;
		} // end if the background loading with map failed
		if (mBackground != null) {
			mBackground.recycle();
			mBackground = null;
		} // end if the background image exists
		RandomAccessFile raf = null;
		FileChannel channel = null;
		MappedByteBuffer map = null;
		try {
			System.err.println("About to load the map via a MappedByteBuffer");
			// Only the first call decodes and caches, getting back the fresh mapping; later calls
			// leave map null and re-map the cached file.
			if (mCachedBackgroundFile == null) {
				map = cacheBackgroundToMap();
			} // end if the map didn't already get created
			// A null return from caching also lands here; if the file or size fields were not set,
			// this or createBitmap throws and the catch takes the fallback.
			if (map == null) {	
				raf = new RandomAccessFile(mCachedBackgroundFile, "rw");
			    channel = raf.getChannel(); 
			    // Mapping the same length reuses the file the first mapping already grew to
			    // mBackgroundMapSize bytes.
			    map = channel.map(FileChannel.MapMode.READ_WRITE, 0, mBackgroundMapSize);
			} // end if we have a map
			mBackground = Bitmap.createBitmap(mBackgroundSize.getWidth(), 
					mBackgroundSize.getHeight(), 
					mBackgroundConfig);
			// Needed even for the fresh mapping, whose position copyPixelsToBuffer left at the
			// end.
			map.position(0);
			mBackground.copyPixelsFromBuffer(map);
			if (channel != null) channel.close(); 
			if (raf != null) raf.close(); 
		} catch (Exception e) {
			try { if (raf != null) raf.close(); } catch (IOException closeError) { }
			// Sets the static flag first so the fallback and every later call skip the mapped
			// path.
			gLoadBackgroundViaMapFailed = true;
			loadPuzzleBackgroundAlex();
		}
		System.err.println("The puzzle background width: " + mBackground.getWidth());
	} // end loadPuzzleBackgroundClassic
	private static boolean gLoadBackgroundViaMapFailed = false;
	@SuppressLint("NewApi")
	public void loadPuzzleBackgroundAlex() {
		// Resolution code 2 only reads the PNG's bounds and, when no bitmap exists, creates an
		// empty ARGB_4444 bitmap of that size; the image itself is not drawn. Other codes use
		// loadPuzzleBackgroundOther.
		if (ApplicationPanel.getResolution() == 2) {
			try {
				AssetManager assets = getAssets();
			    float scale = getScaleForResolution();
			    final String scalePath = getScalePathForResolution(scale);
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
			    options.inTempStorage = new byte[4096];
			    if (mBackground == null) { 
				    BitmapFactory.Options tempOptions = new BitmapFactory.Options();
				    tempOptions.inJustDecodeBounds = true;
				    // Only the bounds are decoded; the size comes back in tempOptions
				    InputStream in = assets.open(scalePath + "puzzlebackground.png");
				    BitmapFactory.
				    		decodeStream(in
				    		, null, tempOptions);
				    in.close();
				    mBackground = Bitmap.createBitmap(tempOptions.outWidth, 
				    		tempOptions.outHeight, Bitmap.Config.ARGB_4444);
			    } // end if the background has no size
			    Canvas c = new Canvas(mBackground);
			    c.drawColor(Color.TRANSPARENT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadPuzzleBackgroundOther();
		} // end if we know the resolution
	} // end loadPuzzleBackgroundAlex
	@SuppressLint("NewApi")
	public void loadPuzzleBackgroundOther() {
		try {
			AssetManager assets = getAssets();
		    float scale = getScaleForResolution();
		    final String scalePath = getScalePathForResolution(scale);
		    BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		    options.inTempStorage = new byte[4096];
		    InputStream in = assets.open(scalePath + "puzzlebackground.png");
		    Bitmap tempMap = BitmapFactory.
		    		decodeStream(in
		    		, null, options);
		    in.close();
		    if (mBackground == null) { 
			    mBackground = Bitmap.createBitmap(tempMap.getWidth(), 
			    		tempMap.getHeight(), Bitmap.Config.ARGB_4444);
		    } // end if the background has no size
		    Canvas c = new Canvas(mBackground);
		    c.drawColor(getPreferredBackgroundColor());
		    c.drawBitmap(tempMap, 0, 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	} // end loadPuzzleBackgroundOther
	/**
	 * Lazy accessor: the first call loads, later calls return the same bitmap until onCreate or
	 * onDestroy recycles it.
	 */
	public Bitmap getBackgroundImage() {
		if (mBackground == null) {
			loadPuzzleBackground();
		}
		return mBackground;
	} // end getBackgroundImage
	public void unlockAllPieces() {
		// Requires the piece set to be loaded first.
		for (int index = 0; index < gCompletePieceSet.size(); index++ ) {
			PuzzlePiece tempPiece = gCompletePieceSet.get(index);
			tempPiece.unlock();
		} // end for each game piece
	} // end unlockAllPieces()
	public void handleMenu() {
		showMenuViaAlert();

	} // end handleMenu
	
	
	public boolean hasInterstitials() {
		return mHasInterstitials;
	}
	/**
	 * Maps a resolution code to an asset folder; 3 reads nexus_bitmaps/ plus the name, and 0 or
	 * any unlisted code reads hdpi_assets/.
	 */
	protected Bitmap getBitmap(String pImageName, int pGraphicResolution) {
		Bitmap retMe = null;
		if (pGraphicResolution == 0) {
			retMe = getAssetPathBitmap(pImageName, "hdpi_assets/");
		} else if (pGraphicResolution == 3) {
			retMe = getAssetPathBitmap(pImageName, "nexus_bitmaps/");
		} else if (pGraphicResolution == 4) {
			retMe = getAssetPathBitmap(pImageName, "htc_one_bitmaps/");
		}  else if (pGraphicResolution == 5) {
			retMe = getAssetPathBitmap(pImageName, "quad_hd_bitmaps/");
		}  else if (pGraphicResolution == 6) {
			retMe = getAssetPathBitmap(pImageName, "nexus_10_bitmaps/");
		} else if (pGraphicResolution == 1) {
			retMe = getAssetPathBitmap(pImageName, "ldpi_assets/");
		} else if (pGraphicResolution == 2) {
			retMe = getAssetPathBitmap(pImageName, "mdpi_assets/");
		} else {
			retMe = getAssetPathBitmap(pImageName, "hdpi_assets/");
		} // end if we need to check resolution
		return retMe;
	}
	public Bitmap getAssetPathBitmap(String pImageFileName, String pPath) {		
		// A null or blank name returns null without touching assets.
		if (pImageFileName == null || pImageFileName.trim().equals("")) return null;
		AssetManager assets = getAssets();
		String myPath = pPath + pImageFileName;
		Bitmap retMe = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			retMe = BitmapFactory.decodeStream(assets.open(myPath), null, options);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return retMe;
	} // end getAssetPathBitmap
	/**
	 * As side effects this sets mBackgroundSize, mBackgroundConfig, mCachedBackgroundFile and mBackgroundMapSize,
	 * which loadPuzzleBackgroundClassic needs for later re-maps. A mapping stays valid after its
	 * channel is closed, so returning map after the close is allowed. Any failure returns null.
	 */
	public MappedByteBuffer cacheBackgroundToMap() {
		System.err.println("DBG cacheBackgroundToMap()");
		RandomAccessFile raf = null;
		FileChannel channel = null;
		try {
			System.err.println("DBG cacheBackgroundToMap(), in try");
			AssetManager assets = getAssets();
			System.err.println("DBG cacheBackgroundToMap(), assets retrieved");
		    float scale = getScaleForResolution();
		    final String scalePath = getScalePathForResolution(scale);
		    System.err.println("DBG cacheBackgroundToMap(), scalePath is " + scalePath);
		    int resolution = ApplicationPanel.getResolution();
		    System.err.println("DBG cacheBackgroundToMap(), Resolution value is " + resolution);
		    
	    	BitmapFactory.Options options = new BitmapFactory.Options();
	    	// The decoder may ignore the requested config, so the config actually produced is read
	    	// back below and stored.
	    	options.inPreferredConfig = Bitmap.Config.ARGB_4444;
	    	options.inTempStorage = new byte[4096];
	    	InputStream in = assets.open(scalePath + "puzzlebackground.png");
	    	Bitmap tempImg = BitmapFactory.decodeStream(in
	    		, null, options);
	    	in.close();
		    System.err.println("Img In is " + tempImg.getWidth());

			int myWidth = tempImg.getWidth();
			int myHeight = tempImg.getHeight();
			// These fields must be set before the mapping so later re-maps rebuild a bitmap of the
			// same shape.
			mBackgroundSize = new Dimension(myWidth, myHeight);
			mBackgroundConfig = tempImg.getConfig();
			File outputDir = this.getCacheDir();
			mCachedBackgroundFile = File.createTempFile(Long.toString(System.currentTimeMillis()), null, outputDir);
			mCachedBackgroundFile.deleteOnExit();
	        raf = new RandomAccessFile(mCachedBackgroundFile, "rw");
	        channel = raf.getChannel(); 
	        // Uses the decoded image's real rowBytes, so padding and the actual config are
	        // included; a READ_WRITE mapping grows the file to this length.
	        mBackgroundMapSize = tempImg.getRowBytes() * myHeight;
	        MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, mBackgroundMapSize);
	        tempImg.copyPixelsToBuffer(map); 
	        // The pixels now live in the file, so the decoded image can be freed.
	        tempImg.recycle();
	        if (channel != null) channel.close(); 
	        if (raf != null) raf.close(); 
	        return map;
		} catch (Exception e) {
			// On failure some fields may already be set; loadPuzzleBackgroundClassic handles the
			// null return.
			e.printStackTrace();
			try { if (raf != null) raf.close(); } catch (IOException closeError) { }
		}
		return null;
	} // end cacheback
	public void determineInterstitials() {
		try {
			System.err.println("FIREBASE: MapActivity.determineInterstitials");
			// Only the value true, in any case, enables interstitials; a null value throws inside
			// the try and leaves the flag as it was. The flag is never set back to false.
			String interstitials = getFirebaseConfigValue("map_puzzle_interstitials");
			System.err.println("FIREBASE: map_puzzle_interstitials value: " + interstitials);
			if (interstitials.equalsIgnoreCase("true")) {
				mHasInterstitials = true;
			}
		} catch (Exception e) {		
		}
		System.err.println("FIREBASE:  mHasInterstitials: " + mHasInterstitials);
	} // end determineInterstitials()
	/**
	 * Hook for subclasses; labels are not bold by default.
	 */
	public boolean isLabelTextBold() {
		return false;
	}
	/**
	 * Empty hook for subclasses.
	 */
	protected void selectImage() {
		
	} // end selectImage
} // end class MapActivity
