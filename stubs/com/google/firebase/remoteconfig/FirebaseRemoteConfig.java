/** Stand-in for Firebase Remote Config: no server; fetches bring nothing new, values come from the defaults. */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    public static final int LAST_FETCH_STATUS_SUCCESS = -1;
    public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private int lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;
    private Map<String, Object> defaults = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings, lastFetchStatus);
    }

    /**
     * Unlike Firebase, which fetches from the server asynchronously, this marks success at once
     * and returns an already complete task.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        lastFetchStatus = LAST_FETCH_STATUS_SUCCESS;
        return new Task<>(true);
    }

    /**
     * Always false, so fetched values never replace the defaults.
     */
    public boolean activateFetched() {
        return false;
    }

    public void setDefaults(Map<String, Object> defaults) {
        this.defaults = new HashMap<>(defaults);
    }

    public String getString(String key) {
        return defaults.containsKey(key) ? String.valueOf(defaults.get(key)) : "";
    }
}
