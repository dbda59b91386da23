/*
 * Builds statistics report URLs as GET query strings and sends them through the facade's HTTP
 * executor with callbacks that ignore the answer. Most public senders pass to sendPingbackFull,
 * which picks the t type. It then calls sendPingbackLine and buildPingbackPath, which append the
 * shared device, user and session parameters, send the URL, and send a copy to a second address.
 * The abnormal, mobile-login-failure and daily signin reports build their own URLs instead. The
 * signin report is limited to once per calendar day by a timestamp kept in shared preferences and
 * is sent three seconds after the call.
 */
package com.iqiyi.psdk.base.util;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.host.request.HttpRequest;
import com.iqiyi.passportsdk.host.request.ResponseCallback;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.VipInfoUtils;
import com.iqiyi.psdk.base.db.SpHelper;
import com.iqiyi.psdk.base.login.UserSession;
import org.json.JSONObject;
import org.velreren.context.device.QueryParamBuilder;

/**
 * 此处统一维护各种类型的pingback url
 */
public class Pingback2 {

    /**
     * 发送异常情景入口
     * @param uri (表内字段)
     * @param fc 异常程序定位，函数名或类名
     * @param sc 源代码中的定位标记 (file:line)
     * @param ec 底层库或服务异常代码
     * @param emsg 异常场景附加的描述信息,错误信息
     * @param operator 运营商
     * @param oprr 运营商省
     * @param sys 系统版本
     */
    public static void sendAbnormalPingback(String uri, String fc, String sc, String ec, String emsg, String operator, String oprr, String sys) {
        LogUtils2.log("PBPingback--->", "abnormalPingback");
        // The fixed fields are URL-encoded, but operator, oprr and sys are appended as given. md
        // is "true" only when the account operations report a blocked state.
        StringBuilder url = new StringBuilder("http://stats.example/v5/yhy/stderr?")
                .append("p1=").append(StringUtils.encode(StringUtils.getPlatformCode()))
                .append("&").append("u=").append(StringUtils.encode(StringUtils.getQyidv2()))
                .append("&").append("pu=").append(StringUtils.encode(PassportFacade.isLoggedIn() ? VipInfoUtils.getUserIdentifier() : ""))
                .append("&").append("os=").append(StringUtils.encode(StringUtils.getOsVersion()))
                .append("&").append("v=").append(StringUtils.encode(StringUtils.getAppVersion(PassportFacade.getContext())))
                .append("&").append("net_work=").append(StringUtils.encode("" + StringUtils.getNetworkType(PassportFacade.getContext())))
                .append("&").append("ua_model=").append(StringUtils.encode(StringUtils.getDeviceModel()))
                .append("&").append("ptid=").append(StringUtils.encode(PassportFacade.getPassportConfig().getPtid()))
                .append("&").append("agenttype=").append(StringUtils.encode(PassportFacade.getPassportConfig().getAgentType()))
                .append("&").append("md=").append(StringUtils.encode(!PassportFacade.getAccountManager().getOperations().isBlocked() ? String.valueOf(false) : String.valueOf(true)))

                .append("&").append("uri=").append(StringUtils.encode(uri))
                .append("&").append("fc=").append(StringUtils.encode(fc))
                .append("&").append("sc=").append(StringUtils.encode(sc))
                .append("&").append("ec=").append(StringUtils.encode(ec))
                .append("&").append("emsg=").append(StringUtils.encode(emsg))
                .append("&operator=").append(operator)
                .append("&oprr=").append(oprr)
                .append("&sys=").append(sys)
                ;
        // QueryParamBuilder.appendParams adds its own parameters to the URL before it is sent.
        HttpRequest request = HttpRequest.create(JSONObject.class).setMethod(0).setUrl(QueryParamBuilder.appendParams(url, PassportFacade.getContext(), 3).toString()).setNoCache().setCallback(new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess2(JSONObject res) {

            }
            @Override
            public void onFailure(Object error) {}});

