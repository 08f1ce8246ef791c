package com.caltelix.xci.customization;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.util.UidAsFileNameTranslator;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class CustomDocumentNaming provides the methods to be implemented for naming Documents. 
 *
 */

@SuppressWarnings("unused")
public class CustomDocumentNaming implements ICustomization {
	private static final Logger LOG = LogManager.getLogger(CustomDocumentNaming.class);

	
	/**
	 * This method must implement the change of name and the target document name. Here you implement the naming convention for the
	 * name of the document i.e. use additional info like MIMEType, FileExtension or ML file information or name etc can be used to change the output name.
	 *
	 * @param adapter the DBAdapter
	 * @param parentName the V6 Parent Object Name
	 * @param partId the V6 part ID
	 * @param revision the V6 revision Name
	 * @param partRepresentationName the V6 part Representation Name
	 * @param documentKeys the V6 document keys
	 * @param v6DocumentNames the V6 document names
	 * @param v6ParentRevisionIds the V6 Parent Object Ids
	 * @param v6ModelNames the V6 model Names
	 * @param targetDocumentNames the target document names
	 * @param replaceRepresentation flags whether the representation name is replaced by the part representation name
	 */
	public void updateDocumentNames(DBAdapter adapter, String parentName, String partId, String revision, String partRepresentationName, List<String> documentKeys, List<String> v6DocumentNames, List<String> v6ParentRevisionIds,
			List<String> v6ModelNames, List<String> targetDocumentNames, List<Boolean> replaceRepresentation) {
		// First pass collects names that are already taken, so generated names in the second pass
		// avoid both replaced representation names and names stored in the DB.
		LOG.trace("CustomDatasetNaming.updateDatasetNames start");

		try {

			Document documentDB = adapter.getDocument();
			// first run: collect all names
			List<String> modelNames = new ArrayList<String>(v6DocumentNames.size());

			// Shared counter across all documents, so suffixes keep rising: two clashes on "A"
			// give "A#1", then a later clash gives "B#2", not "B#1".
			int i = 1;

			// Stops at the shortest of these four lists; documentKeys and replaceRepresentation
			// are indexed too but not checked and must be at least as long.
			for (int ii = 0; ii < v6DocumentNames.size() && ii < v6ParentRevisionIds.size() && ii < v6ModelNames.size() && ii < targetDocumentNames.size(); ii++) {
				if (replaceRepresentation.get(ii)) {
					modelNames.add(partRepresentationName);
				} else {
					// A DB lookup is done twice per document, once here and once in the second
					// pass.
					String nameFromDB = documentDB.getV6DocumentName(documentKeys.get(ii));
					if (nameFromDB != null) {
						modelNames.add(nameFromDB);
					}
				}
			}

			// second run: check names
			for (int ii = 0; ii < v6DocumentNames.size() && ii < v6ParentRevisionIds.size() && ii < v6ModelNames.size() && ii < targetDocumentNames.size(); ii++) {
				String sourceName = v6DocumentNames.get(ii);
				if (LOG.isTraceEnabled()) {
					LOG.trace("Check Dataset name [" + sourceName + "]");
				}
				String targetName;

				if (replaceRepresentation.get(ii)) {
					targetName = partRepresentationName; // replace representation names
					String logtext = "Changed Part3D representation name from [" + sourceName + "] to [" + partRepresentationName + "]";
					LOG.debug(logtext);
				} else {
					String nameOfDatasetFromDB = documentDB.getV6DocumentName(documentKeys.get(ii));
					if (nameOfDatasetFromDB != null) {
						targetName = nameOfDatasetFromDB;
						LOG.debug("using DB representation name [" + targetName + "] for [" + sourceName + "] under [" + parentName + "]");
					} else {
						targetName = buildDefaultV6RepresentationName(partRepresentationName, partId, v6DocumentNames.get(ii), v6ParentRevisionIds.get(ii), v6ModelNames.get(ii));
						// Appends "#n" until unique, and checks the suffixed name again, e.g. "X"
						// taken and "X#1" taken gives "X#1#2".
						while (modelNames.contains(targetName)) {
							targetName = targetName + "#" + i++;
						}
						// Records the chosen name so later documents in this call cannot get it.
						modelNames.add(targetName);
					}
				}
				// targetDocumentNames is changed in place only for names that differ; other
				// entries keep what the caller put there.
				if (!sourceName.equals(targetName)) {
					targetDocumentNames.set(ii, targetName);
					String logtext = "Changed representation name from [" + sourceName + "] to [" + targetName + "] under [" + parentName + "]";
					LOG.debug(logtext);
				}
			}
		} finally {
			LOG.trace("CustomDatasetNaming.updateDatasetNames end");
		}
	}

