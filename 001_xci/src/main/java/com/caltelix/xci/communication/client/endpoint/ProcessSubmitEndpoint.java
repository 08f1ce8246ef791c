/*
 * Handles POST submissions on the Process route. It checks the JSON body, takes the username from
 * the HTTP session and dispatches on the process type to a submit method; each submit method
 * checks its feature flag, resolves a root object on the PDM or 3DX side and collects job
 * parameters, and most then store a job through JobUtil. PDM lookups run inside a service session
 * from PdmServiceSessionManager that a finally block releases, while 3DX lookups open a connector
 * in try-with-resources. The lookup helpers and the rule validators return small records that hold
 * either a value or a ready APIResult error, so callers can return the error at once. Job
 * parameters are keyed by internal names from paramsExternalToInternalMap, and
 * buildJobSubmitResult maps them back to request names when it answers 201 with the job id, or
 * answers 500 with the collected error messages.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APIResultJSON;
import com.caltelix.xci.communication.client.APIResultSimple;
import com.caltelix.xci.communication.client.JSONValueParseException;
import com.caltelix.xci.communication.client.util.JSONUtils;
import com.caltelix.xci.connector.EnoviaServiceSessionManager;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.jobs.Type;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation.SystemType;
import com.caltelix.xci.pdm.util.PdmQueryParams;
import com.caltelix.xci.pdm.util.PdmUtil;
import com.caltelix.xci.servlet.list.ListSenderResult;
import com.caltelix.xci.servlet.list.PdmListTo3DXSender;
import com.caltelix.xci.servlet.list.V6ListToPDMSender;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Enovia;
import com.caltelix.xci.xmlservlet.handler.SendStructureFilterToV6Thread;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.caltelix.xci.commons.StringUtil.isNullOrEmpty;
import static java.util.Map.entry;
import static java.util.stream.Collectors.toMap;

/**
 * Has no per-request fields: the only instance state is the two immutable parameter-name maps, and
 * everything a submission needs lives in local variables, the PDM service session or the 3DX
 * connector that each call acquires.
 */
public class ProcessSubmitEndpoint implements APIRequestHandler {

    private static final Logger LOG = LogManager.getLogger(ProcessSubmitEndpoint.class);

    /**
     * getRoutes declares only the POST method for this route segment, and handleRequest does not
     * check its method argument again.
     */
    private static final String ROUTE = "Process";

    /**
     * The PARAM_ constants name the JSON keys read from the request body and from its nested
     * parameters object; the ones declared without private are also visible to other classes in
     * the package.
     */
    static final String PARAM_PARAMETERS = "parameters";
    private static final String PARAM_UID = "uid";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_REVISION = "revision";
    static final String PARAM_TYPE = "type";
    static final String PARAM_USER = "user";
    private static final String PARAM_EXPAND_LEVEL = "expandLevel";
    private static final String PARAM_FORCE = "force";
    private static final String PARAM_REMOVE_EXISTING_NOT_PROVIDED = "removeExistingNotProvided";
    private static final String PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL = "transferSubstructuresParallel";
    private static final String PARAM_TRANSFER_LOCATION_OF_CONTROL = "transferLocationOfControl";
    private static final String PARAM_SEND_CONFIGURATION = "sendConfiguration";
    private static final String PARAM_TRANSFER_STRUCTURE_FILTER_ONLY = "transferStructureFilterOnly";
    private static final String PARAM_STRUCTURE_NAME = "structureName";
    static final String PARAM_REVISION_RULE_UID = "revisionRuleUid";
    private static final String PARAM_REVISION_RULE_NAME = "revisionRuleName";
    private static final String PARAM_VARIANT_RULE_UID = "variantRuleUid";
    private static final String PARAM_VARIANT_RULE_NAME = "variantRuleName";
    private static final String PARAM_OBJECT_STRING = "objectString";
    static final String PARAM_LIST = "list";
    private static final String PARAM_LIST_INFO_ID = "listInfoId";
    private static final String PARAM_CHECK_3DX_DATA = "check3dxData";
    private static final String PARAM_CHECK_DOCUMENTS = "check3dxDocuments";
    private static final String PARAM_FOLDER_ONLY = "folderOnly";
    private static final String PARAM_PROPERTIES = "properties";
    private static final String PARAM_CHECK_PDM_DATA = "checkPdmData";
    private static final String PARAM_MARKETING_NAME = "marketingName";

    /**
     * Maps each request key to the internal job parameter name that is stored with a job.
     * Map.ofEntries rejects duplicate keys when the object is built. Several internal names differ
     * from the request names, for example transferLocationOfControl becomes TRANSFER_LOC and
     * structureName becomes STRUCTURE_FILTER. Request keys missing here, such as list and
     * properties, have no internal name.
     */
    private final Map<String, String> paramsExternalToInternalMap = Map.ofEntries(
            entry(PARAM_UID, "UID"),
            entry(PARAM_EXPAND_LEVEL, "EXPAND_LEVEL"),
            entry(PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL, "TRANSFER_SUBSTRUCTURES_PARALLEL"),
            entry(PARAM_FORCE, "FORCE"),
            entry(PARAM_REMOVE_EXISTING_NOT_PROVIDED, "REMOVE_EXISTING_NOT_PROVIDED"),
            entry(PARAM_TRANSFER_LOCATION_OF_CONTROL, "TRANSFER_LOC"),
            entry(PARAM_SEND_CONFIGURATION, "SEND_CONFIGURATION"),
            entry(PARAM_TRANSFER_STRUCTURE_FILTER_ONLY, "TRANSFER_STRUCTURE_FILTER_ONLY"),
            entry(PARAM_STRUCTURE_NAME, "STRUCTURE_FILTER"),
            entry(PARAM_REVISION_RULE_UID, "REVISION_RULE_UID"),
            entry(PARAM_REVISION_RULE_NAME, "REVISION_RULE"),
            entry(PARAM_VARIANT_RULE_UID, "VARIANT_RULE_UID"),
            entry(PARAM_VARIANT_RULE_NAME, "VARIANT_RULE"),
            entry(PARAM_OBJECT_STRING, "OBJECT_STRING"),
            entry(PARAM_USER, "USER"),
            entry(PARAM_TYPE, "TYPE"),
            entry(PARAM_NAME, "NAME"),
            entry(PARAM_REVISION, "REVISION"),
            entry(PARAM_LIST_INFO_ID, "LIST_INFO_ID"),
            entry(PARAM_CHECK_3DX_DATA, "CHECK_TDX_DATA"),
            entry(PARAM_CHECK_PDM_DATA, "CHECK_PDM_DATA"),
            entry(PARAM_CHECK_DOCUMENTS, "CHECK_DOCUMENTS"),
            entry(PARAM_FOLDER_ONLY, "FOLDER_ONLY"),
            entry(PARAM_MARKETING_NAME, "MARKETING_NAME"));

