/*
 * Stand-in for the Suning cloud-trace SDK's traced Apache client
 * (com.suning.statistics.tools.httpclient): imported by the player's trace helper, which calls
 * none of its members.
 */
package com.suning.statistics.tools.httpclient;

public class SNDefaultHttpClient {
}
