/*
 * Binds the CIM database block of the admin settings. It holds a required server, optional handled
 * types, the run-as user for design push, the object string display and an optional HTTP client.
 * Child elements may appear in any order.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CIMDatabase", propOrder = {

})
public class CIMDatabase {

    @XmlElement(name = "HandledTypes")
    protected HandledTypes handledTypes;
    @XmlElement(name = "Server", required = true)
    protected CIMDBServerInfo server;
    @XmlElement(name = "DesignPushRunAsUser")
    protected String designPushRunAsUser;
    // A missing ObjectStringDisplay element leaves the initializer value "System Description" in
    // place; the setter can still store null.
    @XmlElement(name = "ObjectStringDisplay", defaultValue = "System Description")
    protected String objectStringDisplay = DEFAULT_OBJECTSTRINGDISPLAY;
    @XmlElement(name = "HTTPClient")
    protected HTTPClient httpClient;

    public static final String DEFAULT_OBJECTSTRINGDISPLAY = "System Description";
    public HandledTypes getHandledTypes() {
        return handledTypes;
    }
    public void setHandledTypes(HandledTypes value) {
        this.handledTypes = value;
    }
    public CIMDBServerInfo getServer() {
        return server;
    }
    public void setServer(CIMDBServerInfo value) {
        this.server = value;
    }
    public String getDesignPushRunAsUser() {
        return designPushRunAsUser;
    }
    public void setDesignPushRunAsUser(String value) {
        this.designPushRunAsUser = value;
    }
    public String getObjectStringDisplay() {
        return objectStringDisplay;
    }
    public void setObjectStringDisplay(String value) {
        this.objectStringDisplay = value;
    }
    public HTTPClient getHTTPClient() {
        return httpClient;
    }
    public void setHTTPClient(HTTPClient value) {
        this.httpClient = value;
    }

    // Wrapper for the HandledTypes element, whose repeated Type children become a list of strings.
    // When the element is missing, getHandledTypes returns null, not an empty wrapper.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "type"
    })
    public static class HandledTypes {

        @XmlElement(name = "Type")
        protected List<String> type;

        // Created on first access and returned live, so it is never null.
        public List<String> getType() {
            if (type == null) {
                type = new ArrayList<String>();
            }
            return this.type;
        }
    }
}
