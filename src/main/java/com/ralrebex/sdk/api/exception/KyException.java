package com.ralrebex.sdk.api.exception;

/**
 * Unchecked error of the SDK, thrown when a call is made in a state that does not allow it.
 */
public class KyException extends RuntimeException {

    public KyException(String message) {
        super(message);
    }
}
