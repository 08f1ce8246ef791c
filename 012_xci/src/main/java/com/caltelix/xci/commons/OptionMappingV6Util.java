/*
 * Loads two comma-separated mapping files from an applications directory in the constructor and
 * translates option names and values per product and per release. Rows are parsed as in
 * OptionMappingUtil: blank and '#' lines are skipped, rows with the wrong field count are logged
 * and dropped, an unreadable file gives an empty map, and a later duplicate row overwrites an
 * earlier one. Lookups fall back from the given product to the empty product key and, within each
 * product, from the given release to the empty release key. Unlike OptionMappingUtil, they return
 * null when nothing matches, so a caller can tell an unmapped input from a mapped one.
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

public class OptionMappingV6Util {

	private static final Logger LOG = LogManager.getLogger(OptionMappingV6Util.class);

	private static final String MAP_OPTION_NAMES_V6 = "map_option_names_v6.csv";
	private static final String MAP_OPTION_VALUES_V6 = "map_option_values_v6.csv";

	/**
	 * Product, then release, then source option name, to mapped name; built from four-field rows,
	 * where "" in either of the first two fields acts as a fallback level.
	 */
	private final Map<String, Map<String, Map<String, String>>> optionNameV6Map;
	/**
	 * Product, release, option and source value to mapped value, built from five-field rows.
	 */
	private final Map<String, Map<String, Map<String, Map<String, String>>>> optionValueV6Map;

	public OptionMappingV6Util(File applicationsDir) throws XciException {
		this.optionNameV6Map = readOptionNameV6Map(applicationsDir);
		this.optionValueV6Map = readOptionValueV6Map(applicationsDir);
	}

	private Map<String, Map<String, Map<String, String>>> readOptionNameV6Map(File applicationsDir) throws XciException {
		LOG.debug("readOptionNameV6Map start");

		try {
			final File f = new File(applicationsDir, MAP_OPTION_NAMES_V6);

			final Map<String, Map<String, Map<String, String>>> map = new HashMap<>();
			if (f.canRead()) {
				try (BufferedReader br = new BufferedReader(new FileReader(f))) {
					String line = "";
					String cvsSplitBy = ",";

					while ((line = br.readLine()) != null) {
						if (line.trim().length() != 0 && !line.startsWith("#")) {
							// use ',' as separator
							String[] values = line.split(cvsSplitBy);
							// Needs exactly four fields: product, release, option name and mapped
							// name. Because split drops trailing empty fields, a row ending in a
							// comma fails this check.
							if (values.length != 4) {
								LOG.warn(MAP_OPTION_NAMES_V6 + " containes invalid data: [" + line + "]");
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
			final String errMsg = "failed to read " + MAP_OPTION_NAMES_V6;
			LOG.error(errMsg);
			throw new XciException(errMsg, e);
		} finally {
			LOG.debug("readOptionNameV6Map end");
		}
	}

	private Map<String, Map<String, Map<String, Map<String, String>>>> readOptionValueV6Map(File applicationsDir) throws XciException {
		LOG.debug("readOptionValueV6Map start");

		try {
			final File f = new File(applicationsDir, MAP_OPTION_VALUES_V6);

			final Map<String, Map<String, Map<String, Map<String, String>>>> map = new HashMap<>();
			if (f.canRead()) {
				try (BufferedReader br = new BufferedReader(new FileReader(f))) {
					String line = "";
					String cvsSplitBy = ",";

					while ((line = br.readLine()) != null) {
						if (line.trim().length() != 0 && !line.startsWith("#")) {
							// use ',' as separator
							String[] values = line.split(cvsSplitBy);
							// Five fields are needed; e.g. "P1,R2,Color,R,Red" stores R->Red under
							// P1/R2/Color, while ",,,R,Red" stores it under ""/""/"" so it applies
							// to any product, release and option.
							if (values.length != 5) {
								LOG.warn(MAP_OPTION_VALUES_V6 + " containes invalid data: [" + line + "]");
							} else {
								// Each level is created on first use, so later rows for the same
								// product and release share the same nested maps.
								Map<String, Map<String, Map<String, String>>> releaseMap = map.get(values[0]);
								if (releaseMap == null) {
									releaseMap = new HashMap<>();
									map.put(values[0], releaseMap);
								}
								Map<String, Map<String, String>> optionMap = releaseMap.get(values[1]);
								if (optionMap == null) {
									optionMap = new HashMap<>();
									releaseMap.put(values[1], optionMap);
								}
								Map<String, String> valueMap = optionMap.get(values[2]);
								if (valueMap == null) {
									valueMap = new HashMap<>();
									optionMap.put(values[2], valueMap);
								}
								valueMap.put(values[3], values[4]);
							}
						}
					}
				}
			} else {
				LOG.debug(f.getAbsolutePath() + " cannot be read.");
			}

			return map;
		} catch (Exception e) {
			final String errMsg = "failed to read " + MAP_OPTION_VALUES_V6;
			LOG.error(errMsg);
			throw new XciException(errMsg, e);
		} finally {
			LOG.debug("readOptionValueV6Map end");
		}
	}

	/**
	 * Tries up to eight places and stops at the first whose value map contains value:
	 * product/release/option, product/release/"", product/""/option, product/""/"", then the same
	 * four under product "". The product is the outer fallback, so a product-wide rule for any
	 * release wins over a rule for the exact release under the empty product.
	 */
	public String getOptionValue(String productName, String releaseName, String optionName, String value) {
		Map<String, Map<String, Map<String, String>>> releaseMap = this.optionValueV6Map.get(productName);
		if (releaseMap != null) {
			Map<String, Map<String, String>> optionMap = releaseMap.get(releaseName);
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

			// Reached even when the release was found but held no matching entry, because the
			// inner block returns only on a hit.
			optionMap = releaseMap.get("");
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
		}

		// Also reached when the product had entries but none of them matched.
		releaseMap = this.optionValueV6Map.get("");
		if (releaseMap != null) {
			Map<String, Map<String, String>> optionMap = releaseMap.get(releaseName);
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

			optionMap = releaseMap.get("");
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
		}

		// null, rather than the input value, signals that no rule applies.
		return null;
	}

	/**
	 * Four-step fallback: product/release, product/"", ""/release, ""/"", each checked for
	 * optionName. For example, with only ",R2,Color,Colour" loaded, ("P1","R2","Color") misses
	 * both P1 steps and returns Colour from ""/R2.
	 */
	public String getOptionName(String productName, String releaseName, String optionName) {
		Map<String, Map<String, String>> attMap = this.optionNameV6Map.get(productName);
		if (attMap != null) {
			Map<String, String> valueMap = attMap.get(releaseName);
			if (valueMap != null && valueMap.containsKey(optionName)) {
				return valueMap.get(optionName);
			}

			valueMap = attMap.get("");
			if (valueMap != null && valueMap.containsKey(optionName)) {
				return valueMap.get(optionName);
			}
		}

		attMap = this.optionNameV6Map.get("");
		if (attMap != null) {
			Map<String, String> valueMap = attMap.get(releaseName);
			if (valueMap != null && valueMap.containsKey(optionName)) {
				return valueMap.get(optionName);
			}

			valueMap = attMap.get("");
			if (valueMap != null && valueMap.containsKey(optionName)) {
				return valueMap.get(optionName);
			}
		}

		// Returns null on a miss, as getOptionValue does.
		return null;
	}
}
