/*
 * Tests the Teamcenter side through the IPdmSystem that PdmSystem.getInstance returns. One session
 * is opened before all tests and logged out after them. Every part a test creates gets the run's
 * random prefix plus a suffix of its own, so id queries only see that run's parts and tests do not
 * collide. The tests cover login, queries, creating and expanding structure, where-used, revision
 * and variant rules, the configuration lookup and dataset file transfer.
 */
package com.caltelix.xci.tcu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.configuration.ConfigurationType;
import com.caltelix.xci.configuration.Teamcenter;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.WhereUsedOutput;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core._2008_06.DataManagement;
import com.teamcenter.soa.client.model.ModelObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Teamcenter jobs through TcUSystem, as PdmSystem gives it, against the in-memory Teamcenter
 * stand-in; the login user is the one of the Teamcenter server settings of XCI_HOME.
 */
public class TcUSystemTest {

	/**
	 * These three are shared by all tests: set in login and used until logout.
	 */
	private static IPdmSystem pdm;
	private static IPdmLogoutSession session;
	private static String prefix;

	@BeforeClass
	public static void login() throws Exception {
		pdm = PdmSystem.getInstance();
		session = pdm.getNewSession(new ArrayList<>());
		// T plus the first six hex digits of a random UUID, for example T3f9a1c; a new value per
		// run keeps items of earlier runs out of the wildcard queries.
		prefix = "T" + UUID.randomUUID().toString().substring(0, 6);
	}

	@AfterClass
	public static void logout() {
		session.logout();
	}

	private static IPdmModelObject part(String suffix, String name) throws Exception {
		// Creates an Item with id prefix plus suffix and revision A; the tests use the returned
		// object as that part's revision.
		return pdm.createPart(session, "Item", prefix + suffix, name, "made by the test", "A", null, new String[0], new String[0][]);
	}

	@Test
	public void loginWithSettingsAndWrongPasswordRefused() throws Exception {
		assertEquals(ISystemImplementation.SystemType.TEAMCENTER, pdm.getType());
		assertNotNull(session.getUser());
		List<String> messages = new ArrayList<>();
		// A wrong password gives null instead of a session and does not throw.
		assertNull(pdm.getNewSession("infodba", "wrong", "dba", "DBA", "", "", messages));
	}

	@Test
	public void queryFindsCreatedItemRevisionsAndNothingForUnknownId() throws Exception {
		part("-Q1", "bracket");
		part("-Q2", "bolt");
		List<String> messages = new ArrayList<>();
		// The * in the Item ID value covers both -Q1 and -Q2, and with the run's prefix nothing
		// else.
		IPdmModelObject[] found = pdm.findPartRevisionByAttributes(session, "ItemRevision",
				new ArrayList<>(List.of("Item ID")), new ArrayList<>(List.of(prefix + "-Q*")), messages, 10);
		assertEquals(2, found.length);
		assertEquals("A", pdm.getRevisionIdValue(session, found[0]));

		IPdmModelObject[] none = pdm.findPartRevisionByAttributes(session, "ItemRevision",
				new ArrayList<>(List.of("Item ID")), new ArrayList<>(List.of(prefix + "-NONE")), messages, 10);
		assertEquals(0, none.length);
		assertTrue(messages.toString(), messages.get(0).contains("no result"));
	}

	@Test
	public void structureImportAndExpansion() throws Exception {
		IPdmModelObject assembly = part("-S0", "assembly");
		IPdmModelObject child = part("-S1", "wheel");
		// A 4x4 identity matrix: indices 0, 5, 10 and 15 are the diagonal of a 16-element array.
		double[] trafo = new double[16];
		trafo[0] = trafo[5] = trafo[10] = trafo[15] = 1;
		// The first call with instance id wheel.1 creates the occurrence under the assembly.
		List<PdmCreateInstanceOutput> out = pdm.getCreationService(session).createOrUpdateRelations(assembly,
				List.of(new PdmCreateInstanceInput(child, "wheel.1", null, trafo, false, null, new ArrayList<>())), null);
		assertEquals(PdmCreateInstanceOutput.ModifyAction.CREATE, out.get(0).modifyAction);

		// the same instance id again updates the occurrence
		out = pdm.getCreationService(session).createOrUpdateRelations(assembly,
				List.of(new PdmCreateInstanceInput(child, "wheel.1", null, trafo, false, null, new ArrayList<>())), null);
		assertEquals(PdmCreateInstanceOutput.ModifyAction.UPDATE, out.get(0).modifyAction);

		// one output for the assembly line, one for the child line
		ExpandOutput[] expanded = pdm.expandLevel(session, assembly, null, null, null, 1, 10);
		assertEquals(2, expanded.length);
		// The test does not rely on the order of the two outputs: the assembly's entry is picked
		// by its parentRevision and the other one is the child line.
		ExpandOutput top = expanded[0].parentRevision.equals(assembly) ? expanded[0] : expanded[1];
		ExpandOutput line = top == expanded[0] ? expanded[1] : expanded[0];
		// The assembly's entry lists exactly the child line's instance id as its child.
		assertArrayEquals(new String[] { line.parentInstanceId }, top.childInstanceIds);
		assertEquals(child, line.parentRevision);
		// The instance name read back is the id given at creation.
		assertEquals("wheel.1", pdm.getInstanceNames(session, new IPdmModelObject[] { line.parentInstance })[0]);
		// the occurrence thread comes with the expansion, as the structure export needs it
		assertEquals(pdm.getOccThreadObject(session, line.parentInstance), line.parentInstanceThread);
	}

