/*
 * Maps a ProcessingHost XML element onto fields: a timeout, taskkill options, a URL and command, a
 * parallelism limit, and two attribute flags. Most getters return the raw field and so yield null
 * for absent elements. isLocal and isCleanupWorkdir instead turn a missing attribute into a fixed
 * default.
 */
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * An empty propOrder lets the child elements appear in any order, which JAXB maps to an xs:all
 * group.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProcessingHost", propOrder = {

})
public class ProcessingHost {

    @XmlElement(name = "Timeout", defaultValue = "0")
    protected Integer timeout;
    @XmlElement(name = "DisableTaskkill", defaultValue = "false")
    protected Boolean disableTaskkill;
    @XmlElement(name = "TaskkillCommand", defaultValue = "taskkill /F /PID ___PID___")
    protected String taskkillCommand;
    @XmlElement(name = "Url", required = true)
    @XmlSchemaType(name = "anyURI")
    protected String url;
    @XmlElement(name = "Command", required = true)
    protected String command;
    // xs:unsignedInt goes up to 4294967295, beyond Integer.MAX_VALUE of 2147483647, so the value
    // is held in a Long. The getter returns null, not 1, when the element is absent.
    @XmlElement(name = "MaxParallel", defaultValue = "1")
    @XmlSchemaType(name = "unsignedInt")
    protected Long maxParallel;
    @XmlAttribute(name = "local")
    protected Boolean local;
    @XmlAttribute(name = "cleanupWorkdir")
    protected Boolean cleanupWorkdir;

    public Integer getTimeout() {
        return timeout;
    }

    public void setTimeout(Integer value) {
        this.timeout = value;
    }

    public Boolean isDisableTaskkill() {
        return disableTaskkill;
    }

    public void setDisableTaskkill(Boolean value) {
        this.disableTaskkill = value;
    }

    public String getTaskkillCommand() {
        return taskkillCommand;
    }

    public void setTaskkillCommand(String value) {
        this.taskkillCommand = value;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String value) {
        this.url = value;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String value) {
        this.command = value;
    }

    public Long getMaxParallel() {
        return maxParallel;
    }

    public void setMaxParallel(Long value) {
        this.maxParallel = value;
    }

    // A missing local attribute reads as false.
    public boolean isLocal() {
        if (local == null) {
            return false;
        } else {
            return local;
        }
    }

    public void setLocal(Boolean value) {
        this.local = value;
    }

    // A missing cleanupWorkdir attribute reads as true, the opposite default to isLocal, so
    // cleanup stays on unless the XML sets it to false explicitly.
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
}
