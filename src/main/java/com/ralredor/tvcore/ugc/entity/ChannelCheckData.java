package com.ralredor.tvcore.ugc.entity;

import java.util.List;

/**
 * The stream check rules: listType 0 checks nothing, 1 is a white list and 2 a black list.
 */
public class ChannelCheckData {
    private int listType;
    private List<ChannelCheck> list;

    public int getListType() {
        return listType;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public List<ChannelCheck> getList() {
        return list;
    }

    public void setList(List<ChannelCheck> list) {
        this.list = list;
    }
}
