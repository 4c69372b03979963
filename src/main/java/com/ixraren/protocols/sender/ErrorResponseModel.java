package com.ixraren.protocols.sender;

/**
 * 请求失败的信息，code为HTTP状态码(网络或解析失败时为0)
 */
public class ErrorResponseModel {

    public int code;
    public String message;
}
