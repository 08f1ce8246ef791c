/**
 * Puts every JAXB-mapped element of this package in one XML namespace, with element names
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.caltelix.com/XCI/settings/admin", elementFormDefault = XmlNsForm.QUALIFIED)
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
