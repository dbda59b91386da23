/*
 * Names the keys of the trace report map built by TraceBean.toMap, and defines the int status
 * values TraceManager uses to track where a trace is in its lifecycle.
 */
package com.iqiyi.psdk.base.trace;

/**
 * 业务埋点常量类
 */
public class TraceKeys {
    /**
     * 任务开始时间
     */
    public static String KEY_START_TIME = "tsttm";

    /**
     * 业务code
     */
    public static String KEY_BIZ_ID = "tbizid";

    /**
     * 子业务code
     */
    public static String KEY_SUB_BIZ_ID = "tsubizid";

    /**
     * 登录方式
     */
    public static String KEY_LOGIN_TYPE = "tldtp";

    /**
     * 是否为缓存数据
     */
    public static String KEY_CACHE = "tcache";

    /**
     * 业务类型code
     */
    public static String KEY_BIZ_TYPE = "tbiztp";

    /**
     * 准备阶段耗时
     */
    public static String KEY_PREPARE_INTERVAL = "tprptv";

    /**
     * 业务错误码
     */
    public static String KEY_BIZ_ERROR_CODE = "tberrno";

    /**
     * 业务错误信息
     */
    public static String KEY_BIZ_ERROR_MSG = "tberrmsg";

    /**
     * 数据解析耗时
     */
    public static String KEY_PARSE_INTERVAL = "tpartv";

    /**
     * ModelView耗时
     */
    public static String KEY_VIEW_MODEL_INTERVAL = "tmotv";

    /**
     * 任务总耗时
     */
    public static String KEY_TOTAL_INTERVAL = "ttotv";

    /**
     * 业务埋点状态 STATUS_NONE -未开启 STATUS_STARTED -开启 STATUS_PARSED -解析 STATUS_UPLOADED
     * 已上报
     */
    public static int STATUS_NONE = 0;
    /**
     * Set by startTrace; performance data is collected but not yet uploaded.
     */
    public static int STATUS_STARTED = 1;
    /**
     * Set by onDataParsed and onViewCreated; the next onPerformanceList call uploads.
     */
    public static int STATUS_PARSED = 2;
    /**
     * Set after an upload attempt; further uploads are refused until startTrace runs again.
     */
    public static int STATUS_UPLOADED = 3;

}
