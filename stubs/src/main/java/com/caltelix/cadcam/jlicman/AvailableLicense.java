// Stand-in for the licence manager's AvailableLicense, not the real one. It always refuses: the
// stand-in LicenseManager never reports an installed licence, so no AvailableLicense is ever handed out.
package com.caltelix.cadcam.jlicman;

/**
 * One installed product licence as the licence manager reports it (times in epoch seconds).
 */
public class AvailableLicense {
	public int key;
	public int count;
	public int used;
	public int starts;
	public int expires;
	public String server;
	public String address;
}
