package com.caltelix.xci.xtgw.xtconversion;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Aras;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.PdmDocInfo;
import com.caltelix.xci.settings.general.UnknownDocumentTypeStrategyType;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.Rep3DInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmFileInst;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XtConverter {
	
	/** the logger */
	private static final Logger LOG = LogManager.getLogger(XtConverter.class);
	
	private final IPdmSession session;
	private final XpdmXml sourceXpdmXml;
	private final XpdmPdmObjectMap xpdmTcMopMap;
	private final Set<IPdmModelObject> checkedOutObjects = new HashSet<>();
	private final XtConverterContext context;
	
	private void removeNonExistingAuxDocuments(Product productToProcess, IPdmModelObject topParentProduct) {
		/* first determine which documents to keep, then let the PDM system remove the others */
		final String func = "XtConverter.removeNonExistingAuxDocuments";
		Tasklogger.startFunction(func);
		LOG.debug("removeNonExistingAuxDocuments, working on parent: "+topParentProduct);
		try {
			if (productToProcess == null || topParentProduct == null)
				return;
			
			// Keys are instance IDs, or the Rep3DAggr ID plus ".1", and each value holds the PDM
			// object and the XML dataset. A second put with the same key overwrites the first
			// entry.
			Map<String, Object[]> auxDatasetsToKeep = new HashMap<String, Object[]>();
			/* collect the aux documents to keep */
			List<Rep3D> rep3DList = productToProcess.getXpdmXml().getAll(Rep3D.class);
			List<Rep3DInst> rep3DInstList = productToProcess.getXpdmXml().getAll(Rep3DInst.class);
			for (Rep3D dsDataset : rep3DList) {
				IPdmModelObject datasetToKeep = this.xpdmTcMopMap.getDocument(session, dsDataset.getInternalId());
				if (datasetToKeep != null) {
					boolean isAuxDataset = XtUtil.getAuxFlag(datasetToKeep, dsDataset, this.sourceXpdmXml,
							context.getGeneralSettings().getConversion().getV6PdmFileType());
					if (isAuxDataset) {
						if (dsDataset instanceof Rep3DAggr) {
							Rep3DAggr aggrRef = (Rep3DAggr) dsDataset;
							String ownerRef = aggrRef.getOwned();
							if (ownerRef != null && ownerRef.equals(productToProcess.getInternalId())) {
								/* this dataset is owned by the processed product, append it to keep list */
								auxDatasetsToKeep.put(dsDataset.getId() + ".1", new Object[] { datasetToKeep, dsDataset });
							}
						} else {
							// A non-aggregated Rep3D is kept once per matching instance. With no
							// matching instance it is not added and is therefore removed as well.
							if (rep3DInstList != null && rep3DInstList.size() > 0) {
								for (Rep3DInst instanceToCheck : rep3DInstList) {
									/* keep the dataset for every instance of it owned by the processed product */
									if (instanceToCheck == null
											|| instanceToCheck.getOwned() == null
											|| !instanceToCheck.getOwned().equals(productToProcess.getInternalId())
											|| instanceToCheck.getInstancing() == null
											|| !instanceToCheck.getInstancing().equals(dsDataset.getInternalId())) {
										continue;
									}
									auxDatasetsToKeep.put(instanceToCheck.getId(), new Object[] { datasetToKeep, dsDataset });
								}
							}
						}
					}
				}
			}
			
			// When the Aras settings or their CADStructureImport block are absent, the default
			// enabled flag decides.
			boolean structureLinkEnabled = 
					(context.getGeneralSettings().getAras() != null) &&
					(context.getGeneralSettings().getAras().getCADStructureImport() != null) ?
					context.getGeneralSettings().getAras().getCADStructureImport().isEnabled() :
					Aras.CADStructureImport.DEFAULT_ENABLED;

			/* add aux docs that are referred by child products */
			List<ProductInst> productInstList = productToProcess.getXpdmXml().getAll(ProductInst.class);
			
			// Child-product aux documents are only added for Aras, with structure import enabled
			// and at least one child instance. Otherwise only the datasets collected above survive
			// the removal.
			if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.ARAS &&
					structureLinkEnabled &&
					!productInstList.isEmpty()) {

				productToProcess.getXpdmXml().getAll(Product.class);
				IPdmModelObject prod1Obj = xpdmTcMopMap.getDocument(session, productToProcess.getInternalId());

				// This reads Settings.general() rather than the context settings checked for null
				// above, so it relies on both holding the same Aras configuration.
				for (Aras.CADStructureImport.StructureLink sl : Settings.general().getAras().getCADStructureImport().getStructureLink()) {

					if (checkStructureLink(prod1Obj, sl.getParent())) {

						for (ProductInst prodInst2 : productInstList) {
							String productInstId2 = prodInst2.getId();
							// The code assumes every ProductInst instances a Product present in
							// the XML. A missing one makes product2 null and the next line throws.
							Product product2 = productToProcess.getXpdmXml().get(Product.class, prodInst2.getInstancing());
							// A child with a file reference is handled as a product document, and
							// one without as a CAD product whose datasets come from rep3DList and
							// rep3DInstList.
							if (product2.getFileRef() != null) {
								/* child product with a file reference */
								processProductForAux(auxDatasetsToKeep, product2, productInstId2, sl.getChild());
								continue;
							} else {
								/* child CAD product without a file reference */
								processCADForAux(auxDatasetsToKeep, productInstId2, product2, rep3DList, rep3DInstList, sl.getChild());
							}
						}
					}
				}
			}
			
			// Everything not collected in auxDatasetsToKeep is removed below topParentProduct, so
			// a dataset missed by the collection above is deleted rather than kept.
			PdmSystem.getInstance().removeNonExistingAuxDocuments(session, auxDatasetsToKeep, topParentProduct);
			
		} catch (PdmException pe) {
			// PDM failures are logged and swallowed, so callers never learn that aux cleanup did
			// not happen.
			LOG.error("Failed to removeNonExistingDocuments: "+pe.getMessage(), pe);
		} finally {
			Tasklogger.endFunction(func);
		}
	}
	
	
	/** 
	 * remove any document that is currently connected by any of the document relations, but not available in the XML
	 * 
	 * @param productToProcess the current product
	 * @param topParentProduct top parent product
	 * @throws PdmException any PDM Error
	 */
	private void removeNonExistingDocuments(Product productToProcess, IPdmModelObject topParentProduct) throws PdmException {
		final String func = "XtConverter.removeNonExistingDocuments";
		Tasklogger.startFunction(func);
		LOG.debug("removeNonExistingDocuments, working on parent: "+topParentProduct);
		try {
			if (productToProcess == null || topParentProduct == null)
				return;

			/* get list of document relation types */
			Pdm.DocumentRelations settingTypes = context.getGeneralSettings().getPdm() != null ?
					context.getGeneralSettings().getPdm().getDocumentRelations() : null;
			if (settingTypes == null)
				return;
			
			for (String relationType: settingTypes.getRelation()) {
				LOG.debug("working on relation type: "+relationType);
				// One parent and one relation type give a single result row, so only index 0 is
				// read.
				IPdmModelObject[][] xciDocuments = PdmSystem.getInstance()
						.expandRelation(session, new IPdmModelObject[] {topParentProduct},
								new String[] {relationType}, new String[] {});
				/* check xci doc to belong to product occurrence or any of its child */
				for (int idx = 0; idx < xciDocuments[0].length; idx++) {
					IPdmModelObject relatedDocument = xciDocuments[0][idx];
					if (relatedDocument != null && PdmSystem.getInstance().isDocumentType(session, relatedDocument)) {
						/* get all XIDs of this document */
						List<String> xidList = context.getCachedDBAdapter().getDocument().getV6DocumentXIDsAll(relatedDocument.getUid());
						LOG.debug("check document xid ["+String.join(", ", xidList)+"] for removal");
						// This stays true when the document has no XIDs or only empty ones, so
						// such a document is never removed.
						boolean topProductXid = true;
						for (String v6Xid : xidList) {
							if (StringUtil.isNullOrEmpty(v6Xid))
								continue;
							// The first XID that maps into the XML keeps the document. It is
							// removed only if every non-empty XID fails the check.
							topProductXid = isChildDocumentOf(sourceXpdmXml, productToProcess, v6Xid, relatedDocument.getUid());
							if (topProductXid)
								break;
						}
						if (!topProductXid) {
							/* this document is not part of XML, it can be removed */
							LOG.info("Removing document " + relatedDocument + " under "+topParentProduct);
							RelationData relData = new RelationData(topParentProduct, relatedDocument, relationType);
							// A failed relation deletion only skips this document, and the loop
							// goes on with the rest.
							try {
								PdmSystem.getInstance().deleteRelation(session, new RelationData[] { relData });
							} catch (Exception pe) {
								LOG.error("failed to delete relation, ignoring this error: " + pe.getMessage());
							}
						}
					}
				}
			}
		} catch (PdmException pe) {
			// Errors from expandRelation or from the XID lookup stop processing for all remaining
			// relation types, but they are logged rather than thrown.
			LOG.error("Failed to removeNonExistingDocuments: "+pe.getMessage(), pe);
		} finally {
			Tasklogger.endFunction(func);
		}
	}
	
	/**
	 * check whether the document with the given XID or UID belongs to the XT Product or one of its occurrences
	 * 
	 * @param xpdmXml XT XML
	 * @param product XT Product
	 * @param xid XT XID
	 * @param docUid document UID to be checked
	 * @return is child of yes / no
	 */
	private boolean isChildDocumentOf(XpdmXml xpdmXml, Product product, String xid, String docUid) {
		final String func = "XtConverter.isChildDocumentOf";
		Tasklogger.startFunction(func);
		try {
			/* top level product */
			String checkXid = product.getUniqueId().getExternalId();
			if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
				return true;
			// FORMAT_DOC_UIDS takes precedence. When it is present, XCI_FORMAT on the same object
			// is never consulted, even if no UID matches.
			if (product.getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
				/* validate part */
				String[] formatDocUidArray = product.getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
				if (formatDocUidArray != null && formatDocUidArray.length > 0) {
					for (String fduid: formatDocUidArray) {
						if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
							return true;
					}
				}
			} else if (product.getCustomAttrs().containsKey("XCI_FORMAT")) {
				/* second level validate part */
				String[] formatArray = product.getCustomAttrs().getValueArray("XCI_FORMAT");
				if (formatArray != null && formatArray.length > 0) {
					for (String fExt: formatArray) {
						if (!StringUtil.isNullOrEmpty(fExt)) {
							// A null external ID still yields a non-empty string such as
							// "null_pdf", so the emptiness check below does not filter it.
							String addXid = product.getUniqueId().getExternalId() + "_" + fExt;
							if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
								return true;
						}
					}
				}
			}
			/* next occurrence level */
			List<Rep3DAggr> rep3dAggrList = xpdmXml.getAll(Rep3DAggr.class);
			if (rep3dAggrList != null && rep3dAggrList.size() > 0) {
				for (Rep3DAggr aggrDataset : rep3dAggrList) {
					if (aggrDataset == null || aggrDataset.getOwned() == null || !aggrDataset.getOwned().equals(product.getInternalId()))
						continue;
					checkXid = aggrDataset.getUniqueId().getExternalId();
					if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
						return true;
					if (aggrDataset.getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
						/* validate part */
						String[] formatDocUidArray = aggrDataset.getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
						if (formatDocUidArray != null && formatDocUidArray.length > 0) {
							for (String fduid: formatDocUidArray) {
								if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
									return true;
							}
						}
					} else if (aggrDataset.getCustomAttrs().containsKey("XCI_FORMAT")) {
						/* second level validate part */
						String[] formatArray = aggrDataset.getCustomAttrs().getValueArray("XCI_FORMAT");
						if (formatArray != null && formatArray.length > 0) {
							for (String fExt: formatArray) {
								if (!StringUtil.isNullOrEmpty(fExt)) {
									String addXid = aggrDataset.getUniqueId().getExternalId() + "_" + fExt;
									if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
										return true;
								}
							}
						}
					}						
				}
			}
			/* next occurrence level, drawings*/
			List<DrawingAggr> drwPartAggrList = xpdmXml.getAll(DrawingAggr.class);
			if (drwPartAggrList != null && drwPartAggrList.size() > 0) {
				for (DrawingAggr drwPartAggr : drwPartAggrList) {
					if (drwPartAggr == null || drwPartAggr.getOwned() == null || !drwPartAggr.getOwned().equals(product.getInternalId()))
						continue;
					checkXid = drwPartAggr.getUniqueId().getExternalId();
					if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
						return true;
					if (drwPartAggr.getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
						/* validate part */
						String[] formatDocUidArray = drwPartAggr.getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
						if (formatDocUidArray != null && formatDocUidArray.length > 0) {
							for (String fduid: formatDocUidArray) {
								if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
									return true;
							}
						}
					} else if (drwPartAggr.getCustomAttrs().containsKey("XCI_FORMAT")) {
						/* second level validate part */
						String[] formatArray = drwPartAggr.getCustomAttrs().getValueArray("XCI_FORMAT");
						if (formatArray != null && formatArray.length > 0) {
							for (String fExt: formatArray) {
								if (!StringUtil.isNullOrEmpty(fExt)) {
									String addXid = drwPartAggr.getUniqueId().getExternalId() + "_" + fExt;
									if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
										return true;
								}
							}
						}
					}						
				}
			}
			/* next occurrence level, file instances of drawings and 3D representations */
			List<XpdmFileInst> fileInstList = xpdmXml.getAll(XpdmFileInst.class);
			if (fileInstList != null && fileInstList.size() > 0) {
				for (XpdmFileInst dsInst : fileInstList) {
					if (dsInst == null || dsInst.getOwned() == null || !dsInst.getOwned().equals(product.getInternalId())
							|| dsInst.getInstancing() == null)
						continue;
					// Only Drawing and Rep3D targets are checked. File instances pointing at any
					// other type are ignored.
					XpdmIdObject instancedObj = xpdmXml.get(dsInst.getInstancing());
					if (instancedObj instanceof Drawing) {
						checkXid = ((Drawing) instancedObj).getUniqueId().getExternalId();
						if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
							return true;
						if (((Drawing) instancedObj).getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
							/* validate part */
							String[] formatDocUidArray = ((Drawing) instancedObj).getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
							if (formatDocUidArray != null && formatDocUidArray.length > 0) {
								for (String fduid: formatDocUidArray) {
									if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
										return true;
								}
							}
						} else if (((Drawing) instancedObj).getCustomAttrs().containsKey("XCI_FORMAT")) {
							/* second level validate part */
							String[] formatArray = ((Drawing) instancedObj).getCustomAttrs().getValueArray("XCI_FORMAT");
							if (formatArray != null && formatArray.length > 0) {
								for (String fExt: formatArray) {
									if (!StringUtil.isNullOrEmpty(fExt)) {
										String addXid = ((Drawing) instancedObj).getUniqueId().getExternalId() + "_" + fExt;
										if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
											return true;
									}
								}
							}
						}						
					} else if (instancedObj instanceof Rep3D) {
						checkXid = ((Rep3D) instancedObj).getUniqueId().getExternalId();
						if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
							return true;
						if (((Rep3D) instancedObj).getCustomAttrs().containsKey("FORMAT_DOC_UIDS")) {
							/* validate part */
							String[] formatDocUidArray = ((Rep3D) instancedObj).getCustomAttrs().getValueArray("FORMAT_DOC_UIDS");
							if (formatDocUidArray != null && formatDocUidArray.length > 0) {
								for (String fduid: formatDocUidArray) {
									if (!StringUtil.isNullOrEmpty(fduid) && fduid.equals(docUid))
										return true;
								}
							}
						} else if (((Rep3D) instancedObj).getCustomAttrs().containsKey("XCI_FORMAT")) {
							/* second level validate part */
							String[] formatArray = ((Rep3D) instancedObj).getCustomAttrs().getValueArray("XCI_FORMAT");
							if (formatArray != null && formatArray.length > 0) {
								for (String fExt: formatArray) {
									if (!StringUtil.isNullOrEmpty(fExt)) {
										String addXid = ((Rep3D) instancedObj).getUniqueId().getExternalId() + "_" + fExt;
										if (!StringUtil.isNullOrEmpty(addXid) && addXid.equals(xid))
											return true;
									}
								}
							}
						}						
					}
				}
			}
			/* occurrence level, document level, CAD Attached Information link */
			List<DocumentReferenceRelationship> docRefList = xpdmXml.getAll(DocumentReferenceRelationship.class);
			if (docRefList != null && docRefList.size() > 0) {
				for (DocumentReferenceRelationship docRef : docRefList) {
					if (docRef == null || docRef.getOwned() == null || !docRef.getOwned().equals(product.getInternalId())
							|| docRef.getInstancing() == null)
						continue;
					XpdmIdObject instancedObj = xpdmXml.get(docRef.getInstancing());
					// Document references match only by external ID. Format attributes are not
					// consulted here.
					if (instancedObj instanceof XpdmDocumentObject) {
						checkXid = ((XpdmDocumentObject) instancedObj).getUniqueId().getExternalId();
						if (!StringUtil.isNullOrEmpty(checkXid) && checkXid.equals(xid))
							return true;
					}
				}
			}
			return false;
		} finally {
			Tasklogger.endFunction(func);
		}
	}
	
	/**
	 * get the file format of a dataset
	 * 
	 * @param fileRef the file data reference (from XML)
	 * @param docName the ID of the object the document is connected to
	 * @param fileObject the XPDM file object
	 * @param isVPad true => derive the file extension from the object type
	 * @return the PLM File Type
	 */
	private PdmDocInfo getDocumentFileFormat(FileRef fileRef, String docName, XpdmFileObject fileObject, boolean isVPad) {
		final String func = "XtConverter.getDatasetFileFormat";
		Tasklogger.startFunction(func);
		try {
			String fileExt = getFileExtension(fileRef, fileObject, isVPad);
			PdmDocInfo docInfo = null;
			List<Conversion.V6PdmFileType.V6FileFormat> v6DocList = context.getGeneralSettings().getConversion().getV6PdmFileType().getV6FileFormat();
			// A null result means the extension could not be determined or no formats are
			// configured.
			if (v6DocList == null || fileExt == null)
				return docInfo;
			
			/* check if format known */
			if (containsFileFormat(v6DocList, fileExt)) {
				// Every matching entry is visited and none stops the loop, so if a format is
				// listed twice the last entry wins.
				for (Conversion.V6PdmFileType.V6FileFormat ff : v6DocList) {
					if (fileExt.equals(ff.getV6Format())) {
						boolean useAux = false;
						// A Rep3D uses the aux info unless the object with ID docName is a Product
						// marked as a 3D part. Drawings and products always use the main info.
						if (fileObject instanceof Rep3D) {
							useAux = true;
							/* check whether connected via aggregation to Product */
							XpdmBaseObject connectedObject = sourceXpdmXml.get(XpdmBaseObject.class, docName);
							if (connectedObject != null && connectedObject instanceof Product && ((Product)connectedObject).is3DPart())
								useAux = false;
						}
						if (useAux) {
							docInfo = ff.getAux();
						} else {
							docInfo = ff.getMain();
						}
						String checkFormat = docInfo != null ? docInfo.getFileFormat() : null;
						// This writes the V6 format into the shared settings object when its file
						// format is blank, so later calls see it already filled.
						if (docInfo != null && (checkFormat == null || checkFormat.trim().length() == 0))
							docInfo.setFileFormat(ff.getV6Format());
					}
				}
			} else {
				// When no strategy is configured it defaults to WARNING, which returns null here.
				// Only IMPORT falls back to the generic document format, and that may also be
				// null.
				UnknownDocumentTypeStrategyType strategy = Settings.general().getConversion().getPdmImportValidation() != null &&
						Settings.general().getConversion().getPdmImportValidation().getUnknownDocumentTypeStrategy()!= null ?
								Settings.general().getConversion().getPdmImportValidation().getUnknownDocumentTypeStrategy() : UnknownDocumentTypeStrategyType.WARNING;
				if (strategy == UnknownDocumentTypeStrategyType.IMPORT) {
					docInfo = Settings.general().getConversion().getV6PdmFileType() != null &&
							Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() != null ?
							Settings.general().getConversion().getV6PdmFileType().getGenericDocumentFormat() : null;
				}
			}
			return docInfo;
		} finally {
			Tasklogger.endFunction(func);
		}
	}

	/**
	 * get the file extension from the file reference, or from the object type if there is none to use
	 * 
	 * @param formatRef the file data reference (from XML)
	 * @param fileObject the XPDM file object
	 * @param isVPad true => ignore the file reference
	 * @return the file extension
	 */
	private String getFileExtension(
			FileRef formatRef, XpdmFileObject fileObject, boolean isVPad) {
		String fileExt = null;
		// Outside VPad mode the file reference format wins. Without it, or in VPad mode, the
		// extension is derived from the object type, and null is returned for any other type.
		if (!isVPad && formatRef != null) {
			fileExt = formatRef.getFormat().getContent();
		} else if (fileObject instanceof Rep3D) {
			fileExt = "CATPart";
		} else if (fileObject instanceof Drawing) {
			fileExt = "CATDrawing";
		} else if (fileObject instanceof Product) {
			fileExt = "CATProduct";
		}
		return fileExt;
	}

	/**
	 * checks if the V6 file format is contained in the list
	 * @param v6DocList the list
	 * @param v6Dataset the V6 Format
	 * @return whether the format is contained
	 */
	boolean containsFileFormat(List<Conversion.V6PdmFileType.V6FileFormat> v6DocList, String v6Dataset) {
		for (Conversion.V6PdmFileType.V6FileFormat dsm : v6DocList) {
			// The argument must not be null, since equals is called on it. The caller checks this
			// before calling.
			if (v6Dataset.equals(dsm.getV6Format())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a given relation exists between the two objects
	 * 
	 * @param obj1 object 1
	 * @param obj2 object 2
	 * @param relationName the name of the relation
	 * @return whether the relation exists or not
	 * @throws PdmException any PDM Error
	 */
	private boolean relationExists(IPdmModelObject obj1, IPdmModelObject obj2, String relationName) throws PdmException {
		final String func = "XtConverter.relationExists";
		Tasklogger.startFunction(func);
		try {
			boolean relationFound = false;
			IPdmModelObject[][] expandedDocumentsArray = PdmSystem.getInstance()
					.expandRelation(session, new IPdmModelObject[] { obj1 }, new String[] { relationName },
							new String[] { obj2.getType() });
			IPdmModelObject[] expandedDocuments = expandedDocumentsArray[0];
			if (expandedDocuments != null) {
				String uid = obj2.getUid();
				for (IPdmModelObject expandedObj : expandedDocuments) {
					if (uid.equals(expandedObj.getUid())) {
						relationFound = true;
						break;
					}
				}
			}
			return relationFound;
		} finally {
			Tasklogger.endFunction(func);
		}
	}

	/**
	 * Checks out the given objects and remembers the working copies
	 * 
	 * @param objects2CheckOut the objects to check out
	 * @throws PdmException any PDM Error
	 */
	private void checkoutObjects(IPdmModelObject... objects2CheckOut) throws PdmException {
		final String func = "XtConverter.checkoutObjects";
		Tasklogger.startFunction(func);
		try {
			IPdmModelObject[] workingCopies = PdmSystem.getInstance().checkout(session, "", "checked out by XCI", objects2CheckOut);
			// Working copies are only recorded when every object was checked out. A partial result
			// is silently ignored and leaves the map pointing at the originals.
			if (workingCopies.length == objects2CheckOut.length) {
				this.checkedOutObjects.addAll(Arrays.asList(workingCopies));
				xpdmTcMopMap.updateCheckoutObjects(workingCopies, objects2CheckOut);
			}
		} finally {
			Tasklogger.endFunction(func);
		}
	}

}
