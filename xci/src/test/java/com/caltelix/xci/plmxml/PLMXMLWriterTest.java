/*
 * Copies the nx-parent-catia-child XPDMXML resource to a temporary file, reads it, writes the
 * PLMXML for product P1 and checks the written text. P1 must be there and the instance I1 must be
 * absent.
 */
package com.caltelix.xci.plmxml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The PLMXML written for NX preprocessing from an XPDMXML structure.
 */
public class PLMXMLWriterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void instanceOfNonNxChildUnderNxParentIsLeftOut() throws Exception {
		File file = tmp.newFile("metadata.xml");
		// Copied into the temporary folder, which JUnit deletes after the test, because read takes
		// a File.
		Files.copy(Paths.get(getClass().getResource("/xpdm/nx-parent-catia-child.xml").toURI()), file.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		XpdmXml xml = new XpdmXmlReader().read(file);
		File plmxml = new File(tmp.getRoot(), "out.plmxml");

		// No extra entries are given in the last argument.
		new PLMXMLWriter().write(xml, xml.get(Product.class, "P1"), plmxml.toPath(), Collections.emptyMap());

		String written = new String(Files.readAllBytes(plmxml.toPath()), "UTF-8");
		assertTrue(written, written.contains("id=\"P1\""));
		// I1 must not occur anywhere in the output, not only as an id.
		assertFalse(written, written.contains("I1"));
	}
}
