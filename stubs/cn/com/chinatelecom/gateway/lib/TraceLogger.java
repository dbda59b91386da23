package cn.com.chinatelecom.gateway.lib;

/**
 * Stand-in for the China Telecom gateway SDK's log sink (a phone service, not served).
 */
public interface TraceLogger {
    void d(String tag, String content);

    void e(String tag, String content);

    void i(String tag, String content);

    void w(String tag, String content);

    void release();
}
