/*
 * Turns the result of one publish request into a QoS report plus a call to the caller's
 * PublishCallback. Duration is measured from the start time captured when the request was sent. A
 * response counts as success only when its code is "A00000" and it has a data object; any other
 * response, or a thrown error, takes the failure path.
 */
package com.iqiyi.muses.publish;

import com.iqiyi.muses.publish.convert.BackgroundExecutor;
import com.iqiyi.muses.publish.data.entity.PublishParams;
import com.iqiyi.muses.publish.datahelper.cache.PublishRequester;
import com.iqiyi.muses.statistics.MusesStats;

import app.draft.MusesDraftManager;

import org.json.JSONObject;

class PublishCallbackImpl implements PublishRequester.Callback{
    final PublishManager manager;
    final long startTime;
    final String templateId;
    final PublishParams params;
    final PublishManager.PublishCallback listener;

    PublishCallbackImpl(PublishManager manager, long startTime, String templateId, PublishParams params, PublishManager.PublishCallback listener) {
        this.manager = manager;
        this.startTime = startTime;
        this.templateId = templateId;
        this.params = params;
        this.listener = listener;
    }

    private void reportFailure(JSONObject response, String msg) {
        // A transport error has no response and reports code "0". A response with no "code" field
        // gives optString's empty string.
        final String code = response != null ? response.optString("code") : "0";
        final long duration = System.currentTimeMillis() - startTime;

        MusesStats.INSTANCE.getQosReporter().sendQos(false, templateId, params.businessType, duration, code, msg);
        if (listener != null) listener.onFailure(response, msg);
    }

    private void reportSuccess(JSONObject response) {
        final String code = "0";
        final long duration = System.currentTimeMillis() - startTime;

        MusesStats.INSTANCE.getQosReporter().sendQos(true, templateId, params.businessType, duration, code, "");
        // Statistics and draft deletion run on BackgroundExecutor, so listener.onSuccess below may
        // fire before the draft is gone.
        BackgroundExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                manager.reportStatistics(params, listener);
                // clean draft
                MusesDraftManager.INSTANCE.deleteDraftById(params.draftId);
            }
        });
        if (listener != null) listener.onSuccess(response);
    }

    @Override
    public void onSuccess(JSONObject jsonObject) {
        manager.log("publish.onResponse: " + jsonObject);
        // opt returns the raw value, so only a code equal to the string "A00000" passes, and the
        // data object must also be present.
        if ("A00000".equals(jsonObject.opt("code")) && jsonObject.optJSONObject("data") != null) {
            reportSuccess(jsonObject);
        } else {
            reportFailure(jsonObject, "publishVideo failed: " + jsonObject.optString("code") + ", " + jsonObject.optString("msg"));
        }
    }

    @Override
    public void onError(Throwable throwable) {
        manager.log("publish.onErrorResponse: " + throwable);
        // The listener gets a null response here, and msg is null when the throwable has no
        // message.
        reportFailure(null, throwable.getMessage());
    }
}
