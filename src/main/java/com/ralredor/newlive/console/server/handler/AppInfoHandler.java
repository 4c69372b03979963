package com.ralredor.newlive.console.server.handler;

import com.ralredor.newlive.console.AppInfo;
import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoHandler extends BaseHandler {
    @Override
    protected Response respond(Request request) {
        JSONObject o = new JSONObject();
        try {
            o.put("packageName", AppInfo.getLegacyPackageName());
            o.put("appVersionName", AppInfo.getVersionName());
            o.put("marketChannel", AppInfo.getChannelSource());
            o.put("spiderVersionName", AppInfo.getChannelId());
        } catch (JSONException e) {
        }
        return HttpServer.newResponse(Response.Status.OK, "application/json", o.toString());
    }
}
