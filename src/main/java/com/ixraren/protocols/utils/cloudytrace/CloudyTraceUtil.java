/*
 * Chooses, by the static colud_trace flag, between instrumented objects from SNInstrumentation or
 * SNDefaultHttpClient and plain JDK, Apache HttpClient or OkHttp ones, so callers get connections,
 * clients and call results without caring whether tracing is on. Every factory reads the flag at
 * call time, so objects made before enableCloudTrace changes it keep their old mode.
 */
package com.ixraren.protocols.utils.cloudytrace;

import com.ixraren.protocols.utils.LogUtils;
import com.suning.statistics.tools.SNInstrumentation;
import com.suning.statistics.tools.httpclient.SNDefaultHttpClient;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CloudyTraceUtil {

	/**
	 * Global switch shared by all callers; false by default, so plain untraced objects are
	 * returned until enableCloudTrace(true) is called.
	 */
	public static boolean colud_trace = false;

	public static void enableCloudTrace(boolean enable) {
	    colud_trace = enable;
	}

	/**
	 * Returns null if opening throws or the result is not an HttpURLConnection, because the
	 * ClassCastException is caught as well.
	 */
	public static HttpURLConnection getConnection(URL url) {
		HttpURLConnection httpURLConnection = null;
		try{
			if(colud_trace){
				httpURLConnection = (HttpURLConnection)SNInstrumentation.openConnection(url);
			}else{
				httpURLConnection = (HttpURLConnection)url.openConnection();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return httpURLConnection;
	}

	/**
	 * No cast is done here, so null comes back only when opening throws.
	 */
	public static URLConnection getConnection(URL url, Proxy proxy) {
		URLConnection urlConnection = null;
		try{
			if (colud_trace){
				urlConnection = SNInstrumentation.openConnection(url, proxy);
			}else{
				urlConnection = url.openConnection(proxy);
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return urlConnection;
	}

	/**
	 * The HttpsURLConnection cast means a plain http URL yields null through the caught
	 * ClassCastException.
	 */
	public static HttpsURLConnection getConnectionHttps(URL url) {
		HttpsURLConnection httpsURLConnection = null;
		try{
			if(colud_trace){
				httpsURLConnection = (HttpsURLConnection) SNInstrumentation.openConnection(url);
			}else{
				httpsURLConnection = (HttpsURLConnection)url.openConnection();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}

		return httpsURLConnection;
	}

	/**
	 * Unlike the connection factories, construction failures propagate to the caller here.
	 */
	public static DefaultHttpClient getDefaultHttpClient(HttpParams params) {
		if(colud_trace) {
			return new SNDefaultHttpClient(params);
		} else {
			return new DefaultHttpClient(params);
		}
	}

	public static DefaultHttpClient getDefaultHttpClient2() {
		if(colud_trace) {
			return new SNDefaultHttpClient();
		} else {
			return new DefaultHttpClient();
		}
	}


	/**
	 * Both branches set a 15 s connect timeout, a 30 s read timeout and follow redirects; only the
	 * builder's source differs.
	 */
	public static OkHttpClient getOkHttpClient(){
		if(colud_trace) {
			OkHttpClient.Builder builder = SNInstrumentation.newBuilder3();
			builder.connectTimeout(15L, TimeUnit.SECONDS);
			builder.readTimeout(30L, TimeUnit.SECONDS);
			builder.followRedirects(true);
			 return builder.build();
		}
		else {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.connectTimeout(15L, TimeUnit.SECONDS);
			builder.readTimeout(30L, TimeUnit.SECONDS);
			builder.followRedirects(true);
			 return builder.build();
		}
	}

	/**
	 * Forces direct connections with NO_PROXY; timeouts differ by branch, traced 15 s connect and
	 * 120 s read, untraced 50 s connect and 100 s read.
	 */
	public static OkHttpClient getOkHttpClient2(){
		if(colud_trace) {
			OkHttpClient.Builder builder = SNInstrumentation.newBuilder3();
			builder.proxy(Proxy.NO_PROXY);
			builder.connectTimeout(15L, TimeUnit.SECONDS);
			builder.readTimeout(120L, TimeUnit.SECONDS);
			 return builder.build();
		}
		else {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.proxy(Proxy.NO_PROXY);
			builder.connectTimeout(50L, TimeUnit.SECONDS);
			builder.readTimeout(100L, TimeUnit.SECONDS);
			 return builder.build();
		}
	}

	/**
	 * Executes synchronously on the calling thread; any failure is logged and turned into null, so
	 * callers must null-check and close the returned Response.
	 */
	public static Response getResponse(OkHttpClient client, Request request){
		Response response = null;
		try {
			Call call = null;
			if(colud_trace) {
				call = SNInstrumentation.newCall3(client, request);
			}else {
				call = client.newCall(request);
			}
			response = call.execute();
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.e("PLAYER--", "[CloudyTraceUtil][getResponse][Exception:" + e.toString() + "]");
			return null;
		}
		return response;
	}
}
