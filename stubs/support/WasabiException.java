/*
 * Stand-in for the Intertrust Wasabi (Marlin DRM) SDK's error type, in the package the player
 * imports it from: a failed runtime call, with its error code.
 */
package support;

public class WasabiException extends Exception {
    public final int errorCode;

    public WasabiException(int errorCode) {
        super("Wasabi error " + errorCode);
        this.errorCode = errorCode;
    }

    public static void check(int result) throws WasabiException {
        if (result != 0) {
            throw new WasabiException(result);
        }
    }
}
