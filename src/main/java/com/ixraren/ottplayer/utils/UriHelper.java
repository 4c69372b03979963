/*
 * Fills default request parameters into a map in place and joins a map into an unencoded query
 * string.
 */
package com.ixraren.ottplayer.utils;

import java.util.Map;

import textutil.LogTextBuilder;

public class UriHelper {

	/**
	 * Any existing entry is kept, including one mapped to null, because only containsKey is
	 * checked.
	 */
	public static void addMissing(Map<String, String> param, String key, String value) {
		if (param.containsKey(key)) {
			return;
		}

		param.put(key, value);
	}

	/**
	 * Adds each default only where its key is absent, and returns the same map.
	 */
	public static Map<String, String> addMissing(Map<String, String> param) {
		addMissing(param, "platform", "atv");
		addMissing(param, "ver", "3");
		addMissing(param, "lang", "zh_CN");
		addMissing(param, "type", "ppbox.android");
		addMissing(param, "gslbversion", "2");
		addMissing(param, "virtual", "0");
		addMissing(param, "content", "need_drag");
		addMissing(param, "version", "2");
		addMissing(param, "sv", "1.0.8");
		return param;
	}

	/**
	 * 创建一个URI
	 *
	 * @param hostUrl
	 *    请求服务器地址
	 * @param path
	 *    访问资源路径
	 * @param parameters
	 *   参数集合
	 * @return 一个没有编码的完整URI
	 */
	public static String createUri(String hostUrl, String path, Map<String, String> parameters) {
		StringBuffer stringBuffer = new StringBuffer(LogTextBuilder.concat(hostUrl, path, "?"));

		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			// The first pair goes straight after "?" and later pairs get a leading "&"; keys and
			// values are not encoded.
			if (stringBuffer.toString().endsWith(path + "?")) {
				stringBuffer.append(key + "=" + value);
			} else {
				stringBuffer.append(LogTextBuilder.builder("&").append(key).append("=").append(value).toString());
			}
		}
		return stringBuffer.toString();
	}

	public static String join(Map<String, String> params){
		// A null or empty map gives an empty string.
		if(params == null || params.size() == 0) return "";
		String uri = createUri("http://host/", "path", params);
		// The fixed host and path contain no '?', so the first one is the one createUri adds and
		// only the query is kept: for example, {a=1, b=2} gives "a=1&b=2", in the map's iteration
		// order.
		int i = uri.indexOf('?');
		return uri.substring(i + 1);
	}

}
