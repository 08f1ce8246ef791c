/*
 * Holds the attributes shared by one batch installation entry and is extended by the Installation
 * classes of several batch sections. @XmlSeeAlso makes JAXB aware of those subclasses when it
 * binds this type. Absent attributes stay null in the fields, and the two boolean getters turn
 * null into a default.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchInstallation")
@XmlSeeAlso({
    TSI3DXBatch.InstallationList.Installation.class,
    COMReconV5.InstallationList.Installation.class,
    COMReconNX.InstallationList.Installation.class,
    FileConversion.InstallationList.Installation.class
})
public class BatchInstallation {

    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "conversionServerUrl")
    protected String conversionServerUrl;
    // Maps an XML positiveInteger, so a schema-validated file holds a value of at least 1; null
    // means the attribute was left out.
    @XmlAttribute(name = "maxParallel")
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger maxParallel;
    @XmlAttribute(name = "cleanupWorkdir")
    protected Boolean cleanupWorkdir;
    @XmlAttribute(name = "sharedPersistentDir")
    protected Boolean sharedPersistentDir;
    // The getters below use matching literals rather than these constants, so a change to a
    // default has to be made in both places.
    public static final Boolean DEFAULT_CLEANUPWORKDIR = true;
    public static final Boolean DEFAULT_SHAREDPERSISTENTDIR = false;

    public String getId() {
        return id;
    }
    public void setId(String value) {
        this.id = value;
    }
    public String getConversionServerUrl() {
        return conversionServerUrl;
    }
    public void setConversionServerUrl(String value) {
        this.conversionServerUrl = value;
    }
    public BigInteger getMaxParallel() {
        return maxParallel;
    }
    public void setMaxParallel(BigInteger value) {
        this.maxParallel = value;
    }
    // An absent cleanupWorkdir attribute reads as true.
    public boolean isCleanupWorkdir() {
        if (cleanupWorkdir == null) {
            return true;
        } else {
            return cleanupWorkdir;
        }
    }
    public void setCleanupWorkdir(Boolean value) {
        this.cleanupWorkdir = value;
    }
    // An absent sharedPersistentDir attribute reads as false.
    public boolean isSharedPersistentDir() {
        if (sharedPersistentDir == null) {
            return false;
        } else {
            return sharedPersistentDir;
        }
    }
    public void setSharedPersistentDir(Boolean value) {
        this.sharedPersistentDir = value;
    }

}
