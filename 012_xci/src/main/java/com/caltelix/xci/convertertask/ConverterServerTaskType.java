/*
 * Lists the converter task kinds and the string each one uses as the taskType value in JSON;
 * ConverterServerTask reads and writes this value to pick the kind.
 */
package com.caltelix.xci.convertertask;

public enum ConverterServerTaskType {
    COMRECONV_V5_PREPROCESSING("v5Preprocessing"),
    COMRECON_V5_POSTPROCESSING("v5Postprocessing"),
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
     * Does a linear, exact match over all constants. Null or an unknown string throws
     * IllegalArgumentException, so a bad taskType makes the task's JSON constructor fail.
     */
    public static ConverterServerTaskType fromValue(String value) {
        if (value != null) {
            for (ConverterServerTaskType c : ConverterServerTaskType.values()) {
                if (c.value.equals(value)) {
                    return c;
                }
            }
        }
        throw new IllegalArgumentException("Invalid converter task type: " + value);
    }
}
