package com.ralredor.appengine.net;

/**
 * Result of a request sent through HttpEngine.enqueueWithParser. Both methods run on the main
 * thread (see CallbackDispatcher).
 */
public interface ResultCallback {
    /**
     * The parsed object, which may be null when the parser returned null.
     */
    void onSuccess(Object result);

    /**
     * A network failure (IOException) or a parse failure (ParseException2).
     */
    void onFailure(Exception e);
}
