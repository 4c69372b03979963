/*
 * Holds the settings for one HTTP request and is built in one step by the nested Builder. The
 * Builder collects values through chained setters, and build passes the Builder itself to the
 * private constructor, which copies each field across. Only url, headers and callback have
 * setters, so retry, method, params and the two timeouts keep the Builder's defaults.
 */
package com.ralredor.http;

import android.content.Context;

import java.util.Map;

/**
 * HTTP请求对象
 * 用于封装HTTP请求的参数和配置
 */
public final class HttpRequest {
    /**
     * The map is assigned, not copied, so later changes by whoever passed it to setHeaders show
     * through getHeaders.
     */
    private final Map<String, String> headers;
    private int connectTimeout;
    private final HttpCallback callback;
    private final String method;
    private final String url;
    private final boolean retry;
    private int readTimeout;
    private final Map<String, String> params;
    private final Context context;

    private HttpRequest(Builder builder) {
        this.retry = builder.retry;
        this.url = builder.url;
        this.context = builder.context;
        this.headers = builder.headers;
        this.params = builder.params;
        this.method = builder.method;
        this.callback = builder.callback;
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
    }

    public boolean isRetry() {
        return retry;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpCallback getCallback() {
        return callback;
    }

    /**
     * HTTP请求构建器
     * 用于构建HttpRequest对象
     */
    public static class Builder {
        private Map<String, String> headers;
        private HttpCallback callback;
        private Map<String, String> params;
        /**
         * Defaults used when no setter changes them: no retry, GET, and 5000 for both timeouts.
         */
        private boolean retry = false;
        private String url = null;
        private int connectTimeout = 5000;
        private int readTimeout = 5000;
        private String method = "GET";
        private Context context = null;

        /**
         * Stores context.getApplicationContext() rather than the passed context itself; passing
         * null throws NullPointerException here.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder setCallback(HttpCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call makes a new HttpRequest from the Builder's current values; url and callback
         * stay null if their setters were never called.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
