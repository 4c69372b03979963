/*
 * Cycles right-side ad materials through show and hide steps driven by main-thread Handler
 * messages. The data observer stores the latest ad. After the ad's delay time, message 1 picks the
 * next valid material, shows it through a DisplayManager item and queues message 2 after the
 * material's duration. Message 2 hides the slot and queues message 1 again after the ad's
 * interval. A material is valid only within its time window and when its type suits the login
 * state. The cycle ends when nothing is valid, when the play count passes the total, or when stop
 * or reset cancels the messages.
 */
package com.ralredor.tvcore.ad.right;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RelativeLayout;

import com.ralredor.tvcore.ad.IAdDate;
import com.ralredor.tvcore.ad.model.Ad;
import com.ralredor.tvcore.ad.model.AdRight;
import com.ralredor.tvcore.ad.model.AdRightMaterial;
import com.ralredor.tvcore.display.DisplayItem;
import com.ralredor.tvcore.display.DisplayManager;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.util.ServerTime;

import java.lang.ref.WeakReference;
import java.util.List;

public class RightAdManager {
    private static volatile RightAdManager instance;
    private AdRight rightAd;
    private AdRightMaterial currentMaterial;
    private RightAdView currentView;
    private Context context;
    private boolean started = false;
    /**
     * Index of the last material tried. It starts at -1 so the first playNext lands on 0, and it
     * wraps around the list.
     */
    private int materialIndex = -1;
    /**
     * Raised on each successful show in onShow and set back to zero when new ad data arrives.
     */
    private int playCount = 0;
    private RelativeLayout container;
    private ImageRightAdView materialView;
    private LoginRightAdView loginView;
    private RightAdHandler handler;

    /**
     * Only type 1 events are handled. A null ad cancels the cycle, hides the slot and clears the
     * data. A non-null ad replaces the data and zeroes the play count, keeping materialIndex and
     * any running cycle.
     */
    IAdDate.AdDataObserver dataObserver = new IAdDate.AdDataObserver() {
        @Override
        public void onAdDataChanged(int type, Ad ad) {
            if (ad == null) {
                if (type == 1) {
                    RightAdManager.this.reset();
                }
            } else if (type == 1) {
                RightAdManager.this.rightAd = ad.getRight();
                RightAdManager.this.playCount = 0;
            }

        }
    };

    private RightAdManager(Context context) {
        this.context = context;

    }

    private boolean hasPlayableMaterial() {
        // Returns true as soon as one material passes isMaterialValid; a null or empty list gives
        // false.
        if (rightAd == null || rightAd.getMaterials() == null || rightAd.getMaterials().isEmpty()) return false;

        for (AdRightMaterial material: rightAd.getMaterials()) {
            boolean playable = isMaterialValid(material);
            if (!playable) continue;
            return true;
        }
        return false;
    }

