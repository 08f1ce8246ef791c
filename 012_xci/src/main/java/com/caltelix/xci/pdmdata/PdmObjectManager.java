/*
 * Acts as registry and factory for one transfer's part revisions, instances, documents and files,
 * each kept in a map keyed by uid so that repeated get calls return the same object. Callers
 * obtain objects through getPart, getInstance, getDocument and getFile, then link them with
 * addRootPart, addChildPart, addPartDocument and addDocumentFile, each of which checks for an
 * existing link before adding. The manager also stores string settings for expansion, revision and
 * variant rules. The whole graph, settings included, can be serialized to a file with write and
 * restored with read, and a named structure object can be saved separately.
 */
package com.caltelix.xci.pdmdata;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.ns.NamedStructureProductObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdmObjectManager implements Serializable  {

	private static final long serialVersionUID = -6527294897095118624L;

	private static final Logger LOG = LogManager.getLogger(PdmObjectManager.class);

	/**
	 * Roots in the order they were added, without duplicates; each root is also registered in
	 * handledParts.
	 */
	private List<PdmPartRevision> rootParts = new ArrayList<PdmPartRevision>();
	/**
	 * The constructors of the registered types are protected, so code outside this package and its
	 * subclasses gets such objects only through these get-or-create maps.
	 */
	private Map<String, PdmPartRevision> handledParts = new HashMap<String, PdmPartRevision>();
	private Map<String, PdmDocument> handledDocuments = new HashMap<String, PdmDocument>();
	private Map<String, PdmFile> handledFiles = new HashMap<String, PdmFile>();
	private Map<String, PdmInstance> handledInstances = new HashMap<String, PdmInstance>();

	private String expandLevel;
	private String expandFlag;
	private String removeExistingFlag;
	private String transferLocFlag;

	private String onlyStructureFilterFlag;

	private String structureName;

	private String revisionRule, revisionRuleUid;
	private String storedOptionSet, storedOptionSetUid;
	private String variantRule, variantRuleUid;

	private NamedStructureProductObject namedStructure;

	public String getExpandLevel() {
		return expandLevel;
	}

	public void setExpandLevel(String expandLevel) {
		this.expandLevel = expandLevel;
	}

	public String getExpandFlag() {
		return expandFlag;
	}

	public void setExpandFlag(String expandFlag) {
		this.expandFlag = expandFlag;
	}

	public String getRemoveExistingFlag() {
		return removeExistingFlag;
	}

	public void setRemoveExistingFlag(String removeExistingFlag) {
		this.removeExistingFlag = removeExistingFlag;
	}

	public String getTransferLocFlag() {
		return transferLocFlag;
	}

	public void setTransferLocFlag(String transferLocFlag) {
		this.transferLocFlag = transferLocFlag;
	}

	public String getOnlyStructureFilterFlag() {
		return onlyStructureFilterFlag;
	}

	public void setOnlyStructureFilterFlag(String onlyStructureFilterFlag) {
		this.onlyStructureFilterFlag = onlyStructureFilterFlag;
	}

	public PdmPartRevision[] getRootParts() {

		return rootParts.toArray(new PdmPartRevision[rootParts.size()]);
	}

	public PdmDocument[] getDocuments() {

		Collection<PdmDocument> docs = handledDocuments.values();
		return handledDocuments.values().toArray(new PdmDocument[docs.size()]);
	}

	public PdmPartRevision[] getParts() {

		Collection<PdmPartRevision> parts = handledParts.values();
		return parts.toArray(new PdmPartRevision[parts.size()]);

	}

	/**
	 * Get-or-create: the first call for a uid creates and registers an empty PdmPartRevision and
	 * later calls return that same object, so call isPartHandled first when the caller must know
	 * whether the part already existed.
	 */
	public PdmPartRevision getPart(String uid) {
		if (!handledParts.containsKey(uid)) {
			PdmPartRevision part = new PdmPartRevision(uid);
			handledParts.put(uid, part);
			return part;
		} else {
			return handledParts.get(uid);
		}
	}

	public boolean isPartHandled(String uid) {
		if (!handledParts.containsKey(uid)) {
			return false;
		} else {
			return true;
		}
	}

	public PdmInstance getInstance(String uid) {

		if (!handledInstances.containsKey(uid)) {
			PdmInstance instance = new PdmInstance(uid);
			handledInstances.put(uid, instance);

			return instance;
		} else {
			return handledInstances.get(uid);
		}
	}

	public boolean isDocumentHandled(String uid) {
		if (!handledDocuments.containsKey(uid)) {
			return false;
		} else {
			return true;
		}
	}

	public PdmDocument getDocument(String uid) {
		if (!handledDocuments.containsKey(uid)) {
			PdmDocument doc = new PdmDocument(uid);
			handledDocuments.put(uid, doc);
			return doc;
		} else {
			return handledDocuments.get(uid);
		}
	}

	/**
	 * Removes the document only from the registry; parts that still reference it keep it in their
	 * own document maps.
	 */
	public boolean removeDocument(String uid) {

		if (handledDocuments.containsKey(uid)) {
			handledDocuments.remove(uid);
			return true;
		}
		return false;
	}

	public PdmFile getFile(String uid) {
		if (!handledFiles.containsKey(uid)) {
			PdmFile file = new PdmFile(uid);
			handledFiles.put(uid, file);
			return file;
		} else {
			return handledFiles.get(uid);
		}
	}

	/**
	 * Registers the part under its uid when no equal value is stored yet, so a part not obtained
	 * through getPart becomes reachable by getPart afterwards; adding the same root twice keeps a
	 * single entry in rootParts.
	 */
	public void addRootPart(PdmPartRevision partRev) {
		if (!handledParts.containsValue(partRev)) {
			handledParts.put(partRev.getUid(), partRev);
		}

		if (!rootParts.contains(partRev)) {
			rootParts.add(partRev);
		}

	}

	/**
	 * The link is added only when parent does not already map this instance uid to an equal child;
	 * addChildInstance then sets the child on the passed instance, so a known instance given with
	 * a different child is re-pointed.
	 */
	public void addChildPart(PdmPartRevision parent, PdmInstance instance,
			PdmPartRevision child) {
		if (!(parent.containsInstance(instance, child))) {
			parent.addChildInstance(instance, child);
		}
	}

	public void addPartDocument(PdmPartRevision part, PdmDocument doc) {
		if (!(part.containsDocument(doc))) {
			part.addDocument(doc);
		}
	}

	/**
	 * Resolves the uid through getDocument, creating the document if needed, links it to the part
	 * unless already linked, and returns it.
	 */
	public PdmDocument addPartDocument(PdmPartRevision part, String docUid) {
		PdmDocument doc = getDocument(docUid);

		if (!(part.containsDocument(doc))) {
			part.addDocument(doc);
		}

		return doc;
	}

	public void addDocumentFile(PdmDocument doc, PdmFile file) {
		if (!(doc.containsFile(file))) {
			doc.addFile(file);
		}
	}

	/**
	 * Resolves the uid through getFile, creating the file if needed, attaches it to the document
	 * unless already present, and returns it.
	 */
	public PdmFile addDocumentFile(PdmDocument doc, String fileUid) {
		PdmFile file = getFile(fileUid);

		if (!(doc.containsFile(file))) {
			doc.addFile(file);
		}

		return file;
	}

	public String getStructureName() {
		return structureName;
	}

	public void setStructureName(String structureName) {
		this.structureName = structureName;
	}

	public String getRevisionRule() {
		return revisionRule;
	}

	public void setRevisionRule(String revisionRule) {
		this.revisionRule = revisionRule;
	}

	public String getRevisionRuleUid() {
		return revisionRuleUid;
	}

	public void setRevisionRuleUid(String revisionRuleUid) {
		this.revisionRuleUid = revisionRuleUid;
	}

	public String getStoredOptionSet() {
		return storedOptionSet;
	}

	public void setStoredOptionSet(String storedOptionSet) {
		this.storedOptionSet = storedOptionSet;
	}

	public String getStoredOptionSetUid() {
		return storedOptionSetUid;
	}

	public void setStoredOptionSetUid(String storedOptionSetUid) {
		this.storedOptionSetUid = storedOptionSetUid;
	}

	public String getVariantRule() {
		return variantRule;
	}

	public void setVariantRule(String variantRule) {
		this.variantRule = variantRule;
	}

	public String getVariantRuleUid() {
		return variantRuleUid;
	}

	public void setVariantRuleUid(String variantRuleUid) {
		this.variantRuleUid = variantRuleUid;
	}

	/**
	 * Serializes this manager with every object reachable from it, so each referenced class must
	 * be Serializable or writeObject throws NotSerializableException; failures are logged and
	 * rethrown.
	 */
	public void write(String path) throws IOException {

		try {

			FileOutputStream fos = new FileOutputStream(path);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.close();

		} catch (IOException e) {
			LOG.error("failed to write object manager to file: " + e.getMessage());
			throw e;
		}

	}

	/**
	 * Returns a newly built graph whose objects are separate from any already in memory; a file
	 * holding another type fails the cast with ClassCastException, which is logged and rethrown
	 * like I/O errors.
	 */
	public static PdmObjectManager read(String path) throws Exception {
		
		PdmObjectManager pdmManager; 

		try {

			FileInputStream fis = new FileInputStream(path);
			ObjectInputStream ois = new ObjectInputStream(fis);
			pdmManager = (PdmObjectManager)ois.readObject();
			ois.close();

		} catch (Exception e) {
			LOG.error("failed to read object manager from file: " + e.getMessage());
			throw e;
		}
		
		return pdmManager;
	}

	public NamedStructureProductObject getNamedStructure() {
		return namedStructure;
	}

	/**
	 * Stores the given object; saveNamedStructure later writes it out.
	 */
	public void setNamedStructureString(NamedStructureProductObject namedStructure) {

		this.namedStructure = namedStructure;
	}

	/**
	 * Does nothing unless a structure name is set. mkdir creates only the last directory level, so
	 * if a parent is missing the path stays absent and only a warning is logged. For persistName
	 * "job1" the target is persistParentDir joined with "job1.ns" by FileUtil.makePath. Any
	 * existing file there is deleted first, so with no named structure set the old file is removed
	 * and nothing replaces it. Write failures are logged, not thrown.
	 */
	public void saveNamedStructure(String persistParentDir, String persistName) {
		
		if(!StringUtil.isNullOrEmpty(this.getStructureName())) {

			File outDir = new File(persistParentDir);
			if (!outDir.exists()) {
				LOG.debug("persistent directory [" + outDir.getAbsolutePath() + "] created");
				outDir.mkdir();
			}

			if (!outDir.isDirectory()) {
				LOG.warn("persistent directory not valid - can not save named structure");
			} else {
				String fileName = persistName;
				fileName = fileName + ".ns";
				String pathStr = FileUtil.makePath(persistParentDir, fileName);
				File nsFile = new File(pathStr);
				if(nsFile.exists()) {
					nsFile.delete();
				}
				
				NamedStructureProductObject ns = this.getNamedStructure();
				if(ns != null) {
					try {
						ns.write(pathStr);
					} catch (IOException e) {
						LOG.warn("Failed to write named structure: " + e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Returns true at the first instance with a non-empty configuration array; only instances
	 * registered through getInstance are examined.
	 */
	public boolean hasOccurrenceConfiguration() {
		for(PdmInstance inst : handledInstances.values()) {
			String[] occ = inst.getOccurrenceConfiguration();
			if(occ != null && occ.length > 0) {
				LOG.debug("Found occurrence for " + inst.getInstanceName());
				return true;
			}
		}
		
		return false;
	}
}
