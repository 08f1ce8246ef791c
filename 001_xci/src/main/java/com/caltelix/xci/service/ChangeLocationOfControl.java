/*
 * Requests a location-of-control change to V6 for the products listed in an XPDM XML file and
 * records the new owner in the Exist table. changeLOCtoV6 drives the run: runCloc3DXBatchV5ToV6
 * collects the product identifiers, sends them to the batch converter server and reads the result
 * file from the structure's work directory. clocResultV5ToV6 then maps each result back to a PDM
 * OBID through getObidFromClocInfo, rewrites ownership through changeOwnershipDB and runs the
 * optional customization. Every step works through the context of the shared ServiceStatus, and
 * failures go to its error list instead of reaching the caller.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ArrayUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.LocationOfControlEnum;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchClocTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchClocTaskResult;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.Exist;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.xpdmxml.UniqueID;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangeLocationOfControl implements XciService<String>{

	private static final Logger LOG = LogManager.getLogger(ChangeLocationOfControl.class);

    /**
     * Caller input; structureId names both the status object and the work directory in the
     * structure store.
     */
    private final ServiceParameters params;
    /**
     * Holds the operation context used by every method and collects the errors of the run.
     */
    private final ServiceStatus state;

    /**
     * Batch results whose type is neither of these two strings are skipped in clocResultV5ToV6.
     */
    private static final String CLOC_RESULT_TYPE_REFERENCE = "Reference";
    private static final String CLOC_RESULT_TYPE_REPRESENTATION = "Representation";

	/**
	 * May be null; clocResultV5ToV6 runs the customization only when an instance was found.
	 */
	private final com.caltelix.xci.customization.ChangeLocationOfControl custInstance;
    		
    public static class ServiceParameters extends XciServiceParamsSkeleton {
    	public boolean isForce;
    	public XpdmXml xpdmXml;
    	public String structureId;
		public String jobId;
		
		public ServiceParameters() {
			super();
			// Defaults to true, so the skip check in changeLOCtoV6 is bypassed unless the caller
			// sets isForce to false.
			isForce = true;
		}
    }
   
    
    public class ServiceStatus extends XciServiceStatusSkeleton<String> {
    
    	/**
    	 * Created on first access so that getErrors() never returns null.
    	 */
    	private List<ChangeLocationOfControlException> errors;
    	
    	public ServiceStatus(Activity activity, String objectId, OperationContext parentContext, Report report) {
   		 super(activity, objectId, parentContext, report);
		}
   	
    	public List<ChangeLocationOfControlException> getErrors() {
    		if (null == errors) {
    			errors = new ArrayList<>();
    		}
    		return errors;
    	}
    }
    
    //---------------------------------------------------------------------------   
   
	@Override
    public ServiceStatus getStatus() {
        return state;
    }
    
    //---------------------------------------------------------------------------

    public ChangeLocationOfControl (ServiceParameters params) {
    	 this.params = params;
         // The status is bound to Activity.CHANGE_LOC and the structure id before the
         // customization lookup, because that lookup goes through the status' context.
         this.state = new ServiceStatus(Activity.CHANGE_LOC, this.params.structureId, this.params.parentOperationCtx, params.report);
         this.custInstance = state.getContext().getCustomization().getCustInstance(com.caltelix.xci.customization.ChangeLocationOfControl.class, 
						com.caltelix.xci.customization.ChangeLocationOfControl.class ,false);
    }

    //---------------------------------------------------------------------------   
    
    private boolean maySkip() {
		// Both ALLOW and ENFORCE permit skipping; any other value means the work must run.
		switch (state.getContext().maySkip()) {
			case ALLOW:
			case ENFORCE:
				return true;
		}
		return false;
	}

    //---------------------------------------------------------------------------
    
    public ServiceStatus changeLOCtoV6(){
        
    	// The try-with-resources closes the status' context when the run ends, on the skip path as
    	// well as after success or failure.
    	try (OperationContext context=state.getContext()) {
    		// Skipping needs both a non-forced run and a context that allows it.
    		if (!params.isForce && maySkip()) { 
    			LOG.debug("skipping send change LOC event - skip allowed");
    			state.setStatus(Status.SKIPPED);
    			return state;
    		}
	    	state.setStatus(Status.RUNNING);

	    	// With no XML or an empty set of unique IDs, the batch call is not made and the run
	    	// still ends as SUCCESS.
	    	if (null != params.xpdmXml && !params.xpdmXml .getListOfObjectBase().getUniqueIDs().isEmpty()) {  //call change Loc only if there a items in the file
	    		// The mapping context name is later passed to getMasterForEnoviaId to check each
	    		// result's master status.
	    		String cloc3DXBatchconverter = Settings.admin().getEnovia().getMappingContextName();  
		    	List<TSI3DXBatchClocTaskResult> clocResultV5ToV6 = runCloc3DXBatchV5ToV6(params.xpdmXml.getListOfObjectBase().getUniqueIDs(),params.report);
		    	clocResultV5ToV6(clocResultV5ToV6, params.report, cloc3DXBatchconverter);
	    	} else {
	    		LOG.debug("skipping send change LOC event - no items to CLOC");
	    	}

	    	// Reached only when no exception was thrown above; otherwise the catch records the
	    	// error and the status keeps its earlier value.
	    	state.setStatus(Status.SUCCESS);
    	} catch (Exception ex) {
    		// The error lists every XID in the XML, not only the one that failed, and is stored in
    		// the status rather than thrown.
    		ChangeLocationOfControlException error = constructError("Failed to send CLOC", ex.getMessage(), 
    				params.xpdmXml, ex);
    		state.getErrors().add(error);
    		ExceptionFormater.logException(LOG, error);
    	}
    	return state;
    }

    //---------------------------------------------------------------------------   
   
	private List<TSI3DXBatchClocTaskResult> runCloc3DXBatchV5ToV6(Set<UniqueID> uniqueIDs, 
			Report report) throws XciException {
		try {
			List<TSI3DXBatchClocTaskResult> clocTasks = new ArrayList<>();
	    	if (uniqueIDs != null && uniqueIDs.size() > 0) {
		        // The work directory is derived from the persistent directory and the structure
		        // id; it receives the batch output that processBatchResultFile reads back.
		        File workDir = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir())
		        		.getInStoreFile(params.structureId);
	            LOG.debug("workDir: ["+workDir.getAbsolutePath()+"]");
	            if (!workDir.exists()) {
	            	workDir.mkdirs();
	            }
	            // These five lists are filled together, so index i in each describes the same
	            // product.
	            List<String> clocNamesList = new ArrayList<>();
	            List<String> clocRevsList = new ArrayList<>();
	            List<String> clocTypesList = new ArrayList<>();
	            List<String> clocIdsList = new ArrayList<>(); //PDM xid list
	            List<String> clocModeList = new ArrayList<>();

	            DBAdapter adapter = state.getContext().getTransactionContext().getAdapter();
	            Product productAdapter = adapter.getProduct();
	            Document documentAdapter = adapter.getDocument();
	            
	            for(UniqueID uniqueID : uniqueIDs){
	            	String id = uniqueID.getExternalId();
	            	// Only the first element of the lookup result is checked; a product row wins
	            	// over a document row with the same id.
	            	if (null != productAdapter.get(id)[0]) {
	            		String v6Type = productAdapter.get(uniqueID.getExternalId())[0].v6Type;
	            		String v6ExternalID= productAdapter.get(uniqueID.getExternalId())[0].v6ExternalID;
	            		String v6Rev= productAdapter.get(uniqueID.getExternalId())[0].v6RevisionName;
	            		// A product is sent only if its V6 type, external id and revision are all
	            		// non-empty; otherwise it is skipped without a log entry.
	            		if ((!StringUtil.isNullOrEmpty(v6Type) && !StringUtil.isNullOrEmpty(v6ExternalID) && !StringUtil.isNullOrEmpty(v6Rev))){
	            			clocNamesList.add(v6ExternalID);
	            			clocTypesList.add(v6Type);
	            			clocRevsList.add(v6Rev);
	            			clocIdsList.add(id);
	            			clocModeList.add("V5V6Master");
	            		}
	            	} else if (null != documentAdapter.get(id)[0]) {
	            		LOG.debug("Ignoring representation request for XID ["+id+"] this is not supported by CA Batch");
	            	} else {
	            		LOG.warn("Cannot find object for XID ["+id+"]");
	            	}
				}
	            // When no product qualified, no batch call is made and the empty result list is
	            // returned.
	            if (!clocIdsList.isEmpty()) {
	            	TSI3DXBatchClocTaskInput input = new TSI3DXBatchClocTaskInput();
	            	input.clocTypes = clocTypesList.toArray(new String[0]);
	            	input.clocNames = clocNamesList.toArray(new String[0]);
	            	input.clocRevs = clocRevsList.toArray(new String[0]);
	            	input.clocIds = clocIdsList.toArray(new String[0]);
	            	input.clocModes = clocModeList.toArray(new String[0]);
	            	
	            	// Filled by the converter server with messages that are copied into the report
	            	// if one is given.
	            	List batchMessages = new ArrayList<>();
	            	TSI3DXBatchConverterServerManager.getInstance().cloc(state.getContext(), 
	            			workDir.getAbsolutePath(), input, batchMessages, this.params.jobId);
	            	// Parses the result file written into the work directory, so it must follow
	            	// the cloc call.
	            	TSI3DXBatchClocTaskResult.processBatchResultFile(workDir, clocTasks);
	            	if (null != report && !batchMessages.isEmpty()) {
	            		report.getMessages().addAll(batchMessages);
		            }
	            }
	    	}
	    	return clocTasks;
    	} catch (XciException ex) {
    		throw ex;
    	} catch (Exception ex) {
    		throw new XciException("Failed to callCloc3DXBatch"+ex.getMessage(), ex);
    	}
	}
	
    //---------------------------------------------------------------------------   

	private void clocResultV5ToV6(List<TSI3DXBatchClocTaskResult> clocResultsV5ToV6, Report report, String cloc3DXBatchconverter) throws XciException {
		try {
	    	// A null or empty result list leaves the database unchanged and skips the
	    	// customization.
	    	if (clocResultsV5ToV6 != null && clocResultsV5ToV6.size() > 0) {
	            DBAdapter adapter = state.getContext().getTransactionContext().getAdapter();
	    		List<String> obids = new ArrayList<>();
	    		// The connector is closed when the loop ends, before ownership is changed.
	    		try (I3DXConnector connector = Connector.get()) {
		    		for(TSI3DXBatchClocTaskResult clocResult : clocResultsV5ToV6){
		    			//we need only References and Representations
		    			if(!(clocResult.type.equals(CLOC_RESULT_TYPE_REFERENCE) || clocResult.type.equals(CLOC_RESULT_TYPE_REPRESENTATION))){
		    				continue;
		    			}
		    			// A null or empty OBID means the result was skipped or could not be
		    			// mapped.
		    			String pdmObid = getObidFromClocInfo(clocResult, adapter, connector, cloc3DXBatchconverter);
		    			LOG.debug("exported ["+clocResult+"] found obid ["+pdmObid+"]");
		    			// The contains check keeps each OBID once while preserving the order of
		    			// first occurrence.
		    			if(!StringUtil.isNullOrEmpty(pdmObid) && !obids.contains(pdmObid)) {
				   			obids.add(pdmObid);
		    			}
		    		}
		    	}
	    		
	    		if(!obids.isEmpty()){
	    			String[] obidsArray = obids.toArray(new String[0]);
		    		// Ownership is switched to TDX before the customization runs, so the
		    		// customization sees the new owner.
		    		changeOwnershipDB(Exist.Owner.TDX, obidsArray);
		    		//run customizations to retrieve report data and to log them
	    			if (null != custInstance) {
	    				try {
	    					custInstance.setContext(state.getContext().getPdmSession(), state.getContext().getTransactionContext().getAdapter());
	    					LOG.debug("starting customization "+custInstance.getDescriptor()+".finishChangeLOCtoV6 for "+ArrayUtil.toString(obidsArray));
	    					custInstance.finishChangeLOCtoV6(obidsArray);
	    					report.changeLocV5ToV6(state.getContext().getPdmSession(), obidsArray);
	    				} catch (Exception ex) {
	    					ChangeLocationOfControlException error = new ChangeLocationOfControlException(
	    							"finish change LOC to 3DEXPERIENCE failed", ex, obidsArray);
	    					state.getErrors().add(error);
	    					ExceptionFormater.logException(LOG, error);
	    				} finally {
	    					LOG.debug("finished customization "+custInstance.getDescriptor()+".finishChangeLOCtoV6 for "+ArrayUtil.toString(obidsArray));
	    				}
	    			}
	    		}
	    	}
		} catch (Exception e) {
			throw new XciException("Failed to callCloc3DXBatch"+e.getMessage(), e);
		}
    }
	
    //---------------------------------------------------------------------------   
    
	/**
	 * Get the PDM OBID for a CLOC result; returns null if a V5V6Master result is not cloced in V6.
	 * @param clocResult
	 * @param adapter
	 * @param connector 
	 * @param cloc3DXBatchconverter mapping context name
	 * @return
	 */
	private String getObidFromClocInfo(TSI3DXBatchClocTaskResult clocResult, DBAdapter adapter, I3DXConnector connector, 
			String cloc3DXBatchconverter) {
		
		// Stays UNKNOWN unless the V6 master check runs.
		LocationOfControlEnum clocMasterStatus = LocationOfControlEnum.UNKNOWN; 
		try {
			// Without a connector or a physical id, the master check is skipped and the lookup by
			// type below still runs.
			if (null != connector && null != clocResult && !StringUtil.isNullOrEmpty(clocResult.oid)) {
				String[] v6ExternalIDs = connector.queryByPhysicalid(clocResult.oid);
				// The master check runs only when the physical id resolves to exactly one V6
				// external id.
				if (null != v6ExternalIDs && 1 == v6ExternalIDs.length && null != clocResult) {
					
					if (clocResult.mode.equals("V5V6Master")) {
						clocMasterStatus = connector.getMasterForEnoviaId(v6ExternalIDs[0], cloc3DXBatchconverter);
						LOG.debug("clocMaster ["+(clocMasterStatus==null?"":clocMasterStatus.name())+"] for oid ["+clocResult.oid+"]");
						// Example: a V5V6Master result whose master status is anything but V_6,
						// including null, returns null, so its object is left out of the ownership
						// change.
						if (LocationOfControlEnum.V_6 != clocMasterStatus) {
							LOG.debug("skipping "+clocResult+" - not cloced in V6");
							return null;
						}
					} 
				}
			}
		} catch (Exception ex) {			
			// A failure of the check is only logged; the method falls through to the lookup by
			// type, so the result is still mapped to an OBID.
			LOG.error("Faild to check the CLOC Status in V6"); 
		}
		// References are matched in the product table by plmExternalID and majorVersion to an
		// existing V6 XID, which is then turned into the PDM OBID.
		if(CLOC_RESULT_TYPE_REFERENCE.equals(clocResult.type)){
			Product productAdapter = adapter.getProduct();
			String existingV6XidForV6Info = productAdapter.getExistingV6XidForV6Info(clocResult.plmExternalID, clocResult.majorVersion);
			if (!StringUtil.isNullOrEmpty(existingV6XidForV6Info)){
				return productAdapter.getPdmObidForXid(existingV6XidForV6Info);
			}
		}
		// Representations use the same two-step lookup against the document table.
		if(CLOC_RESULT_TYPE_REPRESENTATION.equals(clocResult.type)){
			Document documentAdapter = adapter.getDocument();
			String v6ExternalIDForNR = documentAdapter.getExistingV6ExternalIDForNR(clocResult.plmExternalID, clocResult.majorVersion);
			if (!StringUtil.isNullOrEmpty(v6ExternalIDForNR)){
				return documentAdapter.getPdmObidForXid(v6ExternalIDForNR);
			}
		}
		// Returned for other types or when no existing V6 id was found.
		return null;
	}
 
    //---------------------------------------------------------------------------     
	private void changeOwnershipDB(Exist.Owner newOwner, String ... obids ) {
        // Collects one Exist entry per product or document that matched an OBID.
        Set<Exist.ExistData> existsC = new HashSet<>();
    	DBAdapter adapter = state.getContext().getTransactionContext().getAdapter();

		// Each OBID is looked up both as a product item revision and as a dataset; null entries
		// mean that OBID did not match in that table.
		Product.ProductData[] products = adapter.getProduct().getByItemRevOBID(obids);
        for (int i = 0; i < products.length; i++) {
        	if (null != products[i]) {
	        	// Exist entries are keyed by the V6 XID of the product, not by the OBID.
	        	Exist.ExistData existData = new Exist.ExistData(products[i].v6XID); 
	        	existData.owner = newOwner;
	        	existsC.add(existData);
        	}
        }
        
        Document.DocumentData[] datasets = adapter.getDocument().getByDatasetOBID(obids); 
	    for (int i = 0; i < datasets.length; i++) {
	    	if (null != datasets[i]) {
		    	Exist.ExistData existData = new Exist.ExistData(datasets[i].v6XID); 
		    	existData.owner = newOwner;
		    	existsC.add(existData);
		    }
	    }

	    // All new owners are written in one persist call after both tables are scanned.
	    adapter.getExist().persist(existsC.toArray(new Exist.ExistData[0]));
    }


    private ChangeLocationOfControlException constructError(String message, 
			String errCause, XpdmXml xpdm, Throwable ex) {
    	String[] xids;
    	StringBuilder buf = new StringBuilder();
		// Example: message "Failed to send CLOC" with cause "timeout" gives "Failed to change LOC
		// for Failed to send CLOC - timeout".
		buf.append("Failed to change LOC for "+message);
		if (null != errCause) {
			buf.append(" - ").append(errCause);
		}
    	// Without XML the error carries no reference objects.
    	if (null == xpdm) {
    		return new ChangeLocationOfControlException(buf.toString(), ex);
    	}
    	Set<UniqueID> xmlIDs = xpdm.getListOfObjectBase().getUniqueIDs();
    	xids = new String[xmlIDs.size()];
    	int i=0;
    	for (UniqueID x : xmlIDs) {
    		xids[i++] = x.getExternalId();
    	}
    	buf.append("\nAffected XIDs:\n");
    	if (xids.length > 0) {
    		for (i=0; i<xids.length; i++) {
    			buf.append("     ").append(xids[i]).append('\n');
    		}
    	}
    	else {
    		buf.append("     <none>\n");
    	}

		// The XIDs array is passed on as the exception's reference objects.
		return new ChangeLocationOfControlException(buf.toString(), ex, xids);
	}

    //---------------------------------------------------------------------------     

	public static class ChangeLocationOfControlException extends XciException {
		private static final long serialVersionUID = -3383255165521504077L;
		
		/**
		 * Null when the single-argument constructor was used.
		 */
		private String[] referenceObjects;
		
		public ChangeLocationOfControlException(String message, Throwable ex, String ... referenceObjects) {
			// When a cause is given, its message is appended to the text after " with exception ".
			super(message+(ex!=null? " with exception "+ex.getMessage() : ex), ex); 
			this.referenceObjects = referenceObjects;
		}

		public ChangeLocationOfControlException(String message) {
			super(message); 
		}
		
		public String[] getReferenceObject() {
			return referenceObjects;
		}		
	}	
}
