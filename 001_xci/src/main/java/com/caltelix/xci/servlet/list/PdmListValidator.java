/*
 * Validates a list of PDM objects by querying all entries' type, item id and revision in one bulk
 * call and writing each outcome back into the same JSON entries. validate stores the revision rule
 * uid from the request before the base class runs, and validateList and configureByRevisionRule
 * read it from that field. Each entry ends with a status: 'Valid' with type, name, revision and
 * uid taken from the PDM object, 'No object found', a list of several matches, or the revision
 * rule outcome. On Teamcenter, a single match without a revision or several matches are resolved
 * through the revision rule instead.
 */
package com.caltelix.xci.servlet.list;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation.SystemType;
import com.caltelix.xci.pdm.service.query.PdmQueryInput;
import com.caltelix.xci.pdm.service.query.PdmQueryResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class PdmListValidator extends AbstractListValidator {
	private static final Logger LOG = LogManager.getLogger(PdmListValidator.class);
	
	private String revisionRuleUid;


	@Override
	public JSONArray validate(final JSONObject jsonObject)  throws XciException {
		// set revision rule if available
		revisionRuleUid = jsonObject.getString("revisionRuleUid");
		if(PdmSystem.getInstance().getType() == SystemType.TEAMCENTER && StringUtil.isNullOrEmpty(revisionRuleUid)) {
			throw new IllegalArgumentException("No revision rule defined.");
		}
		
		return super.validate(jsonObject);
	}
	
	@Override
	protected JSONArray validateList(final JSONArray listJson) throws XciException {
		JSONObject objectJson;
		String objectType;
		List<String> attributeNameList;
		List<String> attributeValueList;
		
		final List<PdmQueryInput> queryInputs = new ArrayList<>();
		// One query input per entry in list order, so result i below belongs to entry i; an
		// attribute is added only when its value is present.
		for(int i = 0; i < listJson.length(); i++) {
			objectJson = listJson.getJSONObject(i);
			objectType = objectJson.getString("type");
			objectType = objectType == null ? "" : objectType.trim();
			attributeNameList = new ArrayList<>();
			attributeValueList = new ArrayList<>();
			
			final String objectName = objectJson.getString("name");
			if(objectName != null) {
				attributeNameList.add("Item ID");
				attributeValueList.add(objectName.trim());
			}
			
			final String objectRevision = objectJson.getString("revision");
			if(objectRevision != null) {
				attributeNameList.add("Revision");	
				attributeValueList.add(objectRevision.trim());
			}
			
			queryInputs.add(new PdmQueryInput(objectType, attributeNameList, attributeValueList));
		}
		
		IPdmSession serviceSession = null;
		List<PdmQueryResult> queryResults = new ArrayList<>();
		try {
			// The session variable stays null if acquisition fails, so finally releases only a
			// session that was obtained.
			serviceSession = PdmServiceSessionManager.getInstance().getServiceSession();
			queryResults = PdmSystem.getInstance().getQueryService(serviceSession).findPartRevisionByAttributesBulk(queryInputs);
						
			PdmQueryResult queryResult;
			IPdmModelObject[] queryObjects;
			String objectStatus;
			// Stops at the shorter of the two lists; entries past the returned results get no
			// status.
			for(int i = 0; i < listJson.length() && i < queryResults.size(); ++i) {
				// evaluate the query result of each list entry
				objectJson = listJson.getJSONObject(i);
				queryResult = queryResults.get(i);
				queryObjects = queryResult.objects;
				objectType = objectJson.getString("type");
				String objectName = objectJson.getString("name");
				String objectRevision = objectJson.getString("revision");
				
				// A single match with an empty revision on Teamcenter is not taken as is: the part
				// of that revision is configured by the rule, which may pick another revision.
				if((queryObjects != null) && queryObjects.length == 1) {
					// check revision rule
					if(StringUtil.isNullOrEmpty(objectRevision) && !StringUtil.isNullOrEmpty(revisionRuleUid)
					   && PdmSystem.getInstance().getType() == SystemType.TEAMCENTER) {
						configureByRevisionRule(serviceSession, PdmSystem.getInstance().getPartForRevision(serviceSession, queryObjects[0]), objectJson);
						continue;
					}

					// Replaces the typed values with those stored in PDM, so the returned entry
					// describes the matched object.
					objectName = PdmSystem.getInstance().getPartIdValue(serviceSession, queryObjects[0]);
					objectRevision = PdmSystem.getInstance().getRevisionIdValue(serviceSession, queryObjects[0]);
					objectType = PdmSystem.getInstance().getObjectTypeValue(serviceSession, queryObjects[0]);				
					objectJson.put("type", objectType);
					objectJson.put("name", objectName);
					objectJson.put("revision", objectRevision);
					objectJson.put("uid", queryObjects[0].getUid());
					
					objectStatus = "Valid";
					objectJson.put("status", objectStatus);
					LOG.debug("validation result for PDM TNR [{}][{}][{}]: Valid", objectType, objectName, objectRevision);
				}
				else if((queryObjects == null) || queryObjects.length == 0) {
					objectStatus = "No object found";
					LOG.info("validation result for PDM TNR [{}][{}][{}]: {}", objectType, objectName, objectRevision, objectStatus);
					objectJson.put("status", objectStatus);
				}
				else if(queryObjects.length > 1){
					// check revision rule
					if(!StringUtil.isNullOrEmpty(revisionRuleUid) && PdmSystem.getInstance().getType() == SystemType.TEAMCENTER) {
						configureByRevisionRule(serviceSession, PdmSystem.getInstance().getPartForRevision(serviceSession, queryObjects[0]), objectJson);
						continue;
					}

					objectStatus = "More than one object found: ";
					objectStatus += Arrays.stream(queryObjects).map(Object::toString).collect(Collectors.joining(", "));
					LOG.info("validation result for PDM TNR [{}][{}][{}]: {}", objectType, objectName, objectRevision, objectStatus);
					objectJson.put("status", objectStatus);
				}
			}
		}
		catch (PdmException e) {
			throw new XciException(e);
		}
		finally {
			if(serviceSession != null) {
				try {
					PdmServiceSessionManager.getInstance().releaseServiceSession();
				}
				catch(final Exception e) {
					LOG.atError().withThrowable(e).log("failed to release PDM service session: {}", e.getMessage());
				}
			}
		}	
			
		// Returns the input array, changed in place.
		return listJson;
	}
	
	/**
	 * Resolves which revision of partObject the stored rule configures and writes it into
	 * jsonObject; the typed type, name and revision are read first so the log shows what was asked
	 * for.
	 */
	private void configureByRevisionRule(final IPdmSession session,
			    							 final IPdmModelObject partObject,
			    							 final JSONObject jsonObject) throws PdmException {
		final String objectType = jsonObject.getString("type");
		final String objectName = jsonObject.getString("name");
		final String objectRevision = jsonObject.getString("revision");

		// Proxy for the uid stored by validate.
		final IPdmModelObject revisionRuleProxy = session.getModelObjectProxy(revisionRuleUid);
		
		final IPdmModelObject revisionObject
			= PdmSystem.getInstance().getStructureResolutionService(session)
			  .getConfiguredRevision(partObject, revisionRuleProxy);
		
		final String objectStatus;
		if(revisionObject != null) {
			// we have relevant revision : get its info (attribute id + rev)
			final String partId = PdmSystem.getInstance().getPartIdValue(session, revisionObject);
			final String revisionId = PdmSystem.getInstance().getRevisionIdValue(session, revisionObject);
			
			jsonObject.put("type", PdmSystem.getInstance().getObjectTypeValue(session, revisionObject));
			jsonObject.put("name", partId);
			jsonObject.put("revision", revisionId);
			jsonObject.put("uid", revisionObject.getUid());
			
			objectStatus = "Valid";
			jsonObject.put("status", objectStatus);
			LOG.info("validation result for PDM TNR [{}][{}][{}], configured by revision rule: {}", objectType, objectName, objectRevision, revisionObject.toString());
		}
		else {
			objectStatus = "No revision configured by revision rule for " + partObject.toString();
			LOG.info("validation result for PDM TNR [{}][{}][{}]: {}", objectType, objectName, objectRevision, objectStatus);
			jsonObject.put("status", objectStatus);			
		}
	}
	
}
