/*
 * Runs the main menu overlay: a vertical list of entries whose selected entry decides which
 * content fragment is shown in a child container beside it. Entries come from parallel resource
 * arrays and are filtered by device type and switch config. Selecting an entry calls switchContent
 * with the item's id, which detaches the old child fragment and then attaches or creates the one
 * tagged for that id. A cursor controller moves a focus highlight over the selected row, and
 * drawBg paints the container's translucent background and then the content's own background into
 * the cursor layout. Each time the menu is shown, refreshMenuState rebuilds the list, resizes the
 * container and picks the starting content from the launch mode set by setContentType.
 */
package com.ralredor.newlive.home.menu;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.Opacity;
import com.ralredor.newlive.core.ui.widget.TvLiveClock;
import com.ralredor.newlive.core.ui.widget.cursor.CursorController;
import com.ralredor.newlive.core.ui.widget.cursor.CursorTransition;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OverstepBorderListener;
import com.ralredor.newlive.home.LiveVideoActivity;
import com.ralredor.newlive.home.menu.addcustom.AddCustomFragment;
import com.ralredor.newlive.home.menu.contactus.ContactUsFragment;
import com.ralredor.newlive.home.menu.helper.MenuDrawables;
import com.ralredor.newlive.home.menu.helper.MenuTimeoutHandler;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.membercenter.MemberCenterFragment;
import com.ralredor.newlive.home.menu.mobiledownload.MobileDownloadFragment;
import com.ralredor.newlive.home.menu.settingcenter.SettingCenterFragment;
import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.newlive.home.menu.widget.CursorChildViewBg;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.ad.AdManager;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.config.GlobalSwitchConfig;
import com.ralredor.tvcore.config.MemberLoginTip;
import com.ralredor.tvcore.display.DisplayManager;
import com.ralredor.tvcore.common.TipAnimator;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.riskuser.RiskUserManager;
import com.ralredor.tvcore.util.DateUtils;
import com.ralredor.tvcore.util.PartnerUtils;
import com.ralredor.tvcore.ui.BaseFragment;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.ArrayList;
import java.util.List;

