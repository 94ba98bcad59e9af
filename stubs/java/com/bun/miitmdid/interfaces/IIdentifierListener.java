/*
 * Stand-in for the MSA device-id SDK (not rebuilt here): the answer of MdidSdkHelper.InitSdk.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
