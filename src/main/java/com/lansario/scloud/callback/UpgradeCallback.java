package com.lansario.scloud.callback;

/**
 * SCE插件升级的结果和下载进度回调
 */
public interface UpgradeCallback
{
    void onResult(boolean success);

    void onProgress(int progress);
}
