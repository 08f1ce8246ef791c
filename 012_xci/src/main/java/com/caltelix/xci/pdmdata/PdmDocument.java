/*
 * Holds one document's identifying attributes, a set of classification flags and the files
 * attached to it, stored in a map keyed by file uid. Files enter only through the package-level
 * addFile, which PdmObjectManager.addDocumentFile calls after its own containsFile check. A file
 * value that is already present is therefore not stored twice, and removeAllFiles empties the
 * collection again.
 */
package com.caltelix.xci.pdmdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PdmDocument extends PdmWorkObject implements Serializable {

	private static final long serialVersionUID = 3166225025675458069L;
	/**
	 * Keyed by each file's uid and package-private, so other classes in this package can reach it
	 * directly; insertion order is not kept, so getFiles returns files in hash order.
	 */
	Map<String, PdmFile> files = new HashMap<String, PdmFile>();
	protected String documentItemObid;

	protected String partnumber;
	protected String revision;
	protected String fileExtension;
	protected String fileFormat;
	protected String origName;

	protected boolean rep3d;
	protected boolean drawing;
	protected boolean product;
	protected boolean document;
	protected boolean genericDocument;
	protected boolean originalDocument;
	protected boolean part3d;
	protected boolean aux;

	protected String auxInstName;


	protected PdmDocument(String uid) {
		super(uid);
	}

	/**
	 * Skips the file when an equal value is already stored; otherwise the file is put under its
	 * uid, so a different file object whose uid is already a key replaces the earlier entry.
	 */
	protected void addFile(PdmFile file) {

		if (!(files.containsValue(file))) {
			files.put(file.getUid(), file);
		}
	}

	public void removeAllFiles() {
		files.clear();
	}

	public String getDocumentItemObid() {
		return documentItemObid;
	}

	public void setDocumentItemObid(String documentItemObid) {
		this.documentItemObid = documentItemObid;
	}

	public String getPartnumber() {
		return partnumber;
	}

	public void setPartnumber(String partnumber) {
		this.partnumber = partnumber;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getOrigName() {
		return origName;
	}

	public void setOrigName(String origName) {
		this.origName = origName;
	}

	public boolean isRep3d() {
		return rep3d;
	}

	public void setRep3d(boolean rep3d) {
		this.rep3d = rep3d;
	}

	public boolean isDrawing() {
		return drawing;
	}

	public void setDrawing(boolean drawing) {
		this.drawing = drawing;
	}

	public boolean isProduct() {
		return product;
	}

	public void setProduct(boolean product) {
		this.product = product;
	}

	public boolean isDocument() {
		return document;
	}

	public void setDocument(boolean document) {
		this.document = document;
	}

	public boolean isGenericDocument() {
		return genericDocument;
	}

	public void setGenericDocument(boolean genericDocument) {
		this.genericDocument = genericDocument;
	}

	public boolean isOriginalDocument() {
		return originalDocument;
	}

	public void setOriginalDocument(boolean originalDocument) {
		this.originalDocument = originalDocument;
	}

	public boolean isPart3d() {
		return part3d;
	}

	public void setPart3d(boolean part3d) {
		this.part3d = part3d;
	}

	/**
	 * Returns a new array holding the current files; changing it does not change the stored map,
	 * and a document with no files yields a zero-length array.
	 */
	public PdmFile[] getFiles() {

		return files.values().toArray(new PdmFile[files.values().size()]);

	}

	/**
	 * containsValue scans every stored file with equals, so the cost grows with the number of
	 * files.
	 */
	public boolean containsFile(PdmFile file) {

		if (files.containsValue(file)) {
			return true;
		}

		return false;
	}

	public void setAux(boolean aux) {
		this.aux = aux;
	}

	public boolean isAux() {
		return aux;
	}

	public String getAuxInstName() {
		return auxInstName;
	}

	public void setAuxInstName(String auxInstName) {
		this.auxInstName = auxInstName;
	}
	
}
