/*
 * Loads the member grid's groups over HTTP and keeps the last parsed list, which always has a
 * locally built default group at its head. loadGroups parses the response and hands the result to
 * the callback. getGroups later serves the stored list, or, before any load has succeeded, a
 * one-group list holding only the default group.
 */
package com.ralredor.newlive.home.menu.membercenter.grid;

import okhttp3.Call;
import okhttp3.Response;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONException;
import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdGroup;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberAdItem;
import com.ralredor.newlive.home.menu.membercenter.grid.entity.MemberResponse;
import com.ralredor.tvcore.net.ApiConfig;
import com.ralredor.tvcore.net.HttpHelper;
import com.ralredor.tvcore.net.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MemberGridModel {
    private List<MemberAdGroup> groups;

    /**
     * Returns the stored list itself, so callers that remove entries change the model. While
     * nothing is stored, a fresh list is built on each call.
     */
    public List<MemberAdGroup> getGroups() {
        List<MemberAdGroup> list;
        if (groups == null) {
            list = new ArrayList<>();
            list.add(createDefaultGroup());
        } else {
            list = groups;
        }
        return list;
    }

    public void loadGroups(final MemberGridCallback callback) {
        HttpHelper.enqueueWithCallback(ApiConfig.getInstance().buildPcInfoRequest(), new HttpHelper.SafeCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("MemberGridModel", "onFailure");
                // A transport failure delivers null and leaves any stored groups untouched.
                deliver(null);
            }

            @Override
            public void onResponseSafely(Call call, Response response) throws IOException {
                String result = response.body().string();
                if (TextUtils.isEmpty(result)) {
                    deliver(null);
                    return;
                }
                try {
                    MemberResponse memberResponse = JsonUtil.fromJson(result, MemberResponse.class);
                    if (memberResponse != null && memberResponse.getData() != null) {
                        // A parsed response with data replaces the stored list, and the default
                        // group is inserted at index 0, ahead of the server groups.
                        groups = memberResponse.getData();
                        groups.add(0, createDefaultGroup());
                    }
                } catch (JSONException e) {
                    Logger.warn("MemberGridModel", "net:" + e);
                } finally {
                    // Runs after a parse error or null data too, so the callback then gets the
                    // previous load's list, or null if none was stored.
                    deliver(groups);
                }
            }

            private void deliver(List<MemberAdGroup> memberAdGroups) {
                if (callback != null) {
                    callback.onDataLoaded(memberAdGroups);
                }
            }
        });
    }

    /**
     * Example: the default group has adapter type 100, an empty name, one column, orientation 1,
     * no spacing and a base size of 1460 by 240. It holds one item that starts at index 1 and
     * spans one row and one column.
     */
    private MemberAdGroup createDefaultGroup() {
        MemberAdGroup defaultGroup = new MemberAdGroup();
        defaultGroup.setAdapterType(100);
        defaultGroup.setName("");
        defaultGroup.setColumns(1);
        defaultGroup.setOrientation(1);
        defaultGroup.setSpace(0);
        defaultGroup.setBaseHeight(240);
        defaultGroup.setBaseWidth(1460);
        List<MemberAdItem> items = new ArrayList<>();
        MemberAdItem item;
        item = new MemberAdItem();
        item.setStartIndex(1);
        item.setRows(1);
        item.setColumns(1);
        items.add(item);
        defaultGroup.setItems(items);
        return defaultGroup;
    }
}
