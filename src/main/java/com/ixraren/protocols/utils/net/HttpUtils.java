/*
 * Fetches a URL's body as a String over a connection from CloudyTraceUtil, so tracing follows that
 * class's global flag; a lazily created shared instance serves callers.
 */
package com.ixraren.protocols.utils.net;

import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	public static HttpUtils utils;

	public static HttpUtils getInstance() {
		if (utils == null) {
			utils = new HttpUtils();
		}
		return utils;
	}

	public String get(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = CloudyTraceUtil.getConnection(new URL(url));
			conn.setRequestMethod("GET");
			conn.setUseCaches(true);
			// Only status 200 reads the body; any other status or any exception falls through to
			// return null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder response = new StringBuilder();
				String line = "";
				// readLine drops line terminators, so lines are joined directly, e.g. a body
				// "a\nb" returns "ab".
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				return response.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// This finally block runs even after the return above, so the connection and stream
			// are released on every path.
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

}
