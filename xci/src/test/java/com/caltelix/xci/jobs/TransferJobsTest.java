/*
 * Builds a Teamcenter assembly with two child revisions in setUp and starts the 3DX server. The
 * tests then run transfer jobs in both directions and read back the job status, the process status
 * and the files each transfer leaves in the structure store. The revisions are static and shared
 * by all tests. The retry delay is zero so a failing job ends at once. The one test that points
 * the settings at another 3DX server puts the configured one back in finally.
 */
package com.caltelix.xci.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.configuration.TDXServerInfo;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.TDXWsAdapter;
import com.caltelix.xci.xtgw.StructureStore;
import com.teamcenter.soa.client.model.ModelObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.tdx.TdxServer;
import standin.teamcenter.TcServer;

/**
 * Transfers of structures of three objects between the Teamcenter and the 3DEXPERIENCE stand-ins on
 * the sample settings as shipped, each started from its job row as the job receiver hands it on
 * (behind the licence check).
 */
public class TransferJobsTest {

	private static TdxServer tdx;
	private static Administration admin;
	private static Long retrySeconds;
	/**
	 * Revisions created once in setUp; tcAdd makes part1 and part2 children of the assembly.
	 */
	private static ModelObject assembly;
	private static ModelObject part1;
	private static ModelObject part2;

	@BeforeClass
	public static void setUp() throws Exception {
		tdx = JobRunner.startTdx();
		admin = Settings.admin().getAdministration();
		retrySeconds = admin.getJobRetrySeconds();
		// Zero, so a failed transfer ends in ERROR on its first run and aFailingStep... can check
		// it straight after run.
		admin.setJobRetrySeconds(0L);
		assembly = JobRunner.tcRevision("ASM-1", "Assembly");
		part1 = JobRunner.tcRevision("P-1", "Part one");
		part2 = JobRunner.tcRevision("P-2", "Part two");
		JobRunner.tcAdd(assembly, part1);
		JobRunner.tcAdd(assembly, part2);
	}

	@AfterClass
	public static void tearDown() {
		admin.setJobRetrySeconds(retrySeconds);
		tdx.stop();
	}

	/**
	 * Parameters for a PDM job on an existing revision: its UID, the object string the reports
	 * print, and EXPAND_LEVEL set to -1.
	 */
	private static Map<String, String> pdmObject(ModelObject rev, String objectString) {
		Map<String, String> p = new HashMap<>();
		p.put("UID", rev.getUid());
		p.put("OBJECT_STRING", objectString);
		p.put("USER", "infodba");
		p.put("EXPAND_LEVEL", "-1");
		return p;
	}

	/**
	 * Folder of the structure store under the admin persistent directory for one structure id. The
	 * tests pass the revision UID for object jobs and the job id for the list job.
	 */
	private static File store(String structureId) {
		return new StructureStore(admin.getPersistentDir()).getInStoreFile(structureId);
	}

