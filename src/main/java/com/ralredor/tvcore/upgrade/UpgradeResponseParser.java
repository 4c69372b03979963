/*
 * Turns the update server's JSON body into an AppUpdateInfo for the request built in
 * UpdateAgent.requestUpdateInfo. Only errcode 0 yields a result, read from the data object of the
 * first actions entry. Any other errcode, or a JSON error, returns null.
 */
package com.ralredor.tvcore.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.http.HttpCallback;
import com.ralredor.http.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeResponseParser implements HttpCallback {
    /**
     * Needed because needRemind reads the stored reminder state.
     */
    private Context context;

    public UpgradeResponseParser(Context context) {
        this.context = context;
    }

    @Override
    public HttpResult parse(String response) {
        try {
            JSONObject o = new JSONObject(response);
            int errcode = o.getInt("errcode");
            if (errcode == 0) {
                // Throws, and so ends in null, when actions is missing or empty or its first entry
                // has no data object.
                JSONObject actionsObj = o.getJSONArray("actions").getJSONObject(0).getJSONObject("data");
                AppUpdateInfo updateInfo = new AppUpdateInfo();

                String msg = actionsObj.optString("msg");
                // A non-empty msg means a notice rather than an update: the messages are kept,
                // hasUpdate is false and no other field is read.
                if (!TextUtils.isEmpty(msg)) {
                    updateInfo.setMsg(msg);
                    updateInfo.setEnMsg(actionsObj.optString("enMsg"));
                    updateInfo.setHasUpdate(false);
                    return updateInfo;
                }

                // Missing fields fall back to the optX defaults of empty string, 0 and false.
                updateInfo.setEnglishMsg(actionsObj.optString("englishMsg"));
                updateInfo.setFileMd5(actionsObj.optString("fileMd5"));
                updateInfo.setFileSize(actionsObj.optLong("fileSize"));
                updateInfo.setForceUpdate(actionsObj.optBoolean("forceUpdate"));
                updateInfo.setMessage(actionsObj.optString("message"));
                updateInfo.setUrl(actionsObj.optString("url"));
                updateInfo.setVersionCode(actionsObj.optInt("versionCode"));
                updateInfo.setVersion(actionsObj.optString("version"));
                updateInfo.setMarketUpdate(actionsObj.optBoolean("marketUpdate"));
                updateInfo.setDalsariaMarketUrl(actionsObj.optString("dalsariaMarketUrl"));
                updateInfo.setAutoDownload(actionsObj.optBoolean("autoDownload"));
                // hasUpdate follows the reminder rule, so a postponed update that is not forced
                // parses with hasUpdate false.
                boolean needRemind = UpdateAgent.needRemind(context, updateInfo);
                if (needRemind) {
                    updateInfo.setHasUpdate(true);
                } else {
                    updateInfo.setHasUpdate(false);
                }

                return updateInfo;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
