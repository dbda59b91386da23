/*
 * Entry point for publishing. A process-wide singleton hands video uploads to UploadManager and
 * sends publish requests through one shared PublishRequester. publish() records a start time, has
 * the params' business type filled in, and passes a PublishCallbackImpl. That callback calls back
 * into reportStatistics and log on this instance. Listener, stage and result types for the upload
 * flow are declared here too.
 */
package com.iqiyi.muses.publish;

import com.iqiyi.muses.publish.convert.PublishEntityFillersKt;
import com.iqiyi.muses.publish.data.entity.PublishParams;
import com.iqiyi.muses.publish.datahelper.cache.PublishRequester;
import com.iqiyi.muses.publish.upload.UploadManager;
import com.iqiyi.muses.statistics.MusesStats;
import com.iqiyi.muses.statistics.data.ResPingbackData;
import com.iqiyi.muses.statistics.data.ResType;

import app.device.LogKt;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class PublishManager {

    private static PublishManager instance;

    /**
     * The token is read from PublishCore.listener each time invoke() runs, not captured here.
     * setListener only has to happen before the first request that calls it.
     */
    public static final PublishRequester requester = new PublishRequester(new kotlin.jvm.functions.Function0<String>() {
        @Override
        public String invoke() {
            return PublishCore.listener.getToken();
        }
    });

    public interface PublishCallback {
        void onSuccess(JSONObject response);

        void onFailure(JSONObject response, String msg);

        /**
         * Called on the background executor after a successful publish, and may return null to
         * skip per-resource reports.
         */
        EnumMap<ResType, List<ResPingbackData>> getStatistics(long draftId);
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still share one instance.
     */
    public static synchronized PublishManager getInstance() {
        if (instance == null) {
            instance = new PublishManager();
        }
        return instance;
    }

    public static void setListener(PublishGlobalListener listener) {
        PublishCore.setListener(listener);
    }

    public String publishVideo(boolean proxy, PublishParams params, PublishListener listener) {
        return publishVideoWithOptions(proxy, params, null, null, listener);
    }

    /**
     * The upload goes through the same shared requester as publish(). The returned string is
     * whatever UploadManager.upload returns.
     */
    public String publishVideoWithOptions(boolean proxy, PublishParams params, String direactUploadUrl, String coverPath, PublishListener listener) {
        return UploadManager.INSTANCE.upload(proxy, requester, params, direactUploadUrl, coverPath, listener);
    }

    public void publish(PublishParams params, PublishCallback listener) {
        log("publish: " + params.videoPath);

        final long startTime = System.currentTimeMillis();

        PublishEntityFillersKt.fillBusinessType(params);
        // templateId is turned into a string for the QoS report, and null becomes "".
        String templateId = params.templateId == null ? "" : params.templateId.toString();

        requester.publish(params, new PublishCallbackImpl(this,startTime,templateId,params, listener));
    }



    /**
     * Sends one resource report for every statistics entry of the draft, then makes sure a filter
     * report exists. For example, with FILTER entries "7" and "9" and filterId "9", two filter
     * reports are sent. With filterId "5", a third one is sent with an empty path. The sticker is
     * always reported as CAMERA_ITEM, and the template only when it is non-null.
     */
    final void reportStatistics(PublishParams params, PublishCallback listener) {
        boolean reportFilter = false;
        if (listener != null) {
            EnumMap<ResType, List<ResPingbackData>> statistics = listener.getStatistics(params.draftId);
            if (statistics != null) {
                for (Map.Entry<ResType, List<ResPingbackData>> entry : statistics.entrySet()) {
                    for (int i = 0; i < entry.getValue().size(); i++) {
                        ResPingbackData data = entry.getValue().get(i);
                        MusesStats.INSTANCE.getErrorReporter().sendResource(entry.getKey(), data.getResPath(), data.getResId(), null);
                        // Only a FILTER entry whose id equals params.filterId counts as already
                        // reported.
                        if (entry.getKey() == ResType.FILTER && data.getResId().equals(params.filterId)) {
                            reportFilter = true;
                        }
                    }
                }
            }
        }
        if (!reportFilter) {
            MusesStats.INSTANCE.getErrorReporter().sendResource(ResType.FILTER, "", params.filterId, null);
        }
        MusesStats.INSTANCE.getErrorReporter().sendResource(ResType.CAMERA_ITEM, "", params.stickerId, null);
        if (params.templateId != null) {
            MusesStats.INSTANCE.getErrorReporter().sendResource(ResType.TEMPLATE, "", params.templateId.toString(), null);
        }
    }

    /**
     * Shared by PublishCallbackImpl for the response logs, under one fixed tag.
     */
    final void log(String msg) {
        LogKt.verbose("MusesPublishManager", msg);
    }

    public enum PublishStage {
        AccessToken,
        Upload,
    }

    public interface PublishListener {
        void onStage(PublishStage stage, int percent, String stageInfo);
        void onProgress(int percent);
        void onResult(PublishResult result);
        void onError(String errorTag, String errorMsg);
    }

    public static class PublishResult {
        public boolean success;

        /**
         * 视频路径
         */
        public String filePath;

        /**
         * 封面路径
         */
        public String coverPath;

        /**
         * 视频长度
         */
        public long duration;

        /**
         * 滤镜id
         */
        public String filterId;

        /**
         * 音乐id
         */
        public String musicId;

        /**
         * 模版id
         */
        public String templateId;

        /**
         * 封面图片宽度
         */
        public int width;

        /**
         * 封面图片高度
         */
        public int height;

        public String taskId;

        public String title;

        /**
         * 视频上传错误码
         */
        public String errorCode;

        /**
         * 视频上传错误信息
         */
        public String errorMessage;

        public String reserved;

        public String extra;
    }
}
