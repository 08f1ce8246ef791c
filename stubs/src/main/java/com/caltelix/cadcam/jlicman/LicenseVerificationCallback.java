// Stand-in for the licence manager's LicenseVerificationCallback, not the real one. It always
// refuses: the stand-in LicenseManager refuses every allocation whatever this callback answers.
package com.caltelix.cadcam.jlicman;

/**
 * Asked by the licence manager to verify a licence's version; 0 accepts.
 */
public interface LicenseVerificationCallback {
	int verify(int productNumber, String jobfarm, String version);
}
