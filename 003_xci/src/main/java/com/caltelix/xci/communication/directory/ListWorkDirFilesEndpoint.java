/*
 * Asks the directory servlet at the base URL plus "/XCI_TDS" for the file names in a directory.
 * list posts the directory and the include and exclude sets as one input, parses the response body
 * into a DirServletListResponse and returns its filenames set.
 */
package com.caltelix.xci.communication.directory;

import com.caltelix.xci.commons.communication.XCIJsonRequest;
import com.caltelix.xci.commons.communication.directory.DirServletListInput;
import com.caltelix.xci.commons.communication.directory.DirServletListResponse;
import com.caltelix.xci.commons.communication.directory.DirectoryServletRequestType;
import com.caltelix.xci.exceptions.XciException;

import java.util.Set;

/**
 * Posts a JSON String to Directory Servlet to list files inside Directory Servlet's home folder.
 */
public class ListWorkDirFilesEndpoint extends XCIJsonRequest {

	private final String directoryServletUrl;

	public ListWorkDirFilesEndpoint(String baseUrl) {
		super(DirectoryServletRequestType.LIST.value());
		this.directoryServletUrl = baseUrl + "/XCI_TDS";
	}

	public Set<String> list(String directory, Set<String> includeSet, Set<String> excludeSet) throws XciException {
		DirServletListInput dirServletListInput = new DirServletListInput(directory, includeSet, excludeSet);
		Response response = post(directoryServletUrl, dirServletListInput);
		// The body is parsed as received, with no status check at this level, so how errors
		// surface depends on post and on DirServletListResponse.
		DirServletListResponse dirServletListResponse = new DirServletListResponse(response.body());
		return dirServletListResponse.filenames;
	}

}
