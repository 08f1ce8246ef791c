package com.caltelix.xci.xpdmxml;

/**
 * An XPDMXML object that belongs to an owning object, named by the owner's internal ID in the Owned
 * element.
 */
public interface IXpdmOwned
{
    /**
     * Lets code handle owned objects without knowing their concrete class.
     */
    String getOwned();

    void setOwned(String owned);
}
