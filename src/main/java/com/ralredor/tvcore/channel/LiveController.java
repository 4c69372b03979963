/*
 * Coordinates live channel playback: it picks the start channel from an intent or saved
 * preferences, moves through the current category's channel list, and starts, time-shifts,
 * refreshes or stops the stream through PluginManager and a PlayController. The current channel
 * and category are static, so every instance and the static getters share them, while the channel
 * list, play position and switch count belong to one instance. startPlayback is the common path
 * for each play request. It checks VIP gating, schedules a delayed replay around offline-program
 * windows through a weak-referencing Handler, and then either shows an offline program or reports
 * and plays the stream. Listener interfaces carry buffering, navigation, channel-list and ad-image
 * events to the UI, and each listener is optional.
 */
package com.ralredor.tvcore.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ralredor.appengine.log.Logger;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.tvcore.ad.right.RightAdManager;
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.ChannelDisplayConfig;
import com.ralredor.tvcore.config.CloudConfig;
import com.ralredor.tvcore.config.InstallInfo;
import com.ralredor.tvcore.entity.OfflineProgram;
import com.ralredor.tvcore.entity.OfflineTime;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.epg.model.VideoStream;
import com.ralredor.tvcore.favorite.FavoriteManager;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.ifly.TalkService;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.player.LiveHost;
import com.ralredor.tvcore.player.PlayController;
import com.ralredor.tvcore.player.PlayRequest;
import com.ralredor.tvcore.player.PlaybackState;
import com.ralredor.tvcore.player.ScaleMode;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.track.FrequentChannelManager;
import com.ralredor.tvcore.tracking.UmengEventTracker;
import com.ralredor.tvcore.util.NetworkUtils;
import com.ralredor.tvcore.util.PrefsHelper;
import com.ralredor.tvcore.util.ServerTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coordinates live TV playback and channel navigation.
 */
public class LiveController {
  private static final String LOG_PREFIX = "LiveController";

  /**
   * Message code for the delayed replay that scheduleOfflineSwitch posts; ChannelSwitchHandler
   * turns it into a rePlayChannel call.
   */
  private static final int MSG_CHANNEL_PLAYBACK_CHANGE = 1;

  private final OfflineProgramManager offlineProgramManager;
  private final ChannelManager channelRepository;
  private final Context context;
  /**
   * Writes the same "CONFIG" preference file that restoreLastChannel and resolveStartChannel read
   * the last channel from.
   */
  private final PrefsHelper configPrefs;
  private final Handler handler;

  /**
   * Set by recordLastChannel only while pauseTime is zero, and cleared by saveWatchTime;
   * reportPlayStart compares it with the new channel to decide whether watch time must be saved
   * first.
   */
  private Channel lastChannel;
  /**
   * Channel that was current before the latest switch; returnToLastChannel restores it.
   */
  private Channel previousChannel;
  /**
   * Time-shift start time, where zero means live playback; a positive value makes reportPlayStart
   * use the time-shift call and updatePlayState set playState to 2.
   */
  private long playPosition;
  /**
   * Stamped in onPlaying when playback begins and zeroed by saveWatchTime; the clock minus this
   * value is the elapsed watch time, and zero means nothing is being timed.
   */
  private long pauseTime;
  private List<Channel> channelList;
  /**
   * Reused list of VIP channels that prepareChannelWindow hands to the event listener instead of
   * playing.
   */
  private List<Channel> candidateChannels;
  /**
   * Only 0 (live) or 2 (time-shifted) are assigned, in updatePlayState; playChannelInternal uses a
   * nonzero value to restart the same channel.
   */
  private int playState = 0;
  private PlayController playerController;
  /**
   * Static, so it is shared across instances and readable through getCurrentChannel without an
   * instance.
   */
  private static Channel currentChannel;

  private PlaybackListener playbackListener;
  private PlayBlockChecker playGuard;
  private NavigationListener navigationListener;
  private RefreshListener refreshListener;
  private PlayerEventListener eventListener;
  private AdImageListener adImageListener;
  /**
   * True while an offline program is being shown instead of the stream; reportProgress ignores
   * stream changes while it is set.
   */
  private boolean offlinePlaying = false;

  // Number of times a candidate channel list was handed to the event listener; gates skipping of restricted channels
  private int switchCount;
  private static Category currentCategory;

  public interface RefreshListener {
    void onRefresh();
  }

  public interface PlaybackListener {
    void onBufferStart();

    void onBufferEnd();

    void onPlaying();

    void onPlaybackStopped();

    void onChannelPlay();
  }

  public interface AdImageListener {
    void onAdImageReady(String imageUrl, int width, int height);
  }

  public interface PlayBlockChecker {
    boolean isBlocking();
  }

  /**
   * Holds the controller weakly so a delayed message still in the queue does not keep the
   * controller reachable; messages that arrive after it is collected are dropped.
   */
  private static class ChannelSwitchHandler extends Handler {
    WeakReference<LiveController> controllerRef;

    ChannelSwitchHandler(LiveController controller) {
      controllerRef = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(Message message) {
      if (controllerRef == null || controllerRef.get() == null) return;
      LiveController controller = controllerRef.get();
      switch (message.what) {
        case MSG_CHANNEL_PLAYBACK_CHANGE:
          controller.rePlayChannel((Channel) message.obj);
          break;
      }
    }
  }

  public interface NavigationListener {
    void onStreamInvalid();

    void onStreamLimited();

    void onReturnToLastChannel();
  }

