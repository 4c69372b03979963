/*
 * Keeps one process-wide set of ad data from two sources: a cached copy in a file under the app's
 * files directory and a fresh copy from the ad-config endpoint, delivered with load type 0 and 1
 * respectively. init must run first, because it sets the context that the cache path and device
 * checks need and creates the drainage and corner QR controllers. A background task loads the
 * cache and then starts the network request. Each result is pruned by device class and user tags
 * on the worker thread, then posted to the main thread for the two controllers and the registered
 * observers.
 */
package com.ralredor.tvcore.ad;

import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONException;
import com.ralredor.appengine.io.IoUtils;
import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.tvcore.ad.drainage.DrainageDialogController;
import com.ralredor.tvcore.ad.menu.MenuAdManager;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.AdResponse;
import com.ralredor.tvcore.ad.model.BaseAd;
import com.ralredor.tvcore.ad.model.Drainage;
import com.ralredor.tvcore.config.DeviceInfoConfig;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;
import com.ralredor.tvcore.util.PartnerUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdManager extends IAdDate {
    /**
     * Created eagerly; the constructor binds mainHandler to the main looper so results produced on
     * worker threads can be handed to UI code.
     */
    private static AdManager instance = new AdManager();
    private Handler mainHandler;
    private DrainageDialogController drainageManager;
    private MenuAdManager cornerQrManager;
    /**
     * Set only by init; getCacheFilePath dereferences it, and filterByDevice skips its work while
     * it is null.
     */
    private Context context;
    private AdManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        //这里初始化managers
        drainageManager = new DrainageDialogController(context);
        cornerQrManager = new MenuAdManager(context);
        // The controllers exist before loading starts, so the first load's results already reach
        // them.
        loadAdData();
    }

    private void loadAdData() {
        //加载缓存
        new BackgroundTask2<Void, Void, Void>() {

            @Override
            protected Void doInBackground() {
                loadAdFromCache();
                requestAdFromNet();
                return null;
            }
        }.execute();
    }

    /**
     * Runs asynchronously. An empty body, a transport failure and a parsed reply each end in
     * notifyDataChanged with load type 1, so listeners learn that the network attempt is over.
     */
    public void requestAdFromNet() {
        okhttp3.Request call = ApiConfig.getInstance().buildAdConfigRequest("?type=0");
        HttpHelper.enqueueWithCallback(call, new HttpHelper.SafeCallback() {
            @Override
            public void onResponseSafely(okhttp3.Call c, Response response) {
                String content;
                try {
                    content = response.body().string();
                } catch (Throwable thrown) {
                    // An error while reading the body is rethrown unchecked and skips
                    // notification.
                    throw sneakyThrow(thrown);
                }
                if (TextUtils.isEmpty(content)) {
                    notifyDataChanged(1, null);
                    return;
                }
                AdResponse adResponse = null;
                try {
                    adResponse = JsonUtil.fromJson(content, AdResponse.class);
                    // Only a zero errcode with non-null data is cached. A reply that parsed
                    // without usable data overwrites the cached ads instead, and an unparseable
                    // reply leaves the file as it was.
                    if (adResponse != null && adResponse.getErrcode() == 0 && adResponse.getData() != null) {
                        saveCache(JsonUtil.toJson(adResponse.getData()));
                    } else if (adResponse != null) {
                        //置空所有数据
                        saveCache(JsonUtil.toJson(""));
                    }
                } catch (JSONException e) {
                    Logger.warn("AdManager", "net:" + e);
                } finally {
                    // Runs even after a JSONException, when adResponse is still null, so a bad
                    // reply is reported as no data.
                    notifyDataChanged(1, adResponse == null ? null : adResponse.getData());
                }
            }

            @Override
            public void onFailure(okhttp3.Call c, IOException e) {
                notifyDataChanged(1, null);
                Logger.error("AdManager", "net:" + e);
            }

            // Rethrows a checked exception without declaring it on the callback.
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Any exception while reading or parsing leaves ad null, and the finally block reports load
     * type 0 either way, so observers hear from the cache load even when no file exists.
     */
    public void loadAdFromCache() {
        Ad ad = null;
        try {
            String adCache = readCache();
            if (!TextUtils.isEmpty(adCache)) {
                ad = JsonUtil.fromJson(adCache, Ad.class);
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("AdManager", "cache", e);
        } finally {
            notifyDataChanged(0, ad);
        }
    }

    public void saveCache(final String data) {
        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            File adFile = new File(getCacheFilePath());
            Logger.debug("AdManager", "Cache file path : " + adFile.getAbsolutePath());
            // createNewFile matters only for the first write; FileWriter truncates an existing
            // file, so each save replaces the previous content.
            if (!adFile.exists()) {
                adFile.createNewFile();
            }
            fw = new FileWriter(adFile);
            bw = new BufferedWriter(fw);
            bw.write(data);
            bw.flush();
        } catch (Exception ex) {
            // a failed cache write is ignored
        } finally {
            IoUtils.closeQuietly(bw);
            IoUtils.closeQuietly(fw);
        }
    }

    /**
     * Returns null when the file is absent and an empty string when reading fails; loadAdFromCache
     * treats both as no cache. Lines are joined without their line separators.
     */
    private String readCache() {
        File adFile = new File(getCacheFilePath());
        if (adFile.exists()) {
            FileReader fr = null;
            BufferedReader fs = null;
            try {
                fr = new FileReader(adFile);
                fs = new BufferedReader(fr);
                StringBuilder sb = new StringBuilder();
                String line = "";
                while ((line = fs.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString();
            } catch (Exception e) {
                return "";
            } finally {
                IoUtils.closeQuietly(fr);
                IoUtils.closeQuietly(fs);
            }
        }
        return null;
    }

    protected String getCacheFilePath() {
        // Resolves to launcher_ad.data in the app's private files directory and throws if init has
        // not set context yet.
        return context.getFilesDir().toString() + File.separator + "launcher_ad.data";
    }

    /**
     * Called on worker threads. The filters mutate ad in place before the posted Runnable captures
     * it, so the controllers and observers on the main thread all see the same pruned object.
     */
    private void notifyDataChanged(@AdDataObserver.LoadType final int loadType, final Ad ad) {
        Logger.info("AdManager", "notifyDateChange:" + loadType);
        // Device filtering runs first, so user-tag filtering returns early for any list it has
        // already set to null.
        filterByDevice(ad);
        if (ad != null) {
            filterByUserTag(ad.getCorner(), ad.getUserTagCode());
            filterByUserTag(ad.getQuit(), ad.getUserTagCode());
            filterByUserTag(ad.getStartup(), ad.getUserTagCode());
            // The right slot wraps its list in an object, so its materials are filtered instead,
            // guarding against a null slot.
            filterByUserTag((ad.getRight() == null) ? null : ad.getRight().getMaterials(), ad.getUserTagCode());
            filterByUserTag(ad.getScreen(), ad.getUserTagCode());
            filterByUserTag(ad.getDrainage(), ad.getUserTagCode());
            filterByUserTag(ad.getCornerQrCode(), ad.getUserTagCode());

        }

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (drainageManager != null) {
                    if (ad == null) {
                        drainageManager.setDrainages(null, loadType);
                    } else {
                        drainageManager.setDrainages(ad.getDrainage(), loadType);
                    }
                }

                if (cornerQrManager != null) {
                    if (ad == null) {
                        cornerQrManager.updateCorners((List) null, loadType);
                    } else {
                        cornerQrManager.updateCorners(ad.getCornerQrCode(), loadType);
                    }
                }

                // observers is not declared in this class; when it is null, only the two
                // controllers are updated.
                if (observers == null) {
                    return;
                }

                // Each observer is called in its own try block, so one that throws does not stop
                // the rest.
                for (AdDataObserver i : observers) {
                    try {
                        i.onAdDataChanged(loadType, ad);
                    } catch (Exception e) {
                        Logger.infoWithThrowable("AdManager", "notifyDateChange:" + loadType, e);
                    }
                }
            }
        });
    }

    /**
     * The first matching device class wins, and a device that matches none passes ad unchanged.
     * For example, a partner device keeps quit, corner, screen and corner QR code but loses
     * startup, startup group, drainage and right. Of the lists filtered later, a restricted device
     * keeps only the corner QR code.
     */
    private void filterByDevice(Ad ad) {
        if (ad != null && context != null) {
            if (PartnerUtils.isPartnerDevice(context)) {
                ad.setStartup(null);
                ad.setStartupGroup(null);
                ad.setDrainage(null);
                ad.setRight(null);
            } else if (PartnerUtils.isDalsariaDevice(context)) {
                ad.setStartup(null);
                ad.setStartupGroup(null);
                ad.setDrainage(null);
                ad.setQuit(null);
            } else if (PartnerUtils.isRestrictedDevice(context)) {
                ad.setStartup(null);
                ad.setStartupGroup(null);
                ad.setDrainage(null);
                ad.setRight(null);
                ad.setCorner(null);
                ad.setScreen(null);
                ad.setQuit(null);
            }
        }
    }

    /**
     * Drops null entries and entries whose tag match contradicts their delivery type; entries
     * without tag codes are always kept. "newuser" and "unlogin" are added to a copy of the passed
     * list when those states apply. For example, an ad tagged "unlogin" with delivery type 1 stays only for
     * users without login capability, and with delivery type 2 only for users who have it.
     */
    private <T extends BaseAd> void filterByUserTag(List<T> dataList, List<String> userTagList) {
        // The list is copied so the added state tags do not end up in the ad's own user tag list,
        // which every call for the same ad reuses.
        if (userTagList == null) {
            userTagList = new ArrayList<String>();
        } else {
            userTagList = new ArrayList<String>(userTagList);
        }
        if (DeviceInfoConfig.getInstance(context).isDeviceIdentity()) {
            userTagList.add("newuser");
        }
        if (!LoginManager.getInstance().hasLoginCapability()) {
            userTagList.add("unlogin");
        }
        // When no tag applies at all, filtering is skipped entirely: null entries stay and
        // delivery-type-1 ads are kept as well.
        if (dataList == null || dataList.isEmpty() || userTagList == null || userTagList.isEmpty()) {
            return;
        }
        Iterator<T> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            BaseAd data = iterator.next();
            if (data == null) {
                iterator.remove();
                continue;
            }
            if (data.getTagCode() == null || data.getTagCode().isEmpty()) {
                continue;
            }
            boolean containTag = false;
            // Example: for a new-user device and an ad whose tag code contains newuser, containTag
            // is true, so delivery type 1 keeps the ad and delivery type 2 removes it. Any other
            // delivery type is never removed here.
            for (String tag : userTagList) {
                if (!TextUtils.isEmpty(tag) && data.getTagCode().contains(tag)) {
                    containTag = true;
                    break;
                }
            }
            // delivery type 2 excludes tagged users, 1 targets only tagged users
            if (data.getDeliveryType() == 2 && containTag) {
                iterator.remove();
            } else if (data.getDeliveryType() == 1 && !containTag) {
                iterator.remove();
            }
        }
    }

    /**
     * Before init, this and the delegates below return false or null, or do nothing.
     */
    public boolean show(FragmentManager fm, DrainageDialogController.ShowCallback callback) {
        if (drainageManager == null) {
            return false;
        }
        return drainageManager.show(fm, callback);
    }

    /**
     * Reports the controller's isShowing state.
     */
    public boolean hasDrainage() {
        if (drainageManager == null) {
            return false;
        }
        return drainageManager.isShowing();
    }

    public Drainage getDrainage() {
        if (drainageManager == null) {
            return null;
        }
        return drainageManager.findAvailable(false);
    }

    public void hideDrainage() {
        if (drainageManager != null) {
            drainageManager.setSuppressed(true);
        }
    }

    public void showCornerQrCode(FrameLayout frameLayout, int alignFlag) {
        if (cornerQrManager != null) {
            cornerQrManager.showCorner(frameLayout, alignFlag);
        }
    }

    public void hideCornerQrCode() {
        if (cornerQrManager != null) {
            cornerQrManager.dismiss();
        }
    }

    /**
     * Delegates to hideCorner, while hideCornerQrCode calls dismiss.
     */
    public void restoreCornerQrCode() {
        if (cornerQrManager != null) {
            cornerQrManager.hideCorner();
        }
    }
}
