/*
 * Carries the inputs for creating a form under a parent object, or for updating an existing form's
 * attributes. Two static factories fill only the fields that each case uses.
 */
package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.Map;

/**
 * Describes a data object (form) to be created or updated.
 */
public class DataObjectInfo {

	public String clientId;

	public IPdmModelObject parentObject;
	public IPdmModelObject formObject;
	public String name;
	public String description;
	public String formType;
	public String relationName;
	public Map<String, String[]> attributesMap;
	public boolean saveDB;

	public static DataObjectInfo getCreateFormInfo(IPdmModelObject parentObject, String name, String formType,
			Map<String, String[]> attributesMap, String relationName) {
		DataObjectInfo info = new DataObjectInfo();
		// The client id is the default Object.toString of the new instance (class name plus hash),
		// which gives each request a tag that outputs can be matched against.
		info.clientId = info.toString();
		info.parentObject = parentObject;
		info.name = name;
		info.formType = formType;
		info.relationName = relationName;
		info.attributesMap = attributesMap;
		info.saveDB = true;
		return info;
	}

	public static DataObjectInfo getUpdateFormInfo(IPdmModelObject formObject, Map<String, String[]> attributesMap) {
		DataObjectInfo info = new DataObjectInfo();
		info.clientId = info.toString();
		info.formObject = formObject;
		info.attributesMap = attributesMap;
		info.saveDB = true;
		return info;
	}
}
