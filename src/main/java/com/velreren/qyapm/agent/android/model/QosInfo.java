/*
 * Parcelable page-performance record that holds page, activity and fragment names, timing, frame,
 * memory and CPU figures, plus the inherited AppInfo fields. Apart from sdkType, which has a
 * setter, this class assigns its values only in the Parcel constructor. writeToParcel writes every
 * own field and then the eleven AppInfo strings, and the Parcel constructor reads the same
 * sequence, so both lists must change together. ProductInfo fields are not carried; the reading
 * process seeds them again from QyApm.
 */
package com.velreren.qyapm.agent.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.velreren.qyapm.agent.android.QyApm;

import java.net.URL;

public class QosInfo extends ProductInfo implements Parcelable {
    private String appId;
    private String appName;
    private String deviceModel;
    private int netType;
    private String pageName;
    private String pageType;
    private String pageTitle;
    private int errorCount;
    private String pageId;
    private String sceneName;
    private String processName;
    private String sdkVersion;
    private long cpuTime;
    private long idleTime;
    private String stackTrace;
    private long maxMemory;
    private String activityName;
    private String fragmentName;
    private long firstFrameTime;
    private long totalFrameCount;
    private long frameDropCount;
    private long memoryUsage;
    private long cpuUsage;
    private long heapSize;
    private long gcCount;
    private long vmSize;
    private long loadTime;
    private String dataType;
    private int sdkType;

    /**
     * pageTitle, gcCount and vmSize have no getter here. They only travel through the Parcel.
     */
    private String extra;

    private String reportUrl;
    /**
     * java.net.URL is Serializable, so this field crosses the Parcel through writeSerializable and
     * is cast back on read.
     */
    private URL endpointUrl;

    /**
     * A locally built record sets sdkType to 1 when QyApm tracing is enabled and to 0 otherwise. A
     * record read from a Parcel keeps the writer's sdkType, because that constructor does not call
     * this one.
     */
    public QosInfo() {
        if (QyApm.isTraceEnabled()) {
            setSdkType(1);
        } else {
            setSdkType(0);
        }
    }

    /**
     * The only setter in the class; the no-arg constructor uses it.
     */
    public void setSdkType(int sdkType) { this.sdkType = sdkType; }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getFragmentName() { return fragmentName; }

    public String getProcessName() { return processName; }

    public long getFirstFrameTime() { return firstFrameTime; }

    public String getPageId() { return pageId; }

    public int getErrorCount() { return this.errorCount; }

    public String getDataType() { return dataType; }

    public String getExtra() { return extra; }

    public int getSdkType() { return sdkType; }

    public String getDeviceModel() { return deviceModel; }

    public String getSdkVersion() { return sdkVersion; }

    public String getActivityName() {
        return activityName;
    }

    public String getPageName() {
        return pageName;
    }

    public int getNetType() {
        return netType;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getPageType() {
        return pageType;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public long getHeapSize() {
        return heapSize;
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public long getIdleTime() {
        return idleTime;
    }

    public long getMemoryUsage() {
        return memoryUsage;
    }

    public String getSceneName() { return sceneName; }

    public String getStackTrace() { return stackTrace; }

    public long getTotalFrameCount() {
        return totalFrameCount;
    }

    public long getMaxMemory() {
        return maxMemory;
    }

    public long getFrameDropCount() {
        return frameDropCount;
    }

    public long getCpuUsage() {
        return cpuUsage;
    }

    /**
     * The order and type of each write is the wire format. Readers take values by position, so
     * moving or adding a write, or switching writeInt to writeLong, shifts every later field when
     * the Parcel constructor reads it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appName);
        dest.writeString(deviceModel);
        dest.writeInt(netType);
        dest.writeString(pageName);
        dest.writeString(pageType);
        dest.writeString(pageTitle);
        dest.writeInt(errorCount);
        dest.writeString(pageId);
        dest.writeString(sceneName);
        dest.writeString(processName);
        dest.writeString(sdkVersion);
        dest.writeLong(cpuTime);
        dest.writeLong(idleTime);
        dest.writeString(stackTrace);
        dest.writeLong(maxMemory);
        dest.writeString(activityName);
        dest.writeString(fragmentName);
        dest.writeLong(firstFrameTime);
        dest.writeLong(totalFrameCount);
        dest.writeLong(frameDropCount);
        dest.writeLong(memoryUsage);
        dest.writeLong(cpuUsage);
        dest.writeLong(heapSize);
        dest.writeLong(gcCount);
        dest.writeLong(vmSize);
        dest.writeLong(loadTime);
        dest.writeString(dataType);
        dest.writeInt(sdkType);
        dest.writeString(extra);
        dest.writeString(reportUrl);
        dest.writeSerializable(endpointUrl);
        // AppInfo fields go last, through the getters, in the same order JsonInfo writes them
        // after its JSON string.
        dest.writeString(getSessionId());
        dest.writeString(getDeviceId());
        dest.writeString(getPackageName());
        dest.writeString(getPlatform());
        dest.writeString(getChannel());
        dest.writeString(getOsVersion());
        dest.writeString(getAppVersion());
        dest.writeString(getResolution());
        dest.writeString(getImei());
        dest.writeString(getManufacturer());
        dest.writeString(getNetworkType());
    }

    /**
     * Lets Android rebuild QosInfo objects and arrays from a Parcel; createFromParcel delegates to
     * the Parcel constructor.
     */
    public static final Creator<QosInfo> CREATOR = new Creator<QosInfo>() {
        public QosInfo createFromParcel(Parcel in) {
            return new QosInfo(in);
        }

        public QosInfo[] newArray(int size) {
            return new QosInfo[size];
        }
    };

    /**
     * super() first runs the AppInfo and ProductInfo field initializers, which read QyApm. The
     * setter calls at the end then replace the AppInfo values with the parceled ones. productId,
     * pluginName, pluginVersion and patchId keep the reader's own seeds.
     */
    public QosInfo(Parcel in) {
        super();
        appId = in.readString();
        appName = in.readString();
        deviceModel = in.readString();
        netType = in.readInt();
        pageName = in.readString();
        pageType = in.readString();
        pageTitle = in.readString();
        errorCount = in.readInt();
        pageId = in.readString();
        sceneName = in.readString();
        processName = in.readString();
        sdkVersion = in.readString();
        cpuTime = in.readLong();
        idleTime = in.readLong();
        stackTrace = in.readString();
        maxMemory = in.readLong();
        activityName = in.readString();
        fragmentName = in.readString();
        firstFrameTime = in.readLong();
        totalFrameCount = in.readLong();
        frameDropCount = in.readLong();
        memoryUsage = in.readLong();
        cpuUsage = in.readLong();
        heapSize = in.readLong();
        gcCount = in.readLong();
        vmSize = in.readLong();
        loadTime = in.readLong();
        dataType = in.readString();
        sdkType = in.readInt();
        extra = in.readString();
        reportUrl = in.readString();
        // readSerializable returns a Serializable, so the cast to URL is needed; a slot that holds
        // anything other than a URL or null throws ClassCastException here.
        endpointUrl = (URL) in.readSerializable();
        setSessionId(in.readString());
        setDeviceId(in.readString());
        setPackageName(in.readString());
        setPlatform(in.readString());
        setChannel(in.readString());
        setOsVersion(in.readString());
        setAppVersion(in.readString());
        setResolution(in.readString());
        setImei(in.readString());
        setManufacturer(in.readString());
        setNetworkType(in.readString());
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override public int describeContents() {
        return 0;
    }
}
