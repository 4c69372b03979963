package com.ralredor.tvcore.net.model;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * /api/v8/apiConfig 返回值：{"code":0,"entries":{"<key>":{"url":"...","status":1,"type":1}}}
 */
public class ApiConfigResponse {

    public static class Body {
        private int code;
        private Map<String, Entry> entries;

        public static Body parse(InputStream inputStream) throws IOException {
            return JSON.parseObject(inputStream, Body.class);
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public Map<String, Entry> getEntries() {
            return entries;
        }

        public void setEntries(Map<String, Entry> entries) {
            this.entries = entries;
        }
    }

    /**
     * status 0 serves the endpoint from cache only; type 2 asks with GET.
     */
    public static class Entry {
        private String url;
        private int status;
        private int type;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
