/*
 * Turns calls on annotated sender interface methods into asynchronous OkHttp requests and hands
 * the results back on the Android main thread. invoke reads the method's HttpSenderCommand,
 * rewrites hosts for the PRE and SIT host levels, and builds the final URL from HttpProtocolParam
 * arguments. The same pass collects PostParam and HeaderParam arguments into maps. sendService
 * then builds a GET or POST request, enqueues it on the shared client from OkHttpFactory, and
 * reports either the raw body or a Gson-parsed model to the single HttpSenderCallback argument.
 * Parsing runs on ThreadPoolManager, and every callback is posted through a main-looper Handler.
 */
package com.ixraren.protocols.sender;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ixraren.protocols.Constants;
import com.ixraren.protocols.DataConfig;
import com.ixraren.protocols.common.ThreadPoolManager;
import com.ixraren.protocols.sender.anno.HeaderParam;
import com.ixraren.protocols.sender.anno.HttpProtocolParam;
import com.ixraren.protocols.sender.anno.HttpSenderCommand;
import com.ixraren.protocols.sender.anno.PostParam;
import com.ixraren.protocols.utils.LogUtils;
import com.suning.statistics.tools.SNInstrumentation;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.internal.Primitives;
import com.google.gson.internal.bind.JsonTreeReader;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Keeps no fields, so one handler can serve any number of proxies and calls; all per-call state
 * lives in locals and the two maps built in invoke.
 */
public class HttpSenderProxy implements InvocationHandler {
    public final static String TAG = "HttpSenderProxy";

    public HttpSenderProxy() {

    }

    /**
     * Always returns null, so sender interface methods declare void or a reference return type,
     * since a proxy with a primitive return type cannot return null. Proxy passes null args for a
     * method with no parameters, and the URL loops read args.length, so each sender method takes
     * at least one argument.
     */
    @Override
    public Object invoke(Object proxy, Method senderMethod, Object[] args) {
        /** 获取方法上定义的注解 */
        HttpSenderCommand command = senderMethod.getAnnotation(HttpSenderCommand.class);
        /** 获取注解上的url */
        String url;
        // For this method the base URL comes from the second argument instead of the annotation,
        // so its signature must put a String there.
        if (senderMethod.getName().equals("sendDyGetThreeGameSchedules")) {
            url = (String) args[1];
        } else {
            url = command.url();
        }
        // url_br is the path-and-query template that generateUrlNoEntry fills and appends to the
        // base url.
        String partUrl = command.url_br();
        String method = command.method();
        String contentType = command.contentType();
        Class responseBean = command.responseBean();
        boolean isList = command.isList();
        boolean shouldCache = command.shouldCache();
        boolean addExtraParam = command.addExtraParam();
        boolean parseDataField = command.parseDataField();
        if (DataConfig.cibn_api) {
            LogUtils.d(TAG, "replace host");
        }
        // Only the PRE and SIT levels rewrite hosts; any other level keeps the annotated URL. Each
        // replace matches a whole scheme-and-host prefix, so URLs on other hosts pass through
        // unchanged.
        switch (Constants.HOST_LEVEL) {
            case PRE:
                url = url.replace("http://tvapi.service.example", "http://cms.staging.example").replace("http://epg-api.service.example", "http://10.200.10.89:8080/ott-epg").replace("http://gateway.service.example", "http://bss-sit.staging.example");
                break;
            case SIT:
                url = url.replace("http://tvapi.service.example", "http://cms.staging.example").replace("http://epg-api.service.example", "http://10.200.11.214:8080/ott-epg").replace("http://gateway.service.example", "http://gateway-sit.staging.example").replace("http://ops-epg.service.example", "http://ops-epg.qa.example");
                break;
        }

        // Filled as a side effect of generateUrlHasEntry and passed on to sendService as request
        // headers and POST fields.
        HashMap<String, String> postEntry = new HashMap<String, String>();
        HashMap<String, String> headerEntry = new HashMap<String, String>();
        String resultUrl = generateUrlHasEntry(url, partUrl, senderMethod, args, headerEntry, postEntry, addExtraParam);

        // 将详情接口替换为精简详情接口
        if (DataConfig.simple_detail) {
            // Every occurrence of "detail" is replaced, not only the path segment. For example,
            // ".../api/program/detail?id=1&difference=2" becomes
            // ".../api/program/simple_detail?id=1".
            if (resultUrl.contains("/api/program/detail")) {
                LogUtils.d(TAG, "replace detail");
                resultUrl = resultUrl.replace("detail", "simple_detail").replace("&difference=2", "");
            }
        }

        // Only enqueues the request and does not wait for it; the outcome reaches the caller
        // through the callback found in args, and with no callback the response is read but not
        // delivered.
        sendService(responseBean, method, contentType, resultUrl, headerEntry, postEntry, getCallback(args), isList, parseDataField, senderMethod.getName());
        LogUtils.d("HttpSender", "url = " + resultUrl);
        return null;
    }

