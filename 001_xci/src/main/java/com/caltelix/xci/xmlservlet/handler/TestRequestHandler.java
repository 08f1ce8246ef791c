/*
 * Dispatches test requests by the ExecuteTest attribute: "Mirror" is handed to a new Mirror
 * handler with the same request, and any other value, including a missing one, throws CERR_501 to
 * the caller.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.XmlServletException;

/**
 * Test handler.
 */
public class TestRequestHandler implements IXmlServletRequestHandler {
	public static final String REQUEST_NAME = "Test";

	private static final String TEST_METHOD_ATTRIBUTE_NAME = "ExecuteTest";

	public void handle(Request request) throws XmlServletException {
		final String testMethodName = request.getAttribute( TEST_METHOD_ATTRIBUTE_NAME);
		if ( "Mirror".equals( testMethodName)) {
			new Mirror().handle( request);
		} else {
			throw new XmlServletException( Message.CERR_501_NOT_IMPLEMENTED);
		}
	}

	/**
	 * Gives "Request_Test", which getDescriptor prefixes with "DEFAULT_".
	 */
	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}

	public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}

	public String getRequestName() {
		return REQUEST_NAME;
	}
}
