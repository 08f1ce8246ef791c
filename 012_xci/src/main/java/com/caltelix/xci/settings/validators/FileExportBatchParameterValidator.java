/*
 * Checks the batch file-export part of the admin settings and repairs values that differ from an
 * accepted spelling only in letter case. isValid goes from the admin settings to the batch
 * file-export section. If that section exists, it passes its downward-compatibility, data-exchange
 * and 3DXML export parts, in that order, to three private checks. Each check returns its own list
 * of error messages tagged with the ADMIN settings type, and isValid reports OK only when the
 * combined list is empty. The checks call setters while validating, so the Settings object passed
 * in is changed in place. A second run on the same object therefore has nothing left to rewrite
 * and logs nothing.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.admin.TSI3DXBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Validate FileExport/Batch Parameter some setting values
 */
public class FileExportBatchParameterValidator implements SettingsValidator {
    /**
     * Used only for info lines that record a rewritten value; rejected values are returned as
     * messages, not logged here.
     */
    private static final Logger LOG = LogManager.getLogger(FileExportBatchParameterValidator.class);

    /**
     * Canonical GeometryType3D spellings; the singular "AsSpecification" in any case is also
     * accepted and is rewritten to GEO_TYPE_ASSPEC.
     */
    private static final String GEO_TYPE_EXACT = "Exact";
    private static final String GEO_TYPE_ASSPEC = "AsSpecifications";

    /**
     * Camel-case forms: RepresentationExport accepts all three, and PropagateDepth uses only
     * "All". Which spelling counts as canonical depends on the field, not on the word.
     */
    private static final String YES_CAMEL_CASE = "Yes";
    private static final String NO_CAMEL_CASE = "No";
    private static final String ALL_CAMEL_CASE = "All";

    /**
     * Upper-case forms for the five yes/no fields of the 3DXML export. For those fields "Yes" is
     * accepted but rewritten to "YES", which is the reverse of RepresentationExport.
     */
    private static final String YES_UPPER_CASE = "YES";
    private static final String NO_UPPER_CASE = "NO";

    /**
     * Accepted Mode values; the inner space is part of the comparison, so "project space" is
     * repaired while "ProjectSpace" is rejected.
     */
    private static final String TDXML_MODE_FILE_EXCHANGES = "File Exchanges";
    private static final String TDXML_MODE_PROJECT_SPACE = "Project Space";
    private static final String TDXML_MODE_TEAM_WORKSPACE = "Team Workspace";

    /**
     * Accepted Format values of the 3DXML export, compared without regard to case.
     */
    private static final String TDXML_FORMAT_WITH_AUTHORING = "WithAuthoring";
    private static final String TDXML_FORMAT_FOR_REVIEW = "ForReview";

    /**
     * Accepted CompatibilityLevel values, compared without regard to case and then rewritten to
     * exactly these spellings.
     */
    private static final String TDXML_COMPAT_LEVEL_2013 = "CompatibilityLevel2013x";
    private static final String TDXML_COMPAT_LEVEL_2020 = "CompatibilityLevel2020x";

    /**
     * Collects messages from every subsection before deciding, so one run reports all bad values
     * instead of stopping at the first. Case-only differences are repaired silently and never
     * count as errors.
     */
    @Override
    public SettingsValidationResult isValid(final Settings settings) {
        // Shared accumulator; the three helpers return fresh lists that are appended here in call
        // order, which fixes the order of messages in the result.
        List<SettingsValidationErrorMessage> messages = new ArrayList<>();

        // A missing batch section or a missing file-export section means nothing to check, and the
        // result is OK with no messages.
        if (settings.getAdminSettings().getTSI3DXBatch() != null) {
            if (settings.getAdminSettings().getTSI3DXBatch().getFileExport() != null) {
                // Each helper returns an empty list for a null argument, so an absent subsection
                // adds nothing instead of failing.
                messages.addAll(validateDownwardCompatibility(settings.getAdminSettings().getTSI3DXBatch().getFileExport()
                                .getDownwardCompatibility()));

                messages.addAll(validateDataExchangePLMBatch(settings.getAdminSettings().getTSI3DXBatch().getFileExport()
                        .getDataExchangePLMBatch()));

                messages.addAll(validateExport3DXMLBatch(settings.getAdminSettings().getTSI3DXBatch().getFileExport()
                        .getExport3DXML()));
            }
        }

        /* settings valid */
        if (messages.isEmpty()) {
            // OK is returned without a message list when no helper found a problem.
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        } else {
            // ERROR carries every collected message, possibly several from the same subsection.
            return new SettingsValidationResult(SettingsValidationStatus.ERROR, messages);
        }
    }

