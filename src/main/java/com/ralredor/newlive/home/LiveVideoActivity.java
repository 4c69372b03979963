package com.ralredor.newlive.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralredor.appengine.log.Logger;
import com.ralredor.c.plugin.DecoderType;
import com.ralredor.c.plugin.PluginManager;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.TimeShiftBar;
import com.ralredor.newlive.core.ui.widget.setview.SetView;
import com.ralredor.newlive.core.ui.widget.setview.adapter.FavoriteWheelItem;
import com.ralredor.newlive.core.ui.widget.setview.adapter.SettingWheelAdapter;
import com.ralredor.newlive.core.ui.widget.setview.adapter.StreamWheelItem;
import com.ralredor.newlive.core.ui.widget.setview.adapter.TextWheelItem;
import com.ralredor.newlive.core.ui.widget.setview.adapter.WheelItem;
import com.ralredor.newlive.core.ui.widget.setview.listener.OnSetViewChangeListener;
import com.ralredor.newlive.core.utils.ToastUtils;
import com.ralredor.newlive.entry.SplashPresenter;
import com.ralredor.newlive.exit.ExitManager;
import com.ralredor.newlive.exit.NoAdExitView;
import com.ralredor.newlive.gw.a.GwManager;
import com.ralredor.newlive.home.invalidimage.InvalidImageManager;
import com.ralredor.newlive.home.menu.MainMenuFragment;
import com.ralredor.newlive.home.menu.helper.MenuTimeoutHandler;
import com.ralredor.newlive.push.PushHandleService;
import com.ralredor.newlive.tip.EnterTipManager;
import com.ralredor.newlive.ugc.channel.fragment.ShareCodeDialogs;
import com.ralredor.tvcore.ad.AdManager;
import com.ralredor.tvcore.ad.corner.CornerAdManager;
import com.ralredor.tvcore.ad.exit.ExitAdManager;
import com.ralredor.tvcore.ad.hot.HotAdManager;
import com.ralredor.tvcore.ad.right.RightAdManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.config.AppSettings;
import com.ralredor.tvcore.config.ChannelDisplayConfig;
import com.ralredor.tvcore.device.DeviceControlManager;
import com.ralredor.tvcore.display.DisplayManager;
import com.ralredor.tvcore.display.FragmentDisplayItem;
import com.ralredor.tvcore.display.ViewDisplayItem;
import com.ralredor.tvcore.entity.OfflineProgram;
import com.ralredor.tvcore.epg.Program;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.event.EventManager;
import com.ralredor.tvcore.exclusive.ExclusiveViewImpl;
import com.ralredor.tvcore.favorite.FavoriteManager;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.fullscreen.FullScreenLoginView;
import com.ralredor.tvcore.player.PlayConfigManager;
import com.ralredor.tvcore.player.PlayRequest;
import com.ralredor.tvcore.player.ScaleMode;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.recommend.FullRecommendView;
import com.ralredor.tvcore.service.hot.HotUtils;
import com.ralredor.tvcore.ugc.manager.CustomChannelManager;
import com.ralredor.tvcore.ugc.sdcard.SdCardChannelImporter;
import com.ralredor.tvcore.ui.BaseActivity;
import com.ralredor.tvcore.ui.widget.PlayBillView;
import com.ralredor.tvcore.util.QRUtils;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: plays the live channel through LiveController, hosts the menu and the overlays,
 * and turns the remote's keys and the app's broadcasts into channel changes.
 */
public class LiveVideoActivity extends BaseActivity implements ViewSelector {
    private static final String TAG = "LiveVideoActivity";

    /**
     * Handler messages. The plugin reports playback from its own thread, so every view change it
     * causes goes through these.
     */
    private static final int MSG_HIDE_PLAYBILL = 1;
    private static final int MSG_PLAY_INPUT = 2;
    private static final int MSG_SHOW_LOADING = 3;
    private static final int MSG_HIDE_LOADING = 4;
    private static final int MSG_SHOW_HOT = 5;
    private static final int MSG_HIDE_TIME_SHIFT = 6;
    private static final int MSG_SHOW_INVALID = 7;
    private static final int MSG_SHOW_AD_IMAGE = 8;
    private static final int MSG_REPLAY = 9;
    private static final int MSG_OFFLINE_PROGRAM = 10;

    /**
     * Active from onCreate to onDestroy; running from onResume to onPause.
     */
    private static boolean active = false;
    private static boolean running = false;

