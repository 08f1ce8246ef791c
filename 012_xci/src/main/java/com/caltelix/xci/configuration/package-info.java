/**
 * Places this package's JAXB-mapped elements in one namespace, with local elements
 * namespace-qualified too.
 */
@XmlSchema(namespace = "http://www.caltelix.com/XCI/configuration", elementFormDefault = XmlNsForm.QUALIFIED)
package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
