package com.ixraren.statistic.trace;

import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.util.Map;

/**
 * 云迹(cloud trace)错误行为：云迹开启时记入日志
 */
public class CloudyTraceReporter {

    public enum Behavior {
        PLAY_ERROR("play_error"),
        DATA_LOAD_ERROR("data_load_error");

        private final String value;

        Behavior(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static void report(String behavior, String value, Map<String, Object> values) {
        if (!CloudyTraceUtil.colud_trace) {
            return;
        }
        LogUtils.i("CloudyTraceReporter", "[report] behavior:" + behavior + ",value:" + value + ",values:" + values);
    }
}
