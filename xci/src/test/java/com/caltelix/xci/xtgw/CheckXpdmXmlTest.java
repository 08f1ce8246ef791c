/*
 * Copies the resource /xpdm/invalid-names.xml into a temporary metadata.xml, reads it with
 * XpdmXmlReader and runs CheckXpdmXml.checkXPDMXMLFile with a fresh PdmExportValidationObject,
 * then reads the error and warning summary. Tests configure PdmExportValidation on the shared
 * general Conversion settings, and resetValidation sets it back to null after each test, so a
 * later test does not inherit a replacement rule or an attribute check.
 */
package com.caltelix.xci.xtgw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.PdmAttributeCheck;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The check of an XPDMXML file before a PDM export, on a file whose part name holds a character
 * 3DEXPERIENCE does not take.
 */
public class CheckXpdmXmlTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This is the shared settings object, not a copy, which is why each change to it has to be
	 * undone after the test.
	 */
	private final Conversion conversion = Settings.general().getConversion();

	@After
	public void resetValidation() {
		conversion.setPdmExportValidation(null);
	}

	private PdmExportValidationObject check(File file) throws Exception {
		return check(file, new XpdmXmlReader().read(file));
	}

	/**
	 * This overload takes an XpdmXml that may differ from the file, so a test can change the model
	 * in memory before the check.
	 */
	private PdmExportValidationObject check(File file, XpdmXml xml) throws Exception {
		PdmExportValidationObject validation = new PdmExportValidationObject(Settings.general(), null);
		// The operation context carries operation id 1; a new PdmObjectManager is used for each
		// check.
		new CheckXpdmXml().checkXPDMXMLFile(new OperationContext(null, new Operation.OperationData(1L)), file,
				validation, new PdmObjectManager(), xml);
		return validation;
	}

	private File brokenFile() throws Exception {
		File file = tmp.newFile("metadata.xml");
		// REPLACE_EXISTING is required because newFile has already created the target file, and
		// Files.copy would otherwise throw FileAlreadyExistsException.
		Files.copy(Paths.get(getClass().getResource("/xpdm/invalid-names.xml").toURI()), file.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return file;
	}

	@Test
	public void invalidCharacterInPartNameIsReportedAsError() throws Exception {
		PdmExportValidationObject validation = check(brokenFile());

		assertTrue(validation.hasError());
		// With no validation configured, the invalid character counts as one error; the summary
		// text starts with a space.
		assertEquals(" 1 errors and 0 warnings", validation.getSummary());
	}

	@Test
	public void configuredReplacementFixesTheNameAndRewritesTheFile() throws Exception {
		Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck nameCheck = new Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck();
		// With a replacement of "_", the same character becomes one warning instead of an error,
		// and the name in the file is rewritten.
		nameCheck.setReplaceWith("_");
		Conversion.PdmExportValidation pdmExportValidation = new Conversion.PdmExportValidation();
		pdmExportValidation.setInvalidCharactersObjectNameCheck(nameCheck);
		conversion.setPdmExportValidation(pdmExportValidation);
		File file = brokenFile();

		PdmExportValidationObject validation = check(file);

		assertEquals(" 0 errors and 1 warnings", validation.getSummary());
		XpdmXml rewritten = new XpdmXmlReader().read(file);
		// The file itself has been rewritten, because re-reading it gives P1 the id BRACKET_1 with
		// the replacement in place.
		assertEquals("BRACKET_1", rewritten.get(Product.class, "P1").getId());
		// A file named after the checked one, metadata.val.check.xml, is written into the same
		// folder.
		assertTrue(new File(tmp.getRoot(), "metadata.val.check.xml").exists());
	}

	private static PdmAttributeCheck.XType.XAttribute partAttribute(String name, int maxLength) {
		PdmAttributeCheck.XType.XAttribute attribute = new PdmAttributeCheck.XType.XAttribute();
		attribute.setXname(name);
		attribute.setMappingtype("Part");
		attribute.setMaxlength(maxLength);
		// With truncate off, a value longer than maxLength is reported as an error instead of
		// being cut.
		attribute.setTruncate(false);
		return attribute;
	}

	@Test
	public void attributeWithoutValueDoesNotEndTheLengthCheckOfTheNextAttributes() throws Exception {
		PdmAttributeCheck.XType products = new PdmAttributeCheck.XType();
		products.setXname("Product");
		// Description is listed before Name, so the attribute left without a value is checked
		// first and Name must still be checked after it.
		products.getXAttribute().add(partAttribute("Description", 10));
		products.getXAttribute().add(partAttribute("Name", 3));
		PdmAttributeCheck attributeCheck = new PdmAttributeCheck();
		attributeCheck.setEnabled(true);
		attributeCheck.getXType().add(products);
		Conversion.PdmExportValidation pdmExportValidation = new Conversion.PdmExportValidation();
		// Both the validation and the attribute check are enabled, otherwise the length rules
		// would not apply.
		pdmExportValidation.setEnabled(true);
		pdmExportValidation.setAttributeCheck(attributeCheck);
		conversion.setPdmExportValidation(pdmExportValidation);

		File file = brokenFile();
		XpdmXml xml = new XpdmXmlReader().read(file);
		// as products built by the export, which sets no description
		for (Product product : xml.getAll(Product.class)) {
			// Only the in-memory model loses its descriptions; the file is unchanged, which is why
			// the two-argument check is used.
			product.setDescription(null);
		}

		PdmExportValidationObject validation = check(file, xml);

		// the invalid character in P1's ID, and the names of P1 and P2 longer than 3
		assertEquals(" 3 errors and 0 warnings", validation.getSummary());
	}
}
