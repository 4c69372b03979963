/*
 * Runs a plugin class that is loaded at run time from a file and reached only through reflection.
 * startUp builds a class loader for the file, loads the class into pluginClass and then calls the
 * plugin's own startUp; pluginClass is the only state, and every other method reads it. Each of
 * those methods checks pluginClass first, forwards its arguments under a plugin method name, and
 * turns a missing class or a failed call into a fixed fallback or status code. Calls made before a
 * class is loaded therefore do nothing and return those fallbacks.
 */
package com.ralredor.c.plugin;

import android.content.Context;
import android.util.Log;

import com.ralredor.loader.PluginLoaderUtil;
import com.ralredor.loader.ReflectionHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls static methods of the loaded plugin class by name through reflection, with a null
 * receiver. Every Throwable from such a call is logged and swallowed, and the method then returns
 * its fallback value.
 */
class PluginBridge {
    /**
     * Tag for every log entry here; each entry has an empty message, so the logged throwable
     * carries the detail.
     */
    private static final String LOG_TAG = PluginBridge.class.getSimpleName();
    /**
     * Null until loadPluginClass succeeds. Nothing in this class sets it back to null, so shutDown
     * leaves it usable by later calls.
     */
    private Class pluginClass;

    /**
     * Only ClassNotFoundException is caught. On that exception or a null loader, pluginClass keeps
     * its previous value.
     */
    void loadPluginClass(ClassLoader classLoader) {
        if (classLoader != null) {
            try {
                // The class name is fixed, so the plugin file must contain a class of exactly this
                // name for any later call to reach the plugin.
                pluginClass = classLoader.loadClass("com.ralredor.plugin.LivePlugin_1");
            } catch (ClassNotFoundException e) {
                // Logged only; the caller finds out through pluginClass, which startUp checks
                // next.
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void initParams(Map<String, String> params) {
        if (pluginClass != null) {
            try {
                // The map is the single argument and reaches the plugin as given; a null map is
                // not replaced here, unlike the map in showSplashAd.
                ReflectionHelper.invokeMethod(null, pluginClass, "initParams", params);
            } catch (Throwable throwable) {
                Log.e(LOG_TAG, "", throwable);
            }
        }
    }

    void addParams(String key, String value) {
        if (pluginClass != null) {
            try {
                // Key and value are forwarded as they are, null included, whereas the title
                // arguments further down are replaced by an empty string.
                ReflectionHelper.invokeMethod(null, pluginClass, "addParams", key, value);
            } catch (Throwable throwable) {
                Log.e(LOG_TAG, "", throwable);
            }
        }
    }

    void setDebug(boolean debug) {
        if (pluginClass != null) {
            try {
                // The boolean is boxed to a Boolean when passed to the reflection helper.
                ReflectionHelper.invokeMethod(null, pluginClass, "setDebug", debug);
            } catch (Throwable throwable) {
                Log.e(LOG_TAG, "", throwable);
            }
        }
    }

    // 0 = started, -1 = plugin file missing, -2 = plugin class not loaded, -4 = startUp failed
    int startUp(Context context, String path, File pluginFile) {
        // Starts at 0 and is overwritten by at most one failure code, so the first stage that
        // fails decides the result.
        int result = 0;

        // -1 also covers a null file, so no class loader is ever built for a missing file.
        if (pluginFile == null || !pluginFile.exists()) {
            result = -1;
        } else {
            // A new loader is built on every startUp call from the context and the file.
            ClassLoader loader = PluginLoaderUtil.createClassLoader(context, pluginFile);
            loadPluginClass(loader);
            // Also covers a null loader, since loadPluginClass then leaves pluginClass as it was.
            // If an earlier startUp already loaded a class and this load fails, that earlier class
            // is still set, so the code goes on to call its startUp.
            if (pluginClass == null) result = -2;
            else {
                try {
                    // The plugin never receives a null path.
                    if (path == null) path = "";
                    // The plugin's return value is discarded, so only a thrown failure changes the
                    // code.
                    ReflectionHelper.invokeMethod(null, pluginClass, "startUp", context, path);
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "", e);
                    // startUp uses -4 for a failed call, while the channel methods below use -3.
                    result = -4;
                }
            }
        }

        // Single exit point, so every path reports exactly one code.
        return result;
    }


    void shutDown() {
        if (pluginClass != null) {
            try {
                // Takes no arguments and ignores any return. pluginClass stays set afterwards, so
                // later calls still reach the plugin.
                ReflectionHelper.invokeMethod(null, pluginClass, "shutDown");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void setTrackParams(Map<String, String> trackParams) {
        if (pluginClass != null) {
            try {
                // Forwarded as is, null included.
                ReflectionHelper.invokeMethod(null, pluginClass, "setTrackParams", trackParams);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void setCustomChannelStreams(Map<String, List<String>> streams) {
        if (pluginClass != null) {
            try {
                // The nested map is passed as given; nothing here copies or checks it.
                ReflectionHelper.invokeMethod(null, pluginClass, "setCustomChannelStreams", streams);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Returns 0 when the call went through, -2 without a plugin class and -3 if the call threw.
     * The plugin's own return value is ignored, and the same holds for playChannel and
     * playTimeShiftChannel.
     */
    int loadChannel(String title) {
        int result = 0;

        if (pluginClass == null) result = -2;
        else {
            try {
                // The null check sits inside the try, but replacing a reference cannot throw, so
                // only the reflective call can lead to -3.
                if (title == null) title = "";
                ReflectionHelper.invokeMethod(null, pluginClass, "loadChannel", title);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                result = -3;
            }
        }

        return result;
    }

    int playChannel(String title) {
        int result = 0;

        if (pluginClass == null) result = -2;
        else {
            try {
                if (title == null) title = "";
                // Same null-to-empty rule as loadChannel.
                ReflectionHelper.invokeMethod(null, pluginClass, "playChannel", title);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                result = -3;
            }
        }

        return result;
    }

    int playTimeShiftChannel(String title, long offset) {
        int result = 0;

        if (pluginClass == null) result = -2;
        else {
            try {
                if (title == null) title = "";
                // The offset is boxed to a Long and follows the title as the second argument.
                ReflectionHelper.invokeMethod(null, pluginClass, "playTimeShiftChannel", title, offset);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                result = -3;
            }
        }

        return result;
    }


    int changeStreamByIndex(int index) {
        int result = 0;

        if (pluginClass == null) result = -2;
        else {
            try {
                // Unlike loadChannel, this returns the plugin's own value. A null result fails
                // unboxing and becomes -3.
                result = (Integer) ReflectionHelper.invokeMethod(null, pluginClass, "changeStreamByIndex", index);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                // Covers a throwing plugin and a return that is not an Integer. A plugin that
                // itself returns -2 or -3 cannot be told apart from these codes.
                result = -3;
            }
        }

        return result;
    }


    void stopChannel() {
        if (pluginClass != null) {
            try {
                // Takes no arguments and ignores any return, like stopPlay below.
                ReflectionHelper.invokeMethod(null, pluginClass, "stopChannel");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void stopPlay() {
        if (pluginClass != null) {
            try {
                ReflectionHelper.invokeMethod(null, pluginClass, "stopPlay");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void onPrepared() {
        if (pluginClass != null) {
            try {
                // Takes no arguments and ignores any return; a failure only shows up in the log.
                ReflectionHelper.invokeMethod(null, pluginClass, "onPrepared");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Forwards to the plugin's "onError". A null return fails unboxing and is only logged, which
     * leaves false, the same as when there is no class.
     */
    boolean handleError(int what, int extra) {
        boolean result = false;
        if (pluginClass == null) result = false;
        else {
            try {
                // what and extra are boxed and passed in that order. A return that is not a
                // Boolean also fails the cast and leaves false.
                result = (Boolean) ReflectionHelper.invokeMethod(null, pluginClass, "onError", what, extra);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return result;
    }

    /**
     * Forwards to the plugin's "onInfo" and yields false on any failure.
     */
    boolean handleInfo(int what, int extra) {
        boolean result = false;
        if (pluginClass == null) result = false;
        else {
            try {
                // Same argument order as handleError: what, then extra.
                result = (Boolean) ReflectionHelper.invokeMethod(null, pluginClass, "onInfo", what, extra);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return result;
    }

    void onCompletion() {
        if (pluginClass != null) {
            try {
                ReflectionHelper.invokeMethod(null, pluginClass, "onCompletion");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void toggleHardPlayer() {
        if (pluginClass != null) {
            try {
                // toggleHardPlayer, toggleSoftPlayer and toggleIntelligentPlayer each call a
                // plugin method of the same name with no arguments.
                ReflectionHelper.invokeMethod(null, pluginClass, "toggleHardPlayer");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void toggleSoftPlayer() {
        if (pluginClass != null) {
            try {
                ReflectionHelper.invokeMethod(null, pluginClass, "toggleSoftPlayer");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    /**
     * Public, while the other bridge methods are package-private; because the class itself is
     * package-private, direct callers are still limited to this package.
     */
    public void toggleIntelligentPlayer() {
        if (pluginClass != null) {
            try {
                ReflectionHelper.invokeMethod(null, pluginClass, "toggleIntelligentPlayer");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void saveDefaultDecoder(DecoderType decoder) {
        if (pluginClass != null) {
            try {
                // The plugin receives decoder.getValue(), not the enum. A null decoder throws
                // inside the try and is only logged.
                ReflectionHelper.invokeMethod(null, pluginClass, "saveDefaultDecoder", decoder.getValue());
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void saveChannelDecoder(DecoderType decoder) {
        if (pluginClass != null) {
            try {
                // As in saveDefaultDecoder, the plugin gets the decoder's int value, and a null
                // decoder is only logged.
                ReflectionHelper.invokeMethod(null, pluginClass, "saveChannelDecoder", decoder.getValue());
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    boolean haveChannelDecoder() {
        boolean result = false;
        if (pluginClass == null) result = false;
        else {
            try {
                // A null or non-Boolean return is logged and leaves false, the same as having no
                // class.
                result = (Boolean) ReflectionHelper.invokeMethod(null, pluginClass, "haveChannelDecoder");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
        return result;
    }

    DecoderType getCurrentDecoder() {
        DecoderType decoder = null;
        if (pluginClass == null) decoder = DecoderType.INTELLIGENT_DECODER;
        else {
            try {
                // The plugin reports an int, which fromValue maps back to a DecoderType. Any
                // failure, including a null return, falls back to INTELLIGENT_DECODER.
                int current = (Integer) ReflectionHelper.invokeMethod(null, pluginClass, "getCurrentDecoder");
                // If fromValue throws, the catch below still yields INTELLIGENT_DECODER; any other
                // result of fromValue is returned unchanged.
                decoder = DecoderType.fromValue(current);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                decoder = DecoderType.INTELLIGENT_DECODER;
            }
        }
        return decoder;
    }

    DecoderType getDefaultDecoder() {
        DecoderType decoder = null;
        if (pluginClass == null) decoder = DecoderType.INTELLIGENT_DECODER;
        else {
            try {
                // Same mapping and fallback as getCurrentDecoder, but reads the plugin's default
                // decoder instead of its current one.
                int current = (Integer) ReflectionHelper.invokeMethod(null, pluginClass, "getDefaultDecoder");
                decoder = DecoderType.fromValue(current);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                decoder = DecoderType.INTELLIGENT_DECODER;
            }
        }
        return decoder;
    }

    Map<String, List<String>> getCurrentStreams() {
        Map<String, List<String>> streams = null;
        if (pluginClass == null) streams = null;
        else {
            try {
                // The cast is unchecked and the map is returned as the plugin gave it. The result
                // is null on failure or when there is no plugin class.
                streams = (Map<String, List<String>>) ReflectionHelper.invokeMethod(null, pluginClass, "getCurrentStreams");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                streams = null;
            }
        }

        return streams;
    }

    Map<String, List<String>> getCurrentShifts() {
        Map<String, List<String>> shifts = null;
        if (pluginClass == null) shifts = null;
        else {
            try {
                // Same handling as getCurrentStreams: an unchecked cast, the plugin's map returned
                // as given, and null on any failure.
                shifts = (Map<String, List<String>>) ReflectionHelper.invokeMethod(null, pluginClass, "getCurrentShifts");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                shifts = null;
            }
        }
        return shifts;
    }

    int getCurrentStreamIndex() {
        int index = 0;
        // 0 is also the fallback, so a caller cannot tell a failed call from a plugin that reports
        // index 0.
        if (pluginClass == null) index = 0;
        else {
            try {
                // A null return fails unboxing and yields 0.
                index = (Integer) ReflectionHelper.invokeMethod(null, pluginClass, "getCurrentStreamIndex");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                index = 0;
            }
        }
        return index;
    }

    void clearPlayData() {
        if (pluginClass != null) {
            try {
                // clearPlayData, clearChannelDecode and clearDefaultDecode each call a plugin
                // method of the same name with no arguments and ignore any return.
                ReflectionHelper.invokeMethod(null, pluginClass, "clearPlayData");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void clearChannelDecode() {
        if (pluginClass != null) {
            try {
                ReflectionHelper.invokeMethod(null, pluginClass, "clearChannelDecode");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    void clearDefaultDecode() {
        if (pluginClass != null) {
            try {
                ReflectionHelper.invokeMethod(null, pluginClass, "clearDefaultDecode");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    String getISPId() {
        String ispId = "";
        if (pluginClass == null) ispId = "";
        else {
            try {
                Object object = ReflectionHelper.invokeMethod(null, pluginClass, "getISPId");
                // A null return is mapped to "", so this method never returns null.
                if (object == null) ispId = "";
                else ispId = (String) object;

            } catch (Throwable e) {
                // Reached when the plugin throws, and also when it returns something other than a
                // String, which fails the cast above.
                Log.e(LOG_TAG, "", e);
                ispId = "";
            }
        }
        return ispId;
    }

    String[] getDNSArray() {
        String[] dnsArray = null;
        if (pluginClass == null) dnsArray = null;
        else {
            try {
                Object object = ReflectionHelper.invokeMethod(null, pluginClass, "getDNSArray");
                // Unlike getISPId, a null return stays null here, and null is also the failure
                // value, so callers must check for null.
                if (object == null) dnsArray = null;
                else dnsArray = (String[]) object;

            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                dnsArray = null;
            }
        }
        return dnsArray;
    }

    boolean checkIsMobile(Context context) {
        boolean isMobile = false;
        if (pluginClass == null) isMobile = false;
        else {
            try {
                // The context is the only argument passed to the plugin.
                Object object = ReflectionHelper.invokeMethod(null, pluginClass, "checkIsMobile", context);
                // A null return fails unboxing, is logged and yields false.
                isMobile = (Boolean) object;

            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                isMobile = false;
            }
        }
        return isMobile;
    }

    String getCacheOffline(String ispId) {

        String result = "";
        if (pluginClass == null) result = "";
        else {
            try {
                // A null from the plugin passes through the cast, so callers can get null despite
                // the "" default.
                result = (String) ReflectionHelper.invokeMethod(null, pluginClass, "getCacheOffline", ispId);

            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                // A plugin that throws, or that returns something other than a String, yields ""
                // here, while a plugin that returns null yields null.
                result = "";
            }
        }
        return result;
    }

    void showSplashAd(String format, int time, Map<String, String> properties) {
        if (pluginClass != null) {
            try {
                // Nulls are replaced so the plugin always receives a format string and a map.
                if (format == null) format = "";
                // The empty map is made per call and not kept, so each call passes its own map.
                if (properties == null) properties = new HashMap<>();
                // Arguments go in the order format, time, properties, with time boxed to an
                // Integer.
                ReflectionHelper.invokeMethod(null, pluginClass, "showSplashAd", format, time, properties);
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
            }
        }
    }

    String getGeo() {
        String geo = "";
        if (pluginClass == null) geo = "";
        else {
            try {
                // As in getCacheOffline, a null from the plugin comes back as null.
                geo = (String) ReflectionHelper.invokeMethod(null, pluginClass, "getGeo");
            } catch (Throwable e) {
                Log.e(LOG_TAG, "", e);
                // Any failure, including a return that is not a String, resets geo to the empty
                // default.
                geo = "";
            }
        }
        return geo;
    }
}
