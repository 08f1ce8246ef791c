// Stand-in for the Teamcenter client library type FileManagementUtility, not the real library.
package com.teamcenter.soa.client;

import com.teamcenter.services.loose.core._2006_03.FileManagement.DatasetFileInfo;
import com.teamcenter.services.loose.core._2006_03.FileManagement.GetDatasetWriteTicketsInputData;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.FileManagementUtility,
 * not the real library: moves files between local folders and the volume folder of the in-memory
 * Teamcenter. Downloaded files are copied into a cache folder (the given temporary folder, else a
 * folder below the server's home) from where the caller takes them.
 */
public class FileManagementUtility {
	private final Connection connection;
	private final File cacheDir;

	public FileManagementUtility(Connection connection) {
		this(connection, null, null, null, null);
	}

	public FileManagementUtility(Connection connection, String clientIpAddress, String[] assignedFscUris, String[] bootstrapFscUris,
			String cacheDir) {
		this.connection = connection;
		// This stub ignores the client address and the FSC URIs, and uses only the cache folder;
		// the Teamcenter client uses them to reach its file servers.
		this.cacheDir = cacheDir != null ? new File(cacheDir) : new File(System.getProperty("java.io.tmpdir"), "teamcenter-standin-fcc");
	}

	/** Downloads the files of ImanFile objects. */
	public GetFileResponse getFiles(ModelObject[] files) {
		return connection.call("FileManagementUtility", "getFiles", () -> {
			cacheDir.mkdirs();
			File[] out = new File[files.length];
			for (int i = 0; i < files.length; i++) {
				try {
					File source = TcServer.get().volume().file(files[i]);
					File target = new File(cacheDir, files[i].getUid().replace('$', '_') + "_" + files[i].getValue("original_file_name"));
					out[i] = Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING).toFile();
				} catch (IOException e) {
					throw new UncheckedIOException("download of " + files[i].getUid() + " failed: " + e.getMessage(), e);
				}
			}
			return new GetFileResponse(out, new ServiceData());
		});
	}

	/** Uploads local files as named references of datasets. */
	public ServiceData putFiles(GetDatasetWriteTicketsInputData[] inputs) {
		return connection.call("FileManagementUtility", "putFiles", () -> {
			ServiceData sd = new ServiceData();
			for (int i = 0; i < inputs.length; i++) {
				GetDatasetWriteTicketsInputData in = inputs[i];
				try {
					for (DatasetFileInfo f : in.datasetFileInfos) {
						File source = new File(f.fileName);
						TcServer.get().volume().attach(in.dataset, source, source.getName(), f.namedReferencedName, f.allowReplace);
					}
					sd.addUpdated(in.dataset);
				} catch (IOException e) {
					sd.addError(new ErrorStack(in.dataset, null, i, new ErrorValue(141001, 3, "upload failed: " + e.getMessage())));
				}
			}
			return sd;
		});
	}

	/** Ends the use of this utility. */
	public void term() {
		// nothing is held open
	}
}
