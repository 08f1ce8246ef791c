/*
 * Lists the installation ids a batch step targets, bound to repeated Installation elements.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BatchTargetDefinition", propOrder = {
    "installation"
})
public class BatchTargetDefinition {

    @XmlElement(name = "Installation", required = true)
    protected List<String> installation;
    // Creates the list on first access and returns it live, so it is never null. With no setter,
    // targets are added through this list.
    public List<String> getInstallation() {
        if (installation == null) {
            installation = new ArrayList<String>();
        }
        return this.installation;
    }

}
