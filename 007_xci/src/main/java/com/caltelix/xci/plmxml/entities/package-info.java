/**
 * Puts every element of these entity classes, nested ones included, in the PLMXML schema
 * namespace.
 */
@XmlSchema(namespace = "http://www.plmxml.org/Schemas/PLMXMLSchema", elementFormDefault = XmlNsForm.QUALIFIED)
package com.caltelix.xci.plmxml.entities;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
