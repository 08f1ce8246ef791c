/*
 * Serves the list processing page and its AJAX actions, which validate or transfer lists of PDM or
 * 3DEXPERIENCE objects. Each request first passes a feature gate taken from the general settings.
 * AJAX calls then pass a per-action gate, read the request body as JSON and dispatch on the action
 * parameter to one of four private helpers. Each helper wraps a validator or sender and turns its
 * outcome, including an exception, into a ServletActionResult whose HTTP code and JSON text are
 * written back. Non-AJAX requests get the page shell with the list view, or a redirect to login
 * when there is no session user.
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

public class ListProcessingServlet extends XCIServlet {
    /**
     * Read from the PDM system singleton once, when the servlet instance is created.
     */
    protected final ISystemImplementation.SystemType systemType = PdmSystem.getInstance().getType();
    private static final long serialVersionUID = 3008390775195170898L;
    private static final Logger LOG = LogManager.getLogger(ListProcessingServlet.class);


    /**
     * POST is handled exactly like GET; the AJAX actions read their data from the request body
     * either way.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    // Actions as input are:
    //  - validate3dxList: validate 3dx object ID list
    //  - validatePdmList: validate PDM object name list
    //  - sendListTo3DX submits the transfer as background job, returns immediately
    //  - sendListToPDM submits the transfer as background job, returns immediately
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        final String functionName = "ListProcessingServlet.doGet";
        Tasklogger.startFunction(functionName);
        try {
            // Get the current user form the session 
            final String sessionUser = getSessionUser(request);

            // check if feature was properly enabled/disabled
            if ( (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListTo3DX() != null && !Settings.general().getFeatures().getListTo3DX().isEnabled()) &&
                    (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListToPDM() != null && !Settings.general().getFeatures().getListToPDM().isEnabled()) ) {
                // Reached only when both list features are explicitly disabled. A null features
                // block or a null feature entry makes its clause false. For example, ListTo3DX
                // disabled with no ListToPDM entry still lets requests through.
                LOG.error("Attempted to call disabled list processing servlet.");
                response.setStatus(HttpServletResponse.SC_FORBIDDEN); // 403
                return;
            }

            /*********************************
             * if called by AJAX
             *********************************/
            if ("XMLHttpRequest".equals(request.getHeader("X-Requested-With"))) { //$NON-NLS-1$ //$NON-NLS-2$

                // The action comes from the request parameters, while the list data travels in the
                // body read below.
                final String action = getParameter(request, "action"); //$NON-NLS-1$
                // request.getSession() creates a session when none exists. The action and user are
                // logged before the user check, so unauthenticated calls are logged too.
                LOG.info("list servlet action [{}] user [{}] session id [{}]", action, sessionUser, request.getSession().getId());

                // Without a session user the AJAX call gets 500 and no body, as in InfoServlet.
                if (StringUtil.isNullOrEmpty(sessionUser)) {
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    return;
                }
                // check if feature was called for enabled features only
                if ( (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListTo3DX() != null && !Settings.general().getFeatures().getListTo3DX().isEnabled()) &&
                        ("validatePdmList".equals(action) ||
                         "sendListTo3DX".equals(action) ) ) {
                    // A disabled ListTo3DX feature blocks both actions of the PDM-to-3DEXPERIENCE
                    // direction, validating and sending. If that setting is null, both actions
                    // stay allowed.
                    LOG.error("Attempted to call disabled list processing action: {}", action);
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN); // 403
                    return;
                }
                // check if feature was called for enabled features only
                if ( (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListToPDM() != null && !Settings.general().getFeatures().getListToPDM().isEnabled()) &&
                        ("validate3dxList".equals(action) ||
                         "sendListToPDM".equals(action) ) ) {
                    // Likewise, a disabled ListToPDM feature blocks both 3DEXPERIENCE-to-PDM
                    // actions.
                    LOG.error("Attempted to call disabled list processing action: {}", action);
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN); // 403
                    return;
                }

                // AJAX servlet (e.g. load data to table)
                response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
                // The encoding is set before the writer is obtained because the writer fixes its
                // charset at that moment. The content type is set later, just before writing.
                final PrintWriter writer = response.getWriter();

                // read request as JSON object
                final String requestBody;
                // With no declared request charset, IOUtils decodes the body with the platform
                // default charset.
                if (request.getCharacterEncoding() != null)
                    requestBody = IOUtils.toString(request.getInputStream(), request.getCharacterEncoding());
                else
                    requestBody = IOUtils.toString(request.getInputStream());
                // An empty body yields an empty JSONObject, so each helper gets a non-null
                // request. A malformed body makes the JSONObject constructor throw; that exception
                // reaches the outer catch and is rethrown.
                JSONObject jsonRequest = new JSONObject();
                if (!StringUtil.isNullOrEmpty(requestBody))
                    jsonRequest = new JSONObject(requestBody);

                // call action according to action to run
                ServletActionResult result;
                // A null action maps to "" and falls to default, which answers 400 with "Unknown
                // action: null".
                switch (action != null ? action : "") {
                case "validatePdmList":
                    result = validatePdmList(jsonRequest);
                    break;
                case "validate3dxList":
                    result = validate3dxList(jsonRequest);
                    break;
                case "sendListTo3DX":
                    // send list to 3DX - will be run asynchronously
                    result = sendListTo3DX(jsonRequest, sessionUser);
                    break;
                case "sendListToPDM":
                    result = sendListToPDM(jsonRequest, sessionUser);
                    break;
                default:
                    LOG.error("Unknown list servlet action received: {}", action);
                    result = new ServletActionResult(400, "Unknown action: " + action);
                    break;
                }

                // write the result as JSON with its HTTP status
                response.setContentType("application/json");
                // The helpers answer 200 on success and 202 on any failure, so the client must
                // tell the two apart by status. Only the unknown-action path sends 400.
                response.setStatus(result.httpCode);
                writer.write(result.toJSONString());

                writer.flush();
                writer.close();
                LOG.info("list servlet finished action [{}] session id [{}]", action, request.getSession().getId());
                return;
            }
            /*********************************
             * not called by AJAX
             *********************************/

            setResponseHeader(response);

            // Without a session user the page is not rendered and the request is redirected to
            // login.
            if (!StringUtil.isNullOrEmpty(sessionUser)) {
                response.setCharacterEncoding("UTF-8"); //$NON-NLS-1$
                final PrintWriter writer = response.getWriter();
                writeHtmlStart(writer);
                writeHtmlHead(writer, response.getCharacterEncoding(), "List", //$NON-NLS-1$
                        "<script src='./js/ListProcessingServlet.js'></script>"); //$NON-NLS-1$

                writeBodyStart(writer);
                writeNavBar(writer, "List", sessionUser); //$NON-NLS-1$

                writeContentStart(writer);

                writeXciHeader(writer, "List processing"); //$NON-NLS-1$
                // A new renderer is created per request and writes the list view markup between
                // the page header and the content end.
                new ListViewRenderer().write(writer);

                writeContentEnd(writer);
                writeFooter(writer);

                writeBodyEnd(writer);
                writeHtmlEnd(writer);
                writer.flush();
                writer.close();
                response.setStatus(HttpServletResponse.SC_OK);
            } else {
                redirectToLogin(request, response);
            }
        } catch (Throwable e) {
            // The Throwable is rethrown unchanged. Java's precise rethrow accepts this because the
            // try body can only throw ServletException, IOException or unchecked types.
            LOG.error("ListProcessingServlet "+ e.getMessage(), e);
            throw e;
        } finally {
            LOG.debug("ListProcessingServlet finished");
            // endFunction runs in finally, so each startFunction is matched even when an exception
            // is rethrown.
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Triggers run of PDM list transfer to 3DX
     * @param jsonRequest request as JSONObject
     * @param sessionUser the PDM user name running the process
     * @return an @ServletActionResult with appropriate JSONObject response
     */
    private ServletActionResult sendListTo3DX(JSONObject jsonRequest, String sessionUser) {
        // Only a Status.OK result counts as submitted, and the reply then names the job id and the
        // object string. Any other status joins the error messages with commas: errors "a" and "b"
        // give "Failed to submit PDM list transfer job: a,b". An exception's message is returned
        // the same way. Both failure cases use status 202.
        try {
            final ListSenderResult result = new PdmListTo3DXSender().sendList(jsonRequest, sessionUser);
            // here always send async result - so just return jobID
            if (result.status == ListSenderResult.Status.OK) {
                LOG.info("PDM object list [{}] successfully submitted [{}]", result.objectString, result.jobId);
                return new ServletActionResult(200, "PDM list transfer job [" + result.jobId + "] successfully submitted for list [" + result.objectString + "].");
            }
            else {
                LOG.error("failed to send PDM object list [{}] to 3DEXPERIENCE: {}", result.objectString, String.join(",", result.errorMessages));
                return new ServletActionResult(202, "Failed to submit PDM list transfer job: " + String.join(",", result.errorMessages));
            }
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("Error while submitting PDM list transfer job: {}", e.getMessage());
            return new ServletActionResult(202, "Error while submitting PDM list transfer job: " + e.getMessage());
        }
    }

    /**
     * Triggers run of 3DX list transfer to PDM
     * @param jsonRequest request as JSONObjet
     * @param sessionUser the PDM user name running the process
     * @return an @ServletActionResult with appropriate JSONObject response
     */
    private ServletActionResult sendListToPDM(JSONObject jsonRequest, String sessionUser) {
        // Follows the same pattern as sendListTo3DX but uses V6ListToPDMSender, and its messages
        // name the 3DEXPERIENCE-to-PDM direction.
        try {
            final ListSenderResult result = new V6ListToPDMSender().sendList(jsonRequest, sessionUser);
            // here always send async result - so just return jobID
            if (result.status == ListSenderResult.Status.OK) {
                LOG.info("3DEXPERIENCE object list [{}] successfully submitted [{}]", result.objectString, result.jobId);
                return new ServletActionResult(200, "3DEXPERIENCE list transfer job [" + result.jobId + "] successfully submitted for list [" + result.objectString + "].");
            }
            else {
                LOG.error("failed to send 3DEXPERIENCE object list [{}] to PDM: {}", result.objectString, String.join(",", result.errorMessages));
                return new ServletActionResult(202, "Failed to submit 3DEXPERIENCE list transfer job: " + String.join(",", result.errorMessages));
            }
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("Error while submitting 3DEXPERIENCE list transfer job: {}", e.getMessage());
            return new ServletActionResult(202, "Error while submitting 3DEXPERIENCE list transfer job: " + e.getMessage());
        }
    }

    /**
     * Validates incoming PDM list
     * @param jsonRequest request as JSONObjet
     * @return an @ServletActionResult with appropriate JSONObject response
     */
    private ServletActionResult validatePdmList(JSONObject jsonRequest) {
        // A non-null JSONArray from the validator becomes the 200 payload itself rather than a
        // message. A null result or an exception gives a 202 with an explanatory message.
        try {
            final JSONArray jsonValidationResult = new PdmListValidator().validate(jsonRequest);
            if (jsonValidationResult != null) {
                LOG.info("PDM object list successfully validated");
                return new ServletActionResult(200, jsonValidationResult);
            }
            else {
                LOG.warn("failed to validate PDM list - no validation result received");
                return new ServletActionResult(202, "Failed to validate PDM list - no validation result received");
            }
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("failed to validate PDM list: {}", e.getMessage());
            return new ServletActionResult(202, "failed to validate PDM list: " + e.getMessage());
        }
    }

    /**
     * Validates incoming 3dx list
     * @param jsonRequest request as JSONObjet
     * @return an @ServletActionResult with appropriate JSONObject response
     */
    private ServletActionResult validate3dxList(JSONObject jsonRequest) {
        // Mirrors validatePdmList, using V6ListValidator for the 3DEXPERIENCE list.
        try {
            final JSONArray jsonValidationResult = new V6ListValidator().validate(jsonRequest);
            if (jsonValidationResult != null) {
                LOG.info("3DEXPERIENCE object list successfully validated");
                return new ServletActionResult(200, jsonValidationResult);
            }
            else {
                LOG.warn("failed to validate 3DEXPERIENCE list - no validation result received");
                return new ServletActionResult(202, "Failed to validate 3DEXPERIENCE list - no validation result received");
            }
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("failed to validate 3DEXPERIENCE list: {}", e.getMessage());
            return new ServletActionResult(202, "failed to validate 3DEXPERIENCE list: " + e.getMessage());
        }
    }
}
