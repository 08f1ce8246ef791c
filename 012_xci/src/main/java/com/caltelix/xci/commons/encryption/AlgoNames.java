package com.caltelix.xci.commons.encryption;

/**
 * Block encryption algorithms of the XML encryption Specification and their identifiers, the
 * values of the Algorithm attribute of an EncryptionMethod element.
 */
public final class AlgoNames {
	public static final int TRIPLEDES = 0;
	public static final int AES128 = 1;

	/**
	 * The order must match the constants, which are used as indexes here.
	 */
	private static final String[] NS_VALUES = { "http://www.w3.org/2001/04/xmlenc#tripledes-cbc",
			"http://www.w3.org/2001/04/xmlenc#aes128-cbc" };

	private AlgoNames() {
	}

	/**
	 * Any value other than TRIPLEDES or AES128 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getAlgoNSValue(final int algorithm) {
		return NS_VALUES[algorithm];
	}
}