  public interface PlayerEventListener {
    void onChannelPlayed(Channel channel, boolean newChannel);

    void onOfflineProgramPlay(OfflineProgram program);

    void onProgressChanged(int progress);

    void onScreenChanged(int mode);

    void onChannelChanged(Channel channel);

    void onChannelListChanged(List<Channel> channels);
  }

  /**
   * Uses the application context so the controller does not hold an activity, and registers the
   * new PlayController and itself with LiveHost for other components to reach.
   */
  public LiveController(Context context, ViewGroup controlView, ChannelManager channelManager) {
    this.context = context.getApplicationContext();
    this.channelRepository = channelManager;
    this.offlineProgramManager = OfflineProgramManager.getInstance();
    this.configPrefs = new PrefsHelper(this.context, "CONFIG", Context.MODE_MULTI_PROCESS);

    handler = new ChannelSwitchHandler(this);

    playerController = new PlayController(this.context, controlView);
    LiveHost.setPlayControl(playerController);
    LiveHost.setLiveControl(this);
  }

  public void handleIntent(Intent intent) {
    // Does nothing until the channel manager has categories, because every channel lookup in
    // playFromIntent depends on them.
    if (channelRepository != null && channelRepository.hasCategories()) {
      playFromIntent(intent);
      ChannelDisplayConfig.getInstance().setChannel(currentChannel);
      playerController.setScaleModeCode(ChannelDisplayConfig.getInstance().getDisplayMode());
    }
  }

  public boolean isPlayingOffline() {
    return offlinePlaying;
  }

  /**
   * Ignored while an offline program is showing; otherwise the progress value is used as a stream
   * index and then forwarded to the listener.
   */
  public void reportProgress(int progress) {
    if (!offlinePlaying) {
      PluginManager.changeStreamByIndex(progress);
      if (eventListener != null) {
        eventListener.onProgressChanged(progress);
      }
    }
  }

  public void setNavigationListener(NavigationListener navigationListener) {
    this.navigationListener = navigationListener;
  }

  public void setRefreshListener(RefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  public void setEventListener(PlayerEventListener playerEventListener) {
    this.eventListener = playerEventListener;
  }

  public void setPlaybackListener(PlaybackListener playbackListener) {
    this.playbackListener = playbackListener;
  }

  public void setPlayGuard(PlayBlockChecker playGuard) {
    this.playGuard = playGuard;
  }

  public void setAdImageListener(AdImageListener adImageListener) {
    this.adImageListener = adImageListener;
  }

  public int getSwitchCount() {
    return switchCount;
  }

  private void resetSwitchCount() {
    this.switchCount = 0;
  }

  public boolean canTimeShift() {
    return currentChannel != null && currentChannel.canTimeShift();
  }

  public static boolean inFrequentCategory() {
    return currentCategory != null && currentCategory.isFrequentCategory();
  }

  public static boolean inFavoriteCategory() {
    return currentCategory != null && currentCategory.isFavoriteCategory();
  }

  /**
   * Assigns the static field, so the category changes for every instance.
   */
  public void setCategory(Category category) {
    this.currentCategory = category;
  }

  public static Category getCategory() {
    return currentCategory;
  }

  /**
   * Returns false for a null or empty list, so ensureCategoryContains then reloads the list.
   */
  public boolean containsChannel(Channel channel) {
    return channelList != null && channelList.size() > 0 ? channelList.contains(channel) : false;
  }

  /**
   * If the current channel has left the shown list, for example after favorites change, switches
   * to the category that owns the channel and that category's channels.
   */
  public void ensureCategoryContains() {
    if (!containsChannel(getCurrentChannel())) {
      Category category = channelRepository.findCategoryOfChannel(getCurrentChannel());
      setChannelList(channelRepository.getChannelsOf(category));
      setCategory(category);
    }
  }

  /**
   * Static flag that only resolveStartChannel sets; playFromIntent reads it, so a value left from
   * an earlier call still applies when the intent names a channel.
   */
  private static boolean showingFavorites = false;

  /**
   * Fallback order: the saved channel hash, then the channel with id "cctv1", then the first
   * channel; the result may still be null if none exist.
   */
  public void restoreLastChannel() {
    int lastId = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE).getInt("CHANNEL_HASHCODE", 0);

    currentChannel = ChannelManager.getInstance().findChannelByHash(lastId);
    if (currentChannel == null) {
      currentChannel = ChannelManager.getInstance().getChannelById("cctv1");
    }

    if (currentChannel == null) {
      currentChannel = ChannelManager.getInstance().getFirstChannel();
    }

    // Stays in the "rebotuijian" list only when the current category is a rebo one and the hot
    // list holds the restored channel; otherwise the category that owns the channel is used.
    if (currentCategory != null && currentCategory.isRebo() && HotPresenter.getChannelList() != null && HotPresenter.getChannelList().contains(currentChannel)) {
      currentCategory = channelRepository.findCategoryByType("rebotuijian");
      channelList = HotPresenter.getChannelList();
      return;
    }

    currentCategory = channelRepository.findCategoryOfChannel(currentChannel);
    channelList = channelRepository.getChannelsOf(channelRepository.findCategoryOfChannel(currentChannel));
  }

  public static void setCurrentChannel(Channel channel) {
    currentChannel = channel;
  }

  public void setChannelList(List<Channel> channels) {
    this.channelList = channels;
  }

  public List<Channel> getChannelList() {
    return this.channelList;
  }

