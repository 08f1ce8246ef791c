/*
 * Builds XpdmXml models in memory and writes them to a temporary structure.xml, with
 * XpdmXmlWriter2 or with XpdmXmlWriter and a Report. It then reads them back with XpdmXmlReader
 * and compares what survived: roots, custom attributes, instance references and transforms, nested
 * variant conditions, and names holding & and quotes. Two tests check refusals: a second node
 * under an internal id already in use is rejected by put, and a CADRelationship without its
 * CADOrigin makes the write throw IOException.
 */
package com.caltelix.xci.xtgw.xpdmxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.caltelix.xci.xpdmxml.CADRelationship;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.NotVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantFeatureCondition;
import com.caltelix.xci.xtgw.Report;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A product structure written as XPDMXML by XpdmXmlWriter2 and read back by XpdmXmlReader.
 */
public class XpdmXmlRoundTripTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Registers the product in the structure but not as a root; each product gets revision index
	 * "1" and the external id EXT-<id>.
	 */
	private static Product product(XpdmXml xml, String id) {
		Product p = xml.newProduct();
		p.setId(id);
		p.setRevisionIndex("1");
		p.getUniqueId().setExternalId("EXT-" + id);
		xml.getProductStructure().put(p);
		return p;
	}

	/**
	 * The file name is fixed and TemporaryFolder.newFile fails if the file already exists, so each
	 * test can call this only once.
	 */
	private XpdmXml writeAndRead(XpdmXml xml) throws Exception {
		File file = tmp.newFile("structure.xml");
		new XpdmXmlWriter2().write(xml, file);
		return new XpdmXmlReader().read(file);
	}

	@Test
	public void structureOfTwoProductsAndAnInstanceSurvivesWriteAndRead() throws Exception {
		XpdmXml xml = XpdmXml.newXpdmXml();
		Product top = product(xml, "TOP");
		Product child = product(xml, "CHILD");
		// Only TOP is a root, and CHILD is reachable only through the instance.
		xml.getProductStructure().putRoot(top);
		top.getCustomAttrs().set("Color", "red", "string");
		ProductInst inst = xml.newProductInst();
		inst.setId("CHILD.1");
		// Instances refer to products by internal id: owned is the parent and instancing is the
		// child.
		inst.setOwned(top.getInternalId());
		inst.setInstancing(child.getInternalId());
		// These nine values are the identity 3x3 matrix, so only the translation carries
		// information.
		inst.setRotation3D("1 0 0 0 1 0 0 0 1");
		inst.setTranslation3D("10 20 30");
		xml.getProductStructure().put(inst);

		XpdmXml back = writeAndRead(xml);

		List<Product> roots = back.getProductStructure().getRoots();
		assertEquals(1, roots.size());
		assertEquals("TOP", roots.get(0).getId());
		assertEquals("EXT-TOP", roots.get(0).getUniqueId().getExternalId());
		assertEquals("red", roots.get(0).getCustomAttrs().getValue("Color"));
		assertEquals(2, back.getAll(Product.class).size());
		ProductInst backInst = back.getAll(ProductInst.class).get(0);
		assertEquals("CHILD.1", backInst.getId());
		// assertSame shows that the reader resolves the owned id to the same Product object that
		// appears in the roots list.
		assertSame(roots.get(0), back.get(Product.class, backInst.getOwned()));
		assertEquals("CHILD", back.get(Product.class, backInst.getInstancing()).getId());
		assertEquals("10 20 30", backInst.getTranslation3D());
		// The describing string is built from the one root TOP and its revision index "1".
		assertEquals("1_TOP/1", new XpdmXmlReader().getRootDescribingString(back, false));
	}

	@Test
	public void variantConditionTreeKeepsItsNesting() throws Exception {
		XpdmXml xml = XpdmXml.newXpdmXml();
		Product top = product(xml, "TOP");
		Product child = product(xml, "CHILD");
		ProductInst inst = xml.newProductInst();
		inst.setOwned(top.getInternalId());
		inst.setInstancing(child.getInternalId());
		XpdmXmlVariant variant = new XpdmXmlVariant();
		variant.modelName = "MODEL";
		// VariantFeatureCondition and NotVariant are inner classes, so they are created through
		// the variant instance.
		VariantFeatureCondition feature = variant.new VariantFeatureCondition();
		feature.featureName = "Engine";
		feature.optionNames = new String[] { "Diesel", "Petrol" };
		// The tree is variant > NotVariant > feature condition with two options; the test checks
		// that this nesting is kept, not flattened.
		NotVariant not = variant.new NotVariant();
		not.variantConditionElements = new XpdmXmlVariant.VariantConditionElement[] { feature };
		variant.variantConditionElements = new XpdmXmlVariant.VariantConditionElement[] { not };
		inst.setEffectivityVariants(new XpdmXmlVariant[] { variant });
		xml.getProductStructure().put(inst);

		XpdmXmlVariant back = writeAndRead(xml).getAll(ProductInst.class).get(0).getEffectivityVariants()[0];

		assertEquals("MODEL", back.modelName);
		assertTrue(back.variantConditionElements[0] instanceof NotVariant);
		// The cast depends on the reader rebuilding the child of the NotVariant as a
		// VariantFeatureCondition.
		VariantFeatureCondition backFeature = (VariantFeatureCondition) back.variantConditionElements[0].variantConditionElements[0];
		assertEquals("Engine", backFeature.featureName);
		assertEquals(2, backFeature.optionNames.length);
		// Option order is kept, so Petrol stays at index 1.
		assertEquals("Petrol", backFeature.optionNames[1]);
	}

	@Test
	public void anInternalIdHeldByAnotherNodeIsRefused() {
		XpdmXml xml = XpdmXml.newXpdmXml();
		Product first = product(xml, "FIRST");
		// Creating a node that reuses first's internal id succeeds; the conflict is only detected
		// when the node is put into the structure.
		Product second = xml.newXpdmXmlNode(Product.class, first.getInternalId());
		try {
			xml.getProductStructure().put(second);
			fail("second node under the same internal ID accepted");
		} catch (IllegalStateException expected) {
			// After the refused put, the id still maps to the first product.
			assertSame(first, xml.get(Product.class, first.getInternalId()));
		}
		// Lookups go by type as well as id, so asking for a ProductInst under a Product's id gives
		// null.
		assertNull(xml.get(ProductInst.class, first.getInternalId()));
	}

	@Test
	public void variantNamesWithAmpersandAndQuoteSurviveTheStructureWriter() throws Exception {
		XpdmXml xml = XpdmXml.newXpdmXml();
		Product top = product(xml, "TOP");
		Product child = product(xml, "CHILD");
		ProductInst inst = xml.newProductInst();
		inst.setOwned(top.getInternalId());
		inst.setInstancing(child.getInternalId());
		XpdmXmlVariant variant = new XpdmXmlVariant();
		// The ampersand and the double quotes must be escaped by the writer and restored by the
		// reader to compare equal.
		variant.modelName = "R&D";
		VariantFeatureCondition feature = variant.new VariantFeatureCondition();
		feature.featureName = "Engine \"V8\"";
		feature.optionNames = new String[] { "Diesel & Hybrid" };
		variant.variantConditionElements = new XpdmXmlVariant.VariantConditionElement[] { feature };
		inst.setEffectivityVariants(new XpdmXmlVariant[] { variant });
		xml.getProductStructure().put(inst);
		File file = tmp.newFile("structure.xml");

		// This test uses XpdmXmlWriter with a Report instead of XpdmXmlWriter2.
		new XpdmXmlWriter().write(xml, new Report(), file);

		XpdmXmlVariant back = new XpdmXmlReader().read(file).getAll(ProductInst.class).get(0).getEffectivityVariants()[0];
		assertEquals("R&D", back.modelName);
		// With no NotVariant wrapper, the feature condition is the variant's direct child.
		VariantFeatureCondition backFeature = (VariantFeatureCondition) back.variantConditionElements[0];
		assertEquals("Engine \"V8\"", backFeature.featureName);
		assertEquals("Diesel & Hybrid", backFeature.optionNames[0]);
	}

	@Test
	public void aCadRelationshipWithoutOriginFailsTheWriteInsteadOfTruncatingTheFile() throws Exception {
		XpdmXml xml = XpdmXml.newXpdmXml();
		Product top = product(xml, "TOP");
		Product child = product(xml, "CHILD");
		// The relationship links TOP to CHILD, is added through xml.put rather than the product
		// structure, and has no CADOrigin.
		CADRelationship relationship = xml.newCADRelationship();
		relationship.setFrom(top.getInternalId());
		relationship.setTo(child.getInternalId());
		xml.put(relationship);

		try {
			// The test passes only if the writer throws IOException; a normal return reaches fail.
			new XpdmXmlWriter2().write(xml, tmp.newFile("structure.xml"));
			fail("structure without the CADOrigin of its CADRelationship written");
		} catch (IOException expected) {
			// the caller learns that the XPDMXML is incomplete
		}
	}
}
