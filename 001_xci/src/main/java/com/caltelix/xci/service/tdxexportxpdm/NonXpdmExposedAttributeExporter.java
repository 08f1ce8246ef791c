/*
 * Copies configured custom attributes that the XPDM export does not carry from the 3DEXPERIENCE
 * platform onto XPDMXML objects. exportNonXpdmExposedAttributes reads the settings into a map
 * keyed by XPDMXML class name and mapping type. It then walks the XPDMXML objects, finds each
 * one's platform counterpart through the connector and writes the fetched values into the object's
 * custom attributes. Failures do not stop the walk: the private methods all add to the shared
 * errorMessages list, and that list decides whether the result is OK or ERROR.
 */
package com.caltelix.xci.service.tdxexportxpdm;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NonXpdmExposedAttributeExporter {
    
	private static final Logger LOG = LogManager.getLogger(NonXpdmExposedAttributeExporter.class);

	private final I3DXConnector connector;
	/**
	 * Holds failure messages across the whole run, and any entry makes the result ERROR. Nothing
	 * in this class clears it, so a second export on the same instance also reports the first
	 * run's messages.
	 */
	private final List<String> errorMessages = new ArrayList<>();

	public NonXpdmExposedAttributeExporter(I3DXConnector connector) {
		this.connector = connector;
	}

	/**
	 * Returns OK before touching the connector when nothing is configured. Objects whose class and
	 * mapping type have no configured entry are skipped without any message.
	 */
	public NonXpdmExposedAttributeExporterResult exportNonXpdmExposedAttributes(XpdmXml xpdmXml) {
		final Map<String, List<CustomAttributeType>> customAttrDefinitions = getConfiguredNonXpdmExposedAttrDefinitions();
		if(customAttrDefinitions.isEmpty()) {
			LOG.debug("no non-XPDM-exposed attribute configured for export");
			return new NonXpdmExposedAttributeExporterResult(Status.OK);
		}

		// The guard keeps the summary string from being built when debug logging is off.
		if(LOG.isDebugEnabled()) {
			final StringBuilder configuredCustomAttrs = new StringBuilder("found "+customAttrDefinitions.size()+" configured non-XPDM-exposed attributes:");
			for(Map.Entry<String, List<CustomAttributeType>> entry : customAttrDefinitions.entrySet()) {
				configuredCustomAttrs.append("\n\t").append(entry.getKey()).append(": ").append(entry.getValue().stream().map(CustomAttributeType::getName).collect(Collectors.joining(",")));
			}
			LOG.debug(configuredCustomAttrs.toString());
		}

		setNonXpdmExposedAttributes(xpdmXml.getAll(XpdmBaseObject.class), customAttrDefinitions);

		if(errorMessages.isEmpty()) {
			return new NonXpdmExposedAttributeExporterResult(Status.OK);
		} else {
			// The result receives this exporter's own list rather than a copy, so later exports on
			// the same instance also change what an earlier result shows.
			return new NonXpdmExposedAttributeExporterResult(Status.ERROR, errorMessages);
		}
	}

	/**
	 * Builds keys as XPDMXML class name plus "#!#" plus mapping type, e.g.
	 * "XpdmBusinessObject#!#Part", matching the key built per object below. A null at any settings
	 * level yields an empty map. If two custom objects share a name and mapping type, the later
	 * one replaces the earlier.
	 */
	private Map<String, List<CustomAttributeType>> getConfiguredNonXpdmExposedAttrDefinitions() {
		final Map<String, List<CustomAttributeType>> customAttrDefinitions = new HashMap<>();
		if(Settings.general().getEnovia() != null && Settings.general().getEnovia().getCustomAttributeMapping() != null && Settings.general().getEnovia().getCustomAttributeMapping().getCustomObject() != null) {
			for(Enovia.CustomAttributeMapping.CustomObject customObject : Settings.general().getEnovia().getCustomAttributeMapping().getCustomObject()) {
				if(customObject.getCustomAttribute() != null) {
					// custom attributes to be exported: all that are configured for export and either not exposed by XPDM or basic
					List<CustomAttributeType> customAttributes = customObject.getCustomAttribute().stream()
							.filter(attr -> attr.isExport() && (!attr.isXpdmExposed() || attr.isBasic()))
							.collect(Collectors.toList());
					// Leaving out entries with no exportable attribute means their objects are
					// skipped without a platform query.
					if(!customAttributes.isEmpty()) {
						customAttrDefinitions.put(customObject.getXname() + "#!#" + customObject.getMappingtype(), customAttributes);
					}
				}
			}
		}
		return customAttrDefinitions;
	}

	private void setNonXpdmExposedAttributes(final List<XpdmBaseObject> objects, final Map<String, List<CustomAttributeType>> customAttrDefinitions) {
		if(objects != null && !objects.isEmpty()) {
			for(XpdmBaseObject object : objects) {
				try {
					// getSimpleName gives the runtime class's own name, so a subclass of a
					// configured class needs its own entry to match.
					final String xCustomAttrDefinitionsKey = object.getClass().getSimpleName()+"#!#"+object.getMappingType();
					if(customAttrDefinitions.containsKey(xCustomAttrDefinitionsKey)) {
						final List<CustomAttributeType> customAttributes = customAttrDefinitions.get(xCustomAttrDefinitionsKey);
						// Builds the selectables to fetch. A basic attribute uses its plain name.
						// Otherwise it is "attribute[Name]", or "attribute[Ext.Name]" when an
						// extension is set, e.g. extension "MyExt" and name "Weight" give
						// "attribute[MyExt.Weight]". This must stay in step with the name built in
						// the loop below, since values are read back by that same string.
						final String[] attrSelectables = customAttributes.stream().map(attr -> attr.isBasic() ? 
								attr.getName() : (StringUtil.isNullOrEmpty(attr.getExtensionname()) ?
										"attribute["+attr.getName()+"]" : "attribute["+attr.getExtensionname()+"."+attr.getName()+"]")
						).toArray(String[]::new);
						
						LOG.debug("exporting non-XPDM-exposed attributes for {}: {}",object,String.join(",",attrSelectables));
						IEnoviaObject enoObject;
						// An EnoviaException is recorded for this object only, and the loop moves
						// on. The lookup methods add their own message and return null when a
						// query finds nothing or an ID is missing.
						try {
							if(object instanceof XpdmBusinessObject) {
								enoObject = getEnoObjectForBusinessObject((XpdmBusinessObject) object, attrSelectables);							
							} else if(object instanceof XpdmInstObject) {
								enoObject = getEnoObjectForInstanceObject((XpdmInstObject) object, attrSelectables);
							} else {
								LOG.warn("unsupported XPDMXML type for exporting non-XPDM-exposed attributes");
								continue;
							}
						} catch (EnoviaException e) {
							LOG.atError().withThrowable(e).log("failed to find 3DX object for XPDMXML object {}: {}",object,e.getMessage());
							errorMessages.add("Could not find 3DEXPERIENCE object for "+object+": "+e.getMessage());
							continue;
						}
						// A null here is only logged, not added as a message, because the lookup
						// has usually recorded the reason already.
						if(enoObject == null) {
							LOG.error("no 3DX object found for XPDMXML object {}",object);
							continue;
						}
						
						for(CustomAttributeType attr : customAttributes) {
							final String selectableName = attr.isBasic() ? 
									attr.getName() : (StringUtil.isNullOrEmpty(attr.getExtensionname()) ?
											"attribute["+attr.getName()+"]" : "attribute["+attr.getExtensionname()+"."+attr.getName()+"]");
							String value = enoObject.getValue(selectableName);
							// The fallback applies only to non-basic attributes with no configured
							// extension whose plain selectable gave nothing. For
							// "attribute[Weight]" returning null, a fetched key such as
							// "attribute[MyExt.Weight]" matches the pattern and its value is used.
							// Only keys the object already holds are searched, and the first match
							// in key-set order wins.
							if(!attr.isBasic() && !selectableName.contains(".") && value == null) {
								// some custom attributes have an extension name that isn't configured, so fall back to the first attribute with any extension and this name
								for(String attribute : enoObject.getAttributes().keySet()) {
									// Strips the "attribute[" prefix and the closing bracket, so
									// "attribute[Weight]" gives "Weight". The result goes into the
									// pattern as it is.
									final String attrName = selectableName.substring("attribute[".length(), selectableName.length()-1);
									if(attribute.matches("attribute\\[.*\\."+attrName+"\\]")) {
										value = enoObject.getValue(attribute);
										if(LOG.isDebugEnabled()) {
											LOG.debug("fallback custom attribute value to [{}] for {} with value: {}", attribute.substring("attribute[".length(), attribute.length()-1), attrName, value);
										}
										break;
									}
								}
							}
							// Core attributes are stored with the prefix "XCI_CORE_", so an xname
							// "Mass" becomes "XCI_CORE_Mass". A missing value records one message
							// for that attribute, while the object's other attributes are still
							// processed.
							if(value != null) {
								String xName = attr.isCore() ? "XCI_CORE_" : "";
								xName += attr.getXname();
								object.getCustomAttrs().set(xName, value, attr.getType().value());
								LOG.debug("got non-XPDM-exposed attribute for {}: name [{}] value[{}]",object,attr.getName(),value);
							} else {
								LOG.error("failed to export non-XPDM-exposed attribute {} for {}",attr.getName(),object);
								errorMessages.add("Could not export non-XPDM-exposed attribute "+attr.getName()+" for "+object);
							}
						}
					}
				} catch(Exception e) {
					// The outer catch keeps an unexpected failure on one object, such as a missing
					// custom-attribute entry, from stopping the export of the remaining objects.
					LOG.atError().withThrowable(e).log("failed to export non-XPDM-exposed attributes for XPDMXML object {}: {}",object,e.getMessage());
					errorMessages.add("Could not export non-XPDM-exposed attributes for "+object+": "+e.getMessage());
				}
			}
		} else {
			LOG.debug("no objects to export non-XPDM-exposed attributes for");
		}
	}

	/**
	 * Prefers the physical ID. Without it, the lookup needs the type from the "VPLMtyp" custom
	 * attribute, the object id as name, and a revision built from major and minor, e.g. "A" and
	 * "1" give "A.1", or just "A" when minor is empty. Each returned query entry is passed to
	 * getBusinessObject with the selectables, so the values come back with the object.
	 */
	private IEnoviaObject getEnoObjectForBusinessObject(final XpdmBusinessObject inputBo, final String[] attrSelectables) throws EnoviaException {
		IEnoviaObject enoObject = null;

		if(!StringUtil.isNullOrEmpty(inputBo.getUniqueId().getPhysicalId())) {
			// Physical ID available: search by it.
			final String[] physicalIdObjects = connector.queryByPhysicalid(inputBo.getUniqueId().getPhysicalId());
			if(physicalIdObjects == null || physicalIdObjects.length == 0 || physicalIdObjects[0] == null) {
				LOG.error("no object found for [{}] physical id [{}]",inputBo,inputBo.getUniqueId().getPhysicalId());
				errorMessages.add("Cannot export non-XPDM-exposed attributes for "+inputBo+"! No corresponding 3DEXPERIENCE object found!");
			} else {
				// When several objects match, the first is used and the rest are only named in a
				// warning. The same happens in the type, name and revision branch.
				if(physicalIdObjects.length > 1) {
					LOG.warn("found {} objects for query for [{}] physical id [{}], using first, ignoring other: {}",physicalIdObjects.length,inputBo,inputBo.getUniqueId().getPhysicalId(),String.join(", ", physicalIdObjects));
					enoObject = connector.getBusinessObject(physicalIdObjects[0], attrSelectables);
				} else {
					enoObject = connector.getBusinessObject(physicalIdObjects[0], attrSelectables);
				}
			}
		} else {
			// We have no physical ID, search via object type, name and revision.
			final String type = inputBo.getCustomAttrs().getValue("VPLMtyp");
			final String name = inputBo.getId();
			final String majorrev = inputBo.getCustomAttrs().getValue("MajorRevision");
			final String minorrev = inputBo.getCustomAttrs().getValue("MinorRevision");
			LOG.debug("got type [{}] name [{}] majorrevision [{}] minorrevision [{}] from XPDMXML object {}",type,name,majorrev,minorrev,inputBo);
			// Type, name and major revision must all be non-empty, but the minor revision may be
			// missing.
			if(!StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(name) && !StringUtil.isNullOrEmpty(majorrev)) {
				String rev = majorrev;
				if(!StringUtil.isNullOrEmpty(minorrev)) {
					rev += "."+minorrev;
				}
				final String[] objects = connector.query(type, name, rev);
				if(objects == null || objects.length == 0 || objects[0] == null) {
					LOG.error("no object found for [{}] type [{}] name [{}] revision [{}]",inputBo,type,name,rev);
					errorMessages.add("Cannot export non-XPDM-exposed attributes for "+inputBo+"! No corresponding 3DEXPERIENCE object found!");
				} else {
					if(objects.length > 1) {
						LOG.warn("found {} objects for query for [{}] type [{}] name [{}] revision [{}], using first, ignoring other: {}",objects.length,inputBo,type,name,rev,String.join(", ", objects));
						enoObject = connector.getBusinessObject(objects[0], attrSelectables);
					} else {
						enoObject = connector.getBusinessObject(objects[0], attrSelectables);
					}
				}
			} else {
				LOG.error("cannot find object corresponding to {} because type, name, revision or physical ID is not available.",inputBo);
				errorMessages.add("Cannot export non-XPDM-exposed attributes for "+inputBo+"! Type, name, revision or physical ID not available!");
			}
		}

		return enoObject;
	}

	/**
	 * Instances can be found only by physical ID, through a relationship query and
	 * getRelationship, so an instance without one always ends in an error message and a null.
	 */
	private IEnoviaObject getEnoObjectForInstanceObject(final XpdmInstObject inputInst, final String[] attrSelectables) throws EnoviaException {
		IEnoviaObject enoObject = null;

		if(!StringUtil.isNullOrEmpty(inputInst.getUniqueId().getPhysicalId())) {
			// Physical ID available: search by it.
			final String[] physicalIdObjects = connector.queryRelationByPhysicalid(inputInst.getUniqueId().getPhysicalId());
			if(physicalIdObjects == null || physicalIdObjects.length == 0 || physicalIdObjects[0] == null) {
				LOG.error("no instance found for [{}] physical id [{}]",inputInst,inputInst.getUniqueId().getPhysicalId());
				errorMessages.add("Cannot export non-XPDM-exposed attributes for instance "+inputInst+"! No corresponding 3DEXPERIENCE object found!");
			} else {
				if(physicalIdObjects.length > 1) {
					LOG.warn("found {} objects for instance query for [{}] physical id [{}], using first, ignoring other: {}",physicalIdObjects.length,inputInst,inputInst.getUniqueId().getPhysicalId(),String.join(", ", physicalIdObjects));
					enoObject = connector.getRelationship(physicalIdObjects[0], attrSelectables);
				} else {
					enoObject = connector.getRelationship(physicalIdObjects[0], attrSelectables);
				}
			}
		} else {
			LOG.error("cannot find instance corresponding to {} because physical ID is not available.",inputInst);
			errorMessages.add("Cannot export non-XPDM-exposed attributes for instance "+inputInst+"! No physical ID available!");
		}

		return enoObject;
	}

	/**
	 * Returned once per export. The single-argument form uses an immutable empty list, so callers
	 * can read errorMessages without a null check.
	 */
	public static class NonXpdmExposedAttributeExporterResult {
		public final Status status;
		public final List<String> errorMessages;
		public NonXpdmExposedAttributeExporterResult(Status status, List<String> errorMessages) {
			this.status = status;
			this.errorMessages = errorMessages;
		}
		public NonXpdmExposedAttributeExporterResult(Status status) {
			this.status = status;
			this.errorMessages = Collections.emptyList();
		}
	}
	
	/**
	 * ERROR means at least one message was recorded. Values that were found are still written to
	 * the XPDMXML objects either way.
	 */
	public static enum Status {
		OK, ERROR
	}
}
