package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.EnoviaConnector;
import com.caltelix.xci.connector.LocationOfControlEnum;
import com.caltelix.xci.settings.Settings;

import java.util.Arrays;

import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * class for handling the mapping objects for enovia conversion
 */
public class EnoviaMapping {

	private static final Logger log = LogManager.getLogger(EnoviaMapping.class);
	
	/**
	 * get Location of Control enum for given XPDM (V_SourceIdentifier)
	 * @param enoviaConnector connection to Enovia
	 * @param sourceId source id of object (xid)
	 * @param contextName context name attribute
	 * @return Location of Control
	 */
	public static LocationOfControlEnum getMasterForXpdmXid(EnoviaConnector enoviaConnector, String sourceId, String contextName) {
		String function = "EnoviaMapping.getMasterForXpdmXid";
		Tasklogger.startFunction(function);
		
		try {
			log.debug("EnoviaMapping.getMasterForXpdmXid start ["+sourceId+"]["+contextName+"]");
			
			String objectId = null;
			try {
				Query query = new Query();
				query.setBusinessObjectType("CATMpgReference");
				query.setBusinessObjectName("*");
				query.setBusinessObjectRevision("*");
				// The source identifier is matched as a hex substring with ~~ (a case-insensitive
				// match), so the id is hex-encoded first; the context name must not contain a
				// single quote or quote() throws, which the catch below logs and turns into an
				// UNKNOWN result.
				query.setWhereExpression("(attribute[CATMpgReference.V_SourceIdentifier]~~'*"+stringToHex(sourceId)+"*' && "+"attribute[CATMpgReference.V_ContextName]"+"=="+quote(contextName)+")");
				query.setExpandType(true);
				query.setVaultPattern("*");
				// Only one mapping object is fetched; if several match, which one is returned is
				// up to the query.
				query.setObjectLimit((short) 1);
				
				QueryIterator qi = null;
				// The query runs inside a read transaction that is committed below; if the query
				// throws, the commit is skipped and the exception is only logged.
				enoviaConnector.getContext().start(false);
				try {
					qi = query.getIterator(enoviaConnector.getContext(), new StringList(), (short) 1);
					// With the limit of one this loop runs at most once; objectId stays null when
					// nothing matches.
					while (EnoviaFix.hasNext(qi)) {
						matrix.db.BusinessObjectWithSelect bows = EnoviaFix.next(qi);
						objectId = bows.getName();
						log.debug("found ["+objectId+"]");
					}
				} finally {
					if (qi != null) {
						qi.close();
					}
				}
				enoviaConnector.getContext().commit();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			
			// A null objectId gives UNKNOWN, so a failed or empty query cannot be told apart from
			// a mapping without a known master.
			return getLocationFromMappingObject(enoviaConnector, objectId);
		} finally {
			log.debug("EnoviaMapping.getMasterForXpdmXid end");
			Tasklogger.endFunction(function);
		}
	}
	
	/**
	 * Encloses a value in single quotes for use as a literal in a where expression
	 * @param value the value
	 * @return the quoted value
	 */
	private static String quote(String value) {
		// A quote inside the value would end the literal early and change the where expression, so
		// such values are refused instead of escaped; null passes and becomes the text 'null'.
		if (value != null && value.indexOf('\'') >= 0) {
			throw new IllegalArgumentException("value contains a quote character [" + value + "]");
		}
		return "'" + value + "'";
	}
	
	/**
	 * Method to convert a hex string back to a String
	 * @param hexstring the input hex string
	 * @return the result as String
	 */
	public static String hexToString(String hexstring) {
		StringBuilder sb = new StringBuilder();
		// Reads two hex digits per character; a trailing odd digit is ignored. Example: "414243"
		// gives "ABC". Each byte becomes one char, so multi-byte text is not restored.
		for (int i = 0; i < hexstring.length() - 1; i += 2) {
			String output = hexstring.substring(i, (i + 2));
			int decimal = Integer.parseInt(output, 16);
			sb.append((char) decimal);
		}
		return sb.toString();
	}

	/**
	 * Method to convert a String to its hex representation
	 * @param inputString the input String 
	 * @return the result as hex
	 */
	public static String stringToHex(String inputString) {
		StringBuilder hexString = new StringBuilder();
		// Uses the platform default charset. Bytes are signed, so values above 0x7f print as
		// "ffffff.." and bytes below 0x10 print as one digit, e.g. "\n" gives "a"; the result then
		// cannot always be read back by hexToString.
		byte[] bytes = inputString.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			hexString.append(String.format("%x", bytes[i]));
		}
		return hexString.toString();
	}
	
