/*
 * Stores job rows through JobRunner with a parameter map naming an object no server holds, runs
 * them, and checks the job status and the process record each one leaves. The class setup turns
 * all features on, starts the 3DX server and sets the retry delay to zero, so a failing job ends
 * in ERROR on its first run. Teardown restores the delay and the features and stops the server.
 * Tests that change a shared setting (retry delay, SendTo3DX feature, refresh interval) put it
 * back in a finally block, because the settings objects are shared by every test in the JVM.
 */
package com.caltelix.xci.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.general.Features;
import com.teamcenter.soa.client.model.ModelObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.tdx.TdxServer;

/**
 * The jobs as the job receiver hands them on from their job row (behind the licence check), with
 * the Teamcenter and 3DEXPERIENCE stand-ins: what each type makes of an object that does not
 * exist, and the rules of status, retry, abort and cancel they all rest on.
 */
public class JobsTest {

	private static TdxServer tdx;
	/**
	 * The Features object enableAllFeatures returned; tearDown hands it back to the general
	 * settings.
	 */
	private static Features features;
	/**
	 * Retry delay found in the admin settings before setUp set it to zero; tearDown restores it.
	 */
	private static Long retrySeconds;
	/**
	 * Admin settings object read once and changed in place by setUp and by several tests.
	 */
	private static Administration admin;

	@BeforeClass
	public static void setUp() throws Exception {
		// enabled before the settings are joined on their first use (in startTdx), so the join sees them
		features = JobRunner.enableAllFeatures();
		tdx = JobRunner.startTdx();
		admin = Settings.admin().getAdministration();
		retrySeconds = admin.getJobRetrySeconds();
		// With zero seconds the tests expect a failed job to end in ERROR at once rather than wait
		// in WAITING_ERROR for a retry.
		admin.setJobRetrySeconds(0L);
	}

	@AfterClass
	public static void tearDown() {
		// The retry delay and the features go back before the server stops, so the shared settings
		// are restored even if stop throws.
		admin.setJobRetrySeconds(retrySeconds);
		Settings.general().setFeatures(features);
		tdx.stop();
	}

	/**
	 * A new HashMap is built on each call, so a test may replace an entry, as the configuration
	 * and cancel tests do with UID, without touching other tests. Each value is one no server
	 * knows, and the message checks below look for these values.
	 */
	private static Map<String, String> unknownObject() {
		Map<String, String> p = new HashMap<>();
		p.put("UID", "no-such-uid");
		p.put("TYPE", "VPMReference");
		p.put("NAME", "no-such-name");
		p.put("REVISION", "A");
		p.put("LIST_INFO_ID", "no-such-list");
		p.put("OBJECT_STRING", "no-such-object");
		p.put("USER", "infodba");
		return p;
	}

	@Test
	public void everyJobTypeEndsInErrorOnAnUnknownObject() {
		Map<Type, String> messages = new LinkedHashMap<>();
		// UNDEF is skipped; every other constant of Type gets its own job row and run.
		for (Type type : Type.values()) {
			if (type == Type.UNDEF) {
				continue;
			}
			String id = JobRunner.store(type, unknownObject());
			Job.JobData job = JobRunner.run(id);
			ProcessInfo.ProcessData process = JobRunner.process(id);
			// the update of 3DEXPERIENCE attributes only warns of a part it has no 3DEXPERIENCE object for
			boolean update = type == Type.UPDATE_IN_3DX;
			assertEquals(type.name(), Integer.valueOf((update ? Status.FINISHED : Status.ERROR).getValue()), job.status);
			assertEquals(type.name(), Integer.valueOf((update ? com.caltelix.xci.process.Status.WARNING
					: com.caltelix.xci.process.Status.FAILED).getValue()), process.status);
			// The UPDATE_IN_3DX message is kept as it is; all other messages are trimmed before
			// the contains checks below.
			messages.put(type, update ? process.errorMsg : process.errorMsg.trim());
		}
		// Only five types have their message text checked; the remaining types are held only to
		// the status assertions in the loop.
		assertTrue(messages.get(Type.OBJECT_PDM).contains("cannot get PDM Oject for UID: [no-such-uid]"));
		assertTrue(messages.get(Type.PARALLEL_OBJECT_PDM).contains("with obid [no-such-uid] not found"));
		assertTrue(messages.get(Type.STRUCTURE_COMPARE_PDM).contains("Failed to get Model Object for [no-such-uid]"));
		assertTrue(messages.get(Type.LIST_PDM).contains("no-such-list"));
		assertTrue(messages.get(Type.LIST_3DX).contains("no-such-list"));
	}

	@Test
	public void aConfigurationModelOf3DXIsFound() throws Exception {
		Map<String, String> p = unknownObject();
		try (TDXWsConnector c = (TDXWsConnector) Connector.get()) {
			// The first element of the returned array becomes the job's UID; the other keys stay
			// as unknownObject set them.
			p.put("UID", c.createModelAndModelVersion("Bike", "Bike", "V1")[0]);
		}
		String id = JobRunner.store(Type.CONFIGURATION_3DX, p);
		JobRunner.run(id);
		// the model is found and exported; its import into Teamcenter then wants settings not given here
		assertTrue(JobRunner.process(id).errorMsg, JobRunner.process(id).errorMsg.contains("Bike_ConfigurationExport.xml"));
	}