	/**
	 * Whole file read as a string; Files.readString decodes it as UTF-8.
	 */
	private static String text(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	/**
	 * Checks both the job row and the process record. The process error message is the assertion
	 * text, so a failing test shows why the job ended as it did.
	 */
	private static void assertEnded(String id, Status job, com.caltelix.xci.process.Status process) {
		ProcessInfo.ProcessData data = JobRunner.process(id);
		assertEquals(data.errorMsg, Integer.valueOf(job.getValue()), JobManager.get().getJobData(id).status);
		assertEquals(data.errorMsg, Integer.valueOf(process.getValue()), data.status);
	}

	@Test
	public void aPdmStructureGoesTo3DX() throws Exception {
		String id = JobRunner.store(Type.OBJECT_PDM, pdmObject(assembly, "ASM-1/A"));
		JobRunner.run(id);
		assertEnded(id, Status.FINISHED, com.caltelix.xci.process.Status.SUCCESS);
		// The report name joins report_ with the job id, so each run on the same structure has a
		// report of its own.
		String report = text(new File(store(assembly.getUid()), "report_" + id + ".log"));
		assertTrue(report, report.contains("exported [ItemRevision] [ASM-1/A;1-Assembly]"));
		assertTrue(report, report.contains("[IMPORT_PRODUCTSTRUCTURE_TDX] status [SUCCESS]"));
		String received = text(new File(store(assembly.getUid()), "import_report.txt"));
		assertTrue(received, received.contains("received ASM-1.CATPart") && received.contains("created 3DShape"));

		// then the structure compare of the transferred assembly and the update of its attributes
		id = JobRunner.store(Type.STRUCTURE_COMPARE_PDM, pdmObject(assembly, "ASM-1/A"));
		JobRunner.run(id);
		assertEnded(id, Status.FINISHED, com.caltelix.xci.process.Status.SUCCESS);
		id = JobRunner.store(Type.UPDATE_IN_3DX, pdmObject(assembly, "ASM-1/A"));
		JobRunner.run(id);
		assertEnded(id, Status.FINISHED, com.caltelix.xci.process.Status.SUCCESS);
	}

	@Test
	public void aFailingStepFailsTheTransferAfterTheStepsBeforeIt() throws Exception {
		// The configured server is kept for finally. The copy keeps its credentials and only the
		// two URLs change, so the steps that reach the 3DX server fail.
		TDXServerInfo server = Settings.get().getEnovia().getTDXServer();
		TDXServerInfo unreachable = new TDXServerInfo();
		unreachable.setSpaceUrl("http://127.0.0.1:9/3dspace");
		unreachable.setPassportUrl("http://127.0.0.1:9/3dpassport");
		unreachable.setUsername(server.getUsername());
		unreachable.setPassword(server.getPassword());
		Settings.get().getEnovia().setTDXServer(unreachable);
		try {
			String id = JobRunner.store(Type.OBJECT_PDM, pdmObject(part1, "P-1/A"));
			JobRunner.run(id);
			assertEnded(id, Status.ERROR, com.caltelix.xci.process.Status.FAILED);
			// The message prefix names the design import as the step that failed.
			assertTrue(JobRunner.process(id).errorMsg.startsWith("Failed to do the design import."));
			String report = text(new File(store(part1.getUid()), "report_" + id + ".log"));
			// CONVERT_METADATA still shows SUCCESS, so the steps before the failing one ran and
			// were reported.
			assertTrue(report, report.contains("[CONVERT_METADATA] status [SUCCESS]"));
		} finally {
			Settings.get().getEnovia().setTDXServer(server);
		}
	}

	@Test
	public void aListJobStartsNoTransferWhileTheLicenceRefuses() throws Exception {
		// The list file goes under the home directory as lists/list-1/list.json; list-1 is the
		// LIST_INFO_ID given to the job below.
		File list = new File(Settings.getHomeDirectory(), "lists/list-1/list.json");
		list.getParentFile().mkdirs();
		// JSON array with one entry per part, giving type, name, revision and the UID of the
		// revision built in setUp.
		Files.writeString(list.toPath(), "[{\"type\":\"ItemRevision\",\"name\":\"P-1\",\"revision\":\"A\",\"uid\":\"" + part1.getUid()
				+ "\"},{\"type\":\"ItemRevision\",\"name\":\"P-2\",\"revision\":\"A\",\"uid\":\"" + part2.getUid() + "\"}]");
		Map<String, String> p = new HashMap<>();
		p.put("LIST_INFO_ID", "list-1");
		p.put("OBJECT_STRING", "list-1");
		p.put("USER", "infodba");
		String id = JobRunner.store(Type.LIST_PDM, p);
		JobRunner.run(id);
		// each object of the list gets a transfer job of its own, which the licence check refuses
		assertEnded(id, Status.FINISHED, com.caltelix.xci.process.Status.WARNING);
		// The list job's store folder is keyed by the job id. The warning file holds one line per
		// refused object, for example ItemRevision(uid) P-1/A.
		String warnings = text(new File(store(id), "warning.txt"));
		assertTrue(warnings, warnings.contains("cannot start job for ItemRevision(" + part1.getUid() + ") P-1/A"));
		assertTrue(warnings, warnings.contains("cannot start job for ItemRevision(" + part2.getUid() + ") P-2/A"));
	}

	@Test
	public void a3DXStructureGoesToPdm() throws Exception {
		// Declared outside the try so its type, name and revision can still be read after the
		// connector closes.
		EnoviaRestObject frame;
		try (TDXWsConnector c = (TDXWsConnector) Connector.get()) {
			frame = TDXWsAdapter.createEngItem(c, "PN-100", Collections.singletonMap("title", "Frame"));
			EnoviaRestObject left = TDXWsAdapter.createEngItem(c, "PN-101", Collections.singletonMap("title", "Bracket left"));
			EnoviaRestObject right = TDXWsAdapter.createEngItem(c, "PN-102", Collections.singletonMap("title", "Bracket right"));
			// Each bracket is placed under the frame as an instance, left.1 and right.1, so the
			// frame has two children to transfer.
			TDXWsAdapter.createInstance(c, frame.getId(), left, "left.1", "", null);
			TDXWsAdapter.createInstance(c, frame.getId(), right, "right.1", "", null);
		}
		Map<String, String> p = new HashMap<>();
		// The 3DX job names the item by type, name and revision, not by UID.
		p.put("TYPE", frame.getString("type"));
		p.put("NAME", frame.getString("name"));
		p.put("REVISION", frame.getString("revision"));
		p.put("OBJECT_STRING", "PN-100");
		p.put("USER", "infodba");
		String id = JobRunner.store(Type.OBJECT_3DX, p);
		JobRunner.run(id);
		assertEnded(id, Status.FINISHED, com.caltelix.xci.process.Status.SUCCESS);
		// The Teamcenter revision is found by an item_id equal to the item's name; get throws if
		// the transfer created none.
		ModelObject rev = TcServer.get().all("ItemRevision").stream().filter(r -> frame.getName().equals(r.getValue("item_id"))).findFirst().get();
		assertEquals("Frame", rev.getValue("object_name"));
		// Two children, one for each instance created above.
		assertEquals(2, ((List<?>) rev.getValue("ps_children")).size());

		// a changed title goes again to the revision the first transfer created
		try (TDXWsConnector c = (TDXWsConnector) Connector.get()) {
			// The update passes the cestamp read when the item was created.
			TDXWsAdapter.updateEngItemProperties(c, frame.getId(), frame.getString("cestamp"), Collections.singletonMap("title", "Frame B"));
		}
		// The same parameter map names the same item. rev is the object found after the first run,
		// so the check below shows that the second run changed that revision and did not create a
		// new one.
		id = JobRunner.store(Type.OBJECT_3DX, p);
		JobRunner.run(id);
		assertEnded(id, Status.FINISHED, com.caltelix.xci.process.Status.SUCCESS);
		assertEquals("Frame B", rev.getValue("object_name"));
	}
}
