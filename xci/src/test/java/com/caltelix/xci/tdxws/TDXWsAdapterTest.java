/*
 * Runs TDXWsAdapter and TDXWsConnector calls against one TdxServer per class, taken from
 * TDXWsConnectorTest, with a fresh connector from Connector.get for each test that is closed
 * afterwards. Each test builds its own data through the same connector and then reads it back: a
 * document upload is downloaded again, a revision is counted, a folder tree goes through an
 * in-memory H2 database and out again, a product configuration is expanded, and a STEP file is
 * exported and reimported.
 */
package com.caltelix.xci.tdxws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.connector.TDXWsConnectorTest;
import com.caltelix.xci.db.CloseableTransactionContext;
import com.caltelix.xci.db.ConnectionManagerTransactionContext;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.tdx.TdxServer;

/**
 * The REST jobs of TDXWsAdapter against the 3DEXPERIENCE web services stand-in: file check-in and
 * check-out, revise, folder import and export, configuration and STEP exchange.
 */
public class TDXWsAdapterTest {

	private static TdxServer server;
	/**
	 * Opened in login and closed in logout, so every test starts with its own session.
	 */
	private TDXWsConnector c;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		server = TDXWsConnectorTest.startStandin();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void login() throws Exception {
		c = (TDXWsConnector) Connector.get();
	}

	@After
	public void logout() throws Exception {
		c.close();
	}

	/**
	 * Creates an engineering item with the given part number and only a title attribute; the tests
	 * use the result's id and name.
	 */
	private EnoviaRestObject item(String partNumber, String title) {
		return TDXWsAdapter.createEngItem(c, partNumber, Collections.singletonMap("title", title));
	}

