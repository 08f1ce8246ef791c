/*
 * Binds the V5 COMRecon section: a required installation list whose entries add a COMReconPath to
 * BatchInstallation. Two optional steps follow, V5-to-V6 preprocessing and V6-to-V5
 * postprocessing, each a BatchWithTargetAndResource with its own targets, timeout and resource.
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
@XmlType(name = "COMReconV5", propOrder = {

})
public class COMReconV5 {

    @XmlElement(name = "InstallationList", required = true)
    protected InstallationList installationList;
    @XmlElement(name = "V5ToV6Preprocessing")
    protected BatchWithTargetAndResource v5ToV6Preprocessing;
    @XmlElement(name = "V6ToV5Postprocessing")
    protected BatchWithTargetAndResource v6ToV5Postprocessing;

    public InstallationList getInstallationList() {
        return installationList;
    }

    public void setInstallationList(InstallationList value) {
        this.installationList = value;
    }

    // Returns null when the V5ToV6Preprocessing element is absent.
    public BatchWithTargetAndResource getV5ToV6Preprocessing() {
        return v5ToV6Preprocessing;
    }

    public void setV5ToV6Preprocessing(BatchWithTargetAndResource value) {
        this.v5ToV6Preprocessing = value;
    }

    // Returns null when the V6ToV5Postprocessing element is absent.
    public BatchWithTargetAndResource getV6ToV5Postprocessing() {
        return v6ToV5Postprocessing;
    }

    public void setV6ToV5Postprocessing(BatchWithTargetAndResource value) {
        this.v6ToV5Postprocessing = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "installation"
    })
    public static class InstallationList {

        @XmlElement(name = "Installation", required = true)
        protected List<Installation> installation;

        // Never null: created on first access and returned live, so edits change this object.
        public List<Installation> getInstallation() {
            if (installation == null) {
                installation = new ArrayList<Installation>();
            }
            return this.installation;
        }

        // Each entry combines the inherited XML attributes with a required COMReconPath child
        // element.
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
