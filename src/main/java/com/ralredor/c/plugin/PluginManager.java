/*
 * Static facade over a PluginBridge that is created only by startUp, on a background thread, after
 * the plugin file has been copied out of assets if it is missing. Until that thread assigns the
 * bridge, each forwarding method does nothing or returns a fixed fallback: -1 for channel and
 * stream commands, true for handleError and handleInfo, the intelligent decoder, null for stream
 * maps and DNS, 0 for the stream index, false for the boolean checks and an empty string for ISP,
 * cache and geo lookups. initAndLoad separately runs upgrade checks for four modules in parallel
 * and reports only the plugin module's outcome. The plugin path is read inside the startUp thread,
 * so it should be set before startUp is called.
 */
package com.ralredor.c.plugin;

import android.content.Context;

import com.ralredor.plugin.upgrade.PluginUpgradeAgent;
import com.ralredor.plugin.upgrade.UpgradeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PluginManager {
    /**
     * Assigned before bridge.startUp runs, so forwarding calls can reach it while it is still
     * starting; each startUp call replaces it with a new instance.
     */
    private static PluginBridge bridge;
    private static String pluginPath;

    public static void setPluginPath(String path) {
        pluginPath = path;
    }

    /**
     * Forwarded only when a bridge exists; params passed before startUp assigns one are dropped,
     * not stored.
     */
    public static void initParams(Map<String, String> params) {
        if (bridge != null)
            bridge.initParams(params);
    }

    public static void addParams(String key, String value) {
        if (bridge != null)
            bridge.addParams(key, value);
    }

    public static void setDebug(boolean debug) {
        if (bridge != null)
            bridge.setDebug(debug);
    }

    /**
     * Returns at once; the listener receives the bridge's start-up code on the worker thread, not
     * on the caller's thread.
     */
    public static void startUp(final Context context, final StartUpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PluginUpgradeAgent client = PluginUpgradeAgent.getInstance();

                // A null file skips the asset copy but is still passed to bridge.startUp.
                File pluginFile = client.getPluginFile(context, "plugin");
                // An existing file is left as it is; only a missing one is filled from the bundled
                // asset named plugin.
                if (pluginFile != null && !pluginFile.exists()) {
                    client.copyFromAssets(context, pluginFile, "plugin");
                }
                bridge = new PluginBridge();
                int code = bridge.startUp(context, pluginPath, pluginFile);
                if (listener != null) listener.onStartUp(code);
            }
        }).start();
    }

    public static void shutDown() {
        if (bridge != null)
            bridge.shutDown();
    }

    public static synchronized void setTrackParams(Map<String, String> trackParams) {
        if (bridge != null)
            bridge.setTrackParams(trackParams);
    }

    public static synchronized void setCustomChannelStreams(Map<String, List<String>> streams) {
        if (bridge != null)
            bridge.setCustomChannelStreams(streams);
    }

    /**
     * Returns -1 when no bridge exists, otherwise whatever code the bridge returns.
     */
    public static synchronized int loadChannel(String title) {
        return bridge != null ? bridge.loadChannel(title) : -1;
    }

    public static synchronized int playChannel(String title) {
        return bridge != null ? bridge.playChannel(title) : -1;
    }

    public static synchronized int playTimeShiftChannel(String title, long offset) {
        return bridge != null ? bridge.playTimeShiftChannel(title, offset) : -1;
    }

    public static synchronized int changeStreamByIndex(int index) {
        return bridge != null ? bridge.changeStreamByIndex(index) : -1;
    }

    public static synchronized void stopChannel() {
        if (bridge != null)
            bridge.stopChannel();
    }

    public static synchronized void stopPlay() {
        if (bridge != null)
            bridge.stopPlay();
    }

    public static void onPrepared() {
        if (bridge != null)
            bridge.onPrepared();
    }

    /**
     * Without a bridge this returns true, as handleInfo does.
     */
    public static boolean handleError(int what, int extra) {
        return bridge != null ? bridge.handleError(what, extra) : true;
    }

    public static boolean handleInfo(int what, int extra) {
        return bridge != null ? bridge.handleInfo(what, extra) : true;
    }

    public static void onCompletion() {
        if (bridge != null)
            bridge.onCompletion();
    }

    public static synchronized void toggleHardPlayer() {
        if (bridge != null)
            bridge.toggleHardPlayer();
    }

    public static synchronized void toggleSoftPlayer() {
        if (bridge != null)
            bridge.toggleSoftPlayer();
    }

    public static synchronized void toggleIntelligentPlayer() {
        if (bridge != null)
            bridge.toggleIntelligentPlayer();
    }

    public static void saveDefaultDecoder(DecoderType decoder) {
        if (bridge != null) bridge.saveDefaultDecoder(decoder);
    }

    public static void saveChannelDecoder(DecoderType decoder) {
        if (bridge != null) bridge.saveChannelDecoder(decoder);
    }

    public static boolean haveChannelDecoder() {
        return bridge != null && bridge.haveChannelDecoder();
    }

    public static DecoderType getCurrentDecoder() {
        // The intelligent decoder is the fallback here and in getDefaultDecoder when no bridge
        // exists.
        return bridge != null ? bridge.getCurrentDecoder() : DecoderType.INTELLIGENT_DECODER;
    }

    public static DecoderType getDefaultDecoder() {
        return bridge != null ? bridge.getDefaultDecoder() : DecoderType.INTELLIGENT_DECODER;
    }

    /**
     * Callers must handle null, which is returned when no bridge exists.
     */
    public static Map<String, List<String>> getCurrentStreams() {
        return bridge != null ? bridge.getCurrentStreams() : null;
    }

    public static Map<String, List<String>> getCurrentShifts() {
        return bridge != null ? bridge.getCurrentShifts() : null;
    }

    public static int getCurrentStreamIndex() {
        return bridge != null ? bridge.getCurrentStreamIndex() : 0;
    }

    public static void clearPlayData() {
        if (bridge != null)
            bridge.clearPlayData();
    }

    public static void clearChannelDecode() {
        if (bridge != null)
            bridge.clearChannelDecode();
    }

    public static void clearDefaultDecode() {
        if (bridge != null)
            bridge.clearDefaultDecode();
    }

    public static String getISPId() {
        return bridge != null ? bridge.getISPId() : "";
    }

    /**
     * Reads the version through the upgrade agent, so it works before startUp has created a
     * bridge.
     */
    public static int getPluginVersion(Context context) {
        PluginUpgradeAgent agent = PluginUpgradeAgent.getInstance();
        return agent.getCurrentVersion(context, "plugin");
    }

    /**
     * Runs on its own thread; the listener is called on that thread once all four checks have
     * finished or the wait has failed.
     */
    public static void initAndLoad(final Context context, final String checkUrl, final String checkUrlBackup, final Map<String, String> params, final PluginLoadListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                PluginUpgradeAgent agent = PluginUpgradeAgent.getInstance();
                // Configures the shared agent before any task runs, since every task calls
                // checkUpgrade on it.
                agent.configure(checkUrl, checkUrlBackup, params);

                List<Callable<UpgradeResult>> tasks = new ArrayList<Callable<UpgradeResult>>();
                tasks.add(createLoadTask(agent, context, "plugin"));
                tasks.add(createLoadTask(agent, context, "epg"));
                tasks.add(createLoadTask(agent, context, "pp"));
                tasks.add(createLoadTask(agent, context, "tvcore"));

                List<Future<UpgradeResult>> results = null;
                try {
                    // invokeAll blocks until every task completes or fails, so a slow epg, pp or
                    // tvcore check also delays the report for the plugin module.
                    results = Executors.newCachedThreadPool().invokeAll(tasks);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the result whose module is plugin is kept; the epg, pp and tvcore results
                // are fetched but never reported.
                UpgradeResult result = null;
                try {
                    if (results != null && !results.isEmpty()) {
                        for (Future<UpgradeResult> future : results) {
                            // Futures come back in task order, so the plugin task is checked
                            // first; if its checkUpgrade threw, get throws here, the catch ends
                            // the scan and result stays null.
                            if (future.isDone() && future.get() != null && "plugin".equals(future.get().getModule())) {
                                result = future.get();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    // A missing plugin result is reported as UnKnownError instead of null, so the
                    // listener always receives a value.
                    if (result == null)
                        result = new UpgradeResult(UpgradeResult.UpgradeStatus.UnKnownError);
                    listener.onLoaded(result);

                }
            }

        }).start();
    }

    /**
     * Wraps one module's checkUpgrade call so that invokeAll can run it on a pool thread.
     */
    private static Callable<UpgradeResult> createLoadTask(final PluginUpgradeAgent agent, final android.content.Context context, final String pluginName) {
        return new Callable<UpgradeResult>() {
            @Override
            public UpgradeResult call() {
                return loadPlugin();
            }

            public UpgradeResult loadPlugin() {
                return agent.checkUpgrade(context, pluginName);
            }
        };
    }

    /**
     * Returns null when no bridge exists.
     */
    public static String[] getDNSArray() {
        return bridge != null ? bridge.getDNSArray() : null;
    }

    /**
     * Returns false when no bridge exists, whatever the actual network is.
     */
    public static boolean checkIsMobile(Context context) {
        return bridge != null && bridge.checkIsMobile(context);
    }

    public static String getCacheOffline(String ispId) {
        return bridge != null ? bridge.getCacheOffline(ispId) : "";
    }

    public static void showSplashAd(String format, int time, Map<String, String> properties) {
        if (bridge != null)
            bridge.showSplashAd(format, time, properties);
    }

    public static String getGeo() {
        return bridge != null ? bridge.getGeo() : "";
    }

    public interface PluginLoadListener {
        void onLoaded(UpgradeResult result);
    }
}
