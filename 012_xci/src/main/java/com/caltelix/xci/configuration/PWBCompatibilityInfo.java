package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Mixes one child element with an enabled attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PWBCompatibilityInfo", propOrder = {

})
public class PWBCompatibilityInfo {

    // Unlike the other flags, this getter returns the boxed Boolean, so it can be null. The true
    // default fills in only for a present, empty element, not for an absent one.
    @XmlElement(name = "ExpandNonBomGeo", defaultValue = "true")
    protected Boolean expandNonBomGeo;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the expandNonBomGeo property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isExpandNonBomGeo() {
        // May return null when the element is absent; unboxing it straight to boolean would throw
        // NullPointerException.
        return expandNonBomGeo;
    }

    /**
     * Sets the value of the expandNonBomGeo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExpandNonBomGeo(Boolean value) {
        this.expandNonBomGeo = value;
    }

    /**
     * Gets the value of the enabled property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isEnabled() {
        // When the enabled attribute is absent, compatibility counts as disabled.
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    /**
     * Sets the value of the enabled property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

}
