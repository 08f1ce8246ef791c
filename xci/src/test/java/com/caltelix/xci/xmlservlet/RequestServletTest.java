package com.caltelix.xci.xmlservlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.servlet.XciWebApp;

import org.junit.Test;

/** XML requests posted to /XCIRequest as the plug-in's SendXmlUtil posts them. */
public class RequestServletTest {

	private static XciWebApp.Answer post(String requestName) throws Exception {
		return XciWebApp.request("/XCIRequest", null, "application/xml; charset=utf-8",
				"<?xml version=\"1.0\"?><XCI><Request name=\"" + requestName + "\" id=\"r1\"/></XCI>");
	}

	@Test
	public void settingsRequestReachesItsHandler() throws Exception {
		XciWebApp.Answer answer = post("GetSettingsInfo");
		assertEquals(200, answer.status());
		assertTrue(answer.body(), answer.body().contains("<UseBookmark value=\"false\"/>"));
		assertTrue(answer.body(), answer.body().contains("<Message code=\"101160\">get settings info successful</Message>"));
	}

	@Test
	public void unknownRequestNameIsAnsweredWithError1000() throws Exception {
		XciWebApp.Answer answer = post("NoSuchRequest");
		assertEquals(200, answer.status());
		assertTrue(answer.body(), answer.body().contains("<Response id=\"r1\" name=\"NoSuchRequest\">"));
		assertTrue(answer.body(), answer.body().contains("<Error code=\"1000\">method not available</Error>"));
	}
}
