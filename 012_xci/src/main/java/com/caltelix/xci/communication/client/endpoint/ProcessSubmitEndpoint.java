/*
 * Receives POST requests on the "Process" route and turns each requested process type into a
 * stored job that moves or compares data between the PDM system and 3DEXPERIENCE. handleRequest
 * checks the body and the session user, then dispatches on the Type to one submit method. Each
 * submit method checks a feature switch in Settings, resolves the root object (on the PDM side
 * through a service session, on the 3DEXPERIENCE side through a service connector), reads flags
 * from the "parameters" object and fills a job parameter map keyed by internal names. A JobUtil
 * store call creates the job, and buildJobSubmitResult turns its id into a 201 JSON body whose
 * parameter keys are translated back to the request names. Lookup and rule-validation helpers
 * return small records that hold either a value or a ready error result, and every PDM service
 * session these methods obtain is released in a finally block.
 */
package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.TokenReplacer;
import com.caltelix.xci.communication.client.APIJSONResult;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APISimpleResult;
import com.caltelix.xci.communication.client.JSONUtils;
import com.caltelix.xci.communication.client.JSONValueParseException;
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
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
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

/**
 * Its only fields are the logger, the parameter-name constants and two maps built once per
 * instance. Every request enters through handleRequest; the private submit methods and helpers
 * keep nothing between calls.
 */
public class ProcessSubmitEndpoint implements APIRequestHandler {

    private final static Logger LOG = LogManager.getLogger(ProcessSubmitEndpoint.class);

    /**
     * The one route path this handler registers, paired with POST in getRoutes.
     */
    private static final String ROUTE = "Process";

    /**
     * Used at two levels: at the top of the request body it names the process type parsed by
     * Type.valueOfString, and inside "parameters" or a list entry it names the object type used by
     * the lookups.
     */
    static final String PARAM_TYPE = "type";
    /**
     * Key of the nested JSON object that is handed to every submit method as its request; other
     * top-level keys besides "type" are not read.
     */
    static final String PARAM_PARAMETERS = "parameters";
    private static final String PARAM_UID = "uid";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_REVISION = "revision";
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
    static final String PARAM_USER = "user";
    static final String PARAM_LIST = "list";
    private static final String PARAM_LIST_INFO_ID = "listInfoId";
    private static final String PARAM_CHECK_3DX_DATA = "check3dxData";
    private static final String PARAM_CHECK_DOCUMENTS = "check3dxDocuments";
    private static final String PARAM_FOLDER_ONLY = "folderOnly";
    private static final String PARAM_PROPERTIES = "properties";
    private static final String PARAM_CHECK_PDM_DATA = "checkPdmData";
    private static final String PARAM_MARKETING_NAME = "marketingName";

    /**
     * Maps each JSON name accepted inside "parameters" to the key used in the job parameter map;
     * for example "transferLocationOfControl" becomes "TRANSFER_LOC" and "structureName" becomes
     * "STRUCTURE_FILTER". Map.ofEntries builds an unmodifiable map and throws at construction if
     * two entries share an external name. Keys that are absent here, such as the ATTR_ keys built
     * for property updates, get null from get.
     */
    private final Map<String, String> paramsExternalToInternalMap = Map.ofEntries(
            Map.entry(PARAM_UID, "UID"),
            Map.entry(PARAM_EXPAND_LEVEL, "EXPAND_LEVEL"),
            Map.entry(PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL, "TRANSFER_SUBSTRUCTURES_PARALLEL"),
            Map.entry(PARAM_FORCE, "FORCE"),
            Map.entry(PARAM_REMOVE_EXISTING_NOT_PROVIDED, "REMOVE_EXISTING_NOT_PROVIDED"),
            Map.entry(PARAM_TRANSFER_LOCATION_OF_CONTROL, "TRANSFER_LOC"),
            Map.entry(PARAM_SEND_CONFIGURATION, "SEND_CONFIGURATION"),
            Map.entry(PARAM_TRANSFER_STRUCTURE_FILTER_ONLY, "TRANSFER_STRUCTURE_FILTER_ONLY"),
            Map.entry(PARAM_STRUCTURE_NAME, "STRUCTURE_FILTER"),
            Map.entry(PARAM_REVISION_RULE_UID, "REVISION_RULE_UID"),
            Map.entry(PARAM_REVISION_RULE_NAME, "REVISION_RULE"),
            Map.entry(PARAM_VARIANT_RULE_UID, "VARIANT_RULE_UID"),
            Map.entry(PARAM_VARIANT_RULE_NAME, "VARIANT_RULE"),
            Map.entry(PARAM_OBJECT_STRING, "OBJECT_STRING"),
            Map.entry(PARAM_USER, "USER"),
            Map.entry(PARAM_TYPE, "TYPE"),
            Map.entry(PARAM_NAME, "NAME"),
            Map.entry(PARAM_REVISION, "REVISION"),
            Map.entry(PARAM_LIST_INFO_ID, "LIST_INFO_ID"),
            Map.entry(PARAM_CHECK_3DX_DATA, "CHECK_TDX_DATA"),
            Map.entry(PARAM_CHECK_PDM_DATA, "CHECK_PDM_DATA"),
            Map.entry(PARAM_CHECK_DOCUMENTS, "CHECK_DOCUMENTS"),
            Map.entry(PARAM_FOLDER_ONLY, "FOLDER_ONLY"),
            Map.entry(PARAM_MARKETING_NAME, "MARKETING_NAME"));

    /**
     * Selects in submitList which list sender is used and which Type the result is reported under:
     * LIST_PDM for PdmTo3dx, LIST_3DX for TdxToPdm.
     */
    private enum ListProcessType {
        PdmTo3dx,
        TdxToPdm
    }