	@Test
	public void aFailedJobWaitsForItsRetryAndFailsForGoodTheSecondTime() throws Exception {
		// With a one second delay the first run leaves the job RUNNING. The two second sleep lets
		// the delay pass, so the manager reports WAITING_ERROR, and the second run then ends it in
		// ERROR.
		admin.setJobRetrySeconds(1L);
		try {
			String id = JobRunner.store(Type.OBJECT_PDM, unknownObject());
			assertEquals(Integer.valueOf(Status.RUNNING.getValue()), JobRunner.run(id).status);
			Thread.sleep(2000);
			assertEquals(Integer.valueOf(Status.WAITING_ERROR.getValue()), JobManager.get().getJobData(id).status);
			assertEquals(Integer.valueOf(Status.ERROR.getValue()), JobRunner.run(id).status);
		} finally {
			// Back to the class-wide zero even when an assertion fails, so later tests still end
			// at their first failure.
			admin.setJobRetrySeconds(0L);
		}
	}

	@Test
	public void anAbortedJobIsNotRun() {
		String id = JobRunner.store(Type.OBJECT_PDM, unknownObject());
		// Aborted before any run; the run keeps ABORTED and the test expects no process record,
		// which shows the job never started.
		JobManager.get().updateJob(id, Status.ABORTED);
		assertEquals(Integer.valueOf(Status.ABORTED.getValue()), JobRunner.run(id).status);
		assertNull(JobRunner.process(id));
	}

	@Test
	public void removingAJobThatIsGoneStillRemovesTheOthers() {
		String id = JobRunner.store(Type.OBJECT_PDM, unknownObject());
		// The unknown id comes first, yet the count is 1, the stored job. The missing id does not
		// stop the removal of the id after it.
		assertEquals(1, JobManager.get().removeJobs(new String[] { "no-such-job", id }));
		assertNull(JobManager.get().getJobData(id));
	}

	@Test
	public void aCancelledJobStopsAtItsNextCheck() throws Exception {
		// Unlike unknownObject, the UID names an existing revision, so the stop message rather
		// than a failed lookup is what the process error must show.
		ModelObject rev = JobRunner.tcRevision("CAN-1", "Cancelled");
		Map<String, String> p = unknownObject();
		p.put("UID", rev.getUid());
		String id = JobRunner.store(Type.OBJECT_PDM, p);
		// The handler is built straight from the job row and run on this thread, so the cancel is
		// in place before run starts.
		JobHandler handler = JobHandler.fromJobData(JobManager.get().getJobData(id));
		assertTrue(handler.cancelJob());
		handler.run();
		assertEquals(Integer.valueOf(Status.ERROR.getValue()), JobManager.get().getJobData(id).status);
		assertEquals("Job " + id + " stopped by request!", JobRunner.process(id).errorMsg);
		// After the handler has ended, the receiver's cancelJob for the same id returns false.
		assertFalse(JobReceiver.get().cancelJob(id));
	}

	@Test
	public void aDisabledFeatureRefusesTheTransfer() throws Exception {
		// A new SendTo3DX with enabled false replaces the feature in the shared general settings;
		// enableAllFeatures in finally turns it back on for the other tests.
		Features.SendTo3DX off = new Features.SendTo3DX();
		off.setEnabled(false);
		Settings.general().getFeatures().setSendTo3DX(off);
		try {
			String id = JobRunner.store(Type.OBJECT_PDM, unknownObject());
			assertEquals(Integer.valueOf(Status.ERROR.getValue()), JobRunner.run(id).status);
			assertEquals("Transfer from PDM to 3DEXPERIENCE is disabled!", JobRunner.process(id).errorMsg);
		} finally {
			JobRunner.enableAllFeatures();
		}
	}

	@Test
	public void theReceiverHandsAWaitingJobToItsHandler() throws Exception {
		// The old interval is kept for the finally block, and a short one is set so the listen
		// loop picks up the job row quickly.
		Long interval = admin.getJobDatabaseRefreshInterval();
		admin.setJobDatabaseRefreshInterval(100L);
		// listen runs on its own thread. The loop below checks the row up to 100 times, 100 ms
		// apart (about ten seconds), and stops early once the status is ERROR.
		Thread polling = new Thread(JobReceiver.get()::listen);
		try {
			String id = JobRunner.store(Type.STRUCTURE_COMPARE_PDM, unknownObject());
			polling.start();
			for (int i = 0; i < 100 && JobManager.get().getJobData(id).status != Status.ERROR.getValue(); i++) {
				Thread.sleep(100);
			}
			assertEquals(Integer.valueOf(Status.ERROR.getValue()), JobManager.get().getJobData(id).status);
			assertTrue(JobRunner.process(id).errorMsg.contains("no-such-uid"));
		} finally {
			// interrupt asks the listener to stop, and join waits at most five seconds for it
			// before the interval is restored.
			polling.interrupt();
			polling.join(5000);
			admin.setJobDatabaseRefreshInterval(interval);
		}
	}
}
