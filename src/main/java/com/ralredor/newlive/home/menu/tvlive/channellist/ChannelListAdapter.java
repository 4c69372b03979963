/*
 * Renders channel rows for a grid list whose items are either Channel objects or HotChannel
 * entries, each turned into a Channel by HotPresenter.resolveChannel. ChannelItemPresenter binds
 * each row as an event row, a login row, a hot-ranking row or an ordinary channel row. The
 * ordinary row has a number, corner image and current programme, and the programme may arrive
 * later from ProgramCache. updateItemStyle restyles an already bound row when its focus or
 * selection changes, and updateAlphas with applyAlpha fades rows by their distance from the
 * focused position. Colours, sizes and the alpha table are read once in the constructor, and
 * setCategory must be called before login rows bind because their tip text depends on the
 * category.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.widget.RhythmView;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.epg.Program;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.event.EventManager;
import com.ralredor.tvcore.glide.ImageLoader;
import com.ralredor.tvcore.gw.entity.GwRecommend;
import com.ralredor.tvcore.gw.recommend.GwRecommendManager;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.hot.entity.HotChannel;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.login.entity.LoginConfigResponse;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.riskuser.RiskUserManager;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralredor.uicompat.scale.ScaleHelper;

public class ChannelListAdapter extends GridBridgeAdapter {

    /**
     * Alpha for each distance from the focused row, indexed 0 to 8; applyAlpha also reads it at
     * doubled distances.
     */
    private float[] alphas = new float[9];
    /**
     * Alpha used once a doubled distance runs past the end of the alphas table.
     */
    private float dimAlpha;

    private Context context;
    private int focusTextColor;
    private int normalTextColor;
    private int selectTextColor;
    private int subTitleFocusColor;
    private int subTitleNormalColor;
    private int subTitleSelectColor;

    private int thirdTitleFocusColor;
    private int thirdTitleNormalColor;

    private int loginTextFocusColor;
    private int loginTextNormalColor;

    /**
     * Category whose channels are listed; onBindViewHolder reads it for login rows without a null
     * check.
     */
    private Category category;

    /**
     * Used as the row height despite its name: onCreateViewHolder sets it as layout height, and
     * the constructor scales it with scaleHeight.
     */
    private int itemWidth;

    private int maxChannelNameWidth;

    private float normalTextSize;
    private float focusTextSize;

    public ChannelListAdapter(Context context) {
        this.context = context;
        alphas[0] = 1f;
        alphas[1] = 0.85f;
        // Touch devices give every non-focused row 0.85 and also set dimAlpha to 0.85. Non-touch
        // devices fade by 0.07 per step: alphas[2] = 0.85 - 0.07 = 0.78 and alphas[8] = 0.85 -
        // 0.49 = 0.36, and dimAlpha is 0, which makes far rows invisible.
        if (SystemInfo.getInstance(context).isTouchSupport()) {
            for (int i = 2; i < alphas.length; i++) {
                alphas[i] = 0.85f;
            }
            dimAlpha = 0.85f;
        } else {
            for (int i = 2; i < alphas.length; i++) {
                alphas[i] = 0.85f - 0.07f * (i - 1);
            }
            dimAlpha = 0f;
        }

        focusTextColor = this.context.getResources().getColor(R.color.menu_text_focus);
        normalTextColor = this.context.getResources().getColor(R.color.menu_text_normal);

        selectTextColor = this.context.getResources().getColor(R.color.menu_text_select);
        subTitleFocusColor = this.context.getResources().getColor(R.color.menu_sub_title_focus);
        subTitleNormalColor = this.context.getResources().getColor(R.color.menu_sub_title_normal);
        subTitleSelectColor = this.context.getResources().getColor(R.color.menu_sub_title_select);

        thirdTitleFocusColor = this.context.getResources().getColor(R.color.menu_third_title_focus);
        thirdTitleNormalColor = this.context.getResources().getColor(R.color.menu_third_title_normal);


        // Both login colours read member_text_login, so VIP number text keeps the same colour
        // whether or not the list has focus.
        loginTextFocusColor = this.context.getResources().getColor(R.color.member_text_login);
        loginTextNormalColor = this.context.getResources().getColor(R.color.member_text_login);

        // Cap on channel name width, scaled by ScaleHelper and applied to each
        // ChannelItemViewHolder's name view.
        maxChannelNameWidth = (int) this.context.getResources().getDimension(R.dimen.p_360);
        maxChannelNameWidth = ScaleHelper.getInstance().scaleWidth(maxChannelNameWidth);

        // These values come from getDimension and so are already pixels; updateItemStyle applies
        // them with COMPLEX_UNIT_PX so they are not scaled a second time.
        normalTextSize = this.context.getResources().getDimension(R.dimen.p_40);
        focusTextSize = this.context.getResources().getDimension(R.dimen.p_44);

        itemWidth = (int) this.context.getResources().getDimension(R.dimen.p_115);
        itemWidth = ScaleHelper.getInstance().scaleHeight(itemWidth);
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    @Override
    protected Presenter createPresenter() {
        return new ChannelItemPresenter();
    }

    /**
     * 显示隐藏内容提供方自定义标志符
     */
    private void updateChannelVisibility(Channel channel, View customView) {
        // The marker shows for an imported channel when the user is not a risk user, or for a VIP
        // channel with delayDay above 0; otherwise it is gone.
        if ((channel != null && channel.isImport() && !RiskUserManager.getInstance(context).isRiskUser())
                ||
                (ChannelManager.getInstance().isVipChannel(channel) && channel.getDelayDay() > 0)) {
            customView.setVisibility(View.VISIBLE);
        } else {
            customView.setVisibility(View.GONE);
        }
    }

    /**
     * Restyles one bound row. focused means this row is the focused item, hasFocus means the list
     * has focus, and selected is the selection flag. Event and login rows only switch their
     * function layout look. Ordinary rows change weight, size and text colours, the hot badge for
     * ranks other than 1 to 3, and the VIP number label. A null resolved channel leaves the row
     * untouched.
     */
    public void updateItemStyle(Presenter.ViewHolder viewHolder, boolean focused, boolean hasFocus, boolean selected) {
        if (viewHolder == null) {
            Logger.warn("ChannelListAdapter", "ChannelItemViewHolder is null");
            return;
        }
        ChannelItemViewHolder itemViewHolder = (ChannelItemViewHolder) viewHolder;
        // Reads the position back from the holder so the item, which may be a HotChannel, resolves
        // to its channel exactly as in onBindViewHolder.
        int position = getPosition(viewHolder);
        //改变频道item的样式，因为是热门页，所以需要特殊处理一下
        Object item = getItem(position);
        boolean hotChannel = item instanceof HotChannel;
        Channel channel = (Channel) HotPresenter.resolveChannel(item, position);
        HotChannel hot = null;
        if (hotChannel) {
            hot = (HotChannel) item;
        }
        if (channel != null) {
            if (channel.isLoginChannel() || channel.isEventChannel()) {
                // The rhythm view is inflated lazily, so hasRhythmView guards the hide and the
                // stub is never inflated just to be hidden.
                if (itemViewHolder.hasRhythmView()) {
                    itemViewHolder.getRhythmView().setVisibility(View.GONE);
                }
                // For login and event rows the look follows hasFocus, the list's focus, not
                // whether this particular row is focused.
                if (hasFocus) {
                    itemViewHolder.functionLayout.setBackgroundResource(R.drawable.bg_login_focus);
                    if (channel.isEventChannel()) {
                        itemViewHolder.functionIcon.setImageResource(R.drawable.ic_ad_focus);
                    } else {
                        itemViewHolder.functionIcon.setImageResource(R.drawable.ic_lock_focus);
                    }
                    itemViewHolder.functionTip.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    if (channel.isEventChannel()) {
                        itemViewHolder.functionIcon.setImageResource(R.drawable.ic_ad_normal);
                    } else {
                        itemViewHolder.functionIcon.setImageResource(R.drawable.ic_lock_normal);
                    }
                    itemViewHolder.functionLayout.setBackgroundResource(R.color.white_0);
                    itemViewHolder.functionTip.setTextColor(context.getResources().getColor(R.color.text_login));
                }
            } else {
                // Bold text and the larger size follow row focus alone, whether or not the list
                // has focus.
                if (focused) {
                    itemViewHolder.channelNumView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    itemViewHolder.channelNameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    itemViewHolder.channelNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, focusTextSize);
                } else {
                    itemViewHolder.channelNumView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    itemViewHolder.channelNameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    itemViewHolder.channelNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
                }
                if (itemViewHolder.rhythmView != null) {
                    itemViewHolder.rhythmView.setImage(R.drawable.live_navi_rhy_item_background);
                }
                // Touch devices never reach the focus colours; their rows take the selected or
                // normal colours below.
                if (focused && hasFocus && !SystemInfo.getInstance(context).isTouchSupport()) {
                    //列表和item都有焦点时使用焦点颜色
                    MenuViewAnimations.setTextColorIfChanged(focusTextColor, itemViewHolder.channelNameView);
                    MenuViewAnimations.setTextColorIfChanged(thirdTitleFocusColor, itemViewHolder.channelNumView);
                    MenuViewAnimations.setTextColorIfChanged(subTitleFocusColor, itemViewHolder.currentProgramView);
                    // Ranks 1 to 3 keep the dedicated badges set in onBindViewHolder, so only
                    // other ranks swap between the focus and normal hot badge.
                    if (hotChannel && hot.getRank() != 1 && hot.getRank() != 2 && hot.getRank() != 3) {
                        itemViewHolder.hotRankBgView.setBackgroundResource(R.drawable.ic_hot_focus);
                    }
                } else {
                    if (hotChannel && hot.getRank() != 1 && hot.getRank() != 2 && hot.getRank() != 3) {
                        itemViewHolder.hotRankBgView.setBackgroundResource(R.drawable.ic_hot_normal);
                    }
                    if (focused && selected) {
                        if (itemViewHolder.rhythmView != null) {
                            itemViewHolder.rhythmView.setImage(R.drawable.live_navi_rhy_item_background_select);
                        }
                        //列表焦点没有获取，但item获取到焦点，列表选择item颜色
                        MenuViewAnimations.setTextColorIfChanged(selectTextColor, itemViewHolder.channelNameView);
                        MenuViewAnimations.setTextColorIfChanged(thirdTitleNormalColor, itemViewHolder.channelNumView);
                        MenuViewAnimations.setTextColorIfChanged(subTitleSelectColor, itemViewHolder.currentProgramView);
                    } else {
                        //其他情况都是正常颜色
                        MenuViewAnimations.setTextColorIfChanged(normalTextColor, itemViewHolder.channelNameView);
                        MenuViewAnimations.setTextColorIfChanged(thirdTitleNormalColor, itemViewHolder.channelNumView);
                        MenuViewAnimations.setTextColorIfChanged(subTitleNormalColor, itemViewHolder.currentProgramView);
                    }
                }
                //改变频道号选中的样式
                if (!ChannelManager.getInstance().isVipChannel(channel)) {
                    itemViewHolder.channelNumView.setBackgroundResource(R.drawable.bg_channel_num_normal);
                } else {
                    itemViewHolder.channelNumView.setBackgroundResource(R.drawable.bg_icon_member_focus);
                    if (hasFocus) {
                        itemViewHolder.channelNumView.setTextColor(loginTextFocusColor);
                    } else {
                        itemViewHolder.channelNumView.setTextColor(loginTextNormalColor);
                    }
                    if (focused && hasFocus) {
                        if (LoginManager.getInstance().isVip()) {
                            itemViewHolder.channelNumView.setText(R.string.exclusive);
                        } else {
                            itemViewHolder.channelNumView.setText(R.string.focus);
                        }
                    } else {
                        itemViewHolder.channelNumView.setText(String.valueOf(channel.getNum()));
                    }
                }

                // The marquee runs only while the row's own view holds focus.
                MenuViewAnimations.setMarqueeEnabled(itemViewHolder.currentProgramView, itemViewHolder.view.hasFocus());
                MenuViewAnimations.setMarqueeEnabled(itemViewHolder.channelNameView, itemViewHolder.view.hasFocus());
            }

        }
    }


    /**
     * Reapplies distance-based alpha to every live view holder the adapter tracks; null holders
     * are skipped.
     */
    public void updateAlphas(int focusPosition) {
        for (ItemBridgeAdapter.ViewHolder holder : getViewHolders()) {
            if (holder != null) {
                applyAlpha(focusPosition, holder.getPosition(), holder.getViewHolder());
            }
        }
    }


    /**
     * 按与焦点位置的距离设置透明度
     */
    void applyAlpha(int focusPosition, int targetPosition, Presenter.ViewHolder viewHolder) {
        // A negative focus position or missing holder leaves the row's alpha unchanged.
        if (focusPosition < 0 || viewHolder == null) {
            Logger.warn("ChannelListAdapter", "position is invalid position = " + focusPosition);
            return;
        }
        int itemCount = getItemCount();
        int n = Math.abs(focusPosition - targetPosition);
        // Rows 9 or more positions away keep whatever alpha they already had.
        if (n < alphas.length) {
            // When the list has at least 9 items and the focus is at least 4 rows from both ends,
            // alpha falls off twice as fast: distance n reads alphas[2n], and from n = 5 the index
            // reaches 10 and dimAlpha applies. Non-touch example with focus 10 of 30 items: a row
            // 2 away gets alphas[4] = 0.64, and one 5 away gets 0. Near an end the distance
            // indexes the table directly, so focus 1 and target 3 give alphas[2] = 0.78.
            if (itemCount >= 9 && focusPosition >= 4 && focusPosition < itemCount - 4) {
                int i = 2 * n;
                float alpha = i >= alphas.length ? dimAlpha : alphas[i];
                viewHolder.view.setAlpha(alpha);
            } else {
                viewHolder.view.setAlpha(alphas[n]);
            }
        }
    }

    /**
     * Each of these tip getters uses the matching text from LoginManager's login config when the
     * config exists and the text is non-empty, and otherwise the bundled string.
     */
    private String getFavoriteTip() {
        String favoriteTip = "";
        LoginConfigResponse loginConfigResponse = LoginManager.getInstance().getLoginConfig();
        if (loginConfigResponse != null) {
            favoriteTip = loginConfigResponse.getMenuFavorite();
        }
        return TextUtils.isEmpty(favoriteTip) ? context.getString(R.string.favorite_login_tip) : favoriteTip;
    }


    private String getCctvTip() {
        String cctvTip = "";
        LoginConfigResponse loginConfigResponse = LoginManager.getInstance().getLoginConfig();
        if (loginConfigResponse != null) {
            cctvTip = loginConfigResponse.getMenuCctv();
        }
        return TextUtils.isEmpty(cctvTip) ? context.getString(R.string.cctv_login_tip) : cctvTip;
    }

    private String getWsTip() {
        String wsTip = "";
        LoginConfigResponse loginConfigResponse = LoginManager.getInstance().getLoginConfig();
        if (loginConfigResponse != null) {
            wsTip = loginConfigResponse.getMenuWs();
        }
        return TextUtils.isEmpty(wsTip) ? context.getString(R.string.ws_login_tip) : wsTip;
    }

    private String getOtherTip() {
        String loginTip = "";
        LoginConfigResponse loginConfigResponse = LoginManager.getInstance().getLoginConfig();
        if (loginConfigResponse != null) {
            loginTip = loginConfigResponse.getMenuOther();
        }
        return TextUtils.isEmpty(loginTip) ? context.getString(R.string.login_tip) : loginTip;
    }

    /**
     * 获取菜单title
     */
    protected String getMenuTitle() {
        // Title for event rows. Equity users get EventManager's free-menu title and others its
        // regular title, and an empty value falls back to the matching bundled string.
        String menuTitle;
        if (LoginManager.getInstance().isEquity()) {
            menuTitle = EventManager.getInstance().getFreeMenuCategoryTitle();
            if (TextUtils.isEmpty(menuTitle)) {
                menuTitle = context.getString(R.string.free_menu_category_title);
            }
        } else {
            menuTitle = EventManager.getInstance().getMenuCategoryTitle();
            if (TextUtils.isEmpty(menuTitle)) {
                menuTitle = context.getString(R.string.menu_category_title);
            }
        }
        return menuTitle;
    }


    /**
     * Rows are recycled, so each binding branch sets the visibility of the views it relies on
     * rather than trusting the state left by an earlier binding.
     */
    public class ChannelItemPresenter extends Presenter {

        /**
         * 在onCreateViewHolder方法中实例化这个Item布局
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.channel_list_item, parent, false);
            // The row's height is set to itemWidth; without inflated params its width matches
            // the parent.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
            } else {
                layoutParams.height = itemWidth;
            }
            view.setLayoutParams(layoutParams);
            return new ChannelItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, Object item) {
            // A null holder or item leaves the row exactly as it was.
            if (viewHolder == null || item == null) {
                return;
            }
            boolean isHotChannel = item instanceof HotChannel;
            int position = getPosition(viewHolder);
            final ChannelItemViewHolder itemViewHolder = (ChannelItemViewHolder) viewHolder;
            final Channel channel = (Channel) HotPresenter.resolveChannel(item, position);
            // Event rows show only the function layout with the menu title, and hide the name
            // container and hot views.
            if (channel != null && channel.isEventChannel()) {
                itemViewHolder.functionIcon.setImageResource(R.drawable.ic_ad_normal);
                itemViewHolder.functionTip.setText(getMenuTitle());
                itemViewHolder.functionLayout.setVisibility(View.VISIBLE);
                itemViewHolder.hotRankBgView.setVisibility(View.GONE);
                itemViewHolder.hotRankView.setVisibility(View.GONE);
                itemViewHolder.hotCustomView.setVisibility(View.GONE);
                itemViewHolder.channelNameContainer.setVisibility(View.GONE);
                if (itemViewHolder.hasRhythmView()) {
                    itemViewHolder.rhythmView.setVisibility(View.GONE);
                }
            } else if (channel != null && channel.isLoginChannel()) {
                itemViewHolder.functionIcon.setImageResource(R.drawable.ic_lock_normal);
                // The tip is chosen by isFavoriteCategory, isCctv and isWs in that order, with the
                // generic login tip last; category must have been set through setCategory.
                if (category.isFavoriteCategory()) {
                    itemViewHolder.functionTip.setText(getFavoriteTip());
                } else if (category.isCctv()) {
                    itemViewHolder.functionTip.setText(getCctvTip());
                } else if (category.isWs()) {
                    itemViewHolder.functionTip.setText(getWsTip());
                } else {
                    itemViewHolder.functionTip.setText(getOtherTip());
                }
                itemViewHolder.functionLayout.setVisibility(View.VISIBLE);
                itemViewHolder.hotRankBgView.setVisibility(View.GONE);
                itemViewHolder.hotRankView.setVisibility(View.GONE);
                itemViewHolder.hotCustomView.setVisibility(View.GONE);
                itemViewHolder.channelNameContainer.setVisibility(View.GONE);
                if (itemViewHolder.hasRhythmView()) {
                    itemViewHolder.rhythmView.setVisibility(View.GONE);
                }
            } else {
                itemViewHolder.functionLayout.setVisibility(View.GONE);
                itemViewHolder.channelNameContainer.setVisibility(View.VISIBLE);
                // Only the row whose channel has the same hashCode as the playing channel shows
                // the rhythm view, inflating it on first use. Other rows hide it only if it was
                // already inflated.
                if (LiveController.getCurrentChannel() != null && channel != null
                        && channel.hashCode() == LiveController.getCurrentChannel().hashCode()) {
                    itemViewHolder.getRhythmView().setVisibility(View.VISIBLE);
                } else {
                    if (itemViewHolder.hasRhythmView()) {
                        itemViewHolder.getRhythmView().setVisibility(View.GONE);
                    }
                }

                // Tags the row view with its holder and channel for MenuViewAnimations;
                // onUnbindViewHolder clears both tags.
                MenuViewAnimations.setViewHolderTag(itemViewHolder.view, itemViewHolder);
                MenuViewAnimations.setItemTag(itemViewHolder.view, channel);
                // Hot rows hide the channel number, corner image and custom marker. They show the
                // rank badge, and updateChannelVisibility drives hotCustomView instead of
                // customView.
                if (isHotChannel) {
                    itemViewHolder.customView.setVisibility(View.GONE);
                    itemViewHolder.channelNumView.setVisibility(View.GONE);
                    itemViewHolder.cornerView.setVisibility(View.GONE);
                    itemViewHolder.hotRankBgView.setVisibility(View.VISIBLE);
                    itemViewHolder.hotRankView.setVisibility(View.VISIBLE);
                    updateChannelVisibility(channel, itemViewHolder.hotCustomView);
                    HotChannel hotChannel = (HotChannel) item;
                    itemViewHolder.channelNameView.setText(channel.getName());
                    itemViewHolder.channelNumView.setText(String.valueOf(hotChannel.getRank()));

                    if (!TextUtils.isEmpty(hotChannel.getProgramName())) {
                        itemViewHolder.currentProgramView.setText(hotChannel.getProgramName());
                        itemViewHolder.currentProgramView.setVisibility(View.VISIBLE);
                    } else {
                        itemViewHolder.currentProgramView.setVisibility(View.GONE);
                    }
                    // Ranks 1 to 3 use dedicated badge images with empty text; any other rank
                    // prints its number on the normal badge, for example rank 7 shows "7".
                    if (hotChannel.getRank() == 1) {
                        itemViewHolder.hotRankView.setText("");
                        itemViewHolder.hotRankBgView.setBackgroundResource(R.drawable.ic_hot_first);
                    } else if (hotChannel.getRank() == 2) {
                        itemViewHolder.hotRankView.setText("");
                        itemViewHolder.hotRankBgView.setBackgroundResource(R.drawable.ic_hot_second);
                    } else if (hotChannel.getRank() == 3) {
                        itemViewHolder.hotRankView.setText("");
                        itemViewHolder.hotRankBgView.setBackgroundResource(R.drawable.ic_hot_third);
                    } else {
                        itemViewHolder.hotRankView.setText(String.valueOf(hotChannel.getRank()));
                        itemViewHolder.hotRankBgView.setBackgroundResource(R.drawable.ic_hot_normal);
                    }
                } else {
                    itemViewHolder.channelNumView.setVisibility(View.VISIBLE);
                    itemViewHolder.cornerView.setVisibility(View.VISIBLE);
                    itemViewHolder.hotRankBgView.setVisibility(View.GONE);
                    itemViewHolder.hotRankView.setVisibility(View.GONE);
                    itemViewHolder.hotCustomView.setVisibility(View.GONE);
                    updateChannelVisibility(channel, itemViewHolder.customView);
                    if (SystemInfo.getInstance(context).isTouchSupport()) {
                        itemViewHolder.customView.setBackgroundResource(R.drawable.ic_custom_phone);
                    } else {
                        itemViewHolder.customView.setBackgroundResource(R.drawable.ic_custom);
                    }
                    // The member background applies only to VIP channels with delayDay of 0 or
                    // less; delayed VIP channels get the normal number style here, and
                    // updateChannelVisibility shows their marker.
                    if (!ChannelManager.getInstance().isVipChannel(channel) || channel.getDelayDay() > 0) {
                        itemViewHolder.channelNumView.setBackgroundResource(R.drawable.bg_channel_num_normal);
                        itemViewHolder.channelNumView.setTextColor(thirdTitleNormalColor);
                    } else {
                        itemViewHolder.channelNumView.setBackgroundResource(R.drawable.bg_icon_member_normal);
                        itemViewHolder.channelNumView.setTextColor(loginTextNormalColor);
                    }
                    final GwRecommend recommend = GwRecommendManager.getInstance().getAvailableRecommend();
                    // When the ad slot is visible for this channel and a recommendation is
                    // available, the row shows the recommended channel name with the promote
                    // label, and hides the corner image and programme line.
                    if (ChannelManager.getInstance().isAdChannelVisible(channel) && recommend != null) {
                        //展示推荐位
                        itemViewHolder.channelNameView.setText(recommend.getChannelName());
                        itemViewHolder.channelNumView.setText(R.string.promote);
                        itemViewHolder.cornerView.setVisibility(View.GONE);
                        itemViewHolder.currentProgramView.setVisibility(View.GONE);
                    } else {
                        itemViewHolder.channelNameView.setText(channel.getName());
                        itemViewHolder.channelNumView.setText(String.valueOf(channel.getNum()));
                        // A recycled row may have hidden the programme line.
                        itemViewHolder.currentProgramView.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(channel.getCornerImg())) {
                            itemViewHolder.cornerView.setVisibility(View.GONE);
                        } else {
                            itemViewHolder.cornerView.setVisibility(View.VISIBLE);
                            // Clears a recycled row's previous corner image before ImageLoader
                            // loads the new one.
                            if (itemViewHolder.cornerView.getDrawable() != null) {
                                itemViewHolder.cornerView.setImageDrawable(null);
                            }
                            ImageLoader.load(context, itemViewHolder.cornerView, channel.getCornerImg());
                        }
                        // A cached programme fills the line at once; if that programme has no
                        // playing content, the line is blanked and hidden.
                        Program program = ProgramCache.getInstance().getCurrentProgram(channel.getId());
                        if (program != null) {
                            ProgramContent programContent = program.getPlayingProgramContent();
                            if (programContent != null) {
                                itemViewHolder.currentProgramView.setText(programContent.getTitle(context));
                            } else {
                                itemViewHolder.currentProgramView.setText("");
                                itemViewHolder.currentProgramView.setVisibility(View.GONE);
                            }
                        } else {
                            //节目单
                            itemViewHolder.currentProgramView.setText("");
                            // Without a cached programme the text is blanked and a request goes
                            // out. Its callback may arrive after this holder has been rebound to
                            // another item.
                            ProgramCache.getInstance().requestCurrentProgram(context, channel.getId(), new ProgramCache.ProgramCallback() {
                                @Override
                                public void onProgramLoaded(Program program) {
                                    // Rechecks the item at the holder's current position. If it is
                                    // now a HotChannel, or a channel with a different hashCode,
                                    // the result is dropped.
                                    int pos = getPosition(itemViewHolder);
                                    if (getItem(pos) instanceof HotChannel) {
                                        return;
                                    }
                                    Channel curPosC = (Channel) getItem(pos);
                                    if (curPosC != null && curPosC.hashCode() == channel.hashCode()) { // 防止多次加载时显示数据问题
                                        // A null programme hides the line. A programme without
                                        // playing content leaves the blank text set before the
                                        // request.
                                        if (program == null) {
                                            itemViewHolder.currentProgramView.setVisibility(View.GONE);
                                            itemViewHolder.currentProgramView.setText("");
                                        } else {
                                            ProgramContent programContent = program.getPlayingProgramContent();
                                            if (programContent != null) {
                                                itemViewHolder.currentProgramView.setText(programContent.getTitle(context));
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }

        /**
         * 解绑UI的方法
         */
        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            // Ends any text-colour animators stored as tags on the programme and name views, so
            // they finish now instead of running on after the row is reused.
            final ChannelItemViewHolder itemViewHolder = (ChannelItemViewHolder) viewHolder;
            Object animator = itemViewHolder.currentProgramView.getTag(R.id.item_text_color_animator_id);
            if (animator != null && animator instanceof Animator) {
                ((Animator) animator).end();
            }
            Object channelNameAnimator = itemViewHolder.channelNameView.getTag(R.id.item_text_color_animator_id);
            if (channelNameAnimator != null && channelNameAnimator instanceof Animator) {
                ((Animator) channelNameAnimator).end();
            }

            // Clears the holder and channel tags set in onBindViewHolder.
            MenuViewAnimations.setViewHolderTag(itemViewHolder.view, null);
            MenuViewAnimations.setItemTag(itemViewHolder.view, null);
        }


        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }


    /**
     * 用来描述频道item布局的ViewHolder
     */
    public class ChannelItemViewHolder extends Presenter.ViewHolder {


        public RelativeLayout channelNameContainer;
        /**
         * Null until getRhythmView inflates the playing_stub ViewStub.
         */
        public RhythmView rhythmView;
        public RelativeLayout functionLayout;
        public ImageView functionIcon;
        public TextView functionTip;
        public TextView channelNumView;
        public TextView channelNameView;
        public TextView currentProgramView;
        public TextView customView;
        public ImageView cornerView;

        private TextView hotRankBgView;
        private TextView hotRankView;
        private ImageView hotCustomView;

        public ChannelItemViewHolder(View view) {
            super(view);
            functionLayout = (RelativeLayout) view.findViewById(R.id.relative_function);
            functionIcon = (ImageView) view.findViewById(R.id.iv_function_ic);
            channelNameContainer = (RelativeLayout) view.findViewById(R.id.relative_channel_name_container);
            functionTip = (TextView) view.findViewById(R.id.tv_function_tip);
            channelNumView = (TextView) view.findViewById(R.id.tv_channel_num);
            channelNameView = (TextView) view.findViewById(R.id.tv_channel_name);
            // Caps the name width with the outer adapter's scaled maxChannelNameWidth.
            channelNameView.setMaxWidth(maxChannelNameWidth);
            currentProgramView = (TextView) view.findViewById(R.id.tv_current_program);
            customView = (TextView) view.findViewById(R.id.tv_custom);
            cornerView = (ImageView) view.findViewById(R.id.iv_ad);
            hotCustomView = (ImageView) view.findViewById(R.id.iv_hot_custom);

            hotRankBgView = (TextView) view.findViewById(R.id.tv_hot_rank_bg);
            hotRankView = (TextView) view.findViewById(R.id.tv_hot_rank);
        }

        public boolean hasRhythmView() {
            return rhythmView != null;
        }

        private View inflateStub(int stubResId) {
            ViewStub rhythmStubView = (ViewStub) view.findViewById(stubResId);
            // A ViewStub inflates only once and then leaves the view tree, so getRhythmView keeps
            // the result in rhythmView and does not call this again.
            return rhythmStubView.inflate();
        }

        public RhythmView getRhythmView() {
            if (rhythmView == null) {
                rhythmView = (RhythmView) inflateStub(R.id.playing_stub);
                // The newly inflated rhythm view copies the row's current selected state and turns
                // on its open animation.
                rhythmView.setSelected(view.isSelected());
                rhythmView.setOpenAnimation(true);
            }
            return rhythmView;
        }
    }

}
