/*
 * Compares a product structure expanded through the 3DX connector with records in the XCI database
 * and, when asked, with the PDM system, then writes the outcome as a CSV file, a flat JSON tree
 * and report lines. doCompareStructure expands the structure once and mirrors it into an
 * ExpandTree3DX of product, instance and document nodes. It then walks that tree in order: the XCI
 * DB check, the optional PDM check, the report text, and finally the two files. Each pass stores
 * status, message and location fields on the same shared nodes. The DB pass runs first, and the
 * PDM pass reads product and document data from the nodes after it. Output goes into the store
 * folder for structureId, which createEmpty prepares at the start of each run.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.connector.Connector.CONN_TYPE;
import com.caltelix.xci.connector.GetStructureResult;
import com.caltelix.xci.connector.GetStructureResult.GSObject;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.customization.CustomPartNumberMapping;
import com.caltelix.xci.customization.CustomRevisionMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.db.xciDB1.table.Document.DocumentData;
import com.caltelix.xci.db.xciDB1.table.DocumentInstance.DocumentInstanceData;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.db.xciDB1.table.Product.ProductData;
import com.caltelix.xci.db.xciDB1.table.ProductInstance.ProductInstanceData;
import com.caltelix.xci.enovia.EnoviaGetStructure;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.service.ExpandTree3DX.ExpandTreeDocumentInstObject;
import com.caltelix.xci.service.ExpandTree3DX.ExpandTreeDocumentObject;
import com.caltelix.xci.service.ExpandTree3DX.ExpandTreeProductInstObject;
import com.caltelix.xci.service.ExpandTree3DX.ExpandTreeProductObject;
import com.caltelix.xci.service.ExpandTree3DX.ExpandTreeStatus;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Pdm;
import com.caltelix.xci.tdxws.TDXWsAdapter;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This Service compares a 3DX structure with data stored in the XCI DB and, optionally, in the PDM system.
 * 
 */
public class StructureCompare3DX implements XciService<String> {

	/**
	 * Names of the two result files placed in the store folder of structureId; FileOutputStream
	 * truncates any file left by an earlier run of the same structure.
	 */
	public static final String RESULT_FILENAME = "compare-result.csv";
	public static final String JSON_FILENAME = "compare-result.json";
	public static final String CSV_SEPERATOR = ",";
        /**
         * Mapping context name, read from the admin Enovia settings when the instance is created;
         * every getFamilyRevisionId call in the instance and document checks passes it.
         */
        String contextName = Settings.admin().getEnovia().getMappingContextName();
	
	private static final Logger LOG = LogManager.getLogger(StructureCompare3DX.class);
	
	/**
	 * Store rooted at the administration persistent directory; getInStoreFile(structureId) yields
	 * the folder that receives both result files.
	 */
	private final StructureStore store;

	private final ServiceStatus state;

	private final String structureId;

	/**
	 * When false, PDM statuses are neither computed nor counted: every OK/KO decision in the JSON,
	 * CSV and report treats the PDM side as passed.
	 */
	private final boolean checkPdmData;

	/**
	 * Gates the TDX connector setup, the expansion of representations and non-CAD documents, the
	 * document checks and every document row or element in the outputs.
	 */
	private final boolean checkDocuments;

	/**
	 * Root 3DX object whose id is expanded; the constructor rejects null.
	 */
	private final IEnoviaObject revision;

	/**
	 * Either the caller's report, so this run's lines join a larger report, or a new one owned by
	 * this service.
	 */
	private final Report report;
	
	/**
	 * Customization hook resolved once per service instance; getPdmPart uses it to turn a 3DX part
	 * type and id into the part number searched in the PDM.
	 */
	private final CustomPartNumberMapping partNumberMappingHandler = Customization.get()
			.getCustInstance(CustomPartNumberMapping.class);

	/**
	 * Label used in messages, the CSV header and report lines; the constructor replaces the
	 * default "PDM" for three known system types, and any other type keeps "PDM".
	 */
	private String systemLabel = "PDM";
	
	/**
	 * Constructor.
	 *
	 * @param parameters
	 *            the parameters (input data).
	 *
	 */
	public StructureCompare3DX(ServiceParameters parameters) {
		// The status is built first because the store path is read through the operation context
		// it holds.
		this.state = new ServiceStatus(Activity.STRUCTURE_COMPARE_3DX, parameters.structureId, parameters.parentOperationCtx, parameters.report);
		this.store = new StructureStore(state.getContext().getAdminSettings().getAdministration().getPersistentDir());

		this.revision = parameters.revision;
		this.structureId = parameters.structureId;
		this.checkPdmData = parameters.checkPdmData;
		this.checkDocuments = parameters.checkDocuments;

		// Checked after the fields are assigned, so a null revision fails with
		// IllegalArgumentException naming the activity before any connector is opened.
		if (this.revision == null) {
			throw new IllegalArgumentException("invalid input parameter for " + state.getContext().getActivity());
		}
		// Without a caller report, a fresh one labelled with the activity name is created, so the
		// report field is never null when lines are appended later.
		if (parameters.report != null) {
			this.report = parameters.report;
		} else {
			this.report = new Report(Activity.STRUCTURE_COMPARE_3DX + "", "");
		}
		
		// The PDM type is read once here; only the label depends on it, the compare logic itself
		// does not branch on the system type.
		ISystemImplementation.SystemType type = PdmSystem.getInstance().getType();
		if (type == ISystemImplementation.SystemType.TEAMCENTER){
			this.systemLabel = "Teamcenter";
		} else if (type == ISystemImplementation.SystemType.ARAS){
			this.systemLabel = "Aras";
		} else if (type == ISystemImplementation.SystemType.CIMDB){
			this.systemLabel = "CIMDB";
		}
	}

	@Override
	public ServiceStatus getStatus() {
		return state;
	}

