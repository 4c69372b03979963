package com.ralredor.newlive.home.menu.membercenter.grid.entity;

import com.ralredor.tvcore.epg.model.BaseJson;

import java.util.List;

public class MemberResponse extends BaseJson {
    private List<MemberAdGroup> data;

    public List<MemberAdGroup> getData() {
        return data;
    }

    public void setData(List<MemberAdGroup> data) {
        this.data = data;
    }
}
