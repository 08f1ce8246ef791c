/*
 * Serves list transfer between the PDM system and 3DEXPERIENCE in two modes, chosen by the
 * X-Requested-With header. Plain requests get an HTML page whose client scripts are told which
 * directions are enabled. XMLHttpRequest calls carry an action parameter and a JSON body and are
 * dispatched to one of four handlers, which validate or send a list through the list package
 * classes. Each handler wraps its outcome, or any exception, in a ServletActionResult, which doGet
 * writes back as JSON with the result's HTTP code. Feature flags in Settings gate both the whole
 * servlet and individual actions, and a missing flag counts as enabled.
 */
package com.caltelix.xci.servlet;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.servlet.common.ServletActionResult;
import com.caltelix.xci.servlet.list.ListSenderResult;
import com.caltelix.xci.servlet.list.ListViewRenderer;
import com.caltelix.xci.servlet.list.PdmListTo3DXSender;
import com.caltelix.xci.servlet.list.PdmListValidator;
import com.caltelix.xci.servlet.list.V6ListToPDMSender;
import com.caltelix.xci.servlet.list.V6ListValidator;
import com.caltelix.xci.settings.Settings;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Servlet implementation class for list processing
 */

public class ListProcessingServlet extends XCIServlet {
	
	protected final ISystemImplementation.SystemType systemType = PdmSystem.getInstance().getType();

	private static final long serialVersionUID = 3008390775195170898L;
	
	private static final Logger LOG = LogManager.getLogger(ListProcessingServlet.class);

	/**
	 * Default constructor. 
	 */
	public ListProcessingServlet() {
		super();
	}