    /**
     * Reverse lookup used when logging parameters and when echoing them in responses. It must be
     * declared after paramsExternalToInternalMap because instance initializers run in source
     * order. Collectors.toMap throws IllegalStateException if two request keys share an internal
     * name, so internal names must stay unique.
     */
    private final Map<String, String> paramsInternalToExternalMap = paramsExternalToInternalMap.entrySet().stream().collect(toMap(Map.Entry::getValue, Map.Entry::getKey));

    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("POST", ROUTE));
    }

    /**
     * Checks the request in a fixed order (body, type, session user, parameters), so a request
     * that fails several checks reports only the first one. Each of these failures is a 400
     * APIResultSimple, and no PDM or 3DX call is made until all four pass.
     */
    @Override
    public APIResult handleRequest(HttpSession session, String method, String path, Map<String, String> pathParameters, Map<String, String> queryParameters, JSONObject body) {
        if (body == null) {
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing request body!");
        }

        // A type that is present but empty is rejected the same way as a missing one.
        if (!body.has(PARAM_TYPE) || isNullOrEmpty(body.getString(PARAM_TYPE))) {
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing 'type' parameter!");
        }

        final String typeName = body.getString(PARAM_TYPE);
        final Type processType;
        try {
            // Type.valueOfString signals an unknown name with IllegalArgumentException, which
            // becomes a 400 that echoes the rejected value.
            processType = Type.valueOfString(typeName);
        } catch (IllegalArgumentException e) {
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Invalid process type: " + typeName);
        }

        // The job owner comes from the session attribute and not from the body's user key; a
        // missing username ends the request here with the 400 built by getSessionUser.
        GetSessionUserResult sessionUser = getSessionUser(session);
        if (sessionUser.error() != null)
            return sessionUser.error();
        String username = sessionUser.username();

        // The submit methods read the nested parameters object; the top-level type only selects
        // which method runs.
        if (!body.has(PARAM_PARAMETERS) || body.getJSONObject(PARAM_PARAMETERS) == null) {
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing 'parameters' parameter!");
        }

        JSONObject parameters = body.getJSONObject(PARAM_PARAMETERS);

        // The switch expression has no default, so Java requires a case for every Type constant,
        // and adding a constant to Type means adding a branch here.
        return switch (processType) {
            case OBJECT_PDM -> submitPdmObject(parameters, username);
            case OBJECT_3DX -> submit3dxObject(parameters, username);
            case LIST_PDM -> submitPdmList(parameters, username);
            case LIST_3DX -> submit3dxList(parameters, username);
            case FOLDER_PDM -> submitPdmFolder(parameters, username);
            case FOLDER_3DX -> submit3dxFolder(parameters, username);
            case SEND_CONFIGURATION_TO_3DX -> submitPdmConfiguration(parameters, username);
            // This branch is the only one that also passes the HTTP session; the others get just
            // the parameters and the username.
            case SEND_ATTACHED_CONFIGURATION_TO_3DX -> submitPdmAttachedConfiguration(session, parameters, username);
            case SEND_SINGLE_CONFIGURATION_TO_3DX -> submitPdmSingleConfiguration(parameters, username);
            case STRUCTURE_COMPARE_PDM -> submitPdmStructureCompare(parameters, username);
            case STRUCTURE_COMPARE_3DX -> submit3dxStructureCompare(parameters, username);
            case UPDATE_IN_3DX -> submitPdmPropertiesSync(parameters, username);
            case REVISE_IN_3DX -> submitPdmReviseIn3dx(parameters, username);
            case CONFIGURATION_3DX -> submit3dxConfiguration(parameters, username);
            // The parallel types are chosen inside submitPdmObject and submit3dxObject from
            // transferSubstructuresParallel, so a client cannot select them directly; UNDEF is
            // refused the same way.
            case PARALLEL_OBJECT_PDM, PARALLEL_OBJECT_3DX, UNDEF -> new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Unsupported process type!");
        };
    }

    /**
     * Submits a PDM to 3DX transfer for one part revision. With transferStructureFilterOnly it
     * instead starts a background send of a named structure filter and stores no job. The finally
     * block releases the PDM service session on every exit once it has been acquired, including
     * the early returns of errors.
     */
    private APIResult submitPdmObject(JSONObject object, String username) {
        // Opt-out flag: the transfer proceeds when features or the sendTo3DX entry are missing,
        // and it is blocked only when sendTo3DX is present and disabled.
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getSendTo3DX() != null) {
            if (!Settings.general().getFeatures().getSendTo3DX().isEnabled()) {
                return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
            }
        }

        IPdmSession session = null;
        try {
            // Acquired inside the try, so if getServiceSession throws, session stays null and
            // closePdmSession skips the release.
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            // Resolves by uid, or else by type, name and revision. Lookup problems come back as a
            // ready error result, so the early return still passes through the finally release.
            PdmQueryResult pdmPartRevision = getPdmPartRevision(session, object);
            if (pdmPartRevision.error() != null)
                return pdmPartRevision.error();
            IPdmModelObject pdmObject = pdmPartRevision.mop();

            String objectUid = pdmObject.getUid();
            // This display string is used as the job label, as the OBJECT_STRING parameter and as
            // the root text in the log line of buildJobSubmitResult.
            String objectString = PdmSystem.getInstance().getObjectStringValue(session, pdmObject);

            // -1 is the default level, and any smaller value is clamped to it: -5 becomes -1,
            // while 0 and 3 pass unchanged. A value that cannot be read as an integer gives a 400
            // instead of falling back to the default.
            int expandLevel = -1;
            if (object.has(PARAM_EXPAND_LEVEL)) {
                try {
                    int level = object.getInt(PARAM_EXPAND_LEVEL);
                    expandLevel = Math.max(level, -1);
                } catch (JSONException e) {
                    LOG.atError().withThrowable(e).log("expandLevel value could not be parsed to integer: {}", object.get(PARAM_EXPAND_LEVEL));
                    return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "expandLevel must be an integer!");
                }
            }

            // JSONUtils.getBoolean supplies these defaults when a key is absent;
            // removeExistingNotProvided is the only one of the four flags that defaults to true.
            boolean force = JSONUtils.getBoolean(object, PARAM_FORCE, false);
            boolean removeExistingNotProvided = JSONUtils.getBoolean(object, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            boolean sendConfiguration = JSONUtils.getBoolean(object, PARAM_SEND_CONFIGURATION, false);
            boolean transferLocationOfControl = JSONUtils.getBoolean(object, PARAM_TRANSFER_LOCATION_OF_CONTROL, false);

            // explicitly override the transferSubstructuresParallel parameter if we're only transferring one level
            boolean transferSubstructuresParallel = JSONUtils.getBoolean(object, PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL, false);
            // A parallel transfer survives only with an explicit level of 1 or more. For example,
            // parallel true with level 0 becomes a serial job with level -1, and so does the
            // default level -1, while level 2 keeps the parallel job.
            if (transferSubstructuresParallel && expandLevel <= 0) {
                LOG.debug("overriding transferSubstructuresParallel because level was specified as {}", expandLevel);
                transferSubstructuresParallel = false;
                expandLevel = -1;
            }

            boolean transferStructureFilterOnly = JSONUtils.getBoolean(object, PARAM_TRANSFER_STRUCTURE_FILTER_ONLY, false);
            // optString returns an empty string rather than null for a missing key, and the empty
            // value is later left out of the job parameters.
            String structureName = object.optString(PARAM_STRUCTURE_NAME);

            // The revision rule is optional here. When only its uid or only its name is given, the
            // validator fills in the other half from the matching rule.
            RevRuleValidationResult revRuleResult = validateRevisionRule(session, object, false);
            if (revRuleResult.error() != null)
                return revRuleResult.error();
            String revisionRuleUid = revRuleResult.uid();
            String revisionRuleName = revRuleResult.name();

            // Candidate variant rules come from getVariantRules for pdmObject, which is why this
            // check runs after the root object has been resolved.
            VarRuleValidationResult varRuleResult = validateVariantRule(session, pdmObject, object, false);
            if (varRuleResult.error() != null)
                return varRuleResult.error();
            String variantRuleUid = varRuleResult.uid();
            String variantRuleName = varRuleResult.name();

            // The map is keyed by internal names. setJobParameterIfNotNull drops null and empty
            // values, so optional inputs that are absent simply have no entry.
            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_UID), objectUid);
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_EXPAND_LEVEL), String.valueOf(expandLevel));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_TRANSFER_LOCATION_OF_CONTROL), String.valueOf(transferLocationOfControl));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL), String.valueOf(transferSubstructuresParallel));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_TRANSFER_STRUCTURE_FILTER_ONLY), String.valueOf(transferStructureFilterOnly));
            // When the input was absent, String.valueOf receives an empty string, not null, for
            // the structure name and the rule values, so the empty check still drops them.
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_STRUCTURE_NAME), String.valueOf(structureName));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REVISION_RULE_NAME), String.valueOf(revisionRuleName));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REVISION_RULE_UID), String.valueOf(revisionRuleUid));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_NAME), String.valueOf(variantRuleName));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_UID), String.valueOf(variantRuleUid));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_OBJECT_STRING), String.valueOf(objectString));

            // Structure-filter-only mode skips JobUtil. It checks the filter name and the product
            // record, hands the prepared parameters to SendStructureFilterToV6Thread and answers
            // 201 without a job id.
            if (transferStructureFilterOnly) {
                if (isNullOrEmpty(structureName)) {
                    LOG.error("cannot transfer structure filter because filter name is not provided");
                    return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Structure filter name must be provided for filter transfer!");
                }

                // The service transaction context is borrowed from DBServiceConnection, and the
                // finally below returns it whether the lookup succeeds, returns early or throws.
                TransactionContext serviceTransactionContext = DBServiceConnection.getInstance().getServiceTransactionContext();

                try {
                    // Looks up product data by the part revision uid. No rows, or a null first
                    // row, ends the request with a 400 before any thread is started.
                    Product.ProductData[] productData = serviceTransactionContext.getAdapter().getProduct().getByItemRevOBID(new String[]{objectUid});
                    if (productData == null || productData.length == 0 || productData[0] == null) {
                        LOG.error("cannot transfer structure filter because filter name is not provided");
                        return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Structure filter name must be provided for filter transfer!");
                    }

                    // The thread's object id is the current local time in the pattern
                    // yyyy-MM-dd_HH-mm-ss_ followed by the hash code of a new Object.
                    // SimpleDateFormat is created per call because it is not thread-safe.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_", Locale.US);
                    String objectId = simpleDateFormat.format(new Date()) + new Object().hashCode();

                    // The filter name is trimmed first. The thread is started but not joined, so
                    // the 201 response neither waits for the send nor reports its outcome.
                    SendStructureFilterToV6Thread myThread = new SendStructureFilterToV6Thread(structureName.trim(), jobParameterMap, objectId);
                    myThread.start();
                } finally {
                    DBServiceConnection.getInstance().releaseServiceTransactionContext();
                }

                // Produces the same output as logJobParameters, written inline because this path
                // returns before buildJobSubmitResult would log it.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("got {} job parameters:{}", Type.OBJECT_PDM.name(), jobParameterMap.entrySet().stream().map(entry -> "\n\t" + paramsInternalToExternalMap.get(entry.getKey()) + " = " + entry.getValue()).collect(Collectors.joining()));
                }

                return new APIResultSimple(HttpServletResponse.SC_CREATED);
            }

            List<String> errorMessages = new ArrayList<>();
            String jobId;
            Type type;
            // The parallel flag, already forced off for levels of 0 or less, selects both the job
            // type reported back and the JobUtil store method; objectString fills both label
            // arguments.
            if (transferSubstructuresParallel) {
                type = Type.PARALLEL_OBJECT_PDM;
                jobId = JobUtil.storeJobParallelTransferPDMTo3DX(jobParameterMap, objectString, objectString, username, errorMessages);
            } else {
                type = Type.OBJECT_PDM;
                jobId = JobUtil.storeJobPDMTo3DX(jobParameterMap, objectString, objectString, username, errorMessages);
            }
            return buildJobSubmitResult(type, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.OBJECT_PDM.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.OBJECT_PDM.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * 3DX to PDM counterpart of submitPdmObject. It resolves a VPM reference through a 3DX
     * connector, needs no PDM session, and reads neither structure-filter nor revision or variant
     * rule inputs.
     */
    private APIResult submit3dxObject(JSONObject object, String username) {
        // Same opt-out rule as the PDM direction, checked on the sendToPDM entry.
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getSendToPDM() != null) {
            if (!Settings.general().getFeatures().getSendToPDM().isEnabled()) {
                return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Transfer from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
            }
        }

        try {
            // The connector used for the lookup is closed inside getTdxVpmReference; only the
            // returned IEnoviaObject is used after this point.
            TdxQueryResult tdxVpmReference = getTdxVpmReference(object);
            if (tdxVpmReference.error() != null)
                return tdxVpmReference.error();
            IEnoviaObject enoObject = tdxVpmReference.enoObject();

            String objectId = enoObject.getId();
            String type = enoObject.getType();
            String name = enoObject.getName();
            String revision = enoObject.getMajorRevision();
            // The label is name, major revision and type joined by single spaces: name P1,
            // revision A and type T give "P1 A T". It is stored as OBJECT_STRING and used as the
            // job label.
            String objectString = name + " " + revision + " " + type;

            // Same clamping as in submitPdmObject: values below -1 become -1, and a value that
            // cannot be read as an integer gives a 400.
            int expandLevel = -1;
            if (object.has(PARAM_EXPAND_LEVEL)) {
                try {
                    int level = object.getInt(PARAM_EXPAND_LEVEL);
                    expandLevel = Math.max(level, -1);
                } catch (JSONException e) {
                    LOG.atError().withThrowable(e).log("expandLevel value could not be parsed to integer: {}", object.get(PARAM_EXPAND_LEVEL));
                    return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "expandLevel must be an integer!");
                }
            }
            boolean force = JSONUtils.getBoolean(object, PARAM_FORCE, false);
            boolean removeExistingNotProvided = JSONUtils.getBoolean(object, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            boolean sendConfiguration = JSONUtils.getBoolean(object, PARAM_SEND_CONFIGURATION, false);

            // explicitly override the transferSubstructuresParallel parameter if we're only transferring one level
            boolean transferSubstructuresParallel = JSONUtils.getBoolean(object, PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL, false);
            // As in the PDM direction, a parallel job needs an explicit level of at least 1, and
            // otherwise it falls back to a serial job with level -1.
            if (transferSubstructuresParallel && expandLevel <= 0) {
                LOG.debug("overriding transferSubstructuresParallel because level was specified as {}", expandLevel);
                transferSubstructuresParallel = false;
                expandLevel = -1;
            }

            // UID holds the 3DX object id here, not a PDM uid. transferLocationOfControl and the
            // rule parameters are not set for this direction.
            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_UID), objectId);
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_EXPAND_LEVEL), String.valueOf(expandLevel));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL), String.valueOf(transferSubstructuresParallel));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_OBJECT_STRING), objectString);

            List<String> errorMessages = new ArrayList<>();

            String jobId;
            Type processType;
            // Unlike the PDM direction, both store methods also receive the type, name and major
            // revision as separate arguments next to the parameter map.
            if (transferSubstructuresParallel) {
                processType = Type.PARALLEL_OBJECT_3DX;
                jobId = JobUtil.storeJobParallelTransfer3DXToPDM(type, name, revision, objectString, objectString, username, errorMessages, jobParameterMap);
            } else {
                processType = Type.OBJECT_3DX;
                jobId = JobUtil.storeJob3DXToPDM(type, name, revision, objectString, objectString, username, errorMessages, jobParameterMap);
            }

            return buildJobSubmitResult(processType, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.OBJECT_3DX.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.OBJECT_3DX.name() + " process: " + e.getMessage());
        }
    }

    /**
     * Before delegating to submitList, it resolves the revision rule when the PDM system type is
     * TEAMCENTER and writes the result back into the request object that the list sender reads.
     */
    private APIResult submitPdmList(JSONObject object, String username) {
        // Opt-out flag: only a listTo3DX entry that is present and disabled blocks the list.
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListTo3DX() != null) {
            if (!Settings.general().getFeatures().getListTo3DX().isEnabled()) {
                return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "List processing from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
            }
        }

        if (PdmSystem.getInstance().getType() == SystemType.TEAMCENTER) {
            IPdmSession session = null;
            try {
                // need revision rule UID for list, so get it here as well
                session = PdmServiceSessionManager.getInstance().getServiceSession();

                // The rule is required here, so a TEAMCENTER list without revisionRuleUid and
                // without revisionRuleName gets a 400.
                RevRuleValidationResult result = validateRevisionRule(session, object, true);
                if (result.error() != null)
                    return result.error();
                String revisionRuleUid = result.uid();
                String revisionRuleName = result.name();

                // The request object is changed in place. The resolved uid replaces the input uid,
                // the name is moved to revisionRuleDisplay, and revisionRuleName is removed, so
                // the sender sees only the resolved pair.
                object.put(PARAM_REVISION_RULE_UID, revisionRuleUid);
                object.put("revisionRuleDisplay", revisionRuleName);
                object.remove(PARAM_REVISION_RULE_NAME);
            } finally {
                // The session is released before submitList runs, so list creation does not hold a
                // PDM session acquired by this method.
                closePdmSession(session);
            }
        }
        return submitList(object, ListProcessType.PdmTo3dx, username);
    }

    /**
     * Opt-out flag on listToPDM. 3DX lists need no rule resolution and go straight to submitList.
     */
    private APIResult submit3dxList(JSONObject object, String username) {
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getListToPDM() != null) {
            if (!Settings.general().getFeatures().getListToPDM().isEnabled())
                return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "List processing from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }

        return submitList(object, ListProcessType.TdxToPdm, username);
    }

    /**
     * Shared list path for both directions. It fills default flags, checks the shape of the list,
     * runs the sender for the direction and turns its ListSenderResult into the common response.
     */
    private APIResult submitList(JSONObject object, ListProcessType type, String username) {
        // The defaults are written into the request object as the strings "false", "true" and
        // "false", so the senders find all three keys present; values the client sent are left
        // unchanged.
        if (!object.has(PARAM_FORCE))
            object.put(PARAM_FORCE, "false");
        if (!object.has(PARAM_REMOVE_EXISTING_NOT_PROVIDED))
            object.put(PARAM_REMOVE_EXISTING_NOT_PROVIDED, "true");
        if (!object.has(PARAM_SEND_CONFIGURATION))
            object.put(PARAM_SEND_CONFIGURATION, "false");

        // A missing list is answered with a 400; an empty array passes the entry checks below
        // because the loop has nothing to check.
        if (!object.has(PARAM_LIST))
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No object list provided!");

        JSONArray jsonArray = object.getJSONArray(PARAM_LIST);

        // Each entry must be a JSON object with type, name and revision keys, and the first bad
        // entry stops the check. For example, an entry at index 2 that lacks revision gives
        // "Invalid list entry 2!". The values themselves are not checked for emptiness.
        for (int i = 0; i < jsonArray.length(); i++) {
            if (!(jsonArray.get(i) instanceof JSONObject listEntry) || (!listEntry.has(PARAM_TYPE) || !listEntry.has(PARAM_NAME) || !listEntry.has(PARAM_REVISION))) {
                return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Invalid list entry " + i + "!");
            }
        }

        try {
            // The sender for the direction creates the job itself. Its status then decides between
            // an error response and buildJobSubmitResult.
            ListSenderResult listResult = switch (type) {
                case PdmTo3dx -> new PdmListTo3DXSender().sendList(object, username);
                case TdxToPdm -> new V6ListToPDMSender().sendList(object, username);
            };
            // An ERROR status is answered with a 500 that lists the sender's error messages joined
            // with ", ".
            if (listResult.status == ListSenderResult.Status.ERROR) {
                return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating list process: " + String.join(", ", listResult.errorMessages));
            } else {
                Type processType;
                // Maps the list direction to the job type reported back. The default branch cannot
                // be reached while ListProcessType has only its two constants.
                switch (type) {
                    case PdmTo3dx -> processType = Type.LIST_PDM;
                    case TdxToPdm -> processType = Type.LIST_3DX;
                    default -> throw new IncompatibleClassChangeError();
                }

                // The job id, parameters and label all come from the sender, so a null or empty
                // job id is still turned into a 500 inside buildJobSubmitResult.
                return buildJobSubmitResult(processType, listResult.jobId, listResult.parameters, username, listResult.objectString, listResult.errorMessages);
            }
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("error while creating list process: {}", e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating list process: " + e.getMessage());
        }
    }

    /**
     * Opt-in flag: unlike the transfer flags, configuration export is refused when features or its
     * entry are missing. It is also accepted only when the PDM system type is TEAMCENTER.
     */
    private APIResult submitPdmConfiguration(JSONObject parameters, String username) {
        if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getConfigurationExportFromPDM() == null || !Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }

        if (PdmSystem.getInstance().getType() != SystemType.TEAMCENTER) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
        }

        // Shares the item revision lookup and the job storing with the attached variant; the Type
        // argument selects the JobUtil method.
        return submitPdmItemRevConfiguration(parameters, Type.SEND_CONFIGURATION_TO_3DX, username);
    }

    /**
     * Applies the same opt-in flag and TEAMCENTER check as submitPdmConfiguration, with its own
     * messages, then stores an attached-configuration job for the item revision.
     */
    private APIResult submitPdmAttachedConfiguration(HttpSession session, JSONObject parameters, String username) {
        if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getConfigurationExportFromPDM() == null || !Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Attached configuration transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }

        if (PdmSystem.getInstance().getType() != SystemType.TEAMCENTER) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Attached configuration transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
        }

        return submitPdmItemRevConfiguration(parameters, Type.SEND_ATTACHED_CONFIGURATION_TO_3DX, username);
    }

    /**
     * Submits a single configuration object instead of an item revision. The object is taken by
     * uid, or found by name through findConfiguration, and it must pass isConfigurationType.
     */
    private APIResult submitPdmSingleConfiguration(JSONObject parameters, String username) {
        if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getConfigurationExportFromPDM() == null || !Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }

        if (PdmSystem.getInstance().getType() != SystemType.TEAMCENTER) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
        }

        IPdmSession session = null;
        try {
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            // Unlike the item revision lookup, the fallback here uses only the name; type and
            // revision are not read.
            String pdmObjectUid = parameters.optString("uid");
            if (isNullOrEmpty(pdmObjectUid)) {
                String name = parameters.optString(PARAM_NAME);
                if (isNullOrEmpty(name))
                    return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "UID or name required!");
                // No hits, a null first hit, or more than one hit all give a 400, so a name has to
                // identify exactly one configuration.
                IPdmModelObject[] pdmObjects = PdmSystem.getInstance().findConfiguration(session, name);
                if (pdmObjects == null || pdmObjects.length == 0 || pdmObjects[0] == null) {
                    LOG.error("no configuration object found for name [{}]", name);
                    return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No object found for name: " + name);
                }
                if (pdmObjects.length > 1) {
                    LOG.error("more than one object found for name [{}]: {}", name, Arrays.stream(pdmObjects).map(Object::toString).collect(Collectors.joining(", ")));
                    return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for name [" + name + "]!");
                }
                LOG.debug("found {}", pdmObjects[0]);
                pdmObjectUid = pdmObjects[0].getUid();
            }

            // A uid sent by the client is not searched first. The proxy is built and its type is
            // checked, so the uid of an object of another type gives a 400.
            IPdmModelObject pdmObject = session.getModelObjectProxy(pdmObjectUid);
            if (!PdmSystem.getInstance().isConfigurationType(session, pdmObject)) {
                return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Object [" + pdmObjectUid + "] is not of configuration type!");
            }

            // force is the only value stored as a job parameter; the object identity and label
            // travel as arguments of the store call.
            boolean force = JSONUtils.getBoolean(parameters, PARAM_FORCE, false);
            String objectString = PdmSystem.getInstance().getObjectStringValue(session, pdmObject);
            String objectType = PdmSystem.getInstance().getObjectTypeValue(session, pdmObject);

            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));

            List<String> errorMessages = new ArrayList<>();
            String jobId = JobUtil.storeJobSendSingleConfigurationTo3DX(pdmObjectUid, objectType, objectString, objectString, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.SEND_SINGLE_CONFIGURATION_TO_3DX, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (PdmException e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.SEND_SINGLE_CONFIGURATION_TO_3DX.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.SEND_SINGLE_CONFIGURATION_TO_3DX.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Common body for the two item revision configuration types. It resolves the part revision,
     * reads its uid, type, part id, revision id and label from the PDM system, and stores the job
     * that matches the given Type.
     */
    private APIResult submitPdmItemRevConfiguration(JSONObject parameters, Type type, String username) {
        IPdmSession session = null;
        try {
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            PdmQueryResult pdmPartRevision = getPdmPartRevision(session, parameters);
            if (pdmPartRevision.error() != null)
                return pdmPartRevision.error();
            IPdmModelObject pdmObject = pdmPartRevision.mop();

            String pdmObjectUid = pdmObject.getUid();
            String objectString = PdmSystem.getInstance().getObjectStringValue(session, pdmObject);
            String objectType = PdmSystem.getInstance().getObjectTypeValue(session, pdmObject);
            String partId = PdmSystem.getInstance().getPartIdValue(session, pdmObject);
            String partRevisionId = PdmSystem.getInstance().getRevisionIdValue(session, pdmObject);

            boolean force = JSONUtils.getBoolean(parameters, PARAM_FORCE, false);

            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));

            List<String> errorMessages = new ArrayList<>();
            // The job is stored by type. Any other Type adds an error message and yields null, so
            // buildJobSubmitResult answers 500 with a text ending in "Unsupported type for
            // configuration job:" followed by the type value.
            String jobId = switch (type) {
                case SEND_CONFIGURATION_TO_3DX -> JobUtil.storeJobSendConfigurationTo3DX(pdmObjectUid, objectType, partId, partRevisionId, objectString, objectString, username, errorMessages, jobParameterMap);
                case SEND_ATTACHED_CONFIGURATION_TO_3DX -> JobUtil.storeJobSendAttachedConfigurationTo3DX(pdmObjectUid, objectType, partId, partRevisionId, objectString, objectString, username, errorMessages, jobParameterMap);
                default -> {
                    errorMessages.add("Unsupported type for configuration job: " + type.getValue());
                    yield null;
                }
            };

            return buildJobSubmitResult(type, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (PdmException e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", type.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + type.name() + " process: " + e.getMessage());
        } finally {
            // Releases the service session the way closePdmSession does. A failure is logged with
            // its stack trace instead of replacing the result already being returned.
            if (session != null) {
                try {
                    PdmServiceSessionManager.getInstance().releaseServiceSession();
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Opt-in flag on configurationExportFrom3DX. It resolves a configuration model by uid or name
     * and labels the job by filling the configured display pattern from the object's attributes.
     */
    private APIResult submit3dxConfiguration(JSONObject parameters, String username) {
        if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getConfigurationExportFrom3DX() == null || !Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Model transfer from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }

        try {
            TdxQueryResult tdxConfigurationModel = getTdxConfigurationModel(parameters);
            if (tdxConfigurationModel.error() != null)
                return tdxConfigurationModel.error();
            IEnoviaObject enoObject = tdxConfigurationModel.enoObject();

            // The pattern comes from the admin settings and its tokens are replaced with the
            // model's attribute values. That is why getTdxConfigurationModel fetches the object
            // with the default model attribute names.
            String objectString = Settings.admin().getEnovia().getConfigurationModelDisplayPattern();
            String name = new TokenReplacer().replaceTokens(objectString, enoObject.getAttributes());

            boolean force = JSONUtils.getBoolean(parameters, PARAM_FORCE, false);

            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));

            List<String> errorMessages = new ArrayList<>();
            // The model's id, type, name and marketing name are passed separately, and the label
            // built from the pattern fills both label arguments.
            String jobId = JobUtil.storeJobConfigurationModel3DXToPDM(enoObject.getId(), enoObject.getType(), enoObject.getName(), enoObject.getMarketingName(), name, name, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.CONFIGURATION_3DX, jobId, jobParameterMap, username, name, errorMessages);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.CONFIGURATION_3DX.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.CONFIGURATION_3DX.name() + " process: " + e.getMessage());
        }
    }

    /**
     * Opt-out flag on structureCompare, the same entry the 3DX compare checks. The two check flags
     * are read before the session is acquired, and the revision and variant rules are resolved as
     * in submitPdmObject.
     */
    private APIResult submitPdmStructureCompare(JSONObject parameters, String username) {
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getStructureCompare() != null && !Settings.general().getFeatures().getStructureCompare().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Structure compare is disabled!");
        }

        // Both flags default to false; check3dxDocuments is stored under the internal name
        // CHECK_DOCUMENTS.
        boolean check3dxData = JSONUtils.getBoolean(parameters, PARAM_CHECK_3DX_DATA, false);
        boolean check3dxDocuments = JSONUtils.getBoolean(parameters, PARAM_CHECK_DOCUMENTS, false);

        IPdmSession session = null;
        try {
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            PdmQueryResult pdmPartRevision = getPdmPartRevision(session, parameters);
            if (pdmPartRevision.error() != null)
                return pdmPartRevision.error();
            IPdmModelObject pdmObject = pdmPartRevision.mop();

            String pdmObjectUid = pdmObject.getUid();
            String objectString = PdmSystem.getInstance().getObjectStringValue(session, pdmObject);
            String objectType = PdmSystem.getInstance().getObjectTypeValue(session, pdmObject);

            RevRuleValidationResult revRuleResult = validateRevisionRule(session, parameters, false);
            if (revRuleResult.error() != null)
                return revRuleResult.error();
            String revisionRuleUid = revRuleResult.uid();
            String revisionRuleName = revRuleResult.name();

            VarRuleValidationResult varRuleResult = validateVariantRule(session, pdmObject, parameters, false);
            if (varRuleResult.error() != null)
                return varRuleResult.error();
            String variantRuleUid = varRuleResult.uid();
            String variantRuleName = varRuleResult.name();

            // Rule values are stored without String.valueOf; empty ones, as returned when no rule
            // was given, are dropped by setJobParameterIfNotNull.
            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_CHECK_3DX_DATA), String.valueOf(check3dxData));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_CHECK_DOCUMENTS), String.valueOf(check3dxDocuments));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REVISION_RULE_UID), revisionRuleUid);
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REVISION_RULE_NAME), revisionRuleName);
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_UID), variantRuleUid);
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_NAME), variantRuleName);

            List<String> errorMessages = new ArrayList<>();
            String jobId = JobUtil.storeJobStructureComparePdm(pdmObjectUid, objectType, objectString, objectString, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.STRUCTURE_COMPARE_PDM, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.STRUCTURE_COMPARE_PDM.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.STRUCTURE_COMPARE_PDM.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Compares starting from the 3DX side. It resolves a VPM reference, labels it with the
     * configured VPM reference display pattern and stores the checkPdmData and document flags.
     */
    private APIResult submit3dxStructureCompare(JSONObject parameters, String username) {
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getStructureCompare() != null && !Settings.general().getFeatures().getStructureCompare().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Structure compare is disabled!");
        }

        try {
            TdxQueryResult tdxVpmReference = getTdxVpmReference(parameters);
            if (tdxVpmReference.error() != null)
                return tdxVpmReference.error();
            IEnoviaObject enoObject = tdxVpmReference.enoObject();

            String objectType = enoObject.getType();
            String objectNameValue = enoObject.getName();
            String objectRevisionValue = enoObject.getMajorRevision();

            // The label is this display pattern with its tokens replaced by the object's
            // attributes, not the name, revision and type string used by submit3dxObject.
            String objectString = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
            String name = new TokenReplacer().replaceTokens(objectString, enoObject.getAttributes());

            // Both flags default to false; these are the only two job parameters of a 3DX
            // structure compare.
            boolean checkPdmData = JSONUtils.getBoolean(parameters, PARAM_CHECK_PDM_DATA, false);
            boolean check3dxDocuments = JSONUtils.getBoolean(parameters, PARAM_CHECK_DOCUMENTS, false);

            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_CHECK_PDM_DATA), String.valueOf(checkPdmData));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_CHECK_DOCUMENTS), String.valueOf(check3dxDocuments));

            List<String> errorMessages = new ArrayList<>();
            // Type, name and major revision are passed next to the id, and the label from the
            // pattern fills both label arguments.
            String jobId = JobUtil.storeJobStructureCompare3DX(enoObject.getId(), objectType, objectNameValue, objectRevisionValue, name, name, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.STRUCTURE_COMPARE_3DX, jobId, jobParameterMap, username, name, errorMessages);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.STRUCTURE_COMPARE_3DX.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.STRUCTURE_COMPARE_3DX.name() + " process: " + e.getMessage());
        }
    }

    /**
     * Submits a PDM folder to 3DX. Opt-out flag on folderSendTo3DX, and the request is accepted
     * only when the PDM system type is TEAMCENTER. The folder is resolved by getPdmFolder and the
     * revision rule is optional.
     */
    private APIResult submitPdmFolder(JSONObject object, String username) {
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getFolderSendTo3DX() != null) {
            if (!Settings.general().getFeatures().getFolderSendTo3DX().isEnabled()) {
                return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Folder transfer from " + PdmSystem.getInstance().getType() + " to 3DEXPERIENCE is disabled!");
            }
        }

        if (PdmSystem.getInstance().getType() != SystemType.TEAMCENTER) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Folder transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
        }

        IPdmSession session = null;
        try {
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            // The folder lookup accepts a uid, or a type and name without any revision, and checks
            // the object with isFolderType.
            PdmQueryResult pdmFolder = getPdmFolder(session, object);
            if (pdmFolder.error() != null)
                return pdmFolder.error();
            IPdmModelObject pdmObject = pdmFolder.mop();

            String objectUid = pdmObject.getUid();
            String objectType = PdmSystem.getInstance().getObjectTypeValue(session, pdmObject);
            String objectName = PdmSystem.getInstance().getObjectNameValue(session, pdmObject);
            String objectString = PdmSystem.getInstance().getObjectStringValue(session, pdmObject);

            // Only the revision rule is checked for folders; variant rule inputs are not read.
            RevRuleValidationResult revRuleResult = validateRevisionRule(session, object, false);
            if (revRuleResult.error() != null)
                return revRuleResult.error();
            String revisionRuleUid = revRuleResult.uid();
            String revisionRuleName = revRuleResult.name();

            // Same defaults as the object transfers, plus folderOnly, which defaults to false.
            boolean force = JSONUtils.getBoolean(object, PARAM_FORCE, false);
            boolean removeExistingNotProvided = JSONUtils.getBoolean(object, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            boolean sendConfiguration = JSONUtils.getBoolean(object, PARAM_SEND_CONFIGURATION, false);
            boolean folderOnly = JSONUtils.getBoolean(object, PARAM_FOLDER_ONLY, false);

            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REVISION_RULE_UID), revisionRuleUid);
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REVISION_RULE_NAME), revisionRuleName);
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FOLDER_ONLY), String.valueOf(folderOnly));

            List<String> errorMessages = new ArrayList<>();
            // This path passes an empty marketing name to storeJobFolderPDMTo3DX; the
            // marketingName request key is not read here.
            String marketingName = "";
            String jobId = JobUtil.storeJobFolderPDMTo3DX(objectUid, objectType, objectName, marketingName, objectString, objectString, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.FOLDER_PDM, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.FOLDER_PDM.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.FOLDER_PDM.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Submits a 3DX folder or bookmark to the PDM side, with an opt-out flag on bookmarkSendToPDM.
     * The isUseBookmark setting decides whether a bookmark or a folder is looked up and how it is
     * labeled.
     */
    private APIResult submit3dxFolder(JSONObject object, String username) {
        if (Settings.general().getFeatures() != null && Settings.general().getFeatures().getBookmarkSendToPDM() != null && !Settings.general().getFeatures().getBookmarkSendToPDM().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Bookmark (Folder) transfer from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }

        try {
            TdxQueryResult tdxFolder = getTdxFolder(object);
            if (tdxFolder.error() != null)
                return tdxFolder.error();
            IEnoviaObject enoObject = tdxFolder.enoObject();

            // Reads the same isUseBookmark setting that getTdxFolder used for its query, so the
            // root bookmark pattern labels bookmarks and the root folder pattern labels folders.
            final String nameAttribute = Settings.admin().getEnovia().isUseBookmark() ? Settings.admin().getEnovia().getRootBookmarkDisplayPattern() : Settings.admin().getEnovia().getRootFolderDisplayPattern();
            final String name = new TokenReplacer().replaceTokens(nameAttribute, enoObject.getAttributes());

            boolean force = JSONUtils.getBoolean(object, PARAM_FORCE, false);
            boolean removeExistingNotProvided = JSONUtils.getBoolean(object, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            boolean sendConfiguration = JSONUtils.getBoolean(object, PARAM_SEND_CONFIGURATION, false);
            boolean folderOnly = JSONUtils.getBoolean(object, PARAM_FOLDER_ONLY, false);

            // The flags are stored here without any rule parameters, because no revision rule
            // applies on this side.
            Map<String, String> jobParameterMap = new HashMap<>();
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameterMap, paramsExternalToInternalMap.get(PARAM_FOLDER_ONLY), String.valueOf(folderOnly));

            List<String> errorMessages = new ArrayList<>();
            // This call passes getRevision, whereas the VPM reference paths use getMajorRevision.
            String jobId = JobUtil.storeJobFolder3DXToPDM(enoObject.getId(), enoObject.getType(), enoObject.getName(), enoObject.getRevision(), name, name, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.FOLDER_3DX, jobId, jobParameterMap, username, name, errorMessages);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.FOLDER_3DX.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.FOLDER_3DX.name() + " process: " + e.getMessage());
        }
    }

    /**
     * Pushes attribute values from a PDM part revision to 3DX. Opt-in flag on metaUpdateIn3DX. The
     * object is resolved first, so a lookup failure is reported before a missing properties list.
     */
    private APIResult submitPdmPropertiesSync(JSONObject object, String username) {
        if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getMetaUpdateIn3DX() == null || !Settings.general().getFeatures().getMetaUpdateIn3DX().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Properties update from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }

        IPdmSession session = null;
        try {
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            PdmQueryResult pdmPartRevision = getPdmPartRevision(session, object);
            if (pdmPartRevision.error() != null)
                return pdmPartRevision.error();
            IPdmModelObject pdmObject = pdmPartRevision.mop();

            String pdmObjectUid = pdmObject.getUid();
            String objectType = PdmSystem.getInstance().getObjectTypeValue(session, pdmObject);
            String objectId = PdmSystem.getInstance().getPartIdValue(session, pdmObject);
            String objectRevision = PdmSystem.getInstance().getRevisionIdValue(session, pdmObject);
            String objectString = PdmSystem.getInstance().getObjectStringValue(session, pdmObject);

            // properties must be a non-empty JSON array; a missing key, a value of another JSON
            // type, or an empty array all give a 400.
            if (!object.has(PARAM_PROPERTIES) || !(object.get(PARAM_PROPERTIES) instanceof JSONArray propertiesValue) || propertiesValue.isEmpty()) {
                return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No properties to update provided!");
            }
            JSONArray propertiesArray = object.getJSONArray(PARAM_PROPERTIES);

            int num;
            Map<String, String> jobParameterMap = new HashMap<>();
            // Each mapping must be an object with pdmname, value and v6name, and its three strings
            // go to keys suffixed with the index. For example, two mappings give ATTR_PDM_NAME_0,
            // ATTR_VALUE_0 and ATTR_V6_NAME_0, the same three keys with suffix 1, and ATTR_NUM 2.
            for (int i = 0; i < propertiesArray.length(); i++) {
                if (propertiesArray.get(i) == null || !(propertiesArray.get(i) instanceof JSONObject mapping) || (!mapping.has("pdmname") || !mapping.has("value") || !mapping.has("v6name"))) {
                    return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Invalid properties mapping provided for mapping " + i + "!");
                }

                final String attrName = mapping.getString("pdmname");
                final String attrValue = mapping.getString("value");
                final String v6AttrName = mapping.getString("v6name");

                // setJobParameterIfNotNull skips empty strings, so a mapping with an empty value
                // gets no ATTR_VALUE_i entry while ATTR_NUM still counts it.
                setJobParameterIfNotNull(jobParameterMap, "ATTR_PDM_NAME_" + i, attrName);
                setJobParameterIfNotNull(jobParameterMap, "ATTR_VALUE_" + i, attrValue);
                setJobParameterIfNotNull(jobParameterMap, "ATTR_V6_NAME_" + i, v6AttrName);
            }
            num = propertiesArray.length();

            // ATTR_NUM is the number of mappings, so the indexed keys run from 0 to ATTR_NUM minus
            // 1.
            setJobParameterIfNotNull(jobParameterMap, "ATTR_NUM", String.valueOf(num));

            List<String> errorMessages = new ArrayList<>();
            String jobId = JobUtil.storeJobUpdateIn3DX(pdmObjectUid, objectType, objectId, objectRevision, objectString, objectString, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.UPDATE_IN_3DX, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.UPDATE_IN_3DX.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.UPDATE_IN_3DX.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Requests a revise in 3DX for a PDM part revision, with an opt-in flag on reviseIn3DX. The
     * job gets no parameters beyond the object identity passed as arguments.
     */
    private APIResult submitPdmReviseIn3dx(JSONObject object, String username) {
        if (Settings.general().getFeatures() == null || Settings.general().getFeatures().getReviseIn3DX() == null || !Settings.general().getFeatures().getReviseIn3DX().isEnabled()) {
            return new APIResultSimple(HttpServletResponse.SC_FORBIDDEN, "Revise object in 3DEXPERIENCE from " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }

        IPdmSession session = null;
        try {
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            PdmQueryResult pdmPartRevision = getPdmPartRevision(session, object);
            if (pdmPartRevision.error() != null)
                return pdmPartRevision.error();
            IPdmModelObject pdmObject = pdmPartRevision.mop();

            String pdmObjectUid = pdmObject.getUid();
            String objectType = PdmSystem.getInstance().getObjectTypeValue(session, pdmObject);
            String objectId = PdmSystem.getInstance().getPartIdValue(session, pdmObject);
            String objectRevision = PdmSystem.getInstance().getRevisionIdValue(session, pdmObject);
            String objectString = PdmSystem.getInstance().getObjectStringValue(session, pdmObject);

            // The parameter map stays empty, so the 201 response carries an empty parameters
            // object next to the id.
            Map<String, String> jobParameterMap = new HashMap<>();
            List<String> errorMessages = new ArrayList<>();
            String jobId = JobUtil.storeJobReviseIn3DX(pdmObjectUid, objectType, objectId, objectRevision, objectString, objectString, username, errorMessages, jobParameterMap);

            return buildJobSubmitResult(Type.REVISE_IN_3DX, jobId, jobParameterMap, username, objectString, errorMessages);
        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.REVISE_IN_3DX.name(), e.getMessage());
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.REVISE_IN_3DX.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Releases the session through PdmServiceSessionManager rather than through the session
     * object. The null check skips the release when acquisition failed, and a failure is only
     * logged so that it cannot replace the result returned before the finally block.
     */
    private void closePdmSession(IPdmSession session) {
        if (session != null) {
            try {
                PdmServiceSessionManager.getInstance().releaseServiceSession();
            } catch (Exception e) {
                LOG.error("Error while releasing service session: {}", e.getMessage());
            }
        }
    }

    /**
     * Shows keys by their request names. A key without an entry in paramsInternalToExternalMap,
     * such as the ATTR_ keys of a properties update, is shown as null. The stream is built only
     * when debug logging is enabled.
     */
    private void logJobParameters(Type type, Map<String, String> map) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("got {} job parameters:{}", type.name(), map.entrySet().stream().map(entry -> "\n\t" + paramsInternalToExternalMap.get(entry.getKey()) + " = " + entry.getValue()).collect(Collectors.joining()));
        }
    }

    /**
     * Common response for job submissions. It logs the parameters, then answers 500 with the
     * joined error messages when no job id came back, and otherwise 201 with the id and the
     * parameters under their request names.
     */
    private APIResult buildJobSubmitResult(Type type, String jobId, Map<String, String> parameters, String username, String objectString, List<String> errorMessages) {
        logJobParameters(type, parameters);
        // Error messages are joined with ", ", so ["a", "b"] becomes "a, b"; an empty list leaves
        // the message ending right after the colon.
        if (isNullOrEmpty(jobId))
            return new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to submit " + type.name() + " process: " + String.join(", ", errorMessages));
        LOG.info("created {} process by user [{}] root [{}]: {}", type.name(), username, objectString, jobId);

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", jobId);
        // UPDATE_IN_3DX keys such as ATTR_NUM have no request name, and JSONObject.put rejects a
        // null key, so that type answers with only the id.
        if (type != Type.UPDATE_IN_3DX) {
            JSONObject jsonParameters = new JSONObject();
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                // For every other type, each key in the map must have an entry in
                // paramsInternalToExternalMap, because a missing entry would give a null key here.
                jsonParameters.put(paramsInternalToExternalMap.get(entry.getKey()), entry.getValue());
            }
            jsonObject.put("parameters", jsonParameters);
        }

        return new APIResultJSON(HttpServletResponse.SC_CREATED, jsonObject);
    }

    /**
     * Despite its name, it skips empty strings as well as null, so callers can pass optional
     * values without checking them first.
     */
    private void setJobParameterIfNotNull(Map<String, String> parameters, String internalName, String value) {
        if (!isNullOrEmpty(value))
            parameters.put(internalName, value);
    }

    /**
     * Either mop holds the resolved object and error is null, or error holds the response to
     * return; callers check error first.
     */
    private record PdmQueryResult(IPdmModelObject mop, APIResult error) {}

    /**
     * Resolves a PDM part revision from uid, or from type, name and revision when uid is missing
     * or empty, and then checks it with isRevisionType. Any exception is logged and returned as a
     * 500 result, so callers see failures only through the record.
     */
    private PdmQueryResult getPdmPartRevision(IPdmSession session, JSONObject parameters) {
        try {
            String objectUid = parameters.optString(PARAM_UID, "");

            if (isNullOrEmpty(objectUid)) {
                LOG.debug("missing uid parameter, fallback to type, name, revision");
                String objectType = parameters.optString(PARAM_TYPE, "");
                String objectName = parameters.optString(PARAM_NAME, "");
                String objectRevision = parameters.optString(PARAM_REVISION, "");

                // All three fallback values must be non-empty; one missing value gives a 400 even
                // if the other two would identify an object.
                if (isNullOrEmpty(objectType) || isNullOrEmpty(objectName) || isNullOrEmpty(objectRevision)) {
                    LOG.error("missing uid and one or more of type [{}] name[{}], revision[{}]", objectType, objectName, objectRevision);
                    return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or 'type', 'name', 'revision' parameter!"));
                }

                // PdmUtil turns the three inputs into the object type, fields and values for the
                // attribute query.
                PdmQueryParams queryParams = PdmUtil.getPdmQueryParameters(objectType, objectName, objectRevision);
                LOG.debug("query ItemRevision with type [{}] fields [{}] values [{}]", queryParams.objectType(), String.join(", ", queryParams.fields()), String.join(", ", queryParams.values()));
                List<String> errorMessages = new ArrayList<>();
                IPdmModelObject[] pdmObjects = PdmSystem.getInstance().findPartRevisionByAttributes(session, queryParams.objectType(), queryParams.fields(), queryParams.values(), errorMessages, 2);
                // No hits, a null first element, or more than one hit all give a 400, so the
                // fallback succeeds only for exactly one match.
                if (pdmObjects == null || pdmObjects.length == 0 || pdmObjects[0] == null) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", objectType, objectName, objectRevision);
                    return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No object found for type [" + objectType + "] name [" + objectName + "] revision [" + objectRevision + "]!"));
                }
                if (pdmObjects.length > 1) {
                    LOG.error("more than one object found for type [{}] name [{}] revision [{}]: {}", objectType, objectName, objectRevision, Arrays.stream(pdmObjects).map(Object::toString).collect(Collectors.joining(", ")));
                    return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for type [" + objectType + "] name [" + objectName + "] revision [" + objectRevision + "]!"));
                }
                LOG.debug("found part revision {}", pdmObjects[0]);
                objectUid = pdmObjects[0].getUid();
            }

            // The uid, whether sent by the client or found by the query, becomes a proxy that is
            // type-checked; the uid of a non-revision object gives a 400 worded for the PDM system
            // type.
            IPdmModelObject pdmObject = session.getModelObjectProxy(objectUid);
            if (!PdmSystem.getInstance().isRevisionType(session, pdmObject)) {
                LOG.error("root object is not a revision type: {}", pdmObject);
                String objectTypeName;
                // CIMDB and ARAS use the wording "Part revision" and TEAMCENTER uses
                // "ItemRevision". Any other system type throws IncompatibleClassChangeError, an
                // Error that the catch (Exception) below does not handle.
                switch (PdmSystem.getInstance().getType()) {
                    case CIMDB, ARAS -> objectTypeName = "Part revision";
                    case TEAMCENTER -> objectTypeName = "ItemRevision";
                    default -> throw new IncompatibleClassChangeError();
                }
                return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Root object not a " + objectTypeName + " or subtype!"));
            }
            return new PdmQueryResult(pdmObject, null);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting process:{}", e.getMessage());
            String objectTypeName;
            switch (PdmSystem.getInstance().getType()) {
                case CIMDB, ARAS -> objectTypeName = "Part revision";
                case TEAMCENTER -> objectTypeName = "ItemRevision";
                default -> throw new IncompatibleClassChangeError();
            }
            return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching for " + objectTypeName + ": " + e.getMessage()));
        }
    }

    /**
     * 3DX counterpart of PdmQueryResult: exactly one of enoObject and error is set by the lookups.
     */
    private record TdxQueryResult(IEnoviaObject enoObject, APIResult error) {}

    /**
     * Resolves a VPM reference through a service connector opened in try-with-resources, so the
     * connector is closed on every return. Exceptions from getting or closing the connector, or
     * from getBusinessObject, go to the caller's catch.
     */
    private TdxQueryResult getTdxVpmReference(JSONObject parameters) throws Exception {
        try(I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
            String objectUid = parameters.optString(PARAM_UID, "");
            String objectType = parameters.optString(PARAM_TYPE, "");
            String objectName = parameters.optString(PARAM_NAME, "");
            String objectRevision = parameters.optString(PARAM_REVISION, "");

            if (isNullOrEmpty(objectUid)) {
                LOG.debug("missing uid parameter, fallback to type, name, revision");
                if (isNullOrEmpty(objectType) || isNullOrEmpty(objectName) || isNullOrEmpty(objectRevision)) {
                    LOG.error("missing uid and one or more of type [{}] name[{}], revision[{}]", objectType, objectName, objectRevision);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or 'type', 'name', 'revision' parameter!"));
                }

                String[] result = null;
                try {
                    // A query failure is caught on its own and returned as a 500 that names the
                    // searched values, while empty results below are treated as the client's 400.
                    result = serviceConnector.vpmReferenceQuery(objectType, objectName, objectRevision, "", (short) 2);
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("error while searching 3DEXPERIENCE for [{}][{}][{}]", objectType, objectName, objectRevision);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching 3DEXPERIENCE for [" + objectType + " ][" + objectName + "][" + objectRevision + "]: " + e.getMessage()));
                }
                // No hits or a null first id give a 400, and more than one id also gives a 400, so
                // only a unique match yields a uid.
                if (result == null || result.length == 0 || result[0] == null) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", objectType, objectName, objectRevision);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No object found for type [" + objectType + "] name [" + objectName + "] revision [" + objectRevision + "]!"));
                }
                if (result.length > 1) {
                    LOG.error("more than one object found for type [{}] name [{}] revision [{}]: {}", objectType, objectName, objectRevision, Arrays.stream(result).map(Object::toString).collect(Collectors.joining(", ")));
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for type [" + objectType + "] name [" + objectName + "] revision [" + objectRevision + "]!"));
                }
                LOG.debug("found uid {}", result[0]);
                objectUid = result[0];
            }

            // A null business object, for a client uid or for an id found by the query, is a 500
            // rather than a 400.
            IEnoviaObject enoObject = serviceConnector.getBusinessObject(objectUid);
            if (enoObject == null) {
                return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not get 3DEXPERIENCE object for: " + objectUid));
            }
            return new TdxQueryResult(enoObject, null);
        }
    }

    /**
     * Resolves a 3DX root folder or root bookmark by uid or by name alone, and closes the
     * connector when done. Like getTdxVpmReference, it returns lookup errors in the record and
     * lets other exceptions propagate.
     */
    private TdxQueryResult getTdxFolder(JSONObject parameters) throws Exception {
        try(I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
            String objectUid = parameters.optString(PARAM_UID, "");
            String name = parameters.optString(PARAM_NAME, "");

            if (isNullOrEmpty(objectUid)) {
                LOG.debug("missing uid parameter, fallback to name");
                if (isNullOrEmpty(name)) {
                    LOG.error("missing uid and one or more of name[{}],", name);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or 'name' parameter!"));
                }

                String[] result = null;
                try {
                    // When the Enovia admin settings are missing, Enovia.DEFAULT_USEBOOKMARK
                    // decides. The object type for the query comes from the connector's Enovia
                    // defaults.
                    if (Settings.admin().getEnovia() != null ? Settings.admin().getEnovia().isUseBookmark() : Enovia.DEFAULT_USEBOOKMARK) {
                        result = serviceConnector.rootBookmarkQuery(name, serviceConnector.getEnoviaDefaults().getRootBookmarkObjectType(), "", (short) 2);
                    } else {
                        result = serviceConnector.rootFolderQuery(name, serviceConnector.getEnoviaDefaults().getRootFolderObjectType(), "", (short) 2);
                    }
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("error while searching 3DEXPERIENCE for [{}]", name);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching 3DEXPERIENCE for [[" + name + "]: " + e.getMessage()));
                }
                // Same uniqueness rule as the other lookups: no hit and more than one hit are both
                // 400s.
                if (result == null || result.length == 0 || result[0] == null) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", name);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No object found for name [" + name + "]!"));
                }
                if (result.length > 1) {
                    LOG.error("more than one object found for name [{}]: {}", name, Arrays.stream(result).map(Object::toString).collect(Collectors.joining(", ")));
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for name [" + name + "]!"));
                }
                LOG.debug("found uid {}", result[0]);
                objectUid = result[0];
            }

            // Fetched without an attribute list, unlike the configuration model; submit3dxFolder
            // fills its label pattern from this object's attributes.
            IEnoviaObject enoObject = serviceConnector.getBusinessObject(objectUid);
            if (enoObject == null) {
                return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not get 3DEXPERIENCE object for: " + objectUid));
            }
            return new TdxQueryResult(enoObject, null);
        }
    }

    /**
     * Resolves a PDM folder from uid, or from type and name, and then checks it with isFolderType.
     * As in getPdmPartRevision, exceptions become a 500 result.
     */
    private PdmQueryResult getPdmFolder(IPdmSession session, JSONObject parameters) {
        try {
            String objectUid = parameters.optString(PARAM_UID, "");

            if (isNullOrEmpty(objectUid)) {
                LOG.debug("missing uid parameter, fallback to type, name");
                String objectType = parameters.optString(PARAM_TYPE, "");
                String objectName = parameters.optString(PARAM_NAME, "");
                if (isNullOrEmpty(objectType) || isNullOrEmpty(objectName)) {
                    LOG.error("missing uid and one or more of type [{}] name[{}]", objectType, objectName);
                    return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or 'type', 'name' parameter!"));
                }

                IPdmModelObject[] pdmObjects = PdmSystem.getInstance().findFolder(session, objectName, objectType, "");

                // No hit or a null first hit gives a 400, and so does more than one hit, so type
                // and name must identify a single folder.
                if (pdmObjects == null || pdmObjects.length == 0 || pdmObjects[0] == null) {
                    LOG.error("no object found for type [{}] name [{}]", objectType, objectName);
                    return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No object found for type [" + objectType + "] name [" + objectName + "]!"));
                }
                if (pdmObjects.length > 1) {
                    LOG.error("more than one object found for type [{}] name [{}]: {}", objectType, objectName, Arrays.stream(pdmObjects).map(Object::toString).collect(Collectors.joining(", ")));
                    return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for type [" + objectType + "] name [" + objectName + "]!"));
                }
                LOG.debug("found folder {}", pdmObjects[0]);
                objectUid = pdmObjects[0].getUid();
            }

            // A uid from the client is type-checked too, so the uid of a non-folder object gives a
            // 400.
            IPdmModelObject pdmObject = session.getModelObjectProxy(objectUid);
            if (!PdmSystem.getInstance().isFolderType(session, pdmObject)) {
                LOG.error("root object is not a Folder type: {}", pdmObject);
                return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Root object not a Folder or subtype!"));
            }
            return new PdmQueryResult(pdmObject, null);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting process:{}", e.getMessage());
            return new PdmQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching for Folder: " + e.getMessage()));
        }
    }

    /**
     * Resolves a configuration model by uid or name and fetches it with the connector's default
     * model attribute names, which the label pattern in submit3dxConfiguration draws on.
     */
    private TdxQueryResult getTdxConfigurationModel(JSONObject parameters) throws Exception {
        try (I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
            String objectUid = parameters.optString(PARAM_UID, "");
            String name = parameters.optString(PARAM_NAME, "");

            if (isNullOrEmpty(objectUid)) {
                LOG.debug("missing uid parameter, fallback to name");
                if (isNullOrEmpty(name)) {
                    LOG.error("missing uid and one or more of name[{}],", name);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or 'name' parameter!"));
                }

                String[] result = null;
                try {
                    // A query error becomes a 500; the uniqueness checks that follow match those
                    // of the other 3DX lookups.
                    result = serviceConnector.configurationModelQuery(name, (short) 2);
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("error while searching 3DEXPERIENCE for [{}]", name);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching 3DEXPERIENCE for [[" + name + "]: " + e.getMessage()));
                }
                if (result == null || result.length == 0 || result[0] == null) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", name);
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No object found for name [" + name + "]!"));
                }
                if (result.length > 1) {
                    LOG.error("more than one object found for name [{}]: {}", name, Arrays.stream(result).map(Object::toString).collect(Collectors.joining(", ")));
                    return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for name [" + name + "]!"));
                }
                LOG.debug("found uid {}", result[0]);
                objectUid = result[0];
            }

            IEnoviaObject enoObject = serviceConnector.getBusinessObject(objectUid, serviceConnector.getEnoviaDefaults().getDefaultModelAttributeNames());
            if (enoObject == null) {
                return new TdxQueryResult(null, new APIResultSimple(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not get 3DEXPERIENCE object for: " + objectUid));
            }
            return new TdxQueryResult(enoObject, null);
        }
    }

    /**
     * Carries either the session username or a 400 result.
     */
    private record GetSessionUserResult(String username, APIResult error) {}

    /**
     * Accepts only a String attribute named username that is not empty; a value of another type,
     * null or an empty string gives the 400. The HTTP session passed in must not be null.
     */
    private GetSessionUserResult getSessionUser(HttpSession session) {
        if (session.getAttribute("username") instanceof String userName && !isNullOrEmpty(userName))
            return new GetSessionUserResult(userName, null);
        return new GetSessionUserResult(null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No username on session!"));
    }

    /**
     * On success, uid and name are the resolved pair; on failure both are null and error holds a
     * 400.
     */
    record RevRuleValidationResult(String uid, String name, APIResult error) {}

    /**
     * Checks the client's revision rule uid and name against the PDM system's revision rules and
     * fills in the missing half. With required false and neither input given, it returns the two
     * empty inputs and no error, and callers then drop them from the job parameters.
     */
    static RevRuleValidationResult validateRevisionRule(IPdmSession session, JSONObject parameters, boolean required) {
        String revisionRuleUid = parameters.optString(PARAM_REVISION_RULE_UID);
        String revisionRuleName = parameters.optString(PARAM_REVISION_RULE_NAME);
        if (isNullOrEmpty(revisionRuleUid) && isNullOrEmpty(revisionRuleName)) {
            return required
                    ? new RevRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Revision rule UID or name required!"))
                    : new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
        }

        try {
            // Rules are walked in the order the structure resolution service returns them, and the
            // first rule that matches either input decides. So when both inputs are given, an
            // earlier rule that shares only the name ends in the mismatch error.
            for (IPdmModelObject temp : PdmSystem.getInstance().getStructureResolutionService(session).getRevisionRules()) {
                String name = PdmSystem.getInstance().getObjectNameValue(session, temp);
                // Both inputs given and both match this rule: the pair is accepted as sent.
                if (!isNullOrEmpty(revisionRuleUid) && !isNullOrEmpty(revisionRuleName) && revisionRuleUid.equals(temp.getUid()) && revisionRuleName.equals(name)) {
                    return new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
                }
                // Both inputs given, the uid matches but this rule's name differs: a 400 naming
                // the rule found by uid.
                if (!isNullOrEmpty(revisionRuleUid) && !isNullOrEmpty(revisionRuleName) && revisionRuleUid.equals(temp.getUid()) && !revisionRuleName.equals(name)) {
                    return new RevRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Provided revision rule [" + revisionRuleName + "] does not match revision rule found by UID [" + temp.getUid() + "][" + name + "]!"));
                }
                // Both inputs given, the name matches but the uid differs: a 400 naming the rule
                // found by name.
                if (!isNullOrEmpty(revisionRuleUid) && !isNullOrEmpty(revisionRuleName) && !revisionRuleUid.equals(temp.getUid()) && revisionRuleName.equals(name)) {
                    return new RevRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Provided revision rule [" + revisionRuleUid + "] does not match revision rule found by name [" + temp.getUid() + "][" + name + "]!"));
                }
                // When both inputs are given, the three checks above already catch every rule that
                // matches either one, so this branch and the next apply only when one input is
                // empty. Example: uid U1 with no name returns U1 together with the name of rule
                // U1.
                if (!isNullOrEmpty(revisionRuleUid) && revisionRuleUid.equals(temp.getUid())) {
                    revisionRuleName = name;
                    LOG.debug("setting revisionRuleName parameter from rev rule found by UID [{}]: {}", revisionRuleUid, temp);
                    return new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
                }
                // Name only: the first rule with that name supplies the uid.
                if (!isNullOrEmpty(revisionRuleName) && revisionRuleName.equals(name)) {
                    revisionRuleUid = temp.getUid();
                    LOG.debug("setting revisionRuleUid parameter from rev rule found by name [{}]: {}", revisionRuleName, temp);
                    return new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
                }
            }
            // No rule matched either input: a 400 that lists both inputs, with an empty input
            // shown as empty brackets.
            return new RevRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No revision rule found for input UID [" + revisionRuleUid + "] or name [" + revisionRuleName + "]!"));
        } catch (PdmException e) {
            return new RevRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Error while validating revision rule input [" + revisionRuleUid + "][" + revisionRuleName + "]: " + e.getMessage()));
        }
    }

    /**
     * Same shape as RevRuleValidationResult: the resolved uid and name, or a 400 error with both
     * left null.
     */
    private record VarRuleValidationResult(String uid, String name, APIResult error) {}

    /**
     * Uses the same matching rules as validateRevisionRule, but the candidates come from
     * getVariantRules for the given root, so it must run after the root object is resolved.
     */
    private VarRuleValidationResult validateVariantRule(IPdmSession session, IPdmModelObject root, JSONObject parameters, boolean required) {
        String variantRuleUid = parameters.optString(PARAM_VARIANT_RULE_UID);
        String variantRuleName = parameters.optString(PARAM_VARIANT_RULE_NAME);
        if (isNullOrEmpty(variantRuleUid) && isNullOrEmpty(variantRuleName)) {
            return required
                    ? new VarRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Variant rule UID or name required!"))
                    : new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
        }

        try {
            // The first matching rule decides, as with revision rules: a full match is accepted, a
            // half match with both inputs given is a 400, and a single input fills in the other
            // half.
            for (IPdmModelObject temp : PdmSystem.getInstance().getVariantRules(session, root)) {
                String name = PdmSystem.getInstance().getObjectNameValue(session, temp);
                if (!isNullOrEmpty(variantRuleUid) && !isNullOrEmpty(variantRuleName) && variantRuleUid.equals(temp.getUid()) && variantRuleName.equals(name)) {
                    return new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
                }
                if (!isNullOrEmpty(variantRuleUid) && !isNullOrEmpty(variantRuleName) && variantRuleUid.equals(temp.getUid()) && !variantRuleName.equals(name)) {
                    return new VarRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Provided variant rule [" + variantRuleName + "] does not match variant rule found by UID [" + temp.getUid() + "][" + name + "]!"));
                }
                if (!isNullOrEmpty(variantRuleUid) && !isNullOrEmpty(variantRuleName) && !variantRuleUid.equals(temp.getUid()) && variantRuleName.equals(name)) {
                    return new VarRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Provided variant rule [" + variantRuleUid + "] does not match variant rule found by name [" + temp.getUid() + "][" + name + "]!"));
                }
                if (!isNullOrEmpty(variantRuleUid) && variantRuleUid.equals(temp.getUid())) {
                    variantRuleName = name;
                    LOG.debug("setting variantRuleName parameter from variant rule found by UID [{}]: {}", variantRuleUid, temp);
                    return new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
                }
                if (!isNullOrEmpty(variantRuleName) && variantRuleName.equals(name)) {
                    variantRuleUid = temp.getUid();
                    LOG.debug("setting variantRuleUid parameter from variant rule found by name [{}]: {}", variantRuleName, temp);
                    return new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
                }
            }
            return new VarRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "No variant rule found for input UID [" + variantRuleUid + "] or name [" + variantRuleName + "]!"));
        } catch (PdmException e) {
            return new VarRuleValidationResult(null, null, new APIResultSimple(HttpServletResponse.SC_BAD_REQUEST, "Error while validating variant rule input [" + variantRuleUid + "][" + variantRuleName + "]: " + e.getMessage()));
        }
    }

    /**
     * Selects the direction for submitList; each constant picks a sender and the Type reported
     * back.
     */
    private enum ListProcessType {
        PdmTo3dx,
        TdxToPdm
    }
}
