package com.ralredor.appengine.net;

import a.Response;

/**
 * Implementations report any failure to parse as ParseException, which HttpEngine routes to the
 * listener's error path.
 */
public interface ResponseParser<T> {
    T parse(Response resp) throws ParseException;
}
