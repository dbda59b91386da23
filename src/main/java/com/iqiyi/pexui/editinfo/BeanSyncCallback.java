/*
 * Parses the province and city lists returned by the bean sync request into the static
 * ProvinceBean and CityBean data, then hands the earlier loaded login response to
 * UserInfoCallback.applyUserInfo.
 */
package com.iqiyi.pexui.editinfo;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.CityBean;
import com.iqiyi.passportsdk.bean.ProvinceBean;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import org.json.JSONObject;

class BeanSyncCallback implements ResponseCallback<JSONObject> {
  final UserInfo.LoginResponse userInfo;
  final UserInfoCallback outer;

  BeanSyncCallback(UserInfoCallback callback, UserInfo.LoginResponse info) {
   outer = callback;
   userInfo = info;
  }

  /**
   * A failed sync still fills the page, only without fresh city data.
   */
  @Override
  public void onFailure(Object fail) {
   outer.applyUserInfo(userInfo);
  }

  @Override
  public void onSuccess2(JSONObject json) {
   if (json != null) {
    ProvinceBean.parseFromJson(json);
    CityBean.parseFromJson(json);
   }

   outer.applyUserInfo(userInfo);
  }
 }