public class MainMenuFragment extends BaseFragment
        implements OnChildSelectedListener, OverstepBorderListener,
        OnItemClickListener, OnItemSelectedListener, CursorChildViewBg,
        BaseFragment.FocusReturnListener, MainMenuListener {
    /**
     * Prefix for child fragment tags. buildFragmentTag appends the content type, so type 2 is kept
     * under "tvlive:menu:2".
     */
    private static final String TAG_MENU_CONTENT_FRAGMENT = "tvlive:menu:";
    private ImageView centerBg;
    /**
     * The add-custom entry is kept here so loadMenuItems can put it back at addCustomIndex after
     * removing it.
     */
    private MenuItem addCustomItem;
    private VerticalGridView menuGridView;
    private FrameLayout menuContainer;
    private MainMenuAdapter menuAdapter;
    /**
     * Cached entry list. It is built once from resources, then edited in place by loadMenuItems,
     * and handed to the adapter on each refresh.
     */
    private List<MenuItem> menuItems;
    private RelativeLayout rightTipLayout;
    private TextView rightTopTipText;
    private ImageView rightTipIcon;
    private TextView rightBottomTipText;
    private TvLiveClock clockView;
    private View rootView;
    private CursorFrameLayout cursorLayout;
    private CursorController cursorController;
    private Drawable narrowBg;
    private Drawable wideBg;
    /**
     * Length of the full resource list; it stays -1 until loadMenuItems first runs. The four
     * indices below are positions in that full list. Each stays -1 when no entry carries the
     * matching icon, and the >= 0 guards then turn the related filtering off.
     */
    int menuItemCount = -1;
    int mobileDownloadIndex = -1;
    int memberCenterIndex = -1;
    int addCustomIndex = -1;
    int contactUsIndex = -1;
    /**
     * Record which entries were removed, so loadMenuItems knows what list size to expect before it
     * removes or re-inserts anything.
     */
    private boolean addCustomRemoved;
    private boolean memberCenterRemoved;
    /**
     * Scaled widths of the menu container, normal and compact. drawBg, activateContent and the
     * panel methods switch between them.
     */
    private int normalContainerWidth;
    private int compactContainerWidth;
    /**
     * Launch mode from setContentType, read by refreshMenuState and showMemberCenterTip. Mode 1
     * opens the add-custom content, mode 6 allows the member-center tip and mode 7 the
     * more-channel tip.
     */
    private int contentType;
    private boolean contentFocused;
    /**
     * Focused view captured by saveFocus and consumed once by restoreFocus.
     */
    private View lastFocusView;
    /**
     * Posts the delayed hint shakes on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Cleared on the first onHiddenChanged, so the corner QR code stays off until the menu has
     * changed visibility once.
     */
    private boolean firstShow = true;
    private FragmentManager contentFragmentManager;
    private MenuContentFragment currentContent;
    /**
     * True from onResume or a show until the next hide, Back or onStop.
     */
    public boolean menuShown = false;
    private boolean hintAnimationShown = false;
    /**
     * One image view shared by both tips; each tip sets its own image before showing.
     */
    private ImageView tipView;
    private TipAnimator moreChannelTip;
    private ChannelTipController memberCenterTip;


    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public boolean isMenuShown() {
        return this.menuShown;
    }

    @Override
    public boolean onBackPressed() {
        // The menu is marked hidden and the corner QR code is removed before the base Back
        // handling runs. The activity refreshes its channel views only when it is a
        // LiveVideoActivity.
        this.menuShown = false;
        AdManager.getInstance().hideCornerQrCode();
        if (getActivity() != null && getActivity() instanceof LiveVideoActivity) {
            ((LiveVideoActivity) getActivity()).refreshChannelViews();
        }
        return super.onBackPressed();
    }

    /**
     * One-shot: the saved view is cleared after use, so later calls do nothing until saveFocus
     * runs again.
     */
    public void restoreFocus() {
        if (this.lastFocusView != null) {
            this.lastFocusView.requestFocus();
            this.lastFocusView.requestFocusFromTouch();
            this.lastFocusView = null;
        }
    }

    /**
     * Keeps whichever descendant of the cursor layout has focus, or null if none does.
     */
    public void saveFocus() {
        if (this.cursorLayout != null) {
            this.lastFocusView = this.cursorLayout.findFocus();
        }
    }

    public void selectContentItem(int itemId) {
        if (this.currentContent != null && (this.currentContent instanceof MenuContentFragment)) {
            this.currentContent.selectItem(itemId);
        }
    }

    public boolean isContentFocused() {
        return this.contentFocused;
    }

    public void setContentFocused(boolean contentFocused) {
        this.contentFocused = contentFocused;
    }

    public void hideRightTip() {
        rightTipLayout.clearAnimation();
        MenuViewAnimations.fadeOut(rightTipLayout);
    }

    /**
     * The back/appointment hint shows only while channel content is current and focus is outside
     * the menu list. In every other case the tip is cleared, and nothing happens while the
     * fragment is detached.
     */
    public void updateRightTip() {
        if (!isDetached()) {
            if (currentContent instanceof ChannelFragment && !menuGridView.hasFocus()) {
                setRightTipText(getString(R.string.back_play), getString(R.string.appointment));
            } else {
                setRightTipText("", "");
            }
        }
    }

    /**
     * Closes the menu as Back does and frees its slot in the display manager. The auto-hide timer
     * and the channel content call it.
     */
    public void hideMenu() {
        onBackPressed();
        DisplayManager.hideByKey(DisplayManager.menuKey);
    }

    /**
     * The add-custom dialog opens over the menu, so the menu must not hide itself under it.
     */
    public void onCustomDialogShown() {
        MenuTimeoutHandler.getInstance().cancelAutoHideTimer();
    }

    @Override
    public void refreshMenu() {
        menuAdapter.setItems(loadMenuItems());
    }

    /**
     * The content's backgrounds are painted in drawBg, so the cursor layout repaints when the
     * content starts or pauses.
     */
    @Override
    public void onContentStart() {
        cursorLayout.invalidate();
    }

    @Override
    public void onContentPause() {
        cursorLayout.invalidate();
    }

    /**
     * The tip fades in even when both texts are empty; callers clear the tip by passing two empty
     * strings.
     */
    public void setRightTipText(String topText, String bottomText) {
        rightTopTipText.setText(topText);
        rightBottomTipText.setText(bottomText);
        MenuViewAnimations.fadeIn(rightTipLayout);
    }

    public CursorFrameLayout getCursorLayout() {
        return this.cursorLayout;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views, the child fragment manager and the background listener are set up only on the
        // first call. Later calls return the same root view but still rebuild the menu and reapply
        // the launch mode.
        if (cursorLayout == null) {
            rootView = inflater.inflate(R.layout.main_menu_fragment, null);
            centerBg = findView(rootView, R.id.iv_center_bg);
            cursorLayout = findView(rootView, R.id.cframe_parent);
            cursorLayout.setICursorChildViewBg(this);
            contentFragmentManager = getChildFragmentManager();
            initViews();
        }
        setupMenu();
        refreshMenuState();

        return rootView;
    }

    private void initViews() {
        tipView = findView(cursorLayout, R.id.iv_tip_more_channel);
        menuGridView = findView(cursorLayout, R.id.vgv_main_menu);//菜单
        menuContainer = findView(cursorLayout, R.id.frame_main_menu_container);
        rightTipIcon = findView(cursorLayout, R.id.iv_tip_right);
        rightTipLayout = findView(cursorLayout, R.id.relative_tip_right);
        rightTopTipText = findView(cursorLayout, R.id.tv_right_top_tip);
        rightBottomTipText = findView(cursorLayout, R.id.tv_right_bottom_tip);
        clockView = findView(cursorLayout, R.id.textview_time);

        // A tip click collapses the container to zero width before the current content handles the
        // click.
        rightTipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseContentPanel();
                currentContent.onTipClick(v);
            }
        });
    }

    /**
     * Skipped on the first show. After that the QR code is shown unless a risk-user config exists
     * whose corner flag is other than "1", so a missing config allows it.
     */
    public void showCornerAd() {
        if (!firstShow && (RiskUserManager.getInstance(context).getConfig() == null
                || "1".equals(RiskUserManager.getInstance(context).getConfig().getCornerShow()))) {
            AdManager.getInstance().showCornerQrCode(cursorLayout, R.drawable.ic_launcher);
        }
    }

    public void restoreCornerQrCode() {
        AdManager.getInstance().restoreCornerQrCode();
    }

    /**
     * Runs on every onCreateView. Adapter, backgrounds and cursor controller are created once and
     * reused, while items and container widths are reloaded each time.
     */
    private void setupMenu() {
        List<MenuItem> items;

        // With no item animator, rows do not animate when loadMenuItems adds or removes entries.
        menuGridView.setItemAnimator(null);
        if (menuAdapter == null) {
            menuAdapter = new MainMenuAdapter(getContext());
            menuGridView.setOnChildSelectedListener(this);
            menuAdapter.setFocusListener(this);
            menuAdapter.setItemClickListener(this);
            menuAdapter.setOverstepBorderListener(this);
            menuGridView.setAdapter(menuAdapter);
        }
        items = loadMenuItems();
        menuAdapter.setItems(items);

        if (narrowBg == null) {
            // drawBg uses this 65% background while the container is at or below the compact
            // width, and the 80% one for anything wider.
            narrowBg = MenuDrawables.AlphaBackgroundDrawable.getAlphaDrawable(Opacity.OPACITY_65.getValue(), context);
        }

        if (wideBg == null) {
            wideBg = MenuDrawables.AlphaBackgroundDrawable.getAlphaDrawable(Opacity.OPACITY_80.getValue(), context);
        }

        // Both widths pass through ScaleHelper after the dimension lookup.
        normalContainerWidth = ScaleHelper.getInstance().scale((int) getResources().getDimension(R.dimen.p_380));
        compactContainerWidth = ScaleHelper.getInstance().scale((int) getResources().getDimension(R.dimen.p_140));

        if (cursorController == null) {
            // The same focus drawable is both start and end of the transition, so the cursor keeps
            // one look while it moves.
            Drawable source = getResources().getDrawable(R.drawable.bg_focus);//设置背景
            Drawable dest = getResources().getDrawable(R.drawable.bg_focus);

            CursorTransition cursorTransition = new CursorTransition(source, dest);//渐变效果

            // The controller is bound to the cursor layout and built only once. Its second
            // argument is half of the scaled p_150 dimension, and moves last at most 400 ms at a
            // speed scale of 0.5.
            this.cursorController = new CursorController(cursorLayout, ScaleHelper.getInstance().scale((int) getResources().getDimension(R.dimen.p_150)) / 2, cursorTransition);

            cursorController.setMaxDuration(400L);
            this.cursorController.setSpeedScale(0.5f);
        }
    }

    /**
     * Returns true when switchContent attached a different content fragment. onHiddenChanged then
     * skips forwarding the show to that content.
     */
    private boolean refreshMenuState() {
        boolean needAnimate = false;
        this.setContentFocused(true);
        List<MenuItem> items = loadMenuItems();
        menuAdapter.setItems(items);
        menuAdapter.notifyDataSetChanged();
        // contentType and the stored sign-in time decide whether the member-center tip is posted
        // or hidden.
        showMemberCenterTip();

        // Every mode except 1 opens on the first entry with channel content. Without channels the
        // container takes the compact width, and the list is neither made visible nor focused.
        if (this.contentType != 1) {
            scheduleHintAnimation();
            menuGridView.setSelectedPosition(0);
            if (!ChannelManager.getInstance().hasChannels()) {
                ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
                // Before the first layout pass the container may have no layout params, so a
                // full-height set is created.
                if (lp == null) {
                    // The container fills the parent's height.
                    lp = new ViewGroup.LayoutParams(compactContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    lp.width = compactContainerWidth;
                }
                menuContainer.setLayoutParams(lp);
                needAnimate |= switchContent(0);
            } else {
                ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
                if (lp == null) {
                    lp = new ViewGroup.LayoutParams(normalContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    lp.width = normalContainerWidth;
                }
                menuContainer.setLayoutParams(lp);
                menuGridView.setVisibility(View.VISIBLE);
                menuGridView.requestFocus();
                needAnimate |= switchContent(0);
            }

            // Mode 7 also posts the more-channel tip.
            if (contentType == 7) {
                showChannelTipDelayed();
            }
        } else if (this.contentType == 1) {
            // Mode 1 shows the add-custom content and selects its row. addCustomIndex is a
            // position in the full resource list, while the grid holds the filtered one; on
            // partner or restricted devices the row one position earlier is selected.
            ViewGroup.LayoutParams lp = menuContainer.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(normalContainerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                lp.width = normalContainerWidth;
            }
            menuContainer.setLayoutParams(lp);
            menuGridView.setVisibility(View.VISIBLE);
            needAnimate = switchContent(3);
            if (!PartnerUtils.isPartnerDevice(context) && !PartnerUtils.isRestrictedDevice(context)) {
                menuGridView.setSelectedPosition(addCustomIndex);
            } else {
                menuGridView.setSelectedPosition(addCustomIndex - 1);
            }
            // In this mode the cursor highlight is faded out instead of being drawn over the
            // selected row.
            this.cursorController.fadeOut();
        }

        return needAnimate;
    }

    /**
     * Builds the list on the first call, then edits the cached list in place on every call. Each
     * removal or re-insertion happens only when the list has the size expected just before it, so
     * repeated calls do not remove or add the same entry twice.
     */
    private List<MenuItem> loadMenuItems() {
        Log.i("MainMenuFragment", "getData");
        if (menuItems == null) {
            // The four arrays are parallel: entry i takes text i, both icons i and id i. The id
            // array must therefore be at least as long as the text array.
            String[] menuText = getResources().getStringArray(R.array.main_menu_list_text);
            TypedArray menuIconNormal = getResources().obtainTypedArray(R.array.main_menu_list_ic_normal);
            TypedArray menuIconSelected = getResources().obtainTypedArray(R.array.main_menu_list_ic_selected);
            int[] typeIds = getResources().getIntArray(R.array.main_menu_list_id);
            // An empty text array yields null and leaves menuItems unset; both typed arrays are
            // still recycled.
            if (menuText == null || menuText.length <= 0) {
                menuIconNormal.recycle();
                menuIconSelected.recycle();
                return null;
            }
            menuItems = new ArrayList<>();
            for (int i = 0; i < menuText.length; i++) {
                MenuItem menuItem = new MenuItem();
                menuItem.title = menuText[i];
                // A missing icon reads as 0, which matches none of the icons checked below.
                menuItem.normalIconRes = menuIconNormal.getResourceId(i, 0);
                menuItem.selectedIconRes = menuIconSelected.getResourceId(i, 0);
                menuItem.id = typeIds[i];
                // Special entries are recognised by their normal icon, not by id or position.
                if (menuItem.normalIconRes == R.drawable.ic_add_custom_normal) {
                    addCustomItem = menuItem;
                    addCustomIndex = i;
                } else if (menuItem.normalIconRes == R.drawable.ic_contact_normal) {
                    contactUsIndex = i;
                } else if (menuItem.normalIconRes == R.drawable.ic_mobile_download_normal) {
                    mobileDownloadIndex = i;
                } else if (menuItem.normalIconRes == R.drawable.ic_member_center_normal) {
                    memberCenterIndex = i;
                }
                menuItems.add(menuItem);
            }
            menuIconNormal.recycle();
            menuIconSelected.recycle();
            // Set after the loop, so the count equals the full resource list.
            menuItemCount = menuText.length;
        }

        // Worked case: with 6 entries and add-custom at 3, hiding it needs a size of 6 (5 if
        // member center is gone) and leaves 5. Showing it again needs 5 (or 4) and re-inserts the
        // entry at 3.
        if (shouldShowAddCustom() && addCustomIndex >= 0) {
            if (memberCenterRemoved && menuItems.size() == (menuItemCount - 2) || !memberCenterRemoved && menuItems.size() == (menuItemCount - 1)) {
                menuItems.add(addCustomIndex, addCustomItem);
            }
        } else if (!shouldShowAddCustom() && addCustomIndex >= 0) {
            if (memberCenterRemoved && menuItems.size() == (menuItemCount - 1) || !memberCenterRemoved && menuItems.size() == menuItemCount) {
                menuItems.remove(addCustomIndex);
                addCustomRemoved = true;
            }
        }

        // On partner devices contact-us and mobile download are dropped. Contact-us goes first
        // because it has the higher index, so removing it leaves mobileDownloadIndex unchanged.
        // When add-custom is already gone, the list is one shorter and contact-us is taken one
        // slot lower.
        if (PartnerUtils.isPartnerDevice(context) && contactUsIndex >= 0 && mobileDownloadIndex >= 0 && contactUsIndex > mobileDownloadIndex) {
            if (addCustomRemoved) {
                if (menuItems.size() == menuItemCount - 1) {
                    menuItems.remove(contactUsIndex - 1);
                    menuItems.remove(mobileDownloadIndex);
                }
            } else {
                if (menuItems.size() == menuItemCount) {
                    menuItems.remove(contactUsIndex);
                    menuItems.remove(mobileDownloadIndex);
                }
            }
        } else if (PartnerUtils.isRestrictedDevice(context) && memberCenterIndex >= 0) {
            // Partner devices take precedence. Restricted devices lose member center instead, with
            // the expected size reduced by one when add-custom was removed.
            int index = addCustomRemoved ? menuItemCount - 1 : menuItemCount;
            if (!memberCenterRemoved && menuItems.size() == index) {
                menuItems.remove(memberCenterIndex);
                memberCenterRemoved = true;
            }
        }
        return menuItems;
    }

    /**
     * The add-custom entry is shown if either custom channels (any show type) or custom sources
     * (an import type other than "0") are enabled.
     */
    private boolean shouldShowAddCustom() {
        return GlobalSwitchConfig.getInstance(context).isOldShowTypeOne()
                || GlobalSwitchConfig.getInstance(context).isOldShowTypeAny()
                || !GlobalSwitchConfig.getInstance(context).isImportType("0");
    }


    @Override
    public void onResume() {
        // menuShown goes true on resume as well as on each show in onHiddenChanged.
        menuShown = true;
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Any visibility change ends the first show, so later channel content may display the
        // corner QR code.
        firstShow = false;
        if (!hidden) {
            menuShown = true;
            clockView.refresh();
            // The menu is rebuilt on each show. A newly switched content fragment is not told
            // about the show; only an unchanged one gets onHiddenChanged.
            if (refreshMenuState() || currentContent == null) {
                return;
            }
            currentContent.onHiddenChanged(hidden);
        } else {
            menuShown = false;
            // Hiding stops the auto-hide timer and resets pending tips before passing the hide on
            // to the content.
            MenuTimeoutHandler.getInstance().cancelAutoHideTimer();
            cancelPendingTips();
            if (currentContent != null) {
                currentContent.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    public void onStop() {
        menuShown = false;
        cancelPendingTips();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The auto-hide timer and tips are cancelled before the base class releases the view.
        MenuTimeoutHandler.getInstance().cancelAutoHideTimer();
        cancelPendingTips();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(View itemView, int position, Presenter.ViewHolder itemHolder, Object itemData) {
        // The clicked item's id is the content type passed to switchContent. Without login
        // capability, member-center content is also reset to its login view.
        if (itemData != null) {
            cancelPendingTips();
            MenuItem menuItem = (MenuItem) itemData;
            switchContent(menuItem.id);
            if (currentContent != null && currentContent instanceof MemberCenterFragment && !LoginManager.getInstance().hasLoginCapability()) {
                ((MemberCenterFragment) currentContent).resetLoginView();
            }
        }
    }

    @Override
    public void onItemSelected(View itemView, Presenter.ViewHolder itemHolder, Object itemData, int position, boolean isSelected) {
        // Selection switches content at once, so moving through the list previews each entry's
        // content.
        if (itemHolder != null && itemData != null) {
            if (isSelected) {
                cancelPendingTips();
                MenuItem menuItem = (MenuItem) itemData;
                switchContent(menuItem.id);
                // The cursor moves only when the row sits directly in a VerticalGridView and its
                // rectangle can be mapped into the cursor layout's coordinates.
                ViewParent parentView = itemHolder.view.getParent();
                int height = itemHolder.view.getHeight();
                if (parentView instanceof VerticalGridView) {
                    Rect itemRect = MenuViewAnimations.computeItemRect((VerticalGridView) parentView, height, position);
                    if (itemRect != null && MenuViewAnimations.offsetRectToParent(cursorLayout, (View) parentView, itemRect)) {
                        cursorController.fadeIn();
                        cursorController.fadeInWithDuration(200L);
                        cursorController.scheduleMove(null, null, itemRect);
                    }
                }
                // 强制更新 adapter 状态为 focused
                menuAdapter.updateItemState((MainMenuAdapter.ItemViewHolder) itemHolder, true, true);
            } else {
                // 未选中时恢复正常状态
                boolean isItemSelected = (position == menuGridView.getSelectedPosition());
                // A deselected row still shows as selected, without focus, when it is the grid's
                // current position, e.g. when focus leaves the list for the content.
                menuAdapter.updateItemState((MainMenuAdapter.ItemViewHolder) itemHolder, isItemSelected, false);
            }
        }
    }

    @Override
    public boolean onOverstepBorder(View itemView, Presenter.ViewHolder itemHolder, int direction) {
        // Only direction 2 is handled, by moving focus into the content; any other value returns
        // false and is left to the caller.
        boolean handled = false;
        switch (direction) {
            case 2:
                handled = true;
                activateContent();
                break;
        }
        return handled;
    }

    @Override
    public void onChildSelected(ViewGroup parent, View view, int position, long id) {
    }

    /**
     * The work is posted, so it runs after the current focus change. If both tips are showing,
     * member center is selected last and wins. The list then takes focus, and resetRightTip
     * restores the normal width and clears the tip.
     */
    @Override
    public void onFocusReturned() {
        // 焦点回到菜单时，优先选中正在显示提示的菜单项
        menuGridView.post(new Runnable() {
            @Override
            public void run() {
                if (moreChannelTip != null && moreChannelTip.isActive()) {
                    menuGridView.setSelectedPosition(menuAdapter.findKind3Position());
                }
                if (memberCenterTip != null && memberCenterTip.isShowing()) {
                    menuGridView.setSelectedPosition(menuAdapter.findKind1Position());
                }
                menuGridView.requestFocus();
            }
        });
        resetRightTip();
    }

    public CursorController getCursorAnimator() {
        return cursorController;
    }


    public void activateContent() {
        // With no current content nothing happens, and mobile-download content takes focus only
        // once its content is ready.
        if (currentContent != null
                && (!(currentContent instanceof MobileDownloadFragment) || ((MobileDownloadFragment) currentContent).isContentReady())) {
            // The list gives up focus and the menu cursor disappears without fading.
            menuGridView.clearFocus();
            this.cursorController.hideImmediately();
            if (currentContent instanceof ChannelFragment) {
                // Channel content is told how far the container narrows, compact minus normal;
                // widths of 380 and 140 px would give -240. The container then animates to the
                // compact width.
                currentContent.setWidthOffset(compactContainerWidth - normalContainerWidth);
                currentContent.onFragmentFocus();
                expandChannelPanel();
            } else {
                currentContent.onFragmentFocus();
            }
        }
    }

    private void resetRightTip() {
        menuGridView.setVisibility(View.VISIBLE);
        MenuViewAnimations.animateWidthSmooth(menuContainer, normalContainerWidth);
        setRightTipText("", "");
    }

    public void expandChannelPanel() {
        // Animates the container to the compact width, and channel content then gets the
        // back/appointment tip.
        MenuViewAnimations.animateWidthSmooth(menuContainer, compactContainerWidth);
        if (currentContent instanceof ChannelFragment) {
            setRightTipText(getString(R.string.back_play), getString(R.string.appointment));
        }
    }

    public void collapseContentPanel() {
        // Animates the container down to zero width.
        MenuViewAnimations.animateWidthSmooth(menuContainer, 0);
    }

    public void collapseContentPanelNow() {
        // Posted to the container, so the zero width is applied without animation once the current
        // message finishes.
        menuContainer.post(new Runnable() {
            @Override
            public void run() {
                MenuViewAnimations.setWidthIfChanged(menuContainer, 0);
            }
        });
    }

    /**
     * Returns false without changes when the requested content is already current. Otherwise the
     * current fragment is detached, not removed, so it stays in the child manager under its tag
     * and is attached again when its type returns. A type seen for the first time gets a new
     * fragment added to the content container.
     */
    private boolean switchContent(int contentType) {
        // The corner QR code goes only with channel content, type 0; any other type hides it.
        if (contentType == 0) {
            showCornerAd();
        } else {
            AdManager.getInstance().hideCornerQrCode();
        }
        FragmentTransaction ft = contentFragmentManager.beginTransaction();
        String fragmentTag = buildFragmentTag(contentType);
        Fragment newFragment = contentFragmentManager.findFragmentByTag(fragmentTag);

        if (currentContent != null) {
            if (currentContent == newFragment) {
                return false;
            }
            ft.detach(currentContent);
            ft.commitNowAllowingStateLoss();
            // The center background shows only for member-center content, and it is toggled only
            // when a previous content existed.
            if (contentType == 1) {
                centerBg.setVisibility(View.VISIBLE);
                showMemberCenterBg();
            } else {
                centerBg.setVisibility(View.GONE);
            }
        }
        if (newFragment != null) {
            ft.attach(newFragment);
        } else {
            newFragment = createContentFragment(contentType);
            ft.add(R.id.frame_menu_content_container, newFragment, fragmentTag);
        }
        ft.commitNowAllowingStateLoss();
        // currentContent moves to the new fragment only after the transaction is committed.
        currentContent = (MenuContentFragment) newFragment;
        return true;
    }

    public void showMemberCenterBg() {
        // Any exception while setting the image is swallowed, and the previous image stays in
        // place.
        try {
            centerBg.setImageResource(R.drawable.bg_member);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void drawBg(Canvas canvas) {
        Drawable frameBg;
        // The choice follows the container's live width. While it animates from normal down to
        // compact, every width above compact keeps the 80% background; the 65% one appears once
        // compact is reached.
        if (menuContainer.getWidth() > compactContainerWidth) {
            frameBg = wideBg;
        } else {
            frameBg = narrowBg;
        }
        // Bounds are reset on every draw, so the background tracks the container's animated size.
        frameBg.setBounds(menuContainer.getLeft(), menuContainer.getTop(), menuContainer.getRight(), menuContainer.getBottom());
        frameBg.draw(canvas);

        // The content background is drawn over the container's.
        if (currentContent != null) {
            currentContent.drawContentBg(canvas);
        }
    }

    private static String buildFragmentTag(int contentType) {
        return TAG_MENU_CONTENT_FRAGMENT + contentType;
    }

    private Fragment createContentFragment(int contentType) {
        MenuContentFragment contentFragment;
        // Types 0 to 5 map to one content fragment each; any other value yields null.
        switch (contentType) {
            case 0:
                contentFragment = ChannelFragment.newInstance();
                break;
            case 1:
                contentFragment = MemberCenterFragment.newInstance();
                break;
            case 2:
                contentFragment = MobileDownloadFragment.newInstance();
                break;
            case 3:
                contentFragment = AddCustomFragment.newInstance();
                break;
            case 4:
                contentFragment = SettingCenterFragment.newInstance();
                break;
            case 5:
                contentFragment = ContactUsFragment.newInstance();
                break;
            default:
                contentFragment = null;
                break;
        }

        return contentFragment;
    }

    private void scheduleHintAnimation() {
        // hintAnimationShown is set when the posted runnable runs, and no further hint is
        // scheduled after that.
        if (!hintAnimationShown) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startLeftShake();
                    startRightShake();
                    hintAnimationShown = true;
                }
            }, 1000L);
        }
    }

    public void cancelHintAnimation() {
        handler.removeCallbacks(leftShakeRunnable);
    }

    public void postHintAnimation() {
        // Removing first keeps a single pending leftShakeRunnable, so repeated calls restart the 1
        // s delay instead of queuing more shakes.
        handler.removeCallbacks(leftShakeRunnable);
        handler.postDelayed(leftShakeRunnable, 1000L);
    }

    Runnable leftShakeRunnable = new Runnable() {
        @Override
        public void run() {
            startLeftShake();
        }
    };

    private void startLeftShake() {
        // Same timing as the right shake, but offset 10 px to the left.
        TranslateAnimation animation = new TranslateAnimation(0.0f, -10.0f, 0.0f, 0.0f);
        animation.setDuration(300L);
        animation.setRepeatCount(4);
        animation.setRepeatMode(Animation.REVERSE);
    }

    private void startRightShake() {
        // Each pass lasts 300 ms. A repeat count of 4 with REVERSE plays 5 passes in all (out,
        // back, out, back, out), 1.5 s in total.
        TranslateAnimation animation = new TranslateAnimation(0.0f, 10.0f, 0.0f, 0.0f);
        animation.setDuration(300L);
        animation.setRepeatCount(4);
        animation.setRepeatMode(Animation.REVERSE);
        rightTipIcon.startAnimation(animation);
    }


    private void cancelPendingTips() {
        // Resets the more-channel tip and hides the member-center one. refreshTipState then
        // redraws the member-center row in its plain state.
        if (moreChannelTip != null) {
            moreChannelTip.reset();
        }
        if (memberCenterTip != null) {
            memberCenterTip.hide();
            refreshTipState();
        }
    }

    private void showChannelTipDelayed() {
        // Runs 200 ms later, after the grid has had time to lay out the row the tip anchors to.
        menuGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int moreChannelPosition = menuAdapter.findKind3Position();
                if (moreChannelPosition >= 0) {
                    MainMenuAdapter.ItemViewHolder holder = (MainMenuAdapter.ItemViewHolder) menuAdapter.getViewHolder(moreChannelPosition);
                    // The tip animator is created on first use and reused.
                    if (moreChannelTip == null) {
                        moreChannelTip = new TipAnimator(context);
                    }
                    tipView.setImageResource(R.drawable.tip_more_channel);
                    moreChannelTip.showAt(holder.iconView, tipView);
                }
            }
        }, 200);
    }

    private void showMemberCenterTip() {
        // The tip shows only in mode 6, and only when no sign-in time is stored (negative) or
        // DateUtils.isAfterToday is false for it.
        if (contentType == 6
                && (MemberLoginTip.getInstance().getSignInTime() < 0 || !DateUtils.isAfterToday(MemberLoginTip.getInstance().getSignInTime()))) {
            menuGridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (menuAdapter != null) {
                        int memberCenterPosition = menuAdapter.findKind1Position();
                        // The position is checked against the item count and the holder for null,
                        // because the row may not be laid out yet.
                        if (memberCenterPosition >= 0
                                && memberCenterPosition < menuAdapter.getItemCount()) {
                            MainMenuAdapter.ItemViewHolder itemHolder = (MainMenuAdapter.ItemViewHolder) menuAdapter.getViewHolder(memberCenterPosition);
                            if (itemHolder != null) {
                                if (memberCenterTip == null) {
                                    memberCenterTip = new ChannelTipController(context);
                                }
                                // Glide loads the member-center animation. If it decodes as a GIF
                                // it loops forever on the row's icon; otherwise the icon is left
                                // as it is.
                                Glide.with(context)
                                        .load(R.drawable.animation_member_center)
                                        .into(new SimpleTarget<Drawable>() {
                                            @Override
                                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                // 会员中心动画无限循环播放
                                                if (resource instanceof GifDrawable) {
                                                    ((GifDrawable) resource).setLoopCount(GifDrawable.LOOP_FOREVER);
                                                    itemHolder.iconView.setImageDrawable(resource);
                                                    ((GifDrawable) resource).start();
                                                }
                                            }
                                        });
                                tipView.setImageResource(R.drawable.tip_member_center);
                                // The tip is shown right away, without waiting for the animation
                                // to load.
                                memberCenterTip.show(itemHolder.iconView, tipView);
                            }
                        }
                    }

                }
            }, 200);
        } else {
            // Outside these conditions any existing tip is hidden and the row is redrawn.
            if (memberCenterTip != null) {
                memberCenterTip.hide();
            }
            refreshTipState();
        }
    }

    /**
     * Reapplies the member-center row's normal look from the grid's selection and focus. It
     * returns early when the adapter, the row or its holder is missing.
     */
    private void refreshTipState() {
        if (menuAdapter == null) {
            return;
        }
        int memberCenterPosition = menuAdapter.findKind1Position();
        if (memberCenterPosition >= 0) {
            MainMenuAdapter.ItemViewHolder itemHolder = (MainMenuAdapter.ItemViewHolder) menuAdapter.getViewHolder(memberCenterPosition);
            if (itemHolder == null) {
                return;
            }
            // 当前选中位置是否是这个 item
            boolean isSelected = (menuGridView.getSelectedPosition() == memberCenterPosition);
            // 父容器是否有焦点
            boolean hasFocus = menuGridView.hasFocus();
            menuAdapter.updateItemState(itemHolder, isSelected, hasFocus);
        }
    }

    /**
     * One menu entry. id is the content type passed to switchContent, and the icon fields hold
     * resource ids, 0 when missing.
     */
    public class MenuItem {
        public int id;
        public int normalIconRes;
        public int selectedIconRes;
        public String title;
    }


}