	/**
	 * get Location of Control enum for given Enovia ID (major id)
	 * @param enoviaConnector connection to Enovia
	 * @param enoviaId the Enovia ID string
	 * @param contextName context name attribute
	 * @return Location of Control
	 */
	public static LocationOfControlEnum getMasterForEnoviaId(EnoviaConnector enoviaConnector, String enoviaId, String contextName) {
		String function = "EnoviaMapping.getMasterForEnoviaId";
		Tasklogger.startFunction(function);
		
		try {
			log.debug("EnoviaMapping.getMasterForEnoviaId start ["+enoviaId+"]["+contextName+"]");
			
			String objectId = null;
			EnoviaObject enoviaObject = EnoviaAdapter.getBusinessObject(enoviaConnector, enoviaId, new String[]{"majorid"});
			String majorId = enoviaObject==null ? null : enoviaObject.getValue("majorid");
			log.debug("found majorId ["+majorId+"]");
			// Without a major id no query is run and the result is UNKNOWN.
			if (!StringUtil.isNullOrEmpty(majorId)) {
				try {
					Query query = new Query();
					query.setBusinessObjectType("CATMpgReference");
					query.setBusinessObjectName("*");
					query.setBusinessObjectRevision("*");
					query.setWhereExpression("(attribute[CATMpgReference.V_M1MajorID]=="+quote(majorId)+" && "+"attribute[CATMpgReference.V_ContextName]"+"=="+quote(contextName)+")");
					query.setExpandType(true);
					query.setVaultPattern("*");
					query.setObjectLimit((short) 1);
					
					QueryIterator qi = null;
					enoviaConnector.getContext().start(false);
					try {
						qi = query.getIterator(enoviaConnector.getContext(), new StringList(), (short) 1);
						while (EnoviaFix.hasNext(qi)) {
							matrix.db.BusinessObjectWithSelect bows = EnoviaFix.next(qi);
							objectId = bows.getName();
							log.debug("found ["+objectId+"]");
						}
					} finally {
						if (qi != null) {
							qi.close();
						}
					}
					enoviaConnector.getContext().commit();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
			
			return getLocationFromMappingObject(enoviaConnector, objectId);
		} finally {
			log.debug("EnoviaMapping.getMasterForEnoviaId end");
			Tasklogger.endFunction(function);
		}
	}
	
	/**
	 * determines the Location of Control from the master attribute of a mapping object
	 * @param enoviaConnector connection to Enovia
	 * @param objectId name of the mapping object, may be null
	 * @return Location of Control, UNKNOWN if it cannot be determined
	 */
	private static LocationOfControlEnum getLocationFromMappingObject(EnoviaConnector enoviaConnector, String objectId) {
		String function = "EnoviaMapping.getLOCFromMappingObject";
		Tasklogger.startFunction(function);
		
		try {
			if (objectId!=null) {
				String correctLocationIfV5Master = Settings.get().getConversion().getCLOCInformationV5Master();
				String correctLocationIfV6Master = Settings.get().getConversion().getCLOCInformationV6Master();
				
				EnoviaObject mo = EnoviaAdapter.getBusinessObject(enoviaConnector, objectId, new String[] { "attribute[CATMpgReference.V_Master]" });
				
				// The object found by the query is read again by name; a null return here would
				// throw, since this call sits outside any catch.
				String masterOfData = mo.getValue("attribute[CATMpgReference.V_Master]");
				
				log.debug("found master ["+masterOfData+"]");
				
				if (!StringUtil.isNullOrEmpty(masterOfData)) {
					// The settings hold space-separated lists of master values; the V5 list is
					// checked first, so a value present in both lists gives XPDM.
					if (Arrays.asList(correctLocationIfV5Master.split(" ")).contains(masterOfData)) {
						return LocationOfControlEnum.XPDM;
					} else if (Arrays.asList(correctLocationIfV6Master.split(" ")).contains(masterOfData)) {
						return LocationOfControlEnum.V_6;
					} else {
						return LocationOfControlEnum.UNKNOWN;
					}
				}
			}
			
			return LocationOfControlEnum.UNKNOWN;
		} finally {
			Tasklogger.endFunction(function);
		}
	}

	/**
	 * get Enovia family revision id of given Enovia internal id
	 * @param enoviaConnector connection to Enovia
	 * @param internalRevisionId the internal Enovia id
	 * @param contextName context name attribute
	 * @return the family revision id
	 */
	public static String getFamilyRevisionId(EnoviaConnector enoviaConnector, String internalRevisionId, String contextName) {
		String function = "EnoviaMapping.getFamilyRevisionId";
		Tasklogger.startFunction(function);
		
		try {
			log.debug("EnoviaMapping.getFamilyRevisionId start ["+internalRevisionId+"]["+contextName+"]");
			
			String objectId = null;
			try {
				Query query = new Query();
				query.setBusinessObjectType("CATMpgReference");
				query.setBusinessObjectName("*");
				query.setBusinessObjectRevision("*");
				query.setWhereExpression("(attribute[CATMpgReference.V_TargetVersion]=="+quote(internalRevisionId)+" && "+"attribute[CATMpgReference.V_ContextName]"+"=="+quote(contextName)+")");
				query.setExpandType(true);
				query.setVaultPattern("*");
				query.setObjectLimit((short) 1);
				
				QueryIterator qi = null;
				enoviaConnector.getContext().start(false);
				try {
					qi = query.getIterator(enoviaConnector.getContext(), new StringList(), (short) 1);
					while (EnoviaFix.hasNext(qi)) {
						matrix.db.BusinessObjectWithSelect bows = EnoviaFix.next(qi);
						objectId = bows.getName();
						log.debug("found ["+objectId+"]");
					}
				} finally {
					if (qi != null) {
						qi.close();
					}
				}
				enoviaConnector.getContext().commit();
			} catch (Exception e) {
				log.error(e.getMessage(), e);
			}
			
			// Falls back to the given internal id when no mapping object or no source version is
			// found.
			String result = internalRevisionId;
			
			if (objectId!=null) {
				EnoviaObject mo = EnoviaAdapter.getBusinessObject(enoviaConnector, objectId, EnoviaDefaults.DEFAULT_MAPPING_OBJECT_ATTRIBUTES);
				String sourceVersion = mo.getValue("attribute[CATMpgReference.V_SourceVersion]");
				
				if (!StringUtil.isNullOrEmpty(sourceVersion)) {
					// Values longer than 32 characters are taken to be hex-encoded and decoded;
					// values of 32 or fewer are used as they are.
					if (sourceVersion.length()>32) {
						// the source revision is hexadecimal, so please make a string
						sourceVersion = hexToString(sourceVersion);
					}
					log.debug("found source version ["+sourceVersion+"] for ["+result+"]");
					result = sourceVersion;
				}
			}
			
			log.debug("EnoviaMapping.getFamilyRevisionId end");
			
			return result;
		} finally {
			Tasklogger.endFunction(function);
		}
	}
	
}
