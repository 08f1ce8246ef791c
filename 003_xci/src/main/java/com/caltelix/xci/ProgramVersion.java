/*
 * Reads the program version and build date from a version.properties resource, loading the file
 * once on first use and keeping it in props. Both getters go through getPropValueSilent, which
 * logs a failed load and returns a fixed placeholder string instead of throwing.
 */
package com.caltelix.xci;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProgramVersion {
	private static final Logger LOG = LogManager.getLogger(ProgramVersion.class);
	private static final String PROGRAM_VERSION_DEF_FILENAME = "version.properties";
	private static final String KEY_BUILD_DATE = "date";
	private static final String KEY_VERSION = "version";
	private Properties props;

	private Properties getProps() throws IOException {
		if (props == null) {
			props = new Properties();
			// The name has no leading slash, so it resolves inside this class's package; a missing
			// resource yields a null stream, which Properties.load rejects with the
			// NullPointerException caught below.
			props.load(ProgramVersion.class.getResourceAsStream(PROGRAM_VERSION_DEF_FILENAME));
		}
		return props;
	}

	private String getPropValueSilent(String key) {
		try {
			return (String) getProps().get(key);
		} catch (IOException e) {
			LOG.warn("can not access internal version information", e);
		} catch (NullPointerException e) {
			LOG.warn("can not access internal version information", e);
		}
		return "no-internal-version-information";
	}

	public String getVersion() {
		return getPropValueSilent(KEY_VERSION);
	}

	public String getBuildDateString() {
		return getPropValueSilent(KEY_BUILD_DATE);
	}
}
