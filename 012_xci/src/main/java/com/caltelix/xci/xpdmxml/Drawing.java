package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A drawing; its file data and CAD attributes come from XpdmFileObject.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Drawing",
propOrder = {
})
public class Drawing extends XpdmFileObject
{
    // JAXB needs this no-argument constructor; protected keeps other callers outside the package
    // out.
    protected Drawing()
    {
        super();
    }
}
