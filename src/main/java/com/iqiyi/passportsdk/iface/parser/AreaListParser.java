/*
 * Parses a region-list response into a map with the keys "hotareas", "areas" and "local". Each key
 * holds a list of Region built from the name, acode, init and rcode fields. A code other than
 * "A00000", or a missing data object, gives null. Hot areas are a flat array. Areas are groups,
 * and each group's "value" array is flattened in order into one list. Local is a single object, so
 * its list has zero or one entry. When saveToCache is false, the whole response text and the
 * current time are written to PassportPrefs.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.parser.AbsParser;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.util.PassportPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaListParser extends AbsParser<Map<String, List<Region>>> {
    /**
     * Preferences are written only when this is false.
     */
    boolean saveToCache = false;

    public AreaListParser(boolean saveToCache) {
        super();
        this.saveToCache = saveToCache;
    }

    /**
     * Example: [{"value":[A,B]},{"value":[C]}] gives [A,B,C]. A null group, or one with no "value"
     * array, adds nothing.
     */
    private void parseGroupedAreas(List<Region> areas, JSONArray inputAreas) {
        if (inputAreas == null || inputAreas.length() == 0) return;
        for (int i = 0; i < inputAreas.length(); i++) {
            JSONObject jArea = JsonUtils.optObjectAt(inputAreas, i);
            if (jArea == null) {
                continue;
            }
            JSONArray vArray = JsonUtils.optArray(jArea, "value");
            if (vArray != null && vArray.length() > 0) {
                for (int j = 0; j < vArray.length(); j++) {
                    JSONObject vJson = JsonUtils.optObjectAt(vArray, j);
                    parseAreaItem(areas, vJson);
                }
            }
        }
    }

    private void parseHotAreas(List<Region> areas, JSONArray hotAreas) {
        if (hotAreas == null || hotAreas.length() == 0) return;
        for (int i = 0; i < hotAreas.length(); i++) {
            JSONObject jArea = JsonUtils.optObjectAt(hotAreas, i);
            parseAreaItem(areas, jArea);
        }
    }

    /**
     * A null object adds nothing. The Region constructor takes name, acode, init, rcode, which is
     * not the order the fields are read in.
     */
    private void parseAreaItem(List<Region> areas, JSONObject jArea) {
        if (jArea != null) {
            String name = getString(jArea, "name");
            String rcode = getString(jArea, "rcode");
            String acode = getString(jArea, "acode");
            String init = getString(jArea, "init");
            areas.add(new Region(name, acode, init, rcode));
        }
    }

    @Override
    public Map<String, List<Region>> parse(JSONObject object) {
        String code = getString(object, "code");
        if (!"A00000".equals(code)) {
            return null;
        }
        JSONObject dataObject = getJsonObject(object, "data");
        if (dataObject == null) {
            return null;
        }
        // The response is cached before the lists are parsed, so a successful response with a data
        // object is stored even when all its arrays are empty.
        if(!saveToCache) {
            PassportPrefs.setAreaCodeMsg(String.valueOf(object));
            PassportPrefs.setAreaCodeMsgRecordTime(System.currentTimeMillis());
        }
        JSONArray jHotAreas = getJsonArray(dataObject, "hotareas");
        JSONObject jLocal = getJsonObject(dataObject, "local");
        JSONArray jAreas = getJsonArray(dataObject, "areas");
        List<Region> hotAreas = new ArrayList<>();
        List<Region> local = new ArrayList<>();
        List<Region> areas = new ArrayList<>();
        parseHotAreas(hotAreas, jHotAreas);
        parseGroupedAreas(areas, jAreas);
        parseAreaItem(local, jLocal);

        // All three keys are present on success, each possibly with an empty list.
        Map<String, List<Region>> result = new HashMap<>();
        result.put("hotareas", hotAreas);
        result.put("areas", areas);
        result.put("local", local);
        return result;
    }
}
