package com.caltelix.xci.util;

import com.caltelix.xci.settings.Settings;

/**
 * Reads PDM-specific options from the shared settings.
 */
public class PdmSettings {


    /**
     * Don't let anyone instantiate this class.
     */
    private PdmSettings() {
    }


    /**
     * Indicates if the custom attribute mapping is enabled.
     *
     * @return {@code true} if configuration is enabled, otherwise {@code false}
     */
    public static boolean isPdmCustomAttributeMappingEnabled() {
        // Only the mapping block is null-checked; the PDM section itself must exist or this
        // throws. A missing block means disabled.
        return (Settings.general().getPdm().getCustomAttributeMapping() != null
                && Settings.general().getPdm().getCustomAttributeMapping().isEnabled());
    }
}
