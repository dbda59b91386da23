package org.velreren.android.video.ui.account;

/**
 * Constants are compared and switched by identity. Inserting or reordering them changes ordinal(),
 * which would affect any value stored or passed by ordinal.
 */
public enum AccountPageType {
    LOGIN_PHONE,//手机号登录
    LOGIN_SMS,//短信登录
    LOGIN_MAIL,//邮箱登录
    LOGIN_REPWD,//设置密码
    LOGIN_RESMS,//短信验证码
    LOGIN_RESNS,//绑定账号时改变绑定社交账号
    LOGIN_QR_CODE,//扫码登录
    LOGIN_MOBILE,//旧手机号登录
    VERIFY_QR_CODE,//扫码验证
    VERIFY_SMS_CODE,//扫码验证密码
    VERIFY_SMS_CODE2,//扫码验证短信验证码
    VERIFY_UP_SMS,//上行短信
    VERIFY_DEVICE,//验证设备
    VERIFY_DEVICE_H5,//验证设备H5页面
    UNDERLOGIN,
    SNSBIND,//第三方绑定
    SNSLOGIN,//第三方登录
    SNSBINDLIST,//绑定第三方列表
    REGISTER,//注册
    BIND_PHONE_NUMBER,//绑定手机号
    PRIMARYDEVICE,//主设备切换
    PHONENUMBER,//查看手机号
    EDIT_PERSONAL_INFO,//个人信息编辑
    SETTING_PWD,//设置密码
    BAIDU_LOGIN,//百度登录
    BIND_PHONE_H5,//绑定手机号H5页面
    CHANGE_PHONE,//更换手机号
    ACCOUNT_PROTECT,//账号与安全
    ONLINE_DEVICE,//在线设备
    ONLINE_DETAIL,//历史在线设备
    MODIFY_PWD_ENTRANCE,//修改密码入口
    MODIFY_PWD_PHONE,//修改密码（通过手机验证码）
    MODIFY_PWD_EMAIL,//修改密码（通过邮箱验证码）
    MODIFY_PWD_SENT,//修改密码（设置密码）
    VERIFY_EMAIL_CODE,//修改密码（通过邮箱验证码）
    MODIFY_PWD_APPLY,//修改密码（申诉绿色通道）
    VERIFICATION_PHONE_ENTRANCE,//手机验证码
    VERIFICATION_PHONE_SETPWD,//验证手机号修改密码
    TRUST_DEVICE,//提示信任劫持的设备
    VERIFY_PHONE_NUM,//输入手机号验证
    INSPECT_SAFE_PAGE,//检测安全页面
    EDIT_NICKNAME_INFO_PAGE,//编辑昵称
    EDIT_SELFINTRO_PAGE,//编辑个人简介
    YOUTH_APPEAL_PAGE,//未成年防沉迷申诉
    YOUTH_VERIFY_PAGE,//未成年人行为验证
    SECURITY_CENTER,//安全中心
    LOGIN_SECOND_VERIFY,   //统一二次验证
    CHANGE_BIND_PHONE_PAGE,
    ELDER_LOGIN_PAGE  // 老年模式登录
}
