/*
 * Carries a fastener's kind and size as four optional XML attributes on top of the business-object
 * data it inherits; callers fill it through the setters, and JAXB reads and writes the fields
 * directly.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A fastener of the ProductStructure, with its type and dimensions as given in its attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Fastener",
propOrder = {
})
public class Fastener extends XpdmBusinessObject
{
    // All four values are raw attribute text and are never parsed or checked as numbers; each
    // stays null, and so absent from the XML, until set.
    @XmlAttribute(name = "type")
    private String type = null;

    @XmlAttribute(name = "diameter")
    private String diameter = null;

    @XmlAttribute(name = "thickness")
    private String thickness = null;

    @XmlAttribute(name = "height")
    private String height = null;

    protected Fastener()
    {
        super();
    }

    public String getType()
    {
        return type;
    }

    public void setType(final String type)
    {
        this.type = type;
    }

    public String getDiameter()
    {
        return diameter;
    }

    public void setDiameter(final String diameter)
    {
        this.diameter = diameter;
    }

    public String getThickness()
    {
        return thickness;
    }

    public void setThickness(final String thickness)
    {
        this.thickness = thickness;
    }

    public String getHeight()
    {
        return height;
    }

    public void setHeight(final String height)
    {
        this.height = height;
    }
}
