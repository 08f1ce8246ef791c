/*
 * Runs the program from the command line: it parses the arguments, loads and checks the settings,
 * tests that a service database connection can be obtained, and then either encrypts a password
 * typed at the console or marks running processes in the database as interrupted and failed. Help,
 * or arguments that fail to parse, print the version lines and usage and stop before any settings
 * are read. Settings are installed globally through Settings.setSettings before any database
 * access. Each database use takes the service transaction context and releases it in a finally
 * block.
 */
package com.caltelix.xci;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.enovia.EnoviaAdapterVersionBridge;
import com.caltelix.xci.logging.LoggerConfig;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.process.Activity;
import com.caltelix.xci.process.Status;
import com.caltelix.xci.settings.Settings;

import java.io.Console;
import java.io.File;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <b>Main</b> is the command line entry point of the program.
 *
 */
public abstract class Main {

	/**
	 * Filled with the long option name for the debug log, e.g. "option 'help' selected".
	 */
	private static final String SELECTED_OPTION_FORMAT_STRING = "option '%s' selected";
	/**
	 * Usage suffix appended to the application name in help output; -h and -e are shown as
	 * alternatives because they belong to one option group.
	 */
	private static final String OPTION_USAGE = " [-c <CONFIG_FILE>] [-h | -e <PASSWORD> ]";

	private static final String OPTION_CONFIG_FILE = "c";
	private static final String OPTION_CONFIG_FILE_LONG = "config";
	private static final String OPTION_ENCRYPT_PASSWORD = "e";
	private static final String OPTION_ENCRYPT_PASSWORD_LONG = "encryptPassword";
	private static final String OPTION_HELP = "h";
	private static final String OPTION_HELP_LONG = "help";

	private static final Logger LOG = LogManager.getLogger(Main.class);

	private static LoggerConfig loggerConfig = null;
	static {
		// Runs once at class initialization, so logger configuration and environment output happen
		// before main starts.
		loggerConfig = LoggerConfig.getConfiguredLoggerConfig();
		loggerConfig.printEnvInformation();
	}

	/**
	 * Parses the command line, checks settings and database and runs the selected option.
	 * 
	 * @param args the program arguments
	 */
	public static void main(String[] args) {
		Options options = buildCliOptions();
		try {
			// parse the command line arguments -> Apache common-cli
			CommandLineParser parser = new PosixParser();
			// A ParseException here, including one for giving both -h and -e from the same group,
			// goes to the catch at the end, which logs it and prints help.
			CommandLine line = parser.parse(options, args);

			// hasOption matches the long name as well as the short one, so both -h and --help land
			// here.
			if (line.hasOption(OPTION_HELP_LONG)) {
				LOG.debug(String.format(SELECTED_OPTION_FORMAT_STRING, OPTION_HELP_LONG));
				printHelp(options);
				return;
			}

			Settings settings = null;
			// A config file given on the command line takes precedence; if it yields null
			// settings, the default file path is tried instead.
			if (line.hasOption(OPTION_CONFIG_FILE_LONG)) {
				String configFileName = line.getOptionValue(OPTION_CONFIG_FILE_LONG);
				LOG.debug("read configuration file path from command line '" + configFileName + "'");
				if (configFileName != null) {
					settings = Settings.readSettingsFromFiles(configFileName);
				}
			} 
			if (settings == null) {
				if (LOG.isTraceEnabled()) {
					LOG.trace("unsing default configuration file path");
				}
				settings = Settings.getSettings();
			}
			// Null or invalid settings end the run without touching the database.
			if (settings == null || !settings.isSettingsValid()) {
				LOG.warn("settings invalid - not starting");
				return;
			}
			Settings.setSettings(settings);
			// test the db connection
			try {
				// This is only a connectivity probe: a missing context is logged but does not stop
				// the selected option from running, and the finally below releases the context
				// either way.
				if (DBServiceConnection.getInstance().getServiceTransactionContext() != null) {
					LOG.info("DB ok");
				} else {
					LOG.error("Failed to retrieve service database connection");
				}
			} finally {
				if (DBServiceConnection.getInstance() != null) {
					DBServiceConnection.getInstance().releaseServiceTransactionContext();
				}
			}

			if (line.hasOption(OPTION_ENCRYPT_PASSWORD_LONG)) {
				// password encryption requested
				LOG.debug(String.format(SELECTED_OPTION_FORMAT_STRING, OPTION_ENCRYPT_PASSWORD_LONG));
				// Runs after settings are loaded because the key file is placed in the configured
				// home directory.
				encryptPassword();
			} else {

				// reset processes in DB which are in RUNNING state,
				// in case XCI was stopped and started suddenly
				Settings.getSettings();
				try {
					TransactionContext c = DBServiceConnection.getInstance().getServiceTransactionContext();
					if (c != null) {
						// Every process still in the RUNNING activity becomes INTERRUPTED with
						// status FAILED, so work cut off by an earlier abrupt stop is not left
						// looking active.
						c.getAdapter().getProcessInfo().interruptAndFailRunningProcesses(
								Activity.RUNNING.getValue(), Activity.INTERRUPTED.getValue(),
								Status.FAILED.getValue());
					} else {
						LOG.error("Failed to retrieve service database connection");
					}
				} finally {
					DBServiceConnection.getInstance().releaseServiceTransactionContext();
				}
			}
		} catch (ParseException exp) {
			LOG.error("invalid arguments", exp);
			printHelp(options);
		}
	}

