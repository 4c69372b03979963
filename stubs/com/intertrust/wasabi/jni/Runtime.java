/*
 * Stand-in for the Intertrust Wasabi (Marlin DRM) SDK's native runtime
 * (com.intertrust.wasabi.jni.Runtime): the native DRM library is absent, so the runtime never
 * initialises or personalises, holds no licence and takes no service token: every call answers
 * with a failure code.
 */
package com.intertrust.wasabi.jni;

public class Runtime {
    /** The code every call answers with: the native runtime is not loaded. */
    public static final int ERROR_NOT_AVAILABLE = -1;

    public static int initializeEx(String dir, String options) {
        return ERROR_NOT_AVAILABLE;
    }

    public static boolean isPersonalized() {
        return false;
    }

    public static int personalize(String token) {
        return ERROR_NOT_AVAILABLE;
    }

    public static int checkLicense(String contentId) {
        return ERROR_NOT_AVAILABLE;
    }

    public static int processServiceToken(String token) {
        return ERROR_NOT_AVAILABLE;
    }
}
