/*
 * Sends a download-file request to the directory servlet, whose address is the given base URL with
 * "/XCI_TDS" appended. download packs the directory and file name into one request input and
 * passes it, with the destination path, to the inherited downloadFile.
 */
package com.caltelix.xci.communication.directory;

import com.caltelix.xci.commons.communication.XCIJsonRequest;
import com.caltelix.xci.commons.communication.directory.DirServletDownloadInput;
import com.caltelix.xci.commons.communication.directory.DirectoryServletRequestType;
import com.caltelix.xci.exceptions.XciException;

import java.nio.file.Path;

/**
 * Posts a JSON String to Directory Servlet to download a file from Directory Servlet's home folder.
 */
public class DownloadWorkDirFileEndpoint extends XCIJsonRequest {

	private final String directoryServletUrl;

	public DownloadWorkDirFileEndpoint(String baseUrl) {
		super(DirectoryServletRequestType.DOWNLOAD_FILE.value());
		this.directoryServletUrl = baseUrl + "/XCI_TDS";
	}

	public void download(String directory, String filename, Path destination) throws XciException {
		DirServletDownloadInput dirServletDownloadInput = new DirServletDownloadInput(directory, filename);
		downloadFile(directoryServletUrl, dirServletDownloadInput, destination);
	}

}
