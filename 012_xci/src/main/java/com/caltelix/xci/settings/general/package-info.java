/**
 * Binds this package's XML elements to one namespace, with qualified element names.
 */
@XmlSchema(namespace = "http://www.caltelix.com/XCI/settings/general", elementFormDefault = XmlNsForm.QUALIFIED)
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
