/*
 * Runs passport HTTP requests described by HttpRequest on the Request2 network stack and reports
 * the outcome to the request's callback. sendRequest settles the URL, method, cache, retry count,
 * timeouts, headers and body, then either runs the call synchronously or enqueues it. The
 * anonymous parser turns the response text into JSON, reports any code other than A00000, and
 * hands the JSON to the request's own parser. On failure the listener may resend once with the
 * passport host pinned to a stored IP. Because of that second pass, the request object is changed
 * along the way (timeout, api key, params, headers), and the retry relies on those changes. Each
 * response and failure is also forwarded to the passport module as a log or pingback message.
 */
package com.iqiyi.passportsdk.parser;

import android.net.Uri;
import android.os.Bundle;

import com.iqiyi.passportsdk.account.ModuleMessage;
import com.iqiyi.passportsdk.host.request.HttpExecutor;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.TypedCallback;
import com.iqiyi.psdk.base.trace.TraceManager;
import com.iqiyi.psdk.base.util.ExceptionUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.passportsdk.core.PassportUrls;
import com.velreren.network.error.NetworkError;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.net.Request2;
import org.velreren.net.body.ByteArrayBody;
import org.velreren.net.body.RequestBody2;
import org.velreren.net.callback.ResultListener;
import org.velreren.net.convert.StreamResponseParser;
import org.velreren.net.exception.RequestError;
import org.velreren.net.stat.DnsOverride;
import org.velreren.video.module.icommunication.ModuleManager;

public class HttpProxy implements HttpExecutor {

    @Override
    public <T> void sendRequest(HttpRequest request) {
        // 先使用动态DNS进行访问，如果访问失败且开启了动态域名IP的降级开关，那么使用备用的IP重新做一次访问
        // first call
        sendRequest(request, null);
    }

