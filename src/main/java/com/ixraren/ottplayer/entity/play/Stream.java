package com.ixraren.ottplayer.entity.play;

import java.io.Serializable;
import java.util.List;

/**
 * Stream node of a channel. When present, its itemList is used for live2 ft lookup and for the
 * definition map of any vt.
 */
public class Stream implements Serializable {


    public static final long serialVersionUID = 1L;

    /**
     * delay and interval are appended to the pull link unchanged, as delaytime and interval, so
     * they are sent as received. A null value is sent as the text "null".
     */
    public String delay;
    public String interval;
    public String jump;
    public int cft; // 默认播放码流
    /**
     * Each item's ft, rid and bitrate are read. Items with an empty bitrate or one below 126 never
     * reach the definition map.
     */
    public List<FileItem> itemList; // 码流列表

    /**
     * Sets the delay for this entry.
     *
     * @param delay
     *            the delay
     */
    public void setDelay(String delay) {
        this.delay = delay;
    }

    /**
     * Gets the delay for this entry.
     *
     * @return The delay for this entry.
     */
    public String getDelay() {
        return this.delay;
    }

    /**
     * Sets the interval for this entry.
     *
     * @param interval
     *            the interval
     */
    public void setInterval(String interval) {
        this.interval = interval;
    }

    /**
     * Gets the interval for this entry.
     *
     * @return The interval for this entry.
     */
    public String getInterval() {
        return this.interval;
    }

    /**
     * Sets the jump for this entry.
     *
     * @param jump
     *            the jump
     */
    public void setJump(String jump) {
        this.jump = jump;
    }

    /**
     * Gets the jump for this entry.
     *
     * @return The jump for this entry.
     */
    public String getJump() {
        return this.jump;
    }

    /**
     * Sets the Cft for this entry. 获取针对于Stream的默认码流，如果不是Stream类型的视频，则没有此候选
     *
     * @param cft
     *            the cft
     */
    public void setCft(int cft) {
        this.cft = cft;
    }

    /**
     * Gets the Cft for this entry. 获取针对于Stream的默认码流，如果不是Stream类型的视频，则没有此候选
     *
     * @return the cft
     */
    public int getCft() {
        return cft;
    }

    /**
     * Sets the FileItem List for this entry. 文件码流信息
     *
     * @param itemList
     *            the FileItem List
     */

    public void setItemList(List<FileItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * Gets the FileItem List for this entry.文件码流列表
     *
     * @return The FileItem List for this entry.
     */
    public List<FileItem> getItemList() {
        return itemList;
    }

    /**
     * Constructor.
     */
    public Stream() {
    }

    /**
     * Constructor with fields.
     *
     * @param delay
     *            delay
     * @param interval
     *            interval
     * @param jump
     *            jump
     * @param cft
     *            cft
     * @param itemList
     *            itemList
     */
    public Stream(String delay, String interval, String jump, int cft, List<FileItem> itemList) {
        this.delay = delay;
        this.interval = interval;
        this.jump = jump;
        this.cft = cft;
        this.itemList = itemList;
    }

    @Override
    public String toString() {
        return "Stream [delay=" + delay + ", interval=" + interval + ", jump=" + jump + ", cft="
                + cft + ", itemList=" + itemList + "]";
    }
}
