package com.ralrebex.sdk.ad.ui.binder2;

import com.ralrebex.sdk.ad.ui.data.AdData;
import com.ralrebex.sdk.ad.ui.view.AdView;

/**
 * <br>Description: Operations for bind an ad view and ad data</br>
 */
public interface AdBinder<V extends AdView, M extends AdData> {

    /**
     * Applies data to view. The type bounds let each binder narrow its view and data types.
     */
    void bind(V view, M data);
}
