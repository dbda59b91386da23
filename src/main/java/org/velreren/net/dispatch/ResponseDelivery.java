/*
 * Routes a parsed response or an error to the request's callbacks on a thread chosen per request:
 * inline on the caller, on the request's own Looper, or on the main thread. postError wraps the
 * error in a failed Response2, and postResponseWithCallback marks the request finished; both then
 * go through dispatch, which wraps the work in a DeliveryRunnable. That runnable checks
 * cancellation and applies the optional parser's success test. It then calls deliverResponse or
 * deliverError, finishes non-intermediate requests, runs the optional callback and reports
 * metrics.
 */
package org.velreren.net.dispatch;

import android.os.Handler;
import android.os.Looper;

import org.velreren.net.HttpManager;
import org.velreren.net.Logger;
import org.velreren.net.Request2;
import org.velreren.net.Response2;
import org.velreren.net.exception.RequestError;
import org.velreren.net.monitor.RequestMonitor;
import org.velreren.net.response.NetworkResponse;

import java.util.concurrent.Executor;

/**
 * Delivers responses and error to the ui thread.
 *
 */
public class ResponseDelivery {
    /** Used to post responses to. */
    private final Executor mainExecutor;

    /**
     * Creates a new response delivery interface.
     * @param mainHandler {@link Handler} to post responses on
     */
    public ResponseDelivery(final Handler mainHandler) {
        // Make an Executor that just wraps the handler.
        mainExecutor = new Executor() {
            @Override
            public void execute(Runnable command) {
                // Commands are always posted, never run inline, so they run later on the main
                // thread in the order they were posted.
                mainHandler.post(command);
            }
        };
    }

    /**
     * The branches are tried in order: no-cache, then a Looper other than the main one, then the
     * default. For example, a request on a live background Looper is posted to that Looper when
     * the cache is enabled. When the cache is disabled, it runs inline on the current thread.
     */
    private void dispatch(Request2<?> request, final Response2<?> response, Runnable runnable) {

        // Runs on the calling worker thread, so the callbacks for these requests are not on the
        // main thread.
        if (request.isNoCache()) {//无缓存的加载 直接回调
            Logger.trace("deliverResult isCallBackOnWorkThread, seq = %d", request.getSequence());
            new DeliveryRunnable(request, response, runnable).run();
        } else if (request.getLooper() != null && request.getLooper() != Looper.getMainLooper()) {//有指定线程要求
            // A message posted to a Looper whose thread has died would not run. So the response is
            // replaced by an error that keeps the original status code, and it goes to the main
            // thread.
            if (request.getLooper().getThread().isAlive()) {
                if (HttpManager.getInstance().isCacheEnabled()) {//有缓存的有线程要求的加载
                    Logger.trace("deliverResult isCallbackOnSendThread, seq = %d", request.getSequence());
                    new Handler(request.getLooper()).post(new DeliveryRunnable(request, response, runnable));
                } else {//无缓存的有线程要求的加载
                    Logger.trace("deliverResult seqThread dead, seq = %d", request.getSequence());
                    new DeliveryRunnable(request, response, runnable).run();
                }
            } else {
                Logger.trace("deliverResult seqThread dead, to UI thread, seq = %d", request.getSequence());
                Response2<?> r = Response2.fromError(new RequestError("request thread is dead and cannot deliver normal response to a dead thread"), response.statusCode);
                // Setting the code before posting means DeliveryRunnable's zero check leaves it
                // alone.
                request.setErrorCode(80020401);
                mainExecutor.execute(new DeliveryRunnable(request, r, runnable));
            }
        } else {
            // Input-stream responses are delivered inline on the worker thread, not posted to the
            // main thread.
            if (request.isInputStreamType()) {
                new DeliveryRunnable(request, response, runnable).run();
            } else {
                Logger.trace("deliverResult to UI thread, seq = %d", request.getSequence());
                mainExecutor.execute(new DeliveryRunnable(request, response, runnable));
            }
        }

    }

    public void postError(Request2<?> request, RequestError error) {
        request.log("post-error");
        NetworkResponse networkResponse = error.networkResponse;
        // The status code comes from the error's network response, or is -1 when there is none.
        Response2 r =  Response2.fromError(error, networkResponse != null ? networkResponse.statusCode : -1);
        dispatch(request, r, null);
    }

    public void postResponse(Request2<?> request, Response2<?> response) {
        postResponseWithCallback(request, response, null);
    }

    /**
     * A Runnable used for delivering network responses to a listener on the
     * main thread.
     */
    @SuppressWarnings("rawtypes")
    private class DeliveryRunnable implements Runnable {
        private final Request2 request;
        private final Response2 response;
        private final Runnable callback;

        public DeliveryRunnable(Request2 request, Response2 response, Runnable runnable) {
            this.request = request;
            this.response = response;
            this.callback = runnable;
        }

        @Override
        public void run() {
            RequestMonitor monitor = request.getMonitor();
            // Recorded before the cancellation check. A cancelled delivery returns early, so it
            // never reaches markDeliveryEnd or the metrics report.
            monitor.markDeliveryStart();

            // If this request has canceled, finish it and don't deliver.
            if (request.isCanceled()) {
                request.finish("canceled-at-delivery");
                return;
            }

            // Deliver a normal response or error, depending.
            if (response.isSuccess()) {
                boolean isSuccess = true;
                // A successful response is turned into an error only when a response parser is set
                // and rejects the result. With no parser, it counts as success.
                if (request.getResponseParser() != null && !request.getResponseParser().isSuccessData(response.result)) {
                    isSuccess = false;
                }

                if (!isSuccess) {
                    // The error carries a NetworkResponse with a null body.
                    RequestError error = new RequestError(new NetworkResponse((byte[])null), "is SuccessData false!");
                    request.setErrorCode(80020201);
                    request.deliverError(error);
                    monitor.markError(error);
                } else {
                    request.deliverResponse(response);
                    monitor.markSuccess();
                }
            } else {
                // A code set earlier, such as by dispatch's dead-thread branch, is kept; the
                // default is applied only when the code is still zero.
                if (request.getErrorCode() == 0) {
                    request.setErrorCode(80010001);
                }

                request.deliverError(response.error);
                monitor.markError(response.error);
            }

            // Intermediate responses leave the request open for a later final delivery. Only a
            // final one calls finish.
            if (response.intermediate) {
                request.log("intermediate-response");
            } else {
                request.finish("done");
            }

            // If we have been provided a post-delivery runnable, run it.
            if (callback != null) {
                // The callback runs after finish, so it sees the request already finished for
                // final responses.
                callback.run();
            }

            monitor.markDeliveryEnd();

            //上报请求统计数据
            if (request.getParser() != null) {
                // Metrics are reported only when getParser is non-null, and only after delivery
                // end is marked.
                request.getParser().report(request.buildMetrics());
            }
        }
    }

    public void postResponseWithCallback(Request2<?> request, Response2<?> response, Runnable runnable) {
        // Marks the request finished before dispatch picks a thread, so it is marked even if
        // delivery is later posted.
        request.markFinished();
        if (response != null) {
            request.log("postResponse from cache:" + response.cached);
        }
        dispatch(request, response, runnable);
    }

}
