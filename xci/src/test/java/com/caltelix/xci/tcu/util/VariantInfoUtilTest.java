/*
 * Builds XpdmXmlVariant condition trees by hand and checks the VariantCondInfo arrays
 * VariantInfoUtil makes from them, as well as the merge of several condition lists. The inner
 * classes are created with variant.new, so each feature belongs to the variant that holds it.
 */
package com.caltelix.xci.tcu.util;

import static org.junit.Assert.assertEquals;

import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.VariantCondInfo;

import java.util.List;

import org.junit.Test;

/**
 * The variant conditions VariantInfoUtil builds for Teamcenter from the variants of a structure.
 */
public class VariantInfoUtilTest {

	private static XpdmXmlVariant.VariantFeatureCondition feature(XpdmXmlVariant variant, String name, String... options) {
		XpdmXmlVariant.VariantFeatureCondition feature = variant.new VariantFeatureCondition();
		feature.featureName = name;
		feature.optionNames = options;
		return feature;
	}

	/**
	 * Bracket entries are built with an empty option, which gives them an empty item id; every
	 * other entry carries VN1 and compares with EQ.
	 */
	private static VariantCondInfo cond(String join, String option, String value) {
		VariantCondInfo info = new VariantCondInfo();
		info.compOperator = "EQ";
		info.itemId = option.isEmpty() ? "" : "VN1";
		info.joinOperator = join;
		info.optionName = option;
		info.value = value;
		return info;
	}

	@Test
	public void orVariantOfTwoFeaturesJoinsWithOr() throws Exception {
		XpdmXmlVariant variant = new XpdmXmlVariant();
		XpdmXmlVariant.OrVariant or = variant.new OrVariant();
		or.variantConditionElements = new XpdmXmlVariant.VariantConditionElement[] { feature(variant, "Color", "red"),
				feature(variant, "Engine", "diesel") };
		variant.variantConditionElements = new XpdmXmlVariant.VariantConditionElement[] { or };

		// VN1 is passed as the variant name. Two features under one OR give two entries, and the
		// second, Engine, is joined with OR.
		VariantCondInfo[] infos = new VariantInfoUtil().getCondInfoFromVariantInfo(null, variant, "VN1");
		assertEquals(2, infos.length);
		assertEquals("Engine", infos[1].optionName);
		assertEquals("OR", infos[1].joinOperator);
	}

	@Test
	public void mergeKeepsTheCloseBracketOfAGroup() {
		VariantCondInfo[] first = { cond(VariantInfoUtil.openBracketOperator, "", ""), cond("AND", "Color", "red"),
				cond("AND", "Color", "blue"), cond(VariantInfoUtil.closeBracketOperator, "", ""), cond("AND", "Engine", "diesel") };
		VariantCondInfo[] second = { cond("AND", "Roof", "open") };

		// Lists of five and one entries merge into eight, so the merge adds two entries; positions
		// 4 and 6 must both hold the close bracket.
		VariantCondInfo[] merged = new VariantInfoUtil().mergevariantCondInfos(List.of(first, second));
		assertEquals(8, merged.length);
		assertEquals(VariantInfoUtil.closeBracketOperator, merged[4].joinOperator);
		assertEquals(VariantInfoUtil.closeBracketOperator, merged[6].joinOperator);
	}
}
