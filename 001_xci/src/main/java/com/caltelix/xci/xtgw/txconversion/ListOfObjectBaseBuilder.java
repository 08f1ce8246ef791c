package com.caltelix.xci.xtgw.txconversion;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBException;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmInstance;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xpdmxml.UniqueID;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * create the main list of object base input based on a given
 * pdm object structure
 *
 */
public class ListOfObjectBaseBuilder {

	private static final Logger LOG = LogManager.getLogger(ListOfObjectBaseBuilder.class);
	
	/** initialize and call the build main structure walking
	 */
	public XpdmXml buildForCLOCInput(OperationContext context, PdmObjectManager pdmObjectManager) throws IOException, DBException {
		// A null manager yields an IOException rather than an empty result.
		if (pdmObjectManager != null) {
			XpdmXml ret = XpdmXml.newXpdmXml();

			PdmPartRevision[] rootItemRevs = pdmObjectManager.getRootParts();
			if (rootItemRevs != null) {
				for (PdmPartRevision rootItemRev : rootItemRevs) {
					if (rootItemRev != null) {
						// With the power-by import enabled only the root revisions themselves are
						// listed; otherwise the full structure with datasets and instances is
						// walked.
						if (Settings.admin().getEnovia().getImportPowerBy() != null && Settings.admin().getEnovia().getImportPowerBy().isEnabled()) {
							processItemRev(context, ret, rootItemRev);
						} else {
							processItemRevRecurse(context, ret, rootItemRev);
						}
					}
				}
			}

			return ret;
		}

		throw new IOException("invalid source '" + pdmObjectManager + "' for structure");
	}

	/**
	 * process an item revision
	 * 
	 * @param context            Invocation context.
	 * @param pdmXml             XCI Parameterized Data Model in XML Format (
	 *                           {@link XpdmXml}).
	 * @param revision           PDM item revision ({@link PdmPartRevision}).
	 * @throws DBException General database error.
	 */
	private void processItemRev(OperationContext context, XpdmXml pdmXml, PdmPartRevision revision) throws DBException {
		// Revisions without a uid contribute nothing.
		String uid = revision.getUid();

		if (!StringUtil.isNullOrEmpty(uid)) {
			String partNumber = revision.getPartNumber();
			String revisionNumber = revision.getRevision();

			String v6ProductXid = context.getTransactionContext().getAdapter().getProduct().getExistingV6Xid(uid);

			if (v6ProductXid != null) {
				// Generated XIDs are left out; only externally assigned XIDs go into the list.
				if (!UniqueIDGenerationUtil.isGeneratedXID(v6ProductXid)) {
					UniqueID uniqueID = new UniqueID();

					uniqueID.setExternalId(v6ProductXid);

					pdmXml.getListOfObjectBase().getUniqueIDs().add(uniqueID);
				} else if (LOG.isDebugEnabled()) {
					LOG.debug("omitting object '" + partNumber + "/" + revisionNumber + "' from <ListOfObjectBase> - generated external unique XID");
				}
			} else if (LOG.isDebugEnabled()) {
				LOG.debug("omitting object '" + partNumber + "/" + revisionNumber + "' from <ListOfObjectBase> - no external unique XID");
			}
		}
	}

	/**
	 * walk the pdm structure recursively and add found external unique Xids to the
	 * list tree
	 * 
	 * @param context     Invocation context.
	 * @param pdmXml             XCI Parameterized Data Model in XML Format (
	 *                           {@link XpdmXml}).
	 * @param itemRevision       PDM item revision ({@link PdmPartRevision}).
	 * @throws DBException General database error.
	 */
	private void processItemRevRecurse(OperationContext context, XpdmXml pdmXml, PdmPartRevision itemRevision) throws DBException {
		// item rev
		processItemRev(context, pdmXml, itemRevision);

		// document files (data sets)
		processDatasets(context, pdmXml, itemRevision);

		// sub assemblies
		processSubassemblies(context, pdmXml, itemRevision);
	}

	/**
	 * walk sub assemblies
	 * 
	 * @param context     Invocation context.
	 * @param pdmXml             XCI Parameterized Data Model in XML Format (
	 *                           {@link XpdmXml}).
	 * @param itemRevision       PDM item revision ({@link PdmPartRevision}).
	 * @throws DBException General database error.
	 */
	private void processSubassemblies(OperationContext context, XpdmXml pdmXml, PdmPartRevision itemRevision) throws DBException {
		// sub assemblies
		PdmInstance[] bom = itemRevision.getChildInstances();

		// A null or empty BOM ends the recursion for this branch.
		if (bom != null && bom.length > 0) {
			for (PdmInstance instance : bom) {
				processItemRevInstance(context, pdmXml, itemRevision, instance);
			}
		}
	}

