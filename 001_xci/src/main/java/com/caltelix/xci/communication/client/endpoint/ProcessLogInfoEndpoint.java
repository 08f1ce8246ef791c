/*
 * Bundles a process's log info files into one zip download on GET. The id from the path resolves
 * both a persistent directory and a list of file names. Each name is resolved against that
 * directory, and only files that exist and are readable are kept. A missing id gives 400, while a
 * missing directory, an empty name list or no usable file each give 404.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.communication.client.APIResultZipMultipleFiles;
import com.caltelix.xci.jobs.JobInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Download log info files of a process as zip archive.
 */
public class ProcessLogInfoEndpoint implements APIRequestHandler {

	private static final Logger LOG = LogManager.getLogger(ProcessLogInfoEndpoint.class);

	private static final String ROUTE = "Process/{ID}/LogInfo";

	@Override
	public Set<Route> getRoutes() {
		return Set.of(new Route("GET", ROUTE));
	}

	@Override
	public APIResult handleRequest(final HttpSession session, final String method, final String path, final Map<String, String> headers,
								   final Map<String, String> pathParams, final JSONObject body) {
		final String id;
		if (pathParams == null || StringUtil.isNullOrEmpty(pathParams.get("ID"))) {
			LOG.error("Invalid request, missing process id!");
			return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing process id!");
		} else {
			id = pathParams.get("ID");
		}
		// build result
		final String workdir = JobInfoUtil.getPersistentDir(id);
		// Both lookups run before either result is checked, so the file list is fetched even when
		// the directory turns out to be missing.
		final List<String> fileNames = JobInfoUtil.getFileList(id);
		if (StringUtil.isNullOrEmpty(workdir)) {
			LOG.error("workdir for {} not found", id);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "Missing workdir for " + id + "!");
		} else if (fileNames == null || fileNames.isEmpty()) {
			LOG.error("no files found in workdir {} for {} not found", workdir, id);
			return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND, "No files found for " + id + "!");
		} else {
			final List<File> files = new ArrayList<>();
			for (final String fileName : fileNames) {
				final File file = new File(workdir, fileName);
				// Names that point to absent or unreadable files are dropped silently; for
				// example, of three names with one file deleted, the zip holds two files.
				if (file.exists() && file.canRead()) {
					files.add(file);
				}
			}
			if (files.isEmpty()) {
				LOG.error("no files loaded in workdir {} for {} not found", workdir, id);
				return new APIResultSimple(HttpServletResponse.SC_NOT_FOUND,
						"No files loaded for " + id + "!");
			}
			// The archive name is the id plus a fixed suffix; for example, id 42 gives
			// 42_logInfo.zip.
			return new APIResultZipMultipleFiles(HttpServletResponse.SC_OK, id + "_logInfo.zip", files);
		}
	}
}
