/*
 * Expression element subtype that replaces the inherited "EXP: " simple name with "B-EXP: ".
 */
package com.caltelix.xci.configurationdata;

public class BracketExpressionConfigurationStructureElement extends
		ExpressionConfigurationStructureElement {

	protected String getSimpleName() {
		return "B-EXP: ";
	}

}
