/*
 * Declares the callbacks an event dialog uses to report closing and request content.
 */
package com.ralredor.tvcore.event.ui;

public class EventDialogCallbacks {

    public interface Listener {
        void onDismiss();

        void onClose();

        void onCancel();

        void refreshContent();
    }
}
