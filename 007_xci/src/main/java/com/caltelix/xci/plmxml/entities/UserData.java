package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * Named values attached to an element, each a UserValue with a title and a value attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UserData", propOrder = {
        "userValue"
})
public class UserData {

    // Repeated UserValue elements sit directly under UserData, with no wrapper element; an empty
    // list writes none.
    @XmlElement(name = "UserValue")
    protected List<UserValue> userValue;
    @XmlAttribute(name = "id", required = true)
    protected String id;

    /**
     * Returns the live list, created on first access; add to it to attach values.
     */
    public List<UserValue> getUserValue() {
        // There is no setter; callers change the values only through this list.
        if (userValue == null) {
            userValue = new ArrayList<UserValue>();
        }
        return this.userValue;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    /**
     * One value, e.g. title "USERPROP::CXP_TC_UID" with value "PH=X1". The value is an attribute,
     * hence the property name valueAttribute.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class UserValue {

        @XmlAttribute(name = "title", required = true)
        protected String title;
        /**
         * Written as the attribute "value". A null value leaves the attribute out, while the title
         * is required.
         */
        @XmlAttribute(name = "value")
        protected String valueAttribute;

        public String getTitle() {
            return title;
        }

        public void setTitle(String value) {
            this.title = value;
        }

        public String getValueAttribute() {
            return valueAttribute;
        }

        public void setValueAttribute(String value) {
            this.valueAttribute = value;
        }
    }
}
