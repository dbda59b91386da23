/*
 * Carries a ModuleBean payload, a target module name and an optional callback binder across
 * processes. writeToParcel writes the name, the binder, then the payload's class name and the
 * payload. The Parcel constructor reads them back in the same order, using the class name to
 * choose a class loader. After each write, parcels over 1024 bytes are logged and reported.
 */
package org.velreren.video.module.icommunication.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.utils.APMUtils;
import org.velreren.video.module.utils.LogUtils;
import org.velreren.video.module.v2.exception.ModuleException;

public class IpcRequest<T extends ModuleBean> implements Parcelable {

    public static final Creator<IpcRequest> CREATOR = new Creator<IpcRequest>() {
        @Override
        public IpcRequest createFromParcel(Parcel in) {
            return new IpcRequest(in);
        }

        @Override
        public IpcRequest[] newArray(int size) {
            return new IpcRequest[size];
        }
    };

    private String moduleName;
    /**
     * Set by the sender when it wants a result; HostService turns it into an IResultCallback.
     */
    private IBinder binder;
    private T payload;

    public IpcRequest(T payload, String moduleName) {
        this.payload = payload;
        this.moduleName = moduleName;
    }

    /**
     * [MM IPC] size greater than 1KB, report!
     * @param payload
     * @param moduleName
     * @param parcelSize
     */
    private void reportOversizedParcel(T payload, String moduleName, int parcelSize) {
        // dataSize measures the whole destination parcel, including anything written before this
        // request. For example, a 1500-byte parcel is reported, with action 0 when the payload is
        // null.
        if (parcelSize > 1024) {
            String msg = String.format("To Module=%s, Action=%d, Parcel size=%d", moduleName,
                    payload != null ? payload.getAction() : 0, parcelSize);
            LogUtils.e("MM_IPCRequest", "[MM IPC]", msg);

            APMUtils.reportBizException(new ModuleException(msg), "MM IPC");
        }
    }

    public IBinder getBinder() {
        return binder;
    }

    public T getPayload() {
        return payload;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setBinder(IBinder binder) {
        this.binder = binder;
    }


    @Override
    public String toString() {
        try {
            // A null payload throws inside this try, and the method falls back to Object's default
            // text.
            return "toModule:" + moduleName + "mAction:" + payload.getAction() + "className:" + payload.getClass().getName();
        } catch (Exception e) {
            LogUtils.e("MM_IPCRequest", "error=", e);
        }

        return super.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleName);
        dest.writeStrongBinder(binder);

        // With a null payload nothing follows the binder, and the reader treats a null or empty
        // class name as no payload.
        if (payload != null) {
            dest.writeString(payload.getClass().getName());
            dest.writeParcelable(payload, flags);
        }

        reportOversizedParcel(payload, moduleName, dest.dataSize());
    }

    public IpcRequest(Parcel in) {
        moduleName = in.readString();
        binder = in.readStrongBinder();

        String clsName = in.readString();
        try {
            if (!TextUtils.isEmpty(clsName)) {
                // Uses the payload class's own loader, because the default loader in the receiving
                // process may not find app classes.
                payload = in.readParcelable(Class.forName(clsName).getClassLoader());
            }
        } catch (ClassNotFoundException e) {
           LogUtils.e("MM_IPCRequest", "error=", e);
        }
    }
}
