package com.ralredor.newlive.console.server.handler;

import android.os.Build;

import com.ralredor.newlive.console.server.ConsoleServer;
import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHandler extends BaseHandler {
    @Override
    protected Response respond(Request request) {
        DeviceStats deviceStats = new DeviceStats();
        JSONObject o = new JSONObject();
        try {
            o.put("model", Build.MODEL);
            o.put("brand", Build.BRAND);
            o.put("sysVersion", Build.VERSION.RELEASE);
            o.put("cpu", deviceStats.getCpuInfo());
            o.put("memory", deviceStats.getMemoryInfo(ConsoleServer.getContext()));
            o.put("storage", deviceStats.getStorageInfo());
        } catch (JSONException e) {
        }
        return HttpServer.newResponse(Response.Status.OK, "application/json", o.toString());
    }
}
