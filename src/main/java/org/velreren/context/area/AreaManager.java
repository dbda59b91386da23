/*
 * A single process-wide Area is loaded lazily and then answers mode key, region, language and
 * locale queries. In the main process it comes from the JSON saved under "area_mode" in
 * preferences; other processes ask the content provider and fall back to preferences. A non-null
 * cachedArea is consulted first for mode key, region and locale and wins whenever it returns a
 * non-empty value. applyArea swaps the area, optionally saves it, and sends an "areamode" change
 * notice.
 */
package org.velreren.context.area;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.SpUtils;
import org.velreren.context.QyContext;
import org.velreren.context.device.ChannelHelper;
import org.velreren.context.provider.QyContextProvider;

public class AreaManager {

    public static interface AreaInfo {
        String getModeKey();

        String getLocale();

        String getRegion();
    }

    private static volatile Area currentArea;
    private static AreaInfo cachedArea;
    private static String areaKey = "area_mode";
    private static String packageName = "";

    /**
     * An empty or unparsable stored string yields builder defaults, so the result is never null.
     */
    private static Area loadArea(Context context) {
        String areaStr = SpUtils.getString(context, areaKey, "");
        Area area = null;
        if (!TextUtils.isEmpty(areaStr)) {
            JSONObject js;
            try {
                js = new JSONObject(areaStr);
                area = new Area(js);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (area == null) {
            area = new Area.AreaBuilder().build();
        }

        return area;
    }

    public static String getModeKey() {
        String area = null;
        if (cachedArea != null) {
            area = cachedArea.getModeKey();
            if (!TextUtils.isEmpty(area)) {
                return area;
            }
        }

        return getArea().getModeKey();
    }

    public static String getRegionKey() {
        String area = null;
        if (cachedArea != null) {
            area = cachedArea.getRegion();
            if (!TextUtils.isEmpty(area)) {
                return area;
            }
        }

        // When ChannelHelper.isGPlay() is true the bare mode key is returned with no language
        // suffix.
        if (ChannelHelper.isGPlay()) {
            return getArea().getModeKey();
        }

        String lang = AreaManager.getLang();
        if (isTaiwan()) {
            // Traced: Taiwan mode with lang "cn" gives "tw_s", with lang "tw" gives "tw_t"; China
            // mode with lang "cn" gives "cn_s".
            return TextUtils.equals("cn", lang) ? "tw_s" : "tw_t";
        } else {
            return TextUtils.equals("cn", lang) ? "cn_s" : "cn_t";
        }
    }

    public static String getLang() {
        return getArea().getLang();
    }

    public static String getLocale() {
        String locale = "";
        if (cachedArea != null) {
            locale = cachedArea.getLocale();
            if (!TextUtils.isEmpty(locale)) {
                return locale;
            }
        }

        String lang = getLang();
        // "tw" or "hk" map to zh_TW and every other language, "cn" included, to zh_CN; under
        // isGPlay the result is lower-cased, e.g. "zh_cn".
        if ("tw".equals(lang) || "hk".equals(lang)) {
            locale = "zh_TW";
        } else {
            locale = "zh_CN";
        }

        if (ChannelHelper.isGPlay()) {
            return locale.toLowerCase();
        }
        return locale;
    }

    public static boolean isTaiwan() {
        if (StringUtils.isEmpty(packageName) && null != QyContext.getAppContext()) {
            packageName = QyContext.getAppContext().getPackageName();
        }
        // The listed package or a still-empty package name reports false without loading the area.
        if (packageName.equals("com.example.video") || StringUtils.isEmpty(packageName)) {
            return false;
        } else {
            Area area = AreaManager.getArea();
            return area.isTaiwan();
        }
    }

    /**
     * Double-checked locking on the volatile field: the unlocked read is the fast path, and the
     * second check inside the lock keeps two threads from loading twice.
     */
    public static Area getArea() {
        if (currentArea != null)
            return currentArea;

        synchronized (AreaManager.class) {
            if (currentArea != null)
                return currentArea;
            Context context = QyContext.getAppContext();
            if (QyContext.isMainProcess(context)) {
                currentArea = loadArea(context);
            } else {
                // other processes read the area through the provider
                QyContext.prepareProvider(context);
                currentArea = (Area) QyContextProvider.query(context, "areamode");
                if (currentArea == null) {
                    currentArea = loadArea(context);
                }
            }
        }

        return currentArea;
    }

    private static void saveArea(Area area) {
        String areaStr = area.toString();
        SpUtils.putString(QyContext.getAppContext(), areaKey, areaStr, true);
    }

    public static void setArea(Area area) {
        // Only memory changes and listeners are notified; preferences keep the old value, so a
        // later loadArea returns what was last saved.
        applyArea(area, false);
    }

    /**
     * Sets the area, optionally persists it, and notifies that it changed.
     */
    public static void applyArea(Area area, boolean save) {
        // Only the assignment is locked; saving and notification run outside the lock.
        synchronized (AreaManager.class) {
            currentArea = area;
        }
        if (save) {
            saveArea(area);
        }
        QyContext.notifyDataChange(QyContext.getAppContext(), "areamode");
    }
}
