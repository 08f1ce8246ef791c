/*
 * Serves a browser page for inspecting objects from the connected PDM system, plus the AJAX back
 * end that page calls. A plain request renders an HTML shell whose embedded settings and dialog
 * markup depend on feature flags. An AJAX request is routed by its "action" parameter, either to a
 * read helper that returns JSON or plain text, or to a branch that queues a background job through
 * JobUtil and answers with getJsonResult(msg, res). Every helper and job branch borrows the shared
 * service session from PdmServiceSessionManager and releases it in a finally block. The sendTo3DX
 * branch also borrows the service transaction context from DBServiceConnection.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.metaupdate.MetaUpdatePropertyReader;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.pdmconfiguration.SendConfigurationUtil;
import com.caltelix.xci.revise3dx.Revise3DXUtil;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.handler.SendStructureFilterToV6Thread;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The servlet keeps no per-request fields, so concurrent requests share only the static logger and
 * the inherited state used below, such as systemType.
 */
public class PdmInfoServlet extends XCIServlet {

	private static final long serialVersionUID = 3993968129309252778L;

	private static final Logger LOG = LogManager.getLogger(PdmInfoServlet.class);
	
	/**
	 * POST is routed through doGet, so both verbs read the same parameters and reach the same
	 * actions.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Form posts and query strings are therefore interchangeable for every action below.
		this.doGet(request, response);
	}
	
	@Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
		// The same task name is passed to Tasklogger.endFunction in the outer finally, so each
		// startFunction call is paired with an end call even when the request throws.
		String taskName = "PdmInfoServlet.doGet";
		Tasklogger.startFunction(taskName);
		LOG.debug("running PdmInfoServlet");
		
		try {
			String user = getSessionUser(request);
			// The header value decides the response kind: requests carrying it get JSON or text
			// from the action switch, and all others get the full HTML page or a login redirect.
			boolean isAjaxRequest = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
			String uid = getParameter(request, "id");
			String action = getParameter(request, "action");
			LOG.debug("uid [" + uid + "]");
			LOG.debug("action [" + action + "]");

			if (isAjaxRequest) {
				// An AJAX call without a logged-in user gets a bare 500 with no body, while the
				// page path further down redirects to the login page instead.
				if (StringUtil.isNullOrEmpty(user)) {
					response.setStatus(500);
					return;
				}
				
				String sessionId = request.getSession().getId();
				response.setCharacterEncoding("UTF-8");
			    PrintWriter writer = response.getWriter();

			    // A null action is mapped to "" because switching on a null String throws a
			    // NullPointerException; "" matches no case and ends in the default 400.
			    switch (action != null ? action : "") {
			    	case "expand":
					    response.setContentType("application/json");
					    // Writing the body before setting the status works here because the writer
					    // is buffered, and the status can still change until the response is
					    // committed.
					    writer.write(getJsonChildObjectForUid(uid, sessionId));
					    response.setStatus(200);
			    		break;
			    		
			    	case "get":
					    response.setContentType("application/json");
					    writer.write(getJsonObjectForUid(uid, sessionId));
					    response.setStatus(200);
			    		break;
			    		
			    	case "attributes":
					    response.setContentType("application/json");
					    writer.write(getJsonAttributesForUid(uid, sessionId));
					    response.setStatus(200);
			    		break;
			    		
			    	// The only action that answers with text/plain, returning the bare rule name,
			    	// which is "" if the lookup failed.
			    	case "getDefaultRevRule":
					    response.setContentType("text/plain");
					    writer.write(getDefaultRevRule(sessionId));
					    response.setStatus(200);
			    		break;
			    		
			    	case "getRevRules":
					    response.setContentType("application/json");
					    writer.write(getJsonRevRules(sessionId));
					    response.setStatus(200);
			    		break;

			    	case "getVariants":
					    response.setContentType("application/json");
					    writer.write(getJsonVariantRulesForUid(uid, sessionId));
					    response.setStatus(200);
			    		break;
			    		
			    	// Validates the request, then either starts a structure-filter thread directly
			    	// or queues one parallel or one single transfer job, and reports the outcome
			    	// as a JSON message.
			    	case "sendTo3DX":
			    		try {
					    	// These defaults are overwritten on each path below before
					    	// getJsonResult builds the response body.
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("sendTo3DX " + uid + " | " + sessionId );

					    	IPdmSession pdmSession = null;
			    			try {
			    				// The transaction context is taken before the uid check and
			    				// released unconditionally in the finally block, so the
			    				// acquire/release pair holds even when the uid is empty.
			    				TransactionContext tc = DBServiceConnection.getInstance().getServiceTransactionContext();
								
			        			// An empty or null uid skips the session entirely and answers 400
			        			// with "parameter uid not set".
			        			if (!StringUtil.isNullOrEmpty(uid)) {
			        				pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
			        				IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
			        				// Only revision objects can be transferred; any other kind of
			        				// object ends in the 400 branch further down.
			        				if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {
			        					String objName = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

			        					// The job map carries the expand level, rule choices and
			        					// flags derived from the request, including EXPAND_LEVEL
			        					// and TRANSFER_SUBSTRUCTURES_PARALLEL, which are read
			        					// next.
			        					Map<String, String> jobParaMap = buildParameterFromReq(pdmSession, request, uid, sessionId);

			        					// The expand level is checked here before any job is
			        					// stored. For example, "3" parses to 3, "-1" means all
			        					// levels, and "-2" or "abc" raises
			        					// IllegalArgumentException, which the catch below turns
			        					// into a 400 carrying that message.
			        					String expandLevel = jobParaMap.get("EXPAND_LEVEL");
			        					int expandLevelValue = -1;
			        					try {
				        					// If the map has no EXPAND_LEVEL entry, parseInt(null)
				        					// also throws NumberFormatException and takes the "not
				        					// a number" path.
				        					expandLevelValue = Integer.parseInt(expandLevel);
				        					if (expandLevelValue < -1) {
												throw new IllegalArgumentException("Specified expand level [" + expandLevel + "] is invalid. Must be -1 for all levels, 0 for no levels or a positive integer.");
				        					}
			        					}
			        					catch (NumberFormatException e) {
											throw new IllegalArgumentException("Specified expand level [" + expandLevel + "] is not a number. Must be -1 for all levels, 0 for no levels or a positive integer.", e);
			        					}
			        					
			        					// The filter-only decision comes from the raw request
			        					// parameters rather than from the job map.
			        					String structureFilterOnly = getParameter(request, "structure_filter_only");
			        					String structureName = getParameter(request, "structure_name");
			    			        	// parseBoolean yields false for a null or non-"true"
			    			        	// value, so parallel transfer is opt-in.
			    			        	boolean allowParallelTransfer = Boolean.parseBoolean(jobParaMap.get("TRANSFER_SUBSTRUCTURES_PARALLEL"));
			        					// Filter-only mode skips job queuing entirely and needs
			        					// both a structure name and an existing product row for
			        					// the uid.
			        					if (structureFilterOnly != null && structureFilterOnly.equalsIgnoreCase("true")) {
				    		        		if (structureName != null && structureName.trim().length() > 0) {
				    			        		//check if object exists (required for structure filter)
				    		        			Product.ProductData[] products = tc.getAdapter().getProduct().getByItemRevOBID(new String[] {uid});
				    	        				if (products != null && products[0] != null) {
					    		        			// The id is a local timestamp in the form
					    		        			// yyyy-MM-dd_HH-mm-ss_ followed by the hash code of
					    		        			// a new Object, which varies ids created within the
					    		        			// same second.
					    		        			String tdbJobId = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_", Locale.US).format(new Date()) + new Object().hashCode();
						    			            // The thread runs detached and is not joined, so the
						    			            // 200 reply only confirms that the transfer started,
						    			            // not that it finished.
						    			            SendStructureFilterToV6Thread runnable = new SendStructureFilterToV6Thread(structureName.trim(), jobParaMap, tdbJobId);
						    			            runnable.start(); 
		    				            			msg = "Structure filter [" + structureName + "] transfer started succesfully for " + objName + ".";
		    				            			res = "OK";
		    				        				response.setStatus(200);
				    			            	}
				    			            	else {
		    				            			msg = "Structure filter [" + structureName + "] not exported, because object [" + uid + "] does not exist in 3DEXPERIENCE";
		    				            			res = "Error";
		    				        				response.setStatus(400);
				    			            	}
				    		        		}
				    		        		else {
			    				            	msg = "Structure filter not exported, because required parameter 'Structure Name' is empty";
			    				            	res = "Error";
				    			        		response.setStatus(400);
			    		        			}
			        					}
			        					else {
											// Parallel job creation needs both the flag and a
											// positive level: level 2 with the flag set goes here,
											// while level -1 or 0 with the flag set falls through
											// to the single-job path.
											if (allowParallelTransfer && expandLevelValue > 0) {
												//try to create multiple jobs
						        				List<String> errors = new ArrayList<String>();
							        			// On failure the job id comes back empty and JobUtil
							        			// fills the errors list, which becomes part of the
							        			// message.
							        			String jobId = JobUtil.storeJobParallelTransferPDMTo3DX(jobParaMap, objName, objName, user, errors);
							        			if( !StringUtil.isNullOrEmpty(jobId) ) {
									            	//succesfully queued job
							            			msg = "Transfer of " + objName + " started succesfully with id [" + jobId + "].";
							            			res = "OK";
							        				response.setStatus(200);
							        			}
								            	else {
								            		//job could not be queued -> error
								            		msg = "Transfer of " + objName + " could not be started!";
								            		// Each error is appended after a space, for example
								            		// "...could not be started! e1 e2".
								            		for(String str : errors) {
								            			msg = msg + " " + str;
								            		}
					            					res = "Error";
						        					response.setStatus(400);
								            	}
											}
											else {
												// With parallel requested and level 0 (expand_depth
												// "none"), the level is rewritten to "-1", so the
												// single job expands every level instead of none.
												if (allowParallelTransfer && expandLevelValue == 0) {
													jobParaMap.put("EXPAND_LEVEL", "-1");
												}
												
												//store single job for processing
						        				List<String> errors = new ArrayList<String>();
							        			// The single-job path takes every remaining case,
							        			// including levels -1 and 0 and any request without
							        			// the parallel flag.
							        			String jobId = JobUtil.storeJobPDMTo3DX(jobParaMap, objName, objName, user, errors);
							        			if( !StringUtil.isNullOrEmpty(jobId) ) {
									            	//succesfully queued job
							            			msg = "Transfer of " + objName + " started succesfully with id [" + jobId + "].";
							            			res = "OK";
							        				response.setStatus(200);
							        			}
								            	else {
								            		//job could not be queued -> error
								            		msg = "Transfer of " + objName + " could not be started!";
								            		for(String str : errors) {
								            			msg = msg + " " + str;
								            		}
					            					res = "Error";
						        					response.setStatus(400);
								            	}
											}
			    		        		}
			        				}
		        					else {
		            					msg = "uid " + uid + " does not represents an Revision";
		            					res = "Error";
			        					response.setStatus(400);
		        					}
			            		}
		    					else {
		        					msg = "parameter uid not set";
		        					res = "Error";
				        			response.setStatus(400);
		    					}
		
			    			}
			    			catch (Exception e) {
			        			LOG.error("sendTo3DX failed! " + e.getMessage(), e);
			        			msg = "sendTo3DX failed for " + uid + ": " + e.getMessage();
			        			res = "Error";
			        			response.setStatus(400);
		        			}
			    			finally
					    	{
				    			// Releasing the session has its own try block, so a failing
				    			// release is only logged and cannot stop the transaction-context
				    			// release that follows.
				    			try {
				        			if (pdmSession != null) {
				            			PdmServiceSessionManager.getInstance().releaseServiceSession();
				            			pdmSession = null;
				        			}
				    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
				    			
							    // Runs on every path, matching the unconditional acquire at the
							    // top of the branch.
							    DBServiceConnection.getInstance().releaseServiceTransactionContext();
					    	}
						    
						    // The content type is set after the status but before writing, so the
						    // JSON body goes out with the status chosen on whichever path ran.
						    response.setContentType("application/json");
						    writer.write(this.getJsonResult(msg, res));
			    		}
			    		finally {
			    			LOG.debug("sendTo3DX " + uid + " | " + sessionId + " finished");
			    		}
			    		break;
			    		
			    	// Queues a folder transfer job whose options are collected from the request
			    	// into infoMap.
			    	case "sendFolderTo3DX":
			    		try {
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("sendFolderTo3DX " + uid + " | " + sessionId );

					    	IPdmSession pdmSession = null;
			    			try {
			        			// This branch performs no emptiness check on the uid; whatever the
			        			// proxy lookup or type test does with it decides the outcome, and
			        			// an exception ends in the 400 catch.
			        			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
				        		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
				        		// A non-folder object leaves msg and res at "unknown" and sets no
				        		// status here, so the reply carries res "unknown".
				        		if( PdmSystem.getInstance().isFolderType(pdmSession, obj) ) {
				        			
				        			// FORCE, REMOVE_EXISTING_NOT_PROVIDED and SEND_CONFIGURATION
				        			// are added only when non-empty, while FOLDER_ONLY is always
				        			// added, as null when the parameter is absent, which HashMap
				        			// accepts.
				        			Map<String, String> infoMap = new HashMap<String, String>();

				        			// force
				        			String force = getParameter(request, "force");
				        			if (!StringUtil.isNullOrEmpty(force)) {
				        				infoMap.put("FORCE", force);
				        			}

				        			// remove_existing_not_provided
				        			String removeNonExistingParts = getParameter(request, "remove_existing_not_provided");
				        			if (!StringUtil.isNullOrEmpty(removeNonExistingParts)) {
				        				infoMap.put("REMOVE_EXISTING_NOT_PROVIDED", removeNonExistingParts);
				        			}

				        			String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

				        			// use_rev_rule
				        			String use_rev_rule = getParameter(request, "use_rev_rule");
				        			LOG.debug("use_rev_rule [" + use_rev_rule + "]");
				        			// The rule keys are added only when use_rev_rule equals "true"
				        			// ignoring case, and then both are put even if their
				        			// parameters are missing, as null values.
				        			if(use_rev_rule != null && "true".equalsIgnoreCase(use_rev_rule))
				        			{
				        				// rev_rule_uid
				        				String rev_rule_uid = getParameter(request, "rev_rule_uid");
				        				LOG.debug("rev_rule_uid [" + rev_rule_uid + "]");
				        				infoMap.put("REVISION_RULE_UID", rev_rule_uid);
				
				        				// rev_rule
				        				String rev_rule = getParameter(request, "rev_rule");
				        				LOG.debug("rev_rule [" + rev_rule + "]");
				        				infoMap.put("REVISION_RULE", rev_rule);
				        			}
				        			
				        			// folder_only
	    							String folder_only = getParameter(request, "folder_only");
	    							LOG.debug("folder_only [" + folder_only + "]");
	    							infoMap.put("FOLDER_ONLY", folder_only);

	    							// send_configuration
	    							String sendConfiguration = getParameter(request, "send_configuration");
	    							LOG.debug("send_configuration [" + sendConfiguration + "]");
	    							if (!StringUtil.isNullOrEmpty(sendConfiguration)) {
	    								infoMap.put("SEND_CONFIGURATION", sendConfiguration);
	    							}

									String type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
									String name = PdmSystem.getInstance().getObjectNameValue(pdmSession, obj);
									
			        				List<String> errors = new ArrayList<String>();
				        			// The fourth argument is passed as "" and the display string
				        			// objStr fills both following text arguments.
				        			String jobId = JobUtil.storeJobFolderPDMTo3DX(uid, type, name, "", objStr, objStr, user, errors, infoMap);
				        			if( !StringUtil.isNullOrEmpty(jobId) ) {
						            	//succesfully queued job
				            			msg = "Transfer of " + objStr + " started succesfully with id [" + jobId + "].";
				            			res = "OK";
				        				response.setStatus(200);
				        			}
					            	else {
					            		//job could not be queued -> error
					            		msg = "storeJobFolderPDMTo3DX failed for " + uid + ":";
					            		for(String str : errors) {
					            			msg = msg + " " + str;
					            		}
				            			res = "Error";
					            		// A job that could not be queued answers 202 here with res
					            		// "Error", whereas sendTo3DX uses 400 for the same case.
					            		response.setStatus(202);
					            	}
				        		}
			            	}
			    			catch (Exception e) {
			        			LOG.error("sendFolderTo3DX failed! " + e.getMessage(), e);
			        			msg = "sendFolderTo3DX failed for " + uid + ": " + e.getMessage();
			        			res = "Error";
			        			response.setStatus(400);
		        			}
			    			finally
					    	{
				    			try {
				        			if (pdmSession != null) {
				            			PdmServiceSessionManager.getInstance().releaseServiceSession();
				            			pdmSession = null;
				        			}
				    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
					    	}
						    
			    			LOG.debug("sendFolderTo3DX " + uid + " | " + sessionId + " finished");
						    response.setContentType("application/json");
						    writer.write(getJsonResult(msg, res));
			    		}
			    		finally {
			    			LOG.debug("sendTo3DX " + uid + " | " + sessionId + " finished");
			    		}
					    
			    		break;
			    		
			    	// Returns the PDM/3DX attribute comparison that the update dialog edits; see
			    	// getJsonMetaUpdateInfoForUid.
			    	case "getMetaUpdateInfo":
					    response.setContentType("application/json");
					    writer.write(getJsonMetaUpdateInfoForUid(uid));
					    response.setStatus(200);
			    		break;
			    		
			    	// Converts a JSON array of edited attributes into indexed job parameters and
			    	// queues an update job for a revision.
			    	case "updateIn3DX":
			    		try {
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("updateIn3DX " + uid + " | " + sessionId );
							// The data parameter is expected to be a JSON array of objects, each
							// carrying the string fields pdmname, value and v6name.
							String data = getParameter(request, "data");
							LOG.debug("updateIn3DX data: " + data );

							JSONArray array = null;
							// A parse failure, including null data, is only logged, which leaves
							// array null.
							try {
								array = new JSONArray(data);
	                        }
	                        catch (Exception e) {
	                            LOG.error("updateIn3DX failed for " + uid + ": " + e.getMessage());
	                        }
							
							// instanceof is false for null, so unparseable data lands in the else
							// branch, which echoes the raw data in a 400 message.
							if( array instanceof JSONArray ) {
								IPdmSession pdmSession = null;
				    			try {
				        			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
					        		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
					        		if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {

					        			String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

					        			Map<String, String> infoMap = new HashMap<String, String>();
					        			// The array is flattened into numbered keys. For example,
					        			// two entries yield ATTR_PDM_NAME_0, ATTR_VALUE_0,
					        			// ATTR_V6_NAME_0, the same three keys with suffix _1, and
					        			// ATTR_NUM "2".
					        			for( int i = 0; i < array.length(); i++ ) {
					    					JSONObject json = array.getJSONObject(i);

					                        // A missing key makes json.get throw, and a non-string
					                        // value fails the cast; both end in the 400 catch.
					                        String pdmName = (String)json.get("pdmname");
					                        String value = (String)json.get("value");
					                        String v6Name = (String)json.get("v6name");
					                        LOG.debug("attribute data [" + pdmName + "][" + value + "][" + v6Name + "]");
					                        
					        				infoMap.put("ATTR_PDM_NAME_" + i, pdmName);
					        				infoMap.put("ATTR_VALUE_" + i, value);
					        				infoMap.put("ATTR_V6_NAME_" + i, v6Name);
					        			}
					        			// ATTR_NUM records how many indexed triples were written,
					        			// so the numbered keys run from 0 to ATTR_NUM - 1.
					        			infoMap.put("ATTR_NUM", Integer.valueOf(array.length()).toString());

					        			
										String type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
										String partId = PdmSystem.getInstance().getPartIdValue(pdmSession, obj);
										String revision = PdmSystem.getInstance().getRevisionIdValue(pdmSession, obj);
										
				        				List<String> errors = new ArrayList<String>();
					        			String jobId = JobUtil.storeJobUpdateIn3DX(uid, type, partId, revision, objStr, objStr, user, errors, infoMap);
					        			if( !StringUtil.isNullOrEmpty(jobId) ) {
							            	//succesfully queued job
					            			msg = "Update of " + objStr + " started succesfully with id [" + jobId + "].";
					            			res = "OK";
					        				response.setStatus(200);
					        			}
						            	else {
						            		//job could not be queued -> error
						            		msg = "storeJobUpdateIn3DX failed for " + uid + ":";
						            		for(String str : errors) {
						            			msg = msg + " " + str;
						            		}
					            			res = "Error";
						            		// As in the folder branch, a failure to queue answers
						            		// 202 with res "Error".
						            		response.setStatus(202);
						            	}
					        		}
				            	}
				    			catch (Exception e) {
				        			LOG.error("updateIn3DX failed! " + e.getMessage(), e);
				        			msg = "updateIn3DX failed for " + uid + ": " + e.getMessage();
				        			res = "Error";
				        			response.setStatus(400);
			        			}
				    			finally
						    	{
					    			try {
					        			if (pdmSession != null) {
					            			PdmServiceSessionManager.getInstance().releaseServiceSession();
					            			pdmSession = null;
					        			}
					    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
						    	}
				    			
							}
							else {
			        			msg = "updateIn3DX failed for " + uid + ": failed to read data: " + data;
			        			res = "Error";
					        	response.setStatus(400);
							}
							
			    			LOG.debug("updateIn3DX " + uid + " | " + sessionId + " finished");
						    response.setContentType("application/json");
						    writer.write(this.getJsonResult(msg, res));
				    	}
						finally {
			    			LOG.debug("updateIn3DX " + uid + " | " + sessionId + " finished");
						}

			    		break;

			    	// Returns display text, an optional status message and info rows for the
			    	// revise dialog; see getJsonReviseIn3DXInfoForUid.
			    	case "getReviseInfo":
					    response.setContentType("application/json");
					    writer.write(getJsonReviseIn3DXInfoForUid(uid));
					    response.setStatus(200);
			    		break;
			    		
			    	// The configuration and attached-configuration info actions share one JSON
			    	// shape and differ only in the check they run.
			    	case "getConfigurationInfo":
					    response.setContentType("application/json");
					    writer.write(getJsonConfigurationInfoForUid(uid));
					    response.setStatus(200);
			    		break;
			    		
			    	case "getAttachedConfigurationInfo":
					    response.setContentType("application/json");
					    writer.write(getJsonAttachedConfigurationInfoForUid(uid));
					    response.setStatus(200);
			    		break;
			    		
			    	// Queues a revise job for a revision; the infoMap passed along stays empty
			    	// because no request options are read.
			    	case "reviseIn3DX":
			    		try {
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("reviseIn3DX " + uid + " | " + sessionId );

					    	IPdmSession pdmSession = null;
			    			try {
			        			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
				        		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
				        		// A non-revision object leaves msg and res at "unknown" with no
				        		// status set.
				        		if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {

				        			String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

				        			Map<String, String> infoMap = new HashMap<String, String>();

									String type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
									String partId = PdmSystem.getInstance().getPartIdValue(pdmSession, obj);
									String revision = PdmSystem.getInstance().getRevisionIdValue(pdmSession, obj);
									
			        				List<String> errors = new ArrayList<String>();
				        			String jobId = JobUtil.storeJobReviseIn3DX(uid, type, partId, revision, objStr, objStr, user, errors, infoMap);
				        			if( !StringUtil.isNullOrEmpty(jobId) ) {
						            	//succesfully queued job
				            			msg = "Revise in 3DX of " + objStr + " started succesfully with id [" + jobId + "].";
				            			res = "OK";
				        				response.setStatus(200);
				        			}
					            	else {
					            		//job could not be queued -> error
					            		msg = "storeJobReviseIn3DX failed for " + uid + ":";
					            		for(String str : errors) {
					            			msg = msg + " " + str;
					            		}
				            			res = "Error";
					            		response.setStatus(202);
					            	}
				        		}
			            	}
			    			catch (Exception e) {
			        			LOG.error("reviseIn3DX failed! " + e.getMessage(), e);
			        			msg = "reviseIn3DX failed for " + uid + ": " + e.getMessage();
			        			res = "Error";
			        			response.setStatus(400);
		        			}
			    			finally
					    	{
				    			try {
				        			if (pdmSession != null) {
				            			PdmServiceSessionManager.getInstance().releaseServiceSession();
				            			pdmSession = null;
				        			}
				    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
					    	}
			    			
			    			LOG.debug("reviseIn3DX " + uid + " | " + sessionId + " finished");
						    response.setContentType("application/json");
						    writer.write(getJsonResult(msg, res));
			    		}
			    		finally {
			    			LOG.debug("reviseIn3DX " + uid + " | " + sessionId + " finished");
			    		}
					    
			    		break;
			    		
			    	// Queues a configuration send job for a revision, with FORCE as the only
			    	// option.
			    	case "sendConfigurationTo3DX":
			    		try {
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("sendConfigurationTo3DX " + uid + " | " + sessionId );

					    	IPdmSession pdmSession = null;
			    			try {
			        			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
				        		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
				        		if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {

				        			String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

				        			Map<String, String> infoMap = new HashMap<String, String>();

				        			String force = getParameter(request, "force");
				        			// A missing force parameter is stored as "false", so the job
				        			// always receives a FORCE value.
				        			infoMap.put("FORCE", force==null?"false":force);

									String type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
									String partId = PdmSystem.getInstance().getPartIdValue(pdmSession, obj);
									String revision = PdmSystem.getInstance().getRevisionIdValue(pdmSession, obj);
									
			        				List<String> errors = new ArrayList<String>();
				        			String jobId = JobUtil.storeJobSendConfigurationTo3DX(uid, type, partId, revision, objStr, objStr, user, errors, infoMap);
				        			if( !StringUtil.isNullOrEmpty(jobId) ) {
						            	//succesfully queued job
				            			msg = "Send Configuration to 3DX of " + objStr + " started succesfully with id [" + jobId + "].";
				            			res = "OK";
				        				response.setStatus(200);
				        			}
					            	else {
					            		//job could not be queued -> error
					            		msg = "storeJobConfigurationTo3DX failed for " + uid + ":";
					            		for(String str : errors) {
					            			msg = msg + " " + str;
					            		}
				            			res = "Error";
					            		response.setStatus(202);
					            	}
				        		}
			            	}
			    			catch (Exception e) {
			        			LOG.error("sendConfigurationTo3DX failed! " + e.getMessage(), e);
			        			msg = "sendConfigurationTo3DX failed for " + uid + ": " + e.getMessage();
			        			res = "Error";
			        			response.setStatus(400);
		        			}
			    			finally
					    	{
				    			try {
				        			if (pdmSession != null) {
				            			PdmServiceSessionManager.getInstance().releaseServiceSession();
				            			pdmSession = null;
				        			}
				    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
					    	}
			    			
			    			LOG.debug("sendConfigurationTo3DX " + uid + " | " + sessionId + " finished");
						    response.setContentType("application/json");
						    writer.write(getJsonResult(msg, res));
			    		}
			    		finally {
			    			LOG.debug("sendConfigurationTo3DX " + uid + " | " + sessionId + " finished");
			    		}
					    
			    		break;

			    	// Same flow as sendConfigurationTo3DX, except that the success text names the
			    	// configured configuration type.
			    	case "sendAttachedConfigurationTo3DX":
			    		try {
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("sendAttachedConfigurationTo3DX " + uid + " | " + sessionId );

					    	IPdmSession pdmSession = null;
			    			try {
			        			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
				        		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
				        		if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {

				        			String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

				        			Map<String, String> infoMap = new HashMap<String, String>();

				        			String force = getParameter(request, "force");
				        			infoMap.put("FORCE", force==null?"false":force);

									String type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
									String partId = PdmSystem.getInstance().getPartIdValue(pdmSession, obj);
									String revision = PdmSystem.getInstance().getRevisionIdValue(pdmSession, obj);
									
			        				List<String> errors = new ArrayList<String>();
									String jobId = JobUtil.storeJobSendAttachedConfigurationTo3DX(uid, type, partId, revision, objStr, objStr, user, errors, infoMap);
				        			if( !StringUtil.isNullOrEmpty(jobId) ) {
						            	//succesfully queued job
				            			// construct configurationType text:
				            			String configurationType = PdmSystem.getInstance().getConfigurationType();
				            			if (StringUtil.isNullOrEmpty(configurationType)) {
				            				configurationType = "Configurations";
				            			}
				            			// The success path sets no status and relies on the
				            			// response default of 200.
				            			msg = "Send attached " + configurationType + " to 3DX of " + objStr + " started succesfully with id [" + jobId + "].";
				            			res = "OK";
				        			}
					            	else {
					            		//job could not be queued -> error
					            		msg = "storeJobSendAttachedConfigurationTo3DX failed for " + uid + ":";
					            		for(String str : errors) {
					            			msg = msg + " " + str;
					            		}
				            			res = "Error";
					            		response.setStatus(202);
					            	}
				        		}
			            	}
			    			catch (Exception e) {
			        			LOG.error("sendAttachedConfigurationTo3DX failed! " + e.getMessage(), e);
			        			msg = "sendAttachedConfigurationTo3DX failed for " + uid + ": " + e.getMessage();
			        			res = "Error";
			        			response.setStatus(400);
		        			}
			    			finally
					    	{
				    			try {
				        			if (pdmSession != null) {
				            			PdmServiceSessionManager.getInstance().releaseServiceSession();
				            			pdmSession = null;
				        			}
				    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
					    	}
			    			
			    			LOG.debug("sendAttachedConfigurationTo3DX " + uid + " | " + sessionId + " finished");
						    response.setContentType("application/json");
						    writer.write(getJsonResult(msg, res));
			    		}
			    		finally {
			    			LOG.debug("sendAttachedConfigurationTo3DX " + uid + " | " + sessionId + " finished");
			    		}
					    
			    		break;

			    	// The only job branch that requires a configuration object instead of a
			    	// revision; it passes no part id or revision.
			    	case "sendSingleConfigurationTo3DX":
			    		try {
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("sendSingleConfigurationTo3DX " + uid + " | " + sessionId );

					    	IPdmSession pdmSession = null;
			    			try {
			        			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
				        		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
				        		// Any other object type leaves msg and res at "unknown".
				        		if (PdmSystem.getInstance().isConfigurationType(pdmSession, obj)) {

				        			String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

				        			Map<String, String> infoMap = new HashMap<String, String>();

				        			String force = getParameter(request, "force");
				        			infoMap.put("FORCE", force==null?"false":force);

									String type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
									
			        				List<String> errors = new ArrayList<String>();
				        			String jobId = JobUtil.storeJobSendSingleConfigurationTo3DX(uid, type, objStr, objStr, user, errors, infoMap);
				        			if( !StringUtil.isNullOrEmpty(jobId) ) {
						            	//succesfully queued job
				            			msg = "Send Single Configuration to 3DX of " + objStr + " started succesfully with id [" + jobId + "].";
				            			res = "OK";
				        			}
					            	else {
					            		//job could not be queued -> error
					            		msg = "storeJobSendSingleConfigurationTo3DX failed for " + uid + ":";
					            		for(String str : errors) {
					            			msg = msg + " " + str;
					            		}
				            			res = "Error";
					            		response.setStatus(202);
					            	}
				        		}
			            	}
			    			catch (Exception e) {
			        			LOG.error("sendSingleConfigurationTo3DX failed! " + e.getMessage(), e);
			        			msg = "sendSingleConfigurationTo3DX failed for " + uid + ": " + e.getMessage();
			        			res = "Error";
			        			response.setStatus(400);
		        			}
			    			finally
					    	{
				    			try {
				        			if (pdmSession != null) {
				            			PdmServiceSessionManager.getInstance().releaseServiceSession();
				            			pdmSession = null;
				        			}
				    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
					    	}
			    			
			    			LOG.debug("sendSingleConfigurationTo3DX " + uid + " | " + sessionId + " finished");
						    response.setContentType("application/json");
						    writer.write(getJsonResult(msg, res));
			    		}
			    		finally {
			    			LOG.debug("sendSingleConfigurationTo3DX " + uid + " | " + sessionId + " finished");
			    		}
					    
			    		break;
			    		
			    	// Queues a structure comparison job for a revision, with optional revision and
			    	// variant rules taken from the request.
			    	case "structureCompare":
			    		try {
					    	String msg = "unknown";
					    	String res = "unknown";
					    	LOG.debug("structureCompare " + uid + " | " + sessionId );

					    	IPdmSession pdmSession = null;
			    			try {
			        			pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
				        		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
				        		if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {

				        			String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);

				        			Map<String, String> infoMap = new HashMap<String, String>();
				        			// Boolean.valueOf yields false for null or any text other than
				        			// "true", so both check flags are always stored as "true" or
				        			// "false".
				        			infoMap.put("CHECK_TDX_DATA", Boolean.valueOf(getParameter(request, "check_tdx_data")).toString());
				        			infoMap.put("CHECK_DOCUMENTS", Boolean.valueOf(getParameter(request, "check_documents")).toString());

				        			
				        			boolean useRevisionRule = Boolean.valueOf(getParameter(request, "use_rev_rule")).booleanValue();
				        			// Rule keys are added only when enabled and non-empty, so the
				        			// job sees either a usable value or no key at all.
				        			if( useRevisionRule ) {
			        					String revRule = getParameter(request, "rev_rule");
			        					if (!StringUtil.isNullOrEmpty(revRule)) {
			        						infoMap.put("REVISION_RULE", revRule);
			        					}
				        				
			        					String revRuleUid = getParameter(request, "rev_rule_uid");
			        					if (!StringUtil.isNullOrEmpty(revRuleUid)) {
			        						infoMap.put("REVISION_RULE_UID", revRuleUid);
			        					}
				        			}
				        			
				        			// The variant keys follow the same rule, gated by use_variant.
				        			boolean useVariantRule = Boolean.valueOf(getParameter(request, "use_variant")).booleanValue();
				        			if( useVariantRule ) {
			        					String variantRuleUid = getParameter(request, "variant_uid");
			        					if (!StringUtil.isNullOrEmpty(variantRuleUid)) {
			        						infoMap.put("VARIANT_RULE_UID", variantRuleUid);
			        					}
				        				
			        					String variantRule = getParameter(request, "variant");
			        					if (!StringUtil.isNullOrEmpty(variantRule)) {
			        						infoMap.put("VARIANT_RULE", variantRule);
			        					}
				        			}

									String type = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
									
			        				List<String> errors = new ArrayList<String>();
					        		String jobId = JobUtil.storeJobStructureComparePdm(uid, type, objStr, objStr, user, errors, infoMap);
				        			if( !StringUtil.isNullOrEmpty(jobId) ) {
						            	//succesfully queued job
				            			msg = "Structure Compare PDM of " + objStr + " started succesfully with id [" + jobId + "].";
				            			res = "OK";
				        			}
					            	else {
					            		//job could not be queued -> error
					            		msg = "storeJobStructureComparePdm failed for " + uid + ":";
					            		for(String str : errors) {
					            			msg = msg + " " + str;
					            		}
				            			res = "Error";
					            		response.setStatus(202);
					            	}
				        		}
			            	}
			    			catch (Exception e) {
			        			LOG.error("structureCompare failed! " + e.getMessage(), e);
			        			msg = "structureCompare failed for " + uid + ": " + e.getMessage();
			        			res = "Error";
			        			response.setStatus(400);
		        			}
			    			finally
					    	{
				    			try {
				        			if (pdmSession != null) {
				            			PdmServiceSessionManager.getInstance().releaseServiceSession();
				            			pdmSession = null;
				        			}
				    			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
					    	}
			    			
			    			LOG.debug("structureCompare " + uid + " | " + sessionId + " finished");
						    response.setContentType("application/json");
						    writer.write(getJsonResult(msg, res));
			    		}
			    		finally {
			    			LOG.debug("sendSingleConfigurationTo3DX " + uid + " | " + sessionId + " finished");
			    		}
					    
			    		break;
			    		
					// An unknown action gets 400 with an empty body; the writer is still flushed
					// and closed below.
					default:
					{
						LOG.warn("unhandled action [" + action + "]");
						response.setStatus(400);
						break;
					}
				}
			    // Flushing and closing here commits the response, so nothing after the switch can
			    // change the status.
			    writer.flush();
			    writer.close();
			}
			else {
				// The page path sets the inherited response headers first, whether or not a user
				// is logged in.
				this.setResponseHeader(response);
				
				if (!StringUtil.isNullOrEmpty(user)) {
				    response.setCharacterEncoding("UTF-8");
				    PrintWriter writer = response.getWriter();
				    this.writeHtmlStart(writer);
	
					// The flags have different defaults. Send-to-3DX, folder send and structure
					// compare count as enabled when the settings or the entry are missing; meta
					// update, revise and configuration export must be present and enabled.
					boolean sendTo3dxEnabled = Settings.general().getFeatures() == null || Settings.general().getFeatures().getSendTo3DX() == null || Settings.general().getFeatures().getSendTo3DX().isEnabled();
					boolean folderSendTo3dxEnabled = Settings.general().getFeatures() == null || Settings.general().getFeatures().getFolderSendTo3DX() == null || Settings.general().getFeatures().getFolderSendTo3DX().isEnabled();
					boolean metaUpdateIn3dxEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getMetaUpdateIn3DX() != null && Settings.general().getFeatures().getMetaUpdateIn3DX().isEnabled();
					boolean reviseIn3dxEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getReviseIn3DX() != null && Settings.general().getFeatures().getReviseIn3DX().isEnabled();
					boolean sendConfigurationEnabled = Settings.general().getFeatures() != null && Settings.general().getFeatures().getConfigurationExportFromPDM() != null && Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled();
					boolean structureCompareEnabled = Settings.general().getFeatures() == null || Settings.general().getFeatures().getStructureCompare() == null || Settings.general().getFeatures().getStructureCompare().isEnabled();
					// The page title uses a system-specific label chosen from the inherited
					// systemType and stays "PDM" for any other type.
					String systemName = "PDM";
					if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
						systemName = "Teamcenter";
					}
					else if (systemType == ISystemImplementation.SystemType.ARAS) {
						systemName = "Aras";
					}
					else if (systemType == ISystemImplementation.SystemType.CIMDB) {
						systemName = "CIMDB";
					}
				    // The head gets an inline settings object carrying the root uid and the
				    // feature flags, followed by the script files that drive the page.
				    this.writeHtmlHead(writer, 
				    	response.getCharacterEncoding(),
				    	systemName + " Info",
				    	new String[] {
					    	"<script>"
				        	+ "const PDM_INFO_SETTINGS = {"
				        	// uid comes from the request, so it is quoted and escaped as a JS string literal
				        	+ "rootObject: " + JSONObject.quote(String.valueOf(uid))
				        	+ ",isObjectTransferEnabled: " + sendTo3dxEnabled
				        	+ ",isFolderTransferEnabled: " + folderSendTo3dxEnabled
				        	+ ",isConfigurationExportEnabled: " + sendConfigurationEnabled
				        	+ ",isStructureCompareEnabled: " + structureCompareEnabled
				        	+ ",isReviseIn3dxEnabled: " + reviseIn3dxEnabled
				        	+ ",isAttributesUpdateIn3dxEnabled: " + metaUpdateIn3dxEnabled
				        	+ ",configurationType: \"" + (StringUtil.isNullOrEmpty(PdmSystem.getInstance().getConfigurationType()) ? "Configurations" : PdmSystem.getInstance().getConfigurationType()) + "\""
							+ "};</script>",
					    	"<script src='./js/XCICommons.js'></script>",
							"<script src='./js/ProcessModal.js'></script>",
							"<script src='./js/TreeView.js'></script>",
							"<script src='./js/PdmInfoServlet.js'></script>"
				    	});
				    this.writeBodyStart(writer);
				    this.writeNavBar(writer, systemName + " Info", user);
				    this.writeContentStart(writer);
		
				    this.writeXciHeader(writer, systemName + " Information");
				    
					// Three equal-width columns with fixed ids are emitted empty; the server
					// writes nothing into them.
					writer.println("<div class='row'>");
					writer.println("<div class='col-sm-4' id='tree-id'></div>");
					writer.println("<div class='col-sm-4' id='props-id'></div>");
					writer.println("<div class='col-sm-4' id='btns-id'></div>");
					writer.println("</div>");
					
					// Dialog markup is emitted only for features whose flag is set, matching the
					// flags passed in PDM_INFO_SETTINGS.
					if (sendTo3dxEnabled) {
						writer.println(ModalBuilder.buildObjectTo3dx());
					}
					if (folderSendTo3dxEnabled) {
						writer.print(ModalBuilder.buildFolderTo3dx());
				    }
					
					if (metaUpdateIn3dxEnabled) {
						writer.print(ModalBuilder.buildAttributeUpdateIn3dx());
				    }
					
					if (reviseIn3dxEnabled) {
						writer.print(ModalBuilder.buildReviseIn3dx());
				    }
					
					// Configuration export adds three dialogs at once: configuration data,
					// attached configuration and single configuration.
					if (sendConfigurationEnabled) {
						writer.print(ModalBuilder.buildConfigurationData());
						writer.print(ModalBuilder.buildAttachedConfiguration());
						writer.print(ModalBuilder.buildSingleConfiguration());
				    }
					
					if (structureCompareEnabled) {
						writer.print(ModalBuilder.buildStructureCompareFromPdm());
					}
					
				    this.writeContentEnd(writer);
				    this.writeFooter(writer);
				    this.writeBodyEnd(writer);
				    this.writeHtmlEnd(writer);
				
				    writer.flush();
				    writer.close();

				    response.setStatus(200);
				}
				else {
					// Without a session user the page is never rendered, and the request is handed
					// to the inherited login redirect.
					this.redirectToLogin(request, response);
				}
			}
		} catch (IOException ex) {
			LOG.error("PdmInfoServlet " + ex.getMessage(), ex);
			throw ex;
		}
		catch (Throwable ex) {
			LOG.error("PdmInfoServlet " + ex.getMessage(), ex);
			throw new ServletException("PdmInfoServlet failed:" + ex.getMessage(), ex);
		}
		finally {
			// Runs after every outcome, so the Tasklogger function opened at the start is always
			// closed.
			LOG.debug("PdmInfoServlet finished");
			Tasklogger.endFunction(taskName);
		}
	}
	
	//build parameter map for jobs
	private Map<String, String> buildParameterFromReq(IPdmSession session, HttpServletRequest request, String uid, String sessionId) throws PdmException {
		
		// Collects the transfer options from the request, derives the expand level and fills the
		// job map through JobUtil.setJobParameter. Only the sendTo3DX branch calls it, with the
		// session that branch already holds.
		String expand_depth = getParameter(request, "expand_depth");
		LOG.debug("expand_depth [" + expand_depth + "]");
		String sel_expand_depth = getParameter(request, "sel_expand_depth");
		LOG.debug("sel_expand_depth [" + sel_expand_depth + "]");
		String transfer_substructures = getParameter(request, "transfer_substructures");
		LOG.debug("transfer_substructures [" + transfer_substructures + "]");
		String force = getParameter(request, "force");
		LOG.debug("force [" + force + "]");
		String structure_filter_only = getParameter(request, "structure_filter_only");
		LOG.debug("structure_filter_only [" + structure_filter_only + "]");
		String transfer_loc = getParameter(request, "transfer_loc");
		LOG.debug("transfer_loc [" + transfer_loc + "]");
		String remove_existing_not_provided = getParameter(request, "remove_existing_not_provided");
		LOG.debug("remove_existing_not_provided [" + remove_existing_not_provided + "]");

		String use_rev_rule = getParameter(request, "use_rev_rule");
		LOG.debug("use_rev_rule [" + use_rev_rule + "]");
		// The rule uid and name stay "" unless use_rev_rule is "true"; once enabled, missing
		// parameters come through as null.
		String rev_rule_uid = "";
		String rev_rule = "";
		boolean useRevisionRule = Boolean.valueOf(use_rev_rule).booleanValue();
		if( useRevisionRule ) {
			rev_rule_uid = getParameter(request, "rev_rule_uid");
			rev_rule = getParameter(request, "rev_rule");
		}
		LOG.debug("rev_rule_uid [" + rev_rule_uid + "]");
		LOG.debug("rev_rule [" + rev_rule + "]");

		String use_variant = getParameter(request, "use_variant");
		LOG.debug("use_variant [" + use_variant + "]");
		// The variant values follow the same pattern, gated by use_variant.
		String variant_uid = "";
		String variant = "";
		boolean useVariantRule = Boolean.valueOf(use_variant).booleanValue();
		if( useVariantRule ) {
			variant_uid = getParameter(request, "variant_uid");
			variant = getParameter(request, "variant");
		}
		LOG.debug("variant_uid [" + variant_uid + "]");
		LOG.debug("variant [" + variant + "]");

		String use_named_structure = getParameter(request, "use_named_structure");
		LOG.debug("use_named_structure [" + use_named_structure + "]");
		// The structure name is forwarded only when use_named_structure is "true"; otherwise the
		// job receives "".
		String structure_name = "";
		boolean useNamedStructure = Boolean.valueOf(use_named_structure).booleanValue();
		if( useNamedStructure ) {
			structure_name = getParameter(request, "structure_name");
		}
		LOG.debug("structure_name [" + structure_name + "]");
		
		String send_configuration = getParameter(request, "send_configuration");
		LOG.debug("send_configuration [" + send_configuration + "]");
		
		// The object is looked up again through the caller's session just to get its display
		// string for the job.
		IPdmModelObject obj = session.getModelObjectProxy(uid);
		String objStr = PdmSystem.getInstance().getObjectStringValue(session, obj);
		
		// Maps expand_depth to a level string. "none" gives "0", "select_depth" with
		// sel_expand_depth "2" gives "2", "select_depth" with an empty selection gives "-1", and a
		// missing or any other value gives "-1".
		String expandLevelStr = "-1";
		if( expand_depth != null && expand_depth.equalsIgnoreCase("none") )
			expandLevelStr = "0";
		else if( expand_depth != null && expand_depth.equalsIgnoreCase("select_depth") ) {
			if (StringUtil.isNullOrEmpty(sel_expand_depth)) {
				expandLevelStr = "-1";
			}
			else {
				expandLevelStr = sel_expand_depth;
			}
		}

		Map<String, String> jobParaMap = new HashMap<String, String>();
		LOG.debug("send_configuration [" + send_configuration + "]");
		// SEND_CONFIGURATION is present only when the parameter is non-empty; job consumers must
		// treat a missing key as not set.
		if (!StringUtil.isNullOrEmpty(send_configuration)) {
			jobParaMap.put("SEND_CONFIGURATION", send_configuration);
		}
		// Normalised to "true" or "false"; an absent parameter becomes "false", which doGet reads
		// back as no parallel transfer.
		jobParaMap.put("TRANSFER_SUBSTRUCTURES_PARALLEL", Boolean.valueOf(Boolean.parseBoolean(transfer_substructures)).toString());
		
	    // Integer.valueOf throws NumberFormatException for a non-numeric sel_expand_depth before
	    // doGet's own check runs; the sendTo3DX catch turns that into a 400.
	    // remove_existing_not_provided defaults to true unless it is "FALSE", while transfer_loc
	    // and structure_filter_only default to false unless they are "TRUE".
	    JobUtil.setJobParameter(
	    	uid, 
	    	Integer.valueOf(expandLevelStr),
	    	!"FALSE".equalsIgnoreCase(remove_existing_not_provided),
	    	"TRUE".equalsIgnoreCase(transfer_loc),
	    	"TRUE".equalsIgnoreCase(structure_filter_only),
	    	rev_rule, 
	    	rev_rule_uid, 
	    	variant, 
	    	variant_uid, 
	    	structure_name,
	    	Boolean.valueOf(force), 
	    	true,
	    	objStr,
	    	jobParaMap);
	    
	    return jobParaMap;
	}
	
	/**
	 * Builds name/value rows for the properties panel. The first two rows are always "Display" and
	 * "id", followed by either configured attributes for the object's type or the system's default
	 * properties for its category. On any failure it returns a single uid row.
	 */
	private String getJsonAttributesForUid(String uid, String sessionId) {
		IPdmSession pdmSession = null;
        try {
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
    		String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);
    		
	        List<String> names = new ArrayList<String>();
	        List<String> values = new ArrayList<String>();
	        
	        names.add("Display");
	        values.add(objStr);
	        names.add("id");
	        values.add(uid);
	        
	        String[] properties = null;
	        // Configured attributes are matched by exact type. The first entry whose PDM type
	        // equals the object's type and has a non-null list wins; an empty list yields an empty
	        // array and leaves only the first two rows.
	        Pdm.GetMetadataSettings metadata = Settings.general().getPdm() != null ? Settings.general().getPdm().getGetMetadataSettings() : null;
	        if (metadata != null) {
	        	String type = obj.getType();
	        	List<Pdm.GetMetadataSettings.ResultAttributeNames> attributeNamesList = metadata.getResultAttributeNames();
	        	for(Pdm.GetMetadataSettings.ResultAttributeNames attrs : attributeNamesList) {
	        		String pdmType = attrs.getPdmType();
	        		if (pdmType != null && type != null && type.equals(pdmType)) {
		        		List<String> resultAttributeName = attrs.getResultAttributeName();
		        		if (resultAttributeName != null) {
		        			properties = resultAttributeName.toArray(new String[resultAttributeName.size()]);
		        			break;
		        		}
	        		}
	        	}
	        }
	        
	        if (properties != null) {
	        	for(String property : properties) {
		        	names.add(PdmSystem.getInstance().getPropertyDisplayableName(pdmSession, obj, property));
		        	List<String> thisValues = PdmSystem.getInstance().getPropertyDisplayableValues(pdmSession, obj, property);
		        	// Multi-valued properties are joined with commas. For example, ["A","B"]
		        	// builds "A,B," and the final comma is removed to give "A,B". An empty or null
		        	// list gives "".
		        	if( thisValues != null && thisValues.size() != 0 ) {
		        		String value = "";
		        		Iterator<String> iter = thisValues.iterator();
		        		while( iter.hasNext() ) {
		            		String thisValue = iter.next();
		            		value = value + thisValue + ",";
		        		}
			        	values.add(value.substring(0, value.length() - 1));
		        	}
		        	else
			        	values.add("");
	        	}
	        }
	        else {
		        // Without configured attributes, the category checks run in the order revision,
		        // part, folder, configuration; an object matching none keeps just the first two
		        // rows.
		        String[] standardProps = null;
		        if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) )
		        	standardProps = PdmSystem.getInstance().getDefaultRevisionDisplayProperties();
		        else if( PdmSystem.getInstance().isPartType(pdmSession, obj) )
		        	standardProps = PdmSystem.getInstance().getDefaultPartDisplayProperties();
		        else if( PdmSystem.getInstance().isFolderType(pdmSession, obj) )
		        	standardProps = PdmSystem.getInstance().getDefaultFolderDisplayProperties();
		        else if( PdmSystem.getInstance().isConfigurationType(pdmSession, obj) ) {
		        	standardProps = PdmSystem.getInstance().getDefaultConfigurationDisplayProperties();
		        }