    /**
     * ip is null on the first attempt and holds the stored fallback IP on the retry. It decides
     * both whether a DNS override is installed and whether a failure may start another attempt.
     */
    private <T> void sendRequest(final HttpRequest request, final String ip) {
        // 构建解析类
        StreamResponseParser<T> decoder = new StreamResponseParser<T>() {
            @Override
            public T parseStream(String responseString, String encode) {
                // 先转为JSONObject对象
                JSONObject response = null;
                try {
                    // Unparseable text becomes an empty JSONObject. The code check below then
                    // reports it, since its code is empty rather than A00000, and the request's
                    // parser still receives an object instead of null.
                    response = new JSONObject(responseString);
                } catch (JSONException e) {
                    ExceptionUtils.logException(e);
                    response = new JSONObject();
                }

                return parseResponse(response);
            }

            /**
             * http请求处理之后的回调方法，进行数据解析
             *
             * @param response 返回的JSON数据
             */
            private T parseResponse(JSONObject response) {
                logResponse(request.toString(), response);
                LogUtils2.log("PBHttpProxy", "response msg is : " + response);

                // This only reports. The JSON is parsed whatever its code, so judging failure is
                // left to the request's parser and to isSuccessData.
                HttpProxy.this.checkResponseCode(response, request.getUrl());

                // 使用请求的解析器把json解析成对象
                return (T) request.getParser().parse(response);
            }

            /**
             * A null parsed result counts as a failure, so it takes the error path below.
             */
            @Override
            public boolean isSuccessData(T result) {
                return result != null;
            }
        };

        // 构建execute
        Request2.Builder<T> execute = new Request2.Builder<T>();
        Map<String, String> headers = new HashMap<>();
        // extractPassSign may move qd_sf from the URL into the pass-sign header, so the header map
        // has to exist before the URL is final.
        String url = extractPassSign(request, headers, PassportUrls.resolve(request.getUrl()));

        Request2.Method passportHttpMethod = Request2.Method.GET;
        // Any method value other than 1 is sent as GET. extractPassSign checks for 0 separately,
        // so a value that is neither 0 nor 1 becomes a GET whose URL keeps its qd_sf.
        if (request.getMethod() == 1) {
            // 如果方法是1，那么请求的方式就是POST
            passportHttpMethod = Request2.Method.POST;
        }

        execute
                // GET或POST方式
                .setMethod(passportHttpMethod)
                // 网络访问地址
                .setUrl(url)
                // 解析赋值
                .setResponseParser(decoder);

        if (!request.isNoCache()) {
            execute.setCacheEnabled();
        }

        // The request's "timeout" is the retry count and its "retries" the three timeouts in ms:
        // callers set 1 or 2 through setTimeout and 500 or 3000 through setRetries.
        if (request.getTimeout() > 0) {
            execute.setRetryCount(request.getTimeout());
        }
        if (request.getRetries() > 0) {
            execute.setTimeouts(request.getRetries(), request.getRetries(), request.getRetries());
        }

        // set the multipart type
        RequestBody2 body = addMultipartBody(request);

        // add the headers if have
        addHeaders(request, headers);

        // set the json type
        if (!StringUtils.isEmpty(request.getApiKey())) {
            // Here the api secret field holds the content type. Only the exact value
            // 'application/json' gives a JSON body; any other value gives a form body.
            if ("application/json".equals(request.getApiSecret())) {
                body = stringBody(request.getApiKey(), "application/json");
            } else {
                body = stringBody(request.getApiKey(), "application/x-www-form-urlencoded");
            }
        }

        // set the request body if have
        RequestBody2 paramsBody = applyRequestBody(request, headers);
        if (paramsBody != null) {
            body = paramsBody;
        }
        if (body != null) {
            execute.setBody(body);
        }
        execute.setHeaders(headers);

        // With no ip this does nothing, and the request resolves hosts normally.
        applyDnsOverride(ip, execute);

        LogUtils2.log("PBHttpProxy", "url is : " + request.getUrl());
        // 发起请求
        final Request2<T> call = execute.build(null);
        final ResultListener<T> listener = new ResultListener<T>() {
            @Override
            public void onError(RequestError error) {
                // A null error, as passed from onResult for a null entity, gives a null exception.
                // That null still goes through the pingback, the fallback check and the callback.
                Exception o = error == null ? null : new NetworkError(
                        error.networkResponse != null ? error.networkResponse.statusCode : 0,
                        call.getErrorCode(), error.getMessage(), error);
                sendErrorPingback(request.getUrl(), o);
                // The fallback applies only on the first attempt (ip empty), with the retry switch
                // on and a stored IP present. The retry passes a non-empty ip, so one execute
                // makes at most two attempts. The "timeout" (the retry count) is zeroed so the
                // retry against the IP is made once. Returning here keeps the callback from seeing the
                // first failure.
                if (StringUtils.isEmpty(ip)) {
                    // 判断当前请求是否配置了降级开关的IP（如果访问域名失败的话，那么用这个IP+域名去请求）
                    if (PassportPrefs.isPassportRetry()) {
                        String retryIp = PassportPrefs.getDnsIp();
                        if (!StringUtils.isEmpty(retryIp)) {
                            // 使用备用的IP地址重新请求一次
                            LogUtils2.log("PBHttpProxy", String.format("retry ip is %1$s and url is %2$s", retryIp, request.getUrl()));
                            request.setTimeout(0);// 时间归零
                            sendRequest(request, retryIp);
                            return;
                        }
                    }
                }

                // 取得回调
                if (request.getCallback() != null) {
                    // The callback hears only the final outcome. When a retry is started, this
                    // line is reached, if at all, inside the retried call's own listener.
                    request.getCallback().onFailure(o);
                }
                logError(request.toString(), o);
            }

            @Override
            public void onResult(T responseEntity, Map<String, List<String>> responseHeaders) {
                if (TraceManager.traceSwitch) {
                    TraceManager.getInstance().onPerformanceList(call.buildMetrics());
                }
                // A null parsed entity is treated like a network failure, so on the first attempt
                // it can also trigger the IP retry.
                if (responseEntity != null) {
                    if (request.getCallback() != null) {
                        // A TypedCallback also receives the response headers; other callbacks get
                        // only the entity through onSuccess2.
                        if (request.getCallback() instanceof TypedCallback) {
                            ((TypedCallback) request.getCallback()).onResult(responseEntity, responseHeaders);
                        } else {
                            request.getCallback().onSuccess2(responseEntity);
                        }
                    }
                } else {
                    onError(null);
                }
            }
        };
        // Synchronous requests block the calling thread. A failed response, or no response at all,
        // goes to onError, and the request stays synchronous, so the IP retry also runs on this
        // thread.
        if (request.isSync()) {
            // 同步查询
            org.velreren.net.Response2<T> response = call.execute();
            if (response != null && response.isSuccess()) {
                listener.deliver(response);
            } else {
                listener.onError(response == null ? null : response.error);
            }
        } else {
            call.enqueue(listener);
        }
    }

