/*
 * Drives the /XCIRequest servlet end to end by posting XML bodies through XciWebApp.request and
 * checking the status and text of each answer. The two post helpers wrap a request name and
 * optional Attribute markup in an XCI document with the fixed id r1, which the unknown-name test
 * expects echoed back in the Response element. One test creates items through TDXWsAdapter on a
 * started TdxServer, then logs in and queries through the servlet. Another renames the
 * named-structure table so the servlet's database read fails, and renames it back afterwards.
 */
package com.caltelix.xci.xmlservlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.connector.TDXWsConnectorTest;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.servlet.XciWebApp;
import com.caltelix.xci.tdxws.TDXWsAdapter;

import java.sql.Statement;
import java.util.Collections;

import org.junit.Test;

import standin.tdx.TdxServer;

/** XML requests posted to /XCIRequest as the plug-in's SendXmlUtil posts them. */
public class RequestServletTest {

	private static XciWebApp.Answer post(String requestName) throws Exception {
		return post(requestName, "");
	}

	/**
	 * The name and attributes are pasted into the XML as they are, so callers pass well-formed
	 * Attribute elements or an empty string.
	 */
	private static XciWebApp.Answer post(String requestName, String attributes) throws Exception {
		return XciWebApp.request("/XCIRequest", null, "application/xml; charset=utf-8",
				"<?xml version=\"1.0\"?><XCI><Request name=\"" + requestName + "\" id=\"r1\">" + attributes + "</Request></XCI>");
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

	@Test
	public void enoviaLoginAndQueryAnswerFromTheStandin() throws Exception {
		TdxServer standin = TDXWsConnectorTest.startStandin();
		// Connector.get() is cast to TDXWsConnector, so this test relies on that connector type
		// being configured. Try-with-resources closes the connector before the finally block stops
		// the server.
		try (Connector connector = Connector.get()) {
			TDXWsAdapter.createEngItem((TDXWsConnector) connector, "PN-300", Collections.singletonMap("title", "Hinge upper"));
			TDXWsAdapter.createEngItem((TDXWsConnector) connector, "PN-301", Collections.singletonMap("title", "Hinge lower"));
			// as SendXmlUtil.getCredentialsMap sends them: the password hex encoded
			String credentials = "<Attribute name=\"user\" value=\"tester\"/><Attribute name=\"password\" value=\"736563726574\"/>"
					+ "<Attribute name=\"role\" value=\"VPLMProjectLeader.Company Name.Common Space\"/>";
			String login = post("EnoviaLogin", credentials).body();
			assertTrue(login, login.contains("<Message code=\"101102\">"));
			String query = post("EnoviaQuery", credentials + "<Attribute name=\"title\" value=\"Hinge*\"/>").body();
			// Both titles match Hinge*, and the assertion expects them joined by @EOL@ with Hinge
			// upper first.
			assertTrue(query, query.contains(">Hinge upper@EOL@Hinge lower</Attribute>"));
		} finally {
			standin.stop();
		}
	}

	@Test
	public void revisionDifferentMessageIsFilledAnewForEachRequest() {
		// Message constants are shared static state, so the second fill with PN-2 only passes if
		// each ReplacePattern starts from the pattern rather than from the text already holding
		// PN-1.
		Message.MSG_0090000_QUERY_ITEM_REVISION_DIFFERENT.ReplacePattern("<ActualPartnumber>", "PN-1");
		assertTrue(Message.MSG_0090000_QUERY_ITEM_REVISION_DIFFERENT.getText().startsWith("The requested version of PN-1 "));
		Message.MSG_0090000_QUERY_ITEM_REVISION_DIFFERENT.ReplacePattern("<ActualPartnumber>", "PN-2");
		String text = Message.MSG_0090000_QUERY_ITEM_REVISION_DIFFERENT.getText();
		assertTrue(text, text.startsWith("The requested version of PN-2 "));
	}

	@Test
	public void structureNamesAnswerADatabaseErrorWithError1050() throws Exception {
		XciWebApp.url();
		TransactionContext ctx = DBServiceConnection.getInstance().getServiceTransactionContext();
		String table = ctx.getAdapter().getNamedStructure().getTableName();
		try (Statement sql = ctx.getAdapter().getConnection().createStatement()) {
			// With the table renamed, GetStructureNames must answer with error 1050 instead of
			// failing the request.
			sql.execute("ALTER TABLE " + table + " RENAME TO " + table + "_OFF");
			try {
				String names = post("GetStructureNames", "<Attribute name=\"ContextPartNumber\" value=\"PN-400\"/>").body();
				assertTrue(names, names.contains("<Error code=\"1050\">get structure names failed</Error>"));
			} finally {
				// Runs even when the assertion fails, so later tests still find the table under
				// its usual name.
				sql.execute("ALTER TABLE " + table + "_OFF RENAME TO " + table);
			}
		} finally {
			// Releases the service transaction context taken above, after the Statement has been
			// closed.
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
	}
}
