package com.ralredor.appengine.net;

import okhttp3.Response;

import java.io.IOException;

/**
 * Implementations report any failure to parse as ParseException2, or a failed body read as
 * IOException, which HttpEngine routes to the listener's error path.
 */
public interface ResponseParser<T> {
    T parse(Response resp) throws IOException, ParseException2;
}