    /**
     * Inverse of the map above, used to turn job parameter keys back into request names for logs
     * and response bodies. It must stay declared after paramsExternalToInternalMap, because
     * instance field initializers run in textual order and the source map would otherwise still be
     * null. Collectors.toMap throws IllegalStateException on duplicate keys, so every internal
     * name in the map above must be unique.
     */
    private final Map<String, String> paramsInternalToExternalMap = paramsExternalToInternalMap.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));

    /**
     * Registers a single POST route on the "Process" path; requests with other methods or paths
     * never reach handleRequest.
     */
    @Override
    public Set<Route> getRoutes() {
        return Set.of(new Route("POST", ROUTE));
    }

    /**
     * Checks run in a fixed order and the first failure returns at once: missing body, missing or
     * empty "type", unknown type name, no username on the session, missing "parameters". Only
     * after all pass does the switch pick a submit method, which receives just the nested
     * parameters object and the session username.
     */
    @Override
    public APIResult handleRequest(HttpSession session, String urlPath, String httpMethod, Map<String, String> queryParams, JSONObject request) {

        // validate input
        if (request == null) {
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing request body!");
        }
        // Rejects both an absent key and an empty string with 400 before any parsing is attempted.
        if (!request.has(PARAM_TYPE) || StringUtil.isNullOrEmpty(request.getString(PARAM_TYPE))) {
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing '" + PARAM_TYPE + "' parameter!");
        }
        final String typeName = request.getString(PARAM_TYPE);
        Type type;
        try {
            // An unknown name makes valueOfString throw IllegalArgumentException, which becomes a
            // 400 that echoes the name sent.
            type = Type.valueOfString(typeName);
        } catch (IllegalArgumentException e) {
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Invalid process type: " + typeName);
        }
        // The username is checked after the type, so a request with both an unknown type and no
        // session user reports the type error.
        final GetSessionUserResult sessionUser = getSessionUser(session);
        if (sessionUser.error() != null) {
            return sessionUser.error();
        }
        final String username = sessionUser.username();
        if (!request.has(PARAM_PARAMETERS) || request.getJSONObject(PARAM_PARAMETERS)==null) {
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing '" + PARAM_PARAMETERS + "' parameter!");
        }
        final JSONObject parameters = request.getJSONObject(PARAM_PARAMETERS);

        // Being a switch expression over Type with no default, it must name every Type constant,
        // so adding a constant to Type fails compilation until a case is added here. Parallel
        // variants are not accepted as input types; they are chosen inside the object submit
        // methods from the transferSubstructuresParallel flag.
        return switch (type) {
            case OBJECT_PDM -> this.submitPdmObject(parameters, username);
            case OBJECT_3DX -> this.submit3dxObject(parameters, username);
            case LIST_PDM -> this.submitPdmList(parameters, username);
            case LIST_3DX -> this.submit3dxList(parameters, username);
            case FOLDER_PDM -> this.submitPdmFolder(parameters, username);
            case FOLDER_3DX -> this.submit3dxFolder(parameters, username);
            case SEND_CONFIGURATION_TO_3DX -> this.submitPdmConfiguration(parameters, username);
            // The only dispatch that also passes the HTTP session on.
            case SEND_ATTACHED_CONFIGURATION_TO_3DX -> this.submitPdmAttachedConfiguration(session, parameters, username);
            case SEND_SINGLE_CONFIGURATION_TO_3DX -> this.submitPdmSingleConfiguration(parameters, username);
            case STRUCTURE_COMPARE_PDM -> this.submitPdmStructureCompare(parameters, username);
            case STRUCTURE_COMPARE_3DX -> this.submit3dxStructureCompare(parameters, username);
            case UPDATE_IN_3DX -> this.submitPdmPropertiesSync(parameters, username);
            case REVISE_IN_3DX -> this.submitPdmReviseIn3dx(parameters, username);
            case CONFIGURATION_3DX -> this.submit3dxConfiguration(parameters, username);
            case PARALLEL_OBJECT_PDM, PARALLEL_OBJECT_3DX, UNDEF -> new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Unsupported process type!");
        };
    }

    /**
     * Submits a PDM-to-3DEXPERIENCE transfer of one part revision, or, when
     * transferStructureFilterOnly is set, starts a thread that sends only a named structure
     * filter. The part revision is resolved first, then expand level, flags, revision rule and
     * variant rule are read and validated, and only then is the job parameter map built and a job
     * stored.
     */
    private APIResult submitPdmObject(JSONObject request, String username) {
        // The transfer is refused only when the feature settings and this switch both exist and
        // the switch is off; a missing features block or missing switch leaves it allowed. The
        // configuration, update and revise methods below use the opposite form, where a missing
        // switch means forbidden.
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getSendTo3DX()!=null &&
                !Settings.general().getFeatures().getSendTo3DX().isEnabled()) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }
        IPdmSession session = null;
        try {
            // create or get service session
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            // get PDM object
            PdmQueryResult revisionResult = getPdmPartRevision(session, request);
            if (revisionResult.error() != null) {
                return revisionResult.error();
            }
            IPdmModelObject partRevision = revisionResult.mop();
            final String uid = partRevision.getUid();

            // get root object string
            final String objectString = PdmSystem.getInstance().getObjectStringValue(session, partRevision);

            // Defaults to -1 when the key is absent. Math.max clamps anything below -1 to -1, so
            // -7 becomes -1 while 0 and 4 are kept; a value getInt cannot read as an integer gives
            // a 400 instead of reaching the catch blocks below.
            int expandLevel = -1;
            if (request.has(PARAM_EXPAND_LEVEL)) {
                try {
                    expandLevel = Math.max(request.getInt(PARAM_EXPAND_LEVEL), -1);
                } catch (JSONException e) {
                    LOG.atError().withThrowable(e).log("expandLevel value could not be parsed to integer: {}", request.get(PARAM_EXPAND_LEVEL));
                    return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "expandLevel must be an integer!");
                }
            }
            // Defaults when a flag is absent: removeExistingNotProvided is true, all the others
            // are false.
            final boolean force = JSONUtils.getBoolean(request, PARAM_FORCE, false);
            final boolean removeExistingNotProvided = JSONUtils.getBoolean(request, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            final boolean sendConfiguration = JSONUtils.getBoolean(request, PARAM_SEND_CONFIGURATION, false);
            final boolean transferLocationOfControl = JSONUtils.getBoolean(request, PARAM_TRANSFER_LOCATION_OF_CONTROL, false);
            boolean transferSubstructuresParallel = JSONUtils.getBoolean(request, PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL, false);
            // Parallel transfer is kept only with a positive expand level. For example,
            // transferSubstructuresParallel true with expandLevel 0, or with no expandLevel at
            // all, ends as false with expandLevel -1, and the job is stored as OBJECT_PDM instead
            // of PARALLEL_OBJECT_PDM.
            if (transferSubstructuresParallel && (expandLevel <= 0)) {
                LOG.debug("overriding transferSubstructuresParallel because level was specified as {}", expandLevel);
                transferSubstructuresParallel = false;
                expandLevel = -1;
            }
            final boolean transferStructureFilterOnly = JSONUtils.getBoolean(request, PARAM_TRANSFER_STRUCTURE_FILTER_ONLY, false);
            // optString yields an empty string when the key is absent, never null.
            final String structureName = request.optString(PARAM_STRUCTURE_NAME);
            // validate revision rule
            RevRuleValidationResult revRuleResult = validateRevisionRule(session, request, false);
            if (revRuleResult.error() != null) {
                return revRuleResult.error();
            }
            String revisionRuleUid = revRuleResult.uid();
            String revisionRuleName = revRuleResult.name();
            // validate variant rule
            VarRuleValidationResult varRuleResult = validateValidationRule(session, partRevision, request, false);
            if (varRuleResult.error() != null) {
                return varRuleResult.error();
            }
            String variantRuleUid = varRuleResult.uid();
            String variantRuleName = varRuleResult.name();

            // prepare job parameters
            Map<String, String> jobParameters = new HashMap<>();
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_UID), uid);
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_EXPAND_LEVEL), String.valueOf(expandLevel));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_TRANSFER_LOCATION_OF_CONTROL), String.valueOf(transferLocationOfControl));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL), String.valueOf(transferSubstructuresParallel));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_TRANSFER_STRUCTURE_FILTER_ONLY), String.valueOf(transferStructureFilterOnly));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_STRUCTURE_NAME), String.valueOf(structureName));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REVISION_RULE_NAME), String.valueOf(revisionRuleName));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REVISION_RULE_UID), String.valueOf(revisionRuleUid));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_NAME), String.valueOf(variantRuleName));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_UID), String.valueOf(variantRuleUid));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_OBJECT_STRING), String.valueOf(objectString));

            // submit job
            if (transferStructureFilterOnly) {

                // Checked only on this path; a normal object transfer accepts an empty structure
                // name.
                if (StringUtil.isNullOrEmpty(structureName)) {
                    LOG.error("cannot transfer structure filter because filter name is not provided");
                    return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Structure filter name must be provided for filter transfer!");
                }
                // The service transaction context is released in the finally below, so the early
                // 400 return for a missing product row also releases it.
                TransactionContext serviceTransactionContext = DBServiceConnection.getInstance().getServiceTransactionContext();
                try {
                    // Looks up the product row by the part revision UID; no array, an empty array
                    // or a null first element ends with a 400 and no thread is started.
                    final Product.ProductData[] byItemRevOBID = serviceTransactionContext.getAdapter().getProduct().getByItemRevOBID(new String[]{uid});
                    if ((byItemRevOBID == null) || (byItemRevOBID.length == 0) || (byItemRevOBID[0] == null)) {
                        LOG.error("cannot transfer structure filter because filter name is not provided");
                        return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Structure filter name must be provided for filter transfer!");
                    }
                    // Thread id is the current local time in the pattern yyyy-MM-dd_HH-mm-ss_ with
                    // US locale, followed by the hash code of a freshly created Object.
                    final String threadId = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_", Locale.US).format(new Date()) + (new Object()).hashCode();
                    // The structure name is trimmed before it is handed to the thread; the job
                    // parameter map keeps the untrimmed value.
                    SendStructureFilterToV6Thread sendStructureFilterToV6Thread = new SendStructureFilterToV6Thread(structureName.trim(), jobParameters, threadId);
                    sendStructureFilterToV6Thread.start();
                } finally {
                    DBServiceConnection.getInstance().releaseServiceTransactionContext();
                }
                // Logs the parameters itself because this path does not go through
                // buildJobSubmitResult, which would otherwise call logJobParameters.
                if (LOG.isDebugEnabled()) {
                    LOG.debug("got {} job parameters:{}", Type.OBJECT_PDM.name(),
                            jobParameters.entrySet().stream().map(entry -> "\n" + "\t" + this.paramsInternalToExternalMap.get(entry.getKey()) + " = " + entry.getValue()).collect(Collectors.joining()));
                }
                return new APISimpleResult(HttpServletResponse.SC_CREATED);
            } else {
                List<String> messages = new ArrayList<>();
                // The parallel flag selects both the store method here and the Type reported in
                // the result below, so the two must stay in step. The object string is passed
                // twice to the store call.
                String jobId = transferSubstructuresParallel ?
                        JobUtil.storeJobParallelTransferPDMTo3DX(jobParameters, objectString, objectString, username, messages) :
                        JobUtil.storeJobPDMTo3DX(jobParameters, objectString, objectString, username, messages);
                return buildJobSubmitResult(transferSubstructuresParallel ? Type.PARALLEL_OBJECT_PDM : Type.OBJECT_PDM, jobId, jobParameters, username, objectString, messages);
            }

        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.OBJECT_PDM.name(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.OBJECT_PDM.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Submits a 3DEXPERIENCE-to-PDM transfer of one VPM reference. No PDM session is opened; the
     * 3DEXPERIENCE connector is opened and closed inside getTdxVpmReference before the flags are
     * read.
     */
    private APIResult submit3dxObject(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getSendToPDM()!=null &&
                !Settings.general().getFeatures().getSendToPDM().isEnabled()) {
            // Same optional-switch rule as the PDM object transfer: refused only when the
            // SendToPDM switch exists and is off.
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Transfer from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }
        try {
            // get business object
            TdxQueryResult tdxResult = getTdxVpmReference(request);
            if (tdxResult.error() != null) {
                return tdxResult.error();
            }
            IEnoviaObject enoObject = tdxResult.enoObject();
            final String id = enoObject.getId();
            final String type = enoObject.getType();
            final String name = enoObject.getName();
            // The major revision is used both in the object string and in the store call.
            final String revision = enoObject.getMajorRevision();

            // get root object string (name + revision + type)
            final String objectString = name + " " + revision + " " + type;

            int expandLevel = -1;
            if (request.has(PARAM_EXPAND_LEVEL)) {
                try {
                    expandLevel = Math.max(request.getInt(PARAM_EXPAND_LEVEL), -1);
                } catch (JSONException e) {
                    LOG.atError().withThrowable(e).log("expandLevel value could not be parsed to integer: {}", request.get(PARAM_EXPAND_LEVEL));
                    return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "expandLevel must be an integer!");
                }
            }
            final boolean force = JSONUtils.getBoolean(request, PARAM_FORCE, false);
            final boolean removeExistingNotProvided = JSONUtils.getBoolean(request, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            final boolean sendConfiguration = JSONUtils.getBoolean(request, PARAM_SEND_CONFIGURATION, false);
            boolean transferSubstructuresParallel = JSONUtils.getBoolean(request, PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL, false);
            // Same rule as the PDM transfer: without a positive expand level the parallel flag is
            // cleared and the level reset to -1.
            if (transferSubstructuresParallel && (expandLevel <= 0)) {
                LOG.debug("overriding transferSubstructuresParallel because level was specified as {}", expandLevel);
                transferSubstructuresParallel = false;
                expandLevel = -1;
            }

            // prepare job parameters
            Map<String, String> jobParameters = new HashMap<>();
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_UID), id);
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_EXPAND_LEVEL), String.valueOf(expandLevel));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_TRANSFER_SUBSTRUCTURES_PARALLEL), String.valueOf(transferSubstructuresParallel));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_OBJECT_STRING), objectString);

            // submit job
            List<String> messages = new ArrayList<>();
            // Unlike the PDM store calls, the 3DEXPERIENCE calls take type, name and revision as
            // separate arguments besides the parameter map.
            String jobId = transferSubstructuresParallel ?
                    JobUtil.storeJobParallelTransfer3DXToPDM(type, name, revision, objectString, objectString, username, messages, jobParameters) :
                    JobUtil.storeJob3DXToPDM(type, name, revision, objectString, objectString, username, messages, jobParameters);
            return buildJobSubmitResult(
                    transferSubstructuresParallel ? Type.PARALLEL_OBJECT_3DX : Type.OBJECT_3DX, jobId, jobParameters, username, objectString, messages);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.OBJECT_3DX.name(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.OBJECT_3DX.name() + " process: " + e.getMessage());
        }
    }

    /**
     * Submits a PDM-to-3DEXPERIENCE list process through submitList after checking the ListTo3DX
     * switch (refused only when present and off).
     */
    private APIResult submitPdmList(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getListTo3DX()!=null &&
                !Settings.general().getFeatures().getListTo3DX().isEnabled()) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "List processing from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }
        // for teamcenter resolve revision rule by UID or name
        // and set rev rule UID parameter if the input was given by name
        if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER) {
            IPdmSession session = null;
            try {
                // create or get service session
                session = PdmServiceSessionManager.getInstance().getServiceSession();

                // required is true, so a request with neither revision rule UID nor name ends here
                // with a 400.
                RevRuleValidationResult revisionResult = validateRevisionRule(session, request, true);
                if (revisionResult.error() != null) {
                    return revisionResult.error();
                }
                String revisionRuleUid = revisionResult.uid();
                String revisionRuleName = revisionResult.name();
                // Writes the resolved rule back into the request object, which the list sender
                // then reads: the UID under revisionRuleUid, the name under revisionRuleDisplay,
                // and revisionRuleName is removed. The caller's JSONObject is changed in place.
                request.put(PARAM_REVISION_RULE_UID, revisionRuleUid);
                request.put("revisionRuleDisplay", revisionRuleName);
                request.remove(PARAM_REVISION_RULE_NAME);
            } finally {
                // The session is released before submitList runs, so the list sender gets no
                // session from this method.
                closePdmSession(session);
            }
        }

        return submitList(request, ListProcessType.PdmTo3dx, username);
    }

    private APIResult submit3dxList(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getListToPDM()!=null &&
                !Settings.general().getFeatures().getListToPDM().isEnabled()) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "List processing from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }
        return submitList(request, ListProcessType.TdxToPdm, username);
    }

    /**
     * Shared by both list directions. It fills missing flags into the request object itself, as
     * the strings "false", "true" and "false", so the list senders find them, then checks the list
     * entries before any sender is created.
     */
    private APIResult submitList(JSONObject request, ListProcessType type, String username) {
        // validate input
        if (!request.has(PARAM_FORCE)) {
            request.put(PARAM_FORCE, "false");
        }
        if (!request.has(PARAM_REMOVE_EXISTING_NOT_PROVIDED)) {
            request.put(PARAM_REMOVE_EXISTING_NOT_PROVIDED, "true");
        }
        if (!request.has(PARAM_SEND_CONFIGURATION)) {
            request.put(PARAM_SEND_CONFIGURATION, "false");
        }
        if (!request.has(PARAM_LIST)) {
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No object list provided!");
        }
        JSONArray jsonArray = request.getJSONArray(PARAM_LIST);
        // Every entry must be a JSON object holding type, name and revision; the first failing
        // index is reported. For a list whose third entry lacks a revision the answer is 400
        // "Invalid list entry 2!", and earlier valid entries do not matter.
        for(int i=0; i < jsonArray.length(); i++){
            if (!(jsonArray.get(i) instanceof JSONObject listEntry) ||
                !listEntry.has(PARAM_TYPE) ||
                !listEntry.has(PARAM_NAME) ||
                !listEntry.has(PARAM_REVISION)) {
                return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Invalid list entry " + i + "!");
            }
        }

        try {
            // submit job
            ListSenderResult listResult = switch (type) {
                case PdmTo3dx -> new PdmListTo3DXSender().sendList(request, username);
                case TdxToPdm -> new V6ListToPDMSender().sendList(request, username);
            };
            // An ERROR status becomes 500 with the sender's messages joined by ", ". Any other
            // status goes to buildJobSubmitResult, which still fails with 500 if the sender
            // returned no job id.
            if (listResult.status == ListSenderResult.Status.ERROR) {
                return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating list process: " + String.join(", ", listResult.errorMessages));
            } else {
                return buildJobSubmitResult(type == ListProcessType.PdmTo3dx ? Type.LIST_PDM : Type.LIST_3DX, listResult.jobId, listResult.parameters, username, listResult.objectString, listResult.errorMessages);
            }
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("error while creating list process: {}", e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating list process: " + e.getMessage());
        }
    }

    /**
     * Sends a configuration of a part revision to 3DEXPERIENCE. Here the switch must exist and be
     * enabled; a missing features block or switch means forbidden, the reverse of the transfer
     * methods.
     */
    private APIResult submitPdmConfiguration(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getConfigurationExportFromPDM()!=null &&
                Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled()) {
            // Only Teamcenter is accepted; other PDM systems get 403 before any session is opened.
            if (PdmSystem.getInstance().getType() != ISystemImplementation.SystemType.TEAMCENTER) {
                return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
            }
            // submitted with the configuration job type
            return submitPdmItemRevConfiguration(request, Type.SEND_CONFIGURATION_TO_3DX, username);
        } else {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }
    }

    /**
     * Same gates as submitPdmConfiguration; differs only in the Type handed to
     * submitPdmItemRevConfiguration, which selects the attached-configuration store call.
     */
    private APIResult submitPdmAttachedConfiguration(HttpSession session, JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getConfigurationExportFromPDM()!=null &&
                Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled()) {
            if (PdmSystem.getInstance().getType() != ISystemImplementation.SystemType.TEAMCENTER) {
                return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Attached configuration transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
            }
            // submitted with the attached configuration job type
            return submitPdmItemRevConfiguration(request, Type.SEND_ATTACHED_CONFIGURATION_TO_3DX, username);
        } else {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Attached configuration transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }
    }

    /**
     * Sends one configuration object, found by UID or by name, to 3DEXPERIENCE. It shares the
     * configuration export switch and the Teamcenter-only rule with the two methods above but
     * resolves a configuration object instead of a part revision.
     */
    private APIResult submitPdmSingleConfiguration(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getConfigurationExportFromPDM()!=null &&
                Settings.general().getFeatures().getConfigurationExportFromPDM().isEnabled()) {
            if (PdmSystem.getInstance().getType() != ISystemImplementation.SystemType.TEAMCENTER) {
                return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
            }
            String uid;
            IPdmSession session = null;
            try {
                // create or get service session
                session = PdmServiceSessionManager.getInstance().getServiceSession();
                // A UID in the request takes priority; the name is only searched when the UID is
                // absent or empty.
                uid = request.optString(PARAM_UID);
                if (StringUtil.isNullOrEmpty(uid)) {
                    final String name = request.optString(PARAM_NAME);
                    if (StringUtil.isNullOrEmpty(name)) {
                        return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "UID or name required!");
                    }

                    // search for configuration item
                    final IPdmModelObject[] objects = PdmSystem.getInstance().findConfiguration(session, name);
                    if ((objects == null) || (objects.length == 0) || (objects[0] == null)) {
                        LOG.error("no configuration object found for name [{}]", name);
                        return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No object found for name: " + name);
                    }
                    if (objects.length > 1) {
                        LOG.error("more than one object found for name [{}]: {}", name, Arrays.stream(objects).map(Object::toString).collect(Collectors.joining(", ")));
                        return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for name ["  + name + "]!");
                    }
                    LOG.debug("found {}", objects[0]);
                    uid = objects[0].getUid();
                }
                // The proxy is built from the UID whether it came from the request or from the
                // search, so a given UID is also checked against the configuration type.
                final IPdmModelObject modelObjectProxy = session.getModelObjectProxy(uid);
                if (!PdmSystem.getInstance().isConfigurationType(session, modelObjectProxy)) {
                    return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Object [" + uid + "] is not of configuration type!");
                }
                final boolean force = JSONUtils.getBoolean(request, PARAM_FORCE, false);

                // get root object string
                final String objectString = PdmSystem.getInstance().getObjectStringValue(session, modelObjectProxy);

                // get root object type
                final String objectType = PdmSystem.getInstance().getObjectTypeValue(session, modelObjectProxy);

                // prepare job parameters
                Map<String, String> jobParameters = new HashMap<>();
                // FORCE is the only job parameter for this process type.
                setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));

                // submit job
                List<String> messages = new ArrayList<>();
                String jobId = JobUtil.storeJobSendSingleConfigurationTo3DX(uid, objectType, objectString, objectString, username, messages, jobParameters);
                return buildJobSubmitResult(Type.SEND_SINGLE_CONFIGURATION_TO_3DX, jobId, jobParameters, username, objectString, messages);
            } catch (PdmException e) {
                LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.SEND_SINGLE_CONFIGURATION_TO_3DX.name(), e.getMessage());
                return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.SEND_SINGLE_CONFIGURATION_TO_3DX.name() + " process: " + e.getMessage());
            } finally {
                closePdmSession(session);
            }
        } else {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Configuration transfer from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }
    }
    /**
     * Shared by SEND_CONFIGURATION_TO_3DX and SEND_ATTACHED_CONFIGURATION_TO_3DX: resolves the
     * part revision, reads its object string, type, part ID and revision ID, and stores the job
     * through the store call that matches the type.
     */
    private APIResult submitPdmItemRevConfiguration(JSONObject request, Type type, String username) {
        IPdmSession session = null;
        try {
            // create or get service session
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            // get PDM part revision object
            PdmQueryResult revisionResult = getPdmPartRevision(session, request);
            if (revisionResult.error() != null) {
                return revisionResult.error();
            }
            IPdmModelObject partRevision = revisionResult.mop();
            final String uid = partRevision.getUid();

            // get root object string
            final String objectString = PdmSystem.getInstance().getObjectStringValue(session, partRevision);

            // get root object type
            final String objectType = PdmSystem.getInstance().getObjectTypeValue(session, partRevision);

            // get part ID
            final String partId = PdmSystem.getInstance().getPartIdValue(session, partRevision);

            // get revision ID
            final String revisionId = PdmSystem.getInstance().getRevisionIdValue(session, partRevision);

            final boolean force = JSONUtils.getBoolean(request, PARAM_FORCE, false);

            // prepare job parameters
            Map<String, String> jobParameters = new HashMap<>();
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));

            // submit job
            List<String> messages = new ArrayList<>();
            // The callers shown pass only the two configuration types. Any other type adds a
            // message and yields a null job id, which buildJobSubmitResult turns into 500 "Failed
            // to submit ... process: Unsupported type for configuration job: ...".
            String jobId = switch (type) {
                case SEND_CONFIGURATION_TO_3DX -> JobUtil.storeJobSendConfigurationTo3DX(uid, objectType, partId, revisionId, objectString, objectString, username, messages, jobParameters);
                case SEND_ATTACHED_CONFIGURATION_TO_3DX -> JobUtil.storeJobSendAttachedConfigurationTo3DX(uid, objectType, partId, revisionId, objectString, objectString, username, messages, jobParameters);
                default -> {
                    messages.add("Unsupported type for configuration job: " + type.getValue());
                    yield null;
                }
            };
            return buildJobSubmitResult(type, jobId, jobParameters, username, objectString, messages);
        } catch (PdmException e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", type.name(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + type.name() + " process: " + e.getMessage());
        } finally {
            // Releases the service session inline like closePdmSession, but also logs the
            // throwable when the release fails.
            if (session != null) {
                try {
                    // release service session
                    PdmServiceSessionManager.getInstance().releaseServiceSession();
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("Error while releasing service session: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Submits a 3DEXPERIENCE configuration model transfer to PDM. The switch must exist and be
     * enabled; the model is found by UID or name through getTdxConfigurationModel, which opens and
     * closes its own connector.
     */
    private APIResult submit3dxConfiguration(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getConfigurationExportFrom3DX()!=null &&
                Settings.general().getFeatures().getConfigurationExportFrom3DX().isEnabled()) {
            try {
                // get business object
                TdxQueryResult configResult = getTdxConfigurationModel(request);
                if (configResult.error() != null) {
                    return configResult.error();
                }
                IEnoviaObject configModel = configResult.enoObject();

                // get root object string from the display pattern
                final String pattern = Settings.admin().getEnovia().getConfigurationModelDisplayPattern();
                // The object string is the admin display pattern with its tokens filled from the
                // model's attributes, so it depends on which attributes getTdxConfigurationModel
                // loaded.
                final String objectString = new TokenReplacer().replaceTokens(pattern, configModel.getAttributes());

                final boolean force = JSONUtils.getBoolean(request, PARAM_FORCE, false);

                // prepare job parameters
                Map<String, String> jobParameters = new HashMap<>();
                setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));

                // submit job
                List<String> messages = new ArrayList<>();
                // The marketing name is passed alongside id, type and name; FORCE is the only
                // entry in the parameter map.
                String jobId = JobUtil.storeJobConfigurationModel3DXToPDM(configModel.getId(), configModel.getType(),
                        configModel.getName(), configModel.getMarketingName(), objectString, objectString, username, messages, jobParameters);
                return buildJobSubmitResult(Type.CONFIGURATION_3DX, jobId, jobParameters, username, objectString, messages);
            } catch (Exception e) {
                LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.CONFIGURATION_3DX.name(), e.getMessage());
                return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.CONFIGURATION_3DX.name() + " process: " + e.getMessage());
            }
        } else {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Model transfer from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }
    }

    /**
     * Submits a structure compare rooted at a PDM part revision. Structure compare is refused only
     * when its switch exists and is off, and the same check guards the 3DEXPERIENCE compare.
     */
    private APIResult submitPdmStructureCompare(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getStructureCompare()!=null &&
                !Settings.general().getFeatures().getStructureCompare().isEnabled()) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Structure compare is disabled!");
        }

        // These flags are read before the try, so a failure while reading them is not turned into
        // a result by the catch blocks of this method.
        final boolean check3dxData = JSONUtils.getBoolean(request, PARAM_CHECK_3DX_DATA, false);
        final boolean check3dxDocuments = JSONUtils.getBoolean(request, PARAM_CHECK_DOCUMENTS, false);

        IPdmSession session = null;
        try {
            // create or get service session
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            // get root object
            PdmQueryResult revisionResult = getPdmPartRevision(session, request);
            if (revisionResult.error() != null) {
                return revisionResult.error();
            }
            IPdmModelObject partRevision = revisionResult.mop();
            final String uid = partRevision.getUid();

            // get root object string
            final String objectString = PdmSystem.getInstance().getObjectStringValue(session, partRevision);

            // get root object type
            final String objectType = PdmSystem.getInstance().getObjectTypeValue(session, partRevision);

            // validate revision rule and variant rule
            RevRuleValidationResult revRuleResult = validateRevisionRule(session, request, false);
            if (revRuleResult.error() != null) {
                return revRuleResult.error();
            }
            String revisionRuleUid = revRuleResult.uid();
            String revisionRuleName = revRuleResult.name();
            VarRuleValidationResult varRuleResult = validateValidationRule(session, partRevision, request, false);
            if (varRuleResult.error() != null) {
                return varRuleResult.error();
            }
            String variantRuleUid = varRuleResult.uid();
            String variantRuleName = varRuleResult.name();

            // prepare job parameters
            Map<String, String> jobParameters = new HashMap<>();
            // The rule values are passed without String.valueOf, so an absent rule reaches
            // setJobParameterIfNotNull as an empty string or null and is checked there.
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_CHECK_3DX_DATA), String.valueOf(check3dxData));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_CHECK_DOCUMENTS), String.valueOf(check3dxDocuments));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REVISION_RULE_UID), revisionRuleUid);
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REVISION_RULE_NAME), revisionRuleName);
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_UID), variantRuleUid);
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_VARIANT_RULE_NAME), variantRuleName);

            // submit job
            List<String> messages = new ArrayList<>();
            String jobId = JobUtil.storeJobStructureComparePdm(uid, objectType, objectString, objectString, username, messages, jobParameters);
            return buildJobSubmitResult(Type.STRUCTURE_COMPARE_PDM, jobId, jobParameters, username, objectString, messages);
        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.STRUCTURE_COMPARE_PDM.name(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.STRUCTURE_COMPARE_PDM.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Submits a structure compare rooted at a 3DEXPERIENCE VPM reference. No PDM session is
     * needed; the connector lives only inside getTdxVpmReference.
     */
    private APIResult submit3dxStructureCompare(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getStructureCompare()!=null &&
                !Settings.general().getFeatures().getStructureCompare().isEnabled()) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Structure compare is disabled!");
        }

        try {
            // get business object
            TdxQueryResult tdxResult = getTdxVpmReference(request);
            if (tdxResult.error() != null) {
                return tdxResult.error();
            }
            IEnoviaObject enoObject = tdxResult.enoObject();
            final String type = enoObject.getType();
            final String name = enoObject.getName();
            final String revision = enoObject.getMajorRevision();

            // get root object string from the display pattern
            final String pattern = Settings.admin().getEnovia().getVPMReferenceDisplayPattern();
            // The object string comes from the VPM reference display pattern filled with the
            // object's attributes, not from name, revision and type as in the object transfer.
            final String objectString = new TokenReplacer().replaceTokens(pattern, enoObject.getAttributes());

            final boolean checkPdmData = JSONUtils.getBoolean(request, PARAM_CHECK_PDM_DATA, false);
            final boolean check3dxDocuments = JSONUtils.getBoolean(request, PARAM_CHECK_DOCUMENTS, false);

            // prepare job parameters
            Map<String, String> jobParameters = new HashMap<>();
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_CHECK_PDM_DATA), String.valueOf(checkPdmData));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_CHECK_DOCUMENTS), String.valueOf(check3dxDocuments));

            // submit job
            List<String> messages = new ArrayList<>();
            String jobId = JobUtil.storeJobStructureCompare3DX(type, name, revision, objectString, objectString, username, messages, jobParameters);
            return buildJobSubmitResult(Type.STRUCTURE_COMPARE_3DX, jobId, jobParameters, username, objectString, messages);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.STRUCTURE_COMPARE_3DX.name(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.STRUCTURE_COMPARE_3DX.name() + " process: " + e.getMessage());
        }
    }

    /**
     * Submits a PDM folder transfer to 3DEXPERIENCE. The switch check refuses only when present
     * and off, then any system other than Teamcenter is refused before a session is opened.
     */
    private APIResult submitPdmFolder(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getFolderSendTo3DX()!=null &&
                !Settings.general().getFeatures().getFolderSendTo3DX().isEnabled()) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Folder transfer from " + PdmSystem.getInstance().getType() + " to 3DEXPERIENCE is disabled!");
        }
        if (PdmSystem.getInstance().getType() != ISystemImplementation.SystemType.TEAMCENTER) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Folder transfer to 3DEXPERIENCE not support for " + PdmSystem.getInstance().getType() + "!");
        }
        IPdmSession session = null;
        try {
            // create or get service session
            session = PdmServiceSessionManager.getInstance().getServiceSession();

            // search for root object
            PdmQueryResult folderResult = getPdmFolder(session, request);
            if (folderResult.error() != null) {
                return folderResult.error();
            }
            IPdmModelObject folder = folderResult.mop();
            final String uid = folder.getUid();

            // get root object type
            final String objectType =  PdmSystem.getInstance().getObjectTypeValue(session, folder);

            // get root object name
            final String objectName =  PdmSystem.getInstance().getObjectNameValue(session, folder);

            // get root object string
            final String objectString = PdmSystem.getInstance().getObjectStringValue(session, folder);

            // validate revision rule
            RevRuleValidationResult revRuleResult = validateRevisionRule(session, request, false);
            if (revRuleResult.error() != null) {
                return revRuleResult.error();
            }
            String revisionRuleUid = revRuleResult.uid();
            String revisionRuleName = revRuleResult.name();

            final boolean force = JSONUtils.getBoolean(request, PARAM_FORCE, false);
            final boolean removeExistingNotProvided = JSONUtils.getBoolean(request, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            final boolean sendConfiguration = JSONUtils.getBoolean(request, PARAM_SEND_CONFIGURATION, false);
            final boolean folderOnly = JSONUtils.getBoolean(request, PARAM_FOLDER_ONLY, false);

            // prepare job parameters
            Map<String, String> jobParameters = new HashMap<>();
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REVISION_RULE_UID), revisionRuleUid);
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REVISION_RULE_NAME), revisionRuleName);
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FOLDER_ONLY), String.valueOf(folderOnly));

            // submit job
            List<String> messages = new ArrayList<>();
            // The folder has no revision, so an empty string fills the revision argument of the
            // store call.
            String jobId = JobUtil.storeJobFolderPDMTo3DX(uid, objectType, objectName, "", objectString, objectString, username, messages, jobParameters);
            return buildJobSubmitResult(Type.FOLDER_PDM, jobId, jobParameters, username, objectString, messages);
        } catch (JSONValueParseException e) {
            LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.FOLDER_PDM.name(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.FOLDER_PDM.name() + " process: " + e.getMessage());
        } finally {
            closePdmSession(session);
        }
    }

    /**
     * Submits a 3DEXPERIENCE bookmark or folder transfer to PDM, refused only when the
     * BookmarkSendToPDM switch exists and is off.
     */
    private APIResult submit3dxFolder(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getBookmarkSendToPDM()!=null &&
                !Settings.general().getFeatures().getBookmarkSendToPDM().isEnabled()) {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Bookmark (Folder) transfer from 3DEXPERIENCE to " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }
        try {
            // get root object
            TdxQueryResult folderResult = getTdxFolder(request);
            if (folderResult.error() != null) {
                return folderResult.error();
            }
            IEnoviaObject enoObject = folderResult.enoObject();

            // get root object name
            final String pattern;
            // The display pattern follows the same bookmark setting that getTdxFolder uses to
            // choose its query, so a bookmark root is rendered with the bookmark pattern.
            if (Settings.admin().getEnovia().isUseBookmark()) {
                pattern = Settings.admin().getEnovia().getRootBookmarkDisplayPattern();
            } else {
                pattern = Settings.admin().getEnovia().getRootFolderDisplayPattern();
            }
            final String objectString = new TokenReplacer().replaceTokens(pattern, enoObject.getAttributes());

            final boolean force = JSONUtils.getBoolean(request, PARAM_FORCE, false);
            final boolean removeExistingNotProvided = JSONUtils.getBoolean(request, PARAM_REMOVE_EXISTING_NOT_PROVIDED, true);
            final boolean sendConfiguration = JSONUtils.getBoolean(request, PARAM_SEND_CONFIGURATION, false);
            final boolean folderOnly = JSONUtils.getBoolean(request, PARAM_FOLDER_ONLY, false);

            // prepare job parameters
            Map<String, String> jobParameters = new HashMap<>();
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FORCE), String.valueOf(force));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_REMOVE_EXISTING_NOT_PROVIDED), String.valueOf(removeExistingNotProvided));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_SEND_CONFIGURATION), String.valueOf(sendConfiguration));
            setJobParameterIfNotNull(jobParameters, this.paramsExternalToInternalMap.get(PARAM_FOLDER_ONLY), String.valueOf(folderOnly));

            // submit job
            List<String> messages = new ArrayList<>();
            // Here getRevision is used, where the VPM reference methods use getMajorRevision.
            String jobId = JobUtil.storeJobFolder3DXToPDM(enoObject.getId(), enoObject.getType(), enoObject.getName(), enoObject.getRevision(), objectString, objectString, username, messages, jobParameters);
            return buildJobSubmitResult(Type.FOLDER_3DX, jobId, jobParameters, username, objectString, messages);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.FOLDER_3DX.name(), e.getMessage());
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.FOLDER_3DX.name() + " process: " + e.getMessage());
        }
    }

    /**
     * Submits a property update in 3DEXPERIENCE for a PDM part revision. The MetaUpdateIn3DX
     * switch must exist and be enabled. The properties are not named in
     * paramsExternalToInternalMap; each becomes a numbered group of ATTR_ job parameters.
     */
    private APIResult submitPdmPropertiesSync(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getMetaUpdateIn3DX()!=null &&
                Settings.general().getFeatures().getMetaUpdateIn3DX().isEnabled()) {
            IPdmSession session = null;
            try {
                // create or get service session
                session = PdmServiceSessionManager.getInstance().getServiceSession();

                // get root object
                PdmQueryResult revisionResult = getPdmPartRevision(session, request);
                if (revisionResult.error() != null) {
                    return revisionResult.error();
                }
                IPdmModelObject partRevision = revisionResult.mop();
                final String uid = partRevision.getUid();

                // get root object type
                final String objectType = PdmSystem.getInstance().getObjectTypeValue(session, partRevision);

                // get PDM IDs
                final String pdmPartId = PdmSystem.getInstance().getPartIdValue(session, partRevision);
                final String pdmRevisionId = PdmSystem.getInstance().getRevisionIdValue(session, partRevision);

                // get root object string
                final String objectString = PdmSystem.getInstance().getObjectStringValue(session, partRevision);

                // verify properties list
                if (!request.has(PARAM_PROPERTIES) || !(request.get(PARAM_PROPERTIES) instanceof JSONArray array) || array.isEmpty()) {
                    return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No properties to update provided!");
                }
                JSONArray jsonArray = request.getJSONArray(PARAM_PROPERTIES);

                // prepare job parameters
                Map<String, String> jobParameters = new HashMap<>();
                // Every entry must be a JSON object with pdmname, value and v6name; the first bad
                // index ends the request with 400. For two valid entries the map gets
                // ATTR_PDM_NAME_0, ATTR_VALUE_0, ATTR_V6_NAME_0, the same three keys with suffix
                // _1, and then ATTR_NUM "2".
                for(int i=0; i < jsonArray.length(); i++){
                    if ((jsonArray.get(i) == null) ||
                        (!(jsonArray.get(i) instanceof JSONObject propertyObject)) ||
                        !propertyObject.has("pdmname") ||
                        !propertyObject.has("value") ||
                        !propertyObject.has("v6name")) {
                        return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Invalid properties mapping provided for mapping " + i + "!");
                    }
                    String pdmName = propertyObject.getString("pdmname");
                    String value = propertyObject.getString("value");
                    String v6Name = propertyObject.getString("v6name");
                    // The index i in the key ties the three values of one property together.
                    setJobParameterIfNotNull(jobParameters, "ATTR_PDM_NAME_" + i, pdmName);
                    setJobParameterIfNotNull(jobParameters, "ATTR_VALUE_" + i, value);
                    setJobParameterIfNotNull(jobParameters, "ATTR_V6_NAME_" + i, v6Name);
                }
                // ATTR_NUM counts array entries, so it equals the number of numbered groups
                // written above.
                setJobParameterIfNotNull(jobParameters, "ATTR_NUM", String.valueOf(jsonArray.length()));

                // submit job
                List<String> messages = new ArrayList<>();
                String jobId = JobUtil.storeJobUpdateIn3DX(uid, objectType, pdmPartId, pdmRevisionId, objectString, objectString, username, messages, jobParameters);
                return buildJobSubmitResult(Type.UPDATE_IN_3DX, jobId, jobParameters, username, objectString, messages);
            } catch (JSONValueParseException e) {
                LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
                return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
            } catch (Exception e) {
                LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.UPDATE_IN_3DX.name(), e.getMessage());
                return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.UPDATE_IN_3DX.name() + " process: " + e.getMessage());
            } finally {
                closePdmSession(session);
            }
        } else {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Properties update from " + PdmSystem.getInstance().getType().getValue() + " to 3DEXPERIENCE is disabled!");
        }
    }

    /**
     * Submits a revise in 3DEXPERIENCE for a PDM part revision. The ReviseIn3DX switch must exist
     * and be enabled, and the job is identified only by the part revision data passed to the store
     * call.
     */
    private APIResult submitPdmReviseIn3dx(JSONObject request, String username) {
        if (Settings.general().getFeatures()!=null && Settings.general().getFeatures().getReviseIn3DX()!=null &&
                Settings.general().getFeatures().getReviseIn3DX().isEnabled()) {
            IPdmSession session = null;
            try {
                // create or get service session
                session = PdmServiceSessionManager.getInstance().getServiceSession();

                // get part revision object
                PdmQueryResult revisionResult = getPdmPartRevision(session, request);
                if (revisionResult.error() != null) {
                    return revisionResult.error();
                }
                IPdmModelObject partRevision = revisionResult.mop();
                final String uid = partRevision.getUid();

                // get root object type
                final String objectType = PdmSystem.getInstance().getObjectTypeValue(session, partRevision);

                // get PDM IDs
                final String pdmPartId = PdmSystem.getInstance().getPartIdValue(session, partRevision);
                final String pdmRevisionId = PdmSystem.getInstance().getRevisionIdValue(session, partRevision);

                // get root object string
                final String objectString = PdmSystem.getInstance().getObjectStringValue(session, partRevision);

                // prepare job parameters
                Map<String, String> jobParameters = new HashMap<>();

                // submit job
                List<String> messages = new ArrayList<>();
                String jobId = JobUtil.storeJobReviseIn3DX(uid, objectType, pdmPartId, pdmRevisionId, objectString, objectString, username, messages, jobParameters);
                return buildJobSubmitResult(Type.REVISE_IN_3DX, jobId, jobParameters, username, objectString, messages);
            } catch (JSONValueParseException e) {
                LOG.atError().withThrowable(e).log("failed to read value from JSON ({},{}): {}", e.getKey(), e.getValue(), e.getMessage());
                return new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Failed to read value from JSON for " + e.getKey() + ": " + e.getValue());
            } catch (Exception e) {
                LOG.atError().withThrowable(e).log("unexpected error while submitting {} process:{}", Type.REVISE_IN_3DX.name(), e.getMessage());
                return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while creating " + Type.REVISE_IN_3DX.name() + " process: " + e.getMessage());
            } finally {
                closePdmSession(session);
            }
        } else {
            return new APISimpleResult(HttpServletResponse.SC_FORBIDDEN, "Revise object in 3DEXPERIENCE from " + PdmSystem.getInstance().getType().getValue() + " is disabled!");
        }
    }

    /**
     * Releases through the manager rather than through the session object, and only when a session
     * was actually obtained; a failed release is logged and swallowed so it cannot replace the
     * result already being returned.
     */
    private void closePdmSession(IPdmSession session) {
        if (session != null) {
            try {
                // release service session
                PdmServiceSessionManager.getInstance().releaseServiceSession();
            } catch (Exception e) {
                LOG.error("Error while releasing service session: {}", e.getMessage());
            }
        }
    }

    /**
     * Each entry is printed on its own tab-indented line under its request name; a key missing
     * from paramsInternalToExternalMap prints as null. The stream runs only when debug logging is
     * on.
     */
    private void logJobParameters(final Type type, final Map<String, String> jobParameters) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("got {} job parameters:{}", type.name(),
                    jobParameters.entrySet().stream().map(entry -> "\n" + "\t" + this.paramsInternalToExternalMap.get(entry.getKey()) + " = " + entry.getValue()).collect(Collectors.joining()));
        }
    }

    /**
     * Turns a store result into the HTTP answer. A null or empty job id gives 500 with the
     * collected messages joined by ", "; otherwise it logs the creation and answers 201 with a
     * body holding "id" and, for most types, "parameters" keyed by request names.
     */
    private APIResult buildJobSubmitResult(final Type type, final String jobId, final Map<String, String> jobParameters,
                                           final String username, final String objectString, final List<String> messages) {
        logJobParameters(type, jobParameters);
        if (StringUtil.isNullOrEmpty(jobId)) {
            return new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Failed to submit " + type.name() + " process: " + String.join(", ", messages));
        } else {
            LOG.info("created {} process by user [{}] root [{}]: {}", type.name(), username, objectString, jobId);
            JSONObject body = new JSONObject();
            body.put("id", jobId);
            // UPDATE_IN_3DX parameters use ATTR_ keys that have no request name in
            // paramsInternalToExternalMap, and this type gets no parameters object in its body.
            if (type != Type.UPDATE_IN_3DX) {
                JSONObject parametersJson = new JSONObject();
                for (Map.Entry<String, String> entry : jobParameters.entrySet()) {
                    parametersJson.put(paramsInternalToExternalMap.get(entry.getKey()), entry.getValue());
                }
                body.put("parameters", parametersJson);
            }
            return new APIJSONResult(HttpServletResponse.SC_CREATED, body);
        }
    }

    /**
     * Stores the entry only when StringUtil.isNullOrEmpty(value) is false, so the job parameter
     * map never receives a value that check rejects.
     */
    private void setJobParameterIfNotNull(final Map<String, String> map, final String key, final String value) {
        if (!StringUtil.isNullOrEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * Either mop holds the resolved object and error is null, or error holds the result to return
     * and mop is null; callers test error first.
     */
    private record PdmQueryResult(IPdmModelObject mop, APIResult error) { }
    /**
     * Resolves a PDM part revision: a UID in the request is used directly; otherwise type, name
     * and revision must all be given and must match exactly one object. Whichever way the UID was
     * found, the object must pass the revision type check. Every failure comes back as a
     * PdmQueryResult error, never as an exception.
     */
    private PdmQueryResult getPdmPartRevision(IPdmSession session, JSONObject request) {
        try {
            String uid = request.optString(PARAM_UID, "");
            if (StringUtil.isNullOrEmpty(uid)) {
                LOG.debug("missing uid parameter, fallback to type, name, revision");
                final String type = request.optString(PARAM_TYPE, "");
                final String name = request.optString(PARAM_NAME, "");
                final String revision = request.optString(PARAM_REVISION, "");
                if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(revision)) {
                    LOG.error("missing uid and one or more of type [{}] name[{}], revision[{}]", type, name, revision);
                    return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or '" + PARAM_TYPE + "', '" + PARAM_NAME + "', '" + PARAM_REVISION + "' parameter!"));
                }

                // search for object in case uid is not given
                PdmQueryParams pdmQueryParameters = getPdmQueryParameters(type, name, revision);
                LOG.debug("query ItemRevision with type [{}] fields [{}] values [{}]", pdmQueryParameters.objectType(), String.join(", ", pdmQueryParameters.fields()), String.join(", ", pdmQueryParameters.values()));
                List<String> messages = new ArrayList<>();
                // Called with 2 as last argument; any result with more than one object is rejected
                // below, so only a unique match is accepted.
                final IPdmModelObject[] objects = PdmSystem.getInstance().findPartRevisionByAttributes(session, pdmQueryParameters.objectType(), pdmQueryParameters.fields(), pdmQueryParameters.values(), messages, 2);
                if ((objects == null) || (objects.length == 0) || (objects[0] == null)) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", type, name, revision);
                    return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No object found for type [" + type + "] name [" + name + "] revision [" + revision + "]!"));
                }
                if (objects.length > 1) {
                    LOG.error("more than one object found for type [{}] name [{}] revision [{}]: {}", type, name, revision, Arrays.stream(objects).map(Object::toString).collect(Collectors.joining(", ")));
                    return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for type [" + type + "] name [" + name + "] revision [" + revision + "]!"));
                }
                LOG.debug("found part revision {}", objects[0]);
                uid = objects[0].getUid();
            }
            final IPdmModelObject modelObjectProxy = session.getModelObjectProxy(uid);
            if (!PdmSystem.getInstance().isRevisionType(session, modelObjectProxy)) {
                LOG.error("root object is not a revision type: {}", modelObjectProxy);
                // The label used in the message depends on the PDM system; the switch names ARAS,
                // CIMDB and TEAMCENTER.
                String typeLabel = switch (PdmSystem.getInstance().getType()) {
                    case ARAS, CIMDB -> "Part revision";
                    case TEAMCENTER -> "ItemRevision";
                };
                return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Root object not a " + typeLabel + " or subtype!"));
            }
            return new PdmQueryResult(modelObjectProxy, null);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting process:{}", e.getMessage());
            String typeLabel = switch (PdmSystem.getInstance().getType()) {
                case ARAS, CIMDB -> "Part revision";
                case TEAMCENTER -> "ItemRevision";
            };
            return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching for " + typeLabel + ": " + e.getMessage()));
        }
    }

    /**
     * Same either-value-or-error contract as PdmQueryResult, for 3DEXPERIENCE objects.
     */
    private record TdxQueryResult(IEnoviaObject enoObject, APIResult error) { }
    /**
     * Resolves a VPM reference by UID, or by type, name and revision when no UID is given. The
     * try-with-resources closes the service connector on every return path. Search errors give
     * 500, zero or several matches give 400, and a null business object gives 500; other
     * exceptions propagate to the caller.
     */
    private TdxQueryResult getTdxVpmReference(JSONObject request) throws Exception {
        try (I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
            String uid = request.optString(PARAM_UID, "");
            final String type = request.optString(PARAM_TYPE, "");
            final String name = request.optString(PARAM_NAME, "");
            final String revision = request.optString(PARAM_REVISION, "");
            if (StringUtil.isNullOrEmpty(uid)) {
                LOG.debug("missing uid parameter, fallback to type, name, revision");
                if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(revision)) {
                    LOG.error("missing uid and one or more of type [{}] name[{}], revision[{}]", type, name, revision);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or '" + PARAM_TYPE + "', '" + PARAM_NAME + "', '" + PARAM_REVISION + "' parameter!"));
                }

                // search for VPMReference in case ID is not given
                String[] matches = null;
                try {
                    // Called with an empty string and 2 as the last arguments; a result with more
                    // than one match is rejected below.
                    matches = serviceConnector.vpmReferenceQuery(type, name, revision, "", (short) 2);
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("error while searching 3DEXPERIENCE for [{}][{}][{}]", type, name, revision);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching 3DEXPERIENCE for [" + type + " ][" + name + "][" + revision + "]: " + e.getMessage()));
                }
                if ((matches == null) || (matches.length == 0) || (matches[0] == null)) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", type, name, revision);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No object found for type [" + type + "] name [" + name + "] revision [" + revision + "]!"));
                }
                if (matches.length > 1) {
                    LOG.error("more than one object found for type [{}] name [{}] revision [{}]: {}", type, name, revision, Arrays.stream(matches).map(Object::toString).collect(Collectors.joining(", ")));
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for type [" + type + "] name [" + name + "] revision [" + revision + "]!"));
                }
                LOG.debug("found uid {}", (Object) matches[0]);
                uid = matches[0];
            }
            // The same call serves a UID from the request and one found by the search.
            IEnoviaObject businessObject = serviceConnector.getBusinessObject(uid);
            if (businessObject == null) {
                return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not get 3DEXPERIENCE object for: " + uid));
            }
            return new TdxQueryResult(businessObject, null);
        }
    }

    /**
     * Resolves a root bookmark or root folder by UID, or by name alone when no UID is given;
     * connector handling and error codes follow getTdxVpmReference.
     */
    private TdxQueryResult getTdxFolder(JSONObject request) throws Exception {
        try (I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
            String uid = request.optString(PARAM_UID, "");
            final String name = request.optString(PARAM_NAME, "");
            if (StringUtil.isNullOrEmpty(uid)) {
                LOG.debug("missing uid parameter, fallback to name");
                if (StringUtil.isNullOrEmpty(name)) {
                    LOG.error("missing uid and one or more of name[{}],", name);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or '" + PARAM_NAME + "' parameter!"));
                }

                // search for root bookmark or folder in case uid is not given
                String[] matches = null;
                try {
                    // When the admin Enovia settings are null, Enovia.DEFAULT_USEBOOKMARK decides
                    // between the bookmark and the folder query; the object type for either query
                    // comes from the connector's defaults.
                    if (Settings.admin().getEnovia() != null ? Settings.admin().getEnovia().isUseBookmark() : Enovia.DEFAULT_USEBOOKMARK) {
                        matches = serviceConnector.rootBookmarkQuery(name, serviceConnector.getEnoviaDefaults().getRootBookmarkObjectType(), "", (short) 2);
                    } else {
                        matches = serviceConnector.rootFolderQuery(name, serviceConnector.getEnoviaDefaults().getRootFolderObjectType(), "", (short) 2);
                    }
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("error while searching 3DEXPERIENCE for [{}]", name);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching 3DEXPERIENCE for [[" + name + "]: " + e.getMessage()));
                }
                if ((matches == null) || (matches.length == 0) || (matches[0] == null)) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", name);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No object found for name [" + name + "]!"));
                }
                if (matches.length > 1) {
                    LOG.error("more than one object found for name [{}]: {}", name, Arrays.stream(matches).map(Object::toString).collect(Collectors.joining(", ")));
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for name [" + name + "]!"));
                }
                LOG.debug("found uid {}", (Object) matches[0]);
                uid = matches[0];
            }
            IEnoviaObject businessObject = serviceConnector.getBusinessObject(uid);
            if (businessObject == null) {
                return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not get 3DEXPERIENCE object for: " + uid));
            }
            return new TdxQueryResult(businessObject, null);
        }
    }
    /**
     * Resolves a PDM folder by UID, or by type plus name, and accepts it only if it passes the
     * folder type check. Unlike the 3DEXPERIENCE helpers it catches every exception and returns it
     * as a 500 result.
     */
    private PdmQueryResult getPdmFolder(IPdmSession session, JSONObject request) {
        try {
            String uid = request.optString(PARAM_UID, "");
            if (StringUtil.isNullOrEmpty(uid)) {
                LOG.debug("missing uid parameter, fallback to type, name");
                final String type = request.optString(PARAM_TYPE, "");
                final String name = request.optString(PARAM_NAME, "");
                if (StringUtil.isNullOrEmpty(type) || StringUtil.isNullOrEmpty(name)) {
                    LOG.error("missing uid and one or more of type [{}] name[{}]", type, name);
                    return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or '" + PARAM_TYPE + "', '" + PARAM_NAME + "' parameter!"));
                }

                // search for object in case uid is not given
                final IPdmModelObject[] objects = PdmSystem.getInstance().findFolder(session, name, type, "");
                if ((objects == null) || (objects.length == 0) || (objects[0] == null)) {
                    LOG.error("no object found for type [{}] name [{}]", type, name);
                    return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No object found for type [" + type + "] name [" + name + "]!"));
                }
                if (objects.length > 1) {
                    LOG.error("more than one object found for type [{}] name [{}]: {}", type, name, Arrays.stream(objects).map(Object::toString).collect(Collectors.joining(", ")));
                    return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for type [" + type + "] name [" + name + "]!"));
                }
                LOG.debug("found folder {}", objects[0]);
                uid = objects[0].getUid();
            }
            final IPdmModelObject modelObjectProxy = session.getModelObjectProxy(uid);
            if (!PdmSystem.getInstance().isFolderType(session, modelObjectProxy)) {
                LOG.error("root object is not a Folder type: {}", modelObjectProxy);
                return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Root object not a Folder or subtype!"));
            }
            return new PdmQueryResult(modelObjectProxy, null);
        } catch (Exception e) {
            LOG.atError().withThrowable(e).log("unexpected error while submitting process:{}", e.getMessage());
            return new PdmQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching for Folder: " + e.getMessage()));
        }
    }
    /**
     * Resolves a configuration model by UID, or by name alone when no UID is given, with the same
     * connector handling and error codes as the other 3DEXPERIENCE lookups.
     */
    private TdxQueryResult getTdxConfigurationModel(JSONObject request) throws Exception {
        try (I3DXConnector serviceConnector = EnoviaServiceSessionManager.getInstance().getServiceConnector()) {
            String uid = request.optString(PARAM_UID, "");
            final String name = request.optString(PARAM_NAME, "");
            if (StringUtil.isNullOrEmpty(uid)) {
                LOG.debug("missing uid parameter, fallback to name");
                if (StringUtil.isNullOrEmpty(name)) {
                    LOG.error("missing uid and one or more of name[{}],", name);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Missing 'uid' or '" + PARAM_NAME + "' parameter!"));
                }

                // search for ConfigurationModel in case uid is not given
                String[] matches = null;
                try {
                    matches = serviceConnector.configurationModelQuery(name, (short) 2);
                } catch (Exception e) {
                    LOG.atError().withThrowable(e).log("error while searching 3DEXPERIENCE for [{}]", name);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error while searching 3DEXPERIENCE for [[" + name + "]: " + e.getMessage()));
                }
                if ((matches == null) || (matches.length == 0) || (matches[0] == null)) {
                    LOG.error("no object found for type [{}] name [{}] revision [{}]", name);
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No object found for name [" + name + "]!"));
                }
                if (matches.length > 1) {
                    LOG.error("more than one object found for name [{}]: {}", name, Arrays.stream(matches).map(Object::toString).collect(Collectors.joining(", ")));
                    return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "More than one object found for name [" + name + "]!"));
                }
                LOG.debug("found uid {}", (Object) matches[0]);
                uid = matches[0];
            }
            // Loads the business object with the connector's default model attribute names, which
            // supply the attributes used for the display pattern in submit3dxConfiguration.
            IEnoviaObject businessObject = serviceConnector.getBusinessObject(uid, serviceConnector.getEnoviaDefaults().getDefaultModelAttributeNames());
            if (businessObject == null) {
                return new TdxQueryResult(null, new APISimpleResult(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Could not get 3DEXPERIENCE object for: " + uid));
            }
            return new TdxQueryResult(businessObject, null);
        }
    }

    /**
     * Holds either the session username or a 400 result.
     */
    private record GetSessionUserResult(String username, APIResult error) { }
    /**
     * The "username" session attribute must be a String and pass the non-empty check; any other
     * value, or no attribute, gives 400 "No username on session!".
     */
    private GetSessionUserResult getSessionUser(HttpSession session) {
        if ((session.getAttribute("username") instanceof String username) && !StringUtil.isNullOrEmpty( username)) {
            return new GetSessionUserResult(username, null);
        } else {
            return new GetSessionUserResult(null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No username on session!"));
        }
    }

    /**
     * uid and name are the resolved revision rule, or the request's empty values when no rule was
     * given and none is required; error is set on every failure.
     */
    record RevRuleValidationResult(String uid, String name, APIResult error) { }
    /**
     * With neither UID nor name given it returns an error only when required. Otherwise the PDM
     * revision rules are scanned in order and the first rule that matches either input decides.
     * Example: only name "R1" given and rules (u1,"R0"), (u2,"R1") gives uid u2 and name "R1".
     * With both inputs, the UID matching and the name differing, or the name matching and the UID
     * differing, gives 400.
     */
    static RevRuleValidationResult validateRevisionRule(IPdmSession session, JSONObject request, boolean required) {
        // validate revision rule and/or determine missing name/UID
        String revisionRuleUid = request.optString(PARAM_REVISION_RULE_UID);
        String revisionRuleName = request.optString(PARAM_REVISION_RULE_NAME);
        if (StringUtil.isNullOrEmpty(revisionRuleUid) && StringUtil.isNullOrEmpty(revisionRuleName)) {
            return required ? new RevRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Revision rule UID or name required!")) :
                    new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
        }

        // check provided revision rule UID/name
        try {
            // The order of the list matters: with both inputs u1 and "B" and rules (u2,"B"),
            // (u1,"B"), the first rule matches the name with a different UID and the result is an
            // error, although the second rule would match both.
            for (IPdmModelObject revisionRule : PdmSystem.getInstance().getStructureResolutionService(session).getRevisionRules()) {
                String name = PdmSystem.getInstance().getObjectNameValue(session, revisionRule);
                if (!StringUtil.isNullOrEmpty(revisionRuleUid) && !StringUtil.isNullOrEmpty(revisionRuleName) && (revisionRuleUid.equals(revisionRule.getUid())) && (revisionRuleName.equals(name))) {
                    return new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
                }
                if ((!StringUtil.isNullOrEmpty(revisionRuleUid) && !StringUtil.isNullOrEmpty(revisionRuleName) && (revisionRuleUid.equals(revisionRule.getUid())) && (!revisionRuleName.equals(name)))) {
                    return new RevRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Provided revision rule [" + revisionRuleName + "] does not match revision rule found by UID [" + revisionRule.getUid() + "][" + name + "]!"));
                }
                if ((!StringUtil.isNullOrEmpty(revisionRuleUid) && !StringUtil.isNullOrEmpty(revisionRuleName) && (!revisionRuleUid.equals(revisionRule.getUid())) && (revisionRuleName.equals(name)))) {
                    return new RevRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Provided revision rule [" + revisionRuleUid + "] does not match revision rule found by name [" + revisionRule.getUid() + "][" + name + "]!"));
                }
                // Reached with a UID match only when no name was given, since with both inputs the
                // first two checks already return on a UID match; the name is then taken from the
                // rule.
                if (!StringUtil.isNullOrEmpty(revisionRuleUid) && revisionRuleUid.equals(revisionRule.getUid())) {
                    revisionRuleName = name;
                    LOG.debug("setting revisionRuleName parameter from rev rule found by UID [{}]: {}", revisionRuleUid, revisionRule);
                    return new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
                }
                if (!StringUtil.isNullOrEmpty(revisionRuleName) && revisionRuleName.equals(name)) {
                    revisionRuleUid = revisionRule.getUid();
                    LOG.debug("setting revisionRuleUid parameter from rev rule found by name [{}]: {}", revisionRuleName, revisionRule);
                    return new RevRuleValidationResult(revisionRuleUid, revisionRuleName, null);
                }
            }
            // No rule matched either input; the values echoed in the message are the ones from the
            // request.
            return new RevRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No revision rule found for input UID [" + revisionRuleUid + "] or name [" + revisionRuleName + "]!"));
        } catch (PdmException e) {
            return new RevRuleValidationResult(null, null,
                new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST,
                    "Error while validating revision rule input [" + revisionRuleUid + "][" + revisionRuleName + "]: " + e.getMessage()));
        }
    }
    /**
     * Same contract as RevRuleValidationResult, for variant rules.
     */
    private record VarRuleValidationResult(String uid, String name, APIResult error) { }
    /**
     * Follows the same rules and order as validateRevisionRule, but scans the variant rules of the
     * given root object, so the same UID or name can be valid for one root and rejected for
     * another.
     */
    private VarRuleValidationResult validateValidationRule(IPdmSession session, IPdmModelObject root, JSONObject request, boolean required) {
        // validate variant rule and/or determine missing name/UID
        String variantRuleUid = request.optString(PARAM_VARIANT_RULE_UID);
        String variantRuleName = request.optString(PARAM_VARIANT_RULE_NAME);
        if (StringUtil.isNullOrEmpty(variantRuleUid) && StringUtil.isNullOrEmpty(variantRuleName)) {
            return required ? new VarRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Variant rule UID or name required!")) :
                    new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
        }
        // check provided variant rule UID/name
        try {
            for (IPdmModelObject variantRule : PdmSystem.getInstance().getVariantRules(session, root)) {
                String name = PdmSystem.getInstance().getObjectNameValue(session, variantRule);
                if (!StringUtil.isNullOrEmpty(variantRuleUid) && !StringUtil.isNullOrEmpty(variantRuleName) && (variantRuleUid.equals(variantRule.getUid())) && (variantRuleName.equals(name))) {
                    return new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
                }
                if ((!StringUtil.isNullOrEmpty(variantRuleUid) && !StringUtil.isNullOrEmpty(variantRuleName) && (variantRuleUid.equals(variantRule.getUid())) && (!variantRuleName.equals(name)))) {
                    return new VarRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Provided variant rule [" + variantRuleName + "] does not match variant rule found by UID [" + variantRule.getUid() + "][" + name + "]!"));
                }
                if ((!StringUtil.isNullOrEmpty(variantRuleUid) && !StringUtil.isNullOrEmpty(variantRuleName) && (!variantRuleUid.equals(variantRule.getUid())) && (variantRuleName.equals(name)))) {
                    return new VarRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "Provided variant rule [" + variantRuleUid + "] does not match variant rule found by name [" + variantRule.getUid() + "][" + name + "]!"));
                }
                if (!StringUtil.isNullOrEmpty(variantRuleUid) && variantRuleUid.equals(variantRule.getUid())) {
                    variantRuleName = name;
                    LOG.debug("setting variantRuleName parameter from variant rule found by UID [{}]: {}", variantRuleUid, variantRule);
                    return new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
                }
                if (!StringUtil.isNullOrEmpty(variantRuleName) && variantRuleName.equals(name)) {
                    variantRuleUid = variantRule.getUid();
                    LOG.debug("setting variantRuleUid parameter from variant rule found by name [{}]: {}", variantRuleName, variantRule);
                    return new VarRuleValidationResult(variantRuleUid, variantRuleName, null);
                }
            }
            // Reached when none of the root's variant rules matches the given UID or name.
            return new VarRuleValidationResult(null, null, new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST, "No variant rule found for input UID [" + variantRuleUid + "] or name [" + variantRuleName + "]!"));
        } catch (PdmException e) {
            return new VarRuleValidationResult(null, null,
                    new APISimpleResult(HttpServletResponse.SC_BAD_REQUEST,
                            "Error while validating variant rule input [" + variantRuleUid + "][" + variantRuleName + "]: " + e.getMessage()));
        }
    }

    /**
     * fields and values are aligned by index; objectType is null for systems that take the type as
     * a field or not at all.
     */
    private record PdmQueryParams(String objectType, List<String> fields, List<String> values) { }
    /**
     * Builds the attribute search for a part revision in the current PDM system. For ARAS the type
     * goes into the classification field; for CIMDB only number and index are searched; for
     * Teamcenter item ID and revision are fields and the type becomes the object type. Example:
     * Teamcenter with type "T", item "100", revision "A" gives objectType "T", fields [Item ID,
     * Revision], values [100, A].
     */
    private PdmQueryParams getPdmQueryParameters(final String itemRevisionType, final String itemId, final String revisionId) {
        List<String> fieldNames = new ArrayList<>();
        List<String> fieldValues = new ArrayList<>();
        PdmQueryParams params;
        // A switch statement needs the default branch so params is definitely assigned; any system
        // type not named here throws IncompatibleClassChangeError, which getPdmPartRevision
        // catches and answers with 500.
        switch (PdmSystem.getInstance().getType()) {
            case ARAS:
                fieldNames.add("item_number");
                fieldNames.add("major_rev");
                fieldNames.add("classification");
                fieldValues.add(itemId);
                fieldValues.add(revisionId);
                fieldValues.add(itemRevisionType);
                params = new PdmQueryParams(null, fieldNames, fieldValues);
                break;
            case CIMDB:
                fieldNames.add("teilenummer");
                fieldNames.add("t_index");
                fieldValues.add(itemId);
                fieldValues.add(revisionId);
                params = new PdmQueryParams(null, fieldNames, fieldValues);
                break;
            case TEAMCENTER:
                fieldNames.add("Item ID");
                fieldNames.add("Revision");
                fieldValues.add(itemId);
                fieldValues.add(revisionId);
                params = new PdmQueryParams(itemRevisionType, fieldNames, fieldValues);
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return params;
    } 

}
