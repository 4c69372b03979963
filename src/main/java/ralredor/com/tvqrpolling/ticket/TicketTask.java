/*
 * Fetches polling ticket details once on a background thread and turns the JSON reply into a
 * PollingInfo for a TicketListener. fetchTicket sends a GET with params as headers and copies
 * fields from the reply's "data" object. dispatch then runs on the main thread, where null means
 * onFailed. An empty url, an empty reply, bad JSON or missing data all produce null.
 */
package ralredor.com.tvqrpolling.ticket;

import android.text.TextUtils;

import ralredor.com.tvqrpolling.task.SafeTask;
import ralredor.com.tvqrpolling.model.PollingInfo;
import ralredor.com.tvqrpolling.net.HttpUtils;

import java.util.Map;

import org.json.JSONObject;

public class TicketTask extends SafeTask {

    private String url;
    private Map<String, String> params;
    private TicketListener listener;
    /**
     * Set before the repeat request so the recursive fetchTicket call cannot retry again; a second
     * 101 is then read like any other code.
     */
    private boolean retried = false;

    @Override
    protected void onPostExecute(Object o) {
        dispatch((PollingInfo) o);
    }

    @Override
    protected Object doInBackground() {
        return fetchTicket();
    }

    public TicketTask setListener(TicketListener listener) {
        this.listener = listener;
        return this;
    }

    public TicketTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public TicketTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    protected PollingInfo fetchTicket() {
        if (!TextUtils.isEmpty(url)) {
            try {
                String response = HttpUtils.get(url, params);
                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject != null) {
                        int code = jsonObject.getInt("errCode");
                        if (code == 101 && !retried) {//仅重试一次
                            retried = true;
                            return fetchTicket();
                        }
                        // Any errCode other than a first 101 reaches here, so error replies are
                        // still read as data; a missing or non-object data field throws, and
                        // fetchTicket returns null.
                        jsonObject = jsonObject.getJSONObject("data");
                    }
                    if (jsonObject != null) {
                        PollingInfo pollingInfo = new PollingInfo();
                        // Each field is optional: a missing one stays null, or 0 for pollingTime,
                        // and the other fields are still filled.
                        try {
                            pollingInfo.setPollingTime(jsonObject.getInt("pollingTime"));
                        } catch (Exception e) {
                        }
                        try {
                            pollingInfo.setTicket(jsonObject.getString("ticket"));
                        } catch (Exception e) {
                        }
                        try {
                            pollingInfo.setUrl(jsonObject.getString("url"));
                        } catch (Exception e) {
                        }
                        try {
                            pollingInfo.setCode(jsonObject.getString("code"));
                        } catch (Exception e) {
                        }
                        return pollingInfo;
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Runs on the main thread; with a null listener the outcome is dropped.
     */
    protected void dispatch(PollingInfo pollingInfo) {
        if (pollingInfo == null) {
            if (listener != null) {
                listener.onFailed();
            }
        } else {
            if (listener != null) {
                listener.onSuccess(pollingInfo);
            }
        }
    }
}
