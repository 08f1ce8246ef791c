package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * A part of the instance graph: its user data, the file holding its geometry and the ids of the
 * Instances placed under it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Part", propOrder = {
        "userData",
        "representation"
})
public class Part {

    // Written before Representation, as propOrder sets. Neither element is required.
    @XmlElement(name = "UserData")
    protected UserData userData;
    @XmlElement(name = "Representation")
    protected Representation representation;
    // required only marks the schema; when writing, JAXB leaves a null id out instead of failing.
    @XmlAttribute(name = "id", required = true)
    protected String id;
    // Space-separated Instance ids, e.g. "I1 I2"; left out while no instance is placed under the
    // part.
    @XmlAttribute(name = "instanceRefs")
    protected String instanceRefs;

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData value) {
        this.userData = value;
    }

    public Representation getRepresentation() {
        return representation;
    }

    public void setRepresentation(Representation value) {
        this.representation = value;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getInstanceRefs() {
        return instanceRefs;
    }

    public void setInstanceRefs(String value) {
        this.instanceRefs = value;
    }

    /**
     * The file of the part: its format and location, both given as attributes.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Representation {

        @XmlAttribute(name = "id", required = true)
        protected String id;
        @XmlAttribute(name = "format")
        protected String format;
        @XmlAttribute(name = "location")
        protected String location;

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        public String getFormat() {
            return format;
        }

        public void setFormat(String value) {
            this.format = value;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String value) {
            this.location = value;
        }
    }
}
