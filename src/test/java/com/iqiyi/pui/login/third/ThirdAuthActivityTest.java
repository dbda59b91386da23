/*
 * Drives the QQ auth Activity through Robolectric. Each test installs a recording VerifyCallback
 * on the shared login holder, starts the Activity, takes the login request it launched for a
 * result, and feeds back a reply. An OK reply with openid and access_token reaches onVerified, a
 * cancelled reply reaches onCancel, and an OK reply carrying an error reaches onFailed. The
 * success and cancel cases also check that the Activity is finishing.
 */
package com.iqiyi.pui.login.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ThirdAuthActivityTest {

    /**
     * Keeps the last outcome of each kind; a failure is stored as code and message joined by a
     * colon, so onFailed("-4", "authorization failed") reads "-4:authorization failed".
     */
    private static class Recorder implements VerifyCallback {
        String token;
        String openId;
        String failure;
        boolean cancelled;

        @Override
        public void onVerified(String accessToken, String openId) {
            this.token = accessToken;
            this.openId = openId;
        }

        @Override
        public void onFailed(String code, String message) {
            failure = code + ":" + message;
        }

        @Override
        public void onCancel() {
            cancelled = true;
        }
    }

    private QQAuthActivity startQq(Recorder recorder) {
        // Set before the Activity is built so the holder already has this recorder when the reply
        // arrives; each call replaces the previous listener.
        ThirdLoginHolder.getInstance().listener = recorder;
        return Robolectric.buildActivity(QQAuthActivity.class).setup().get();
    }

    @Test
    public void qqAnswerReachesTheWaitingLogin() {
        Recorder recorder = new Recorder();
        QQAuthActivity activity = startQq(recorder);
        // setup() has already launched the QQ login, so the request is waiting on the shadow with
        // no further steps.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Tencent.LOGIN_ACTION, request.intent.getAction());
        assertEquals(11101, request.requestCode);

        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("openid", "OPEN-7").putExtra("access_token", "TOKEN-7"));

        assertEquals("TOKEN-7", recorder.token);
        assertEquals("OPEN-7", recorder.openId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void qqCancelAndRefusalEndTheLoginWithoutAToken() {
        Recorder cancelled = new Recorder();
        QQAuthActivity first = startQq(cancelled);
        // A cancelled reply carries no data Intent, so null is passed as the result data.
        shadowOf(first).receiveResult(shadowOf(first).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.cancelled);
        assertNull(cancelled.token);
        assertTrue(first.isFinishing());

        Recorder refused = new Recorder();
        QQAuthActivity second = startQq(refused);
        // RESULT_OK alone is not success: an "error" extra with no token turns the reply into a
        // failure.
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("error", "denied"));
        assertEquals("-4:authorization failed", refused.failure);
        assertNull(refused.token);
    }
}
