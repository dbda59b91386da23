package com.iqiyi.passportsdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The provinces the profile's city picker offers, each with its cities, from the profile reply's
 * data.provinces ([{"code", "name", "cities": [{"code", "name"}]}]), and the one picked: at first
 * the user's saved province (data.userinfo.province).
 */
public class ProvinceBean {
    public static final List<ProvinceBean> provinces = new ArrayList<>();
    public static ProvinceBean selectedProvince;
    private static String savedCode;

    public String code;
    public String name;
    public boolean selected;
    final List<CityBean> cities = new ArrayList<>();

    public static void parseFromJson(JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        provinces.clear();
        CityBean.cityList.clear();
        selectedProvince = null;
        JSONArray list = data == null ? null : data.optJSONArray("provinces");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ProvinceBean province = new ProvinceBean();
            province.code = item.optString("code");
            province.name = item.optString("name");
            JSONArray cityArray = item.optJSONArray("cities");
            for (int j = 0; cityArray != null && j < cityArray.length(); j++) {
                JSONObject city = cityArray.optJSONObject(j);
                if (city != null) {
                    CityBean bean = new CityBean(city.optString("code"), city.optString("name"));
                    province.cities.add(bean);
                    CityBean.cityList.add(bean);
                }
            }
            provinces.add(province);
        }
        JSONObject userinfo = data == null ? null : data.optJSONObject("userinfo");
        savedCode = userinfo == null ? "" : userinfo.optString("province");
        clear();
    }

    /** Picks province: the city list becomes its cities, and a city of another province is let go. */
    public static void select(ProvinceBean province) {
        if (selectedProvince != null) {
            selectedProvince.selected = false;
        }
        selectedProvince = province;
        if (province != null) {
            province.selected = true;
        }
        CityBean.showCitiesOf(province);
    }

    public static int indexOfSelected() {
        return provinces.indexOf(selectedProvince);
    }

    /** Drops a choice not saved: the saved province is the picked one again. */
    public static void clear() {
        ProvinceBean saved = null;
        for (ProvinceBean province : provinces) {
            province.selected = false;
            if (province.code.equals(savedCode)) {
                saved = province;
            }
        }
        selectedProvince = null;
        select(saved);
    }
}
