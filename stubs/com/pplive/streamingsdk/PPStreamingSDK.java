/*
 * Stand-in for the PPTV streaming SDK (com.pplive.streamingsdk.PPStreamingSDK): its native
 * streaming engine is absent, so no stream opens: openStreaming returns no handle (0) and never
 * calls back.
 */
package com.pplive.streamingsdk;

public class PPStreamingSDK {

    public interface Streaming_Callback {
        void invoke(long handle, long ft, ResponseInfo info, Object userData);
    }

    public static class ResponseInfo {
        public String playUrl;
    }

    public static long openStreaming(String playLink, Streaming_Callback callback, Object userData) {
        return 0;
    }
}
