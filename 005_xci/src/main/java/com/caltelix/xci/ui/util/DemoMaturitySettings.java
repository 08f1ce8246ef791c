/*
 * Reads four promote settings from environment variables on first use and caches them in static
 * fields. Each getter returns the cached value; while it is still null, it reads the variable
 * again and logs a warning. The send-from list is split on semicolons. The promote map is parsed
 * from semicolon-separated key:value pairs into a sorted map.
 */
package com.caltelix.xci.ui.util;

import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class DemoMaturitySettings {

	private static Logger logger = Logger.getLogger(DemoMaturitySettings.class);
	
	private static final String ENV_VAR_XCI_SEND_ON_PROMOTE_FROM 	= "XCI_SEND_ON_PROMOTE_FROM";
	private static final String ENV_VAR_XCI_SEND_RELATION_ON_PROMOTE= "XCI_SEND_RELATION_ON_PROMOTE";
	private static final String ENV_VAR_XCI_PROMOTE_MAP 			= "XCI_PROMOTE_MAP";
	private static final String ENV_VAR_XCI_PROMOTE_PROPERTY		= "XCI_PROMOTE_PROPERTY";
	
	/**
	 * Null means either not read yet or unset, so an unset variable is read again on every call.
	 */
	private static String[] 			sendOnPromoteFrom;
	private static String				sendRelationOnPromote;
	private static Map<String, String>	promoteMap;
	private static String				maturityProperty;
	
	
	
	private static String getenv(String envVarName) {
		return System.getenv(envVarName);
	}

	public static String[] getSendOnPromoteFrom() {
		if (sendOnPromoteFrom == null) {
			String envVarValue = getenv(ENV_VAR_XCI_SEND_ON_PROMOTE_FROM);
			if (envVarValue != null) {
				// For example "A;B" gives {"A", "B"}.
				sendOnPromoteFrom = envVarValue.split(";");
			}
		}
		if (sendOnPromoteFrom == null) {
			logger.warn("ENVIRONMENT '"+ENV_VAR_XCI_SEND_ON_PROMOTE_FROM+"' not set properly!");
		}
		return sendOnPromoteFrom;
	}

	public static String getSendRelationOnPromote() {
		if (sendRelationOnPromote == null) {
			sendRelationOnPromote = getenv(ENV_VAR_XCI_SEND_RELATION_ON_PROMOTE);
		}
		if (sendRelationOnPromote == null) {
			logger.warn("ENVIRONMENT '"+ENV_VAR_XCI_SEND_RELATION_ON_PROMOTE+"' not set properly!");
		}
		return sendRelationOnPromote;
	}

	public static Map<String, String> getPromoteMap() {
		if (promoteMap == null) {
			String envVarValue = getenv(ENV_VAR_XCI_PROMOTE_MAP);
			Map<String,String> pMap = new TreeMap<String, String>();
			// The map is cached only if parsing succeeds; on failure it stays null and the next
			// call reads the variable again.
			if (readSettingString(envVarValue, pMap)) {
				promoteMap = pMap;
			}
		}
		if (promoteMap == null) {
			logger.warn("ENVIRONMENT '"+ENV_VAR_XCI_PROMOTE_MAP+"' not set properly!");
		}
		return promoteMap;
	}

	public static String getMaturityProperty() {
		if (maturityProperty == null) {
			maturityProperty = getenv(ENV_VAR_XCI_PROMOTE_PROPERTY);
		}
		if (maturityProperty == null) {
			logger.warn("ENVIRONMENT '"+ENV_VAR_XCI_PROMOTE_PROPERTY+"' not set properly!");
		}
		return maturityProperty;
	}
	

	/**
	 * Splits on ";" and then on ":". For example "a:b;c:d" gives {a=b, c=d}; in "a:b:c" the part
	 * after the second colon is dropped. A pair with no colon throws an index exception, which is
	 * caught and returns false. Null or empty input also returns false.
	 */
	private static boolean readSettingString(String extractedFromServerString, Map<String, String> resultMapToFill) {
		
		if (extractedFromServerString != null && !"".equals(extractedFromServerString)) {
			
			try {
				String[] pairsAsStringArray = extractedFromServerString.split(";");
				for (int i = 0; i < pairsAsStringArray.length; i++) {
					String[] keyValue = pairsAsStringArray[i].split(":");
					resultMapToFill.put(keyValue[0], keyValue[1]);
				}
				return true;
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
}
