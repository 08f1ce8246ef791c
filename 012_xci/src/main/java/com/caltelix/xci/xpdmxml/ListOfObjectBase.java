/*
 * Base for list nodes that carry a set of UniqueID children, written as repeated UniqueID
 * elements.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.HashSet;
import java.util.Set;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListOfObjectBase", 
propOrder = {
})
public class ListOfObjectBase extends XpdmXmlNode
{	
	
	@XmlElement(name = "UniqueID", required = false)
	private Set<UniqueID> uniqueIDSet = new HashSet<UniqueID>();
	
    protected ListOfObjectBase()
    {
        super();
    }
    
	public Set<UniqueID> getUniqueIDs()
    {
		// Returns the live set, so changes the caller makes go straight into this node.
		return uniqueIDSet;
    }
    
    public void setUniqueIDs(Set<UniqueID> uniqueIDs)
    {
    	// Replaces the set by reference, so a null argument leaves getUniqueIDs returning null.
    	this.uniqueIDSet = uniqueIDs;
    }
}
