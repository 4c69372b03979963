package com.ralredor.tvcore.ad;

import androidx.annotation.IntDef;

import com.ralredor.tvcore.ad.model.Ad;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder of the ad data observers. The subclass loads the ad data and calls each observer.
 */
public abstract class IAdDate {

    protected List<AdDataObserver> observers;

    public void addObserver(AdDataObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    public interface AdDataObserver {

        /**
         * Where the data came from: 0 = the cache file, 1 = the network.
         */
        @IntDef({0, 1})
        @Retention(RetentionPolicy.SOURCE)
        @interface LoadType {
        }

        /**
         * Called on the main thread; ad is null when there is no ad data.
         */
        void onAdDataChanged(@LoadType int loadType, Ad ad);
    }
}
