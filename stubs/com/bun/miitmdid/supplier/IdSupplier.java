/*
 * Stand-in for the device OAID service's supplier interface (not served).
 */
package com.bun.miitmdid.supplier;

public interface IdSupplier {

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
