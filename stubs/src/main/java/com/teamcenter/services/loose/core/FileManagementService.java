// Stand-in for the Teamcenter client library type FileManagementService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.services.loose.core._2006_03.FileManagement.CommitDatasetFileInfo;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ServiceData;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.FileManagementService, not the real
 * library: commits dataset files of the in-memory Teamcenter; a commit with a new version counts the dataset's version up.
 */
public class FileManagementService {
	private final Connection connection;

	private FileManagementService(Connection connection) {
		this.connection = connection;
	}

	public static FileManagementService getService(Connection connection) {
		return new FileManagementService(connection);
	}

	public ServiceData commitDatasetFiles(CommitDatasetFileInfo[] infos) {
		return connection.call("Core-2006-03-FileManagement", "commitDatasetFiles", () -> {
			ServiceData sd = new ServiceData();
			for (CommitDatasetFileInfo info : infos) {
				if (info.createNewVersion) {
					Object seq = info.dataset.getStored("active_seq");
					info.dataset.setValue("active_seq", (seq instanceof Integer ? (Integer) seq : 1) + 1);
				}
				// Only the version count changes here. Teamcenter's commit also attaches the
				// uploaded files to the dataset.
				TcServer.get().touch(info.dataset);
				sd.addUpdated(info.dataset);
			}
			return sd;
		});
	}
}
