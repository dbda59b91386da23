/*
 * Holds the state of a popup shown on back navigation that links to another app, and launches that
 * app. Setters fill the fields and ignore empty input, while shouldDisplay and isShowable decide
 * from those fields whether the popup applies. goThirdParty turns the action string into an Intent
 * and starts it only if an activity resolves. The object is Parcelable, but only its strings and
 * four flags survive a round trip.
 */
package org.velreren.context.back;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.velreren.basecore.utils.DebugLog;

import com.velreren.baselib.utils.StringUtils;
import com.velreren.baselib.utils.ui.ScreenUtils;
import com.velreren.baselib.utils.ui.UIUtils;

import java.net.URISyntaxException;

import org.velreren.context.QyContext;

public class BackPopupInfo implements Parcelable {
    /**
     * 返回按钮弹层建使用规则定义
     */
    public boolean shouldShow = false;
    public String content = "";
    public String action = "";
    public String sourceId = "";
    public String extraInfo = "";
    public String packageName = "";
    public Drawable icon = null;
    public Drawable secondIcon = null;
    public String buttonText = "";
    public boolean showClose = true;

    public boolean showSlideClose = true;
    public boolean displayAll = false;
    public int type;
    private int topOffset = -9999;  // 默认值为 -9999，代表没有进行赋值

    public BackPopupInfo() {
    }

    /**
     * Clears the display fields and shouldShow. It leaves sourceId, extraInfo, the close and
     * displayAll flags, type and topOffset as they were.
     */
    public void reset(){
        shouldShow = false;
        packageName = "";
        action = "";
        content = "";
        icon = null;
        secondIcon = null;
        buttonText = "";
    }

    public int getTopOffset() {
        // Computed once on first read and then cached. It is a dp offset (85 for one specific
        // package name, 73 otherwise) converted to px, plus the status bar height. If dip2px gives
        // 146 px for 73 dp and the status bar is 48 px, the cached value is 194. A later
        // packageName change does not recompute it.
        if (topOffset == -9999) {  // 默认值，没有赋值
            topOffset = UIUtils.dip2px(QyContext.getAppContext(), "com.baidu.tieba".equals(packageName) ? 85.0F : 73.0F) + ScreenUtils.getStatusBarHeight(QyContext.getAppContext());
        }

        return topOffset;
    }

    /**
     * 跳转到第三方客户端
     * @return true: 表示启动成功 ； false ： 启动失败
     */
    public boolean goThirdParty(Context context){
        // An empty action means there is nothing to launch, so the method returns false without
        // touching the context.
        if(!StringUtils.isEmpty(action)){
            Intent intent;
            try {
                int flag;
                // From API 22 the parser also accepts android-app: URIs as well as intent: URIs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    flag = Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME;
                } else {
                    flag = Intent.URI_INTENT_SCHEME;
                }
                intent = Intent.parseUri(action, flag);
                // Marking the intent browsable and clearing any component and selector parsed from
                // the URI leaves the target to normal resolution, limited by packageName below,
                // rather than to a class named inside the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
            } catch (URISyntaxException e) {
                // A string that cannot be parsed as a URI falls back to a plain VIEW intent with
                // the action as its data.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
            }
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            // setFlags replaces any flags the parsed URI carried; NEW_TASK lets the start succeed
            // from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DebugLog.logJoined("BackPopLayerManager", "go back third party,action:", action);
            DebugLog.logJoined("BackPopLayerManager", "go back third party,packagename:", packageName);
            // Checking resolution first makes the method return false when no app handles the
            // intent, instead of letting startActivity throw.
            if(intent.resolveActivity(context.getPackageManager()) != null){
                context.startActivity(intent);
                DebugLog.log("BackPopLayerManager","go back third party success");
                return true;
            }
            DebugLog.log("BackPopLayerManager","go back third party failed");
        }
        return false;
    }

    /**
     * Rebuilds instances through the package-private Parcel constructor.
     */
    public static final android.os.Parcelable.Creator<BackPopupInfo> CREATOR = new android.os.Parcelable.Creator<BackPopupInfo>() {
        public BackPopupInfo createFromParcel(Parcel in) {
            return new BackPopupInfo(in);
        }

        public BackPopupInfo[] newArray(int size) {
            return new BackPopupInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * 判断是否满足回退规则，应该显示返回提示语
     */
    public boolean shouldDisplay(){
        // Requires an action plus either a sourceId or a packageName. Since setPackageName also
        // fills an empty sourceId, a package name with an action is enough.
        return (!StringUtils.isEmpty(sourceId) || !StringUtils.isEmpty(packageName)) && !StringUtils.isEmpty(action);
    }


    public void setAction(String action) {
        // Empty actions are ignored, so an earlier value is kept.
        if(!StringUtils.isEmpty(action)){
            this.action = action;
        }

    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }


    public void setContent(String content) {
        // Non-empty content also turns shouldShow on; empty content changes neither field.
        if(!StringUtils.isEmpty(content)){
            this.content = content;
            shouldShow = true;
        }
    }

    public void setExtraInfo(String info) {
        extraInfo = info;

    }

    public void setSecondIcon(Drawable icon) {
        secondIcon = icon;
    }

    public void setButtonText(String hint) {
        buttonText = hint;
    }

    public void setTopOffset(int popTopOffset) {
        this.topOffset = popTopOffset;
    }


    public void setPackageName(String packageName) {
        if(!TextUtils.isEmpty(packageName)){
            this.packageName = packageName;

            // A package name doubles as the source id when none has been set, but never replaces
            // one already set.
            if (TextUtils.isEmpty(sourceId)) {
                sourceId = packageName;
            }
        }
    }

    public void setSourceId(String sourceId) {
        if(!TextUtils.isEmpty(sourceId)){
            this.sourceId = sourceId;
        }
    }

    public boolean isShowable() {
        // Needs both the flag and content, so the popup stays hidden after reset or until
        // setContent gives it text.
        return shouldShow && !StringUtils.isEmpty(content);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("BackPopupInfo = mShouldShow:").append(shouldShow)
                .append("; mAction:").append(action)
                .append("; mContent:").append(content)
                .append("; mSourceId: ").append(sourceId)
                .append("; mPackageName: ").append(packageName)
                .append("; mShowClose: ").append(showClose)
                .append(": mShowSlideClose: ").append(showSlideClose)
                .append("; mDisplayAll: ").append(displayAll);
        return builder.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor. Icons, type and
        // topOffset are not written, so they take defaults after unparceling.
        dest.writeString(sourceId);
        dest.writeString(extraInfo);
        dest.writeString(packageName);
        dest.writeString(action);
        dest.writeString(content);
        dest.writeString(buttonText);
        dest.writeByte(showClose ? (byte)1 : (byte)0);
        dest.writeByte(showSlideClose ? (byte)1 : (byte)0);
        dest.writeByte(displayAll ? (byte)1 : (byte)0);
        dest.writeByte(shouldShow ? (byte)1 : (byte)0);

    }
    /**
     * Reads the fields back in the order writeToParcel wrote them; any byte above zero counts as
     * true.
     */
    BackPopupInfo(Parcel in){
        sourceId = in.readString();
        extraInfo = in.readString();
        packageName = in.readString();
        action = in.readString();
        content = in.readString();
        buttonText = in.readString();
        showClose = in.readByte() > 0 ;
        showSlideClose = in.readByte() > 0 ;
        displayAll = in.readByte() > 0 ;
        shouldShow = in.readByte() > 0 ;
    }
}
