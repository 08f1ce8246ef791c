/*
 * Abstract base that adds revision data to the object base, binding a revision index, revision
 * family id, name, maturity and lifecycle each to its own element and extending toString with the
 * revision index.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XpdmBusinessObject", 
propOrder = {
})
public abstract class XpdmBusinessObject extends XpdmBaseObject
{
    // All five fields start null and are left out of the XML until set.
    @XmlElement(name = "RevisionIndex")
    private String revisionIndex = null;
    
    @XmlElement(name = "RevisionFamily")
    private String revisionFamilyId = null;

    // The XML element is Name, while the accessors call it the revision name; setRevisionName
    // stores its argument here.
    @XmlElement(name = "Name")
    private String revisionName = null;
    
    @XmlElement(name = "Maturity")
    private String maturity = null;

    @XmlElement(name = "Lifecycle")
    private String lifecycle = null;
    
    protected XpdmBusinessObject()
    {
        super();
    }
    
    public String getRevisionIndex()
    {
        return revisionIndex;
    }
    
    public void setRevisionIndex(final String revisionIndex)
    {
        this.revisionIndex = revisionIndex;
    }
    
    public String getRevisionFamilyId()
    {
        return revisionFamilyId;
    }
    
    public void setRevisionFamilyId(final String revisionFamilyId)
    {
        this.revisionFamilyId = revisionFamilyId;
    }
    
    public String getRevisionName()
    {
        return revisionName;
    }

    public void setRevisionName(final String definitionName)
    {
        this.revisionName = definitionName;
    }
    
    public String getMaturity()
    {
        return maturity;
    }
    
    public void setMaturity(final String maturity)
    {
        this.maturity = maturity;
    }

    public String getLifecycle()
    {
        return lifecycle;
    }

    public void setLifecycle(final String lifecycle)
    {
        this.lifecycle = lifecycle;
    }

    @Override
    public String toString()
    {
        // Appends the index in brackets, giving "[B]" for index "B" or "[null]" when it is unset.
        return super.toString() + "[" + revisionIndex + "]";
    }
}
