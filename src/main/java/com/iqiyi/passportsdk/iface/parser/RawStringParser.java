/*
 * Returns the response's JSON text unchanged, or "null" when the object is null.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.parser.AbsParser;

import org.json.JSONObject;

public class RawStringParser extends AbsParser<String> {
    @Override
    public String parse(JSONObject object) {
        return String.valueOf(object);
    }
}
