package com.ralredor.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belviza.report.ReporterManager;
import com.belviza.spider.SpiderAgent;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Entry of the live plugin. The app's PluginBridge loads this class from the plugin jar and calls
 * its static methods by name; startUp names the host class (the app's tvcore.player.LiveHost),
 * whose static methods this class calls by name in turn, on the main thread.
 * <p>
 * The spider (SpiderAgent) is started and stopped with the plugin, gives the ISP facts and
 * resolves each stream address through its crawlers. A channel's streams are the addresses the
 * host pushes with setCustomChannelStreams before it plays the channel; the plugin plays them one
 * at a time with the chosen decoder, moves to the next stream when one fails (telling the host the
 * new index) and reports an invalid channel when none is left. A time-shift plays the same way from
 * the channel's time-shift addresses: each address with the start time (ms) added as the query
 * parameter "starttime".
 * <p>
 * Decoders use the host's values: 0 intelligent (hard player first, soft player when it fails),
 * 1 soft, 2 hard; the host's player types are 1 soft and 2 hard.
 */
public class LivePlugin_1 {
    private static final String TAG = "LivePlugin";
    private static final int DECODER_INTELLIGENT = 0;
    private static final int DECODER_SOFT = 1;
    private static final int DECODER_HARD = 2;
    private static final int MEDIA_INFO_BUFFERING_START = 701;
    private static final int MEDIA_INFO_BUFFERING_END = 702;

    private static Context context;
    private static Class<?> hostClass;
    private static SharedPreferences prefs;
    private static Handler mainHandler;
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static Future<?> pending;
    // Counts stopped resolutions; a result from an earlier count is dropped
    private static int resolution = 0;
    private static boolean debug = false;
    private static final Map<String, String> params = new HashMap<>();
    private static Map<String, String> trackParams = new HashMap<>();

    // The stream addresses pushed for the channel that is played next
    private static List<String> pushedStreams;
    private static String channelId;
    private static List<String> streams;
    private static int streamIndex = 0;
    // The time-shift start (ms) of the channel playing; 0 while it plays live
    private static long shiftStart = 0;
    private static int decoder = DECODER_INTELLIGENT;
    // The host player type the current stream was started with
    private static int playerType = DECODER_HARD;

    /**
     * Throws when the host class can't be loaded, which PluginBridge reports as a failed start.
     */
    public static void startUp(Context ctx, String hostClassName) throws ClassNotFoundException {
        context = ctx.getApplicationContext();
        hostClass = Class.forName(hostClassName, true, ctx.getClassLoader());
        prefs = context.getSharedPreferences("live_plugin", Context.MODE_PRIVATE);
        mainHandler = new Handler(Looper.getMainLooper());
        SpiderAgent.startService(context, new Bundle());
    }

    public static void shutDown() {
        stopPlay();
        SpiderAgent.stopService();
    }

    public static void initParams(Map<String, String> newParams) {
        synchronized (params) {
            params.clear();
            if (newParams != null) {
                params.putAll(newParams);
            }
        }
    }

    public static void addParams(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static void setTrackParams(Map<String, String> newTrackParams) {
        trackParams = newTrackParams == null ? new HashMap<String, String>() : newTrackParams;
    }

    /**
     * streams.get("url") are the addresses of the channel the host plays next.
     */
    public static void setCustomChannelStreams(Map<String, List<String>> channelStreams) {
        pushedStreams = channelStreams == null ? null : channelStreams.get("url");
    }

    /**
     * Takes the pushed addresses for the channel without playing them yet.
     */
    public static void loadChannel(String id) {
        takeStreams(id);
    }

    public static void playChannel(String id) {
        play(id, 0, "play", "onObtainStreamsFail");
    }

    /**
     * Plays the channel's time-shift addresses from startTime; a channel without addresses has no
     * time-shift, so the host is told it failed.
     */
    public static void playTimeShiftChannel(String id, long startTime) {
        play(id, startTime, "play_time_shift", "onPlayTimeShiftFail");
    }

    /**
     * Returns 0, or -1 for an index outside the current streams.
     */
    public static int changeStreamByIndex(int index) {
        if (streams == null || index < 0 || index >= streams.size()) {
            return -1;
        }
        playStream(index);
        return 0;
    }

    /**
     * Drops the stream resolution still running for the channel that is left.
     */
    public static void stopChannel() {
        resolution++;
        if (pending != null) {
            pending.cancel(true);
            pending = null;
        }
    }

    public static void stopPlay() {
        stopChannel();
        if (streams != null && streamIndex < streams.size()) {
            SpiderAgent.stopPlay(addressAt(streamIndex));
        }
        callHost("stopPlayback", new Class[0]);
    }

    public static void onPrepared() {
        callHost("onPlay", new Class[0]);
    }

    /**
     * A failed stream is tried with the soft player first when the intelligent decoder had the
     * hard one, then the next stream plays; after the last one the host is told the channel is
     * invalid.
     */
    public static boolean onError(int what, int extra) {
        if (streams == null || streams.isEmpty()) {
            return false;
        }
        if (decoder == DECODER_INTELLIGENT && playerType == DECODER_HARD) {
            playerType = DECODER_SOFT;
            playStream(streamIndex);
        } else if (streamIndex + 1 < streams.size()) {
            playerType = decoder == DECODER_SOFT ? DECODER_SOFT : DECODER_HARD;
            playStream(streamIndex + 1);
            callHost("onNegativeChangeStream", new Class[]{int.class}, streamIndex);
        } else {
            callHost("onStreamInvalid", new Class[0]);
        }
        return true;
    }

    public static boolean onInfo(int what, int extra) {
        if (what == MEDIA_INFO_BUFFERING_START) {
            callHost("onBufferStart", new Class[0]);
            return true;
        }
        if (what == MEDIA_INFO_BUFFERING_END) {
            callHost("onBufferEnd", new Class[0]);
            return true;
        }
        return false;
    }

    /**
     * A live stream that ends is started again.
     */
    public static void onCompletion() {
        if (streams != null && !streams.isEmpty()) {
            playStream(streamIndex);
        }
    }

    public static void toggleHardPlayer() {
        switchDecoder(DECODER_HARD);
    }

    public static void toggleSoftPlayer() {
        switchDecoder(DECODER_SOFT);
    }

    public static void toggleIntelligentPlayer() {
        switchDecoder(DECODER_INTELLIGENT);
    }

    public static void saveDefaultDecoder(int value) {
        prefs.edit().putInt("default_decoder", value).apply();
    }

    public static void saveChannelDecoder(int value) {
        if (channelId != null) {
            prefs.edit().putInt("decoder_" + channelId, value).apply();
        }
    }

    public static boolean haveChannelDecoder() {
        return channelId != null && prefs.contains("decoder_" + channelId);
    }

    public static int getCurrentDecoder() {
        return decoder;
    }

    public static int getDefaultDecoder() {
        return prefs.getInt("default_decoder", DECODER_INTELLIGENT);
    }

    public static void clearChannelDecode() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("decoder_")) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public static void clearDefaultDecode() {
        prefs.edit().remove("default_decoder").apply();
    }

    /**
     * Forgets the channel, its streams and the pushed addresses.
     */
    public static void clearPlayData() {
        stopChannel();
        pushedStreams = null;
        channelId = null;
        streams = null;
        streamIndex = 0;
        shiftStart = 0;
    }

    /**
     * Stream names are the addresses, rates are unknown (""); null without streams.
     */
    public static Map<String, List<String>> getCurrentStreams() {
        return streamsOf(0);
    }

    /**
     * The time-shift addresses playing, in getCurrentStreams' form; null while the channel plays
     * live.
     */
    public static Map<String, List<String>> getCurrentShifts() {
        return shiftStart > 0 ? streamsOf(shiftStart) : null;
    }

    public static int getCurrentStreamIndex() {
        return streamIndex;
    }

    public static String getISPId() {
        return SpiderAgent.getISPId();
    }

    /**
     * "CN." and the region id of the IP lookup (a lookup of Chinese addresses), or "" before it.
     */
    public static String getGeo() {
        String regionId = SpiderAgent.getRegionID();
        return TextUtils.isEmpty(regionId) ? "" : "CN." + regionId;
    }

    /**
     * The device's DNS servers as "address:53", which the host tries to reach to check the network;
     * null when they can't be read.
     */
    public static String[] getDNSArray() {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        LinkProperties link = manager.getLinkProperties(manager.getActiveNetwork());
        if (link == null) {
            return null;
        }
        List<String> servers = new ArrayList<>();
        for (InetAddress address : link.getDnsServers()) {
            servers.add(address.getHostAddress() + ":53");
        }
        return servers.toArray(new String[0]);
    }

    /**
     * True on the China Mobile network, as the IP lookup names it.
     */
    public static boolean checkIsMobile(Context ctx) {
        return "mobile".equals(SpiderAgent.getISP());
    }

    /**
     * The offline programme list the host saved at path, or "" when there is none.
     */
    public static String getCacheOffline(String path) {
        try {
            InputStream in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void showSplashAd(String name, int trackType, Map<String, String> properties) {
        Map<String, String> values = new HashMap<>(properties);
        values.put("name", name);
        values.put("trackType", String.valueOf(trackType));
        ReporterManager.report("splash_ad", values);
    }

    private static void play(String id, long startTime, String event, String failure) {
        if (!id.equals(channelId) || pushedStreams != null) {
            takeStreams(id);
        }
        report(event, id);
        if (streams.isEmpty()) {
            callHost(failure, new Class[0]);
            return;
        }
        shiftStart = startTime;
        playerType = decoder == DECODER_SOFT ? DECODER_SOFT : DECODER_HARD;
        playStream(0);
    }

    /**
     * The address of stream index: the pushed one, or while time-shifting its time-shift address.
     */
    private static String addressAt(int index) {
        return shiftAddress(streams.get(index), shiftStart);
    }

    private static String shiftAddress(String address, long startTime) {
        if (startTime <= 0) {
            return address;
        }
        return address + (address.contains("?") ? "&" : "?") + "starttime=" + startTime;
    }

    /**
     * The addresses from startTime (0: the live ones) as stream names; null without streams.
     */
    private static Map<String, List<String>> streamsOf(long startTime) {
        if (streams == null || streams.isEmpty()) {
            return null;
        }
        List<String> names = new ArrayList<>();
        List<String> rates = new ArrayList<>();
        for (String address : streams) {
            names.add(shiftAddress(address, startTime));
            rates.add("");
        }
        Map<String, List<String>> result = new HashMap<>();
        result.put("name", names);
        result.put("rate", rates);
        return result;
    }

    private static void takeStreams(String id) {
        stopChannel();
        List<String> addresses = new ArrayList<>();
        if (pushedStreams != null) {
            for (String url : pushedStreams) {
                if (!TextUtils.isEmpty(url)) {
                    addresses.add(url);
                }
            }
        }
        pushedStreams = null;
        channelId = id;
        streams = addresses;
        streamIndex = 0;
        decoder = prefs.contains("decoder_" + id) ? prefs.getInt("decoder_" + id, DECODER_INTELLIGENT) : getDefaultDecoder();
    }

    private static void switchDecoder(int value) {
        decoder = value;
        playerType = value == DECODER_SOFT ? DECODER_SOFT : DECODER_HARD;
        if (streams != null && !streams.isEmpty()) {
            playStream(streamIndex);
        }
    }

    /**
     * Resolves the address through the spider off the main thread and hands the play URL to the
     * host; an address the spider can't resolve counts as a failed stream.
     */
    private static void playStream(final int index) {
        stopChannel();
        streamIndex = index;
        final String address = addressAt(index);
        final int player = playerType;
        final int serial = resolution;
        pending = worker.submit(new Runnable() {
            @Override
            public void run() {
                final String url = playUrlOf(SpiderAgent.crawl(context, address));
                if (debug) {
                    Log.d(TAG, "stream " + index + ": " + address + " -> " + url);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != resolution) {
                            return;
                        }
                        if (TextUtils.isEmpty(url)) {
                            onError(0, 0);
                        } else {
                            callHost("setVideoPath", new Class[]{String.class, Map.class, int.class},
                                    url, new HashMap<String, String>(), player);
                        }
                    }
                });
            }
        });
    }

    /**
     * The spider gives a play URL, a JSON text naming one under "url", or "".
     */
    private static String playUrlOf(String crawled) {
        if (crawled.startsWith("{")) {
            try {
                return new JSONObject(crawled).optString("url");
            } catch (Exception e) {
                return "";
            }
        }
        return crawled;
    }

    private static void report(String event, String id) {
        Map<String, String> values = new HashMap<>(trackParams);
        synchronized (params) {
            values.putAll(params);
        }
        values.put("channelId", id);
        ReporterManager.report(event, values);
    }

    /**
     * Calls a static method of the host class on the main thread.
     */
    private static void callHost(final String name, final Class<?>[] types, final Object... args) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                try {
                    hostClass.getMethod(name, types).invoke(null, args);
                } catch (Exception e) {
                    Log.e(TAG, "host " + name, e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
        } else {
            mainHandler.post(call);
        }
    }
}
