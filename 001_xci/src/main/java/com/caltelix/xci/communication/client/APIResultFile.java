/*
 * Result that sends a file from disk as a download, carrying the file name and MIME type the
 * servlet puts into the response headers.
 */
package com.caltelix.xci.communication.client;

import java.io.File;

public class APIResultFile extends APIResultBase {

	private final File resultFile;
	private final String filename;
	private final String mimeType;
	
	public APIResultFile(int httpCode, File resultFile, String filename, String mimeType) {
		super(httpCode);
		this.resultFile = resultFile;
		this.filename = filename;
		this.mimeType = mimeType;
	}

	@Override
	public boolean hasBody() {
		// A missing path or a directory yields no body, so only the status code is sent.
		return resultFile != null && resultFile.exists() && resultFile.isFile();
	}

	public File getResultFile() {
		return resultFile;
	}

	public String getFilename() {
		return filename;
	}

	public String getMimeType() {
		return mimeType;
	}

}
