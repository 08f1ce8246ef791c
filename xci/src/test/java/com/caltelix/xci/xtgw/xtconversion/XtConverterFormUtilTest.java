/*
 * Builds a revision with two related forms, one owned by another user, and a custom attribute
 * mapping that names both form types. It then asks XtConverterFormUtil.getCustomForms for that
 * revision's forms. With the final argument true, only the form of the session user is expected
 * back. The mapping is installed in the shared PDM settings, and the previous mapping is put back
 * in finally.
 */
package com.caltelix.xci.xtgw.xtconversion;

import static org.junit.Assert.assertEquals;

import com.caltelix.xci.db.xciDB1.table.Operation;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.teamcenter.soa.client.model.ModelObject;

import java.util.List;

import org.junit.Test;

import standin.teamcenter.TcServer;

/**
 * The custom forms of a revision in the Teamcenter stand-in, as the ownership change to the working
 * group collects them.
 */
public class XtConverterFormUtilTest {

	/**
	 * Every form entry uses the IMAN_master_form_rev relation, the same one tc.relate uses below,
	 * so both related forms are covered by the mapping.
	 */
	private static Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes form(String formType) {
		Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes form = new Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes();
		form.setFormtype(formType);
		form.setRelationname("IMAN_master_form_rev");
		return form;
	}

	@Test
	public void onlyByAuthorKeepsTheFormsOfTheSessionUserOnly() throws Exception {
		TcServer tc = TcServer.get();
		ModelObject rev = tc.create("ItemRevision");
		tc.type("OwnForm", "Form");
		tc.type("OtherForm", "Form");
		ModelObject own = tc.create("OwnForm");
		ModelObject other = tc.create("OtherForm");
		// Only the other form gets an explicit owning_user. The assertion shows the own form
		// counts as the session user's.
		other.setValue("owning_user", tc.users().userFor("someone-else"));
		tc.relate(rev, own, "IMAN_master_form_rev");
		tc.relate(rev, other, "IMAN_master_form_rev");

		// Mapping type Part and xname Product match the arguments later passed to getCustomForms,
		// which selects this entry.
		Pdm.CustomAttributeMapping.CustomObject product = new Pdm.CustomAttributeMapping.CustomObject();
		product.setXname("Product");
		product.setMappingtype("Part");
		product.setType("ItemRevision");
		product.getCustomFormAttributes().add(form("OwnForm"));
		product.getCustomFormAttributes().add(form("OtherForm"));
		Pdm.CustomAttributeMapping mapping = new Pdm.CustomAttributeMapping();
		mapping.setEnabled(true);
		mapping.getCustomObject().add(product);
		Pdm pdm = Settings.general().getPdm();
		Pdm.CustomAttributeMapping previous = pdm.getCustomAttributeMapping();
		pdm.setCustomAttributeMapping(mapping);
		try (OperationContext ctx = new OperationContext(null, new Operation.OperationData(1L))) {
			// The revision is reached through the session's model object proxy by uid, not through
			// the ModelObject created above.
			List<IPdmModelObject> forms = XtConverterFormUtil.getCustomForms(new XtConverterContext(ctx),
					ctx.getPdmSession().getModelObjectProxy(rev.getUid()), "Part", "Product", true);
			// Of the two related forms, only the own form remains.
			assertEquals(1, forms.size());
			assertEquals(own.getUid(), forms.get(0).getUid());
		} finally {
			pdm.setCustomAttributeMapping(previous);
		}
	}
}
