/*
 * Writes a small settings file and runs SplitXML.main with the input, the two schemas from the
 * classpath and the two output paths, in that order. XPath then checks where each element went.
 * Projects under Conversion stays in the general file, while TempDir moves under Administration
 * and the Aras server URL under Aras in the admin file. Neither output keeps elements that belong
 * to the other.
 */
package com.caltelix.xci.split;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * One settings file split into a general and an admin file by the element names of the two
 * settings schemas that ship with the program.
 */
public class SplitXMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * new File(URI) needs a file: URI, so the schemas must be on the classpath as plain files.
	 */
	private static String schema(String name) throws Exception {
		return new File(SplitXMLTest.class.getResource("/com/caltelix/xci/settings/schema/" + name).toURI()).getPath();
	}

	/**
	 * Parses the file on each call and returns the XPath result as a string, so a count comes back
	 * as "0".
	 */
	private static String xpath(File file, String expression) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		return XPathFactory.newInstance().newXPath().evaluate(expression, doc);
	}

	@Test
	public void settingsFileIsSplitIntoGeneralAndAdminFile() throws Exception {
		File in = tmp.newFile("XCISettings_backup.xml");
		Files.writeString(in.toPath(), "<XCISettings>"
				+ "<Conversion><Projects><DefaultProject name=\"Default\"/></Projects><TempDir>/tmp/xci</TempDir></Conversion>"
				+ "<Aras><Server><Url>http://localhost/aras</Url></Server></Aras>"
				+ "</XCISettings>");
		File general = new File(tmp.getRoot(), "XCISettings.xml");
		File admin = new File(tmp.getRoot(), "XCIAdminSettings.xml");

		SplitXML.main(new String[] { in.getPath(), schema("XCISettings.xsd"), schema("XCIAdminSettings.xsd"),
				general.getPath(), admin.getPath() });

		assertEquals("Default", xpath(general, "/XCISettings/Conversion/Projects/DefaultProject/@name"));
		// The sum is "0" only if neither TempDir nor Server is left anywhere in the general file.
		assertEquals("0", xpath(general, "count(//TempDir) + count(//Server)"));
		assertEquals("/tmp/xci", xpath(admin, "/XCIAdminSettings/Administration/TempDir"));
		assertEquals("http://localhost/aras", xpath(admin, "/XCIAdminSettings/Aras/Server/Url"));
		assertEquals("0", xpath(admin, "count(//Projects) + count(//Conversion)"));
	}
}
