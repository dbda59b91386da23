/*
 * Builds a proxy for an annotated interface whose every call returns an HttpRequest instead of
 * doing the call. buildRequest reads the method's ApiType (default 1), ApiPath and ApiMode
 * (default 0). It collects the arguments of ApiParam parameters into a query string for type 0 or
 * into a map otherwise, then lets CommonParams add the common parameters according to type and
 * mode. Each request expects JSONObject responses, carries the type as its method and is marked
 * no-cache.
 */
package com.iqiyi.passportsdk.parser;

import android.text.TextUtils;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.parser.annotation.ApiMode;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class ApiProxyFactory {
    /**
     * Proxy.newProxyInstance accepts only interfaces; the caller casts the result to cls, and each
     * interface method's return type must accept an HttpRequest, or the call fails with
     * ClassCastException.
     */
    public static Object createProxy(Class cls) {
        return Proxy.newProxyInstance(cls.getClassLoader(), new Class[]{cls}, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                return buildRequest(method, args);
            }
        });
    }

    private static Object buildRequest(Method method, Object[] args) {
        StringBuilder paramBuilder = new StringBuilder();
        LogUtils2.log("ApiProxyFactory--->", "createDefaultHttpRequest");
        Annotation[] annotations = method.getAnnotations();
        // type 0 puts the parameters into the query string, any other type into the body
        int type = 1;
        String path = null;
        int mode = 0;
        // Any other annotation on the method is ignored.
        for (Annotation annotation : annotations) {
            if (annotation instanceof ApiType) {
                type = ((ApiType) annotation).value();
            } else if (annotation instanceof ApiPath) {
                path = ((ApiPath) annotation).value();
            } else if (annotation instanceof ApiMode) {
                mode = ((ApiMode) annotation).value();
            }


        }
        // One entry per declared parameter, in the same order as args; for a method without
        // parameters args is null, but size is 0, so args is never read.
        Annotation[][] annotations1 = method.getParameterAnnotations();
        boolean containsAnnotation = false;
        int size = annotations1.length;
        LogUtils2.log("ApiProxyFactory--->", "params count is " + size);
        // Stays null for type 0; for other types it is made when the first ApiParam is met.
        Map<String, String> params = null;
        for (int i = 0; i < size; i++) {
            Annotation[] parameterAnnotations1 = annotations1[i];
            for (Annotation annotation : parameterAnnotations1) {
                // An argument whose parameter lacks ApiParam never reaches the request.
                if (annotation instanceof ApiParam) {
                    containsAnnotation = true;
                    params = addParam(args[i], type, paramBuilder, params, (ApiParam) annotation);
                }
            }
        }
        if (params != null) {
            LogUtils2.log("ApiProxyFactory--->", "passport treemap size is : " + params.size() + " keys are : " + params.keySet());
        } else {
            LogUtils2.log("ApiProxyFactory--->", "passport treemap is empty");
        }

        HttpRequest request = HttpRequest.create(JSONObject.class).setMethod(type).setNoCache();
        // Without any ApiParam, only the common parameters are added and mode is ignored.
        if (!containsAnnotation) {
            return buildGetRequest(type, path, request);
        }
        return buildPostRequest(type, mode, path, paramBuilder, params, request);
    }

    private static Object buildPostRequest(int type, int mode, String path, StringBuilder paramBuilder, Map<String, String> params, HttpRequest request) {
        if (type == 0) {
            String s = paramBuilder.toString();
            // drops the trailing '&' before appending the query
            return request.setUrl(CommonParams.appendParamsForGet(TextUtils.isEmpty(s) ? path : StringUtils.appendQueryParam(path, s.substring(0, s.length() - 1))));
        }
        // params is non-null here, since type is not 0 and at least one ApiParam filled it. Mode 1
        // adds the host config's headers to the map before fillParams; mode 2 uses addCommonParams
        // instead.
        if (mode == 1) {
            CommonParams.mergeMap(params, PassportFacade.getPassportConfig().getHeaders());
            CommonParams.fillParams(params);
        } else if (mode == 2) {
            CommonParams.addCommonParams(params);
        } else {
            CommonParams.fillParams(params);
        }
        return request.setUrl(path).setParams(params);
    }

    private static Object buildGetRequest(int type, String path, HttpRequest request) {
        if (type == 0) {
            return request.setUrl(CommonParams.appendParamsForGet(path));
        } else {
            Map<String, String> p = new HashMap<>();
            CommonParams.fillParams(p);
            return request.setUrl(path).setParams(p);
        }

    }

    /**
     * A null argument becomes an empty value. For type 0, arguments 1 and null under names "a" and
     * "b" build "a=1&b=&", whose last '&' is cut later; in a map a repeated name keeps only the
     * last value, while the query keeps both.
     */
    private static Map<String, String> addParam(Object a, int type, StringBuilder paramBuilder, Map<String, String> params, ApiParam apiParam) {
        String arg = a != null ? a.toString() : "";
        if (type == 0) {
            paramBuilder.append(apiParam.value())
                    .append("=")
                    .append(arg)
                    .append("&");
        } else {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put(apiParam.value(), arg);
        }
        return params;
    }
}
