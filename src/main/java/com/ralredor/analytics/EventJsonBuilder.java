package com.ralredor.analytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class EventJsonBuilder {
    /**
     * id and tm are put after the params, so they replace any params with those keys.
     */
    public static String buildEventJson(String eventId, Map<String, Object> params){
        JSONObject rtl;
        if(params!=null){
            rtl = new JSONObject(params);
        }
        else{
            rtl = new JSONObject();
        }
        try{
            rtl.put("id", eventId);
            rtl.put("tm", DeviceInfo.getServerTime());
        }
        catch (JSONException e){

        }
        return rtl.toString();
    }
}