  /**
   * A positive play position means time-shifted playback, so the shift entries are offered instead
   * of the live streams.
   */
  public List<PlayRequest> getStreamOptions() {
    return getPlayPosition() > 0 ? buildStreamOptions(PluginManager.getCurrentShifts()) : buildStreamOptions(PluginManager.getCurrentStreams());
  }

  /**
   * Lookup order is "ad_channel_id", "channel_id", "channel_num", "channel_name", then the default
   * start channel; the first non-null hit wins.
   */
  public void playFromIntent(Intent intent) {
    Channel newChannel = null;

    if (intent != null) {
      String channelId = intent.getStringExtra("ad_channel_id");
      newChannel = channelRepository.getChannelById(channelId);

      if (newChannel == null) {
        channelId = intent.getStringExtra("channel_id");
        newChannel = channelRepository.getChannelById(channelId);
      }

      // A non-numeric channel_num makes parseInt throw, and the exception is swallowed so the name
      // lookup still runs.
      if (newChannel == null) {
        try {
          String channelNum = intent.getStringExtra("channel_num");
          if (!TextUtils.isEmpty(channelNum)) {
            newChannel = channelRepository.getChannelByNum(Integer.parseInt(channelNum));
          }
        } catch (Exception e) {
          // NO-OP
        }
      }

      if (newChannel == null) {
        try {
          String channelName = intent.getStringExtra("channel_name");
          if (!TextUtils.isEmpty(channelName)) {
            newChannel = channelRepository.getChannelByName(channelName);
          }
        } catch (Exception e) {
          // NO-OP
        }
      }
    }

    if (newChannel == null) {
      newChannel = getDefaultChannel();
    }

    if (newChannel != null) {
      // previousChannel is set to the new channel as well, so returnToLastChannel right after an
      // intent start stays on this channel.
      previousChannel = newChannel;
      currentChannel = newChannel;

      // Favorites take priority over the rebo hot list, which takes priority over the channel's
      // own category.
      if (showingFavorites) {
        currentCategory = channelRepository.findCategoryByType("tvlive_favorite");
        channelList = FavoriteManager.getInstance().getChannels();
      } else if (currentCategory != null && currentCategory.isRebo() && HotPresenter.getChannelList() != null && HotPresenter.getChannelList().contains(currentChannel)) {
        currentCategory = channelRepository.findCategoryByType("rebotuijian");
        channelList = HotPresenter.getChannelList();
      } else {
        currentCategory = channelRepository.findCategoryOfChannel(currentChannel);
        channelList = channelRepository.getChannelsOf(channelRepository.findCategoryOfChannel(currentChannel));
      }

      // Saves the channel before prefetching and notifying so that a restart restores it; the true
      // flag tells the listener this is a new channel.
      saveCurrentChannel();
      prefetchAdjacentChannels(currentChannel);
      if (eventListener != null) {
        eventListener.onChannelPlayed(currentChannel, true);
      }
      PlaybackState.setValue("1");
    }
  }

  public Channel getDefaultChannel() {
    return resolveStartChannel(context);
  }

  /**
   * Static so it can run without a controller; it still reads the singleton ChannelManager and the
   * favorite and settings singletons.
   */
  public static Channel resolveStartChannel(Context context) {
    Channel channel = null;
    SharedPreferences preferences = context.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

    String appointChannelId = preferences.getString("APPOINT_CHANNEL_ID", "");
    if (!TextUtils.isEmpty(appointChannelId)) {
      channel = ChannelManager.getInstance().getChannelById(appointChannelId);
      if (channel != null) {
        // The appointed channel is used only once: the key is removed once it resolves, while an
        // id that does not resolve is kept.
        preferences.edit().remove("APPOINT_CHANNEL_ID").apply();
      }
    }

    // Reset before the fallbacks so that only the auto-favorite branch below can set it.
    showingFavorites = false;

    if (channel == null) {
      int lastId = preferences.getInt("CHANNEL_HASHCODE", 0);
      Logger.info(LOG_PREFIX, "Last channel id : " + lastId);
      channel = ChannelManager.getInstance().findChannelByHash(lastId);

      // With auto-favorite on and favorites present, the last channel is kept only if it is a
      // favorite, otherwise the first favorite is used; e.g. last = B, favorites = [A, C] gives A.
      if (AppSettings.getInstance().getAutoInFavorite() == 1 && FavoriteManager.getInstance().hasFavorites()) {
        showingFavorites = true;
        List<Channel> favoriteChannels = FavoriteManager.getInstance().getChannels();

        if (channel == null || !favoriteChannels.contains(channel)) {
          if (favoriteChannels.size() > 0) {
            channel = favoriteChannels.get(0);
          }
        }
      } else {
        // In this branch a resolvable cloud boot channel replaces the saved last channel; the last
        // channel is used only when the boot id does not resolve, and "cctv1" and the first
        // channel are further fallbacks.
        String defaultId = CloudConfig.getInstance().getBootChannelId();

        Channel defaultChannel = ChannelManager.getInstance().getChannelById(defaultId);
        if (defaultChannel != null) {
          channel = defaultChannel;
        }

        if (channel == null) {
          channel = ChannelManager.getInstance().getChannelById("cctv1");
        }

        if (channel == null) {
          channel = ChannelManager.getInstance().getFirstChannel();
        }
      }
    }

    return channel;
  }

