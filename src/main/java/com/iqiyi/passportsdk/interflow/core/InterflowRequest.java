package com.iqiyi.passportsdk.interflow.core;

import android.content.Intent;

import com.iqiyi.psdk.base.util.StringUtils;

/**
 * The login request a sibling app sent through InterflowTransferActivity (which marks the extras it
 * forwards with KEY_FROM_AUTHOR_PAGE): the page to open afterwards (target), the caller's app key
 * (param) and the caller's signature (extraParam). parse keeps the last request.
 */
public class InterflowRequest {
    private static final InterflowRequest INSTANCE = new InterflowRequest();

    public String target;
    public String param;
    public String extraParam;
    /** The login key the caller sealing its answer asked for (EXTRA_INTERFLOW_KEY). */
    public String key;

    public static InterflowRequest getInstance() {
        return INSTANCE;
    }

    /**
     * True, with the fields filled, when the intent is a forwarded interflow request; otherwise the
     * fields are cleared.
     */
    public boolean parse(Intent intent) {
        boolean isRequest = StringUtils.getBooleanExtraSafe(intent, "KEY_FROM_AUTHOR_PAGE", false);
        target = isRequest ? StringUtils.getStringExtraSafe(intent, "EXTRA_INTERFLOW_TARGET") : null;
        param = isRequest ? StringUtils.getStringExtraSafe(intent, "EXTRA_INTERFLOW_PARAM") : null;
        extraParam = isRequest ? StringUtils.getStringExtraSafe(intent, "EXTRA_INTERFLOW_EXTRA_PARAM") : null;
        key = isRequest ? StringUtils.getStringExtraSafe(intent, "EXTRA_INTERFLOW_KEY") : null;
        return isRequest;
    }
}
