package com.caltelix.xci.xtgw.xtconversion.validate;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmImporter;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.service.ImportDesignToPdm;
import com.caltelix.xci.xpdmxml.Fastener;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmInstObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.xtconversion.XpdmPdmObjectMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * Class to hold the results of the pre-import validation for an XpdmXml. 
 */
public class XtValidationResult {
    
	private boolean bOk = true;
    private final List<String> messages = new ArrayList<>();
    private final List<String> failMessages = new ArrayList<>();
    private final Set<XpdmBaseObject> skipped = new HashSet<>();
    private final Set<XpdmBaseObject> ignored = new HashSet<>();
    private final XpdmPdmObjectMap xpdmTcMopObjectMap = new XpdmPdmObjectMap();
    private final List<String> processedIds = new ArrayList<>();
    private final List<Product> multiRevisionList = new ArrayList<>();
    
    private final Map<Product, XtProductState> productStates = new HashMap<Product, XtProductState>();
    private final Map<ProductInst, XtProductInstState> productInstStates = new HashMap<ProductInst, XtProductInstState>();
    private final Map<Fastener, XtFastenerState> fastenerStates = new HashMap<Fastener, XtFastenerState>();
    private final Map<FastenerInst, XtFastenerInstState> fastenerInstStates = new HashMap<FastenerInst, XtFastenerInstState>();
    private final Map<XpdmFileObject, XtFileState> fileStates = new HashMap<XpdmFileObject, XtFileState>();
    private final Map<XpdmInstObject, XtFileInstState> fileInstStates = new HashMap<XpdmInstObject, XtFileInstState>();
    
    private IPdmImporter importer;
    
    public boolean isOk() {
    	return bOk;
    }
    
