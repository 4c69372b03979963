/*
 * Performs console control actions chosen by the path ending: it clears the channel cache, calls
 * AppInfo.getDefaultStatus, or runs a two-step connectivity check whose result is shown as a
 * toast. The HTTP reply is "ok" in every branch, so callers learn nothing of the outcome. The
 * check finishes before that reply is returned.
 */
package com.ralredor.newlive.console.server.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ralredor.newlive.console.AppInfo;
import com.ralredor.newlive.console.server.ConsoleServer;
import com.ralredor.newlive.console.server.HttpServer;
import com.ralredor.newlive.console.server.HttpServer.Request;
import com.ralredor.newlive.console.server.HttpServer.Response;
import com.ralredor.tvcore.net.ApiConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ControlHandler extends BaseHandler {
    @Override
    protected Response respond(Request request) {
        String path = request.getPath();

        // These suffix tests only match when nothing follows the action name. A path such as
        // /api/control/checkNet/x passes the router's prefix test but performs none of the three
        // actions.
        if (path.endsWith("/updateChannel")) {
            AppInfo.clearChannelCache();
        } else if (path.endsWith("/updateSpider")) {
            AppInfo.getDefaultStatus();
        } else if (path.endsWith("/checkNet")) {
            checkNetwork(ConsoleServer.getContext());
        }
        return HttpServer.textResponse("ok");
    }

    //region 网络检测
    public static final void checkNetwork(final Context context) {
        if (context == null) {
            return;
        }

        HttpURLConnection connection = null;
        int responseCode = -1;
        Exception exception = null;
        try {
            connection = (HttpURLConnection) new URL("http://www.baidu.com").openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.connect();
            responseCode = connection.getResponseCode();
        } catch (MalformedURLException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
        }

        // Any 2xx or 3xx code counts as normal. Otherwise the text is marked abnormal and gets the
        // exception message if one was thrown, so a 404 adds no message while a timeout appends
        // one.
        String result = "网路状态: " + (responseCode >= HttpURLConnection.HTTP_OK && responseCode < 400 ? "正常" : "异常" + (exception == null ? "" : " : " + exception.getMessage()));

        // Reset so the second probe's status does not inherit the first probe's code or error.
        exception = null;
        responseCode = -1;
        try {
            connection = (HttpURLConnection) new URL(ApiConfig.getInstance().getChannelsUrl()).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            connection.connect();
            responseCode = connection.getResponseCode();
        } catch (MalformedURLException e) {
            exception = e;
        } catch (IOException e) {
            exception = e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        result = result + "; " + "接口状态: " + (responseCode >= HttpURLConnection.HTTP_OK && responseCode < 400 ? "正常" : "异常" + (exception == null ? "" : " : " + exception.getMessage()));

        final String message = result;

        // Toasts must be shown from the main thread, so the message is posted to its looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
    //endregion 网络检测
}
