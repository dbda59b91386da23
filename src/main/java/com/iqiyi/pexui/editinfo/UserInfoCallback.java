/*
 * Receives the user info loaded through the passport module and first runs the province and city
 * sync; BeanSyncCallback then calls applyUserInfo, which stores the response on the page and
 * refreshes flags, rows, city, progress and settings pingbacks in that order. On failure the
 * loading indicator goes and the empty view appears.
 */
package com.iqiyi.pexui.editinfo;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.CityBean;
import com.iqiyi.passportsdk.bean.ProvinceBean;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.extraapi.AccountApi;
import org.velreren.video.module.icommunication.Callback;

 class UserInfoCallback extends Callback<UserInfo.LoginResponse> {
  final PhoneEditPersonalInfoUI outer;

  UserInfoCallback(PhoneEditPersonalInfoUI ui) {
   outer = ui;
  }

  @Override
  public void onSuccess(UserInfo.LoginResponse response) {
   AccountApi.syncBeanInfo(new BeanSyncCallback(this, response));
  }

  final void applyUserInfo(UserInfo.LoginResponse info) {
   outer.userInfo = info;

   outer.updateModifyFlags();

   // A null response still updates the modify flags but leaves the views unchanged.
   if (outer.userInfo != null) {
    outer.onUserInfoLoaded(outer.userInfo);
    ProvinceBean.clear();
    CityBean.clear();
    outer.refreshCity();
    outer.refreshProgress();
    outer.reportSettings();
   }
  }

  @Override
  public void onFail(Object fail) {
   if (!outer.isAdded()) {
    return;
   }
   ((PBActivity) outer.getActivity()).dismissLoading();
   outer.showEmptyView(true);
  }
 }
