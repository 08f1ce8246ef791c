/*
 * Rejects settings whose conversion section asks to import documents of unknown type but has no
 * complete generic document format to put them in; every other combination passes as OK.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.UnknownDocumentTypeStrategyType;

import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnknownDocumentTypeStrategyValidator implements SettingsValidator {

	private static final Logger LOG = LogManager.getLogger(UnknownDocumentTypeStrategyValidator.class);

	@Override
	public SettingsValidationResult isValid(Settings settings) {
        boolean isValid = true;
        String errorMessage = "";
        // The file type is read before the strategy check but is only used when the strategy is
        // IMPORT, where a null value counts as not configured.
        Conversion.V6PdmFileType v6pdmFiletype = settings.getGeneralSettings().getConversion().getV6PdmFileType();

        Conversion.PdmImportValidation pdmImportValidation = settings.getGeneralSettings().getConversion().getPdmImportValidation();
        // A missing PdmImportValidation block, or any strategy other than IMPORT, skips the check
        // and leaves the result OK.
        if ((pdmImportValidation != null) && (pdmImportValidation.getUnknownDocumentTypeStrategy() == UnknownDocumentTypeStrategyType.IMPORT)) {
            // Check if the generic document format of V6PdmFileType is fully defined:
            if ((v6pdmFiletype == null) || 
					(v6pdmFiletype.getGenericDocumentFormat() == null) || 
					(v6pdmFiletype.getGenericDocumentFormat().getPdmDocType() == null) || 
					(v6pdmFiletype.getGenericDocumentFormat().getPdmDocRelation() == null) || 
					(v6pdmFiletype.getGenericDocumentFormat().getPdmRefType() == null)) {
                isValid = false;
                errorMessage = "UnknownDocumentTypeStrategy is IMPORT but generic dataset type is not configured in V6PdmFileType!";
                LOG.error(errorMessage);
			}
        }

		if (isValid) {
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        } else {
            // The error names only the general settings as the affected section.
            return new SettingsValidationResult(SettingsValidationStatus.ERROR,
                    new SettingsValidationErrorMessage(errorMessage, Set.of(SettingsTypes.GENERAL)));
        }
	}
}
