/*
 * Configuration structure element subtype that returns an empty string as its simple name.
 */
package com.caltelix.xci.configurationdata;

public class LogicConfigurationStructureElement extends
		ConfigurationStructureElement {

	protected String getSimpleName() {
		return "";
	}

}
