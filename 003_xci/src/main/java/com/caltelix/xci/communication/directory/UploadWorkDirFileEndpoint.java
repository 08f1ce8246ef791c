/*
 * Uploads a local file into a directory of the directory servlet at the base URL plus "/XCI_TDS".
 * Only the target directory goes into the request input; the source path is passed separately to
 * the inherited uploadFile.
 */
package com.caltelix.xci.communication.directory;

import com.caltelix.xci.commons.communication.XCIJsonRequest;
import com.caltelix.xci.commons.communication.directory.DirServletUploadInput;
import com.caltelix.xci.commons.communication.directory.DirectoryServletRequestType;
import com.caltelix.xci.exceptions.XciException;

import java.nio.file.Path;

/**
 * Posts a JSON String to Directory Servlet to upload a file to Directory Servlet's home folder.
 */
public class UploadWorkDirFileEndpoint extends XCIJsonRequest {

	private final String directoryServletUrl;

	public UploadWorkDirFileEndpoint(String baseUrl) {
		super(DirectoryServletRequestType.UPLOAD_FILE.value());
		this.directoryServletUrl = baseUrl + "/XCI_TDS";
	}

	public void upload(String directory, Path source) throws XciException {
		DirServletUploadInput dirServletUploadInput = new DirServletUploadInput(directory);
		uploadFile(directoryServletUrl, dirServletUploadInput, source);
	}

}
