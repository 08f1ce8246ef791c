package com.caltelix.xci;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides POJO access to the content of the internal version information
 * (coming from {@link #PROGRAM_VERSION_DEF_FILENAME}). Use the <code>getXxx</code>
 * style getter to access the stored values. 
 */
public class ProgramVersion {

	private static final Logger LOG = LogManager.getLogger(ProgramVersion.class);

	private static final String PROGRAM_VERSION_DEF_FILENAME = "version.properties";

	private static final String KEY_BUILD_DATE = "date";
	private static final String KEY_VARIANT = "variant";
	private static final String KEY_VERSION = "version";

	/**
	 * Loaded lazily on first access and cached for the lifetime of this instance.
	 */
	private Properties props;

	/**
	 * @return Properties from internal file
	 * @throws IOException
	 */
	private Properties getProps() throws IOException {
		if (props == null) {
			props = new Properties();
			// getResourceAsStream returns null when the file is missing; load then throws
			// NullPointerException, which the caller catches.
			props.load(ProgramVersion.class.getResourceAsStream(PROGRAM_VERSION_DEF_FILENAME));
		}
		return props;
	}

	/**
	 * @param key
	 * @return Property value for <code>key</code>
	 */
	private String getPropValueSilent(String key) {
		try {
			// A key that is absent from the file yields null rather than the fallback text.
			return (String)getProps().get(key);
		} catch (IOException e) {
			LOG.warn("can not access internal version information", e);
		} catch (NullPointerException e) {
			LOG.warn("can not access internal version information", e);
		}
		// Returned when the version file cannot be read, so callers never get an exception.
		return "no-internal-version-information";
	}

	public String getVersion() {
		return getPropValueSilent(KEY_VERSION);
	}

	public String getVariant() {
		return getPropValueSilent(KEY_VARIANT);
	}

	public String getBuildDateString() {
		return getPropValueSilent(KEY_BUILD_DATE);
	}
}
