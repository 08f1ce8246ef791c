/*
 * Binds the file cache setting: a required XciFcUrl and an enabled attribute that is off unless
 * set.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EnoviaFileCacheInfo", propOrder = {

})
public class EnoviaFileCacheInfo {

    // Typed anyURI in the schema but held as a plain String, and nothing here parses it as a URI.
    @XmlElement(name = "XciFcUrl", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String xciFcUrl;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public final static Boolean DEFAULT_ENABLED = false;

    public String getXciFcUrl() {
        return xciFcUrl;
    }
    public void setXciFcUrl(String value) {
        this.xciFcUrl = value;
    }
    // A null enabled attribute reads as false, the same value as DEFAULT_ENABLED.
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
