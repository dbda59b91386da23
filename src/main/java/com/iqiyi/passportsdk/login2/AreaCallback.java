package com.iqiyi.passportsdk.login2;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;
import java.util.Map;

/**
 * The area-code list ("hotareas", "areas", "local"), or its failure.
 */
public interface AreaCallback {
    void onSuccess(Map<String, List<Region>> areas);

    void onFailed();
}
