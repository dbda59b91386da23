package com.iqiyi.passportsdk.interflow.core;

import java.io.Serializable;

/**
 * What a sibling app hands back to InterflowActivity (extra EXTRA_INTERFLOW_OBJ): the interflow
 * token, sealed with the login key of the request, or TOKEN_FAILED.
 */
public class InterflowObj implements Serializable {
    public String interflowToken;
}
