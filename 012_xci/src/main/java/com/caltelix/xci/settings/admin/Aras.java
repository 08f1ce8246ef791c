/*
 * JAXB binding for the Aras block of the admin settings. It holds a required server entry, an
 * orphan-file deletion flag, and optional compatibility and HTTP client sections. The empty
 * propOrder lets the child elements appear in any order.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Aras", propOrder = {

})
public class Aras {

    @XmlElement(name = "Server", required = true)
    protected ArasServerInfo server;
    // The field starts at true, so it stays true after unmarshalling when
    // DeleteOrphanFilesAtUpdate is missing. The static constant is initialised before any instance
    // exists, so declaring it further down does no harm.
    @XmlElement(name = "DeleteOrphanFilesAtUpdate", defaultValue = "true")
    protected Boolean deleteOrphanFilesAtUpdate = DEFAULT_DELETEORPHANFILESATUPDATE;
    @XmlElement(name = "PWBCompatibility")
    protected PWBCompatibilityInfo pwbCompatibility;
    @XmlElement(name = "HTTPClient")
    protected HTTPClient httpClient;

    public static final Boolean DEFAULT_DELETEORPHANFILESATUPDATE = true;

    public ArasServerInfo getServer() {
        return server;
    }

    public void setServer(ArasServerInfo value) {
        this.server = value;
    }

    // Returns the Boolean as stored, with no default applied; it is null only if null was set
    // explicitly.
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
