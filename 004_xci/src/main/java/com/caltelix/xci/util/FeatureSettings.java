package com.caltelix.xci.util;

import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.settings.Settings;

/**
 * Feature flags come in two groups with opposite defaults. The servlet, revise, metadata update
 * and configuration query or export flags use && and are off unless explicitly enabled. The list,
 * send, folder, bookmark, structure compare, physical product and PDM query flags use || and are
 * on unless a block exists and says disabled. When adding a flag, choose the pattern deliberately,
 * since swapping it flips behaviour for every configuration that omits the block.
 */
@SuppressWarnings("WeakerAccess")
public class FeatureSettings {

    /**
     * Don't let anyone instantiate this class.
     */
    private FeatureSettings() {
    }

    /**
     * Indicates if the details servlet is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isDetailsServletEnabled() {
        // The settings are read once into a local, so all three checks see the same object.
        XCISettings settings = Settings.general();
        return settings.getFeatures() != null
                && settings.getFeatures().getDetailsServlet() != null
                && settings.getFeatures().getDetailsServlet().isEnabled();
    }

    /**
     * Indicates if the table info servlet is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isTableInfoServletEnabled() {
        XCISettings settings = Settings.general();
        return settings.getFeatures() != null
                && settings.getFeatures().getTableInfoServlet() != null
                && settings.getFeatures().getTableInfoServlet().isEnabled();
    }

    /**
     * Indicates if the job servlet is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isJobServletEnabled() {
        // Off unless configured, so the job servlet stays unavailable by default.
        XCISettings settings = Settings.general();
        return settings.getFeatures() != null
                && settings.getFeatures().getJobServlet() != null
                && settings.getFeatures().getJobServlet().isEnabled();
    }

    /**
     * Indicates if the file cache info servlet is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public static boolean isFileCacheInfoServletEnabled() {
        // Off by default; a missing features section or servlet block means false.
        XCISettings settings = Settings.general();
        return settings.getFeatures() != null
                && settings.getFeatures().getFileCacheInfoServlet() != null
                && settings.getFeatures().getFileCacheInfoServlet().isEnabled();
    }

    /**
     * Indicates if the list to 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isListTo3DXEnabled() {
        XCISettings settings = Settings.general();
        // Inverted default: a missing features section or ListTo3DX block means enabled, and only
        // an explicit disabled block turns it off.
        return settings.getFeatures() == null
                || settings.getFeatures().getListTo3DX() == null
                || settings.getFeatures().getListTo3DX().isEnabled();
    }

    /**
     * Indicates if the list to PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isListToPDMEnabled() {
        XCISettings settings = Settings.general();
        // Enabled by default; only an existing ListToPDM block with enabled false returns false.
        return settings.getFeatures() == null
                || settings.getFeatures().getListToPDM() == null
                || settings.getFeatures().getListToPDM().isEnabled();
    }

    /**
     * Indicates if the send to 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isSendTo3DXEnabled() {
        XCISettings settings = Settings.general();
        // Enabled unless a SendTo3DX block explicitly disables it.
        return settings.getFeatures() == null
                || settings.getFeatures().getSendTo3DX() == null
                || settings.getFeatures().getSendTo3DX().isEnabled();
    }

    /**
     * Indicates if the send to PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isSendToPDMEnabled() {
        XCISettings settings = Settings.general();
        // Enabled unless a SendToPDM block explicitly disables it.
        return settings.getFeatures() == null
                || settings.getFeatures().getSendToPDM() == null
                || settings.getFeatures().getSendToPDM().isEnabled();
    }

    /**
     * Indicates if the folder send to 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isFolderSendTo3DXEnabled() {
        XCISettings settings = Settings.general();
        // Enabled by default when the features section or block is absent.
        return settings.getFeatures() == null
                || settings.getFeatures().getFolderSendTo3DX() == null
                || settings.getFeatures().getFolderSendTo3DX().isEnabled();
    }


    /**
     * Indicates if the bookmark send to PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isBookmarkSendToPDMEnabled() {
        XCISettings settings = Settings.general();
        // Enabled by default when the features section or block is absent.
        return settings.getFeatures() == null
                || settings.getFeatures().getBookmarkSendToPDM() == null
                || settings.getFeatures().getBookmarkSendToPDM().isEnabled();
    }
    /**
     * Indicates if the StructureCompare functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isStructureCompareEnabled() {
        XCISettings settings = Settings.general();
        // Enabled by default; an explicit block is needed to turn structure compare off.
        return settings.getFeatures() == null
                || settings.getFeatures().getStructureCompare() == null
                || settings.getFeatures().getStructureCompare().isEnabled();
    }

    /**
     * Indicates if the revise in 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isReviseIn3DXEnabled() {
        XCISettings settings = Settings.general();
        // Opt-in: requires an explicit enabled ReviseIn3DX block.
        return settings.getFeatures() != null
                && settings.getFeatures().getReviseIn3DX() != null
                && settings.getFeatures().getReviseIn3DX().isEnabled();
    }

    /**
     * Indicates if the metadata update in 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isMetaUpdateIn3DXEnabled() {
        XCISettings settings = Settings.general();
        // Opt-in: requires an explicit enabled MetaUpdateIn3DX block.
        return settings.getFeatures() != null
                && settings.getFeatures().getMetaUpdateIn3DX() != null
                && settings.getFeatures().getMetaUpdateIn3DX().isEnabled();
    }

    /**
     * Indicates if the configuration query in 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isConfigurationQueryIn3DXEnabled() {
        XCISettings settings = Settings.general();
        // Opt-in, unlike the physical product and bookmark queries below, which default to
        // enabled.
        return settings.getFeatures() != null
                && settings.getFeatures().getQuery3DXConfiguration() != null
                && settings.getFeatures().getQuery3DXConfiguration().isEnabled();
    }

    /**
     * Indicates if the configuration data export from 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isConfigurationExportFrom3DXEnabled() {
        XCISettings settings = Settings.general();
        // Opt-in; absent configuration disables the export.
        return settings.getFeatures() != null
                && settings.getFeatures().getConfigurationExportFrom3DX() != null
                && settings.getFeatures().getConfigurationExportFrom3DX().isEnabled();
    }

    /**
     * Indicates if the configuration query in PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isConfigurationQueryInPDMEnabled() {
        XCISettings settings = Settings.general();
        // Opt-in, unlike the PDM part, part revision and folder queries, which default to enabled.
        return settings.getFeatures() != null
                && settings.getFeatures().getQueryPDMConfiguration() != null
                && settings.getFeatures().getQueryPDMConfiguration().isEnabled();
    }

    /**
     * Indicates if the configuration data export from PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isConfigurationExportFromPDMEnabled() {
        XCISettings settings = Settings.general();
        // Opt-in; absent configuration disables the export.
        return settings.getFeatures() != null
                && settings.getFeatures().getConfigurationExportFromPDM() != null
                && settings.getFeatures().getConfigurationExportFromPDM().isEnabled();
    }

    /**
     * Indicates if the physical product query in 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isPhysicalProductQueryIn3DXEnabled() {
        XCISettings settings = Settings.general();
        // Enabled unless explicitly disabled.
        return settings.getFeatures() == null
                || settings.getFeatures().getQuery3DXPhysicalProduct() == null
                || settings.getFeatures().getQuery3DXPhysicalProduct().isEnabled();
    }

    /**
     * Indicates if the bookmark query in 3DX functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isBookmarkQueryIn3DXEnabled() {
        XCISettings settings = Settings.general();
        // Enabled unless explicitly disabled.
        return settings.getFeatures() == null
                || settings.getFeatures().getQuery3DXBookmark() == null
                || settings.getFeatures().getQuery3DXBookmark().isEnabled();
    }

    /**
     * Indicates if the part revision query in PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isPartRevisionQueryInPDMEnabled() {
        XCISettings settings = Settings.general();
        // Enabled unless explicitly disabled.
        return settings.getFeatures() == null
                || settings.getFeatures().getQueryPDMPartRevision() == null
                || settings.getFeatures().getQueryPDMPartRevision().isEnabled();
    }

    /**
     * Indicates if part query in PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isPartQueryInPDMEnabled() {
        XCISettings settings = Settings.general();
        // Enabled unless explicitly disabled.
        return settings.getFeatures() == null
                || settings.getFeatures().getQueryPDMPart() == null
                || settings.getFeatures().getQueryPDMPart().isEnabled();
    }

    /**
     * Indicates if folder query in PDM functionality is enabled.
     *
     * @return {@code true} if enabled, otherwise {@code false}
     */
    public static boolean isFolderQueryInPDMEnabled() {
        XCISettings settings = Settings.general();
        // Enabled unless explicitly disabled.
        return settings.getFeatures() == null
                || settings.getFeatures().getQueryPDMFolder() == null
                || settings.getFeatures().getQueryPDMFolder().isEnabled();
    }
}
