/*
 * Drawing variant that also implements the ownership interface, storing the owner reference as an
 * Owned element and appending it to the inherited text form.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DrawingAggr",
propOrder = {
})
public class DrawingAggr extends Drawing implements IXpdmOwned
{    
    // The schema marks this as required, but nothing here enforces a value, so it stays null until
    // setOwned runs.
    @XmlElement(name = "Owned", required = true)
    private String owned;


    protected DrawingAggr()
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
    
    @Override
    public String toString()
    {
        // Adds the owner after the inherited text, so an owner of "D7" yields the suffix "[(D7)>]"
        // and an unset owner prints as "[(null)>]".
        return super.toString() + "[(" + owned + ")>]";
    }
}
