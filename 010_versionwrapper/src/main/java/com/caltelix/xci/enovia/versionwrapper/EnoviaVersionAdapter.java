/*
 * Reports the adapter's version string and release year, read lazily from a version.properties
 * resource on the classpath. Each public getter caches its own value in a static field after the
 * first call. Both getters delegate to one reader that parses the resource and returns the two
 * values together. When the resource is absent or unreadable, the reader falls back to a
 * placeholder text.
 */
package com.caltelix.xci.enovia.versionwrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EnoviaVersionAdapter {

    private static final Logger LOG = LogManager
            .getLogger(EnoviaVersionAdapter.class);

    /**
     * These stay null until their getter first runs. Each getter fills only its own field, so
     * calling both getters reads the resource twice.
     */
    private static String adapterVersion = null;
    private static String releaseYear = null;

    private static final Object propLoaderLock = new Object();

    public static String getAdapterVersion() {
        if (adapterVersion == null) {
            synchronized (propLoaderLock) {
                adapterVersion = readAdapterVersion().versionString();
            }
        }
        return adapterVersion;
    }

    public static String getReleaseYear() {
        if (releaseYear == null) {
            synchronized (propLoaderLock) {
                releaseYear = readAdapterVersion().releaseYear();
            }
        }
        return releaseYear;
    }

    /**
     * Pairs both values so that a single read yields them together.
     */
    private static record EnoviaVersionInfo(String versionString, String releaseYear) {
    }

    private static EnoviaVersionInfo readAdapterVersion() {
        // The placeholder is kept when the resource is missing or has no "variant" key.
        String vString = "no-internal-version-information";
        String vYear = "no-internal-version-information";

        try {
            Properties prop = new Properties();
            InputStream inputStream = EnoviaVersionAdapter.class
                    .getResourceAsStream("/com/caltelix/xci/enovia/versionwrapper/gen/version.properties");
            if (inputStream != null) {
                prop.load(inputStream);
                if (prop.containsKey("variant")) {
                    // For example, variant "2023x" gives "3DEXPERIENCE 2023x" and a year of
                    // "2023".
                    vString = "3DEXPERIENCE " + prop.getProperty("variant");
                    // the release year is the leading four characters of the variant
                    vYear = prop.getProperty("variant").substring(0, 4);
                }
                // A close failure is only logged; values already parsed are kept.
                try {
                    inputStream.close();
                } catch (IOException iox) {
                    LOG.atWarn().withThrowable(iox).log("failed to close input stream on version.properties: {}",
                            iox.getMessage());
                }
            } else {
                vString = "no-internal-version-information";
                vYear = "no-internal-version-information";
            }
        } catch (Throwable x) {
            LOG.atWarn().withThrowable(x).log("cannot access internal version information of 3DX adapter: {}",
                    x.getMessage());
            vString = "no-internal-version-information";
            vYear = "no-internal-version-information";
        }

        return new EnoviaVersionInfo(vString, vYear);
    }

}
