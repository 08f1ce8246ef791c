/*
 * Result asking the servlet to pack several files into one ZIP download under the given archive
 * name.
 */
package com.caltelix.xci.communication.client;

import java.io.File;
import java.util.List;

public class APIResultZipMultipleFiles extends APIResultBase {

	private final List<File> files;
	private final String zipFilename;
	
	public APIResultZipMultipleFiles(int httpCode, String zipFilename, List<File> files) {
		super(httpCode);
		this.files = files;
		this.zipFilename = zipFilename;
	}

	@Override
	public boolean hasBody() {
		// Only emptiness of the list is checked here; each file is opened later, while zipping.
		return this.files != null && !this.files.isEmpty();
	}

	public List<File> getFiles() {
		return files;
	}

	public String getZipFilename() {
		return zipFilename;
	}

}
