package org.velreren.android.pingback.log;

/**
 * Logging abstraction. e, w, i, d and v take a message plus format arguments, while logError and
 * logWarning take a throwable. setDebug mainly governs debug-level output.
 */
public interface PingbackLogger {

    /**
     * 日志器是否启用
     */
    boolean isEnabled();

    /**
     * 设置是否启用日志，主要用于控制级别为debug的日志
     *
     * @param debug 是否启用
     */
    void setDebug(boolean debug);

    /**
     * 输出错误级别的日志
     *
     * @param message 日志内容
     * @param args    格式化参数
     */
    void e(String message, Object... args);

    /**
     * 输出告警级别的日志
     *
     * @param message 日志内容
     * @param args    格式化参数
     */
    void w(String message, Object... args);

    /**
     * 输出信息级别的日志
     *
     * @param message 日志内容
     * @param args    格式化参数
     */
    void i(String message, Object... args);

    /**
     * 输出Debug级别的日志
     *
     * @param message 日志内容
     * @param args    格式化参数
     */
    void d(String message, Object... args);

    /**
     * 输出详细级别的日志
     *
     * @param message 日志内容
     * @param args    格式化参数
     */
    void v(String message, Object... args);

    /**
     * 输出错误级别的日志
     *
     * @param message   错误描述
     * @param throwable 异常
     */
    void logError(String message, Throwable throwable);

    /**
     * 输出告警级别的日志
     *
     * @param message   告警描述
     * @param throwable 异常
     */
    void logWarning(String message, Throwable throwable);
}
