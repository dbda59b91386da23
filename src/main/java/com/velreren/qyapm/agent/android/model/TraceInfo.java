/*
 * Mutable page-timing record whose six own fields (page name, start and end time, duration, error
 * count and size) are set through setters. They travel through a Parcel in that order. Only these
 * six are written, so a rebuilt object takes its AppInfo and ProductInfo fields from the QyApm
 * seeds in the reading process, not from the writer.
 */
package com.velreren.qyapm.agent.android.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TraceInfo extends ProductInfo implements Parcelable {
    private String pageName;
    private long startTime;
    private long endTime;
    private long duration;
    private long errorCount;
    private long size;

    public TraceInfo() {
        super();
    }

    public String getPageName() {
        return pageName;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getErrorCount() {
        return this.errorCount;
    }

    public void setPageName(String pageType) {
        this.pageName = pageType;
    }

    /**
     * duration is stored independently of startTime and endTime; nothing here derives one from the
     * others.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setErrorCount(long errorCount) {
        this.errorCount = errorCount;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageName);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeLong(errorCount);
        dest.writeLong(size);
    }

    public static final Creator<TraceInfo> CREATOR = new Creator<TraceInfo>() {
        public TraceInfo createFromParcel(Parcel in) {
            return new TraceInfo(in);
        }

        public TraceInfo[] newArray(int size) {
            return new TraceInfo[size];
        }
    };

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other misreads every later field.
     */
    public TraceInfo(Parcel in) {
        super();
        pageName = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        errorCount = in.readLong();
        size = in.readLong();
    }

    @Override public int describeContents() {
        return 0;
    }
}
