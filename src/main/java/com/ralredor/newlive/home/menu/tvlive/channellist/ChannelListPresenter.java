/*
 * Holds the current category and channel for the channel list and decides which rows the attached
 * view shows. attach stores the view and shows either a region's channels or the category from
 * CategoryController. load, selectCategory and the next and previous moves then go through
 * showCategory, which loads channels from the favorite, frequent, hot or repository source, tells
 * the host whether the list is empty, and may prepend a login or event placeholder row. Hover and
 * click callbacks from the grid update the current channel and reach the host, and a click on a
 * regular channel starts playback through the live controller.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.newlive.home.menu.tvlive.ChannelPanelCallback;
import com.ralredor.newlive.home.menu.tvlive.category.CategoryController;
import com.ralredor.newlive.main.LiveApplication;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.entity.Region;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.event.EventManager;
import com.ralredor.tvcore.favorite.FavoriteManager;
import com.ralredor.tvcore.hot.HotPresenter;
import com.ralredor.tvcore.login.LoginManager;
import com.ralredor.tvcore.player.PlaybackState;
import com.ralredor.tvcore.area.RegionManager;
import com.ralredor.tvcore.track.FrequentChannelManager;

import java.util.ArrayList;
import java.util.List;

public class ChannelListPresenter {
    private Category category;
    private Channel channel;
    private ChannelPanelCallback host;

    /**
     * Receives the channel list, the category and the channel to play.
     */
    private LiveController dataSource;

    private ChannelManager categoryRepository;

    /**
     * Null until attach; every display call checks it, so earlier calls only update state and
     * notify the host.
     */
    private ChannelListView listView;

    public ChannelListPresenter(LiveController source, ChannelPanelCallback host) {
        this.dataSource = source;
        this.categoryRepository = ChannelManager.getInstance();
        this.host = host;
    }

    /**
     * Re-resolves the current category against the repository by type, falling back to the first
     * non-special category. It forces a redraw past the same-category check in showCategory.
     */
    public void load() {
        category = categoryRepository.findSameTypeCategory(category);
        if (category == null) {
            category = categoryRepository.getFirstNonSpecialCategory();
        }

        showCategory(category, channel, true);
    }

    /**
     * With no channel given, the first row is selected, which is the placeholder when one is
     * added.
     */
    public void selectCategory(Category category) {
        this.selectCategoryAt(category, null);
    }

    public Category getCategory() {
        return category;
    }

    public Channel getChannel() {
        return channel;
    }


    /**
     * Category checks compare type strings, and a null category gives false.
     */
    public boolean isFavorite() {
        return category != null && "tvlive_favorite".equals(category.getType());
    }

    public boolean isUserDefined() {
        return category != null && "tvlive_userdefined_identifier".equals(category.getType());
    }

    public boolean isFrequent() {
        return category != null && "tvlive_frequent".equals(category.getType());
    }

    /**
     * Walks forward from the current category, skipping null, region and empty ones. For example,
     * with categories current, region, empty and C, C is selected. The method returns false for a
     * region, an unknown or the last category.
     */
    public boolean selectNextCategory() {
        if (category == null || category.isRegion()) {
            return false;
        }

        List<Category> categories = categoryRepository.getCategories();
        if (categories == null || categories.size() <= 0) {
            return false;
        }

        int index = categories.indexOf(category);
        if (index < 0) {
            return false;
        }

        if (index == categories.size() - 1) {
            return false;
        }

        for (int i = index + 1; i < categories.size(); i++) {
            Category cat = categories.get(i);
            if (cat == null || cat.isRegion()) {
                continue;
            }

            List<Channel> channels = loadChannels(categories.get(i));
            if (channels != null && channels.size() > 0) {
                selectCategoryAt(cat, null);
                notifyCategoryIndex(cat);
                return true;
            }
        }
        return false;
    }

    /**
     * The host receives the category's index in the repository list, with 1 as its first argument.
     */
    private void notifyCategoryIndex(Category cat) {
        List<Category> categories = categoryRepository.getCategories();
        if (categories != null) {
            host.onPositionChanged(1, categories.indexOf(cat));
        }
    }

    /**
     * Walks backward the same way but preselects the previous category's last channel. For
     * example, ten channels plus a placeholder put the selection on row 10.
     */
    public boolean selectPreviousCategory() {
        if (category == null || category.isRegion()) {
            return false;
        }

        List<Category> categories = categoryRepository.getCategories();
        if (categories == null || categories.size() <= 0) {
            return false;
        }

        int nav = categories.indexOf(category);
        if (nav < 0) {
            return false;
        }

        if (nav == 0) {
            return false;
        }

        for (int i = nav - 1; i >= 0; i--) {
            Category cat = categories.get(i);
            if (cat == null || cat.isRegion()) {
                continue;
            }

            List<Channel> channels = loadChannels(categories.get(i));
            if (channels != null && channels.size() > 0) {
                selectCategoryAt(cat, channels.get(channels.size() - 1));
                notifyCategoryIndex(cat);
                return true;
            }
        }
        return false;
    }

    /**
     * Not forced, so choosing the category already shown, matched by hashCode, does not change the
     * view.
     */
    public void selectCategoryAt(Category category, Channel selectedChannel) {
        showCategory(category, selectedChannel, false);
    }

    /**
     * Lists the channels of the region's code and sets the category to the local-channel category
     * by type, with no same-category check. Only an event placeholder can be added here, when the
     * user can log in and the event switch is on.
     */
    public void showRegion(Region region, Channel selectedChannel) {
        List<Channel> channels = ChannelManager.getInstance().getChannelsByArea(region == null ? "" : region.getCode());
        if (channels != null && channels.size() > 0) {
            host.onListNotEmpty();
        } else {
            host.onListEmpty();
        }

        category = ChannelManager.getInstance().findCategoryByType("tvlive_local_channel_identifier");
        channel = selectedChannel;

        // Gives -1 when there is no channel or it is not in the list; the fallbacks below turn
        // that into row 0.
        int seleced = (channel == null || channels == null) ? -1 : channels.indexOf(channel);

        if (listView != null) {
            boolean vip = LoginManager.getInstance().hasLoginCapability();
            if (channels != null
                    && channels.size() > 0
                    && vip) {
                if (EventManager.getInstance().isSwitchOn()) {
                    if (placeholderChannel == null) {
                        placeholderChannel = new Channel();
                    }

                    placeholderChannel.setId(Channel.CHANNEL_ID_EVENT);

                    if (channelsWithPlaceholder == null) {
                        channelsWithPlaceholder = new ArrayList<>();
                    }

                    channelsWithPlaceholder.clear();
                    channelsWithPlaceholder.add(placeholderChannel);
                    channelsWithPlaceholder.addAll(channels);

                    if (seleced < 0) {
                        seleced = (channels == null) ? seleced : 0;
                    } else {
                        // The placeholder shifts every channel down one row, so index 3 becomes 4.
                        seleced++;
                    }

                    listView.showChannels(seleced, channelsWithPlaceholder);
                } else {
                    listView.showChannels((seleced < 0 && channels != null) ? 0 : seleced, channels);
                }
            } else {
                listView.showChannels((seleced < 0 && channels != null) ? 0 : seleced, channels);
            }
        }
    }

    /**
     * The host hears about emptiness before the same-category check, so even a skipped call
     * updates it.
     */
    public void showCategory(Category category, Channel channel, boolean force) {
        List<Channel> channels = loadChannels(category);
        if (channels != null && channels.size() > 0) {
            host.onListNotEmpty();
        } else {
            host.onListEmpty();
        }

        // Skip when the same category is shown again, unless forced
        if (!force && category != null
                && this.category != null
                && category.hashCode() == this.category.hashCode()) {
            return;
        }

        this.category = category;
        this.channel = channel;

        // Rebo categories only reset the view; their rows arrive later through the grid's hot-data
        // callback.
        if (this.category != null && this.category.isRebo()) {
            if (listView != null) {
                listView.reset();
            }
            return;
        }

        // For example, a channel at index 3 selects row 3, or row 4 once a placeholder is added. A
        // missing channel selects row 0, which is the placeholder when there is one.
        int selected = (channel == null || channels == null) ? -1 : channels.indexOf(channel);
        if (listView != null) {
            boolean vip = LoginManager.getInstance().hasLoginCapability();
            // Adds a placeholder row for non-Gw categories: a login row when logged out, or an
            // event row when logged in with the event switch on. placeholderChannel and
            // channelsWithPlaceholder are reused, so the view gets the same list instance on every call.
            if (channels != null
                    && channels.size() > 0
                    && !this.category.isGw()
                    && (!vip || (vip && EventManager.getInstance().isSwitchOn()))) {
                if (placeholderChannel == null) {
                    placeholderChannel = new Channel();
                }

                if (vip) {
                    placeholderChannel.setId(Channel.CHANNEL_ID_EVENT);
                } else {
                    placeholderChannel.setId(Channel.CHANNEL_ID_LOGIN);
                }

                if (channelsWithPlaceholder == null) {
                    channelsWithPlaceholder = new ArrayList<>();
                }

                channelsWithPlaceholder.clear();
                channelsWithPlaceholder.add(placeholderChannel);
                channelsWithPlaceholder.addAll(channels);

                if (selected < 0) {
                    selected = (channels == null) ? selected : 0;
                } else {
                    selected++;
                }

                listView.showChannels(selected, channelsWithPlaceholder);
            } else {
                listView.showChannels((selected < 0 && channels != null) ? 0 : selected, channels);
            }
        }
    }

    /**
     * The view is stored first because the show methods call it. A region category shows the
     * region of the channel's area; any other category is replaced by CategoryController's channel
     * category and shown forced.
     */
    public void attach(ChannelListView listView, Category category, Channel channel) {
        this.listView = listView;
        if (category != null && category.isRegion()) {
            RegionManager manager = RegionManager.getInstance(LiveApplication.getAppContext());
            Region region = manager.getRegion(channel == null ? "" : channel.getArea());
            showRegion(region, channel);
        } else {
            Category local = CategoryController.getChannelCategory();
            showCategory(local, channel, true);
        }
    }

    /**
     * Returns null for a null category. Favorite, frequent and rebo categories come from their own
     * managers, tested in that order, and all others come from the repository.
     */
    private List<Channel> loadChannels(Category category) {
        if (category == null) {
            return null;
        }

        if (category.isFavoriteCategory()) {
            return FavoriteManager.getInstance().getChannels();
        }

        if (category.isFrequentCategory()) {
            return FrequentChannelManager.getInstance().getFrequentChannels();
        }

        if (category.isRebo()) {
            return HotPresenter.getChannelList();
        }

        return categoryRepository.getChannelsOf(category);
    }

    /**
     * Handled exactly like a click, so a touch on a row plays it too.
     */
    public void onChannelFocus(Object channel, int position) {
        onChannelClick(channel, position);
    }

    private List<Channel> channelsWithPlaceholder;
    private Channel placeholderChannel;

    /**
     * Login rows open the login when needed and otherwise only report the change. Event rows
     * are reported only when the host is not empty. Anything else, including null, is played; this
     * branch needs the host to be a ChannelFragment. The channel list and category are handed over
     * before playChannel.
     */
    public void onChannelClick(Object item, int position) {
        // item must be a Channel or null; it becomes the current channel before any branch runs.
        channel = (Channel) item;

        if (channel != null && channel.isLoginChannel()) {
            if (host.isLoginNeeded()) {
                host.onLoginRequired();
            } else {
                host.onItemChanged(item, position, 2);
            }
        } else if (channel != null && channel.isEventChannel()) {
            if (!host.isEmpty()) {
                host.onItemChanged(item, position, 2);
            }
        } else {
            ((ChannelFragment) host).hideMenu();

            PlaybackState.setValue("11");

            dataSource.setChannelList(loadChannels(category));
            dataSource.setCategory(category);
            dataSource.playChannel(channel);
        }
    }

    /**
     * Stores the hovered channel as current; onDataLoaded in the grid uses it to restore the
     * selection.
     */
    public void onChannelHover(Object item, int position) {
        channel = (Channel) item;
        host.onItemChanged(item, position, 2);
    }

    /**
     * Returns true when the host consumed the key; the grid then skips its own border handling.
     */
    public boolean handleKey(int code) {
        return host.onKeyRequest(code, 2);
    }

    /**
     * Reports whether the host's programme guide has the focus.
     */
    public boolean isProgramFocused() {
        return host.isProgramFocused();
    }
}
