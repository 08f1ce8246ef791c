/*
 * Answers GetRoleInfoForName by asking the 3DX service connector for the role entries and
 * preferred credentials of the user named in the USER attribute. Each role entry supplies a type
 * name and a display label, returned as the parallel QueryTypeNameList and QueryTypeDisplayList
 * attribute lists. A missing or empty role list, or any exception, yields the ERR_01140 error
 * instead of the success message.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Get actual role data for given user from the 3DX service connector
 */
public class GetRoleInfoForName implements IXmlServletRequestHandler {

	/**
	 * The logger
	 */
	private static final Logger logger = LogManager.getLogger(GetRoleInfoForName.class);
	
	/**
	 * The name of the request
	 */
	private static final String REQUEST_NAME = "GetRoleInfoForName";
	/**
	 * The attribute arguments that are evaluated.
	 */
	private static final String ATTRIBUTE_NAME_USER = "USER";

	private static final String ENOVIA_PREFERRED_CREDENTIALS = "PreferredCredentials";
	private static final String ENOVIA_SC_NAME_LIST = "QueryTypeNameList";
	private static final String ENOVIA_SC_DISPLAY_LIST = "QueryTypeDisplayList";
	
	@Override
	public void handle(Request request) throws XmlServletException {
		try {
			final String user = request.getAttribute(ATTRIBUTE_NAME_USER);
			List<String[]> revObjInfoList = null;
			String preferredCred = null;
			
			// Try-with-resources closes the connector once both lookups are done, before the
			// response is built; a failure while closing also reaches the catch below.
			try(I3DXConnector connector = EnoviaServiceSessionManager.getInstance().getServiceConnector()){
				revObjInfoList = connector.getRoleInfoForUser(user);
				preferredCred = connector.getPreferredCredentials(user);
			}
			
			// PreferredCredentials is added only when the connector returns a non-empty value, and
			// it is added even if the role list turns out empty.
			if (!StringUtil.isNullOrEmpty(preferredCred)) {
				request.getResponse().addAttribute(ENOVIA_PREFERRED_CREDENTIALS, preferredCred);
			}
			
			if (revObjInfoList != null && !revObjInfoList.isEmpty()) {
				List<String> typeName = new ArrayList<String>();
				List<String> typeDisplayName = new ArrayList<String>();
				
				for (final String [] revObjInfo : revObjInfoList) {
					// Each entry is read as the type name at index 0 and the display label at
					// index 1; an entry with fewer than two elements throws and ends in the error
					// branch.
					final String type = revObjInfo[0];
					String typeDisplay = revObjInfo[1];
					
					typeName.add(type);
					// An empty or null label falls back to the type name, so both lists stay the
					// same length.
					if (StringUtil.isNullOrEmpty(typeDisplay)) {
						typeDisplayName.add(type);
					} else {
						typeDisplayName.add(typeDisplay);
					}
				}
				
				// Both lists grow by one per entry, so after a non-empty role list this test
				// always holds.
				if (typeName.size() > 0 && typeDisplayName.size() > 0) {
					request.getResponse().addAttributeList(ENOVIA_SC_NAME_LIST, typeName.toArray(new String[typeName.size()]));
					request.getResponse().addAttributeList(ENOVIA_SC_DISPLAY_LIST, typeDisplayName.toArray(new String[typeDisplayName.size()]));
				}
				
				request.getResponse().addMessage(Message.MSG_0101140_GET_ROLE_INFO_FOR_NAME_OK);
			} else {
				request.getResponse().addError(Message.ERR_01140_GET_ROLE_INFO_FOR_NAME_FAILED);
			}
			
			
		} catch (Exception ex) {
			request.getResponse().addError(Message.ERR_01140_GET_ROLE_INFO_FOR_NAME_FAILED);
			logger.warn("failed to get role info", ex);
		}
	}

	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor() {
		return "DEFAULT" + "_" + getCustomizationType();
	}

	@Override
	public String getRequestName() {
		return REQUEST_NAME;
	}
}
