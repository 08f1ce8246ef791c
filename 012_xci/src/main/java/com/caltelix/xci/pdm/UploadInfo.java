/*
 * Immutable record of one file upload for a PDM document, holding the document, the file object,
 * the file path and the reference name.
 */
package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;

import java.util.Objects;

public class UploadInfo {

	private final IPdmModelObject document;
	private final XpdmFileObject xpdmFileObject;
	private final String filePath;
	private final String referenceName;

	public UploadInfo(IPdmModelObject document, XpdmFileObject xpdmFileObject, String filePath, String referenceName) {
		super();
		this.document = document;
		this.xpdmFileObject = xpdmFileObject;
		this.filePath = filePath;
		this.referenceName = referenceName;
	}

	/**
	 * Equality and hash use only the document, the file path and the reference name. The file
	 * object is ignored, so two uploads that differ only in it count as duplicates in sets and
	 * maps.
	 */
	@Override
	public int hashCode() {
		// Standard 31-multiplier fold in which null fields add zero; for example, all nulls give
		// 31*(31*(31*1+0)+0)+0 = 29791.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((document == null) ? 0 : document.hashCode());
		result = prime * result + ((filePath == null) ? 0 : filePath.hashCode());
		result = prime * result + ((referenceName == null) ? 0 : referenceName.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof UploadInfo))
			return false;
		UploadInfo other = (UploadInfo) obj;
		return Objects.equals(document, other.document) && Objects.equals(filePath, other.filePath)
				&& Objects.equals(referenceName, other.referenceName);
	}

	public IPdmModelObject getDocument() {
		return document;
	}

	public XpdmFileObject getXpdmFileObject() {
		return xpdmFileObject;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getReferenceName() {
		return referenceName;
	}
}
