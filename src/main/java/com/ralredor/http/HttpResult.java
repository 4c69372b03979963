package com.ralredor.http;

/**
 * 请求结果, the base of what an HttpCallback parses a response into.
 */
public class HttpResult {
}
