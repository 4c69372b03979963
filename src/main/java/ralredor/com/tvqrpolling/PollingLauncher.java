/*
 * Entry point that starts ticket requests and keeps at most one polling task alive. startTicket
 * launches a fresh TicketTask on each call and keeps no reference to it. startPolling stops any
 * earlier poll before building a new PollingTask that uses the parser shared by this launcher.
 */
package ralredor.com.tvqrpolling;

import android.content.Context;

import ralredor.com.tvqrpolling.net.ResponseParser;
import ralredor.com.tvqrpolling.polling.PollingListener;
import ralredor.com.tvqrpolling.polling.PollingTask;
import ralredor.com.tvqrpolling.ticket.TicketListener;
import ralredor.com.tvqrpolling.ticket.TicketTask;

import java.util.Map;

public class PollingLauncher<T> {

    private PollingTask polling;
    private Context context;
    private ResponseParser parser;

    public PollingLauncher(Context context, ResponseParser parser) {
        this.context = context;
        this.parser = parser;

    }

    public void startTicket(String url, Map<String, String> params, TicketListener listener) {
        new TicketTask().setUrl(url).setParams(params).setListener(listener).start();
    }

    @SuppressWarnings("unchecked")
    public void startPolling(String url, Map<String, String> params, int intervalSeconds, int timeoutMinutes, PollingListener listener) {
        // Cancelling only sets a flag, so the old thread may finish its current request and sleep,
        // but its listener is never called.
        cancelPolling();
        polling = new PollingTask<T>().setUrl(url).setParams(params).setListener(listener).setTimeoutMinutes(timeoutMinutes).setIntervalSeconds(intervalSeconds).setParser(parser);
        polling.start();
    }

    public void cancelPolling() {
        if (polling != null) {
            polling.cancel();
        }
        polling = null;
    }
}
