/*
 * Configuration structure element subtype whose simple name is "EXP: "; the bracket subtype builds
 * on it.
 */
package com.caltelix.xci.configurationdata;

public class ExpressionConfigurationStructureElement extends
		ConfigurationStructureElement {

	protected String getSimpleName() {
		return "EXP: ";
	}

}
