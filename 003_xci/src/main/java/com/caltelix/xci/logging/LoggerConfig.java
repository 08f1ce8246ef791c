/*
 * Sets up log4j2 for the converter server from the XCI_CS_HOME directory and logs startup details.
 * configure needs XCI_CS_HOME, uses log4j2.xml there if it exists or else INFO console logging,
 * then forwards log4j's internal status messages to this class's logger. printEnvInformation
 * depends on the levels that configure leaves in effect.
 */
package com.caltelix.xci.logging;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.exception.XciConverterServerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.status.StatusData;
import org.apache.logging.log4j.status.StatusListener;
import org.apache.logging.log4j.status.StatusLogger;

public class LoggerConfig extends GenericLoggerConfig {
	private static final Logger LOG = LogManager.getLogger(LoggerConfig.class);

	@Override
	public void configure() {
		String xciCsHome = System.getenv("XCI_CS_HOME");
		// A value of only spaces counts as unset, since trimming leaves it empty.
		if (xciCsHome == null || xciCsHome.trim().length() == 0) {
			throw new XciConverterServerRuntimeException("mandantory environment XCI_CS_HOME not set");
		}

		File log4j2ConfigFile = new File(FileUtil.makePath(xciCsHome, "log4j2.xml"));
		// When the file exists, the LoggerContext is pointed at it, which makes log4j2 reload its
		// configuration from that file.
		if (log4j2ConfigFile.exists()) {
			((LoggerContext) LogManager.getContext(false)).setConfigLocation(log4j2ConfigFile.toURI());
			LOG.info("configured logging from " + log4j2ConfigFile.getAbsolutePath());
		} else {
			ConsoleLogger.setupInfoConsoleLogger();
			LOG.info("configured built in logging to console with level INFO");
		}

		StatusListener slistener = new StatusListener() {
			@Override
			public void close() throws IOException {
			}

			@Override
			public void log(StatusData statusData) {
				// Each status event keeps its own level, so a log4j warning about its
				// configuration appears as a warning from this class.
				LOG.log(statusData.getLevel(), statusData.getMessage());
			}

			@Override
			public Level getStatusLevel() {
				// Only status events at INFO or more severe reach this listener.
				return Level.INFO;
			}
		};
		StatusLogger.getLogger().registerListener(slistener);
	}

	@Override
	public void printEnvInformation() {

		if (LOG.isInfoEnabled()) {
			final ProgramVersion pv = new ProgramVersion();
			LOG.info("XCI_CS - PROGRAM VERSION    : " + pv.getVersion());
			LOG.info("XCI_CS - PROGRAM BUILD DATE : " + pv.getBuildDateString());
		}

		// With TRACE on, DEBUG is on as well, so the else-if keeps the short DEBUG output from
		// being printed on top of the full dump.
		if (LOG.isTraceEnabled()) { // print all environment information for loglevel TRACE
			Set<Map.Entry<Object, Object>> sysProps = System.getProperties().entrySet();
			for (Map.Entry<Object, Object> nameValue : sysProps) {
				LOG.trace(nameValue.getKey() + ": " + nameValue.getValue());
			}

			Set<Map.Entry<String, String>> envVars = System.getenv().entrySet();
			for (Map.Entry<String, String> nameValue : envVars) {
				LOG.trace(nameValue.getKey() + ": " + nameValue.getValue());
			}
		} else if (LOG.isDebugEnabled()) { // print limited environment information for loglevel DEBUG
			LOG.debug("java.library.path: " + System.getProperty("java.library.path"));
			LOG.debug("java.class.path: " + System.getProperty("java.class.path"));

			String xciCsHomeValue = System.getenv("XCI_CS_HOME");
			LOG.debug("XCI_CS_HOME: " + xciCsHomeValue);
		}

	}
}
