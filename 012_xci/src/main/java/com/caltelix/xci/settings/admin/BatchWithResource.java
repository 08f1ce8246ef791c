/*
 * Base type holding an optional resource attribute, which is null when the attribute is left out.
 * It is shared by the TSI3DXBatch step classes listed in @XmlSeeAlso, so JAXB knows those
 * subclasses when binding this type.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchWithResource")
@XmlSeeAlso({
    TSI3DXBatch.Cloc.class,
    TSI3DXBatch.FileExport.class,
    TSI3DXBatch.MappingInfo.class,
    TSI3DXBatch.XPDMExport.class,
    TSI3DXBatch.XPDMImport.class
})
public class BatchWithResource {

    @XmlAttribute(name = "resource")
    protected String resource;

    public String getResource() {
        return resource;
    }
    public void setResource(String value) {
        this.resource = value;
    }
}
