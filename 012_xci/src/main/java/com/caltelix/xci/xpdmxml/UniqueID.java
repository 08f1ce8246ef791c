/*
 * Identifier record written as the XML attributes XID, External, PID and locationOfControl of a
 * UniqueID element. Equality and hashing look only at the external id, so the other three values
 * never affect set or map membership. ListOfObjectBase depends on this when it stores ids in a
 * HashSet.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Objects;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UniqueID", 
propOrder = {
})
public class UniqueID
{	
    @XmlAttribute(name = "XID", required = false)
   
    private String xid;

    @XmlAttribute(name = "External", required = false)
    private String externalId;

    /**
     * the PID
     */
    @XmlAttribute(name = "PID", required = false)
    private String physicalid;

    @XmlAttribute(name = "locationOfControl", required = false)
    private String locationOfControl;
    
    public UniqueID()
    {
    }
    
    public String getXid()
    {
        return xid;
    }

    public void setXid(final String xidUG)
    {
        this.xid = xidUG;
    }

    public String getExternalId()
    {
        return externalId;
    }

    public void setExternalId(final String externalId)
    {
        this.externalId = externalId;
    }

    public String getPhysicalId()
    {
        return physicalid;
    }

    public void setPhysicalid(final String physicalid)
    {
        this.physicalid = physicalid;
    }

	public String getLocationOfControl() {
		return locationOfControl;
	}

	public void setLocationOfControl(final String locationOfControl) {
		this.locationOfControl = locationOfControl;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof UniqueID)) {
			return false;
		}
		UniqueID other = (UniqueID) o;
		// Two ids with the same external id are equal even when XID, PID or location differ, and
		// two ids with a null external id are also equal.
		return Objects.equals(this.externalId, other.externalId);
	}

	// only the fields compared in equals may take part in the hash
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// For a null external id the result is 31 * 1 + 0 = 31; otherwise it is 31 plus the
		// string's hash.
		result = prime * result + (externalId == null ? 0 : externalId.hashCode());
		return result;
	}

   @Override
    public String toString()
    {
        // Shows only the external id and XID, so external "E1" with XID "X9" prints
        // "UniqueID(E1/X9)". PID and location are left out.
        return "UniqueID(" + externalId + "/" + xid + ")";
    }
}
