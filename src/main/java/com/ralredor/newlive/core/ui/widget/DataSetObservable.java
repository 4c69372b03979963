/*
 * Keeps a lazily created list of DataSetObserver callbacks and calls onChanged on each in
 * registration order. With nothing registered, unregister and notify do nothing, and an observer
 * added twice is notified twice.
 */
package com.ralredor.newlive.core.ui.widget;

import android.database.DataSetObserver;

import java.util.LinkedList;
import java.util.List;

public abstract class DataSetObservable {

	private List<DataSetObserver> observers;

	public void registerObserver(DataSetObserver observer) {
		if (observers == null) {
			observers = new LinkedList<>();
		}
		observers.add(observer);
	}

	public void unregisterObserver(DataSetObserver observer) {
		if (observers != null) {
			observers.remove(observer);
		}
	}

	public void notifyChanged() {
		if (observers != null) {
			for (DataSetObserver observer : observers) {
				observer.onChanged();
			}
		}
	}

}
