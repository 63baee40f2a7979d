package net.priralia.android.ui;

/**
 * Told by ConsentHelper whether ads may be shown, and whether they may be personalised.
 */
public interface AdInitializer {
	void initializeAds(boolean pHasPermission, boolean pHasPersonalizationConsent);
}
