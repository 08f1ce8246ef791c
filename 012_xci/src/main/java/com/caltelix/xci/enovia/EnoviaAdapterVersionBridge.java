package com.caltelix.xci.enovia;

import com.caltelix.xci.enovia.versionwrapper.EnoviaVersionAdapter;

/**
 * Diese Klasse ist nur eine Brücke auf die EnoviaVersionAdapter-Klasse.
 *
 */
public class EnoviaAdapterVersionBridge {

	private EnoviaAdapterVersionBridge() {
		/* private constructor to be used as utility class */
	}

	/**
	 * Passes through EnoviaVersionAdapter.getAdapterVersion() unchanged, with no caching, checks
	 * or fallback.
	 */
	public static String get() {
		return EnoviaVersionAdapter.getAdapterVersion();
	}

}
