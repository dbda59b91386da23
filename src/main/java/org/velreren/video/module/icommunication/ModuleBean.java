/*
 * Parcelable message passed between modules: an int that packs an action in its low 22 bits and
 * event flags above them, a module name, a string-keyed extras map and a deprecated Parcelable
 * payload. writeToParcel and the Parcel constructor handle these fields in the same order, and
 * extras that fail to write or read are logged and reported rather than thrown. recycle resets a
 * bean and offers it to a small shared pool.
 */
package org.velreren.video.module.icommunication;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;
import androidx.core.util.Pools;

import java.util.Map;
import java.util.Set;

import org.velreren.video.module.utils.APMUtils;
import org.velreren.video.module.utils.LogUtils;
import org.velreren.video.module.v2.exception.ModuleBizException;

public class ModuleBean implements Parcelable {

    private static final int MAX_POOL_SIZE = 10;
    /**
     * Holds at most 10 beans; when the pool is full, release returns false and the bean is
     * dropped, and releasing a bean already in the pool throws IllegalStateException.
     */
    private final static Pools.SimplePool<ModuleBean> sPool = new Pools.SimplePool<>(MAX_POOL_SIZE);

    /**
     * Clears every field before pooling so a reused bean carries no earlier action, name, payload
     * or extras; mExtra is cleared in place rather than replaced.
     */
    public static void recycle(ModuleBean bean) {
        // release resource explicitly
        bean.mAction = 0;
        bean.mModuleName = null;
        bean.mEventData = null;
        bean.mExtra.clear();

        sPool.release(bean);
    }

    protected int mAction;//低22位为action，其余位为事件标记
    protected ArrayMap<String, Object> mExtra = new ArrayMap<>();
    protected String mModuleName;
    @Deprecated
    private Parcelable mEventData;

    /**
     * action掩码（低22位）
     */
    private static final int EVENT_BIZ = (1 << 22) - 1;

    /**
     * 获取通知事件的Code
     *
     * @return eventCode
     */
    public int getEventCode() {
        // Keeps only bits 22 and up; e.g. mAction 0xC00005 gives event code 0xC00000, while
        // getAction gives 5.
        return mAction & ~EVENT_BIZ;
    }

    public int getAction() {
        return mAction & EVENT_BIZ;
    }

    @Deprecated
    public void setEventData(Parcelable eventData) {
        mEventData = eventData;
    }

    public Object getExtra(String key) {
        return mExtra.get(key);
    }

    /**
     * Writes -1 for a null map, otherwise the entry count followed by key and value pairs through
     * writeValue, the layout that Parcel.readMap in the Parcel constructor reads back.
     */
    void writeExtra(Parcel dest, Map<String, Object> extra) {
        if (extra == null) {
            dest.writeInt(-1); // -1 means null mExtra
        } else {
            Set<Map.Entry<String, Object>> entries = extra.entrySet();
            dest.writeInt(entries.size());
            for (Map.Entry<String, Object> entry : entries) {
                dest.writeValue(entry.getKey());
                try {
                    dest.writeValue(entry.getValue());
                } catch (RuntimeException e) {
                    // A value that cannot be written is replaced by null so every key still has
                    // one value and the count written earlier matches the pairs.
                    dest.writeValue(null);
                    LogUtils.e("MMV2_ModuleBean", "write to Parcel error !");
                    APMUtils.reportBizException(new ModuleBizException(e), "write to Parcel");
                }
            }
        }
    }

    @Override
    public String toString() {
        return "ModuleBean{" +
                "mAction=" + mAction +
                ", mExtra=" + mExtra +
                ", mModuleName='" + mModuleName + '\'' +
                ", mEventData=" + mEventData +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match the Parcel constructor, which reads action, name, event data and
        // extras in this same sequence.
        dest.writeInt(mAction);
        dest.writeString(mModuleName);
        dest.writeParcelable(mEventData, flags);
        writeExtra(dest, mExtra);
    }

    public static final Parcelable.Creator<ModuleBean> CREATOR = new Parcelable.Creator<ModuleBean>() {
        @Override
        public ModuleBean createFromParcel(Parcel source) {
            return new ModuleBean(source);
        }

        @Override
        public ModuleBean[] newArray(int size) {
            return new ModuleBean[size];
        }
    };

    /**
     * Leaves action 0, name and event data null and extras empty.
     */
    public ModuleBean() {
    }

    public ModuleBean(Parcel in) {
        mAction = in.readInt();
        mModuleName = in.readString();
        // Classes inside the payload are resolved with this class's loader.
        mEventData = in.readParcelable(ModuleBean.class.getClassLoader());
        try {
            // mExtra is already non-null here because field initializers run before the
            // constructor body; a read failure is logged and reported, and the bean is still
            // returned.
            in.readMap(mExtra, ModuleBean.class.getClassLoader());
        } catch (RuntimeException e) {
            LogUtils.e("MMV2_ModuleBean", "read from Parcel error !");
            APMUtils.reportBizException(new ModuleBizException(e), "read from Parcel");
        }
    }
}
