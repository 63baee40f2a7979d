/*
 * Checks the activity's ad handling: remote config turning interstitials on or off, consent
 * reaching initializeAds, the banner's place in the window, ads being asked for again after the
 * gallery is hidden, and MassMapActivity having no banner. Each test starts its map through the
 * harness, and the remote config defaults and consent status it sets are cleared afterwards.
 */
package net.priralia.mappuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;

import net.priralia.android.ui.ApplicationPanel;
import net.priralia.masspuzzle.MassMapActivity;
import net.priralia.masspuzzle.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AdsTest extends ActivityHarness {
	/** Another map, answered as MassMapActivity answers; no banner, interstitials left to remote config. */
	public static class OtherMap extends MapActivity {
		/**
		 * Indexed by ApplicationPanel's resolution code, 0 to 6: codes 0 to 3 give 0.39 and codes
		 * 4 to 6 give 1.
		 */
		private static final float[] SCALES = { 0.39f, 0.39f, 0.39f, 0.39f, 1f, 1f, 1f };
		/**
		 * Boxed, so a test can tell a call that never came (null) from a false answer.
		 */
		Boolean permission, personalised;
		@Override public void initializeAds(boolean pPermission, boolean pPersonalised) {
			permission = pPermission;
			personalised = pPersonalised;
			// Records the arguments, then passes them on so the activity's own ad handling still
			// runs.
			super.initializeAds(pPermission, pPersonalised);
		}
		@Override public String getAdmobBannerPublisherId() { return "YOUR_ADMOB_BANNER_ID"; }
		@Override public String getInterstitialPublisherId() { return "YOUR_ADMOB_INTERSTITIAL_ID"; }
		@Override public int getGalleryColor() { return MassMapActivity.gGalleryColor; }
		@Override public int getGalleryPieceColor() { return MassMapActivity.gGalleryPieceOutlineColor; }
		@Override public int getPreferredBackgroundColor() { return MassMapActivity.MAP_COLOR; }
		@Override public int getPieceResourceId() { return R.raw.pieces_6000; }
		@Override public int getLockId() { return R.raw.lock; }
		@Override public Point getInitialOffset() { return new Point(1450, 250); }
		@Override protected String getGameName() { return "masspuzzle"; }
		@Override public boolean hasBannerAds() { return false; }
		@Override public float getScaleForResolution() { return SCALES[ApplicationPanel.getResolution()]; }
		@Override public String getScalePathForResolution(float pScale) { return "scale6000x39/"; }
	}

	public static class BannerMap extends OtherMap {
		@Override public boolean hasBannerAds() { return true; }
	}

	@After
	public void resetStandIns() {
		// FirebaseRemoteConfig and ConsentInformation come from getInstance and outlive the
		// activity, so their settings are reset after each test.
		FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>emptyMap());
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.UNKNOWN);
	}

	private <T extends MapActivity> T startMap(Class<T> pClass) {
		return start(new Intent(RuntimeEnvironment.getApplication(), pClass), pClass);
	}

	private static void interstitials(String pValue) {
		// Given as the key's default, which remote config returns when nothing has been fetched;
		// set it before startMap.
		FirebaseRemoteConfig.getInstance().setDefaults(Collections.<String, Object>singletonMap("map_puzzle_interstitials", pValue));
	}

	@Test
	public void remoteConfigTrueInAnyCaseTurnsInterstitialsOn() {
		// Capitals on purpose: the test expects "TRUE" to count as true.
		interstitials("TRUE");
		OtherMap map = startMap(OtherMap.class);
		assertTrue(map.hasInterstitials());
		assertNotNull(map.mMapView);
	}

	@Test
	public void remoteConfigFalseLeavesInterstitialsOff() {
		interstitials("false");
		assertFalse(startMap(OtherMap.class).hasInterstitials());
	}

	@Test
	public void consentAllowsAdsPersonalisedOnlyWithPersonalisedConsent() {
		// With the status left UNKNOWN, ConsentHelper passes true for permission and false for
		// personalisation.
		OtherMap map = startMap(OtherMap.class);
		assertEquals(true, map.permission);
		assertEquals(false, map.personalised);
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).setConsentStatus(ConsentStatus.PERSONALIZED);
		// A new activity, started after the status changes, reads the new status.
		map = startMap(OtherMap.class);
		assertEquals(true, map.permission);
		assertEquals(true, map.personalised);
	}

	@Test
	public void aBannerMapShowsItsAdBelowTheMapAtTheWindowsBottom() {
		BannerMap map = startMap(BannerMap.class);
		View window = map.getWindow().getDecorView();
		AdView ad = (AdView) find(window, AdView.class);
		assertNotNull(ad);
		View root = map.mRootLinearLayout;
		assertEquals(2, root.getId());
		int[] adAt = new int[2], rootAt = new int[2];
		ad.getLocationInWindow(adAt);
		root.getLocationInWindow(rootAt);
		assertTrue(ad.getHeight() > 0 && root.getHeight() > 0);
		// The ad's top must be at or below the root layout's bottom, and its bottom must meet the
		// window's bottom exactly.
		assertTrue(adAt[1] >= rootAt[1] + root.getHeight());
		assertEquals(window.getHeight(), adAt[1] + ad.getHeight());
	}

	@Test
	public void hidingTheGalleryAsksAgainForAdsForTheRebuiltViews() {
		BannerMap map = startMap(BannerMap.class);
		// Cleared so that only a call made during hideGallery can set it back to true.
		map.permission = null;
		map.hideGallery();
		assertEquals(true, map.permission);
	}

	@Test
	public void massMapActivityHasNoAdView() {
		assertNull(find(start().getWindow().getDecorView(), AdView.class));
	}
}
