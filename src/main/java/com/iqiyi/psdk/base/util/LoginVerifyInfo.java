package com.iqiyi.psdk.base.util;

/**
 *
 * 多个页面跳转需要传递账号认证的信息时作为中间变量使用，全局只有一个实例。
 *
 */
public class LoginVerifyInfo {
    /**
     * One instance is shared by all pages, and its fields persist until reset or overwritten.
     */
    private static final LoginVerifyInfo INSTANCE = new LoginVerifyInfo();

    private LoginVerifyInfo() {

    }

    /**
     * 获取单例
     * @return
     */
    public static LoginVerifyInfo getInstance() {
        return INSTANCE;
    }

    /**
     * 当前验证的手机号，只在非空时更新
     */
    private String phone;
    /**
     * 验证相关的token
     */
    private String token;
    /**
     * 验证码
     */
    private String code;
    /**
     * 用来描述验证流程，如 pverify
     */
    private String mode;
    /**
     * 附加信息
     */
    private String extra;

    /**
     * 重置各属性。
     */
    public void reset(){
        setMode("");
        // setPhone ignores empty input, so this call keeps the current number.
        setPhone("");
        setToken("");
        setCode("");
        setExtra("");
    }

    public String getPhone() {
        return phone;
    }

    public String getCode() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    public String getToken() {
        return token;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode){
        this.mode = mode;
    }

    public void setPhone(String phone) {
        // An empty phone is ignored, so the previous number is kept.
        if (!StringUtils.isEmpty(phone)) {
            this.phone = phone;
        }
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCodeAndExtra(String code, String extra) {
        setCode(code);
        setExtra(extra);
    }

    public void setPverifyCredentials(String phone, String token) {
        // Clears the other fields first so no code or extra from an earlier flow remains. phone
        // changes only if the new value is non-empty.
        reset();

        setMode("pverify");
        setPhone(phone);
        setToken(token);
    }
}