  /**
   * Returns true when the answer is unknown (null channel, empty list or channel not in the list);
   * only a match at the final position returns false.
   */
  public boolean hasNextChannel(Channel channel) {
    if (channel == null || channelList == null || channelList.isEmpty()) return true;

    int channelCount = channelList.size();
    for (int i = 0; i < channelCount; ++i) {
      // An entry must match both equals and getIndex, so equal channels that appear at different
      // indexes are told apart.
      if (channel.equals(channelList.get(i)) && channel.getIndex() == channelList.get(i).getIndex()) {
        return i + 1 < channelCount;
      }
    }

    return true;
  }

  public boolean hasPreviousChannel(Channel channel) {
    if (channel == null || channelList == null || channelList.isEmpty()) return true;

    int channelCount = channelList.size();
    for (int i = 0; i < channelCount; ++i) {
      if (channel.equals(channelList.get(i)) && channel.getIndex() == channelList.get(i).getIndex()) {
        return i - 1 >= 0;
      }
    }

    return true;
  }

  /**
   * Saves watch time before stopping so the elapsed time is counted while pauseTime is still set.
   */
  public void suspendPlayback() {
    saveWatchTime();
    stopPlayer();
  }

  /**
   * Reads channelList.size() whenever the channel is non-null, so the list must be set before this
   * is called.
   */
  public boolean isSingleChannel(Channel channel) {
    return channel == null || channelList.size() == 1;
  }

  public static Channel getCurrentChannel() {
    return currentChannel;
  }

  public int getPlayState() {
    return playState;
  }

  /**
   * currentChannel may be null here; the resulting exception is caught and logged so that the rest
   * of the stop sequence still runs.
   */
  public void onStopPlayback() {
    try {
      TalkService.notifyTVLiveStatus(context, currentChannel.getName(), false);
    } catch (Exception e) {
      Logger.warnWithThrowable(LOG_PREFIX, "", e);
    }

    PlaybackState.setValue("1");

    saveWatchTime();
    // Removes any pending offline-window replay so the channel does not start again after the
    // stop.
    handler.removeMessages(MSG_CHANNEL_PLAYBACK_CHANGE);
    FrequentChannelManager.getInstance().flushRecords();
    stopPlayer();
    Logger.info(LOG_PREFIX, "Stop to play on stop");
  }

  /**
   * Step of the last switchByOffset; startPlayback passes it to prepareChannelWindow once and then
   * resets it to 0.
   */
  private int playMode = 0;

  public void playNext() {
    switchByOffset(1);
  }

  /**
   * The offset is recorded before the lookup so that a blocked VIP channel can collect its
   * neighbours in the same direction.
   */
  public boolean switchByOffset(int offset) {
    playMode = offset;
    Channel newChannel = findAdjacentChannel(currentChannel, offset, true);

    return playChannelInternal(newChannel);
  }

  /**
   * Returns true when playback was (re)started and false for null or an unchanged live channel.
   */
  private boolean playChannelInternal(Channel channel) {
    if (channel == null) {
      Logger.debug(LOG_PREFIX, "[playChannel] channel is null.");
      return false;
    } else if (channel.equals(currentChannel)) {
      // The same channel while time-shifted (playState 2) goes back to live: refreshPlayback
      // clears the position and restarts.
      if (getPlayState() != 0) {
        refreshPlayback();
        return true;
      }

      if (eventListener != null) {
        eventListener.onChannelPlayed(currentChannel, false);
      }

      Logger.debug(LOG_PREFIX, "The same channel");
      return false;
    }

    // setPlayingChannel notifies listeners and saves the channel, then startPlayback runs the
    // actual play path from position zero.
    previousChannel = currentChannel;
    currentChannel = channel;
    resetPlayPosition();
    setPlayingChannel(currentChannel);
    startPlayback();
    return true;
  }

  /**
   * A direct user pick resets the switch count, so VIP skipping in findAdjacentChannel starts
   * over.
   */
  public boolean playChannel(final Channel channel) {
    resetSwitchCount();
    return playChannelInternal(channel);
  }

  /**
   * Returns null unless both "name" and "rate" are non-empty; each name becomes a request URL and
   * the rate at the same index becomes its user agent.
   */
  private List<PlayRequest> buildStreamOptions(Map<String, List<String>> streamSpecMap) {
    List<PlayRequest> streamOptions = null;

    if (streamSpecMap != null && !streamSpecMap.isEmpty()) {
      List<String> streamNames = streamSpecMap.get("name");
      List<String> streamRates = streamSpecMap.get("rate");
      if (streamNames != null && !streamNames.isEmpty() && streamRates != null && !streamRates.isEmpty()) {
        streamOptions = new ArrayList<>();

        for (int index = 0; index < streamNames.size(); ++index) {
          streamOptions.add(PlayRequest.builder().setUrl(streamNames.get(index)).setUserAgent(streamRates.get(index)).build());
        }
      }
    }

    return streamOptions;
  }