    /**
     * Format is only checked by pattern and is never rewritten, while GeometryType3D is either
     * normalised or rejected. Each field is skipped when null, and both fields are checked
     * independently.
     */
    private List<SettingsValidationErrorMessage> validateDownwardCompatibility(final TSI3DXBatch.FileExport.DownwardCompatibility downwardCompatibility) {
        List<SettingsValidationErrorMessage> messages = new ArrayList<>();

        if (downwardCompatibility != null) {
            if (downwardCompatibility.getFormat() != null) {
                final String currentFormat = downwardCompatibility.getFormat();
                // matches() must cover the whole string and is case-sensitive. The first pattern
                // is "CATIAV5R" plus exactly two digits: "CATIAV5R21" passes, while "CATIAV5R8"
                // and "catiav5r21" fail. The second is "CATIAV5-6R" plus exactly four digits, so
                // "CATIAV5-6R2012" passes.
                if (!(currentFormat.matches("^CATIAV5R\\d\\d$") ||
                        currentFormat.matches("^CATIAV5-6R\\d\\d\\d\\d$"))) {
                    messages.add(new SettingsValidationErrorMessage("Format for DownwardCompatibility is " + currentFormat +
                            " but must match CATIAV5Rxx for CATIAV5R18 - CATIAV5R21 or CATIAV5-6Rxxxx for CATIAV5-6R2012 or greater!",
                            Set.of(SettingsTypes.ADMIN)));
                }
            }
            // Example: "exact" becomes "Exact", and "asspecification" becomes "AsSpecifications".
            // "Approx" produces an error and is left unchanged in the settings.
            if (downwardCompatibility.getGeometryType3D() != null) {
                final String currentGeometryType = downwardCompatibility.getGeometryType3D();
                if (currentGeometryType.equalsIgnoreCase(GEO_TYPE_EXACT)) {
                    // The setter and log line run only when the spelling really differs, so an
                    // already canonical value is left untouched and produces no log entry.
                    if (!currentGeometryType.equals(GEO_TYPE_EXACT)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update DownwardCompatibility - GeometryType3D setting to {} from {}", GEO_TYPE_EXACT, currentGeometryType);
                        downwardCompatibility.setGeometryType3D(GEO_TYPE_EXACT);
                    }
                } else if (currentGeometryType.equalsIgnoreCase(GEO_TYPE_ASSPEC) || currentGeometryType.equalsIgnoreCase("AsSpecification")) {
                    /* overwrite to correct one valid value 'AsSpecifications' */
                    if (!currentGeometryType.equals(GEO_TYPE_ASSPEC)) {
                        // This branch also handles the singular form, so "AsSpecification" always
                        // takes this path and is rewritten even though it differs in more than
                        // case.
                        LOG.info("update DownwardCompatibility - GeometryType3D setting to {} from {}", GEO_TYPE_ASSPEC, currentGeometryType);
                        downwardCompatibility.setGeometryType3D(GEO_TYPE_ASSPEC);
                    }
                } else {
                    // The message lists only the two canonical spellings, not the singular variant
                    // that is also accepted.
                    messages.add(new SettingsValidationErrorMessage("GeometryType3D for DownwardCompatibility is " + currentGeometryType +
                            " but must be one of [" + GEO_TYPE_ASSPEC + ", " + GEO_TYPE_EXACT + "]!",
                            Set.of(SettingsTypes.ADMIN)));
                }
            }
        }
        return messages;
    }

    /**
     * Only MaxXCadBatchObjects is checked. A null section or a null value produces no message, so
     * an unset limit is accepted.
     */
    private List<SettingsValidationErrorMessage> validateDataExchangePLMBatch(final TSI3DXBatch.FileExport.DataExchangePLMBatch dataExchangeConfiguration) {
        List<SettingsValidationErrorMessage> messages = new ArrayList<>();

        if (dataExchangeConfiguration != null) {
            if (dataExchangeConfiguration.getMaxXCadBatchObjects() != null) {
                // The value is converted with intValue() before the comparison, and the converted
                // number is also the one shown in the message.
                final Integer maxObjects = dataExchangeConfiguration.getMaxXCadBatchObjects().intValue();
                // Zero and negative values are rejected: 0 gives "MaxXCadBatchObjects for
                // DataExchangePLMBatch is 0 but must be an integer greater than 0!". Any value of
                // 1 or more passes.
                if (maxObjects <= 0) {
                    messages.add(new SettingsValidationErrorMessage("MaxXCadBatchObjects for DataExchangePLMBatch is "
                            + maxObjects + " but must be an integer greater than 0!", Set.of(SettingsTypes.ADMIN)));
                }
            }
        }
        // The list is empty when the section or its limit is absent or the limit is positive; it
        // holds at most one message.
        return messages;
    }

