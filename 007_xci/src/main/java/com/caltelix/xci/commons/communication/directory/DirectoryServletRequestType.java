/*
 * Lists the directory servlet request types and their JSON strings. fromValue() scans every
 * constant for an exact, case-sensitive match; for example, "download" maps to DOWNLOAD_FILE,
 * while null or unknown text raises IllegalArgumentException.
 */
package com.caltelix.xci.commons.communication.directory;

/**
 * list of request types for the Directory Servlet
 */
public enum DirectoryServletRequestType {

    /**
     * JSON request "list"
     */
    LIST("list"),

    /**
     * JSON request "download"
     */
    DOWNLOAD_FILE("download"),

    /**
     * JSON request "upload"
     */
    UPLOAD_FILE("upload");

    private final String value;

    DirectoryServletRequestType(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

    public static DirectoryServletRequestType fromValue(String v) {
        if (v != null) {
            for (DirectoryServletRequestType requestType : DirectoryServletRequestType.values()) {
                if (requestType.value.equals(v)) {
                    return requestType;
                }
            }
        }

        throw new IllegalArgumentException("Invalid Directory Servlet request type: " + v);
    }
}
