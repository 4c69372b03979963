/*
 * Reads and writes playback and feature settings kept in two places. One is a private
 * SharedPreferences file opened by getPreferences. The other is a JSON document in the app-private
 * file globalConfig.txt, which getGlobalConfig parses once into the static jsonObject. Each config
 * getter calls getGlobalConfig first, looks up a key or a nested object, and falls back to a
 * hard-coded default when the cache is null, the key is absent or the lookup throws. reset clears
 * that cache so the next getter re-reads the file, while getLocalGlobalConfig parses a fresh copy
 * without touching it. Preference setters commit synchronously, and most accessors catch and log
 * their own exceptions; a handful of preference readers have no try block and throw on a null
 * context.
 */
package com.ixraren.ottplayer.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.ixraren.protocols.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import textutil.LogTextBuilder;

/**
 * Has no instance fields; every member is static, so the cached jsonObject is shared by all
 * callers in the process.
 */
public final class ConfigUtil {
    public static final int SDK_MODE_CLOSE = 0;
    public static final int SDK_MODE_OPEN = 1;

    /**
     * Fallback for getHttpTimeout when the config has no "http_timeout" entry or it cannot be read
     * as an int.
     */
    public static final int DEFAUlT_HTTP_TIMEOUT_DURATION = 5;

    /**
     * Passed to Context.openFileInput, so the file is resolved in the app's private files
     * directory; getGlobalConfig and getLocalGlobalConfig both read it.
     */
    public static final String GLOBAL_CONFIG_FILENAME = "globalConfig.txt";

    /**
     * Names a nested object in the global config; getP2pNetMode, get3GP2pNetMode, getDuration,
     * getTVP2pNetMode and getTomp4 read their fields from inside it.
     */
    public static final String P2P = "p2p";

    public static final String WIFI_MANAGER_ENABLED = "enable";
    public static final String WIFI_MANAGER_INTERVAL = "interval";

    public static final String TAG = ConfigUtil.class.getName();

    /**
     * Preference key constants. Several accessors below spell the same keys as string literals
     * instead of using the constants, so changing a constant's value also means changing those
     * literals.
     */
    public static final String PLAYER_QUALITY = "player_quality";
    public static final String P2P_LEVEL = "p2p_level";
    public static final String PPI_VALUE = "ppi";
    public static final String GEOID = "geoid";
    public static final String P2P_PLAYMODE = "p2p_playmode";
    public static final String PLAYER_SOFTWARE_DECODE = "player_software_decode";
    public static final String LOCALFULLPLAYER = "localFullPlayer";
    public static final String SETTINGS_3G_NO_IMAGE = "SETTINGS_3G_NO_IMAGE";
    public static final String LAST_SELECTED_DOWNLOAD_TAB = "last_selected_download_tab";
    public static final String EPG_OPEN_STATUS_PREF = "EPG_OPEN_STATUS_PREF";
    public static final String PLAYER_LAST_AD_WATCHTIME = "PLAYER_LAST_AD_WATCHTIME";
    public static final String PAUSE_LAST_AD_WATCHTIME = "PAUSE_LAST_AD_WATCHTIME";
    public static final String VIDEO_QUALITY_PREF = "VIDEO_QUALITY";
    public static final int VIDEO_HIGH_DENSITY = 1;
    public static final int VIDEO_LOW_DENSITY = 2;
    public static final String PPTV_SDK_SO_LIBS_DIR = "pptv_sdk_so_libs_dir";
    /**
     * Process-wide cache of the parsed globalConfig.txt. Null means it is not loaded yet or was
     * cleared by reset. getGlobalConfig fills it only while it is null, and getAppRecommendUrl
     * declares a local variable of the same name.
     */
    public static JSONObject jsonObject;


    /**
     * Key that getTVControlMode reads with optInt.
     */
    public static final String CONTROL_MODE = "controlMode";

    public static final String P2P_DURATION = "Duration";
    public final static String PLAY_TIME = "play_time";
    public static final String PLAY_FIRST = "play_first";
    public static final String START_TIME = "start_time";

    public static final String LEVEL_BASELINE = "1";

    public static final String LEVEL_HIGHPROFILE = "2";
    //play mode
    public final static String PLAYMODE_CDN = "0";
    /**
     * Play mode codes stored as strings; the one-argument getP2PPlaymode returns "4", the value of
     * PLAYMODE_HTTP_MP4.
     */
    public final static String PLAYMODE_OUR = "1";
    public final static String PLAYMODE_RTSP_ES = "2";
    public final static String PLAYMODE_HTTP_M3U8 = "3";
    public final static String PLAYMODE_HTTP_MP4 = "4";
    public final static String PLAYMODE_SOFTDECODE_M3U8 = "5";


