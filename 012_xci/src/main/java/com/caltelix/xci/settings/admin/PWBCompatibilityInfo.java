/*
 * Binds PWBCompatibilityInfo settings: an optional ExpandNonBomGeo child that starts as true, and
 * an optional enabled attribute read as false when it is absent.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An empty propOrder lets child elements appear in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PWBCompatibilityInfo", propOrder = {})
public class PWBCompatibilityInfo {

    // The initializer sets true before unmarshalling, so input without ExpandNonBomGeo still reads
    // true. The static constant it reads is set during class initialization, before any instance
    // exists.
    @XmlElement(name = "ExpandNonBomGeo", defaultValue = "true")
    protected Boolean expandNonBomGeo = PWBCompatibilityInfo.DEFAULT_EXPANDNONBOMGEO;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    // Returns the field as stored, unlike isEnabled; after setExpandNonBomGeo(null) this returns
    // null.
    public Boolean isExpandNonBomGeo() {
        return expandNonBomGeo;
    }

    public void setExpandNonBomGeo(Boolean value) {
        this.expandNonBomGeo = value;
    }

    public boolean isEnabled() {
        if (enabled == null) {
            return false;
        } else {
            return enabled;
        }
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    public static final Boolean DEFAULT_EXPANDNONBOMGEO = true;
    public static final Boolean DEFAULT_ENABLED = false;
}
