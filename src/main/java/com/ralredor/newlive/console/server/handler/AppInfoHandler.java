/*
 * Answers with status 200 and a JSON object holding the package name, app version, market channel
 * and plugin version, all read from AppInfo.
 */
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
        JSONObject json = new JSONObject();
        try {
            json.put("packageName", AppInfo.getLegacyPackageName());
            json.put("appVersionName", AppInfo.getVersionName());
            json.put("marketChannel", AppInfo.getChannelSource());
            json.put("spiderVersionName", AppInfo.getPluginVersion());
        } catch (JSONException e) {
        }
        return HttpServer.newResponse(Response.Status.OK, "application/json", json.toString());
    }
}
