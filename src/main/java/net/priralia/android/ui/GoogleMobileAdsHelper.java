/*
 * Builds AdMob ad requests, tells whether the app runs on an emulator or a test lab device, and
 * turns ad load error codes into text. The three static methods share no state and can be called
 * in any order.
 */
package net.priralia.android.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class GoogleMobileAdsHelper {
	/**
	 * Non-personalised ("npa" set) unless ads are allowed and personalisation is too.
	 */
	public static AdRequest getAdrequest(boolean pAllowAds, boolean pPersonalize) {
		AdRequest.Builder builder = new AdRequest.Builder();
		// Only (true, true) skips the extra; (true, false), (false, true) and (false, false) all
		// get npa set to "1".
		if (!(pAllowAds && pPersonalize)) {
			Bundle extras = new Bundle();
			extras.putString("npa", "1");
			// The bundle is tied to the AdMob adapter class, so requests served through that
			// adapter receive it.
			builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
		} // end if not personalised
		return builder.build();
	}

	/**
	 * True on an emulator or a test lab device.
	 */
	public static boolean isTestDevice(Activity pActivity) {
		// Emulator builds have a fingerprint starting with "generic", a Robolectric run's contains
		// "robolectric", and Firebase Test Lab sets the system setting firebase.test.lab to
		// "true".
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
				|| "true".equals(Settings.System.getString(pActivity.getContentResolver(), "firebase.test.lab"));
	}

	public static String getErrorMessage(int pErrorCode) {
		switch (pErrorCode) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			return "Internal error";
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			return "Invalid request";
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			return "Network error";
		case AdRequest.ERROR_CODE_NO_FILL:
			return "No fill";
		// Codes other than the four named ones keep their number in the text: 7 gives "Unknown
		// error 7".
		default:
			return "Unknown error " + pErrorCode;
		}
	}
}
