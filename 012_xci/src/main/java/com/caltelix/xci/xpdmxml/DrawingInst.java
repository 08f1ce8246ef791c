/*
 * Marks a file instance as the placement of a drawing under a product; it adds no fields, so all
 * its XML comes from its bases.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Instance of a Drawing under a product.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DrawingInst",
propOrder = {
})
public class DrawingInst extends XpdmFileInst
{
    protected DrawingInst()
    {
        super();
    }
}
