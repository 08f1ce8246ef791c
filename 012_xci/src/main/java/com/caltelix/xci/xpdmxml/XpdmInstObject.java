/*
 * Adds to the base object the two links that make it an instance: Owned names the owner and
 * Instancing the object used. Both are internal-ID strings that are stored here but never
 * resolved. The Owned field is what satisfies IXpdmOwned, and toString appends both links.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An instance: the use of the object named in Instancing under the owner named in Owned (both
 * internal IDs).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XpdmInstObject",
propOrder = {
})
public abstract class XpdmInstObject extends XpdmBaseObject implements IXpdmOwned
{
    @XmlElement(name = "Owned")
    private String owned = null;

    @XmlElement(name = "Instancing")
    private String instancing = null;

    protected XpdmInstObject()
    {
        super();
    }

    @Override
    public String getOwned()
    {
        return owned;
    }

    @Override
    public void setOwned(final String owned)
    {
        this.owned = owned;
    }

    public String getInstancing()
    {
        return instancing;
    }

    public void setInstancing(final String instancing)
    {
        this.instancing = instancing;
    }

    // A missing link prints as (null), so an unlinked instance ends in [(null)>(null)].
    @Override
    public String toString()
    {
        // e.g. "ProductInst(ID_3)[I1][(ID_1)>(ID_2)]"
        return super.toString() + "[(" + owned + ")>(" + instancing + ")]";
    }
}