	@Test
	public void documentFileIsCheckedInAndOut() throws Exception {
		File file = tmp.newFile("spec.txt");
		Files.write(file.toPath(), "torque 40 Nm".getBytes(StandardCharsets.UTF_8));

		// The receipt returned by the upload is what ties the file to the document created on the
		// next line.
		String receipt = TDXWsAdapter.uploadFilesForDocument(c, null, file);
		EnoviaRestObject doc = TDXWsAdapter.createDocument(c, receipt, file, "Document Release", "Spec", "first");
		// The download goes by document id into a new folder, and the returned file keeps the
		// uploaded name spec.txt.
		File back = TDXWsAdapter.downloadFile(c, tmp.newFolder("out"), doc.getId());

		assertEquals("spec.txt", back.getName());
		assertEquals("torque 40 Nm", new String(Files.readAllBytes(back.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void reviseGivesTheNextRevisionOfTheSamePart() {
		EnoviaRestObject axle = item("PN-300", "Axle");

		EnoviaRestObject revised = TDXWsAdapter.reviseEngItem(c, axle.getId());

		// A revision is a separate object with its own id, yet it shares the part number, so
		// looking up PN-300 now yields two revisions.
		assertNotEquals(axle.getId(), revised.getId());
		assertEquals(2, TDXWsAdapter.getRevisionsForEnterpriseReference(c, "PN-300").length());
	}

	@Test
	public void foldersAreImportedAndExportedAgain() throws Exception {
		EnoviaRestObject hub = item("PN-400", "Hub");
		// Builds the tree Vehicle > Hubs > design, where the design refers to the item created
		// above by its name and revision A.1.
		TSI3DXBatchFolderImportTaskInput in = new TSI3DXBatchFolderImportTaskInput();
		TSI3DXBatchFolderImportTaskInput.EnoviaFolder root = new TSI3DXBatchFolderImportTaskInput.EnoviaFolder();
		root.folderName = "Vehicle";
		TSI3DXBatchFolderImportTaskInput.EnoviaFolder sub = new TSI3DXBatchFolderImportTaskInput.EnoviaFolder();
		sub.folderName = "Hubs";
		TSI3DXBatchFolderImportTaskInput.EnoviaDesign design = new TSI3DXBatchFolderImportTaskInput.EnoviaDesign();
		design.designType = "VPMReference";
		design.designName = hub.getName();
		design.designRevision = "A.1";
		sub.children = new TSI3DXBatchFolderImportTaskInput.EnoviaObject[] { design };
		root.children = new TSI3DXBatchFolderImportTaskInput.EnoviaObject[] { sub };
		in.folders = new TSI3DXBatchFolderImportTaskInput.EnoviaFolder[] { root };
		// The three root arrays are read in parallel: index 0 gives the root's name, its type
		// Workspace and its PDM uid PDM-1.
		in.rootFolderNames = new String[] { "Vehicle" };
		in.rootFolderTypes = new String[] { "Workspace" };
		in.rootFolderUid = new String[] { "PDM-1" };
		Properties props = new Properties();
		props.put("user", "XCI");
		props.put("password", "XCI");
		// A private in-memory H2 database named folders holds the folder mapping, and its tables
		// must exist before the import writes to them.
		try (CloseableTransactionContext ctx = new ConnectionManagerTransactionContext("org.h2.Driver", "jdbc:h2:mem:folders", props)) {
			DBAdapter db = ctx.getAdapter();
			db.doCreateTables();
			List<String> err = new ArrayList<>();
			// Problems are collected in err rather than thrown, so an empty list is the sign of a
			// clean import.
			c.importBookmark(db, in, new ArrayList<>(), err);
			assertEquals(Collections.emptyList(), err);

			TSI3DXBatchFolderExportTaskResult out = new TSI3DXBatchFolderExportTaskResult();
			// The PDM uid recorded by the import is looked up to get the 3DEXPERIENCE object id of
			// the root, and the export starts from that id.
			c.exportBookmark(db.getFolder().getForPdmOBID("PDM-1")[0].v6OBID, out, new ArrayList<>());

			// Each level adds two spaces: Vehicle appears as the Workspace and again as its
			// Workspace Vault, Hubs sits below it, and the design line lists name, revision, type
			// and title.
			assertArrayEquals(new String[] { "Folder [Vehicle][Workspace]", "  Folder [Vehicle][Workspace Vault]",
					"    Folder [Hubs][Workspace Vault]", "      Design [" + hub.getName() + "][A.1][VPMReference][Hub]" }, out.dumpToSA());
		}
	}

	@Test
	public void productConfigurationChoosesVariantAndOptionValues() throws Exception {
		// Element 1 of the returned pair is used as the model version id.
		String modelVersion = c.createModelAndModelVersion("Bike", "Bike", "V1")[1];
		String color = c.createVariant("Color", "Color");
		String red = c.createVariantValue(color, "Red");
		String extras = c.createOptionGroup("Extras", "Extras");
		String bell = c.createOptionGroupValue(extras, "Bell");
		// The variant and the option group are allocated to the model version with their chosen
		// values before the configuration that selects them is created.
		c.allocateVariantAndValues(modelVersion, color, Arrays.asList(red));
		c.allocateOptionGroupAndValues(modelVersion, extras, Arrays.asList(bell));
		// getAllOptionGroups maps group names to ids, and getAllOptionGroupValues maps value names
		// to ids.
		assertEquals(Collections.singletonMap("Bell", bell), c.getAllOptionGroupValues(c.getAllOptionGroups().get("Extras")));

		c.createProductConfiguration(modelVersion, "Red with bell", Collections.singletonMap(color, red),
				Collections.singletonMap(extras, Arrays.asList(bell)));

		// Only one configuration exists, so the first business object id from the expansion is
		// that configuration.
		String config = c.expandProductConfiguration(modelVersion).businessObjectIds[0];
		IEnoviaObject pc = c.getProductConfigurationForModelVersion(modelVersion, config);
		assertEquals("Red with bell", pc.getName());
		// The selected ids come back with the variant value first and the option value second.
		assertArrayEquals(new String[] { red, bell }, pc.getSelectedOptionsIds());
		// The allocation map is keyed by option group id, and its first inner value is the array
		// of allocated value ids.
		assertArrayEquals(new String[] { bell }, c.getAllocatedOptionGroupAndValues(modelVersion).get(extras).values().iterator().next());
	}

	@Test
	public void stepFileIsExportedAndImported() throws Exception {
		EnoviaRestObject frame = item("PN-500", "Frame");
		// Fork is instanced under Frame with instance name "fork", so the export contains both
		// items.
		TDXWsAdapter.createInstance(c, frame.getId(), item("PN-501", "Fork"), "fork", "", null);
		List<File> toDelete = new ArrayList<>();

		// toDelete collects files the export creates; the returned file carries Fork's title as a
		// CharacterString element.
		File stpx = c.exportStepx(frame.getId(), tmp.newFolder("exp"), toDelete, Settings.get(), "-1", true, true);

		assertTrue(new String(Files.readAllBytes(stpx.toPath()), StandardCharsets.UTF_8).contains("<CharacterString>Fork</CharacterString>"));
		List<String> report = new ArrayList<>();
		// The import is given the folder and the file name separately; it returns true and puts
		// the report archive path first in report.
		assertTrue(TDXWsAdapter.importStpxFile(c, stpx.getParentFile(), stpx.getName(), new ArrayList<>(), report, Settings.get()));
		assertTrue(report.get(0), report.get(0).endsWith("import_report.zip"));
		// the import made a second Frame holding a second Fork
		assertEquals(2, TDXWsAdapter.getRevisionsForEnterpriseReference(c, "PN-501").length());
	}
}