    /*************************
     * global config
     *************************/
    public static final String EXIT_TYPE = "close_Feature";
    /**
     * Read by isUpdate91Open with getBoolean, so a value that cannot be read as a boolean falls to
     * the catch and gives false.
     */
    public static final String UPDATE_91 = "update_91";
    public static final String HTTP_TIMEOUT_DURATION = "http_timeout";
    public static final String IRESEARCH = "iresearch";

    /**
     * ONLINE_PERIOD and ONLINE_PERIOD_MINUTES hold the same string, so both name the single entry
     * that getOnlinePeriodMinutes reads.
     */
    public static final String ONLINE_PERIOD = "online_period";
    public static final String ONLINE_PERIOD_MINUTES = "online_period";
    public static final String ONLINE_DELAY_SECONDS = "online_delay_seconds";

    public static final String VAS_ABTEST = "vas_abtest";

    public static final String NETWORK = "network";
    public static final String ALLOW_CHINAUNICOM_3G = "allow_chinaunicom_3g";

    /**
     * Values of the "localFullPlayer" config entry; getLocalFullPlayer falls back to
     * LOCALFULLPLAYER_TRUE.
     */
    public static final int LOCALFULLPLAYER_TRUE = 1;
    public static final int LOCALFULLPLAYER_FALSE = 0;

    /**
     * Returned by getGlobalConfig when the file cannot be opened, read or parsed; getTVP2pNetMode
     * turns it into its own -1 result.
     */
    public static final int GLOBALCONFIG_FILE_ERROR = -1;

