/*
 * Sets up log4j for the program and logs facts about its runtime environment. configure first
 * looks up the home directory while collecting messages. It then loads log4j2.xml from that
 * directory if present, or falls back to a console logger at INFO. It also forwards log4j's
 * internal status messages into this class's logger and finally replays the collected messages as
 * warnings. printEnvInformation writes version and environment details to a separate logger whose
 * enabled level decides how much is printed.
 */
package com.caltelix.xci.logging;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.enovia.EnoviaAdapterVersionBridge;
import com.caltelix.xci.pdm.PdmEnvironment;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.settings.Settings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.status.StatusData;
import org.apache.logging.log4j.status.StatusListener;
import org.apache.logging.log4j.status.StatusLogger;

public class LoggerConfig extends GenericLoggerConfig {

	/**
	 * Created and configured on the first getConfiguredLoggerConfig call; later calls return the
	 * same instance without configuring again.
	 */
	static LoggerConfig singelton = null;

	public static LoggerConfig getConfiguredLoggerConfig() {
		if (singelton == null) {
			singelton = new LoggerConfig();
			singelton.configure();
		}
		return singelton;
	}

	private LoggerConfig() {
		super();
	}

	private static final Logger LOG = LogManager.getLogger(LoggerConfig.class);
	private static final Logger ENV_LOG = LogManager.getLogger("com.caltelix.xci.ENV");

	public void configure() {

		// Collects messages produced while the home directory is resolved, since logging is not
		// configured yet at that point.
		List<String> initPhaseLoggerMsgs = new ArrayList<String>();

		String homeDir = Settings.getHomeDirectory(initPhaseLoggerMsgs);
		File pathToLoggingFile = new File(FileUtil.makePath(homeDir, "log4j2.xml"));

		if (pathToLoggingFile.exists()) {
			// logging is configured in external config from the xci home directory
			LoggerContext context = (org.apache.logging.log4j.core.LoggerContext) LogManager.getContext(false);
			// Points the running logger context at the external file so it reconfigures from it
			// instead of the default setup.
			context.setConfigLocation(pathToLoggingFile.toURI());

			LOG.info("configured logging from " + pathToLoggingFile.getAbsolutePath());
		}
		else {
			ConsoleLogger.setupInfoConsoleLogger();
			LOG.info("configured built in logging to console with level INFO");
		}

		// To see if StatusLogger messages are visible, register a StatusListener with the StatusLogger
		StatusListener listener = new StatusListener() {
			@Override
			public void close() throws IOException {
					// ignore
			}

			@Override
			public void log(StatusData data) {
				// Status events are re-logged with their own level through LOG, so they appear
				// wherever LOG's configuration sends them.
				LOG.log( data.getLevel(), data.getMessage() );
			}

			@Override
			public Level getStatusLevel() {
					// Only status events at INFO or more severe reach this listener.
					return Level.INFO;
			}
		};

		StatusLogger.getLogger().registerListener( listener );

		// print log events captured during log initialization now
		for (String msg : initPhaseLoggerMsgs) {
			LOG.warn(msg);
		}
	}

	/**
	 * print information about environment variables to logging
	 */
	public void printEnvInformation() {
		if (ENV_LOG.isInfoEnabled()) {
			ProgramVersion xciVersion = new ProgramVersion();
			ENV_LOG.info("XCI - PROGRAM VERSION    : " + xciVersion.getVersion());
			ENV_LOG.info("XCI - PROGRAM BUILD DATE : " + xciVersion.getBuildDateString());
			try {
				final String pdmVersion = PdmSystem.getInstance().getAdapterVersion();
				ENV_LOG.info("XCI - PDM                : " + pdmVersion);
			}
			catch (Exception e) {
				ENV_LOG.error("Failed to load PDM version: "+ e.getMessage());
			}
			ENV_LOG.info("XCI - 3DEXPERIENCE       : " + EnoviaAdapterVersionBridge.get());
		}

		// detailed info
		if (ENV_LOG.isTraceEnabled()) {
			Properties props = System.getProperties();
			Iterator<Entry<Object, Object>> it = props.entrySet().iterator();
			while (it.hasNext()) {
				Entry<Object, Object> entry = it.next();
				ENV_LOG.trace(entry.getKey() + ": " + entry.getValue());
			}
			final Map<String, String> env = System.getenv();
			for (Entry<String, String> entry : env.entrySet()) {
				ENV_LOG.trace(entry.getKey() + ": " + entry.getValue());
			}
		}
		else {
			if (ENV_LOG.isDebugEnabled()) {
				ENV_LOG.debug("java.library.path: " + System.getProperty("java.library.path"));
				ENV_LOG.debug("java.class.path: " + System.getProperty("java.class.path"));
				PdmEnvironment.printEnvironmentInfo(ENV_LOG);
				ENV_LOG.debug("XCI_HOME: " + Settings.getHomeDirectory());
			}
		}
	}
}
