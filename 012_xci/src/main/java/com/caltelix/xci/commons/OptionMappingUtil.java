/*
 * Loads three comma-separated mapping files from an applications directory once, in the
 * constructor, into nested in-memory maps, and then translates option names, option values and
 * configuration names per product. Each reader skips blank lines and lines starting with '#', logs
 * and drops rows with the wrong number of fields, and yields an empty map when its file cannot be
 * read. Each lookup tries the product's own entries first and then the entries stored under the
 * empty product key. If neither matches, it returns its input unchanged, so unmapped names pass
 * through. The maps are filled only during construction and are only read afterwards.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OptionMappingUtil {

	private static final Logger LOG = LogManager.getLogger(OptionMappingUtil.class);

	private static final String MAP_OPTION_NAMES = "map_option_names.csv";
	private static final String MAP_OPTION_VALUES = "map_option_values.csv";
	private static final String MAP_CONFIGURATION_NAMES = "map_configuration_names.csv";

	/**
	 * Product, then source option name, to mapped option name; filled from three-field rows.
	 */
	private final Map<String, Map<String, String>> optionNameMap;
	/**
	 * Product, then option name, then source value, to mapped value; an empty option key holds
	 * values that apply to every option of that product.
	 */
	private final Map<String, Map<String, Map<String, String>>> optionValueMap;
	private final Map<String, Map<String, String>> configurationNameMap;

	/**
	 * A read or parse failure in any of the three files aborts construction with an XciException;
	 * a file that is merely absent does not.
	 */
	public OptionMappingUtil(File applicationsDir) throws XciException {
		this.optionNameMap = readOptionNameMap(applicationsDir);
		this.optionValueMap = readOptionValueMap(applicationsDir);
		this.configurationNameMap = readConfigurationNameMap(applicationsDir);
	}

	private Map<String, Map<String, String>> readOptionNameMap(File applicationsDir) throws XciException {
		LOG.debug("readOptionNameMap start");

		try {
			final File f = new File(applicationsDir, MAP_OPTION_NAMES);

			final Map<String, Map<String, String>> map = new HashMap<>();
			// A missing or unreadable file is not an error: the empty map is returned and every
			// lookup on it falls through to returning its input.
			if(f.canRead()) {
				try (BufferedReader br = new BufferedReader(new FileReader(f))) {
					String line = "";
					String cvsSplitBy = ",";

					while ((line = br.readLine()) != null) {
						// Only a '#' in the very first column marks a comment; a line starting
						// with spaces and then '#' is parsed as data.
						if (line.trim().length() != 0 && !line.startsWith("#")) {
							// use ',' as separator
							String[] values = line.split(cvsSplitBy);
							// String.split drops trailing empty fields but keeps leading ones, so
							// ",Color,Colour" gives three fields with product "" (a rule for all
							// products), while "P1,Color," gives two fields and is logged and
							// skipped here.
							if (values.length != 3) {
								LOG.warn(MAP_OPTION_NAMES + " containes invalid data: [" + line + "]");
							} else {
								Map<String, String> attrMap = map.get(values[0]);
								if(attrMap == null) {
									attrMap = new HashMap<>();
									map.put(values[0], attrMap);
								}
								// A repeated product and name pair overwrites the earlier row, so
								// the last such line in the file wins.
								attrMap.put(values[1], values[2]);
							}
						}
					}
				}
			} else {
				LOG.debug(f.getAbsolutePath() + " cannot be read.");
			}

			return map;
		} catch (Exception e) {
			final String errMsg = "failed to read " + MAP_OPTION_NAMES;
			LOG.error(errMsg);
			throw new XciException(errMsg, e);
		} finally {
			LOG.debug("readOptionNameMap end");
		}
	}

	private Map<String, Map<String, Map<String, String>>> readOptionValueMap(File applicationsDir) throws XciException {
		LOG.debug("readOptionValueMap start");

		try {
			final File f = new File(applicationsDir, MAP_OPTION_VALUES);

			final Map<String, Map<String, Map<String, String>>> map = new HashMap<>();
			if (f.canRead()) {
				try (BufferedReader br = new BufferedReader(new FileReader(f))) {
					String line = "";
					String cvsSplitBy = ",";

					while ((line = br.readLine()) != null) {
						if (line.trim().length() != 0 && !line.startsWith("#")) {
							// use ',' as separator
							String[] values = line.split(cvsSplitBy);
							// Four fields are needed: product, option, source value and mapped
							// value; for example "P1,Color,R,Red" stores R->Red under P1/Color.
							if (values.length != 4) {
								LOG.warn(MAP_OPTION_VALUES + " containes invalid data: [" + line + "]");
							} else {
								Map<String, Map<String, String>> optionMap = map.get(values[0]);
								if (optionMap == null) {
									optionMap = new HashMap<>();
									map.put(values[0], optionMap);
								}
								Map<String, String> valueMap = optionMap.get(values[1]);
								if (valueMap == null) {
									valueMap = new HashMap<>();
									optionMap.put(values[1], valueMap);
								}
								valueMap.put(values[2], values[3]);
							}
						}
					}
				}
			} else {
				LOG.debug(f.getAbsolutePath() + " cannot be read.");
			}

			return map;
		} catch (Exception e) {
			final String errMsg = "failed to read " + MAP_OPTION_VALUES;
			LOG.error(errMsg);
			throw new XciException(errMsg, e);
		} finally {
			LOG.debug("readOptionValueMap end");
		}
	}

	private Map<String, Map<String, String>> readConfigurationNameMap(File applicationsDir) throws XciException {
		LOG.debug("readConfigurationNameMap start");

		try {
			final File f = new File(applicationsDir, MAP_CONFIGURATION_NAMES);

			final Map<String, Map<String, String>> map = new HashMap<>();
			if (f.canRead()) {
				try (BufferedReader br = new BufferedReader(new FileReader(f))) {
					String line = "";
					String cvsSplitBy = ",";

					while ((line = br.readLine()) != null) {
						if (line.trim().length() != 0 && !line.startsWith("#")) {
							// use ',' as separator
							String[] values = line.split(cvsSplitBy);
							if (values.length != 3) {
								LOG.warn(MAP_CONFIGURATION_NAMES + " containes invalid data: [" + line + "]");
							} else {
								Map<String, String> configurationMap = map.get(values[0]);
								if (configurationMap == null) {
									configurationMap = new HashMap<>();
									map.put(values[0], configurationMap);
								}
								configurationMap.put(values[1], values[2]);
							}
						}
					}
				}
			} else {
				LOG.debug(f.getAbsolutePath() + " cannot be read.");
			}

			return map;
		} catch (Exception e) {
			final String errMsg = "failed to read " + MAP_CONFIGURATION_NAMES;
			LOG.error(errMsg);
			throw new XciException(errMsg, e);
		} finally {
			LOG.debug("readConfigurationNameMap end");
		}
	}

	/**
	 * Resolves in four steps and stops at the first map that contains value: product/option,
	 * product/"", ""/option, ""/"". For example, with only the row ",,Y,Yes" loaded,
	 * getOptionValue("P1","Flag","Y") misses both P1 steps and ""/Flag, then finds Yes under
	 * ""/"".
	 */
	public String getOptionValue(String productName, String optionName, String value) {
		Map<String, Map<String, String>> optionMap = this.optionValueMap.get(productName);
		if(optionMap != null) {
			Map<String, String> attrMap = optionMap.get(optionName);
			if (attrMap != null && attrMap.containsKey(value)) {
				return attrMap.get(value);
			}
			attrMap = optionMap.get("");
			if (attrMap != null && attrMap.containsKey(value)) {
				return attrMap.get(value);
			}
		}

		optionMap = this.optionValueMap.get("");
		if (optionMap != null) {
			Map<String, String> attrMap = optionMap.get(optionName);
			if (attrMap != null && attrMap.containsKey(value)) {
				return attrMap.get(value);
			}
			attrMap = optionMap.get("");
			if (attrMap != null && attrMap.containsKey(value)) {
				return attrMap.get(value);
			}
		}

		// No rule matched, so the original value is passed through as the result.
		return value;
	}

	/**
	 * Checks the product's own names, then the names under the empty product key, and otherwise
	 * returns optionName itself.
	 */
	public String getOptionName(String productName, String optionName) {
		Map<String, String> attMap = this.optionNameMap.get(productName);
		if (attMap != null && attMap.containsKey(optionName)) {
			return attMap.get(optionName);
		}

		attMap = this.optionNameMap.get("");
		if (attMap != null && attMap.containsKey(optionName)) {
			return attMap.get(optionName);
		}

		return optionName;
	}

	/**
	 * Uses the same two-step lookup as getOptionName, over the configuration name map.
	 */
	public String getProductConfigurationName(String productName, String configurationName) {
		Map<String, String> cnMap = this.configurationNameMap.get(productName);
		if (cnMap != null && cnMap.containsKey(configurationName)) {
			return cnMap.get(configurationName);
		}

		cnMap = this.configurationNameMap.get("");
		if (cnMap != null && cnMap.containsKey(configurationName)) {
			return cnMap.get(configurationName);
		}

		return configurationName;
	}

	/**
	 * Joins with a hyphen, e.g. ("Color","Red") gives "Color-Red".
	 */
	public String buildOptionGroupName(String prefix, String value) {
		return prefix + "-" + value;
	}

	/**
	 * Ignores both arguments and returns the constant "TRUE".
	 */
	public String buildOptionGroupValue(String prefix, String value) {
		return "TRUE";
	}
}