    /**
     * The form fields as they are: CommonParams has already encoded their values.
     */
    private static RequestBody2 formBody(final Map<String, String> fields) {
        return new RequestBody2() {
            @Override
            public String getCharset() {
                return "UTF-8";
            }

            @Override
            public String getContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public RequestBody create() {
                // Entries with a null key or value are skipped rather than sent as empty fields.
                okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();
                for (Map.Entry<String, String> field : fields.entrySet()) {
                    if (field.getKey() != null && field.getValue() != null) {
                        builder.addEncoded(field.getKey(), field.getValue());
                    }
                }
                return builder.build();
            }
        };
    }

    private static RequestBody2 stringBody(String content, String contentType) {
        // The content is always turned into UTF-8 bytes, matching the charset named alongside the
        // content type.
        return new ByteArrayBody(content.getBytes(StandardCharsets.UTF_8), contentType + "; charset=", "UTF-8");
    }

    /**
     * 把需要POST在BODY的参数转换成HttpEntity
     *
     * @param request 数据请求体
     * @param headers 请求头
     * @return the body to send, or null when the request has none of its own
     */
    private RequestBody2 applyRequestBody(HttpRequest request, Map<String, String> headers) {
        RequestBody2 body = null;
        Map<String, String> orgParams = null;
        if (request.getParams() != null) {
            Map<String, String> extraParams = request.getParams();
            // When present, encrypt_str replaces the whole form and becomes a raw string body. It
            // is also stored as the request's api key, so a retried send builds the same body from
            // that key.
            String params = extraParams.get("encrypt_str");
            if (!StringUtils.isEmpty(params)) {
                String apiSecret = request.getApiSecret();
                body = stringBody(params, "application/x-www-form-urlencoded");
                if (!StringUtils.isEmpty(apiSecret) && "application/json".equals(apiSecret)) {
                    body = stringBody(params, "application/json");
                }
                request.setApiKey(params);
                extraParams.remove("encrypt_str");
            }

            // qd_sf 放到 pass-sign 头中
            String key = extraParams.get("qd_sf");
            // qd_sf is moved out of the body into the pass-sign header. It is also put into a
            // fresh copy of the request's headers, so a retry, whose params no longer hold it,
            // still sends the header.
            if (!StringUtils.isEmpty(key)) {
                HashMap<String, String> passSign = new HashMap<>();
                if (request.getHeaders() != null) {
                    passSign.putAll(request.getHeaders());
                }
                passSign.put("pass-sign", key);
                request.setHeaders(passSign);
                headers.put("pass-sign", key);
                extraParams.remove("qd_sf");
            }

            // With an encrypt_str body the other fields are not sent, so they are dropped as well.
            if (body != null) {
                extraParams.clear();
            }

            orgParams = extraParams;
        }
        // A copy of the params is wrapped, so later changes to the request's map do not alter this
        // body. An empty map yields null, so no empty form is sent.
        if (body == null && orgParams != null && !orgParams.isEmpty()) {
            // 把需要POST在BODY的参数转换成HttpEntity
            body = formBody(new HashMap<>(orgParams));
        }
        return body;
    }

