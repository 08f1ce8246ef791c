package com.caltelix.xci.xpdmxml;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

/**
 * The document section of an XPDMXML document. Like ProductStructure it is a view over the shared
 * document store: objects put here go to getXpdmXml().
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MultiStructure", propOrder = {})
public class MultiStructure extends XpdmXmlNode {

	protected MultiStructure() {
		super();
	}

	/** Add model object */
	public void put(final Document obj) {
		// Stored in the shared XpdmXml store, not in this section. setXpdmXml must have been
		// called first; otherwise getXpdmXml() is null.
		getXpdmXml().put(obj);
	}

	/** Add model object */
	public void put(final GenericDocument obj) {
		getXpdmXml().put(obj);
	}

	/** Add model object */
	public void put(final DocumentReferenceRelationship obj) {
		getXpdmXml().put(obj);
	}

	public List<Document> getAllDocuments() {
		return getXpdmXml().getAll(Document.class);
	}

	public List<GenericDocument> getAllGenericDocuments() {
		return getXpdmXml().getAll(GenericDocument.class);
	}

	public List<DocumentReferenceRelationship> getAllDocumentReferenceRelationships() {
		return getXpdmXml().getAll(DocumentReferenceRelationship.class);
	}

	/**
	 * @return the first document (Document or GenericDocument) whose main or extra file reference
	 *         has the given internal ID, or null
	 */
	public XpdmDocumentObject getDocumentWithFileReference(final String fileRefInternalId) {
		// A null ID matches nothing, not even a file reference whose internal ID is null.
		if (fileRefInternalId == null) {
			return null;
		}
		// Document and GenericDocument are scanned alike. The main file is checked before the
		// extras, and the order of getAll decides which match is returned.
		for (XpdmDocumentObject doc : getXpdmXml().getAll(XpdmDocumentObject.class)) {
			final FileRef fileRef = doc.getFileRef();
			if (fileRef != null && fileRefInternalId.equals(fileRef.getInternalId())) {
				return doc;
			}
			// Null entries in the extra list are skipped.
			for (FileRef extra : doc.getExtraFileRefs()) {
				if (extra != null && fileRefInternalId.equals(extra.getInternalId())) {
					return doc;
				}
			}
		}
		return null;
	}
}
