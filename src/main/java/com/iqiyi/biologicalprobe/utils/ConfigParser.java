/*
 * Turns the cloud configuration JSON into settings on the BioConfig singleton.
 * parseCloudConfigContent unwraps the response and pulls out the embedded config string.
 * parseCloudConfig then parses that string and writes the scalar switches, the version string and
 * the module list and table. The module list is built by parseModuleInfos, which calls
 * parseModuleInfo for each module and parsePageInfos for its pages. Errors are logged, never
 * thrown, and show up as a false or null result.
 */
package com.iqiyi.biologicalprobe.utils;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.bean.BioConfig;
import com.iqiyi.biologicalprobe.bean.BioConfig.ModuleInfo;
import com.iqiyi.biologicalprobe.bean.BioConfig.PageInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigParser {

    /**
     * Returns null for null input. A missing m_id gives an empty id, because optString returns "".
     * A missing or non-array m_ps throws, which is logged and gives null.
     */
    public static ModuleInfo parseModuleInfo(JSONObject moduleJson){

        ModuleInfo moduleInfo = null;
        try {
            if (moduleJson != null) {
                String id = moduleJson.optString("m_id");
                JSONArray arr = moduleJson.getJSONArray("m_ps");
                ArrayList<PageInfo> pageInfos = parsePageInfos(arr);

                moduleInfo = new ModuleInfo(id, pageInfos);
            }
        }catch(Exception e){
            LogMgr.i( "parseModuleInfo error: " + e.toString());
        }

        return moduleInfo;
    }

    /**
     * Returns null for a null array. An element that is not an object becomes null via
     * optJSONObject, parseModuleInfo returns null for it, and it is skipped. Any unexpected
     * exception discards the whole list and returns null.
     */
    public static ArrayList<ModuleInfo> parseModuleInfos(JSONArray moduleArr){
        ArrayList<ModuleInfo> moduleInfos = null;

        try {
            if (moduleArr != null) {
                moduleInfos = new ArrayList<ModuleInfo>();

                for (int i = 0; i < moduleArr.length(); i++) {
                    JSONObject jsonObject = moduleArr.optJSONObject(i);
                    ModuleInfo module = parseModuleInfo(jsonObject);

                    if (module != null) moduleInfos.add(module);
                }
            }
        } catch(Exception e){
            LogMgr.i( "parseModuleInfos error: " + e.toString());
            moduleInfos = null;
        }

        return moduleInfos;
    }

    /**
     * Synchronized so that two concurrent parses cannot interleave their writes to the shared
     * BioConfig. Each integer key missing from the JSON is stored as 0 because optInt defaults to
     * 0. Settings are applied one by one as parsing proceeds, so a later failure returns false
     * with the earlier values already set.
     */
    public static synchronized boolean parseCloudConfig(String config) {
        if(config == null) return false;

        boolean ok = false;
        JSONObject jsonObj;
        BioConfig bioConfig = null;

        try {
            jsonObj = new JSONObject(config);

            bioConfig = BioConfig.getInstance();

            bioConfig.setSP(jsonObj.optInt("s_p"));
            bioConfig.setSAll(jsonObj.optInt("s_all"));
            bioConfig.setSA(jsonObj.optInt("s_a"));
            bioConfig.setSDC(jsonObj.optInt("s_d_c"));
            bioConfig.setSDD(jsonObj.optInt("s_d_d"));
            bioConfig.setSDS(jsonObj.optInt("s_d_s"));
            bioConfig.setSDA(jsonObj.optInt("s_d_a"));
            bioConfig.setSASc(jsonObj.optInt("s_a_sc"));
            bioConfig.setSATo(jsonObj.optInt("s_a_to"));
            bioConfig.setSASw(jsonObj.optInt("s_a_sw"));
            bioConfig.setSAIn(jsonObj.optInt("s_a_in"));
            bioConfig.setSAPa(jsonObj.optInt("s_a_pa"));
            bioConfig.setSASl(jsonObj.optInt("s_a_sl"));
            bioConfig.setSATa(jsonObj.optInt("s_a_ta"));
            bioConfig.setSALa(jsonObj.optInt("s_a_la"));
            bioConfig.setSAPi(jsonObj.optInt("s_a_pi"));
            bioConfig.setSACu(jsonObj.optInt("s_a_cu"));
            bioConfig.setPSLi(jsonObj.optInt("p_s_li"));
            bioConfig.setDCLi(jsonObj.optInt("d_c_li"));
            bioConfig.setSTT(jsonObj.optInt("s_t_t"));
            bioConfig.setDUS(jsonObj.optInt("d_u_s"));
            bioConfig.setSSR(jsonObj.optInt("s_s_r"));
            bioConfig.setPSL(jsonObj.optInt("p_s_l"));

            bioConfig.setCIV(jsonObj.optString("c_i_v"));

            // getJSONArray throws when m_d_l is missing or is not an array. That makes the call
            // return false after all the scalar settings above have already been written.
            JSONArray mds = jsonObj.getJSONArray("m_d_l");

            ArrayList<ModuleInfo> moduleInfos = parseModuleInfos(mds);
            bioConfig.setModuleTable(BioConfig.buildModuleTable(moduleInfos));
            bioConfig.setModuleInfos(moduleInfos);
            // d_i_li is only applied once the module list and table have been stored successfully.
            bioConfig.setDILi(jsonObj.optInt("d_i_li"));

            ok = true;

        } catch (Exception e) {
            LogMgr.i("parseCloudConfig error: " + e.toString());
            ok = false;
        }

        return ok;
    }

    /**
     * Each page entry is expected to be an object with one key, the page name mapped to an integer
     * config. Only the first key is read and further keys are ignored; an empty object adds no
     * page. An element that is not an object leaves p null, so the call throws and the whole list
     * comes back null.
     */
    public static ArrayList<PageInfo> parsePageInfos(JSONArray pageArr) {
        ArrayList<PageInfo> pageInfos = null;

        try {
            if(pageArr !=null) {
                pageInfos = new ArrayList<PageInfo>();

                for (int i = 0; i < pageArr.length(); i++) {
                    JSONObject p = pageArr.optJSONObject(i);

                    Iterator<String> itor = p.keys();

                    if(itor.hasNext()) {
                        String name = itor.next();
                        int config = p.optInt(name);
                        // the lowest bit of the page config marks pages whose data needs encoding
                        boolean isNeedEncode = (1 == (config & 1));
                        // For example, {"home": 5} gives page home with config 5 and encoding on,
                        // since 5 & 1 = 1; a config of 4 gives encoding off.
                        pageInfos.add(new PageInfo(name, config, isNeedEncode));
                    }
                }
            }
        } catch(Exception e){
            LogMgr.i( "parsePageInfos error: " + e.toString());

            pageInfos = null;
        }

        return pageInfos;
    }

    /**
     * Expects the config string at content.m_qiyi_bio_baseline.config_base_a. A missing content
     * object leaves content null, so the next call throws and the result is false. A missing
     * config_base_a becomes "" through optString, which parseCloudConfig cannot parse, so the
     * result is still false.
     */
    public static boolean parseCloudConfigContent(String rsp) {
        if (rsp == null) return false;

        boolean ok;
        JSONObject jsonObj;
        String config = null;

        try {
            jsonObj = new JSONObject(rsp);

            JSONObject content = jsonObj.optJSONObject("content");
            JSONObject baseLineConfig = content.getJSONObject("m_qiyi_bio_baseline");
            config = baseLineConfig.optString("config_base_a");

            if(config!=null) {
                ok = parseCloudConfig(config);
            }else{
                ok = false;
            }

        } catch (Exception e) {
            ok = false;
            LogMgr.i("parseCloudConfig error: " + e.toString());
        }

        return ok;
    }

}
