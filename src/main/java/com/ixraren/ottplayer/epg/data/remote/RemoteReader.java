package com.ixraren.ottplayer.epg.data.remote;

import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 接口读取基类：由mParams拼出地址，请求后把结果交给listener
 */
public abstract class RemoteReader<T> {

    public static final OkHttpClient client = CloudyTraceUtil.getOkHttpClient();

    public Map<String, Object> mParams;
    public Response mResponse;
    public RemoteDataReaderListener<T> listener;

    public abstract String createUrl(String[] params);

    public abstract void doRequest();
}
