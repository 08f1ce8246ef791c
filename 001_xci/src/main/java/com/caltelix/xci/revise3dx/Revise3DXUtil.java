/*
 * Looks up a PDM object by uid and either lists its type, id, name and revision as labelled pairs,
 * or checks that the product it maps to still exists in 3DEXPERIENCE. Each method borrows a PDM
 * service session from PdmServiceSessionManager and returns it in a finally block, and checkStatus
 * also borrows and releases the database service transaction context. The listing method swallows
 * errors and returns what it has collected. The status check reports expected misses as Messages
 * and lets other exceptions propagate.
 */
package com.caltelix.xci.revise3dx;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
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

public class Revise3DXUtil {
	private final static Logger LOG = LogManager.getLogger(Revise3DXUtil.class);
	/**
	 * Captured once at class initialization and used to choose the labels for the part id, name
	 * and revision entries.
	 */
	protected static final ISystemImplementation.SystemType systemType = PdmSystem.getInstance().getType();

	/**
	 * Returns an empty list when uid is null or empty, or when the object is not a revision; an
	 * exception part way through returns the entries added so far.
	 */
	public static List<Map<String, String>> getReviseIn3DXInfoFromPdm(String uid) {

		List<Map<String, String>> partData = new ArrayList<Map<String, String>>();

		IPdmSession pdmSession = null;
		try {
			if(!StringUtil.isNullOrEmpty(uid)) {
				
				pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();

				IPdmModelObject pdmObject = pdmSession.getModelObjectProxy(uid);				
				
				if (PdmSystem.getInstance().isRevisionType(pdmSession, pdmObject)) {
					Map<String, String> map = new HashMap<String, String>();
					String displayName = PdmSystem.getInstance().getObjectTypeName(pdmSession, pdmObject);  
					String value = PdmSystem.getInstance().getObjectTypeValue(pdmSession, pdmObject);				
			        map.put("displayName", displayName);
			        map.put("value", value);
			        partData.add(map);
			        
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
					value = PdmSystem.getInstance().getPartIdValue(pdmSession, pdmObject);				
			        map.put("displayName", partIdName);
			        map.put("value", value);
			        partData.add(map);
			        
					map = new HashMap<String, String>();
					value = PdmSystem.getInstance().getObjectNameValue(pdmSession, pdmObject);				
			        map.put("displayName", partNameName);
			        map.put("value", value);
			        partData.add(map);
					
					map = new HashMap<String, String>();
					value = PdmSystem.getInstance().getRevisionIdValue(pdmSession, pdmObject);				
			        map.put("displayName", partRevisionName);
			        map.put("value", value);
			        partData.add(map);		        
			        
				} else {
					LOG.error("uid " + uid + " does not represents an Revision");
				}
			} else {
				LOG.error("parameter uid not set");
			}
		} catch (Exception e) {
			LOG.error("getReviseIn3DXInfoFromPdm failed! "+e.getMessage(), e);
		} finally {
			// The session is released only if one was obtained, so a failure in getServiceSession
			// itself does not trigger a release; a failing release is logged and the collected
			// list is still returned.
			if (pdmSession != null) {
				try {
					PdmServiceSessionManager.getInstance().releaseServiceSession();
				} catch (Exception e) {
					LOG.error("Error while releasing service session: " + e.getMessage());
				}
			}
		}

		return partData;

	}

	/**
	 * Returns ERR_01136 when no 3DEXPERIENCE id is stored for the uid, ERR_01137 when the query
	 * finds nothing, and the OK message otherwise; any other exception reaches the caller after
	 * both resources are released.
	 */
	public static Message checkStatus(String uid) throws Exception {

		IPdmSession pdmSession = null;
		Message retMessage;
		
		try {
		
			Product p = DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getProduct();

			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
			IPdmModelObject pdmObject = pdmSession.getModelObjectProxy(uid);

			PdmSystem.getInstance().getPartIdValue(pdmSession, pdmObject);				
			PdmSystem.getInstance().getRevisionIdValue(pdmSession, pdmObject);				
			
			// The stored id is the key for the product row fetched below, and it decides whether
			// 3DEXPERIENCE is queried at all.
			String v6Xid = p.getExistingV6Xid(uid);
			if(StringUtil.isNullOrEmpty(v6Xid)) {
				retMessage = Message.ERR_01136_REVISE_3DX_INFO_FOR_UID_FAILED;
				LOG.error("No 3DEXPERIENCE Info for uid [" + uid + "] found");
			} else {
				// The connector is closed automatically when this block ends, whether the query
				// succeeds or throws.
				try (I3DXConnector service = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
					Product.ProductData[] pData = p.get(new String[] { v6Xid });
					String pE6Type = pData[0].v6Type;
					String v6ExternalID = pData[0].v6ExternalID;
					String v6RevisionName = pData[0].v6RevisionName;
					
					String[] result = service.vpmReferenceQuery(pE6Type, v6ExternalID, 
							v6RevisionName, "*", (short) 1);
					// A null result, an empty array, or a null or empty first entry all count as
					// not found.
					if(result == null || result.length == 0 || StringUtil.isNullOrEmpty(result[0])) {
						retMessage = Message.ERR_01137_REVISE_3DX_INFO_FOR_UID_FAILED;
						LOG.error("Not found in 3DEXPERIENCE [" + pE6Type + "][" + v6ExternalID + "][" + v6RevisionName + "]");
					} else {
						retMessage = Message.MSG_0101135_REVISE_3DX_INFO_FOR_UID_OK;
					}
					
				}
			}
			
		} finally {
			
			// This runs on every exit, including exceptions thrown before the PDM session was
			// obtained.
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
			
			if (pdmSession != null) {
				try {
					PdmServiceSessionManager.getInstance().releaseServiceSession();
				} catch (Exception e) {
					LOG.error("Error while releasing service session: " + e.getMessage());
					// a failed release overrides any result or pending exception
					return Message.ERR_01135_REVISE_3DX_INFO_FOR_UID_FAILED;
				}
			}
			
		} 
		return retMessage;
	}
}
