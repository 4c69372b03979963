/*
 * Receives a category list, the index to select in it, and whether to update that selected
 * category.
 */
package com.ralredor.newlive.home.menu.tvlive.category;

import com.ralredor.tvcore.epg.model.Category;

import java.util.List;

public interface CategoryCallback {
    void updateCategories(int selectedPosition, List<Category> categories, boolean updateSelectedCategory);
}
