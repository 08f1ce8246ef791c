// Stand-in for the licence manager com.caltelix.cadcam.jlicman.LicenseManager, not the real one.
// It always refuses: no key, setting or date passes it. alloc answers 3 ("product not licensed"),
// queryProducts reports no installed licence and checkVersion accepts no version.
package com.caltelix.cadcam.jlicman;

/**
 * Licence manager that refuses every licence.
 */
public class LicenseManager {

	/** alloc result: the product is not licensed. */
	public static final int RC_NOT_LICENSED = 3;

	private String vendorKey;
	private LicenseVerificationCallback verifyProcedure;

	public void setVendorKey(String vendorKey) {
		this.vendorKey = vendorKey;
	}

	/**
	 * @return 0: the stand-in needs no connection to a licence server
	 */
	public int init() {
		return 0;
	}

	public void setVerifyProcedure(LicenseVerificationCallback verifyProcedure) {
		this.verifyProcedure = verifyProcedure;
	}

	/**
	 * @return always 3 (product not licensed)
	 */
	public int alloc(int productKey) {
		return RC_NOT_LICENSED;
	}

	/**
	 * Nothing was allocated, so nothing is freed.
	 */
	public void free(int productKey) {
	}

	/**
	 * @return null: no licence is installed
	 */
	public AvailableLicense queryProducts() {
		return null;
	}

	/**
	 * @return 1: no version is accepted
	 */
	public int checkVersion(String version, String pattern) {
		return 1;
	}
}
