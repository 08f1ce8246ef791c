package com.caltelix.xci.service;

import com.caltelix.xci.settings.general.CustomAttributeType;

/**
* Attribute name to fetch together with its attribute definition.
*
*/
record ExportDesignFrom3DWebAttrMappingInfo(String attrNameToFetch, CustomAttributeType attrDefinition) {
}
