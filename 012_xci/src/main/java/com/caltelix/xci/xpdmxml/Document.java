package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A document of the MultiStructure; its fields come from XpdmDocumentObject.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Document",
propOrder = {
})
public class Document extends XpdmDocumentObject
{
    // Not public; JAXB can still create it through this no-argument constructor when reading XML.
    protected Document()
    {
        super();
    }
}
