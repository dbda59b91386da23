/*
 * Builds explicit Intents that open the phone login page, the upload-SMS page and in-app web pages
 * for slide and captcha verification, and paints views with drawables built in code from the
 * current ColorTheme. Launch methods name the target class as a string or a class literal and pack
 * extras under fixed keys. When a fragment is given, results go back to that fragment; otherwise
 * they go to the activity. Each styling method reads ThemeManager's theme when it is called and
 * bakes parsed colors into new drawables, so a view styled before a theme change keeps its old
 * colors until it is styled again. applyButtonStyle maps integer style codes onto those styling
 * methods.
 */
package account.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iqiyi.passportsdk.account.UserInfo;
import com.iqiyi.passportsdk.theme.ColorTheme;
import com.iqiyi.passportsdk.theme.ThemeManager;
import com.iqiyi.psdk.base.PassportFacade;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.login.UserSession;
import com.iqiyi.psdk.base.util.FingerPrintHelper;
import com.iqiyi.psdk.base.util.LogUtils2;
import com.iqiyi.psdk.base.util.StringUtils;
import com.iqiyi.psdk.baseui.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;

/**
 * Holds no state, and every member is static, so screens can call any helper in any order.
 */
public class PbUiHelper {
    /**
     * 启动账号中心登录页
     */
    public static void startAccountActivity(Context ctx, int actionId, Bundle bundle, boolean toast, int loginType) {
        // Always passes true as checkFinger. startAccountActivityDefault,
        // startAccountActivityWithBundle and startPhoneAccountWithToast all end up here.
        startPhoneAccountActivity(ctx, actionId, bundle, toast, loginType, true);
    }

    /**
     * 启动账号中心登录页
     */
    public static void startPhoneAccountActivity(Context ctx, int actionId, Bundle bundle, boolean toast, int loginType,
            boolean checkFinger) {
        // A null context falls back to PassportFacade's context, so the launch still works from
        // code that holds no context.
        if (null == ctx) {
            ctx = PassportFacade.getContext();
        }
        Intent it = new Intent();
        // The target is named by a string, so the compiler cannot check it; if that activity is
        // renamed or not declared in the manifest, startActivity throws ActivityNotFoundException
        // at run time.
        it.setClassName(ctx, "org.velreren.android.video.ui.account.PhoneAccountActivity");
        // openAccountFromJson writes the same extra key names, so the two launch paths must change
        // together.
        it.putExtra("actionid", actionId);
        it.putExtra("loginType", loginType);
        it.putExtra("toastLoginFailed", toast);
        it.putExtra("key_bundle", bundle);
        it.putExtra("key_check_finger", checkFinger);
        // This flag is set unconditionally because ctx may be an application context, and starting
        // an activity from a non-Activity context requires a new task.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(it);
    }


    /**
     * 打开登录页并带提示
     */
    public static void startPhoneAccountWithToast(Context ctx, int actionId, boolean toast, int loginType) {
        // Passes a null bundle; through startAccountActivity, the fingerprint check is switched
        // on.
        startAccountActivity(ctx, actionId, null, toast, loginType);
    }

