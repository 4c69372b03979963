/*
 * Queues analytics events and uploads them in batches. report hands each event to a background
 * SaveEventTask that stores it in EventStore, and once five or more are stored an UploadTask is
 * posted. That task sends the whole store as one JSON array in a single HTTP POST and clears the
 * store after the call returns. init must run first: it starts TaskExecutor, opens EventStore and
 * keeps the context, and until then report and uploadPending do nothing.
 */
package com.ralredor.analytics;

import android.content.Context;

import java.lang.ref.WeakReference;

class EventReporter {

    private static EventReporter INSTANCE = new EventReporter();

    private Context context;

    private EventReporter() {

    }

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        TaskExecutor.getInstance().init();
        EventStore.getInstance().init();
        this.context = context;
    }

    public void report(String data) {
        if (context != null) {
            Logger.debug("Event : " + data);
            TaskExecutor.getInstance().post(new SaveEventTask(context, data));
        }
    }

    public void uploadPending() {
        if (context != null) {
            TaskExecutor.getInstance().post(new UploadTask(context));
        }
    }

    private static class UploadTask implements Runnable {

        private WeakReference<Context> contextRef;

        UploadTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            if (!DeviceInfo.isNetworkAvailable(contextRef.get())) {
                Logger.info("Network is not available");
                return;
            }
            if (EventStore.getInstance().count() != 0) {
                String data = EventStore.getInstance().toJsonArray();
                if (data != null && !data.isEmpty() && contextRef.get() != null) {
                    // The csum header carries the MD5 of the exact string passed to send, so both
                    // must come from the same data value.
                    String csum = AnalyticsUtils.md5(data);
                    Logger.debug("Upload data : " + data);
                    try {
                        // getBodyAsString is what sends the request and reads the reply. The store
                        // is cleared only if it returns without throwing, and on any failure the
                        // events stay stored for a later upload.
                        HttpRequest.post("http://collector.example/u")
                                .setConnectTimeout(2000)
                                .setReadTimeout(2000)
                                .userAgent("Analytics/Log1.0")
                                .header("Connection", "close")
                                .header("csum", csum)
                                .header("ver", "1")
                                .header("enc", "none")
                                .header("uuid", DeviceInfo.getUuid())
                                .header("aid", AppInfo.getAppId())
                                .header("aver", AppInfo.getVersionName())
                                .header("chan", AppInfo.getChannel())
                                .header("sv", DeviceInfo.getOsVersion())
                                .header("db", DeviceInfo.getBrand())
                                .header("dm", DeviceInfo.getModel())
                                .header("geo", DeviceInfo.getGeo())
                                .header("nt", Integer.valueOf(DeviceInfo.getNetworkType(contextRef.get())))
                                .send(data).getBodyAsString();
                        EventStore.getInstance().clear();
                    } catch (Exception e) {
                        Logger.error("UploadTask", e);
                    }
                } else {
                    Logger.info("Upload data is null");
                }
            }
        }
    }

    private class SaveEventTask implements Runnable {

        private WeakReference<Context> contextRef;
        private String data;

        SaveEventTask(Context context, String data) {
            this.contextRef = new WeakReference<>(context);
            this.data = data;
        }

        @Override
        public void run() {
            // The store holds at most 20 events: with 20 already saved, the new event is dropped,
            // yet an upload can still be posted.
            long count = EventStore.getInstance().count();
            if (count < 20L) {
                EventStore.getInstance().add(data);
            }
            // Uploading starts at five stored events, and every later save while five or more
            // remain posts another UploadTask.
            if (EventStore.getInstance().count() >= 5L && contextRef.get() != null) {
                TaskExecutor.getInstance().post(new UploadTask(contextRef.get()));
            }
        }
    }
}