    /**
     * Returns 0 both when nothing was stored and when the lookup fails. For example, a null
     * context makes getPreferences return null, getInt throws, and the catch path returns 0.
     */
    public static int getQualitySelect(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getInt(PLAYER_QUALITY, 0);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, PLAYER_QUALITY);
        }
        return 0;
    }

    /**
     * commit writes synchronously before returning and its boolean result is ignored. With a null
     * context, getEditor returns null, putInt throws into the catch, and nothing is stored.
     */
    public static void setQualitySelect(Context context, int quality) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt("player_quality", quality);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, PLAYER_QUALITY);
        }
    }

    /**
     * The default "2" is the same string as LEVEL_HIGHPROFILE; stored values come from
     * setP2PLevel.
     */
    public static String getP2PLevel(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getString(P2P_LEVEL, "2");
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, P2P_LEVEL);
        }
        return "2";
    }

    /**
     * Unlike the other accessors, this reads the app's default SharedPreferences rather than the
     * file from getPreferences. A "ppi" value saved through getEditor is therefore not seen here.
     */
    public static String getPPI(Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return sharedPreferences.getString("ppi", null);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "ppi");
        }
        return null;
    }

    /**
     * Null both when the key is absent and when the read fails.
     */
    public static String getGeoid(Context context) {
        String geoid = null;
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            geoid = sharedPreferences.getString("geoid", null);
            return geoid;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "geoid");
        }
        return geoid;
    }

    public static void setGeoid(Context context, String geoid) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("geoid", geoid);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "geoid");
        }
    }

    /**
     * Returns defaultValue when the key is missing or the read fails; the one-argument overload
     * below never reads storage.
     */
    public static String getP2PPlaymode(Context context, String defaultValue) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getString("p2p_playmode", defaultValue);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, P2P_PLAYMODE);
        }
        return defaultValue;
    }

    public static void setP2PPlaymode(Context context, String playmode) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("p2p_playmode", playmode);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, P2P_PLAYMODE);
        }
    }


    /**
     * Always returns "4" without reading preferences, so a value saved by setP2PPlaymode is
     * visible only through the two-argument overload.
     */
    public static String getP2PPlaymode(Context context){
        return "4";
    }

    /*************************
     * public config
     *************************/

    public static SharedPreferences getPreferences(Context context) {
        // A null context yields null. Callers that dereference the result then throw a
        // NullPointerException, which most of them catch and turn into their default value.
        if (context == null)
            return null;
        // MODE_PRIVATE limits the file to this app. The file name constant is declared further
        // down, which Java allows for static finals.
        return context.getSharedPreferences(PPTV_SDK_CONFIG_DEFAULT_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call creates a new Editor, so changes must be committed on the same Editor that
     * received them.
     */
    public static SharedPreferences.Editor getEditor(Context context) {
        if (context == null) {
            return null;
        }
        return getPreferences(context).edit();
    }

    /**
     * Restarts the play-time bookkeeping. start_time becomes SystemClock.elapsedRealtime
     * (milliseconds since boot, sleep included) and play_time becomes 0. putString with null
     * removes play_first, so getPlayFirst returns null. Clearing jsonObject makes the next config
     * getter re-read globalConfig.txt.
     */
    public static void reset(Context context) {
        setStartTime(context, SystemClock.elapsedRealtime());
        setPlayTime(context, 0L);
        setPlayFirst(context, null);
        jsonObject = null;
    }

    public static final String PPTV_SDK_CONFIG_DEFAULT_NAME = "_pptv_play_sdk_config";

    /**
     * A missing key, missing file or non-numeric value gives LOCALFULLPLAYER_TRUE (1); only a
     * stored 0 yields LOCALFULLPLAYER_FALSE.
     */
    public static int getLocalFullPlayer(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(LOCALFULLPLAYER))
                return jsonObject.getInt(LOCALFULLPLAYER);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return LOCALFULLPLAYER_TRUE;
    }

    /**
     * Only a stored int 1 counts as true; 0, 2 or a missing key give false.
     */
    public static boolean getPPPlayer(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            int i = sharedPreferences.getInt("player", 0);
            return i == 1;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "player");
        }
        return false;
    }

    public static void setPPPlayer(Context context, int player) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt("player", player);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "player");
        }
    }

    /**
     * Reads the top-level "download_p2p" int. Returns 0 when the config is not loaded, the key is
     * absent or the value is not numeric.
     */
    public static int getP2PDownload(Context context) {
        try {
            getGlobalConfig(context);
            if ((jsonObject != null) && ("download_p2p".length() > 0) && (jsonObject.has("download_p2p")))
                return jsonObject.getInt("download_p2p");
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 0;
    }

    /**
     * Reads "netmode" inside the "p2p" object and falls back to 1. If "p2p" is present but not an
     * object, getJSONObject throws and the catch path also returns 1.
     */
    public static int getP2pNetMode(Context context) {
        try {
            getGlobalConfig(context);
            if ((jsonObject != null) && (P2P.length() > 0) && (jsonObject.has(P2P))) {
                JSONObject p2pConfig = jsonObject.getJSONObject(P2P);
                if ((p2pConfig.has("netmode")))
                    return p2pConfig.getInt("netmode");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 1;
    }

    /**
     * Same lookup as getP2pNetMode but for "3gnetmode", also defaulting to 1.
     */
    public static int get3GP2pNetMode(Context context) {
        try {
            getGlobalConfig(context);
            if ((jsonObject != null) && (P2P.length() > 0) && (jsonObject.has(P2P))) {
                JSONObject p2pConfig = jsonObject.getJSONObject(P2P);
                if ((p2pConfig.has("3gnetmode")))
                    return p2pConfig.getInt("3gnetmode");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 1;
    }

    /**
     * Reads "Duration" from the "p2p" object and falls back to 300. JSON keys are case-sensitive,
     * so the capital D must match the file exactly.
     */
    public static int getDuration(Context context) {
        try {
            getGlobalConfig(context);
            if ((jsonObject != null) && (P2P.length() > 0) && (jsonObject.has(P2P))) {
                JSONObject p2pConfig = jsonObject.getJSONObject(P2P);
                if ((p2pConfig.has("Duration")))
                    return p2pConfig.getInt("Duration");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 300;
    }

    /**
     * Same lookup as getP2pNetMode, but with three outcomes: -1 when globalConfig.txt cannot be
     * loaded, the stored "netmode" when present, and 0 otherwise. For example, a loaded file
     * containing {"p2p":{}} gives 0, while a missing file gives -1.
     */
    public static int getTVP2pNetMode(Context context) {
        try {
            if (GLOBALCONFIG_FILE_ERROR == getGlobalConfig(context))
                return -1;
            if ((jsonObject != null) && (P2P.length() > 0) && (jsonObject.has(P2P))) {
                JSONObject p2pConfig = jsonObject.getJSONObject(P2P);
                if ((p2pConfig.has("netmode")))
                    return p2pConfig.getInt("netmode");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 0;
    }

    /**
     * -1 marks no stored value or a failed read. Values written by reset come from
     * SystemClock.elapsedRealtime, so they are only comparable with that clock within the same
     * boot.
     */
    public static long getStartTime(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getLong("start_time", -1L);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "start_time");
        }
        return -1L;
    }

    public static void setStartTime(Context context, long time) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong("start_time", time);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "start_time");
        }
    }

    /**
     * reset writes 0 here, so 0 means play time was reset, while -1 means nothing was ever written
     * or the read failed.
     */
    public static long getPlayTime(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getLong("play_time", -1L);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "play_time");
        }
        return -1L;
    }

    public static void setPlayTime(Context context, long time) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong("play_time", time);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "play_time");
        }
    }

    /**
     * Null when the key is absent, including after reset removed it.
     */
    public static String getPlayFirst(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getString("play_first", null);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "play_first");
        }
        return null;
    }

    public static void setPlayFirst(Context context, String playFirst) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("play_first", playFirst);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "play_first");
        }
    }

    /**
     * The parameter is reused as the result, so defaultValue is returned both on a missing key and
     * on failure.
     */
    public static String getPlayerSoftwareDecode(Context context, String defaultValue) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            defaultValue = sharedPreferences.getString("player_software_decode", defaultValue);
            return defaultValue;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, PLAYER_SOFTWARE_DECODE);
        }
        return defaultValue;
    }

    public static void setPlayerSoftwareDecode(Context context, String softwareDecode) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("player_software_decode", softwareDecode);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, PLAYER_SOFTWARE_DECODE);
        }
    }

    /**
     * Reads the "play" string from the "failover" object and returns null when either level is
     * missing. getString converts a non-string value, such as a number, to its text.
     */
    public static String getPlayFailover(Context context) {
        try {

            getGlobalConfig(context);
            if ((jsonObject != null) && ("failover".length() > 0) && (jsonObject.has("failover"))) {
                JSONObject failover = jsonObject.getJSONObject("failover");
                if ((failover.has("play")))
                    return failover.getString("play");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Defaults to false when unset or when the read fails.
     */
    public static boolean is3GNoImage(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getBoolean("SETTINGS_3G_NO_IMAGE", false);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "SETTINGS_3G_NO_IMAGE");
        }
        return false;
    }

    public static void set3GNoImage(Context context, boolean three_g_no_image) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putBoolean("SETTINGS_3G_NO_IMAGE", three_g_no_image);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, e.toString(), context, "SETTINGS_3G_NO_IMAGE");
        }
    }

    public static void setLastSelectedDownloadTab(Context context, int tab) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt(LAST_SELECTED_DOWNLOAD_TAB, tab);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "start_time");
        }
    }

    /**
     * Returns -1 until setLastSelectedDownloadTab has stored a tab, or when the read fails.
     */
    public static int getLastSelectedDownloadTab(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getInt(LAST_SELECTED_DOWNLOAD_TAB, -1);
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, LAST_SELECTED_DOWNLOAD_TAB);
        }
        return -1;
    }


    /**
     * Pairs with getP2PLevel. Storing null removes the key, so the getter falls back to "2".
     */
    public static void setP2PLevel(Context context, String level) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("p2p_level", level);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "p2p_level");
        }

    }

    /**
     * Swallows any failure without logging and returns 0, the same as an unset value.
     */
    public static int getEpgOpenStatus(Context context) {
        try {
            return getPreferences(context).getInt(EPG_OPEN_STATUS_PREF, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Deletes one key from the SDK preferences file; getLastAdWatchTime calls it to drop a value
     * it could not read as a long.
     */
    public static void remove(Context context, String key) {
        try {

            SharedPreferences.Editor editor = getEditor(context);

            editor.remove(key);
            editor.commit();
            return;
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
    }
    /**
     * 添加时间戳
     */
    public static void putLastAdWatchTime(Context context, String key, long time) {
        // Stores time under a caller-chosen key with no conversion. getLastAdWatchTime reads it
        // back and, for a missing key, substitutes the current time in seconds, so storing seconds
        // here keeps both paths in one unit.
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putLong(key, time);
            editor.commit();
            return;
        } catch (Exception ex) {
            LogTextBuilder.logError(ex, TAG, context, key);
            return;
        }
    }

    /**
     * Falls back to DEFAULT_MOBILE_PHONE when the config or key is missing or the read fails.
     */
    public static String getMobliePhone(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has("mobile_phone") && ("mobile_phone".length() > 0))
                return jsonObject.getString("mobile_phone");
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return DEFAULT_MOBILE_PHONE;
    }

    /**
     * Falls back to DEFAULT_MOBILE_SMS in the same cases.
     */
    public static String getMoblieSms(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(MOBILE_SMS) && ("mobile_sms".length() > 0))
                return jsonObject.getString(MOBILE_SMS);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return DEFAULT_MOBILE_SMS;
    }


    /**
     * Copies the "playservers" array into a String array in order. An empty array or a missing key
     * gives null rather than a zero-length array, so callers must check for null. getString
     * converts non-string elements, so [80] becomes {"80"}.
     */
    public static String[] getPlayUrls(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has("playservers")) {
                JSONArray jsonArray = jsonObject.getJSONArray("playservers");
                if (jsonArray.length() > 0) {
                    int len = jsonArray.length();
                    String[] results = new String[len];
                    for (int i = 0; i < len; i++) {
                        results[i] = jsonArray.getString(i);
                    }
                    return results;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }


    /**
     * optBoolean returns false for a value it cannot read as a boolean. Only true, or the text
     * "true" in any letter case, enables this.
     */
    public static boolean isIResearchOpen(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(IRESEARCH))
                return jsonObject.optBoolean(IRESEARCH);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Defaults to true. A stored 1 gives true and any other int gives false. A missing key,
     * missing file or non-numeric value leaves the result true, because the catch path falls
     * through to the same default.
     */
    public static boolean isUmengOpen(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(UMENG))
                return jsonObject.getInt(UMENG) == 1;
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * getBoolean throws on a value it cannot read as a boolean, and the catch path then returns
     * false.
     */
    public static boolean isUpdate91Open(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(UPDATE_91))
                return jsonObject.getBoolean(UPDATE_91);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return false;
    }

    /**
     * Reads "backEnable" inside the "live" object. If "live" exists but lacks that key, getBoolean
     * throws and the catch path returns the default true, so only an explicit false disables it.
     */
    public static boolean isLiveSeekbackEnable(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(LIVE_CFG))
                return jsonObject.getJSONObject(LIVE_CFG).getBoolean(LIVE_SEEKBACK);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * Returns the stored int without a range check, so 0 or a negative value is passed through
     * unchanged; the default is 5.
     */
    public static int getHttpTimeout(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(HTTP_TIMEOUT_DURATION))
                return jsonObject.getInt(HTTP_TIMEOUT_DURATION);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return DEFAUlT_HTTP_TIMEOUT_DURATION;
    }

    /**
     * Same copy rules as getPlayUrls, applied to "epgservices": null for a missing or empty array.
     */
    public static String[] getEpgUrls(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has("epgservices")) {
                JSONArray jsonArray = jsonObject.getJSONArray("epgservices");
                if (jsonArray.length() > 0) {
                    String[] results = new String[jsonArray.length()];
                    for (int i = 0; i < results.length; i++) {
                        results[i] = jsonArray.getString(i);
                    }
                    return results;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Splits the "sites" string of "virtual_Channel" on commas without trimming. For example, "1,
     * 2," gives {"1", " 2"}, because String.split drops trailing empty strings. A missing object
     * or an empty string gives null.
     */
    public static String[] getAvailableSiteId(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null) {
                JSONObject virtualChannel = jsonObject.optJSONObject("virtual_Channel");
                if (virtualChannel != null) {
                    String sites = virtualChannel.optString("sites");
                    if (!TextUtils.isEmpty(sites)) {
                        return sites.split(",");
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * This method and the three readers below have no try block, so a null context makes
     * getPreferences return null and the call throw.
     */
    public static boolean isUpdate360Open(Context context) {
        return getPreferences(context).getBoolean("cldctrl_update_360", false);
    }

    public static boolean isAppRencommendEnabled(Context context) {
        return getPreferences(context).getBoolean("cldctrl_softShow", true);
    }

    public static boolean isPushOpen(Context context) {
        return getPreferences(context).getBoolean("cldctrl_push_getui", true);
    }

    /**
     * Stored as an int: a stored 1 or a missing key reads as true, and any other number reads as
     * false.
     */
    public static boolean getPushDefault(Context context) {
        return getPreferences(context).getInt("cldctrl_push_default", 1) == 1;
    }

    /**
     * If "virtual_Channel" is absent, optJSONObject returns null and the chained call throws into
     * the catch, giving null. If the object exists without "loadingbackgroud", optString returns
     * an empty string instead of null.
     */
    public static String getVirtualADUrl(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null)
                return jsonObject.optJSONObject("virtual_Channel").optString("loadingbackgroud");
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns null for every context.
     */
    public static String getUnicomIP(Context context) {
        return null;
    }

    /**
     * Reads the int under "close_Feature" and defaults to EXIT_DIRECTLY. A stored int is returned
     * without checking it against the EXIT_ codes.
     */
    public static int getExitType(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(EXIT_TYPE))
                return jsonObject.getInt(EXIT_TYPE);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return EXIT_DIRECTLY;
    }

    /**
     * A missing key returns the current wall-clock time in seconds; for example, 1700000000123 ms
     * gives 1700000000. If the read fails, for instance because the key holds a non-long value and
     * getLong throws ClassCastException, the key is removed and 0 is returned.
     */
    public static Long getLastAdWatchTime(Context context, String key) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getLong(key, System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            remove(context, key);
            return 0L;
        }
    }

    /**
     * Defaults to VAS_ABTEST_A; any stored string is returned without checking it against the
     * three VAS_ABTEST values.
     */
    public static String getVasABTest(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(VAS_ABTEST))
                return jsonObject.getString(VAS_ABTEST);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return VAS_ABTEST_A;
    }

    /**
     * 是否允许移动网络下使用联通网络
     */
    public static boolean isAllowMobileNetwork(Context context) {
        // Reads a boolean flag inside the NETWORK object and allows by default. A missing object
        // or key, or a value getBoolean cannot read, all give true, so only an explicit false
        // blocks it.
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(NETWORK)) {
                JSONObject network = jsonObject.getJSONObject(NETWORK);
                if (network.has(ALLOW_CHINAUNICOM_3G))
                    return network.getBoolean(ALLOW_CHINAUNICOM_3G);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * Defaults to 60 when the key is missing or unreadable; the value is returned as stored.
     */
    public static int getPushPeriod(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(PUSH_PERIOD))
                return jsonObject.getInt(PUSH_PERIOD);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 60;
    }

    /**
     * Reads the shared "online_period" key and falls back to DEFAULT_ONLINE_PERIOD_MINUTES (5).
     */
    public static int getOnlinePeriodMinutes(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(ONLINE_PERIOD_MINUTES))
                return jsonObject.getInt(ONLINE_PERIOD_MINUTES);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return DEFAULT_ONLINE_PERIOD_MINUTES;
    }

    /**
     * Falls back to DEFAULT_ONLINE_DELAY_SECONDS (10).
     */
    public static int getOnlineDelaySeconds(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && jsonObject.has(ONLINE_DELAY_SECONDS))
                return jsonObject.getInt(ONLINE_DELAY_SECONDS);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return DEFAULT_ONLINE_DELAY_SECONDS;
    }


    /**
     * Lazy loader for the shared cache. Once jsonObject is set, it returns 0 immediately.
     * Otherwise it reads globalConfig.txt byte by byte, decodes it with the platform default
     * charset and parses it. Any failure (missing file, I/O error, malformed JSON) returns
     * GLOBALCONFIG_FILE_ERROR and leaves jsonObject null, so the next getter tries the file again.
     * Later changes to the file are not seen until reset clears the cache.
     */
    public static int getGlobalConfig(Context context) {
        String str = null;
        if (jsonObject != null)
            return 0;
        try {
            FileInputStream inputStream = context.openFileInput(GLOBAL_CONFIG_FILENAME);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int i = inputStream.read();
                if (i == -1) {
                    str = outputStream.toString();
                    inputStream.close();
                    outputStream.close();
                    // jsonObject is assigned only after the whole text parses, so a malformed file
                    // never leaves a partly filled cache.
                    jsonObject = new JSONObject(str);
                    break;
                }
                outputStream.write(i);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            return GLOBALCONFIG_FILE_ERROR;
        }
        return 0;
    }

    /**
     * Reads and parses the same file on every call without touching the shared cache. It therefore
     * reflects the current file even while jsonObject holds an older copy, and it returns null on
     * any failure.
     */
    public static JSONObject getLocalGlobalConfig(Context context) {
        String str = null;
        try {
            FileInputStream inputStream = context.openFileInput(GLOBAL_CONFIG_FILENAME);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int i = inputStream.read();
                if (i == -1) {
                    str = outputStream.toString();
                    inputStream.close();
                    outputStream.close();
                    return new JSONObject(str);
                }
                outputStream.write(i);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }


    /**
     * Falls back to DMC_STATUS_LOGIN (2); a stored int is returned without checking it against the
     * DMC_STATUS codes.
     */
    public static int getDMCStatus(Context context) {
        try {
            getGlobalConfig(context);
            if ((jsonObject != null) && ("dmc_status".length() > 0) && (jsonObject.has("dmc_status")))
                return jsonObject.getInt("dmc_status");
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return DMC_STATUS_LOGIN;
    }

    /**
     * optInt returns 0 for a non-numeric value, the same as the default, so bad values resolve to
     * 0 without reaching the catch.
     */
    public static int getTVControlMode(Context context) {
        try {
            getGlobalConfig(context);
            if ((jsonObject != null) && (CONTROL_MODE.length() > 0) && (jsonObject.has(CONTROL_MODE)))
                return jsonObject.optInt(CONTROL_MODE);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 0;
    }

    /**
     * Reads "Tomp4" inside the "p2p" object and falls back to an empty string rather than null.
     */
    public static String getTomp4(Context context) {
        try {
            getGlobalConfig(context);
            if ((jsonObject != null) && (P2P.length() > 0) && (jsonObject.has(P2P))) {
                JSONObject p2pConfig = jsonObject.getJSONObject(P2P);
                if ((p2pConfig.has("Tomp4")))
                    return p2pConfig.getString("Tomp4");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return "";
    }

    /**
     * Returns the "url" of the first "app_recommend" entry whose "id" equals id, or null
     * when none matches. A non-object entry or a matched entry without "url" throws, and the catch
     * returns null.
     */
    public static String getAppRecommendUrl(Context context, int id) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && "app_recommend".length() > 0 && jsonObject.has("app_recommend")) {
                JSONArray jsonArray = jsonObject.getJSONArray("app_recommend");
                int count = jsonArray.length();
                for (int i = 0; i < count; ++i) {
                    // This local shadows the static jsonObject, so inside the loop the name refers
                    // to the current array entry, not the cache.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("id") && id == jsonObject.getInt("id"))
                        return jsonObject.getString("url");
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return null;
    }
    /*************************
     * sharedpreference config
     *************************/
    public static int getCloudControl(Context context) {
        // No try block. A missing "cldctrl_way" gives CLOUD_CONTROL_IGNORE (12), and a stored int
        // is returned without checking it is 10, 11 or 12.
        return getPreferences(context).getInt("cldctrl_way", CLOUD_CONTROL_IGNORE);
    }

    /**
     * Any failure, including a null context, silently returns defaultValue without logging.
     */
    public static String getCldMode(Context context, String defaultValue) {
        try {
            SharedPreferences sp = getPreferences(context);
            return sp.getString(CLD_MODE, defaultValue);
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * The empty catch discards any failure, so defaultValue is returned with nothing logged.
     */
    public static String getBlackChannels(Context context, String defaultValue) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            return sharedPreferences.getString(BLACK_CHANNELS, defaultValue);
        } catch (Exception e) {
            ;
        }
        return defaultValue;
    }

    /**
     * A missing key reads as 1, so the default is true; any stored value other than 1 gives false.
     */
    public static boolean isExpassport(Context context) {
        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            int i = sharedPreferences.getInt("expassport", 1);
            return i == 1;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, EXPASSPORT);
        }
        return true;
    }

    public static void setExpassport(Context context, int expassport) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putInt("expassport", expassport);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, EXPASSPORT);
        }
    }

    /**
     * Saves the path as given without checking that it exists; storing null removes the key.
     */
    public static void putSDKLibsDir(Context context, String libsDir) {
        try {
            SharedPreferences.Editor editor = getEditor(context);
            editor.putString("pptv_sdk_so_libs_dir", libsDir);
            editor.commit();
            return;
        } catch (Exception e) {
            LogTextBuilder.logError(e, TAG, context, "pptv_sdk_so_libs_dir");
        }
    }

    /**
     * No try block. A missing key gives VIDEO_HIGH_DENSITY (1), and a null context throws.
     */
    public static int getVideoQualityPref(Context context) {
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getInt("VIDEO_QUALITY", VIDEO_HIGH_DENSITY);
    }

    /**
     * These constants are declared after the methods that use them, which Java permits for static
     * fields referenced from method bodies.
     */
    public static final String BLACK_CHANNELS = "black_channels";
    public static final String CLD_MODE = "cld_mode";
    public static final String MOBILE_PHONE = "mobile_phone";
    public static final String PUSH_PERIOD = "push_period";

    public static final String LIVE_CFG = "live";

    public static final String LIVE_RECOMMEND_INTERFACE = "live_recommend_interface";


    /**
     * Status codes for getDMCStatus, which falls back to DMC_STATUS_LOGIN.
     */
    public static final int DMC_STATUS_DISABLE = 0;
    public static final int DMC_STATUS_ENABLE = 1;
    public static final int DMC_STATUS_LOGIN = 2;
    public static final int DMC_STATUS_VIP = 3;

    /**
     * Codes for getCloudControl, which falls back to CLOUD_CONTROL_IGNORE.
     */
    public static final int CLOUD_CONTROL_NORMAL = 10;
    public static final int CLOUD_CONTROL_REAL = 11;
    public static final int CLOUD_CONTROL_IGNORE = 12;

    /**
     * Codes for getExitType, which falls back to EXIT_DIRECTLY.
     */
    public static final int EXIT_DIRECTLY = 0;
    public static final int EXIT_CHECK_UPDATE = 1;
    public static final int EXIT_AD_UPDATE = 2;

    public static final String UMENG = "umeng";

    public static final String LIVE_SEEKBACK = "backEnable";

    /**
     * Falls back to 1 when the key is missing, the file is absent or the value is not numeric.
     */
    public static int getLiveRecommendInterface(Context context) {
        try {
            getGlobalConfig(context);
            if (jsonObject != null && LIVE_RECOMMEND_INTERFACE.length() > 0
                    && jsonObject.has(LIVE_RECOMMEND_INTERFACE))
                return jsonObject.getInt(LIVE_RECOMMEND_INTERFACE);
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
        }
        return 1;
    }


    public static final String PPTV_AD_HEAD = "pptv&ad:";

    /**
     * Defaults returned by getOnlinePeriodMinutes and getOnlineDelaySeconds.
     */
    public static final int DEFAULT_ONLINE_PERIOD_MINUTES = 5;
    public static final int DEFAULT_ONLINE_DELAY_SECONDS = 10;

    /**
     * Returns true for every context.
     */
    public static boolean isNewPlayKey(Context context) {
        return true;
    }


    /**
     * Hold the same keys that isUpdate360Open, isAppRencommendEnabled, isPushOpen, getPushDefault
     * and getCloudControl spell as literals.
     */
    public static final String CLDCTRL_WAY = "cldctrl_way";
    public static final String CLDCTRL_PUSH_DEFAULT = "cldctrl_push_default";
    public static final String CLDCTRL_PUSH_GETUI = "cldctrl_push_getui";
    public static final String CLDCTRL_SOFTSHOW = "cldctrl_softShow";
    public static final String CLDCTRL_UPDATE_360 = "cldctrl_update_360";


    //DMC 配置
    public static final String DMC_STATUS = "dmc_status";

    public static final String WIFI_MANAGER = "wifi_manager";


    /**
     * Possible values of the "vas_abtest" entry; getVasABTest returns VAS_ABTEST_A when the entry
     * is missing.
     */
    public static final String VAS_ABTEST_A = "a";
    public static final String VAS_ABTEST_B = "b";
    public static final String VAS_ABTEST_C = "c";

    public static final String EXPASSPORT = "expassport";

    /**
     * Returned by getMobliePhone and getMoblieSms when the config lacks the matching key.
     */
    public static final String DEFAULT_MOBILE_PHONE = "106900000000";
    public static final String DEFAULT_MOBILE_SMS = "pptvbd";

    public static final int CATEGORY_DIMENSION_CMS = 0;
    public static final int CATEGORY_DIMENSION_LOCAL = 1;
    /**
     * Mirror JSON and preference keys that the accessors above spell as literals, such as
     * "download_p2p" in getP2PDownload and "Tomp4" in getTomp4.
     */
    public static final String DOWNLOAD_P2P = "download_p2p";
    public static final String MOBILE_SMS = "mobile_sms";
    public static final String NETMODE = "netmode";
    public static final String THREEG_NETMODE = "3gnetmode";
    public static final String TO_MP4 = "Tomp4";
    public static final String PP_PLAYER = "player";


}