        PassportFacade.getHttpExecutor().sendRequest(request);
    }

    /**
     *全埋点pingback;
     */
    public static void sendPsprtEventPingback(String r_seat,String... pageList) {
        // The name is "psprt_" followed by each non-null page and an underscore. For pages ("a",
        // null, "b") this gives "psprt_a_b_".
        final StringBuilder url = new StringBuilder(100);
        url.append("psprt");
        url.append("_");
        for (String page : pageList) {
            if (page != null) {
                url.append(page);
                url.append("_");
            }
        }

        // This drops the trailing underscore: "psprt_a_b_" becomes "psprt_a_b", and with no pages
        // "psprt_" becomes "psprt".
        url.deleteCharAt(url.length() - 1);

        String page = url.toString();
        // The built name and r_seat are passed on to sendPsprtPingback, which sends an embedded
        // report with block "Passport".
        sendPsprtPingback(page, r_seat);
    }

    /**
     * rseat的pingback：
     * @param r_seat
     */
    public static void sendPassportPingback(String r_seat,String r_page) {
        //统一没有特殊块，所以写固定
        String block = "Passport";
        // The block is never empty, so t is 20 when r_seat has text and 21 otherwise. No mcnt is
        // sent and the report is not embedded.
        sendPingbackFull("http://stats.example/v5/alt/act?", r_page, r_seat, block, "", false);
    }


    /**
     * block 的pingback：
     * @param r_seat
     * @param block
     * @param r_page
     */
    public static void sendPingback(String r_seat,String block,String r_page) {
        //默认pingback中不带mcnt字段
        String mcnt = "";
        // Same as sendPingbackWithExtra with an empty mcnt, so the mcnt parameter is sent with no
        // value.
        sendPingbackWithExtra(r_seat, block, r_page, mcnt);
    }

    /**
     * pingback带mcnt的
     */
    public static void sendPingbackWithExtra(String r_seat, String block, String r_page, String mcnt) {
        sendPingbackFull("http://stats.example/v5/alt/act?", r_page, r_seat, block, mcnt, false);
    }


    /**
     * 内嵌的pingback，block固定为Passport
     * @param r_seat
     * @param r_page 当前页
     */
    public static void sendPsprtPingback(String r_seat,String r_page) {
        String block = "Passport";
        // Like sendPassportPingback, but with is_embed set, so buildPingbackPath adds a second
        // mcnt of "login_embed".
        sendPingbackFull("http://stats.example/v5/alt/act?", r_page, r_seat, block, "", true);
    }

    /**
     * 带block信息的内嵌pingback
     */
    public static void sendPingbackWithBlock(String r_seat,String block,String r_page) {
        String mcnt = "";
        sendPingbackFull("http://stats.example/v5/alt/act?", r_page, r_seat, block, mcnt, true);
    }

    /**
     * 获取当前语言模式
     *
     * @return
     */
    private static String getLanguageMode() {

        // Stays null for any app mode other than "tw" or "cn", or any language other than "zh_CN"
        // or "zh_TW". StringBuilder then writes the text "null" into the mod parameter.
        String mode = null;
        if ("tw".equals(PassportFacade.getPassportConfig().getAppLm())) {
            if ("zh_CN".equals(PassportFacade.getPassportConfig().getLang())) {
                mode = "tw_s";
            } else if ("zh_TW".equals(PassportFacade.getPassportConfig().getLang())) {
                mode = "tw_t";
            }
        } else if ("cn".equals(PassportFacade.getPassportConfig().getAppLm())) {
            if ("zh_CN".equals(PassportFacade.getPassportConfig().getLang())) {
                mode = "cn_s";
            } else if ("zh_TW".equals(PassportFacade.getPassportConfig().getLang())) {
                mode = "cn_t";
            }
        }
        return mode;

    }

    /**
     * 获取安全等级
     * @return
     */
    private static int getVerifyLevel(){
        //没有会员信息时上报-1
        int m_verify_level = -1;

        // Each step checks the user, the login response and the VIP info, so a user who is not
        // logged in or has no VIP data reports -1.
        UserInfo userInfo = PassportFacade.getCurrentUser();
        if(userInfo != null && userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vipInfo != null){
            int userType1 = 0;
            int memberStatus1 = 0;
            int vipType1 = 0;
            // Null or empty fields count as 0. If a field fails to parse, the fields parsed before
            // it keep their values and the rest stay 0.
            try {
                userType1 = (userInfo.getLoginResponse().vipInfo.userType == null
                        || StringUtils.isEmpty(userInfo.getLoginResponse().vipInfo.userType))
                        ? 0 : Integer.parseInt(userInfo.getLoginResponse().vipInfo.userType);
                memberStatus1 = (userInfo.getLoginResponse().vipInfo.memberStatus
                        == null || StringUtils.isEmpty(userInfo.getLoginResponse().vipInfo.memberStatus))
                        ? 0 : Integer.parseInt(userInfo.getLoginResponse().vipInfo.memberStatus);
                vipType1 = (userInfo.getLoginResponse().vipInfo.vipType
                        == null || StringUtils.isEmpty(userInfo.getLoginResponse().vipInfo.vipType))
                        ? 0 : Integer.parseInt(userInfo.getLoginResponse().vipInfo.vipType);
            } catch (NumberFormatException e) {
                LogUtils2.log("PassportPingback", e.toString());
            }
            /*
             * user_type为1且type为1: 3
             * user_type为3且type为1: 2
             * user_type>0、memberStatus>0且type为0或2: 0
             * user_type为4且type为1: 4
             * 其余: -1
             */
            if (userType1 == 1 && memberStatus1 > 0 && vipType1 == 1 || userType1 == 1 && vipType1 == 1 && memberStatus1 == 0) {
                m_verify_level = 3;
            } else if (userType1 == 3 && memberStatus1 > 0 && vipType1 == 1 || userType1 == 3 && vipType1 == 1 && memberStatus1 == 0) {
                m_verify_level = 2;
            } else if (userType1 > 0 && memberStatus1 > 0 && vipType1 == 2 || userType1 > 0 && memberStatus1 > 0 && vipType1 == 0) {
                m_verify_level = 0;
            } else if (userType1 == 4 && memberStatus1 > 0 && vipType1 == 1 || userType1 == 4 && vipType1 == 1 && memberStatus1 == 0) {
                m_verify_level = 4;
            }
        }
        return m_verify_level;
    }


    /**
     * 只带rpage的pingback，callpingback
     */
    public static void sendSimplePingback(String r_page) {
        // With no r_seat and an empty block, sendPingbackFull picks t=22.
        sendPingbackFull("http://stats.example/v5/alt/act?", r_page, null, "", "", false);
    }

    /**
     * rpage和mcnt组pingback，callpingback的简版
     */
    public static void sendPingbackWithMcnt(String r_page, String mcnt) {
        // Same route as sendSimplePingback (t=22), but the given mcnt is sent.
        sendPingbackFull("http://stats.example/v5/alt/act?", r_page, null, "", mcnt, false);
    }

    /**
     * r_page + block组合pingback
     * @param r_page
     * @param t_seat 作为block上报
     */
    public static void sendEmbedPingbackWithSeat(String r_page,String t_seat){
        // t is forced to 21 here rather than chosen, and t_seat is sent as the block.
        sendPingbackLine("http://stats.example/v5/alt/act?", r_page, "", t_seat, "", true, "21");
    }

    /**
     * 只带rpage的pingback，page_t
     */
    public static void sendEmbedLoginPingback(String page_t) {
        // t is forced to 30 and only rpage plus the embed marker are added.
        sendPingbackLine("http://stats.example/v5/alt/act?", page_t, "", "", "", true, "30");
    }

    /**
     * 只带rpage的pingback，page_t
     */
    public static void sendEmbedPingback(String page_t) {
        sendPingbackFull("http://stats.example/v5/alt/act?", page_t, null, "", "", true);
    }
    
    /**
     * 带rtime页面时长信息的内嵌pingback
     */
    public static void sendEmbedPingbackWithRtime(String r_page, String r_time) {
        // Calls buildPingbackPath directly, because sendPingbackLine always passes an empty
        // r_time. t is fixed at 30.
        buildPingbackPath("http://stats.example/v5/alt/act?", r_page,  "",  "", "", true, "30", r_time);
    }
    public static void sendPingbackWithFlag(String r_page, String r_seat, String block, String mcnt, boolean is_embed) {
        // Passes every field through, so the caller controls both the embed flag and the
        // rseat/block content that picks t.
        sendPingbackFull("http://stats.example/v5/alt/act?", r_page, r_seat, block, mcnt, is_embed);
    }

    /**
     * 发送pingback
     *
     * @param page_r       当前页rpage
     * @param page_r_1     动作名称 rseat 可以为空
     * @param block        特殊block 可以为空""
     * @param pingbackType mcnt参数
     */
    public static void sendPingbackFull(String url, String page_r, String page_r_1, String block, String pingbackType, boolean is_embed) {
        // The first value is always replaced. A non-empty rseat takes priority (20), then a
        // non-empty block (21), otherwise 22. For example, rseat "" with block "Passport" gives
        // 21.
        String tType = "20";
        if (!StringUtils.isEmpty(page_r_1)) {
            tType = "20";
        } else if (!StringUtils.isEmpty(block)) {
            tType = "21";
        } else {
            tType = "22";
        }

        sendPingbackLine(url, page_r, page_r_1, block, pingbackType, is_embed, tType);
    }

    private static void sendPingbackLine(String url, String page_r, String page_r_1, String block, String pingbackType,
                                         boolean is_embed, String tType) {
        // An empty r_time means buildPingbackPath adds no rtime parameter.
        buildPingbackPath(url, page_r, page_r_1, block, pingbackType, is_embed, tType, "");
    }

    /**
     * @param url           基础地址
     * @param page_r
     * @param page_r_1
     * @param block
     * @param pingbackType
     * @param is_embed
     * @param tType     t参数
     * @param r_time    rtime参数  【页面时长信息】
     */
    private static void buildPingbackPath(String url, String page_r, String page_r_1,
                                      String block, String pingbackType, boolean is_embed, String tType,
                                      String r_time) {
        // Before the SDK's init nothing can be sent, so the whole report is dropped, including the
        // second copy.
        if (PassportFacade.getHttpExecutor() == null) {
            return;
        }

        // The base URL must end with "?" or "&", because the parameters start with "t=" and no
        // separator is added.
        StringBuilder sb = new StringBuilder(url);

        UserInfo userInfo = PassportFacade.getCurrentUser();
        // One timestamp fills both stime and rn, so the two always match within a report.
        long stime = System.currentTimeMillis();
        sb.append("t=").append(tType)
                .append("&bstp=").append("0")

                .append("&p1=").append(StringUtils.getPlatformCode())
                .append("&u=").append(StringUtils.encode(StringUtils.getUserId()))
                .append("&pu=").append(userInfo.getLoginResponse() == null ? "" : userInfo.getLoginResponse().getUid())
                .append("&v=").append(StringUtils.getAppVersion(PassportFacade.getContext()))
                .append("&stime=").append(stime)
                .append("&rn=").append(stime)

                .append("&hu=").append(getVerifyLevel())

                .append("&mcnt=").append(pingbackType)
                .append("&qyidv2=").append(StringUtils.getQyidv2())
                .append("&mod=").append(getLanguageMode())
                .append("&s2=").append(UserSession.getInstance().getS2())
                .append("&s3=").append(UserSession.getInstance().getS3())
                .append("&s4=").append(UserSession.getInstance().getS4());


        // The optional parameters are added only when they have text, in the order rpage, rseat,
        // block, embed marker, rtime and r_ftype.
        if (!StringUtils.isEmpty(page_r))
            sb.append("&rpage=").append(page_r);

        if (!StringUtils.isEmpty(page_r_1))
            sb.append("&rseat=").append(page_r_1);

        if (!StringUtils.isEmpty(block))
            sb.append("&block=").append(block);

        if (is_embed)
            sb.append("&mcnt=").append("login_embed");

        if (!StringUtils.isEmpty(r_time))
            sb.append("&rtime=").append(r_time);

        // The session's reason text, when set, goes into every report built here.
        if (!StringUtils.isEmpty(UserSession.getInstance().getReasonText())) {
            sb.append("&r_ftype=").append(UserSession.getInstance().getReasonText());
        }

        // The report is sent once as built and then handed to redirectAndSendPingback, which sends
        // a second copy only when the URL holds the act address.
        sendUrl(sb.toString());

        //拼接新的pingback
        redirectAndSendPingback(sb.toString());
    }

    /**
     * 发送启动签到pingback，同一天内只发送一次
     */
    public static void sendSigninPingback() {
        //判断sp中记录的时间是否与当前为同一天
        long timeMillis = SpHelper.getLong("sendLaunchState_last_time", 0L,
                "com.iqiyi.passportsdk.SharedPreferences");
        // A stored time of 0, meaning no report sent yet, falls on a different day than now, so
        // the first call goes ahead.
        boolean sameDay = StringUtils.isSameDay(timeMillis, System.currentTimeMillis());

        if (sameDay)
            return ;

        // The init report is sent right away, before the three-second delay, and is not affected
        // by it.
        LoginStatistics.sendInitPingback();

        final StringBuilder builder = new StringBuilder("http://stats.example/v5/yhy/signin")
                .append("?").append("u=").append(StringUtils.encode(StringUtils.getUserId()))
                .append("&").append("ptid=").append(PassportFacade.getPassportConfig().getPtid())
                .append("&").append("agenttype=").append(PassportFacade.getPassportConfig().getAgentType())
                .append("&").append("device_type=").append(StringUtils.getDeviceModel())
                .append("&").append("v=").append(StringUtils.getAppVersion(PassportFacade.getContext()))
                .append("&").append("qyidv2=").append(StringUtils.getQyidv2())
                ;

        //延时发送
        StringUtils.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String pu = PassportFacade.isLoggedIn() ? VipInfoUtils.getUserIdentifier() : "";
                builder.append("&").append("pu=").append(pu)
                        .append("&").append("stime=").append(System.currentTimeMillis());

                if(PassportFacade.isLoggedIn()) {
                    builder.append("&").append("vtype=").append(VipInfoUtils.isVipTypeInGroupA() ? "1" : "0");
                }

                sendUrl(String.valueOf(builder));

                // The day marker is saved only after the delayed send. Two calls within those
                // three seconds both pass the same-day check.
                SpHelper.putLong("sendLaunchState_last_time", System.currentTimeMillis(),
                        "com.iqiyi.passportsdk.SharedPreferences");

            }
        } , 3000L);

    }

    /**
     *一键手机登录过程中，各阶段错误的上报
     * @param mop （登录品牌）
     * @param stage （错误阶段）
     * @param ret （登录结果）
     * @param sc （错误码）
     */
    public static void sendMobileLoginFailPingback(int mop,int stage,int ret,String sc){
        LogUtils2.log("PBPingback--->", "sendMobileLoginFailPingback");
        // An empty or null code is reported as "NIL", so sc always has a value.
        if(StringUtils.isEmpty(sc)){
            sc = "NIL";
        }
        // t, ct and p1 are fixed for this report. The integer values are turned into strings and
        // URL-encoded like the rest.
        StringBuilder url = new StringBuilder("http://stats.example/qos?")
                .append("t=").append("11")
                .append("&ct=").append("okf")
                .append("&p1=").append("8_84_840")
                .append("&agenttype=").append(StringUtils.encode(PassportFacade.getPassportConfig().getAgentType()))
                .append("&v=").append(StringUtils.encode(StringUtils.getAppVersion(PassportFacade.getContext())))
                .append("&u=").append(StringUtils.encode(StringUtils.getQyidv2()))
                .append("&mop=").append(StringUtils.encode(String.valueOf(mop)))
                .append("&stage=").append(StringUtils.encode(String.valueOf(stage)))
                .append("&ret=").append(StringUtils.encode(String.valueOf(ret)))
                .append("&sc=").append(StringUtils.encode(sc))
                ;

        HttpRequest request = HttpRequest.create(JSONObject.class)
                .setMethod(0)
                .setUrl(QueryParamBuilder.appendParams(url, PassportFacade.getContext(), 3).toString())
                .setNoCache()
                .setCallback(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject res) {

                    }
                    @Override
                    public void onFailure(Object error) {}});
        PassportFacade.getHttpExecutor().sendRequest(request);
    }


    /**
     * 新旧pingback过渡：上报地址为v5/alt/act时，
     * 用相同参数额外向act/2_22_222地址发送一次
     * （该方法在 buildPingbackPath()方法最后使用）
     * @param sb 原pingback上报的url
     */
    private static void redirectAndSendPingback(String sb) {
        // Only URLs built on the act address get the second copy. String.replace swaps each
        // occurrence, so the rest of the query stays the same.
        if ( !StringUtils.isEmpty(sb) && sb.contains("http://stats.example/v5/alt/act?")){
            String newUrl = sb.replace("http://stats.example/v5/alt/act?", "http://stats.example/act/2_22_222?");
            sendUrl(newUrl);
        }
    }

    /**
     * 发送QOS异常数据
     * @param errorCode
     * @param errorMessage
     */
    public static void sendQosPingback(int errorCode, String errorMessage) {
        LogUtils2.log("PBPingback--->", "sendQosPingback");

        // Logs, then passes the error on to LoginStatistics as a finger pingback, with the code
        // turned into a string.
        LoginStatistics.sendFingerPingback(String.valueOf(errorCode), errorMessage);
    }

    /**
     * Sends a pingback URL as a GET whose answer is not read.
     */
    private static void sendUrl(String url) {
        // Both callbacks are empty, so a failed send is dropped without a retry or a log entry.
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class).setMethod(0).setUrl(url).setNoCache()
                .setCallback(new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess2(JSONObject res) {
                    }

                    @Override
                    public void onFailure(Object error) {
                    }
                });
        PassportFacade.getHttpExecutor().sendRequest(request);
    }
}
