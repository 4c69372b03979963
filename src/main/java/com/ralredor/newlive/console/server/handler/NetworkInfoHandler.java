/*
 * Reports the network type plus the ISP and address from NetworkProbe as a JSON object.
 */
package com.ralredor.newlive.console.server.handler;

import com.ralredor.newlive.console.server.ConsoleServer;
import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkInfoHandler extends BaseHandler {
    @Override
    protected Response respond(Request request) {
        JSONObject json = new JSONObject();

        // Fetched before the JSON is built. The code reads indexes 0 and 1, so the array needs at
        // least two entries.
        String[] ispAndAddress = NetworkProbe.getIspAndAddress();
        try {
            json.put("netType", NetworkProbe.getNetType(ConsoleServer.getContext()));
            json.put("isp", ispAndAddress[0]);
            json.put("address", ispAndAddress[1]);
        } catch (JSONException e) {
        }
        return HttpServer.newResponse(Response.Status.OK, "application/json", json.toString());
    }
}
