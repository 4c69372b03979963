package com.ixraren.protocols.exception;

/**
 * 播放前的校验未通过
 */
public class PlayErrorException extends Exception {

    public PlayErrorException(String message) {
        super(message);
    }
}
