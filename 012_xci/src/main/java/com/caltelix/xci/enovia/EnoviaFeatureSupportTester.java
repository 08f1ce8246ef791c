package com.caltelix.xci.enovia;

import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.interfaces.I3DXConnector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * To check for new features or other differences in the API
 * use the current 3DX version to decide whether new methods should be used.
 * If the release year cannot be read, it is taken as 0.
 */
public class EnoviaFeatureSupportTester {
    private static final Logger LOG = LogManager.getLogger(EnoviaFeatureSupportTester.class);

    /**
     * A value of 0 means either "not read yet" or "reading failed". In both cases, every version
     * check that needs 2016 or later returns false, and documentHasTitleTag returns true.
     */
    private static int enoviaReleaseYear = 0;
    private static final Object lock = new Object();

    /**
     * Whether documents carry a title tag.
     *
     * @return true if the 3DEXPERIENCE release is R2014 or older
     */
    public static boolean documentHasTitleTag() {
        return getVersion() <= 2014;
    }

    /**
     * Whether the product import supports an update child mode.
     *
     * @return true from R2017 on
     */
    public static boolean productHasUpdateChildMode() {
        return getVersion() >= 2017;
    }

    /**
     * Whether instances have a child order.
     *
     * @return true from R2016 on
     */
    public static boolean instanceHasChildOrder() {
        return getVersion() >= 2016;
    }

    /**
     * Can the native V5 import be used?
     *
     * @return only when at least R 2016 is used
     */
    public static boolean canImportNativeV5() {
        return getVersion() >= 2016;
    }

    private static int getVersion() {
        // Double-checked initialization: the connector is queried inside the lock. The field is
        // not volatile.
        if (enoviaReleaseYear==0) {
            synchronized (lock) {
                if (enoviaReleaseYear==0) {
                    try (I3DXConnector con = EnoviaServiceSessionManager.getInstance().getServiceConnector();) {
                        String version = con.getEnoviaVersion();
                        String prefix = "3DEXPERIENCE R";
                        // The version string must start with "3DEXPERIENCE R". The next four
                        // characters are parsed as the year; for example, "3DEXPERIENCE R2017x"
                        // gives 2017. A shorter or different string throws, and the year becomes
                        // 0.
                        String year = version.substring(prefix.length(), prefix.length() + 4);
                        enoviaReleaseYear = Integer.parseInt(year);
                    } catch (Exception e) {
                        LOG.debug("failed to read 3DEXPERIENCE release year, assuming 0 for compatibility");
                        // If reading fails, the year stays 0, so the next call queries the
                        // connector again.
                        enoviaReleaseYear = 0;
                    }
                }
            }
        }
        return enoviaReleaseYear;
    }

}
