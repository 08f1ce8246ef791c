package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductDef", propOrder = {})
public class ProductDef {

    // Only one InstanceGraph per ProductDef is modelled here.
    @XmlElement(name = "InstanceGraph", required = true)
    protected InstanceGraph instanceGraph;
    @XmlAttribute(name = "id", required = true)
    protected String id;

    /**
     * Gets the value of the instanceGraph property.
     *
     * @return possible object is
     * {@link InstanceGraph }
     */
    public InstanceGraph getInstanceGraph() {
        return instanceGraph;
    }

    /**
     * Sets the value of the instanceGraph property.
     *
     * @param value allowed object is
     *              {@link InstanceGraph }
     */
    public void setInstanceGraph(InstanceGraph value) {
        this.instanceGraph = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

}