	/**
	 * The main function for the Service. It will compare a 3DX structure with data stored in the XCI DB
	 * and, optionally, in the PDM system.
	 * 
	 * @return the service status with the operation state {@link ServiceStatus}.
	 */
	public ServiceStatus doCompareStructure() {
		final String functionName = "StructureCompare3DX.doCompareStructure";
		// Paired with endFunction in the finally block, so the task log closes the function on
		// success and on any Throwable.
		Tasklogger.startFunction(functionName);

		TDXWsConnector tdxConnector = null;
		boolean createdTDXConnector = false;
		// Both resources are closed when the try block ends, connector first and context second,
		// before the catch and finally blocks run.
		try (OperationContext context = state.getContext();
				I3DXConnector connector = Connector.get();) {
		
			// Non-CAD documents need a TDX web service connector: the main connector is reused
			// when it already is one, otherwise a separate REST connector is opened and flagged so
			// the finally block closes it.
			if (this.checkDocuments) {
				if (connector instanceof TDXWsConnector) {
					tdxConnector = ((TDXWsConnector) connector);
				} else {
					tdxConnector = (TDXWsConnector) Connector.get(CONN_TYPE.TDX_WS_REST);
					createdTDXConnector = true;
				}
			}
			context.setStatus(Status.RUNNING);;
			
			// Prepares the per-structure store folder before the expansion, so the CSV and JSON
			// writers later find their folder.
			store.createEmpty(this.structureId);
			
			// related objects
			List<String> relatedObjectIds = new ArrayList<String>();

			long startExpand = Calendar.getInstance().getTimeInMillis();
			// The whole structure is fetched in one call; its object map (getEoList) is the lookup
			// used for every node and instance built afterwards.
			GetStructureResult result = new EnoviaGetStructure(connector).getStructure(revision.getId(), -1, this.checkDocuments);
			
			long endExpand = Calendar.getInstance().getTimeInMillis();
			LOG.debug("Expand in millis "+(endExpand-startExpand));
			// Stays null unless the root has DB product data with a non-empty v6XID, in which case
			// it becomes the context's root object.
			String v6Xid = null;
			if (result != null){			
				if (result.getRootObject() != null){
					GetStructureResult.GSObject rootStructureObject = result.getRootObject();
					long startBuild = Calendar.getInstance().getTimeInMillis();
					// The root IEnoviaObject is looked up in the object map by the root's id and
					// wrapped as the tree's root product node.
					IEnoviaObject rootObject = result.getEoList().get(rootStructureObject.getId());
					ExpandTree3DX expandTree = new ExpandTree3DX(rootObject);
					ExpandTree3DX.ExpandTreeProductObject expandTreeRoot = expandTree.getRootObject();
					// The root needs its own info call because buildExpandTreeRecursive fills part
					// id, revision, type and display only for the nodes it creates.
					setObjectInfoFromPdm(connector, context, expandTreeRoot);
					buildExpandTreeRecursive(connector, tdxConnector, context, expandTreeRoot, rootStructureObject, expandTree, result);
					long endBuild = Calendar.getInstance().getTimeInMillis();
					LOG.debug("buildExpandTree in millis "+(endBuild-startBuild));
					long startCheckXci = Calendar.getInstance().getTimeInMillis();
					// "#" is the root location; locations grow as "#/P1 A/inst1/P2 B", and "#" is
					// also the parent marker of the root in the CSV and JSON.
					checkXciDatabaseRecursive(connector, expandTreeRoot, context, "#", relatedObjectIds);
					long endCheckXci = Calendar.getInstance().getTimeInMillis();
					LOG.debug("checkXciDatabase in millis "+(endCheckXci-startCheckXci));
					
					if (expandTreeRoot != null) {
						if (expandTreeRoot.getProductData() != null) {
							if (!StringUtil.isNullOrEmpty(expandTreeRoot.getProductData().v6XID)) {
								v6Xid = expandTreeRoot.getProductData().v6XID;
							}
						}
					}
					
					// The PDM pass uses the context's session and needs the DB pass to have run,
					// since it reads product and document data from the nodes.
					if (this.checkPdmData) {
						IPdmSession pdmSession = context.getPdmSession();
						long startCheckPdm = Calendar.getInstance().getTimeInMillis();
						checkPdmRecursive(pdmSession, expandTreeRoot, context, expandTree);
						long endCheckPdm = Calendar.getInstance().getTimeInMillis();
						LOG.debug("check"+systemLabel+" in millis "+(endCheckPdm-startCheckPdm));
					}

					// Summary lines come first; addResultToReportRecursive then appends per-node
					// lines starting at level 0.
					report.getMessages().add("");
					report.getMessages().add("compare with "+systemLabel+": " + Boolean.valueOf(checkPdmData).toString());
					report.getMessages().add("");
					report.getMessages().add("Compare result:"); 
					report.getMessages().add("number of compared objects: " + expandTree.getObjectCount());
					report.getMessages().add("number of compared instances: " + expandTree.getObjectInstanceCount());
					report.getMessages().add("");
					addResultToReportRecursive(expandTreeRoot, 0);
					
					// Either writer throws XciException on an I/O error; the catch below turns
					// that into a FAILED status even though all checks have run.
					writeResults(context, expandTree);
					writeAlternateJsonJsTree(context, expandTree);
					
				}
			}
			// The root object is registered only when the DB knew the root; related objects are
			// registered in every case, as an empty array when nothing was found.
			if (v6Xid != null) {
				state.getContext().setRootObject(v6Xid);
			}
			
			state.getContext().addRelatedObjects(relatedObjectIds.toArray(new String[relatedObjectIds.size()]));
			
			// The final status comes from context.hasWarnings(), not from the per-node OK/KO
			// results, so a run full of KO nodes can still end as SUCCESS.
			if (context.hasWarnings()) {
				state.setStatus(Status.WARNING);
			} else {
				state.setStatus(Status.SUCCESS);
			}
			state.setResult(context.getAggregatedOperationInformation());
			// Success here means the compare ran to the end; mismatches are reported in messages
			// and files, not through this flag.
			report.setSuccess(true);
		} catch (Throwable e) {
			ExceptionFormater.logException(LOG, "compare structure failed - " + e.getMessage(), e);
			state.setStatus(Status.FAILED, e);
		} finally {
			// Only a connector opened by this method is closed here; a reused main connector is
			// closed by the try-with-resources. Close failures are logged so endFunction still
			// runs.
			if (createdTDXConnector) {
				if (tdxConnector != null) {					
					try {
						tdxConnector.close();
					} catch (Exception e) {
						LOG.error("failed to close connector: " + e.getMessage(), e);
					}
				}
			}
		
			Tasklogger.endFunction(functionName);
		}

		return state;
	}