    /**
     * Reports whether the text holds a "?name=value" query start. Both sides of "=" may be empty,
     * so "a?x=1" and "a?=" match but "a?" and "a/b" do not.
     */
    private boolean containsParamInfo(String url) {
        Pattern pt = Pattern.compile("\\?\\w*=\\w*");
        Matcher mc = pt.matcher(url);
        if (mc.find()) {
            return true;
        }
        return false;
    }

    /**
     * 拼接url，并收集post参数与header参数
     */
    private String generateUrlHasEntry(String url, String path, Method senderMethod, Object[] args,
                                       HashMap<String, String> httpHeaderEntry,
                                       HashMap<String, String> postParamEntry,
                                       boolean addExtraParam) {
        /** 遍历每个参数的注解 */
        Annotation[][] annotations = senderMethod.getParameterAnnotations();
        // The URL is built in a separate pass first; the loop below only gathers POST and header
        // values and never touches the URL.
        String resultUrl = generateUrlNoEntry(url, path, senderMethod, args, addExtraParam);
        for (int i = 0; i < args.length; i++) {
            Annotation[] paramAnnotation = annotations[i];
            // Only a parameter's first annotation is examined, so a parameter that carries both
            // PostParam and HeaderParam lands only in the map of whichever comes first.
            if (paramAnnotation.length > 0) {
                Annotation annotation = paramAnnotation[0];
                if (annotation instanceof PostParam) {
                    // Null arguments are left out of the maps, which also keeps null values away
                    // from Headers.Builder.add in setHeaders.
                    if (args[i] != null) {
                        postParamEntry.put(((PostParam) annotation).fieldName(), args[i].toString());
                    }
                } else if (annotation instanceof HeaderParam) {
                    if (args[i] != null) {
                        httpHeaderEntry.put(((HeaderParam) annotation).fieldName(), args[i].toString());
                    }
                }
            }
        }
        LogUtils.d(TAG, "generateUrlHasEntry resultUrl = " + resultUrl);
        return resultUrl;
    }

    /**
     * 拼接出请求的完整url
     */
    private String generateUrlNoEntry(String url, String path, Method senderMethod, Object[] args, boolean addExtraParam) {
        //遍历每个参数的注解
        Annotation[][] annotations = senderMethod.getParameterAnnotations();
        // Placeholders like "{id}" are searched for only in the path template, never in the base
        // url.
        StringBuffer sb = new StringBuffer(path);
        // A "?" is added unless the path already ends with one or already carries a query; later
        // parameters are then appended as "&k=v", and the join step below fixes up "?&".
        if ((!path.endsWith("?")) && (!containsParamInfo(path))) {
            sb.append("?");

        }
        for (int i = 0; i < args.length; i++) {
            Annotation[] paramAnnotation = annotations[i];
            String param = null;
            if (paramAnnotation.length > 0) {
                if (args[i] == null) {
                    param = null;
                } else {
                    param = String.valueOf(args[i]);
                }
                // Only values containing characters in the CJK range checked by isContainChinese
                // are URL-encoded, using the platform default charset; any other value is appended
                // as-is.
                if (!TextUtils.isEmpty(param) && isContainChinese(param)) {
                    LogUtils.d(TAG, "generateUrlNoEntry---param=" + param);
                    param = URLEncoder.encode(param);
                }
                Annotation annotation = paramAnnotation[0];

                // Arguments with PostParam or HeaderParam also get this far but fall through,
                // because only HttpProtocolParam contributes to the URL.
                if (annotation instanceof HttpProtocolParam) {
                    String paramKey = ((HttpProtocolParam) annotation).fieldName();
                    // With an empty field name the value is appended bare as "&value", so it must
                    // already be a complete "name=value" fragment or its own query text.
                    if (TextUtils.isEmpty(paramKey)) {
                        sb.append("&");
                        sb.append(param);
                    } else {
                        // The field name is inserted into the regex unescaped, so it is matched as
                        // a pattern; for plain word names this is the literal "{name}".
                        Pattern pt = Pattern.compile("\\{" + paramKey + "\\}");
                        Matcher mc = pt.matcher(sb);
                        if (mc.find()) {
                            // A null argument fills its placeholder with an empty string, so
                            // "/list/{id}" becomes "/list/".
                            param = param == null ? "" : param;
                            sb = new StringBuffer(sb.toString().replace("{" + paramKey + "}", param));
                        } else if (param != null && param.length() > 0) {
                            sb.append("&");
                            sb.append(paramKey);
                            sb.append("=");
                            sb.append(param);
                        }
                    }
                }
            }
        }

        String realStringUrl = (url + sb).replace("?&", "?");
        if (realStringUrl.endsWith("?")) {
            realStringUrl = realStringUrl.substring(0, realStringUrl.length() - 1);
        }

        LogUtils.d(TAG, "generateUrlNoEntry resultUrl = " + realStringUrl);

        return realStringUrl;
    }

