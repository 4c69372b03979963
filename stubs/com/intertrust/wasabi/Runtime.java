/*
 * Stand-in for the Intertrust Wasabi (Marlin DRM) SDK's runtime properties
 * (com.intertrust.wasabi.Runtime, under the one-letter names the player calls): the native
 * runtime is absent, so setting or reading a property fails.
 */
package com.intertrust.wasabi;

import support.WasabiException;

public class Runtime {

    public enum Property {
        ROOTED_OK, NEMO_DEVICE_ID
    }

    /** Sets a property. */
    public static void a(Property property, Object value) throws WasabiException {
        throw new WasabiException(com.intertrust.wasabi.jni.Runtime.ERROR_NOT_AVAILABLE);
    }

    /** Reads a property. */
    public static Object a(Property property) throws WasabiException {
        throw new WasabiException(com.intertrust.wasabi.jni.Runtime.ERROR_NOT_AVAILABLE);
    }
}
