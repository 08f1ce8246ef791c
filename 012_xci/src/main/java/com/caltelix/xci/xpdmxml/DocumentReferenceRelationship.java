/*
 * Holds the lifecycle value of a document reference relationship, an instance-type object that
 * JAXB binds by field access, with the Lifecycle child element mapped onto the single string
 * field.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentReferenceRelationship", 
propOrder = {
})
public class DocumentReferenceRelationship extends XpdmInstObject
{
    // Left null until set, and JAXB leaves a null element out when marshalling.
    @XmlElement(name = "Lifecycle")
    private String lifecycle = null;

    protected DocumentReferenceRelationship()
    {
        super();
    }

    public String getLifecycle()
    {
        return lifecycle;
    }

    public void setLifecycle(final String lifecycle)
    {
        this.lifecycle = lifecycle;
    }
}