  /**
   * Moves step places from the given channel; when it goes past either end with includeCategory
   * set, it may replace the current category and list as a side effect.
   */
  private Channel findAdjacentChannel(Channel currentChannel, int step, boolean includeCategory) {
    if (currentChannel == null || channelList == null || channelList.isEmpty()) return null;

    // Mutates the shared list by dropping a first entry that has an empty name, and returns null
    // if that empties it.
    if (TextUtils.isEmpty(channelList.get(0).getName())) {
      channelList.remove(0);

      if (channelList.isEmpty()) {
        return null;
      }
    }

    Channel nextChannel = null;

    int channelCount = channelList.size();
    for (int index = 0; index < channelCount; index++) {
      if (currentChannel.equals(channelList.get(index)) && currentChannel.getIndex() == channelList.get(index).getIndex()) {

        // Only a single jump past the end is handled, not modular wrapping; e.g. index 0 with step
        // -1 leads to the previous category's last channel.
        if (index + step < 0) {
          // To the left of the list
          if (inFavoriteCategory() || inFrequentCategory()) {
            return channelList.get(channelCount - 1);
          }

          if (includeCategory) {
            Category previousCategory = channelRepository.getPrevCategory(currentCategory);
            List<Channel> previousList = channelRepository.getChannelsOf(previousCategory);

            if (previousCategory != null && previousList != null && previousList.size() > 0) {
              setCategory(previousCategory);
              setChannelList(previousList);
            }
          }

          // Reads channelList after the possible swap, so this is the new category's last channel,
          // or the current list's last channel when no usable previous category exists.
          nextChannel = channelList.get(channelList.size() - 1);
        } else if (index + step >= channelCount) {
          // To the right of the list
          if (inFavoriteCategory() || inFrequentCategory()) {
            return channelList.get(0);
          }

          if (includeCategory) {
            Category nextCategory = channelRepository.getNextCategory(currentCategory);
            List<Channel> nextList = channelRepository.getChannelsOf(nextCategory);

            if (nextCategory != null && nextList != null && nextList.size() > 0) {
              setCategory(nextCategory);
              setChannelList(nextList);
            }
          }

          // Example: list [A, B, C], current C, step 1, next category holding [X, Y] gives
          // category changed and X returned; with no next category it wraps to A.
          nextChannel = channelList.get(0);
        } else {
          nextChannel = channelList.get(index + step);
        }

        // Non-VIP users skip VIP channels once the candidate list has been shown three times
        if (includeCategory && !isLoggedInVip() && getSwitchCount() >= 3 && nextChannel != null && channelRepository.isVipChannel(nextChannel) && (this.currentChannel == null || !this.currentChannel.equals(nextChannel))) {
          return findAdjacentChannel(nextChannel, step, includeCategory);
        }

        return nextChannel;
      }
    }

    // The channel is not in the current list: fall back to the first one.
    return channelList.get(0);
  }

  private boolean isLoggedInVip() {
    return LoginManager.getInstance().hasLoginCapability() && LoginManager.getInstance().isWxVip();
  }

  /**
   * Reached from the delayed handler message: the position is reset and the current channel
   * restarts from live when an offline window opens or closes; a message for another channel is
   * ignored.
   */
  private void rePlayChannel(Channel channel) {
    if (channel == null || channel.equals(currentChannel)) {
      if (currentChannel == null) {
        Logger.debug(LOG_PREFIX, "[rePlayChannel] current channel is null.");
        return;
      }

      resetPlayPosition();
      PlaybackState.setValue("6");
      startPlayback();
    }
  }

  public void refreshPlayback() {
    resetPlayPosition();
    startPlayback();
  }

  /**
   * Non-positive times are ignored; a positive time restarts the current channel at that position.
   */
  public void timeShiftTo(long time) {
    if (time > 0) {
      UmengEventTracker.reportIfNotEmpty(context, "time_shift");
      playChannelAt(currentChannel, time);
    }
  }

  /**
   * previousChannel is updated even when the channel does not change, and the notify/save work in
   * setPlayingChannel is skipped for the same channel.
   */
  public void playChannelAt(Channel channel, long position) {
    if (channel != null) {
      playPosition = position;
      PlaybackState.setValue("5");
      previousChannel = currentChannel;
      // setPlayingChannel saves, prefetches and fires onChannelPlayed; onChannelChanged follows
      // after startPlayback in every case.
      if (!channel.equals(currentChannel)) {
        setPlayingChannel(channel);
      }

      currentChannel = channel;
      startPlayback();

      if (eventListener != null) {
        eventListener.onChannelChanged(currentChannel);
      }
    }
  }

  /**
   * The voice service is notified before the network check, so it hears about the channel even
   * when playback then returns early.
   */
  public void startPlayback() {
    if (currentChannel != null) {
      try {
        TalkService.notifyTVLiveStatus(context, currentChannel.getName(), true);
      } catch (Exception e) {
        Logger.warnWithThrowable(LOG_PREFIX, "", e);
      }
    }

    if (!NetworkUtils.isNetworkAvailable(context) || currentChannel == null) {
      return;
    }

    // Drops any replay scheduled for the previous channel before stopping the plugin's channel; a
    // new one may be scheduled below.
    handler.removeMessages(MSG_CHANNEL_PLAYBACK_CHANGE);

    PluginManager.stopChannel();
    // playMode is consumed here, so later restarts of the same channel see 0; a true result means
    // the VIP candidate list was shown instead of playing.
    boolean windowPrepared = prepareChannelWindow(playMode);
    playMode = 0;
    if (windowPrepared) return;

    resetSwitchCount();
    // Live playback uses the server clock as its start position, and time-shift uses the stored
    // playPosition.
    long startPos = ServerTime.getServerTime();
    if (playPosition > 0) {
      startPos = playPosition;
    }

    // The play guard is consulted only for VIP channels.
    if (ChannelManager.getInstance().isVipChannel(currentChannel) && playGuard != null && !playGuard.isBlocking()) {
      PlaybackState.setValue("0");
      stopPlayer();
    } else {
      // Scheduled before the offline check, so a replay is queued for when the current or next
      // offline window begins or ends.
      scheduleOfflineSwitch(currentChannel, startPos);

      // An offline program at the start position replaces the stream; playOfflineProgram stops the
      // player and notifies the listener, which is also told when the program is null.
      OfflineProgram program = offlineProgramManager.getProgramAt(currentChannel, context, startPos);
      if (playOfflineProgram(program)) {
        offlinePlaying = true;
      } else {
        offlinePlaying = false;
        playerController.setScaleModeCode(ChannelDisplayConfig.getInstance().getDisplayMode());
        // The channel's non-empty stream URLs are passed to the plugin under the "url" key before
        // the play call in reportPlayStart.
        if (currentChannel.getStreams() != null && !currentChannel.getStreams().isEmpty()) {
          List<String> urls = new ArrayList<>();
          Map<String, List<String>> urlMap = new HashMap<>();
          for (VideoStream s : currentChannel.getStreams()) {
            if (s != null && !TextUtils.isEmpty(s.getUrl())) {
              urls.add(s.getUrl());
            }
          }
          urlMap.put("url", urls);
          PluginManager.setCustomChannelStreams(urlMap);
        }
        reportPlayStart(currentChannel.getId(), playPosition);
        updatePlayState();
        // Ends the previous tracking session before the new channel is set on the frequent-channel
        // tracker.
        FrequentChannelManager.getInstance().stopPlayback();
        FrequentChannelManager.getInstance().setChannel(currentChannel);
      }
    }
  }