    /**
     * Ten string fields are checked one after another, each skipped when null. A field is compared
     * without regard to case against its accepted set, rewritten to the canonical spelling when
     * only case differs, or otherwise reported. An error in one field does not stop the checks of
     * the later fields.
     */
    private List<SettingsValidationErrorMessage> validateExport3DXMLBatch(final TSI3DXBatch.FileExport.Export3DXML export3DXMLBatch) {
        List<SettingsValidationErrorMessage> messages = new ArrayList<>();

        if (export3DXMLBatch != null) {
            if (export3DXMLBatch.getRepresentationExport() != null) {
                final String currentRepresentationExport = export3DXMLBatch.getRepresentationExport();
                // Example: "yes" becomes "Yes", "ALL" becomes "All", and "maybe" adds an error
                // listing Yes, No and All.
                if (currentRepresentationExport.equalsIgnoreCase(YES_CAMEL_CASE)) {
                    if (!currentRepresentationExport.equals(YES_CAMEL_CASE)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - RepresentationExport setting to {} from {}", YES_CAMEL_CASE, currentRepresentationExport);
                        export3DXMLBatch.setRepresentationExport(YES_CAMEL_CASE);
                    }
                } else if (currentRepresentationExport.equalsIgnoreCase(NO_CAMEL_CASE)) {
                    if (!currentRepresentationExport.equals(NO_CAMEL_CASE)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - RepresentationExport setting to {} from {}", NO_CAMEL_CASE, currentRepresentationExport);
                        export3DXMLBatch.setRepresentationExport(NO_CAMEL_CASE);
                    }
                } else if (currentRepresentationExport.equalsIgnoreCase(ALL_CAMEL_CASE)) {
                    if (!currentRepresentationExport.equals(ALL_CAMEL_CASE)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - RepresentationExport setting to {} from {}", ALL_CAMEL_CASE, currentRepresentationExport);
                        export3DXMLBatch.setRepresentationExport(ALL_CAMEL_CASE);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("RepresentationExport for Export3DXML is " + currentRepresentationExport +
                            " but must be one of [" + YES_CAMEL_CASE + ", " + NO_CAMEL_CASE + ", " + ALL_CAMEL_CASE + "]!",
                            Set.of(SettingsTypes.ADMIN)));
                }
            }
            // Mode allows three values. "file exchanges" becomes "File Exchanges", while
            // "FileExchanges" without the space is reported.
            if (export3DXMLBatch.getMode() != null) {
                final String currentMode = export3DXMLBatch.getMode();
                if (currentMode.equalsIgnoreCase(TDXML_MODE_FILE_EXCHANGES)) {
                    if (!currentMode.equals(TDXML_MODE_FILE_EXCHANGES)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - Mode setting to {} from {}", TDXML_MODE_FILE_EXCHANGES, currentMode);
                        export3DXMLBatch.setMode(TDXML_MODE_FILE_EXCHANGES);
                    }
                } else if (currentMode.equalsIgnoreCase(TDXML_MODE_PROJECT_SPACE)) {
                    if (!currentMode.equals(TDXML_MODE_PROJECT_SPACE)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - Mode setting to {} from {}", TDXML_MODE_PROJECT_SPACE, currentMode);
                        export3DXMLBatch.setMode(TDXML_MODE_PROJECT_SPACE);
                    }
                } else if (currentMode.equalsIgnoreCase(TDXML_MODE_TEAM_WORKSPACE)) {
                    if (!currentMode.equals(TDXML_MODE_TEAM_WORKSPACE)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - Mode setting to {} from {}", TDXML_MODE_TEAM_WORKSPACE, currentMode);
                        export3DXMLBatch.setMode(TDXML_MODE_TEAM_WORKSPACE);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("Mode for Export3DXML is " + currentMode +
                            " but must be one of [" + TDXML_MODE_FILE_EXCHANGES + ", " + TDXML_MODE_PROJECT_SPACE + ", " + TDXML_MODE_TEAM_WORKSPACE + "]!",
                            Set.of(SettingsTypes.ADMIN)));
                }
            }
            // Format example: "forreview" becomes "ForReview", while "Review" is reported.
            if (export3DXMLBatch.getFormat() != null) {
                final String currentFormat = export3DXMLBatch.getFormat();
                if (currentFormat.equalsIgnoreCase(TDXML_FORMAT_WITH_AUTHORING)) {
                    if (!currentFormat.equals(TDXML_FORMAT_WITH_AUTHORING)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - Format setting to {} from {}", TDXML_FORMAT_WITH_AUTHORING, currentFormat);
                        export3DXMLBatch.setFormat(TDXML_FORMAT_WITH_AUTHORING);
                    }
                } else if (currentFormat.equalsIgnoreCase(TDXML_FORMAT_FOR_REVIEW)) {
                    if (!currentFormat.equals(TDXML_FORMAT_FOR_REVIEW)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - Format setting to {} from {}", TDXML_FORMAT_FOR_REVIEW, currentFormat);
                        export3DXMLBatch.setFormat(TDXML_FORMAT_FOR_REVIEW);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("Format for Export3DXML is " + currentFormat +
                            " but must be one of [" + TDXML_FORMAT_WITH_AUTHORING + ", " + TDXML_FORMAT_FOR_REVIEW + "]!",
                            Set.of(SettingsTypes.ADMIN)));
                }
            }
            // PropagateDepth accepts "All" in any case, rewritten to "All", or a string of one or
            // more digits.
            if (export3DXMLBatch.getPropagateDepth() != null) {
                final String propagateDepth = export3DXMLBatch.getPropagateDepth();
                if (propagateDepth.equalsIgnoreCase(ALL_CAMEL_CASE)) {
                    if (!propagateDepth.equals(ALL_CAMEL_CASE)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - PropagateDepth setting to {} from {}", ALL_CAMEL_CASE, propagateDepth);
                        export3DXMLBatch.setPropagateDepth(ALL_CAMEL_CASE);
                    }
                } else if (!propagateDepth.matches("^\\d+$")) {
                    messages.add(new SettingsValidationErrorMessage("PropagateDepth for Export3DXML is " + propagateDepth +
                            " but must be either [" + ALL_CAMEL_CASE + "] or a positive integer!", Set.of(SettingsTypes.ADMIN)));
                }
            }
            // From here on, five fields share the yes/no check with upper-case canonical forms.
            // Example: "Yes" or "yes" becomes "YES", and "true" is reported.
            if (export3DXMLBatch.getWithoutWireFrame() != null) {
                final String withoutWireFrame = export3DXMLBatch.getWithoutWireFrame();
                if (withoutWireFrame.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!withoutWireFrame.equals(YES_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - WithoutWireFrame setting to {} from {}", YES_UPPER_CASE, withoutWireFrame);
                        export3DXMLBatch.setWithoutWireFrame(YES_UPPER_CASE);
                    }
                } else if (withoutWireFrame.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!withoutWireFrame.equals(NO_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - WithoutWireFrame setting to {} from {}", NO_UPPER_CASE, withoutWireFrame);
                        export3DXMLBatch.setWithoutWireFrame(NO_UPPER_CASE);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("WithoutWireFrame for Export3DXML is " + withoutWireFrame +
                            " but must be one of [" + YES_UPPER_CASE + ", " + NO_UPPER_CASE + "]!", Set.of(SettingsTypes.ADMIN)));
                }
            }
            // SendConfiguration follows the same YES/NO rule: "no" becomes "NO".
            if (export3DXMLBatch.getSendConfiguration() != null) {
                final String sendConfiguration = export3DXMLBatch.getSendConfiguration();
                if (sendConfiguration.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!sendConfiguration.equals(YES_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - SendConfiguration setting to {} from {}", YES_UPPER_CASE, sendConfiguration);
                        export3DXMLBatch.setSendConfiguration(YES_UPPER_CASE);
                    }
                } else if (sendConfiguration.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!sendConfiguration.equals(NO_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - SendConfiguration setting to {} from {}", NO_UPPER_CASE, sendConfiguration);
                        export3DXMLBatch.setSendConfiguration(NO_UPPER_CASE);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("SendConfiguration for Export3DXML is " + sendConfiguration +
                            " but must be one of [" + YES_UPPER_CASE + ", " + NO_UPPER_CASE + "]!", Set.of(SettingsTypes.ADMIN)));
                }
            }
            // LibraryContent follows the same YES/NO rule, with its own field name in the log line
            // and the error.
            if (export3DXMLBatch.getLibraryContent() != null) {
                final String libraryContent = export3DXMLBatch.getLibraryContent();
                if (libraryContent.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!libraryContent.equals(YES_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - LibraryContent setting to {} from {}", YES_UPPER_CASE, libraryContent);
                        export3DXMLBatch.setLibraryContent(YES_UPPER_CASE);
                    }
                } else if (libraryContent.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!libraryContent.equals(NO_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - LibraryContent setting to {} from {}", NO_UPPER_CASE, libraryContent);
                        export3DXMLBatch.setLibraryContent(NO_UPPER_CASE);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("LibraryContent for Export3DXML is " + libraryContent +
                            " but must be one of [" + YES_UPPER_CASE + ", " + NO_UPPER_CASE + "]!", Set.of(SettingsTypes.ADMIN)));
                }
            }
            // ExportSplit follows the same YES/NO rule. "Y" is not accepted because the comparison
            // is against the whole word.
            if (export3DXMLBatch.getExportSplit() != null) {
                final String exportSplit = export3DXMLBatch.getExportSplit();
                if (exportSplit.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!exportSplit.equals(YES_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - ExportSplit setting to {} from {}", YES_UPPER_CASE, exportSplit);
                        export3DXMLBatch.setExportSplit(YES_UPPER_CASE);
                    }
                } else if (exportSplit.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!exportSplit.equals(NO_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - ExportSplit setting to {} from {}", NO_UPPER_CASE, exportSplit);
                        export3DXMLBatch.setExportSplit(NO_UPPER_CASE);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("ExportSplit for Export3DXML is " + exportSplit +
                            " but must be one of [" + YES_UPPER_CASE + ", " + NO_UPPER_CASE + "]!", Set.of(SettingsTypes.ADMIN)));
                }
            }
            // CompatibilityMode is a YES/NO flag and is separate from CompatibilityLevel below,
            // which takes named levels.
            if (export3DXMLBatch.getCompatibilityMode() != null) {
                final String compatibilityMode = export3DXMLBatch.getCompatibilityMode();
                if (compatibilityMode.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!compatibilityMode.equals(YES_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - CompatibilityMode setting to {} from {}", YES_UPPER_CASE, compatibilityMode);
                        export3DXMLBatch.setCompatibilityMode(YES_UPPER_CASE);
                    }
                } else if (compatibilityMode.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!compatibilityMode.equals(NO_UPPER_CASE)) {
                        /* overwrite to correct uppercase pattern */
                        LOG.info("update Export3DXML - CompatibilityMode setting to {} from {}", NO_UPPER_CASE, compatibilityMode);
                        export3DXMLBatch.setCompatibilityMode(NO_UPPER_CASE);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("CompatibilityMode for Export3DXML is " + compatibilityMode +
                            " but must be one of [" + YES_UPPER_CASE + ", " + NO_UPPER_CASE + "]!", Set.of(SettingsTypes.ADMIN)));
                }
            }
            // Example: "compatibilitylevel2020x" becomes "CompatibilityLevel2020x".
            // "CompatibilityLevel2020" without the trailing x is reported.
            if (export3DXMLBatch.getCompatibilityLevel() != null) {
                final String compatibilityLevel = export3DXMLBatch.getCompatibilityLevel();
                if (compatibilityLevel.equalsIgnoreCase(TDXML_COMPAT_LEVEL_2013)) {
                    if (!compatibilityLevel.equals(TDXML_COMPAT_LEVEL_2013)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - CompatibilityLevel setting to {} from {}", TDXML_COMPAT_LEVEL_2013, compatibilityLevel);
                        export3DXMLBatch.setCompatibilityLevel(TDXML_COMPAT_LEVEL_2013);
                    }
                } else if (compatibilityLevel.equalsIgnoreCase(TDXML_COMPAT_LEVEL_2020)) {
                    if (!compatibilityLevel.equals(TDXML_COMPAT_LEVEL_2020)) {
                        /* overwrite to correct camel case uppercase/lowercase pattern */
                        LOG.info("update Export3DXML - CompatibilityLevel setting to {} from {}", TDXML_COMPAT_LEVEL_2020, compatibilityLevel);
                        export3DXMLBatch.setCompatibilityLevel(TDXML_COMPAT_LEVEL_2020);
                    }
                } else {
                    messages.add(new SettingsValidationErrorMessage("CompatibilityLevel for Export3DXML is " + compatibilityLevel +
                            " but must be one of [" + TDXML_COMPAT_LEVEL_2013 + ", " + TDXML_COMPAT_LEVEL_2020 + "]!", Set.of(SettingsTypes.ADMIN)));
                }
            }
        }

        // The list is empty when the section is null or every present field was accepted or
        // repaired.
        return messages;
    }
}
