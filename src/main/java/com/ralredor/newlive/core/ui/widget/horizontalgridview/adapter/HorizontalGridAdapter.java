/*
 * Abstract base that combines data-set change notification with the horizontal grid adapter
 * contract.
 */
package com.ralredor.newlive.core.ui.widget.horizontalgridview.adapter;

import com.ralredor.newlive.core.ui.widget.DataSetObservable;

public abstract class HorizontalGridAdapter extends DataSetObservable implements HorizontalGridAdapterApi {
}
