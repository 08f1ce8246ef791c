package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Maps PDM configuration data to 3DEXPERIENCE names, read from two CSV files in the given folder:
 * {@value #MAP_MODEL_NAMES_PDM_V6} (productAppliesTo,model-name) and
 * {@value #MAP_CONFIGURATION_NAMES_PDM_V6} (product-line,value-pairs,configuration-name). Missing
 * files give empty tables. Like OptionMappingUtil, a model name without a row maps to itself.
 */
public class ConfigurationMappingPdmV6Util {

	private static final Logger LOG = LogManager.getLogger(ConfigurationMappingPdmV6Util.class);

	private static final String MAP_MODEL_NAMES_PDM_V6 = "map_model_names_pdm_v6.csv";
	private static final String MAP_CONFIGURATION_NAMES_PDM_V6 = "map_configuration_names_pdm_v6.csv";

	private final Map<String, String> modelNameMap = new HashMap<>();
	private final Map<String, Map<String, String>> configurationNameMap = new HashMap<>();

	public ConfigurationMappingPdmV6Util(File applicationsDir) throws XciException {
		// For a duplicate productAppliesTo, the later row wins.
		for (String[] values : readRows(new File(applicationsDir, MAP_MODEL_NAMES_PDM_V6), 2)) {
			modelNameMap.put(values[0], values[1]);
		}
		for (String[] values : readRows(new File(applicationsDir, MAP_CONFIGURATION_NAMES_PDM_V6), 3)) {
			// Rows are grouped by product line. For a duplicate product line and value pairs, the
			// later row wins.
			configurationNameMap.computeIfAbsent(values[0], k -> new HashMap<>()).put(values[1], values[2]);
		}
	}

	/**
	 * Reads the comma separated rows with exactly the given number of fields; blank lines and lines
	 * starting with '#' are skipped, other rows are logged and skipped.
	 */
	private static List<String[]> readRows(File f, int fields) throws XciException {
		final List<String[]> rows = new ArrayList<>();
		// A missing or unreadable file gives no rows and is logged only at debug level.
		if (!f.canRead()) {
			LOG.debug(f.getAbsolutePath() + " cannot be read.");
			return rows;
		}
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String line;
			while ((line = br.readLine()) != null) {
				// '#' must be the very first character; an indented "# x" is parsed as data.
				if (line.trim().length() != 0 && !line.startsWith("#")) {
					// There is no quoting or trimming. A comma inside a value makes the row
					// invalid, and "A, B" keeps " B" with its space. split drops trailing empty
					// fields, so "A,B," has 2 fields.
					String[] values = line.split(",");
					if (values.length != fields) {
						LOG.warn(f.getName() + " containes invalid data: [" + line + "]");
					} else {
						rows.add(values);
					}
				}
			}
			return rows;
		} catch (Exception e) {
			final String errMsg = "failed to read " + f.getName();
			LOG.error(errMsg);
			throw new XciException(errMsg, e);
		}
	}

	/**
	 * The model name for one productAppliesTo value; the value itself when no row maps it.
	 */
	public String getModelName(String productAppliesTo) {
		return modelNameMap.getOrDefault(productAppliesTo, productAppliesTo);
	}

	/**
	 * The configuration name for the value pairs of a product line; defaultName when no row maps
	 * them.
	 */
	public String getProductConfigurationName(String valuePairs, String productLine, String defaultName) {
		Map<String, String> configurations = configurationNameMap.get(productLine);
		if (configurations != null && configurations.containsKey(valuePairs)) {
			return configurations.get(valuePairs);
		}
		return defaultName;
	}
}
