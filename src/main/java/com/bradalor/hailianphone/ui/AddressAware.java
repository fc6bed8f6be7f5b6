package com.bradalor.hailianphone.ui;

/** A key of the dial pad that types into (or erases from) the address field. */
public interface AddressAware {
    void setAddressWidget(AddressText address);
}
