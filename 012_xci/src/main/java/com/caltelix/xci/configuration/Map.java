/*
 * Binds a JAXB list of Entry elements, each carrying its key and an optional value as attributes.
 * Entries keep their document order, and duplicate keys are not merged.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of key/value entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Map", propOrder = {
    "entry"
})
public class Map {

    @XmlElement(name = "Entry")
    protected List<Map.Entry> entry;

    // Creates the list on the first call and returns it live, so callers add or remove entries
    // through it; there is no setter.
    public List<Map.Entry> getEntry() {
        if (entry == null) {
            entry = new ArrayList<>();
        }
        return this.entry;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Entry {

        @XmlAttribute(name = "key", required = true)
        protected String key;
        /**
         * Optional; getValue returns null when the attribute is missing.
         */
        @XmlAttribute(name = "value")
        protected String value;

        public String getKey() {
            return key;
        }

        public void setKey(String value) {
            this.key = value;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
