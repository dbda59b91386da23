/*
 * Base for the edit steps. It keeps the host activity, cast in onAttach, and supplies saveInfo,
 * where an empty argument means that field is not changed. saveInfo shows a loading message and
 * sends the update through AccountApi.updateInfo. On "success" it dismisses the loading view with
 * a toast whose dismiss callback can call the subclass's onInfoSaved, and it writes the sent
 * fields into a copy of the current user. Other results appear as an error dialog or a failure
 * toast. The lifecycle overrides forward events to the Sensors fragment tracker after calling
 * super.
 */
package com.iqiyi.pexui.editinfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.pbui.dialog.DialogHelper;
import com.iqiyi.psdk.base.PassportFacade;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

import app.ui.viewtree.ViewTreeApplier;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.basecore.widget.dialog.listener.ToastDismissListener;

public abstract class MultiEditinfoFragment extends Fragment {
    /**
     * Assigned in onAttach. Any host that is not a MultiEditInfoActivity fails with a
     * ClassCastException there.
     */
    protected MultiEditInfoActivity activity;

    protected void saveInfo(String nickname, String birthday, String gender) {
        activity.showLoadingMessage(R.string.psdk_tips_saving, false);
        // saveInfo takes birthday before gender, but updateInfo receives gender before birthday.
        AccountApi.updateInfo(nickname, gender, birthday, "", "", "", new ResponseCallback<String>() {
            @Override
            public void onSuccess2(String result) {
                // The response can arrive after the fragment is detached. Returning here avoids
                // using the activity or resources then.
                if (!isAdded()) {
                    return;
                }
                // Only the exact string "success" counts as saved. Any other text, including
                // empty, takes the error branch.
                if (!TextUtils.isEmpty(result) && result.equals("success")) {
                    activity.dismissLoading(true, "保存成功", new ToastDismissListener() {
                        @Override
                        public void onDismiss(int gravity, int offset, boolean isShowToast) {
                            // onInfoSaved, and with it the move to the next step, runs only when
                            // the dismiss callback reports a shown toast with offset 2.
                            if (isShowToast && offset == 2) {
                                onInfoSaved();
                            }
                        }
                    });
                    // Only non-empty fields are written into a copy of the current user, so values
                    // not sent keep what they already had. The profile's birthday and gender live in
                    // platform and education, where the user parser and the profile page keep them.
                    UserInfo userInfo = PassportFacade.copyCurrentUser();
                    if (!TextUtils.isEmpty(nickname)) {
                        userInfo.getLoginResponse().uname = nickname;
                    }
                    if (!TextUtils.isEmpty(birthday)) {
                        userInfo.getLoginResponse().platform = birthday;
                    }
                    if (!TextUtils.isEmpty(gender)) {
                        userInfo.getLoginResponse().education = gender;
                    }
                    PassportFacade.updateUserInfo(userInfo);
                } else {
                    // For a result starting with "P00181", the dialog shows the text after the
                    // first '#': "P00181#msg" shows "msg". Without a '#', indexOf gives -1 and
                    // substring(0) shows the whole result.
                    if (result != null && result.startsWith("P00181")) {
                        int index = result.indexOf('#');
                        activity.dismissLoading();
                        DialogHelper.showDismissibleErrorDialog(activity, result.substring(index + 1), null);
                    } else {
                        // Any other result, including null, is handed to dismissLoading as the
                        // failure message.
                        activity.dismissLoading(false, result, null);
                    }
                }
            }

            @Override
            public void onFailure(Object o) {
                if (!isAdded()) {
                    return;
                }
                // Transport failures show the generic network retry text.
                activity.dismissLoading(false, getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Called by each step once its save succeeds, to move on or finish.
     */
    protected abstract void onInfoSaved();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MultiEditInfoActivity) context;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewTreeApplier.applyToActivity(activity);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
