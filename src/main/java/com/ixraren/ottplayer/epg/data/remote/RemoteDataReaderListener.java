package com.ixraren.ottplayer.epg.data.remote;

/**
 * 接口请求结果
 */
public interface RemoteDataReaderListener<T> {

    /**
     * @param data     解析后的数据
     * @param response 响应内容或请求地址
     */
    void querySucceed(T data, String response);

    void queryFailed(int statusCode, String msg, String errorMsg);
}
