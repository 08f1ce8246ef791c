package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * Field access: JAXB reads the fields directly, so getters and setters are not needed for
 * marshalling.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Instance", propOrder = {
        "transform"
})
public class Instance {

    // Transform is marked required but only written if set; the writer always sets one before
    // marshalling.
    @XmlElement(name = "Transform", required = true)
    protected Transform transform;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    // partRef must hold the id of a Part in the same InstanceGraph; it is stored as plain text, so
    // JAXB does not check that it resolves.
    @XmlAttribute(name = "partRef", required = true)
    protected String partRef;

    /**
     * Gets the value of the transform property.
     *
     * @return possible object is
     * {@link Transform }
     */
    public Transform getTransform() {
        return transform;
    }

    /**
     * Sets the value of the transform property.
     *
     * @param value allowed object is
     *              {@link Transform }
     */
    public void setTransform(Transform value) {
        this.transform = value;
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
     * Gets the value of the partRef property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPartRef() {
        return partRef;
    }

    /**
     * Sets the value of the partRef property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPartRef(String value) {
        this.partRef = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     *
     * <p>The following schema fragment specifies the expected content contained within this class.
     *
     * <pre>
     * &lt;complexType&gt;
     *   &lt;simpleContent&gt;
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema&gt;string"&gt;
     *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
     *     &lt;/extension&gt;
     *   &lt;/simpleContent&gt;
     * &lt;/complexType&gt;
     * </pre>
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "value"
    })
    public static class Transform {

        // Holds the 16 space-separated numbers of a 4x4 matrix as the text content of the
        // Transform element.
        @XmlValue
        protected String value;
        @XmlAttribute(name = "id", required = true)
        protected String id;

        /**
         * Gets the value of the value property.
         *
         * @return possible object is
         * {@link String }
         */
        public String getValue() {
            return value;
        }

        /**
         * Sets the value of the value property.
         *
         * @param value allowed object is
         *              {@link String }
         */
        public void setValue(String value) {
            this.value = value;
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

}
