package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

/**
 * The states an object must be in to be exported: the element text holds the valid states and the
 * {@code enabled} attribute switches the check on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExportWithStateFilterType", propOrder = {
    "value"
})
public class ExportWithStateFilterType {

    // The valid states as raw element text. Nothing here splits it, and it may be null or empty
    // even when enabled.
    @XmlValue
    protected String value;
    // Null when the attribute is absent; isEnabled reads that as false.
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isEnabled() {
        if (enabled == null) {
            return DEFAULT_ENABLED;
        } else {
            return enabled;
        }
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    // False, unlike Features.Feature.DEFAULT_ENABLED of the same name, which is true.
    public static final Boolean DEFAULT_ENABLED = false;
}
