/*
 * Holds per-request timeouts and retry state. From the last error, retry() decides the next
 * recovery step: SSL fallback, network fallback, HTTP/2 downgrade or fallback, forced retries,
 * server-directed retries, or a plain retry with longer timeouts. Each call either returns after
 * changing flags or counters that callers read through the getters, or rethrows to stop retrying.
 * Each fallback branch clears its own trigger when used, so a repeat of the same error moves on to
 * later branches.
 */
package org.velreren.net.dispatch;

import javax.net.ssl.SSLException;

import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.exception.HttpStatusError;
import org.velreren.net.exception.RequestError;
import org.velreren.net.util.NetworkUtils;

/**
 * Retry policy for a request.
 */
public class RetryPolicy {

    /**
     * These are read only in the constructor, so changes affect policies created afterwards; a
     * value of zero or less means 6000 ms.
     */
    public static int defaultConnectTimeout = 0;
    public static int defaultReadTimeout = 0;
    public static int defaultSocketTimeout = 0;

    private int connectTimeout; //连接超时 单位ms
    private int readTimeout; //读超时 单位ms
    private int socketTimeout; //套接字超时 单位ms
    /**
     * Counted against maxRetryCount by the server-directed and plain-retry paths in retry().
     */
    private int currentRetry;
    /**
     * A value of 1 or 2 turns a connection error into that many forced retries and resets it to 0.
     * Any nonzero value also makes exhaustion rethrow.
     */
    private int h2RetryState = 0;
    private int forcedRetryCount = 0;  //强制重试的次数
    private boolean sslDowngraded = false;
    private boolean sslFallback = false;
    private boolean sslFirstTry = true;
    private boolean sslFallbackFailed = false;
    private boolean h2FirstRetry = false;
    private boolean networkFallback = false;
    private boolean retryEnabled = false;
    /**
     * Set by the single extra pass allowed when attempts run out; retryEnabled is cleared with it,
     * so the next exhaustion rethrows.
     */
    private boolean exhausted = false;
    private boolean fallbackEnabled = false;
    private boolean serverRetry = false;
    /**
     * Compared with HttpStatusError.getRetryLimit to bound server-directed retries.
     */
    private int serverRetryCount = 0;
    private boolean dnsRetryNeeded = false;
    private boolean h2Retry = false;
    private boolean h2Fallback = false;
    private boolean h2Pending = false;
    private boolean h2Downgraded = false;

    /**防止异常一直重试**/
    private int attemptCount = 0;

    /** The maximum retry count. */
    private int maxRetryCount = 0;

    /** Backoff multiplier for the policy. */
    private float backoffMultiplier = 0.5f;

