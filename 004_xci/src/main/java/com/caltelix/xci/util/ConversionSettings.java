package com.caltelix.xci.util;

import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.settings.general.UnknownDocumentTypeStrategyType;
import com.caltelix.xci.settings.Settings;

/**
 * Reads conversion options; every missing branch resolves to a fixed default instead of null,
 * except the generic document format.
 */
public class ConversionSettings {


    /**
     * Don't let anyone instantiate this class.
     */
    private ConversionSettings() {
    }


    /**
     * Indicates if project and organization of conversion (the PDM attributes) shall be used by mapping the V6 collaborative space.
     *
     * @return {@code true} if configuration is enabled, otherwise {@code false}
     */
    public static boolean isV6CollaborativeSpaceToPdmProjectMappingEnabled() {
        // The whole chain is null-guarded, so a missing conversion section or mapping block means
        // disabled.
        return (Settings.general().getConversion() != null
                && Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping() != null
                && Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping().isEnabled());
    }

    /**
     * Indicates if the fastener shall be converted to an assembly instead of a part.
     * If not configured or disabled, the fastener will be converted to a part (default).
     *
     * @return {@code true} if the fastener shall be converted to an assembly, otherwise {@code false}
     */
    public static boolean shouldFastenerBeConvertedToAssembly() {
        // Any missing level means false, so the fastener stays a part.
        return (Settings.general().getConversion() != null
                && Settings.general().getConversion().getFastener() != null
                && Settings.general().getConversion().getFastener().isConvertToAssembly());
    }

    /**
     * Indicates if the attribute validation shall be executed during import from PDM into 3DX.
     * If not configured or disabled, the validation will not be executed (default).
     *
     * @return {@code true} if validation is enabled, otherwise {@code false}
     */
    public static boolean isPdmImportAttributeValidationEnabled() {
        // Like the two methods above, the conversion section is null-checked here; a missing
        // conversion section returns false.
        return (Settings.general().getConversion() != null
                && Settings.general().getConversion().getPdmImportValidation() != null
                && Settings.general().getConversion().getPdmImportValidation().getAttributeCheck() != null
                && Settings.general().getConversion().getPdmImportValidation().getAttributeCheck().isEnabled());
    }

    /**
     * Indicates which handling strategy shall be executed in case no handling strategy for a PDM document type could be determined.
     * As default handling strategy the {@link UnknownDocumentTypeStrategyType#WARNING} shall be returned.
     *
     * @return {@code UnknownDocumentTypeStrategyType} the configured strategy type
     */
    public static UnknownDocumentTypeStrategyType getPdmImportUnknownDocumentTypeStrategy() {
        // WARNING is kept whenever the validation block or its strategy is not configured.
        UnknownDocumentTypeStrategyType strategyType = UnknownDocumentTypeStrategyType.WARNING;
        // A missing conversion section keeps the default as well.
        Conversion.PdmImportValidation pdmImportValidation = (Settings.general().getConversion() != null)
                ? Settings.general().getConversion().getPdmImportValidation() : null;
        if (pdmImportValidation != null) {
            if (pdmImportValidation.getUnknownDocumentTypeStrategy() != null) {
                strategyType = pdmImportValidation.getUnknownDocumentTypeStrategy();
            }
        }
        return strategyType;
    }

    /**
     * Returns the configured {@link PdmDocInfo} of the Generic_Document_Format which shall be used for V6_PDMFileType.
     *
     * @return {@link PdmDocInfo} or {@code null} if none is configured
     */
    public static PdmDocInfo getV6PDMFileTypeGenericDocumentFormat() {
        PdmDocInfo pdmDocInfo = null;
        // A missing conversion section, file type block or format gives null.
        Conversion.V6PdmFileType v6PdmFileType = (Settings.general().getConversion() != null)
                ? Settings.general().getConversion().getV6PdmFileType() : null;
        if (v6PdmFileType != null) {
            if (v6PdmFileType.getGenericDocumentFormat() != null) {
                pdmDocInfo = v6PdmFileType.getGenericDocumentFormat();
            }
        }
        // Null means no format is configured; callers must handle it.
        return pdmDocInfo;
    }

}
