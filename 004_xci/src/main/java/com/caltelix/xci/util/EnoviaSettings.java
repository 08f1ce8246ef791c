package com.caltelix.xci.util;

import com.caltelix.xci.settings.Settings;

/**
 * Static accessors over the Enovia section of the shared settings, using the same timeout defaults
 * as the Aras and CIM database settings classes.
 */
public class EnoviaSettings{


    /**
     * Don't let anyone instantiate this class.
     */
    private EnoviaSettings() {
    }

    /**
     * Returns the configured value of the http client connection request timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientConnectionRequestTimeout() {
        // Only a missing HTTPClient block yields 15000; a present block without this value fails
        // on unboxing.
        return Settings.admin().getEnovia().getHTTPClient() != null ? Settings.admin().getEnovia().getHTTPClient().getConnectionRequestTimeout().intValue() : 15000;
    }

    /**
     * Returns the configured value of the http client connect timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientConnectTimeout() {
        // The 15000 fallback applies only when the whole HTTPClient block is missing.
        return Settings.admin().getEnovia().getHTTPClient() != null ? Settings.admin().getEnovia().getHTTPClient().getConnectTimeout().intValue() : 15000;
    }

    /**
     * Returns the configured value of the http client socket timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientSocketTimeout() {
        // Socket timeout defaults to 50000, the others to 15000.
        return Settings.admin().getEnovia().getHTTPClient() != null ? Settings.admin().getEnovia().getHTTPClient().getSocketTimeout().intValue() : 50000;
    }
}
