// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid, vendor AAR, not on Maven Central):
// the listener that receives the SDK's answer.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
