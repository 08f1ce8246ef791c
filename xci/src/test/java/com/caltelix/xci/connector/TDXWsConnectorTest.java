/*
 * Tests login, query and structure fetch through Connector against a TdxServer. startStandin
 * starts the server for tester:secret and replaces the settings' TDXServer with one pointing at
 * it. It also enables the enoauthoring API, so Connector.get yields a TDXWsConnector. Tests create
 * engineering items and instances through TDXWsAdapter and read them back through the cloud query,
 * getBusinessObject and EnoviaGetStructureRest. All tests share one server and the settings it
 * set. The item numbers and titles differ from test to test, which keeps the queries from finding
 * another test's items.
 */
package com.caltelix.xci.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.configuration.TDXServerInfo;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tdxws.EnoviaGetStructureRest;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.TDXWsAdapter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.tdx.TdxServer;

/**
 * Login, query and structure fetch through Connector and TDXWsConnector against the
 * 3DEXPERIENCE web services stand-in.
 */
public class TDXWsConnectorTest {

	/**
	 * Started once for the class and stopped in stopServer.
	 */
	private static TdxServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStandin();
	}

	/**
	 * Starts the stand-in for the user tester/secret and points the settings' TDXServer at it.
	 */
	public static TdxServer startStandin() throws IOException {
		// Port 0 takes a free port; the server accepts only tester with password secret.
		TdxServer standin = TdxServer.start(0, "tester:secret");
		TDXServerInfo tdx = new TDXServerInfo();
		tdx.setSpaceUrl(standin.getSpaceUrl());
		tdx.setPassportUrl(standin.getPassportUrl());
		tdx.setExchangeUrl(standin.getExchangeUrl());
		tdx.setUsername("tester");
		TDXServerInfo.Password password = new TDXServerInfo.Password();
		password.setContent("secret");
		password.setPlaintext(true);
		tdx.setPassword(password);
		tdx.setSecurityContext("ctx::VPLMProjectLeader.Company Name.Common Space");
		tdx.setTenant("OI000186152");
		// Replaces the whole TDXServer object; it is not restored after the class.
		Settings.get().getEnovia().setTDXServer(tdx);
		Settings.get().getEnovia().setEnableEnoauthoringApi(true);
		return standin;
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void loginAndQueryFindsTheCreatedItems() throws Exception {
		try (Connector connector = Connector.get()) {
			TDXWsConnector c = (TDXWsConnector) connector;
			EnoviaRestObject left = TDXWsAdapter.createEngItem(c, "PN-100", Collections.singletonMap("title", "Bracket left"));
			EnoviaRestObject right = TDXWsAdapter.createEngItem(c, "PN-101", Collections.singletonMap("title", "Bracket right"));

			assertEquals(new HashSet<>(Arrays.asList(left.getId(), right.getId())),
					new HashSet<>(Arrays.asList(c.vpmReferenceCloudQuery("Bracket", (short) 10))));
			assertEquals(0, c.vpmReferenceCloudQuery("Gearbox", (short) 10).length);
			assertEquals("Bracket left", c.getBusinessObject(left.getId()).getTitle());
		}
	}

	@Test
	public void wrongPasswordIsRefused() {
		// The constructor logs in at once, so a wrong password fails here with an EnoviaException.
		EnoviaException e = assertThrows(EnoviaException.class,
				() -> new TDXWsConnector(Settings.get().getEnovia(), "tester", "wrong", null, null));
		assertTrue(e.getMessage(), e.getMessage().contains("cannot login"));
	}

	@Test
	public void serviceConnectorIsSharedBetweenCallers() throws Exception {
		Object first;
		// Closing the first connector does not end it: the second call returns the same object.
		try (I3DXConnector c = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
			first = c;
			assertTrue(c instanceof TDXWsConnector);
		}
		try (I3DXConnector c = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
			assertSame(first, c);
		}
	}

	@Test
	public void structureHoldsTheInstancesBelowTheRoot() throws Exception {
		try (Connector connector = Connector.get()) {
			TDXWsConnector c = (TDXWsConnector) connector;
			EnoviaRestObject root = TDXWsAdapter.createEngItem(c, "PN-200", Collections.singletonMap("title", "Frame"));
			EnoviaRestObject wheel = TDXWsAdapter.createEngItem(c, "PN-201", Collections.singletonMap("title", "Wheel"));
			// Two instances of the same wheel under root, front created before rear.
			EnoviaRestObject front = TDXWsAdapter.createInstance(c, root.getId(), wheel, "front", "", null);
			EnoviaRestObject rear = TDXWsAdapter.createInstance(c, root.getId(), wheel, "rear", "", null);

			GetStructureResult result = new EnoviaGetStructureRest(c).getStructure(root.getId(), -1);

			GetStructureResult.GSObject[] children = result.getRootObject().getChildren();
			// The children follow creation order, so children[1] is the rear instance of the
			// wheel, and rear has tree order "2".
			assertArrayEquals(new String[] { front.getId(), rear.getId() },
					Arrays.stream(children).map(GetStructureResult.GSObject::getInstId).toArray());
			assertEquals(wheel.getId(), children[1].getId());
			assertEquals("Wheel", result.getEoList().get(wheel.getId()).getTitle());
			assertEquals("2", result.getEoList().get(rear.getId()).getRelationTreeOrder());
		}
	}
}
