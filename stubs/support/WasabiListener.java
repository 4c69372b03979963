/*
 * Stand-in for the Intertrust Wasabi (Marlin DRM) SDK's listener, in the package the player
 * imports it from.
 */
package support;

public interface WasabiListener {
    void onErrorNotification(int error, String errorString);
}
