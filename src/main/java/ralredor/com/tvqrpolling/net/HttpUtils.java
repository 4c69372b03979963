/*
 * Blocking HTTP helpers that return the response body as a String decoded with the platform
 * default charset, or an empty string when anything fails. Each request goes through configure for
 * method, timeouts and headers, then through readResponse, which reads only HTTP 200 bodies,
 * unzips gzip ones and disconnects. get routes through openConnection for redirect handling, while
 * post opens its connection directly. Exceptions are logged rather than thrown, so callers cannot
 * tell a failed request from an empty body.
 */
package ralredor.com.tvqrpolling.net;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpUtils {

    /**
     * There is no URL scheme check here, so a non-HTTP URL fails at the cast and yields an empty
     * string; an empty or null body skips the write step.
     */
    public static String post(String url, Map<String, String> headers, String body) {
        String result = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            configure(connection, "POST", headers);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            if (!TextUtils.isEmpty(body)) {
                OutputStream outputStream = connection.getOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(outputStream);
                // getBytes() with no argument encodes with the platform default charset.
                bos.write(body.getBytes());
                bos.flush();
                closeQuietly(bos);
                closeQuietly(outputStream);
            }
            byte[] response = readResponse(connection);
            result = response == null ? "" : new String(response);
        } catch (Exception e) {
            Log.e("HttpUtils", url, e);
        }
        return result;
    }

    /**
     * Rejects non-network URLs and follows one 301/302/303 hop through openConnection. It returns
     * "" on any failure or non-200 status.
     */
    public static String get(String url, Map<String, String> headers) {
        String result = "";
        try {
            HttpURLConnection connection = openConnection(url, "GET", headers);
            if (connection == null) {
                return result;
            }
            byte[] response = readResponse(connection);
            result = response == null ? "" : new String(response);
        } catch (Exception e) {
            Log.e("HttpUtils", url, e);
        }
        return result;
    }

    /**
     * 兼容302,301,303的URL地址打开
     */
    public static HttpURLConnection openConnection(String url, String method, Map<String, String> headers) throws IOException {
        // Only http and https URLs pass; for anything else this returns null, which get reports as
        // an empty string.
        if (!URLUtil.isNetworkUrl(url)) {
            return null;
        }
        String httpMethod = method;
        if (TextUtils.isEmpty(httpMethod)) {
            httpMethod = "GET";
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        configure(connection, httpMethod, headers);
        // getResponseCode sends the request, so a non-redirect connection returned below already
        // holds its response. Because configure enables automatic following, a 301/302/303 still
        // seen here is one the platform declined to follow, such as a switch between http and
        // https.
        int statuCode = connection.getResponseCode();
        Log.i("HttpUtils", "HTTP status code: " + statuCode);
        if (statuCode != HttpURLConnection.HTTP_MOVED_TEMP
                && statuCode != HttpURLConnection.HTTP_MOVED_PERM
                && statuCode != HttpURLConnection.HTTP_SEE_OTHER) {
            return connection;
        }
        // A missing or non-http(s) Location leaves the redirect response itself as the result,
        // which readResponse treats as a non-200 failure.
        String locStr = connection.getHeaderField("Location");
        if (URLUtil.isNetworkUrl(locStr)) {
            // getHeaderField yields a single Set-Cookie value, which is forwarded as the Cookie
            // header of the second request.
            String setCookie = connection.getHeaderField("Set-Cookie");
            connection.disconnect();
            // The new connection is configured but not yet sent; its request goes out when
            // readResponse asks for its status, and this method does not inspect it for another
            // redirect.
            connection = (HttpURLConnection) new URL(locStr).openConnection();
            configure(connection, httpMethod, headers);
            if (!TextUtils.isEmpty(setCookie)) {
                connection.setRequestProperty("Cookie", setCookie);
            }
            return connection;
        }
        return connection;
    }

    /**
     * Timeouts are 5 s to connect and 10 s per read, so one call can block a polling or ticket
     * thread for several seconds; each map entry is appended as a request header.
     */
    private static void configure(HttpURLConnection connection, String method, Map<String, String> headers) throws ProtocolException {
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5 * 1000);
        connection.setReadTimeout(10 * 1000);
        connection.setInstanceFollowRedirects(true);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                connection.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    private static byte[] readResponse(HttpURLConnection connection) throws IOException {
        byte[] data = null;
        if (connection != null) {
            // Any status other than 200, including other 2xx codes such as 204, yields null, which
            // get and post turn into an empty string.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String encoding = connection.getHeaderField("Content-Encoding");
                InputStream inputStream = null;
                // The match is case-insensitive and by substring, so "GZIP" and "x-gzip" both
                // select the GZIP stream.
                if (encoding != null && encoding.toLowerCase().contains("gzip")) {
                    inputStream = new GZIPInputStream(connection.getInputStream());
                } else {
                    inputStream = connection.getInputStream();
                }
                data = readStream(inputStream);
            } else {
                Log.e("HttpUtils", "http fail reaponse code:" + connection.getResponseCode());
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return data;
    }

    private static byte[] readStream(InputStream inputStream) throws IOException {
        if (inputStream != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len = 0;
            // Copies the stream in 4096-byte chunks until read returns -1; an exception while
            // reading skips the closes below and propagates to the caller's catch.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            byte[] result = outputStream.toByteArray();
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            return result;
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception e) {
            Log.e("HttpUtils", "closeSafely", e);
        }
    }
}
