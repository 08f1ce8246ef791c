/*
 * Checks that an enabled TcICCompatibility block of the Teamcenter settings sets a consistent mix
 * of occurrence fields, and logs one error listing the accepted mixes when it does not. Null
 * settings, no Teamcenter block, or an absent or disabled compatibility block all pass.
 */
package com.caltelix.xci.settings;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.TcICCompatibilityInfo;
import com.caltelix.xci.configuration.XCISettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcICCompatibilityValidator implements SettingsValidator {

	/**
	 * Logger
	 */
	private static final Logger LOGGER = LogManager.getLogger(TcICCompatibilityValidator.class);

	@Override
	public boolean isValid(XCISettings settings) {
		// Starts true, so any case the checks below skip counts as valid.
		boolean isValid = true;

		if(settings != null && settings.getTeamcenter() != null) {
			TcICCompatibilityInfo tcICCompatibilityNode = settings.getTeamcenter().getTcICCompatibility();
			if (tcICCompatibilityNode != null && tcICCompatibilityNode.isEnabled()) {
				boolean occurrenceNoteDefined = !StringUtil.isNullOrEmpty(tcICCompatibilityNode.getOccurrenceNote());
				boolean occurrencePropertyDefined = !StringUtil.isNullOrEmpty(tcICCompatibilityNode.getOccurrenceProperty());
				boolean bomLineOccurrencePropertyDefined = !StringUtil.isNullOrEmpty(tcICCompatibilityNode.getBomLineOccurrenceProperty());

				// Each rule can only clear the flag. Setting both note and property fails, and so
				// does either one without the BOM-line property. Example: note plus BOM-line
				// passes, while note alone fails.
				isValid &= (occurrenceNoteDefined && occurrencePropertyDefined) ? false : true;
				isValid &= (occurrenceNoteDefined && !bomLineOccurrencePropertyDefined) ? false : true;
				isValid &= (occurrencePropertyDefined && !bomLineOccurrencePropertyDefined) ? false : true;

				if(!isValid) {
					LOGGER.error("choose one of the valid configuration options for <TcICCompatibility> from the options below: \n"
										 + " - define nothing \n"
										 + " - define <OccurrenceProperty> and <BomLineOccurrenceProperty> \n"
										 + " - define <OccurrenceNote> and <BomLineOccurrenceProperty> \n");
				}
			}
		}

		return isValid;
	}
}
