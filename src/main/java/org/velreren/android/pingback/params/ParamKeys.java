/*
 * Package-private arrays of parameter key names; ClickEventPingback passes ctKeys to
 * setFilterKeys.
 */
package org.velreren.android.pingback.params;

final class ParamKeys {

    static final String[] pageKeys = new String[] {"t", "rpage", "block", "rseat"};

    static final String[] eventKeys = new String[] {"t", "ct"};

    static final String[] ctKeys = new String[] {"ct"};

    static final String[] typeKeys = new String[] {"t"};
}
