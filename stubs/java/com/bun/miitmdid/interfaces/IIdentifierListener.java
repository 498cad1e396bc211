// Stand-in for the OAID SDK (not served): told whether the device supports the ids, with their
// supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
