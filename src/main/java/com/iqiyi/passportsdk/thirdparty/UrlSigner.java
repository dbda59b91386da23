/*
 * Appends the default common query string to a parameter string, adding & only when it is missing,
 * and returns ParamsEncoder's encoding of the result.
 */
package com.iqiyi.passportsdk.thirdparty;

import com.iqiyi.passportsdk.parser.CommonParams;
import com.iqiyi.psdk.base.security.ParamsEncoder;

/**
 * 追加公共参数后交由ParamsEncoder处理
 */
public class UrlSigner {
    public static String signUrl(String url) {
        String queryString = CommonParams.buildDefaultQueryString(false);

        return ParamsEncoder.encode(url.endsWith("&") ? url + queryString : url + "&" + queryString);
    }
}
