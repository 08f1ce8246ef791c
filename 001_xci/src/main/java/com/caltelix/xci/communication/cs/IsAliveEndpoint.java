/*
 * Probes a converter server with an IS_ALIVE request sent by GET to the host URL plus /XCIRequest;
 * CSUtil treats any exception from isAlive as the host being down.
 */
package com.caltelix.xci.communication.cs;

import com.caltelix.xci.commons.communication.XCIJsonRequest;
import com.caltelix.xci.commons.communication.cs.ConverterServerRequestType;
import com.caltelix.xci.exceptions.XciException;

import java.util.Collections;

public class IsAliveEndpoint extends XCIJsonRequest
{
	private final String csUrl;

	public IsAliveEndpoint(String csHostUrl)
	{
		super(ConverterServerRequestType.IS_ALIVE.value());
		csUrl = csHostUrl + "/XCIRequest";
	}

	public void isAlive() throws XciException
	{
		get(csUrl, Collections.emptyMap());
	}
}
