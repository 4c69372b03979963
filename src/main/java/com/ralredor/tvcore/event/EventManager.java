/*
 * Singleton that loads event settings from the server, keeps them in a preferences store and shows
 * a full-screen tip dialog when the user's equity state has changed. init must run first: it sets
 * the context and store and starts fetchConfig, whose asynchronous result is copied key by key
 * into the store. Every getter reads one key back and returns "" before init or when the key is
 * absent. showDialog picks a background, preloads it with Glide and only shows the dialog once the
 * image is ready, then fills it through refreshContent. The dialog reports back through the
 * Listener methods, which clear dialogShown and notify the EventCallback.
 */
package com.ralredor.tvcore.event;

import okhttp3.RequestBody;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.event.entity.EventResponse;
import com.ralredor.tvcore.event.ui.EventDialog;
import com.ralredor.tvcore.event.ui.EventDialogCallbacks;
import com.ralredor.tvcore.glide.GlideLoader;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.util.ApiConstants;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 引流管理.
 */
public class EventManager implements EventDialogCallbacks.Listener {

    /**
     * Created eagerly at class load; context and configStore stay null until init is called.
     */
    private static EventManager instance = new EventManager();

    public static EventManager getInstance() {
        return instance;
    }

    /**
     * Set by init; showDialog uses it for the screen size and image loading.
     */
    private Context context;
    /**
     * True from the moment onDialogShown is sent until a close handler runs; only set when
     * showDialog was given a non-null callback.
     */
    private boolean dialogShown = false;
    /**
     * Callback from the latest showDialog call that reached the dialog-building branch; each such
     * call replaces it.
     */
    private EventCallback callback;

    /**
     * Dialog built by the latest showDialog; the close handlers and refreshContent do nothing
     * while it is null.
     */
    private EventDialog eventDialog;
    private PrefsHelper configStore;

    private EventManager() {
    }

    /**
     * Each call replaces the store and starts another fetch; until one succeeds the getters return
     * values saved earlier, or "".
     */
    public void init(Context context) {
        this.context = context;
        configStore = new PrefsHelper(context, "EVENT_CONFIG");
        fetchConfig();
    }

