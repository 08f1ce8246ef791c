/*
 * Binds a password element whose text content is the value and whose optional plaintext attribute
 * reads as false when absent.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Password", propOrder = {
    "value"
})
public class Password {

    // @XmlValue maps the element's text content, e.g. <Password plaintext="true">x</Password>
    // gives value x.
    @XmlValue
    protected String value;
    @XmlAttribute(name = "plaintext")
    protected Boolean plaintext;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    // Null means the attribute was absent or cleared, and then this returns false, matching
    // DEFAULT_PLAINTEXT.
    public boolean isPlaintext() {
        if (plaintext == null) {
            return false;
        } else {
            return plaintext;
        }
    }

    public void setPlaintext(Boolean value) {
        this.plaintext = value;
    }

    public static final Boolean DEFAULT_PLAINTEXT = false;
}
