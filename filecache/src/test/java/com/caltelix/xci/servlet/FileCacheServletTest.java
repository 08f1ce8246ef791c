/*
 * Runs the file cache web application on a free local port before each test and stops it after,
 * driving it only through FileCacheUtil. The tests store, search, fetch, check and remove entries
 * keyed by five strings, and one test restarts the server to show that stored files outlive it.
 */
package com.caltelix.xci.servlet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltelix.xci.commons.FileCacheUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file cache server as web.xml sets it up, through the XCI server's own client FileCacheUtil. */
public class FileCacheServletTest {
	/**
	 * The same modification time goes into every key, so store, lookup and removal always name the
	 * same entry.
	 */
	private static final String MODIFIED = "2026-01-02T03:04:05.000Z";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Server server;
	private String url;

	/**
	 * Setup runs per test rather than per class, so a test can call stop and start itself; each
	 * start takes a new free port and resets url.
	 */
	@Before
	public void start() throws Exception {
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/");
		context.setParentLoaderPriority(true);
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	private File file(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void storedFilesComeBackAfterRestart() throws Exception {
		// The non-ASCII letter checks that content bytes come back unchanged.
		File a = file("a.CATPart", "first part \u00e4");
		File b = file("b.CATDrawing", "second");
		FileCacheUtil.storeFileInXCI_FC(url, "Part", "P-1", "A", MODIFIED, "CATPart", a.getAbsolutePath(), a.getName());
		FileCacheUtil.storeFileInXCI_FC(url, "Drawing", "D-1", "B", MODIFIED, "CATDrawing", b.getAbsolutePath(), b.getName());

		// Uses wildcards in all four key fields with a limit of 10; only the Part entry matches,
		// so the type alone filters out the drawing.
		List<Map<String, String>> parts = FileCacheUtil.searchFileInXCI_FC(url, "Part", "*", "*", "*", "*", 10);
		assertEquals(1, parts.size());
		assertEquals("P-1", parts.get(0).get("objectId"));

		// The restart drops the running server, so the fetches below show that the entries are
		// kept outside it.
		stop();
		start();
		File out = tmp.newFolder("out");
		for (File f : new File[] { a, b }) {
			// Rebuilds each file's key from whether it is a or b.
			String type = f == a ? "Part" : "Drawing";
			String got = FileCacheUtil.getFileFromXCI_FC(url, type, f == a ? "P-1" : "D-1", f == a ? "A" : "B", MODIFIED,
					f == a ? "CATPart" : "CATDrawing", out.getAbsolutePath());
			assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(got).toPath()));
		}
	}

	@Test
	public void missingKeyIsNotFound() throws Exception {
		assertFalse(FileCacheUtil.doesFileExistInXCI_FC(url, "Part", "nope", "A", MODIFIED, "CATPart"));
		try {
			FileCacheUtil.getFileFromXCI_FC(url, "Part", "nope", "A", MODIFIED, "CATPart", tmp.getRoot().getAbsolutePath());
			fail("a missing key must not download");
		} catch (Exception e) {
			// Any exception type is accepted; only its message is checked.
			assertTrue(e.getMessage(), e.getMessage().contains("not found in cache"));
		}
	}

	@Test
	public void removedEntryIsGone() throws Exception {
		File a = file("c.CATPart", "x");
		FileCacheUtil.storeFileInXCI_FC(url, "Part", "P-2", "A", MODIFIED, "CATPart", a.getAbsolutePath(), a.getName());
		assertTrue(FileCacheUtil.removeEntryInXCI_FC(url, "Part", "P-2", "A", MODIFIED, "CATPart"));
		assertFalse(FileCacheUtil.doesFileExistInXCI_FC(url, "Part", "P-2", "A", MODIFIED, "CATPart"));
	}
}
