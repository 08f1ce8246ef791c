package com.caltelix.xci.util;

import com.caltelix.xci.settings.Settings;

/**
 * Static accessors over the Aras section of the shared settings; nothing here caches values, so
 * each call reads Settings.get() again and reflects the current configuration.
 */
public class ArasSettings{


    /**
     * Don't let anyone instantiate this class.
     */
    private ArasSettings() {
    }

    /**
     * Returns the configured value of the http client connection request timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientConnectionRequestTimeout() {
        // Only a missing HTTPClient block falls back to the default 15000; if the block exists but
        // this timeout is unset, the unboxing call throws a NullPointerException.
        return Settings.admin().getAras().getHTTPClient() != null ? Settings.admin().getAras().getHTTPClient().getConnectionRequestTimeout().intValue() : 15000;
    }

    /**
     * Returns the configured value of the http client connect timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientConnectTimeout() {
        // Defaults to 15000 only when the whole HTTPClient block is absent, not when this single
        // value is absent.
        return Settings.admin().getAras().getHTTPClient() != null ? Settings.admin().getAras().getHTTPClient().getConnectTimeout().intValue() : 15000;
    }

    /**
     * Returns the configured value of the http client socket timeout.
     * If none was configured, the default value is applied.
     *
     * @return value.
     */
    public static int getHttpClientSocketTimeout() {
        // The socket default is 50000, larger than the 15000 used for the other two timeouts.
        return Settings.admin().getAras().getHTTPClient() != null ? Settings.admin().getAras().getHTTPClient().getSocketTimeout().intValue() : 50000;
    }
}
