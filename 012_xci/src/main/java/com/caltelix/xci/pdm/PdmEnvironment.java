/*
 * Logs environment details of the discovered PDM system, writing any PdmException to the given
 * logger as an error instead of throwing it.
 */
package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.exceptions.PdmException;

import org.apache.logging.log4j.Logger;

/**
 * Environment information
 */
public class PdmEnvironment {

	public static void printEnvironmentInfo(Logger logger) {
		try {
			PdmSystem.getInstance().printEnvironmentInfo(logger);
		} catch (PdmException e) {
			logger.error(e);
		}
	}
}
