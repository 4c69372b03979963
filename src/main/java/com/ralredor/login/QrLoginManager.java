/*
 * Runs the QR login flow for any number of login types. fetchTicket asks for a ticket for one type
 * and caches the returned PollingInfo under that type. startPolling then polls with the ticket
 * cached for the most recently requested type and saves the returned credentials to UserStore.
 * init must run first to build the UserStore and a PollingLauncher whose parser reads
 * authorization, userid and loginTime from each poll response. The loginType field and ticketCache
 * together link the two calls.
 */
package com.ralredor.login;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.ralredor.login.model.LoginCredentials;
import ralredor.com.tvqrpolling.PollingLauncher;
import ralredor.com.tvqrpolling.model.PollingInfo;
import ralredor.com.tvqrpolling.net.ResponseParser;
import ralredor.com.tvqrpolling.polling.PollingListener;
import ralredor.com.tvqrpolling.ticket.TicketListener;

public class QrLoginManager {
    private PollingLauncher httpClient;
    /**
     * Type named by the latest fetchTicket call, set before that request completes. It stays null
     * until fetchTicket is first called, and while it is null startPolling does nothing.
     */
    private String loginType = null;
    private UserStore userStore;
    /**
     * Maps each login type to its latest successful ticket reply. It is created on the first
     * success, and a null type is stored under the empty key.
     */
    private Map<String, PollingInfo> ticketCache;
    private Context context;

    public void stopPolling() {
        if (null != httpClient) {
            httpClient.cancelPolling();
        }
    }
    public void init(Context context) {
        this.context = context;
        userStore = new UserStore(context);
        httpClient = new PollingLauncher<LoginCredentials>(context, new ResponseParser() {
            @Override
            protected LoginCredentials parseData(String data) {
                // Invalid JSON leaves the result null. Otherwise each field is read in its own
                // try, so a missing one leaves only that field unset.
                LoginCredentials credentials = null;
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject json = new JSONObject(data);
                        credentials = new LoginCredentials();
                        try {
                            credentials.setUserName(json.getString("authorization"));
                        } catch (Exception e) {
                        }
                        try {
                            credentials.setToken(json.getString("userid"));
                        } catch (Exception e) {
                        }
                        try {
                            credentials.setExpireTime(json.getLong("loginTime"));
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                    }
                }
                return credentials;
            }
        });
    }

    public void fetchTicket(String ticketUrl, final String loginType, final LoginCallback callback, Map<String, String> params) {
        if (!TextUtils.isEmpty(ticketUrl) && null != httpClient) {
            this.loginType = (null == loginType ? "" : loginType);
            // The request carries the stored ticket for this type, the type itself, and the code
            // saved by an earlier successful login. For example, /ticket? with type qr, no saved
            // ticket and code C1 becomes /ticket?ticket=&type=qr&code=C1.
            String url = ticketUrl + "ticket=" + ((userStore != null) ? userStore.getTicket(loginType) : "") + "&type=" + loginType +
                    "&code=" + ((userStore != null) ? userStore.getCode() : "");
            httpClient.startTicket(url, params, new TicketListener() {
                @Override
                public void onSuccess(PollingInfo pollingInfo) {
                    // A reply with no ticket or no URL counts as failure and caches nothing, but
                    // loginType has already moved to this type.
                    if (null == pollingInfo || TextUtils.isEmpty(pollingInfo.getTicket()) || TextUtils.isEmpty(pollingInfo.getUrl())) {
                        notifyFailure();
                        return;
                    }
                    if (null == ticketCache) {
                        ticketCache = new HashMap<>();
                    }
                    ticketCache.put(null == loginType ? "" : loginType, pollingInfo);
                    if (userStore != null) {
                        userStore.saveTicket(pollingInfo.getTicket(), loginType);
                    }
                    if (callback != null) {
                        callback.onSuccess(loginType, pollingInfo.getUrl());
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

    public void startPolling(String pollUrl, final PollCallback callback, int interval, Map<String, String> params) {
        if (null != httpClient && null != loginType) {
            // If the last requested type has no cached ticket, for instance because its only fetch
            // failed, polling does not start and the callback is not called.
            PollingInfo loginRequest = (ticketCache != null) ? ticketCache.get(loginType) : null;
            if (null != loginRequest) {
                stopPolling();
                // The ticket is appended with no separator, so pollUrl must end in ? or &.
                pollUrl += ("ticket=" + loginRequest.getTicket());
                // Captured now so that the code saved on success belongs to the ticket being
                // polled, even if another fetchTicket updates the cache in the meantime.
                final String code = loginRequest.getCode();
                httpClient.startPolling(pollUrl, params, interval, loginRequest.getPollingTime(),new PollingListener(){

                    @Override
                    public void onResult(Object credentials) {
                        if (null != credentials && credentials instanceof LoginCredentials) {
                            LoginCredentials credentials1 = (LoginCredentials) credentials;
                            // Success needs both authorization and userid. The code saved on
                            // success is what fetchTicket later sends back.
                            if (TextUtils.isEmpty(credentials1.getUserName()) || TextUtils.isEmpty(credentials1.getToken())) {
                                if (callback != null) {
                                    callback.onFailure();
                                }
                            } else {
                                if (userStore != null) {
                                    userStore.saveUserId(credentials1.getToken());
                                    userStore.saveAuthorization(credentials1.getUserName());
                                    userStore.saveFirstLoginTime(credentials1.getExpireTime());
                                    userStore.saveCode(code);
                                }
                                if (callback != null) {
                                    callback.onSuccess();
                                }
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
                        if (null != callback) {
                            callback.onCancel();
                        }
                    }
                });
            }
        }
    }
}
