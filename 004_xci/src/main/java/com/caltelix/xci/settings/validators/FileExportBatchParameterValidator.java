/*
 * Checks the Enovia file-export settings and also rewrites recognised values to their canonical
 * spelling in place. isValid runs the same three helpers first over the default FileExport block
 * and then over each non-null FileExportCommand, and gathers every message they return into one
 * list. Each helper takes one sub-block and skips it when the block or a field is null. It fixes
 * differences that are only in letter case through the block's setters, logging each change at
 * info level, and adds a message for each value it cannot match. The result is OK only when no
 * helper produced a message.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.EnoviaFileExportInfo;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.settings.SettingsValidator;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileExportBatchParameterValidator implements SettingsValidator {
    private static final Logger LOG = LogManager.getLogger(FileExportBatchParameterValidator.class);
    /**
     * Canonical spellings: incoming values are compared to them ignoring case, and on a match the
     * constant itself is written back, so callers later see exactly these strings.
     */
    private static final String GEO_TYPE_EXACT = "Exact";
    private static final String GEO_TYPE_ASSPEC = "AsSpecifications";
    private static final String YES_CAMEL_CASE = "Yes";
    private static final String NO_CAMEL_CASE = "No";
    private static final String ALL_CAMEL_CASE = "All";
    /**
     * Upper-case YES/NO are used for the on/off Export3DXML flags, while RepresentationExport uses
     * the camel-case Yes/No/All, so the two sets are not interchangeable.
     */
    private static final String YES_UPPER_CASE = "YES";
    private static final String NO_UPPER_CASE = "NO";
    private static final String TDXML_MODE_FILE_EXCHANGES = "File Exchanges";
    private static final String TDXML_MODE_PROJECT_SPACE = "Project Space";
    private static final String TDXML_MODE_TEAM_WORKSPACE = "Team Workspace";
    private static final String TDXML_FORMAT_WITH_AUTHORING = "WithAuthoring";
    private static final String TDXML_FORMAT_FOR_REVIEW = "ForReview";
    private static final String TDXML_COMPAT_LEVEL_2013 = "CompatibilityLevel2013x";
    private static final String TDXML_COMPAT_LEVEL_2020 = "CompatibilityLevel2020x";

    @Override
    public SettingsValidationResult isValid(XCISettings xciSettings) {
        // One list serves both passes, so a bad default value and bad values in several commands
        // are all reported together instead of stopping at the first problem.
        List<String> errorMessages = new ArrayList<>();

        // first we check the default contents of the EnoviaFileExport element
        if (xciSettings.getEnovia() != null && xciSettings.getEnovia().getFileExport() != null) {

            // Besides returning messages, these calls can change the default block's fields to
            // canonical case, so settings read after validation may differ from the input.
            errorMessages.addAll(validateDownwardCompatibility(xciSettings.getEnovia().getFileExport().getDownwardCompatibility()));
            errorMessages.addAll(validateDataExchangePLMBatch(xciSettings.getEnovia().getFileExport().getDataExchangePLMBatch()));
            errorMessages.addAll(validateExport3DXMLBatch(xciSettings.getEnovia().getFileExport().getExport3DXML()));
        }

        // second we check all commands if there are command specific settings defined
        if (xciSettings.getEnovia() != null &&
                xciSettings.getEnovia().getFileExportProcessing() != null &&
                xciSettings.getEnovia().getFileExportProcessing().getFileExportCommand() != null) {
            // The per-command loop runs whether or not the default FileExport block is present.
            // Null commands are skipped.
            for (Enovia.FileExportProcessing.FileExportCommand fileExportCommand : xciSettings.getEnovia().getFileExportProcessing().getFileExportCommand()) {
                if (fileExportCommand != null) {
                    errorMessages.addAll(validateDownwardCompatibility(fileExportCommand.getDownwardCompatibility()));
                    errorMessages.addAll(validateDataExchangePLMBatch(fileExportCommand.getDataExchangePLMBatch()));
                    errorMessages.addAll(validateExport3DXMLBatch(fileExportCommand.getExport3DXML()));
                }
            }
        }

        // An empty list means every checked field was either null or matched an allowed value,
        // possibly after a case correction.
        if (errorMessages.isEmpty()) {
            return new SettingsValidationResult(SettingsValidationStatus.OK);
        } else {
            return new SettingsValidationResult(SettingsValidationStatus.ERROR, errorMessages);
        }
    }

    /**
     * Returns an empty list when the block is null; Format is only checked, while GeometryType3D
     * is also normalised.
     */
    private List<String> validateDownwardCompatibility(EnoviaFileExportInfo.DownwardCompatibility downwardCompatibility) {
        List<String> errorMessages = new ArrayList<>();
        if (downwardCompatibility != null) {
            if (downwardCompatibility.getFormat() != null) {
                String format = downwardCompatibility.getFormat();
                // Both patterns are case-sensitive and need an exact digit count. For example,
                // "CATIAV5R21" matches the first pattern and "CATIAV5-6R2012" matches the second,
                // while "CATIAV5R2" or "catiav5r21" produce an error and stay unchanged.
                if (!format.matches("^CATIAV5R\\d\\d$") && !format.matches("^CATIAV5-6R\\d\\d\\d\\d$")) {
                    errorMessages.add("Format for DownwardCompatibility is " + format + " but must match " +
                            "CATIAV5Rxx for CATIAV5R18 - CATIAV5R21 or CATIAV5-6Rxxxx for CATIAV5-6R2012 or greater!");
                }
            }

            if (downwardCompatibility.getGeometryType3D() != null) {
                String geometryType3D = downwardCompatibility.getGeometryType3D();
                // equalsIgnoreCase picks the allowed value, then equals decides whether a rewrite
                // is needed. For example, "exact" is set to "Exact" with an info log, while
                // "Exact" is left alone and nothing is logged.
                if (geometryType3D.equalsIgnoreCase(GEO_TYPE_EXACT)) {
                    if (!geometryType3D.equals(GEO_TYPE_EXACT)) {
                        LOG.info("update DownwardCompatibility - GeometryType3D setting to {} from {}", GEO_TYPE_EXACT, geometryType3D);
                        downwardCompatibility.setGeometryType3D(GEO_TYPE_EXACT);
                    }
                } else if (geometryType3D.equalsIgnoreCase(GEO_TYPE_ASSPEC) || geometryType3D.equalsIgnoreCase("AsSpecification")) {
                    if (!geometryType3D.equals(GEO_TYPE_ASSPEC)) {
                        LOG.info("update DownwardCompatibility - GeometryType3D setting to {} from {}", GEO_TYPE_ASSPEC, geometryType3D);
                        downwardCompatibility.setGeometryType3D(GEO_TYPE_ASSPEC);
                    }
                } else {
                    // An unmatched value is left as it is in the settings, and only the message
                    // records it.
                    errorMessages.add("GeometryType3D for DownwardCompatibility is " + geometryType3D + " but must be one of [AsSpecifications, Exact]!");
                }
            }
        }

        return errorMessages;
    }

    /**
     * A null block or a null MaxXCadBatchObjects counts as unset and passes; only a present value
     * of 0 or below adds a message, so -5 fails and 1 passes.
     */
    private List<String> validateDataExchangePLMBatch(EnoviaFileExportInfo.DataExchangePLMBatch dataExchangePLMBatch) {
        List<String> errorMessages = new ArrayList<>();
        if (dataExchangePLMBatch != null) {
            if (dataExchangePLMBatch.getMaxXCadBatchObjects() != null && dataExchangePLMBatch.getMaxXCadBatchObjects() <= 0) {
                errorMessages.add("MaxXCadBatchObjects for DataExchangePLMBatch is " + dataExchangePLMBatch.getMaxXCadBatchObjects() + " but must be an integer greater than 0!");
            }
        }
        return errorMessages;
    }

    /**
     * Checks nine Export3DXML fields one after another, each on its own. A bad value in one field
     * does not stop the checks on the others, so one block can add several messages, and fields
     * that match are still normalised.
     */
    private List<String> validateExport3DXMLBatch(EnoviaFileExportInfo.Export3DXML export3DXML) {
        List<String> errorMessages = new ArrayList<>();
        if (export3DXML != null) {
            if (export3DXML.getRepresentationExport() != null) {
                String representationExport = export3DXML.getRepresentationExport();
                // RepresentationExport takes one of three values. "ALL", for example, becomes
                // "All", while "Maybe" stays as it is and adds a message listing Yes, No and All.
                if (representationExport.equalsIgnoreCase(YES_CAMEL_CASE)) {
                    if (!representationExport.equals(YES_CAMEL_CASE)) {
                        LOG.info("update Export3DXML - RepresentationExport setting to {} from {}", YES_CAMEL_CASE, representationExport);
                        export3DXML.setRepresentationExport(YES_CAMEL_CASE);
                    }
                } else if (representationExport.equalsIgnoreCase(NO_CAMEL_CASE)) {
                    if (!representationExport.equals(NO_CAMEL_CASE)) {
                        LOG.info("update Export3DXML - RepresentationExport setting to {} from {}", NO_CAMEL_CASE, representationExport);
                        export3DXML.setRepresentationExport(NO_CAMEL_CASE);
                    }
                } else if (representationExport.equalsIgnoreCase(ALL_CAMEL_CASE)) {
                    if (!representationExport.equals(ALL_CAMEL_CASE)) {
                        LOG.info("update Export3DXML - RepresentationExport setting to {} from {}", ALL_CAMEL_CASE, representationExport);
                        export3DXML.setRepresentationExport(ALL_CAMEL_CASE);
                    }
                } else {
                    errorMessages.add("RepresentationExport for Export3DXML is " + representationExport + " but must be one of [Yes, No, All]!");
                }
            }

            if (export3DXML.getMode() != null) {
                String mode = export3DXML.getMode();
                // Mode values contain spaces, and only the letter case is forgiven. "project
                // space" becomes "Project Space", but "ProjectSpace" without the space produces an
                // error.
                if (mode.equalsIgnoreCase(TDXML_MODE_FILE_EXCHANGES)) {
                    if (!mode.equals(TDXML_MODE_FILE_EXCHANGES)) {
                        LOG.info("update Export3DXML - Mode setting to {} from {}", TDXML_MODE_FILE_EXCHANGES, mode);
                        export3DXML.setMode(TDXML_MODE_FILE_EXCHANGES);
                    }
                } else if (mode.equalsIgnoreCase(TDXML_MODE_PROJECT_SPACE)) {
                    if (!mode.equals(TDXML_MODE_PROJECT_SPACE)) {
                        LOG.info("update Export3DXML - Mode setting to {} from {}", TDXML_MODE_PROJECT_SPACE, mode);
                        export3DXML.setMode(TDXML_MODE_PROJECT_SPACE);
                    }
                } else if (mode.equalsIgnoreCase(TDXML_MODE_TEAM_WORKSPACE)) {
                    if (!mode.equals(TDXML_MODE_TEAM_WORKSPACE)) {
                        LOG.info("update Export3DXML - Mode setting to {} from {}", TDXML_MODE_TEAM_WORKSPACE, mode);
                        export3DXML.setMode(TDXML_MODE_TEAM_WORKSPACE);
                    }
                } else {
                    errorMessages.add("Mode for Export3DXML is " + mode + " but must be one of " +
                            "[File Exchanges, Project Space, Team Workspace]!");
                }
            }

            if (export3DXML.getFormat() != null) {
                String format = export3DXML.getFormat();
                // Format here belongs to Export3DXML and is separate from the
                // DownwardCompatibility format. It accepts only the two names, in any case.
                if (format.equalsIgnoreCase(TDXML_FORMAT_WITH_AUTHORING)) {
                    if (!format.equals(TDXML_FORMAT_WITH_AUTHORING)) {
                        LOG.info("update Export3DXML - Format setting to {} from {}", TDXML_FORMAT_WITH_AUTHORING, format);
                        export3DXML.setFormat(TDXML_FORMAT_WITH_AUTHORING);
                    }
                } else if (format.equalsIgnoreCase(TDXML_FORMAT_FOR_REVIEW)) {
                    if (!format.equals(TDXML_FORMAT_FOR_REVIEW)) {
                        LOG.info("update Export3DXML - Format setting to {} from {}", TDXML_FORMAT_FOR_REVIEW, format);
                        export3DXML.setFormat(TDXML_FORMAT_FOR_REVIEW);
                    }
                } else {
                    errorMessages.add("Format for Export3DXML is " + format + " but must be one of [WithAuthoring, ForReview]!");
                }
            }

            if (export3DXML.getPropagateDepth() != null) {
                String propagateDepth = export3DXML.getPropagateDepth();

                // "all" in any case becomes "All". Any other value must be digits only, and those
                // are kept unchanged, so "3" passes, while "-1", "3.5" or " 3" produce a message.
                if (propagateDepth.equalsIgnoreCase(ALL_CAMEL_CASE)) {
                    if (!propagateDepth.equals(ALL_CAMEL_CASE)) {
                        LOG.info("update Export3DXML - PropagateDepth setting to {} from {}", ALL_CAMEL_CASE, propagateDepth);
                        export3DXML.setPropagateDepth(ALL_CAMEL_CASE);
                    }
                } else if (!propagateDepth.matches("^\\d+$")) {
                    errorMessages.add("PropagateDepth for Export3DXML is " + propagateDepth + " but must be either [All] or a positive integer!");
                }
            }

            if (export3DXML.getWithoutWireFrame() != null) {
                String withoutWireFrame = export3DXML.getWithoutWireFrame();

                // The YES/NO flags are stored upper-case. For example, "yes" or "Yes" becomes
                // "YES", and "true" produces a message.
                if (withoutWireFrame.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!withoutWireFrame.equals(YES_UPPER_CASE)) {
                        LOG.info("update Export3DXML - WithoutWireFrame setting to {} from {}", YES_UPPER_CASE, withoutWireFrame);
                        export3DXML.setWithoutWireFrame(YES_UPPER_CASE);
                    }
                } else if (withoutWireFrame.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!withoutWireFrame.equals(NO_UPPER_CASE)) {
                        LOG.info("update Export3DXML - WithoutWireFrame setting to {} from {}", NO_UPPER_CASE, withoutWireFrame);
                        export3DXML.setWithoutWireFrame(NO_UPPER_CASE);
                    }
                } else {
                    errorMessages.add("WithoutWireFrame for Export3DXML is " + withoutWireFrame + " but must be one of [YES, NO]!");
                }
            }

            if (export3DXML.getSendConfiguration() != null) {
                String sendConfiguration = export3DXML.getSendConfiguration();

                // SendConfiguration follows the same YES/NO rule as WithoutWireFrame.
                if (sendConfiguration.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!sendConfiguration.equals(YES_UPPER_CASE)) {
                        LOG.info("update Export3DXML - SendConfiguration setting to {} from {}", YES_UPPER_CASE, sendConfiguration);
                        export3DXML.setSendConfiguration(YES_UPPER_CASE);
                    }
                } else if (sendConfiguration.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!sendConfiguration.equals(NO_UPPER_CASE)) {
                        LOG.info("update Export3DXML - SendConfiguration setting to {} from {}", NO_UPPER_CASE, sendConfiguration);
                        export3DXML.setSendConfiguration(NO_UPPER_CASE);
                    }
                } else {
                    errorMessages.add("SendConfiguration for Export3DXML is " + sendConfiguration + " but must be one of [YES, NO]!");
                }
            }

            if (export3DXML.getLibraryContent() != null) {
                String libraryContent = export3DXML.getLibraryContent();

                // LibraryContent follows the same YES/NO rule.
                if (libraryContent.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!libraryContent.equals(YES_UPPER_CASE)) {
                        LOG.info("update Export3DXML - LibraryContent setting to {} from {}", YES_UPPER_CASE, libraryContent);
                        export3DXML.setLibraryContent(YES_UPPER_CASE);
                    }
                } else if (libraryContent.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!libraryContent.equals(NO_UPPER_CASE)) {
                        LOG.info("update Export3DXML - LibraryContent setting to {} from {}", NO_UPPER_CASE, libraryContent);
                        export3DXML.setLibraryContent(NO_UPPER_CASE);
                    }
                } else {
                    errorMessages.add("LibraryContent for Export3DXML is " + libraryContent + " but must be one of [YES, NO]!");
                }
            }

            if (export3DXML.getExportSplit() != null) {
                String exportSplit = export3DXML.getExportSplit();

                // ExportSplit follows the same YES/NO rule.
                if (exportSplit.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!exportSplit.equals(YES_UPPER_CASE)) {
                        LOG.info("update Export3DXML - ExportSplit setting to {} from {}", YES_UPPER_CASE, exportSplit);
                        export3DXML.setExportSplit(YES_UPPER_CASE);
                    }
                } else if (exportSplit.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!exportSplit.equals(NO_UPPER_CASE)) {
                        LOG.info("update Export3DXML - ExportSplit setting to {} from {}", NO_UPPER_CASE, exportSplit);
                        export3DXML.setExportSplit(NO_UPPER_CASE);
                    }
                } else {
                    errorMessages.add("ExportSplit for Export3DXML is " + exportSplit + " but must be one of [YES, NO]!");
                }
            }

            if (export3DXML.getCompatibilityMode() != null) {
                String compatibilityMode = export3DXML.getCompatibilityMode();

                // CompatibilityMode follows the same YES/NO rule.
                if (compatibilityMode.equalsIgnoreCase(YES_UPPER_CASE)) {
                    if (!compatibilityMode.equals(YES_UPPER_CASE)) {
                        LOG.info("update Export3DXML - CompatibilityMode setting to {} from {}", YES_UPPER_CASE, compatibilityMode);
                        export3DXML.setCompatibilityMode(YES_UPPER_CASE);
                    }
                } else if (compatibilityMode.equalsIgnoreCase(NO_UPPER_CASE)) {
                    if (!compatibilityMode.equals(NO_UPPER_CASE)) {
                        LOG.info("update Export3DXML - CompatibilityMode setting to {} from {}", NO_UPPER_CASE, compatibilityMode);
                        export3DXML.setCompatibilityMode(NO_UPPER_CASE);
                    }
                } else {
                    errorMessages.add("CompatibilityMode for Export3DXML is " + compatibilityMode + " but must be one of [YES, NO]!");
                }
            }

            if (export3DXML.getCompatibilityLevel() != null) {
                String compatibilityLevel = export3DXML.getCompatibilityLevel();

                // Only the two named levels are accepted. "compatibilitylevel2020x" is stored as
                // "CompatibilityLevel2020x", while a bare "2020x" produces a message.
                if (compatibilityLevel.equalsIgnoreCase(TDXML_COMPAT_LEVEL_2013)) {
                    if (!compatibilityLevel.equals(TDXML_COMPAT_LEVEL_2013)) {
                        LOG.info("update Export3DXML - CompatibilityLevel setting to {} from {}", TDXML_COMPAT_LEVEL_2013, compatibilityLevel);
                        export3DXML.setCompatibilityLevel(TDXML_COMPAT_LEVEL_2013);
                    }
                } else if (compatibilityLevel.equalsIgnoreCase(TDXML_COMPAT_LEVEL_2020)) {
                    if (!compatibilityLevel.equals(TDXML_COMPAT_LEVEL_2020)) {
                        LOG.info("update Export3DXML - CompatibilityLevel setting to {} from {}", TDXML_COMPAT_LEVEL_2020, compatibilityLevel);
                        export3DXML.setCompatibilityLevel(TDXML_COMPAT_LEVEL_2020);
                    }
                } else {
                    errorMessages.add("CompatibilityLevel for Export3DXML is " + compatibilityLevel + " but must be one of " +
                            "[CompatibilityLevel2013x, CompatibilityLevel2020x]!");
                }
            }
        }
        // The list is empty when the block was null or every present field matched.
        return errorMessages;
    }
}