	/**
	 * Encrypt a user entered password to be stored in configuration 
	 */
	private static void encryptPassword() {
		// System.console() returns null when no interactive terminal is attached, for example when
		// input is redirected, so the password cannot be read without echo.
		Console console = System.console();
		if (console == null) {
			LOG.error("no console to read password from");
		} else {
			// read user password
			char[] pwd = console.readPassword("type password to encrypt:");

			Encryptor encryptor = new Encryptor();
			encryptor.setAlgo("DESede");

			String keyfile = FileUtil.makePath(Settings.getHomeDirectory(),
					new String[] { "passwordKey" });
			encryptor.setEncryptionKeyFile(keyfile);
			// A key is generated only when the file is absent; an existing key file is reused
			// rather than replaced.
			if (!new File(keyfile).exists()) {
				encryptor.createKey();
				LOG.info(String.format("created new keyfile '%s'", keyfile));
			}

			String result = null;
			try {
				result = encryptor.encrypt(new String(pwd));
			} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
				LOG.error("encryption configuration error", e);
			}
			// The encrypted text is written to standard output rather than to the log.
			System.out.println(result);
		}
	}

	/**
	 * @return {@link Options} to be used in CLI parsing
	 * @throws IllegalArgumentException
	 */
	@SuppressWarnings("static-access")
	private static Options buildCliOptions() throws IllegalArgumentException {

		// Help and password encryption share one group, so the parser rejects a command line that
		// uses both.
		OptionGroup addGroup = new OptionGroup();
		addGroup.addOption(new Option(OPTION_HELP, OPTION_HELP_LONG, false,
				"Print this message"));

		// OptionBuilder keeps its settings in static state that create() consumes and resets, so
		// each sequence of with/has calls must end in its own create() before the next option is
		// built.
		OptionBuilder.withLongOpt(OPTION_ENCRYPT_PASSWORD_LONG);
		OptionBuilder.withDescription("Encrypt PASSWORD");
		addGroup.addOption(OptionBuilder.create(OPTION_ENCRYPT_PASSWORD));

		Options options = new Options();
		options.addOptionGroup(addGroup);

		OptionBuilder.withLongOpt(OPTION_CONFIG_FILE_LONG);
		OptionBuilder.withDescription("Use this settings CONFIG_FILE");
		// Only the config option takes an argument; main reads it back with getOptionValue.
		OptionBuilder.hasArg();
		OptionBuilder.withArgName("CONFIG_FILE");
		options.addOption(OptionBuilder.create(OPTION_CONFIG_FILE));

		return options;
	}

	/**
	 * Print version and usage help information
	 * 
	 * @param options the CLI options to describe
	 */
	private static void printHelp(Options options) {
		HelpFormatter formater = new HelpFormatter();
		formater.setWidth(120); // default is 74

		// print version information
		String appName = "XCI";
		ProgramVersion pv = new ProgramVersion();
		// Prints one line of the form "XCI (variant) [version(build date)]" from the bundled
		// version properties.
		System.out.println(appName + " (" + pv.getVariant() + ") [" + pv.getVersion() + "(" +
				pv.getBuildDateString() + ")]");
		// A failure to get the adapter version is logged, and the help output continues.
		try {
			System.out.println("PDM (" + PdmSystem.getInstance().getAdapterVersion() + ")");
		} catch (Exception e) {
			LOG.error("Failed to load PDM version: " + e.getMessage());
		}
		System.out.println("3DEXPERIENCE (" + EnoviaAdapterVersionBridge.get() + ")");
		System.out.println("    Example Corp");

		formater.printHelp(appName + OPTION_USAGE, options);
	}
}
