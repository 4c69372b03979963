package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;
import java.util.List;

/**
 * 片头片尾时间点
 * 
 */
public class Point implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * PlayObj treats type "1" as start and type "2" as end, taking the first of each. Times are
     * seconds.
     */
    public List<PointItem> itemList; // 时间点集合

    /**
     * Sets the PointItem List for this entry. 时间点集合
     *
     * @param itemList
     *            the PointItem List
     */
    public void setItemList(List<PointItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Gets the PointItem List for this entry. 获取时间点集合
     *
     * @return The PointItem List for this entry.
     */
    public List<PointItem> getItemList() {
        return itemList;
    }

    /**
     * Constructor.
     *
     */
    public Point() {
    }

    /**
     * Constructor with field.
     *
     * @param itemList
     *            itemList
     */
    public Point(List<PointItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public String toString() {
        return "Point [itemList=" + itemList + "]";
    }

}
