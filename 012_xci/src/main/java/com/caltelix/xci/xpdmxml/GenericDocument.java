/*
 * A generic document that adds an approver and a creation-date string to the title, language,
 * originator and file references it inherits from the document base.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GenericDocument", 
         propOrder = {
})
public class GenericDocument extends XpdmDocumentObject
{
    private String approver = null;
    // Held as free text; no date format is parsed or checked here.
    private String createdOn = null;
    
    protected GenericDocument()
    {
        super();
    }

    public void setApprover(final String approver)
    {
        this.approver = approver;
    }

    public String getApprover()
    {
        return this.approver;
    }

    public void setCreatedOn(final String createdOn)
    {
        this.createdOn = createdOn;
    }

    public String getCreatedOn()
    {
        return this.createdOn;
    }
}
