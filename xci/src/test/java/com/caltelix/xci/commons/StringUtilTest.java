package com.caltelix.xci.commons;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Escaping of names into file names and back.
 */
public class StringUtilTest {

	@Test
	public void escapedNameHoldingEscapeLikeTextDecodesToTheName() {
		// The name holds '~' and ':'. Decoding the escaped form must give back exactly the name.
		String name = "part~01:A";
		assertEquals(name, StringUtil.getFileNameForValidInvariantFileName(StringUtil.getValidInvariantFileName(name)));
	}
}
