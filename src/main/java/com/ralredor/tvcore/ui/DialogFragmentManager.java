/*
 * Keeps a process-wide count of dialogs currently shown and notifies listeners each time one is
 * shown or dismissed. Callers pair dialogShown with dialogDismissed, and reset sets the count to
 * zero without notifying anyone.
 */
package com.ralredor.tvcore.ui;

import com.ralredor.appengine.log.Logger;

import java.util.List;

public class DialogFragmentManager {
    private static volatile DialogFragmentManager instance;

    /**
     * Double-checked locking; the volatile field makes the instance built inside the lock visible
     * to other threads.
     */
    public static DialogFragmentManager getInstance() {
        if (instance == null) {
            synchronized (DialogFragmentManager.class) {
                if (instance == null) {
                    instance = new DialogFragmentManager();
                }
            }
        }
        return instance;
    }

    public void reset() {
        DialogFragmentManager.count = 0;
        Logger.debug("DialogFragmentManager", "COUNT:" + count);
    }

    public void dialogDismissed() {
        // The count is not clamped, so a dismiss without a matching show takes it below zero;
        // listeners are told after the update.
        DialogFragmentManager.count--;
        Logger.debug("DialogFragmentManager", "COUNT:" + count);
        if (DialogFragmentManager.this.listeners != null) {
            for (DialogCountListener dialogCountListener : listeners) {
                if (dialogCountListener != null) {
                    dialogCountListener.onDismissed();
                }
            }
        }
    }

    public void dialogShown() {
        DialogFragmentManager.count++;
        Logger.debug("DialogFragmentManager", "COUNT:" + count);
        if (DialogFragmentManager.this.listeners != null) {
            for (DialogCountListener dialogCountListener : listeners) {
                if (dialogCountListener != null) {
                    dialogCountListener.onShown();
                }
            }
        }
    }

    /**
     * Never assigned in this class; while it is null, both notifications are skipped.
     */
    List<DialogCountListener> listeners;
    private static int count = 0;

    public interface DialogCountListener {
        void onShown();

        void onDismissed();
    }

}