    /**
     * Uses double-checked locking on a volatile field; only the first caller's Context is kept,
     * and later arguments are ignored.
     */
    public static RightAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RightAdManager.class) {
                if (instance == null) {
                    instance = new RightAdManager(context);
                }
            }
        }

        return instance;
    }

    private void reset() {
        this.cancelMessages();
        this.dismissSlot();
        this.rightAd = null;
    }

    public IAdDate.AdDataObserver getDataObserver() {
        return this.dataObserver;
    }

    public void start() {
        this.started = true;

        if (hasPlayableMaterial()) {
            if (this.handler == null) {
                this.handler = new RightAdHandler(Looper.getMainLooper(), this);
            }

            // Pending messages are cleared first so that a repeated start cannot run two cycles
            // side by side.
            this.cancelMessages();
            // Message 1 runs playNext after the ad's delay time in milliseconds.
            this.handler.sendEmptyMessageDelayed(1, this.rightAd.getDelayTime());
        }

    }

    public void stop() {
        this.started = false;
        this.dismissSlot();
        this.cancelMessages();
    }

    private void cancelMessages() {
        if (this.handler != null) {
            this.handler.removeMessages(1);
            this.handler.removeMessages(2);
        }

    }

    private void playNext() {
        if (!hasPlayableMaterial() || playCount > rightAd.getTotalCount()) {
            // Clearing currentMaterial makes the handler skip queuing message 2, which ends the
            // cycle.
            currentMaterial = null;
            cancelMessages();
            return;
        }
        boolean isStarted = this.started;
        if (isStarted) {
            List<AdRightMaterial> materials = this.rightAd.getMaterials();
            ++this.materialIndex;
            if (this.materialIndex >= materials.size()) {
                this.materialIndex = 0;
            }

            // Guards against a negative index so the pick always falls within 0 to size minus one.
            if (this.materialIndex < 0) {
                this.materialIndex = 0;
            }

            AdRightMaterial material = materials.get(this.materialIndex);
            if (!this.isMaterialValid(material)) {
                // An invalid material is skipped by recursing. Each call rechecks
                // hasPlayableMaterial first, so it returns when nothing is valid and otherwise
                // reaches a valid entry within one pass of the list.
                this.playNext();
            } else {
                this.currentMaterial = material;
                DisplayItem item = DisplayManager.find(DisplayManager.rightAdKey);
                // The item is registered once under rightAdKey and reused; a new one is made only
                // when none is found or its target is null.
                if (item == null || item.target == null) {
                    item = new DisplayItem(this.container, DisplayManager.rightAdKey, DisplayManager.rightAdPriority) {
                        @Override
                        protected boolean onShow() {
                            boolean shown;
                            // onShow reads currentMaterial when DisplayManager calls it rather
                            // than when the item was built, so a reused item shows the most recent
                            // pick.
                            if (RightAdManager.this.currentMaterial == null) {
                                shown = false;
                            } else {
                                // Type 1 uses the shared login view and any other type uses the
                                // shared image view; each is created once and reused.
                                if (RightAdManager.this.currentMaterial.getType() == 1) {
                                    if (RightAdManager.this.loginView == null) {
                                        RightAdManager.this.loginView = new LoginRightAdView(RightAdManager.this.context);
                                    }

                                    RightAdManager.this.currentView = RightAdManager.this.loginView;
                                } else {
                                    if (RightAdManager.this.materialView == null) {
                                        RightAdManager.this.materialView = new ImageRightAdView(RightAdManager.this.context);
                                    }

                                    RightAdManager.this.currentView = RightAdManager.this.materialView;
                                }

                                RightAdManager.this.playCount ++;
                                RightAdManager.this.currentView.bindMaterial(RightAdManager.this.currentMaterial);
                                RightAdManager.this.currentView.show(RightAdManager.this.container);
                                shown = true;
                            }

                            return shown;
                        }

                        @Override
                        protected boolean onHide() {
                            boolean hidden;
                            // Hides whichever view onShow chose last, and reports false before any
                            // view has been shown.
                            if (RightAdManager.this.currentView != null) {
                                RightAdManager.this.currentView.hide(RightAdManager.this.container);
                                hidden = true;
                            } else {
                                hidden = false;
                            }

                            return hidden;
                        }
                    };
                    DisplayManager.register(item);

                }

                DisplayManager.show(item);
            }

        }
    }

    // Logged-in users get image ads (type 2), others get the login ad (type 1)
    private boolean isMaterialValid(AdRightMaterial material) {
        boolean valid = false;
        if (material != null) {
            long now = ServerTime.getServerTime();
            // The start time is inclusive and the end time exclusive, both compared with server
            // time.
            if (now >= material.getStartTime() && now < material.getEndTime()) {
                boolean loggedIn = LoginManager.getInstance().hasLoginCapability();
                if (loggedIn && material.getType() == 2) {
                    valid = true;
                } else if (!loggedIn && material.getType() == 1) {
                    valid = true;
                }
            }

        }
        return valid;
    }

    public void dismissSlot() {
        // Hides the slot through DisplayManager by its key rather than hiding the view directly.
        DisplayManager.hideByKey(DisplayManager.rightAdKey);
    }

    public void setContainer(RelativeLayout container) {
        // The DisplayItem captures the container only when first built, while onShow and onHide
        // read this field on every call.
        this.container = container;
    }

    // Message 1 shows the next material, message 2 hides the current one
    private static class RightAdHandler extends Handler {
        /**
         * A weak reference keeps pending messages from holding the manager alive; messages that
         * arrive after it is collected are ignored.
         */
        private WeakReference<RightAdManager> managerRef;

        RightAdHandler(Looper looper, RightAdManager manager) {
            super(looper);
            this.managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (this.managerRef != null && this.managerRef.get() != null) {
                RightAdManager manager = this.managerRef.get();
                switch(msg.what) {
                    case 1:
                        manager.playNext();
                        // When playNext has cleared currentMaterial no hide is queued, so the loop
                        // stops here.
                        if (manager.currentMaterial != null) {
                            this.sendEmptyMessageDelayed(2, manager.currentMaterial.getDuration());
                        }
                        break;
                    case 2:
                        manager.dismissSlot();
                        // After the hide, the next show is queued after the ad's interval; with no
                        // ad data left, the loop ends.
                        if (manager.rightAd != null) {
                            this.sendEmptyMessageDelayed(1, manager.rightAd.getInterval());
                        }
                }

            }
        }
    }
}
