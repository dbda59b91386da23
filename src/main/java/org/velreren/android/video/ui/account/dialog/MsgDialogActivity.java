/*
 * Turns a push message passed in the body extra into a dialog, or into nothing. The body is parsed
 * and dispatched by its biz_sub_id. Sub id 156 first checks the login status and shows the offline
 * dialog only when that check fails or hits a network error, and sub id 177 shows a
 * primary-device-change dialog. The activity has no UI of its own: empty or unparsable bodies,
 * unknown sub ids and a logged-in user all end in finish(), and the close or confirm button of
 * each dialog finishes it too.
 */
package org.velreren.android.video.ui.account.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.pui.dialog.OfflineDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.basecore.widget.dialog.ConfirmDialog;

/**
 * 接收推送消息后，弹出离线弹窗或主设备变更弹窗
 */
public class MsgDialogActivity extends FragmentActivity {
    private static final String TAG = "MsgDialogActivity--->";

    // 判断用户是否登录，未登录或网络错误时显示离线弹窗
    private void checkLoginState(final JSONObject data) {
        // Failure and network error are handled the same way, both building the offline dialog
        // from the fields of data. Success means the user is still logged in, so the push is
        // dropped.
        PassportLoginManager.getInstance().checkLoginStatus(new LoginCallback() {
            @Override
            public void onFailure(String code, String reason) {
                LogUtils2.debug(TAG, "user is logout, show the offline dialog : " + data.toString());
                showOfflineDialog(JsonUtils.readString(data, "msg"), JsonUtils.readString(data, "msg_highlight"),
                        JsonUtils.readString(data, "sub_msg"), JsonUtils.readString(data, "link_url"), JsonUtils.readInt(data, "msg_type"));
            }

            @Override
            public void onNetworkError() {
                LogUtils2.debug(TAG, "network is error , show the offline dialog : " + data.toString());
                showOfflineDialog(JsonUtils.readString(data, "msg"), JsonUtils.readString(data, "msg_highlight"),
                        JsonUtils.readString(data, "sub_msg"), JsonUtils.readString(data, "link_url"), JsonUtils.readInt(data, "msg_type"));
            }

            @Override
            public void onSuccess() {
                LogUtils2.debug(TAG, "user is login, give up the push offline msg : " + data.toString());
                finish();
            }
        });
    }

    private void showDeviceChangeDialog(String message) {
        ConfirmDialog.ConfirmDialogBuilder dialog = new ConfirmDialog.ConfirmDialogBuilder(this);
        // The dialog is not cancelable, so its single confirm button is the only way out, and that
        // button both dismisses the dialog and finishes the activity.
        dialog.setTitle(R.string.psdk_primary_device_change).setMessage(
                message).setPositiveButton(R.string.psdk_multieditinfo_exit_y, new DialogInterface.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                SensorsDataAutoTrackHelper.trackDialog(dialog, which);
            }
        }).setCancelable(false).show();
        // Sent right after the dialog is shown, not when the button is pressed.
        com.iqiyi.psdk.base.util.Pingback2.sendSimplePingback("devmng-mainupd");
    }

    // 按 biz_sub_id 分发处理
    private void dispatchBizSubId(int biz_sub_id, JSONObject data) {
        // For example, 156 goes to the login check and 177 goes to the device-change dialog with
        // the msg of data. Any other value just finishes.
        switch (biz_sub_id) {
            case 156:
                checkLoginState(data);
                break;
            case 177:
                showDeviceChangeDialog(JsonUtils.readString(data, "msg"));
                break;
            default:
                LogUtils2.debug(TAG, "sub_id is not match ,so finish");
                finish();
                break;
        }
    }

    // 业务数据需从两层 biz_params 中取出
    private void parseBody(String body) {
        try {
            JSONObject jso = new JSONObject(body);
            // The expected shape is {"biz_params": {"biz_sub_id": 156, "biz_params": {...}}}. The
            // sub id is read from the outer biz_params object and the dialog fields from the inner
            // one. Without the outer object the activity finishes.
            JSONObject jsonObject = JsonUtils.readObject(jso, "biz_params");
            if (jsonObject != null) {
               JSONObject data = JsonUtils.readObject(jsonObject, "biz_params");
                int sub_id = JsonUtils.readInt(jsonObject, "biz_sub_id");
                dispatchBizSubId(sub_id, data);
            } else {
                finish();
            }
        } catch (JSONException e) {
            // Malformed JSON also ends the activity, and the parser message is logged.
            finish();
            LogUtils2.log(TAG, e.getMessage());
        }
    }

    private void showOfflineDialog(String msg, String msg_highlight, String sub_msg, String link_url, int msg_type) {
        OfflineDialog dialog = new OfflineDialog();
        // The fields are passed as fragment arguments under the same key names they have in the
        // push data.
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        bundle.putString("msg_highlight", msg_highlight);
        bundle.putString("sub_msg", sub_msg);
        bundle.putString("link_url", link_url);
        bundle.putInt("msg_type", msg_type);
        dialog.setArguments(bundle);
        dialog.show(getSupportFragmentManager(), "OfflineDialog");
        // Closing the offline dialog is what ends this activity on the 156 path.
        dialog.setCloseListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // 不显示activity跳转动画效果
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String body = StringUtils.getStringExtraSafe(getIntent(), "body");
        // Without a body there is nothing to parse or dispatch.
        if (TextUtils.isEmpty(body)) {
            finish();
            return;
        }
        parseBody(body);
        LogUtils2.debug(TAG, "push msg body is : " + body);
    }
}
