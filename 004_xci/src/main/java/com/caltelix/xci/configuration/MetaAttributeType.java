/*
 * Binds an element that carries a pair of names as two attributes, name and v6name, with no child
 * elements of its own.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MetaAttributeType")
public class MetaAttributeType {

    /**
     * Both attributes are marked required, yet JAXB leaves a missing one null unless schema
     * validation is enabled.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "v6name", required = true)
    protected String v6Name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getV6Name() {
        return v6Name;
    }

    public void setV6Name(String value) {
        this.v6Name = value;
    }

}
