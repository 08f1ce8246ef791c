/*
 * Requires a complete generic document format in V6PdmFileType when PDM import validation uses the
 * IMPORT strategy for unknown document types. Any other strategy, or no PdmImportValidation block,
 * passes. getConversion is read without a null check, so the Conversion section must exist before
 * this runs.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.UnknownDocumentTypeStrategyType;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.settings.SettingsValidator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UnknownDocumentTypeStrategyValidator implements SettingsValidator {

    private static final Logger LOG = LogManager.getLogger(UnknownDocumentTypeStrategyValidator.class);

    @Override
    public SettingsValidationResult isValid(XCISettings xciSettings) {

        boolean valid = true;
        String errorText = "";

        Conversion.V6PdmFileType v6PdmFileType = xciSettings.getConversion().getV6PdmFileType();
        Conversion.PdmImportValidation pdmImportValidation = xciSettings.getConversion().getPdmImportValidation();

        // The enum is compared with ==. For IMPORT, all three of PdmDocType, PdmDocRelation and
        // PdmRefType must be non-null, and a null at any level, starting with V6PdmFileType
        // itself, fails.
        if (pdmImportValidation != null && pdmImportValidation.getUnknownDocumentTypeStrategy() == UnknownDocumentTypeStrategyType.IMPORT) {
            // if UnknownDocumentTypeStrategy is set to "import"
            // then the generic document format needs to be set
            if (v6PdmFileType == null || v6PdmFileType.getGenericDocumentFormat() == null ||
                    v6PdmFileType.getGenericDocumentFormat().getPdmDocType() == null ||
                    v6PdmFileType.getGenericDocumentFormat().getPdmDocRelation() == null ||
                    v6PdmFileType.getGenericDocumentFormat().getPdmRefType() == null) {

                valid = false;
                errorText = "UnknownDocumentTypeStrategy is IMPORT but generic dataset type is not configured in V6PdmFileType!";
                LOG.error(errorText);
            }
        }

        // valid only changes in the IMPORT branch, so an ERROR result always carries the message
        // set there.
        if (valid) {
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        }
        return new SettingsValidationResult(SettingsValidationStatus.ERROR, errorText);
    }
}
