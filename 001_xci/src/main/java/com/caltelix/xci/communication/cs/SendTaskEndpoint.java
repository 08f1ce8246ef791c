/*
 * Submits a converter task by POSTing a SendTaskInput built from it as a TASK request to the host
 * URL plus /XCIRequest. A normal return counts as success, and a 202 response also appends the
 * server's warning message to serviceWarnings, which must therefore accept additions.
 */
package com.caltelix.xci.communication.cs;

import com.caltelix.xci.commons.communication.XCIJsonRequest;
import com.caltelix.xci.commons.communication.XCIJsonResponseWarning;
import com.caltelix.xci.commons.communication.cs.ConverterServerRequestType;
import com.caltelix.xci.commons.communication.cs.SendTaskInput;
import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.exceptions.XciException;

import java.util.List;

public class SendTaskEndpoint extends XCIJsonRequest
{
	private final String csUrl;

	public SendTaskEndpoint(String csHostUrl)
	{
		super(ConverterServerRequestType.TASK.value());
		csUrl = csHostUrl + "/XCIRequest";
	}

	public void sendTask(ConverterServerTask task, List<String> serviceWarnings) throws XciException
	{
		SendTaskInput payload = new SendTaskInput(task);

		Response response = post(csUrl, payload);
		// 202 Accepted: task ran, but the server returned a warning
		if (response.code() == 202)
		{
			XCIJsonResponseWarning w = new XCIJsonResponseWarning(response.body());
			serviceWarnings.add(w.message);
		}
	}
}
