/*
 * Holds the data for one login trace: start time, login type, an error code and message taken from
 * LoginStatContext, and a list of per-step performance maps. toMap flattens this into the report
 * map keyed by TraceKeys, computing the total interval at call time, capped at 20000 ms, and
 * merging the last performance map over the fixed fields. TraceManager creates one per trace, adds
 * performance lists to it while the trace runs, and passes it to the uploader.
 */
package com.iqiyi.psdk.base.trace;

import com.iqiyi.psdk.base.util.LoginStatContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/*
 * 任务详情数据类
 **/
public class TraceBean {
    //任务开始时间
    private long startTime = 0;

    //业务code
    private String bizId = "22";

    //子业务code
    private String subBizId = "";

    //登录方式code
    private String loginTypeCode = "0";

    //是否读取缓存数据
    private String cacheFlag = "0";

    //业务类型
    private String bizType = "";

    //准备耗时时长
    private long prepareInterval = 0;

    //业务错误码；默认0
    private long bizErrorCode = 0;

    //业务错误信息
    private String bizErrorMsg = "";

    //失败code
    private String errorCode;

    //数据解析耗时
    private long parseInterval = 0;

    //View层耗时
    private long viewModelCreateInterval = 0;

    //任务总耗时
    private long bizTraceTotalInterval = 0;

    //每个子步骤的性能数据集合
    private List<HashMap<String, Object>> performanceDataList = new ArrayList<>();

    /**
     * Set through setLoginType and sent under the sub-business key in toMap.
     */
    private String loginType;

    public TraceBean() {
        // Replaces the initializer's list with a synchronized wrapper, so individual add, get and
        // size calls are serialized across threads.
        performanceDataList = Collections.synchronizedList(new ArrayList<HashMap<String, Object>>());
    }

    /**
     * Non-null maps are appended by reference, not copied; null entries are skipped.
     */
    private void addPerformanceData(List<HashMap<String, Object>> performanceDataList) {
        for (HashMap<String, Object> hashMap : performanceDataList) {
            if (hashMap != null && this.performanceDataList != null)
                this.performanceDataList.add(hashMap);
        }
    }

    /**
     * Returns the live list, not a copy; TraceManager reads its size and entries directly.
     */
    public List<HashMap<String, Object>> getPerformanceDataList() {
        return performanceDataList;
    }

    //从开始到现在的耗时，最多20000毫秒
    private long getElapsedTime() {
        // Example: started at 1000 and called at 26000 gives 25000, capped to 20000; if
        // setStartTime was never called the interval is the whole clock value and is also capped.
        long interval = System.currentTimeMillis() - startTime;
        return interval > 20000 ? 20000 : interval;
    }

    /**
     * The total interval is computed each call, so two calls on the same bean can report different
     * totals.
     */
    public HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put(TraceKeys.KEY_START_TIME, startTime);

        map.put(TraceKeys.KEY_BIZ_ID, bizId);
        map.put(TraceKeys.KEY_SUB_BIZ_ID, loginType);
        map.put(TraceKeys.KEY_LOGIN_TYPE, loginTypeCode);
        map.put(TraceKeys.KEY_CACHE, cacheFlag);
        map.put(TraceKeys.KEY_BIZ_TYPE, bizType);
        map.put(TraceKeys.KEY_BIZ_ERROR_CODE, bizErrorCode);
        map.put(TraceKeys.KEY_BIZ_ERROR_MSG, bizErrorMsg);
        map.put(TraceKeys.KEY_PARSE_INTERVAL, parseInterval);
        map.put(TraceKeys.KEY_VIEW_MODEL_INTERVAL, viewModelCreateInterval);
        map.put(TraceKeys.KEY_TOTAL_INTERVAL, getElapsedTime());
        map.put(TraceKeys.KEY_PREPARE_INTERVAL, prepareInterval);

        // 合并最后一条性能数据
        if(performanceDataList != null) {
            int size = performanceDataList.size();
            if(size > 0) {
                HashMap<String, Object> hashMap = performanceDataList.get(size-1);
                if(hashMap != null) {
                    map.putAll(hashMap);
                }
            }
        }

        return map;
    }

    public void setBizError(LoginStatContext loginStatContext) {
        // A null error code would make the String switch below throw NullPointerException.
        errorCode = loginStatContext.getLastErrCode();
        // The message is overwritten on every call, whatever the code.
        bizErrorMsg = loginStatContext.getLastErrInfo();
        // An unmatched code leaves the previous number: after A00006 gives 80090004, a later call
        // with an unknown code keeps 80090004 while the message changes; with no earlier match it
        // stays 0.
        switch (errorCode) {
            case "A00006":
                this.bizErrorCode = 80090004;
                break;
            case "P00412":
            case "P00413":
                this.bizErrorCode = 80090003;
                break;
            case "P00307":
                this.bizErrorCode = 80090005;
                break;
            case "P00100":
            case "P00416":
            case "A00102":
                this.bizErrorCode = 80090002;
                break;
            case "A00101":
                this.bizErrorCode = 80090001;
                break;
            case "DB_ERROR":
                this.bizErrorCode = 80090006;
                break;
            default:
                break;
        }
    }

    public void setLoginType(String loginType){
        this.loginType = loginType;
    }

    public void addPerformanceDataList(List<HashMap<String, Object>> performanceDataList) {
        // A null argument is ignored.
        if(this.performanceDataList != null && performanceDataList != null)
            addPerformanceData(performanceDataList);
    }

    public void setStartTime(long startTime) {
        // TraceManager supplies System.currentTimeMillis(), the base for the elapsed-time
        // calculation in toMap.
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "PBTraceBean{" +
                "mStartTime=" + startTime +
                ", mBizId='" + bizId + '\'' +
                ", mSubBizId='" + subBizId + '\'' +
                ", mBizType='" + bizType + '\'' +
                ", mPrepareInterval=" + prepareInterval +
                ", mBizErrorCode=" + bizErrorCode +
                ", mBizErrorMsg='" + bizErrorMsg + '\'' +
                ", mParseInterval=" + parseInterval +
                ", mViewModelCreateInterval=" + viewModelCreateInterval +
                ", mBizTraceTotalInterval=" + bizTraceTotalInterval +
                ", mPerformanceDataList=" + performanceDataList +
                ", loginType='" + loginType + '\'' +
                '}';
    }
}
