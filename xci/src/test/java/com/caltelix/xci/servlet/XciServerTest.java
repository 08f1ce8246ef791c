/*
 * Starts the web application once through XciWebApp.url and checks its pages over HTTP. With no
 * usable licence, the licence monitor reports the refusal and the web login refuses, so tests that
 * need a session use XciWebApp.loggedInCookie. One test writes a queued job row straight into the
 * job table and finds it on the job search page. Another turns the job servlet feature off and
 * restores it in finally.
 */
package com.caltelix.xci.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.xciDB1.table.Job;
import com.caltelix.xci.jobs.Status;
import com.caltelix.xci.jobs.Type;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Features;

import java.util.Date;
import java.util.UUID;

import org.junit.BeforeClass;
import org.junit.Test;

/** The web application as it runs: start, web login and logout, and the pages behind the login. */
public class XciServerTest {

	@BeforeClass
	public static void start() throws Exception {
		// The first call starts the embedded server; every later call returns the same url.
		XciWebApp.url();
	}

	@Test
	public void startLogsTheRefusedLicence() {
		assertFalse(LicenseMonitor.get().isServerLicenseValid());
		// The last error text is the assertion message and must mention licman.
		assertTrue(LicenseMonitor.get().getLastErrorServerLicenseCheck(), LicenseMonitor.get().getLastErrorServerLicenseCheck().contains("licman"));
	}

	@Test
	public void webLoginIsRefusedWithoutLicence() throws Exception {
		// POST with a password and no cookie. The refusal comes back as a 200 page carrying the
		// message, not as an error status.
		XciWebApp.Answer answer = XciWebApp.request("/Auth", null, "application/x-www-form-urlencoded", "password=admin");
		assertEquals(200, answer.status());
		assertTrue(answer.body(), answer.body().contains("Could not allocate a usable XCI license!"));
	}

	@Test
	public void pagesSendToTheLoginWithoutSession() throws Exception {
		// Redirects are not followed, so the 302 and its Location header are seen as sent.
		XciWebApp.Answer answer = XciWebApp.request("/Process", null, null, null);
		assertEquals(302, answer.status());
		assertTrue(answer.location(), answer.location().endsWith("/xci/Auth"));
	}

	@Test
	public void statusPagesAnswer() throws Exception {
		String cookie = XciWebApp.loggedInCookie();
		XciWebApp.assertPage(XciWebApp.request("/", cookie, null, null), "Info");
		XciWebApp.assertPage(XciWebApp.request("/Monitor", cookie, null, null), "Monitor");
		XciWebApp.assertPage(XciWebApp.request("/Config", cookie, null, null), "Configuration");
		XciWebApp.Answer license = XciWebApp.request("/License", cookie, null, null);
		XciWebApp.assertPage(license, "License Info");
		// The licence page renders even though its licence query fails.
		assertTrue(license.body(), license.body().contains("Failed to query license information"));
	}

	@Test
	public void processAndJobPagesAnswer() throws Exception {
		String cookie = XciWebApp.loggedInCookie();
		// user=nobody matches no process, so the page shows its empty-result text.
		XciWebApp.Answer process = XciWebApp.request("/Process?user=nobody", cookie, null, null);
		XciWebApp.assertPage(process, "Process");
		assertTrue(process.body(), process.body().contains("No process found for search criteria!"));
		XciWebApp.assertPage(XciWebApp.request("/Job", cookie, null, null), "Job");
		// The current feature is kept for finally; while a disabled one is in place the job page
		// answers 403.
		Features.JobServlet on = Settings.general().getFeatures().getJobServlet();
		Features.JobServlet off = new Features.JobServlet();
		off.setEnabled(false);
		Settings.general().getFeatures().setJobServlet(off);
		try {
			assertEquals(403, XciWebApp.request("/Job", cookie, null, null).status());
		} finally {
			Settings.general().getFeatures().setJobServlet(on);
		}
	}

	@Test
	public void jobSearchForQueuedJobsListsThem() throws Exception {
		// A job row with a random id, type OBJECT_PDM and status QUEUED, persisted directly. The
		// context is released in finally even if persist throws.
		Job.JobData job = new Job.JobData(UUID.randomUUID().toString());
		job.type = Type.OBJECT_PDM.getValue();
		job.status = Status.QUEUED.getValue();
		job.creationTime = new Date();
		job.modificationTime = job.creationTime;
		job.description = "queued job";
		try {
			DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getJob().persist(new Job.JobData[] { job });
		} finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
		// OBJECT_PDM and QUEUED select the type and status filters, and the row's id must appear
		// in an openJobInfo call of the result list.
		XciWebApp.Answer page = XciWebApp.request("/Job?buttonpressed=true&OBJECT_PDM=on&QUEUED=on", XciWebApp.loggedInCookie(), null, null);
		XciWebApp.assertPage(page, "Job");
		assertTrue(page.body(), page.body().contains("openJobInfo('" + job.id + "')"));
	}

	@Test
	public void listProcessingPageAnswers() throws Exception {
		XciWebApp.Answer list = XciWebApp.request("/ListProcessing", XciWebApp.loggedInCookie(), null, null);
		XciWebApp.assertPage(list, "List");
		// The exact text requires both list directions to be enabled.
		assertTrue(list.body(), list.body().contains("LIST_SETTINGS = {isListToPdmEnabled: true,isListTo3dxEnabled: true}"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		String cookie = XciWebApp.loggedInCookie();
		XciWebApp.Answer logout = XciWebApp.request("/Logout", cookie, null, null);
		assertEquals(302, logout.status());
		assertTrue(logout.location(), logout.location().endsWith("/xci/Auth"));
		// The same cookie no longer passes: /Info redirects after the logout.
		assertEquals(302, XciWebApp.request("/Info", cookie, null, null).status());
	}
}