    /**
     * A null map gives an empty Headers object. add is used rather than set, so each map key
     * contributes exactly one header line.
     */
    public static Headers setHeaders(Map<String, String> headers) {
        LogUtils.d(TAG, "http headers: " + (headers == null ? "" : headers.toString()));
        Headers.Builder builder = new Headers.Builder();
        if (headers != null) {
            for (String key : headers.keySet()) {
                builder.add(key, headers.get(key));
            }
        }
        return builder.build();
    }

    /**
     * Picks the single HttpSenderCallback among the arguments, returning null if none is found. A
     * second callback argument throws IllegalStateException before any request is sent.
     */
    public static HttpSenderCallback getCallback(Object[] args) {
        HttpSenderCallback callback = null;
        for (Object object : args) {
            if (object instanceof HttpSenderCallback) {
                if (callback != null) {
                    throw new IllegalStateException("Only one DataEvent argument is allowed in Sender interface");
                }
                callback = (HttpSenderCallback) object;
            }
        }
        return callback;
    }

    /**
     * Content type of the request body when a sender's contentType is "json".
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Headers are replaced wholesale by those built in setHeaders, so no default headers survive.
     */
    public static Request createOkHttpGetRequest(OkHttpClient client,
                                             String url,
                                             Map<String, String> headers) {
        //构建请求对象 此处因为是get请求所以不用设置请求体;
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.headers(HttpSenderProxy.setHeaders(headers));
        builder.get();
        return builder.build();
    }

    ///获得当前系统的User Agent
    public static String getUserAgent() {
        // Produces "appId:, appVersion:, osVersion:<release>, terminal:<model>"; the app id and
        // version fields are left empty.
        StringBuilder sb = new StringBuilder();
        sb.append("appId:").append(", ");
        sb.append("appVersion:").append(", ");
        sb.append("osVersion:").append(Build.VERSION.RELEASE).append(", ");
        sb.append("terminal:").append(Build.MODEL);
        LogUtils.d(TAG, "user agent =" + sb.toString());
        return sb.toString();

    }

