/*
 * Runs an account-merge step after a login is rejected with error code P02040. tryStartMerge opens
 * a web page for the session's SportMergeBean, with request code 7000. handleMergeResult copies
 * the page's auth code, service id, phone number and area code back into that bean, then requests
 * auth cookies through the passport API. On success it finishes the activity; on failure it shows
 * an error. Both methods read UserSession's merge bean, which tryStartMerge dereferences without a
 * null check, so the bean must exist before P02040 is handled.
 */
package app.merge;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.passportsdk.login2.LoginCallback;
import com.iqiyi.passportsdk.utils.AppSourceUtils;
import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.iface.PassportApiHelper;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import account.ui.helper.PbUiHelper;

import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;

public class SportMergeHelper {

    public static String buildMergeUrl(SportMergeBean data, int loginType) {

        // Tells the page whether it is running inside the sport app.
        String from = AppSourceUtils.isSportApp() ? "sportApp" : "app";
        String mergeToken = data.mergeConfirmToken;
        int mergeType = data.mergeConfirmType;

        String phone = data.cellPhoneNum;
        // Prefers the server-supplied phone number and falls back to a masked form of the number
        // the user typed.
        if (StringUtils.isEmpty(phone)) {
            phone = PbUiHelper.maskWithDefault("", data.userEnterPhoneNum);
        }
        String area = data.areaCode;
        // The area code follows the same fallback, from the server value to the user-entered one.
        if (StringUtils.isEmpty(area)) {
            area = data.userEnterAreaCode;
        }
        // The area is cleared when no phone is available, so the page never receives an area code
        // without a number.
        area = StringUtils.isEmpty(phone) ? "" : area;

        return formatMergeUrl(from,mergeToken,mergeType,loginType,phone,area);
    }

    private static String formatMergeUrl(String from, String mergeToken,int mergeType,
                                         int loginType,String phone,String area) {

        return "https://www.video.example/common/mergeConfirm.html?from=" + from+"&mergeToken=" + mergeToken +
                "&type=" + mergeType + "&loginType=" + loginType+"&phone="+phone+"&area="+area;
    }

    public static boolean tryStartMerge(PBActivity activity, Fragment fragment,
                                        String errorCode, int loginType) {

        // Only P02040 starts the merge; any other code returns false and leaves the error to the
        // caller. The bean's loginType is updated before the URL is built.
        if ("P02040".equals(errorCode)) {
            SportMergeBean mergeBean = UserSession.getInstance().getMergeBean();
            mergeBean.loginType = loginType;
            // The page's result comes back with request code 7000 and is expected to be passed to
            // handleMergeResult.
            PWebViewActivity.startForResult(activity,fragment,
                    buildMergeUrl(mergeBean,loginType),
                    7000,
                    45
            );
            return true;
        }
        return false;
    }


    public static void handleMergeResult(final PBActivity activity, int resultCode, Intent intent) {

        // A cancelled or failed page leaves the session bean untouched and shows no message.
        if (resultCode != Activity.RESULT_OK) {
            LogUtils2.log("PsdkSportMergeHelper: ", "result code is not ok ,so return");
            return;
        }
        String authCode = StringUtils.getStringExtraSafe(intent, "authCode");
        // serviceId defaults to 1 when the extra is missing.
        int serviceId = StringUtils.getIntExtraSafe(intent,
                "serviceId", 1);
        String phoneNum = StringUtils.getStringExtraSafe(intent,"phoneNumber");
        String areaCode = StringUtils.getStringExtraSafe(intent,"areaCode");
        LogUtils2.log("PsdkSportMergeHelper: ","parseTokenAndMergeLogin phoneNum is : "+phoneNum + " areaCode is : "+ areaCode);
        UserSession userSession = UserSession.getInstance();
        SportMergeBean sportMergeBean = userSession.getMergeBean();
        if (sportMergeBean != null) {
            sportMergeBean.authCode = authCode;
            sportMergeBean.serviceId = serviceId;
            // Values already held are kept, and page values only fill blanks. The area code is
            // written to userEnterAreaCode when the server-side areaCode is empty.
            if (StringUtils.isEmpty(sportMergeBean.userEnterPhoneNum)) {
                sportMergeBean.userEnterPhoneNum = phoneNum;
            }
            if (StringUtils.isEmpty(sportMergeBean.areaCode)) {
                sportMergeBean.userEnterAreaCode = areaCode;
            }
        }

        // The loading indicator is dismissed in each of the three callback outcomes below.
        activity.showLoadingDefault(null);
        PassportApiHelper.sportMergeGetAuthCookie(new LoginCallback() {

            @Override
            public void onNetworkError() {
                activity.dismissLoading();
                ToastUtils.showToast(activity, R.string.psdk_net_err);
            }

            @Override
            public void onFailure(String url, String errorInfo) {
                activity.dismissLoading();
                DialogHelper.showErrorDialog(activity, errorInfo, null);
            }

            @Override
            public void onSuccess() {
                activity.dismissLoading();
                // On success the whole activity closes.
                activity.finish();
            }
        });
    }
}
