package org.velreren.android.pingback.error;

/**
 * Receives error reports. fatal marks severe errors and errorNumber carries a code.
 */
public interface ErrorReporter {
    /**
     * 上报错误信息
     *
     * @param module      模块名称
     * @param error       错误描述
     * @param throwable   错误
     * @param fatal       是否严重错误
     * @param errorNumber 错误码
     */
    void report(String module, String error, Throwable throwable, boolean fatal, int errorNumber);
}
