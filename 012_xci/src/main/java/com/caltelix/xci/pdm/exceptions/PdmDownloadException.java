/*
 * Holds several download failures under one message, each caught exception mapped to its model
 * string; callers add pairs, then read the live map back.
 */
package com.caltelix.xci.pdm.exceptions;

import java.util.HashMap;
import java.util.Map;

public class PdmDownloadException extends PdmException {

	protected Map<Exception, String> exceptionMopMap;

	public PdmDownloadException(String message) {
		super(message);
		exceptionMopMap = new HashMap<>();
	}

	public void addExceptionModelPair(Exception exception,
			String model) {
		// Keys are exception objects, so passing the same exception again replaces its model
		// rather than adding an entry.
		exceptionMopMap.put(exception, model);
	}

	public Map<Exception, String> getExceptionModelPairs() {
		return exceptionMopMap;
	}
}
