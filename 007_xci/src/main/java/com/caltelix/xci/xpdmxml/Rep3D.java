/*
 * Marks a 3D representation file object; it adds no state to XpdmFileObject and binds as the XML
 * type Rep3D.
 */
package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Rep3D", propOrder = {})
public class Rep3D extends XpdmFileObject {
	protected Rep3D() {
	}
}
