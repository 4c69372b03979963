/*
 * Reports the device model, brand and OS release from Build, plus formatted CPU, memory and
 * storage figures from a fresh DeviceStats per request, as a JSON object.
 */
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
        JSONObject json = new JSONObject();
        try {
            json.put("model", Build.MODEL);
            json.put("brand", Build.BRAND);
            json.put("sysVersion", Build.VERSION.RELEASE);
            json.put("cpu", deviceStats.getCpuInfo());
            // Memory reads "NA" when the server context is missing.
            json.put("memory", deviceStats.getMemoryInfo(ConsoleServer.getContext()));
            json.put("storage", deviceStats.getStorageInfo());
        } catch (JSONException e) {
        }
        return HttpServer.newResponse(Response.Status.OK, "application/json", json.toString());
    }
}