	/**
	 * This method builds the Representation name using the document revision separator provided in the
	 * configuration settings.
	 *
	 * @param partDocumentName the V6 Part name
	 * @param partId the V6 part ID of representation
	 * @param v6DocumentName the V6 document name, cut at the last document revision separator
	 * @param partDocumentRevisionId the V6 V6part ID of representaion
	 * @param v6ModelName the V6 model name of representation
	 * @return the string
	 */
	public String buildDefaultV6RepresentationName(String partDocumentName, String partId, String v6DocumentName, String partDocumentRevisionId,
			String v6ModelName) {
		String newPartRepresentationName = v6DocumentName;
		Pdm pdmTag = Settings.general().getPdm();
		// Only the part after the last separator is removed, e.g. separator "/" and "doc/A/1" give
		// "doc/A".
		if (pdmTag != null && !StringUtil.isNullOrEmpty(pdmTag.getDocumentRevisionSeparator()) && v6DocumentName.contains(pdmTag.getDocumentRevisionSeparator())) {
			newPartRepresentationName = v6DocumentName.substring(0, v6DocumentName.lastIndexOf(pdmTag.getDocumentRevisionSeparator()));
		}
		// Example: revision id "R1", part name "P", document "doc" gives "R1_P_doc".
		return partDocumentRevisionId + "_" + partDocumentName + "_" + newPartRepresentationName;
	}


