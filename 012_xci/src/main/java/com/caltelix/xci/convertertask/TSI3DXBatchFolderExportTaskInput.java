package com.caltelix.xci.convertertask;

import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.exceptions.XciException;

import java.io.File;

/**
 * Writes the input file fexp_input.xml naming the folder (or bookmark) to export.
 */
public class TSI3DXBatchFolderExportTaskInput {

	private TSI3DXBatchFolderExportTaskInput() {
	}

	/**
	 * create the input file in the given directory
	 * @param batchWorkDirectory directory for the input file
	 * @param folderId id of the root folder (or bookmark)
	 * @param folderType type of the root folder (or bookmark)
	 * @param isProcessBookmark write an exportbookmark element instead of an exportfolder element
	 * @return File object for the written file
	 * @throws XciException when the file could not be written
	 */
	public static File createInputFile(String batchWorkDirectory, String folderId, String folderType, boolean isProcessBookmark) throws XciException {
		final String fn = "TSI3DXBatchFolderExportTaskInput.createInputFile";
		Tasklogger.startFunction(fn);
		try {
			// The separator varies by platform; XML reads either form as a line end.
			String NL = System.lineSeparator();
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version='1.0' encoding='UTF-8' ?>").append(NL);
			sb.append("<TSI3DX request=\"getFiles\">").append(NL);
			// id and type go into double-quoted attributes, so they are escaped; an unescaped
			// quote, "<" or "&" would make the file unparsable.
			sb.append(isProcessBookmark ? "<exportbookmark" : "<exportfolder")
					.append(" id=\"").append(XmlUtil.escape(folderId)).append("\" type=\"").append(XmlUtil.escape(folderType)).append("\" />").append(NL);
			sb.append("</TSI3DX>");
			// The file name is built from the same job name as the task, so the input file and
			// fexp_result.xml share the "fexp" prefix.
			return TSI3DXBatchInputUtil.writeInputFile(batchWorkDirectory, sb.toString(), TSI3DXBatchFolderExportTask.FOLDER_EXPORT_JOB_NAME + "_input.xml");
		} finally {
			Tasklogger.endFunction(fn);
		}
	}
}
