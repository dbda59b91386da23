/*
 * Security-center page with three rows, each opening a web page through the account manager, and a
 * title taken from saved preferences. onViewCreated stores the view as contentView, wires the rows
 * to onClick, then sets the title. onClick maps the clicked row id to its page, and openWebPage
 * wraps the URL in a webview action bundle for handleAction.
 */
package com.iqiyi.pexui.mdevice;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.exui.R;
import com.iqiyi.pui.base.AccountBaseUIPage;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.velreren.android.video.ui.account.PhoneAccountActivity;

public class PhoneSecurityCenterPage extends AccountBaseUIPage implements View.OnClickListener {

    @Override
    protected String getPageTitle() {
        return "PhoneSecurityCenterPage: ";
    }

    @Override
    protected String getPageCode() {
        return "security_center";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.psdk_layout_security_center;
    }

    private void loadTitle() {
        updateTitle();
    }

    /**
     * Acts only inside a PhoneAccountActivity. An empty saved security title falls back to the
     * built-in security-center string; otherwise the saved text is shown as it is.
     */
    private void updateTitle() {
        if(activity instanceof PhoneAccountActivity) {
            PhoneAccountActivity phoneAccountActivity = (PhoneAccountActivity) activity;
            String simpleHeaderTitle = PassportPrefs.getSecurityTitle();
            if (StringUtils.isEmpty(simpleHeaderTitle)) {
                phoneAccountActivity.setTitleRes(R.string.psdk_security_center);
            } else {
                phoneAccountActivity.setTitleText(simpleHeaderTitle);
            }
        }
    }

    /**
     * Looks the rows up through contentView, so it must run after onViewCreated assigns it; all
     * three rows share this page as their listener.
     */
    private void bindClickListeners() {
        contentView.findViewById(R.id.ll_login_record).setOnClickListener(this);
        contentView.findViewById(R.id.ll_account_appeal).setOnClickListener(this);
        contentView.findViewById(R.id.ll_logout_account).setOnClickListener(this);
    }

    private void openAppealPage() {
        String url = "https://m.videosite.example/m5/security/appealIndex.html?f=VERIFYID&isHideNav=1";
        openWebPage(url);
    }

    /**
     * handleAction receives an action of webview, the given URL and a null title; all three row
     * pages go through this one path.
     */
    private void openWebPage(String url) {
        Bundle args = new Bundle();
        args.putString("action", "webview");
        args.putString("title", null);
        args.putString("url", url);
        PassportFacade.getAccountManager().handleAction(args);
    }

    private void openLoginRecordPage() {
        String url = "https://m.videosite.example/m/security/loginRecord";
        openWebPage(url);
    }

    private void openLogoutPage() {
        String url = "https://m.videosite.example/m/security/cancellation?isHideNav=1&fc=baselineandroid";
        openWebPage(url);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // An id that matches none of the three rows opens nothing but is still reported to click
        // tracking.
        int id = v.getId();
        if (id == R.id.ll_login_record) {
            openLoginRecordPage();
        } else if (id == R.id.ll_account_appeal) {
            openAppealPage();
        } else if (id == R.id.ll_logout_account) {
           openLogoutPage();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Assigned before bindClickListeners, which finds the rows through contentView.
        this.contentView = view;
        bindClickListeners();
        loadTitle();
    }
}
