package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlTransient;

/**
 * Base of every part of an XPDMXML document: it knows the XpdmXml document it belongs to, through
 * which sections and objects look each other up by internal ID.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlTransient
public abstract class XpdmXmlNode
{
    // Back link only, never written as XML.
    @XmlTransient
    private XpdmXml xpdmXml;

    protected XpdmXmlNode()
    {
    }

    /**
     * JAXB never fills this field; it stays null until setXpdmXml is called.
     */
    public XpdmXml getXpdmXml()
    {
        return xpdmXml;
    }

    public void setXpdmXml(final XpdmXml xpdmXml)
    {
        this.xpdmXml = xpdmXml;
    }
}
