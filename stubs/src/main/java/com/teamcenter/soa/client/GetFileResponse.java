// Stand-in for the Teamcenter client library type GetFileResponse, not the real library.
package com.teamcenter.soa.client;

import com.teamcenter.soa.client.model.ServiceData;

import java.io.File;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.GetFileResponse, not
 * the real library: the local files a download from the in-memory Teamcenter gave, in the order
 * of the requested file objects.
 */
public class GetFileResponse {
	public final ServiceData serviceData;
	private final File[] files;

	public GetFileResponse(File[] files, ServiceData serviceData) {
		this.files = files;
		this.serviceData = serviceData;
	}

	public File[] getFiles() {
		return files;
	}
}
