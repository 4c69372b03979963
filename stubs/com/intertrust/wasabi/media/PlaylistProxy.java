/*
 * Stand-in for the Intertrust Wasabi (Marlin DRM) SDK's local playlist proxy
 * (com.intertrust.wasabi.media.PlaylistProxy, under the one-letter names the player calls): it
 * needs the native runtime, which is absent, so it cannot be made or used.
 */
package com.intertrust.wasabi.media;

import android.os.Handler;

import java.util.EnumSet;

import support.WasabiException;
import support.WasabiListener;

public class PlaylistProxy {

    /** Proxy flags. */
    public enum a {
        BLOCK_FOR_LICENSE_EXPLICIT
    }

    public enum MediaSourceType {
        DASH
    }

    public static class MediaSourceParams {
    }

    public PlaylistProxy(EnumSet<a> flags, WasabiListener listener, Handler handler) throws WasabiException {
        throw new WasabiException(com.intertrust.wasabi.jni.Runtime.ERROR_NOT_AVAILABLE);
    }

    /** Starts the proxy. */
    public void a() throws WasabiException {
        throw new WasabiException(com.intertrust.wasabi.jni.Runtime.ERROR_NOT_AVAILABLE);
    }

    /** The proxied URL of a source. */
    public String a(String url, MediaSourceType type, MediaSourceParams params) throws WasabiException {
        throw new WasabiException(com.intertrust.wasabi.jni.Runtime.ERROR_NOT_AVAILABLE);
    }

    /** Stops the proxy. */
    public void b() throws WasabiException {
        throw new WasabiException(com.intertrust.wasabi.jni.Runtime.ERROR_NOT_AVAILABLE);
    }

    /** Called once a service token is processed. */
    public void c() throws WasabiException {
        throw new WasabiException(com.intertrust.wasabi.jni.Runtime.ERROR_NOT_AVAILABLE);
    }
}
