/*
 * Turns a request to send a 3DEXPERIENCE object to the PDM system into a stored transfer job. A
 * connector is taken from the request unless the 3DEXP flag is set, falling back to the service
 * connector. Optional transfer flags are parsed into a properties map with defaults. Then either a
 * folder/bookmark job is stored, or, for an object identified by type, name and revision, a single
 * or parallel substructure transfer job. A null or empty job name counts as failure, and the
 * license monitor decides whether it is reported as a license problem; any connector obtained is
 * closed in the finally block.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * send enovia object to TC
 */
public class SendEnoviaObjectToTC implements IXmlServletRequestHandler
{
    private static final Logger LOG = LogManager.getLogger(SendEnoviaObjectToTC.class);

    private static final String REQUEST_NAME = "SendEnoviaObjectToTC";

    @Override
    public void handle(Request request) throws XmlServletException {

        String exp3dx = request.getAttribute("3DEXP");

        // Only the string "true", in any case, sets the flag; null or any other value means false.
        boolean is3dexp = (exp3dx != null && exp3dx.equalsIgnoreCase("true")) ? true : false;

        // Get connector from request, fall back to the service connector
        I3DXConnector enovia3dxConnector = null;

        try {

            // With the flag set the request connector is never asked, so only the service
            // connector can be used.
            if (!is3dexp)
                enovia3dxConnector = request.getEnoviaConnector();

            if (enovia3dxConnector == null) {
                enovia3dxConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector();
            }
        } catch (Exception e) {
            // Failure to get a connector is only logged; with the 3DEXP flag set the transfer
            // still goes ahead without one.
            enovia3dxConnector = null;
            LOG.error(e.getMessage());
        }

        Response response = request.getResponse();

        try {

            // Without the flag a connector is required, and its absence is reported as invalid
            // credentials below.
            if (is3dexp || enovia3dxConnector != null) {
                String vpmreference_type = request.getAttribute("type");
                String vpmreference_name = request.getAttribute("name");
                String vpmreference_revision = request.getAttribute("revision");
                String transferType = request.getAttribute("transfer_type");
                String sExpandLevel = request.getAttribute("expand_level");
                // Defaults to -1 when absent; a non-numeric value makes Integer.valueOf throw
                // NumberFormatException, which the outer catch reports as a send failure.
                Integer expand_level = -1;
                if (!StringUtil.isNullOrEmpty(sExpandLevel))
                    expand_level = Integer.valueOf(sExpandLevel);
                String sForce = request.getAttribute("force");
                // Boolean.valueOf is true only for "true" ignoring case, so force="yes" gives
                // false.
                Boolean force = false;
                if (!StringUtil.isNullOrEmpty(sForce))
                    force = Boolean.valueOf(sForce);
                String sRemove = request.getAttribute("remove_existing");
                // Defaults to true, so any supplied value other than "true" turns it off, e.g.
                // remove_existing="no" gives false.
                Boolean remove_existing = true;
                if (!StringUtil.isNullOrEmpty(sRemove))
                    remove_existing = Boolean.valueOf(sRemove);
                String sSendConfig = request.getAttribute("send_configuration");
                Boolean send_configuration = false;
                if (!StringUtil.isNullOrEmpty(sSendConfig))
                    send_configuration = Boolean.valueOf(sSendConfig);
                String sFolderOnly = request.getAttribute("folder_only");
                Boolean folder_only = false;
                if (!StringUtil.isNullOrEmpty(sFolderOnly))
                    folder_only = Boolean.valueOf(sFolderOnly);

                // additional parameter for parallel transfer
                boolean transferParallel = Boolean.parseBoolean(request.getAttribute("TRANSFER_SUBSTRUCTURES_PARALLEL"));

                Map<String,String> properties = new HashMap<String,String>();
                // Values are stored as strings, e.g. an absent expand_level becomes "-1".
                properties.put("EXPAND_LEVEL", expand_level.toString());
                properties.put("FORCE", force.toString());
                properties.put("REMOVE_EXISTING_NOT_PROVIDED",	remove_existing.toString());
                properties.put("SEND_CONFIGURATION", send_configuration.toString());
                properties.put("FOLDER_ONLY", folder_only.toString());
                // parallel transfer
                if (transferParallel)
                    properties.put("TRANSFER_SUBSTRUCTURES_PARALLEL", Boolean.toString(transferParallel));

                // Exact, case-sensitive match on "Folder" or "Bookmark"; this branch needs only
                // type and name, not revision.
                if (!StringUtil.isNullOrEmpty(transferType) && (transferType.equals("Folder") || transferType.equals("Bookmark"))) {
                    if (!StringUtil.isNullOrEmpty(vpmreference_type) && !StringUtil.isNullOrEmpty(vpmreference_name)) {
                        // Title is "name revision type", e.g. name "A", revision "01", type "T"
                        // gives "A 01 T"; a null revision shows as "null".
                        String title = vpmreference_name + ' ' + vpmreference_revision + ' ' + vpmreference_type;
                        String username = request.getAttribute("user");

                        try {

                            List<String> errors = new ArrayList<String>();

                            // Errors collected here are not written to the log or response in this
                            // branch; the title is passed twice.
                            String docJobName = JobUtil.storeJobFolder3DXToPDM("", vpmreference_type, vpmreference_name, vpmreference_revision, title, title, username, errors, properties);

                            if (!StringUtil.isNullOrEmpty(docJobName)) {
                                LOG.info("Send object [" + vpmreference_type + "][" + vpmreference_name + "][" + vpmreference_revision + "] from 3DEXPERIENCE to PDM!");
                                response.addMessage(Message.MSG_0101110_SEND_ENOVIA_OBJECT_TO_TC_OK);
                            } else {
                                LOG.error("Send object [" + vpmreference_type + "][" + vpmreference_name + "][" + vpmreference_revision + "] from 3DEXPERIENCE to PDM failed!");
                                // check for server license problem
                                LicenseMonitor licenseMonitor = LicenseMonitor.get();
                                // Only when both server and job licenses are valid is the failure
                                // reported as a plain send error; otherwise it is reported as a
                                // license problem.
                                if (licenseMonitor.isServerLicenseValid() && licenseMonitor.isJobLicensesValid()) {
                                    response.addError(Message.ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED);
                                } else {
                                    response.addError(Message.ERR_01002_SERVER_LICENSE_KO);
                                }
                            }
                        } catch (Exception e) {
                            // The exception itself is not logged here, only the object being sent.
                            LOG.error("Send object [" + vpmreference_type + "][" + vpmreference_name + "][" + vpmreference_revision + "] from 3DEXPERIENCE to PDM failed!");
                            response.addError(Message.ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED);
                        }
                    } else {
                        LOG.error("Send object [" + vpmreference_type + "][" + vpmreference_name + "][" + vpmreference_revision + "] from 3DEXPERIENCE to PDM failed!");
                        response.addError(Message.ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED);
                    }
                } else if (!StringUtil.isNullOrEmpty(vpmreference_type) && !StringUtil.isNullOrEmpty(vpmreference_name) && !StringUtil.isNullOrEmpty(vpmreference_revision)) {

                    // store VPMReference uid for optimized query
                    if (enovia3dxConnector != null) {
                        // Called with an empty string and 0; the UID is stored only when exactly
                        // one reference matches, so zero or several matches leave the job to find
                        // the object by type, name and revision.
                        String[] selectedReferences = enovia3dxConnector.vpmReferenceQuery(vpmreference_type, vpmreference_name, vpmreference_revision, "", (short) 0);
                        if (selectedReferences != null && selectedReferences.length == 1)
                            properties.put("UID", selectedReferences[0]);
                    }

                    String title = vpmreference_name + ' ' + vpmreference_revision + ' ' + vpmreference_type;
                    String username = request.getAttribute("user");

                    String docJobName = null;
                    List<String> errors = new ArrayList<String>();
                    // The parallel job needs both expand_level > 0 and the flag; e.g. the default
                    // -1 with the flag set still stores a single job, although the properties
                    // carry TRANSFER_SUBSTRUCTURES_PARALLEL.
                    if (expand_level > 0 && transferParallel) { // use
                                                                // improved
                                                                // substructure
                                                                // parallel
                                                                // transfer
                        LOG.info("storing parallel transfer job [{}][{}}][{}] from 3DEXPERIENCE to PDM!", vpmreference_type, vpmreference_name, vpmreference_revision);
                        docJobName = JobUtil.storeJobParallelTransfer3DXToPDM(vpmreference_type, vpmreference_name, vpmreference_revision, title, title, username, errors, properties);
                    } else {
                        LOG.info("storing object transfer job [{}][{}}][{}] from 3DEXPERIENCE to PDM!", vpmreference_type, vpmreference_name, vpmreference_revision);
                        docJobName = JobUtil.storeJob3DXToPDM(vpmreference_type, vpmreference_name, vpmreference_revision, title, title, username, errors, properties);
                    }

                    if (!StringUtil.isNullOrEmpty(docJobName)) {
                        response.addMessage(Message.MSG_0101110_SEND_ENOVIA_OBJECT_TO_TC_OK);
                    } else {
                        // Collected errors are appended space-separated, e.g. errors ["x","y"]
                        // give "... failed: x y".
                        String errMsg = "Send object [" + vpmreference_type + "][" + vpmreference_name + "][" + vpmreference_revision + "] from 3DEXPERIENCE to PDM failed:";
                        for (String err : errors) {
                            errMsg += " " + err;
                        }
                        LOG.error(errMsg);
                        // check for server license problem
                        LicenseMonitor licenseMonitor = LicenseMonitor.get();
                        if (licenseMonitor.isServerLicenseValid() && licenseMonitor.isJobLicensesValid()) {
                            response.addError(Message.ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED);
                        } else {
                            response.addError(Message.ERR_01002_SERVER_LICENSE_KO);
                        }
                    }
                } else {
                    // Reached when type, name or revision is null or empty.
                    LOG.error("Send object [" + vpmreference_type + "][" + vpmreference_name + "][" + vpmreference_revision + "] from 3DEXPERIENCE to PDM failed!");
                    response.addError(Message.ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED);
                }
            } else {
                // User and role are read only for this log line.
                String errMsg = "Credentials user: [" + request.getAttribute("user") + "] role:[" + request.getAttribute("role") + "] not valid!";
                LOG.error(errMsg);
                response.addError(Message.ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED);
            }
        } catch (Exception ex) {
            // Catches parse errors, connector query failures and any other exception from the
            // block above, all reported as a send failure.
            LOG.error(ex.getMessage());
            LOG.error("Send object from 3DEXPERIENCE to PDM failed!", ex);
            response.addError(Message.ERR_01110_SEND_ENOVIA_OBJECT_TO_PDM_FAILED);
        } finally {
            // Closes the connector whether it came from the request or the service; a close
            // failure is only logged.
            if (enovia3dxConnector != null) {
                try {
                    enovia3dxConnector.close();
                } catch (Exception e) {
                    LOG.error("connector.doDisconnect failed: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Yields "Request_SendEnoviaObjectToTC"; getDescriptor prefixes this with "DEFAULT_".
     */
    public final String getCustomizationType() {
        return "Request_" + REQUEST_NAME;
    }

    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    @Override
    public String getRequestName()
    {

        // Request name this handler answers to, also used to build the customization type.
        return REQUEST_NAME;
    }
}
