/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid, a local .aar of the phone makers' alliance,
 * not served): the ids the device's id service supplies.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
