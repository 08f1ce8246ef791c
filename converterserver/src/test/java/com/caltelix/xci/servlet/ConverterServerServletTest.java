/*
 * Starts the converter web application once for all tests on a free local port and drives it
 * through the client classes the XCI server uses, plus one raw HTTP request. The tests cover the
 * alive check, two folder export runs whose result file is read back from the shared work
 * directory, a failing file conversion whose error text comes back in the exception, and a request
 * body that is not JSON.
 */
package com.caltelix.xci.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltelix.xci.communication.cs.CSUtil;
import com.caltelix.xci.communication.cs.SendTaskEndpoint;
import com.caltelix.xci.convertertask.FileConverterTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The converter server as web.xml sets it up (XCI_CS_HOME from the environment), called through the XCI server's
 * own clients; the tasks run the batch stand-ins of stubs/batch.
 */
public class ConverterServerServletTest {
	/**
	 * Resolved against the working directory, so the batch scripts are only found when the tests
	 * run from a directory whose parent holds stubs/batch.
	 */
	static final String STANDINS = new File("../stubs/batch").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private static Server server;
	static String url;

	/**
	 * One server serves every test, so no test may rely on state another left in it. Port 0 lets
	 * the system pick a free port, which is read back from the connector into url.
	 */
	@BeforeClass
	public static void start() throws Exception {
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		// Parent-first loading makes the web application use the test's classpath, so the task
		// classes the client sends and those the servlet loads are the same.
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void aliveCheckAnswers() {
		assertTrue(CSUtil.isCsHostAlive(url));
		// A path with no servlet behind it must count as not alive.
		assertFalse(CSUtil.isCsHostAlive(url + "/nothing-here"));
	}

	@Test
	public void folderExportTaskRunsTheBatchAndItsResultIsRead() throws Exception {
		File work = tmp.newFolder("export");
		File input = TSI3DXBatchFolderExportTaskInput.createInputFile(work.getAbsolutePath(), "Folder-1", "Workspace", false);
		TSI3DXBatchFolderExportTask task = new TSI3DXBatchFolderExportTask(work.getAbsolutePath(), input.getName(),
				"http://3dx.invalid", "stage", 60, true, "");
		task.setCatStartPath(STANDINS + "/TSI3DXBatch");
		task.setCatStartEnv("env");
		task.setCatStartDirEnv("");
		task.setLoginTicket("ticket");
		// the XCI server and the converter server share the work directory
		task.setSharedPersistentDir(true);
		task.setTdsUrl("http://localhost:1");

		new SendTaskEndpoint(url).sendTask(task, new ArrayList<>());

		TSI3DXBatchFolderExportTaskResult result = new TSI3DXBatchFolderExportTaskResult();
		// Reads the result file the batch wrote into work; this works only because the server
		// shares the directory.
		TSI3DXBatchFolderExportTaskResult.processBatchResultFile(work, result, false);
		assertEquals("Folder-1", result.rootFolder.folderName);
		assertEquals("Workspace", result.rootFolder.folderType);
	}

	@Test
	public void folderExportTaskWithoutDirEnvAndTaskkillCommandRuns() throws Exception {
		File work = tmp.newFolder("export");
		File input = TSI3DXBatchFolderExportTaskInput.createInputFile(work.getAbsolutePath(), "Folder-1", "Workspace", false);
		// Unlike the previous test, this passes false and null as the last two constructor
		// arguments and never sets the dir env, yet must still complete.
		TSI3DXBatchFolderExportTask task = new TSI3DXBatchFolderExportTask(work.getAbsolutePath(), input.getName(),
				"http://3dx.invalid", "stage", 60, false, null);
		task.setCatStartPath(STANDINS + "/TSI3DXBatch");
		task.setCatStartEnv("env");
		task.setLoginTicket("ticket");
		task.setSharedPersistentDir(true);
		task.setTdsUrl("http://localhost:1");

		new SendTaskEndpoint(url).sendTask(task, new ArrayList<>());

		TSI3DXBatchFolderExportTaskResult result = new TSI3DXBatchFolderExportTaskResult();
		TSI3DXBatchFolderExportTaskResult.processBatchResultFile(work, result, false);
		assertEquals("Folder-1", result.rootFolder.folderName);
	}

	@Test
	public void failedTaskIsAnsweredWithItsReason() throws Exception {
		// A non-ASCII letter in the file names checks that the error text comes back unchanged.
		// The file is never created, so the conversion must fail.
		FileConverterTask task = new FileConverterTask(tmp.getRoot().getAbsolutePath(),
				new FileConverterTask.FileConverterTaskInOutPair("Bauteil-\u00e4.stp", "Bauteil-\u00e4.jt"), 60, true, "");
		task.setConversionCommand(STANDINS + "/fileconvert");
		task.setSharedPersistentDir(true);
		task.setTdsUrl("http://localhost:1");
		try {
			new SendTaskEndpoint(url).sendTask(task, new ArrayList<>());
			fail("a conversion without its input file must fail");
		} catch (XciException e) {
			// endsWith is used because the client puts its own text before the server's status and
			// message.
			assertTrue(e.getMessage(), e.getMessage().endsWith("failed 500: Task fileConversion failed: Input file Bauteil-\u00e4.stp for file conversion does not exist"));
		}
	}

	@Test
	public void badTaskBodyIsAnsweredWithTheServletsError() throws Exception {
		// Posts straight to the servlet, bypassing the client, so that the body can be something
		// other than JSON.
		HttpURLConnection connection = (HttpURLConnection) new URL(url + "/XCIRequest?requestType=task").openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-type", "application/json; charset=utf-8");
		try (OutputStream os = connection.getOutputStream()) {
			os.write("no json".getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(500, connection.getResponseCode());
		// With status 500 the JSON body comes from the error stream, since getInputStream throws
		// for error codes.
		JSONObject body = new JSONObject(new JSONTokener(connection.getErrorStream()));
		assertEquals("Invalid request body for task on Converter Servlet!", body.getString("message"));
	}
}
