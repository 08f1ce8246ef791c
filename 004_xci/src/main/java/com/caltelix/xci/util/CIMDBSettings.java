package com.caltelix.xci.util;

import com.caltelix.xci.settings.Settings;

/**
 * Static accessors over the CIM database section of the shared settings; the same timeout defaults
 * apply as in the Aras and Enovia settings classes.
 */
public class CIMDBSettings {


    /**
     * Don't let anyone instantiate this class.
     */
    private CIMDBSettings() {
    }

    /**
     * Returns the configured value of the http client connection request timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientConnectionRequestTimeout() {
        // Only a missing HTTPClient block yields 15000; a present block with no value here fails
        // on unboxing. The CIM database section itself is assumed non-null.
        return Settings.admin().getCIMDatabase().getHTTPClient() != null ? Settings.admin().getCIMDatabase().getHTTPClient().getConnectionRequestTimeout().intValue() : 15000;
    }

    /**
     * Returns the configured value of the http client connect timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientConnectTimeout() {
        // The fallback to 15000 covers only a missing HTTPClient block, not a missing connect
        // timeout inside it.
        return Settings.admin().getCIMDatabase().getHTTPClient() != null ? Settings.admin().getCIMDatabase().getHTTPClient().getConnectTimeout().intValue() : 15000;
    }

    /**
     * Returns the configured value of the http client socket timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientSocketTimeout() {
        // Socket timeout default is 50000, unlike the 15000 of the connection timeouts.
        return Settings.admin().getCIMDatabase().getHTTPClient() != null ? Settings.admin().getCIMDatabase().getHTTPClient().getSocketTimeout().intValue() : 50000;
    }
}
