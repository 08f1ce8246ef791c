package com.caltelix.xci.communication.client.endpoint;

import com.caltelix.xci.communication.client.APIJSONResult;
import com.caltelix.xci.communication.client.APIRequestHandler;
import com.caltelix.xci.communication.client.APIResult;
import com.caltelix.xci.communication.client.APISimpleResult;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.pdm.PdmServiceSessionManager;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.servlet.list.PdmListValidator;
import com.caltelix.xci.servlet.list.V6ListValidator;

import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler for checking a BOM list in relation to the changes of a successful comparison job.
 */
public class ListValidateEndpoint implements APIRequestHandler
{
    /** Logger object. */
    private static final Logger LOG = LogManager.getLogger(ListValidateEndpoint.class);

    /** API route for PDM list validation endpoint. */
    private static final String ROUTE_LIST_PDM_VALIDATE = "List/PDM/Validate";
    /** API route for 3DX list validation endpoint. */
    private static final String ROUTE_LIST_3DX_VALIDATE = "List/3DX/Validate";

    @Override
    public Set<Route> getRoutes()
    {
        return Set.of(new Route(METHOD_POST, ROUTE_LIST_PDM_VALIDATE), new Route(METHOD_POST, ROUTE_LIST_3DX_VALIDATE));
    }

    @Override
    public APIResult handleRequest(HttpSession session, String method, String route, Map<String, String> params, JSONObject body)
    {
        // A null body, for example one sent without the JSON content type, throws here, and the
        // servlet turns that into a 500.
        if (!body.has("list") || !(body.get("list") instanceof JSONArray))
        {
            return new APISimpleResult(400, "Missing 'list' parameter!");
        }

        if (route.equals(ROUTE_LIST_PDM_VALIDATE))
        {
            return validatePdmList(body);
        }
        else if (route.equals(ROUTE_LIST_3DX_VALIDATE))
        {
            return validate3dxList(body);
        }
        else
        {
            return new APISimpleResult(404, "Invalid route: " + route);
        }
    }

    /**
     * Validates a PDM list request body.
     * <p>
     * This checks the rev-rule, which might result in additional validation errors.
     * When an validation error occurs, {@link APISimpleResult} is returned.
     * Else the validation result is returned as HTTP response.
     *
     * @param body HTTP request body.
     * @return Validation result or error result for HTTP.
     */
    private APIResult validatePdmList(JSONObject body)
    {
        // The revision rule is only checked on Teamcenter. Other systems go straight to list
        // validation.
        if (PdmSystem.getInstance().getType() == ISystemImplementation.SystemType.TEAMCENTER)
        {
            IPdmSession pdmSession = null;
            try
            {
                pdmSession = PdmServiceSessionManager.getInstance().getServiceSession();

                ProcessSubmitEndpoint.RevRuleValidationResult validationResult = ProcessSubmitEndpoint.validateRevisionRule(pdmSession, body, true);
                if (validationResult.error() != null)
                    return validationResult.error();

                // The resolved rule UID is added to the body so that PdmListValidator receives it.
                body.put("revisionRuleUid", validationResult.uid());
            }
            finally
            {
                // The session is released only if one was obtained. A failed release is only
                // logged, so it neither replaces the result nor hides an exception already thrown.
                if (pdmSession != null)
                {
                    try
                    {
                        PdmServiceSessionManager.getInstance().releaseServiceSession();
                    }
                    catch (Exception e)
                    {
                        LOG.error("Error while releasing service session: {}", e.getMessage());
                    }
                }
            }
        }

        // Exceptions other than XciException propagate to the servlet, which returns a 500.
        JSONArray result;
        try
        {
            result = new PdmListValidator().validate(body);
        }
        catch (XciException e)
        {
            LOG.atError().withThrowable(e).log("error while validating PDM list: {}", e.getMessage());
            return new APISimpleResult(500, "Error while validating list: " + e.getMessage());
        }

        return buildResult(result);
    }

    /**
     * Validates a 3DX list request body.
     * <p>
     * When an validation error occurs, {@link APISimpleResult} is returned.
     * Else the validation result is returned as HTTP response.
     *
     * @param body HTTP request body.
     * @return Validation result or error result for HTTP.
     */
    private APIResult validate3dxList(JSONObject body)
    {
        JSONArray result;
        try
        {
            result = new V6ListValidator().validate(body);
        }
        catch (XciException e)
        {
            LOG.atError().withThrowable(e).log("error while validating 3DX list: {}", e.getMessage());
            return new APISimpleResult(500, "Error while validating list: " + e.getMessage());
        }

        return buildResult(result);
    }

    /**
     * Builds the HTTP result for the validation result.
     * @param result The validation result.
     * @return The HTTP result.
     */
    private APIResult buildResult(JSONArray result)
    {
        // A null validator result is reported as a failure, not as an empty list.
        if (result == null)
            return new APISimpleResult(500, "Failed to validate list!");

        JSONObject resultJson = new JSONObject();
        // The checked list is returned under "list", the same key the request used.
        resultJson.put("list", result);

        return new APIJSONResult(200, resultJson);
    }
}
