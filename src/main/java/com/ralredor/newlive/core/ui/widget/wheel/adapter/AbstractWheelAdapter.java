/*
 * Base type joining the WheelAdapter contract with DataSetObservable's inherited behaviour.
 */
package com.ralredor.newlive.core.ui.widget.wheel.adapter;

import com.ralredor.newlive.core.ui.widget.DataSetObservable;

public abstract class AbstractWheelAdapter extends DataSetObservable implements WheelAdapter {
}
