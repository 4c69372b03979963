package com.ralrebex.sdk.ad.ui;

import androidx.annotation.NonNull;

import com.ralrebex.sdk.ad.ui.binder.AdViewBinder;
import com.ralrebex.sdk.ad.ui.binder2.AdBinder;
import com.ralrebex.sdk.ad.ui.converter.AdConverter;
import com.ralrebex.sdk.ad.ui.data.AdData;
import com.ralrebex.sdk.ad.ui.view.AdView;

/**
 * Bundles the binder, converter and view binder needed to show one ad. The constructor requires
 * all three to be non-null, and the getters never return null.
 */
public class UiCollector<V extends AdView, M extends AdData> {

    private AdBinder<V, M> presenter;
    private AdConverter<M> converter;
    private AdViewBinder<V, M> binder;

    public UiCollector(@NonNull AdBinder<V, M> presenter, @NonNull AdConverter<M> converter, @NonNull AdViewBinder<V, M> binder) {
        this.presenter = presenter;
        this.converter = converter;
        this.binder = binder;
    }

    public @NonNull
    AdBinder<V, M> getPresenter() {
        return presenter;
    }

    public @NonNull
    AdConverter<M> getConverter() {
        return converter;
    }

    public @NonNull
    AdViewBinder<V, M> getBinder() {
        return binder;
    }
}
