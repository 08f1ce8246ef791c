/*
 * Runs TSI3DXBatchFileExportTask end to end in a temporary work directory with the TSI3DXBatch
 * script under stubs/batch, then parses its result file with processBatchResultFile into maps
 * keyed by ident. A second test writes result files by hand to check how an object without
 * exported files is treated with and without ignoreError. The script path from standIn is used by
 * other tests too.
 */
package com.caltelix.xci.convertertask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltelix.xci.exceptions.XciException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A file export run as the XCI server runs it on a local installation (task.run in the work directory), with the
 * TSI3DXBatch stand-in of stubs/batch, and its result file read back.
 */
public class TSI3DXBatchFileExportTaskTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Tries the path from the module directory first and falls back to the parent directory, so
	 * the path resolves when tests run from either.
	 */
	public static String standIn() {
		File batch = new File("stubs/batch/TSI3DXBatch");
		return (batch.exists() ? batch : new File("../stubs/batch/TSI3DXBatch")).getAbsolutePath();
	}

	@Test
	public void exportedPartAndDocumentFilesAreFoundByIdent() throws Exception {
		File work = tmp.newFolder("expf");
		TSI3DXBatchFileExportTaskInput input = new TSI3DXBatchFileExportTaskInput();
		// The arrays run in parallel: entries at the same index describe one object, here one part
		// with ident #1 and one document with ident #3, the keys the result maps use.
		input.repTypes = new String[] { "Part" };
		input.repNames = new String[] { "P-1" };
		input.repRevs = new String[] { "A" };
		input.repIds = new String[] { "#1" };
		input.tnrIgnoreError = new Boolean[] { false };
		input.docTypes = new String[] { "Document" };
		input.docNames = new String[] { "Doc-1" };
		input.docRevs = new String[] { "1" };
		input.docIds = new String[] { "#3" };
		// The input file is written under the job name expf into the work directory; the task gets
		// only its file name.
		File inputFile = TSI3DXBatchFileExportTaskInput.createInputFile("expf", work.getAbsolutePath(), input);
		// The server URL uses the reserved .invalid domain, so no real host is reached.
		TSI3DXBatchFileExportTask task = new TSI3DXBatchFileExportTask("expf", work.getAbsolutePath(), inputFile.getName(),
				new TSI3DXBatchFileExportTask.EnoviaFileExportOptions(60, null, null, null, null, false, false, null, null, -1, null,
						null, null, null, null, null, null, null, null, null, null),
				"http://3dx.invalid", "stage", 60, true, "");
		task.setCatStartPath(standIn());
		task.setCatStartEnv("env");
		task.setCatStartDirEnv("");
		task.setUsername("user");
		task.setPassword("secret");
		task.setSecurityContext("ctx");
		List<String> messages = new ArrayList<>();
		// run reports success as true and adds its messages to the list, which the result parsing
		// then reuses.
		assertTrue(task.run(messages));

		Map<String, String> files = new HashMap<>();
		Map<String, TSI3DXBatchFileExportTaskResult.EnoviaFileExportDocumentResult[]> documents = new HashMap<>();
		// The part file is expected as P-1_A.CATPart, name and revision joined by an underscore,
		// and the document's first original file must exist in the work directory.
		TSI3DXBatchFileExportTaskResult.processBatchResultFile("expf", work, files, documents, new HashMap<String, String>(), messages);
		assertEquals("P-1_A.CATPart", files.get("#1"));
		assertEquals("Doc-1", documents.get("#3")[0].name);
		assertTrue(new File(work, documents.get("#3")[0].originalFileNameList.get(0)).isFile());
	}

	@Test
	public void missingExportFailsUnlessItsErrorIsIgnored() throws Exception {
		File work = tmp.newFolder("infos");
		// %s takes the ignoreError value; the object lists no files, so it counts as not exported.
		String result = "<TSI3DX><object id='P-2' version='A' type='Part' ident='#2' ignoreError='%s'/></TSI3DX>";
		Files.write(new File(work, "infos_result.xml").toPath(), String.format(result, "true").getBytes(StandardCharsets.UTF_8));
		// With ignoreError true this call must return normally; any exception fails the test.
		TSI3DXBatchFileExportTaskResult.processBatchResultFile("infos", work, new HashMap<>(), new HashMap<>(), new HashMap<>(), new ArrayList<>());

		Files.write(new File(work, "infos_result.xml").toPath(), String.format(result, "false").getBytes(StandardCharsets.UTF_8));
		// With ignoreError false the same object must throw an XciException naming its id, version
		// and type.
		try {
			TSI3DXBatchFileExportTaskResult.processBatchResultFile("infos", work, new HashMap<>(), new HashMap<>(), new HashMap<>(), new ArrayList<>());
			fail("a missing export without ignoreError must fail");
		} catch (XciException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to export id: [P-2] version [A] type [Part]"));
		}
	}
}
