/*
 * Sends a 3DEXPERIENCE object list to PDM by storing jobs through JobUtil, leaving the rest to the
 * base sender; its list object string is 'sendListToPDM-' followed by the list name.
 */
package com.caltelix.xci.servlet.list;

import com.caltelix.xci.jobs.JobUtil;

import java.util.List;
import java.util.Map;

public class V6ListToPDMSender extends AbstractListSender {

	@Override
	protected String storeJobForList(final String userId, final String listName, final List<String> listChunk, final Map<String, String> parameters) {
		return JobUtil.storeJobList3DXToPDM(userId, userId, listName, listChunk, parameters);
	}

	@Override
	protected String buildListObjectString(final String listName) {
		return new StringBuilder("sendListToPDM-").append(listName).toString();
	}

}
