package com.iqiyi.passportsdk.bean;

import java.io.Serializable;

/**
 * A country or region a phone number can belong to, as the area-code list gives it: its name, its
 * phone area code (acode, e.g. "86"), the letter it is listed under (init) and its region code
 * (rcode).
 */
public class Region implements Serializable {
    public String name;
    public String acode;
    public String init;
    public String rcode;

    public Region() {
    }

    public Region(String name, String acode, String init, String rcode) {
        this.name = name;
        this.acode = acode;
        this.init = init;
        this.rcode = rcode;
    }
}
