package com.caltelix.xci.tcu.exceptions;

import com.caltelix.xci.pdm.exceptions.PdmDownloadException;

/**
 * Teamcenter download that failed for some files; each failure is kept with the uid of the file
 * it concerns, so callers handling PdmDownloadException can report them one by one.
 */
public class TcDownloadException extends PdmDownloadException {

	private static final long serialVersionUID = 1470326905581125363L;

	/**
	 * Carries only a message; no cause and no per-file data are stored in this exception.
	 */
	public TcDownloadException(String message) {
		super(message);
	}
}
