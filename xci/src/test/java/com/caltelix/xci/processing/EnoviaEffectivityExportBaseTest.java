/*
 * Runs EnoviaEffectivityExportBase's prepare and export steps with the TSI3DXBatch script from
 * TSI3DXBatchFileExportTaskTest.standIn and checks that a result file appears.
 */
package com.caltelix.xci.processing;

import static org.junit.Assert.assertTrue;

import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskTest;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An effectivity export run with the TSI3DXBatch stand-in of stubs/batch.
 */
public class EnoviaEffectivityExportBaseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void passwordWithARegexCharacterReachesTheBatch() throws Exception {
		File work = tmp.newFolder("effe");
		EnoviaEffectivityExportBase.prepareExportEffectivities(work, new EnoviaEffectivityExportInput());
		EnoviaEffectivityExportParameter parameter = new EnoviaEffectivityExportParameter();
		parameter.catStartPath = TSI3DXBatchFileExportTaskTest.standIn();
		parameter.env = "env";
		parameter.userName = "user";
		// A lone opening parenthesis is a regular-expression metacharacter that cannot stand alone
		// in a pattern; the export must still finish and write exp_result.xml.
		parameter.passWord = "pa(ss";
		parameter.securityCtx = "ctx";
		// the command line is logged, with the password masked, at the program's INFO level
		Configurator.setLevel(XCI3DXBatchbase.class.getName(), Level.INFO);
		EnoviaEffectivityExportBase.exportEffectivities(work, 60, null, true, parameter, null);
		assertTrue(new File(work, "exp_result.xml").isFile());
	}
}