	/**
	 * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Both GET and POST go through doGet.
		doGet(request, response);
	}

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		final String methodName = "ListProcessingServlet.doGet";
		// Matched by endFunction in finally, so every return path and every rethrown error ends
		// the task log entry.
		Tasklogger.startFunction(methodName);
		
		try {
			
			final String sessionUser = getSessionUser(request);
			
			// The whole servlet is refused with 403 only when both directions are explicitly
			// disabled. If the features block or either flag is missing, or one direction is still
			// enabled, the request continues and the per-action checks decide. For example,
			// ListTo3DX disabled with ListToPDM enabled passes here; sendListTo3DX is then refused
			// below while sendListToPDM proceeds.
			if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListTo3DX() != null && !Settings.general().getFeatures().getListTo3DX().isEnabled() &&
				Settings.general().getFeatures() != null && Settings.general().getFeatures().getListToPDM() != null && !Settings.general().getFeatures().getListToPDM().isEnabled()) {
				LOG.error("Attempted to call disabled list processing servlet.");
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
			
			// Requests carrying this header take the JSON action path; all others get the HTML
			// page.
			if("XMLHttpRequest".equals(request.getHeader("X-Requested-With"))) {

				final String action = getParameter(request, "action");
				// only a hash of the session id is logged, the id itself grants access to the session
				LOG.info("list servlet action [{}] user [{}] session id [{}]", action, sessionUser, Integer.toHexString(request.getSession().getId().hashCode()));
				// Without a session user the JSON path answers 500 with no body, instead of
				// redirecting to login as the page path does.
				if(StringUtil.isNullOrEmpty(sessionUser)) {
					response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					return;
				}
				// Each direction's two actions are blocked together: 3DX disabled blocks
				// validatePdmList and sendListTo3DX, and PDM disabled blocks validate3dxList and
				// sendListToPDM.
				if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListTo3DX() != null && !Settings.general().getFeatures().getListTo3DX().isEnabled() && ("validatePdmList".equals(action) || "sendListTo3DX".equals(action))) {
					LOG.error("Attempted to call disabled list processing action: {}", action);
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				}
				if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListToPDM() != null && !Settings.general().getFeatures().getListToPDM().isEnabled() && ("validate3dxList".equals(action) || "sendListToPDM".equals(action))) {
					LOG.error("Attempted to call disabled list processing action: {}", action);
					response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					return;
				}

				response.setCharacterEncoding("UTF-8");
				PrintWriter pw = response.getWriter();
				// The body is decoded with the request's declared charset when one is given, and
				// otherwise with the platform default charset used by IOUtils.toString.
				String requestBody = "";
				if(request.getCharacterEncoding() != null) {
					requestBody = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());
				} else {
					requestBody = IOUtils.toString(request.getInputStream());
				}
				JSONObject json = new JSONObject();
				// An empty body yields an empty JSON object, so handlers always receive a non-null
				// payload. A body that is not valid JSON throws here and reaches the outer catch,
				// which logs and rethrows.
				if(!StringUtil.isNullOrEmpty(requestBody)) {
					json = new JSONObject(requestBody);
				}
				

				final ServletActionResult result;
				
				// A missing action is mapped to an empty string, so the switch falls to the
				// default branch and answers 400 instead of throwing on null.
				switch(action != null ? action : "") {
				case "validatePdmList":
					result = this.validatePdmList(json);
					break;
					
				case "validate3dxList":
					result = this.validate3dxList(json);
					break;
					
				case "sendListTo3DX":
					result = this.sendListTo3DX(json, sessionUser);
					break;
					
				case "sendListToPDM":
					result = this.sendListToPDM(json, sessionUser);
					break;
					
				default:
					LOG.error("Unknown list servlet action received: {}", action);
					result = new ServletActionResult(HttpServletResponse.SC_BAD_REQUEST, "Unknown action: " + action);
					break;
				}
					
				// Content type and status come from the action result and are set before the JSON
				// body is written.
				response.setContentType("application/json");
				response.setStatus(result.httpCode);			
				pw.write(result.toJSONString());
				pw.flush();
				pw.close();
				
				LOG.info("list servlet finished action [{}] session id [{}]", action, Integer.toHexString(request.getSession().getId().hashCode()));
				
			} else {			
				setResponseHeader(response);
				
				if(StringUtil.isNullOrEmpty(sessionUser)) {
					redirectToLogin(request, response);
					return;
				}		
				
				response.setCharacterEncoding("UTF-8");
				
				// Unlike the gating checks above, these flags default to true when the features
				// block or the flag is absent, so the client sees a direction as enabled unless it
				// is explicitly disabled.
				final boolean listPdmTransferEnabled = Settings.general().getFeatures() == null || Settings.general().getFeatures().getListToPDM() == null || Settings.general().getFeatures().getListToPDM().isEnabled();
				final boolean list3dxTransferEnabled = Settings.general().getFeatures() == null || Settings.general().getFeatures().getListTo3DX() == null || Settings.general().getFeatures().getListTo3DX().isEnabled();

				// The first script defines LIST_SETTINGS before ListProcessingServlet.js loads,
				// passing the two flags to the page as JavaScript booleans.
				final String[] extraScripts = new String[] {
					"<script>const LIST_SETTINGS = {isListToPdmEnabled: " + listPdmTransferEnabled + ",isListTo3dxEnabled: " + list3dxTransferEnabled + "};</script>",
					"<script src='./js/XCICommons.js'></script>",
					"<script src='./js/ProcessModal.js'></script>",
					"<script src='./js/ListProcessingServlet.js'></script>"
				};
				
				PrintWriter pw = response.getWriter();
				
				writeHtmlStart(pw);
				writeHtmlHead(pw, response.getCharacterEncoding(), "List", extraScripts);
				writeBodyStart(pw);
				writeNavBar(pw, "List", sessionUser);
				writeContentStart(pw);
				writeXciHeader(pw, "List processing");
				
				// ListViewRenderer writes the list processing content between the shared frame
				// start and end calls.
				new ListViewRenderer().write(pw);
				
				writeContentEnd(pw);
				writeFooter(pw);
				writeBodyEnd(pw);
				writeHtmlEnd(pw);
				
				pw.flush();
				pw.close();
				
				response.setStatus(HttpServletResponse.SC_OK);				
			}
		} catch(Throwable t) {
			LOG.error("ListProcessingServlet " + t.getMessage(), t);
			throw(t);
		} finally {
			LOG.debug("ListProcessingServlet finished");
			Tasklogger.endFunction(methodName);
		}
	}
	
	/**
	 * Submits a PDM list to 3DEXPERIENCE as a job for the given user. An OK status gives 200 with
	 * the job id and object string. A failure status gives 202 with the sender's error messages
	 * joined by commas, and an exception also gives 202 with its message, so send failures never
	 * reach the caller as HTTP error codes.
	 */
	private ServletActionResult sendListTo3DX(final JSONObject data, final String user) {
		try {
			ListSenderResult result = new PdmListTo3DXSender().sendList(data, user);
			if(result.status == ListSenderResult.Status.OK) {
				LOG.info("PDM object list [{}] successfully submitted [{}]", result.objectString, result.jobId);
				return new ServletActionResult(HttpServletResponse.SC_OK, "PDM list transfer job [" + result.jobId + "] successfully submitted for list [" + result.objectString + "].");
			} else {
				LOG.error("failed to send PDM object list [{}] to 3DEXPERIENCE: {}", result.objectString, String.join(",", result.errorMessages));
				return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "Failed to submit PDM list transfer job: " + String.join(",", result.errorMessages));
			}
			
		} catch (Exception ex) {
			LOG.atError().withThrowable(ex).log("Error while submitting PDM list transfer job: {}", ex.getMessage());
			return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "Error while submitting PDM list transfer job: " + ex.getMessage());
		}
	}
	
	/**
	 * Mirrors sendListTo3DX for the opposite direction, using V6ListToPDMSender with the session
	 * user and the same 200 and 202 mapping.
	 */
	private ServletActionResult sendListToPDM(JSONObject data, String sessionUser) {
		try {
			ListSenderResult result = new V6ListToPDMSender().sendList(data, sessionUser);
			if(result.status == ListSenderResult.Status.OK) {
				LOG.info("3DEXPERIENCE object list [{}] successfully submitted [{}]", result.objectString, result.jobId);
				return new ServletActionResult(HttpServletResponse.SC_OK, "3DEXPERIENCE list transfer job [" + result.jobId + "] successfully submitted for list [" + result.objectString + "].");
			} else {
				LOG.error("failed to send 3DEXPERIENCE object list [{}] to PDM: {}", result.objectString, String.join(",", result.errorMessages));
				return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "Failed to submit 3DEXPERIENCE list transfer job: " + String.join(",", result.errorMessages));
			}
		} catch (Exception ex) {
			LOG.atError().withThrowable(ex).log("Error while submitting 3DEXPERIENCE list transfer job: {}", ex.getMessage());
			return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "Error while submitting 3DEXPERIENCE list transfer job: " + ex.getMessage());
		}
	}
	
	/**
	 * Runs PdmListValidator on the payload and returns its JSON array as the 200 body. A null
	 * array or an exception is reported as 202 with a message.
	 */
	private ServletActionResult validatePdmList(JSONObject payload) {
		try {
			JSONArray results = new PdmListValidator().validate(payload);			
			if(results != null) {
				LOG.info("PDM object list successfully validated");
				return new ServletActionResult(HttpServletResponse.SC_OK, results);
			} else {
				LOG.warn("failed to validate PDM list - no validation result received");
				return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "Failed to validate PDM list - no validation result received");
			}
		} catch (Exception ex) {
			LOG.atError().withThrowable(ex).log("failed to validate PDM list: {}", ex.getMessage());
			return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "failed to validate PDM list: " + ex.getMessage());
		}
	}
	
	/**
	 * Uses the same mapping as validatePdmList, but with V6ListValidator for a 3DEXPERIENCE list.
	 */
	private ServletActionResult validate3dxList(JSONObject payload) {
		try {
			JSONArray results = new V6ListValidator().validate(payload);			
			if(results != null) {
				LOG.info("3DEXPERIENCE object list successfully validated");
				return new ServletActionResult(HttpServletResponse.SC_OK, results);
			} else {
				LOG.warn("failed to validate 3DEXPERIENCE list - no validation result received");
				return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "Failed to validate 3DEXPERIENCE list - no validation result received");
			}
		} catch (Exception ex) {
			LOG.atError().withThrowable(ex).log("failed to validate 3DEXPERIENCE list: {}", ex.getMessage());
			return new ServletActionResult(HttpServletResponse.SC_ACCEPTED, "failed to validate 3DEXPERIENCE list: " + ex.getMessage());
		}
	}
}
