package com.caltelix.xci.tcu.versionwrapper;

import com.caltelix.xci.tcu.commons.version.TcUVersionWrapper;

/**
 * factory for TcUVersionWrapper-Instances
 * 
 */
public class TcUVersionWrapperFactory {
	private TcUVersionWrapperFactory() {
		// static class
	}

	/**
	 * Returns a new instance on every call; the adapter version is still cached statically and
	 * shared.
	 */
	public static TcUVersionWrapper get() {
		// only one version wrapper is supported
		return new TcUMainVersionWrapper();
	}
}
