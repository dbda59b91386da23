/*
 * Declares the passport HTTP endpoints as body-less interface methods whose annotations hold every
 * request detail. @ApiPath gives the full URL, and @ApiParam names each argument, often
 * differently from the Java parameter name. @ApiType is 0 on verifySmsCode, getAreaCode and
 * getMobileLoginAppKey and 1 on every other method, while @ApiMode(1) appears only on
 * smsLoginOrRegister and updateInfoUserReach. Each method returns an HttpRequest typed by its
 * expected reply: UserInfo.LoginResponse for info, a map of Region lists for getAreaCode, and a
 * raw JSONObject for all the rest. @Keep, from androidx, marks the interface to be kept by code
 * shrinking.
 */
package com.iqiyi.psdk.base.iface;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.parser.annotation.ApiMode;
import com.iqiyi.passportsdk.parser.annotation.ApiParam;
import com.iqiyi.passportsdk.parser.annotation.ApiPath;
import com.iqiyi.passportsdk.parser.annotation.ApiType;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passport HTTP endpoints.
 */
@Keep
public interface IPBAPI {

	/**
	 * Takes the two cookie strings, named authcookie and tauthcookie on the request, and leaves
	 * the reply as raw JSON for the caller to read.
	 */
	@ApiPath("https://account.example/apis/reglogin/upgrade_authcookie.action")
	@ApiType(1)
	HttpRequest<JSONObject> upgradeAuthcookie(@ApiParam("authcookie")
											  String authcookie, @ApiParam("tauthcookie")
											  String tauthcookie);

	@ApiPath("https://account.example/apis/reglogin/cellphone_authcode_login.action")
	@ApiType(1)
	@ApiMode(1)
	HttpRequest<JSONObject> smsLoginOrRegister(@ApiParam("area_code")
											   String area_code, @ApiParam("cellphoneNumber")
											   String cellphoneNumber,
											   @ApiParam("authCode")
											   String authCode, @ApiParam("requestType")
											   int requestType,
											   @ApiParam("serviceId")
											   int serviceId, @ApiParam("envinfo")
											   String envinfo, @ApiParam("uid_enc")
											   String uid_enc);

	/**
	 * The Java parameter tempToken is named merge_confirm_token on the request, so searching for
	 * one name will not find the other. Argument order differs from smsLoginOrRegister: here the
	 * three int codes come before authCode, phone number and area code, so positional calls must
	 * follow this list.
	 */
	@ApiPath("https://account.example/apis/reglogin/sports_token_login.action")
	@ApiType(1)
	HttpRequest<JSONObject> sportMergeLogin(@ApiParam("merge_confirm_token")
											String tempToken, @ApiParam("loginType")
											int loginType, @ApiParam("serviceId")
											int serviceId, @ApiParam("requestType")
											int requestType,
											@ApiParam("authCode")
											String authCode, @ApiParam("cellphoneNumber")
											String cellphoneNumber, @ApiParam("area_code")
											String area_code);

	/**
	 * opt_type is a String here, not an int, so callers pass its value as text.
	 */
	@ApiPath("https://account.example/apis/user/logout.action")
	@ApiType(1)
	HttpRequest<JSONObject> logout(@ApiParam("authcookie")
								   String authcookie, @ApiParam("opt_type")
								   String opt_type);

	/**
	 * user_reachable is the only field sent besides the cookie, and it is an int.
	 */
	@ApiPath("https://account.example/apis/user/update_info.action")
	@ApiType(1)
	@ApiMode(1)
	HttpRequest<JSONObject> updateInfoUserReach(@ApiParam("authcookie")
												String authcookie, @ApiParam("user_reachable")
												int user_reachable);

	/**
	 * The Java names agentType and qyid are sent as to_agenttype and to_qyid; withLoginCookie is
	 * the only boolean argument in the interface.
	 */
	@ApiType(1)
	@ApiPath("https://account.example/apis/user/sso/gen_auth.action")
	HttpRequest<JSONObject> requestAuthcookie2ForOther(@ApiParam("authcookie")
													   String authcookie, @ApiParam("envinfo")
													   String envinfo,
													   @ApiParam("to_agenttype")
													   String agentType, @ApiParam("to_qyid")
													   String qyid, @ApiParam("with_login_cookie")
													   boolean withLoginCookie);

	@ApiType(1)
	@ApiPath("https://account.example/apis/reglogin/renew_authcookie.action")
	HttpRequest<JSONObject> renewAuthcookie(@ApiParam("authcookie")
											String authcookie, @ApiParam("envinfo")
											String envinfo, @ApiParam("o_qyid")
											String o_qyid, @ApiParam("iqid")
											String iqid);

	@ApiType(1)
	@ApiPath("https://account.example/apis/sso/x_auth.action")
	HttpRequest<JSONObject> exchangeSportXauthCookie(@ApiParam("authcookie")
													 String authcookie);

	/**
	 * Shares the profile/info.action URL with info below; this variant sends only the cookie and a
	 * fields string and keeps the raw JSON reply.
	 */
	@ApiType(1)
	@ApiPath("https://account.example/apis/profile/info.action")
	HttpRequest<JSONObject> authTask(@ApiParam("authcookie")
									 String authcookie, @ApiParam("fields")
									 String fields);

