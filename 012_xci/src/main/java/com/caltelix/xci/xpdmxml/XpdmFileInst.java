package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An instance of a file object (a representation or a drawing) under a product.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "XpdmFileInst",
propOrder = {
})
public abstract class XpdmFileInst extends XpdmInstObject
{
    // Abstract, so JAXB only creates concrete subclasses such as Rep3DInst and DrawingInst.
    protected XpdmFileInst()
    {
        super();
    }
}