    /**
     * Only the exact string "json" selects a JSON body; every other contentType, including null or
     * empty, sends form fields.
     */
    public static Request createOkhttpPostRequest(OkHttpClient client,
                                              String url,
                                              Map<String, String> headers,
                                              Map<String, String> params,
                                              String contentType) {
        if (TextUtils.equals(contentType, "json")) {
            //设置json;
            JSONObject json = new JSONObject();
            // Every value is a String from the map, so the JSON object has only string members,
            // e.g. {"page":"2"} rather than {"page":2}.
            if (params != null) {
                for (String key : params.keySet()) {
                    try {
                        json.put(key, params.get(key));
                    } catch (JSONException e) {
                        LogUtils.d(TAG, "createOkhttpPostRequest-JSONException=" + e);
                    }
                }
            }
            //构建body
            RequestBody body = RequestBody.create(JSON, json.toString());

            //构建request请求;
            Request.Builder request = new Request.Builder();
            request.url(url);
            request.headers(HttpSenderProxy.setHeaders(headers));
            request.method("POST", body);
            return request.build();
        } else { //请求是键值对形式（默认form类型）
            // The form branch builds its body with FormBody, which sets its own form-urlencoded
            // content type.
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (String key : params.keySet()) {
                    String value = params.get(key);
                    // Keys and values are form-encoded one pair per step. A null params map
                    // yields an empty form.
                    form.add(key, value);
                }
            }
            Request.Builder request = new Request.Builder();
            request.url(url);
            request.headers(HttpSenderProxy.setHeaders(headers));
            request.method("POST", form.build());
            return request.build();
        }

    }


    /**
     * Errors are logged only for URLs that contain a key from sLogKeys after position 0. find()
     * searches the response for the success pattern. Any exception is swallowed so logging
     * never disturbs response handling.
     */
    final void logErrorResponse(String requestUrl, String response) {
        try {
            boolean logError = false;
            for (String k : sLogKeys) {
                if (response != null && requestUrl.indexOf(k) > 0) {
                    if (!sDonnotLogKeyPattern.matcher(response).find()) {
                        logError = true;
                        break;
                    }
                }
            }
            if (logError) {
                LogUtils.e(TAG,
                        String.format(Locale.US, "request url:%s, request response:\n%s", requestUrl, response));
            }
        } catch (Exception e) {
            // Swallowing here keeps a logging failure from reaching onResponse and blocking
            // delivery of the body to the callback.
            e.printStackTrace();
        }
    }

    /**
     * Substrings looked up in the request URL; only URLs containing one of them after the first
     * character are checked for error logging.
     */
    public static final String[] sLogKeys = {"appUpdate"};
    /**
     * Matches "message":"success" with at most one whitespace character after the colon; a
     * response containing it is treated as a success and not logged.
     */
    public static final Pattern sDonnotLogKeyPattern = Pattern.compile("\"message\":\\s?\"success\"");

    /**
     * 发送请求
     *
     * @param method        http请求方法
     * @param url           拼装好参数的url
     * @param responseCb    请求结果，回调
     */
    private void sendService(final Class responseClass,
                              String method,
                              String contentType, final String url,
                              Map<String, String> headers,
                              Map<String, String> postParams,
                              final HttpSenderCallback responseCb, boolean isList, final boolean ordinaryUrlParam, String methodName) {
        // Copied into a final local so the parsing Runnable below can read it.
        final boolean isListTemp = isList;
        if (postParams != null) {
            postParams.toString();
        }

        // All senders share one lazily created client with 10-second connect, read and write
        // timeouts.
        OkHttpClient client = OkHttpFactory.getInstance().getClient();

        Request request = null;
        // Only the exact upper-case "GET" selects a GET; any other value, including "get",
        // produces a POST.
        if ("GET".equals(method)) {

            request = HttpSenderProxy.createOkHttpGetRequest(client, url, headers);
        } else {
            //POST请求
            request = HttpSenderProxy.createOkhttpPostRequest(client, url, headers, postParams, contentType);
        }

        // The call is created through SNInstrumentation.newCall3 rather than client.newCall;
        // enqueue runs it off the calling thread.
        Call call = SNInstrumentation
                .newCall3(client, request);
        
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // OkHttp calls onFailure on a background thread, so the error is posted to the
                // main looper before the callback runs.
                if (responseCb != null) {
                    final ErrorResponseModel model = new ErrorResponseModel();
                    model.message = e.toString();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            responseCb.onError(model);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers HTTP 2xx codes only; any other status goes to the else
                // branch with its code and message.
                if (response.isSuccessful()) {
                    String body = null;
                    try {
                        // The body is read fully here, on OkHttp's callback thread. If the read
                        // throws, an error is posted and nothing else is delivered for this call.
                        body = response.body().string();
                    } catch (final Exception e) {
                        if (responseCb != null) {
                            final ErrorResponseModel model = new ErrorResponseModel();
                            model.message = e.toString();
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    responseCb.onError(model);
                                }
                            });
                        }
                        return;
                    }
                    final String finalBody = body;
                    Date responseDate = null;
                    // The server's Date header is preferred as the response time; if it is missing
                    // or unparseable, the local clock is used.
                    Date responseDateHeader = response.headers().getDate("Date");
                    if (responseDateHeader != null) {
                        responseDate = responseDateHeader;
                    } else {
                        responseDate = new Date();
                    }

                    LogUtils.i(TAG, "[HttpSenderProxy.java:onResponse()]\n cacheControl: " + response.cacheControl()
                            + "\n cacheResponse: " + response.cacheResponse() + "\n networkResponse: " + response.networkResponse());

                    LogUtils.i(TAG, "resultUrl url result: " + finalBody);
                    logErrorResponse(url, finalBody);
                    if (responseCb != null) {
                        // String.class asks for the raw body, which is delivered without parsing.
                        if (responseClass == String.class) {
                            Handler handler = new Handler(Looper.getMainLooper());
                            final Date finalResponseDate = responseDate;

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    responseCb.onSuccess(finalBody, finalResponseDate);
                                }
                            });
                            ThreadPoolManager.execute(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        } else {
                            final Date finalResponseDate = responseDate;
                            // Any other response class is parsed on a worker thread so that Gson
                            // work stays off both the network and main threads.
                            ThreadPoolManager.execute(new Runnable() {
                                @Override
                                public void run() {
                                    TextUtils.isEmpty(finalBody);
                                    Object model;
                                    Gson gson = new Gson();
                                    try {

                                        // List mode expects the whole body to be a JSON array and
                                        // converts each element to responseClass; parseDataField
                                        // is not applied on this path.
                                        if (isListTemp) {
                                            JsonArray ary = new JsonParser()
                                                    .parse(finalBody)
                                                    .getAsJsonArray();
                                            model = new ArrayList();
                                            for (JsonElement j : ary) {
                                                Object o;
                                                if (j == null) {
                                                    o = null;
                                                } else {
                                                    o = gson.fromJson(new JsonTreeReader(j), responseClass);
                                                }
                                                ((List) model).add(Primitives.wrap(responseClass).cast(o));
                                            }
                                        } else {
                                            String realBody = finalBody;
                                            // ordinaryUrlParam carries the command's
                                            // parseDataField flag. The model is then read from the
                                            // top-level "data" member, which optString turns into
                                            // "" when absent. A body that is not a JSON object
                                            // also becomes "", and Gson returns null for empty
                                            // input, so onSuccess receives null.
                                            if (ordinaryUrlParam) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(finalBody);
                                                    realBody = jsonObject.optString("data");
                                                } catch (Exception e) {
                                                    realBody = "";
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Primitives.wrap maps a primitive class such as
                                            // int.class to Integer.class so that cast accepts the
                                            // boxed value Gson returns.
                                            model = Primitives.wrap(responseClass).cast(gson.fromJson(realBody, responseClass));

                                        }
                                    } catch (Exception e) {
                                        // Any parse or cast failure, including a non-array body in
                                        // list mode, is reported through onError with the
                                        // exception message, and success is skipped.
                                        LogUtils.i(TAG, "JsonParseException: " + e.getMessage());
                                        //发生解析异常，回调错误
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                final ErrorResponseModel model = new ErrorResponseModel();
                                                model.message = e.getMessage();
                                                responseCb.onError(model);

                                            }
                                        });
                                        return;
                                    }
                                    final Object finalModel = model;
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            responseCb.onSuccess(finalModel, finalResponseDate);
                                        }
                                    });
                                }
                            });
                        }
                    }

                } else {
                    // The unread body is closed to release the connection; the error model carries
                    // the HTTP status code and reason phrase.
                    response.close();
                    final ErrorResponseModel model = new ErrorResponseModel();
                    model.message = response.message();
                    model.code = response.code();
                    if (responseCb != null) {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                responseCb.onError(model);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * 判断是否包含中文
     */
    public static boolean isContainChinese(String str) {

        // Covers U+4E00 through U+9FA5, the common CJK unified ideographs; a single such character
        // anywhere makes the string count.
        String regex = "[\u4e00-\u9fa5]";
        Pattern pt = Pattern.compile(regex);
        Matcher matcher = pt.matcher(str);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

    private JSONObject getJsonObject(HashMap<String, Object> paramMap) {
        Map<String, Object> params = paramMap;
        return new JSONObject(params);
    }
}
