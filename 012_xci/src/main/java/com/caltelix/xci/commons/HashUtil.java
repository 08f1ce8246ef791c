/*
 * Turns text into an uppercase hex digest string for a chosen MessageDigest algorithm, with SHA1
 * as the default, and computes CRC32 checksums of byte arrays. Null text or an unavailable
 * algorithm gives "" plus a warning instead of an exception.
 */
package com.caltelix.xci.commons;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class HashUtil {
	private static final Logger logger = LogManager.getLogger(HashUtil.class);

	public static final String HASH_ALGO_MD5 = "MD5";
	public static final String HASH_ALGO_SHA1 = "SHA1";
	public static final String HASH_ALGO_SHA_256 = "SHA-256";
	public static final String HASH_ALGO_DEFAULT = HASH_ALGO_SHA1;

	public static String generateHash(String text) {
		return generateHash(text, HASH_ALGO_DEFAULT);
	}

	public static String generateMd5Hash(String text) {
		return generateHash(text, HASH_ALGO_MD5);
	}

	public static String generateSha256Hash(String text) {
		return generateHash(text, HASH_ALGO_SHA_256);
	}

	public static String generateSha1Hash(String text) {
		return generateHash(text, HASH_ALGO_SHA1);
	}

	public static String generateHash(String text, String alg) {
		try {
			if (text != null) {
				// get a message digest for the selected algorithm
				MessageDigest md = MessageDigest.getInstance(alg);

				// The text is encoded with the platform default charset. The hex width is twice
				// the digest length with zero padding, so a 20-byte SHA1 digest always gives 40
				// characters even when it has leading zero bytes.
				byte[] digest = md.digest(text.getBytes());
				int len = digest.length << 1;
				return String.format("%0" + len + "X", new BigInteger(1, digest));
			}
		} catch (NullPointerException | NoSuchAlgorithmException e) {
			logger.trace("not supported algorithm selected " + alg, e);
		}
		logger.warn("no message digest to generate '" + alg + "' hash");
		return "";
	}

	/**
	 * The CRC32 value is returned in a long, ranging from 0 to 2^32-1, covering the whole array.
	 */
	public static long getCRC32Checksum(byte[] bytes) {
		Checksum crc32 = new CRC32();
		crc32.update(bytes, 0, bytes.length);
		return crc32.getValue();
	}
}
