/*
 * Tests FileUtil's dotted extension of a file name and runCommand on a large output.
 */
package com.caltelix.xci.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * File name parts and running a command.
 */
public class FileUtilTest {

	@Test
	public void extensionWithDotOfANameWithoutDotIsTheWholeName() {
		assertEquals(".txt", FileUtil.getExtensionWDFromFileName("a.txt"));
		assertEquals("README", FileUtil.getExtensionWDFromFileName("README"));
	}

	@Test(timeout = 10000)
	public void commandWritingMoreThanAPipeHoldsEnds() {
		// 200000 bytes exceed a typical pipe buffer; the timeout fails the test if the run hangs.
		assertEquals(0, FileUtil.runCommand("head -c 200000 /dev/zero"));
	}
}
