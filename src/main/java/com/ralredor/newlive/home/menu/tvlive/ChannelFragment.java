package com.ralredor.newlive.home.menu.tvlive;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.cursor.CursorController;
import com.ralredor.newlive.core.utils.ToastUtils;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.home.fragment.CustomDialogFragment;
import com.ralredor.newlive.home.menu.MainMenuFragment;
import com.ralredor.newlive.home.menu.MenuContentFragment;
import com.ralredor.newlive.home.menu.helper.MenuTimeoutHandler;
import com.ralredor.newlive.home.menu.tvlive.category.CategoryController;
import com.ralredor.newlive.home.menu.tvlive.category.CategoryView;
import com.ralredor.newlive.home.menu.tvlive.channellist.ChannelGridPresenter;
import com.ralredor.newlive.home.menu.tvlive.channellist.ChannelListPresenter;
import com.ralredor.newlive.home.menu.tvlive.channellist.RegionController;
import com.ralredor.newlive.home.menu.tvlive.channellist.RegionPane;
import com.ralredor.newlive.home.menu.tvlive.highlight.HighlightPanel;
import com.ralredor.newlive.home.menu.tvlive.login.LoginPanel;
import com.ralredor.newlive.home.menu.tvlive.program.ProgramPane;
import com.ralredor.newlive.home.menu.tvlive.program.ProgramPresenter;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.app.OfflineProgramManager;
import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.area.RegionManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.entity.Region;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.gw.recommend.GwRecommendManager;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.LoginPresenterImpl;

/**
 * Menu content 0, the channel browser. From left to right: categories, the regions of the local
 * category, the channel list (or the hot list), then beside it the programme guide of the row in
 * focus, or the login QR for the login row and for favourite and VIP categories, or the event for
 * the event row. The panels report to this fragment through ChannelPanelCallback; the source
 * codes of onKeyRequest double as the focus areas below.
 */
public class ChannelFragment extends MenuContentFragment implements ChannelPanelCallback {
    private static final int FOCUS_CATEGORY = 1;
    private static final int FOCUS_CHANNEL = 2;
    private static final int FOCUS_PROGRAM = 3;
    private static final int FOCUS_REGION = 4;
    private static final int FOCUS_LOGIN = 5;

    private CategoryController categoryController;
    private CategoryView categoryView;
    private ChannelListPresenter channelListPresenter;
    private ChannelGridPresenter channelGrid;
    private HotPresenter hotPresenter;
    private RegionController regionController;
    private RegionPane regionPane;
    private ProgramPresenter programPresenter;
    private ProgramPane programPane;
    private LoginPanel loginPanel;
    private HighlightPanel highlightPanel;

    private int focusArea = FOCUS_CATEGORY;
    private boolean firstFocus = true;
    private boolean empty;
    private int widthOffset;

    public static ChannelFragment newInstance() {
        return new ChannelFragment();
    }

    /**
     * The panels are built once; the fragment is detached and attached again as the menu
     * switches pages, and each time it opens on the channel playing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_channel, container, false);
            initPanels();
        }
        showPlayingChannel();
        return rootView;
    }

    private void initPanels() {
        MainMenuFragment menu = (MainMenuFragment) getParentFragment();
        CursorFrameLayout cursorLayout = menu.getCursorLayout();
        CursorController cursor = menu.getCursorAnimator();
        LiveController liveController = ((LiveVideoActivity) getActivity()).getLiveController();

        categoryController = new CategoryController(liveController, this);
        categoryView = new CategoryView(this, cursorLayout, categoryController);
        categoryView.setCursorAnimator(cursor);
        categoryView.initViews(findView(rootView, R.id.frame_category));
        categoryView.setupGrid();

        channelListPresenter = new ChannelListPresenter(liveController, this);
        channelGrid = new ChannelGridPresenter(this, cursorLayout, channelListPresenter);
        channelGrid.setCursor(cursor);
        channelGrid.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty custom category's button opens the share code entry over the menu.
                CustomDialogFragment.getInstance().showDialog(menu.getChildFragmentManager(), "CustomDialogFragment");
            }
        });
        channelGrid.bindViews(findView(rootView, R.id.frame_channel));
        hotPresenter = new HotPresenter(context, channelGrid);
        channelGrid.setLoader(hotPresenter);
        channelGrid.setupGrid();
        channelGrid.show(true);

        regionController = new RegionController(context, this);
        regionPane = new RegionPane(this, cursorLayout, regionController);
        regionPane.setFocusHighlighter(cursor);
        regionPane.bindViews(findView(rootView, R.id.frame_region));
        regionPane.reset();

        programPresenter = new ProgramPresenter(context, liveController, this);
        programPane = new ProgramPane(this, cursorLayout, programPresenter);
        programPane.setCursor(cursor);
        programPane.bindViews(findView(rootView, R.id.frame_program));
        programPresenter.attachView(programPane);

        loginPanel = new LoginPanel(this, cursorLayout, new LoginPresenterImpl());
        loginPanel.bindViews(findView(rootView, R.id.frame_login));
        loginPanel.setTitle(null);
        loginPanel.requestQrCode();
        loginPanel.setKeyInterceptor(new LoginPanel.KeyInterceptor() {
            @Override
            public boolean handleKey(KeyEvent event, int keyCode) {
                // Left off the QR tabs goes back to the channel list, or to the categories when
                // the list has nothing to focus.
                return keyCode == KeyEvent.KEYCODE_DPAD_LEFT && (focusChannels() || focusCategories());
            }
        });

        highlightPanel = new HighlightPanel(this, cursorLayout);
        highlightPanel.bindView(findView(rootView, R.id.frame_highlight));
    }

    /**
     * Opens on the category and the row of the channel playing, with its programme guide loaded
     * again on the day playing; the hot list is fetched again.
     */
    private void showPlayingChannel() {
        focusArea = FOCUS_CATEGORY;
        hotPresenter.showMenu();
        loginPanel.hide(true);
        highlightPanel.hide(true);
        categoryView.show(true);
        categoryView.notifyCategorySelected(LiveController.getCategory());
        channelGrid.applyCategory(LiveController.getCategory(), LiveController.getCurrentChannel());
        if (!empty) {
            programPane.show(true);
            programPresenter.switchChannel(LiveController.getCurrentChannel());
            programPresenter.refresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            // The QR stops polling with the menu gone; the panels' hide must not restart the
            // menu's auto-hide timer either.
            loginPanel.hide(false);
            highlightPanel.hide(false);
            MenuTimeoutHandler.getInstance().cancelAutoHideTimer();
        } else {
            showPlayingChannel();
        }
    }

