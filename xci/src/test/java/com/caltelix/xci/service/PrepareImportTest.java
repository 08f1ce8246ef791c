/*
 * Runs PrepareImport on a metadata file with one representation and two drawings. The target names
 * of the first two, R1_body.CATPart and R2_sheet.CATDrawing, already exist in the folder, while
 * the third drawing's target is free. The test expects the blocked files to keep their original
 * names in the written metadata and only the free one to be renamed.
 */
package com.caltelix.xci.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The import preparation on a metadata file whose representation and drawing files cannot be moved
 * to the names the PDM file naming gives them, since files of those names are already there.
 */
public class PrepareImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filesThatCannotBeMovedKeepTheirNamesInTheMetadata() throws Exception {
		File metadata = tmp.newFile("metadata.xml");
		Files.writeString(metadata.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<XPDMXML xmlns=\"http://www.3ds.com/xsd/XPDMXML\" schemaVersion=\"2\">\n<ProductStructure>\n"
				+ "<Rep3D id=\"R1\"><ID>R1</ID><RevisionName>body</RevisionName><FileRef>F1</FileRef></Rep3D>\n"
				+ "<Drawing id=\"R2\"><ID>R2</ID><RevisionName>sheet</RevisionName><FileRef>F2</FileRef></Drawing>\n"
				+ "<Drawing id=\"R3\"><ID>R3</ID><RevisionName>moved</RevisionName><FileRef>F3</FileRef></Drawing>\n"
				+ "</ProductStructure>\n"
				+ "<File id=\"F1\"><Name>source.CATPart</Name><Location>source.CATPart</Location><Format>CATPart</Format></File>\n"
				+ "<File id=\"F2\"><Name>sheet.CATDrawing</Name><Location>sheet.CATDrawing</Location><Format>CATDrawing</Format></File>\n"
				+ "<File id=\"F3\"><Name>moved.CATDrawing</Name><Location>moved.CATDrawing</Location><Format>CATDrawing</Format></File>\n"
				+ "</XPDMXML>\n");
		// Each file holds its own name as content; the target name is ID, underscore, RevisionName
		// and the format's extension, so R3_moved.CATDrawing is the only target not created here.
		for (String name : new String[] { "source.CATPart", "R1_body.CATPart", "sheet.CATDrawing", "R2_sheet.CATDrawing", "moved.CATDrawing" }) {
			Files.writeString(tmp.newFile(name).toPath(), name);
		}
		PrepareImport.ServiceParameters params = new PrepareImport.ServiceParameters();
		params.metadataFullPath = metadata.getAbsolutePath();
		params.entryPoint = "prepare-test";
		params.isForce = true;
		// doPrepareImport writes the metadata back to the same file, which is read again below.
		new PrepareImport(params).doPrepareImport();
		String written = Files.readString(metadata.toPath());
		// the third drawing is moved, so the metadata is written
		assertTrue(written, written.contains("R3_moved.CATDrawing") && written.contains("source.CATPart") && written.contains("sheet.CATDrawing"));
		// Neither blocked target name may appear, so no reference points at a file that was not
		// moved.
		assertFalse(written, written.contains("R1_body") || written.contains("R2_sheet"));
	}
}