	@Test
	public void whereUsedKeepsToTheAskedLevels() throws Exception {
		IPdmModelObject top = part("-W0", "frame");
		IPdmModelObject middle = part("-W1", "axle");
		IPdmModelObject bottom = part("-W2", "hub");
		double[] trafo = new double[16];
		trafo[0] = trafo[5] = trafo[10] = trafo[15] = 1;
		pdm.getCreationService(session).createOrUpdateRelations(top,
				List.of(new PdmCreateInstanceInput(middle, "axle.1", null, trafo, false, null, new ArrayList<>())), null);
		pdm.getCreationService(session).createOrUpdateRelations(middle,
				List.of(new PdmCreateInstanceInput(bottom, "hub.1", null, trafo, false, null, new ArrayList<>())), null);

		// Asked with -1, the where-used of the bottom part gives two entries, one for each part
		// above it; asked with 1, it gives only the direct parent, middle.
		assertEquals(2, pdm.getUsedObjects(session, new IPdmModelObject[] { bottom }, -1, true, null)[0].info.length);
		WhereUsedOutput[] oneLevel = pdm.getUsedObjects(session, new IPdmModelObject[] { bottom }, 1, true, null);
		assertEquals(1, oneLevel[0].info.length);
		assertEquals(middle, oneLevel[0].info[0].parentItemRev);
	}

	@Test
	public void revisionAndVariantRuleLists() throws Exception {
		IPdmModelObject[] rules = pdm.getStructureResolutionService(session).getRevisionRules();
		List<String> names = new ArrayList<>();
		for (IPdmModelObject rule : rules) {
			names.add(pdm.getObjectNameValue(session, rule));
		}
		assertTrue(names.toString(), names.contains("Latest Working"));
		// Latest Working must be among the rule names and also be the default rule.
		assertEquals("Latest Working", pdm.getStructureResolutionService(session).getDefaultRevisionRule());

		// a variant rule kept with a revision
		IPdmModelObject rev = part("-V", "configured");
		// A new revision has no variant rules yet.
		assertEquals(0, pdm.getVariantRules(session, rev).length);
		DataManagement.CreateIn in = new DataManagement.CreateIn();
		in.data.boName = "VariantRule";
		in.data.stringProps.put("object_name", "winter");
		// The rule is made with DataManagementService.createObjects on the connection of the
		// session cast to the tcu Session; the first object of the first output is the new rule.
		ModelObject rule = DataManagementService.getService(((Session) session).getConnection()).createObjects(new DataManagement.CreateIn[] { in })
				.output[0].objects[0];
		// The IMAN_reference relation to the revision is where getVariantRules then finds the
		// rule.
		pdm.createRelation(session, rev, new ModelObjectProxy((Session) session, rule), "IMAN_reference");
		IPdmModelObject[] variantRules = pdm.getVariantRules(session, rev);
		assertEquals(1, variantRules.length);
		assertEquals("winter", pdm.getObjectNameValue(session, variantRules[0]));
	}

	@Test
	public void productConfiguratorConfigurationObjectOfAnItemWithoutMapping() throws Exception {
		IPdmModelObject rev = part("-C", "product");
		// The global Teamcenter settings are swapped for a configuration import of type
		// PRODUCT_CONFIGURATOR with create item type Item, and restored in finally.
		Teamcenter saved = Settings.get().getTeamcenter();
		Teamcenter tc = new Teamcenter();
		tc.setConfigurationImport(new Teamcenter.ConfigurationImport());
		tc.getConfigurationImport().setConfigurationType(ConfigurationType.PRODUCT_CONFIGURATOR);
		tc.getConfigurationImport().setConfigurationCreateItemType("Item");
		Settings.get().setTeamcenter(tc);
		try {
			// With no mapping for the given name, the configuration object for the item id is
			// expected to be the part revision itself.
			assertEquals(rev, pdm.getConfigurationObject(session, prefix + "-C", "no mapping"));
		} finally {
			Settings.get().setTeamcenter(saved);
		}
	}

	@Test
	public void datasetFileUploadAndDownload() throws Exception {
		IPdmModelObject rev = part("-D", "drawing");
		// A Text dataset is created and tied to the revision with IMAN_specification before a
		// local temp file is uploaded into it.
		IPdmModelObject dataset = pdm.createDocument(session, prefix + "-D.txt", "Text", null, "notes", null, null, null);
		pdm.createRelation(session, rev, dataset, "IMAN_specification");
		File local = File.createTempFile("tcu", ".txt");
		Files.writeString(local.toPath(), "a file in Teamcenter");
		pdm.upload(session, dataset, "Text", local, true, true, false);

		IPdmModelObject[][] related = pdm.expandRelation(session, new IPdmModelObject[] { rev }, new String[] { "IMAN_specification" },
				new String[] { "Dataset" });
		// Expanding the revision's IMAN_specification relation, filtered to Dataset, gives exactly
		// that dataset.
		assertEquals(Arrays.asList(dataset), Arrays.asList(related[0]));
		IPdmModelObject[] files = pdm.getDocumentFiles(session, dataset, "Text");
		assertEquals(1, files.length);

		File dir = Files.createTempDirectory("tcu").toFile();
		// Each download input pairs a file object's uid with a target name; the file is written
		// under that name in the given directory and returned.
		File[] downloaded = pdm.downloadFiles(session, dir.getAbsolutePath(), 10,
				new PdmFileDownloadInput[] { new PdmFileDownloadInput(files[0].getUid(), "copy.txt") });
		assertArrayEquals(new File[] { new File(dir, "copy.txt") }, downloaded);
		assertEquals("a file in Teamcenter", Files.readString(downloaded[0].toPath()));
	}
}