    /**
     * Sends a fixed JSON body; the reply arrives later on the callback, so callers must not expect
     * fresh values right after init.
     */
    private void fetchConfig() {
        RequestBody body = RequestBody.create(ApiConstants.jsonMediaType, "{\"document\":\"event\"}");
        HttpHelper.enqueueClass(ApiConfig.getInstance().buildEventConfigRequest(body), EventResponse.class, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Each response field is stored under a key that the matching getter reads, so a
                // key renamed here must also be renamed there.
                if (result != null && result instanceof EventResponse) {
                    EventResponse response = (EventResponse) result;
                    configStore.putString("menu_category_title", response.getMenuCategoryTitle());
                    configStore.putString("free_menu_category_title", response.getFreeMenuCategoryTitle());
                    configStore.putString("menu_title", response.getMenuTitle());
                    configStore.putString("free_menu_title", response.getFreeMenuTitle());
                    configStore.putString("menu_subtitle", response.getMenuSubtitle());
                    configStore.putString("free_menu_subtitle", response.getFreeMenuSubtitle());
                    configStore.putString("switch_config", response.getSwitchConfig());
                    configStore.putString("qr_code", response.getQrcode());
                    configStore.putString("center_qr_code", response.getCenterQrCode());
                    configStore.putString("invite_center_qr_code", response.getInviteCenterQrCode());
                    configStore.putString("center_bg", response.getCenterBg());
                    configStore.putString("invite_center_bg", response.getInviteCenterBg());
                    configStore.putString("equity_tip_bg", response.getEquityTipBg());
                    configStore.putString("equity_end_tip_bg", response.getEquityEndTipBg());
                    configStore.putString("equity_tip_date", response.getEquityTipDate());
                    configStore.putString("equity_tip_btn", response.getEquityTipBtn());
                    configStore.putString("equity_end_tip_btn", response.getEquityEndTipBtn());
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failure is only logged; values from an earlier successful fetch stay in the
                // store.
                Logger.errorWithThrowable("EventManager", "", e);
            }
        });
    }

    /**
     * Only the exact string "1" counts as on; empty, missing or any other value means off.
     */
    public boolean isSwitchOn() {
        String switchConfig = getSwitchConfig();
        return "1".equals(switchConfig);
    }

    /**
     * Every getter below follows this pattern: "" when init has not run or the key has never been
     * stored.
     */
    public String getMenuCategoryTitle() {
        return configStore != null ? configStore.getStringOrDefault("menu_category_title", "") : "";
    }

    public String getFreeMenuCategoryTitle() {
        return configStore != null ? configStore.getStringOrDefault("free_menu_category_title", "") : "";
    }

    public String getMenuTitle() {
        return configStore != null ? configStore.getStringOrDefault("menu_title", "") : "";
    }

    public String getFreeMenuTitle() {
        return configStore != null ? configStore.getStringOrDefault("free_menu_title", "") : "";
    }

    public String getMenuSubtitle() {
        return configStore != null ? configStore.getStringOrDefault("menu_subtitle", "") : "";
    }

    public String getFreeMenuSubtitle() {
        return configStore != null ? configStore.getStringOrDefault("free_menu_subtitle", "") : "";
    }

    public String getSwitchConfig() {
        return configStore != null ? configStore.getStringOrDefault("switch_config", "") : "";
    }

    public String getQrCode() {
        return configStore != null ? configStore.getStringOrDefault("qr_code", "") : "";
    }

    /**
     * Background for the tip while equity is active; getEquityEndTipBg gives the one for after it
     * ended.
     */
    public String getEquityTipBg() {
        return configStore != null ? configStore.getStringOrDefault("equity_tip_bg", "") : "";
    }

    public String getEquityEndTipBg() {
        return configStore != null ? configStore.getStringOrDefault("equity_end_tip_bg", "") : "";
    }

    /**
     * Template text; refreshContent replaces the word "date" in it with the formatted expiry.
     */
    public String getEquityTipDate() {
        return configStore != null ? configStore.getStringOrDefault("equity_tip_date", "") : "";
    }

    public String getEquityTipBtn() {
        return configStore != null ? configStore.getStringOrDefault("equity_tip_btn", "") : "";
    }

    public String getEquityEndTipBtn() {
        return configStore != null ? configStore.getStringOrDefault("equity_end_tip_btn", "") : "";
    }

    public boolean showDialog(final FragmentManager fragmentManager, EventCallback callback) {
        // The tip is shown only when the equity state changed since the last save and login is
        // possible. The equity time is saved in both branches, before any return.
        if (LoginManager.getInstance().isPreEquity() != LoginManager.getInstance().isEquity() &&
                LoginManager.getInstance().hasLoginCapability()) {
            //显示权益提醒弹窗
            LoginManager.getInstance().saveEquityTime();
            // Example: isEquity true keeps the tip background, false swaps in the end-tip
            // background.
            String bg = getEquityTipBg();
            if (!LoginManager.getInstance().isEquity()) {
                bg = getEquityEndTipBg();
            }
            // An empty background URL returns false with no dialog, after the equity time has
            // already been saved.
            if (!TextUtils.isEmpty(bg)) {
                try {
                    this.callback = callback;
                    eventDialog = new EventDialog();
                    eventDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogFragmentTheme);
                    eventDialog.setListener(this);
                    // The screen size is the preload target, so the image is fetched at
                    // full-screen size before the dialog appears.
                    int width = ScreenUtils.getScreenWidth(context);
                    int height = ScreenUtils.getScreenHeight(context);
                    // Nothing is shown here; the dialog appears from onResourceReady once the
                    // image has loaded.
                    GlideLoader.with(context).load(bg).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On a failed load no dialog is shown and the callback is not told;
                            // false lets Glide go on with its default failure handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                          DataSource dataSource, boolean isFirstResource) {
                            Log.i("EventManager", "onLoadingComplete");
                            // Guards against the host's fragment manager being destroyed while the
                            // image was loading.
                            if (eventDialog != null && fragmentManager != null && !fragmentManager.isDestroyed()) {
                                eventDialog.showDialog(fragmentManager, "DrainageDialog");
                                refreshContent();

                                // The shown flag and onDialogShown depend on a callback being
                                // present, so without one isShown stays false.
                                if (EventManager.this.callback != null) {
                                    dialogShown = true;
                                    EventManager.this.callback.onDialogShown();
                                }
                            }
                            // Returning false lets Glide hand the resource to its target as usual.
                            return false;
                        }
                    }).skipMemoryCache(true).preload(width, height);
                } catch (Exception e) {
                    Logger.errorWithThrowable("EventManager", "", e);
                    return false;
                }
                // True only means the preload started; the dialog itself appears later, or not at
                // all if loading fails.
                return true;
            } else {
                return false;
            }
        } else {
            // Equity state unchanged or no login capability: the time is still saved and no dialog
            // is offered.
            LoginManager.getInstance().saveEquityTime();
            return false;
        }
    }

    /**
     * Reflects dialogShown, so it is false whenever showDialog was given no callback.
     */
    public boolean isShown() {
        return dialogShown;
    }

    @Override
    public void onDismiss() {
        if (eventDialog != null) {
            dialogShown = false;
            // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the host
            // has saved its state.
            eventDialog.dismissAllowingStateLoss();
            if (callback != null) {
                callback.onDialogDismissed();
            }
        }
    }

    @Override
    public void onClose() {
        if (eventDialog != null) {
            dialogShown = false;
            eventDialog.dismissAllowingStateLoss();
            if (callback != null) {
                callback.onDialogDismissed();
            }
        }
    }

    @Override
    public void onCancel() {
        if (eventDialog != null) {
            dialogShown = false;
            eventDialog.dismissAllowingStateLoss();
            if (callback != null) {
                callback.onDialogDismissed();
            }
        }
    }

    /**
     * Called right after the dialog is shown, and by the dialog through the Listener interface.
     */
    @Override
    public void refreshContent() {
        if (eventDialog != null) {
            if (LoginManager.getInstance().isEquity()) {
                String currentShowDate = getEquityTipDate();
                // Example: template "Free until date" becomes "Free until " plus the yyyy-MM-dd
                // form of the equity time; every occurrence of "date" is replaced.
                if (!TextUtils.isEmpty(currentShowDate)) {
                    long time = LoginManager.getInstance().getEquityTime();
                    // A time of zero or less leaves the template unchanged, literal word included.
                    if (time > 0) {
                        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                        String expireTime = dateformat.format(new Date(time));
                        currentShowDate = currentShowDate.replace("date", expireTime);
                    }
                }
                // The last argument is true for active equity; the end branch passes false with
                // empty date text.
                eventDialog.setContent(getEquityTipBg(), currentShowDate, getEquityTipBtn(), true);
            } else {
                eventDialog.setContent(getEquityEndTipBg(), "", getEquityEndTipBtn(), false);
            }
        }
    }

    /**
     * Implemented by the caller of showDialog; onDialogShown fires only after the image loaded and
     * the dialog was shown.
     */
    public interface EventCallback {
        void onDialogDismissed();

        void onDialogShown();
    }
}
