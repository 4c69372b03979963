package com.ralredor.newlive.home.menu.membercenter.grid.entity;

import com.ralredor.tvrecyclerview.ItemLayoutProvider;

/**
 * One cell of a member grid row: its picture, layout type, its 1-based start cell and the columns
 * and rows it covers, and what it does when clicked.
 */
public class MemberAdItem implements ItemLayoutProvider {
    private String picUrl;
    private int layoutType;
    private int startIndex;
    private int columns;
    private int rows;
    private Attribute attribute;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public void setAttribute(Attribute attribute) {
        this.attribute = attribute;
    }

    @Override
    public int getItemStartIndex() {
        return startIndex;
    }

    @Override
    public int getItemColumnSize() {
        return columns;
    }

    @Override
    public int getItemRowSize() {
        return rows;
    }

    /**
     * What a click does: type 5 is the task with this code, 100 exchanges temporary coins; other
     * types open the QR of url, or with no url the reward (cateType 6) or exchange dialog.
     */
    public static class Attribute {
        private int type;
        private String code;
        private String name;
        private String subtitle;
        private String url;
        private int cateType;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getCateType() {
            return cateType;
        }

        public void setCateType(int cateType) {
            this.cateType = cateType;
        }
    }
}
