package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Created by the ObjectFactory only; nothing in the program reads a member of it, so it holds none.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OnRelation")
public class OnRelation {
}
