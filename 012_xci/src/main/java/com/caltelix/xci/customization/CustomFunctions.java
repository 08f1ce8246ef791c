package com.caltelix.xci.customization;

import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Class CustomFunctions contains hook methods used during the import into the PDM system.
 * 
 *
 */
@SuppressWarnings("unused")
public class CustomFunctions implements ICustomization {
	private static final Logger LOG = LogManager.getLogger(CustomFunctions.class);

	/**
	 * Returns the PDM object from the PDM system.
	 *
	 * @param pdmSession the session
	 * @param partNumber the partNumber that was not found in the Cache
	 * @param partRevision the partRevision that was not found in the Cache
	 * @param part the product entry from the xml
	 * @return the part revision or <code>null</code> to run the standard handling.
	 * @throws PdmException the pDM exception
	 */
	public IPdmModelObject getPdmRevisionForUpdate(IPdmSession pdmSession, String partNumber, String partRevision, Product part) throws PdmException {
		// Returning null makes the caller run its standard lookup; an override returning an object
		// replaces it.
		IPdmModelObject result = null;

		LOG.debug("CustomFunctions.getPdmRevisionForUpdate [" + partNumber + "][" + partRevision + "]");
		try {
			LOG.debug("Default implementation will return 'null' to run the standard handling for " + part);
		} finally {
			LOG.debug("CustomFunctions.getPdmRevisionForUpdate end");
		}
		return result;
	}

	/**
	 * This method is called to return the document for update.
	 *
	 * @param pdmSession the session
	 * @param documentTitle the title of the document
	 * @param fileName the filename if applicable
	 * @param id the ID of the new document
	 * @param documentType the document type
	 * @param v6FileObject the object with the information for the new document read from the XML
	 * @param documentFromCache The latest document revision from Cache to be used if nothing else is returned
	 * @param representations The list of all representations of the part.
	 * @param newUpdate flag to identify if this is an update or a new document
	 * @param documentRevisionID The XML documents revision value
	 * @return The latest generation of the document revision, or <code>null</code> if there is no document from cache
	 * @throws PdmException the pdm exception
	 */
	public IPdmModelObject getPdmDocumentForUpdate(IPdmSession pdmSession, String documentTitle, String fileName, String id, String documentType, XpdmFileObject v6FileObject, IPdmModelObject documentFromCache,
			Map<Product, IPdmModelObject> representations, boolean newUpdate, String documentRevisionID) throws PdmException {
		LOG.debug("CustomFunctions.getPdmDocumentForUpdate [" + documentTitle + "][" + fileName + "][" + documentRevisionID + "]");
		try {
			// No cached document means the caller creates a new one; newUpdate and representations
			// are not used here.
			if(documentFromCache == null) {
				return null;
			}
			LOG.debug("Default implementation will return the last generation of revision (Aras) of the dbDocument to run the standard handling for " + v6FileObject);
			// Returns the latest generation of the cached document for the given XML revision
			// value.
			IPdmModelObject dbDocumentRevision = PdmSystem.getInstance().getLatestRevisionGeneration(pdmSession, documentFromCache, documentRevisionID);
			LOG.debug("Found latest generation [" + dbDocumentRevision + "] of revision [" + documentRevisionID + "]");
			return dbDocumentRevision;
		} finally {
			LOG.debug("CustomFunctions.getPdmDocumentForUpdate end");
		}
	}

	/**
	 * Allows the hook to implement actions before the single objects of the full model were imported.
	 * The default implementation does nothing.
	 *
	 * @param pdmSession the session
	 * @param dbAdapter the DB adapter
	 * @param xciProfile the xciProfile
	 * @param xData the xData containing the XML data to import
	 * @throws PdmException 
	 */
	public void doBeforeImportPdm(IPdmSession pdmSession, DBAdapter dbAdapter, Customization xciProfile, XpdmXml xData) throws PdmException {
		LOG.debug("CustomFunctions.doBeforeImportPdm start");
		// Hook with no effect by default; override to act before single objects are imported.
		try {
			LOG.debug("Default implementation will do nothing");
		} finally {
			LOG.debug("CustomFunctions.doBeforeImportPdm end");
		}
	}

	/**
	 * Allows the hook to implement actions after the single objects of the full model were imported.
	 * The default implementation does nothing.
	 *
	 * @param pdmSession the session
	 * @param dbAdapter the DB adapter
	 * @param xciProfile the xciProfile
	 * @param xData the xData containing the XML data to import
	 * @throws PdmException 
	 */
	public void doAfterImportPdm(IPdmSession pdmSession, DBAdapter dbAdapter, Customization xciProfile, XpdmXml xData) throws PdmException {
		LOG.debug("CustomFunctions.doAfterImportPdm start");
		// Hook with no effect by default; override to act after all single objects are imported.
		try {
			LOG.debug("Default implementation will do nothing");
		} finally {
			LOG.debug("CustomFunctions.doAfterImportPdm end");
		}
	}

	@Override
	public String getCustomizationType() {
		return "CustomFunctions";
	}

	@Override
	public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}

}
