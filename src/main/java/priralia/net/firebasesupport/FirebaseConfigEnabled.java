/*
 * Contract for a caller that reads config values and reacts once fetchConfig completes.
 */
package priralia.net.firebasesupport;

public interface FirebaseConfigEnabled {
    String getFirebaseConfigValue(String key);
    void performPostFetchEvents();
}
