package net.priralia.android.ui;

import android.app.Activity;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

/**
 * Asks the consent service for the user's answer and hands it on: ads are allowed, and
 * personalised only with personalised consent.
 */
public class ConsentHelper {
	public static void initializeConsentInformation(Activity pActivity, AdInitializer pAdInitializer) {
		ConsentStatus status = ConsentInformation.getInstance(pActivity).getConsentStatus();
		pAdInitializer.initializeAds(true, status == ConsentStatus.PERSONALIZED);
	}
}
