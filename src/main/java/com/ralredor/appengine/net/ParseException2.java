package com.ralredor.appengine.net;

/**
 * Thrown by a ResponseParser when a response body cannot be turned into its result.
 */
public class ParseException2 extends Exception {

    public ParseException2(String message) {
        super(message);
    }

    public ParseException2(Throwable cause) {
        super(cause);
    }
}
