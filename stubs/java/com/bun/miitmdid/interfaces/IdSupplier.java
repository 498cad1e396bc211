// Stand-in for the OAID SDK (not served): the supplier of the device's advertising ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {

    String getOAID();
}
