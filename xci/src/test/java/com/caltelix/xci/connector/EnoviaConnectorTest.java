/*
 * Tests login, query and structure fetch through Connector on the Enovia ADK. The class setup
 * names the ADK person planner:plan in a system property. It then installs a new Settings whose
 * admin server uses plain ADK login (not webServiceOnly) with that user, security context and
 * vault, so Connector.get yields an EnoviaConnector. restoreServer puts back the previous Settings
 * and server. The test creates two connected VPMReference objects and queries for them, then
 * fetches their structure.
 */
package com.caltelix.xci.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.caltelix.xci.enovia.EnoviaGetStructure;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.EnoviaServerInfo;
import com.caltelix.xci.settings.admin.Password;

import java.util.Arrays;
import java.util.HashSet;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Login, query and structure fetch through Connector and EnoviaConnector on the Enovia ADK
 * stand-in.
 */
public class EnoviaConnectorTest {

	/**
	 * Saved by configureServer and put back by restoreServer.
	 */
	private static Settings former;
	private static EnoviaServerInfo formerServer;

	/** The ADK login as the admin settings file gives it: a 3DEXPERIENCE server that is not webServiceOnly. */
	@BeforeClass
	public static void configureServer() {
		// Person and password for the ADK login, matching the user and password set below.
		System.setProperty("matrix.standin.persons", "planner:plan");
		EnoviaServerInfo server = new EnoviaServerInfo();
		// With webServiceOnly false, Connector.get returns the EnoviaConnector that the test casts
		// to.
		server.setWebServiceOnly(false);
		server.setSpaceUrl("http://localhost/enovia");
		server.setUse3DPassport(false);
		server.setUsername("planner");
		Password password = new Password();
		password.setValue("plan");
		password.setPlaintext(true);
		server.setPassword(password);
		server.setSecurityContext("VPLMProjectLeader.Company Name.Common Space");
		server.setVault("vplm");
		former = Settings.getSettings();
		// The server is replaced on the shared admin object, so the old one must be restored there
		// as well as restoring the Settings.
		formerServer = Settings.admin().getEnovia().getServer();
		Settings.admin().getEnovia().setServer(server);
		Settings.setSettings(new Settings(Settings.general(), Settings.admin()));
		Settings.get().getEnovia().setEnableNonCatiaExpand(false);
	}

	@AfterClass
	public static void restoreServer() {
		Settings.admin().getEnovia().setServer(formerServer);
		Settings.setSettings(former);
	}

	/**
	 * Creates a VPMReference named "prd-" plus the external ID's hashCode (which may be negative),
	 * with revision A.1, and returns the command's answer, which the test uses as the object id.
	 */
	private static String add(Context ctx, String externalId) throws Exception {
		return MQLCommand.exec(ctx, "add bus VPMReference $1 A.1 vault vplm PLMEntity.PLM_ExternalID $2",
				new String[] { "prd-" + externalId.hashCode(), externalId });
	}

	@Test
	public void loginQueryAndStructure() throws Exception {
		try (Connector connector = Connector.get()) {
			EnoviaConnector c = (EnoviaConnector) connector;
			// The security context from the settings is prefixed with "ctx::".
			assertEquals("ctx::VPLMProjectLeader.Company Name.Common Space", c.getContext().getRole());
			String seat = add(c.getContext(), "Seat");
			String post = add(c.getContext(), "Seat post");
			// Links the two objects, so the structure fetch from the first returns the second as
			// its child.
			String rel = MQLCommand.exec(c.getContext(), "connect bus $1 relationship VPMInstance to $2", new String[] { seat, post });

			// Compared as sets, so the order of the query results does not matter.
			assertEquals(new HashSet<>(Arrays.asList(seat, post)),
					new HashSet<>(Arrays.asList(c.vpmReferenceQuery("VPMReference", "Seat*", "*", "*", (short) 10))));
			assertEquals(0, c.vpmReferenceQuery("VPMReference", "Pedal*", "*", "*", (short) 10).length);

			// Depth -1; the result holds the root object, its children and an id-to-object list.
			GetStructureResult structure = new EnoviaGetStructure(c).getStructure(seat, -1, false);
			GetStructureResult.GSObject child = structure.getRootObject().getChildren()[0];
			assertEquals(post, child.getId());
			assertEquals(rel, child.getInstId());
			assertEquals("Seat post", structure.getEoList().get(post).getValue("attribute[PLMEntity.PLM_ExternalID]"));
		}
	}

	@Test
	public void wrongPasswordIsRefused() {
		// A wrong password yields null rather than an exception.
		assertNull(EnoviaConnector.getInternal("planner", "wrong", "", "vplm"));
	}
}
