package com.caltelix.xci.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.communication.cs.SendTaskEndpoint;
import com.caltelix.xci.convertertask.FileConverterTask;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import javax.servlet.MultipartConfigElement;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A task whose work directory the converter server does not share: it lists and downloads the task's files from
 * the XCI server's work folder servlet (XCI_TDS), runs, uploads the results, and its own copy of the work directory
 * is removed by the periodic cleanup (XCI_CS_CLEANUP_INTERVAL, 1 minute in the build). XCI_HOME gives the XCI
 * server's temp dir.
 */
public class ConverterServerRemoteWorkdirTest {
	private Server server;
	private String url;
	private File xciWorkDir;

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port; the actual port is read back below.
		server = new Server(0);
		WebAppContext converterServer = new WebAppContext("src/main/webapp", "/cs");
		// The web app loads classes from the test classpath first, so it shares Settings and the
		// task classes with the test.
		converterServer.setParentLoaderPriority(true);
		ServletContextHandler xciServer = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
		xciServer.setContextPath("/xci");
		ServletHolder tds = xciServer.addServlet(XciDirectoryServlet.class, "/XCI_TDS");
		// Without a multipart config, the container cannot read the uploads of result files.
		tds.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
		server.setHandler(new HandlerList(converterServer, xciServer));
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// Inside the XCI server's temp dir, with a random name so two runs never share a folder.
		xciWorkDir = new File(Settings.admin().getAdministration().getTempDir(), "cs-" + UUID.randomUUID());
		assertTrue(xciWorkDir.mkdirs());
	}

	@After
	public void stop() throws Exception {
		server.stop();
		FileUtils.deleteDirectory(xciWorkDir);
	}

	@Test
	public void taskFilesTravelThroughTheWorkFolderServletAndTheTaskWorkdirIsCleanedUp() throws Exception {
		byte[] content = "a STEP file".getBytes(StandardCharsets.UTF_8);
		Files.write(new File(xciWorkDir, "a.stp").toPath(), content);
		FileConverterTask task = new FileConverterTask(xciWorkDir.getAbsolutePath(),
				new FileConverterTask.FileConverterTaskInOutPair("a.stp", "a.jt"), 60, true, "");
		task.setConversionCommand(ConverterServerServletTest.STANDINS + "/fileconvert");
		// Not shared, so the converter server has to fetch a.stp through the XCI_TDS servlet.
		task.setSharedPersistentDir(false);
		task.setCleanupWorkdir(true);
		task.setTdsUrl(url + "/xci");

		new SendTaskEndpoint(url + "/cs").sendTask(task, new ArrayList<>());

		// the converted file came back, the downloaded input was a copy
		assertArrayEquals(content, Files.readAllBytes(new File(xciWorkDir, "a.jt").toPath()));
		// XCI_CS_HOME must be set in the environment, and its workdir must hold no other task
		// folder, or the length check fails.
		File csWorkDir = new File(System.getenv("XCI_CS_HOME"), "workdir");
		String[] taskDirs = csWorkDir.list();
		assertTrue(taskDirs != null && taskDirs.length == 1);
		File taskDir = new File(csWorkDir, taskDirs[0]);
		assertTrue(new File(taskDir, "a.stp").isFile());

		// removed by the cleanup, which runs every minute after a first minute
		for (int i = 0; i < 150 && taskDir.exists(); i++) {
			Thread.sleep(1000);
		}
		// The loop above polls up to 150 times, one second apart; this covers the first minute,
		// one interval and a margin.
		assertFalse("task work directory still there: " + taskDir, taskDir.exists());
	}
}
