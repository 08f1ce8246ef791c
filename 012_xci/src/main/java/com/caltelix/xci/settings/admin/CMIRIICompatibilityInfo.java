/*
 * Binds the CMIRII compatibility switch and its HandleAuxForms option; each gets its default in a
 * different way.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CMIRIICompatibilityInfo", propOrder = {

})
public class CMIRIICompatibilityInfo {

    // The default comes from the field initializer, so a missing HandleAuxForms element stays
    // true, and the getter returns the Boolean without further defaulting.
    @XmlElement(name = "HandleAuxForms", defaultValue = "true")
    protected Boolean handleAuxForms = DEFAULT_HANDLEAUXFORMS;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    public static final Boolean DEFAULT_HANDLEAUXFORMS = true;
    public static final Boolean DEFAULT_ENABLED = false;
    public Boolean isHandleAuxForms() {
        return handleAuxForms;
    }
    public void setHandleAuxForms(Boolean value) {
        this.handleAuxForms = value;
    }
    // An absent enabled attribute reads as false, the same value as DEFAULT_ENABLED.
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

}
