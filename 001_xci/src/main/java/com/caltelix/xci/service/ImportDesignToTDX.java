/*
 * Runs a STEP-based import of a stored product structure into 3DEXPERIENCE and writes the
 * resulting 3DEXPERIENCE identifiers back into the XCI database. doImportDesignTDX is the entry
 * point: it may skip, resolves the structure directory, then calls importDesignToTDX on the
 * metadata.xml in that directory. importDesignToTDX opens a TDXWsConnector, rejects OnPremise
 * tenants and lets XtdxConverter fill an exchange map keyed by xid. storeExchangeInformation then
 * updates the matching Product or Document rows. Results flow into the shared ServiceStatus and
 * Report, and failures end as a FAILED status rather than a thrown exception.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.xtdxconversion.XtdxConverter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class calls "Import Design to 3DEXPERIENCE" in ENOVIA.
 * 
 *
 */
public class ImportDesignToTDX implements XciService<String> {
	private final static Logger LOG = LogManager.getLogger(ImportDesignToTDX.class);

	private final ServiceParameters params;
	private final ServiceStatus state;
	private final Report report;
	/**
	 * Set by findStructure and stays null until it runs; doImportDesignTDX uses it only to derive
	 * a target directory.
	 */
	private File[] structureDirectory;
	
	/**
	 * Caller-filled inputs. isForce defaults to true, so the skip check is bypassed unless the
	 * caller clears it. jobId is passed through to the converter.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		public boolean isForce = true;
		public String structureId;
		public File targetDirectory;
		public boolean forceUpdateMode;
		public PdmObjectManager pdmOM;
		public String jobId;
	}
	
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		public ServiceStatus(Activity activity, String structureId,
				OperationContext context, Report report) {
			super(activity, structureId, context, report);
		}
	}

	/**
	 * Reusing the caller's report lets this service's messages land in a shared report; without
	 * one, a standalone report is created.
	 */
	public ImportDesignToTDX(ServiceParameters params) {
		this.params = params;
		state = new ServiceStatus(Activity.IMPORT_PRODUCTSTRUCTURE_TDX, this.params.structureId, this.params.parentOperationCtx, params.report);
		if (this.params.report != null) {
			report = this.params.report;
		} else {
			report = new Report("ImportDesignToTDX",
					"Import to 3DEXPERIENCE via EIF STEP import");
		}
	}

	@Override
	public ServiceStatus getStatus() {
		return state;
	}