    @Override
    public void onDestroy() {
        if (programPresenter != null) {
            programPresenter.detachView();
        }
        super.onDestroy();
    }

    @Override
    public void setWidthOffset(int widthOffset) {
        this.widthOffset = widthOffset;
    }

    /**
     * Focus comes from the menu list, which narrows by widthOffset at the same time: the cursor
     * goes straight to where the categories will be.
     */
    @Override
    public void onFragmentFocus() {
        int[] location = new int[2];
        categoryView.getView().getLocationInWindow(location);
        focusArea = FOCUS_CATEGORY;
        categoryView.show(false);
        categoryView.requestFocusAt(location[0] + widthOffset);
    }

    private boolean focusCategories() {
        focusArea = FOCUS_CATEGORY;
        categoryView.show(false);
        return categoryView.requestFocusAt(0);
    }

    private boolean focusChannels() {
        if (!channelGrid.requestChannelFocus(0)) {
            return false;
        }
        focusArea = FOCUS_CHANNEL;
        categoryView.hide(false);
        return true;
    }

    private boolean focusRegions() {
        if (!regionPane.requestGridFocus(0)) {
            return false;
        }
        focusArea = FOCUS_REGION;
        categoryView.hide(false);
        return true;
    }

    /**
     * Right of the channel list: the login QR tabs, or the programme guide. The event panel only
     * shows.
     */
    private boolean focusSide() {
        if (loginPanel.isShown()) {
            focusArea = FOCUS_LOGIN;
            return loginPanel.requestTabFocus();
        }
        if (programPane.isShown() && programPane.requestProgramFocus()) {
            focusArea = FOCUS_PROGRAM;
            return true;
        }
        return false;
    }

    /**
     * The panel beside the channel list follows the row in focus.
     */
    private void showChannelSide(Channel channel) {
        if (channel != null && channel.isLoginChannel()) {
            programPane.hide(false);
            highlightPanel.hide(false);
            Category category = channelListPresenter.getCategory();
            loginPanel.showChannel(channel, category == null ? "" : category.getName(), false);
        } else if (channel != null && channel.isEventChannel()) {
            programPane.hide(false);
            loginPanel.hide(false);
            highlightPanel.show(false);
        } else {
            loginPanel.hide(false);
            highlightPanel.hide(false);
            programPane.show(false);
            RecommendItem recommend = findRecommend(channel);
            if (recommend != null) {
                programPresenter.showRecommend(channel, recommend);
            } else {
                programPresenter.switchChannel(channel);
            }
        }
    }

    /**
     * The app a row recommends instead of its guide: the overseas recommendation where the list
     * shows it, else that of the channel's current offline programme.
     */
    private RecommendItem findRecommend(Channel channel) {
        RecommendItem recommend = GwRecommendManager.getInstance().getAvailableRecommend();
        if (ChannelManager.getInstance().isAdChannelVisible(channel) && recommend != null) {
            return recommend;
        }
        return OfflineProgramManager.getInstance().getRecommend(channel, context);
    }

    /**
     * Closes the whole menu, e.g. once a channel or a programme starts playing.
     */
    public void hideMenu() {
        ((MainMenuFragment) getParentFragment()).hideMenu();
    }