		        if (standardProps != null) {
			        for(String property : standardProps) {
			        	names.add(PdmSystem.getInstance().getPropertyDisplayableName(pdmSession, obj, property));
			        	values.add(PdmSystem.getInstance().getPropertyDisplayableValue(pdmSession, obj, property));
			        }
		        }
	        }
	        
	        JSONArray array = new JSONArray();
	        // Bounding the loop by both lists keeps indices valid even if the lists ever differ in
	        // length.
	        for( int i = 0; i < names.size() && i < values.size(); i++ ) {
	        	JSONObject json = new JSONObject();
	        	array.put(json);
	        	json.put("name", names.get(i));
	        	json.put("value", values.get(i));
	        }

	        String tmp = array.toString();
	        // org.json's toString returns null when serialisation fails, so this branch builds a
	        // fallback row by hand.
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for attributes [" + String.join(", ", names) + "] with values [" + String.join(", ", values) + "]");
	        	tmp = "[{ \"name\": \"uid\", \"value\": \"" + uid + "\"}]";
	        }
	        return tmp;
        }
        catch (Exception e) {
            LOG.error("getJsonAttributesForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		// Reached only after an exception, which has already been logged; the panel then shows the
		// uid alone.
		return "[{ \"name\": \"uid\", \"value\": \"" + uid + "\"}]";
	}
	
	/**
	 * Returns the tree nodes under an object, chosen by category. A part lists its revisions, a
	 * revision lists its structure children, a folder lists its content, and a configuration lists
	 * nothing. Each node carries text, id, type, lazyLoad, image and tctype, and any failure
	 * yields "[]".
	 */
	private String getJsonChildObjectForUid(String uid, String sessionId) {
		IPdmSession pdmSession = null;
        try {
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
        	
        	JSONArray array = new JSONArray();
        	if( PdmSystem.getInstance().isPartType(pdmSession, obj) ) {
       			// Revision nodes under a part always get the same image and the "RevisionType"
       			// type, whatever the system.
       			IPdmModelObject[] objarr = PdmSystem.getInstance().getRevisionObjects(pdmSession, obj);
        		
        		if( objarr != null ) {
    	        	for(int i = 0; objarr != null && i < objarr.length; i++ ) {
    	        		IPdmModelObject child = objarr[i];
    		        	if( child != null ) {
    	    	        	String name = PdmSystem.getInstance().getObjectStringValue(pdmSession, child);
    	    	        	String tcType = PdmSystem.getInstance().getObjectTypeValue(pdmSession, child);

    	    	        	JSONObject json = new JSONObject();
    	    	        	array.put(json);
    	    	        	json.put("text", name);
    	    		        json.put("id", child.getUid());
    	    		        json.put("type", "RevisionType");
    	    		        // lazyLoad true marks every returned node as expandable, and expanding
    	    		        // one sends another "expand" request with its uid.
    	    		        json.put("lazyLoad", true);
    	    		        json.put("image", "./images/item_revision_16.png");
    	    		        json.put("tctype", tcType);
    		        	}
    	        	}
        		}
        	}
        	else if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {
        		String elementType = PdmSystem.getInstance().getStructureElementType(pdmSession);
    			// Children are fetched for the system's structure element type; only the map
    			// values, the child objects, become nodes.
    			Map<IPdmModelObject, IPdmModelObject> assComps = PdmSystem.getInstance().getChildren(pdmSession, obj, elementType);
        		
        		if( assComps != null ) {
    	        	for(IPdmModelObject child : assComps.values() ) {
		        		String image = "";
		        		String type = "";
	    	        	// A child that is neither revision nor part keeps an empty type and image
	    	        	// but is still listed.
	    	        	if( PdmSystem.getInstance().isRevisionType(pdmSession, child) )
	    	        	{
	    	        		type = "RevisionType";
	    	        		// The revision icon depends on the inherited systemType; other system
	    	        		// types leave the image empty.
	    	        		if (systemType == ISystemImplementation.SystemType.TEAMCENTER) {
	    	        			image = "./images/item_revision_16.png";
	    	        		}
	    	        		else if (systemType == ISystemImplementation.SystemType.ARAS) {
	    	        			image = "./images/part_16.png";
	    	        		}
	    	        		else if (systemType == ISystemImplementation.SystemType.CIMDB) {
	    	        			image = "./images/artikel_16.png";
	    	        		}
	    	        	}
	    	        	else if( PdmSystem.getInstance().isPartType(pdmSession, child) )
	    	        	{
	    	        		type = "PartType";
		        			image = "./images/item_16.png";
	    	        	}
	    	        	
	    	        	String name = PdmSystem.getInstance().getObjectStringValue(pdmSession, child);
	    	        	String tcType = PdmSystem.getInstance().getObjectTypeValue(pdmSession, child);

	    	        	JSONObject json = new JSONObject();
	    	        	array.put(json);
	    	        	json.put("text", name);
	    				json.put("id", child.getUid());
	    		        json.put("type", type);
	    		        json.put("lazyLoad", true);
	    		        json.put("image", image);
	    		        json.put("tctype", tcType);
    	        	}
        		}
        	}
        	else if( PdmSystem.getInstance().isFolderType(pdmSession, obj) ) {
            	IPdmModelObject[] objarr = PdmSystem.getInstance().getFolderContent(pdmSession, obj);
	        	
	        	if( objarr != null ) {
    	        	for(int i = 0; i < objarr.length; i++ ) {
    	        		IPdmModelObject child = objarr[i];
    		        	
	        			String type = "";
	        			String image = "";
    	    			// Folder children are typed as revision, part or folder, and anything else
    	    			// is listed with an empty type and image.
    	    			if( PdmSystem.getInstance().isRevisionType(pdmSession, child) )
    	    			{
    	    				type = "RevisionType";
    	    				image = "./images/item_revision_16.png";
    	    			}
    	    			else if( PdmSystem.getInstance().isPartType(pdmSession, child) ) {
    	    				type = "PartType";
    	    				image = "./images/item_16.png";
    	    			}
    	    			else if( PdmSystem.getInstance().isFolderType(pdmSession, child) ) {
    	    				type = "FolderType";
    	    				image = "./images/folder_16.png";
    	    			}

    		        	String name = PdmSystem.getInstance().getObjectStringValue(pdmSession, child);
    		        	String tcType = PdmSystem.getInstance().getObjectTypeValue(pdmSession, child);

    		        	JSONObject json = new JSONObject();
    		        	array.put(json);
    		        	json.put("text", name);
    			        json.put("id", child.getUid());
    			        json.put("type", type);
    			        json.put("lazyLoad", true);
    			        json.put("image", image);
    			        json.put("tctype", tcType);
    	        	}
	        	}
        	}
        	else if( PdmSystem.getInstance().isConfigurationType(pdmSession, obj) ) {
        		//no further expand after configuration
        	}
        	else
        		LOG.debug("Unhandled object [" + obj + "] in PdmInfoServlet.getJsonChildObjectForUid");

        	String tmp = array.toString();
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for children of object [" + uid + "]");
	        	tmp = "[]";
	        }
	        return tmp;
        }
        catch (Exception e) {
        	LOG.error("getJsonChildObjectForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "[]";
	}
	
	/**
	 * Returns the root node for the tree as a one-element array, marked selected and lazily
	 * loadable. On failure it returns a node whose text is just the uid.
	 */
	private String getJsonObjectForUid(String uid, String sessionId) {
		IPdmSession pdmSession = null;
        try {
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
    		String objStr = PdmSystem.getInstance().getObjectStringValue(pdmSession, obj);
        	String tcType = PdmSystem.getInstance().getObjectTypeValue(pdmSession, obj);
	        // The system type here comes from PdmSystem directly rather than from the inherited
	        // systemType field used elsewhere.
	        ISystemImplementation.SystemType type = PdmSystem.getInstance().getType();
	        
	        String typeStr = "";
        	String image = "";
	        // Only revisions get an image on all three known systems; part, folder and
	        // configuration images are set for one system type only and are otherwise "".
	        if( PdmSystem.getInstance().isRevisionType(pdmSession, obj) ) {
	        	typeStr = "RevisionType";
	        	if (type == ISystemImplementation.SystemType.TEAMCENTER) {
        			image = "./images/item_revision_16.png";
	        	}
	        	else if (type == ISystemImplementation.SystemType.ARAS) {
        			image = "./images/part_16.png";
	        	}
	        	else if (type == ISystemImplementation.SystemType.CIMDB) {
        			image = "./images/artikel_16.png";
	        	}
	        }
	        else if( PdmSystem.getInstance().isPartType(pdmSession, obj) ) {
	        	typeStr = "PartType";
	        	if (type == ISystemImplementation.SystemType.TEAMCENTER) {
	        		image = "./images/item_16.png";
	        	}
	        }
	        else if( PdmSystem.getInstance().isFolderType(pdmSession, obj) ) {
	        	typeStr = "FolderType";
	        	if (type == ISystemImplementation.SystemType.TEAMCENTER) {
	        		image = "./images/folder_16.png";
	        	}
	        }
	        else if( PdmSystem.getInstance().isConfigurationType(pdmSession, obj) ) {
	        	typeStr = "ConfigurationType";
	        	if (type == ISystemImplementation.SystemType.TEAMCENTER) {
	        		image = "./images/variantrule_16.png";
	        	}
	        }

	        JSONArray array = new JSONArray();
	        
	        JSONObject json = new JSONObject();
	        array.put(json);
	        json.put("text", objStr);
	        json.put("id", uid);
	        json.put("type", typeStr);
	        json.put("lazyLoad", true);
	        json.put("image", image);

	        // The state object marks this root node as selected.
	        JSONObject state = new JSONObject();
	        state.put("selected", true);
	        json.put("state", state);
	        
	        json.put("tctype", tcType);
	        
	        String tmp = array.toString();
	        if( tmp == null ) {
		    	LOG.error("Failed to create JSON for object with uid [" + uid + "] text [" + objStr + "] type [" + typeStr + "] lazyLoad [true] image [" + image + "]");
	        	tmp = "[{ \"text\": \"" + uid + "\"}]";
	        }
	        return tmp;
		}
        catch (Exception e) {
            LOG.error("getJsonObjectForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "[{ \"text\": \"" + uid + "\"}]";
	}
	
	/**
	 * Returns the name of the default revision rule from the structure resolution service, or ""
	 * if the lookup fails.
	 */
	private String getDefaultRevRule(String sessionId) {
		IPdmSession pdmSession = null;
        try {
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		return PdmSystem.getInstance().getStructureResolutionService(pdmSession).getDefaultRevisionRule();
        }
        catch (Exception e) {
            LOG.error("getDefaultRevRule failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "";
	}
	
	/**
	 * Lists the available revision rules as name/value pairs, where value is the rule's uid. A
	 * null rule array gives "[]".
	 */
	private String getJsonRevRules(String sessionId) {
		IPdmSession pdmSession = null;
        try {
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject[] revRules = PdmSystem.getInstance().getStructureResolutionService(pdmSession).getRevisionRules();
        	
        	JSONArray array = new JSONArray();
        	for( int i = 0; revRules != null && i < revRules.length; i++ ) {
        		IPdmModelObject child = revRules[i];
	        	
	        	String name = PdmSystem.getInstance().getObjectNameValue(pdmSession, child);

	        	JSONObject json = new JSONObject();
	        	array.put(json);
	        	json.put("name", name);
		        json.put("value", child.getUid());
	        }
        	
	        String tmp = array.toString();
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for revision rules");
	        	tmp = "[]";
	        }
	        return tmp;
        }
        catch (Exception e) {
        	LOG.error("getJsonRevRules failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "[]";
	}
	
	/**
	 * Lists the variant rules of the given object as name/value pairs; a null proxy or a null rule
	 * array yields an empty list.
	 */
	private String getJsonVariantRulesForUid(String uid, String sessionId) {
		IPdmSession pdmSession = null;
        try {
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
        	
        	JSONArray array = new JSONArray();
            IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
        	if( obj != null ) {
        		IPdmModelObject[] variantRules = PdmSystem.getInstance().getVariantRules(pdmSession, obj);
            	
	        	for(int i = 0; variantRules != null && i < variantRules.length; i++ ) {
	        		IPdmModelObject child = variantRules[i];
		        	
		        	String name = PdmSystem.getInstance().getObjectNameValue(pdmSession, child);
	
		        	JSONObject json = new JSONObject();
		        	array.put(json);
		        	json.put("name", name);
			        json.put("value", child.getUid());
		        }
        	}
        	
	        String tmp = array.toString();
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for variant rules for uid [" + uid + "]");
	        	tmp = "[]";
	        }
	        return tmp;
        }
        catch (Exception e) {
        	LOG.error("getJsonVariantRulesForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "[]";
	}
	
	/**
	 * Describes which attributes can be updated in 3DX: display text, an info row for each
	 * property with PDM and V6 names, labels and values, and a message object when the reader
	 * state is not OK. Any exception gives "{}".
	 */
	private String getJsonMetaUpdateInfoForUid(String uid) {
		IPdmSession pdmSession = null;
        try {
        	JSONObject json = new JSONObject();
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
        	json.put("display", PdmSystem.getInstance().getObjectStringValue(pdmSession, obj));

    		MetaUpdatePropertyReader.MetaUpdatePropertyReaderResult metaUpdateResult = new MetaUpdatePropertyReader(obj).getMetaUpdateInfoFromPdm();
    		
    		// The message object appears only on a non-OK state, so clients can treat its absence
    		// as success.
    		if (metaUpdateResult.state != MetaUpdatePropertyReader.MetaUpdatePropertyReaderStatus.OK) {
            	JSONObject message = new JSONObject();
	            json.put("message", message);
	        	// Starts from the generic failure code, which remains for any state not listed in
	        	// the switch.
	        	int code = Message.ERR_01125_META_UPDATE_INFO_FOR_UID_FAILED.getCode();
	        	switch(metaUpdateResult.state) {
					case KO_NOT_FOUND_3DX:
						code = Message.ERR_01127_META_UPDATE_OBJECT_NOT_FOUND_3DX.getCode();
						break;

					case KO_NOT_MAPPED:
						code = Message.ERR_01126_META_UPDATE_OBJECT_NOT_MAPPED.getCode();
						break;
						
					case KO_AMBIGUOUS_MAPPING:
						code = Message.ERR_01162_META_UPDATE_AMBIGUOUS_MAPPING.getCode();
						break;
	
					case KO_INCOMPLETE_MAPPING:
						code = Message.ERR_01161_META_UPDATE_INCOMPLETE_MAPPING.getCode();
						break;
	
					case KO_CONFIGURATION_ERROR:
						code = Message.ERR_01129_META_UPDATE_CONFIGURATION_ERROR.getCode();
						break;
	
					case KO_PDM_OBJECT_NOT_REVISION:
						code = Message.ERR_01128_META_UPDATE_PDM_OBJECT_NOT_REVISION.getCode();
						break;
	
					default:
						break;
	        	}
	        	message.put("code", code);
	        	message.put("text", metaUpdateResult.message);
	        }

        	JSONArray array = new JSONArray();
        	json.put("info", array);
	        // The info array is written even after a failure, so the client can still show
	        // whatever properties the reader returned; a null list would throw and yield "{}".
	        for(MetaUpdatePropertyReader.MetaUpdatePropertyInfo propInfo : metaUpdateResult.propertiesInfo ) {
	        	JSONObject info = new JSONObject();
	        	array.put(info);
	        	info.put("pdmName", propInfo.pdmName);
	        	info.put("pdmDisplayName", propInfo.pdmDisplayName);
	        	info.put("pdmValue", propInfo.pdmValue);
	        	info.put("v6Name", propInfo.v6Name);
	        	info.put("v6DisplayName", propInfo.v6DisplayName);
	        	info.put("v6Value", propInfo.v6Value);
	        }
	        
	        String tmp = json.toString();
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for metadata update info for uid [" + uid + "]");
	        	tmp = "{}";
	        }
	        return tmp;
        }
        catch (Exception e) {
        	LOG.error("getJsonMetaUpdateInfoForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "{}";
	}
	
	/**
	 * Prepares the revise dialog data: display text, a message object filled only when checkStatus
	 * reports an error, and displayName/value rows from Revise3DXUtil.
	 */
	private String getJsonReviseIn3DXInfoForUid(String uid) {
		IPdmSession pdmSession = null;
        try {
        	JSONObject json = new JSONObject();
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
        	json.put("display", PdmSystem.getInstance().getObjectStringValue(pdmSession, obj));

        	Message error = Revise3DXUtil.checkStatus(uid);
        	LOG.debug("Revise3DXUtil.checkStatus: " + error);
        	
        	// The message object is always present and stays empty unless the check returned an
        	// error.
        	JSONObject message = new JSONObject();
            json.put("message", message);
            if (error != null && error.isError()) {
            	message.put("code", error.getCode());
            	message.put("text", error.getText());
            }

        	JSONArray array = new JSONArray();
        	json.put("info", array);
    		List<Map<String, String>> propertiesInfo = Revise3DXUtil.getReviseIn3DXInfoFromPdm(uid);
        	// A null list from Revise3DXUtil leaves the info array empty rather than failing.
        	for(int i = 0; propertiesInfo != null && i < propertiesInfo.size(); i++ ) {
    			Map<String, String> info = propertiesInfo.get(i);
	        	JSONObject item = new JSONObject();
	        	array.put(item);
	        	item.put("displayName", info.get("displayName"));
	        	item.put("value", info.get("value"));
	        }
	        
	        String tmp = json.toString();
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for revise info for uid [" + uid + "]");
	        	tmp = "{}";
	        }
	        return tmp;
        }
        catch (Exception e) {
        	LOG.error("getJsonReviseIn3DXInfoForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "{}";
	}
	
	/**
	 * Same JSON shape as the revise info, with the status check done by
	 * SendConfigurationUtil.checkForConfiguration.
	 */
	private String getJsonConfigurationInfoForUid(String uid) {
		IPdmSession pdmSession = null;
        try {
        	JSONObject json = new JSONObject();
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
        	json.put("display", PdmSystem.getInstance().getObjectStringValue(pdmSession, obj));

        	Message error = SendConfigurationUtil.checkForConfiguration(pdmSession, obj);
        	LOG.debug("SendConfigurationUtil.checkForConfiguration: " + error);
        	
        	JSONObject message = new JSONObject();
            json.put("message", message);
            // Only Messages that report isError fill the message object; other results are only
            // logged at debug level.
            if (error != null && error.isError()) {
            	message.put("code", error.getCode());
            	message.put("text", error.getText());
            }

        	JSONArray array = new JSONArray();
        	json.put("info", array);
    		List<Map<String, String>> propertiesInfo = SendConfigurationUtil.getConfigurationInfoFromPdm(pdmSession, obj);
        	for(int i = 0; propertiesInfo != null && i < propertiesInfo.size(); i++ ) {
    			Map<String, String> info = propertiesInfo.get(i);
	        	JSONObject item = new JSONObject();
	        	array.put(item);
	        	item.put("displayName", info.get("displayName"));
	        	item.put("value", info.get("value"));
	        }
	        
	        String tmp = json.toString();
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for configuration info for uid [" + uid + "]");
	        	tmp = "{}";
	        }
	        return tmp;
        }
        catch (Exception e) {
        	LOG.error("getJsonConfigurationInfoForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "{}";
	}
	
	/**
	 * Differs from getJsonConfigurationInfoForUid only in its check,
	 * checkForAttachedConfiguration; the info rows come from the same getConfigurationInfoFromPdm
	 * call.
	 */
	private String getJsonAttachedConfigurationInfoForUid(String uid) {
		IPdmSession pdmSession = null;
        try {
        	JSONObject json = new JSONObject();
        	pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();
    		IPdmModelObject obj = pdmSession.getModelObjectProxy(uid);
        	json.put("display", PdmSystem.getInstance().getObjectStringValue(pdmSession, obj));

    		Message error = SendConfigurationUtil.checkForAttachedConfiguration(pdmSession, obj);
        	LOG.debug("SendConfigurationUtil.checkForAttachedConfiguration: " + error);
        	
        	JSONObject message = new JSONObject();
            json.put("message", message);
            if (error != null && error.isError()) {
            	message.put("code", error.getCode());
            	message.put("text", error.getText());
            }

        	JSONArray array = new JSONArray();
        	json.put("info", array);
    		// Both configuration views list the same rows, so only the message object tells the
    		// two dialogs apart.
    		List<Map<String, String>> propertiesInfo = SendConfigurationUtil.getConfigurationInfoFromPdm(pdmSession, obj);
        	for(int i = 0; propertiesInfo != null && i < propertiesInfo.size(); i++ ) {
    			Map<String, String> info = propertiesInfo.get(i);
	        	JSONObject item = new JSONObject();
	        	array.put(item);
	        	item.put("displayName", info.get("displayName"));
	        	item.put("value", info.get("value"));
	        }
	        
	        String tmp = json.toString();
	        if( tmp == null) {
		    	LOG.error("Failed to create JSON for attached configuration info for uid [" + uid + "]");
	        	tmp = "{}";
	        }
	        return tmp;
        }
        catch (Exception e) {
        	LOG.error("getJsonAttachedConfigurationInfoForUid failed! " + e.getMessage(), e);
        }
        finally
    	{
			try {
    			if (pdmSession != null) {
        			PdmServiceSessionManager.getInstance().releaseServiceSession();
        			pdmSession = null;
    			}
			} catch (Exception ex) { LOG.error("Error while releasing service session: " + ex.getMessage()); }
    	}
        
		return "{}";
	}
}