	@ApiType(1)
	@ApiPath("https://account.example/apis/user/uid.action")
	HttpRequest<JSONObject> checkAuthStatus(@ApiParam("authcookie")
											String authcookie);

	/**
	 * Same URL as authTask, but the reply is typed as UserInfo.LoginResponse, and business,
	 * verifyPhone, appVersion and v are added, so a path change must touch both methods.
	 */
	@ApiType(1)
	@ApiPath("https://account.example/apis/profile/info.action")
	HttpRequest<UserInfo.LoginResponse> info(@ApiParam("authcookie")
											 String authcookie, @ApiParam("business")
											 int business, @ApiParam("verifyPhone")
											 int verifyPhone, @ApiParam("fields")
											 String fields,
											 @ApiParam("appVersion")
											 String appVersion, @ApiParam("v")
											 String v);

	/**
	 * Every argument is a String, including requestType and serviceId, which other methods take as
	 * int; phoneNumber goes out as cellphoneNumber.
	 */
	@ApiType(0)
	@ApiPath("https://account.example/apis/phone/new_verify_cellphone_authcode.action")
	HttpRequest<JSONObject> verifySmsCode(@ApiParam("area_code")
										  String area_code, @ApiParam("authCode")
										  String authCode,
										  @ApiParam("cellphoneNumber")
										  String phoneNumber, @ApiParam("requestType")
										  String requestType,
										  @ApiParam("authcookie")
										  String authcookie, @ApiParam("serviceId")
										  String serviceId, @ApiParam("token")
										  String token);

	/**
	 * is_smart and is_local are sent as smart and local; the reply is a map from string keys to
	 * lists of Region.
	 */
	@ApiType(0)
	@ApiPath("https://account.example/apis/phone/get_support_areacode.action")
	HttpRequest<Map<String, List<Region>>> getAreaCode(@ApiParam("smart")
														 int is_smart, @ApiParam("local")
														 int is_local,
														 @ApiParam("use_case")
														 int use_case);

	/**
	 * safe_tk is sent as env_token, workflow_tk as token and auth_cookie as authcookie, so none of
	 * these Java names match the request.
	 */
	@ApiType(1)
	@ApiPath("https://account.example/apis/phone/secure_send_cellphone_authcode.action")
	HttpRequest<JSONObject> getSmsCodeWithVcode(@ApiParam("requestType")
												int requestType, @ApiParam("cellphoneNumber")
												String phoneNumber, @ApiParam("area_code")
												String areaCode, @ApiParam("serviceId")
												String serviceId, @ApiParam("authcookie")
												String auth_cookie, @ApiParam("env_token")
												String safe_tk, @ApiParam("token")
												String workflow_tk);

	/**
	 * Unlike getSmsCodeWithVcode, there is no cellphoneNumber argument; instead it adds verify and
	 * keeps the same env_token and token names.
	 */
	@ApiType(1)
	@ApiPath("https://account.example/apis/phone/send_by_auth.action")
	HttpRequest<JSONObject> getSmsCodeNoPhone(@ApiParam("requestType")
											  int requestType, @ApiParam("area_code")
											  String areaCode, @ApiParam("serviceId")
											  String serviceId, @ApiParam("authcookie")
											  String auth_cookie,
											  @ApiParam("env_token")
											  String safe_tk, @ApiParam("token")
											  String workflow_tk, @ApiParam("verify")
											  String verify);

	/**
	 * is_reg_confirm is passed as text, while sports_account_merge is an int.
	 */
	@ApiType(1)
	@ApiPath("https://account.example/apis/user/check_account.action")
	HttpRequest<JSONObject> checkAccount(@ApiParam("area_code")
										 String area_code, @ApiParam("account")
										 String account,
										 @ApiParam("is_reg_confirm")
										 String is_reg_confirm,
										 @ApiParam("sports_account_merge")
										 int sports_account_merge);

	@ApiType(1)
	@ApiPath("https://account.example/apis/phone/snatch_phone.action")
	HttpRequest<JSONObject> snatchBindPhone(@ApiParam("authcookie")
											String authcookie, @ApiParam("snatchToken")
											String snatchToken);

	/**
	 * This is the only URL without the .action suffix; agentType is sent as sdk_agenttype.
	 */
	@ApiType(0)
	@ApiPath("https://account.example/apis/toggle/list/PassSDK")
	HttpRequest<JSONObject> getMobileLoginAppKey(@ApiParam("sdk_agenttype")
												 String agentType);

	@ApiType(1)
	@ApiPath("https://account.example/apis/sso/otp_apps.action")
	HttpRequest<JSONObject> queryAuthAppList(@ApiParam("authcookie")
											 String authcookie);

	/**
	 * target is a string and status an int; both are sent along with the cookie.
	 */
	@ApiType(1)
	@ApiPath("https://account.example/apis/sso/update_otp_app.action")
	HttpRequest<JSONObject> updateAppAuthStatus(@ApiParam("authcookie")
												String authcookie, @ApiParam("target")
												String target, @ApiParam("status")
												int status);

	@ApiType(1)
	@ApiPath("https://account.example/apis/user/verify_status.action")
	HttpRequest<JSONObject> queryVerificationState(@ApiParam("authcookie")
												   String authcookie);
}