	/**
	 * @param context            Invocation context.
	 * @param pdmXml             XCI Parameterized Data Model in XML Format (
	 *                           {@link XpdmXml}).
	 * @param itemRevision       PDM item revision ({@link PdmPartRevision}).
	 * @param instance           Structure element/item revision instance (
	 *                           {@link PdmInstance}).
	 * @throws DBException General database error.
	 */
	private void processItemRevInstance(OperationContext context, XpdmXml pdmXml, PdmPartRevision itemRevision, PdmInstance instance) throws DBException {
		// The child is recursed before the link is added, so ids appear depth first, child before
		// the parent-child instance.
		PdmPartRevision child = instance.getChild();

		// recurse into child
		processItemRevRecurse(context, pdmXml, child);

		// add parent-child link
		String partNumber = itemRevision.getPartNumber();
		String revisionNumber = itemRevision.getRevision();

		String childPartNumber = child.getPartNumber();
		String childRevisionNumber = child.getRevision();

		String instanceName = instance.getInstanceName();

		// Instance lookup is by parent and child part number/revision plus instance name, not by
		// uid.
		String v6ProductInstanceXid = context.getTransactionContext().getAdapter().getProductInstance().getV6ProductInstanceId(partNumber, revisionNumber, childPartNumber, childRevisionNumber, instanceName);

		if (v6ProductInstanceXid != null) {
			UniqueID uniqueID = new UniqueID();

			uniqueID.setExternalId(v6ProductInstanceXid);

			pdmXml.getListOfObjectBase().getUniqueIDs().add(uniqueID);
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("omitting instance '" + instanceName + "' '" + partNumber + "/" + revisionNumber + "' -> '" + childPartNumber + "/" + childRevisionNumber + "' from <ListOfObjectBase> - no external unique XID");
		}
	}

	/**
	 * walk the datasets of a item revision and add their unique XIDs to the pdm
	 * data
	 * 
	 * @param context            Invocation context.
	 * @param pdmXml             XCI Parameterized Data Model in XML Format (
	 *                           {@link XpdmXml}).
	 * @param itemRevision       PDM item revision ({@link PdmPartRevision}).
	 * @throws DBException General database error.
	 */
	private void processDatasets(OperationContext context, XpdmXml pdmXml, PdmPartRevision itemRevision) throws DBException {
		// datasets
		PdmDocument[] datasets = itemRevision.getDocuments();

		if (datasets != null && datasets.length > 0) {
			for (PdmDocument dataset : datasets) {
				if (dataset != null) {
					String physicalID = dataset.getUid();
					String datasetType = dataset.getObjectType();

					// Datasets lacking a uid or type are skipped entirely, including their
					// instance link.
					if (!StringUtil.isNullOrEmpty(physicalID) && !StringUtil.isNullOrEmpty(datasetType)) {
						processFile(context, pdmXml, dataset, itemRevision);
					}
				}
			}
		}
	}

	/**
	 * add the external unique XIDs of a document and its instance on the item revision.
	 * If no external unique XID could be detected the id is omitted.
	 * 
	 * @param context            Invocation context.
	 * @param pdmXml             XCI Parameterized Data Model in XML Format (
	 *                           {@link XpdmXml}).
	 * @param document           PDM document (file attach to an item revision) (
	 *                           {@link PdmDocument}).
	 * @param itemRevision       PDM item revision ( {@link PdmPartRevision}).
	 * @throws DBException General database error.
	 */
	private void processFile(OperationContext context, XpdmXml pdmXml, PdmDocument document, PdmPartRevision itemRevision) throws DBException {
		if (document != null && itemRevision != null) {
			String physicalID = document.getUid();
			String physicalIDParent = itemRevision.getUid();

			String v6DocumentXid = context.getTransactionContext().getAdapter().getDocument().getV6DocumentXID(physicalID);

			if (v6DocumentXid != null) {
				if (!UniqueIDGenerationUtil.isGeneratedXID(v6DocumentXid)) {
					UniqueID uniqueID = new UniqueID();

					uniqueID.setExternalId(v6DocumentXid);

					pdmXml.getListOfObjectBase().getUniqueIDs().add(uniqueID);
				} else if (LOG.isDebugEnabled()) {
					LOG.debug("omitting dataset '" + physicalID + "' from <ListOfObjectBase> - generated external unique XID");
				}
			} else if (LOG.isDebugEnabled()) {
				LOG.debug("omitting dataset '" + physicalID + "' from <ListOfObjectBase> - no external unique XID");
			}

			// The instance XID is looked up and added even if the document XID itself was missing
			// or generated.
			String v6DocumentInstanceXid = context.getTransactionContext().getAdapter().getDocumentInstance().getV6DatasetInstanceId(physicalID, physicalIDParent);

			if (v6DocumentInstanceXid != null) {
				UniqueID uniqueID = new UniqueID();

				uniqueID.setExternalId(v6DocumentInstanceXid);

				pdmXml.getListOfObjectBase().getUniqueIDs().add(uniqueID);
			} else if (LOG.isDebugEnabled()) {
				LOG.debug("omitting dataset '" + physicalID + "' on '" + physicalIDParent + "' from <ListOfObjectBase> - no external unique XID");
			}
		} else if (LOG.isDebugEnabled()) {
			LOG.debug("processFile parameter invalid");
		}
	}
}
