/*
 * Uploads an avatar image file to the passport head-picture endpoint, pulls the picture URL out of
 * the JSON reply and reports the outcome to a Handler set through setMessageHandler. Success
 * arrives as message what 1 with the URL as obj, and failure as what 2. In picture mode the URL is
 * first passed to AccountApi.uploadPicture, and success is reported only after that call succeeds.
 * Results reach the caller only through the handler, so it should be set before an upload
 * finishes.
 */
package com.iqiyi.pexui.editinfo;

import android.os.Handler;
import android.os.Message;

import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.StringUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.extraapi.AccountApi;

public class AvatarUploader {
    /**
     * Receives results: what 1 carries the picture URL as obj; what 2 means failure, with obj
     * holding the error or left unset.
     */
    private Handler messageHandler = null;

    /**
     * Second step of picture mode: registers the uploaded URL through AccountApi and only then
     * reports success with the same URL; a failure passes the error object along as the message
     * obj.
     */
    private void uploadPicture(final String picUrl) {
        AccountApi.uploadPicture(picUrl, new ResponseCallback<Void>() {
            @Override
            public void onSuccess2(Void data) {
                messageHandler.obtainMessage(1, picUrl).sendToTarget();
            }

            @Override
            public void onFailure(Object error) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = error;
                messageHandler.sendMessage(message);
            }
        });
    }

    /**
     * Returns data.picurl only when the top-level code is exactly "A00000" and data is an object
     * holding picurl. For example {"code":"A00000","data":{"picurl":"x"}} gives "x", a code of
     * "P00001" gives null, and null, empty or unparseable input also gives null.
     */
    public static String parsePicUrl(String result) {
        try {
            if (result != null && !StringUtils.isEmpty(result)) {
                JSONObject picJson = new JSONObject(result);
                if (picJson.has("code") && "A00000".equals(picJson.optString("code"))) {
                    if (picJson.has("data")) {
                        JSONObject data = picJson.optJSONObject("data");
                        if (data != null && data.has("picurl")) {
                            return data.optString("picurl");
                        }
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils2.errorFormatted("AvatarUploadThread-->", "parsePic:%s", e.getMessage());
        }
        return null;
    }

    public static void postAvatarRequest(String path, String authCookie,
                                         ResponseCallback<JSONObject> callback) {
        // The icon field is a File built from path, so the file is sent with the form; agenttype
        // and ptid fall back through safeString when the config has no value.
        HashMap<String, Object> fields = new HashMap<>();
        fields.put("icon", new File(path));
        fields.put("authcookie", authCookie);
        fields.put("agenttype", StringUtils.safeString(PassportFacade.getPassportConfig().getAgentType()));
        fields.put("ptid", StringUtils.safeString(PassportFacade.getPassportConfig().getPtid()));
        fields.put("resultType", "json");
        HttpRequest request = HttpRequest.create(JSONObject.class)
                .setMethod(1)
                .setUrl("https://avatar-upload.example/passport_headpic_upload")
                .setExtras(fields)
                .setCallback(callback);
        // Sent asynchronously; the callback receives the reply already parsed as a JSONObject.
        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    public void uploadAvatar(String imagePath, String authcookie) {
        uploadAvatarWithMode(imagePath, true, authcookie);
    }

    /**
     * viaPicture decides whether a found URL goes through uploadPicture first or is reported
     * straight away.
     */
    public void uploadAvatarWithMode(String imagePath, final boolean viaPicture, String authcookie) {
        postAvatarRequest(imagePath, authcookie, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject object) {
                if (object != null) {
                    // The object is turned back into text so the string-based parser can be
                    // reused.
                    String picUrl = parsePicUrl(object.toString());
                    // With no handler set, a successful reply is dropped and nothing is reported.
                    if (messageHandler != null) {
                        if (!StringUtils.isEmpty(picUrl)) {
                            if (viaPicture) {
                                uploadPicture(picUrl);
                            } else {
                                messageHandler.obtainMessage(1, picUrl).sendToTarget();
                            }
                        } else {
                            //图片地址为空,失败
                            messageHandler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    // A null reply body is handled the same way as a request failure.
                    onFailure(null);
                }
            }

            @Override
            public void onFailure(Object error) {
                messageHandler.sendEmptyMessage(2);
            }
        });
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }
}
