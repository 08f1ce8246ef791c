/*
 * Marks a file instance as the placement of a Rep3D under a product; it adds no fields, so all its
 * XML comes from its bases.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Instance of a Rep3D under a product.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rep3DInst",
propOrder = {
})
public class Rep3DInst extends XpdmFileInst
{
    protected Rep3DInst()
    {
        super();
    }
}
