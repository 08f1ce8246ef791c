/*
 * Binds the Aras element of the combined settings file with JAXB. The empty propOrder lets its
 * child elements appear in any order, and the inherited import settings are bound alongside the
 * four elements declared here.
 */
package com.caltelix.xci.configuration;

import com.caltelix.xci.settings.admin.ArasServerInfo;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The Aras section of the single-file settings model: the import settings of the general settings
 * (inherited, with their nested types) plus the server, PWB compatibility and HTTP client of the
 * admin settings.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Aras", propOrder = {})
public class Aras extends com.caltelix.xci.settings.general.Aras {

    @XmlElement(name = "Server", required = true)
    protected ArasServerInfo server;
    // Starts at true, so an instance read without this element keeps true. The getter returns the
    // field unchanged, so after setDeleteOrphanFilesAtUpdate(null) it returns null rather than the
    // default.
    @XmlElement(name = "DeleteOrphanFilesAtUpdate", defaultValue = "true")
    protected Boolean deleteOrphanFilesAtUpdate = DEFAULT_DELETEORPHANFILESATUPDATE;
    @XmlElement(name = "PWBCompatibility")
    protected PWBCompatibilityInfo pwbCompatibility;
    @XmlElement(name = "HTTPClient")
    protected HTTPClient httpClient;

    // Shared default for the field initializer; the annotation's defaultValue names the same value
    // for the schema.
    public static final Boolean DEFAULT_DELETEORPHANFILESATUPDATE = true;

    public ArasServerInfo getServer() {
        return server;
    }

    public void setServer(ArasServerInfo value) {
        this.server = value;
    }

    public Boolean isDeleteOrphanFilesAtUpdate() {
        return deleteOrphanFilesAtUpdate;
    }

    public void setDeleteOrphanFilesAtUpdate(Boolean value) {
        this.deleteOrphanFilesAtUpdate = value;
    }

    public PWBCompatibilityInfo getPWBCompatibility() {
        return pwbCompatibility;
    }

    public void setPWBCompatibility(PWBCompatibilityInfo value) {
        this.pwbCompatibility = value;
    }

    public HTTPClient getHTTPClient() {
        return httpClient;
    }

    public void setHTTPClient(HTTPClient value) {
        this.httpClient = value;
    }
}