    private LiveController liveController;
    private InvalidImageManager invalidImageManager;
    private FullScreenLoginView fullScreenLoginView;
    private FullRecommendView fullRecommendView;
    private ExclusiveViewImpl exclusiveView;
    private MainMenuFragment mainMenu;
    private FragmentDisplayItem menuItem;
    private ViewDisplayItem timeShiftItem;
    private ViewDisplayItem settingsItem;
    private FavoriteWheelItem<String> favoriteItem;
    private List<WheelItem> settingItems;
    private Dialog exitDialog;
    private NoAdExitView noAdExitView;

    private FrameLayout videoContainer;
    private ImageView invalidImage;
    private FrameLayout fullRecommendContainer;
    private ImageView playAdImage;
    private View loadingView;
    private RelativeLayout cornerAdContainer;
    private LinearLayout hotDialog;
    private PlayBillView playBillView;
    private TimeShiftBar timeShiftBar;
    private SetView setView;
    private TextView channelInputView;
    private FrameLayout tipContainer;

    private TextView exitTitleView;
    private TextView exitSubtitleView;
    private ImageView exitQrView;
    private TextView exitQrInfoView;
    private Button exitOkButton;
    private Button exitCancelButton;
    private RelativeLayout exitAdContainer;

    /**
     * Digits typed on the remote, played as a channel number 2 s after the last one.
     */
    private StringBuilder channelInput = new StringBuilder();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_PLAYBILL:
                    playBillView.hideBill();
                    break;
                case MSG_PLAY_INPUT:
                    channelInputView.setVisibility(View.GONE);
                    playChannelByNum(channelInput.toString());
                    channelInput.setLength(0);
                    break;
                case MSG_SHOW_LOADING:
                    loadingView.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE_LOADING:
                    loadingView.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_HOT:
                    // arg1 is the hot ad type: 1 the channel took too long to start, 2 the
                    // streams are invalid. The play bill ranks above the prompt, so it makes way.
                    playBillView.hideBill();
                    HotAdManager.getInstance().show(hotDialog, msg.arg1);
                    break;
                case MSG_HIDE_TIME_SHIFT:
                    DisplayManager.hide(timeShiftItem);
                    break;
                case MSG_SHOW_INVALID:
                    showInvalidImage((String) msg.obj);
                    break;
                case MSG_SHOW_AD_IMAGE:
                    ViewGroup.LayoutParams params = playAdImage.getLayoutParams();
                    params.width = msg.arg1;
                    params.height = msg.arg2;
                    playAdImage.setLayoutParams(params);
                    playAdImage.setVisibility(View.VISIBLE);
                    ImageLoader.load(LiveVideoActivity.this, playAdImage, (String) msg.obj);
                    break;
                case MSG_REPLAY:
                    liveController.refreshPlayback();
                    showPlayBill(LiveController.getCurrentChannel());
                    break;
                case MSG_OFFLINE_PROGRAM:
                    showOfflineProgram((OfflineProgram) msg.obj);
                    break;
            }
        }
    };

    public static boolean isActive() {
        return active;
    }

    public static boolean isRunning() {
        return running;
    }

    public LiveController getLiveController() {
        return liveController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        initViews();
        startMainFlow();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_live_video);
        videoContainer = findView(R.id.frame_video_container);
        invalidImage = findView(R.id.iv_invalid_image);
        fullRecommendContainer = findView(R.id.frame_full_recommend);
        playAdImage = findView(R.id.iv_play_ad);
        loadingView = findView(R.id.pb_loading);
        cornerAdContainer = findView(R.id.relative_corner_ad);
        hotDialog = findView(R.id.linear_hot_dialog);
        playBillView = findView(R.id.playbill);
        timeShiftBar = findView(R.id.time_shift_bar);
        setView = findView(R.id.set_view);
        channelInputView = findView(R.id.tv_channel_input);
        tipContainer = findView(R.id.frame_tip_container);

        RightAdManager.getInstance(this).setContainer((RelativeLayout) findView(R.id.relative_right_ad));
        fullScreenLoginView = new FullScreenLoginView(this, (ViewGroup) findView(R.id.frame_full_screen_login));
        exclusiveView = new ExclusiveViewImpl(this, (ViewGroup) findView(R.id.frame_full_screen_login));

        timeShiftItem = new ViewDisplayItem(timeShiftBar, DisplayManager.timeShiftKey, DisplayManager.timeShiftPriority);
        DisplayManager.register(timeShiftItem);
        timeShiftBar.setOnSeekBarChangeListener(new TimeShiftBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(TimeShiftBar seekBar, long time) {
                // The live end plays live again; any earlier time plays back from there.
                if (time >= seekBar.getMaxTime()) {
                    liveController.refreshPlayback();
                } else {
                    liveController.timeShiftTo(time);
                }
            }

            @Override
            public void onDragStart() {
                handler.removeMessages(MSG_HIDE_TIME_SHIFT);
            }

            @Override
            public void onDragEnd() {
                handler.sendEmptyMessageDelayed(MSG_HIDE_TIME_SHIFT, 5000);
            }

            @Override
            public void onEdgeReached(int edge) {
            }
        });

        settingsItem = new ViewDisplayItem(setView, DisplayManager.settingsKey, DisplayManager.settingsPriority);
        DisplayManager.register(settingsItem);
        setView.addChangeListener(new OnSetViewChangeListener() {
            @Override
            public void onItemChanged(SetView view, int newIndex, int column) {
                WheelItem item = settingItems.get(column);
                if (item instanceof StreamWheelItem) {
                    // The stream column plays the stream chosen.
                    liveController.reportProgress(newIndex);
                    return;
                }
                if (item instanceof TextWheelItem) {
                    // The decoder column: the one chosen becomes the default and plays at once.
                    if (newIndex == 1) {
                        PluginManager.saveDefaultDecoder(DecoderType.SOFT_DECODER);
                        PluginManager.toggleSoftPlayer();
                    } else {
                        PluginManager.saveDefaultDecoder(DecoderType.HARD_DECODER);
                        PluginManager.toggleHardPlayer();
                    }
                    return;
                }
                // The favourite column: each move adds the channel playing or takes it out.
                Channel channel = LiveController.getCurrentChannel();
                FavoriteManager favoriteManager = FavoriteManager.getInstance();
                if (favoriteManager.isFavorite(channel)) {
                    favoriteManager.removeFavorite(channel);
                } else {
                    favoriteManager.addFavorite(channel);
                }
                favoriteItem.setFavorite(favoriteManager.isFavorite(channel));
                favoriteItem.notifyChanged();
            }
        });
    }

    @Override
    protected void startMainFlow() {
        liveController = new LiveController(this, videoContainer, ChannelManager.getInstance());
        liveController.setEventListener(playerEventListener);
        liveController.setPlaybackListener(playbackListener);
        invalidImageManager = new InvalidImageManager(imageCallback);
        liveController.setNavigationListener(invalidImageManager.getCallbacks());
        liveController.setRefreshListener(new LiveController.RefreshListener() {
            @Override
            public void onRefresh() {
                // Time-shift failed and playback goes live again.
                handler.sendEmptyMessage(MSG_HIDE_TIME_SHIFT);
            }
        });
        liveController.setAdImageListener(new LiveController.AdImageListener() {
            @Override
            public void onAdImageReady(String imageUrl, int width, int height) {
                handler.obtainMessage(MSG_SHOW_AD_IMAGE, width, height, imageUrl).sendToTarget();
            }
        });
        liveController.setPlayGuard(new LiveController.PlayBlockChecker() {
            @Override
            public boolean isBlocking() {
                // A VIP channel plays only for a logged-in VIP.
                return LoginManager.getInstance().hasLoginCapability() && LoginManager.getInstance().isWxVip();
            }
        });

        LoginManager.getInstance().setFragmentManager(getSupportFragmentManager());
        GwManager.getInstance().setHomeView(this);
        EnterTipManager.getInstance().setHomeView(this);
        EnterTipManager.getInstance().start();
        RightAdManager.getInstance(this).start();
        // Counts the start; from the fourth, the drainage ad's dialog shows.
        AdManager.getInstance().show(getSupportFragmentManager(), null);
        // The equity tip shows when equity began or ended since it was last saved.
        EventManager.getInstance().showDialog(getSupportFragmentManager(), null);
        // Asks to confirm playing on this device where it is stored as not confirmed.
        DeviceControlManager.getInstance().attach(this, getSupportFragmentManager(), null);
        registerReceivers();
        SdCardChannelImporter.promptAddMode(this);
        // An update downloaded while the splash was up is installed now.
        SplashPresenter.installPendingApk(this);

        liveController.handleIntent(getIntent());
        liveController.refreshPlayback();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A bare intent only brings the screen forward; one with extras names the channel to play.
        if (intent != null && intent.getExtras() != null) {
            liveController.handleIntent(intent);
            liveController.refreshPlayback();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        running = true;
        PushHandleService.setLiveVideoVisible(true);
        HotUtils.bindResidentService(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        running = false;
        PushHandleService.setLiveVideoVisible(false);
        HotUtils.unbindResidentService(this);
        GwManager.getInstance().reset();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Playback stopped in onStop starts again on the same channel.
        liveController.refreshPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        liveController.onStopPlayback();
    }

    @Override
    protected void onDestroy() {
        active = false;
        handler.removeCallbacksAndMessages(null);
        unregisterReceivers();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
        GwManager.getInstance().setHomeView(null);
        EnterTipManager.getInstance().setHomeView(null);
        MenuTimeoutHandler.getInstance().setFragment(null);
        LoginManager.getInstance().setFragmentManager(null);
        exclusiveView.release();
        DeviceControlManager.getInstance().detach();
        liveController.release();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key while the menu is up restarts its auto-hide timer.
        if (isMenuShown()) {
            MenuTimeoutHandler.getInstance().resetAutoHideTimer();
        }
        // BACK's key-up closes the time-shift bar here, before the bar sees it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && timeShiftBar.getVisibility() == View.VISIBLE) {
            onBackPressed();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                liveController.volumeUp(this);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                liveController.volumeDown(this);
                return true;
        }
        // The menu, the time-shift bar and the settings wheel take their own keys.
        if (isMenuShown() || timeShiftBar.getVisibility() == View.VISIBLE || setView.getVisibility() == View.VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                switchChannel(-1);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                switchChannel(1);
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (liveController.canTimeShift()) {
                    showTimeShiftControl(0);
                } else {
                    showPlayBill(LiveController.getCurrentChannel());
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                showMenu();
                return true;
            case KeyEvent.KEYCODE_MENU:
                showSettings();
                return true;
            case KeyEvent.KEYCODE_TV_ZOOM_MODE:
                switchDisplayMode();
                return true;
            default:
                if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                    inputChannelNum(keyCode - KeyEvent.KEYCODE_0);
                    return true;
                }
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Back closes the time-shift bar, the settings wheel, then the menu; with none showing it asks
     * whether to exit.
     */
    @Override
    public void onBackPressed() {
        if (timeShiftBar.getVisibility() == View.VISIBLE) {
            DisplayManager.hide(timeShiftItem);
        } else if (setView.getVisibility() == View.VISIBLE) {
            DisplayManager.hide(settingsItem);
        } else if (isMenuShown()) {
            mainMenu.onBackPressed();
            DisplayManager.hide(menuItem);
        } else {
            showExitDialog();
        }
    }

    /**
     * Brings the channel views back in line with the channel playing: its category's list for
     * up/down and the playbill's texts.
     */
    public void refreshChannelViews() {
        Channel channel = LiveController.getCurrentChannel();
        if (channel != null) {
            liveController.ensureCategoryContains();
            bindPlayBill(channel);
        }
    }

    /**
     * Shows the time-shift bar for the channel playing. Mode 1 puts its cursor at the live end;
     * otherwise it starts at the position playing now.
     */
    public void showTimeShiftControl(int mode) {
        Channel channel = LiveController.getCurrentChannel();
        if (channel == null || !channel.canTimeShift()) {
            return;
        }
        long position = liveController.getPlayPosition();
        timeShiftBar.setChannelTime(mode == 1 || position <= 0 ? ServerTime.getServerTime() : position, channel);
        DisplayManager.show(timeShiftItem);
        timeShiftBar.requestFocus();
        handler.removeMessages(MSG_HIDE_TIME_SHIFT);
        handler.sendEmptyMessageDelayed(MSG_HIDE_TIME_SHIFT, 5000);
    }

    private boolean isMenuShown() {
        return mainMenu != null && mainMenu.isMenuShown();
    }

    private void showMenu() {
        if (mainMenu == null) {
            mainMenu = new MainMenuFragment();
            menuItem = new FragmentDisplayItem("MainMenuFragment", R.id.frame_menu_container, 0, 0, this, mainMenu, DisplayManager.menuKey, DisplayManager.menuPriority);
            DisplayManager.register(menuItem);
            MenuTimeoutHandler.getInstance().setFragment(mainMenu);
        }
        mainMenu.setContentType(0);
        DisplayManager.show(menuItem);
        MenuTimeoutHandler.getInstance().startAutoHideTimer();
    }

    /**
     * MENU: the settings wheel of the channel playing. Its first column adds it to the favourites
     * or takes it out (MENU is the favourite key, as in the menu's favourite category), the next
     * ones choose its stream (when it has streams) and the decoder (hard or soft).
     */
    private void showSettings() {
        Channel channel = LiveController.getCurrentChannel();
        if (channel == null) {
            return;
        }
        String name = channel.getName();
        favoriteItem = new FavoriteWheelItem<>(this, new String[]{name, name}, name, 0, FavoriteManager.getInstance().isFavorite(channel));
        settingItems = new ArrayList<>();
        settingItems.add(favoriteItem);
        List<PlayRequest> streams = liveController.getStreamOptions();
        if (streams != null) {
            settingItems.add(new StreamWheelItem<>(this, streams, getString(R.string.setting_stream), PluginManager.getCurrentStreamIndex(), false));
        }
        String[] decoders = {getString(R.string.setting_decoder_hard), getString(R.string.setting_decoder_soft)};
        int decoder = PluginManager.getDefaultDecoder() == DecoderType.SOFT_DECODER ? 1 : 0;
        settingItems.add(new TextWheelItem<>(this, decoders, getString(R.string.setting_decoder), decoder));
        setView.setViewAdapter(new SettingWheelAdapter(this, settingItems));
        DisplayManager.show(settingsItem);
        setView.setSelection(0);
    }

    private void switchChannel(int offset) {
        // The up/down setting 1 turns the keys round.
        if (AppSettings.getInstance().getUpDownKeySetting() == 1) {
            offset = -offset;
        }
        liveController.switchByOffset(offset);
    }

    private void inputChannelNum(int digit) {
        // At most four digits, as the change-channel command takes.
        if (channelInput.length() >= 4) {
            channelInput.setLength(0);
        }
        channelInput.append(digit);
        channelInputView.setText(channelInput);
        channelInputView.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_PLAY_INPUT);
        handler.sendEmptyMessageDelayed(MSG_PLAY_INPUT, 2000);
    }

    private void playChannelByNum(String channelNum) {
        Channel channel = null;
        try {
            channel = ChannelManager.getInstance().getChannelByNum(Integer.parseInt(channelNum));
        } catch (NumberFormatException e) {
            Logger.warn(TAG, "Channel num : " + channelNum);
        }
        playChannel(channel);
    }

    private void playChannel(Channel channel) {
        if (channel == null) {
            ToastUtils.showToast(this, R.string.channel_not_exist);
            return;
        }
        liveController.playChannel(channel);
        // A channel from outside the current list brings its own category's list for up/down.
        liveController.ensureCategoryContains();
    }

    private void switchDisplayMode() {
        Channel channel = LiveController.getCurrentChannel();
        int mode = (liveController.getDisplayMode() + 1) % ScaleMode.values().length;
        liveController.setDisplayMode(mode);
        if (channel != null) {
            ChannelDisplayConfig.getInstance().setChannelDisplayMode(channel, mode);
        }
    }

    private void showPlayBill(Channel channel) {
        if (channel == null) {
            return;
        }
        bindPlayBill(channel);
        playBillView.showBill();
        handler.removeMessages(MSG_HIDE_PLAYBILL);
        handler.sendEmptyMessageDelayed(MSG_HIDE_PLAYBILL, 5000);
    }

    private void bindPlayBill(final Channel channel) {
        playBillView.setChannel(channel.getName(), channel.getNum());
        playBillView.setMemberStyle(ChannelManager.getInstance().isVipChannel(channel));
        playBillView.setTimeShiftVisible(channel.canTimeShift());
        playBillView.setPlayBill(null);
        ProgramCache.getInstance().requestCurrentProgram(this, channel.getId(), new ProgramCache.ProgramCallback() {
            @Override
            public void onProgramLoaded(Program program) {
                // A programme list that arrives after the next switch is dropped.
                if (program != null && channel.equals(LiveController.getCurrentChannel())) {
                    playBillView.setPlayBill(program.getRecentProgramContent());
                }
            }
        });
    }

    private void showInvalidImage(String url) {
        if (TextUtils.isEmpty(url)) {
            invalidImage.setImageResource(R.drawable.bg_stream_invalid);
        } else {
            ImageLoader.load(this, invalidImage, url);
        }
        invalidImage.setVisibility(View.VISIBLE);
    }

    /**
     * The programme's picture, with its app recommendation or its login screen over it; null
     * takes them away.
     */
    private void showOfflineProgram(OfflineProgram program) {
        if (program == null) {
            invalidImage.setVisibility(View.GONE);
            if (fullRecommendView != null) {
                fullRecommendView.detach();
            }
            if (fullScreenLoginView.isOfflineShowing()) {
                fullScreenLoginView.hide();
            }
            return;
        }
        Channel channel = LiveController.getCurrentChannel();
        showInvalidImage(program.getBgPicUrl());
        if (program.getFullScreenStyle() == OfflineProgram.FULL_SCREEN_STYLE_APK && program.getRecommend() != null) {
            if (fullRecommendView == null) {
                fullRecommendView = new FullRecommendView(this, null, R.layout.layout_full_recommend);
            }
            fullRecommendView.bindChannel(program.getRecommend(), channel);
            fullRecommendView.attachTo(fullRecommendContainer);
            fullRecommendView.requestButtonFocus();
        }
        if (program.getShowType() == OfflineProgram.SHOW_TYPE_LOGIN) {
            // No value marks a closed region (2), so the region is the open one.
            fullScreenLoginView.showOffline(OfflineProgram.OFFLINE_TYPE_OPEN_REGION, program.getType(), channel, false);
        }
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            exitDialog.setContentView(R.layout.dialog_exit);
            exitAdContainer = (RelativeLayout) exitDialog.findViewById(R.id.relative_exit_ad);
            exitTitleView = (TextView) exitDialog.findViewById(R.id.tv_exit_title);
            exitSubtitleView = (TextView) exitDialog.findViewById(R.id.tv_exit_subtitle);
            exitQrView = (ImageView) exitDialog.findViewById(R.id.iv_exit_qr);
            exitQrInfoView = (TextView) exitDialog.findViewById(R.id.tv_exit_qr_info);
            exitOkButton = (Button) exitDialog.findViewById(R.id.btn_exit_ok);
            exitCancelButton = (Button) exitDialog.findViewById(R.id.btn_exit_cancel);
            exitOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    // Leaving through the prompt stops the spider and the watch on ad installs.
                    PluginManager.shutDown();
                    ExitAdManager.getInstance(LiveVideoActivity.this).unregisterInstallReceiver();
                    finish();
                }
            });
            exitCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ExitAdManager.getInstance(LiveVideoActivity.this).dismiss();
                    if (noAdExitView != null) {
                        noAdExitView.dismiss();
                    }
                }
            });
        }

        // The texts come from the exit document; the app's own stand in until it has loaded.
        ExitManager exitManager = ExitManager.getInstance();
        exitTitleView.setText(TextUtils.isEmpty(exitManager.getDisplayTitle()) ? getString(R.string.exit_title) : exitManager.getDisplayTitle());
        exitSubtitleView.setText(exitManager.getDisplaySubtitle());
        exitOkButton.setText(TextUtils.isEmpty(exitManager.getOkText()) ? getString(R.string.exit_ok) : exitManager.getOkText());
        exitCancelButton.setText(TextUtils.isEmpty(exitManager.getCancelText()) ? getString(R.string.exit_cancel) : exitManager.getCancelText());
        exitQrInfoView.setText(exitManager.getQrInfo());
        try {
            exitQrView.setImageBitmap(QRUtils.createQrCode(exitManager.getExitQrUrl(), (int) (160 * getResources().getDisplayMetrics().density), 0));
        } catch (Exception e) {
            Logger.warnWithThrowable(TAG, "", e);
        }

        // Users whose ad-free equity runs get its picture instead of an exit ad.
        if (LoginManager.getInstance().isVip()) {
            if (noAdExitView == null) {
                noAdExitView = new NoAdExitView(this);
            }
            noAdExitView.show(exitManager.getNoAdPicUrl(), exitAdContainer);
        } else {
            ExitAdManager.getInstance(this).show(exitAdContainer, exitAdListener);
        }
        exitDialog.show();
        // An exit ad with a prompt takes the focus (isShowing moves it there); otherwise the exit
        // button has it.
        if (!ExitAdManager.getInstance(this).isShowing()) {
            exitOkButton.requestFocus();
        }
    }

    private ExitAdManager.ExitAdListener exitAdListener = new ExitAdManager.ExitAdListener() {
        @Override
        public boolean isExitAllowed() {
            return exitDialog != null && exitDialog.isShowing();
        }

        @Override
        public void onChangeChannel(String channelId, String channelName) {
            exitDialog.dismiss();
            playChannel(ChannelManager.getInstance().getChannelById(channelId));
        }

        @Override
        public void onAdExit() {
            // Leaving the ad puts focus back on the exit button; the ad stays in view.
            exitOkButton.requestFocus();
        }
    };

    private LiveController.PlayerEventListener playerEventListener = new LiveController.PlayerEventListener() {
        @Override
        public void onChannelPlayed(Channel channel, boolean newChannel) {
            showPlayBill(channel);
            if (newChannel) {
                invalidImage.setVisibility(View.GONE);
                playAdImage.setVisibility(View.GONE);
                if (fullScreenLoginView.isVisible()) {
                    fullScreenLoginView.hide();
                }
                exclusiveView.hide();
                GwManager.getInstance().onChannelChanged(channel);
                CornerAdManager.getInstance(LiveVideoActivity.this).showCorner(LiveVideoActivity.this, cornerAdContainer, channel);
            }
        }

        @Override
        public void onOfflineProgramPlay(OfflineProgram program) {
            // An offline programme stops the stream; its picture takes the screen. Null (a start
            // that is not offline) takes the offline views away.
            handler.obtainMessage(MSG_OFFLINE_PROGRAM, program).sendToTarget();
        }

        @Override
        public void onProgressChanged(int progress) {
        }

        @Override
        public void onScreenChanged(int mode) {
        }

        @Override
        public void onChannelChanged(Channel channel) {
            showPlayBill(channel);
        }

        @Override
        public void onChannelListChanged(List<Channel> channels) {
            // A VIP channel for a user who is not a VIP: the login screen names the channels;
            // a logged-in user gets the exclusive QR instead.
            if (LoginManager.getInstance().hasLoginCapability() && !LoginManager.getInstance().isWxVip()) {
                exclusiveView.setChannels(channels);
                exclusiveView.show(LiveController.getCurrentChannel(), false);
            } else {
                fullScreenLoginView.setChannels(channels);
                fullScreenLoginView.changeChannel(LiveController.getCurrentChannel(), false);
            }
        }
    };

    private LiveController.PlaybackListener playbackListener = new LiveController.PlaybackListener() {
        @Override
        public void onBufferStart() {
            // Buffering started.
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
        }

        @Override
        public void onBufferEnd() {
            // Buffering ended.
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
        }

        @Override
        public void onPlaying() {
            // The stream plays.
            handler.removeMessages(MSG_SHOW_HOT);
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
        }

        @Override
        public void onPlaybackStopped() {
            handler.removeMessages(MSG_SHOW_HOT);
            handler.sendEmptyMessage(MSG_HIDE_LOADING);
        }

        @Override
        public void onChannelPlay() {
            // A channel that has not started after the configured delay offers a hot channel.
            handler.removeMessages(MSG_SHOW_HOT);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_HOT, 1, 0), PlayConfigManager.getInstance().getShowHotDelay());
            handler.sendEmptyMessage(MSG_SHOW_LOADING);
            // Played again after the exclusive login: its screen makes way.
            exclusiveView.hide();
        }
    };

    private InvalidImageManager.ImageCallback imageCallback = new InvalidImageManager.ImageCallback() {
        @Override
        public void onStreamInvalid(String uri) {
            // The streams are invalid.
            handler.obtainMessage(MSG_SHOW_INVALID, uri).sendToTarget();
            handler.removeMessages(MSG_SHOW_HOT);
            handler.obtainMessage(MSG_SHOW_HOT, 2, 0).sendToTarget();
        }

        @Override
        public void onStreamLimited(String uri) {
            // The streams are limited.
            handler.obtainMessage(MSG_SHOW_INVALID, uri).sendToTarget();
        }

        @Override
        public void onReplayLastChannel() {
            // No streams were had: LiveController went back to the last channel, which plays
            // again.
            handler.sendEmptyMessage(MSG_REPLAY);
        }
    };

    /**
     * Tips from EnterTipManager and GwManager take the tip corner while the menu and the exit
     * dialog are closed and no other tip shows.
     */
    @Override
    public boolean isSelectable(View itemView) {
        return isSelectableAt(itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isSelectableAt(View itemView, int width) {
        if (isMenuShown() || (exitDialog != null && exitDialog.isShowing()) || tipContainer.getChildCount() > 0) {
            return false;
        }
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeView(itemView);
        }
        int scaledWidth = width > 0 ? ScaleHelper.getInstance().scaleWidth(width) : width;
        tipContainer.addView(itemView, new FrameLayout.LayoutParams(scaledWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        return true;
    }

    @Override
    public void reset() {
        tipContainer.removeAllViews();
    }

    /**
     * ACTION_PLAYER: channel commands from IntentService and the remote-control service.
     */
    private BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getStringExtra("ACTION_NAME");
            Logger.info(TAG, "Player action : " + actionName);
            if ("ACTION_CHANGE_CHANNEL".equals(actionName)) {
                playChannelByNum(intent.getStringExtra("CHANGE_CHANNEL_NUM"));
            } else if ("ACTION_PLAY_CHANNEL_ID".equals(actionName)) {
                playChannel(ChannelManager.getInstance().getChannelById(intent.getStringExtra("PLAYER_ACTIVITY_CHANNEL_ID_INTENT_KEY")));
            } else if ("ACTION_PLAY_CHANNEL_NAME".equals(actionName)) {
                playChannel(ChannelManager.getInstance().findChannelByName(intent.getStringExtra("CHANGE_CHANNEL_NAME")));
            } else if ("ACTION_NEXT_CHANNEL".equals(actionName)) {
                liveController.switchByOffset(1);
            } else if ("ACTION_PRE_CHANNEL".equals(actionName)) {
                liveController.switchByOffset(-1);
            }
        }
    };

    /**
     * The app-wide channel broadcasts.
     */
    private BroadcastReceiver channelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralredor.base.action.UPDATE_CHANNEL_DATA".equals(action)) {
                // Channels that arrive after the screen opened start playback.
                if (LiveController.getCurrentChannel() == null) {
                    liveController.handleIntent(getIntent());
                    liveController.refreshPlayback();
                } else {
                    refreshChannelViews();
                }
            } else if ("com.ralredor.base.action.PLAY_CHANNEL".equals(action)) {
                // 1: the channel source was swapped; 2: the login dialog closed. Either way the
                // saved channel plays again.
                Logger.info(TAG, "Play channel : " + intent.getIntExtra("com.ralredor.base.param.PLAY_CHANNEL", 0));
                liveController.restoreLastChannel();
                liveController.refreshPlayback();
            } else if ("com.ralredor.base.action.REFRESH_MENU".equals(action)) {
                refreshChannelViews();
            }
        }
    };

    /**
     * The local broadcasts of custom channels, frequent channels and login state.
     */
    private BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ralredor.base.action.SHOW_ADD_MODE_SELECT".equals(action)) {
                String shareCode = CustomChannelManager.getInstance(LiveVideoActivity.this).getShareCode();
                ShareCodeDialogs.showShareCodeConfirm(shareCode, intent.getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", 0), getSupportFragmentManager());
            } else if ("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS".equals(action)) {
                // 0 is a failure, 1 done, 2 done with 1000 or more channels. The rebuild at start
                // (type -1) only changes the lists.
                int result = intent.getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_RESULT", 0);
                int type = intent.getIntExtra("com.ralredor.base.action.EXTRA_CUSTOM_TYPE", 0);
                if (result == 0) {
                    ShareCodeDialogs.showDownloadFailDialog(getSupportFragmentManager());
                } else if (type >= 0) {
                    ShareCodeDialogs.showShareResultDialog(type, result, getSupportFragmentManager(), null);
                }
                refreshChannelViews();
            } else if ("com.ralredor.base.action.REFRESH_FREQUENT_CHANNEL".equals(action)
                    || "com.ralredor.base.action.EVENT_STATE".equals(action)) {
                refreshChannelViews();
            }
        }
    };

    private void registerReceivers() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(playerReceiver, new IntentFilter("ACTION_PLAYER"));
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.ralredor.base.action.SHOW_ADD_MODE_SELECT");
        localFilter.addAction("com.ralredor.base.action.CUSTOM_CHANNEL_SUCCESS");
        localFilter.addAction("com.ralredor.base.action.REFRESH_FREQUENT_CHANNEL");
        localFilter.addAction("com.ralredor.base.action.EVENT_STATE");
        localBroadcastManager.registerReceiver(localReceiver, localFilter);

        IntentFilter channelFilter = new IntentFilter();
        channelFilter.addAction("com.ralredor.base.action.UPDATE_CHANNEL_DATA");
        channelFilter.addAction("com.ralredor.base.action.PLAY_CHANNEL");
        channelFilter.addAction("com.ralredor.base.action.REFRESH_MENU");
        registerReceiver(channelReceiver, channelFilter);
    }

    private void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
        unregisterReceiver(channelReceiver);
    }
}
