/*
 * A Rep3D that also implements the ownership interface, keeping the owner reference in one string
 * and adding it to the inherited text form.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rep3DAggr", 
propOrder = {
})
public class Rep3DAggr extends Rep3D implements IXpdmOwned
{    
    // Has no annotation, so JAXB field access binds it under the name owned.
    private String owned;
    
    protected Rep3DAggr()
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
        // The suffix follows the pattern "[(" + owner + ")>]", so an owner of "R2" gives
        // "[(R2)>]".
        return super.toString() + "[(" + owned + ")>]";
    }
}