	/**
	 * Returns true when structureId is non-blank and the store, rooted at the persistent directory
	 * from the admin settings, lists at least one entry for it. structureDirectory is assigned
	 * even when the listing is empty.
	 */
	private boolean findStructure() throws IOException {
		if (!StringUtil.isNullOrEmpty(params.structureId)) {
			StructureStore structureStorage = new StructureStore(
					state.getContext().getAdminSettings()
							.getAdministration().getPersistentDir());
			structureDirectory = structureStorage.list(params.structureId);

			// Only a non-null, non-empty listing counts as found.
			if (structureDirectory != null && structureDirectory.length > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both ALLOW and ENFORCE permit skipping; any other value forces the import to run.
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
	 * Never throws: any Throwable ends in the outer catch and becomes FAILED together with the
	 * exception. The status moves from RUNNING to SKIPPED, FAILED_INVALID_PARAMETERS, WARNING,
	 * SUCCESS or FAILED, and the context is closed on every path.
	 */
	public ServiceStatus doImportDesignTDX() {

		try (OperationContext context = state.getContext()) {
			// Skipping happens only when the caller cleared isForce and the context allows it.
			if (!params.isForce && maySkip()) {
				state.setResult(context.getAggregatedOperationInformation());
				state.setStatus(Status.SKIPPED);
				return state;
			}
			boolean hasStructure = findStructure();
			// Parameters are invalid only when there is neither a caller-supplied target directory
			// nor a stored structure.
			if (params.targetDirectory == null && !hasStructure) {
				state.setStatus(Status.FAILED_INVALID_PARAMETERS);
				return state;
			}
			state.setStatus(Status.RUNNING);
			// Without a caller-supplied directory, the parent of the first listed entry is used.
			// For example, a listing [S1/a.stp, S1/b.stp] gives S1. After the first pass the field
			// is non-null, so it is assigned once.
			if (structureDirectory != null) {
				for (int i = 0; i < structureDirectory.length; i++) {
					if (params.targetDirectory == null) {
						params.targetDirectory = structureDirectory[0].getParentFile();
					}
				}
			}
			try {

				// A false result counts as a warning, not a failure, so the status can still end
				// as WARNING.
				if (importDesignToTDX(context, new File(params.targetDirectory, "metadata.xml"), report)) {
					LOG.info("Job import finished with success.");
				} else {
					String msg = "Job import not finished with success.";
					LOG.warn(msg);
					state.getWarnings().add(msg);
				}
			} catch (ImportDesignTDXException ex) {
				// Rethrown unchanged to avoid wrapping it twice; the outer catch then marks the
				// status FAILED.
				throw ex;
			} catch (Exception ex) {
				LOG.error("importDesignToTDX failed", ex);
				throw new ImportDesignTDXException(ex.getMessage(), ex);
			} finally {
				LOG.info("import design finished.");
			}

			// Any warning on the state, including ones added before this run, turns the outcome
			// into WARNING.
			if (state.hasWarnings()) {
				state.setStatus(Status.WARNING);
			} else {
				state.setStatus(Status.SUCCESS);
			}

		} catch (Throwable ex) {
			ExceptionFormater.logException(LOG, "import design TDX failed - " + ex.getMessage(), ex);
			state.setStatus(Status.FAILED, ex);
		}
		return state;
	}
	/**
	 * The connector is closed by try-with-resources. Every exception, including the OnPremise
	 * rejection, is rewrapped with the "Failed to importDesignToTDX:" prefix.
	 */
	private boolean importDesignToTDX(OperationContext context, File structurefile, Report report)
			throws ImportDesignTDXException {
		try (TDXWsConnector enoConverter = new TDXWsConnector(context.getSettings().getEnovia())) {
			LOG.info("running importDesignToTDX...");

			if ("OnPremise".equalsIgnoreCase(enoConverter.getTenant())) {
				throw new ImportDesignTDXException("Step Import not supported for OnPremise.");
			}
		
			// Filled by the converter. Each key is an xid, and its value holds the 3DX physical ID
			// at index 0 and the 3DX type at index 1.
			HashMap<String, String[]> exchangeInfo = new HashMap<>();
			XtdxConverter converter = new XtdxConverter(enoConverter,context, report, structurefile);
			boolean success = converter.importDesignStructure(params.jobId, exchangeInfo);
			
			// If storing throws, report.setSuccess is never reached and the whole import is
			// reported as failed.
			storeExchangeInformation(context, enoConverter, exchangeInfo);
			
			report.setSuccess(success);
			return success;
		} catch (Exception e) {
			throw new ImportDesignTDXException(
				"Failed to importDesignToTDX: " + e.getMessage(), e);
		} finally {
			LOG.info("importDesignToTDX finished.");
		}
	}
	
	/**
	 * store information about the created 3DX objects in the XCI database (3dx physical ID, type, name, revision)
	 * @param context
	 * @param enoConverter
	 * @param exchangeInfo
	 * @throws ImportDesignTDXException
	 */
	private void storeExchangeInformation(OperationContext context, TDXWsConnector enoConverter,
			Map<String, String[]> exchangeInfo) throws ImportDesignTDXException {
		LOG.debug("storeExchangeInformation start");

		try {
			// When the map is empty, nothing is written to the report, not even the feedback
			// header.
			if (exchangeInfo.isEmpty()) {
				LOG.info("no exchange information found.");
				return;
			}

			report.getMessages().add("Feedback from STEP import:");
			
			Product prod = context.getTransactionContext().getAdapter().getProduct();
			Document doc = context.getTransactionContext().getAdapter().getDocument();
			DateUtil du = new DateUtil();

			// For each entry, the Product table is tried first and the Document table second. The
			// full name, revision and type data is written only when the 3DX object could be
			// fetched.
			for (String xid : exchangeInfo.keySet()) {
				String v6physicalid = exchangeInfo.get(xid)[0];
				String object3Dxtype = exchangeInfo.get(xid)[1];
				LOG.debug("handling [" + v6physicalid + "] with type [" + object3Dxtype + "]");

				IEnoviaObject ieo = enoConverter.getBusinessObject(v6physicalid);
				if (ieo != null) {
					// The lookup returns an array whose first element is null when the xid is
					// absent, which the null check below relies on.
					Product.ProductData pd = prod.get(new String[] { xid })[0];

					if (pd != null) {
						pd.v6ExternalID = ieo.getName();
						pd.v6ID = v6physicalid;
						pd.v6RevisionName = ieo.getMajorRevision();
						pd.v6Type = ieo.getType();
						pd.v6MinorRevision = ieo.getMinorRevision();
						String modDate = ieo.getModifiedUtc();
						if (!StringUtil.isNullOrEmpty(modDate)) {
							pd.v6LastModDate = du.parseDate(modDate);
						}
						// A non-numeric revision index makes Short.valueOf throw. That aborts the
						// remaining entries, while rows already persisted stay stored.
						pd.v6FamilyIndex = Short.valueOf(ieo.getRevisionIndex());

						prod.persist(new Product.ProductData[] { pd });
					
						LOG.debug("stored Product info for {}", xid);
						report.getMessages().add(xid + "[" + pd.v6ID + "]: " + pd.v6Type + " " + pd.v6ExternalID + " " + pd.v6RevisionName);
					} else {
						LOG.debug("cannot find Product xid [{}}] in XCI DB!", v6physicalid);
						Document.DocumentData dd = doc.get(new String[] { xid })[0];
						if (dd != null) {
							dd.v6ExternalID = ieo.getName();
							dd.v6ID = v6physicalid;
							dd.v6RevisionName = ieo.getMajorRevision();
							dd.v6Type = ieo.getType();
							dd.v6MinorRevision = ieo.getMinorRevision();
							String modDate = ieo.getModifiedUtc();
							if (!StringUtil.isNullOrEmpty(modDate)) {
								dd.v6LastModDate = du.parseDate(modDate);
							}
							// Documents take their family index from getDocumentRevIndex rather
							// than getRevisionIndex.
							dd.v6DocumentFamilyIndex = Short.valueOf(ieo.getDocumentRevIndex());

							doc.persist(new Document.DocumentData[] { dd });
							
							LOG.debug("stored Document info for {}", xid);
							report.getMessages().add(xid + "[" + dd.v6ID + "]: " + dd.v6Type + " " + dd.v6ExternalID + " " + dd.v6RevisionName);
						} else {
							LOG.debug("cannot find Document xid [{}] in XCI DB!", v6physicalid);
							LOG.warn("[{}] not handled as Product or Document.", xid);
						}
					}
				} else {
					
					LOG.warn("failed to get 3DX object for physicalid [{}], cannot store TNR data in database!", v6physicalid);

					// Fallback when the 3DX object cannot be fetched: only the physical ID is
					// saved, so the other v6 fields keep their previous values.
					Product.ProductData pd = prod.get(new String[] { xid })[0];

					if (pd != null) {
						pd.v6ID = v6physicalid;
						prod.persist(new Product.ProductData[] { pd });
						LOG.debug("setting physicalid [{}] to Product [{}][{} {} {}][{} {} {}]", v6physicalid, xid, pd.v6Type, pd.v6ExternalID, pd.v6RevisionName, pd.pdmType, pd.pdmPartID, pd.pdmRevisionID);
					} else {
						Document.DocumentData dd = doc.get(new String[] { xid })[0];
						if (dd != null) {
							dd.v6ID = v6physicalid;
							doc.persist(new Document.DocumentData[] { dd });
							LOG.debug("setting physicalid [{}] to Document [{}][{} {} {}][{} {}]", v6physicalid, xid, dd.v6Type, dd.v6ExternalID, dd.v6RevisionName, dd.pdmDocumentType, dd.pdmDocumentName);

						} else {
							LOG.warn("failed to set physicalid [{}] for xid [{}], object is neither Product nor Document", v6physicalid, xid);
						}
					}
				}
			}
			// Closes the feedback block that begins with the header added above.
			report.getMessages().add("---");
		} catch (Exception e) {
			throw new ImportDesignTDXException(
					"Failed to importDesignToTDX: " + e.getMessage(), e);
		} finally {
			LOG.info("storeExchangeInformation finished.");
		}
	}


	/**
	 * Private, so it never escapes doImportDesignTDX, which converts it into a FAILED status.
	 */
	private static class ImportDesignTDXException extends XciException {
		public ImportDesignTDXException(String msg) {
			super(msg);
		}

		public ImportDesignTDXException(String msg, Throwable ex) {
			super(msg, ex);
		}
	};
}
