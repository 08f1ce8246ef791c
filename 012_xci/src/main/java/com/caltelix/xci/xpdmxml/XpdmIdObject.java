/*
 * Abstract node whose internal id drives its identity: equals and hashCode use the id when it is
 * set and fall back to the superclass otherwise.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XpdmIdObject", 
propOrder = {
})
public abstract class XpdmIdObject extends XpdmXmlNode
{
    private String intID;

    public XpdmIdObject()
    {
    }

    public String getInternalId()
    {
        return intID;
    }

    public void setInternalId(final String internalId)
    {
        this.intID = internalId;
    }

    @Override
    public String toString()
    {
        // Uses the runtime class name, so a FastenerInst with id "17" prints "FastenerInst(17)".
        return getClass().getSimpleName() + "(" + intID + ")";
    }

    @Override
    public boolean equals(Object obj)
    {
        // Any two XpdmIdObject subclasses with the same non-null id count as equal, whatever their
        // types. If the other object's id is null, the result is false.
        if (obj instanceof XpdmIdObject && intID != null)
        {
            return intID.equals(((XpdmIdObject) obj).intID);
        }
        return super.equals(obj);
    }

	@Override
	public int hashCode() {
		if (intID != null) {
			// Matches equals, so equal ids give equal hashes.
			return intID.hashCode();
		}
		return super.hashCode();
	}
}
