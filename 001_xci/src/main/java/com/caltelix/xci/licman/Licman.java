/*
 * Static wrapper around the native LicenseManager for the server and job product keys. Every
 * operation creates and initialises a fresh manager through getLicman. That method first makes
 * sure the JNI library directory property is set, then sets the vendor key, runs init and installs
 * a version-check callback. Allocation return codes become logged LicenseException messages, job
 * allocation is all-or-nothing, and the license query is filtered to the two keys.
 */
package com.caltelix.xci.licman;

import com.caltelix.cadcam.jlicman.AvailableLicense;
import com.caltelix.cadcam.jlicman.LicenseManager;
import com.caltelix.cadcam.jlicman.LicenseVerificationCallback;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.LicenseException;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Licman {

	private final static Logger LICENSE_LOGGER = LogManager.getLogger("com.caltelix.xci.LICENSE");

	/**
	 * LicenseMonitor also compares AvailableLicense.key against these product numbers.
	 */
	public static final int SERVER_LICENSE_KEY = 1050;
	public static final int JOB_LICENSE_KEY    = 1055;

	static void allocateServerLicense() {
		allocLicense(SERVER_LICENSE_KEY);
	}

	/**
	 * Returns the requested count when every allocation succeeds; zero takes nothing. If the
	 * fourth of five fails, counter is 3, those three are freed again and a LicenseException is
	 * thrown.
	 */
	static int allocateJobLicenses(final int count) {
		int counter = 0;
		try {
			// counter holds the number of licenses allocated so far
			for (; counter < count; counter++) {
					allocLicense(JOB_LICENSE_KEY);
			}
			return count;
		} catch (LicenseException e) {
			final String errMsg = "Failed to allocate " + count + " job licenses, only " + counter + " available: " + e.getMessage();
			LICENSE_LOGGER.error(errMsg, e);
			for (int j = 0;j < counter; j++) {
				freeLicense(JOB_LICENSE_KEY);
			}
			counter = 0;
			throw new LicenseException(errMsg, e);
		}
	}
	static void freeLicense(final int licenseKey) {
		getLicman().free(licenseKey);
		LICENSE_LOGGER.info("Freeing license " + licenseKey);
	}
	/**
	 * Return code 0 is success; codes 1 to 6 and any other code are each logged and thrown as
	 * LicenseException.
	 */
	private static void allocLicense(final int licenseKey) {
		int rc = getLicman().alloc(licenseKey);
		switch (rc) {
			case 0:
				LICENSE_LOGGER.info("license " + licenseKey + " allocated");
				break;
			case 1:
				LICENSE_LOGGER.error("no free license " + licenseKey + " available");
				throw new LicenseException("no free license " + licenseKey + " available");
			case 2:
				LICENSE_LOGGER.error("license " + licenseKey + " expiered");
				throw new LicenseException("license " + licenseKey + " expiered");
			case 3:
				LICENSE_LOGGER.error("product " + licenseKey + " not licensed");
				throw new LicenseException("product " + licenseKey + " not licensed");
			case 4:
				LICENSE_LOGGER.error("time difference between LLD and GLD too large");
				throw new LicenseException("time difference between LLD and GLD too large");
			case 5:
				LICENSE_LOGGER.error("connection to LLD failed");
				throw new LicenseException("connection to LLD failed");
			case 6:
				LICENSE_LOGGER.error("connection to GLD failed");
				throw new LicenseException("connection to GLD failed");
			default:
				LICENSE_LOGGER.warn("failed to allocate license " + licenseKey);
				throw new LicenseException("ailed to allocate license" + licenseKey);
		}
	}

	/**
	 * queryProducts is called repeatedly on one manager instance, returning one entry per call
	 * until null; entries of other keys are skipped.
	 */
	public static List<AvailableLicense> getXciServerAndJobLicensesInfo() {

		List<AvailableLicense> filteredLicenses = new ArrayList<>();

		LicenseManager licman = getLicman();

		AvailableLicense license = licman.queryProducts();
		while ( license != null ) {

			switch ( license.key ) {
			case SERVER_LICENSE_KEY:
			case JOB_LICENSE_KEY:
				filteredLicenses.add(license);
				break;
			}

			license = licman.queryProducts();
		}

		return filteredLicenses;
	}


	/**
	 * Nothing is cached between calls; each creates and initialises its own manager, and a missing
	 * library or a failed init raises LicenseException.
	 */
	private static LicenseManager getLicman() {
		LicenseManager licman = createLicmanInstance();

		if (licman == null) {
			LICENSE_LOGGER.warn("license manager not available");
			throw new LicenseException("license manager not available");
		} else {
			licman.setVendorKey( "VENDOR_KEY_PLACEHOLDER" );

			int rc = licman.init();
			if (rc != 0) {
				LICENSE_LOGGER.warn("license init failed");
				throw new LicenseException("license init failed");
			}

			// Returns checkVersion's result for the license's version against major.minor from
			// CheckVersion followed by ".n".
			licman.setVerifyProcedure(new LicenseVerificationCallback() {

				@Override
				public int verify(int productNumber, String jobfarm, String version) {
					LICENSE_LOGGER.debug("license verify: key [{}] serial [{}] data [{}]", productNumber, jobfarm, version);

                    return licman.checkVersion(version, CheckVersion.MAJOR_VERSION + "." + CheckVersion.MINOR_VERSION + ".n");
				}
			});

		}
		return licman;
	}

	/**
	 * Only when jlicman.library.path is unset or empty does it look for licman21_jni.dll in the
	 * lib folder under LicenseManager's code path. It fails if that file is absent, otherwise sets
	 * the property to the folder. A link error while constructing the manager is logged and yields
	 * null, which getLicman rejects.
	 */
	private static LicenseManager createLicmanInstance() {
		if (StringUtil.isNullOrEmpty(System.getProperty("jlicman.library.path"))) {

			Path codePath = Paths.get(FileUtil.getCodePath(LicenseManager.class), "lib", "licman21_jni.dll");
			if (!codePath.toFile().exists()) {
				throw new LicenseException("jlicman library not found: " + codePath.toAbsolutePath());
			}
			String jlicmanLibraryPath = codePath.getParent().toAbsolutePath().toString();
			LICENSE_LOGGER.debug("setting jlicman.library.path to {}", jlicmanLibraryPath);
			System.setProperty("jlicman.library.path", jlicmanLibraryPath);
		}

		LicenseManager instance = null;
		try {
			instance = new LicenseManager();
		} catch (UnsatisfiedLinkError ule) {
			LICENSE_LOGGER.error("could not load license manager");
		}
		return instance;
	}

}
