/*
 * Checks that DummyProduct.getDummyProduct takes its id and PDM type from the DummyProductData in
 * the conversion settings. The test puts its own data into the shared Settings.general()
 * conversion. It restores the previous value in finally, so later tests see the old settings. The
 * OperationContext, built with operation id 1, is closed by try-with-resources.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import static org.junit.Assert.assertEquals;

import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.xpdmxml.XpdmXml;

import org.junit.Test;

/**
 * The placeholder product that replaces an excluded part, built from the conversion settings.
 */
public class DummyProductTest {

	@Test
	public void configuredTypeAndIdGoToTypeAndId() throws Exception {
		Conversion.DummyProductData data = new Conversion.DummyProductData();
		data.setType("ItemRevision");
		data.setID("PLACEHOLDER-1");
		Conversion conversion = Settings.general().getConversion();
		Conversion.DummyProductData previous = conversion.getDummyProductData();
		conversion.setDummyProductData(data);
		try (OperationContext ctx = new OperationContext(null, new Operation.OperationData(1L))) {
			DummyProduct dummy = DummyProduct.getDummyProduct(ctx, XpdmXml.newXpdmXml());
			assertEquals("PLACEHOLDER-1", dummy.getId());
			assertEquals("ItemRevision", dummy.getPdmType());
		} finally {
			conversion.setDummyProductData(previous);
		}
	}
}
