package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.connector.ExpandResult;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class TDXWsAdapter {
    private static final Logger LOGGER = LogManager.getLogger(TDXWsAdapter.class);
 
    /**
     * Expands the main product rooted at the given identifier.
     *
     * @param xciconnector  the connector holding the session
     * @param rootIdentifier identifier of the model to expand
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandMainProduct(final TDXWsConnector xciconnector, final String rootIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandMainProduct";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Model/"
                    + rootIdentifier;
            MultiHashMap query = xciconnector.getParameterWithTenant();
            // The mask selects the root-version view, which carries the "rootVersion" member read
            // below.
            query.addValue("$mask", "dsmvpfl:ModelRootVersionMask");
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            // A failed call or a missing JSON body is not an error here: result stays null and
            // null is returned.
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug("expandMainProduct [" + rootIdentifier + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            if (memberObject.has("rootVersion")) {
                                JSONObject rootVersion = memberObject.getJSONObject("rootVersion");
                                if (rootVersion != null) {
                                    // One empty name is added per root version, even when no
                                    // identifier follows, so the two arrays can differ in length
                                    // when a root version has no member or no identifier.
                                    emptyArray.add("");

                                    if (rootVersion.has("member")) {
                                        JSONArray subMembers = rootVersion.getJSONArray("member");
                                        if (subMembers != null && subMembers.length() > 0) {
                                            // Only the first sub-member of each root version is
                                            // taken; any further entries are ignored.
                                            JSONObject expandObject = subMembers.getJSONObject(0);
                                            if (expandObject.has("identifier")) {
                                                vpmrefs.add(expandObject.getString("identifier"));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                // The names array holds only empty strings; callers must resolve names from the
                // VPMRefs.
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            // Every failure, including JSON parse errors from missing keys, is wrapped in
            // EnoviaException; the finally block still closes the task log entry.
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            // Runs on both success and exception, so each start3DEXPFunction is always paired with
            // an end call.
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandMainProduct in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the main derived content rooted at the given identifier. No API is available,
     * so the result is always empty.
     *
     * @param xciconnector  the connector holding the session
     * @param rootIdentifier identifier of the root model version
     * @return an empty expand result
     * @throws EnoviaException
     */
    public static ExpandResult expandMainDerived(final TDXWsConnector xciconnector, final String rootIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandMainDerived";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            JSONObject json = null;
            List<String> emptyArray = new ArrayList<String>();
            List<String> vpmrefs = new ArrayList<String>();

            // Always returns an empty, non-null result; no request is sent.
            result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                    vpmrefs.toArray(new String[vpmrefs.size()]));
            LOGGER.warn("returning empty expand, no api available");
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandMainDerived in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the derived content rooted at the given identifier (same as main derived,
     * no API available, so the result is always empty).
     *
     * @param xciconnector  the connector holding the session
     * @param rootIdentifier identifier of the root model version
     * @return an empty expand result
     * @throws EnoviaException
     */
    public static ExpandResult expandDerived(final TDXWsConnector xciconnector, final String rootIdentifier) throws EnoviaException {

        // Shares the command name and log text with expandMainDerived, so task log entries from
        // the two methods cannot be told apart.
        String command = "TDXWsAdapter.expandMainDerived";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            JSONObject json = null;
            List<String> emptyArray = new ArrayList<String>();
            List<String> vpmrefs = new ArrayList<String>();

            // Always returns an empty, non-null result; no request is sent.
            result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                    vpmrefs.toArray(new String[vpmrefs.size()]));
            LOGGER.warn("returning empty expand, no api available");
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandMainDerived in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands variant instances of configured model versions.
     *
     * @param xciconnector  the connector holding the session
     * @param versionIdentifier identifier of the configured model version
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandConfigurationFeaturesVariant(final TDXWsConnector xciconnector, final String versionIdentifier) throws EnoviaException {

        // The variant and option-group expands log under the same command name.
        String command = "TDXWsAdapter.expandConfigurationFeatures";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:ModelVersion/"
                    + versionIdentifier + "/dspfl:VariantInstance";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            query.addValue("$mask", "dsmvpfl:VariantInstanceMask");
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            // On a failed call or an empty body the method returns null instead of an empty
            // result.
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug(
                        "expandConfigurationFeatures [" + versionIdentifier + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            if (memberObject.has("variant")) {
                                // The variable name is reused from the root-version expand; here
                                // it holds the "variant" object.
                                JSONObject rootVersion = memberObject.getJSONObject("variant");
                                if (rootVersion.has("member")) {
                                    JSONArray subMembers = rootVersion.getJSONArray("member");
                                    if (subMembers != null && subMembers.length() > 0) {
                                        for (int x = 0; x < subMembers.length(); x++) {
                                            JSONObject expandObject = subMembers.getJSONObject(x);
                                            // The name and identifier are added together, so both
                                            // arrays stay the same length and index-aligned; a
                                            // sub-member without "identifier" throws and aborts
                                            // the whole expand.
                                            emptyArray.add("");
                                            vpmrefs.add(expandObject.getString("identifier"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandConfigurationFeaturesVariant in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands option group instances of configured model versions.
     *
     * @param xciconnector  the connector holding the session
     * @param versionIdentifier identifier of the configured model version
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandConfigurationFeaturesOptionGroup(final TDXWsConnector xciconnector, final String versionIdentifier) throws EnoviaException {

        String command = "TDXWsAdapter.expandConfigurationFeatures";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:ModelVersion/"
                    + versionIdentifier + "/dspfl:OptionGroupInstance";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            query.addValue("$mask", "dsmvpfl:OptionGroupInstanceMask");
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            // On a failed call or an empty body the method returns null instead of an empty
            // result.
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug(
                        "expandConfigurationFeatures [" + versionIdentifier + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            if (memberObject.has("optionGroup")) {
                                JSONObject rootVersion = memberObject.getJSONObject("optionGroup");
                                if (rootVersion.has("member")) {
                                    JSONArray subMembers = rootVersion.getJSONArray("member");
                                    if (subMembers != null && subMembers.length() > 0) {
                                        for (int x = 0; x < subMembers.length(); x++) {
                                            JSONObject expandObject = subMembers.getJSONObject(x);
                                            // Same pairing as the variant expand: one empty name
                                            // per identifier, and a missing "identifier" throws
                                            // and fails the whole call.
                                            emptyArray.add("");
                                            vpmrefs.add(expandObject.getString("identifier"));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandConfigurationFeaturesOptionGroup in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the variant values of the given variant.
     *
     * @param xciconnector  the connector holding the session
     * @param variantIdentifiers  identifier of the variant to analyze
     * @return the expand result with just the VPMRefs, names are not resolved
     * @throws EnoviaException
     */
    public static ExpandResult expandVariantValues(final TDXWsConnector xciconnector, final String variantIdentifiers) throws EnoviaException {
        
        String command = "TDXWsAdapter.expandVariantValues";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:Variant/"
                    + variantIdentifiers + "/dspfl:VariantValue";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            // On a failed call or an empty body the method returns null instead of an empty
            // result.
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug("expandVariantValues [" + variantIdentifiers + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            // Names are left unresolved as empty strings, one per id, keeping the
                            // arrays parallel; a member without "id" throws.
                            emptyArray.add("");
                            vpmrefs.add(memberObject.getString("id"));
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandVariantValues in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Expands the options of the given variability group.
     *
     * @param xciconnector  the connector holding the session
     * @param groupedVariantIdentifiers  identifier of the variability group to analyze
     * @return the expand result with just the VPMRefs
     * @throws EnoviaException
     */
    public static ExpandResult expandGroupedVariabilityCriteria(final TDXWsConnector xciconnector, final String groupedVariantIdentifiers) throws EnoviaException {

        String command = "TDXWsAdapter.expandGroupedVariabilityCriteria";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        ExpandResult result = null;
        try {
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dspfl/dspfl:VariabilityGroup/"
                    + groupedVariantIdentifiers + "/dspfl:Option";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            // On a failed call or an empty body the method returns null instead of an empty
            // result.
            if (!restResult.isFailed() && restResult.getJson() != null) {
                List<String> emptyArray = new ArrayList<String>();
                List<String> vpmrefs = new ArrayList<String>();

                LOGGER.debug(
                        "expandVariantValues [" + groupedVariantIdentifiers + "] \n" + restResult.getJson().toString(2));
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            // One empty name per id keeps the arrays parallel; a member without
                            // "id" throws.
                            emptyArray.add("");
                            vpmrefs.add(memberObject.getString("id"));
                        }
                    }
                }
                LOGGER.debug("found [" + vpmrefs.size() + "] expand results");
                result = new ExpandResult(emptyArray.toArray(new String[emptyArray.size()]),
                        vpmrefs.toArray(new String[vpmrefs.size()]));
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("expandGroupedVariabilityCriteria in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return result;
    }

    /**
     * Queries 3DExperience for engineering items matching the given search value.
     *
     * @param xciconnector  the connector holding the session
     * @param searchValue  free text search string applied server-side
     * @param maxResults  maximum number of VPMRefs returned
     * @return the VPMRefs found
     * @throws EnoviaException
     */
    public static String[] vpmReferenceQueryCloud(final TDXWsConnector xciconnector, final String searchValue, final short maxResults)
            throws EnoviaException {

        String command = "TDXWsAdapter.vpmReferenceQueryCloud";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        List<String> vpmrefs = new ArrayList<String>();
        try {
            // A null search value becomes an empty search string instead of failing on trim.
            String searchStr = searchValue == null ? "" : searchValue.trim();
            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/search";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            // The server is asked for at most 1000 members, so maxResults can only trim below that
            // number, never raise it.
            query.addValue("$top", "1000");
            query.addValue("$searchStr", searchStr);
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            // A failed call yields an empty array here, not null, unlike the expand methods.
            if (!restResult.isFailed() && restResult.getJson() != null) {
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        LOGGER.debug("vpmReferenceQueryCloud found " + members.length() + " members");
                        for (int i = 0; i < members.length(); i++) {
                            JSONObject memberObject = members.getJSONObject(i);
                            vpmrefs.add(memberObject.getString("id"));
                            // maxResults is compared for equality after each add, so zero or a
                            // negative value never stops the loop and every member, up to the
                            // server cap of 1000, is returned.
                            if (maxResults == vpmrefs.size()) {
                                break;
                            }
                        }
                        LOGGER.debug("vpmReferenceQueryCloud returns " + vpmrefs.size() + " results");
                    }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("vpmReferenceQueryCloud in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return vpmrefs.toArray(new String[vpmrefs.size()]);
    }

    /**
     * Queries 3DExperience for engineering items matching the given criteria, with wildcard
     * filtering applied client-side to the search result.
     *
     * @param xciconnector  the connector holding the session
     * @param type  type pattern to match
     * @param name  name pattern to match
     * @param version  revision pattern to match (bestsofar revision is assumed unless a minor
     *         revision is provided)
     * @param title  title pattern to match
     * @param maxResults  maximum number of VPMRefs returned
     * @param whereExtra  extra where clauses appended to the search string
     * @return the VPMRefs found
     * @throws EnoviaException
     */
    public static String[] vpmReferenceQuery(final TDXWsConnector xciconnector, final String type, final String name, final String version,
            final String title, final short maxResults, final List<String> whereExtra) throws EnoviaException {

        String command = "TDXWsAdapter.vpmReferenceQuery";
        long startMili = Calendar.getInstance().getTimeInMillis();
        Tasklogger.start3DEXPFunction(command);
        List<String> vpmrefs = new ArrayList<String>();
        try {
            String searchString = "";
            // A null, empty or "*" criterion adds no clause, so a call with every criterion set to
            // "*" and no extras sends an empty search string.
            if (!StringUtil.isNullOrEmpty(type) && !"*".equals(type)) {
                searchString += " type:\"" + type + "\"";
            }
            if (!StringUtil.isNullOrEmpty(name) && !"*".equals(name)) {
                searchString += " name:\"" + name + "\"";
            }
            if (!StringUtil.isNullOrEmpty(version) && !"*".equals(version)) {
                // A version containing a dot is matched as an exact revision; a bare major
                // revision is narrowed to the best-so-far revision of that major, so "B" asks for
                // majorrevision "B" plus isbestsofar TRUE.
                if (version.indexOf(".") != -1) {
                    searchString += " revision:\"" + version + "\"";
                } else {
                    searchString += " majorrevision:\"" + version + "\"";
                    searchString += " isbestsofar:\"TRUE\"";
                }
            }
            if (!StringUtil.isNullOrEmpty(title) && !"*".equals(title)) {
                searchString += " label:\"" + title + "\"";
            }

            // Extra clauses are appended verbatim, with no quoting, and are not re-checked by the
            // in-memory filter below.
            if (whereExtra != null) {
                for (String item : whereExtra) {
                    searchString += " " + item;
                }
            }
            // Drops the leading space left by the first appended clause.
            searchString = searchString.trim();

            String uri = xciconnector.getSpaceUrl() + "/resources/v1/modeler/dseng/dseng:EngItem/search";
            MultiHashMap query = xciconnector.getParameterWithTenant();
            // The server returns at most 1000 members before the in-memory filter runs, so matches
            // beyond that are lost even when maxResults is larger.
            query.addValue("$top", "1000");
            query.addValue("$searchStr", searchString);
            RestResult restResult = xciconnector.getRestResult(uri, query, null, null, null,
                    TDXWsConnector.HTTP_METHOD.GET);
            // A failed call yields an empty array, not null.
            if (!restResult.isFailed() && restResult.getJson() != null) {
                if (restResult.getJson().has("member")) {
                    JSONArray members = restResult.getJson().getJSONArray("member");
                    if (members != null && members.length() > 0) {
                        LOGGER.debug("vpmReferenceQuery found " + members.length() + " results before filter");

                        /*
                         * filter query results in memory, all criteria are matched as wildcard
                         * patterns
                         */
                        for (int j = 0; j < members.length(); j++) {
                            boolean foundType = false;
                            boolean foundName = false;
                            boolean foundRevision = false;
                            boolean foundTitle = false;

                            JSONObject memberObject = members.getJSONObject(j);
                            if (!StringUtil.isNullOrEmpty(type) && !"*".equals(type)) {
                                // Not reached for an all-blank pattern such as "  ", which leaves
                                // foundType false and rejects every member, even though a quoted
                                // blank clause was already sent to the server.
                                if (!StringUtil.isNullOrEmpty(type.trim())) {
                                    if (StringUtil.compareStringWithWildcard(memberObject.getString("type"), type)) {
                                        foundType = true;
                                    }
                                }
                            } else {
                                foundType = true;
                            }
                            if (!StringUtil.isNullOrEmpty(name) && !"*".equals(name)) {
                                if (!StringUtil.isNullOrEmpty(name.trim())) {
                                    if (StringUtil.compareStringWithWildcard(memberObject.getString("name"), name)) {
                                        foundName = true;
                                    }
                                }
                            } else {
                                foundName = true;
                            }
                            if (!StringUtil.isNullOrEmpty(version) && !"*".equals(version)) {
                                if (!StringUtil.isNullOrEmpty(version.trim())) {
                                    // A member without "revision" throws here and fails the whole
                                    // query, not just this member.
                                    String test = memberObject.getString("revision");
                                    if (StringUtil.compareStringWithWildcard(test, version)) {
                                        foundRevision = true;
                                    } else {
                                        // A bare major revision such as "B" matches nothing like
                                        // "B.2" on its own, so it is retried as the wildcard
                                        // "B.*"; a version that already contains a dot gets no
                                        // second try.
                                        if (version.indexOf(".") == -1) {
                                            if (StringUtil.compareStringWithWildcard(test, version + ".*")) {
                                                foundRevision = true;
                                            }
                                        }
                                    }
                                }
                            } else {
                                foundRevision = true;
                            }
                            if (!StringUtil.isNullOrEmpty(title) && !"*".equals(title)) {
                                if (!StringUtil.isNullOrEmpty(title.trim())) {
                                    if (StringUtil.compareStringWithWildcard(memberObject.getString("title"), title)) {
                                        foundTitle = true;
                                    }
                                }
                            } else {
                                foundTitle = true;
                            }
                            // A member is kept only if every given criterion matches; each omitted
                            // or "*" criterion counts as matched.
                            if (foundType && foundName && foundRevision && foundTitle) {
                                vpmrefs.add(memberObject.getString("id"));
                                // Equality check after each add: maxResults of zero or less never
                                // triggers the break, so all matching members are kept.
                                if (maxResults == vpmrefs.size()) {
                                    break;
                                }
                            }
                        }

                        LOGGER.debug("vpmReferenceQuery found " + vpmrefs.size() + " results after filter");
                    }
                }
            }
        } catch (Exception e) {
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        } finally {
            long endMili = Calendar.getInstance().getTimeInMillis();
            LOGGER.debug("vpmReferenceQuery in millis " + (endMili - startMili));
            Tasklogger.end3DEXPFunction(command);
        }
        return vpmrefs.toArray(new String[vpmrefs.size()]);
    }

}
