package com.iqiyi.passportsdk.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The cities the profile reply lists (cityList, all provinces'), those of the province picked in
 * ProvinceBean (cities), and the one picked among them: at first the user's saved city (the
 * profile reply's data.userinfo.city).
 */
public class CityBean {
    public static final List<CityBean> cityList = new ArrayList<>();
    public static final List<CityBean> cities = new ArrayList<>();
    public static CityBean selectedCity;
    private static String savedCode;

    public String code;
    public String name;
    public boolean selected;

    CityBean(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public static void parseFromJson(JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        JSONObject userinfo = data == null ? null : data.optJSONObject("userinfo");
        savedCode = userinfo == null ? "" : userinfo.optString("city");
        clear();
    }

    static void showCitiesOf(ProvinceBean province) {
        cities.clear();
        if (province != null) {
            cities.addAll(province.cities);
        }
        if (selectedCity != null && !cities.contains(selectedCity)) {
            selectedCity.selected = false;
            selectedCity = null;
        }
    }

    public static void select(CityBean city) {
        if (selectedCity != null) {
            selectedCity.selected = false;
        }
        selectedCity = city;
        if (city != null) {
            city.selected = true;
        }
    }

    public static int indexOfSelected() {
        return cities.indexOf(selectedCity);
    }

    /** Drops a choice not saved: the saved city, when it is one of the listed ones, is picked again. */
    public static void clear() {
        CityBean saved = null;
        for (CityBean city : cities) {
            city.selected = false;
            if (city.code.equals(savedCode)) {
                saved = city;
            }
        }
        selectedCity = null;
        select(saved);
    }
}