    /**
     * Constructs a new retry policy.
     */
    public RetryPolicy() {
        // For example, with defaultConnectTimeout at 0 the connect timeout starts at 6000 ms; with
        // it at 8000 it starts at 8000.
        this.connectTimeout = defaultConnectTimeout > 0 ? defaultConnectTimeout : 6000;
        this.readTimeout = defaultReadTimeout > 0 ? defaultReadTimeout : 6000;
        this.socketTimeout = defaultSocketTimeout > 0 ? defaultSocketTimeout : 6000;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public void setH2Fallback(boolean h2Fallback) {
        this.h2Fallback = h2Fallback;
    }

    public void setServerRetry(boolean serverRetry) {
        this.serverRetry = serverRetry;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public void setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
    }

    public void setSslFirstTry(boolean sslFirstTry) {
        this.sslFirstTry = sslFirstTry;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;
    }

    public void setDnsRetryNeeded(boolean dnsRetryNeeded) {
        this.dnsRetryNeeded = dnsRetryNeeded;
    }

    /**
     * Returns the current connect timeoutMs.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Returns the forced retry count.
     */
    public int getForcedRetryCount() {
        return forcedRetryCount;
    }

    /**
     * Returns the current read timeout.
     */
    public int getReadTimeout() {
        return readTimeout;
    }

    /**
     * Returns the current retry count.
     */
    public int getCurrentRetry() {
        return currentRetry;
    }

    /**
     * Returns the current socket timeout.
     */
    public int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Returns the current max retry count.
     */
    public int getMaxRetryCount() {
        return maxRetryCount;
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // With maxRetryCount 2, counts 1 and 2 still allow a retry. The third counted call, at 3,
        // reaches the exhaustion handling.
        return currentRetry <= maxRetryCount;
    }

    public boolean isForcedRetry() {
        return forcedRetryCount > 0;
    }

    public boolean isSslFallbackFailed() {
        return sslFallbackFailed;
    }

    public boolean isNetworkFallback() {
        return networkFallback;
    }

    public boolean isExhausted() {
        return exhausted;
    }

    public boolean isH2Downgraded() {
        return h2Downgraded;
    }

    public boolean isH2Fallback() {
        return h2Fallback;
    }

    public boolean isServerRetry() {
        return serverRetry;
    }

    public boolean isSslFallback() {
        return sslFallback;
    }

    public boolean isDefaultPolicy() {
        // A timeout counts as default if it equals the static default or 6000. For example, after
        // one backoff 6000 becomes 9000 and this returns false. The retry counter and the
        // downgrade flags are not checked.
        if ((connectTimeout == defaultConnectTimeout || connectTimeout == 6000)
                && (readTimeout == defaultReadTimeout || readTimeout == 6000)
                && (socketTimeout == defaultSocketTimeout || socketTimeout == 6000)) {
            if (forcedRetryCount == 0 && !sslFallback && !sslFallbackFailed && !networkFallback && !exhausted && !dnsRetryNeeded && !h2Fallback && !serverRetry) {
                return true;
            }
        }
        return false;
    }

    public boolean isSslDowngraded() {
        return sslDowngraded;
    }

    public boolean isFallbackEnabled() {
        return fallbackEnabled;
    }

    public boolean isDnsRetryNeeded() {
        return dnsRetryNeeded;
    }

    /**
     * Prepares for the next retry by applying a backoff to the timeoutMs.
     *
     * @param error The error of the last attempt.
     */
    public void retry(Request2 request, RequestError error) throws RequestError {
        // Every call counts, including those that return early through a fallback branch, so the
        // tenth call always throws. Debug builds wrap the error in a RuntimeException naming the
        // URL; other builds rethrow the RequestError.
        attemptCount++;
        if (attemptCount >= 10) {
            if (Logger.DEBUG) {
				String url = request.getUrlString();
				int polier = getMaxRetryCount();
                throw new RuntimeException("Too many retry for " + url + ", biz set time = " + polier, error);
            } else {
                throw error;
            }
        }

        // Each branch in this block returns after arming one fallback, so timeouts and counters
        // stay unchanged. A branch whose condition fails falls through to the generic handling
        // below.
        if (error.getCause() != null) {
            if (error.getCause() instanceof SSLException) {
                // The first SSL failure arms sslFallback. A later SSL failure clears the fallback
                // and marks it failed only when both sslFallback and sslDowngraded are set.
                if (sslFirstTry) {
                    sslFirstTry = false;
                    sslFallback = true;
                    return;
                } else if (sslFallback && sslDowngraded) {
                    sslFallback = false;
                    sslDowngraded = false;
                    sslFallbackFailed = true;
                    return;
                }
            } else if (NetworkUtils.isConnectionError(error.getCause())) {
                if (h2FirstRetry) {
                    h2FirstRetry = false;
                    networkFallback = true;
                    return;
                } else if (h2Pending) {
                    // The downgrade applies only when the stats record "h2"; otherwise control
                    // falls through to the next checks.
                    if (request.getStats() != null && "h2".equals(request.getStats().protocol)) {
                        h2Pending = false;
                        h2Downgraded = true;
                        request.setProtocolPolicy(1);
                        return;
                    }
                }
            }

            // Also reached when the block above fell through on a connection error.
            if (NetworkUtils.isConnectionError(error.getCause())) {
                if (h2RetryState == 2) {
                    h2RetryState = 0;
                    forcedRetryCount = 2;
                    return;
                } else if (h2Retry) {
                    if (request.getStats() != null && "h2".equals(request.getStats().protocol)) {
                        h2Retry = false;
                        h2Fallback = true;
                        return;
                    }
                }
            }
        }

        // Server-directed retries reset the timeouts to 6000 instead of growing them and skip the
        // attempt check. With a limit of 2, counts 0 and 1 retry and the third call throws.
        if (retryEnabled && (error instanceof HttpStatusError)) {
            if (((HttpStatusError) error).getRetryLimit() <= serverRetryCount) {
                throw error;
            }
            serverRetry = true;
            serverRetryCount++;
            // Reset connect, read and socket timeouts to the default.
            connectTimeout = 6000;
            readTimeout = 6000;
            socketTimeout = 6000;
            currentRetry++;
            return;
        }

        currentRetry++;
        // The float product is narrowed back to int. With multiplier 0.5, 6000 becomes 9000, then
        // 13500.
        connectTimeout += connectTimeout * backoffMultiplier;
        readTimeout += readTimeout * backoffMultiplier;
        socketTimeout += socketTimeout * backoffMultiplier;
        if (!hasAttemptRemaining()) {

            // Out of attempts, the error is rethrown unless retries are enabled with no HTTP/2
            // state. Even then, only a connection-error cause, or a non-HttpStatusError response
            // with status 400 or higher, gets one final pass with reset timeouts.
            if (h2RetryState != 0 || !retryEnabled) {
                throw error;
            } else if (!((error.getCause() != null && NetworkUtils.isConnectionError(error.getCause()))
                    || (error.getNetworkResponse() != null && !(error instanceof HttpStatusError) && error.getNetworkResponse().statusCode >= 400))) {
                throw error;
            }

            exhausted = true;
            retryEnabled = false;
            connectTimeout = 6000;
            readTimeout = 6000;
            socketTimeout = 6000;
            return;
        }

        // Applied after the backoff and counter increment above, and it returns before the DNS
        // check.
        if (h2RetryState == 1 && NetworkUtils.isConnectionError(error.getCause())) {
            h2RetryState = 0;
            forcedRetryCount = 1;
            return;
        }

        // Only sets the flag; the backoff already applied still stands.
        if (request.getStats() != null && (request.getStats().dnsType == 2
                || request.getStats().dnsType == 5
                || request.getStats().dnsType == 4)) {
            dnsRetryNeeded = true;
        }
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setForcedRetryCount(int forcedRetryCount) {
        // A positive count makes isForcedRetry true and isDefaultPolicy false.
        this.forcedRetryCount = forcedRetryCount;
    }

    public void setSslFallbackFailed(boolean sslFallbackFailed) {
        this.sslFallbackFailed = sslFallbackFailed;
    }

    public void setNetworkFallback(boolean networkFallback) {
        this.networkFallback = networkFallback;
    }

    public void setH2Downgraded(boolean h2Downgraded) {
        this.h2Downgraded = h2Downgraded;
    }

    public void setSslFallback(boolean sslFallback) {
        this.sslFallback = sslFallback;
    }
}
