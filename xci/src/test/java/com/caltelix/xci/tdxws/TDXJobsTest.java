package com.caltelix.xci.tdxws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.jobs.JobManager;
import com.caltelix.xci.jobs.JobRunner;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.jobs.Type;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.admin.TDXExportModeType;
import com.caltelix.xci.settings.general.Features;
import com.caltelix.xci.xtgw.StructureStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.tdx.TdxServer;

/**
 * The 3DEXPERIENCE to PDM jobs on their web-service paths (design export, bookmark export), each
 * run from its job row the way the job receiver hands it on (behind the licence check).
 */
public class TDXJobsTest {

	private static TdxServer tdx;
	private static Features features;
	private static Administration admin;
	private static TDXExportModeType exportMode;
	private static Boolean useBookmark;
	private static Boolean useBookmarkRestApi;

	@BeforeClass
	public static void setUp() throws Exception {
		tdx = JobRunner.startTdx();
		features = JobRunner.enableAllFeatures();
		admin = Settings.admin().getAdministration();
		exportMode = admin.getTDXExportMode();
		admin.setTDXExportMode(TDXExportModeType.EXPORT_DESIGN);
		useBookmark = Settings.admin().getEnovia().isUseBookmark();
		useBookmarkRestApi = Settings.admin().getEnovia().isUseBookmarkRestApi();
		Settings.admin().getEnovia().setUseBookmark(true);
		Settings.admin().getEnovia().setUseBookmarkRestApi(true);
	}

	@AfterClass
	public static void tearDown() {
		admin.setTDXExportMode(exportMode);
		Settings.admin().getEnovia().setUseBookmark(useBookmark);
		Settings.admin().getEnovia().setUseBookmarkRestApi(useBookmarkRestApi);
		Settings.general().setFeatures(features);
		tdx.stop();
	}

	private static Map<String, String> parameters(String... keysAndValues) {
		Map<String, String> p = new HashMap<>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			p.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		p.put("USER", "infodba");
		return p;
	}

	private static String run(Type type, Map<String, String> p) {
		String id = JobRunner.store(type, p);
		JobRunner.run(id);
		assertEquals(JobRunner.process(id).errorMsg, Integer.valueOf(Status.FINISHED.getValue()), JobManager.get().getJobData(id).status);
		return id;
	}

	@Test
	public void aPartGoesToPdmWithItsPartNumber() throws Exception {
		EnoviaRestObject washer;
		try (TDXWsConnector c = (TDXWsConnector) Connector.get()) {
			washer = TDXWsAdapter.createEngItem(c, "PN-700", Collections.singletonMap("title", "Washer"));
		}
		String id = run(Type.OBJECT_3DX, parameters("TYPE", washer.getType(), "NAME", washer.getName(), "REVISION", washer.getRevision(),
				"OBJECT_STRING", "PN-700"));

		File store = new StructureStore(admin.getPersistentDir()).getInStoreFile(id);
		String metadata = Files.readString(new File(store, "metadata.xml").toPath());
		assertTrue(metadata, metadata.contains("<EnterpriseItemNumber>PN-700</EnterpriseItemNumber>"));
	}

	@Test
	public void aBookmarkGoesToPdm() throws Exception {
		EnoviaRestObject root;
		try (TDXWsConnector c = (TDXWsConnector) Connector.get()) {
			root = TDXWsAdapter.createBookmark(c, "Projects", null, null);
			TDXWsAdapter.createBookmark(c, "Brakes", null, root.getId());
		}
		String id = run(Type.FOLDER_3DX, parameters("TYPE", root.getType(), "NAME", root.getName(), "UID", root.getId(), "FOLDER_ONLY",
				"true", "OBJECT_STRING", "Projects"));

		File store = new StructureStore(admin.getPersistentDir()).getInStoreFile(id);
		String report = Files.readString(new File(store, "report_" + root.getName() + ".log").toPath());
		assertTrue(report, report.contains("  Folder [Brakes][Workspace Vault]"));
		assertTrue(report, report.contains("Added to Folder [Projects]->[Brakes]"));
	}
}
