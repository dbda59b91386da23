/*
 * Stand-in for the MSA OAID SDK (com.bun.miitmdid): told when the device's ids are known.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
