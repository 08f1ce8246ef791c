package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InstanceGraph", propOrder = {
        "instanceOrPart"
})
public class InstanceGraph {

    // Instances and Parts share one list, so output element order is insertion order, mixing both
    // kinds.
    @XmlElements({
            @XmlElement(name = "Instance", type = Instance.class),
            @XmlElement(name = "Part", type = Part.class)
    })
    protected List<Object> instanceOrPart;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    // Holds space-separated Instance ids; required, so it should be set even when the graph has no
    // roots.
    @XmlAttribute(name = "rootInstanceRef", required = true)
    protected String rootInstanceRef;

    /**
     * Gets the value of the instanceOrPart property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the instanceOrPart property.
     *
     * <p>For example, to add a new item, do as follows:
     * <pre>
     *    getInstanceOrPart().add(newItem);
     * </pre>
     *
     *
     * <p>Objects of the following type(s) are allowed in the list
     * {@link Instance }
     * {@link Part }
     */
    public List<Object> getInstanceOrPart() {
        // The list is created lazily, so callers always get a live, modifiable list and never
        // null.
        if (instanceOrPart == null) {
            instanceOrPart = new ArrayList<Object>();
        }
        return this.instanceOrPart;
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

    /**
     * Gets the value of the rootInstanceRef property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRootInstanceRef() {
        return rootInstanceRef;
    }

    /**
     * Sets the value of the rootInstanceRef property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRootInstanceRef(String value) {
        this.rootInstanceRef = value;
    }

}
