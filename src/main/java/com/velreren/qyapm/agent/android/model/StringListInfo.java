package com.velreren.qyapm.agent.android.model;

import java.util.ArrayList;

/**
 * ProductInfo with a list of names and a label, both kept as the caller's references without
 * copying.
 */
public class StringListInfo extends ProductInfo {
    private ArrayList<String> names;
    private String label;

    public StringListInfo(ArrayList<String> names, String label) {
        super();
        this.names = names;
        this.label = label;
    }

    public ArrayList<String> getNames() {
        return names;
    }

    public String getLabel() {
        return label;
    }
}
