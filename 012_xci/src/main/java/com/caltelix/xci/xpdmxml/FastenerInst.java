/*
 * Carries the placement data of a fastener instance as plain fields bound by JAXB field access:
 * rotation and translation text, a stacking list and a child-order value.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FastenerInst", 
propOrder = {
})
public class FastenerInst extends XpdmInstObject
{
    // With field access and no annotation, JAXB still binds this and the other fields under their
    // own names.
    private String rotation3D = null;
    private String translation3D = null;
    // Package-private and null at first; getStacking creates it on demand.
    List<String> stacking = null;
    private String childOrder = null;
    
    protected FastenerInst()
    {
        super();
    }

    public String getRotation3D()
    {
        return rotation3D;
    }
    
    public void setRotation3D(final String rotation3D)
    {
        this.rotation3D = rotation3D;
    }
    
    public String getTranslation3D()
    {
        return translation3D;
    }
    
    public void setTranslation3D(String translation3D)
    {
        this.translation3D = translation3D;
    }

    public List<String> getStacking()
    {
        // Lazy creation means callers always get a list they can add to, and after
        // setStacking(null) the next call starts a fresh empty list. Adding to the returned list
        // changes this object's state directly.
        if (stacking == null) stacking = new ArrayList<String>();
        return stacking;
    }

    public void setStacking(final List<String> stacking)
    {
        this.stacking = stacking;
    }

	public void setChildOrder(final String childOrder) {
		this.childOrder = childOrder;
	}
	
	public String getChildOrder() {
		return childOrder;
	}

}
