// Stand-in for the Teamcenter client library type FileManagement, not the real library.
package com.teamcenter.services.loose.core._2006_03;

import com.teamcenter.soa.client.model.ModelObject;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2006_03.FileManagement, not the real
 * library: files to put into datasets of the in-memory Teamcenter.
 */
public class FileManagement {
	public static class DatasetFileInfo {
		public String clientId;
		/** Path of the local file. */
		public String fileName;
		public String namedReferencedName;
		public boolean isText;
		public boolean allowReplace;
	}

	public static class GetDatasetWriteTicketsInputData {
		public ModelObject dataset;
		public boolean createNewVersion;
		public DatasetFileInfo[] datasetFileInfos;
	}

	public static class CommitDatasetFileInfo {
		public ModelObject dataset;
		public boolean createNewVersion;
	}
}
