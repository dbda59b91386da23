/*
 * Carries one result across processes, either as a Parcelable or as a Serializable, with
 * parcelableSet recording which setter ran last. writeToParcel and the Parcel constructor must
 * keep the same field order: the flag int, the parcelable part only when flagged, and then the
 * serializable, which is always written even when the parcelable is chosen.
 */
package org.velreren.video.module.icommunication.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.velreren.video.module.utils.LogUtils;

public class IpcResponse<T extends Parcelable, V extends Serializable> implements Parcelable {

    public static final Creator<IpcResponse> CREATOR = new Creator<IpcResponse>() {
        @Override
        public IpcResponse createFromParcel(Parcel in) {
            return new IpcResponse(in);
        }

        @Override
        public IpcResponse[] newArray(int size) {
            return new IpcResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    private T parcelableData;
    private V serializableData;

    public IpcResponse() {

    }

    public T getParcelableData() {
        return parcelableData;
    }

    public V getSerializableData() {
        return serializableData;
    }

    public boolean isParcelableSet() {
        return parcelableSet;
    }

    /**
     * False for a new response, so one with no setter called travels with only a null
     * serializable.
     */
    private boolean parcelableSet = false;

    public void setParcelableData(T parcelableData) {
        this.parcelableSet = true;
        this.parcelableData = parcelableData;
    }

    public void setSerializableData(V serializableData) {
        // The parcelable field keeps any earlier value in this object, but with the flag cleared
        // it is not written.
        this.parcelableSet = false;
        this.serializableData = serializableData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Layout is the flag int, then when flagged the class name (null for a null parcelable) and
        // the non-null parcelable, then the serializable, which is always written.
        dest.writeInt( parcelableSet ? 1 : 0);

        if (parcelableSet) {
            if (parcelableData != null) {
                dest.writeString(parcelableData.getClass().getName());
                dest.writeParcelable(parcelableData, flags);
            } else {
                // A null class name lets the reader skip readParcelable and keep a null
                // parcelable.
                dest.writeString(null);
            }
        }

        dest.writeSerializable(serializableData);
    }

    IpcResponse(Parcel in) {
        parcelableSet = in.readInt() == 1;

        if (parcelableSet) {
            String clsName = in.readString();
            try {
                // Loads through the named class's loader, so app-defined parcelables can be
                // resolved in the receiving process. An unknown class leaves the field null.
                parcelableData = clsName == null ? null : in.readParcelable(Class.forName(clsName).getClassLoader());
            } catch (ClassNotFoundException e) {
                LogUtils.e("ModuleManager", "error=", e);
            }
        }

        // The cast is unchecked, so a value of the wrong type only fails where the caller uses it
        // as V.
        serializableData = (V) in.readSerializable();
    }


}
