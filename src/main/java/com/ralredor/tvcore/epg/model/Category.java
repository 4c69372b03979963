package com.ralredor.tvcore.epg.model;

import android.text.TextUtils;

import com.ralredor.tvcore.model.ChannelGroupOuterClass;

/**
 * One channel category. getId is the key of the category's channel list; equals and hashCode use
 * id and type, so a category stays equal to itself after a rename or a reload of the list.
 */
public class Category {
    private int id;
    private String name;
    private String type;
    private int deviceMask;
    private boolean vip;
    private int categoryType;

    public Category() {
    }

    public static Category getCategoryFromChannelGroup(ChannelGroupOuterClass.ChannelGroup group) {
        Category category = new Category();
        category.id = group.getId();
        category.name = group.getName();
        category.type = group.getType();
        category.deviceMask = group.getDeviceMask();
        category.vip = group.getVip();
        category.categoryType = group.getCategoryType();
        return category;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 1 marks a category that shows the custom tip.
     */
    public int getCategoryType() {
        return categoryType;
    }

    public int getDeviceMask() {
        return deviceMask;
    }

    public boolean isVip() {
        return vip;
    }

    public boolean isFavoriteCategory() {
        return "tvlive_favorite".equals(type);
    }

    public boolean isFrequentCategory() {
        return "tvlive_frequent".equals(type);
    }

    public boolean isCustomCategory() {
        return "tvlive_userdefined_identifier".equals(type);
    }

    /**
     * The local channels of all regions, browsed region by region.
     */
    public boolean isRegion() {
        return "tvlive_local_channel_identifier".equals(type);
    }

    public boolean isRebo() {
        return "rebotuijian".equals(type);
    }

    public boolean isGq() {
        return "gqty".equals(type);
    }

    public boolean isCctv() {
        return "cctv".equals(type);
    }

    public boolean isWs() {
        return "ws".equals(type);
    }

    public boolean isGw() {
        return "gw".equals(type);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Category)) {
            return false;
        }
        Category other = (Category) o;
        return id == other.id && TextUtils.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return 31 * id + (type != null ? type.hashCode() : 0);
    }
}
