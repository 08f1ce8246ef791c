/*
 * Compares one PDM part revision's structure with the XCI database and, when checkTdxData is set,
 * also with 3DEXPERIENCE, then writes the outcome to a report, a CSV file and a JSON tree file.
 * doCompareStructure expands the revision into a structure file through TxConverter and reads it
 * back as a PdmObjectManager. It then builds an ExpandTreePdm of product, instance and optional
 * document nodes, runs a database pass that sets each node's XCI status, location and database
 * data, and optionally runs a 3DX pass that reads the product and document data and sets each
 * node's 3DX status. The passes must run in that order, since later steps read what earlier ones
 * stored on the tree nodes. Lookups of 3DX objects and relations are shared across the whole run
 * through enoviaCacheMap.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.customization.CustomPartNumberMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Document;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.ProductInstance;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdmdata.PdmDocument;
import com.caltelix.xci.pdmdata.PdmInstance;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.pdmdata.PdmPartRevision;
import com.caltelix.xci.service.ExpandTreePdm.ExpandTreeStatus;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.TDXWsAdapter;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.RevisionConversionUtil;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.UniqueIDGenerationUtil;
import com.caltelix.xci.xtgw.txconversion.TxConverter;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compares a PDM structure with the XCI Database. For every single object and instance
 * it is indicated, if it's available in the XCI Database or not.
 * Optional (see checkTdxData) we compare in addition with the structure in 3DEXP.
 * 
 * 3DX objects and relations that were already looked up during this compare are
 * remembered in the enoviaCacheMap.
 */
public class StructureComparePdm implements XciService<String> {
	
	/**
	 * Name of the CSV result file, created by writeResults inside the structure's store directory;
	 * the JSON tree file below is written to the same directory.
	 */
	public static final String RESULT_FILENAME = "compare-result.csv";
	public static final String JSON_FILENAME = "compare-result.json";
	/**
	 * Field separator for the CSV rows; writeResultRecursive wraps every field value in double
	 * quotes and puts this separator after each field but the last, which ends with the line
	 * separator instead.
	 */
	public static final String CSV_SEPERATOR = ",";

	private static final Logger LOG = LogManager.getLogger(StructureComparePdm.class);

	private final StructureStore store;
	private final ServiceStatus state;
	private final boolean checkTdxData;
	private final boolean checkDocuments;
	private final String structureId;
	private final String revisionRule;
	private final String variantRule;
	private final IPdmModelObject revision;
	private final Report report;
	
	/**
	 * Customization hook resolved once, when the service is built; get3DXPart uses it to turn the
	 * derived product and family ids plus the PDM part number into the 3DX external id used for
	 * the reference query.
	 */
	private final CustomPartNumberMapping partNumberMappingHandler = Customization.get().getCustInstance(CustomPartNumberMapping.class);
	
	/**
	 * Cache of 3DX lookups for the lifetime of this service instance, keyed by the 3DX id;
	 * business objects and relationships share one key space. A lookup result is stored even when
	 * it is null, so an id that found nothing is not queried again.
	 */
	Map<String, IEnoviaObject> enoviaCacheMap = new HashMap<>();

    /**
     * Returns the cached business object for the id or fetches it through the connector;
     * containsKey is tested instead of checking get for null, so a cached null result is returned
     * without another remote call.
     */
    private IEnoviaObject getEnoviaObject (I3DXConnector connector, String id) {
    	
		if (enoviaCacheMap.containsKey(id)) {
			return enoviaCacheMap.get(id);
		}
		IEnoviaObject enoviaObject = connector.getBusinessObject(id);
		enoviaCacheMap.put(id, enoviaObject);
		return enoviaObject;
	}
	
	/**
	 * Same caching as getEnoviaObject but fetches a relationship; check3DExperienceInstances uses
	 * it to read the relation name of each expanded link.
	 */
	private IEnoviaObject getEnoviaRelation (I3DXConnector connector, String id) throws EnoviaException {

		if (enoviaCacheMap.containsKey(id)) {
			return enoviaCacheMap.get(id);
		}
		IEnoviaObject enoviaObject = connector.getRelationship(id);
		enoviaCacheMap.put(id, enoviaObject);
		return enoviaObject;
	}
	  
	/**
	 * Copies the caller's parameters into final fields; the revision is required, and a null
	 * revision throws IllegalArgumentException after the status and store have already been
	 * created. A PDM session is set on the context only when one is passed in.
	 */
	public StructureComparePdm(IPdmLogoutSession logoutSession, ServiceParameters serviceParameters) {
		state = new ServiceStatus(Activity.STRUCTURE_COMPARE_PDM, serviceParameters.structureId, serviceParameters.parentOperationCtx,
				serviceParameters.report);
		// The store root is the persistent directory from the admin settings; all files of this
		// compare live below the entry for structureId.
		store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());

		revision = serviceParameters.revision;
		variantRule = serviceParameters.variantRule;
		revisionRule = serviceParameters.revisionRule;
		structureId = serviceParameters.structureId;
		checkTdxData = serviceParameters.checkTdxData;
		checkDocuments = serviceParameters.checkDocuments;

		if (revision == null) {
			throw new IllegalArgumentException("invalid input parameter for " + state.getContext().getActivity());
		}
		if (logoutSession != null) {
			state.getContext().setPdmSession(logoutSession, false);
		}
		
