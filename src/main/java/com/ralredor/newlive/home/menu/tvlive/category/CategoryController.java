/*
 * Keeps the category column of the channel panel in step with the category data. It picks the
 * category to select, finds that category's index in the list, tells the panel view whether the
 * list is empty, and passes the list and index to the attached CategoryCallback. attach must run
 * before loadCategories, because showCategories calls the callback with no null check. Focus and
 * click handlers store the chosen item in currentCategory and forward it through onItemChanged,
 * and clicks first pass login checks. The static channelCategory is refreshed on each attach from
 * LiveController, or from categoryManager when channelManager does not hold the current channel.
 */
package com.ralredor.newlive.home.menu.tvlive.category;

import android.view.KeyEvent;

import com.ralredor.newlive.home.menu.tvlive.ChannelFragment;
import com.ralredor.newlive.home.menu.tvlive.ChannelPanelCallback;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.favorite.FavoriteManager;

import java.util.List;

public class CategoryController {

    /**
     * Static, so it is shared by every controller instance; each attach overwrites it, and
     * getChannelCategory reads it.
     */
    private static Category channelCategory;
    private CategoryCallback callback;
    private LiveController channelManager;
    private ChannelManager categoryManager;
    private ChannelPanelCallback view;
    /**
     * Last category that was loaded, attached, focused or clicked; showCategories replaces it with
     * the first entry when it is not found in a non-empty list.
     */
    private Category currentCategory;

    public static Category getChannelCategory() {
        return channelCategory;
    }

    public CategoryController(LiveController channelManager, ChannelPanelCallback view) {
        this.channelManager = channelManager;
        this.categoryManager = ChannelManager.getInstance();
        this.view = view;
    }

    public Category getCurrentCategory() {
        return currentCategory;
    }


    public void loadCategories() {
        //加载分类
        categoryManager.getCategories();
        // Resolves the previous selection against the category data; a null result falls back to
        // the first non-special category.
        currentCategory = categoryManager.findSameTypeCategory(currentCategory);
        if (currentCategory == null) {
            currentCategory = categoryManager.getFirstNonSpecialCategory();
        }
        // Passes true, so the callback is told to also update its selected category; attach passes
        // false through the two-argument overload.
        showCategories(currentCategory, categoryManager.getCategories(), true);
    }

    private void showCategories(Category selectedCategory, List<Category> categories) {
        showCategories(selectedCategory, categories, false);
    }

    /**
     * Matches on type, id and name together, and the first match wins. Example: a selected
     * category (type A, id 5, name X) sitting at index 3 yields selectedPosition 3. A null
     * selection or list leaves selectedPosition at -1.
     */
    private void showCategories(Category selectedCategory, List<Category> categories, boolean updateSelectedCategory) {
        int selectedPosition = -1;
        if (selectedCategory != null && categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (selectedCategory.getType().equals(category.getType()) &&
                        selectedCategory.getId() == category.getId() &&
                        selectedCategory.getName().equals(category.getName())) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        // With no match, index 0 is selected whenever there is at least one category.
        if (selectedPosition < 0 && categories != null && categories.size() > 0) {
            selectedPosition = 0;
            currentCategory = categories.get(0);
        }
        // onListNotEmpty runs only for a non-empty list while the guide is not focused. A null or
        // empty list, or a focused guide, gets onListEmpty.
        if (categories != null && categories.size() > 0 && !view.isProgramFocused()) {
            view.onListNotEmpty();
        } else {
            view.onListEmpty();
        }
        // Runs on every path, even with a null list or position -1, so callback must already be
        // set by attach.
        callback.updateCategories(selectedPosition, categories, updateSelectedCategory);

    }


    /**
     * Stores the callback and records channelCategory for the playing channel. It then shows the
     * current category list with the given category selected, without the update flag.
     */
    public void attach(CategoryCallback callback, Category category) {
        this.callback = callback;
        channelCategory = LiveController.getCategory();
        Channel channel = LiveController.getCurrentChannel();
        // When channelManager does not contain the current channel, channelCategory becomes
        // whatever categoryManager finds for that channel.
        if (!channelManager.containsChannel(channel)) {
            channelCategory = categoryManager.findCategoryOfChannel(channel);
        }
        this.currentCategory = category;
        showCategories(currentCategory, categoryManager.getCategories());
    }

    /**
     * Only custom categories notify the view of focus gained or lost. item must be a Category,
     * because of the cast.
     */
    public void refreshCustomCategory(Object item, int position, boolean hasFocus) {
        Category category = (Category) item;
        if (category.isCustomCategory()) {
            if (hasFocus) {
                view.onCustomCategoryFocused();
            } else {
                view.onCustomCategoryBlurred();
            }
        }
    }

    /**
     * Consumes the menu key on the favorite category when no favorites exist: it hides the menu,
     * shows the favorite tip and returns true. Every other key or category returns false, so the
     * caller handles the key. This path requires view to be a ChannelFragment.
     */
    public boolean handleFavoriteKey(Object item, int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_MENU
                && ((Category) item).isFavoriteCategory()) {
            if (!FavoriteManager.getInstance().hasFavorites()) {
                ((ChannelFragment) view).hideMenu();
                ((ChannelFragment) view).showFavoriteTip();
                return true;
            }
        }
        return false;
    }

    public boolean isFocusRightOfCategories() {
        return view.isFocusRightOfCategories();
    }

    /**
     * Focus alone updates currentCategory and notifies the view with the same arguments as a
     * click, but does no login check.
     */
    public void onCategoryFocused(Object item, int position) {
        this.currentCategory = (Category) item;
        view.onItemChanged(item, position, 1);
    }

    public void onItemClick(Object item, int position) {
        onCategoryClick(item, position);
    }

    public void onCategoryClick(Object item, int position) {
        this.currentCategory = (Category) item;
        // Favorite and VIP categories end at onLoginRequired when a login is needed, skipping
        // onItemChanged. A null item skips both checks.
        if (this.currentCategory != null && this.currentCategory.isFavoriteCategory()) {
            if (view.isLoginNeeded()) {
                view.onLoginRequired();
                return;
            }
        }
        if (this.currentCategory != null && this.currentCategory.isVip()) {
            if (view.isLoginNeeded()) {
                view.onLoginRequired();
                return;
            }
        }
        view.onItemChanged(item, position, 1);
    }

    /**
     * Sends the view a key request at position 0, with second argument 4 while isRegionShown is
     * true and 2 otherwise.
     */
    public void refreshChannelLayout() {
        if (view.isRegionShown()) {
            view.onKeyRequest(0, 4);
        } else {
            view.onKeyRequest(0, 2);
        }
    }

    /**
     * Returns the view's own result for a key request at position with second argument 1.
     */
    public boolean requestItemFocus(int position) {
        return view.onKeyRequest(position, 1);
    }
}