  /**
   * Only a non-VIP viewer on a VIP channel is stopped and shown candidates; otherwise it returns
   * false and normal playback continues.
   */
  private boolean prepareChannelWindow(int playMode) {
    if (!isLoggedInVip() && channelRepository.isVipChannel(currentChannel)) {
      if (candidateChannels == null) {
        candidateChannels = new ArrayList<>();
      } else {
        candidateChannels.clear();
      }

      // After two candidate notifications, a step switch collects the run of VIP channels in that
      // direction; otherwise only the current channel is offered.
      if (playMode != 0 && currentCategory != null && switchCount >= 2) {
        List<Channel> fallbackLists;

        if (currentCategory.isFrequentCategory() || currentCategory.isFavoriteCategory()) {
          fallbackLists = channelList;
        } else {
          fallbackLists = channelRepository.getAllChannels();
        }

        // Favorite or frequent categories search their own list, other categories search every
        // channel, and a channel missing from that list is offered alone.
        if (fallbackLists == null || fallbackLists.isEmpty() || fallbackLists.indexOf(currentChannel) < 0) {
          candidateChannels.add(currentChannel);
        } else {
          // Walks by the step until a non-VIP channel or the list end; e.g. all = [A(vip), B(vip),
          // C], current A, step 1 gives [A, B].
          for (int index = fallbackLists.indexOf(currentChannel); index < fallbackLists.size() && index > -1; index += playMode) {
            Channel nextChannel = fallbackLists.get(index);
            if (nextChannel != null) {
              if (!channelRepository.isVipChannel(nextChannel)) {
                break;
              }
              candidateChannels.add(nextChannel);
            }
          }
        }
      } else {
        candidateChannels.add(currentChannel);
      }

      // The player is stopped before the listener sees the candidates, so the blocked channel does
      // not keep playing underneath.
      stopPlayer();

      notifyChannelList(candidateChannels);
      return true;
    }

    return false;
  }

  /**
   * The switch count rises only when a listener is attached, so with no listener the VIP skip
   * threshold is never reached.
   */
  private void notifyChannelList(List<Channel> channels) {
    if (eventListener != null) {
      switchCount += 1;
      eventListener.onChannelListChanged(channels);
    }
  }

  public void stopPlayer() {
    PluginManager.stopPlay();
  }

  /**
   * Watch time is recorded before pausing so pauseTime is cleared and the time-shift position
   * advances.
   */
  public void pausePlayer() {
    saveWatchTime();
    playerController.pause();
  }

  /**
   * Records lastChannel only while pauseTime is zero, so a resume before onPlaying marks the
   * current channel as last played.
   */
  public void resumePlayer() {
    recordLastChannel();
    playerController.start();
  }

  public boolean isPlayerActive() {
    return playerController.isPlaying();
  }

  public void volumeDown(Activity activity) {
    playerController.volumeDown(activity);
  }

  public void volumeUp(Activity activity) {
    playerController.volumeUp(activity);
  }

  public int getVolumePercent() {
    return playerController.getVolumePercent();
  }

  public int getBrightnessPercent() {
    return playerController.getBrightnessPercent();
  }

  public void setBrightnessStep(Activity activity, int step) {
    playerController.setBrightnessStep(activity, step);
  }

  public void setBrightnessStepAlt(Activity activity, int step) {
    playerController.setBrightnessStepAlt(activity, step);
  }

  /**
   * Returns -1 without a channel and 0 for live playback; otherwise it adds the time since
   * onPlaying, e.g. 1,000,000 plus 5,000 ms gives 1,005,000.
   */
  public long getPlayPosition() {
    if (currentChannel == null) {
      return -1;
    }

    long durationOnPause = pauseTime == 0 ? 0 : System.currentTimeMillis() - pauseTime;
    long position = 0;
    if (playPosition != 0) {
      position = playPosition + durationOnPause;
    }

    return position;
  }

  /**
   * Falls back to INTELLIGENT_MATCH_PARENT when no scale mode is set yet.
   */
  public int getDisplayMode() {
    if (playerController == null || playerController.getScaleMode() == null) {
      return ScaleMode.INTELLIGENT_MATCH_PARENT.getValue();
    } else {
      return playerController.getScaleMode().getValue();
    }
  }

