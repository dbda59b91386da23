package com.iqiyi.biologicalprobe;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.Keep;

import com.iqiyi.biologicalprobe.b.SensorCollector;
import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.biologicalprobe.bean.BioConfig;
import com.iqiyi.biologicalprobe.c.EventRecorder;
import com.iqiyi.biologicalprobe.utils.ConfigParser;
import com.iqiyi.biologicalprobe.utils.Utils;

import java.util.HashMap;

/**
 * Public entry point. The methods that change collection state are synchronized on this class, so
 * they run one at a time.
 */
@Keep
public class QYBioDetector {
    public final static String TAG = "QYBioDetector";

    public static void debugMode(boolean open) {
        LogMgr.setIsDebug(open);
    }

    /**
     * init the detector
     *
     * @param pluginType agent type
     * @param deviceId   bio key
     */
    public synchronized static void init(Application context, String pluginType, String deviceId) {
        // The agent type, key and application are stored before the activity callbacks are
        // registered, so page events seen after registration find them set.
        try {
            BioCacheManager.getInstance().setAgentType(pluginType);
            BioCacheManager.getInstance().setBioKey(deviceId);
            BioCacheManager.getInstance().setApplication(context);
            BioProbeManager.getInstance().registerLifecycle(context);
            // The built-in default config is parsed only when BioConfig holds none, so a config
            // that already exists is never replaced here.
            if (!BioConfig.getInstance().hasConfig()) {
                String config = "{\"s_p\":\"0\",\"s_a_sl\":\"1\",\"s_a_in\":\"1\",\"d_i_li\":\"200\",\"s_all\":\"1\",\"s_a\":\"1\",\"s_d_d\":\"1\",\"s_d_s\":\"1\"," +
                        "   \"s_d_a\":\"0\"," +
                        "   \"s_d_c\":\"1\"," +
                        "   \"s_a_sc\":\"1\"," +
                        "   \"s_a_to\":\"1\"," +
                        "   \"s_a_sw\":\"1\"," +
                        "  \"d_c_li\":\"30\", \"s_t_t\":\"80\"," +
                        "  \"s_a_pa\":\"1\"," +
                        "   \"s_a_ta\":\"1\"," +
                        "   \"s_a_la\":\"1\"," +
                        "   \"s_a_pi\":\"1\"," +
                        "  \"s_a_cu\":\"1\"," +
                        "   \"p_s_li\":\"1\"," +
                        "   \"d_u_s\":\"2\"," +
                        "   \"s_s_r\":\"5\"," +
                        "  \"p_s_l\":\"1\"," +
                        "   \"c_i_v\":\"1\"," +
                        "    \"m_d_l\":[" +
                        "  {\"m_id\":\"829\",\"m_ps\":[" +
                        "{\"org.qiyi.video.PhoneCollectActivity\":\"33\"}" +
                        " ]},{\"m_id\":\"855\",\"m_ps\":[ " +
                        "{\"com.iqiyi.finance.loan.ownbrand.activity.OwnBrandHomeAcitvity\":\"33\"}, " +
                        "{\"com.iqiyi.finance.loan.ownbrand.activity\":\"9\"}," +
                        "{\"com.iqiyi.commonbusiness.facecheck.FaceCheckPrepareActivity\":\"9\"}," +
                        "{\"com.iqiyi.liveness.MainActivity\":\"9\"}" +
                        " ]} ]}";
                ConfigParser.parseCloudConfig(config);
            }
            // prepare runs whether or not the default config was parsed.
            BioConfig.prepare();
        } catch (Throwable t) {
            // init never throws; every Throwable goes only to LogMgr.e.
            LogMgr.e(TAG, t.toString());
        }
    }

    /**
     * init uid and dfp
     * @param uid      User identification, if it is a tourist, please pass the actual ID of the device
     * @param dfp      device fingerprint
     */
    public static void initUidAndDfp(String uid, String dfp) {
        BioCacheManager manager = BioCacheManager.getInstance();
        // Unlike the other entry points, this method is not synchronized.
        if (manager != null) {
            manager.setUid(uid);
            manager.setDfp(dfp);
        }
    }

    /**
     * active do collect module data
     *
     * @param activity Activity to attach some listeners
     * @param moduleId Register module ID
     */
    public synchronized static boolean startActiveCollect(Activity activity, String moduleId) {
        LogMgr.i("========startActiveCollect=========moduleId: " + moduleId);
        // A null or empty module id returns false and leaves all collection state untouched.
        if (moduleId == null || moduleId.isEmpty()) {
            return false;
        }

        BioProbeManager bioProbeManager = BioProbeManager.getInstance();
        // The flag must be set before requestCollect, because the resume logic reads it to decide
        // whether the requested module applies.
        bioProbeManager.setActiveCollect(true);
        bioProbeManager.requestCollect(activity, moduleId);
        return true;
    }

    /**
     * stop active do collect module data
     *
     * @param moduleId Stop collect module ID
     */
    public synchronized static boolean stopActiveCollect(String moduleId) {
        LogMgr.i("========stopActiveCollect=========moduleId: " + moduleId);
        if (moduleId == null || moduleId.isEmpty()) {
            return false;
        }

        BioProbeManager bioProbeManager = BioProbeManager.getInstance();
        // Clearing the request re-runs resume handling for a resumed activity. Sensors are then
        // stopped for the passed moduleId, which may differ from the current one.
        bioProbeManager.setActiveCollect(false);
        bioProbeManager.requestCollect(null, null);
        bioProbeManager.setCurrentModuleId(null);
        SensorCollector.getInstance().stop(moduleId);
        return true;
    }

    /**
     * get biological data of a module
     *
     * @param moduleId module ID
     * @param asMap  true to get the data as a HashMap, false to get it as a Json format String
     * @return
     *  the module data, an empty string when there is none, or the exception text on failure
     */
    public synchronized static Object getBioData(String moduleId, boolean asMap) {

        // Failures are returned as text instead of thrown, so with asMap false an error also comes
        // back as a String.
        try {
            // get module data recorders
            HashMap<String, EventRecorder> moduleDataIds = BioProbeManager.getInstance().getModuleDataManagers();
            if (moduleDataIds != null && moduleId != null) {
                // get module data recorder
                EventRecorder mgr = moduleDataIds.get(moduleId);
                if (mgr != null) {
                    // get data
                    HashMap<String, Object> data = mgr.getData();
                    if (data != null) {
                        if (asMap) {
                            return data;
                        }
                        return Utils.toJson(data);
                    }
                }
            }
            return "";
        } catch (Exception e) {
            return e.toString();
        }
    }

    public synchronized static String getBioData(String moduleId) {
        return (String) getBioData(moduleId, false);
    }
}
