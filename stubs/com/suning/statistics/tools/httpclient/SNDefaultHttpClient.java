/*
 * Stand-in for the Suning cloud-trace SDK's traced Apache client
 * (com.suning.statistics.tools.httpclient): the player's trace helper builds it; a plain,
 * untraced DefaultHttpClient.
 */
package com.suning.statistics.tools.httpclient;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class SNDefaultHttpClient extends DefaultHttpClient {
    public SNDefaultHttpClient() {
    }

    public SNDefaultHttpClient(HttpParams params) {
        super(params);
    }
}
