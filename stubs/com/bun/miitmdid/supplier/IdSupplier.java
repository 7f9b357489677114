// Stand-in for the MSA device-identifier SDK (com.bun.miitmdid, vendor AAR, not on Maven Central):
// the holder of the IDs the SDK found.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
