/*
 * Runs the Aras jobs through PdmSystem against an ArasServer started on a free port. The class
 * setup writes that server's URL, database, vault and plaintext credentials into the admin
 * settings. It then names ArasSystem in the system property and drops PdmSystem's cached instance,
 * so getInstance builds an ArasSystem. Each test opens a new session and logs it out afterwards.
 * All tests share one server, so parts made by earlier tests remain. The tests therefore use
 * distinct number prefixes (Q-, F-, S-, L-), which keeps the wildcard searches from finding
 * another test's parts.
 */
package com.caltelix.xci.aras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.pdm.service.query.PdmQueryInput;
import com.caltelix.xci.pdm.service.query.PdmQueryResult;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.ArasServerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.aras.ArasServer;

/**
 * The Aras jobs through PdmSystem (Aras chosen by the system property named after IPdmSystem)
 * against the Aras stand-in server.
 */
public class ArasSystemTest {

	/**
	 * Started once for the class and stopped in stopServer.
	 */
	private static ArasServer server;
	private static IPdmSystem pdm;
	/**
	 * One session per test, from login; logout ends it.
	 */
	private IPdmLogoutSession session;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 takes a free port. The database, user and password given here are the ones
		// written into the settings below.
		server = ArasServer.start(0, "InnovatorSolutions", "admin", "innovator");
		ArasServerInfo info = Settings.admin().getAras().getServer();
		info.setUrl(server.getUrl());
		info.setDatabase("InnovatorSolutions");
		info.setVault("Default");
		info.setUsername("admin");
		ArasServerInfo.Password password = new ArasServerInfo.Password();
		password.setContent("innovator");
		// Marks the content as plain text, not an encoded password.
		password.setPlaintext(true);
		info.setPassword(password);
		// Must run before getInstance, which otherwise could return a PDM system it had cached
		// earlier.
		choose(ArasSystem.class.getName());
		pdm = PdmSystem.getInstance();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// Clears the property and the cached instance, so later test classes get whatever system
		// they choose.
		choose(null);
		server.stop();
	}

	/** Chooses the PDM system as a user does (-D...IPdmSystem=...) and drops the one PdmSystem holds. */
	private static void choose(String system) throws Exception {
		if (system == null) {
			System.clearProperty(IPdmSystem.class.getName());
		} else {
			System.setProperty(IPdmSystem.class.getName(), system);
		}
		// The cached instance is a private static field, reached by reflection. If the field is
		// renamed, getDeclaredField throws NoSuchFieldException.
		Field held = PdmSystem.class.getDeclaredField("systemInstance");
		held.setAccessible(true);
		held.set(null, null);
	}

	@Before
	public void login() throws PdmException {
		session = pdm.getNewSession(new ArrayList<>());
	}

	@After
	public void logout() {
		session.logout();
	}

	/**
	 * Creates a Part with that number and the title "title <number>"; the other arguments stay
	 * null.
	 */
	private IPdmModelObject part(String number) throws PdmException {
		return pdm.createPart(session, "Part", number, "title " + number, null, null, null, null, null);
	}

	@Test
	public void queryFindsTheTwoCreatedParts() throws PdmException {
		// Checks that choose took effect.
		assertTrue(pdm instanceof ArasSystem);
		part("Q-100");
		part("Q-200");
		// One query input (Item ID matching "Q-*") gives one result, hence get(0).
		List<PdmQueryResult> results = pdm.getQueryService(session).findPartRevisionByAttributesBulk(
				Collections.singletonList(new PdmQueryInput("Part", Arrays.asList("Item ID"), Arrays.asList("Q-*"))));
		IPdmModelObject[] found = results.get(0).objects;
		// Exactly the two parts from this test. The asserts below also rely on the order the
		// server returns them in.
		assertEquals(2, found.length);
		assertEquals("Q-100", pdm.getPartIdValue(session, found[0]));
		assertEquals("A", pdm.getRevisionIdValue(session, found[1]));
	}

	@Test
	public void wrongPasswordIsRefused() {
		try {
			// fail throws an AssertionError, which the catch for PdmException does not take.
			pdm.getNewSession("admin", "wrong", null, null, null, null, null);
			fail();
		} catch (PdmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Authentication failed for admin"));
		}
	}

	@Test
	public void faultsAreAnsweredAsTheCodeExpects() throws PdmException {
		// faultcode 0 ("no items") is no error: the lookup is empty
		assertTrue(pdm.findDocumentByNameAndType(session, "NONE", "Document", null, null, null, -1).isEmpty());
		part("F-1");
		try {
			// Creating the same number a second time is answered with a server fault.
			part("F-1");
			fail();
		} catch (PdmException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("faultcode [SOAP-ENV:Server]"));
		}
	}

	@Test
	public void creationServiceBuildsAStructureThatExpands() throws PdmException {
		IPdmModelObject top = part("S-1");
		IPdmModelObject middle = part("S-2");
		IPdmModelObject leaf = part("S-3");
		// Sixteen values with 0.25 at index 12. It shows up as "250.0" in the displayed
		// transformation matrix checked below, so the value is displayed times 1000.
		double[] trafo = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0.25, 0, 0, 1 };
		List<PdmCreateInstanceOutput> out = pdm.getCreationService(session).createOrUpdateRelations(top,
				Collections.singletonList(new PdmCreateInstanceInput(middle, "S-2.1", null, trafo, false, null, null)), "BOM Instance");
		assertEquals(PdmCreateInstanceOutput.ModifyAction.CREATE, out.get(0).modifyAction);
		pdm.getCreationService(session).createOrUpdateRelations(middle,
				Collections.singletonList(new PdmCreateInstanceInput(leaf, "S-3.1", null, trafo.clone(), false, null, null)), "BOM Instance");
		// Creating relations does not leave the parent checked out.
		assertFalse(pdm.isCheckedOut(session, top));

		// Maps each instance to its child revision; top has just the one instance, to middle.
		Map<IPdmModelObject, IPdmModelObject> children = pdm.getChildren(session, top, null);
		IPdmModelObject instance = children.keySet().iterator().next();
		assertEquals(middle, children.get(instance));
		assertTrue(pdm.getPropertyDisplayableValue(session, instance, "pwb_transformation_matrix").contains("250.0"));

		// no revision rules in Aras; the structure resolves through all levels
		assertEquals("", pdm.getStructureResolutionService(session).getDefaultRevisionRule());
		// Depth -1 expands all levels. There is one entry per parent revision, including the
		// childless leaf, so three parts give three levels.
		ExpandOutput[] levels = pdm.expandLevel(session, top, null, null, null, -1, 0);
		assertEquals(3, levels.length);
		assertEquals(leaf, levels[2].parentRevision);
	}

	@Test
	public void releasedStateIsFoundAgain() throws PdmException {
		IPdmModelObject p = part("L-1");
		// Aras offers no lifecycle states for Part.
		assertTrue(pdm.getLifecycleService(session).getValidLifecycleStates("Part").isEmpty());
		// A window from yesterday to tomorrow contains the release time, whatever the clock.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.DATE, -1);
		pdm.addStatusToModelObject(session, new IPdmModelObject[] { p }, "Released");
		Calendar to = Calendar.getInstance();
		to.add(Calendar.DATE, 1);
		Map<String, String> params = new HashMap<>();
		params.put("itemId", "L-*");
		params.put("statusList", "Released");
		IPdmModelObject[] released = pdm.findReleasedPartRevision(session, params, from, to, new ArrayList<>(), -1);
		assertEquals(1, released.length);
		assertEquals("Released", pdm.getPropertyDisplayableValue(session, released[0], "state"));
	}

	/**
	 * The project service answers with NotImplementedException.
	 */
	@Test(expected = NotImplementedException.class)
	public void projectAssignmentIsNotOffered() throws PdmException {
		pdm.getProjectManagementService(session).getAssignedProjectsOfSessionUser();
	}
}
