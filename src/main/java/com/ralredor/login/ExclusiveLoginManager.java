/*
 * Fetches an exclusive-type ticket and then polls a server for an exclusive equity timestamp,
 * which it stores in UserStore. init must run first, because it builds the UserStore and a
 * PollingLauncher whose parser turns each poll response into a LoginTimestamp. When fetchTicket
 * gets a complete reply, it remembers the returned PollingInfo in pollResult and saves its ticket.
 * startPolling runs only once pollResult is set; it appends that ticket to the poll URL and maps
 * poll outcomes onto ExclusivePollCallback. Calls made before init, and polling before a
 * successful fetchTicket, do nothing and call no callback.
 */
package com.ralredor.login;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.ralredor.login.model.LoginTimestamp;
import ralredor.com.tvqrpolling.PollingLauncher;
import ralredor.com.tvqrpolling.model.PollingInfo;
import ralredor.com.tvqrpolling.net.ResponseParser;
import ralredor.com.tvqrpolling.polling.PollingListener;
import ralredor.com.tvqrpolling.ticket.TicketListener;

/**
 * 专享权益管理器
 * 单例模式，负责获取专享Ticket并轮询专享权益时间
 */
public class ExclusiveLoginManager {
    private PollingLauncher httpClient;
    private UserStore userStore;
    private PollingInfo pollResult;
    private Context context;
    /**
     * Single shared instance, created lazily by getInstance; it is volatile so the double-checked
     * locking there sees a fully built object.
     */
    private static volatile ExclusiveLoginManager instance = null;

    private ExclusiveLoginManager() {
    }

    public static ExclusiveLoginManager getInstance() {
        if (null == instance) {
            synchronized (ExclusiveLoginManager.class) {
                if (null == instance) {
                    instance = new ExclusiveLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        userStore = new UserStore(context);
        // parseData returns null for an empty body, for malformed JSON, or when exclusiveTime is
        // missing or not numeric; in every other case it returns a LoginTimestamp.
        httpClient = new PollingLauncher<LoginTimestamp>(context, new ResponseParser() {
            @Override
            protected LoginTimestamp parseData(String data) {
                LoginTimestamp credentials = null;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        credentials = new LoginTimestamp();
                        credentials.setTimestamp(json.getLong("exclusiveTime"));
                    } catch (Exception e) {
                        credentials = null;
                    }
                }
                return credentials;
            }
        });
    }

    public void startPolling(String pollUrl, final ExclusivePollCallback callback, int interval, Map<String, String> params) {
        if (null != httpClient && !TextUtils.isEmpty(pollUrl) && null != pollResult) {
            // Stops this manager's earlier poll before the new one starts.
            stopPolling();
            // A URL that already contains a question mark gets ticket appended with no separator,
            // so it must end in ? or &; for example /poll becomes /poll?ticket=T1, and /poll? also
            // becomes /poll?ticket=T1.
            if (pollUrl.contains("?")) {
                pollUrl += ("ticket=" + pollResult.getTicket());
            } else {
                pollUrl += ("?ticket=" + pollResult.getTicket());
            }
             httpClient.startPolling(pollUrl, params, interval, pollResult.getPollingTime(), new PollingListener() {
                @Override
                public void onResult(Object credentials) {
                    // Any result that is not a LoginTimestamp, including null from the parser,
                    // counts as failure. On success the timestamp is saved, and UserStore keeps it
                    // only when it is zero or more.
                    if (null != credentials && credentials instanceof LoginTimestamp) {
                        LoginTimestamp credentials1 = (LoginTimestamp) credentials;
                        if (userStore != null) {
                            userStore.saveExclusiveEquityTime(credentials1.getTimestamp());
                        }
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }

                @Override
                public void onExpired() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailed() {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            });
        }
    }


    /**
     * 停止轮询任务
     */
    public void stopPolling() {
        if (null != httpClient) {
            httpClient.cancelPolling();
        }
    }

    public void fetchTicket(String ticketUrl, final LoginCallback callback, Map<String, String> params) {
        if (!TextUtils.isEmpty(ticketUrl) && null != httpClient) {
            final String type = "exclusive";
            // The type is fixed to exclusive, and the previously saved exclusive ticket is sent
            // back (empty the first time). ticketUrl must already end in ? or &; for example,
            // /ticket? with saved ticket T1 gives /ticket?ticket=T1&type=exclusive.
            String url = ticketUrl + "ticket=" + ((userStore != null) ? userStore.getTicket(type) : "") + "&type=" + type;
            httpClient.startTicket(url, params, new TicketListener() {
                @Override
                public void onSuccess(PollingInfo pollingInfo) {
                    // A reply with no ticket or no URL is treated like a failed request and leaves
                    // pollResult as it was.
                    if (null == pollingInfo || TextUtils.isEmpty(pollingInfo.getTicket()) || TextUtils.isEmpty(pollingInfo.getUrl())) {
                        notifyFailure();
                        return;
                    }
                    pollResult = pollingInfo;
                    if (userStore != null) {
                        userStore.saveTicket(pollingInfo.getTicket(), type);
                    }
                    if (callback != null) {
                        callback.onSuccess(type, pollingInfo.getUrl());
                    }
                }

                private void notifyFailure() {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }

                @Override
                public void onFailed() {
                    notifyFailure();
                }
            });
        }
    }
}
