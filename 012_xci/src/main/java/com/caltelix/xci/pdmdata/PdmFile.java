package com.caltelix.xci.pdmdata;

import java.io.Serializable;

/**
 * A file of a PDM document, with the name it is exported under and its size as the PDM gives it.
 */
public class PdmFile extends PdmWorkObject implements Serializable {

	private static final long serialVersionUID = -2838017472410535529L;

	protected String fileName;
	/**
	 * Kept as the text the PDM gives. Nothing here parses it, so it may be in any format or null.
	 */
	protected String fileByteSize;

	protected PdmFile(String uid) {
		super(uid);
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileByteSize() {
		return fileByteSize;
	}

	public void setFileByteSize(String fileByteSize) {
		this.fileByteSize = fileByteSize;
	}
}
