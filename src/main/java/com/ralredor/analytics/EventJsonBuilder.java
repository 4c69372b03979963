/*
 * Turns an event id and an optional parameter map into a JSON string. id and tm (server time) are
 * added after the parameters, so they overwrite any parameters that use those keys.
 */
package com.ralredor.analytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class EventJsonBuilder {
    public static String buildEventJson(String eventId, Map<String, Object> params){
        JSONObject json;
        if(params!=null){
            json = new JSONObject(params);
        }
        else{
            json = new JSONObject();
        }
        try{
            json.put("id", eventId);
            json.put("tm", DeviceInfo.getServerTime());
        }
        catch (JSONException e){

        }
        return json.toString();
    }
}
