package com.ralredor.newlive.splash;

/**
 * Told once when the boot ad step of the splash is over.
 */
public interface AdFinishListener {
    void onFinished();
}
