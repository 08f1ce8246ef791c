/*
 * Binds the NX COMRecon section: a required installation list and an optional NX-to-V6
 * preprocessing step with its own targets, timeout and resource. Each installation entry is a
 * BatchInstallation that adds a COMReconPath. Child elements may come in any order.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "COMReconNX", propOrder = {

})
public class COMReconNX {

    @XmlElement(name = "InstallationList", required = true)
    protected InstallationList installationList;
    @XmlElement(name = "NXToV6Preprocessing")
    protected BatchWithTargetAndResource nxToV6Preprocessing;

    public InstallationList getInstallationList() {
        return installationList;
    }

    public void setInstallationList(InstallationList value) {
        this.installationList = value;
    }

    // Returns null when the NXToV6Preprocessing element is absent.
    public BatchWithTargetAndResource getNXToV6Preprocessing() {
        return nxToV6Preprocessing;
    }

    public void setNXToV6Preprocessing(BatchWithTargetAndResource value) {
        this.nxToV6Preprocessing = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "installation"
    })
    public static class InstallationList {

        @XmlElement(name = "Installation", required = true)
        protected List<Installation> installation;

        // Created on first access and returned live, so it is never null and edits go straight
        // into this object.
        public List<Installation> getInstallation() {
            if (installation == null) {
                installation = new ArrayList<Installation>();
            }
            return this.installation;
        }

        // Each entry combines the inherited XML attributes (id, maxParallel and the others) with a
        // required COMReconPath child element.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "comReconPath"
        })
        public static class Installation
            extends BatchInstallation
        {

                @XmlElement(name = "COMReconPath", required = true)
                protected String comReconPath;

            public String getCOMReconPath() {
                return comReconPath;
            }
            public void setCOMReconPath(String value) {
                this.comReconPath = value;
            }

        }

    }

}
