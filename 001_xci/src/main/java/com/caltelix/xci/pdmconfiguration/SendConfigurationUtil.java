/*
 * Checks whether a PDM object carries configuration data or attached configurations and turns each
 * outcome into a Message. It also collects label and value pairs that describe a revision. Every
 * call goes through the PdmSystem singleton with the caller's session, which this class neither
 * opens nor releases. Failures are caught and logged, so callers get an error Message or a
 * possibly partial list rather than an exception.
 */
package com.caltelix.xci.pdmconfiguration;

import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.xmlservlet.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility to send configuration information
 */
public class SendConfigurationUtil {
	private final static Logger LOG = LogManager.getLogger(SendConfigurationUtil.class);
	/**
	 * Read once when the class initializes, so every call uses the PDM type that was active at
	 * that moment; it selects the labels in getConfigurationInfoFromPdm.
	 */
	protected static final ISystemImplementation.SystemType systemType = PdmSystem.getInstance().getType();
	
	/**
	 * Returns one of three Messages: the OK message when configuration data exists, ERR_01151 when
	 * the check succeeds but finds none, and ERR_01150 when the check itself throws.
	 */
	public static Message checkForConfiguration(IPdmSession session, IPdmModelObject pdmModifiedObject) {

		Message retMessage;
		try {

			if (PdmSystem.getInstance().hasConfigurationData(session, pdmModifiedObject)) {
				retMessage = Message.MSG_0101150_PDM_CONFIGURATION_INFO_OK;
			}
			else {
				retMessage = Message.ERR_01151_PDM_CONFIGURATION_INFO_FAILED;
				LOG.debug(pdmModifiedObject + " has no configuration info");
			}
		} catch (Exception e) {
			retMessage = Message.ERR_01150_PDM_CONFIGURATION_INFO_FAILED;
			// Only the exception message is logged here, not the stack trace.
			LOG.error("Error while checking configuration: " + e.getMessage());
		}
		return retMessage;
	}	
	


	/**
	 * Builds up to four maps, each with a "displayName" label and its "value", in the order object
	 * type, part id, name, revision. An object that is not a revision yields an empty list, and an
	 * exception after some entries were added returns those entries as they stand.
	 */
	public static List<Map<String, String>> getConfigurationInfoFromPdm(IPdmSession session, IPdmModelObject pdmObject) {

		List<Map<String, String>> partData = new ArrayList<Map<String, String>>();
		try {

			if (PdmSystem.getInstance().isRevisionType(session, pdmObject)) {
				Map<String, String> map = new HashMap<String, String>();
				String displayName = PdmSystem.getInstance().getObjectTypeName(session, pdmObject);  
				String value = PdmSystem.getInstance().getObjectTypeValue(session, pdmObject);				
		        map.put("displayName", displayName);
		        map.put("value", value);
		        partData.add(map);
		        
				// These defaults apply when the system type matches none of the branches below;
				// for CIMDB, for example, the labels become "Part No.", "Additional Name" and
				// "Index".
				String partIdName = "ID";
				String partNameName = "Name";
				String partRevisionName = "Revision";
				if(systemType == ISystemImplementation.SystemType.TEAMCENTER) {
					partIdName = "Item ID";
					partNameName = "Name";
					partRevisionName = "Revision";
				} else if(systemType == ISystemImplementation.SystemType.ARAS) {
					partIdName = "Part Number";
					partNameName = "Name";
					partRevisionName = "Revision";
				} else if(systemType == ISystemImplementation.SystemType.CIMDB) {
					partIdName = "Part No.";
					partNameName = "Additional Name";
					partRevisionName = "Index";
				}
				
				map = new HashMap<String, String>();
				value = PdmSystem.getInstance().getPartIdValue(session, pdmObject);				
		        map.put("displayName", partIdName);
		        map.put("value", value);
		        partData.add(map);
		        
				map = new HashMap<String, String>();
				value = PdmSystem.getInstance().getObjectNameValue(session, pdmObject);				
		        map.put("displayName", partNameName);
		        map.put("value", value);
		        partData.add(map);
				
				map = new HashMap<String, String>();
				value = PdmSystem.getInstance().getRevisionIdValue(session, pdmObject);				
		        map.put("displayName", partRevisionName);
		        map.put("value", value);
		        partData.add(map);		        
		        
			} else {
				LOG.error(pdmObject + " does not represents an Revision");
			}
		} catch (Exception e) {
			LOG.error("getConfigurationInfoFromPdm failed! "+e.getMessage(), e);
		}

		return partData;

	}

	public static Message checkForAttachedConfiguration(IPdmSession session, IPdmModelObject pdmModifiedObject) {

		Message retMessage;
		try {
			// If the lookup returns null, reading its length throws, and the catch below reports
			// ERR_01152 as for any other failure; an empty array gives ERR_01153.
			if (PdmSystem.getInstance().getAttachedConfigurations(session, pdmModifiedObject).length != 0) {
				retMessage = Message.MSG_0101151_PDM_ATTACHED_CONFIGURATION_INFO_OK;
			}
			else {
				retMessage = Message.ERR_01153_PDM_ATTACHED_CONFIGURATION_INFO_FAILED;
				LOG.debug(pdmModifiedObject + " has no attached configuration info");
			}
		} catch (Exception e) {
			retMessage = Message.ERR_01152_PDM_ATTACHED_CONFIGURATION_INFO_FAILED;
			LOG.error("Error while checking configuration: " + e.getMessage());
		}
		return retMessage;
	}		
}
