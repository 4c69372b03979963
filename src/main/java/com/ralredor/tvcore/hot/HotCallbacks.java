/*
 * Declares listener interfaces for delivering loaded hot channels and for show/hide notifications.
 */
package com.ralredor.tvcore.hot;

import com.ralredor.tvcore.hot.entity.HotChannel;

import java.util.List;

public class HotCallbacks {

	public interface HotDataCallback {
		void onDataLoaded(List<HotChannel> list);
	}

	public interface HotVisibilityCallback {
		void onShow();

		void onHide();
	}
}
