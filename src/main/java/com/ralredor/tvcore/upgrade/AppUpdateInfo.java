package com.ralredor.tvcore.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.ralredor.http.HttpResult;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable so it can travel in a Bundle under "UPDATE_RESPONSE". Two text pairs exist:
 * message/englishMsg for getMessage and msg/enMsg for getMsg. UpgradeResponseParser fills it from
 * the update server's answer.
 */
public class AppUpdateInfo extends HttpResult implements Serializable {
    private String url;
    private String version;
    private String message;// 中文更新信息
    private String msg;
    private String enMsg;// msg in English
    private String englishMsg;// 英语更新信息
    private boolean forceUpdate;// 是否强制更新
    private boolean hasUpdate;// 是否有更新
    private String fileMd5;// 文件MD5
    private long fileSize;
    private int versionCode;
    private boolean marketUpdate;// 是否走应用市场更新
    private String dalsariaMarketUrl;
    private boolean autoDownload;// 是否静默下载

    public String getEnMsg() {
        return enMsg;
    }

    public void setEnMsg(String enMsg) {
        this.enMsg = enMsg;
    }

    /**
     * @return the englishMsg
     */
    public String getEnglishMsg() {
        return englishMsg;
    }

    /**
     * @param englishMsg the englishMsg to set
     */
    public void setEnglishMsg(String englishMsg) {
        this.englishMsg = englishMsg;
    }

    /**
     * @return the fileMd5
     */
    public String getFileMd5() {
        return fileMd5;
    }

    /**
     * @param fileMd5 the fileMd5 to set
     */
    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    /**
     * @return the url
     */
    public String getUrl() {

        return url;
    }

    /**
     * @return the message for the context's language
     */
    public String getMessage(Context context) {
        // Throws on a null context. An English locale prefers englishMsg and falls back to message
        // when that is null or empty. Every other language, e.g. French, always gets message.
        if (context == null)
            throw new IllegalArgumentException("context is null!");
        // 根据语言获取 更新信息
        if (Locale.ENGLISH.getLanguage().equals(
                context.getResources().getConfiguration().locale.getLanguage())) {
            return TextUtils.isEmpty(englishMsg) ? message : englishMsg;
        }
        return message;
    }

    public String getMsg(Context context) {
        if (context == null)
            throw new IllegalArgumentException("context is null!");
        // 根据语言获取 更新信息
        if (Locale.ENGLISH.getLanguage().equals(
                context.getResources().getConfiguration().locale.getLanguage())) {
            // Same rule as getMessage, using enMsg with msg as the fallback.
            return TextUtils.isEmpty(enMsg) ? msg : enMsg;
        }
        return msg;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }


    public boolean isForceUpdate() {
        return forceUpdate;
    }


    public boolean hasUpdate() {
        return hasUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    /**
     * @param message the message to set
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * @param url the url to set
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isMarketUpdate() {
        return marketUpdate;
    }

    public void setMarketUpdate(boolean marketUpdate) {
        this.marketUpdate = marketUpdate;
    }

    public String getDalsariaMarketUrl() {
        return dalsariaMarketUrl;
    }

    public void setDalsariaMarketUrl(String dalsariaMarketUrl) {
        this.dalsariaMarketUrl = dalsariaMarketUrl;
    }

    public boolean isAutoDownload() {
        return autoDownload;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }
}
