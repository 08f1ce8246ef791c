/*
 * Maps each converter task type to a fixed string key, which task JSON stores under "taskType".
 * value() gives the key, and fromValue turns it back into the constant, so keys must stay unique
 * and unchanged for stored tasks to load.
 */
package com.caltelix.xci.convertertask;

/**
 * This enumerator defines the types for a ConverterServerTask. The type comes with a String value to make a conversion
 * to Json and back easier
 */
public enum ConverterServerTaskType {
    COMRECON_V5_PREPROCESSING ("v5Preprocessing"),
    COMRECON_V5_POSTPROCESSING("v5Postprocessing"),
    COMRECON_NX_PREPROCESSING("nxPreprocessing"),
    TSI3DXBATCH_V6_CLOC("v6Cloc"),
    TSI3DXBATCH_V6_EFFECTIVITY_EXPORT("v6EffectivityExport"),
    TSI3DXBATCH_V6_FILE_EXPORT("v6FileExport"),
    TSI3DXBATCH_V6_FOLDER_EXPORT("v6FolderExport"),
    TSI3DXBATCH_V6_FOLDER_IMPORT("v6FolderImport"),
    TSI3DXBATCH_V6_MAPPING_INFO("v6MappingInfo"),
    TSI3DXBATCH_V6_REVISE("v6Revise"),
    TSI3DXBATCH_V6_SET_FILTER("v6SetFilter"),
    TSI3DXBATCH_V6_XPDM_IMPORT("v6XPDMImport"),
    TSI3DXBATCH_V6_XPDM_EXPORT("v6XPDMExport"),
    FILE_CONVERSION("fileConversion");

    private final String value;

    ConverterServerTaskType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all constants for an exact, case-sensitive match. A null or unknown key, such as
     * "V6Cloc" for "v6Cloc", throws IllegalArgumentException instead of returning null.
     */
    public static ConverterServerTaskType fromValue(String v) {
        if (v != null) {
            for (ConverterServerTaskType taskType: ConverterServerTaskType.values()) {
                if (taskType.value.equals(v)) {
                    return taskType;
                }
            }
        }
        throw new IllegalArgumentException("Invalid converter task type: " + v);
    }
}
