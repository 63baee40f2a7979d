/*
 * Wraps Firebase Remote Config in three steps. intializeRemoteConfig gets the shared instance with
 * developer mode off, fetchConfig fetches and activates values asynchronously, and
 * getFirebaseConfigValue reads a string by key. Callers are expected to initialize first, call
 * fetchConfig next, and read values once the FirebaseConfigEnabled callback's
 * performPostFetchEvents runs. That callback fires on both success and failure, so reads after a
 * failed fetch return whatever was active before.
 */
package priralia.net.firebasesupport;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class FirebaseSupport {

    public static void fetchConfig(final Activity parentActivity, final FirebaseRemoteConfig firebaseRemoteConfig, final FirebaseConfigEnabled firebaseConfigEnabled) {
        System.err.println("FIREBASE fetchConfig");
        // Cache lifetime in seconds, one hour, so a fetch inside that window may be served from
        // the cache.
        long cacheExpiration = 3600;

        // Developer mode drops the lifetime to zero, but intializeRemoteConfig turns developer
        // mode off, so that path keeps 3600.
        if (firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        System.err.println("FIREBASE cacheExpiration is " + cacheExpiration);

        // Cached config older than cacheExpiration seconds is treated as expired,
        // so developer mode always fetches fresh values.
        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(parentActivity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            System.err.println("FIREBASE Fetch Success");
                            // The last fetch was successful. Apply it!
                            firebaseRemoteConfig.activateFetched();
                        } else {
                            System.err.println("FIREBASE Fetch Failed");
                        }
                        firebaseConfigEnabled.performPostFetchEvents();

                    }
                });
    }

    public static String getFirebaseConfigValue(FirebaseRemoteConfig config, String key) {
        String value = config.getString(key);
        System.err.println("FIREBASE: value: " + value);
        return value;
    }

    public boolean isRemoteConfigReady(FirebaseRemoteConfig config) {
        // True only when the most recent fetch succeeded; before any fetch, or after a failed
        // fetch, it is false.
        return config.getInfo().getLastFetchStatus() == FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS;
    }

    public static FirebaseRemoteConfig intializeRemoteConfig() {
        // getInstance returns a shared singleton, so the settings applied here affect every user
        // of it.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Create Remote Config settings with developer mode disabled.
        FirebaseRemoteConfigSettings remoteConfigSettings =
                new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();
        firebaseRemoteConfig.setConfigSettings(remoteConfigSettings);

        return firebaseRemoteConfig;
    }
}
