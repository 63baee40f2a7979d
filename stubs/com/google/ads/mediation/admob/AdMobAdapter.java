/** Stand-in for the AdMob mediation adapter: only a key for network extras bundles. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
