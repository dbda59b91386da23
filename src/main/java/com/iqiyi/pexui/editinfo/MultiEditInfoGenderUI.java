/*
 * Gender step of the edit chain. Tapping the boy or girl row shows that row's check view, hides
 * the other and saves the gender at once, "1" for boy and "0" for girl, through saveInfo with the
 * other fields empty. When the save succeeds, onInfoSaved sets the gender preference to false and
 * shows the birthday step. The left title text shows the success toast and finishes the activity
 * without saving.
 */
package com.iqiyi.pexui.editinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.utils.ToastUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;
import com.iqiyi.psdk.exui.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import psdk.view.PTB;

public class MultiEditInfoGenderUI extends MultiEditinfoFragment {

    private View boyChoice;
    private View girlChoice;

    /**
     * Every tap starts a new save, even if that gender is already shown as chosen.
     */
    private void selectBoy() {
        boyChoice.setVisibility(View.VISIBLE);
        girlChoice.setVisibility(View.GONE);
        saveInfo("", "", "1");
    }

    private void selectGirl() {
        girlChoice.setVisibility(View.VISIBLE);
        boyChoice.setVisibility(View.GONE);
        saveInfo("", "", "0");
    }

    @Override
    protected void onInfoSaved() {
        PassportPrefs.setGender(false);
        // Moves on to the birthday step under the tag "MultiEditInfoBirthdayUI".
        activity.showFragment(new MultiEditInfoBirthdayUI(), "MultiEditInfoBirthdayUI", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.psdk_multieditinfo_gender, container, false);
        PTB ptb = root.findViewById(R.id.phoneTitleLayout);
        View boyRl = root.findViewById(R.id.rl_boy);
        View girlRl = root.findViewById(R.id.rl_girl);
        boyChoice = root.findViewById(R.id.boy_choice);
        girlChoice = root.findViewById(R.id.girl_choice);
        boyRl.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                selectBoy();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        girlRl.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                selectGirl();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        ptb.getLeftTextTv().setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ToastUtils.show(activity, R.string.psdk_phone_my_account_reg_success);
                activity.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return root;
    }

}
