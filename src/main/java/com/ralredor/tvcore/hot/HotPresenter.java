/*
 * Fetches a list of hot channels over the network, falls back to a Base64-encoded JSON asset, and
 * hands the filtered list to a data callback on the main thread. showMenu starts the fetch. onShow
 * and onHide track visibility, and onShow posts a refresh through a main-looper Handler. A refresh
 * keeps only entries whose channel id ChannelManager knows, and may prepend a placeholder for
 * login or an event. The matching Channel list is kept in static fields, so static helpers can map
 * a HotChannel or a list position back to a Channel.
 */
package com.ralredor.tvcore.hot;

import okhttp3.Response;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.ralredor.appengine.log.Logger;
import com.ralredor.appengine.net.ResponseParser;
import com.ralredor.appengine.net.ResultCallback;
import com.ralredor.appengine.task.BackgroundTask2;
import com.ralredor.appengine.io.IoUtils;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.event.EventManager;
import com.ralredor.tvcore.hot.entity.HotChannel;
import com.ralredor.tvcore.hot.entity.HotInfoResponse;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HotPresenter implements HotCallbacks.HotVisibilityCallback {

	private static final String TAG = "HotPresenter";
	/**
	 * Filled on a background thread from the asset file. Used when the refresh message carries no
	 * usable channels.
	 */
	private List<HotChannel> assetChannels;
	private List<HotChannel> displayChannels;
	/**
	 * Last non-empty network result. It is kept so the next onShow can post it.
	 */
	private List<HotChannel> pendingChannels;
	private boolean loading;
	private boolean visible = false;
	/**
	 * Set when a refresh message is handled and reset by onShow and onHide. A fetch that completes
	 * later posts its data at once only while this is false and the view is visible.
	 */
	private boolean refreshed = false;
	private Context context;
	private HotCallbacks.HotDataCallback listener;
	private Handler handler;

	public HotPresenter(Context context, HotCallbacks.HotDataCallback callback) {
		loading = false;
		this.context = context;
		listener = callback;
		visible = false;
		refreshed = false;
		displayChannels = new ArrayList<HotChannel>();

		// what == 1 is the refresh message. It tries the message's list first. If that list is
		// null or no entry matches a known channel, it applies assetChannels. The listener is
		// called either way, even when displayChannels ends up empty.
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					refreshed = true;
					boolean hasData = false;
					if (msg.obj != null) {
						List<HotChannel> channels = (List<HotChannel>) msg.obj;
						hasData = applyChannels(channels);
					}
					if (!hasData) {
						applyChannels(assetChannels);
					}
					Log.i("HotPresenter", "refreshView");
					listener.onDataLoaded(displayChannels);
				}
				super.handleMessage(msg);
			}
		};
	}

	private void loadFromNetwork() {
		// The loading flag drops overlapping calls. It is reset in onChannelsFetched or in
		// loadFromAssets.
		if (!loading) {
			loading = true;
			HttpHelper.enqueueConverted(ApiConfig.getInstance()
					.buildRalrebexHotRequest(),
					new ResultCallback() {
						@Override
						public void onFailure(Exception exception) {
							Logger.infoWithThrowable("HotPresenter",
									"ralrebex hot fail", exception);
							loadFromAssets();
						}

						@Override
						public void onSuccess(Object result) {
							List<HotChannel> channels = (List<HotChannel>) result;
							if (channels == null) {
								Logger.info("HotPresenter",
										"ralrebex hot return null");
								loadFromAssets();
							} else if (!channels.isEmpty()) {
								Logger.info("HotPresenter",
										"ralrebex hot return");
								onChannelsFetched(channels);
							} else {
								Logger.info("HotPresenter",
										"ralrebex hot return is empty");
								loadFromAssets();
							}
						}
					}, new ResponseParser() {
						@Override
						public Object parse(Response response) {
							return parseChannels(response);
						}

						// Returns null for a missing response, a parse exception or empty data.
						// onSuccess treats null the same as empty and loads the assets.
						public List<HotChannel> parseChannels(
								Response response) {
							List<HotChannel> channels = null;
							if (response != null) {
								try {
									String json = response.body().string();
									HotInfoResponse hotInfoResponse = JsonUtil.fromJson(json,
											HotInfoResponse.class);
									if (hotInfoResponse != null && hotInfoResponse.getData() != null
											&& !hotInfoResponse.getData().isEmpty()) {
										channels = hotInfoResponse.getData();
									}
								} catch (Exception e) {
								}
							}
							return channels;
						}
					});
		}
	}

	private void loadFromAssets() {
		// The asset is read only while assetChannels is null or empty. loading is cleared as soon
		// as the task is started, not when the read finishes.
		if (assetChannels == null || assetChannels.isEmpty()) {
			new BackgroundTask2() {
				protected Void readAssets() {
					ByteArrayOutputStream buffer = null;
					InputStream inputStream = null;
					try {
						buffer = new ByteArrayOutputStream();
						inputStream = context.getAssets().open("hotChannels");
						int nRead = 0;
						byte[] data = new byte[8192];
						while ((nRead = inputStream.read(data)) != -1) {
							buffer.write(data, 0, nRead);
						}
						// The asset holds Base64 text. The decoded bytes are parsed as a JSON
						// array of HotChannel.
						byte[] base64Data = Base64.decode(
								buffer.toByteArray(), Base64.NO_WRAP);
						assetChannels = JsonUtil.fromJsonList(base64Data,
								HotChannel.class);
					} catch (IOException e) {
						Logger.errorWithThrowable(TAG, "", e);
					} finally {
						IoUtils.closeQuietly(inputStream);
						IoUtils.closeQuietly(buffer);
					}
					return null;
				}

				@Override
				protected Object doInBackground() {
					return readAssets();
				}
			}.execute(new Void[0]);
		}
		loading = false;
	}

	/**
	 * Posts at once only if the view is visible and not yet refreshed. Otherwise the list waits in
	 * pendingChannels for the next onShow.
	 */
	private void onChannelsFetched(List<HotChannel> channels) {
		pendingChannels = channels;
		if (!refreshed && visible) {
			postRefresh(0, channels);
		}
		loading = false;
	}

	public void showMenu() {
		Log.i("HotPresenter", "showMenu");
		loadFromNetwork();
	}

	public void onShow() {
		Log.i("HotPresenter", "show");
		visible = true;
		refreshed = false;
		displayChannels.clear();
		// While a fetch is running, the refresh is delayed 1000 ms. If the fetch finishes first,
		// onChannelsFetched posts the new list, and postRefresh removes the delayed message.
		if (loading) {
			postRefresh(1000, pendingChannels);
		} else {
			postRefresh(0, pendingChannels);
		}
	}

	private void postRefresh(long delay, List<HotChannel> channels) {
		// Removing what == 1 first keeps at most one refresh queued, so the latest post replaces
		// any earlier one.
		handler.removeMessages(1);
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = channels;
		if (delay == 0) {
			handler.sendMessage(msg);
		} else {
			handler.sendMessageDelayed(msg, delay);
		}
	}

	public void onHide() {
		Log.i("HotPresenter", "hide");
		visible = false;
		refreshed = false;
	}

	/**
	 * Fills displayChannels and channelList in parallel, so index i of one matches index i of the
	 * other. Returns false for null or empty input, or when no id is known; displayChannels has
	 * been cleared in that case too. Example: three hot channels, one with an unknown id, give two
	 * entries, or three with the placeholder.
	 */
	private boolean applyChannels(List<HotChannel> channels) {
		if (channels != null && !channels.isEmpty()) {
			displayChannels.clear();
			List<Channel> list = new ArrayList<Channel>();
			Iterator<HotChannel> iterator = channels.iterator();
			while (true) {
				if (!iterator.hasNext()) {
					break;
				}
				HotChannel hChannel = iterator.next();
				if (hChannel != null) {
					Channel channel = ChannelManager.getInstance()
							.getChannelById(hChannel.getChannelId());
					if (channel != null) {
						displayChannels.add(hChannel);
						list.add(channel);
					}
				}
			}
			if (displayChannels == null || displayChannels.isEmpty()) {
				return false;
			}
			channelList = list;
			// A placeholder is added when the app has no login capability, or when it has one and
			// the event switch is on. Its id is the event id when login is possible and the login
			// id otherwise.
			boolean isLogin = LoginManager.getInstance().hasLoginCapability();
			if (list != null
					&& list.size() > 0
					&& (!isLogin || (isLogin && EventManager.getInstance().isSwitchOn()))) {
				if (placeholderChannel == null) {
					placeholderChannel = new Channel();
				}

				if (isLogin) {
					placeholderChannel.setId(Channel.CHANNEL_ID_EVENT);
				} else {
					placeholderChannel.setId(Channel.CHANNEL_ID_LOGIN);
				}

				// The blank HotChannel at index 0 lines up with the placeholder at index 0 of
				// channelList.
				displayChannels.add(0, new HotChannel());
				channelList.add(0, placeholderChannel);
			}

			return true;
		} else {
			return false;
		}
	}

	/**
	 * Static, so the last applyChannels on any instance decides what the static helpers see. The
	 * single placeholder has its id rewritten on each apply.
	 */
	private static Channel placeholderChannel;
	private static List<Channel> channelList;

	public static List<Channel> getChannelList() {
		return channelList;
	}

	/**
	 * A Channel or null is returned unchanged; any other object is cast to HotChannel. An empty
	 * list gives null. A non-empty name or id gives the first Channel whose id equals the hot
	 * channel's id, or null. A blank entry, such as the inserted placeholder row, gives
	 * placeholderChannel.
	 */
	public static Object findMatchingChannel(Object obj) {
		if (obj != null && !(obj instanceof Channel)) {
			List<Channel> chs = getChannelList();
			if (chs != null && !chs.isEmpty()) {
				HotChannel hotChannel = (HotChannel) obj;
				Channel ch = null;
				if (!TextUtils.isEmpty(hotChannel.getChannelName())
						|| !TextUtils
								.isEmpty(hotChannel.getChannelId())) {
					obj = null;
					Iterator<Channel> iterator = chs.iterator();
					while (iterator.hasNext()) {
						ch = iterator.next();
						if (ch != null
								&& !TextUtils.isEmpty(ch.getId())
								&& ch.getId().equals(
										hotChannel.getChannelId())) {
							obj = ch;
							break;
						}
					}
				} else {
					obj = placeholderChannel;
				}
			} else {
				obj = null;
			}
		}
		return obj;
	}

	/**
	 * An in-range position indexes channelList directly, relying on the alignment made in
	 * applyChannels. For example, position 0 returns the placeholder when one was added. An
	 * out-of-range position falls back to matching by id.
	 */
	public static Object resolveChannel(Object obj, int position) {
		if (obj != null && !(obj instanceof Channel)) {
			List<Channel> ch = getChannelList();
			if (ch != null && !ch.isEmpty()) {
				if (position < 0 || position >= ch.size()) {
					obj = findMatchingChannel(obj);
				} else {
					obj = ch.get(position);
				}
			} else {
				obj = null;
			}
		}
		return obj;
	}

	/**
	 * Replaces ordinary channels with ChannelManager's current object for the same id and drops
	 * ids it no longer knows. Login and event placeholders are kept. The iterator keeps walking
	 * the old list while the field is reassigned.
	 */
	public static void refreshChannelList() {
		if (channelList != null && !channelList.isEmpty()) {
			List<Channel> chs = new ArrayList<Channel>();
			Iterator<Channel> iterator = channelList.iterator();
			while (iterator.hasNext()) {
				Channel ch = iterator.next();
				if (ch != null) {
					if (ch.isLoginChannel() || ch.isEventChannel()) {
						chs.add(ch);
					} else {
						Channel channel = ChannelManager.getInstance()
								.getChannelById(ch.getId());
						if (channel != null) {
							chs.add(channel);
						}
						channelList = chs;
					}
				}
			}
		}
	}
}