	/**
	 * This method builds new Document name for dataset with different format than input format.
	 *
	 * @param generation the generation
	 * @param pdmSession the session
	 * @param part the object
	 * @param part_rev the object revision
	 * @param partId the part id
	 * @param datasettype the object type
	 * @param datasetname the original name
	 * @param filename the filename
	 * @param viewable flag to show the dataset in view mode
	 * @param originalFilename the filename
	 * @return the new Document name
	 */
	public String getPdmDocumentName(int generation, IPdmSession pdmSession, IPdmModelObject part, String part_rev, String partId, String datasettype, String datasetname, String filename, boolean viewable, String originalFilename) throws PdmException {
		if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
			String datasetsuffix = "";
			// Generation 1 gets no suffix; generation 3 gives "#3".
			if (generation != 1) {
				datasetsuffix = "#" + generation;
			}

			String newfilename = filename;
			if (newfilename != null) {
				// Drops only the last extension, e.g. "a.b.prt" becomes "a.b"; a null filename is
				// appended as "null".
				if (newfilename.lastIndexOf(".") != -1) {
					newfilename = newfilename.substring(0, newfilename.lastIndexOf("."));
				}
			}

			String delimiter = "/";
			if (Settings.general().getPdm() != null && ! StringUtil.isNullOrEmpty(Settings.general().getPdm().getDocumentRevisionSeparator())) {
				delimiter = Settings.general().getPdm().getDocumentRevisionSeparator();
			}

			// Example: dataset "DS", generation 2, delimiter "/", file "part.prt" gives
			// "DS#2/part".
			return datasetname + datasetsuffix + delimiter + newfilename;
		} else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS) {
			if (originalFilename != null) {
				String partID = PdmSystem.getInstance().getPartIdValue(pdmSession, part);
				// For Aras, a file name starting with the part ID yields the bare part ID,
				// ignoring generation.
				if (originalFilename.startsWith(partID)) {
					return partID;
				}
			}
			String datasetsuffix = "";
			if (generation != 1) {
				datasetsuffix = "#" + generation;
			}
			return datasetname + datasetsuffix;
		} else if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.CIMDB) {
			String datasetsuffix = "";
			if (generation != 1) {
				datasetsuffix = "#" + generation;
			}
			return datasetname + datasetsuffix;
		} else {
			// Any PDM type other than Teamcenter, Aras and CIMDB is rejected.
			throw new PdmException("wrong pdm system in getTCDatasetName");
		}
	}

	/**
	 * This method builds new Document name for dataset with different format than input format.
	 *
	 * @param partName the part name
	 * @param partRev the part revision
	 * @param docName the original name
	 * @return the new Document name
	 */
	public String buildDefaultPdmDocumentName(String partName, String partRev, String docName) {
		// No separator between name and revision: "P1", "A", "doc" gives "P1A/doc".
		return partName + partRev + "/" + docName;
	}

	/**
	 * Builds PDM document title.
	 *
	 * @param pdmSession
	 *            the session
	 * @param documetFamilyTitle
	 *            the documet family title of 3DExperiencePLM
	 * @param part
	 *            the object of PDM
	 * @param part_rev
	 *            the object of PDM revision
	 * @param dataset
	 *            V6 dataset object
	 * @param datasetrev
	 *            V6 dataset revision
	 * @param documentTitle
	 *            PDM document title
	 * @param viewable
	 *            viewable tag associated with PDM document
	 * @return the PDM document title
	 * @throws PdmException
	 */
	public String getPdmDocumentTitle(IPdmSession pdmSession, String documetFamilyTitle, IPdmModelObject part, String part_rev, String dataset, String datasetrev, String documentTitle, boolean viewable)
			throws PdmException {
		return documetFamilyTitle;
	}

	/**
	 * Determines the name of the file for the dataset.
	 *
	 * @param adapter the DBAdapter
	 * @param v6FileObject the V6 file object
	 * @param xpdmXml the xmlDocument to retrieve any more information required.
	 * @param existingFilenames the existing file names
	 * @return the file name of the dataset
	 */
	public String getPdmFileName(DBAdapter adapter, XpdmFileObject v6FileObject, XpdmXml xpdmXml, List<String> existingFilenames) {
		/*
		 * Order to determine the filename: - get the filename from the database based on the UID retrieved from the XML file -
		 * get the filename from the database based on the FamilyID and the revision index - generate a filename from the part ID
		 * (Aras 3D aggregations) or the object ID, the revision name and the format of the file.
		 */
		String foundName = null;
		// Lookup order is UID in the DB, then family ID plus revision index in the DB, then a
		// generated name.
		String uid = v6FileObject.getUniqueId().getExternalId();
		Document documentDB = adapter.getDocument();
		String result = null;
		FileRef fileref = v6FileObject.getFileRef(); 
		String name = v6FileObject.getRevisionName();

		if (name != null) {
			if (name.lastIndexOf(".") != -1) {
				// The revision name loses its last extension before it is used in a generated file
				// name.
				name = name.substring(0, name.lastIndexOf("."));
			}
		}
		String rev = v6FileObject.getRevisionIndex();
		if (documentDB != null) {
			if (!StringUtil.isNullOrEmpty(uid)) {
				Document.DocumentData[] dbRepresentationArray = documentDB.get(new String[]{uid});
				// Only the first entry is read, since exactly one UID was asked for.
				Document.DocumentData dbRepresentation = dbRepresentationArray[0];
				
				if (dbRepresentation != null) {
					foundName = dbRepresentation.pdmFileName;
					if (!StringUtil.isNullOrEmpty(foundName)) {
						LOG.debug("Found file name [{}] for [{}] from DB: [{}]", foundName, v6FileObject, uid);
						return foundName;
					}
				}
			}

			String familyId = v6FileObject.getRevisionFamilyId();
			String familyFileName = documentDB.getPdmFileNameForFamilyInfo(familyId, rev);
			if (!StringUtil.isNullOrEmpty(familyFileName)) {
				LOG.debug("Found file name [{}] for [{}] from DB: [{}][{}]", familyFileName, v6FileObject, familyId, rev);
				return familyFileName;
			}
		}

		// The Object casts let the instanceof compile regardless of the declared type.
		if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS && (Object) v6FileObject instanceof Rep3DAggr) {
			Rep3DAggr repRep3DAggr = (Rep3DAggr) (Object) v6FileObject;
			boolean hasOwned = false;

			Product aggregated = xpdmXml.get(Product.class, repRep3DAggr.getOwned());
			if (aggregated != null) {
				hasOwned = true;
				if (aggregated.is3DPart()) {
					foundName = aggregated.getId();
				}
			}
			// The DB fallback runs only when the owned product is not in the XML; an owned non-3D
			// product leaves no name and the result stays null.
			if (foundName == null && !hasOwned) {
				DBAdapter dbAdapter = adapter;

				Document documentTable = dbAdapter.getDocument();
				Document.DocumentData documentData = documentTable.get(new String[]{uid})[0];
				if (documentData != null) {
					com.caltelix.xci.db.xciDB1.table.Product productTable = dbAdapter.getProduct();
					com.caltelix.xci.db.xciDB1.table.Product.ProductData pInfo = productTable.getByItemRevOBID(new String[]{documentData.pdmPartOBID})[0];
					// Assumes a product row exists for the document's part OBID; a missing row
					// throws here.
					foundName = pInfo.pdmPartID;
					String v6UID = pInfo.v6XID;
				}
			}
			if (!StringUtil.isNullOrEmpty(foundName)) {
				LOG.debug("Found file name [{}] for [{}] from [{}]", foundName, v6FileObject, aggregated);
				// Example: part "P1", name "body", format "CATPart" gives "P1_body.CATPart", made
				// a valid file name.
				result = StringUtil.getValidFileName(foundName + "_" + name + "." + (fileref != null ? fileref.getFormat().getContent() : "unknown"));
			}
		} else {
			// First try has no counter; clashes with existingFilenames give "_2", "_3" and so on.
			// Generated names are not added to that list here.
			int i = 0;
			String id = v6FileObject.getId();
			do {
				i++;
				// A FileRef without format throws; only a missing FileRef gives "unknown".
				result = StringUtil.getValidFileName(id + "_" + name + (i > 1 ? "_" + Integer.valueOf(i).toString() : "") + "." + (fileref != null ? fileref.getFormat().getContent() : "unknown"));
			} while (existingFilenames.contains(result)); // filename already used?
		}
		return result;
	}

	/**
	 * This method builds new dataset file name for dataset with different format than input format.
	 *
	 * @param PDMSession
	 *            the session
	 * @param part
	 *            the object
	 * @param part_rev
	 *            the object
	 * @param fileSuffix
	 *            the file extension
	 * @return the new filename
	 * @throws PdmException
	 */
	public String buildDefaultPdmDocumentFileName(IPdmSession PDMSession, IPdmModelObject part, IPdmModelObject part_rev, String fileSuffix) throws PdmException {
		// part_rev is not used; both ID and revision come from part.
		return PdmSystem.getInstance().getPartIdValue(PDMSession, part) + "_" + PdmSystem.getInstance().getRevisionIdValue(PDMSession, part) + "." + fileSuffix;
	}

	/**
	 * This method builds PDM Export file name.
	 *
	 * @param PDMSession
	 *            the session
	 * @param part
	 *            the object
	 * @param part_rev
	 *            the object
	 * @param document
	 *            the document whose file is exported
	 * @return the new filename
	 * @throws PdmException
	 */
	public String buildPdmExportFilename(IPdmSession PDMSession, IPdmModelObject part, IPdmModelObject part_rev, IPdmModelObject document) throws PdmException {
		String originalFilename = PdmSystem.getInstance().getOriginalFileNameValue(PDMSession, document);
		String fileSuffix = FilenameUtils.getExtension(originalFilename);
		// if full original filename matches the UID_RULE, use the UID instead
		if (UidAsFileNameTranslator.useUidAsFilename(originalFilename)) {
			// The UID rule replaces the whole base name but keeps the original extension.
			originalFilename = document.getUid() + "." + fileSuffix;
			LOG.debug("renamed file {} of {} for PDM export with UID rule to {}", document, part_rev, originalFilename);
		}

		List<Conversion.PdmV6FileType.V6Representation> v6RepresentationList = Settings.general().getConversion().getPdmV6FileType() != null ? Settings.general().getConversion().getPdmV6FileType().getV6Representation() : Collections.emptyList();
		// if originalFilename matches a rule, override it with the rule content
		if (!v6RepresentationList.isEmpty()) {
			for (Conversion.PdmV6FileType.V6Representation v6Representation : v6RepresentationList) {
				// Every matching rule is applied in turn, so several matching rules stack their
				// suffixes onto the base name.
				if (v6Representation.getDoctype().equals(part_rev.getType()) && v6Representation.getFileextension().equalsIgnoreCase(fileSuffix) && v6Representation.getFilenameSuffix() != null) {
					originalFilename = FilenameUtils.getBaseName(originalFilename) + v6Representation.getFilenameSuffix() + "." + fileSuffix;
					LOG.debug("renamed file {} of {} for PDM export with suffix rule to {}", document, part_rev, originalFilename);
				}
			}
		}
		LOG.debug("got filename {} for {} of {} for PDM export", originalFilename, document, part_rev);
		return originalFilename;
	}

	@Override
	public final String getCustomizationType() {
		return "CustomDatasetNamingHandler";
	}

	@Override
	public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}

}
