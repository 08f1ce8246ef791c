/*
 * Reads a generated version.properties resource from the classpath and turns its variant entry
 * into a label for subclasses. If the resource or key is absent, or anything fails, the result is
 * the fallback "no-internal-version-information", and failures are only logged as warnings.
 */
package com.caltelix.xci.tcu.commons.version;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AbstractTcUVersionWrapper {
    private static final Logger LOG = LogManager.getLogger(AbstractTcUVersionWrapper.class);

    /**
     * Builds the result from the variant key alone: for example, variant=14 gives "Teamcenter 14".
     */
    protected String readAdapterVersion() {
        String rv = "no-internal-version-information";
        try {
            final Properties versionProperties = new Properties();
            final InputStream i = AbstractTcUVersionWrapper.class
                    .getResourceAsStream(
                            "/com/caltelix/xci/tcu/versionwrapper/gen/version.properties");
            if (i != null) {
                versionProperties.load(i);
                // A resource without a variant key keeps the fallback.
                if (versionProperties.containsKey("variant")) {
                    rv = "Teamcenter " + versionProperties.getProperty("variant");
                }
                try {
                    i.close();
                } catch (final IOException e) {
                    LOG.atWarn().withThrowable(e).log("failed to close input stream on version.properties: {}", e.getMessage());
                }
            } else {
                rv = "no-internal-version-information";
            }
        } catch (final Throwable e) {
            LOG.atWarn().withThrowable(e).log("cannot access internal version information of TC 1015 - 1400 adapter: {}", e.getMessage());
            rv = "no-internal-version-information";
        }
        return rv;
    }
}
