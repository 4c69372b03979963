package com.ixraren.protocols.exception;

/**
 * 播放参数不合法
 */
public class PlayParameterErrorException extends RuntimeException {

    public PlayParameterErrorException(String message) {
        super(message);
    }
}
