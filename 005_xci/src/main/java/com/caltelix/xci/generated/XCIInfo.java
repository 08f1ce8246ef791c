/*
 * Holds constant strings for the internal XCI version number and the build timestamp.
 */
package com.caltelix.xci.generated;

public class XCIInfo {
    /**
     * Interne XCI Versionsnummer.
    **/
    public static final String XCI_VERSION = "3.14.0.0.12";

    /**
     * XCI-Build Datum.
    **/
    public static final String XCI_BUILD_DATE = "2025-10-14T12:32:38.93+0200";
}
