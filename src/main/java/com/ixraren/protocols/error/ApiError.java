package com.ixraren.protocols.error;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 接口异常对应的错误码
 */
public class ApiError {

    /**
     * 111 网络连接异常，114 网络环境异常(域名解析失败)，126 数据读取错误
     */
    public static int getExceptionCode(IOException e) {
        if (e instanceof UnknownHostException) {
            return 114;
        }
        if (e instanceof SocketException || e instanceof InterruptedIOException) {
            return 111;
        }
        return 126;
    }
}