	/**
	 * Writes every node as one element of a flat JSON array, each holding id, parent id ("#" for
	 * the root), text, icon, status texts and an optional opened state, the flat id/parent layout
	 * a tree widget rebuilds.
	 */
	private void writeAlternateJsonJsTree(OperationContext context, ExpandTree3DX expandTree)
			throws XciException {
		File jsonFile = new File(this.store.getInStoreFile(this.structureId), JSON_FILENAME);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(jsonFile), "UTF-8");) {
			JSONArray root = new JSONArray();
			writeJsonRecursive(root, null, null, null, expandTree.getRootObject());
			// Indent factor 2 and start indent 0 give pretty-printed output.
			root.write(writer, 2, 0);
			LOG.info("json file written to '" + jsonFile.getAbsolutePath() + "'");
		} catch (IOException e) {
			String msg = "Failed to write json file to '" + jsonFile.getAbsolutePath() + "' " + e.getMessage();
			LOG.error(msg, e);
			throw new XciException(msg, e);
		}
	}

	/**
	 * Appends the element for object, then its documents and instance subtrees. Returns true when
	 * this node, its incoming instance or anything below is not fully OK; the caller uses that to
	 * mark its own element opened, so a problem deep down keeps every ancestor expanded.
	 */
	private boolean writeJsonRecursive(JSONArray root, JSONObject parent, ExpandTreeProductObject parentObject, ExpandTreeProductInstObject parentInstance, ExpandTreeProductObject object) {
		boolean retVal = false;
		if (object != null) {						
			JSONObject elem = new JSONObject();	
			elem.put("id", object.getObjectId());
			elem.put("parent", parentObject == null ? "#" : parentObject.getObjectId());
			elem.put("text", object.getDisplay());
			
			// A part is OK when its DB status is SUCCESS and, only if checkPdmData, its PDM status
			// too; for example DB SUCCESS with PDM FAILED and checkPdmData false counts as OK.
			boolean statesOkPart = object.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
				&& (!checkPdmData || object.getPdmStatus().equals(ExpandTreeStatus.SUCCESS));

			// The root has no incoming instance, so its instance side always counts as OK.
			boolean statesOkInst = parentInstance == null 
					|| (parentInstance.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
							&& (!checkPdmData || parentInstance.getPdmStatus().equals(ExpandTreeStatus.SUCCESS)));
			
			boolean statesOk = statesOkPart && statesOkInst;
			boolean full = statesOk;
			retVal = !full;
			if (!full){
				JSONObject state = new JSONObject();
				elem.put("state", state);
				state.put("opened", "true");				
			}
			
			// Icon choice: ok when part and instance are both OK, warn when only the instance
			// fails, ko whenever the part fails, whatever the instance state.
			if (full){
				elem.put("icon", "./images/status_ok.png");
			} else if (statesOkPart){
				elem.put("icon", "./images/status_warn.png");
			} else if (!statesOkPart){
				elem.put("icon", "./images/status_ko.png");
			} 
			
			String tmpXciDb = object.getXciDbStatusMessage();
			String tmpPdm = object.getPdmStatusMessage();
			String tmpTdStatusXciDb = parentInstance == null ? "" : parentInstance.getXciDbStatusMessage();
			String tmpTdStatusPdm = parentInstance == null ? "" : parentInstance.getPdmStatusMessage();			
			// Joins the DB message and, when checkPdmData, the PDM message with a space; nulls
			// become empty and trim drops the space left when one side is empty, for example
			// "Found [x] in XCI DB for [P1][A]." alone.
			String status = (tmpXciDb == null ? "" : tmpXciDb) + " " + (!checkPdmData ? "" : (tmpPdm == null ? "" : tmpPdm));
			String tdStatus = (tmpTdStatusXciDb == null ? "" : tmpTdStatusXciDb) + " " + (!checkPdmData ? "" : (tmpTdStatusPdm == null ? "" : tmpTdStatusPdm));
			
			elem.put("status", status.trim());
			elem.put("inststatus", tdStatus.trim());
			
			// Appending before recursing keeps each parent ahead of its children in the array,
			// with a product's document elements placed right after it and before its instance
			// subtrees.
			root.put(elem);
			
			// documents before instances 
			if (this.checkDocuments) {
				ExpandTreeDocumentInstObject docInstances[] = object.getDocuments();
				if (docInstances != null && docInstances.length > 0) {
					for (ExpandTreeDocumentInstObject docInstObject : docInstances) {
						boolean b = writeJsonDocument(root, elem, object, docInstObject, docInstObject.getDocument());
						// Runs only the first time a problem child is seen and only if the node
						// itself was OK; a node that already failed has its opened state set
						// above.
						if (b && !retVal){
							JSONObject state = new JSONObject();
							elem.put("state", state);
							state.put("opened", "true");				
							retVal = true;
						}
					}
				}
			}
			
			// instances
			ExpandTreeProductInstObject instances[] = object.getChildren();			
			if (instances != null && instances.length > 0){
				for (ExpandTreeProductInstObject instObject : instances){
					// The instance is passed down so the child element carries that instance's
					// status in "inststatus", while its "parent" field names the product object,
					// not the instance.
					boolean b = writeJsonRecursive(root, elem, object, instObject, instObject.getChildObject());
					if (b && !retVal){
						JSONObject state = new JSONObject();
						elem.put("state", state);
						state.put("opened", "true");				
						retVal = true;
					}					
				}
			}
		}
		return retVal;
	}

	/**
	 * Appends one element for a document, parented to the owning product, using the same OK rules
	 * as products but document icons; the document instance gets no element of its own, only its
	 * status in "inststatus". Returns true when the document or its instance is not fully OK,
	 * false for a null document.
	 */
	private boolean writeJsonDocument(JSONArray root, JSONObject elem, ExpandTreeProductObject object,
			ExpandTreeDocumentInstObject docInstObject, ExpandTreeDocumentObject docObject) {
		boolean retVal = false;
		if (docObject != null){
			JSONObject docElem = new JSONObject();	
			docElem.put("id", docObject.getObjectId());
			docElem.put("parent", object == null ? "#" : object.getObjectId());
			docElem.put("text", docObject.getDisplay());
			
			boolean docStatesOkPart = 
					docObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
					&& (!checkPdmData || docObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS));

			boolean docStatesOkInst = docInstObject == null 
					|| (docInstObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
							&& (!checkPdmData || docInstObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS)));
			
			boolean statesOk = docStatesOkPart && docStatesOkInst;
			boolean full = statesOk;
			retVal = !full;
			if (!full){
				JSONObject state = new JSONObject();
				docElem.put("state", state);
				state.put("opened", "true");
			}
			
			if (full){
				docElem.put("icon", "./images/status_doc_ok.png");
			} else if (docStatesOkPart){
				docElem.put("icon", "./images/status_doc_warn.png");
			} else if (!docStatesOkPart){
				docElem.put("icon", "./images/status_doc_ko.png");
			} 
			
			String tmpXciDb = docObject.getXciDbStatusMessage();
			String tmpTdV6 = docObject.getPdmStatusMessage();
			String tmpTdStatusXciDb = docInstObject == null ? "" : docInstObject.getXciDbStatusMessage();
			String tmpTdStatusV6 = docInstObject == null ? "" : docInstObject.getPdmStatusMessage();			
			String docStatus = (tmpXciDb == null ? "" : tmpXciDb) + " " + (!checkPdmData ? "" : (tmpTdV6 == null ? "" : tmpTdV6));
			String docTdStatus = (tmpTdStatusXciDb == null ? "" : tmpTdStatusXciDb) + " " + (!checkPdmData ? "" : (tmpTdStatusV6 == null ? "" : tmpTdStatusV6));
			
			docElem.put("status", docStatus.trim());
			docElem.put("inststatus", docTdStatus.trim());

			root.put(docElem);
		}
		return retVal;
	}	

	/**
	 * Writes a CSV whose first line is a "#"-prefixed header of 13 columns, followed by one quoted
	 * row per product and document in tree order; lines end with the platform line separator.
	 */
	private void writeResults(OperationContext context, ExpandTree3DX expandTree) throws XciException {
		String lineSeperator = System.getProperty("line.separator");
		File resultFile = new File(this.store.getInStoreFile(this.structureId), RESULT_FILENAME);
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(resultFile), "UTF-8");) {
			// Column order here must stay in step with the 13 writes per row in
			// writeResultRecursive.
			writer.write("# ID, parentID, partId, revisionId, display, location, status, status txt XCI DB, status txt "+systemLabel+", instanceName, instance status, instance status txt XCI DB, instance status txt "+systemLabel+lineSeperator);
			writeResultRecursive(null, null, expandTree.getRootObject(), writer, lineSeperator);
			writer.flush();
			LOG.info("result file written to '" + resultFile.getAbsolutePath() + "'");
		} catch (IOException e) {
			String msg = "Failed to write result file to '" + resultFile.getAbsolutePath() + "' " + e.getMessage();
			LOG.error(msg, e);
			throw new XciException(msg, e);
		}
	}

	/**
	 * Writes rows pre-order: the product, then its document rows, then each instance subtree. The
	 * instance columns describe the instance leading from the parent to this product, so the root
	 * row leaves them empty and shows "#" as parent.
	 */
	private void writeResultRecursive(ExpandTreeProductObject parentProductObject,
			ExpandTreeProductInstObject parentProductInstObject, ExpandTreeProductObject productObject, Writer writer, String lineSeperator) throws IOException {
		if (productObject != null) {
			writer.write("\"" + productObject.getObjectId()+"\",");
			writer.write("\"" + (parentProductObject == null ? "#" : parentProductObject.getObjectId())+"\",");
			writer.write("\"" + productObject.getPartId()+"\",");
			writer.write("\"" + productObject.getRevisionId()+"\",");
			writer.write("\"" + productObject.getDisplay()+"\",");
			writer.write("\"" + productObject.getLocation()+"\",");
			// "OK" only when the DB status is SUCCESS and, if checkPdmData, the PDM status too;
			// otherwise "KO".
			writer.write("\"" + (productObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
					&& (!checkPdmData || productObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS)) ? "OK" : "KO")+"\",");
			writer.write("\"" + (productObject.getXciDbStatusMessage() == null ? "" : productObject.getXciDbStatusMessage())+"\",");
			writer.write("\"" + (productObject.getPdmStatusMessage() == null ? "" : productObject.getPdmStatusMessage())+"\",");
			writer.write("\"" + (parentProductInstObject != null ? parentProductInstObject.getInstanceName() : "") + "\",");
			writer.write("\"" + (parentProductInstObject != null ? (parentProductInstObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
					&& (!checkPdmData || parentProductInstObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS)) ? "OK" : "KO") : "") + "\",");
			writer.write("\"" + (parentProductInstObject != null ? (parentProductInstObject.getXciDbStatusMessage() == null ? "" : parentProductInstObject.getXciDbStatusMessage()) : "") + "\",");
			writer.write("\"" + (parentProductInstObject != null ? (parentProductInstObject.getPdmStatusMessage() == null ? "" : parentProductInstObject.getPdmStatusMessage()) : "") + "\""+lineSeperator);
		
			// documents
			if (this.checkDocuments) {
				ExpandTreeDocumentInstObject docInstances[] = productObject.getDocuments();
				if (docInstances != null && docInstances.length > 0) {
					for (ExpandTreeDocumentInstObject docInstObject : docInstances) {
						// Document rows reuse the product layout: the partId column holds the
						// document name, the revisionId column is left empty and the parent is the
						// owning product.
						writer.write("\"" + docInstObject.getDocument().getObjectId()+"\",");
						writer.write("\"" + (productObject == null ? "#" : productObject.getObjectId())+"\",");
						writer.write("\"" + docInstObject.getDocument().getDocumentName()+"\",");
						writer.write("\""+""+"\",");
						writer.write("\"" + docInstObject.getDocument().getDisplay()+"\",");
						writer.write("\"" + docInstObject.getDocument().getLocation()+"\",");
						writer.write("\"" + (docInstObject.getDocument().getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
								&& (!checkPdmData || docInstObject.getDocument().getPdmStatus().equals(ExpandTreeStatus.SUCCESS)) ? "OK" : "KO")+"\",");
						writer.write("\"" + (docInstObject.getDocument().getXciDbStatusMessage() == null ? "" : docInstObject.getDocument().getXciDbStatusMessage())+"\",");
						writer.write("\"" + (docInstObject.getDocument().getPdmStatusMessage() == null ? "" : docInstObject.getDocument().getPdmStatusMessage())+"\",");
						writer.write("\"" + (docInstObject != null ? docInstObject.getInstanceName() : "") + "\",");
						writer.write("\"" + (docInstObject != null ? (docInstObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
								&& (!checkPdmData || docInstObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS)) ? "OK" : "KO") : "") + "\",");
						writer.write("\"" + (docInstObject != null ? (docInstObject.getXciDbStatusMessage() == null ? "" : docInstObject.getXciDbStatusMessage()) : "") + "\",");
						writer.write("\"" + (docInstObject != null ? (docInstObject.getPdmStatusMessage() == null ? "" : docInstObject.getPdmStatusMessage()) : "") + "\""+lineSeperator);
					}
				}
			}
			
			// instances
			ExpandTreeProductInstObject instances[] = productObject.getChildren();			
			if (instances != null && instances.length > 0){
				for (ExpandTreeProductInstObject instObject : instances){
					writeResultRecursive(productObject, instObject, instObject.getChildObject(), writer, lineSeperator);
				}
			}				
		}
	}

	/**
	 * Appends report lines depth-first. A failing node adds its location, its DB message and, when
	 * checkPdmData, its PDM message; a passing one adds "level - display: OK". For a passing root,
	 * then "0 - Instances:", then "1 - inst1: OK" and the child's lines at level 1.
	 */
	private void addResultToReportRecursive(ExpandTreeProductObject productObject, int level) {
		if (productObject != null) {
			// product
			if (!productObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
					|| (checkPdmData && !productObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS))) {
				report.getMessages().add(productObject.getLocation());
				report.getMessages().add(productObject.getXciDbStatusMessage());
				if (this.checkPdmData) {
					report.getMessages().add(productObject.getPdmStatusMessage());
				}
			} else {
				report.getMessages().add(level+" - "+productObject.getDisplay()+": OK");
			}
			
			// documents
			if (this.checkDocuments) {
				ExpandTreeDocumentInstObject docInstances[] = productObject.getDocuments();
				if (docInstances != null && docInstances.length > 0) {
					report.getMessages().add(level + " - Documents:");
					for (ExpandTreeDocumentInstObject docInstObject : docInstances) {
						// Each document entry is judged twice, once for the link (the document
						// instance) and once for the document object, and each adds its own lines.
						if (!docInstObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
								|| (checkPdmData && !docInstObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS))) {
				            report.getMessages().add(docInstObject.getLocation());
				            report.getMessages().add(docInstObject.getXciDbStatusMessage());
				            if (this.checkPdmData){
				            	report.getMessages().add(docInstObject.getPdmStatusMessage());
				            }
						} else {
							report.getMessages().add(level + " -> " + docInstObject.getInstanceName() + ": OK");
						}
				        if (!docInstObject.getDocument().getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
				                || (checkPdmData && !docInstObject.getDocument().getPdmStatus().equals(ExpandTreeStatus.SUCCESS))) {
				            report.getMessages().add(docInstObject.getDocument().getLocation());
				            report.getMessages().add(docInstObject.getDocument().getXciDbStatusMessage());
				            if (this.checkPdmData){
				            	report.getMessages().add(docInstObject.getDocument().getPdmStatusMessage());
				            }
				        } else {
				            report.getMessages().add(level + " - " + docInstObject.getDocument().getDisplay() + ": OK");
				        }
					}
				}
			}
				
			
			ExpandTreeProductInstObject instances[] = productObject.getChildren();			
			if (instances != null && instances.length > 0){
				report.getMessages().add(level+" - Instances:");
				for (ExpandTreeProductInstObject instObject : instances){					
					if (!instObject.getXciDbStatus().equals(ExpandTreeStatus.SUCCESS)
							|| (checkPdmData && !instObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS))){
						report.getMessages().add(instObject.getLocation());
						report.getMessages().add(instObject.getXciDbStatusMessage());
						if (this.checkPdmData){
							report.getMessages().add(instObject.getPdmStatusMessage());
						}
					} else {
						// The instance line uses level+1 because it introduces the child, whose
						// own lines are written at that level by the recursive call below.
						report.getMessages().add((level+1)+" - "+instObject.getInstanceName()+": OK");
					}
					addResultToReportRecursive(instObject.getChildObject(), level + 1);
				}
			}
		}
	}
	
	/**
	 * Fills a product node from its 3DX revision alone: name becomes the part id, major revision
	 * the revision id, type the part type, and the display text comes from the VPM reference
	 * pattern with tokens replaced by the revision's attributes.
	 */
	private void setObjectInfoFromPdm(I3DXConnector connector, OperationContext context, ExpandTreeProductObject expandTreeProductObject) throws PdmException{
    IEnoviaObject revision = expandTreeProductObject.getEnoRevision();
    expandTreeProductObject.setPartId(revision.getName());
    expandTreeProductObject.setRevisionId(revision.getMajorRevision());
    expandTreeProductObject.setPartType(revision.getType());
	String pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();        	
	expandTreeProductObject.setDisplay(new TokenReplacer().replaceTokens(pattern, revision.getAttributes()));		
	}

	/**
	 * Fills a document node the same way; the display pattern switches to the document pattern
	 * when the type is a subtype of the configured document object type, and a failed type check
	 * is logged and keeps the reference pattern.
	 */
	private void setDocumentObjectInfoFromPdm(I3DXConnector connector, OperationContext context, ExpandTreeDocumentObject expandTreeDocumentObject) throws PdmException {
		IEnoviaObject revision = expandTreeDocumentObject.getEnoRevision();
		expandTreeDocumentObject.setDocumentName(revision.getName());
		expandTreeDocumentObject.setRevisionId(revision.getMajorRevision());
		expandTreeDocumentObject.setDocumentType(revision.getType());
		String pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
		try {
			if (connector.isSubType(revision.getType(), Connector.getDefaults().getDocumentObjectType())){
				pattern = Settings.admin().getEnovia().getDocumentDisplayPattern();
			}
		} catch (EnoviaException ex){
			LOG.error("Error while getting document diplay pattern: " + ex.getMessage());
		}
		expandTreeDocumentObject.setDisplay(new TokenReplacer().replaceTokens(pattern, revision.getAttributes()));		
	}

	/**
	 * Sets the PDM status of a product node, then of its documents and document links, and then
	 * through checkPdmInstances of its instances and child subtrees. A part already resolved
	 * elsewhere in the tree is reused from the tree's cache before any PDM lookup.
	 */
	private void checkPdmRecursive(IPdmSession session, ExpandTreeProductObject productObject, OperationContext context, ExpandTree3DX expandTree) throws EnoviaException, PdmException {
		String partId = productObject.getPartId();
		String revisionId = productObject.getRevisionId();
		LOG.debug("checkPdmRecursive [" + partId + "][" + revisionId + "]");
		Product.ProductData productData = productObject.getProductData();
		IPdmModelObject pdmObject = expandTree.getPdmObject(productObject);
		// With XCI DB product data the PDM revision is searched by its stored PDM part and
		// revision ids; without it, getPdmPart resolves it through the part-number and revision
		// mappings.
		if (productData != null){
			if (pdmObject == null) {
				pdmObject = PdmSystem.getInstance().findPartRevisionById(session, productData.pdmPartID, productData.pdmRevisionID);
			}
			if (pdmObject != null){
				String msg = "Found [" + productData.pdmPartID + "][" + productData.pdmRevisionID + "] in "+systemLabel+" for [" + partId + "][" + revisionId + "].";
				LOG.debug(msg);
				productObject.setPdmStatus(ExpandTreeStatus.SUCCESS);
				productObject.setPdmStatusMessage(msg);
				productObject.setPdmObject(pdmObject);
				expandTree.storePdmObjInCache(productObject);
			} else {
				String msg = "Failed to find [" + productData.v6ExternalID + "][" + productData.v6RevisionName + "] in "+systemLabel+" for [" + partId + "][" + revisionId + "].";
				LOG.debug(msg);
				productObject.setPdmStatus(ExpandTreeStatus.FAILED);
				productObject.setPdmStatusMessage(msg);
				productObject.setPdmObject(pdmObject);
			}
		} else {
			// On this route any exception is logged and swallowed, leaving the node's PDM status
			// unchanged and pdmObject null, so checkPdmInstances then finds no PDM structure for
			// its instances.
			try {
				if (pdmObject == null){
					pdmObject = getPdmPart(context, session, productObject);
				}
				if (pdmObject != null){
					String msg = "Found 3DX Object ["+PdmSystem.getInstance().getPartIdValue(session, pdmObject)+"]["+PdmSystem.getInstance().getRevisionIdValue(session, pdmObject)+"] in "+systemLabel+" for [" + partId + "][" + revisionId + "].";
					LOG.debug(msg);
					productObject.setPdmStatus(ExpandTreeStatus.SUCCESS);
					productObject.setPdmStatusMessage(msg);
					productObject.setPdmObject(pdmObject);
					expandTree.storePdmObjInCache(productObject);
				} else {
					String msg = "Failed to find 3DX Object for "+systemLabel+" info [" + partId + "][" + revisionId + "].";
					LOG.debug(msg);
					productObject.setPdmStatus(ExpandTreeStatus.FAILED);
					productObject.setPdmStatusMessage(msg);
				}
			} catch (Exception e){
				LOG.error("Failed to get info in "+systemLabel+": " + e.getMessage());
			}
		}
		
		// Documents are checked in two loops: the first resolves each document through the PDM
		// OBID kept in its DB record, the second checks that each resolved document is linked to
		// the part in the PDM.
		if (this.checkDocuments) {
			boolean documentFound = false;
			ExpandTreeDocumentInstObject docInstObjects[] = productObject.getDocuments();
			if (docInstObjects != null && docInstObjects.length > 0) {
				// check document objects
				for (ExpandTreeDocumentInstObject docInstObject : docInstObjects) {
					try {
						ExpandTreeDocumentObject docObject = docInstObject.getDocumentObject();
	                    IPdmModelObject docPdmObject = null;
	                    DocumentData docData = docObject.getDocumentData();
						// Without DB document data there is no OBID, so the document is marked
						// FAILED in the branch below.
						if ((docData != null)) {							
							docPdmObject = session.getModelObjectProxy(docData.pdmDocumentOBID);
		               }
						if (docPdmObject != null){
							String msg = "Found Pdm Object ["+PdmSystem.getInstance().getObjectStringValue(session, docPdmObject)+"] in PDM for [" + docObject.getDocumentName() + "].";
							LOG.debug(msg);
							docObject.setPdmStatus(ExpandTreeStatus.SUCCESS);
							docObject.setPdmStatusMessage(msg);
							docObject.setPdmModelObject(docPdmObject);
							expandTree.storePdmObjInCache(docObject);
							documentFound = true;
						} else {
		                   String msg = "Failed to find 3DX Object in PDM for PDM info [" + docObject.getDocumentName() + "].";
		                   LOG.debug(msg);
		                   docObject.setPdmStatus(ExpandTreeStatus.FAILED);
		                   docObject.setPdmStatusMessage(msg);
		                   docObject.setPdmModelObject(null);
						}
					} catch (Exception e){
						LOG.atError().withThrowable(e).log("Failed to get info in PDM: {}", e.getMessage());
					}
				}
				IPdmModelObject[] docRelations = null;
				// Relations are expanded only when the part was found and at least one document
				// resolved; [0] is the related object list of the single part passed in.
				if (productObject.getPdmObject() != null && documentFound){
					List<String> docRelationsList = new ArrayList<String>();					
					// Missing PDM settings or relation config yield an empty relation name array
					// for expandRelation.
					if (context.getGeneralSettings().getPdm() == null || context.getGeneralSettings().getPdm().getDocumentRelations() == null){
						docRelationsList = new ArrayList<String>();
					} else {
						docRelationsList = context.getGeneralSettings().getPdm().getDocumentRelations().getRelation();
					}
					docRelations = PdmSystem.getInstance().expandRelation(session, new IPdmModelObject[] {productObject.getPdmObject()}, docRelationsList.toArray(new String[0]), new String[0])[0];
				}
				// check document relation
				for (ExpandTreeDocumentInstObject docInstObject : docInstObjects) {
					try {
						ExpandTreeDocumentObject docObject = docInstObject.getDocumentObject();
						if (docRelations != null && docObject.getPdmModelObject() != null && docRelations.length > 0){
							IPdmModelObject docPdmModelObject = docObject.getPdmModelObject();
							for (int i = 0; i < docRelations.length; i++){
								if (docPdmModelObject.equals(docRelations[i])){
									String msg = "Found 3DX relation for [" + productObject.getPartId() + "][" + productObject.getRevisionId() + "][" + docObject.getDocumentName()+ "].";
									LOG.debug(msg);
									docInstObject.setPdmStatus(ExpandTreeStatus.SUCCESS);
									docInstObject.setPdmStatusMessage(msg);				
									break;
								}
							}
						}					
					} catch (Exception e){
						LOG.error("Failed to get info in V6: " + e.getMessage());
					}
					// Any document link not marked SUCCESS by the scan, including one whose check
					// threw or whose relations were never expanded, ends as FAILED.
					if (!docInstObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS)){
						String msg = "Failed to find 3DX relation for [" + productObject.getPartId() + "][" + productObject.getRevisionId() + "][" + docInstObject.getDocumentObject().getDocumentName() + "].";
						LOG.debug(msg);
						docInstObject.setPdmStatus(ExpandTreeStatus.FAILED);
						docInstObject.setPdmStatusMessage(msg);				
					}
				}
			}
		}
		
		// The local pdmObject may be null; then no PDM expansion happens, every instance is marked
		// FAILED, and the children are still checked.
		checkPdmInstances(context, session, pdmObject, productObject, expandTree);
		
	}

	/**
	 * Remaps the part id by type through the part-number customization, finds the part, then lets
	 * the revision customization pick the PDM revision id from a product spec holding the 3DX
	 * revision index and the part's type. Returns the revision found by both ids, or null when the
	 * part is missing.
	 */
	private IPdmModelObject getPdmPart(OperationContext context,
			IPdmSession session, ExpandTreeProductObject productObject)
			throws PdmException, EnoviaException {
		String remappedId = partNumberMappingHandler.getPartNumberForPDM(productObject.getPartType(),
				productObject.getPartId(), null);
		IPdmModelObject pdmObject = PdmSystem.getInstance().findPartById(session, remappedId);
		if (pdmObject != null){
			CustomRevisionMapping revMapping = context.getCustomization().getCustInstance(CustomRevisionMapping.class);
			 com.caltelix.xci.xpdmxml.Product specProduct = XpdmXml.newXpdmXml().newProduct();
			 specProduct.setRevisionIndex(productObject.getEnoRevision().getRevisionIndex());
				
			String remappedRevId = revMapping.getRevisionID(session, specProduct, pdmObject, pdmObject.getType());
			return PdmSystem.getInstance().findPartRevisionById(session, remappedId, remappedRevId);
		} else {
			return null;
		}
	}
	
	/**
	 * Expands the PDM part one level and, for each 3DX instance, looks for an expansion entry with
	 * the same instance name and whose parentRevision has the child's expected PDM part and
	 * revision ids; the first match marks the instance SUCCESS. Then it recurses into each child.
	 */
	private void checkPdmInstances(OperationContext context, IPdmSession session, IPdmModelObject pdmObject, ExpandTreeProductObject productObject, ExpandTree3DX expandTree) throws EnoviaException, PdmException{
		ExpandTreeProductInstObject instances[] = productObject.getChildren();
		if (instances != null && instances.length > 0){
			ExpandOutput[] expandLevelResult = null;
			if (pdmObject != null){
				// The chunk size falls back to the PDM default when admin PDM settings are absent;
				// the revision rule stays null when general PDM settings are absent.
				int expandChunkSize = (Settings.admin().getPdm() != null) ? Settings.admin().getPdm().getExpandChunkSize() : Pdm.DEFAULT_EXPANDCHUNKSIZE;
				String revisionRuleUid = null;
				if (context.getGeneralSettings().getPdm() != null){
					revisionRuleUid = context.getGeneralSettings().getPdm().getStructureCompare3DXRevRuleUid();
				}
				expandLevelResult = PdmSystem.getInstance().expandLevel(session, pdmObject, revisionRuleUid, null, null, 1, expandChunkSize);
			}
			for (ExpandTreeProductInstObject instObject : instances){
				if (expandLevelResult != null){
					for (ExpandOutput eo : expandLevelResult){
						if (eo != null && eo.parentInstance != null && eo.parentRevision != null){
							String pdmInstanceName = PdmSystem.getInstance().getInstanceNames(session, new IPdmModelObject[] {eo.parentInstance})[0];
							// An entry without an instance name is compared by its instance thread
							// UID instead, which a 3DX instance name will match only if it holds
							// that UID.
							if (StringUtil.isNullOrEmpty(pdmInstanceName)){
								pdmInstanceName = eo.parentInstanceThread.getUid();
							}
							String pdmPartId = PdmSystem.getInstance().getPartIdValue(session, eo.parentRevision);
							String pdmRevisionId = PdmSystem.getInstance().getRevisionIdValue(session, eo.parentRevision);
							
							String childPdmPartId = null;
							String childPdmRevisionId = null;
							// The child's expected PDM ids come from its DB product data when
							// present, otherwise from getPdmPart; when neither gives ids, no entry
							// can match and the instance fails.
							if (instObject.getChildObject().getProductData() != null){
								childPdmPartId = instObject.getChildObject().getProductData().pdmPartID;
								childPdmRevisionId = instObject.getChildObject().getProductData().pdmRevisionID;
							} else {
								IPdmModelObject pdmObjectChild = getPdmPart(context, session, instObject.getChildObject());
								if (pdmObjectChild != null){
									childPdmPartId = PdmSystem.getInstance().getPartIdValue(session, pdmObjectChild);
									childPdmRevisionId = PdmSystem.getInstance().getRevisionIdValue(session, pdmObjectChild);
								}
							}
							
							if (pdmInstanceName != null && pdmInstanceName.equals(instObject.getInstanceName()) && 
									pdmPartId != null && pdmPartId.equals(childPdmPartId) &&
									pdmRevisionId != null && pdmRevisionId.equals(childPdmRevisionId)
									){
								String msg = "Found "+systemLabel+" relation for [" + productObject.getPartId() + "][" + productObject.getRevisionId() + "](" + instObject.getInstanceName() + ")[" + instObject.getChildObject().getPartId() + "][" + instObject.getChildObject().getRevisionId() + "].";
								LOG.debug(msg);
								instObject.setPdmStatus(ExpandTreeStatus.SUCCESS);
								instObject.setPdmStatusMessage(msg);				
								break;
							}
						}
					}
				}
				if (!instObject.getPdmStatus().equals(ExpandTreeStatus.SUCCESS)){
					String msg = "Failed to find "+systemLabel+" relation for [" + productObject.getPartId() + "][" + productObject.getRevisionId() + "](" + instObject.getInstanceName() + ")[" + instObject.getChildObject().getPartId() + "][" + instObject.getChildObject().getRevisionId() + "].";
					LOG.debug(msg);
					instObject.setPdmStatus(ExpandTreeStatus.FAILED);
					instObject.setPdmStatusMessage(msg);				
				}
				// Runs for every child whatever its instance result, so the whole tree below is
				// always checked.
				checkPdmRecursive(session, instObject.getChildObject(), context, expandTree);
			}
		}
	}
	
	/**
	 * Checks the product first so its location becomes the base for its document and instance
	 * locations; for example root P1 rev A gives "#/P1 A", instance inst1 gives "#/P1 A/inst1",
	 * and child P2 B gives "#/P1 A/inst1/P2 B".
	 */
	private void checkXciDatabaseRecursive(I3DXConnector connector, ExpandTreeProductObject productObject, OperationContext context, String currentLocation, List<String> relatedObjectIds) throws PdmException{
		currentLocation = checkObjectInfo(productObject, context, currentLocation, relatedObjectIds);
		if (this.checkDocuments) {
			ExpandTreeDocumentInstObject docInstances[] = productObject.getDocuments();
			if (docInstances != null && docInstances.length > 0) {
				String docLocation = currentLocation;
				for (ExpandTreeDocumentInstObject docInstObject : docInstances) {
					String docInstLocation = checkInstanceInfo(connector, productObject, docInstObject, context, docLocation);
					String docStr = checkObjectInfo(connector, docInstObject.getDocument(), context, docInstLocation, relatedObjectIds);
					LOG.debug("handled document: " + docStr);
				}
			}
		}
		ExpandTreeProductInstObject instances[] = productObject.getChildren();
		if (instances != null && instances.length > 0){
			String parentLocation = currentLocation;
			for (ExpandTreeProductInstObject instObject : instances){
				String nextLocation = checkInstanceInfo(connector, productObject, instObject, context, parentLocation);
				checkXciDatabaseRecursive(connector, instObject.getChildObject(), context, nextLocation, relatedObjectIds);
			}
		}
	}

	/**
	 * Looks up the XCI DB id of a product instance. The direct lookup by parent and child part and
	 * revision ids plus instance name comes first; only when it is empty does the family fallback
	 * run, which needs both products' ids and records, trying the child order first and then the
	 * instance name.
	 */
	private String getInstanceXid(OperationContext context, String parentPartId, String parentRevisionId, String childPartId, String childRevisionId, String instanceName, String childOrder) {
		LOG.debug("getInstanceXid: [" + parentPartId + "][" + parentRevisionId + "][" + instanceName + "][" + childOrder + "][" + childPartId + "][" + childRevisionId + "]");
		String v6InstXid = context.getTransactionContext().getAdapter().getProductInstance().getV6ProductInstanceId(parentPartId, parentRevisionId, childPartId, childRevisionId, instanceName);
		LOG.debug("v6InstXid [" + v6InstXid + "]");
		if (StringUtil.isNullOrEmpty(v6InstXid)){
			String parentV6Xid = context.getTransactionContext().getAdapter().getProduct().getExistingV6XidForV6Info(parentPartId, parentRevisionId);
			String childV6Xid = context.getTransactionContext().getAdapter().getProduct().getExistingV6XidForV6Info(childPartId, childRevisionId);
			LOG.debug("parentV6Xid [" + parentV6Xid + "]");
			LOG.debug("childV6Xid [" + childV6Xid + "]");
			if (!StringUtil.isNullOrEmpty(parentV6Xid) && !StringUtil.isNullOrEmpty(childV6Xid)){
				// The two records come back in request order, so index 0 is the parent and index 1
				// the child.
				ProductData pdList[] = context.getTransactionContext().getAdapter().getProduct().get(new String[]{parentV6Xid, childV6Xid});
				if (pdList[0] != null && pdList[1] != null){
					if (!StringUtil.isNullOrEmpty(childOrder)){
						v6InstXid = context.getTransactionContext().getAdapter().getProductInstance().getExistingV6ExternalIDForFamilyInstInfoChildOrder(pdList[0].v6FamilyXID, "" + pdList[0].v6FamilyIndex, childOrder, pdList[1].v6FamilyXID, "" + pdList[1].v6FamilyIndex);
						LOG.debug("v6InstXid for order number [" + v6InstXid + "]");
					}
					// The name lookup runs only when the result is still null, so an empty string
					// from the order lookup ends the search.
					if (v6InstXid == null){
						v6InstXid = context.getTransactionContext().getAdapter().getProductInstance().getExistingV6ExternalIDForFamilyInstInfoNoChildOrder(pdList[0].v6FamilyXID, ""+pdList[0].v6FamilyIndex, instanceName, pdList[1].v6FamilyXID, ""+pdList[1].v6FamilyIndex);
						LOG.debug("v6InstXid for instance name [" + v6InstXid + "]");
					}
				}
			}			
		}
		LOG.debug("returning v6InstXid [" + v6InstXid + "]");
		return v6InstXid;
	}
	
	/**
	 * Sets the XCI DB status and location of a product instance and returns that location,
	 * currentLocation plus "/" plus the instance name. The family sub-revisions, falling back to
	 * the 3DX names when the connector does not implement the lookup, only feed the debug log
	 * here.
	 */
	private String checkInstanceInfo(I3DXConnector connector, ExpandTreeProductObject parentProductObject, ExpandTreeProductInstObject productInstanceObject, OperationContext context, String currentLocation) throws PdmException{
		String parentRevisionIndex = parentProductObject.getEnoRevision().getRevisionIndex();
		String instanceName = productInstanceObject.getInstanceName();
		String childOrder = productInstanceObject.getChildOrder();
		String childRevisionIndex = productInstanceObject.getChildObject().getEnoRevision().getRevisionIndex();
		
		String parentFamilySubRevision = null;
		try {
			parentFamilySubRevision = connector.getFamilyRevisionId(parentProductObject.getEnoRevision().getVersionId(), this.contextName);
		} catch (NotImplementedException e) {
			parentFamilySubRevision = parentProductObject.getEnoRevision().getName();
		}
		String childFamilySubRevision = null;
		try {			
			childFamilySubRevision = connector.getFamilyRevisionId(productInstanceObject.getChildObject().getEnoRevision().getVersionId(), this.contextName);
		} catch (NotImplementedException e) {
			childFamilySubRevision = productInstanceObject.getChildObject().getEnoRevision().getName();
		}
		LOG.debug("checkInstanceInfo ["+parentFamilySubRevision+"]["+parentRevisionIndex+"]("+instanceName+")["+childFamilySubRevision+"]["+childRevisionIndex+"]");
		
		String location = currentLocation + "/" + instanceName;		
		
		ProductInstanceData productInstanceData = null;

		String v6InstXid = getInstanceXid(context, parentProductObject.getPartId(), parentProductObject.getRevisionId(), productInstanceObject.getChildObject().getPartId(), productInstanceObject.getChildObject().getRevisionId(), instanceName, childOrder);

		// A DB record is loaded only when an id was found; otherwise the instance is marked FAILED
		// with no DB data.
		if (!StringUtil.isNullOrEmpty(v6InstXid)){
			productInstanceData = context.getTransactionContext().getAdapter().getProductInstance().get(new String[]{v6InstXid})[0];
		}
		if (productInstanceData != null){
			String msg = "Found ["+productInstanceData.v6XID+"] in XCI DB for [" + parentProductObject.getPartId() + "][" + parentProductObject.getRevisionId() + "](" + instanceName + ")[" + productInstanceObject.getChildObject().getPartId() + "][" + productInstanceObject.getChildObject().getRevisionId() + "].";
			LOG.debug(msg);
			productInstanceObject.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			productInstanceObject.setXciDbStatusMessage(msg);
			productInstanceObject.setDbData(productInstanceData);
		} else {
			String msg = "Failed to find [" + parentProductObject.getPartId() + "][" + parentProductObject.getRevisionId() + "](" + instanceName + ")[" + productInstanceObject.getChildObject().getPartId() + "][" + productInstanceObject.getChildObject().getRevisionId() + "] in the XCI DB.";
			LOG.debug(msg);
			productInstanceObject.setXciDbStatus(ExpandTreeStatus.FAILED);
			productInstanceObject.setXciDbStatusMessage(msg);
			productInstanceObject.setDbData(null);
		}
		productInstanceObject.setLocation(location);
		productInstanceObject.setInstanceName(instanceName);
		productInstanceObject.setChildOrder(childOrder);
		return location;
	}
        
        /**
         * Sets the XCI DB status of the link between a product and a document and returns its
         * location. A null or empty instance name becomes "", so the location ends with a bare
         * "/".
         */
        private String checkInstanceInfo(I3DXConnector connector,ExpandTreeProductObject parentProductObject, ExpandTreeDocumentInstObject documentInstanceObject, OperationContext context, String currentLocation) throws PdmException {
		String parentRevisionIndex = parentProductObject.getEnoRevision().getRevisionIndex();
		String parentFamilySubRevision = null;
                try {
                    parentFamilySubRevision = connector.getFamilyRevisionId(parentProductObject.getEnoRevision().getVersionId(), this.contextName);
                } catch (NotImplementedException e) {
                    parentFamilySubRevision = parentProductObject.getEnoRevision().getName();
                }
                
                String documentRevisionIndex = documentInstanceObject.getDocument().getEnoRevision().getRevisionIndex();
		String documentFamilySubRevision = null;
                try {
                    documentFamilySubRevision = connector.getFamilyRevisionId(documentInstanceObject.getDocument().getEnoRevision().getVersionId(), this.contextName);
                } catch (NotImplementedException e) {
                    documentFamilySubRevision = documentInstanceObject.getDocument().getEnoRevision().getName();
                }
               
		String documentName = documentInstanceObject.getDocumentObject().getDocumentName();
		String revisionId = documentInstanceObject.getDocumentObject().getRevisionId();
		String instanceName = documentInstanceObject.getInstanceName();
		if (StringUtil.isNullOrEmpty(instanceName)){
			instanceName = "";
		}
		LOG.debug("checkInstanceInfo ["+parentFamilySubRevision+"]["+parentRevisionIndex+"]("+instanceName+")["+documentFamilySubRevision+"]["+documentRevisionIndex+"]");		
		
		String location = currentLocation + "/" + instanceName;
		
		DocumentInstanceData documentInstanceData = null;

		// The first lookup keys on the parent's family sub-revision and revision index plus the
		// document name and revision id.
		String v6DocInstXid = context.getTransactionContext().getAdapter().getDocumentInstance().getExistingV6ExternalIDForFamilyInstInfo(parentFamilySubRevision, parentRevisionIndex, documentName, revisionId); 

		if (!StringUtil.isNullOrEmpty(v6DocInstXid)){
			documentInstanceData = context.getTransactionContext().getAdapter().getDocumentInstance().get(new String[]{v6DocInstXid})[0];
		}
		
		if (documentInstanceData != null){
			String msg = "Found ["+documentInstanceData.v6XID+"] in XCI DB for [" + parentProductObject.getDisplay() + "]("+instanceName+")[" + documentInstanceObject.getDocumentObject().getDisplay() + "].";
			LOG.debug(msg);
			documentInstanceObject.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			documentInstanceObject.setXciDbStatusMessage(msg);
			documentInstanceObject.setDbData(documentInstanceData);
		} else {
			// fall back: check document and part
			String v6DocXid = context.getTransactionContext().getAdapter().getDocument().getExistingV6ExternalIDForFamilyInfo(documentFamilySubRevision, documentRevisionIndex);
			boolean found = false;
			if (!StringUtil.isNullOrEmpty(v6DocXid)){
				DocumentData documentData = context.getTransactionContext().getAdapter().getDocument().get(new String[]{v6DocXid})[0];
				if (documentData != null && parentProductObject.getProductData() != null &&
						parentProductObject.getProductData().pdmRevisionOBID.equals(documentData.pdmRevisionOBID)){
					String msg = "Found ["+parentProductObject.getDisplay()+"][" + documentName + "] in the XCI DB.";
					LOG.debug(msg);
					documentInstanceObject.setXciDbStatus(ExpandTreeStatus.SUCCESS);
					documentInstanceObject.setXciDbStatusMessage(msg);
					documentInstanceObject.setDbData(null);	
					found = true;
				}
			}		
			
			if (!found){
				String msg = "Failed to find [" + parentProductObject.getDisplay() + "]("+instanceName+")[" + documentInstanceObject.getDocumentObject().getDisplay() + "] in the XCI DB.";
				LOG.debug(msg);
				documentInstanceObject.setXciDbStatus(ExpandTreeStatus.FAILED);
				documentInstanceObject.setXciDbStatusMessage(msg);
				documentInstanceObject.setDbData(null);			
			}
		}
		documentInstanceObject.setLocation(location);
		documentInstanceObject.setInstanceName(instanceName);
		return location;
	}

	/**
	 * Sets a product's XCI DB status and location ("currentLocation/partId revisionId") and
	 * returns the location. It counts as found only when the lookup yields exactly one record,
	 * whose v6XID is then added to relatedObjectIds.
	 */
	private String checkObjectInfo(ExpandTreeProductObject productObject, OperationContext context, String currentLocation, List<String> relatedObjectIds) throws PdmException {
		String partId = productObject.getPartId();
		String revisionId = productObject.getRevisionId();
		LOG.debug("checkObjectInfo [" + partId + "][" + revisionId + "]");

		String location = currentLocation + "/" + partId+ " " + revisionId;
		
		ProductData productData[] = null;
		
		String v6Xid = context.getTransactionContext().getAdapter().getProduct().getExistingV6XidForV6Info(partId, revisionId);
		if (!StringUtil.isNullOrEmpty(v6Xid)){
			productData = context.getTransactionContext().getAdapter().getProduct().get(new String[]{v6Xid});
		} 
		
		if (productData != null && productData.length == 1){
			relatedObjectIds.add(productData[0].v6XID);
			String msg = "Found ["+productData[0].v6XID+"] in XCI DB for [" + partId + "][" + revisionId + "].";
			LOG.debug(msg);
			productObject.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			productObject.setXciDbStatusMessage(msg);
			productObject.setDbData(productData[0]);
		} else {
			String msg = "Failed to find [" + partId + "][" + revisionId + "] in the XCI DB.";
			LOG.debug(msg);
			productObject.setXciDbStatus(ExpandTreeStatus.FAILED);
			productObject.setXciDbStatusMessage(msg);
			productObject.setDbData(null);			
		}
		productObject.setLocation(location);
		return location;
	}

	/**
	 * Sets a document's XCI DB status from a lookup by family sub-revision and revision index,
	 * falling back to the 3DX name when the connector does not implement the family lookup; the
	 * location appends the document display text, and a found record's v6XID joins
	 * relatedObjectIds.
	 */
	private String checkObjectInfo(I3DXConnector connector, ExpandTreeDocumentObject documentObject, OperationContext context, String currentLocation, List<String> relatedObjectIds) throws PdmException {	
		String revisionIndex = documentObject.getEnoRevision().getRevisionIndex();
		String familySubRevision = null;
                try {
                    familySubRevision = connector.getFamilyRevisionId(documentObject.getEnoRevision().getVersionId(), this.contextName);
                } catch (NotImplementedException e) {
                    familySubRevision = documentObject.getEnoRevision().getName();
                }
		LOG.debug("checkObjectInfo ["+familySubRevision+"]["+revisionIndex+"]");		
		
		String v6DocXid = context.getTransactionContext().getAdapter().getDocument().getExistingV6ExternalIDForFamilyInfo(familySubRevision, revisionIndex);		
		
		DocumentData documentData = null;
		
		if (!StringUtil.isNullOrEmpty(v6DocXid)){
			documentData = context.getTransactionContext().getAdapter().getDocument().get(new String[]{v6DocXid})[0];
		} 
		
		String location = currentLocation + "/" + documentObject.getDisplay();
		
		if (documentData != null){
			relatedObjectIds.add(documentData.v6XID);
			String msg = "Found ["+documentData.v6XID+"] in XCI DB for [" + documentObject.getDisplay() + "].";
			LOG.debug(msg);
			documentObject.setXciDbStatus(ExpandTreeStatus.SUCCESS);
			documentObject.setXciDbStatusMessage(msg);
			documentObject.setDbData(documentData);
		} else {
			String msg = "Failed to find [" + documentObject.getDisplay() + "] in the XCI DB.";
			LOG.debug(msg);
			documentObject.setXciDbStatus(ExpandTreeStatus.FAILED);
			documentObject.setXciDbStatusMessage(msg);
			documentObject.setDbData(null);			
		}
		documentObject.setLocation(location);	
		return location;
	}

	/**
	 * Mirrors the fetched structure depth-first into the expand tree: for each product it adds
	 * document nodes when checkDocuments is set, then one instance and one product node per
	 * non-null child, looked up in the object map by instance id and object id, and recurses.
	 */
	private void buildExpandTreeRecursive(final I3DXConnector connector, TDXWsConnector tdxConnector, OperationContext context, final ExpandTreeProductObject parentProductObject, GSObject parentStructureObject, final ExpandTree3DX expandTree, GetStructureResult result) throws PdmException{
	    Tasklogger.startFunction("StructureComparePdm.buildExpandTreeRecursive");
	    try {
	    	if (this.checkDocuments) {
	    		GSObject representations[] = parentStructureObject.getRepresentations();
	    		// Each representation becomes a document node wrapped in its own document instance
	    		// under the current product.
	    		if (representations != null && representations.length > 0){
	    			for (GSObject representation : representations) {
	    				ExpandTreeDocumentObject documentObject = expandTree.newExpandTreeDocumentObject(result.getEoList().get(representation.getId()));
	    				setDocumentObjectInfoFromPdm(connector, context, documentObject);
	    				ExpandTreeDocumentInstObject expandTreeDocumentInstance = expandTree.newExpandTreeDocumentInstObject(documentObject);
	    				parentProductObject.addDocument(expandTreeDocumentInstance);
	    			}
	    		}
	    		
	    		// Non-CAD documents come from the TDX service by the product's physical id and are
	    		// fetched again by id through the main connector; any failure is logged and the
	    		// compare continues without them.
	    		if (tdxConnector != null){
	    			try {
	    				IEnoviaObject[] attachedNonCADDocuments = TDXWsAdapter.getAttachedNonCADDocuments(tdxConnector, parentProductObject.getEnoRevision().getPhysicalId());
	    				if (attachedNonCADDocuments != null && attachedNonCADDocuments.length > 0){
	    					for (int i = 0; i < attachedNonCADDocuments.length; i++){
	    						ExpandTreeDocumentObject documentObject = expandTree.newExpandTreeDocumentObject(connector.getBusinessObject(attachedNonCADDocuments[i].getId()));
	    						setDocumentObjectInfoFromPdm(connector, context, documentObject);
	    						ExpandTreeDocumentInstObject expandTreeDocumentInstance = expandTree.newExpandTreeDocumentInstObject(documentObject);
	    						parentProductObject.addDocument(expandTreeDocumentInstance);
	    					}
	    				}
	    			} catch (Exception e) {
	    				LOG.error("Failed to expand non cad documents: " + e.getMessage(), e);
	    			}
	    		} else {
	    			LOG.debug("no TDXWsConnector configured, cannot expand non CAD documents.");
	    		}
	    	}
	    	    	
	    	GSObject[] children = parentStructureObject.getChildren();
	    	// The return still runs the finally block, so endFunction is logged for leaf products
	    	// too.
	    	if (children == null){
	            return;
	        }
	        for (GSObject gsChild : children) {
	        	if (gsChild == null){
	        		continue;
	        	}
	        	ExpandTreeProductObject childObj = expandTree.newExpandTreeProductObject(result.getEoList().get(gsChild.getId()));
	        	setObjectInfoFromPdm(connector, context, childObj);
	        	IEnoviaObject instance = result.getEoList().get(gsChild.getInstId());
	        	ExpandTreeProductInstObject childInstObj = expandTree.newExpandTreeProductInstObject(instance, childObj);
	        	// Instance name and tree order come from the relation object; the DB pass later
	        	// uses them for the instance lookup and the location path.
	        	String instName = instance.getRelationName();
                String instOrd  = instance.getRelationTreeOrder();
	            childInstObj.setInstanceName(instName);
	            childInstObj.setChildOrder(instOrd);
	            parentProductObject.addChild(childInstObj);
	            buildExpandTreeRecursive(connector, tdxConnector, context, childObj, gsChild, expandTree, result);
	        }
	    } finally {
	    	Tasklogger.endFunction("StructureComparePdm.buildExpandTreeRecursive");
	    }
	}

	/** Service parameter (input parameters). */
	public static class ServiceParameters extends XciServiceParamsSkeleton {
		/**
		 * structureId names the store folder and the status system id; revision is the required
		 * root object; the two flags are copied into the service.
		 */
		public String structureId;
		public IEnoviaObject revision;
		public boolean checkPdmData;
		public boolean checkDocuments;
	}

	/** Service state (status, warnings, errors, result (Persistent)). */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
		
		/**
		 * Exposed as an XML element through getStructureCompareFile.
		 */
		private File structureCompareFile;

		public ServiceStatus(Activity activity, String systemId, OperationContext context, Report report) {
			super(activity, systemId, context, report);
		}

		@XmlElement
		public File getStructureCompareFile() {
			return this.structureCompareFile;
		}

		public void setStructureFile(File structureFile) {
			this.structureCompareFile = structureFile;
		}
	}

	/**
	 * Service-specific XciException with message-only and message-with-cause forms.
	 */
	private static class StructureCompare3DXException extends XciException {
		public StructureCompare3DXException(String message) {
			super(message);
		}

		public StructureCompare3DXException(String message, Throwable t) {
			super(message, t);
		}
	}
		
}