  public void setDisplayMode(int displayMode) {
    Logger.info(LOG_PREFIX, "Display mode : " + displayMode);

    // Unknown values give a null mode and are ignored; the mode already in use is not applied
    // again.
    ScaleMode scaleMode = ScaleMode.fromValue(displayMode);
    if (scaleMode != null) {
      if (scaleMode == playerController.getScaleMode()) {
        Logger.debug(LOG_PREFIX, "The same aspect ratio");
      } else {
        playerController.setScaleMode(scaleMode);
      }
    }
  }

  /**
   * Returns true only for a non-null program; the listener is notified in both cases, with null
   * meaning no offline program applies.
   */
  private boolean playOfflineProgram(OfflineProgram program) {
    boolean handled = false;

    if (program != null) {
      handled = true;
      PlaybackState.setValue("13");
      stopPlayer();
    }

    if (eventListener != null) {
      eventListener.onOfflineProgramPlay(program);
    }

    return handled;
  }

  /**
   * The ad manager is stopped, the listener is told playback stopped, and then the player is
   * stopped.
   */
  public void release() {
    if (context != null) {
      RightAdManager.getInstance(context).stop();
    }

    if (playbackListener != null) {
      playbackListener.onPlaybackStopped();
    }

    playerController.stop();
  }

  /**
   * Marks the moment real playback starts; saveWatchTime later measures watch duration and
   * time-shift progress from this stamp.
   */
  public void onPlaying() {
    if (playbackListener != null) {
      playbackListener.onPlaying();
    }

    FrequentChannelManager.getInstance().pausePlayback();
    pauseTime = System.currentTimeMillis();
  }

  public void onBufferStart() {
    if (playbackListener != null) {
      playbackListener.onBufferStart();
    }
  }

  public void onBufferEnd() {
    if (playbackListener != null) {
      playbackListener.onBufferEnd();
    }
  }

  /**
   * The stream is stopped before the listener is told, so the UI reacts to an already stopped
   * player.
   */
  public void onStreamInvalid() {
    PlaybackState.setValue("14");
    stopPlayer();
    if (navigationListener != null) {
      navigationListener.onStreamInvalid();
    }
  }

  public void onStreamLimited() {
    PlaybackState.setValue("16");
    stopPlayer();
    if (navigationListener != null) {
      navigationListener.onStreamLimited();
    }
  }

  /**
   * Without a navigation listener nothing changes, not even the current channel.
   */
  public void returnToLastChannel() {
    if (navigationListener != null) {
      currentChannel = previousChannel;
      navigationListener.onReturnToLastChannel();
    }
  }

  /**
   * Missing width or height falls back to WRAP_CONTENT; the listener gets the values only when an
   * image URL is present.
   */
  public void showAdImage(Map<String, String> adInfo) {
    String imageUrl = adInfo.get("adImg");

    if (!TextUtils.isEmpty(imageUrl)) {
      String width = adInfo.get("adImgWidth");
      String height = adInfo.get("adImgHeight");

      int imageWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
      if (!TextUtils.isEmpty(width)) {
        imageWidth = Integer.parseInt(width);
      }

      int imageHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
      if (!TextUtils.isEmpty(height)) {
        imageHeight = Integer.parseInt(height);
      }

      if (adImageListener != null) {
        adImageListener.onAdImageReady(imageUrl, imageWidth, imageHeight);
      }
    }
  }

  /**
   * The listener runs before playback restarts from live.
   */
  public void refresh() {
    if (refreshListener != null) {
      refreshListener.onRefresh();
    }
    refreshPlayback();
  }

  /**
   * Saves the channel's hashCode, which restoreLastChannel and resolveStartChannel later match
   * with findChannelByHash.
   */
  private void saveCurrentChannel() {
    if (currentChannel != null) {
      configPrefs.putInt("CHANNEL_HASHCODE", currentChannel.hashCode());
      if (currentCategory != null) {
        configPrefs.putString("last_category", String.valueOf(currentCategory.getId()));
      }
    }
  }

  /**
   * startTime is used only for the time-shift call; live playback plays by id alone.
   */
  private void reportPlayStart(String playId, long startTime) {
    String categoryName = "";
    String categoryType = "";

    if (currentCategory != null) {
      categoryName = currentCategory.getName();
      categoryType = currentCategory.getType();
    }

    Map<String, String> params = new HashMap<>();
    params.put("channelNum", String.valueOf(currentChannel.getNum()));
    params.put("channelName", currentChannel.getName());
    params.put("categoryName", categoryName);
    params.put("categoryType", categoryType);
    params.put("channelTag", currentChannel.getTagCode());
    params.put("channelArea", currentChannel.getArea());
    // startModel carries the PlaybackState a caller set before starting, e.g. "5" from
    // playChannelAt or "6" from rePlayChannel; it is then reset to "0".
    params.put("startModel", PlaybackState.getValue());

    PlaybackState.setValue("0");

    PluginManager.setTrackParams(params);

    if (playPosition > 0) {
      PluginManager.playTimeShiftChannel(playId, startTime);
    } else {
      PluginManager.playChannel(playId);
    }

    if (playbackListener != null) {
      playbackListener.onChannelPlay();
    }

    // Switching away from the last recorded channel saves its watch time before the new tracking
    // session starts.
    if (lastChannel != null && !lastChannel.equals(currentChannel)) {
      saveWatchTime();
    }
    FrequentChannelManager.getInstance().startPlayback();
    recordLastChannel();
  }

