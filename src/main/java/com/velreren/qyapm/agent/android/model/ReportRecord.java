/*
 * Error report record that can cross process boundaries as an Android Parcelable. writeToParcel
 * and the Parcel constructor handle the same twelve fields in the same order, and CREATOR rebuilds
 * instances through that constructor. Only patchId has a setter, so a record from the no-arg
 * constructor keeps nulls and zeros elsewhere.
 */
package com.velreren.qyapm.agent.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReportRecord extends ProductInfo implements Parcelable{
    private String processName;
    private int pid;
    private int gcCount;
    private int threadCount;

    private String stackTrace;
    private String url;
    private String errorType;
    private String host;;
    private String memoryUsage;
    private String deviceInfo;
    private String logInfo;
    private String patchId;

    public String getStackTrace() {
        return stackTrace;
    }

    public String getHost() {
        return host;
    }

    public String getUrl() {
        return url;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public int getGcCount() {
        return gcCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public int getPid() {
        return pid;
    }

    public String getProcessName() {
        return processName;
    }

    public String getPatchId() {
        return patchId;
    }

    /**
     * Overrides without calling super, so the value lives in this class's own field, which
     * getPatchId returns and the parcel carries.
     */
    @Override
    public void setPatchId(String patchId) {
        this.patchId = patchId;
    }

    public String getMemoryUsage() {
        return memoryUsage;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Android looks up a public static field named CREATOR to unparcel this type, so it must keep
     * that name.
     */
    public static final Creator<ReportRecord> CREATOR = new Creator<ReportRecord>() {
        @Override
        public ReportRecord createFromParcel(Parcel dataInput) {
            return new ReportRecord(dataInput);
        }

        @Override
        public ReportRecord[] newArray(int i) {
            return new ReportRecord[i];
        }
    };

    public ReportRecord(){

    }
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel fields are positional: a field added here must be read at the same position in the
     * Parcel constructor, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.processName);
        dest.writeInt(this.pid);
        dest.writeInt(this.gcCount);
        dest.writeInt(this.threadCount);

        dest.writeString(this.stackTrace);
        dest.writeString(this.url);
        dest.writeString(this.errorType);
        dest.writeString(this.host);
        dest.writeString(this.memoryUsage);
        dest.writeString(this.deviceInfo);
        dest.writeString(this.logInfo);
        dest.writeString(this.patchId);
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    public ReportRecord(Parcel in) {
        this.processName = in.readString();
        this.pid = in.readInt();
        this.gcCount = in.readInt();
        this.threadCount = in.readInt();

        this.stackTrace = in.readString();
        this.url = in.readString();
        this.errorType = in.readString();
        this.host = in.readString();
        this.memoryUsage = in.readString();
        this.deviceInfo = in.readString();
        this.logInfo = in.readString();
        this.patchId = in.readString();
    }

}
