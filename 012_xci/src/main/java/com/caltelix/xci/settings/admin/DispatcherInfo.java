/*
 * Describes one dispatcher request entry, read by JAXB entirely from attributes, with no child
 * elements. The five attributes marked required carry the document type, file type, provider,
 * service name and priority. The optional type stays null when absent, and the optional enabled
 * attribute defaults to true through isEnabled.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlType;

/**
 * One dispatcher request the PDM import creates for the imported documents of a document type:
 * the file type to translate, the dispatcher provider and service, the request priority and
 * type. An entry without the {@code enabled} attribute is enabled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DispatcherInfo")
public class DispatcherInfo {

    /**
     * Required in the schema only; without validation a missing attribute leaves this null.
     */
    @XmlAttribute(name = "documentType", required = true)
    protected String documentType;
    @XmlAttribute(name = "fileType", required = true)
    protected String fileType;
    @XmlAttribute(name = "provider", required = true)
    protected String provider;
    @XmlAttribute(name = "servicename", required = true)
    protected String servicename;
    /**
     * A primitive int, so it is 0 until a value is set and can never be null.
     */
    @XmlAttribute(name = "priority", required = true)
    protected int priority;
    /**
     * Optional, with no default; getType returns null when the attribute is absent.
     */
    @XmlAttribute(name = "type")
    protected String type;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    public String getDocumentType() {
        return documentType;
    }

    public void setDocumentType(String value) {
        this.documentType = value;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String value) {
        this.fileType = value;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String value) {
        this.provider = value;
    }

    public String getServicename() {
        return servicename;
    }

    public void setServicename(String value) {
        this.servicename = value;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int value) {
        this.priority = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    /**
     * Null counts as true, so an entry is switched off only by enabled="false". The Password types
     * in these settings default the other way, to false.
     */
    public boolean isEnabled() {
        if (enabled == null) {
            return true;
        } else {
            return enabled;
        }
    }

    /**
     * Passing null makes isEnabled return true again, and the attribute is left out when
     * marshalled.
     */
    public void setEnabled(Boolean value) {
        this.enabled = value;
    }
}