    /**
     * Add the state information for one product.
     * @param session
     * @param state
     * @param product
     */
    void addProductState(IPdmSession session, XtProductState state, Product product) throws PdmException {
    	if (state == null) return;
    	if(product == null) return;
    	productStates.put(product, state);
    	
        XtProductState.StateList productState = state.getState();
        if (bOk) bOk = XtProductState.POSITIVE_STATES.contains(productState);
        
    	switch (productState) {
    	case OK: case OK_CREATE: case OK_UPDATE: case OK_REVISE:
    		messages.add("Validation OK for " + product);
    		break;
    	case ITEM_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getItem() + " for " + product);
    		break;
    	case ITEMREV_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getItemRev() + " for " + product);
    		break;
    	case ITEMREV_FOUND_NOT_MAPPED:
    		handleFailure(state, "Found unmapped Item Revision " + state.getItemRev() + " for " + product);
    		break;
    	case CUSTOMFORM_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to custom data Form for " + product);
    		break;
    	case ATTRIBUTE_VALUE_TOO_LONG:
    		handleFailure(state, "At least one attribute value for " + product + " is longer than the configured max length"); 
    		break;
    	case ITEMREV_NOTFOUND:		
    		handleFailure(state, "ItemRevision for " + product + " not found");
    		break;
    	case UIDEXTERNAL_NOTDEFINED:
    		handleFailure(state, "Could not get uniqueExternalId from 3DEXPERIENCE for " + product);
    		break;
    	case UIDEXTERNAL_NOTFOUND:
    		handleFailure(state, "ItemRevision for " + product.getUniqueId() + " (ExternalID/XID) from 3DEXPERIENCE not found for " + product);
    		break;
    	case SKIP_NOT_MODIFIED:
    		messages.add("Validation " + productState + " for " + product);
    		skipped.add(product);
    		break;
    	case SKIP_XPDM_MASTERED: 
    		messages.add("Validation " + productState + " for " + product);
    		skipped.add(product);
    		break;
    	case SKIP_XPDM_ORIGINATED: 
    		messages.add("Validation " + productState + " for " + product);
    		skipped.add(product);
    		break;
    	case SKIP_RELEASE_STATUS_UPDATE:
    		messages.add("Validation " + productState + " for " + product);
    		skipped.add(product);
    		break;
    	default: 
    		handleFailure(state, "Unknown state for " + product);
    		break;
    	}
    	
    	messages.addAll(state.getInfoMessages());
    	
    	// for further reference, add all found or created PDM objects
        IPdmModelObject itemRev = state.getItemRev();
        if (itemRev != null) {
        	xpdmTcMopObjectMap.addRevision(product.getInternalId(), itemRev);
        } else {
        	IPdmModelObject item = state.getItem();
        	if (item != null) {
        		xpdmTcMopObjectMap.addPart(product.getInternalId(), item);
        	}
        }
    }
    
    /**
     * Add the state information for one ProductInst.
     * @param session
     * @param state
     * @param inst
     */
    void addProductInstState(IPdmSession session, XtProductInstState state, ProductInst inst) throws PdmException {
    	if (state == null) return;
    	if(inst == null) return;

    	productInstStates.put(inst, state);

        XtProductInstState.StateList productInstState = state.getState();
        if (bOk) bOk = XtProductInstState.POSITIVE_STATES.contains(productInstState);
        
    	switch (productInstState) {
    	case OK:
    		messages.add("Validation OK for " + inst);
    		break;
    	case ITEMREV_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getParentItemRev() + " for " + inst);
    		break;
    	case BVR_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getBvr() + " for " + inst);
    		break;
    	case SKIP_NOT_MODIFIED:
    		messages.add("Validation " + productInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_RELEASE_STATUS_UPDATE_PARENT:
    		messages.add("Validation " + productInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_XPDM_MASTERED: 
    		messages.add("Validation " + productInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_XPDM_ORIGINATED: 
    		messages.add("Validation " + productInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case UIDEXTERNAL_NOTDEFINED:
    		handleFailure(state, "Could not get UniqueID from 3DEXPERIENCE for " + inst);
    		break;
    	case ATTRIBUTE_VALUE_TOO_LONG:
    		handleFailure(state, "At least one attribute value for " + inst + " is longer than the configured max length");
    		break;
    	default:
    		handleFailure(state, "Unknown state for " + inst);
    		break;
    	}
    	
    	messages.addAll(state.getInfoMessages());

    	// for further reference, add the found relation
        IPdmModelObject bvr = state.getBvr();
        if (bvr != null) {
        	xpdmTcMopObjectMap.addStructureElement(inst.getInternalId(), bvr);
        }
    }
    
    /**
     * Add the state information for one Fastener .
     * @param session
     * @param state
     * @param fastener
     */
    void addFastenerState(IPdmSession session, XtFastenerState state, Fastener fastener) throws PdmException {
    	if (state == null) return;
    	if(fastener == null) return;
    	
        fastenerStates.put(fastener, state);	
        
        XtFastenerState.StateList fastenerState = state.getState();
        if (bOk) bOk = XtFastenerState.POSITIVE_STATES.contains(fastenerState);
    	
    	switch (fastenerState) {
    	case OK:
    		messages.add("Validation OK for " + fastener);
    		break;
    	case SKIP_NOT_MODIFIED: case SKIP_XPDM_MASTERED: case SKIP_XPDM_ORIGINATED:
    		messages.add("Validation " + fastenerState + " for " + fastener);
    		skipped.add(fastener);
    		break;
    	case UIDEXTERNAL_NOTDEFINED:
    		handleFailure(state, "Could not get uniqueExternalId from 3DEXPERIENCE for " + fastener);
    		break;
    	case ATTRIBUTE_VALUE_TOO_LONG:
    		handleFailure(state, "At least one attribute value for " + fastener + " is longer than the configured max length");
    		break;
    	default: 
    		handleFailure(state, "Unknown state for " + fastener);
    		break;
    	}
    	
    	messages.addAll(state.getInfoMessages());
    }
    
    /**
     * Add the state information for one FastenerInst.
     * @param session
     * @param state
     * @param inst
     */
    void addFastenerInstState(IPdmSession session, XtFastenerInstState state, FastenerInst inst) throws PdmException {
    	if (state == null) return;
    	if(inst == null) return;
    	
    	fastenerInstStates.put(inst, state);
    	
        XtFastenerInstState.StateList fastenerInstState = state.getState();
        if (bOk) bOk = XtFastenerInstState.POSITIVE_STATES.contains(fastenerInstState);
        
    	switch (fastenerInstState) {
    	case OK:
    		messages.add("Validation OK for " + inst);
    		break;
    	case ITEMREV_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getParentItemRev() + " for " + inst);
    		break;
    	case CHILD_ITEMREV_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getChildItemRev() + " for " + inst);
    		break;
    	case BVR_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getBvr() + " for " + inst);
    		break;
    	case SKIP_NOT_MODIFIED:
    		messages.add("Validation " + fastenerInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_XPDM_MASTERED: 
    		messages.add("Validation " + fastenerInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_XPDM_ORIGINATED: 
    		messages.add("Validation " + fastenerInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case UIDEXTERNAL_NOTDEFINED:
    		handleFailure(state, "Could not get UniqueID from 3DEXPERIENCE for " + inst);
    		break;
    	case ATTRIBUTE_VALUE_TOO_LONG:
    		handleFailure(state, "At least one attribute value for " + inst + " is longer than the configured max length");
    		break;
    	default:
    		handleFailure(state, "Unknown state for " + inst);
    		break;
    	}
    	
    	messages.addAll(state.getInfoMessages());
    	
    	// for further reference, add the found and created relations 
        IPdmModelObject bvr = state.getBvr();
        if (bvr != null) {
            xpdmTcMopObjectMap.addStructureElement(inst.getInternalId(), bvr);
        }
        IPdmModelObject childItemRev = state.getChildItemRev();
        if (childItemRev != null) {
            xpdmTcMopObjectMap.addRevision(inst.getInternalId(), childItemRev);
        }
        IPdmModelObject childItem = state.getChildItem();
        if (childItem != null) {
            xpdmTcMopObjectMap.addPart(inst.getInternalId(), childItem);
        }
    }
    
    /**
     * Add the state information for one file.
     * @param session
     * @param state
     * @param file
     * @param serviceStatus
     * @throws PdmException 
     */
    void addFileState(IPdmSession session, XtFileState state, XpdmFileObject file, ImportDesignToPdm.ServiceStatus serviceStatus) throws PdmException {
    	if (state == null) return;
    	if(file == null) return;
    	
    	fileStates.put(file, state);	
        XtFileState.StateList fileState = state.getState();
        if (bOk) bOk = XtFileState.POSITIVE_STATES.contains(fileState);
        
    	switch (fileState) {
    	case OK:
    		messages.add("Validation OK for " + file);
    		break;

    	case IGNORE_NON_3DPART:
        	messages.add("Validation " + fileState + " for " + file);
    		ignored.add(file);
    		skipped.add(file);
    		break;
    	case SKIP_NOT_MODIFIED:
        	messages.add("Validation " + fileState + " for " + file);
    		skipped.add(file);
    		break;
    	case SKIP_XPDM_MASTERED: 
        	messages.add("Validation " + fileState + " for " + file);
    		skipped.add(file);
    		break;
    	case SKIP_XPDM_ORIGINATED: 
        	messages.add("Validation " + fileState + " for " + file);
    		skipped.add(file);
    		break;
    	case SKIP_DOCUMENT_NO_FILE:
        	messages.add("Validation " + fileState + " for " + file);
    		skipped.add(file);
    		break;
    	case SKIP_RELEASE_STATUS_UPDATE: 
        	messages.add("Validation " + fileState + " for " + file);
    		skipped.add(file);
    		break;
    	case DATASET_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to " + state.getDocument() + " for " + file);
    		break;
    	case CUSTOMFORM_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to custom data Form for " + file);
    		break;
    	case ATTRIBUTE_VALUE_TOO_LONG:
    		handleFailure(state, "At least one attribute value for " + file + " is longer than the configured max length");
    		break;
    	case UIDEXTERNAL_NOTDEFINED:
    		// no message for this state
    		break;
    	case ITEMREV_NO_WRITE_ACCESS:
    		// no message for this state
    		break;
    	case IGNORE_NO_AUX_CONFIGURED:
    		messages.add("Validation " + fileState + " for " + file);
    		ignored.add(file);
    		skipped.add(file);
    		break;
    	case UNCONFIGURED_DOCUMENTTYPE_ERROR:
    		bOk =false;
    		handleFailure(state, "Validation " + fileState + " for " + file + ": No mapping found for document type "
    				+ file.getFileRef().getFormat().getContent() + " of " + file);
    		break;
    	case UNCONFIGURED_DOCUMENTTYPE_WARNING:
    		skipped.add(file);
    		ignored.add(file);
    		serviceStatus.getWarnings().add("No mapping found for document type " 
    				+ file.getFileRef().getFormat().getContent() + " of "+file+". It will not be imported.");
        	messages.add("Validation " + fileState + " for " + file 
        			+ ": No mapping found for document type " + file.getFileRef().getFormat().getContent() + " of "+file+". It will not be imported.");
    		break;
    	case UNCONFIGURED_DOCUMENTTYPE_IMPORT:
        	messages.add("Validation " + fileState + " for " + file + ": document will be imported into generic document type.");
    		break;
    	default:
    		handleFailure(state, "Unknown state for " + file);
    		break;
    	}
    	
    	messages.addAll(state.getInfoMessages());
    	
    	// for further reference, add the found or created file
        IPdmModelObject document = state.getDocument();
        if (document != null) {
            xpdmTcMopObjectMap.addDocument(file.getInternalId(), document);
        }
    }
    
    /**
     * Add the information for a file instance relation
     * Check the validation state and add messages.
     * @param session
     * @param state
     * @param inst
     */
    void addFileInstState(IPdmSession session, XtFileInstState state, XpdmInstObject inst) throws PdmException {
    	if (state == null) return;
    	if(inst == null) return;
    	
    	fileInstStates.put(inst, state);
    	
        XtFileInstState.StateList fileInstState = state.getState();
        if (bOk) bOk = XtFileInstState.POSITIVE_STATES.contains(fileInstState);
        switch (fileInstState) {
    	case OK:
    		messages.add("Validation OK for " + inst);
    		break;
    	case SKIP_CHILD_IGNORED:
        	messages.add("Validation " + fileInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_NOT_MODIFIED:
        	messages.add("Validation " + fileInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_XPDM_MASTERED: 
        	messages.add("Validation " + fileInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_XPDM_ORIGINATED: 
        	messages.add("Validation " + fileInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case SKIP_RELEASE_STATUS_UPDATE_PARENT: 
        	messages.add("Validation " + fileInstState + " for " + inst);
    		skipped.add(inst);
    		break;
    	case UIDEXTERNAL_NOTDEFINED:
    		handleFailure(state, "Could not get UniqueID from 3DEXPERIENCE for " + inst);
    		break;
    	case ITEMREV_NO_WRITE_ACCESS:
    		handleFailure(state, "No write access to parent " + state.getParentItemRev() + " for " + inst);
    		break;
    	default:
    		handleFailure(state, "Unknown state for " + inst);
    		break;
    	}
    	messages.addAll(state.getInfoMessages());
    }

    public String[] getMessages() {
    	return messages.toArray(new String[messages.size()]);
    }

    public String getMessageText() {
    	StringBuilder sbMessage = new StringBuilder(messages.size()*50);
    	for (String messages : messages) {
    		sbMessage.append(messages+"\n");
    	}
    	return sbMessage.toString();
    }

    private void handleFailure(XtState state, String message) {
    	messages.add(message);
    	failMessages.add(message);
    	failMessages.addAll(state.getErrorMessages());
    }

    public String getFailMessageText() {
        StringBuilder sbFailMessage = new StringBuilder();
        for (String failMessage : failMessages) {
            sbFailMessage.append(failMessage+"\n");
        }
        return sbFailMessage.toString();
    }
    
    /**
     * Returns the map with all found PDM objects that correspond to IDs in the XpdmXml data.
     * @return
     */
    public XpdmPdmObjectMap getXpdmTcObjectMap() {
    	return xpdmTcMopObjectMap;
    }

    public boolean isSkipped(XpdmBaseObject object) {
        return skipped.contains(object);
    }

    public boolean isIgnored(XpdmBaseObject object) {
        return ignored.contains(object);
    }

    /***
     * Returns true if the object is XPDM mastered.
     * @param object
     * @return
     */
    public boolean isXpdmMastered(XpdmBaseObject object) {
    	if (productStates.containsKey(object)) {
    		return productStates.get(object).isXpdmMastered();
    	} else if (fileStates.containsKey(object)) {
    		return fileStates.get(object).isXpdmMastered();
    	} else {
    		return false;
    	}
    }
    
    /**
     * Returns true if document has no file(s)
     * @param object
     * @return
     */
    public boolean isDocumentNoFile(XpdmBaseObject object) {
    	if (fileStates.containsKey(object)) {
    		return fileStates.get(object).isDocumentNoFile();
    	} else {
    		return false;
    	}
    }

    /**
     * Returns true if object is XPDM originated.
     * @param object
     * @return
     */
    public boolean isXpdmOriginated(XpdmBaseObject object) {
    	if (productStates.containsKey(object)) {
    		return productStates.get(object).isXpdmOriginated();
    	} else if (fileStates.containsKey(object)) {
    		return fileStates.get(object).isXpdmOriginated();
    	} else {
    		return false;
    	}
    }

    XtProductState getProductState(Product product) {
    	return productStates.get(product);
    }
    
    /**
     * Add Ids of objects that are in the xmlData.
     * @param xpdmXml
     */
    public void addProcessedToList(XpdmXml xpdmXml){
    	Iterator<XpdmBaseObject> itXpdmBaseObject = ((List<XpdmBaseObject>) (List) xpdmXml.getAll(XpdmBaseObject.class)).iterator();
    	XpdmBaseObject baseObject;
    	while (itXpdmBaseObject.hasNext()) {
    		baseObject = itXpdmBaseObject.next();
    		if(!processedIds.contains(baseObject.getInternalId())){
    			processedIds.add(baseObject.getInternalId());
    		}
    	}
    }

    /**
     * Add all Ids of the list to the current processed list.
     * @param idList
     */
    public void addProcessedToList(List<String> idList){
    	for(String id : idList){
    		if(!processedIds.contains(id)){
    			processedIds.add(id);
    		}
    	}
    }

    /**
     * Check if the ID is in the current processed ID list.
     * @param id
     * @return - True if already processed, false if not processed.
     */
    boolean isProcessed(String id){
    	return processedIds.contains(id);
    }

    /***
     * Get the list of all processed IDs. 
     */
    public List<String> getProcessedIdList(){
    	return new ArrayList<String>(processedIds);
    }

    /**
     * Store the list of product that exist multiple times in the XpdmXml
     * @param productListToImport
     */
    public void storeMultiRevisionList(List<Product> productListToImport){
    	multiRevisionList.clear();
    	multiRevisionList.addAll(productListToImport);
    }

    public List<Product> getMultiRevisionList(){
    	return new ArrayList<Product>(multiRevisionList);
    }

    /**
     * Returns true if the multiRevisionList is not empty.
     * @return
     */
    public boolean multipleRevisionsDetected(){
    	return !multiRevisionList.isEmpty();
    }

    public void setImporter(IPdmImporter importer) {
    	this.importer = importer;
    }
    public IPdmImporter getImporter() {
    	return importer;
    }

}
