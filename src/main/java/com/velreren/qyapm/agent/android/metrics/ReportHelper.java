/*
 * Singleton that wraps values in a BizTraceRecord and hands them to QosDeliver: reportTimed and
 * reportTypeSix use sendCompressed, reportTypeFive and reportTypeFour use send. The public type
 * strings are passed as the record's tag and can be reassigned by any caller.
 */
package com.velreren.qyapm.agent.android.metrics;

import com.velreren.qyapm.agent.android.deliver.QosDeliver;
import com.velreren.qyapm.agent.android.model.BizTraceRecord;

import java.util.Map;

public class ReportHelper {

    public static String typeZero = "0";
    public static String typeTwo = "2";
    public static String typeOne = "1";
    public static String typeFour = "4";
    public static String typeFive = "5";
    public static String typeSix = "6";

    private static ReportHelper instance;

    private ReportHelper() {

    }

    /**
     * The helper holds no state, so a second instance created by racing threads behaves the same
     * as the first.
     */
    public static ReportHelper getInstance() {
        if (instance == null) {
            instance = new ReportHelper();
        }
        return instance;
    }

    public void reportTimed(String tid,
                            long timestamp,
                            String tag,
                            int t,
                            Map<String, Object> values) {
        QosDeliver.sendCompressed(new BizTraceRecord(tid, timestamp, tag, t, values));
    }

    /**
     * Every method passes values straight to BizTraceRecord, whose constructor unboxes dtm, ttm,
     * hSize and maxMem, so each must be present as a Long.
     */
    public void reportTypeFive(Map<String, Object> values) {
        QosDeliver.send(new BizTraceRecord("",0 ,typeFive,0, values));
    }

    public void reportTypeFour(String tag, Map<String, Object> values) {
        QosDeliver.send(new BizTraceRecord(tag, 0, typeFour, 0, values));
    }

    public void reportTypeSix(String tag, Map<String, Object> values) {
        QosDeliver.sendCompressed(new BizTraceRecord(tag, 0, typeSix, 0, values));
    }

}
