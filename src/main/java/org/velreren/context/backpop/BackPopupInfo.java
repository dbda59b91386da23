/*
 * Carries the data for a popup that sends the user back to another app, and can be passed between
 * components as a Parcelable. The setters ignore empty input: setContent also sets shouldShow, and
 * setPackageName fills sourceId when it is still empty. openThirdParty turns the action string
 * into an Intent and starts it only if an activity resolves. Drawables and the cached popup height
 * are not written to the parcel.
 */
package org.velreren.context.backpop;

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
import com.velreren.baselib.utils.ui.ScreenTool;
import com.velreren.baselib.utils.ui.UIUtils;

import java.net.URISyntaxException;

import org.velreren.context.QyContext;

public class BackPopupInfo implements Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator<BackPopupInfo> CREATOR = new Creator<BackPopupInfo>() {

        @Override
        public BackPopupInfo[] newArray(int size) {
            return new BackPopupInfo[size];
        }

        @Override
        public BackPopupInfo createFromParcel(Parcel source) {
            return new BackPopupInfo(source);
        }
    };
    public boolean shouldShow = false;
    public int priority;
    public String content = "";
    public String action = "";
    public String sourceId = "";

    public String title = "";
    public String packageName = "";
    public Drawable icon = null;
    public Drawable actionIcon = null;
    public String extra = "";
    public boolean showClose = true;
    public boolean showSlideClose = true;
    public boolean displayAll = false;

    /**
     * -9999 is a sentinel meaning not computed yet; getPopupHeight fills it on first use.
     */
    private int popupHeight = -9999;

    public BackPopupInfo() {
    }

    /**
     * Clears only the display and target fields; sourceId, title, priority and the close/display
     * flags keep their values.
     */
    public void reset() {
        this.shouldShow = false;
        this.packageName = "";
        this.action = "";
        this.content = "";
        this.icon = null;
        this.actionIcon = null;
        this.extra = "";
    }

    public int getPopupHeight() {
        if (popupHeight == -9999) {
            // One package name gets 85 dp and any other gets 73 dp, plus the status bar. For
            // example, if dipToPx gives 146 for 73 and the status bar is 48 px, the cached height
            // is 194.
            popupHeight = UIUtils.dipToPx(QyContext.getAppContext(), "com.baidu.tieba".equals(packageName) ? 85 : 73) + ScreenTool.getStatusBarHeight(QyContext.getAppContext());
        }

        return popupHeight;
    }

    public boolean openThirdParty(Context context) {
        boolean success = false;

        if (!StringUtils.isEmpty(action)) {
            Intent intent = null;
            try {
                //noinspection deprecation
                int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? Intent.URI_INTENT_SCHEME | Intent.URI_ANDROID_APP_SCHEME : Intent.URI_INTENT_SCHEME;
                intent = Intent.parseUri(action, flag);
                // Component and selector from the parsed URI are dropped, so resolution relies on
                // action, data and the optional package.
                intent.setComponent(null);
                intent.setSelector(null);
            } catch (URISyntaxException e) {
                // A string that is not an intent URI is opened as plain view data instead.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(action));
            }
            if (!TextUtils.isEmpty(this.packageName)) {
                intent.setPackage(packageName);
            }
            // NEW_TASK is required because the given context may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DebugLog.log("BackPopLayerManager", "go back third party,action:", action);
            DebugLog.log("BackPopLayerManager", "go back third party,packagename:", packageName);
            // Starting only after a successful resolveActivity avoids ActivityNotFoundException;
            // otherwise the method returns false.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                DebugLog.logMessage("BackPopLayerManager", "go back third party failed");
            } else {
                context.startActivity(intent);
                DebugLog.logMessage("BackPopLayerManager", "go back third party success");
                success = true;
            }
        }

        return success;
    }

    public boolean hasTarget() {
        // Needs a non-empty action together with either a source id or a package name.
        return (!StringUtils.isEmpty(sourceId) || !StringUtils.isEmpty(packageName)) && !StringUtils.isEmpty(action);
    }

    public void setAction(String action) {
        if (!StringUtils.isEmpty(action)) {
            this.action = action;
        }
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setContent(String content) {
        if (!StringUtils.isEmpty(content)) {
            this.content = content;
            shouldShow = true;
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setActionIcon(Drawable actionIcon) {
        this.actionIcon = actionIcon;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setPopupHeight(int height) {
        this.popupHeight = height;
    }

    public void setPackageName(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            this.packageName = packageName;

            if (TextUtils.isEmpty(sourceId)) {
                this.sourceId = packageName;
            }
        }
    }

    public void setSourceId(String sourceId) {
        if (!TextUtils.isEmpty(sourceId)) {
            this.sourceId = sourceId;
        }
    }

    public boolean shouldShow() {
        // Also checks content, so a shouldShow flag read from a parcel with empty content still
        // yields false.
        return shouldShow && !StringUtils.isEmpty(content);
    }

    @Override
    public String toString() {
        return "BackPopupInfo = mShouldShow:" + shouldShow + "; mAction:" + action +
                "; mContent:" + content + "; mSourceId: " + sourceId + "; mPackageName: " + packageName
                + "; mShowClose: " + showClose + ": mShowSlideClose: " + showSlideClose + "; mDisplayAll: " + displayAll;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sourceId);
        dest.writeString(title);
        dest.writeString(packageName);
        dest.writeString(action);
        dest.writeString(content);
        dest.writeString(extra);
        dest.writeByte((byte) (showClose ? 1 : 0));
        dest.writeByte((byte) (showSlideClose ? 1 : 0));
        dest.writeByte((byte) (displayAll ? 1 : 0));
        dest.writeByte((byte) (shouldShow ? 1 : 0));
        dest.writeInt(priority);
    }

    BackPopupInfo(Parcel src) {
        sourceId = src.readString();
        title = src.readString();
        packageName = src.readString();
        action = src.readString();
        content = src.readString();
        extra = src.readString();
        showClose = src.readByte() > 0;
        showSlideClose = src.readByte() > 0;
        displayAll = src.readByte() > 0;
        shouldShow = src.readByte() > 0;
        priority = src.readInt();
    }
}