    /**
     * 启动账号中心登录页
     *
     * @param str JSON 格式的参数
     */
    public static void openAccountFromJson(Context context, String str) {

        // These values stay in effect when the JSON string fails to parse: action 17, login type
        // -1, no failure toast and no fingerprint check.
        int actionId = 17;
        int loginType = -1;
        boolean toastLoginFailed = false;
        boolean checkFinger = false;

        try {
            JSONObject obj = new JSONObject(str);
            actionId = obj.optInt("actionid", 17);
            loginType = obj.optInt("loginType", -1);
            toastLoginFailed = obj.optBoolean("toastLoginFailed", false);
            // When the JSON parses but lacks this key, the default is true, whereas a parse
            // failure leaves checkFinger false; for example "{}" yields true and "abc" yields
            // false.
            checkFinger = obj.optBoolean("key_check_finger", true);
        } catch (JSONException e) {
            // A malformed string is only logged, because the constructor throws before any optX
            // call runs; the launch still happens with all the defaults above.
            LogUtils2.log("PBUIHelper--->", "toAccountActivity params error");
        }

        // Unlike startPhoneAccountActivity, this path adds no key_bundle extra.
        Intent intent = new Intent();
        intent.setClassName(context, "org.velreren.android.video.ui.account.PhoneAccountActivity");
        intent.putExtra("actionid", actionId);
        intent.putExtra("loginType", loginType);
        intent.putExtra("toastLoginFailed", toastLoginFailed);
        intent.putExtra("key_check_finger", checkFinger);
        // From an Activity, the page opens for a result with request code 666, which is delivered
        // to that activity's onActivityResult; any other context gets a new-task launch without a
        // result.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 666);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 启动滑块安全验证页
     *
     * @param activity rootView所在Activity
     * @param fragment 需要接收回调的fragment，可为null
     * @param requestCode 请求码
     * @param token 拼接到验证页地址中的token
     * @param requestType 请求类型
     */
    public static void startSlideSecureDetect(PBActivity activity, Fragment fragment, int requestCode, String token, int requestType) {
        // Dark mode is read once from the activity, and in both branches it decides whether the
        // dark-mode query parameters are appended.
        boolean isDarkMode = StringUtils.isThemeDark(activity);
        // Explicit intent to PWebViewActivity; H5TYPE, H5URL and H5TITLE carry the page type,
        // address and title.
        Intent intent = new Intent(activity, PWebViewActivity.class);
        // The lite login activity gets an H5TYPE of 5 when full screen or 2 otherwise, and its URL
        // adds nobar=1. Any other PBActivity gets H5TYPE 3 and a URL without that parameter.
        if (activity instanceof LiteAccountActivity) {
            intent.putExtra("H5TYPE", activity.isFullScreen() ? 5 : 2);
            String url = "https://security.passport.example/static/v2/verifycenter/page/native-slide.html?nobar=1&token=" + token;
            if (isDarkMode) {
                url = StringUtils.appendQueryParam(url, "mode=dark&showHelp=false");
            }
            intent.putExtra("H5URL", url);
        } else {
            intent.putExtra("H5TYPE", 3);
            String url = "https://security.passport.example/static/v2/verifycenter/page/native-slide.html?token=" + token;
            if (isDarkMode) {
                url = StringUtils.appendQueryParam(url, "mode=dark&showHelp=false");
            }
            intent.putExtra("H5URL", url);
        }
        // The title, the request type and the result routing are the same for both branches.
        intent.putExtra("H5TITLE", activity.getString(R.string.psdk_slide_to_secure_detect));
        intent.putExtra("inspect_request_type", requestType);
        // With a fragment, the result reaches that fragment's onActivityResult under requestCode;
        // otherwise it reaches the activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Builds a captcha web page URL from the login response, the verify token, the fingerprint,
     * the device id and the device session id. Each value goes through Uri.encode, so characters
     * such as & or = inside a value stay inside that parameter.
     */
    @Deprecated
    public static void startCaptchaVerify(Activity activity, Fragment fragment, int requestCode) {
        UserInfo.LoginResponse response = PassportFacade.getCurrentUser().getLoginResponse();
        boolean isLogin = PassportFacade.isLoggedIn();
        String uid = "";
        String uname = "";
        // Response fields are read only when logged in; otherwise uid and uname stay empty strings
        // and are sent as empty parameters.
        if (isLogin) {
            uid = response.getUid();

            uname = response.uname;

        }
        String tokenImg = UserSession.getInstance().getVerifyToken();
        String dfp = FingerPrintHelper.getFingerPrint();
        String deviceId = StringUtils.getQiyiId();
        String qc5 = PassportLoginManager.getInstance().getDeviceSessionId();

        String title = activity.getString(R.string.psdk_slide_to_verify);
        // Same parameter list as segment below, but starting with "&" so it can follow a query
        // that already exists.
        String url_temp = "&uid="
                + Uri.encode(uid)
                + "&username="
                + Uri.encode(uname)
                + "&api="
                + Uri.encode(tokenImg)
                + "&dfp=" + Uri.encode(dfp)
                + "&device_id=" + Uri.encode(deviceId)
                + "&qc5=" + Uri.encode(qc5);
        int type = 1;

        String url = "https://www.passport.example/login/mobile/captcha";
        // Request codes 1501 through 1899 take this branch: the base URL already carries
        // "?nobar=1", so the parameters start with "&" and H5TYPE becomes 2. Any other code, for
        // example 1000, puts the same parameters after "?" and keeps H5TYPE 1.
        if (requestCode > 1500 && requestCode < 1900) {
            url = "https://www.passport.example/login/mobile/captcha?nobar=1";
            url += url_temp;
            type = 2;
        } else {
            String segment = "?uid="
                    + Uri.encode(uid)
                    + "&username="
                    + Uri.encode(uname)
                    + "&api="
                    + Uri.encode(tokenImg)
                    + "&dfp=" + Uri.encode(dfp)
                    + "&device_id=" + Uri.encode(deviceId)
                    + "&qc5=" + Uri.encode(qc5);
            url += segment;
        }

        Intent intent = new Intent(activity, PWebViewActivity.class);
        intent.putExtra("H5TYPE", type);
        intent.putExtra("H5URL", url);
        intent.putExtra("H5TITLE", title);
        // As in startSlideSecureDetect, a non-null fragment receives the result instead of the
        // activity.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }


    /**
     * 启动号码上行页面
     */
    public static void startPhoneUpSmsDirect(Context ctx, Bundle bundle) {
        // As in startPhoneAccountActivity, a null context falls back to PassportFacade's context.
        if (null == ctx) {
            ctx = PassportFacade.getContext();
        }
        Intent it = new Intent();
        // The class is named by a string, so a missing activity shows up only when the launch
        // happens.
        it.setClassName(ctx, "com.iqiyi.pui.verify.PhoneUpSmsDirectActivity");
        it.putExtra("key_bundle", bundle);
        // NEW_TASK is added only for non-Activity contexts; from an Activity, the page joins the
        // caller's task.
        if (!(ctx instanceof Activity)) {
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(it);
    }

    /**
     * 设置协议相关信息.
     *
     * @param activity Activity
     * @param tvProtocol TextView
     */
    public static void setProtocolText(Activity activity, TextView tvProtocol) {
        String tos = activity.getString(R.string.psdk_default_protocol);
        String protocolColor = PassportFacade.getUiConfig().getProtocolColor();
        // An empty configured color falls back to the theme's highlight color; the chosen string
        // is parsed once and passed with the HTML text to setHtmlTextWithLinks.
        protocolColor = StringUtils.isEmpty(protocolColor) ? ThemeManager.getInstance().getTheme().highlightColor : protocolColor;
        StringUtils.setHtmlTextWithLinks(tvProtocol, tos, StringUtils.parseColor(protocolColor));
    }

    /**
     * 使用默认掩码"****"进行掩盖
     *
     * @param strUsername 待掩盖的字符串
     */
    public static String maskWithDefault(String strUsername, String replacementChars) {
        // The "****" mask is passed through to StringUtils.maskPhone together with the caller's
        // replacementChars.
        return maskString(strUsername, replacementChars, "****");
    }

    /**
     * 对字符串进行掩盖
     *
     * @param strMobile 待掩盖的字符串
     * @param replacementChars，分隔符
     * @param strStar 掩码
     */
    public static String maskString(String strMobile, String replacementChars, String strStar) {
        // Pure delegation; the mask string is the third argument, after the separator characters.
        return StringUtils.maskPhone(strMobile, replacementChars, strStar);
    }

    /**
     * Delegates to StringUtils.maskString with a single asterisk as the mask string.
     */
    public static String maskWithAsterisk(String number) {
        return StringUtils.maskString(number, "*");
    }

    /**
     * Returns the height in pixels from the context's resource display metrics; no window is
     * measured.
     */
    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 隐藏键盘。
     */
    public static void hideKeyboard(Activity activity) {
        StringUtils.hideKeyboardForActivity(activity);
    }

    /**
     * 设置圆角背景。
     *
     * @param view View
     */
    public static void setRoundedBackground(View view) {
        // A null view is ignored, as in every styling helper below.
        if (view == null) {
            return;
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        // A single radius for all four corners: 8 dp converted to pixels.
        gradientDrawable.setCornerRadius(StringUtils.dpToPx(8));
        gradientDrawable.setColor(StringUtils.parseColor(ThemeManager.getInstance().getTheme().nightBackgroundColor));
        // View.setBackground exists from API 16; older devices use the deprecated
        // setBackgroundDrawable, which sets the same background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(gradientDrawable);
        } else {
            view.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * 设置顶部圆角样式。
     *
     * @param view View
     */
    public static void setTopRoundedBackground(View view) {
        if (view == null) {
            return;
        }

        // 创建一个GradientDrawable对象
        GradientDrawable shape = new GradientDrawable();

        // 设置顶部为圆角
        int r = StringUtils.dpToPx(8);
        // The eight values are x and y radii in the order top-left, top-right, bottom-right,
        // bottom-left, so the four r values round only the top corners and the zeros keep the
        // bottom square.
        shape.setCornerRadii(new float[]{r, r, r, r,
                0, 0, 0, 0});

        // 根据深色模式选择背景颜色
        int backgroundColor = StringUtils.parseColor(StringUtils.isThemeDark(PassportFacade.getContext()) ? "#FF1E2126" : "#FFFFFFFF");
        // The color is one of two fixed values, chosen by the dark-mode check on PassportFacade's
        // context rather than on the view's context; the theme is not consulted.
        shape.setColor(backgroundColor);

        // 设置背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        } else {
            view.setBackgroundDrawable(shape);
        }
    }

    /**
     * 设置主要色圆角背景（极简风格）。
     *
     * @param view View
     */
    public static void setRoundedBackgroundPrimary(View view) {
        if (view == null) {
            return;
        }

        // 从主题中获取背景颜色
        ColorTheme theme = ThemeManager.getInstance().getTheme();

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(StringUtils.dpToPx(8));
        // White is passed to parseColorOrDefault as the fallback for the theme's titleOnDarkColor
        // string.
        gradientDrawable.setColor(StringUtils.parseColorOrDefault(theme.titleOnDarkColor, Color.WHITE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(gradientDrawable);
        } else {
            view.setBackgroundDrawable(gradientDrawable);
        }
    }

    /**
     * 设置顶部圆角样式（极简风格）。
     *
     * @param view View
     */
    public static void setTopRoundedBackgroundPrimary(View view) {
        if (view == null) {
            return;
        }

        // 从主题中获取背景颜色
        ColorTheme theme = ThemeManager.getInstance().getTheme();

        // 创建一个GradientDrawable对象
        GradientDrawable shape = new GradientDrawable();

        // 设置顶部为圆角
        int r = StringUtils.dpToPx(8);
        // Same top-only radii as setTopRoundedBackground, but the color comes from the theme
        // instead of a dark-mode choice.
        shape.setCornerRadii(new float[]{r, r, r, r,
                0, 0, 0, 0});

        // 设置背景颜色
        shape.setColor(StringUtils.parseColorOrDefault(theme.titleOnDarkColor, Color.WHITE));

        // 设置背景
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        } else {
            view.setBackgroundDrawable(shape);
        }
    }

    /**
     * ColorStateList picks the first matching state set. Checked text therefore gets successColor,
     * and the empty set, which matches everything else, gives secondaryTextColor. Swapping the two
     * rows would make the checked color unreachable.
     */
    private static void setTextColorState(TextView textView) {
        if (textView == null) {
            return;
        }

        ColorTheme theme = ThemeManager.getInstance().getTheme();
        int textColor = StringUtils.parseColor(theme.successColor);
        int normaColor = StringUtils.parseColor(theme.secondaryTextColor);
        int[] cs = {textColor, normaColor};
        int[][] satteSet = {{android.R.attr.state_checked}, {}};
        ColorStateList csl = new ColorStateList(satteSet, cs);
        textView.setTextColor(csl);

    }

    /**
     * 设置单选按钮样式。
     *
     * @param radioButton RadioButton
     * @param hasRadius   是否需要圆角
     */
    public static void setRadioButtonStyle(RadioButton radioButton, boolean hasRadius) {
        if (radioButton == null) {
            return;
        }

        // StateListDrawable also matches in insertion order, so the pressed state must be added
        // before the empty catch-all.
        StateListDrawable stateListDrawable = new StateListDrawable();
        //普通状态
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(StringUtils.parseColor(theme.titleOnDarkColor));
        int r = StringUtils.dpToPx(8);
        float[] radius = new float[]{r, r, r, r,
                0, 0, 0, 0};
        // Without hasRadius, both states keep square corners; with it, only the top corners are
        // rounded, as in setTopRoundedBackground.
        if (hasRadius) {
            gradientDrawable1.setCornerRadii(radius);
        }
        //点击状态
        GradientDrawable gradientDrawableFocused = new GradientDrawable();
        // Pressed state uses surfaceColor; every other state falls through to titleOnDarkColor.
        gradientDrawableFocused.setColor(StringUtils.parseColor(theme.surfaceColor));
        if (hasRadius) {
            gradientDrawableFocused.setCornerRadii(radius);
        }
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, gradientDrawableFocused);
        //默认状态
        stateListDrawable.addState(new int[]{}, gradientDrawable1);
        radioButton.setBackground(stateListDrawable);
        // The button's label also gets checked and unchecked text colors, through
        // setTextColorState.
        setTextColorState(radioButton);
    }


    /**
     * 设置Surface层级背景样式。
     *
     * @param view 需要设置背景的视图
     */
    public static void setSurfaceBackground(View view) {
        if (view == null) {
            return;
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // The surface level uses the theme's titleColor, with white as parseColorOrDefault's
        // fallback.
        String colorStr = theme.titleColor;
        int color = StringUtils.parseColorOrDefault(colorStr, Color.WHITE);
        view.setBackgroundColor(color);
    }

    /**
     * 设置页面层级背景样式。
     *
     * @param view 需要设置背景的视图
     */
    public static void setPageBackground(View view) {
        if (view == null) {
            return;
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // The page level uses titleOnDarkColor, the same field setRoundedBackgroundPrimary uses.
        String colorStr = theme.titleOnDarkColor;
        int color = StringUtils.parseColorOrDefault(colorStr, Color.WHITE);
        view.setBackgroundColor(color);
    }

    /**
     * 设置卡片层级背景样式。
     *
     * @param view 需要设置背景的视图
     */
    public static void setCardBackground(View view) {
        if (view == null) {
            return;
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // The card level uses pageBackgroundColor, with the same white fallback.
        String colorStr = theme.pageBackgroundColor;
        int color = StringUtils.parseColorOrDefault(colorStr, Color.WHITE);
        view.setBackgroundColor(color);
    }

    /**
     * Maps a style code to one helper. Codes 1 and 7 both give the ripple style, and any code
     * outside 1 to 13 leaves the view untouched. Every target helper returns early on a null view.
     */
    public static void applyButtonStyle(View button, int style) {
        switch (style) {
            case 1:
            case 7:
                setRippleButtonStyle(button);
                break;
            case 2:
                setCardStyle(button);
                break;
            case 3:
                setPageStyle(button);
                break;
            case 4:
                setSurfaceStyle(button);
                break;
            case 5:
                setTopRoundedBackgroundPrimary(button);
                break;
            case 6:
                setRoundedBackgroundPrimary(button);
                break;
            case 8:
                // Codes 8 and 9 both use a 4 dp radius; 8 passes style index 1 and gets
                // nightPrimaryColor, while 9 passes 2 and gets nightAccentColor.
                setRoundedButtonStyle(button, 4, 1);
                break;
            case 9:
                setRoundedButtonStyle(button, 4, 2);
                break;
            case 10:
                setGradientBorderButtonStyle(button, 4);
                break;
            case 11:
                setGradientButtonStyle(button, 4);
                break;
            case 12:
                setRoundedBackground(button);
                break;
            case 13:
                setTopRoundedBackground(button);
                break;
            default:
                break;
        }
    }

    /**
     * Only delegates to StringUtils.showKeyboardForActivity with the view and activity; no styling
     * is applied.
     */
    public static void applyWindowStyle(View window, Activity activity) {
        StringUtils.showKeyboardForActivity(window, activity);
    }

    private static void setSurfaceStyle(View button) {
        setSurfaceBackground(button);
    }

    /**
     * Reads the same theme field as setCardBackground, but parses it with parseColor and no white
     * fallback.
     */
    private static void setCardStyle(View button) {
        if (button == null) {
            return;
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        button.setBackgroundColor(StringUtils.parseColor(theme.pageBackgroundColor));
    }

    private static void setPageStyle(View button) {
        setPageBackground(button);
    }
    /*
     * 设置带按下遮罩的圆角按钮样式。
     *
     * @param button 按钮控件
     * @param radius 圆角半径
     */
    private static void setGradientButtonStyle(View button, int radius) {
        if (button == null) {
            return;
        }
        // The radius argument is in dp; applyButtonStyle passes 4.
        int innerRadius = StringUtils.dpToPx(radius);

        // 背景
        GradientDrawable background = new GradientDrawable();
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        String backgroundColor = theme.nightBackgroundColor;
        // All eight values are equal, so every corner is rounded, matching the setCornerRadius
        // call used for the mask.
        float[] rs = new float[]{innerRadius, innerRadius, innerRadius, innerRadius,
                innerRadius, innerRadius, innerRadius, innerRadius};
        background.setCornerRadii(rs);
        // A fixed fallback color is passed in case nightBackgroundColor does not parse.
        int color = StringUtils.parseColorOrDefault(backgroundColor, 0xFFF2F5FA);
        background.setColor(color);

        // 按下遮罩
        GradientDrawable shadowDrawable = new GradientDrawable();
        int shadowColor = StringUtils.parseColor("#1A000000");
        shadowDrawable.setColor(shadowColor);
        shadowDrawable.setCornerRadius(innerRadius);

        // The mask layer is drawn over the background layer, so pressing shows the fill under the
        // mask with the same rounded outline.
        LayerDrawable normalDrawable = new LayerDrawable(new Drawable[]{background, shadowDrawable});

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Pressed is tested first; the enabled and empty entries both give the plain background,
        // so disabled buttons look like unpressed ones.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, background);
        stateListDrawable.addState(new int[]{}, background);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(stateListDrawable);
        } else {
            button.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * 设置带渐变描边的按钮样式。
     *
     * @param button 按钮控件
     * @param radius 圆角半径
     */
    public static void setGradientBorderButtonStyle(View button, int radius) {
        if (button == null) {
            return;
        }
        // The border is 1 dp wide; the gradient layer fills the whole shape and the content layer
        // is inset by this width, leaving a ring of gradient.
        int borderWidth = StringUtils.dpToPx(1.0F);
        int innerRadius = StringUtils.dpToPx(radius);
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        int startColor = StringUtils.parseColor(theme.gradientStartColor);
        int centerColor = StringUtils.parseColor(theme.gradientEndColor);
        int endColor = StringUtils.parseColor(theme.gradientEndColor);

        // 渐变描边
        GradientDrawable borderDrawable = new GradientDrawable(GradientDrawable.Orientation.BL_TR,
                new int[]{startColor, centerColor, endColor});
        borderDrawable.setCornerRadius(innerRadius);
        // A linear gradient from bottom-left to top-right across the three colors.
        borderDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        // 内部背景
        GradientDrawable contentDrawable = new GradientDrawable();
        contentDrawable.setCornerRadius(innerRadius);
        contentDrawable.setColor(StringUtils.parseColor(theme.titleOnDarkColor));

        LayerDrawable normalDrawable = new LayerDrawable(new Drawable[]{borderDrawable, contentDrawable});
        // Layer index 1 is contentDrawable; insetting it on every side by borderWidth exposes the
        // gradient only along the edge.
        normalDrawable.setLayerInset(1, borderWidth, borderWidth, borderWidth, borderWidth);

        // 按下遮罩
        GradientDrawable maskDrawable = new GradientDrawable();
        maskDrawable.setColor(StringUtils.parseColor(theme.gradientPressedMaskColor));
        maskDrawable.setCornerRadius(innerRadius);

        // The pressed state stacks the mask over the whole bordered drawable, so the border is
        // covered by the mask too.
        LayerDrawable pressedDrawable = new LayerDrawable(new Drawable[]{normalDrawable, maskDrawable});

        // Same ordering rule as above: pressed first, then enabled, then the empty catch-all.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateListDrawable.addState(new int[]{}, normalDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(stateListDrawable);
        } else {
            button.setBackgroundDrawable(stateListDrawable);
        }
    }


    /**
     * 设置圆角按钮样式。
     *
     * @param button     按钮控件
     * @param radius     圆角半径
     * @param styleIndex 样式索引 (2: 次要色按钮, 其他: 主要色按钮)
     */
    public static void setRoundedButtonStyle(View button, int radius, int styleIndex) {
        if (button == null) {
            return;
        }
        ColorTheme theme = ThemeManager.getInstance().getTheme();
        // styleIndex 2 picks nightAccentColor; any other value, including 1 from applyButtonStyle,
        // picks nightPrimaryColor.
        String normalColor = styleIndex == 2 ? theme.nightAccentColor : theme.nightPrimaryColor;

        // 按钮背景
        GradientDrawable background = new GradientDrawable();
        int innerRadius = StringUtils.dpToPx(radius);
        float[] rs = new float[]{innerRadius, innerRadius, innerRadius, innerRadius,
                innerRadius, innerRadius, innerRadius, innerRadius};
        background.setCornerRadii(rs);
        // The fallback is used if the chosen color string does not parse.
        int color = StringUtils.parseColorOrDefault(normalColor, 0xFFFFFFFF);
        background.setColor(color);

        // 按下遮罩
        GradientDrawable shadowDrawable = new GradientDrawable();
        // The pressed mask color comes from the theme's shadowColor, not from a fixed value.
        int shadowColor = StringUtils.parseColor(theme.shadowColor);
        shadowDrawable.setColor(shadowColor);
        shadowDrawable.setCornerRadius(innerRadius);

        LayerDrawable normalDrawable = new LayerDrawable(new Drawable[]{background, shadowDrawable});

        StateListDrawable stateListDrawable = new StateListDrawable();
        // 按下状态
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, normalDrawable);
        // 默认状态
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, background);
        // The catch-all keeps the plain background for any state not matched above.
        stateListDrawable.addState(new int[]{}, background);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(stateListDrawable);
        } else {
            button.setBackgroundDrawable(stateListDrawable);
        }
    }

    /**
     * 设置涟漪效果按钮样式。
     */
    public static void setRippleButtonStyle(View button) {
        if (button == null) {
            return;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();

        ColorTheme theme = ThemeManager.getInstance().getTheme();
        //普通状态
        Drawable transparentDrawable = new ColorDrawable(StringUtils.parseColor(theme.titleColor));
        // 适配ripple + 背景色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, a RippleDrawable draws a scrimColor ripple over the titleColor
            // content; with no mask layer, the ripple is bounded by the content layer.
            ColorStateList colorStateList = ColorStateList.valueOf(StringUtils.parseColor(theme.scrimColor));
            button.setBackground(new RippleDrawable(colorStateList, transparentDrawable, null));

        } else {
            //点击状态
            Drawable drawablePressed = new ColorDrawable(StringUtils.parseColor(theme.chipColor));

            // Older devices get chipColor for both pressed and focused, and these entries are
            // added before the empty catch-all so they take precedence.
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawablePressed);
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, drawablePressed);
            stateListDrawable.addState(new int[]{}, transparentDrawable);
            button.setBackground(stateListDrawable);
        }
    }

    /**
     * @see #startPhoneAccountWithToast(Context, int, boolean, int)
     */
    public static void startAccountActivityDefault(Context ctx, int actionId) {
        // Ends in startPhoneAccountActivity with a null bundle, no failure toast, login type -1
        // and the fingerprint check on.
        startPhoneAccountWithToast(ctx, actionId, false, -1);
    }

    /**
     * @see #startAccountActivity(Context, int, Bundle, boolean, int)
     */
    public static void startAccountActivityWithBundle(Context ctx, int actionId, Bundle bundle) {
        // Same chain as above, but forwards the given bundle, which the login page receives under
        // "key_bundle".
        startAccountActivity(ctx, actionId, bundle, false, -1);
    }

}
