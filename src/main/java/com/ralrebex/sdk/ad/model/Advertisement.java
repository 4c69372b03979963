/*
 * Builds an ad from JSON: "aid" gives the id, "cd" and "cdc" give the two timing ints, and each
 * object in "mas" goes through AdMaterial.parse. Materials keep their order from the array.
 * Missing scalar keys become "" or 0, and an absent or empty "mas" gives an empty, non-null list.
 */
package com.ralrebex.sdk.ad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告信息
 */
public class Advertisement implements Serializable {
    public String adId; // 广告ID
    public int showCountDown;
    public int skipTime;
    public List<AdMaterial> materials; // 广告物料列表

    public static Advertisement parse(JSONObject adJson) throws JSONException {
        Advertisement advertisement = new Advertisement();
        advertisement.adId = adJson.optString("aid");
        advertisement.showCountDown = adJson.optInt("cd");
        advertisement.skipTime = adJson.optInt("cdc");
        advertisement.materials = new ArrayList<>();
        JSONArray materialsJsonArray = adJson.optJSONArray("mas");
        // Unlike AdMaterial's monitor loop, nothing here catches errors. If an element is not a
        // JSON object, getJSONObject throws, and the JSONException leaves parse, so the whole ad
        // is lost.
        if (materialsJsonArray != null && materialsJsonArray.length() > 0) {
            for (int index = 0; index < materialsJsonArray.length(); index++) {
                AdMaterial material = AdMaterial.parse(materialsJsonArray.getJSONObject(index));
                advertisement.materials.add(material);
            }
        }
        return advertisement;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Advertisement{");
        sb.append("adId='").append(adId).append('\'');
        sb.append(", showCountDown=").append(showCountDown);
        sb.append(", skipTime=").append(skipTime);
        sb.append(", materials=").append(materials);
        sb.append('}');
        return sb.toString();
    }
}
