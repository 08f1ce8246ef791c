/*
 * Describes an attribute check as a tree bound from XML: a list of XType entries, each naming a
 * type and listing XAttribute rules with a mapping type, a maximum length and a truncate flag. The
 * two root attributes, enabled and onlyWarning, read as false when absent. The lists have no
 * setters and are filled either by JAXB or by adding to the list a getter returns.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PdmAttributeCheck", propOrder = {
        "xType"
})
public class PdmAttributeCheck {

    @XmlElement(name = "XType")
    protected List<XType> xType;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "onlyWarning")
    protected Boolean onlyWarning;

    // Creates the list on first call and returns the live list, so callers add or remove XType
    // entries on it directly. It is never null, even when no XType elements were read.
    public List<XType> getXType() {
        if (xType == null) {
            this.xType = new ArrayList<>();
        }
        return this.xType;
    }

    // An absent enabled attribute reads as false, so the check is off unless enabled="true" is
    // given.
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

    // Also false when absent. It only has meaning to the code that reads it alongside isEnabled.
    public boolean isOnlyWarning() {
        if (onlyWarning == null) {
            return false;
        } else {
            return onlyWarning;
        }
    }

    public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
    }


    // Anonymous type bound under each XType element. Its xname attribute is required in the
    // schema, but it is null if missing and validation is off.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "xAttribute"
    })
    public static class XType {

        @XmlElement(name = "XAttribute")
        protected List<XAttribute> xAttribute;
        @XmlAttribute(name = "xname", required = true)
        protected String xname;

        // Uses the same lazy, live-list pattern as getXType, so it never returns null.
        public List<XAttribute> getXAttribute() {
            if (xAttribute == null) {
                this.xAttribute = new ArrayList<>();
            }
            return this.xAttribute;
        }

        public String getXname() {
            return xname;
        }

        public void setXname(String value) {
            this.xname = value;
        }


        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class XAttribute {

            @XmlAttribute(name = "xname", required = true)
            protected String xname;
            @XmlAttribute(name = "mappingtype", required = true)
            protected String mappingtype;
            /**
             * Primitive int: when the maxlength attribute is missing the field stays 0 rather than
             * null, so 0 here cannot be told apart from an explicit maxlength="0".
             */
            @XmlAttribute(name = "maxlength", required = true)
            protected int maxlength;
            @XmlAttribute(name = "truncate")
            protected Boolean truncate;

            public String getXname() {
                return xname;
            }

            public void setXname(String value) {
                this.xname = value;
            }

            public String getMappingtype() {
                return mappingtype;
            }

            public void setMappingtype(String value) {
                this.mappingtype = value;
            }

            public int getMaxlength() {
                return maxlength;
            }

            public void setMaxlength(int value) {
                this.maxlength = value;
            }

            /**
             * An absent truncate attribute reads as false, the same null-to-false rule used by
             * isEnabled.
             */
            public boolean isTruncate() {
                if (truncate == null) {
                    return false;
                } else {
                    return truncate;
                }
            }

            public void setTruncate(Boolean value) {
                this.truncate = value;
            }

        }

    }

}
