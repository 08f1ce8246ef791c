/*
 * Sends a PDM object list to 3DEXPERIENCE by storing jobs through JobUtil, and on Teamcenter adds
 * the request's revision rule to each job's parameters. The rule is kept in instance fields
 * between sendList and buildJobParameters.
 */
package com.caltelix.xci.servlet.list;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation.SystemType;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PdmListTo3DXSender extends AbstractListSender {

	private String revisionRuleUid;
	private String revisionRuleDisplay;
	
	@Override
	public ListSenderResult sendList(final JSONObject json, final String listName) throws XciException {
		if(PdmSystem.getInstance().getType() == SystemType.TEAMCENTER) {
			// set revision rule if available
			revisionRuleUid = json.getString("revisionRuleUid");
			revisionRuleDisplay = json.getString("revisionRuleDisplay");
			
			if(StringUtil.isNullOrEmpty(revisionRuleUid) || StringUtil.isNullOrEmpty(revisionRuleDisplay)) {
				throw new IllegalArgumentException("Invalid revision rule uid ["+revisionRuleUid+"] or name ["+revisionRuleDisplay+"].");
			}
		}
		
		return super.sendList(json, listName);
	}
	
	@Override
	protected Map<String, String> buildJobParameters(final String userId, final String listName, final boolean isChunkStart, final boolean isChunkEnd, final boolean isLastChunk) {
		// On Teamcenter both the rule's display name and uid come from the fields set in sendList.
		final Map<String, String> parameters = super.buildJobParameters(userId, listName, isChunkStart, isChunkEnd, isLastChunk);
		
		// add revision rule if necessary
		if(PdmSystem.getInstance().getType() == SystemType.TEAMCENTER) {
			parameters.put("REVISION_RULE", revisionRuleDisplay);
			parameters.put("REVISION_RULE_UID", revisionRuleUid);
		}
		
		return parameters;
	}
	
	@Override
	protected String storeJobForList(final String userId, final String listName, final List<String> listChunk, final Map<String, String> parameters) {
		// The user id fills both user arguments.
		return JobUtil.storeJobListPDMTo3DX(userId, userId, listName, listChunk, parameters);
	}

	@Override
	protected String buildListObjectString(final String listName) {
		// For example list name 'parts' gives 'sendListTo3DX-parts'.
		return new StringBuilder("sendListTo3DX-").append(listName).toString();
	}

}