    /**
     * 指定IP时，把passport.iqiyi.com解析到该IP
     *
     * @param ip      域名的IP地址
     * @param execute 请求方法
     * @param <T>     泛型
     */
    private <T> void applyDnsOverride(final String ip, Request2.Builder<T> execute) {
        if (!StringUtils.isEmpty(ip)) {
            execute.setDnsResolver(new DnsOverride() {
                @Override
                public List<InetAddress> lookup(String s) {
                    // Only the passport host is pinned. For any other host, or when the IP string
                    // cannot be turned into an address, null is returned.
                    if ("passport.iqiyi.com".equals(s)) {
                        try {
                            InetAddress address = InetAddress.getByName(ip);
                            List<InetAddress> list = new ArrayList<InetAddress>();
                            list.add(address);
                            return list;
                        } catch (UnknownHostException e) {
                            ExceptionUtils.logTaggedException("PBHttpProxy", e);
                        }
                    }
                    return null;
                }
            });
        }
    }

    private void addHeaders(HttpRequest request, Map<String, String> headers) {
        if (request.getHeaders() != null) {
            Map<String, String> requestHeaders = request.getHeaders();
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                // Each entry overwrites any header of the same name already in the map.
                headers.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * GET请求时，把url中的qd_sf移到pass-sign头中
     */
    private String extractPassSign(HttpRequest request, Map<String, String> headers, String url) {
        if (!StringUtils.isEmpty(url)) {
            if (request.getMethod() == 0) {
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                // The message host is excluded: its URLs keep qd_sf as a query parameter and get
                // no pass-sign header.
                if (!"msg.qy.net".equals(host)) {
                    String qdKey = uri.getQueryParameter("qd_sf");
                    if (!StringUtils.isEmpty(qdKey)) {
                        headers.put("pass-sign", qdKey);
                        // 清理掉url中的qd_sf
                        int index = url.lastIndexOf("&qd_sf=");
                        // The URL is cut from the last '&qd_sf=' to its end. If qd_sf directly
                        // follows '?', there is no such marker, so the URL stays as it is while
                        // the header is still set.
                        if (index >= 0) {
                            url = url.substring(0, index);
                        }
                    }
                }
            }

        }
        return url;
    }

    /**
     * 请求访问，发送文件，使用POST_FILE_BODY的类型
     *
     * @param request 数据请求体
     * @return the multipart body, or null when the request has no extras
     */
    private RequestBody2 addMultipartBody(HttpRequest request) {
        Map<String, Object> extras = null;
        if (request.getExtras() != null) {
            extras = request.getExtras();
        }

        if (extras != null) {
            // Each non-null extra becomes a form part. File values become octet-stream file parts
            // named after the file; anything else is sent as its toString().
            final MultipartBody.Builder content = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> stringObjectEntry : extras.entrySet()) {
                if (stringObjectEntry.getValue() != null) {
                    if (stringObjectEntry.getValue() instanceof File) {
                        File file = (File) stringObjectEntry.getValue();
                        content.addFormDataPart(stringObjectEntry.getKey(), file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    } else {
                        content.addFormDataPart(stringObjectEntry.getKey(), stringObjectEntry.getValue().toString());
                    }
                }
            }
            return new RequestBody2() {
                @Override
                public String getCharset() {
                    return "UTF-8";
                }

                @Override
                public String getContentType() {
                    return "multipart/form-data";
                }

                @Override
                public RequestBody create() {
                    // The multipart content is assembled when create() is called, not when this
                    // wrapper is returned.
                    return content.build();
                }
            };
        }
        return null;
    }

    /**
     * 记录error，发送ping back
     *
     * @param method  请求方法名字
     * @param o       错误的Exception
     */
    private void logError(String method, Exception o) {

        // SSL failures get an extra log line, matched on 'SSL' or 'ssl' anywhere in the exception
        // text.
        if (o != null && (o.toString().contains("SSL") || o.toString().contains("ssl"))) {
            LogUtils2.log("PBHttpProxy", "网络异常");
        }

        // %n inserts the platform line separator. The log therefore reads as the request
        // description, a new line, then r_err= with the error, or a placeholder when there is
        // none.
        String msg = String.format("%nr_err= %s", o != null ? o.toString() : "onErrorResponse");
        method += msg;
        logLog(method);
    }

    /**
     * 记录response，发送ping back
     *
     * @param method  请求方法名字
     * @param o       返回的JSONObject结果
     */
    private void logResponse(String method, JSONObject o) {
        // This uses the same layout as logError, with r_ok= and the JSON text.
        String msg = String.format("%nr_ok= %s", o != null ? o.toString() : "err");
        method += msg;
        logLog(method);

    }

    /**
     * 检查返回的code是否为A00000，如果不是则发送abnormal pingback
     *
     * @param response 返回的JSONObject结果
     * @param url      请求地址
     */
    private void checkResponseCode(JSONObject response, String url) {
        // An empty URL is logged but still checked, while the two message hosts are never
        // reported.
        if (StringUtils.isEmpty(url)) {
            LogUtils2.log("PBHttpProxy", "request error, passport request url is null");
        } else if (url.contains("msg.qy.net") || url.contains("msg.71.com")) {
            return;
        }
        if (response != null && !"A00000".equals(response.optString("code"))) {
            LogUtils2.log("abnormalPingback", "code is not A00000");
            String code = response.optString("code");
            String msg = response.optString("msg");
            // sc is fixed at 200 because this path runs only on a response body that arrived.
            // Failures without a response go through sendErrorPingback instead.
            String sc = "200";
            if (StringUtils.isEmpty(url)) {
                msg = "passport request url is null, request error msg is : " + msg;
            }

            sendResponseCodePingback(url, "", sc, code, msg);
        }
    }

    /**
     * 异常情况的ping back
     *
     * @param url       请求地址
     * @param exception 返回的异常错误
     */
    private void sendErrorPingback(String url, Exception exception) {
        if (StringUtils.isEmpty(url)) {
            LogUtils2.log("PBHttpProxy", "response error, passport response url is null");
        } else if (url.contains("msg.qy.net") || url.contains("msg.71.com")) {
            return;
        }
        LogUtils2.log("abnormalPingback", "onErrorResponse");
        // Here sc carries the exception message and msg its toString(). A null exception, as from
        // a null entity, sends both as empty strings.
        String sc = exception != null ? exception.getMessage() : "";
        String msg = exception != null ? exception.toString() : "";

        if (StringUtils.isEmpty(url)) {
            msg = "passport response url is null, response erros msg is : " + msg;
        }

        sendResponseCodePingback(url, "", sc, "", msg);
    }

    /**
     * 发送请求异常信息的ping back
     *
     * @param url 请求地址
     * @param fc  fc
     * @param sc  sc
     * @param ec  ec
     * @param msg 返回的异常错误信息
     */
    private void sendResponseCodePingback(String url, String fc, String sc, String ec, String msg) {
        // Message 316 carries the fields of an abnormal response to the passport module in a
        // Bundle, while logLog uses message 315 for plain log text.
        ModuleMessage message = ModuleMessage.obtain(316);
        message.data = new Bundle();
        message.data.putString("uri", url);
        message.data.putString("fc", fc);
        message.data.putString("sc", sc);
        message.data.putString("ec", ec);
        message.data.putString("emsg", msg);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(message);
    }

    /**
     * 记录接口请求信息向外层发送ping back
     */
    private void logLog(String s) {
        ModuleMessage message = ModuleMessage.obtain(315);
        message.data = new Bundle();
        message.data.putString("log", s);
        ModuleManager.getInstance().getPassportModule().sendDataToModule(message);
    }
}