		// A caller-supplied report is reused so its messages collect this compare's output;
		// otherwise a new report named after the activity is made.
		if (serviceParameters.report != null) {
			report = serviceParameters.report; 
		} else {
			report = new Report(""+Activity.STRUCTURE_COMPARE_PDM, "");
		}
	}

	@Override
	public ServiceStatus getStatus() {
		return state;
	}
	
	/**
	 * Runs the whole compare and returns the status object instead of throwing: any Throwable is
	 * logged and turned into a FAILED status. When no structure file, no object manager or not
	 * exactly one root part is found, the compare steps are skipped, no result files are written
	 * and the status still ends as SUCCESS or WARNING.
	 */
	public ServiceStatus doCompareStructure() {
		final String TASKLOGGER_SIGNATURE = "StructureComparePdm.doCompareStructure";
		Tasklogger.startFunction(TASKLOGGER_SIGNATURE);
		
		boolean success = true;
		
		long start;
		long end;

        // The operation context is closed when this block ends, so the catch and finally below run
        // after it has been closed.
        try(OperationContext context = state.getContext()) {
			context.setStatus(Status.RUNNING);
        
			// Prepares an empty store entry for this structure id before the converter writes into
			// it, so files from an earlier run in the same entry are not read back.
			store.createEmpty(structureId);

            List<String> relatedObjects = new ArrayList<>();
            
            start = Calendar.getInstance().getTimeInMillis();
            
    		// Expand options handed to TxConverter; the revision and variant rules come from the
    		// service parameters, and the UID entry names the revision to expand.
    		Map<String, String> expandParams = new HashMap<>();
    		expandParams.put("EXPAND_LEVEL", "-1");
    		expandParams.put("MUST_EXPAND_FLAG", "true");
    		expandParams.put("REVISION_RULE_UID", revisionRule);
    		expandParams.put("STORED_OPTION_SET_UID", null);
    		expandParams.put("VARIANT_RULE_UID", variantRule);
    		
    		expandParams.put("UID", revision.getUid());
    		
    		File structureFile = null;
			// The converter is told whether to include documents, so document nodes only exist
			// when checkDocuments is set; it may return null or a file that does not exist, and
			// then objectMgr stays null.
			final TxConverter txConverter = new TxConverter(state.getContext(), checkDocuments, report, true);
			structureFile = txConverter.buildObjectManager(store.getInStoreFile(structureId), null, expandParams);
            
    		PdmObjectManager objectMgr = null;
    	    		
    		if (structureFile != null && structureFile.exists()) {
    			objectMgr = PdmObjectManager.read(structureFile.getAbsolutePath());
    		}
    		
            // Timings are taken with Calendar milliseconds and only logged at debug level; they do
            // not affect the result.
            end = Calendar.getInstance().getTimeInMillis();
            LOG.debug("Expand in millis " + (end-start));
            
            // Stays null unless the root part was found in the XCI database with a non-empty
            // v6XID, in which case it becomes the context's root object below.
            String v6XID = null;
			if (objectMgr != null) {
				PdmPartRevision[] revisions = objectMgr.getRootParts();

				// Only a structure with exactly one non-null root part is compared; zero roots or
				// several roots skip every compare step and writing the result files.
				if (revisions != null && revisions.length == 1 && revisions[0] != null) {
					
					start = Calendar.getInstance().getTimeInMillis();

					PdmPartRevision pdmRevision = revisions[0];

					// create tree for all objects
					ExpandTreePdm expandTree = new ExpandTreePdm(pdmRevision);
					ExpandTreePdm.ExpandTreeProductObject expandTreeRevision = expandTree.getRootObject();
					
					// The tree has to be complete before the database pass, because both passes
					// walk only the nodes created here.
					buildExpandTreeRecursive(context, expandTreeRevision, pdmRevision,
							pdmRevision.getChildInstances(), objectMgr, expandTree);
					
					end = Calendar.getInstance().getTimeInMillis();
		            LOG.debug("buildExpandTree in millis " + (end-start));

		            start = Calendar.getInstance().getTimeInMillis();

		            // The root location starts with "#", so a root part P1 at revision A gets the
		            // location "#/P1 A" and every deeper node extends that path.
		            checkXciDatabaseRecursive(expandTreeRevision, context, "#", relatedObjects);
					
					end = Calendar.getInstance().getTimeInMillis();
		            LOG.debug("checkXciDatabase in millis " + (end-start));

					// The root's product data is read after the database pass, which is where
					// checkObjectInfo stores the database record on the node.
					if (expandTreeRevision != null && expandTreeRevision.getProductData() != null &&
							!StringUtil.isNullOrEmpty(expandTreeRevision.getProductData().v6XID)) {
						v6XID = expandTreeRevision.getProductData().v6XID;
					}
					
                    if(checkTdxData) {
                        // The connector is closed by try-with-resources; a null connector raises
                        // XciException, which the outer catch turns into a FAILED status.
                        try(final I3DXConnector connector = Connector.get()) {
                            if (connector == null) {
                            	throw new XciException("Failed to get 3DEXPERIENCE Connector");
                            }
                            
                            // the document checks need the TDX web service connector:
                            // if the current connector is one, it is used directly,
                            // otherwise (only if checkDocuments is set) a separate one is opened
                            // and closed again afterwards.
                            TDXWsConnector restConnector = null;
                            boolean connectorCreated = false;
                            
                            try {
                            	if (connector instanceof TDXWsConnector) {
                            		restConnector = (TDXWsConnector) connector;
                            	} else if(checkDocuments) {
                                    restConnector = (TDXWsConnector) Connector.get(Connector.CONN_TYPE.TDX_WS_REST);
                                    connectorCreated = true;
                            	}
                            	
                                start = Calendar.getInstance().getTimeInMillis();

                                check3DExperienceRecursive(connector, restConnector, expandTreeRevision, context, expandTree);
                                
                				end = Calendar.getInstance().getTimeInMillis();
                	            LOG.debug("check3DExperience in millis " + (end-start));
                
            					} finally {
                                    // Only a REST connector opened here is closed here; when the
                                    // main connector is itself a TDXWsConnector it is closed by
                                    // the outer try-with-resources instead.
                                    if(connectorCreated) {
                                    	if((restConnector != null) && (restConnector instanceof TDXWsConnector)) {
                                    		restConnector.close();
                                    	}
                                    }
                                }
                        }
                    }
                    
                    // The summary counts come from the tree and therefore include every occurrence
                    // that was built, whether or not it was found.
                    report.getMessages().add("");
                    report.getMessages().add("compare with 3DEXPERIENCE: " + Boolean.valueOf(checkTdxData).toString());
                    report.getMessages().add("");
                    report.getMessages().add("Compare result:");
                    report.getMessages().add("number of compared objects: " + expandTree.getObjectCount() );
                    report.getMessages().add("number of compared instances: " + expandTree.getObjectInstanceCount() );
                    report.getMessages().add("");
                    // Walks the tree from level 0 and adds one OK line or the location and status
                    // messages for every object, instance and document.
                    addResultToReportRecursive(expandTreeRevision, 0);
					
					// A write failure in either file becomes an XciException, which ends the run
					// as FAILED even though the tree was fully compared.
					writeResults(context, expandTree);
                    writeAlternateJsonJsTree(context, expandTree);
				}
			}
        	
			// set the root object
			if (v6XID != null) {
				state.getContext().setRootObject(v6XID);
			}

			// we set a list of all objects that were related for this specific call
            state.getContext().addRelatedObjects(relatedObjects.toArray(new String[relatedObjects.size()]));

            // Warnings collected on the context downgrade the result to WARNING; not-found objects
            // in the compare do not change the status by themselves.
            if (context.hasWarnings()){
            	state.setStatus(Status.WARNING);
            } else { 
                state.setStatus(Status.SUCCESS);
            }

            state.setResult(context.getAggregatedOperationInformation());
            report.setSuccess(success);

        } catch (Throwable t) {
            ExceptionFormater.logException(LOG, "compare structure failed - "+t.getMessage(), t);
            state.setStatus(Status.FAILED, t);
        } finally {
			Tasklogger.endFunction(TASKLOGGER_SIGNATURE);
        }
		
        return state;
    }
	
	/**
	 * Writes every node as one entry of a flat JSON array where each entry names its parent id,
	 * with "#" for the root, and carries an icon, status texts and an opened state for nodes that
	 * need attention.
	 */
	private void writeAlternateJsonJsTree(OperationContext context, ExpandTreePdm expandTree) throws XciException {
    	final File resultFile = new File(store.getInStoreFile(structureId), JSON_FILENAME);
		
		try (OutputStreamWriter fileWriter =
				new OutputStreamWriter(new FileOutputStream(resultFile), "UTF-8")) {
			
			JSONArray jsonArray = new JSONArray();

			writeJsonRecursive(jsonArray, null, null, null, expandTree.getRootObject());

			// The array is written with an indent of two spaces per level, starting at indent
			// zero.
			jsonArray.write(fileWriter, 2, 0);

			LOG.info("json file written to '" + resultFile.getAbsolutePath() + "'");
		} catch (IOException ex) {
			final String msg = "Failed to write json file to '" + resultFile.getAbsolutePath() + "' " + ex.getMessage();
			LOG.error(msg, ex);
			throw new XciException(msg, ex);
		}
	}

    /**
     * Adds the node for childObject reached through the instance object, then its documents and
     * children, in depth-first order. It returns true when this node, its instance or any
     * descendant is not OK, which the caller uses to mark its own node as opened so the problem
     * stays visible in the tree.
     */
    private boolean writeJsonRecursive(JSONArray ar, JSONObject parentNode, 
    		ExpandTreePdm.ExpandTreeProductObject parentObject, 
    		ExpandTreePdm.ExpandTreeProductInstObject object, 
    		ExpandTreePdm.ExpandTreeProductObject childObject
    		) {
		if (childObject != null) {
			boolean newObj = false;
			boolean xciDbStatusOK = false;
			boolean v6StatusOK = false;
			
			JSONObject jsnTreeNode = new JSONObject();
			jsnTreeNode.put("id", childObject.getObjectId());
			jsnTreeNode.put("parent", 
					(parentObject == null) ? "#" : parentObject.getObjectId());
			jsnTreeNode.put("text", childObject.getRevision().getObjectString());
			
			xciDbStatusOK = childObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS);
			
			// Despite the name, this combines the object's 3DX status with both the XCI and 3DX
			// status of the instance that leads to it; without checkTdxData only the instance's
			// XCI status counts. For the root, object is null and only the object's own 3DX status
			// remains.
			v6StatusOK =
					(!checkTdxData || childObject.getV6Status().equals(ExpandTreeStatus.SUCCESS))
					&&
					((object == null) || 
							(object.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) &&
								(
								(!checkTdxData || object.getV6Status().equals(ExpandTreeStatus.SUCCESS))
								)
							)
					)
					;
			
			// open the node if the object or its instance is not ok
			if (!(
					xciDbStatusOK
					&&
					v6StatusOK
					)) {
	            // This local shadows the service status field only inside the block; it is the
	            // JSON node's opened marker.
	            JSONObject state = null;
				
				state = new JSONObject();
				jsnTreeNode.put("state", state);
				state.put("opened", "true");
			}
			
			// Icon choice, for example: object found in both systems but its instance missing in
			// the XCI database gives xciDbStatusOK true and v6StatusOK false, and the object's own
			// 3DX status is success, so the warn icon is used; an object missing in the XCI
			// database always gets the ko icon.
			if (
					xciDbStatusOK 
					&&
					v6StatusOK
					) {
				jsnTreeNode.put("icon", "./images/status_ok.png");
			} else if (
						xciDbStatusOK 
						&&
					(!checkTdxData || childObject.getV6Status().equals(ExpandTreeStatus.SUCCESS))
					) {
				jsnTreeNode.put("icon", "./images/status_warn.png");
			} else {
				jsnTreeNode.put("icon", "./images/status_ko.png");
			}
			// The status texts are built as the XCI message plus a space plus, only with
			// checkTdxData, the 3DX message, then trimmed; null messages count as empty, so "Found
			// ..." with a null 3DX message stays "Found ...".
			String v6XciStatus = childObject.getXciDbStatusMessage();
			String v6TDXStatus = childObject.getV6StatusMessage();
			String instV6XciStatus = (object == null) ? "" : object.getXciDbStatusMessage();
			String instV6TDXStatus = (object == null) ? "" : object.getV6StatusMessage();
			
			if (v6XciStatus == null) {
				v6XciStatus = "";
			}
			if (v6TDXStatus == null) {
				v6TDXStatus = "";
			}
			if (instV6XciStatus == null) {
				instV6XciStatus = "";
			}
			if (instV6TDXStatus == null) {
				instV6TDXStatus = "";
			}

			v6XciStatus += " ";
			if (checkTdxData) {
				v6XciStatus += v6TDXStatus;
			}
			
			instV6XciStatus += " ";
			if (checkTdxData) {
				instV6XciStatus += instV6TDXStatus;
			}

			jsnTreeNode.put("status",  v6XciStatus.trim());
			jsnTreeNode.put("inststatus", instV6XciStatus.trim());
			
			ar.put(jsnTreeNode);

			// Starts the return value from this node's own result; failing documents or children
			// below may set it to true and open this node.
			newObj = (!xciDbStatusOK || !v6StatusOK);
			
			if (checkDocuments) {
				ExpandTreePdm.ExpandTreeDocumentInstObject[] documents = childObject.getDocuments();
				
				if ((documents != null) && (documents.length > 0)) {
					for (ExpandTreePdm.ExpandTreeDocumentInstObject document : documents) {
						// Document entries name the owning product as their parent, so they appear
						// beside the child instances of that product.
						if (writeJsonDocument(ar, jsnTreeNode, childObject, document, document.getDocument())) {
							// The opened marker is put only once per node, even when several
							// documents or children fail.
							if (!newObj) {
					            JSONObject state = null;
								
								state = new JSONObject();
								jsnTreeNode.put("state", state);
								state.put("opened", "true");
								
								newObj = true;
							}
						}
					}
				}
			}
			
			// write all child instance nodes
			ExpandTreePdm.ExpandTreeProductInstObject[] instances = childObject.getChildren();
			
			if ((instances != null) && (instances.length > 0)) {
				// write all instance nodes
				for (ExpandTreePdm.ExpandTreeProductInstObject instance : instances) {
					// The recursion passes this product as the parent so the child's entry points
					// back to it.
					if (writeJsonRecursive(ar, jsnTreeNode, childObject, instance, instance.getChildObject())) {
						if (!newObj) {
				            JSONObject state = null;
							
							state = new JSONObject();
							jsnTreeNode.put("state", state);
							state.put("opened", "true");
							
							newObj = true;
						}
					}
				}
			}
			
			return newObj;
		} 
		
		return false;
	}

	/**
	 * Writes one document entry with the same status rules and texts as writeJsonRecursive but
	 * with document icons, and returns true when the document or its instance is not OK; documents
	 * have no children.
	 */
	private boolean writeJsonDocument(JSONArray ar, JSONObject parentNode, 
    		ExpandTreePdm.ExpandTreeProductObject parentObject, 
    		ExpandTreePdm.ExpandTreeDocumentInstObject docObject, 
    		ExpandTreePdm.ExpandTreeDocumentObject childDocObject
    		) {
		if (childDocObject != null) {
			JSONObject jsnTreeNode = new JSONObject();
			jsnTreeNode.put("id", childDocObject.getObjectId());
			jsnTreeNode.put("parent", 
					(parentObject == null) ? "#" : parentObject.getObjectId());
			jsnTreeNode.put("text", childDocObject.getDocument().getObjectString());
			
			boolean xciDbStatusOK = childDocObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS);
			
			// Combines the document's 3DX status with the XCI and 3DX status of the document
			// instance, the same way as for products.
			boolean v6StatusOK =
						(!checkTdxData || childDocObject.getV6Status().equals(ExpandTreeStatus.SUCCESS))
						&&
						((docObject == null) || 
								(docObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) &&
									(
									(!checkTdxData || docObject.getV6Status().equals(ExpandTreeStatus.SUCCESS))
									)
								)
						)
						;
						
			boolean newObj = false;
			// open the node if the document or its instance is not ok
			if (!(
					xciDbStatusOK
					&&
					v6StatusOK
					)) {
	            JSONObject state = null;
				
				state = new JSONObject();
				jsnTreeNode.put("state", state);
				state.put("opened", "true");
			}
			
			if (
					xciDbStatusOK 
					&&
					v6StatusOK
					) {
				jsnTreeNode.put("icon", "./images/status_doc_ok.png");
			} else if (
						xciDbStatusOK 
						&&
					(!checkTdxData || childDocObject.getV6Status().equals(ExpandTreeStatus.SUCCESS))
					) {
				jsnTreeNode.put("icon", "./images/status_doc_warn.png");
			} else {
				jsnTreeNode.put("icon", "./images/status_doc_ko.png");
			}
			String v6XciStatus = childDocObject.getXciDbStatusMessage();
			String v6TDXStatus = childDocObject.getV6StatusMessage();
			String instV6XciStatus = (docObject == null) ? "" : docObject.getXciDbStatusMessage();
			String instV6TDXStatus = (docObject == null) ? "" : docObject.getV6StatusMessage();
			
			if (v6XciStatus == null) {
				v6XciStatus = "";
			}
			if (v6TDXStatus == null) {
				v6TDXStatus = "";
			}
			if (instV6XciStatus == null) {
				instV6XciStatus = "";
			}
			if (instV6TDXStatus == null) {
				instV6TDXStatus = "";
			}

			v6XciStatus += " ";
			if (checkTdxData) {
				v6XciStatus += v6TDXStatus;
			}
			
			instV6XciStatus += " ";
			if (checkTdxData) {
				instV6XciStatus += instV6TDXStatus;
			}

			jsnTreeNode.put("status",  v6XciStatus.trim());
			jsnTreeNode.put("inststatus", instV6XciStatus.trim());
			
			ar.put(jsnTreeNode);
			
			newObj = (!xciDbStatusOK || !v6StatusOK);
			
			return newObj;
		} 
		
		return false;
	}

	/**
	 * Writes a CSV file with a header of 13 column names and one row per product occurrence in
	 * depth-first order; with checkDocuments each product row is followed by one row per attached
	 * document.
	 */
	private void writeResults(OperationContext context, ExpandTreePdm expandTree) throws XciException {
			
		// Rows end with the platform line separator, so the file's line endings depend on the
		// system that runs the compare.
		final String NEWLINE = System.getProperty("line.separator");
		final File resultFile = new File(store.getInStoreFile(structureId), RESULT_FILENAME);
		
		try (OutputStreamWriter fileWriter =
				new OutputStreamWriter(new FileOutputStream(resultFile), "UTF-8")){

			// write header
			fileWriter.write("# ID, parentID, partId, revisionId, display, location, status, status txt XCI DB, status txt 3DX, instanceName, instance status, instance status txt XCI DB, instance status txt 3DX"
				+ NEWLINE);

			writeResultRecursive(null, null, expandTree.getRootObject(), fileWriter, NEWLINE);

			fileWriter.flush();
						
			LOG.info("result file written to '" + resultFile.getAbsolutePath() + "'");
		} catch (IOException ex) {
			final String msg = "Failed to write result file to '" + resultFile.getAbsolutePath() + "' " + ex.getMessage();
			LOG.error(msg, ex);
			throw new XciException(msg, ex);
		}
	}
	
	/**
	 * Writes the row for childObject reached through the instance object, then its document rows,
	 * then recurses into each child instance. The root row has "#" as parent and empty instance
	 * columns because object is null.
	 */
	private void writeResultRecursive(
			ExpandTreePdm.ExpandTreeProductObject parentObject, 
			ExpandTreePdm.ExpandTreeProductInstObject object, 
    		ExpandTreePdm.ExpandTreeProductObject childObject, 
    		Writer fileWriter, String separator) throws IOException {
		if (childObject != null) {
			
			fileWriter.write("\"" + childObject.getObjectId() + "\"" 
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + (parentObject == null ? "#" : parentObject.getObjectId()) + "\"" 
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + childObject.getRevision().getPartNumber() + "\"" 
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + childObject.getRevision().getRevision() + "\"" 
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + childObject.getRevision().getObjectString() + "\"" 
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + childObject.getLocation() + "\"" 
					+ CSV_SEPERATOR);
			
			// The status column is OK only when the XCI status is success and, with checkTdxData,
			// the 3DX status is success as well; without checkTdxData a failed 3DX status does not
			// matter.
			fileWriter.write("\"" + ((childObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) && (!checkTdxData || childObject.getV6Status().equals(ExpandTreeStatus.SUCCESS))) ? "OK" : "KO") + "\"" 
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + ((childObject.getXciDbStatusMessage() == null) ? "" : childObject.getXciDbStatusMessage()) + "\""
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + ((childObject.getV6StatusMessage() == null) ? "" : childObject.getV6StatusMessage()) + "\""
					+ CSV_SEPERATOR);
			
			fileWriter.write("\"" + ((object != null) ? object.getInstanceName() : "") + "\"" 
					+ CSV_SEPERATOR);
			fileWriter.write("\"" + ((object != null) ? ((object.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) && (!checkTdxData || object.getV6Status().equals(ExpandTreeStatus.SUCCESS))) ? "OK" : "KO") : "") + "\""
					+ CSV_SEPERATOR);	
			fileWriter.write("\"" + ((object != null) ? ((object.getXciDbStatusMessage() == null) ? "" : object.getXciDbStatusMessage()) : "") + "\""
					+ CSV_SEPERATOR);
			// The last instance column ends the row with the line separator instead of a comma.
			fileWriter.write("\"" + ((object != null) ? ((object.getV6StatusMessage() == null) ? "" : object.getV6StatusMessage()) : "") + "\""
					+ separator);
			
			// Document rows reuse the product columns: the part id column holds the document's
			// original name, the revision column is empty and the parent column holds the owning
			// product's id.
			if (checkDocuments) {
				// add all documents of above child object (no instance)
				if ((childObject.getDocuments() != null) && (childObject.getDocuments().length > 0)) {
					for (ExpandTreePdm.ExpandTreeDocumentInstObject docObj : childObject.getDocuments()) {
						fileWriter.write("\"" + docObj.getDocument().getObjectId() + "\"" 
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + ((childObject == null) ? "#" : childObject.getObjectId()) + "\"" 
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + docObj.getDocument().getDocument().getOrigName() + "\"" 
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + "" + "\"" 
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + docObj.getDocument().getDocument().getObjectString() + "\"" 
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + docObj.getDocument().getLocation() + "\"" 
								+ CSV_SEPERATOR);
						
						fileWriter.write("\"" + ((docObj.getDocument().getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) && (!checkTdxData || docObj.getDocument().getV6Status().equals(ExpandTreeStatus.SUCCESS))) ? "OK" : "KO") + "\"" 
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + ((docObj.getDocument().getXciDbStatusMessage() == null) ? "" : docObj.getDocument().getXciDbStatusMessage()) + "\""
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + ((docObj.getDocument().getV6StatusMessage() == null) ? "" : docObj.getDocument().getV6StatusMessage()) + "\""
								+ CSV_SEPERATOR);
						
						fileWriter.write("\"" + ((docObj != null) ? docObj.getInstanceName() : "") + "\"" 
								+ CSV_SEPERATOR);
						// The instance status of a document row follows the same OK rule as for
						// products, applied to the document instance.
						fileWriter.write("\"" + ((docObj != null) ? ((docObj.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) && (!checkTdxData || docObj.getV6Status().equals(ExpandTreeStatus.SUCCESS))) ? "OK" : "KO") : "") + "\""
								+ CSV_SEPERATOR);	
						fileWriter.write("\"" + ((docObj != null) ? ((docObj.getXciDbStatusMessage() == null) ? "" : docObj.getXciDbStatusMessage()) : "") + "\""
								+ CSV_SEPERATOR);
						fileWriter.write("\"" + ((docObj != null) ? ((docObj.getV6StatusMessage() == null) ? "" : docObj.getV6StatusMessage()) : "") + "\""
								+ separator);
					}
				}
			}
			
			// write all child instance nodes
			ExpandTreePdm.ExpandTreeProductInstObject[] instances = childObject.getChildren();
			
			if ((instances != null) && (instances.length > 0)) {
				// write all instance nodes
				for (ExpandTreePdm.ExpandTreeProductInstObject instanceObj : instances) {
					// Recursing with this product as the parent makes each child row list it in
					// the parentID column.
					writeResultRecursive(childObject, instanceObj, instanceObj.getChildObject(), fileWriter, separator);
				}
			}
			
		}
	}
	
	/**
	 * Adds report lines for childObject, its documents and its child instances, then recurses. A
	 * failing node adds its location and status messages without a level prefix, while an OK node
	 * adds one line such as "0 - root: OK"; child instances are listed at level + 1, for example
	 * "1 -> inst1: OK".
	 */
	private void addResultToReportRecursive(
    		ExpandTreePdm.ExpandTreeProductObject childObject,
    		int level
			) {
		if (childObject != null) {
			// Without checkTdxData only the XCI status decides whether a node failed, so 3DX
			// messages are neither tested nor added.
			if (!childObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) 
					|| (checkTdxData && !childObject.getV6Status().equals(ExpandTreeStatus.SUCCESS))) {
				report.getMessages().add(childObject.getLocation());
				report.getMessages().add(childObject.getXciDbStatusMessage());
				if (checkTdxData) {
					report.getMessages().add(childObject.getV6StatusMessage());
				}
			} else {
				report.getMessages().add(level + " - " + childObject.getRevision().getObjectString() + ": OK");
			}
			
			if (checkDocuments) {
				// add documents of above child object (no instance)
				ExpandTreePdm.ExpandTreeDocumentInstObject[] documents = childObject.getDocuments();
				if ((documents != null) && (documents.length > 0)) {
					// Each document contributes two entries: one for the document instance,
					// printed with its instance name, and one for the document object itself.
					report.getMessages().add(level + " - Documents:");
					for (ExpandTreePdm.ExpandTreeDocumentInstObject docObj : documents) {
						if (!docObj.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) 
								|| (checkTdxData && !docObj.getV6Status().equals(ExpandTreeStatus.SUCCESS))) {
							report.getMessages().add(docObj.getLocation());
							report.getMessages().add(docObj.getXciDbStatusMessage());
							if (checkTdxData) {
								report.getMessages().add(docObj.getV6StatusMessage());	
							}
						} else {
							report.getMessages().add(level + " -> " + docObj.getInstanceName() + ": OK");
						}
						if (!docObj.getDocument().getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) 
								|| (checkTdxData && !docObj.getDocument().getV6Status().equals(ExpandTreeStatus.SUCCESS))) {
							report.getMessages().add(docObj.getDocument().getLocation());
							report.getMessages().add(docObj.getDocument().getXciDbStatusMessage());
							if (checkTdxData) {
								report.getMessages().add(docObj.getDocument().getV6StatusMessage());	
							}
						} else {
							report.getMessages().add(level + " - " + docObj.getDocument().getDocument().getObjectString() + ": OK");
						}
					}
				}				
			}
			
			// write all child instance nodes
			ExpandTreePdm.ExpandTreeProductInstObject[] instances = childObject.getChildren();
			
			if ((instances != null) && (instances.length > 0)) {
				// A child instance line carries level + 1, and the recursion below prints its
				// child object at that same level.
				report.getMessages().add(level + " - Instances:");
				// write all instance nodes
				for (ExpandTreePdm.ExpandTreeProductInstObject instanceObj : instances) {
					if (!instanceObj.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS) 
							|| (checkTdxData && !instanceObj.getV6Status().equals(ExpandTreeStatus.SUCCESS))) {
						report.getMessages().add(instanceObj.getLocation());
						report.getMessages().add(instanceObj.getXciDbStatusMessage());
						if (checkTdxData) {
							report.getMessages().add(instanceObj.getV6StatusMessage());							
						}
					} else {
						report.getMessages().add((level + 1) + " -> " + instanceObj.getInstanceName() + ": OK");
					}
					addResultToReportRecursive(
							instanceObj.getChildObject(), level + 1);
				}
			}
			
		}
	}

	/**
	 * Sets the 3DX status of the product node and its documents, then hands over to
	 * check3DExperienceInstances, which calls back here for every child, so the two methods walk
	 * the tree together. With database data the product is found by a reference query on type,
	 * external id and revision name; without it the ids are derived in get3DXPart. Either way a
	 * node that the tree already yields a 3DX object for skips the query.
	 */
	private void check3DExperienceRecursive(I3DXConnector connector, final TDXWsConnector restConnector,
			ExpandTreePdm.ExpandTreeProductObject expandTreeRevision, OperationContext context,
			ExpandTreePdm expandTree) throws EnoviaException, PdmException {
		String partNumber = expandTreeRevision.getRevision().getPartNumber();
		String revision = expandTreeRevision.getRevision().getRevision();
		LOG.debug("check3DExperienceRecursive [" + partNumber + "][" + revision + "]");		

		Product.ProductData productData = expandTreeRevision.getProductData();
		
		IEnoviaObject object = expandTree.get3DxObject(expandTreeRevision);
		
		if (productData != null) {

			if (object == null) {
				String[] objects = connector.vpmReferenceQuery(
						productData.v6Type, productData.v6ExternalID, productData.v6RevisionName, "*", (short) 1);
	
				// Only a single non-empty match counts as found; no match or several matches leave
				// the object null and the node FAILED.
				if ((objects != null) && (objects.length == 1) && !StringUtil.isNullOrEmpty(objects[0])) {
					object = getEnoviaObject(connector, objects[0]);
				} 
			}
				
			if (object != null) {
				String msg = "Found [" + productData.v6ExternalID + "][" + productData.v6RevisionName + "] in 3DX for "
						+ "[" + partNumber + "][" + revision + "].";
				LOG.debug(msg);

				expandTreeRevision.setV6Status(ExpandTreeStatus.SUCCESS);
				expandTreeRevision.setV6StatusMessage(msg);
				expandTreeRevision.set3DXObject(object);
				expandTree.storeEnoObjInCache(expandTreeRevision);
			} else {
				String msg = "Failed to find [" + productData.v6ExternalID + "][" + productData.v6RevisionName + "] in 3DX for "
						+ "[" + partNumber + "][" + revision + "].";
				LOG.debug(msg);

				expandTreeRevision.setV6Status(ExpandTreeStatus.FAILED);
				expandTreeRevision.setV6StatusMessage(msg);
				// On this path the null object is stored, so later document and instance checks
				// see that the part has no 3DX object.
				expandTreeRevision.set3DXObject(object);
			}
		} else {
			// Errors during the derived lookup are only logged; the node then keeps the 3DX status
			// it had before this check.
			try {
				if (object == null) {
					object = get3DXPart(context, connector, expandTreeRevision);	
				}
				
				if (object != null) {
					String msg = "Found 3DX Object [" + object.getName() + "][" + object.getMajorRevision() + "] in 3DX for "
							+ "[" + partNumber + "][" + revision + "].";
					LOG.debug(msg);

					expandTreeRevision.setV6Status(ExpandTreeStatus.SUCCESS);
					expandTreeRevision.setV6StatusMessage(msg);
					expandTreeRevision.set3DXObject(object);
					expandTree.storeEnoObjInCache(expandTreeRevision);
				} else {
					String msg = "Failed to find 3DX Object for PDM info [" + partNumber + "][" + revision + "].";
					LOG.debug(msg);

					expandTreeRevision.setV6Status(ExpandTreeStatus.FAILED);
					expandTreeRevision.setV6StatusMessage(msg);
				}
			} catch (Exception ex) {
				LOG.error("Failed to get info in V6: " + ex.getMessage());
			}
		}
		
		// Document checks run in two loops: the first finds each document's own 3DX object, the
		// second decides whether the link between part and document exists, trying several sources
		// in turn until one gives success.
		if (checkDocuments) {
			// for every document, check if 
			//   - there is a document object with the same name/revision (success)
			// or
			//   - there is a document object that has an instance to the main CAD in 3DX-V6
			
			boolean docFound = false;
			
			ExpandTreePdm.ExpandTreeDocumentInstObject[] documents = expandTreeRevision.getDocuments();
			if ((documents != null) && (documents.length > 0)) {
				for (ExpandTreePdm.ExpandTreeDocumentInstObject docInstObj : documents) {
					try {
						// do we have the document
						
						ExpandTreePdm.ExpandTreeDocumentObject docObj = docInstObj.getDocumentObject();
						
						IEnoviaObject docOBJ = null;
						
						// use the same identifier as in XCI DB
						Document.DocumentData info = docObj.getDocumentData();
						
						if (info != null) {
							// The document query uses type, external id and revision from the XCI
							// database record; a query limit of 1000 is passed, but only exactly
							// one hit is accepted, so duplicates count as not found.
							String documentName = info.v6ExternalID; // use external id as name is not unique
							String documentRevision = info.v6RevisionName;
							String documentType = info.v6Type;
				
							if (!StringUtil.isNullOrEmpty(documentName) 
									&& !StringUtil.isNullOrEmpty(documentRevision) 
									&& !StringUtil.isNullOrEmpty(documentType)) {
								String[] objects = connector.query(documentType, documentName, documentRevision, "*", (short) 1000, true);
								if ((objects != null) && (objects.length == 1)) {
									// this is our searching engineering item
									docOBJ = connector.getBusinessObject(objects[0]);
								}
							}
							// without revision, search by external id and type only
							else if (!StringUtil.isNullOrEmpty(documentName) 
									&& !StringUtil.isNullOrEmpty(documentType)) {
								// When the record has no revision, any revision of the document is
								// searched, still accepting only a single hit.
								String[] objects = connector.query(documentType, documentName, "*", "*", (short) 1000, true);
								if ((objects != null) && (objects.length == 1)) {
									// this is our searching engineering item
									docOBJ = connector.getBusinessObject(objects[0]);
								}
							}
						}
						
						if (docOBJ != null) {
							String msg = "Found 3DX Object [" + docOBJ.getName() + "][" + docOBJ.getMajorRevision() + "] in 3DX for "
									+ "[" + docObj.getDocument().getName() + "].";
							LOG.debug(msg);

							docObj.setV6Status(ExpandTreeStatus.SUCCESS);
							docObj.setV6StatusMessage(msg);
							docObj.set3DXObject(docOBJ);
							expandTree.storeEnoObjInCache(docObj);
							
							// docFound is shared across all documents of this part; one found
							// document is enough to expand the part's representation below.
							docFound = true;
						} else {
							String msg = "Failed to find 3DX Object for PDM info [" 
									+ docObj.getDocument().getName() + "].";
							LOG.debug(msg);
		
							docObj.setV6Status(ExpandTreeStatus.FAILED);
							docObj.setV6StatusMessage(msg);
							docObj.set3DXObject(null);
						}
					} catch (Exception ex) {
						LOG.error("Failed to get info in V6: " + ex.getMessage());
					}
				}
				
				// do we have the relation

				ExpandResult expandResultDocPart = null;
				// The part's representation is expanded once and reused for every document of the
				// part; without a part object or any found document it stays null and the first
				// relation check is skipped.
				if ((expandTreeRevision.get3DXObject() != null) && docFound) {
					expandResultDocPart = connector.expandRepresentation(expandTreeRevision.get3DXObject().getId());
				}
				
				for (ExpandTreePdm.ExpandTreeDocumentInstObject docInstObj : documents) {
					try {
						ExpandTreePdm.ExpandTreeDocumentObject docObj = docInstObj.getDocumentObject();
						
						if ((expandResultDocPart != null) && (docObj.get3DXObject() != null) 
								&& (expandResultDocPart.businessObjectIds.length > 0) && (expandResultDocPart.relationShipIds.length > 0)) {
							IEnoviaObject docObjLook = docObj.get3DXObject();
							
							// search for the right part
							for (int i = 0; (i < expandResultDocPart.relationShipIds.length) && (i < expandResultDocPart.businessObjectIds.length); i++) {
								IEnoviaObject obj = getEnoviaObject(connector, expandResultDocPart.businessObjectIds[i]);
								
								String docName = obj.getName();
								String docRev = obj.getMajorRevision();
								String docType = obj.getType();
								
								if ((docName != null) && docName.equals(docObjLook.getName())
										&& (docRev != null) && docRev.equals(docObjLook.getMajorRevision())
										&& (docType != null) && docType.equals(docObjLook.getType())
										) { 
									String msg = "Found 3DX relation for "
											+ "[" + expandTreeRevision.getRevision().getPartNumber() + "]"
											+ "[" + expandTreeRevision.getRevision().getRevision() + "]"
											+ "[" + docObj.getDocument().getName() + "]."; 
									LOG.debug(msg);

									docInstObj.setV6Status(ExpandTreeStatus.SUCCESS);
									docInstObj.setV6StatusMessage(msg);

									// exit for loop as we found it
									break;
								}
							}					
						}
					} catch (Exception ex) {
						LOG.error("Failed to get info in V6: " + ex.getMessage());
					}
						
					if (restConnector == null) {
						LOG.debug("TDXServer not configured.");
					}
						
					// check if TDX rest is configured
					if (restConnector != null && !docInstObj.getV6Status().equals(ExpandTreeStatus.SUCCESS) 
							&& (expandTreeRevision.get3DXObject() != null)) {
							IEnoviaObject[] attachedDocuments = 
									TDXWsAdapter.getAttachedNonCADDocuments(restConnector, expandTreeRevision.get3DXObject().getPhysicalId());
							
				            if (
	            					(attachedDocuments != null) && (attachedDocuments.length > 0) 
	            					) {
				            	// search for the right part
				            	IEnoviaObject docObj = docInstObj.getDocumentObject().get3DXObject();
				            	if (docObj != null) {
									for (int i = 0; i < attachedDocuments.length; i++) {
										IEnoviaObject doc = attachedDocuments[i];
										String docName = doc.getName();
										String docRev = doc.getMajorRevision();
										String docType = doc.getType();
										
										if ((docName != null) && docName.equals(docObj.getName())
												&& (docRev != null) && docRev.equals(docObj.getMajorRevision())
												&& (docType != null) && docType.equals(docObj.getType())
												) { 
											String msg = "Found 3DX relation for "
													+ "[" + expandTreeRevision.getRevision().getPartNumber() + "]"
													+ "[" + expandTreeRevision.getRevision().getRevision() + "]"
													+ "[" + docInstObj.getDocumentObject().getDocument().getName() + "].";
											
							            	LOG.debug(msg);

							            	docInstObj.setV6Status(ExpandTreeStatus.SUCCESS);
											docInstObj.setV6StatusMessage(msg);
											
											// exit for loop as we found it
											break;
										}
									}				            	
				            	}
				            }
					}
					
					// check if TDX rest is configured
					// for CATProduct documents, take the single assembly document found in 3DX
					if (restConnector != null  && 
							docInstObj.getV6Status() != ExpandTreeStatus.SUCCESS
						&& (expandTreeRevision.get3DXObject() != null)
						&& (docInstObj.getDocumentObject() != null)
						&& (docInstObj.getDocumentObject().getDocumentData() != null)
						&& (docInstObj.getDocumentObject().getDocumentData().pdmFileName != null)
							&& (docInstObj.getDocumentObject().getDocumentData().pdmFileName.toLowerCase().endsWith(".catproduct"))) {

								// Second fallback, only for documents whose PDM file name ends in
								// .catproduct: exactly one assembly document under the part is
								// taken as the document's 3DX object and sets both the document
								// and its instance to success; no or several assembly documents
								// change nothing.
								EnoviaRestObject[] assemblyDocs =
									TDXWsAdapter.getAssemblyDocuments(restConnector, expandTreeRevision.get3DXObject().getPhysicalId());

								if (
										(assemblyDocs != null) && (assemblyDocs.length > 0) 
										) {
									if((assemblyDocs != null) && (assemblyDocs.length == 1)) {
										ExpandTreePdm.ExpandTreeDocumentObject documentObject = docInstObj.getDocumentObject();	
										String msg = "Found 3DX Object [" + assemblyDocs[0].getName() + "][" + assemblyDocs[0].getMajorRevision() + "] in 3DX for "
												+ "[" + documentObject.getDocument().getName() + "].";
										LOG.debug(msg);
	
										documentObject.setV6Status(ExpandTreeStatus.SUCCESS);
										documentObject.setV6StatusMessage(msg);
										documentObject.set3DXObject(assemblyDocs[0]);
										
										expandTree.storeEnoObjInCache(documentObject);

										msg = "Found 3DX relation for "
												+ "[" + expandTreeRevision.getRevision().getPartNumber() + "]"
												+ "[" + expandTreeRevision.getRevision().getRevision() + "]"
												+ "[" + documentObject.getDocument().getName() + "].";
										
										LOG.debug(msg);
										docInstObj.setV6Status(ExpandTreeStatus.SUCCESS);
										docInstObj.setV6StatusMessage(msg);
									}
					            }
						}
					
					// check if TDX rest is configured
					if (restConnector != null
							&& (expandTreeRevision.get3DXObject() != null)
							&& docInstObj.getV6Status() != 
									ExpandTreeStatus.SUCCESS
							) {
						// Third fallback: the part's attached drawings are compared with the
						// document's 3DX object by name, major revision and type.
						IEnoviaObject[] attachedDocuments = 
								TDXWsAdapter.getAttachedPowerbyDrawings(restConnector, expandTreeRevision.get3DXObject().getPhysicalId());
					
			            // search for the right part
			            IEnoviaObject docObj = docInstObj.getDocumentObject().get3DXObject();
				            if (docObj != null) {
							for (int i = 0; i < attachedDocuments.length; i++) {
								IEnoviaObject doc = attachedDocuments[i];
								String docName = doc.getName();
								String docRev = doc.getMajorRevision();
								String docType = doc.getType();
								
								if ((docName != null) && docName.equals(docObj.getName())
										&& (docRev != null) && docRev.equals(docObj.getMajorRevision())
										&& (docType != null) && docType.equals(docObj.getType())
										) { 
									String msg = "Found 3DX relation for "
											+ "[" + expandTreeRevision.getRevision().getPartNumber() + "]"
											+ "[" + expandTreeRevision.getRevision().getRevision() + "]"
											+ "[" + docInstObj.getDocumentObject().getDocument().getName() + "].";
									LOG.debug(msg);
	
									docInstObj.setV6Status(ExpandTreeStatus.SUCCESS);
									docInstObj.setV6StatusMessage(msg);
	
									// exit for loop as we found it
									break;
								}
							}				            	
			            }
					}	
					
					// check physical ids
					if ((expandTreeRevision != null) 
						&& (expandTreeRevision.get3DXObject() != null) 
						&& (docInstObj.getDocumentObject() != null)
						&& (docInstObj.getDocumentObject().get3DXObject() != null)) {
						// When the document's 3DX object has the same physical id as the part's
						// object, the link counts as found even if no earlier check matched, with
						// an empty message.
						String partPhysicalId = expandTreeRevision.get3DXObject().getPhysicalId();
						String docObjPhysicalId = docInstObj.getDocumentObject().get3DXObject().getPhysicalId();
						
						if ((partPhysicalId != null) && partPhysicalId.equals(docObjPhysicalId)) {
							docInstObj.setV6Status(ExpandTreeStatus.SUCCESS);
							docInstObj.setV6StatusMessage("");
						}
					}
					
					// result for non-existing object 
					if (docInstObj.getV6Status().equals(ExpandTreeStatus.SUCCESS) == false) {
						// Any document instance still not marked success after all checks is set
						// to FAILED with a message naming part, revision and document.
						String msg = "Failed to find 3DX relation for "
								+ "[" + expandTreeRevision.getRevision().getPartNumber() + "]"
								+ "[" + expandTreeRevision.getRevision().getRevision() + "]"
								+ "[" + docInstObj.getDocumentObject().getDocument().getName() + "].";

						LOG.debug(msg);

						docInstObj.setV6Status(ExpandTreeStatus.FAILED);
						docInstObj.setV6StatusMessage(msg);
					}
				}
			}
		}

		// Passes the object found above, which may be null; then no design expand is done and
		// every child instance ends FAILED, but the children are still checked.
		check3DExperienceInstances(context, connector, restConnector, object, expandTreeRevision, expandTree);
	}
	
	/**
	 * Finds the 3DX part for a PDM revision without database data: derives the product id from the
	 * revision uid, takes the stored family id or generates one, maps these to the 3DX external id
	 * and queries it with a revision index reduced by one. For example, when getRevisionIndex
	 * returns 3 the query uses "2"; only a single hit is returned.
	 */
	private IEnoviaObject get3DXPart(OperationContext context, I3DXConnector connector, ExpandTreePdm.ExpandTreeProductObject expandTreeRevision) throws PdmException, EnoviaException {

		IEnoviaObject object = null;
		
		String productXid = UniqueIDGenerationUtil.generateTcObjectXID(context.getTransactionContext().getAdapter(),
				expandTreeRevision.getRevision().getUid(),
				UniqueIDGenerationUtil.ExternalIDType.PRODUCT);
		String familyXID = context.getTransactionContext().getAdapter().getProduct()
				.getExistingV6FamilyId(expandTreeRevision.getRevision().getUid());
		
		if (StringUtil.isNullOrEmpty(familyXID)) {
			familyXID = UniqueIDGenerationUtil.generateTcItemRevisionFamilyXID(
					expandTreeRevision.getRevision().getUid());	
		}
		
		String tcType = expandTreeRevision.getRevision().getObjectType();
		
		String externalId = partNumberMappingHandler.get3DxExternalId(
				context.getTransactionContext(), productXid, familyXID,
				expandTreeRevision.getRevision().getPartNumber(), tcType);
		
		int tempRevIndex = RevisionConversionUtil.getRevisionIndex(context.getPdmSession(),
				context.getTransactionContext().getAdapter(), 
				context.getCustomization(),
				expandTreeRevision.getRevision().getRevision(),
				familyXID, expandTreeRevision.getRevision().getObjectType()) - 1;
		
		
		String[] objects = connector.vpmReferenceQuery(externalId, "" + tempRevIndex, 
				(short) 1);
		
		if ((objects != null) && (objects.length == 1)) {
			object = getEnoviaObject(connector, objects[0]);
		}
		
		return object;
	}
	
	/**
	 * Checks each child instance of the product against the design expand of its 3DX object, then
	 * recurses into the child through check3DExperienceRecursive. An instance matches a pair when
	 * the relation name equals the instance name and the object's name and major revision equal
	 * the expected part number and revision of the child.
	 */
	private void check3DExperienceInstances(OperationContext context, I3DXConnector connector,
			final TDXWsConnector restConnector,  IEnoviaObject object,
			ExpandTreePdm.ExpandTreeProductObject expandTreeRevision, ExpandTreePdm expandTree) throws EnoviaException, PdmException {
		ExpandTreePdm.ExpandTreeProductInstObject[] instances = expandTreeRevision.getChildren();
		if ((instances != null) && (instances.length > 0)) {

			ExpandResult expandResult = null;
			if (object != null) {
				// The design is expanded once per parent product and reused for all of its
				// instances.
				expandResult = connector.expandDesign(object.getId());
			}
			
			for (ExpandTreePdm.ExpandTreeProductInstObject instanceObj : instances) {
			if ((expandResult != null) && (expandResult.businessObjectIds.length > 0) && (expandResult.relationShipIds.length > 0)) {
				
				for (int i = 0; (i < expandResult.relationShipIds.length) && (i < expandResult.businessObjectIds.length); i++) {
					String relationName = getEnoviaRelation(connector, expandResult.relationShipIds[i]).getRelationName();
					
					String partNumber = null;
					String revision = null;

					// Expected values come from the child's database record when present,
					// otherwise from its derived 3DX part; if neither exists they stay null and no
					// pair can match.
					if (instanceObj.getChildObject().getProductData() != null) {
						partNumber = instanceObj.getChildObject().getProductData().v6ExternalID;
						revision = instanceObj.getChildObject().getProductData().v6RevisionName;
					} else {
						// no XCI DB data for the child: look up its 3DX part
						IEnoviaObject v6Obj = get3DXPart(context, connector, instanceObj.getChildObject());
						if (v6Obj != null) {
							partNumber = v6Obj.getName();
							revision = v6Obj.getMajorRevision();
						}
					}
					
					IEnoviaObject obj = getEnoviaObject(connector, expandResult.businessObjectIds[i]);
					
					String partName = obj.getName();
					String partRev = obj.getMajorRevision();
					
					if ((relationName != null) && relationName.equals(instanceObj.getInstanceName())
							&& (partName != null) && partName.equals(partNumber)
							&& (partRev != null) && partRev.equals(revision)
							) { 
						String msg = "Found 3DX relation for "
								+ "[" + expandTreeRevision.getRevision().getPartNumber() + "]"
								+ "[" + expandTreeRevision.getRevision().getRevision() + "]"
								+ "(" + instanceObj.getInstanceName() + ")"
								+ "[" + instanceObj.getChildObject().getRevision().getPartNumber() + "]" 
								+ "[" + instanceObj.getChildObject().getRevision().getRevision() + "].";
						LOG.debug(msg);

						instanceObj.setV6Status(ExpandTreeStatus.SUCCESS);
						instanceObj.setV6StatusMessage(msg);

						// exit for loop as we found it
						break;
					}
				}					
			}
		
			// An instance that no pair matched is set to FAILED, including when the parent had no
			// 3DX object or the expand returned nothing.
			if (instanceObj.getV6Status().equals(ExpandTreeStatus.SUCCESS) == false) {
				String msg = "Failed to find 3DX relation for "
						+ "[" + expandTreeRevision.getRevision().getPartNumber() + "]"
						+ "[" + expandTreeRevision.getRevision().getRevision() + "]"
						+ "(" + instanceObj.getInstanceName() + ")"
						+ "[" + instanceObj.getChildObject().getRevision().getPartNumber() + "]" 
						+ "[" + instanceObj.getChildObject().getRevision().getRevision() + "].";

				LOG.debug(msg);

				instanceObj.setV6Status(ExpandTreeStatus.FAILED);
				instanceObj.setV6StatusMessage(msg);
			}

			// The child is checked whatever the instance result was, so a missing link does not
			// hide problems further down.
			check3DExperienceRecursive(connector, restConnector, instanceObj.getChildObject(), context, expandTree);
		}
		}
	
	}
	
	/**
	 * Sets XCI status and location for the product, then for each document its instance and
	 * object, then for each child instance before recursing. Locations form a path, for example
	 * "#/P1 A", then "#/P1 A/inst1" for an instance and "#/P1 A/inst1/P2 B" for its child.
	 */
	private void checkXciDatabaseRecursive(ExpandTreePdm.ExpandTreeProductObject expandTreeRevision, OperationContext context, String baseLocation, List<String> relatedObjects) throws PdmException {
		String location = null;
		location = checkObjectInfo(expandTreeRevision, context, baseLocation, relatedObjects);
		
		if (checkDocuments) {
			ExpandTreePdm.ExpandTreeDocumentInstObject[] documents = expandTreeRevision.getDocuments();
			if ((documents != null) && (documents.length > 0)) {
				// Every document and every child instance starts from the same parent location, so
				// siblings do not extend each other's paths.
				String locationNew = location;
				for (ExpandTreePdm.ExpandTreeDocumentInstObject docInst : documents) {
					// doc Inst
					String docLocation = checkInstanceInfo(expandTreeRevision, docInst, context, locationNew);
					
					// add all documents of above child object (no instance)
					String retDocLoc = checkObjectInfo(docInst.getDocument(), context, docLocation, relatedObjects);
					
					LOG.debug("handled document: " + retDocLoc);
				}
			}
		}
		
		// check all child instances
		ExpandTreePdm.ExpandTreeProductInstObject[] instances = expandTreeRevision.getChildren();
		if ((instances != null) && (instances.length > 0)) {
			String locationNew = location;
			for (ExpandTreePdm.ExpandTreeProductInstObject instanceObj : instances) {
				String instLocation = checkInstanceInfo(expandTreeRevision, instanceObj, context, locationNew);
				
				checkXciDatabaseRecursive(instanceObj.getChildObject(), context, instLocation, relatedObjects);
			}
		}
	}
    
	/**
	 * Looks up the product instance record by parent and child part numbers, revisions and
	 * instance name; an empty instance name is replaced by the instance thread uid, and that name
	 * is written back to the node. Returns the instance's location, which becomes the base for the
	 * child.
	 */
	private String checkInstanceInfo(ExpandTreePdm.ExpandTreeProductObject expandTreeRevision, ExpandTreePdm.ExpandTreeProductInstObject instanceObj,  OperationContext context, String baseLocation) throws PdmException {
        String parentPartNumber = expandTreeRevision.getRevision().getPartNumber();
		String parentRevision = expandTreeRevision.getRevision().getRevision();
		String partNumber = instanceObj.getChildObject().getRevision().getPartNumber();
		String revision = instanceObj.getChildObject().getRevision().getRevision();
		String instanceName = instanceObj.getInstanceName();
		
		if (StringUtil.isNullOrEmpty(instanceName)) {
			instanceName = instanceObj.getInstance().getInstanceThreadUid();
		}
		
		LOG.debug("checkInstanceInfo [" + parentPartNumber + "][" + parentRevision + "]"
				+ "[" + partNumber + "][" + revision + "][" + instanceName + "]");
		
		String location = baseLocation + "/" + instanceName;
		
		ProductInstance.ProductInstanceData info = null;
		
		String instanceObjectXId = context.getTransactionContext().getAdapter().getProductInstance().getV6ProductInstanceId(parentPartNumber, parentRevision, partNumber, revision, instanceName);
		if (!StringUtil.isNullOrEmpty(instanceObjectXId)) {
			// The record is fetched only when an instance id is known; the first element of the
			// result is taken as the record.
			info = context.getTransactionContext().getAdapter().getProductInstance().get(new String[] { instanceObjectXId })[0];
		}	
		
		if (info != null) {
			String msg = "Found [" + info.v6XID + "] in XCI DB for "
								+ "[" + parentPartNumber + "][" + parentRevision + "]" 
								+ "(" + instanceName + ")" 
								+ "[" + partNumber + "][" + revision + "].";
			
			LOG.debug(msg);

			instanceObj.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			instanceObj.setXciDbStatusMessage(msg);
			instanceObj.setDbData(info);
		} else {
			String msg = "Failed to find [" + parentPartNumber + "][" + parentRevision + "]" 
					+ "(" + instanceName + ")" 
					+ "[" + partNumber + "][" + revision + "] in the XCI DB.";			
			LOG.debug(msg);

			instanceObj.setXciDbStatus(ExpandTreeStatus.FAILED);
			instanceObj.setXciDbStatusMessage(msg);
			instanceObj.setDbData(null);
		}
		
		instanceObj.setLocation(location);
		instanceObj.setInstanceName(instanceName);
		
		return location;
	}
	
	/**
	 * Looks up the document instance record by the document uid and the parent revision uid; an
	 * empty instance name becomes "", giving a location such as "#/P1 A/" before the document name
	 * is appended.
	 */
	private String checkInstanceInfo(ExpandTreePdm.ExpandTreeProductObject expandTreeRevision, ExpandTreePdm.ExpandTreeDocumentInstObject docInst, OperationContext context, String baseLocation) throws PdmException {
        String parentPartNumber = expandTreeRevision.getRevision().getPartNumber();
		String parentRevision = expandTreeRevision.getRevision().getRevision();
		String origName = docInst.getDocumentObject().getDocument().getOrigName();

		String instanceName = docInst.getInstanceName();
		
		if (StringUtil.isNullOrEmpty(instanceName)) {
			instanceName = "";
		}

		LOG.debug("checkInstanceInfo [" + parentPartNumber + "][" + parentRevision + "]"
				+ "[" + origName + "][" + instanceName + "]");
		
		String location = baseLocation + "/" + instanceName;
		
		DocumentInstance.DocumentInstanceData info = null;
		
		String instanceObjectXId = context.getTransactionContext().getAdapter().getDocumentInstance().getV6DatasetInstanceId(docInst.getDocument().getDocument().getUid(), expandTreeRevision.getRevision().getUid());
		if (!StringUtil.isNullOrEmpty(instanceObjectXId)) {
			info = context.getTransactionContext().getAdapter().getDocumentInstance().get(new String[] { instanceObjectXId })[0];
		}	
		
		if (info != null) {
			String msg = "Found [" + info.v6XID + "] in XCI DB for "
								+ "[" + parentPartNumber + "][" + parentRevision + "]" 
								+ "(" + instanceName + ")" 
								+ "[" + origName + "].";
			
			LOG.debug(msg);

			docInst.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			docInst.setXciDbStatusMessage(msg);
			docInst.setDbData(info);
		} else {
			// Fallback when no instance record exists: a document record whose PDM revision OBID
			// equals the parent revision uid also counts as found, but no database data is stored
			// on the node.
			boolean found = false;
			String docObjectXId = context.getTransactionContext().getAdapter().getDocument().getV6DocumentXID(docInst.getDocument().getDocument().getUid());
			if (!StringUtil.isNullOrEmpty(docObjectXId)) {
				Document.DocumentData docInfo = context.getTransactionContext().getAdapter().getDocument().get(new String[] { docObjectXId })[0];
				if ((docInfo != null) && expandTreeRevision.getRevision().getUid().equals(docInfo.pdmRevisionOBID)) {
					String msg = "Found [" + parentPartNumber + "][" + parentRevision + "]" 
							+ "[" + origName + "] in the XCI DB.";			
					LOG.debug(msg);

					docInst.setXciDbStatus(ExpandTreeStatus.SUCCESS);
					docInst.setXciDbStatusMessage(msg);
					docInst.setDbData(null);
					
					found = true;
				}
			}
			
			if (!found) {
				String msg = "Failed to find [" + parentPartNumber + "][" + parentRevision + "]" 
						+ "(" + instanceName + ")" 
						+ "[" + origName + "] in the XCI DB.";			
				LOG.debug(msg);

				docInst.setXciDbStatus(ExpandTreeStatus.FAILED);
				docInst.setXciDbStatusMessage(msg);
				docInst.setDbData(null);
			}
		}
		
		docInst.setLocation(location);
		docInst.setInstanceName(instanceName);
		
		return location;
	}
	
	/**
	 * Looks up the product record by the revision uid and accepts only a single non-null result; a
	 * found record's v6XID is collected in relatedObjects and the record is stored on the node for
	 * the 3DX pass. The location is the base plus part number and revision, for example "#/P1 A".
	 */
	private String checkObjectInfo(ExpandTreePdm.ExpandTreeProductObject expandTreeRevision, OperationContext context, String baseLocation, List<String> relatedObjects) throws PdmException {
        String partNumber = expandTreeRevision.getRevision().getPartNumber();
		String revision = expandTreeRevision.getRevision().getRevision();
		
		LOG.debug("checkObjectInfo [{}][{}]", partNumber, revision);
		
		String location = baseLocation + "/" + partNumber + " " + revision;
		
		Product.ProductData[] info = context.getTransactionContext().getAdapter().getProduct().getByItemRevOBID(new String[] { expandTreeRevision.getRevision().getUid() });
		
		if ((info != null) &&
				(info.length == 1) &&
				(info[0] != null)) {
			
			relatedObjects.add(info[0].v6XID);
			
			String msg = "Found [" + info[0].v6XID + "] in XCI DB for "
								+ "[" + partNumber + "][" + revision + "].";
			
			LOG.debug(msg);

			expandTreeRevision.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			expandTreeRevision.setXciDbStatusMessage(msg);
			expandTreeRevision.setDbData(info[0]);
		} else {
			String msg = "Failed to find [" + partNumber + "][" + revision + "] in the XCI DB.";			
			LOG.debug(msg);

			expandTreeRevision.setXciDbStatus(ExpandTreeStatus.FAILED);
			expandTreeRevision.setXciDbStatusMessage(msg);
			expandTreeRevision.setDbData(null);
		}
		
		expandTreeRevision.setLocation(location);
		
		return location;
	}
	
	/**
	 * Looks up the document record through its v6 document id; a found record's v6XID is collected
	 * in relatedObjects and the record is stored on the node. The location is the base plus the
	 * document's original name.
	 */
	private String checkObjectInfo(ExpandTreePdm.ExpandTreeDocumentObject docObj, OperationContext context, String baseLocation, List<String> relatedObjects) throws PdmException {
        String docUid = docObj.getDocument().getUid();
		
		LOG.debug("checkObjectInfo [" + docUid + "]");
		
		String objectId = context.getTransactionContext().getAdapter().getDocument().getV6DocumentXID(docUid);
		
		Document.DocumentData info = null;
		
		if (!StringUtil.isNullOrEmpty(objectId)) {
			info = context.getTransactionContext().getAdapter().getDocument().get(new String[] { objectId })[0];
		}	
		
		String location = baseLocation + "/" + docObj.getDocument().getOrigName();
		
		if (info != null) {
			
			relatedObjects.add(info.v6XID);
			
			String msg = "Found [" + info.v6XID + "] in XCI DB for "
								+ "[" + docObj.getDocument().getOrigName() + "].";
			
			LOG.debug(msg);

			docObj.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			docObj.setXciDbStatusMessage(msg);
			docObj.setDbData(info);
		} else {
			String msg = "Failed to find [" + docObj.getDocument().getOrigName() + "] in the XCI DB.";			
			LOG.debug(msg);

			docObj.setXciDbStatus(ExpandTreeStatus.FAILED);
			docObj.setXciDbStatusMessage(msg);
			docObj.setDbData(null);
		}
		
		docObj.setLocation(location);
		
		return location;
	}
	
    /**
     * Builds the tree below expandTreeRevision depth first: with checkDocuments the revision's
     * documents become document instance nodes first, then every child instance gets a new product
     * node and an instance node, and the method recurses into that child.
     */
    private void buildExpandTreeRecursive(OperationContext context, 
    		ExpandTreePdm.ExpandTreeProductObject expandTreeRevision,
	    	final PdmPartRevision rootPartRevision, final PdmInstance[] instances,
	    	PdmObjectManager objectMgr, ExpandTreePdm expandTree) throws PdmException {
        Tasklogger.startFunction("StructureComparePdm.buildExpandTreeRecursive");
        
        try {
        	// add all documents of above child object (no instance)
        	if (checkDocuments) {
        		PdmDocument[] documents = expandTreeRevision.getRevision().getDocuments();
        		
        		if ((documents != null) && (documents.length > 0)) {
        			for(PdmDocument doc : documents) {
        				expandTreeRevision.addDocument(expandTree.newExpandTreeDocumentInstObject(expandTree.newExpandTreeDocumentObject(doc)));
        			}
        		}
        	}

        	if (instances != null) {
        		for(PdmInstance childInstance : instances) {
        			PdmPartRevision childRev = childInstance.getChild();
        			ExpandTreePdm.ExpandTreeProductObject expandTreeRevisionChild = expandTree.newExpandTreeProductObject(childRev);
        			ExpandTreePdm.ExpandTreeProductInstObject expandTreeInstanceObject = expandTree.newExpandTreeProductInstObject(childInstance, expandTreeRevisionChild);
					
        			// set instance name as string
        			String instName = childInstance.getInstanceName();
        			// Instances without a name get the thread uid, the same fallback
        			// checkInstanceInfo uses, so the locations and the names compared with 3DX
        			// relations agree.
        			if (StringUtil.isNullOrEmpty(instName)) {
        				instName = childInstance.getInstanceThreadUid();
        			}
        			expandTreeInstanceObject.setInstanceName(instName);
        			
        			expandTreeRevision.addChild(expandTreeInstanceObject);
        			
        			// A product node is requested for every occurrence, so a part used in several
        			// places is walked once per place.
        			buildExpandTreeRecursive(context, expandTreeRevisionChild, childRev, 
        					childRev.getChildInstances(), objectMgr, expandTree);
        		}
        	}
        } finally {
            Tasklogger.endFunction("StructureComparePdm.buildExpandTreeRecursive");
        }
    }
    
	/**
	 * Input for the service; the caller fills the public fields before construction, and revision
	 * must not be null. checkTdxData turns on the 3DX pass and checkDocuments adds document nodes
	 * to the tree, the checks and every output.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton{
		public String structureId;
		public String revisionRule;
		public String variantRule;
		public IPdmModelObject revision;
		public boolean checkTdxData;
		public boolean checkDocuments;
	}
	
	/**
	 * Status returned by the service; it adds a structure compare file that is exposed through the
	 * getter as an XML element.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		private File structureCompareFile;

		public ServiceStatus(Activity activity, String rootObject,
				OperationContext context, Report report) {
			super(activity, rootObject, context, report);
		}
		
	    @XmlElement
	    public File getStructureCompareFile() {
	        return structureCompareFile;
	    }
	    
	    public void setStructureFile(File aStructureCompareFile) {
	    	structureCompareFile = aStructureCompareFile;
	    }
		
	}
	
	/**
	 * Service-specific exception that passes its message and optional cause to XciException.
	 */
	private static class StructureComparePdmException extends XciException {

        public StructureComparePdmException(String s) {
            super(s);
        }

        public StructureComparePdmException(String s, Throwable throwable) {
            super(s, throwable);
        }
    }

}
