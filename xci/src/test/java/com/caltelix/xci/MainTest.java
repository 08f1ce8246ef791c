/*
 * Calls Main.main in the same JVM with different arguments and checks what it leaves behind: the
 * help text on System.out, a running process row turned interrupted and failed, settings read with
 * -c, and an Encryptor round trip with a key file in the home directory. Tests that touch the
 * global Settings or the DBServiceConnection singleton restore or release them in finally.
 */
package com.caltelix.xci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.xciDB1.table.ProcessInfo;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.settings.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

/** The command line's jobs on a copy of the sample XCI_HOME. */
public class MainTest {

	@Test
	public void helpPrintsVersionAndUsage() {
		// System.out is swapped for a buffer and restored in finally even if main throws, so later
		// output goes to the console again.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			Main.main(new String[] { "-h" });
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		// Only the text up to the parenthesis after the version is fixed.
		assertTrue(printed, printed.contains("XCI (XCI server) [" + new ProgramVersion().getVersion() + "("));
		assertTrue(printed, printed.contains("3DEXPERIENCE (3DEXPERIENCE 2024x)"));
		assertTrue(printed, printed.contains("usage: XCI [-c <CONFIG_FILE>] [-h | -e <PASSWORD> ]"));
	}

	@Test
	public void startSetsRunningProcessesInterruptedAndFailed() {
		ProcessInfo processes = DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getProcessInfo();
		Long id;
		try {
			// The row is stored as running before main starts, and the context is released in
			// finally.
			id = processes.startNewProcess(Activity.RUNNING.getValue(), Status.RUNNING.getValue(), "import", "user", null, null);
		} finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}

		// With no arguments main does a normal start, which is expected to mark that row
		// INTERRUPTED, FAILED and ended.
		Main.main(new String[0]);

		try {
			processes = DBServiceConnection.getInstance().getServiceTransactionContext().getAdapter().getProcessInfo();
			ProcessInfo.ProcessData process = processes.get(id)[0];
			assertEquals(Integer.valueOf(Activity.INTERRUPTED.getValue()), process.activity);
			assertEquals(Integer.valueOf(Status.FAILED.getValue()), process.status);
			assertNotNull(process.endDate);
		} finally {
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
	}

	@Test
	public void configOptionReadsTheNamedSettingsFile() throws Exception {
		File named = File.createTempFile("XCISettings", ".xml");
		named.deleteOnExit();
		String sample = Files.readString(new File(Settings.getHomeDirectory(), "XCISettings.xml").toPath());
		Files.writeString(named.toPath(), sample.replace("<ProjectName>Default</ProjectName>", "<ProjectName>Named</ProjectName>"));
		try {
			Main.main(new String[] { "-c", named.getAbsolutePath() });
			assertEquals("Named", Settings.general().getConversion().getProjects().getDefaultProject().getProjectName());
		} finally {
			// Puts the home directory's settings back so later tests do not see the Named project.
			Settings.setSettings(Settings.readAdapterSettings());
		}
	}

	@Test
	public void encryptedPasswordDecryptsWithTheSameKeyFile() throws Exception {
		// the encryptor as -e sets it up (key file XCI_HOME/passwordKey), then as the logins read it back
		String keyfile = FileUtil.makePath(Settings.getHomeDirectory(), new String[] { "passwordKey" });
		// A key file that already exists is reused, not replaced.
		Encryptor encryptor = new Encryptor();
		encryptor.setAlgo("DESede");
		encryptor.setEncryptionKeyFile(keyfile);
		if (!new File(keyfile).exists()) {
			encryptor.createKey();
		}
		String encrypted = encryptor.encrypt("s3cret");
		assertNotEquals("s3cret", encrypted);
		assertEquals("s3cret", Encryptor.decrypt(encrypted, "DESede", keyfile));
	}
}
