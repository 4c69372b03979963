package com.ralredor.http;

/**
 * Turns a response body into its result, on the request thread. Returning null is allowed.
 */
public interface HttpCallback {
    HttpResult parse(String response);
}
