/*
 * Builds a two-level bookmark tree on the TdxServer started once for the class, stores a
 * FOLDER_3DX job row describing its root, runs that job through JobRunner, and then checks both
 * the job's final status and the report it writes into the job's StructureStore directory.
 */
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
import com.caltelix.xci.xtgw.StructureStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.tdx.TdxServer;

/**
 * The 3DEXPERIENCE to PDM bookmark job on its web-service path, run from its job row the way the
 * job receiver hands it on (behind the licence check).
 */
public class TDXJobsTest {

	private static TdxServer tdx;

	@BeforeClass
	public static void setUp() throws Exception {
		tdx = JobRunner.startTdx();
		// Both bookmark flags are set on the shared admin settings before any test, so the job run
		// below already sees them.
		Settings.admin().getEnovia().setUseBookmark(true);
		Settings.admin().getEnovia().setUseBookmarkRestApi(true);
	}

	@AfterClass
	public static void tearDown() {
		tdx.stop();
	}

	@Test
	public void aBookmarkGoesToPdm() throws Exception {
		EnoviaRestObject root;
		// The connector is closed at the end of this block, before the job is stored and run; only
		// root is kept, for its type, name and id.
		try (TDXWsConnector c = (TDXWsConnector) Connector.get()) {
			root = TDXWsAdapter.createBookmark(c, "Projects", null, null);
			// Passing root's id as the last argument places Brakes under Projects, which the
			// report line "[Projects]->[Brakes]" later confirms.
			TDXWsAdapter.createBookmark(c, "Brakes", null, root.getId());
		}
		// Map.of rejects null values, so a root without a type, name or id fails here instead of
		// producing a partial job row.
		String id = JobRunner.store(Type.FOLDER_3DX, Map.of("TYPE", root.getType(), "NAME", root.getName(), "UID", root.getId(), "FOLDER_ONLY",
				"true", "OBJECT_STRING", "Projects", "USER", "infodba"));
		JobRunner.run(id);
		// The job's error message is the assertion message, so a failed run shows why; status is
		// compared as the integer value of FINISHED.
		assertEquals(JobRunner.process(id).errorMsg, Integer.valueOf(Status.FINISHED.getValue()), JobManager.get().getJobData(id).status);

		// The report lives in the job's in-store folder, keyed by job id, as report_<root
		// name>.log.
		File store = new StructureStore(Settings.admin().getAdministration().getPersistentDir()).getInStoreFile(id);
		String report = Files.readString(new File(store, "report_" + root.getName() + ".log").toPath());
		// The two leading spaces mark Brakes as one level below the root entry.
		assertTrue(report, report.contains("  Folder [Brakes][Workspace Vault]"));
		assertTrue(report, report.contains("Added to Folder [Projects]->[Brakes]"));
	}
}