  private void recordLastChannel() {
    if (pauseTime == 0) {
      lastChannel = currentChannel;
    }
  }

  /**
   * Clears lastChannel first; a time-shift position advances by the elapsed time so a later
   * restart continues where viewing stopped.
   */
  private void saveWatchTime() {
    clearPendingChannel();
    if (playPosition > 0) {
      playPosition += pauseTime == 0 ? 0 : System.currentTimeMillis() - pauseTime;
    }

    // Example: onPlaying at 100,000 ms and a save at 130,000 ms gives 30,000 ms added to the
    // install total and reported, because it is over 10,000.
    if (pauseTime > 0) {
      long watchDuration = System.currentTimeMillis() - pauseTime;
      InstallInfo.getInstance().addWatchDuration(watchDuration);
      // Durations over 10000 ms are reported; pauseTime is cleared either way.
      if (watchDuration > 10000) {
        UmengEventTracker.reportChannelViewDuration(context, currentChannel, watchDuration);
      }
      pauseTime = 0;
    }
  }

  /**
   * Requests the current program for the channel and its neighbours; includeCategory is false so
   * the lookups do not swap category, though the empty-name cleanup can still change the list.
   */
  private void prefetchAdjacentChannels(Channel channel) {
    if (channel == null) return;

    ProgramCache.getInstance().requestCurrentProgram(context, channel.getId(), null);

    Channel next = findAdjacentChannel(channel, 1, false);
    if (next != null) {
      ProgramCache.getInstance().requestCurrentProgram(context, next.getId(), null);
    }

    Channel previous = findAdjacentChannel(channel, -1, false);
    if (previous != null) {
      ProgramCache.getInstance().requestCurrentProgram(context, previous.getId(), null);
    }
  }

  /**
   * Always returns true; it notifies with the new-channel flag and saves, but does not start
   * playback.
   */
  private boolean setPlayingChannel(Channel channel) {
    currentChannel = channel;
    ChannelDisplayConfig.getInstance().setChannel(currentChannel);
    prefetchAdjacentChannels(currentChannel);
    if (eventListener != null) {
      eventListener.onChannelPlayed(currentChannel, true);
    }
    saveCurrentChannel();
    return true;
  }

  /**
   * Any earlier pending replay is removed first, so at most one switch message is queued.
   */
  private void scheduleOfflineSwitch(Channel channel, long startPos) {
    if (channel == null) return;
    handler.removeMessages(MSG_CHANNEL_PLAYBACK_CHANGE);

    // Imported and user-defined-only channels accept only programs whose strict value is 3; other
    // channels accept any program.
    boolean fromCategory = channel.isImport();
    boolean fromConcat = ChannelManager.getInstance().isUserDefinedOnly(channel);

    if (!offlineProgramManager.canShowOffline(channel, context)) {
      return;
    }

    List<OfflineProgram> programs = offlineProgramManager.getProgramsForChannel(channel);
    if (programs == null || programs.size() <= 0) {
      return;
    }

    // Offset added to AppSettings.getLastTimestamp() before comparing with window starts for
    // programs whose strict value is 0.
    long delta = ServerTime.getServerTimeDiff();

    long switchTime = -1;

    List<OfflineTime> activeLists;

    for (OfflineProgram p : programs) {
      activeLists = p.getProgramActiveTime();
      if (activeLists == null || activeLists.size() <= 0) continue;

      if (!(p.getRealStrict(context) == 3 || (!fromCategory && !fromConcat))) continue;
      if (!OfflineProgramManager.getInstance().isAreaAllowed(p, context)) continue;

      // Null time entries are skipped, and strict-0 programs only count once the adjusted last
      // timestamp has reached the window start.
      for (OfflineTime time : activeLists) {
        if (time == null) continue;
        //时间过滤
        if (p.getRealStrict(context) != 0 || AppSettings.getLastTimestamp() + delta >= time.getStartTime()) {
          // Start inside a window: replay when it ends; e.g. window [800, 1500) and start 1000
          // give a 500 ms delay, and the method returns at once.
          if (startPos >= time.getStartTime() && startPos < time.getEndTime()) {
            Message message = handler.obtainMessage();
            message.what = MSG_CHANNEL_PLAYBACK_CHANGE;
            message.obj = channel;
            handler.sendMessageDelayed(message, time.getEndTime() - startPos);
            return;
          }

          // Otherwise tracks the earliest future window start, ignoring programs whose strict
          // value is 2; e.g. start 1000 and next window at 2000 give a replay after 1000 ms.
          if (p.getRealStrict(context) != 2 && time.getStartTime() > startPos && (switchTime == -1 || time.getStartTime() < switchTime)) {
            switchTime = time.getStartTime();
          }
        }
      }
    }

    if (switchTime != -1) {
      Message message = handler.obtainMessage();
      message.what = MSG_CHANNEL_PLAYBACK_CHANGE;
      message.obj = channel;
      handler.sendMessageDelayed(message, switchTime - startPos);
    }
  }

  private void clearPendingChannel() {
    lastChannel = null;
  }

  private void updatePlayState() {
    playState = 0;
    if (playPosition > 0) {
      playState = 2;
    }
  }

  private void resetPlayPosition() {
    playPosition = 0;
  }

  public void notifyDisplayChange(int mode) {
    if (eventListener != null) {
      eventListener.onScreenChanged(mode);
    }
  }
}
