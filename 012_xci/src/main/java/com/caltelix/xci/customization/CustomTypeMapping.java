/*
 * Default type mapping that returns the given type unchanged for the PDM and ENOVIA revision and
 * document mappings, and returns the ENOVIA customization setting for every instance mapping; the
 * name argument is ignored throughout.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.XCIAdminSettings;

public class CustomTypeMapping implements ICustomization {
    private final XCIAdminSettings xciSettings = Settings.admin();
    private String confCustomization = null;

    public CustomTypeMapping() {
    }

    /*
     * Methods to get custom configuration parameter
     */
    public String getConfCustomization() {
        // The setting is read on first use and cached; if it is null it is read again on each
        // call.
        if(confCustomization == null) {
            confCustomization = xciSettings.getEnovia().getCustomization();
        }
        return confCustomization;
    }

    /*
     * Methods to map PDM types
     */
    public String getPdmRevisionMappingType(final String type, final String name) {
        // Revision and document types pass through unchanged here and in the three matching
        // methods below.
        return type;
    }

    public String getPdmRevisionInstMappingType(final String type, final String name) {
        // Instance types do not depend on the input type; all four instance methods return the
        // same cached customization value.
        return getConfCustomization();
    }

    public String getPdmDocumentMappingType(final String type, final String name) {
        return type;
    }

    public String getPdmDocumentInstMappingType(final String type, final String name) {
        return getConfCustomization();
    }

    /*
     * Methods to map ENOVIA types
     */
    public String getEnoviaRevisionMappingType(final String type, final String name) {
        return type;
    }

    public String getEnoviaRevisionInstMappingType(final String type, final String name) {
        return getConfCustomization();
    }

    public String getEnoviaDocumentMappingType(final String type, final String name) {
        return type;
    }

    public String getEnoviaDocumentInstMappingType(final String type, final String name) {
        return getConfCustomization();
    }

    @Override
    public final String getCustomizationType() {
        return "CustomTypeMappingHandler";
    }

    @Override
    public String getDescriptor() {
        // Yields DEFAULT_CustomTypeMappingHandler; the type key itself is final and cannot be
        // overridden.
        return "DEFAULT_" + getCustomizationType();
    }

}
