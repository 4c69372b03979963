/*
 * Runs the mobile login flow. fetchTicket obtains a ticket and a login URL, and startPolling then
 * polls with that ticket until the server returns credentials, which are written to UserStore.
 * init must be called first to build the UserStore and a PollingLauncher whose parser reads
 * authorization, userid and loginTime from each poll response. pollResult, set by a successful
 * fetchTicket, links the two calls; without it startPolling does nothing. The caller learns the
 * ticket outcome through LoginCallback and the poll outcome through PollCallback.
 */
package com.ralredor.login;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

import com.ralredor.login.model.LoginCredentials;
import ralredor.com.tvqrpolling.PollingLauncher;
import ralredor.com.tvqrpolling.model.PollingInfo;
import ralredor.com.tvqrpolling.net.ResponseParser;
import ralredor.com.tvqrpolling.polling.PollingListener;
import ralredor.com.tvqrpolling.ticket.TicketListener;

public class MobileLoginManager {
    private PollingLauncher httpClient;
    private UserStore userStore;
    private PollingInfo pollResult;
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
                // Invalid JSON leaves credentials null. Otherwise each field is read in its own
                // try, so a missing one leaves only that field unset. authorization goes into
                // userName, userid into token and loginTime into expireTime.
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
            // The ticket is stored and looked up under the mobile key whatever loginType is;
            // loginType is only passed back to the callback. ticketUrl must end in ? or &; for
            // example, /ticket? with saved ticket T1 becomes /ticket?ticket=T1.
            String url = ticketUrl + "ticket=" + ((userStore != null) ? userStore.getTicket("mobile") : "");
            httpClient.startTicket(url, params, new TicketListener() {
                @Override
                public void onSuccess(PollingInfo pollingInfo) {
                    // A reply with no ticket or no URL counts as failure and keeps any earlier
                    // pollResult.
                    if (null == pollingInfo || TextUtils.isEmpty(pollingInfo.getTicket()) || TextUtils.isEmpty(pollingInfo.getUrl())) {
                        notifyFailure();
                        return;
                    }
                    pollResult = pollingInfo;
                    if (userStore != null) {
                        userStore.saveTicket(pollingInfo.getTicket(), "mobile");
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
        if (null != httpClient && null != pollResult) {
            stopPolling();
            // The ticket is appended with no separator, so pollUrl must end in ? or &.
            pollUrl += ("ticket=" + pollResult.getTicket());
            // The code is captured now, so a later fetchTicket that replaces pollResult does not
            // change the code saved when this poll succeeds.
            final String code = pollResult.getCode();
            httpClient.startPolling(pollUrl, params, interval, pollResult.getPollingTime(),new PollingListener(){

                @Override
                public void onResult(Object credentials) {
                    if (null != credentials && credentials instanceof LoginCredentials) {
                        LoginCredentials credentials1 = (LoginCredentials) credentials;
                        // Both authorization and userid must be non-empty for success. Otherwise
                        // the poll is reported as failure and nothing is saved.
                        if (TextUtils.isEmpty(credentials1.getUserName()) || TextUtils.isEmpty(credentials1.getToken())) {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        } else {
                            if (userStore != null) {
                                // Stores userid as the user id, authorization as the
                                // authorization, and loginTime as the first login time. It also
                                // stores the ticket's code, which QrLoginManager later sends with
                                // its ticket requests.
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