    /**
     * MENU on the favourite category without favourites tells how to add one.
     */
    public void showFavoriteTip() {
        ToastUtils.showToast(context, R.string.no_favorite_tip);
    }

    public boolean isFirstFocus() {
        return firstFocus;
    }

    public void setFirstFocus(boolean firstFocus) {
        this.firstFocus = firstFocus;
    }

    /**
     * Only index 1, the category column, is reported: the channel list moved on to the category
     * at categoryIndex.
     */
    @Override
    public void onPositionChanged(int index, int categoryIndex) {
        categoryView.selectPositionSmooth(categoryIndex);
    }

    /**
     * kind: 1 a category, 2 a channel row, 3 a programme, 4 a region.
     */
    @Override
    public void onItemChanged(Object item, int childIndex, int kind) {
        switch (kind) {
            case 1:
                Category category = (Category) item;
                if (category != null && category.isRegion()) {
                    // The regions open on the region of the channel playing; the chosen region
                    // then fills the channel list (kind 4).
                    Channel channel = LiveController.getCurrentChannel();
                    regionPane.show(false);
                    regionController.selectRegion(RegionManager.getInstance(context)
                            .getRegion(channel == null ? "" : channel.getArea()));
                } else {
                    regionPane.hide(false);
                    channelListPresenter.selectCategory(category);
                }
                break;
            case 2:
                showChannelSide((Channel) item);
                break;
            case 4:
                channelListPresenter.showRegion((Region) item, LiveController.getCurrentChannel());
                break;
        }
    }

    /**
     * A panel's key went past its border. keyCode is the direction (0 left, 1 up, 2 right,
     * 3 down); triggerKey says which panel: 1 categories, 2 channel list, 3 programme guide,
     * 4 regions. Up and down are left to the panels.
     */
    @Override
    public boolean onKeyRequest(int keyCode, int triggerKey) {
        switch (triggerKey) {
            case FOCUS_CATEGORY:
                if (keyCode == 0) {
                    backToMenu();
                    return true;
                }
                return keyCode == 2 && (isRegionShown() ? focusRegions() : focusChannels());
            case FOCUS_CHANNEL:
                if (keyCode == 0) {
                    return isRegionShown() ? focusRegions() : focusCategories();
                }
                return keyCode == 2 && focusSide();
            case FOCUS_PROGRAM:
                return keyCode == 0 && focusChannels();
            case FOCUS_REGION:
                if (keyCode == 0) {
                    return focusCategories();
                }
                return keyCode == 2 && focusChannels();
        }
        return false;
    }

    /**
     * The custom category has left the focus: the back-play and appointment hints apply again.
     */
    @Override
    public void onCustomCategoryBlurred() {
        ((MainMenuFragment) getParentFragment()).updateRightTip();
    }

    /**
     * The custom category has the focus: custom channels have no guide, so the hints go.
     */
    @Override
    public void onCustomCategoryFocused() {
        ((MainMenuFragment) getParentFragment()).hideRightTip();
    }

    /**
     * The list has nothing to show, so nothing beside it either.
     */
    @Override
    public void onListEmpty() {
        empty = true;
        programPane.hide(false);
    }

    @Override
    public void onListNotEmpty() {
        empty = false;
    }

    /**
     * Favourite and VIP categories and the login row need a login first: the login QR takes the
     * focus.
     */
    @Override
    public void onLoginRequired() {
        Category category = categoryController.getCurrentCategory();
        programPane.hide(false);
        highlightPanel.hide(false);
        loginPanel.showChannel(null, category == null ? "" : category.getName(), true);
        focusArea = FOCUS_LOGIN;
        categoryView.hide(false);
        loginPanel.requestTabFocus();
    }

    @Override
    public boolean isLoginPanelShown() {
        return loginPanel.isShown();
    }

    @Override
    public boolean isProgramPaneShown() {
        return programPane.isShown();
    }

    /**
     * The programme guide has the focus; the channel list keeps its row selected.
     */
    @Override
    public boolean isProgramFocused() {
        return focusArea == FOCUS_PROGRAM;
    }

    /**
     * The focus is right of the categories.
     */
    @Override
    public boolean isFocusRightOfCategories() {
        return focusArea != FOCUS_CATEGORY;
    }

    /**
     * A login is still needed for favourites, VIP categories and the login row.
     */
    @Override
    public boolean isLoginNeeded() {
        return !LoginManager.getInstance().hasLoginCapability();
    }

    @Override
    public boolean isEmpty() {
        return empty;
    }

    /**
     * The channel list shows a region of the local category.
     */
    @Override
    public boolean isRegionShown() {
        Category category = channelListPresenter.getCategory();
        return category != null && category.isRegion();
    }

    /**
     * The channel list shows the hot list.
     */
    @Override
    public boolean isHotListShown() {
        Category category = channelListPresenter.getCategory();
        return category != null && category.isRebo();
    }
}
