/*
 * Wraps one shared OkHttpClient behind a process-wide singleton so callers can run requests
 * synchronously, enqueue them with their own Callback, or enqueue them with a ResponseParser whose
 * result or error reaches a ResultCallback through a CallbackDispatcher. The client field starts
 * unset, so setClient must run before execute, enqueue, enqueueWithParser or cancelAll. Parsed
 * responses pass from OkHttp's callback into ResponseCallback, which parses, hands the outcome to
 * the dispatcher and closes the body.
 */
package com.ralredor.appengine.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.ralredor.appengine.log.Logger;

import java.io.IOException;

public class HttpEngine {
    private static HttpEngine instance = new HttpEngine();

    private HttpEngine() {
    }

    public static HttpEngine getInstance() {
        return instance;
    }

    private OkHttpClient client;


    public void setClient(OkHttpClient client) {
        // Passing null installs a fresh default OkHttpClient instead of leaving the field unset.
        if (client == null) this.client = new OkHttpClient();
        else this.client = client;

    }

    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    public void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }

    public void enqueueWithParser(Request request, ResponseParser parser, ResultCallback listener) {
        client.newCall(request).enqueue(new ResponseCallback(listener, parser));
    }

    /**
     * Cancels every queued and running call on the shared client's dispatcher, including calls
     * started by other callers.
     */
    public void cancelAll() {
        client.dispatcher().cancelAll();
    }

    private static class ResponseCallback implements Callback {
        /**
         * One dispatcher is shared by every ResponseCallback instance.
         */
        private static CallbackDispatcher dispatcher = new CallbackDispatcher();
        private ResultCallback listener;
        private ResponseParser parser;

        public ResponseCallback(ResultCallback listener, ResponseParser parser) {
            this.listener = listener;
            this.parser = parser;
        }

        @Override
        public void onResponse(Call call, Response response) {
            try {
                Object result = parser.parse(response);
                dispatcher.dispatchSuccess(result, listener);
            } catch (IOException e) {
                Logger.errorWithThrowable("HttpEngine", "io", e);
                dispatcher.dispatchError(e, listener);

            } catch (ParseException2 e) {
                Logger.errorWithThrowable("HttpEngine", "parse", e);
                dispatcher.dispatchError(e, listener);
            } finally {
                // Closing in finally releases the body whether parsing succeeded or threw.
                if (response.body() != null) response.body().close();
            }
        }


        @Override
        public void onFailure(Call call, IOException e) {
            dispatcher.dispatchError(e, listener);
        }
    }
}
