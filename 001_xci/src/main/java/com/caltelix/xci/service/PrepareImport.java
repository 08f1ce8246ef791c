/*
 * Prepares an XPDMXML metadata file for import. It reads the file, sets the product structure's
 * remove-existing flag from the parameters, and renames empty or duplicated instance names under
 * each product. It moves 3D representation, drawing and document files into the metadata folder
 * under PDM file names. The XML is written back only when one of these steps changed something.
 * doPrepareImport is the entry point: it may skip, checks the path, and records progress on the
 * shared ServiceStatus, while duplicate names come from the ProductInstance table or are generated
 * as "name#n".
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.customization.CustomDocumentNaming;
import com.caltelix.xci.customization.CustomPartType;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3D;
import com.caltelix.xci.xpdmxml.XpdmDocumentObject;
import com.caltelix.xci.xpdmxml.XpdmIdObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class PrepareImport implements XciService<String> {
	
	private static final Logger LOG = LogManager.getLogger(PrepareImport.class);
	private final ServiceParameters params;
	private final ServiceStatus state;
	/**
	 * Both handlers are resolved once, when the class loads, from the global Customization and are
	 * shared by every PrepareImport instance.
	 */
	private static final CustomDocumentNaming documentNamingHandler = Customization.get().<CustomDocumentNaming> getCustInstance( CustomDocumentNaming.class );
	private static final CustomPartType partTypeHandler = Customization.get().<CustomPartType> getCustInstance( CustomPartType.class );

	/**
	 * metadataFullPath must be non-empty and have a parent folder, because moved files and the
	 * archive copy go there. isForce bypasses the skip check, and removeExistingNotProvided is
	 * written into the XML's product structure.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public String metadataFullPath;
		public String entryPoint;
		public boolean removeExistingNotProvided;
		public boolean isForce;
		public String jobId;
	}
	
	@XmlRootElement(name = "PrepareImportServiceStatus")
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		public ServiceStatus(final Activity activity, final String entryPoint, final OperationContext parentOperationCtx, final Report report) {
			super(activity, entryPoint, parentOperationCtx, report);
		}
	}
	
	public PrepareImport(final ServiceParameters params) {
		this.params = params;
		this.state = new ServiceStatus(Activity.IMPORT_PREPARE, this.params.entryPoint, this.params.parentOperationCtx, params.report);
	}
	
	
	@Override
	public ServiceStatus getStatus() {
		return state;
	}
	
	
	/**
	 * Returns true only for a non-empty path with a parent folder. A bare "metadata.xml" has a
	 * null getParentFile and fails, so the service ends with FAILED_INVALID_PARAMETERS.
	 */
	private boolean checkparameter() throws IOException {
		if (!StringUtil.isNullOrEmpty(params.metadataFullPath)) {
			File file = new File(params.metadataFullPath);
			return file.getParentFile() != null;
		}
		return false;
	}

	/**
	 * ALLOW and ENFORCE both allow skipping; every other value forces the work to run.
	 */
	private boolean maySkip() {
		switch (state.getContext().maySkip()) {
		case ALLOW:
			return true;
		case ENFORCE:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * The context is closed by try-with-resources on every path. Any Throwable, including a
	 * PrepareImportException from the preparation, is logged and stored as FAILED on the status
	 * rather than rethrown. A skipped run stores the context's aggregated information as its
	 * result.
	 */
	public ServiceStatus doPrepareImport() {
		try (OperationContext ctx = state.getContext()) {
			if (!params.isForce && maySkip()) {
				state.setResult(ctx.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
			} else {
				if (!checkparameter()) {
					state.setStatus(Status.FAILED_INVALID_PARAMETERS);
				} else {
					state.setStatus(Status.RUNNING);
					prepareImport(ctx, params.metadataFullPath);
					state.setResult("the result!");
					state.setStatus(Status.SUCCESS);
				}
			}
		} catch (Throwable t) {
			ExceptionFormater.logException(LOG, "failed to prepare import - " + t.getMessage(), t);
			state.setStatus(Status.FAILED, t); 
		}
		return state;
	}

	/**
	 * Pairs an instance with its child order, which is the key for stored names. newInstId is
	 * filled by handleInstancesForDuplicateInstanceNames; while it is empty, the instance keeps
	 * its current name.
	 */
	public class BasicInstanceInfo {
		public String newInstId = null;
		public final String v6OrderId;
		public ProductInst productInst = null;
		public BasicInstanceInfo(final String v6OrderstrID, final  ProductInst productInst) {
			this.v6OrderId	= v6OrderstrID;
			this.productInst = productInst;
		}
	}
	/**
	 * Steps run in a fixed order: read the XML, fix instance names, move representation, drawing
	 * and document files, then write back. didUpdate collects changes from every step, so the file
	 * is rewritten once at the end.
	 */
	private void prepareImport(final OperationContext ctx, String metadatapath)
			throws DBException, PrepareImportException, PdmException {
		LOG.debug("reading XPDMXML from '" + metadatapath + "'");
		final DBAdapter dba = ctx.getTransactionContext().getAdapter();
		File metadataFile = new File(metadatapath);
		XpdmXml xpdm = null;
		try {
			Document doc = XmlUtil.readXmlDocument(metadataFile); 
			XpdmXmlReader reader = new XpdmXmlReader();
			xpdm = reader.read(doc);
		} catch (ParserConfigurationException | SAXException | IOException e) {
			LOG.error("problem while reading '" + metadataFile.getAbsolutePath() + "'", e);
			throw new PrepareImportException("problem while reading '" + metadataFile.getAbsolutePath() + "'", e);
		}
		// A reader result of null is treated like an unreadable file and aborts preparation.
		if (xpdm == null) {
			LOG.error("no product structure to process");
			throw new PrepareImportException("no product structure to process");
		}

		File metadataPath = metadataFile.getParentFile();
		boolean didUpdate = false;

		// The flag is changed only when it differs, so an already-matching file does not count as
		// an update.
		if (xpdm.getProductStructure().isRemoveExistingNotProvidedMode() != params.removeExistingNotProvided) {
			xpdm.getProductStructure().setRemoveExistingNotProvidedMode(params.removeExistingNotProvided);
			didUpdate = true;
		}

		//Duplicate instance names under parent handling
		List<Product> products = xpdm.getAll(Product.class);
		// For each product, all ProductInst objects are scanned and only those whose owned value
		// equals the product's internal id are kept. A product with a null internal id collects no
		// instances.
		for (Product p : products) {
			Map<String, List<BasicInstanceInfo>> duplicatesMap = new HashMap<>();
			Map<String, BasicInstanceInfo> originalInstsMap = new HashMap<>();
			String ownerId = p.getInternalId();
			String ownerV5Id = p.getId();

			List<ProductInst> prodInstList = xpdm.getAll(ProductInst.class);
			for (ProductInst inst : prodInstList) {
				if (ownerId != null && ownerId.equals(inst.getOwned())) {
					String instId = inst.getId();
					// An empty name becomes the instanced product's id plus ".1", ".2" and so on,
					// choosing the first that is not yet in originalInstsMap. For example, if
					// "Bolt.1" was already seen, the name becomes "Bolt.2". If the instancing
					// object is not a Product, the name stays empty.
					if (StringUtil.isNullOrEmpty(instId)) {
						XpdmIdObject product = xpdm.get(inst.getInstancing());
						if (product instanceof Product) {
							String prodId = ((Product)product).getId();

							String newprodInstId = prodId + "." + 1;

							int count = 1;
							while (originalInstsMap.containsKey(newprodInstId)) {
								count++;
								newprodInstId = prodId + "." + count;
								if (count > 100000) {
									throw new PrepareImportException("Unable to examine a new instance name for child [" + prodId + "].");
								}
							}
							inst.getCustomAttrs().set("XCI_OriginalInstanceName", instId);
							instId = newprodInstId;
							inst.setId(newprodInstId);
							LOG.debug("Changed empty instancename to [" + newprodInstId + "] under [" + ownerV5Id + "]");
							didUpdate = true;
						}
					}
					// The first instance with a name goes into originalInstsMap; a second one
					// creates a duplicates list that also holds the first. For example, three
					// instances named "A" give originalInstsMap A→i1 and duplicatesMap
					// A→[i1,i2,i3], so the first instance can be renamed too.
					if (originalInstsMap.containsKey(instId)) {
						if (!duplicatesMap.containsKey(instId)) {
							List<BasicInstanceInfo> tmplist = new ArrayList<>();
							tmplist.add(originalInstsMap.get(instId));
							duplicatesMap.put(instId, tmplist);
						}
						duplicatesMap.get(instId).add(new BasicInstanceInfo(inst.getChildOrder(), inst));
					} else {
						originalInstsMap.put(instId, new BasicInstanceInfo(inst.getChildOrder(), inst));
					}
				}
			}

			// objectType is the PDM revision id for the owner's part type and serves, with owner
			// and order, as the lookup key for stored instance names.
			if (duplicatesMap.size() > 0) {
				//Found duplicate instance names under parent

				final String partTypeStrId = partTypeHandler.getPartTypeForCreate(p);

				String objectType = RevisionConversionUtil.getPdmRevisionId(ctx.getTransactionContext().getAdapter(),
						ctx.getCustomization(), ctx.getPdmSession(), p, null, partTypeStrId);

				//Calculate v6 inst names for CAD
				handleInstancesForDuplicateInstanceNames(ctx, duplicatesMap, originalInstsMap.keySet(), ownerV5Id, objectType);
				
				// Only instances that received a new name are changed; the old name is kept in the
				// XCI_OriginalInstanceName attribute.
				for (String key : duplicatesMap.keySet()) {
					List<BasicInstanceInfo> instanceInfos = duplicatesMap.get(key);
					for (BasicInstanceInfo instance : instanceInfos) {
						if (!StringUtil.isNullOrEmpty(instance.newInstId) && instance.productInst != null) {
							String instId = instance.productInst.getId();
							instance.productInst.getCustomAttrs().set("XCI_OriginalInstanceName", instId);
							instance.productInst.setId(instance.newInstId);
							LOG.debug("Changed instancename from [" + instId + "] to [" + instance.newInstId + "] under [" + ownerV5Id + "]");
							didUpdate = true;
						}
					}
				}
			}
		}

		// Representations and drawings share this list, so getPdmFileName can avoid giving both
		// kinds the same file name.
		List<String> usednames = new ArrayList<>();

		Administration.DwcProductStructureExport dwcPsExport = ctx.getAdminSettings().getAdministration().getDwcProductStructureExport();
		
		// Representations are skipped only when the product structure export is enabled and no
		// V6-to-V5 postprocessing is configured.
		boolean skipReps = false;
		if (dwcPsExport != null && dwcPsExport.isEnabled()) {
			if (ctx.getAdminSettings().getCOMReconV5() != null && ctx.getAdminSettings().getCOMReconV5().getV6ToV5Postprocessing() != null) {
				//V6 to V5 postprocessing is configured: representations are still processed
			} else {
				//no V6 to V5 postprocessing configured: representations are skipped
				skipReps = true;
			}				
		}

		if (!skipReps) {
			List<Rep3D> reps = xpdm.getAll(Rep3D.class);
			for (Rep3D repraw : reps) {
				try {
					FileRef fileRefOrg = repraw.getFileRef();
					if (fileRefOrg != null) {
						String fileNameOrg = fileRefOrg.getFileName();
						String fileNameBid = documentNamingHandler.getPdmFileName(dba, repraw, xpdm, usednames);
						usednames.add(fileNameBid);

						File fOrg = new File(metadataPath, fileNameBid);
						// The stored file name is tried as given first, then relative to the
						// metadata folder. A file already at its target is left alone.
						File f = new File(fileNameOrg);
						if (!f.exists()) {
							f = new File(metadataPath, fileNameOrg);
						}
						if (f.exists() && f.canRead() && (!f.equals(fOrg))) {
							FileUtils.moveFile(f, fOrg);
							fileRefOrg.setName(fileNameBid);
							fileRefOrg.setFileName(fileNameBid);
							didUpdate = true;
						}
					}
				} catch (Exception e) {
					LOG.error("cannot handle " + repraw + " " + e.getMessage());
				}
			}
		}
		
		List<Drawing> drw = xpdm.getAll(Drawing.class);
		for (Drawing drwRaw : drw) {
			try {
				FileRef fileRefOrg = drwRaw.getFileRef();
				if (fileRefOrg != null) {
					String fileNameOrg = fileRefOrg.getFileName();
					String fileNameBid = documentNamingHandler.getPdmFileName(dba, drwRaw, xpdm, usednames);
					usednames.add(fileNameBid);

					File fOrg = new File(metadataPath, fileNameBid);
					File f = new File(fileNameOrg);
					if (!f.exists()) {
						f = new File(metadataPath, fileNameOrg);
					}
					if (f.exists() && f.canRead() && (!f.equals(fOrg))) {
						FileUtils.moveFile(f, fOrg);
						fileRefOrg.setName(fileNameBid);
						fileRefOrg.setFileName(fileNameBid);
						didUpdate = true;
					}
				}
			} catch (Exception e) {
				// As with representations, a failing drawing is logged and skipped.
				LOG.error("cannot handle " + drwRaw + " " + e.getMessage());
			}
		}

		// Plain documents keep the name already in their FileRef and are only moved into the
		// metadata folder under it.
		List<XpdmDocumentObject> docs = xpdm.getAll(XpdmDocumentObject.class);
		for (XpdmDocumentObject doc : docs) {
			try {
				FileRef fileRefOrg = doc.getFileRef();
				if (fileRefOrg != null) {
					String fileNameOrg = fileRefOrg.getFileName();
					String fileNameBid = fileRefOrg.getName();

					File fOrg = new File(metadataPath, fileNameBid);
					File f = new File(fileNameOrg);
					if (!f.exists()) {
						f = new File(metadataPath, fileNameOrg);
					}
					if (f.exists() && f.canRead() && (!f.equals(fOrg))) {
						FileUtils.moveFile(f, fOrg);
						fileRefOrg.setName(fileNameBid);
						fileRefOrg.setFileName(fileNameBid);
						didUpdate = true;
					}
				}
			} catch (Exception e) {
				LOG.error("cannot handle " + doc + " " + e.getMessage());
			}
		}

		// The rewritten XML replaces the original file. A write failure aborts with an exception,
		// while a failed archive copy is only logged.
		if (didUpdate) {
			try {
				XpdmXmlWriter2 writer = new XpdmXmlWriter2();
				writer.write(xpdm, new File(metadataFile.getAbsolutePath()));
				
				// The archive name comes from the fixed string "metadata.xml", not from the real
				// file name: "metadata" plus ".prep.imp.xml" gives "metadata.prep.imp.xml" in the
				// metadata folder.
				final String fileName = "metadata.xml";
				final File holderFile = new File(metadataPath, fileName.substring(0,fileName.lastIndexOf("."))+".prep.imp.xml");
				
				try {
					Files.copy(metadataFile.toPath(), holderFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} catch (final IOException e) {
					LOG.atError().withThrowable(e).log("failed to copy {} for archival after import preparation from [{}] to [{}]: {}", fileName, metadataFile.getAbsolutePath(), holderFile.getAbsolutePath(), e.getMessage());
				}
			} catch (IOException e) {
				throw new PrepareImportException("Failed to write " + metadataFile.getAbsolutePath(), e);
			}
		}

	}
	
	/**
	 * usedNames starts with every first-seen name under the owner, so generated names cannot
	 * collide with them. Within each duplicated name, stored names are given out before any names
	 * are generated. A missing order id aborts the whole preparation, because stored names are
	 * looked up by owner, type, name and order.
	 */
	private void handleInstancesForDuplicateInstanceNames(final OperationContext ctx, Map<String, List<BasicInstanceInfo>> duplicatesMap, Set<String> originalInstances, final String ownerId, final String objectType) throws PrepareImportException {
		LOG.info("found duplicate instance names under "+ownerId+" "+objectType+" ... building CAD inst names for PDM");
		List<String> usedNames = new ArrayList<>();
		usedNames.addAll(originalInstances);
		final ProductInstance productInstance = ctx.getTransactionContext().getAdapter().getProductInstance();
		for (String v5Inst : duplicatesMap.keySet()) {
			if (v5Inst != null) {
				// Blank duplicate names are left unchanged.
				if (v5Inst.trim().length() == 0) {
					//empty instance names - nothing to do
					continue;
				}
			}
			List<BasicInstanceInfo> instances = duplicatesMap.get(v5Inst);

			List<BasicInstanceInfo> unindexedInst = new ArrayList<>();
			for (BasicInstanceInfo instance : instances) {
				String order = instance.v6OrderId;
				if (StringUtil.isNullOrEmpty(order)) {
					//duplicates can only be resolved with an order id
					throw new PrepareImportException("No order attribute found but instance names have duplicates ["+v5Inst+"] this is not supported.");
				}
				LOG.debug("found order id ["+order+"] for ["+v5Inst+"]");

				String instAlternative = productInstance.getChangedInstName(ownerId, objectType, v5Inst, order);
				if (instAlternative != null) {
					LOG.debug("found stored inst name ["+instAlternative+"]");
					// A stored name that is already taken is replaced by a generated one, so two
					// instances never end up with the same name.
					if (usedNames.contains(instAlternative)) {
						instance.newInstId = buildNewInstname(v5Inst, usedNames);
						LOG.debug("build new inst name ["+instance.newInstId+"] for ["+v5Inst+"]");
						usedNames.add(instance.newInstId);
					} else {
						instance.newInstId = instAlternative;
						LOG.debug("use stored inst name ["+instance.newInstId+"] for ["+v5Inst+"]");
						usedNames.add(instance.newInstId);
					}
				} else {
					unindexedInst.add(instance);
				}
			}
			//all unindexed instances will be calculated
			for (BasicInstanceInfo instance : unindexedInst) {
				instance.newInstId = buildNewInstname(v5Inst, usedNames);
				LOG.debug("build new inst name ["+instance.newInstId+"] for ["+v5Inst+"]");
				usedNames.add(instance.newInstId);
			}				
		}
	}
	
	/**
	 * Returns the first "name#count" not in usedNames, counting from 1. For example, if "A#1" and
	 * "A#2" are used, it returns "A#3". The caller must add the result to usedNames. Past 100000
	 * tries it throws.
	 */
	private String buildNewInstname(final String v5Inst, final List<String> usedNames) throws PrepareImportException {
		int count = 1;
		String newInstAlternative = v5Inst + "#"+count;
		while (usedNames.contains(newInstAlternative)) {
			count++;
			newInstAlternative = v5Inst + "#"+count;
			if (count > 100000) {
				throw new PrepareImportException("Unable to examine a new instance name for ["+v5Inst+"].");
			}
		}
		return newInstAlternative;
	}

	/**
	 * Thrown by the preparation steps and caught by doPrepareImport, where it becomes a FAILED
	 * status.
	 */
	private static class PrepareImportException extends XciException {
		private static final long serialVersionUID = -8054951117662064490L;

		public PrepareImportException(String message) {
			super(message);
		}

		public PrepareImportException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}
}
