package com.caltelix.xci.objmgr;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * Slot lists kept as "{a} {b}" text in a PdmNameValueSet.
 */
public class PdmNameValueSetTest {

	@Test
	public void entriesAfterAnEmptyEntryAreKept() {
		PdmNameValueSet set = new PdmNameValueSet();
		set.setArray("parts", new String[] { "", "A-1", "A-2" });
		// The leading empty entry is dropped, and the two entries behind it must still come back.
		assertArrayEquals(new String[] { "A-1", "A-2" }, set.getValueArray("parts"));
	}
}
