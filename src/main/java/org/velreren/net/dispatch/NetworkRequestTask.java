/*
 * Runs one request on a worker thread. It skips the request if already cancelled, tags the
 * thread's traffic, gets a raw response from the NetworkExecutor and has the request parse it,
 * then hands the result or an error to ResponseDelivery. A RequestError from the earlier steps
 * gets the elapsed time and passes through the request's notifyError hook before posting. Any
 * other exception is logged, reported with ErrorReporter and wrapped in a new RequestError.
 */
package org.velreren.net.dispatch;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;

import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.Response2;
import org.velreren.net.exception.ErrorReporter;
import org.velreren.net.exception.RequestError;
import org.velreren.net.response.NetworkResponse;

/**
 * Provide a runnable to perform a request. It forwards the request to {@link NetworkExecutor}
 * to get a network response, then the response is parsed by the request.
 * The parsed response or the error is passed to {@link ResponseDelivery} to deliver it.
 * If the given request is cancelled, no response will be delivered.
 */
public class NetworkRequestTask implements Runnable {

    /**
     * Does the HTTP exchange; a RequestError it raises reaches run()'s first catch rather than the
     * generic one.
     */
    private final NetworkExecutor performer;
    private final ResponseDelivery delivery;
    private Request2<?> request;

    public NetworkRequestTask(Request2<?> request, NetworkExecutor performer, ResponseDelivery delivery) {
        this.request = request;
        this.performer = performer;
        this.delivery = delivery;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void applyTrafficTag(Request2<?> request) {
        // TrafficStats.setThreadStatsTag exists from API 14. The tag is per thread, so it labels
        // every socket this worker opens until it is changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TrafficStats.setThreadStatsTag(request.getHostHash());
        }
    }

    /**
     * The error returned by notifyError, not the one passed in, is what gets posted.
     */
    private void handleError(Request2<?> request, RequestError error) {
        error = request.notifyError(error);

        delivery.postError(request, error);
    }

    /**
     * Parse failures are wrapped and posted here without an elapsed time, unlike the error paths
     * in run().
     */
    private void processResponse(Request2<?> request, NetworkResponse networkResponse) {
        try {
            Response2<?> response = request.parseNetworkResponse(networkResponse);
            request.log("pingback-parse-complete");
            request.markFinished();
            delivery.postResponse(request, response);
        } catch (Exception e) {
            Logger.e(e, "request url=%s,\nUnhandled exception %s", request.getUrlString(), e.toString());
            ErrorReporter.report(request, networkResponse, e);
            RequestError volleyError = new RequestError(e);
            delivery.postError(request, volleyError);
        }
    }

    @Override
    public void run() {
        try {
            // A SecurityException is tolerated and only printed when Logger.DEBUG is set.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        } catch (SecurityException e) {
            if (Logger.DEBUG) {
                e.printStackTrace();
            }
        }

        // Elapsed times on errors count from here. For example, a start at 1000 ms and a failure
        // at 1350 ms gives 350.
        long startTimeMs = SystemClock.elapsedRealtime();

        // Declared outside the try so the generic catch can pass it to ErrorReporter; it is still
        // null if performRequest threw.
        NetworkResponse networkResponse = null;
        try {
            request.log("pingback-queue-take");

            // If the request was cancelled already, do not perform the
            // network request.
            if (request.isCanceled()) {
                // A cancelled request is finished without any network call or delivery.
                request.finish("pingback-discard-cancelled");
                return;
            }

            applyTrafficTag(request);

            networkResponse = performer.performRequest(request);
            request.log("pingback-http-complete");
            processResponse(request, networkResponse);
        } catch (RequestError volleyError) {
            volleyError.setElapsedTime(SystemClock.elapsedRealtime() - startTimeMs);
            handleError(request, volleyError);
        } catch (Exception e) {

            Logger.e(e, "request url=%s,\nUnhandled exception %s", request.getUrlString(), e.toString());
            ErrorReporter.report(request, networkResponse, e);
            RequestError volleyError = new RequestError(e);
            volleyError.setElapsedTime(SystemClock.elapsedRealtime() - startTimeMs);
            delivery.postError(request, volleyError);
        }
    }
}
