/*
 * Declares the callbacks a drainage dialog raises; DrainageDialogController implements them and
 * registers itself through setListener.
 */
package com.ralredor.tvcore.ad.drainage;

public class DrainageEvents {
    public interface Listener {
        void onInstall();

        void remindNextWeek();

        void onNotPhone();

        void onBackKey();

        void showContent();
    }
}
