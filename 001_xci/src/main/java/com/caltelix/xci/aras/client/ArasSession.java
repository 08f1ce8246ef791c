/*
 * Wraps one logged-in connection to an Aras Innovator server and builds the connector's item, file
 * and structure operations on top of it. Nearly every operation builds an AML string and sends it
 * through callAML. callAML wraps the string in a SOAP envelope and authenticates either with a
 * token from updateToken or with hashed-password headers. The caller then reads the parsed reply
 * with checkResult and XPath. The constructors copy the connection data and finish with init,
 * which verifies the login and loads per-type metadata. Items parsed from replies are cached by id
 * in idItemMap, and later updates patch the cached objects' properties.
 */
package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.Event;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.RequestInfo;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.commons.http.HttpClientFactory;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdm.ExpandOutput;
import com.caltelix.xci.pdm.RelationData;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceInput;
import com.caltelix.xci.pdm.service.create.PdmCreateInstanceOutput;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.AlgorithmForHash;
import com.caltelix.xci.settings.admin.Aras;
import com.caltelix.xci.settings.admin.ArasServerInfo;
import com.caltelix.xci.settings.admin.HTTPClient;
import com.caltelix.xci.settings.general.Aras.ActionExtraAttributes.TypeAndAction;
import com.caltelix.xci.settings.general.Aras.AdditionalLatestSearchAttributes.SearchAttributes;
import com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink;
import com.caltelix.xci.settings.general.Aras.ClassificationMapping.DocumentClassification;
import com.caltelix.xci.settings.general.Aras.ClassificationMapping.PartClassification;
import com.caltelix.xci.settings.general.Aras.ClassificationMapping;
import com.caltelix.xci.settings.general.Aras.DocumentFileAttributes;
import com.caltelix.xci.settings.general.BooleanUnset;
import com.caltelix.xci.settings.general.StructureLinkElement;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmFileObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import javax.crypto.NoSuchPaddingException;
import javax.xml.namespace.NamespaceContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represent a connected Aras session.
 */
public class ArasSession implements IPdmLogoutSession, AutoCloseable {

    private final static Logger LOG = LogManager.getLogger(ArasSession.class);

    /**
     * Separate logger named missing_properties; getAttributeValue writes one debug line of the
     * form type;name each time a property is not held on the item and has to be fetched from the
     * server.
     */
    private final static Logger LOG_mp = LogManager.getLogger("missing_properties");

    /**
     * Endpoint that every callAML request is posted to; it is also the key of the token endpoint
     * lookup, which only succeeds when this URL ends with innovatorserver.aspx, compared ignoring
     * case.
     */
    private final String innovatorServer;

    private final String username;

    /**
     * Clear-text password after any decryption in the constructor; it is not sent as is, since
     * hashString turns it into a hex digest for the token request and for the AUTHPASSWORD
     * headers.
     */
    private final String password;

    /**
     * Sent as the Accept-Language header of callAML, and only when it is not empty.
     */
    private final String locale;

    private final String database;

    /**
     * Name of the vault: init looks it up to obtain vaultServerUrl, and uploads name it inside the
     * Located relationship of each new File item.
     */
    private final String vault;

    /**
     * When true, callAML, the vault uploads and download call updateToken first; whether the
     * Authorization header is then used depends on accessToken being set, not on this flag.
     */
    private final boolean bUseAccessToken;

    /**
     * Token from the last successful token request; null until updateToken stores one, and while
     * it is null requests fall back to the user, password and database headers.
     */
    private String accessToken = null;

    /**
     * Absolute expiry of accessToken, computed from expires_in; updateToken reuses the token until
     * two minutes before this instant. It stays null when the server sent no positive expires_in,
     * and then a new token is requested on every call.
     */
    private Date expireDate = null;

    /**
     * token_type from the token response, written in front of the token in the Authorization
     * header, so a type of Bearer gives the value 'Bearer <token>'.
     */
    private String tokenType = null;


    /**
     * Per-session cache from server URL to resolved token endpoint; getEndPoint ignores entries
     * whose value is empty and resolves those again.
     */
    private Map<String, String> urlEndpointMap = new HashMap<String, String>();

    /**
     * vault_url of the configured vault, read in init; uploads are posted to it and download
     * appends its query string to it.
     */
    private String vaultServerUrl;

    /**
     * keyed_name of the User item found for username at login; this class only writes it to the
     * login log line.
     */
    private String loginUser;
    /**
     * User item for username, cached as non-versionable in init and returned by getUser; the
     * ownership checks compare item ids with its uid, so they need it to be set.
     */
    private ArasItem userObject;

    /**
     * Session name: the running counter value assigned by init, set back to null by logout;
     * toString prints no-name while it is null.
     */
    private String name = null;
    private Date startDate = null;

    /**
     * Set only at the end of a successful init and cleared by logout. Because of this, logout
     * lowers the shared in-use counter once per login even if it is called twice, and getArasInfo
     * adds connection details only while it is true.
     */
    private boolean loggedIn = false;

    /**
     * Lock object guarding inUseCounter and maxinUse across all sessions; getSessionInUseCount and
     * getMaxInUseCount also read under it.
     */
    private static Object inUseCounterSync = new Object();

    /**
     * Number of sessions in this JVM whose init completed and that have not yet logged out; raised
     * in init and lowered in logout, which never takes it below zero.
     */
    private static Integer inUseCounter = 0;

    /**
     * Running number shared by all sessions, raised once per completed init and used as the new
     * session's name, so the third completed init gets the name 3.
     */
    private static Integer counter = 0;

    /**
     * Highest value inUseCounter has reached, updated in init under the same lock.
     */
    private static int maxinUse = 0;

    private static final String SOAP_ENV = "SOAP-ENV";

    private static final String SOAP_ENV_URL = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String RESULT_XPATH = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result";

    private static final String FAULT_XPATH = "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault";

    /**
     * Binds the SOAP-ENV prefix to the SOAP envelope namespace; every XPath here that starts with
     * /SOAP-ENV:Envelope is evaluated with it, and without it those prefixed steps would not
     * resolve.
     */
    private static final NamespaceContext nsCtx = new SimpleNamespaceContext(SOAP_ENV, SOAP_ENV_URL);

    private static final String RESULT_XPATH_GET_PERMISSIONS = "/SOAP-ENV:Envelope/SOAP-ENV:Body/ApplyItemResponse/Result";

    private static final String THUMBNAIL_PREFIX = "vault:///?fileId=";

    /**
     * Cache from item id to wrapper, filled by createArasVersionable and createArasNonVersionable.
     * A repeated load of the same id returns the existing object, so property changes made through
     * addProperty or removeProperty after updates are seen by every holder. The synchronized
     * wrapper makes single get and put calls atomic.
     */
    private final Map<String, ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<String, ArasItem>());

    /**
     * Relationship type name to related item type name, filled by getRelatedTypeForRelationType
     * each time it resolves a type.
     */
    private final Map<String, String> relatedIdMap = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Maps the id of an item checked out by versioning to the id of the new version.
     * cancelCheckoutItem and checkinItem search it by value, so a working copy is recognised by
     * its own id, and they remove the entry when they finish.
     */
    final HashMap<String, String> newVersionMap = new HashMap<String, String>();

    /**
     * Item type name to its revision sequence as loaded in init, e.g. a sequence 'A B C' is stored
     * as {A, B, C}; getRevisionValueForType and getRevisionIndex convert between a label and its
     * position.
     */
    private Map<String, String[]> revisionsMap = new HashMap<String, String[]>();

    /**
     * Item type name to its manual_versioning flag from init; checkoutItem locks items whose flag
     * is true, creates a new version when it is false, and locks types without an entry.
     */
    private Map<String, Boolean> manualVersioningMap = new HashMap<String, Boolean>();

    /**
     * Relationship type name to the behavior value that init reads for Part BOM, Part CAD,
     * CADFiles and Document File.
     */
    private Map<String, String> behaviorMap = new HashMap<String, String>();

    /**
     * Types whose items are wrapped as ArasVersionable and whose queries also select generation,
     * config_id, item_number, major_rev and name; init fills it with Part, CAD and Document.
     */
    private List<String> versionableTypes = new ArrayList<String>();

    /**
     * Item type name to the extra properties from the LoadProperties setting. Each value is stored
     * as a suffix that starts with a comma, e.g. ',a,b', so it can be appended directly to a
     * select list.
     */
    private Map<String, String> propertyLoadMap = new HashMap<String, String>();

    /**
     * Value of the CorporateTimeZone variable read in init; getArasTimeFromCalendar formats times
     * in this zone when both this field and its Java id are set.
     */
    private String corporateTimeZone = null;

    /**
     * Java time zone id converted from corporateTimeZone; it stays null when the variable is empty
     * or could not be read.
     */
    private String corporateJavaTimeZoneId = null;

    /**
     * The JVM default time zone converted to the server's zone naming; sent with every callAML
     * request as the TIMEZONE_NAME header.
     */
    private String localTimeZoneMs = null;

    private String localJavaTimeToneId = null;

    /**
     * Transformation matrix property of BOM Instance items; init replaces the default when the
     * setting of the same name is not empty.
     */
    private String transformationMatrixAttributeName = "pwb_transformation_matrix";

    /**
     * Instance name property of BOM Instance items; init replaces the default when the setting of
     * the same name is not empty.
     */
    private String cadInstanceNameAttributeName = "pwb_cad_instance_name";

    /**
     * Instance name property of CAD Instance items; this class never reassigns it.
     */
    private String cadInstanceInstanceNameAttributeName = "name";

    /**
     * Transformation matrix property of CAD Instance items; this class never reassigns it.
     */
    private String cadInstanceTransformationMatrixAttributeName = "transformation_matrix";

    /**
     * Classifications named as parent or child by any configured CAD structure link. init fills it
     * only when CAD structure import is enabled. checkArasItemCAD accepts only CAD items whose
     * classification is in this set, so with import off it stays empty and accepts none.
     */
    private Set<String> validStructureClassifications = new HashSet<String>();

    /**
     * Whether logout runs removeOrphandFile for each file name uploaded in this session; init
     * decides it from a server variable and the admin settings.
     */
    private boolean bDeleteOrphandFiles = false;

    /**
     * Names of the files uploaded through this session, in upload order and possibly repeated;
     * logout walks it when orphan cleanup is on.
     */
    private final List<String> handledFileNamesInSession = new ArrayList<String>();

    // timeouts come from the admin settings, falling back to the defaults if no HTTP client is configured
    private final CloseableHttpClient closeableHttpClient = HttpClientFactory.buildHttpClient(
            Settings.admin().getAras().getHTTPClient() != null
                    ? Settings.admin().getAras().getHTTPClient().getConnectionRequestTimeout().intValue()
                    : HTTPClient.DEFAULT_CONNECTIONREQUESTTIMEOUT.intValue(),
            Settings.admin().getAras().getHTTPClient() != null
                    ? Settings.admin().getAras().getHTTPClient().getConnectTimeout().intValue()
                    : HTTPClient.DEFAULT_CONNECTTIMEOUT.intValue(),
            Settings.admin().getAras().getHTTPClient() != null
                    ? Settings.admin().getAras().getHTTPClient().getSocketTimeout().intValue()
                    : HTTPClient.DEFAULT_SOCKETTIMEOUT.intValue());


    /**
     * Returns the newest generation of a versionable item. Without a revision, the server is asked
     * for getItemLastVersion of the item's own id. With a revision, every generation of the same
     * item_number and that major_rev is fetched. One hit is returned as is and no hit returns the
     * passed item. Several hits return the one with the highest numeric generation, e.g.
     * generations 1, 3, 2 give 3. Non-versionable items are returned unchanged and any failure is
     * wrapped in ArasException.
     */
    public ArasItem getLatestRevisionGeneration(ArasItem item, String revision) throws PdmException {
        String methodName = "ArasSession.getLatestRevisionGeneration";
        Tasklogger.startFunction(methodName);
        try {
            try {
                if (!(item instanceof ArasVersionable)) {
                    return item;
                }
                // A null or empty revision selects the getItemLastVersion form of the query.
                boolean bRevision = true;
                if (revision == null || revision.isEmpty()) {
                    bRevision = false;
                }
                StringBuilder aml = new StringBuilder();
                aml.append("<AML>");
                if (!bRevision) {
                    aml.append("<Item type='" + escapeXml(item.getType()) + "' action='getItemLastVersion' id='"
                            + escapeXml(item.getUid()) + "' />");
                } else {
                    aml.append("<Item type='" + escapeXml(item.getType()) + "' action='get'>");
                    aml.append("<item_number condition='eq'>" + escapeXml(item.getPropertyValue("item_number"))
                            + "</item_number>");
                    // The like condition with * matches every generation, so all generations of
                    // the revision come back and the loop below picks the highest.
                    aml.append("<generation condition='like'>*</generation>");
                    aml.append("<major_rev condition='eq'>" + escapeXml(revision) + "</major_rev>");
                    aml.append("</Item>");
                }
                aml.append("</AML>");
                Document doc = callAML(aml.toString());
                checkResult(doc, "get latest generation of revision");
                NodeList result = XmlUtil.getNodeList(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
                if (result != null && result.getLength() == 1) {
                    return getModelObjectProxy(result.item(0));
                }
                // After the single-hit case this only catches a null list or zero items, which
                // fall back to the passed item.
                if (result == null || result.getLength() <= 1) {
                    return item;
                }
                // several generations found: pick the highest one
                ArasItem latest = null;
                for (int i = 0; i < result.getLength(); i++) {
                    ArasItem candidate = getModelObjectProxy(result.item(i));
                    // Integer.valueOf throws on a missing or non-numeric generation; the catch
                    // turns that into an ArasException instead of skipping the candidate.
                    if (latest == null || Integer.valueOf(candidate.getPropertyValue("generation")).intValue()
                            > Integer.valueOf(latest.getPropertyValue("generation")).intValue()) {
                        latest = candidate;
                    }
                }
                return latest;
            } catch (Exception e) {
                throw new ArasException(e);
            }
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    protected void setName(String sessionName) {
        this.name = sessionName;
    }

    public String getName() {
        return this.name;

    }

    protected void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Milliseconds since init stamped startDate; 0 before init completes and after logout, which
     * clears startDate.
     */
    public long getUsage() {
        if (this.startDate != null) {
            return (new Date()).getTime() - this.startDate.getTime();
        }
        return 0;
    }


    /**
     * Builds a session from server settings and logs in. An encrypted password is decrypted with
     * DESede; decryption exceptions are logged rather than thrown. init then performs the login. A
     * PdmException from it passes through unchanged, and any other exception becomes an
     * ArasException whose message starts with 'Login to aras failed'.
     */
    public ArasSession(ArasServerInfo arasServerInfo) throws PdmException {
        String methodName = "ArasSession.ArasSession";
        Tasklogger.startFunction(methodName);
        LOG.debug("ArasSession start");
        try {
            this.innovatorServer = arasServerInfo.getUrl();
            this.username = arasServerInfo.getUsername();
            ArasServerInfo.Password pwObject = arasServerInfo.getPassword();
            String p = pwObject.getContent();
            if (!pwObject.isPlaintext()) {
                // the password is in cyphertext
                try {
                    // The decryption key is read from the file passwordKey in the settings home
                    // directory.
                    Encryptor encryptor = new Encryptor();
                    encryptor.setAlgo("DESede");
                    encryptor.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), "passwordKey"));
                    p = encryptor.dencrypt(p);
                } catch (RuntimeException e) {
                    LOG.error("decryption error", e);
                } catch (NoSuchAlgorithmException e) {
                    LOG.error("decryption error", e);
                } catch (NoSuchPaddingException e) {
                    LOG.error("decryption error", e);
                }
                if (p == null) {
                    LOG.error("could not decrypt password");
                }
            }
            this.password = p;
            this.locale = arasServerInfo.getLocale();
            this.database = arasServerInfo.getDatabase();
            this.vault = arasServerInfo.getVault();
            this.bUseAccessToken = arasServerInfo.isUseAccessToken();

            // init must run after every connection field above is assigned, because its first
            // requests already use server, user, password, database and vault.
            init();
        } catch (PdmException e) {
            throw e;
        } catch (Exception e) {
            throw new ArasException("Login to aras failed: " + e.getMessage(), e);
        } finally {
            LOG.debug("ArasSession end");
            Tasklogger.endFunction(methodName);
        }

    }


    /**
     * Returns the cached wrapper for the node's id when it is an ArasNonVersionable, without
     * reading the node again, so values in a newer reply do not replace cached properties. If the
     * id is cached as the other class, the conflict is logged and a new wrapper built from the
     * node replaces the entry. An uncached id gets a new wrapper that is then cached.
     */
    private ArasNonVersionable createArasNonVersionable(Node node) {
        String methodName = "ArasSession.createArasNonVersionable";
        Tasklogger.startFunction(methodName);
        try {
            String id = XmlUtil.getAttributeFromNode(node, "id");
            if (idItemMap.containsKey(id)) {
                ArasItem item = idItemMap.get(id);
                if (item instanceof ArasNonVersionable) {
                    return (ArasNonVersionable) item;
                } else {
                    LOG.error("conflicting types/ids [" + id + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            // Reached for a new id or a conflicting cached class; the put replaces any earlier
            // entry for the id.
            ArasNonVersionable arasItem = new ArasNonVersionable(node);
            idItemMap.put(id, arasItem);
            return arasItem;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


    /**
     * Counterpart of createArasNonVersionable for versionable items: a cached ArasVersionable for
     * the id is returned unchanged, and a cached wrapper of the other class is logged and replaced
     * by a new ArasVersionable built from the node.
     */
    private ArasVersionable createArasVersionable(Node node) {
        String methodName = "ArasSession.createArasVersionable";
        Tasklogger.startFunction(methodName);
        try {
            String id = XmlUtil.getAttributeFromNode(node, "id");
            if (idItemMap.containsKey(id)) {
                ArasItem item = idItemMap.get(id);
                if (item instanceof ArasVersionable) {
                    return (ArasVersionable) item;
                } else {
                    LOG.error("conflicting types/ids [" + id + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            ArasVersionable arasItem = new ArasVersionable(node);
            idItemMap.put(id, arasItem);
            return arasItem;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


    /**
     * Builds a session from explicit values, taking the password as clear text, and logs in
     * through init. An ArasException from init is rethrown unchanged; any other exception,
     * including other PdmException types, is wrapped with 'Login to aras failed'.
     */
    public ArasSession(String innovatorServer, String username, String password, String locale, String database, String vault, boolean bUseAccessToken) throws PdmException {
        String methodName = "ArasSession.ArasSession2";
        Tasklogger.startFunction(methodName);
        LOG.debug("ArasSession2 start");
        try {
            this.innovatorServer = innovatorServer;
            this.username = username;
            this.password = password;
            this.locale = locale;
            this.database = database;
            this.vault = vault;
            this.bUseAccessToken = bUseAccessToken;

            // As in the other constructor, init runs last because it already uses every connection
            // field.
            init();
        } catch (ArasException e) {
            throw e;
        } catch (Exception e) {
            throw new ArasException("Login to aras failed: " + e.getMessage(), e);
        } finally {
            LOG.debug("ArasSession2 end");
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Base URL of the last OAuth server whose configuration answered, shared by every session in
     * the JVM; getEndPoint checks it again before reuse and clears it when the check does not
     * return HTTP 200.
     */
    private static String lastOauthServerUrl = null;
    /**
     * Concatenated directly to each OAuth server base URL, with no slash added in between.
     */
    private static final String O_AUTH_CONFIG = ".well-known/openid-configuration";

    /**
     * Resolves the OAuth token endpoint for a server URL, returning a non-empty cached endpoint at
     * once. For URLs ending in innovatorserver.aspx, the OAuth base is the shared last known one
     * if it still answers. Otherwise it is the first discovered URI whose configuration answers
     * with HTTP 200. The token_endpoint from that configuration is cached for this URL, and the
     * base is remembered for all sessions. Other URLs, a missing server or a configuration without
     * token_endpoint end in ArasException.
     */
    private String getEndPoint(String url) throws ArasException {
        String methodName = "ArasSession.getEndPoint";
        Tasklogger.startFunction(methodName);
        LOG.debug("ArasSession2 start");
        try {
            // containsKey alone is not enough: an entry with an empty endpoint falls through to a
            // new discovery.
            if (urlEndpointMap.containsKey(url)) {
                String endpoint = urlEndpointMap.get(url);
                if (!StringUtil.isNullOrEmpty(endpoint)) {
                    LOG.debug("returning stored endpoint [" + url + "][" + endpoint + "]");
                    return endpoint;
                }
            }
            try {
                // Only Innovator server URLs can be resolved; for any other URL control drops to
                // the 'Failed to find endpoint' exception below.
                if (url.toLowerCase().endsWith("innovatorserver.aspx")) {
                    String oauthserverUrl = null;
                    //  check last known endpoint
                    if (!StringUtil.isNullOrEmpty(lastOauthServerUrl)) {
                        // check last succeeded OAuth endpoint
                        LOG.debug("Checking Aras OAuthentication URL from cache...");
                        // Health check of the cached OAuth server: any status other than 200
                        // clears it for all sessions, which forces the discovery below.
                        HttpGet checkHtml = new HttpGet(lastOauthServerUrl + O_AUTH_CONFIG);
                        try (CloseableHttpResponse response = this.closeableHttpClient.execute(checkHtml);) {
                            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                lastOauthServerUrl = null;
                            }
                            LOG.debug("ResponseCode Aras OAuthentication URL for '{}' is {}", checkHtml.getURI(), response.getStatusLine().getStatusCode());
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(lastOauthServerUrl)) {
                        oauthserverUrl = lastOauthServerUrl;
                    } else {

                        // Discovered OAuth server bases, in the order the discovery reply lists
                        // them.
                        List<String> urls = new ArrayList<String>();

                        //call discovery service
                        String url2 = url.substring(0, url.length() - "innovatorserver.aspx".length()) + "OAuthServerDiscovery.aspx";
                        // url2 replaces the trailing innovatorserver.aspx with
                        // OAuthServerDiscovery.aspx and keeps the rest of the path in its original
                        // case, e.g. .../Server/InnovatorServer.aspx becomes
                        // .../Server/OAuthServerDiscovery.aspx.
                        HttpGet httpGet = new HttpGet(url2);
                        try (CloseableHttpResponse response = this.closeableHttpClient.execute(httpGet);) {
                            try (InputStreamReader is = new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8);) {
                                String discoveryResponse = IOUtils.toString(is);
                                JSONObject jsonObject = new JSONObject(discoveryResponse);

                                // A reply without locations, or whose entries lack a non-empty
                                // uri, leaves the list empty, which ends in the 'OAuthServer not
                                // found' exception.
                                if (jsonObject.has("locations")) {
                                    JSONArray locations = jsonObject.getJSONArray("locations");

                                    for (int i = 0; i < locations.length(); i++) {
                                        JSONObject location = locations.getJSONObject(i);
                                        if (location.has("uri")) {
                                            String tmp = location.getString("uri");
                                            if (!StringUtil.isNullOrEmpty(tmp)) {
                                                urls.add(tmp);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        LOG.debug("discovered {} Oauth servers: {}", urls.size(), String.join(", ", urls));
                        // check each url if auth works
                        for (String u : urls) {
                            LOG.debug("Testing Aras OAuthentication URL for '{}'  OAuthentication URL='{}'", url, u);
                            // Candidates are tried in order: a non-200 status moves on to the next
                            // one, an exception is logged at debug level and also moves on, and
                            // the first 200 is taken and ends the loop.
                            try {
                                HttpGet checkHtml = new HttpGet(u + O_AUTH_CONFIG);
                                try (CloseableHttpResponse response = this.closeableHttpClient.execute(checkHtml);) {
                                    LOG.debug("ResponseCode Aras OAuthentication URL for '{}' is {}", checkHtml.getURI(), response.getStatusLine().getStatusCode());
                                    if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                                        continue;
                                    }
                                    oauthserverUrl = u;
                                }
                                // response is ok
                                break;
                            } catch (Exception e) {
                                LOG.atDebug().withThrowable(e).log("failed to connect to {}", e.getMessage());
                            }
                        }
                    }
                    LOG.debug("Aras OAuthentication URL for '{}' is '{}'", url, oauthserverUrl);

                    // Reached when neither the cached base nor any discovered candidate answered
                    // with 200.
                    if (StringUtil.isNullOrEmpty(oauthserverUrl)) {
                        String errorMessage = "OAuthServer not found for " + url;
                        LOG.error(errorMessage); //$NON-NLS-1$
                        throw new ArasException(errorMessage);
                    }

                    // The configuration is read through java.net.URL rather than the shared HTTP
                    // client, so the client's configured timeouts do not apply to this request.
                    URL url3 = new URL(oauthserverUrl + O_AUTH_CONFIG);

                    try (InputStream is2 = url3.openStream();) {
                        try (InputStreamReader is = new InputStreamReader(is2, "UTF-8");) {
                            String discoveryResponse = IOUtils.toString(is);
                            JSONObject jsonObject = new JSONObject(discoveryResponse);
                            // Without token_endpoint nothing is cached, and control falls through
                            // to the 'Failed to find endpoint' exception.
                            if (jsonObject.has("token_endpoint")) {
                                String endpoint = jsonObject.getString("token_endpoint");
                                // The endpoint is cached for this session, and the base for all
                                // sessions, only after a usable configuration was read.
                                urlEndpointMap.put(url, endpoint);
                                lastOauthServerUrl = oauthserverUrl;
                                LOG.debug("Aras OAuthentication endpoint for  '" + url + "' is '" + endpoint + "'"); //$NON-NLS-1$
                                return endpoint;
                            }
                        }
                    }
                }
                String errorMessage = "Failed to find endpoint for " + url;
                LOG.error(errorMessage); //$NON-NLS-1$
                throw new ArasException(errorMessage);
            } catch (ArasException e) {
                throw e;
            } catch (Exception e) {
                throw new ArasException(e.getMessage(), e);
            }
        } finally {
            LOG.debug("ArasSession2 end");
            Tasklogger.endFunction(methodName);
        }
    }


    /**
     * Makes sure accessToken is usable. A token whose known expiry is more than 120000 ms away is
     * kept; otherwise a password grant is posted to the endpoint from getEndPoint. E.g. expires_in
     * 3600 received at time t sets the expiry to t + 3,600,000 ms, and the token is reused until t
     * + 3,480,000 ms. ArasException passes through; other failures, including JSON parsing errors,
     * are wrapped.
     */
    private void updateToken() throws ArasException {
        String methodName = "ArasSession.updateToken";
        Tasklogger.startFunction(methodName);
        try {

            Date now = new Date();
            // A token and an expiry are both needed to skip the request, so a token received
            // without a positive expires_in is renewed on every call.
            if ((this.accessToken != null) && (this.expireDate != null)) {
                if (this.expireDate.getTime() - 120000 > now.getTime()) {
                    //not expired
                    LOG.debug("token not expired {}", now);
                    return;
                }
            }

            try {
                LOG.debug("retrieving access token from aras");
                StringBuilder bodyBuffer = new StringBuilder();
                // Form body of the password grant: fixed grant type, scope and client id, followed
                // by the URL-encoded user, hashed password and database.
                bodyBuffer.append("grant_type=password&scope=Innovator&client_id=IOMApp");
                bodyBuffer.append("&username=" + URLEncoder.encode(this.username, "UTF-8"));
                // The password is hashed with the configured algorithm before encoding, giving the
                // same digest that callAML sends in AUTHPASSWORD.
                bodyBuffer.append("&password=" + URLEncoder.encode(hashString(this.password), "UTF-8"));
                bodyBuffer.append("&database=" + URLEncoder.encode(this.database, "UTF-8"));
                byte[] body = bodyBuffer.toString().getBytes("UTF-8");

                // getEndPoint may run the OAuth discovery requests the first time it is called for
                // this server.
                HttpPost post = new HttpPost(getEndPoint(this.innovatorServer));

                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                post.setEntity(new ByteArrayEntity(body));

                StringBuilder sb = new StringBuilder();
                try (CloseableHttpResponse response = this.closeableHttpClient.execute(post);) {
                    // The reader has no explicit charset, so the reply is decoded with the JVM
                    // default; the lines are joined without separators before JSON parsing.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                }
                String output = sb.toString();
                LOG.debug("update access token response: {}", output);

                // Fields missing from the reply leave the previous token, expiry or type in place.
                JSONObject responseJson = new JSONObject(output);
                if (responseJson.has("access_token")) {
                    this.accessToken = responseJson.getString("access_token");
                }
                if (responseJson.has("expires_in")) {
                    long expiresIn = responseJson.getLong("expires_in");
                    // A zero or negative expires_in leaves expireDate unchanged.
                    if (expiresIn > 0) {
                        this.expireDate = new Date(now.getTime() + (expiresIn * 1000));
                    }
                }
                // token_type is read only when access_token is present, and getString throws if it
                // is then missing, which surfaces as an ArasException.
                if (responseJson.has("access_token")) {
                    this.tokenType = responseJson.getString("token_type");
                }


            } catch (ArasException e) {
                throw e;
            } catch (Exception e) {
                throw new ArasException(e.getMessage(), e);
            }


        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Inspects a reply for a SOAP Fault. A fault with code 0 is treated as information: it is
     * logged at debug level and its faultstring is returned, which queryVersionableItem hands back
     * to its caller. Any other code is logged and thrown as ArasException with msg in the text. A
     * reply without a fault returns null.
     */
    private String checkResult(Document document, String msg) throws ArasException {
        String methodName = "ArasSession.checkResult";
        Tasklogger.startFunction(methodName);
        try {
            NodeList nlFaultNode = XmlUtil.getNodeList(document, "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault", nsCtx);
            if (nlFaultNode != null && nlFaultNode.getLength() > 0) {
                String faultCode = XmlUtil.getString(nlFaultNode.item(0), "faultcode", nsCtx);
                String faultString = XmlUtil.getString(nlFaultNode.item(0), "faultstring", nsCtx);
                if (!"0".equals(faultCode)) {
                    LOG.error("Failed to " + msg + " with faultcode [" + faultCode + "] [" + faultString + "]");
                    throw new ArasException(msg + " failed with faultcode [" + faultCode + "] [" + faultString + "]");
                } else {
                    LOG.debug(msg + " finished with faultcode [" + faultCode + "] [" + faultString + "]");
                    return faultString;
                }
            }
            return null;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Finds the User whose login_name equals the argument and returns it as a cached
     * non-versionable item, or null when none matches. Every failure, including a server fault, is
     * rethrown as ArasException starting with 'Login to aras failed'.
     */
    public ArasItem getUserForId(String id) throws Exception {
        String methodName = "ArasSession.getUserForId";
        Tasklogger.startFunction(methodName);
        LOG.debug("getUserForId start");
        try {
            // Starts with a comma so it follows id in the select list, giving
            // select='id,owned_by_id,keyed_name' plus any configured User properties.
            String sAttr = ",owned_by_id,keyed_name";
            if (this.propertyLoadMap.containsKey("User")) {
                sAttr = sAttr + this.propertyLoadMap.get("User");
            }

            Document doc = callAML("<AML><Item type='User' action='get' select='id" + sAttr + "'><login_name>" + escapeXml(id) + "</login_name></Item></AML>");
            checkResult(doc, "login to aras");

            NodeList result = XmlUtil.getNodeList(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);

            if (result == null || result.getLength() <= 0) {
                return null;
            }

            return createArasNonVersionable(result.item(0));
        } catch (Exception e) {
            throw new ArasException("Login to aras failed: " + e.getMessage(), e);
        } finally {
            LOG.debug("getUserForId end");
            Tasklogger.endFunction(methodName);
        }
    }

    /**
     * Escapes the five XML special characters so a value can sit in element text or in a quoted
     * attribute, e.g. a'b&c becomes a&apos;b&amp;c. String.valueOf turns null into the four
     * letters null instead of failing.
     */
    private static String escapeXml(String value) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\'': sb.append("&apos;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }


	/**
	 * Completes the login; both constructors call it last. It reads the local time zone and orphan
	 * file policy, then fetches the User for username, the first request whose failure aborts the
	 * login. Next it reads the corporate time zone, the vault URL and the ItemType and
	 * RelationshipType metadata, then applies the general settings. Only after all of that
	 * succeeds does the session get a name and count as in use. ArasException passes through;
	 * other exceptions become 'Login to aras failed'.
	 */
	@SuppressWarnings("unused")
	private void init() throws PdmException {
        final String functionName = "ArasSession.init";
        Tasklogger.startFunction(functionName);
        try {
            LOG.debug("init start");
            try {
                try {
                    this.localJavaTimeToneId = TimeZone.getDefault().getID();
                    this.localTimeZoneMs = DateUtil.convertJavaTimeZoneToMsTz(this.localJavaTimeToneId);
                    LOG.debug("localTimeToneId [" + this.localJavaTimeToneId + "]");
                    LOG.debug("localTimeZoneMs [" + this.localTimeZoneMs + "]");
					// The server variable Force.Delete.Orphaned.Files set to 1 turns orphan
					// cleanup off. Otherwise the admin setting decides, and cleanup defaults to on
					// when there is no Aras admin section. The variable is read with failOnError
					// false, so a missing variable yields null and leaves the decision to the
					// settings.
					if ("1".equals(getArasVariable("Force.Delete.Orphaned.Files", false))) {
						bDeleteOrphandFiles = false;
					} else {
						bDeleteOrphandFiles = true;
						Aras arasCfg = Settings.admin().getAras();
						if (arasCfg != null) {
							bDeleteOrphandFiles = arasCfg.isDeleteOrphanFilesAtUpdate();
						}
					}
                }
                catch (Exception e) {
                    // Failures in this block are only logged, so a time zone or variable problem
                    // does not stop the login.
                    LOG.error("Failed to request the time zones: " + e.getMessage());
                }

                // Login check: fetching the session user's own User item is the first request
                // whose fault is thrown, so bad credentials end the login here.
                Document result = callAML("<AML>" + "<Item type='User' action='get' select='id'>" + "<login_name>"
                        + escapeXml(username) + "</login_name>" + "</Item>" + "</AML>");
                checkResult(result, "login to aras");
                // The user's display name is taken from the keyed_name attribute of the id
                // element, not from element text.
                this.loginUser = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id/@keyed_name", nsCtx);

                NodeList nodes = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
                // userObject stays null when no User matches the login name.
                if (nodes != null && nodes.getLength() > 0) {
                    this.userObject = createArasNonVersionable(nodes.item(0));
                }
                LOG.debug("Logged in with [" + this.loginUser + "]");

                try {
                	this.localTimeZoneMs = DateUtil.convertJavaTimeZoneToMsTz(TimeZone.getDefault().getID());
                    // Read with failOnError true, but the surrounding catch only logs, so a
                    // failure leaves the corporate fields null and getArasTimeFromCalendar falls
                    // back to the JVM zone.
                    this.corporateTimeZone = getArasVariable("CorporateTimeZone");
                    if (!StringUtil.isNullOrEmpty(this.corporateTimeZone)) {
                        this.corporateJavaTimeZoneId = DateUtil.convertMsTimeZoneToJavaTz(this.corporateTimeZone);
                    }
                    LOG.debug("corporateTimeZone [" + this.corporateTimeZone + "]");
                    LOG.debug("corporateJavaTimeZoneId [" + this.corporateJavaTimeZoneId + "]");
                } catch (Exception e) {
                    LOG.error("Failed to request the time zones: " + e.getMessage());
                }
                
                // get the currently configured vault
                result = callAML("<AML>" + "<Item type='Vault' action='get' select='name,vault_url'>" + "<name>"
                        + escapeXml(this.vault) + "</name>" + "</Item>" + "</AML>");

                checkResult(result, "get configured vault");

                // vault_url of the first Vault whose name matches; uploads and downloads use it as
                // their target.
                this.vaultServerUrl = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/vault_url", nsCtx);
                LOG.debug("vaultServerUrl [" + this.vaultServerUrl + "]");

                // Each call throws on a server fault, so the login fails unless these ItemTypes
                // can be read.
                setItemTypeInfo("Part");
                setItemTypeInfo("CAD");
                setItemTypeInfo("Document");

                // Behaviors of the four relationship types; as above, a fault aborts the login.
                setRelationshipTypeInfo("Part BOM");
                setRelationshipTypeInfo("Part CAD");
                setRelationshipTypeInfo("CADFiles");
                setRelationshipTypeInfo("Document File");

                // Fixed list that decides versionable wrapping and the extra selected properties,
                // independent of the handled types setting.
                this.versionableTypes.add("Part");
                this.versionableTypes.add("CAD");
                this.versionableTypes.add("Document");
                
    			com.caltelix.xci.settings.general.Aras araSection = Settings.general().getAras();
                if(araSection != null) {
    	            com.caltelix.xci.settings.general.Aras.LoadProperties loadPropertis = araSection.getLoadProperties();
    	            if (loadPropertis != null && loadPropertis.isEnabled()) {
    	            	java.util.List<com.caltelix.xci.settings.general.Aras.LoadProperties.PropertiesToLoad> propToLoad = loadPropertis.getPropertiesToLoad();
    	            	if (propToLoad!= null) {
    	            		for (com.caltelix.xci.settings.general.Aras.LoadProperties.PropertiesToLoad entry : propToLoad) {
    	            			// Normalises a comma-separated list: it trims, drops one leading
    	            			// and one trailing comma, and removes one space before or after
    	            			// each comma. E.g. ' a , b, ' becomes 'a,b' and is stored as
    	            			// ',a,b'. Entries that end up empty are skipped, and a later entry
    	            			// for the same type replaces an earlier one.
    	            			String props = entry.getContent();
    	            			if (props != null) {
    		            			props = props.trim();
    		            			if (props.startsWith(",")) {
    		            				props = props.substring(",".length());
    		            			}
    		            			if (props.endsWith(",")) {
    		            				props = props.substring(0, props.length() - ",".length());
    		            			}
    		            			props = props.trim();
    		            			props = props.replace(" ,", ",");
    		            			props = props.replace(", ", ",");
    		            			if (props.length() > 0) {
    		            				propertyLoadMap.put(entry.getType(), "," + props);
    		            			}
    	            			}
    	            		}
    	            	}
    	            }
    	            
    	            // An empty setting keeps the default attribute name.
    	            String colName = araSection.getTransformationMatrixAttributeName();
    	            if (!StringUtil.isNullOrEmpty(colName)) {
    	            	this.transformationMatrixAttributeName = colName;
    	            }
    	            
    	            colName = araSection.getCadInstanceNameAttributeName();
    	            if (!StringUtil.isNullOrEmpty(colName)) {
    	            	this.cadInstanceNameAttributeName = colName;
    	            }
    	            
    	            // Without a CADStructureImport section the default enabled flag applies.
    	            boolean isCadStructureImportEnabled = araSection.getCADStructureImport() != null ? araSection.getCADStructureImport().isEnabled() : com.caltelix.xci.settings.general.Aras.CADStructureImport.DEFAULT_ENABLED.booleanValue();
    	            if (isCadStructureImportEnabled) {
	    	            List<com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink> structureLinks = (List<com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink>) (List) Settings.general().getAras().getCADStructureImport().getStructureLink();
	    	            // Both ends of every link are collected; checkArasItemCAD later uses the
	    	            // set to decide which CAD items are accepted.
	    	            for (com.caltelix.xci.settings.general.Aras.CADStructureImport.StructureLink structureLink : structureLinks) {
	    	            	String parentClassification = structureLink.getParent().getClassification();
	    	            	String childClassification = structureLink.getChild().getClassification();
	    	            	this.validStructureClassifications.add(parentClassification);
	    	            	this.validStructureClassifications.add(childClassification);
	    	            }
    	            }
                }
            } catch(ArasException e) {
            	throw e;
            } catch(Exception e) {
                throw new ArasException("Login to aras failed: " + e.getMessage(), e);
            }

            // Reached only when every step above succeeded, so failed logins are neither named nor
            // counted.
            setStartDate(new Date());
            // Session names are the running counter, so the third completed init in the JVM is
            // named 3.
            counter++;
            setName(counter.toString());

            // The in-use count and its maximum are updated together under the shared lock. E.g.
            // three open sessions raise both to 3; after one logout the count is 2 and the maximum
            // stays 3.
            synchronized (inUseCounterSync) {
                inUseCounter++;
                LOG.debug("inUseCounter [" + inUseCounter + "] new session: " + this.getName());
                if (inUseCounter > maxinUse) {
                    maxinUse = inUseCounter;
                }
            }
            loggedIn = true;
        } finally {
            LOG.debug("getModelObjectProxies end");
            Tasklogger.endFunction(functionName);
        }
    }

	public String getTransformationMatrixAttributeName() {
		return transformationMatrixAttributeName;
	}

	public String getCadInstanceNameAttributeName() {
		return cadInstanceNameAttributeName;
	}

	/**
	 * Reads manual_versioning and the revision sequence of an ItemType by name and stores them in
	 * manualVersioningMap and revisionsMap; a fault is thrown, which aborts init.
	 */
	private void setItemTypeInfo(String itemType) throws Exception {
        final String functionName = "ArasSession.setItemTypeInfo";
        Tasklogger.startFunction(functionName);
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("<AML>");
            builder.append("<Item type='ItemType' action='get' select='name,manual_versioning,revisions(revision)'>");
            builder.append("<name>" + escapeXml(itemType) + "</name>");
            builder.append("</Item>");
            builder.append("</AML>");
            Document results = callAML(builder.toString());

            checkResult(results, "get part item type");

            String manualVersioningString = XmlUtil
                    .getString(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/manual_versioning", nsCtx);
            // Only the text 1 counts as manual versioning; any other value, including a missing
            // one, is stored as false.
            this.manualVersioningMap.put(itemType, "1".equals(manualVersioningString) ? true : false);
            LOG.debug(itemType + " manualVersioning [" + this.manualVersioningMap.get(itemType) + "]");

            String revisionsString = XmlUtil.getString(results,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/revisions/Item/revision", nsCtx);
            // The revision labels come back as one space-separated string, e.g. 'A B C' is stored
            // as [A, B, C], with index 0 the first revision.
            this.revisionsMap.put(itemType, revisionsString.split(" "));
            LOG.debug(itemType + " Revisions [" + revisionsString + "]");

        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Reads the behavior of a RelationshipType by name into behaviorMap; a fault is thrown and
     * aborts init.
     */
    private void setRelationshipTypeInfo(String relationshipType) throws Exception {
        final String functionName = "ArasSession.setRelationshipTypeInfo";
        Tasklogger.startFunction(functionName);
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("<AML>");
            builder.append("<Item type='RelationshipType' action='get' select='behavior'>");
            builder.append("<name>" + escapeXml(relationshipType) + "</name>");
            builder.append("</Item>");
            builder.append("</AML>");
            Document results = callAML(builder.toString());

            checkResult(results, "get part item type");

            String behaviorString = XmlUtil.getString(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/behavior",
                    nsCtx);
            this.behaviorMap.put(relationshipType, behaviorString);
            LOG.debug(relationshipType + " behavior [" + behaviorString + "]");

        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * The body is empty, so a registered listener receives no events.
     */
    public void addRequestListener(Event<RequestInfo> requestEvent) {
    }

    /**
     * Resolves each id through getModelObjectProxy, which may cost one get request per handled
     * type for each id. The result has one slot per id in the same order, with null where nothing
     * was found. Null or empty input returns an empty array.
     */
    @Override
    public ArasItem[] getModelObjectProxies(String[] ids) {
        final String functionName = "ArasSession.getModelObjectProxies";
        Tasklogger.startFunction(functionName);
        LOG.debug("getModelObjectProxies start");
        ArasItem[] result = null;
        try {

            if (ids == null || ids.length == 0) {
                result = new ArasItem[0];
                return result;
            }

            result = new ArasItem[ids.length];
            for (int i = 0; i < ids.length; i++) {
            	result[i] = getModelObjectProxy(ids[i]);
            }
        } finally {
            LOG.debug("getModelObjectProxies end");
            Tasklogger.endFunction(functionName);
        }
        return result;
    }
    
    /**
     * Gets an ArasItem for the given id, trying the preferred item type first.
     * If prefType is not set or no item of that type is found, all handled types are searched.
     * @param id the item id
     * @param prefType the preferred type, can be null.
     * @return the found item or null
     */
	public ArasItem getModelObjectProxyForPrefType(String id, String prefType) {
		// When the preferred type yields nothing, the full search below queries that type again if
		// it is among the handled types.
		if (!StringUtil.isNullOrEmpty(prefType)) {
			ArasItem item = getModelObjectProxy(id, prefType);
			if (item != null) {
				return item;
			}
		}
		
		// if prefType is not set or invalid, search all handled types
		return getModelObjectProxy(id);
	}

	/**
	 * Finds an item by id alone by trying each handled type in list order and returning the first
	 * hit; with the default list an id is tried as Part, CAD, Document, File and then User. Each
	 * attempt is one get request, and faults or errors count as not found. An empty id, no handled
	 * types or no hit return null.
	 */
	@Override
	public ArasItem getModelObjectProxy(String id) {
        final String functionName = "ArasSession.getModelObjectProxy";
        Tasklogger.startFunction(functionName);
        LOG.debug("getModelObjectProxy start");
        try {
            if (StringUtil.isNullOrEmpty(id)) {
                return null;
            }
            List<String> handledTypes = getHandledTypes();
            ArasItem item = null;

            try {
                // An empty handled type list skips the search and ends in the null return at the
                // bottom.
                if (!handledTypes.isEmpty()) {
                    for (String type : handledTypes) {
                    	item = getModelObjectProxy(id, type);
                        if (item != null) {
                            return item;
                        }
                    }
                    // if we found nothing up to this point we want to return null here
                    return null;
                }
            } catch (Exception e) {
                LOG.error("getModelObjectProxy: " + e.getMessage());
            }
        } finally {
            LOG.debug("getModelObjectProxy end");
            Tasklogger.endFunction(functionName);
        }
        return null;
    }

	/**
	 * Loads one item of a known type by id with a type-dependent select list. E.g. for File
	 * without configured extras the select is
	 * id,keyed_name,description,created_on,modified_on,state,classification,filename,file_size.
	 * The first result is wrapped according to versionableTypes. Any SOAP fault, and any
	 * exception, yields null instead of an error.
	 */
	private ArasItem getModelObjectProxy(String id, String type) {
        final String functionName = "ArasSession.getModelObjectProxy";
        Tasklogger.startFunction(functionName);
		try {
            if (StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(type)) {
                return null;
            }

            try {
                String select = ",keyed_name,description,created_on,modified_on,state,classification";
                // only versionable types (Part, Document, CAD etc.) have config_id
                if (versionableTypes.contains(type)) {
                    select += ",generation,config_id,item_number,major_rev,name";
                }
                if (propertyLoadMap.containsKey(type)) {
                	select += propertyLoadMap.get(type);
                }
                // CAD items also load their file properties and thumbnail, and Documents their
                // thumbnail, so later file lookups can use the cached values.
                if (type.equals("CAD")) {
                    select += ",native_file,viewable_file,view_file,thumbnail";
                }
                if (type.equals("Document")) {
                	select += ",thumbnail";
                }
                // select the file attributes filename and file_size
                if (type.equals("File")) {
					select += ",filename,file_size";
				}

                Document results = callAML("<AML>" + "<Item type='" + escapeXml(type)
                        + "' action='get' select='id" + select + "'>" + "<id>"
                        + escapeXml(id) + "</id>" + "</Item>" + "</AML>");

                // Unlike checkResult, this treats a fault of any code as not found, so callers
                // cannot tell a missing item from a server error.
                NodeList nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    return null;
                }

                nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    ArasItem item = null;
                    // The wrapper class follows the requested type, not the type attribute in the
                    // reply.
                    if (versionableTypes.contains(type)) {
                        item = createArasVersionable(nodes.item(0));
                    }
                    else {
                        item = createArasNonVersionable(nodes.item(0));
                    }
                    return item;
                }
            } catch (Exception e) {
                LOG.error("getModelObjectProxy: " + e.getMessage());
            }
        } finally {
            LOG.debug("getModelObjectProxy end");
            Tasklogger.endFunction(functionName);
        }
        return null;
	}

	/**
	 * Wraps a reply node using its own type and id attributes. A cached wrapper for the id is
	 * returned whatever its class; a new one is versionable when the type is in versionableTypes.
	 * A null node, or one without id or type, gives null.
	 */
	private ArasItem getModelObjectProxy(Node item) {
        final String functionName = "ArasSession.getModelObjectProxy2";
        Tasklogger.startFunction(functionName);
        try {
            if (item == null) {
                return null;
            }

            String type = XmlUtil.getString(item, "@type", nsCtx);
            String id = XmlUtil.getString(item, "@id", nsCtx);

            if (StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(type)) {
                return null;
            }

            if (idItemMap.containsKey(id)) {
                return idItemMap.get(id);
            }

            ArasItem result = null;
            if (versionableTypes.contains(type)) {
                result = createArasVersionable(item);
            }
            else {
                result = createArasNonVersionable(item);
            }
            idItemMap.put(id, result);
            return result;

        } finally {
            LOG.debug("getModelObjectProxy end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Types tried when an item is looked up by id alone: the configured list when it is non-empty,
     * otherwise a new list of Part, CAD, Document, File and User.
     */
    private List<String> getHandledTypes() {
        List<String> list = null;        
        
        com.caltelix.xci.settings.general.Aras araSection = Settings.general().getAras();
        com.caltelix.xci.settings.general.Aras.HandledTypes handledTypes = araSection == null ? null : araSection.getHandledTypes();
        if(handledTypes != null && !handledTypes.getType().isEmpty()) {
        	list = handledTypes.getType();
        } else {
            list = new ArrayList<>();            
        	list.add("Part");
        	list.add("CAD");
        	list.add("Document");
        	list.add("File");
        	list.add("User");            
        }
        return list;                
    }

    /**
     * Looks up an item by exact item_number, not by id, and returns the first match wrapped as
     * ArasVersionable whatever the type. An empty number, no match, or a SOAP fault of any code
     * returns null; exceptions are rethrown as ArasException.
     */
    public ArasVersionable findItemForTypeAndId(String type, String itemNumber) throws PdmException {
        final String functionName = "ArasSession.findItemForTypeAndId";
        Tasklogger.startFunction(functionName);
        LOG.debug("findPartForId start");

        try {
            if (StringUtil.isNullOrEmpty(itemNumber)) {
                return null;
            }
            try {
                StringBuilder builder = new StringBuilder();
                String select = ",keyed_name,description,created_on,modified_on,state,classification";
                // only versionable types (Part, Document, CAD etc.) have config_id
                if (versionableTypes.contains(type)) {
                    select += ",generation,config_id,item_number,major_rev,name";
                }
                if (propertyLoadMap.containsKey(type)) {
                	select += propertyLoadMap.get(type);
                }


                builder.append("<AML>");
                builder.append("<Item type='" + escapeXml(type) + "' action='get' select='id" + select + "'>");

                builder.append("<item_number>" + escapeXml(itemNumber) + "</item_number>");
                builder.append("</Item>");
                builder.append("</AML>");
                Document results = callAML(builder.toString());

                NodeList nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    return null;
                }

                nodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
                if (nodes != null && nodes.getLength() > 0) {
                    return createArasVersionable(nodes.item(0));
                }
            } catch (Exception e) {
                LOG.error("findPartForId: " + e.getMessage());
                throw new ArasException("findPartForId: " + e.getMessage(), e);
            }
        } finally {
            LOG.debug("findPartForId end");
            Tasklogger.endFunction(functionName);
        }
        return null;
    }

    /**
     * User item cached by init; null when no User matched the login name.
     */
    @Override
    public ArasItem getUser() {
        return this.userObject;
    }

    /**
     * Groups are not resolved by this session, so this returns null.
     */
    @Override
    public ArasItem getGroup() {
        return null;
    }

    /**
     * Ends the session. It purges orphaned uploads when enabled, lowers the shared in-use count
     * once, closes the HTTP client and clears name and start date. Requests made through this
     * session afterwards would use the closed client. An IOException from closing is logged, not
     * thrown.
     */
    public void logout() {
        final String functionName = "ArasSession.logout";
        Tasklogger.startFunction(functionName);
        LOG.debug("logout start");
        try {
        	// Each uploaded file name is handled separately, and a failure for one name is logged
        	// without stopping the others.
        	if (bDeleteOrphandFiles) {
        		for (String fileName : handledFileNamesInSession) {
        			try {
						removeOrphandFile(fileName);
					} catch (Exception e) {
						LOG.error("Handling orphaned file [" + fileName + "] fails: " + e.getMessage());
					}
				}
        	}
            long usage = getUsage();

            // loggedIn guards the decrement, so a second logout or a close after logout leaves the
            // count unchanged.
            if (this.loggedIn) {
                synchronized (inUseCounterSync) {
                    if (inUseCounter > 0) {
                        inUseCounter--;
                        LOG.debug("inUseCounter [" + inUseCounter + "] logout session after [" + usage
                                + "] millis: " + this.getName());
                    }
                    else {
                        LOG.debug("cannot decrease counter");
                    }
                }
            }

            this.loggedIn = false;
            this.closeableHttpClient.close();
            setStartDate(null);
            setName(null);

        } catch (IOException e) {
        	LOG.atError().withThrowable(e).log("failed to close Aras session HTTP Client: {}", e.getMessage());
        } finally {
            LOG.debug("logout end");
            Tasklogger.endFunction(functionName);
        }
    }

	/**
	 * Finds FileContainerLocator items with a fixed container_id whose file_id refers to a File
	 * named fileName, and purges every File found. A failure while purging one file is logged and
	 * the rest continue; a fault in the lookup itself is thrown to logout, which logs it.
	 */
	private void removeOrphandFile(String fileName) throws Exception {
		final String functionName = "ArasSession.removeOrphandFile";
		Tasklogger.startFunction(functionName);
		LOG.debug("removeOrphandFile start");
		try {
	        StringBuilder builder = new StringBuilder();
	        builder.append("<AML>");
	        builder.append("  <Item type='FileContainerLocator' action='get' select='container_id,file_id'>");
	        // The container id is a fixed literal, so only locators of that container are
	        // considered.
	        builder.append("    <container_id>7FCC332AE14D4556A9F8F76585CFCE16</container_id>");
	        builder.append("    <file_id>");
	        builder.append("      <Item type='File' action='get' select='filename,file_type'>");
	        builder.append("      <filename>" + escapeXml(fileName) +"</filename>");
	        builder.append("    </Item>");
	        builder.append("    </file_id>");
	        builder.append("  </Item>");
	        builder.append("</AML>");
	        Document results = callAML(builder.toString());
	        checkResult(results, "get orphaned files");
	
	        // File items nested inside file_id of each locator; entries without a type or id are
	        // skipped.
	        NodeList fileIdNodes = XmlUtil.getNodeList(results, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/file_id/Item", nsCtx);
	        if (fileIdNodes != null && fileIdNodes.getLength() > 0) {
	        	for (int index = 0, length = fileIdNodes.getLength(); index < length; index++) {
		        	try {
						Node fileNode = fileIdNodes.item(index);
						String id = XmlUtil.getAttributeFromNode(fileNode, "id");
						String type = XmlUtil.getAttributeFromNode(fileNode, "type");
						if (!StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(id)) {
							deleteItem(type, id);			
						}
					} catch (Exception e) {
						LOG.error("Ignoring error for orphand file removal: " + e.getMessage());						
					}
				}
	        }
		}  finally {
            LOG.debug("removeOrphandFile end");
            Tasklogger.endFunction(functionName);
        }
	}

    /**
     * Sends an AML statement with the default ApplyAML SOAP action.
     */
    public Document callAML(String statement) throws Exception {
        return callAML(statement, "ApplyAML");
    }

    /**
     * Posts one AML request and returns the parsed reply. The AML is wrapped in a SOAP body
     * element named after soapAction, e.g. ApplyAML. The request carries the token when one is
     * held, or user, hashed password and database headers otherwise. The HTTP status code is not
     * inspected; callers read errors from the parsed document with checkResult. Network and parse
     * exceptions are thrown unchanged.
     */
    public Document callAML(String aml, String soapAction) throws Exception 
    {
    	final String fName = "ArasSession.callAML";
    	Tasklogger.startFunction(fName);
    	LOG.debug( "callAML start" );
    	try
        {
    	    // In token mode the token is refreshed before each request, which may include
    	    // discovery and a token request.
    	    if (bUseAccessToken)
    	    {
    	        updateToken();
			}
			LOG.debug("callAML request: {}", aml);
    		// The AML text is inserted verbatim, so callers must escape the values they put into
    		// it.
    		byte[] payload = ("<SOAP-ENV:Envelope xmlns:SOAP-ENV='http://schemas.xmlsoap.org/soap/envelope/'><SOAP-ENV:Body><"+soapAction+" xmlns:m='http://www.aras-corp.com/'>"+aml+"</"+soapAction+"></SOAP-ENV:Body></SOAP-ENV:Envelope>").getBytes(Charset.forName("UTF-8"));
    		
    		HttpPost httpPost = new HttpPost(innovatorServer);
    		httpPost.setHeader("Content-Type", "text/xml; charset=UTF-8" );
    		if(!StringUtil.isNullOrEmpty(locale)) {
    			httpPost.setHeader("Accept-Language", locale);
    		}
    		// Time zone of this JVM in the server's naming, computed in init.
    		httpPost.setHeader("TIMEZONE_NAME", localTimeZoneMs);
    		httpPost.setHeader("SOAPAction", soapAction);
    		// The choice depends on whether a token is held, so a session in token mode whose
    		// token request returned no access_token still authenticates with the password
    		// headers.
    		if(!StringUtil.isNullOrEmpty(accessToken)) {
    		    httpPost.setHeader("Authorization", tokenType + " " +accessToken);
            } else {
                httpPost.setHeader("AUTHUSER", username);
                httpPost.setHeader("AUTHPASSWORD", hashString(password));
                httpPost.setHeader("DATABASE", database);
            }
            httpPost.setEntity(new ByteArrayEntity(payload));
            String response;
            StringBuilder responseBuilder = new StringBuilder();
            try ( CloseableHttpResponse httpclientResponse = closeableHttpClient.execute(httpPost) )
            {    		    
        		// Decoded with the JVM default charset; the lines are joined without separators
        		// before the reply is parsed.
        		try ( BufferedReader bf = new BufferedReader( new InputStreamReader( httpclientResponse.getEntity().getContent() ) ) ) 
        		{
        			String line;
        			while((line=bf.readLine())!=null) {
                        responseBuilder.append(line);
        			}		
        		}
            }
            response = responseBuilder.toString();
    		LOG.debug("callAML response: {}", response);
    		return XmlUtil.readXmlDocument(response);
        }
        finally
        {
        	LOG.debug( "callAML end" );
        	Tasklogger.endFunction(fName);
        }
    }

    /**
     * Ends the session through logout, so a try-with-resources block logs out when it exits.
     */
    @Override
    public void close() throws Exception {
    	final String fName = "ArasSession.close";
    	Tasklogger.startFunction(fName);
		try {
			logout();
		} finally {
			Tasklogger.endFunction(fName);
		}
    }

	/**
	 * Convenience form with one like condition per index, as many as the longer of the two lists,
	 * e.g. two properties and two values give [like, like].
	 */
	public ArasVersionable[] queryVersionableItem(List<String> properties, List<String> values, String versionableType, List<String> returnMessages, int maxRecords) throws PdmException  
    {
		List<String> conditions = new ArrayList<String>();
		for (int i=0; i<Math.max(properties.size(), values.size()); i++)
		{
			conditions.add("like");
		}
		return queryVersionableItem(properties, values, conditions, versionableType, returnMessages, maxRecords);
	}
	
	/**
	 * Same query with multi-value splitting switched off.
	 */
	public ArasVersionable[] queryVersionableItem(List<String> properties, List<String> values, List<String> conditions, String versionableType, List<String> returnMessages, int maxRecords) throws PdmException
	{
		return queryVersionableItem(properties, values, conditions, versionableType, returnMessages, maxRecords, false);
	}

	/**
	 * Queries versionable items by criteria: the i-th property, value and condition form one
	 * criterion. Empty values are skipped and an empty condition means like. With
	 * treatUnequalAsDisjunction, a value containing | becomes an or of alternatives, e.g.
	 * item_number 'A|B' gives <or><item_number condition='like'>A</item_number><item_number
	 * condition='like'>B</item_number></or>. Unless a non-empty generation criterion is given,
	 * only generations above 0 that are current or released come back. Every result is wrapped as
	 * ArasVersionable.
	 */
	public ArasVersionable[] queryVersionableItem(List<String> properties, List<String> values, List<String> conditions,
			String versionableType, List<String> returnMessages, int maxRecords, boolean treatUnequalAsDisjunction) throws PdmException {
    	final String fName = "ArasSession.queryVersionableItem";
    	Tasklogger.startFunction(fName);
    	LOG.debug( "queryVersionableItem start" );
    	try 
    	{
    		boolean generationQuery = false;
    		StringBuilder aml = new StringBuilder();

			String select = ",keyed_name,description,created_on,modified_on,state";
			if(versionableTypes.contains(versionableType)) {
				select += ",generation,config_id,item_number,major_rev,name";
			}
			if (propertyLoadMap.containsKey(versionableType))
			{
				select += propertyLoadMap.get(versionableType);
			}
			if (versionableType.equals("CAD"))
			{
				select += ",native_file,viewable_file,view_file,thumbnail";
			}
			if (versionableType.equals("Document"))
			{
				select += ",thumbnail";
			}
			aml.append("<AML>");
    		// maxRecords is inserted as given, and the callers in this class pass -1. Property
    		// names further down become tag names without escaping.
    		aml.append("<Item type='" + escapeXml(versionableType) + "' action='get' select='id" + escapeXml(select) + "' maxRecords='" + maxRecords + "'>");
    		for (int i = 0; i < properties.size(); i++)
    		{
    			String property = properties.get(i);
    			// values and conditions are indexed by property position, so both must be at least
    			// as long as properties; a shorter list throws, which is wrapped as ArasException.
    			String value = values.get(i);
    			
    			String condition = conditions.get(i);
    			if (StringUtil.isNullOrEmpty(condition))
    			{
    				condition = "like";
    			}
    			if (!StringUtil.isNullOrEmpty(value))
    			{
    				if (treatUnequalAsDisjunction && value.contains("|"))
    				{
    					LOG.debug("handling "+property+" with value "+value+" as multivalue");
    					String[] vids = value.split("\\|");
    					aml.append("<or>");
    					for (String vid : vids)
    					{
    						aml.append("<"+property+" condition='"+escapeXml(condition)+"'>"+escapeXml(vid)+"</"+property+">");
    					}
    					aml.append("</or>");
    				}
    				else
    				{
    					aml.append("<"+property+" condition='"+escapeXml(condition)+"'>"+escapeXml(value)+"</"+property+">");
    				}
    				// Any non-empty generation criterion, even '*', switches off the default
    				// current or released filter below.
    				if (property.equals("generation"))
    				{
    					generationQuery = true;
    				}
    			}
    		}
    		// Default filter: generation greater than 0 and either current or released.
    		if (!generationQuery)
    		{
    			aml.append("<generation condition='gt'>0</generation>");
        		aml.append("<or>");
        		aml.append("<is_current>1</is_current>");
        		aml.append("<is_released>1</is_released>");
        		aml.append("</or>");
    		}
    		aml.append("</Item>");
    		aml.append("</AML>");
    		Document result = callAML(aml.toString());
    		String message = checkResult(result, "query versionable item" );
    		// A fault with code 0 is passed back as a message, so returnMessages must then be a
    		// modifiable list.
    		if( message != null ) {
    			returnMessages.add(message);
    		}
    		NodeList nodes = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
    		if(nodes != null && nodes.getLength() > 0) {
    			List<ArasVersionable> versionables = new ArrayList<ArasVersionable>();
    			for(int i = 0; i < nodes.getLength(); i++) {
    				versionables.add(createArasVersionable(nodes.item(i)));
    			}
    			return versionables.toArray(new ArasVersionable[versionables.size()]);
    		}
    		return new ArasVersionable[0];
    	} catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally {
    		LOG.debug( "queryVersionableItem end" );
    		Tasklogger.endFunction(fName);
    	}
    }

    /**
     * Returns a property from the item when it is already loaded. Otherwise it logs the miss to
     * the missing_properties logger and fetches the value through getAttributeValues, which stores
     * it on the item so the next call is local. A null item is reported as ArasException.
     */
    public String getAttributeValue( ArasItem item, String name ) throws PdmException {
    	final String fName = "ArasSession.getAttributeValue";
    	Tasklogger.startFunction(fName);
    	LOG.debug( "getAttributeValue start" );
    	try {
    		if( item == null ) throw new ArasException( "getAttributeValue: object is null" );
    		if (item.hasProperty(name))
    		{
    			return item.getPropertyValue(name);
    		}
    		LOG_mp.debug("detected missing properties:"+item.getType()+";"+name);
    		return getAttributeValues(item, new String[]{ name })[ 0 ];
    	} catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally {
    		LOG.debug("getAttributeValue end");
    		Tasklogger.endFunction(fName);
    	}
    }

    /**
     * Fetches several properties of one item in a single get and stores each value on the item
     * with addProperty. E.g. names {a, b} build select 'a,b', and each value is read from the
     * element of that name in the first result item. An empty name array returns an empty array
     * without a request.
     */
    public String[] getAttributeValues( ArasItem item, String[] names ) throws PdmException {
    	final String fName = "ArasSession.getAttributeValues";
    	Tasklogger.startFunction(fName);
    	LOG.debug("getAttributeValues start");
    	try 
    	{
    		if (names.length == 0) {
    			return new String[0];
    		}
    		
			String select = "";
			for(String name : names) {
				select += "," + name;
			}			
			// Drops the leading comma produced by the loop, e.g. ',a,b' becomes 'a,b'.
			select = select.substring(1);
    		String[] values = new String[names.length];
    		StringBuilder aml = new StringBuilder();
    		aml.append("<AML>");
    		aml.append("<Item type='" + item.getType() + "' action='get' select='" + select + "'>");
    		aml.append("<id>" + item.getUid() + "</id>");
    		aml.append("</Item>");
    		aml.append("</AML>");
    		Document result = callAML(aml.toString());
    		checkResult(result, "get");
        	for (int i = 0; i < names.length; i ++) {
        		String propertyName = names[i];
        		String propertyValue = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + propertyName, nsCtx);
        		LOG.debug("Found value [" + propertyName + "]: [" + propertyValue + "]");
        		values[i] = propertyValue;
        		// Caching the fetched value makes later getAttributeValue calls for the same name
        		// local.
        		item.addProperty(propertyName, propertyValue);
        	}
        	return values;
    	} catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally	{
    		LOG.debug("getAttributeValues end");
    		Tasklogger.endFunction(fName);
    	}
    }
    
   	/**
   	 * Reads an XML attribute of a property element rather than its text. E.g. attribute file_type
   	 * with name keyed_name reads the keyed_name attribute of the file_type element of the first
   	 * result item.
   	 */
   	public String getAttributeFromAttribute(ArasItem item, String attribute, String name) throws PdmException {
       	final String fName = "ArasSession.getAttributeFromAttribute";
       	Tasklogger.startFunction(fName);
       	LOG.debug("getAttributeValue start");
       	try {
       		StringBuilder aml = new StringBuilder();
       		aml.append("<AML>");
       		aml.append("<Item type='" + item.getType() + "' action='get' select='" + attribute + "'>");
       		aml.append("<id>" + item.getUid() + "</id>");
       		aml.append("</Item>");
       		aml.append("</AML>");
       		Document result = callAML(aml.toString());
       		checkResult(result, "get");
       		// Type, id and attribute names are inserted without escaping; a missing element or
       		// attribute gives whatever XmlUtil.getString returns for no match.
       		String value = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + attribute  + "/@" +name, nsCtx);
       		LOG.debug("Found value [" + value + "]");
       		return value;
       	} catch( PdmException e ) {
       		throw e;
       	} catch(Exception e) {
       		throw new ArasException(e);
       	} finally	{
       		LOG.debug("getAttributeValue end");
       		Tasklogger.endFunction(fName);
       	}
       }

    /**
     * Returns the label of the Property with this name on the item's type, found through the type
     * id as source_id; an empty or missing label falls back to the property name itself.
     */
    public String getAttributeNameDisplay(ArasItem item, String name) throws PdmException 
    {
    	final String fName = "ArasSession.getAttributeNameDisplay";
    	Tasklogger.startFunction(fName);
    	LOG.debug("getAttributeNameDisplay start");
    	try {
    		String typeId = item.getTypeId();
    		StringBuilder aml = new StringBuilder();
    		aml.append("<AML>");
    		aml.append("<Item type='Property' action='get' select='label'>");
    		aml.append("<name>"+escapeXml(name)+"</name>");
    		aml.append("<source_id>"+escapeXml(typeId)+"</source_id>");
    		aml.append("</Item>");
    		aml.append("</AML>");
    		Document result = callAML(aml.toString());
    		checkResult(result, "get");
    		String label = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/label", nsCtx);
    		LOG.debug("Found label [" + label + "]");
    		if (!StringUtil.isNullOrEmpty(label))
    		{
    			return label;
    		}
    		return name;
    	}
    	catch( PdmException e ) {
    		throw e;
    	} catch(Exception e) {
    		throw new ArasException(e);
    	} finally {
    		LOG.debug("getAttributeNameDisplay end");
    		Tasklogger.endFunction(fName);
    	}
    }

	/**
	 * Expands one level of a BOM or CAD structure into a map from instance to child item. The
	 * argument may be a Part or CAD item, whose structure relations are fetched through it, or a
	 * Part BOM or CAD Structure relation fetched directly; any other type throws. For each
	 * relation with exactly one related item, every instance below it is mapped to that item. For
	 * Part BOM with the HandlePartBomWOBomInstance setting on, missing instances up to the
	 * quantity are filled with FakeBomInstance entries.
	 */
	public Map<IPdmModelObject, IPdmModelObject> getChildren(ArasItem parent) throws PdmException {
		// The word "parent" is ambiguous here. Either
		// - the parent of the versionable objects returned or
		// - the parent for the structure.

		final String fName = "ArasSession.getChildren";
		Tasklogger.startFunction(fName);
		LOG.debug("getChildren start");
		
		try {
			// Type derivation, traced: Part and Part BOM give BOM Instance, Part and Part BOM; CAD
			// and CAD Structure give CAD Instance, CAD and CAD Structure. So structureType holds
			// the instance type, childType the item type and parentType the structure relation
			// type.
			String structureType = getInstanceTypeFromStructureOrItem(parent.getType());
			String childType = getItemTypeFromStructureOrInstance(structureType);
			String parentType = getStructureTypeFromItemOrInstance(childType);
			// Name and matrix properties of the instance type, chosen by
			// getNameAttributeNameForInstance and getTrafoAttributeNameForInstance.
			String qtyName = getNameAttributeNameForInstance(structureType);
			String trafoName = getTrafoAttributeNameForInstance(structureType);
			
			StringBuilder aml = new StringBuilder();

			boolean useParent = false, useStructure = false;
			
			// An item of the child type means the relations below it are wanted; a relation of the
			// structure type means that relation's own instances are wanted.
			if (parent.getType().equals(childType))
			{
				// we got a parent
				useParent = true;
			}
			else if (!useParent && parent.getType().equals(parentType))
			{
				// we got a structure instance
				useStructure = true;
			}
			else
			{
				throw new PdmException("Given parameter is neither parent or structure.");
			}
			String childProps = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state" + getAdditionalProps(childType);
			String structureProps = ",keyed_name,sort_order,"+qtyName+",modified_on,"+trafoName+getAdditionalProps(structureType);
			String parentProps = getAdditionalProps(parentType);
			
			aml.append("<AML>");
			if (useParent)
			{
				// For an item, the query starts at the item and nests the relation query inside
				// its Relationships.
				aml.append("<Item type='" + childType + "' action='get' select='id" + "'>");
				aml.append("<id>" + parent.getUid() + "</id>");
				aml.append("<Relationships>");
			}
			// related_id(...) pulls the related item's properties into the same reply, so the
			// child can be wrapped without another request.
			aml.append("<Item type='" + parentType + "' action='get' select='id,keyed_name,sort_order,related_id,quantity"+parentProps+"(id" + childProps + ")" + "'>");
			if (useStructure)
			{
				aml.append("<id>" + parent.getUid() + "</id>");
			}
			aml.append("<Relationships>");
			// Instances under each relation come back in the same request, with name, sort order
			// and matrix properties.
			aml.append("<Item type='" + structureType + "' action='get' select='id" + structureProps + "'>");
			aml.append("</Item>");
			aml.append("</Relationships>");
			aml.append("</Item>");
			if (useParent)
			{
				aml.append("</Relationships>");
				aml.append("</Item>");
			}
			aml.append("</AML>");
			
			Document result = callAML(aml.toString());
			checkResult(result, "get");
    		Map<IPdmModelObject, IPdmModelObject> children = new HashMap<IPdmModelObject, IPdmModelObject>();
    		
    		NodeList relationships = null;
    		if (useParent)
    		{
    			// The node list to walk depends on where the relations sit in the reply: nested
    			// under the item, or at the top for a relation queried directly.
    			relationships = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
    		}
    		else if (useStructure)
    		{
    			relationships = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
    		}
    		if (relationships != null && relationships.getLength()>0)
    		{
    			ArasItem source = createArasNonVersionable(relationships.item(0));
    			int nrRelationships = relationships.getLength();
	    		for (int i=0; i<nrRelationships; i++)
	    		{
	    			// Relations without exactly one related item are logged and skipped.
	    			NodeList relatedItems = XmlUtil.getNodeList(relationships.item(i), "related_id/Item", nsCtx);
	    			if (relatedItems != null && relatedItems.getLength() == 1)
	    			{
	    				ArasVersionable relatedVersionable = createArasVersionable(relatedItems.item(0));
	    				int relCount=0;
	    				List<String> knownQuantities = new ArrayList<String>();
	    				List<String> knownSortOrders = new ArrayList<String>();
	    				// Instance nodes under this relation; their names and sort orders are
	    				// collected so that fabricated instances avoid them.
	    				NodeList children2 = XmlUtil.getNodeList(relationships.item(i), "Relationships/Item", nsCtx);
	    				int nrChildren = children2.getLength();
	    				if (children2 != null && nrChildren> 0)
	    				{
	    					for (int j=0; j<nrChildren; j++)
	    					{
	    						ArasItem quantityItem = createArasNonVersionable(children2.item(j));
	    						knownQuantities.add(quantityItem.getPropertyValue(qtyName));
	    						knownSortOrders.add(quantityItem.getPropertyValue("sort_order"));
	    						// Each instance becomes a key, so several instances of the same
	    						// child give several entries with the same value.
	    						children.put(quantityItem, relatedVersionable);
	    						relCount++;
	    					}
	    				}
	    				// Fabricated instances are considered only for Part BOM relations.
	    				if (parentType.equals("Part BOM"))
	    				{
	    					int quantity;
	    					try
	    					{
	    						quantity = Integer.valueOf(source.getPropertyValue("quantity"));
	    					}
	    					catch (Exception _ex)
	    					{
	    						quantity = 1; // set it to one as we will need to create a fake instance
	    						LOG.warn("Quantity not found. Quantity set to 1.");
	    					}
	    					// Fills up only while fewer instances than the quantity were found,
	    					// and only with the HandlePartBomWOBomInstance setting on.
	    					if (relCount < quantity && Settings.general().getAras()!=null && Settings.general().getAras().isHandlePartBomWOBomInstance())
	    					{
	    						String preferredName = relatedVersionable.getPropertyValue("item_number");
	    						int cnt=1;
	    						while (relCount < quantity)
	    						{
	    							// Fabricated names are item_number.N with the first free N.
	    							// E.g. item number P1 with one real instance named P1.1 and
	    							// quantity 3 gives P1.2 and then P1.3.
	    							while (knownQuantities.contains(preferredName+"."+cnt))
	    							{
	    								cnt++;
    								}
	    							// Random id of 32 uppercase hexadecimal characters.
	    							String fakeUid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	    							String fakeLabel = "fakeInstance";
	    							String fakeQty = preferredName+"."+cnt;
	    							
	    							// Sort order starts at 1700 and moves up past values already
	    							// in use, e.g. 1700 taken gives 1701.
	    							int nr = 1700;
	    							while (knownSortOrders.contains(Integer.valueOf(nr).toString()))
	    							{
	    								nr++;
    								}
	    							
	    							DateUtil df = new DateUtil();
	    							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en", "US"));
	    							String date = df.getDateString(Calendar.getInstance(), format);
	    							Map<String, String> fakeProps = new HashMap<String, String>();
	    							fakeProps.put("modified_on", date);
	    							fakeProps.put("keyed_name", fakeUid);
	    							fakeProps.put(qtyName, preferredName+"."+cnt);
	    							fakeProps.put("source_id", relatedVersionable.getUid());
	    							// The 16 values form a 4x4 identity matrix.
	    							fakeProps.put(trafoName,"1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1");
	    							fakeProps.put("sort_order", Integer.valueOf(nr).toString());
	    							
	    							// The fabricated instance exists only in the returned map;
	    							// nothing is written to the server for it.
	    							ArasItem fakeChild = new FakeBomInstance(fakeUid, fakeQty, structureType, fakeLabel, fakeProps );
	    							relCount++;
	    							knownQuantities.add(fakeChild.getPropertyValue(qtyName));
	    							knownSortOrders.add(fakeChild.getPropertyValue("sort_order"));
	    							children.put(fakeChild, relatedVersionable);
    							}
	    					}
						}
	    			}
	    			else
	    			{
	    				LOG.error("related_id/Item not found");
	    			}
	    		}
    		}
    		return children;
		} catch( PdmException e ) {
			throw e;
		} catch(Exception e) {
			throw new ArasException(e);
		} finally	{
			LOG.debug("getChildren end");
			Tasklogger.endFunction(fName);
		}
	}

    /**
     * Reads the shared count under its lock so a value updated by another thread is seen.
     */
    public static int getSessionInUseCount() {
    	synchronized (inUseCounterSync) {
    		return inUseCounter;
		}
    }

    public static int getMaxInUseCount() {
    	synchronized (inUseCounterSync) {
    		return maxinUse;
		}
    }

	/**
	 * Uploads a file and attaches it in one multipart request to the vault. The XMLDATA part
	 * updates the item. The new File goes into a file property when relationshipType is a document
	 * file attribute, or into a new relationship of that type under CAD (attached_file) or
	 * Document (related_id); other item types throw. On success the cached item gets the File id
	 * in the property case, and the file name is remembered for orphan cleanup.
	 */
	public void uploadFileToVaultForDoc(ArasItem arasItem, String relationshipType, File file) throws PdmException {
		String funcId = "ArasSession.uploadFileToVaultForDoc";
		Tasklogger.startFunction(funcId);
		LOG.debug("uploadFileToVaultForDoc start");
		
		try {
			if (bUseAccessToken) {
				updateToken();
			}
			// The file must exist and be readable before anything is sent.
			if (file == null || !file.exists() || !file.canRead()) {
				throw new ArasException("File not valid: " + file);
			}
			// The File id is generated here, 32 uppercase hex characters from a random UUID; it
			// names both the File item and the binary part, which ties the uploaded content to the
			// item.
			String fileID = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			HttpPost httppost = new HttpPost(vaultServerUrl);
			String doctype = arasItem.getType();

			// Same authentication choice as callAML: the token when one is held, otherwise user,
			// hashed password and database headers.
			if (!StringUtil.isNullOrEmpty(accessToken)) {
				httppost.setHeader("Authorization", tokenType + " " + accessToken);
			} else {
				httppost.setHeader("AUTHUSER", username);
				httppost.setHeader("AUTHPASSWORD", hashString(password));
				httppost.setHeader("DATABASE", database);
			}
			httppost.setHeader("SOAPaction", "ApplyItem");
			StringBuilder strB = new StringBuilder();

			strB.append("<Item type='" + arasItem.getType() + "' id='" + arasItem.getUid() + "' action='update'>");

			// Extra update attributes are copied into the update, except the one this upload sets.
			Map<String, String> updateMap = getExtraAttributesForAction(arasItem, "update");
			if (updateMap != null && !updateMap.isEmpty()) {
				Iterator<String> propsIterator = updateMap.keySet().iterator();
				while (propsIterator.hasNext()) {
					String propName = propsIterator.next();
					if (!StringUtil.isNullOrEmpty(propName) && !propName.equalsIgnoreCase(relationshipType)) {
						strB.append("<" + propName + ">" + XmlUtil.escape(updateMap.get(propName)) + "</" + propName + ">");
					}
				}
			}

			// Opening of the nesting chosen by relationshipType and item type; the closing tags
			// below must mirror this choice exactly.
			List<String> documentFileAttributeNames = getDocumentFileAttributes();
			if (documentFileAttributeNames.contains(relationshipType)) {
				strB.append("<" + relationshipType + ">");
			} else if ("CAD".equals(doctype)) {
				// the configured relationshipType has to be addable for this itemtype
				strB.append("<Relationships>");
				strB.append("<Item type='" + relationshipType + "' action='add'>");
				strB.append("<attached_file>");
			} else if ("Document".equals(doctype)) {
				// the configured relationshipType has to be addable for this itemtype
				strB.append("<Relationships>");
				strB.append("<Item type='" + relationshipType + "' action='add'>");
				strB.append("<related_id>");
			} else {
				throw new ArasException("file upload failed unsupported doctype " + doctype);
			}

			// The new File carries a Located relationship to the configured vault, selected by
			// name.
			strB.append("<Item type='File' id='" + fileID + "' action='add'>");
			strB.append("<filename>" + XmlUtil.escape(file.getName()) + "</filename>");
			strB.append("<file_size>" + file.length() + "</file_size>");
			strB.append("<Relationships>");
			strB.append("<Item type='Located' action='add'>");
			strB.append("<related_id>");
			strB.append("<Item type='vault' action='get'>");
			strB.append("<name>" + vault + "</name>");
			strB.append("</Item>");
			strB.append("</related_id>");
			strB.append("</Item>");
			strB.append("</Relationships>");
			strB.append("</Item>");

			if (documentFileAttributeNames.contains(relationshipType)) {
				strB.append("</" + relationshipType + ">");
			} else if ("CAD".equals(doctype)) {
				strB.append("</attached_file>");
				strB.append("</Item>");
				strB.append("</Relationships>");
			} else if ("Document".equals(doctype)) {
				strB.append("</related_id>");
				strB.append("</Item>");
				strB.append("</Relationships>");
			}

			strB.append("</Item>");

			// send the item
			MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
			// The AML goes into the XMLDATA text part inside the plain envelope from getSOAPEnv;
			// the binary part is named by the File id and carries the URL-encoded file name.
			multipartEntityBuilder.addTextBody("XMLDATA",
					getSOAPEnv(strB.toString()),
					ContentType.TEXT_XML.withCharset(StandardCharsets.UTF_8));
			multipartEntityBuilder.addBinaryBody(fileID, file, ContentType.DEFAULT_BINARY.withCharset("UTF-8"),
					URLEncoder.encode(file.getName(), StandardCharsets.UTF_8));

			httppost.setEntity(multipartEntityBuilder.build());

			Tasklogger.startArasFunction(funcId + ".do");
			try (CloseableHttpResponse response = closeableHttpClient.execute(httppost)) {
				Tasklogger.endArasFunction(funcId + ".do");
				int resCode = response.getStatusLine().getStatusCode();
				// A non-200 status throws before the body is read; a 200 reply is still checked
				// for a SOAP fault.
				if (resCode != HttpStatus.SC_OK) {
					throw new ArasException("file upload failed"
							+ " with code " + resCode);
				}
				String response2 = IOUtils.toString(response.getEntity().getContent(), StandardCharsets.UTF_8);
				LOG.debug("file upload result: " + response2);
				Document resDoc = XmlUtil.readXmlDocument(response2);
				checkResult(resDoc, "file upload");
				// Only a file property changes the item itself, so only that case patches the
				// cached item.
				if (idItemMap.containsKey(arasItem.getUid())) {
					ArasItem item = idItemMap.get(arasItem.getUid());
					if (item != null && documentFileAttributeNames.contains(relationshipType)) {
						item.addProperty(relationshipType, fileID);
					}
				}
				handledFileNamesInSession.add(file.getName());
			}
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("uploadFileToVaultForDoc end");
			Tasklogger.endFunction(funcId);
		}
	}

	private void setThumbnail(ArasItem model, ArasItem thumbnailFile) throws PdmException {
		String funcId = "ArasSession.setThumbnail";
		Tasklogger.startFunction(funcId);
		LOG.debug("setThumbnail start");
		try {
			StringBuilder strB = new StringBuilder();
			strB.append("<AML>");
			strB.append("<Item type='" + model.getType() + "' id='" + model.getUid()
					+ "' action='update'>");
			Map<String, String> updateMap = getExtraAttributesForAction(model, "update");
			if (updateMap != null && !updateMap.isEmpty()) {
				Iterator<String> propsIterator = updateMap.keySet().iterator();
				while (propsIterator.hasNext()) {
					String propName = propsIterator.next();
					if (!StringUtil.isNullOrEmpty(propName) && !propName.equalsIgnoreCase("thumbnail")) {
						strB.append("<" + propName + ">" + XmlUtil.escape(updateMap.get(propName)) + "</" + propName
								+ ">");
					}
				}
			}

			strB.append("<thumbnail>vault:///?fileId=" + thumbnailFile.getUid() + "</thumbnail>");
			strB.append("</Item>");
			strB.append("</AML>");

			Document result = callAML(strB.toString());
			checkResult(result, "setThumbnail");

			if (idItemMap.containsKey(model.getUid())) {
				ArasItem item = idItemMap.get(model.getUid());
				if (item != null) {
					item.addProperty("thumbnail", "vault:///?fileId=" + thumbnailFile.getUid());
				}
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("setThumbnail end");
			Tasklogger.endFunction(funcId);
		}
	}

	private ArasItem getThumbnail(ArasItem model) throws PdmException {
		String funcId = "ArasSession.getThumbnail";
		Tasklogger.startFunction(funcId);
		LOG.debug("getThumbnail start");
		try {
			String thumbnailRef = getAttributeValue(model, "thumbnail");
			if (thumbnailRef != null && thumbnailRef.trim().length() > 0) {
				if (thumbnailRef.startsWith("vault:///?fileId=")) {
					return getModelObjectProxyForPrefType(thumbnailRef.substring("vault:///?fileId=".length()), "File");
				}
			}
			return null;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("getThumbnail end");
			Tasklogger.endFunction(funcId);
		}
	}

	/**
	 * Builds a flat expansion list: the root first with no instance, then one entry per instance
	 * found by addChildren, depth first. levels -1 means unlimited, 1 only the direct children.
	 */
	public ExpandOutput[] expandLevel(ArasItem rootRevision, int levels) throws PdmException {
		String fncId = "ArasSession.expandLevel";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandLevel start");

		try {
			List<ExpandOutput> expandOutputList = new ArrayList<>();
			ExpandOutput expandOutput = null;
			expandOutput = new ExpandOutput();
			expandOutput.parentRevision = rootRevision;
			expandOutput.parentInstanceId = rootRevision.getUid();
			expandOutput.parentInstance = null;
			expandOutput.parentInstanceThread = null;
			expandOutput.childInstanceIds = new String[0];
			expandOutputList.add(expandOutput);
			// Recursion starts at level 0 with the root as parent revision.
			addChildren(rootRevision, 0, levels, expandOutputList);
			return expandOutputList.toArray(new ExpandOutput[0]);
		} finally {
			LOG.debug("expandLevel end");
			Tasklogger.endFunction(fncId);
		}
	}

	/**
	 * For each instance and child found under rootRevision, appends the instance id to the
	 * childInstanceIds of every list entry whose revision equals rootRevision. It then adds an
	 * entry for the child and recurses one level deeper. Recursion stops when currentLevel reaches
	 * levels; e.g. with levels 1 the root is expanded at level 0 and the calls at level 1 do
	 * nothing.
	 */
	private void addChildren(ArasItem rootRevision, int currentLevel, int levels, List<ExpandOutput> expandOutputList)
			throws PdmException {
		String fncId = "ArasSession.addChildren";
		Tasklogger.startFunction(fncId);

		try {
			// -1 disables the depth limit.
			if (levels == -1 || currentLevel < levels) {
				ArasItem parentInstance;
				ArasItem parentInstanceTread;
				ArasItem parentRevision;
				Map<IPdmModelObject, IPdmModelObject> childrenMap = getChildren(rootRevision);
				if (childrenMap != null) {
					for (Iterator<IPdmModelObject> itModel = childrenMap.keySet().iterator(); itModel.hasNext();) {
						IPdmModelObject relShip = itModel.next();
						if (relShip instanceof ArasItem) {
							parentInstance = (ArasItem) relShip;
							parentInstanceTread = parentInstance;
							IPdmModelObject childRevision = childrenMap.get(relShip);
							if (childRevision instanceof ArasItem) {
								parentRevision = (ArasItem) childRevision;
								String[] childInstanceIds;

								for (int i = 0; i < expandOutputList.size(); i++) {
									ExpandOutput expandOutput = expandOutputList.get(i);
									// Only entries with a versionable revision are considered,
									// which includes the root entry when the root is versionable.
									if (expandOutput != null && expandOutput.parentRevision instanceof ArasVersionable) {
										ArasItem parentRev = (ArasVersionable) expandOutput.parentRevision;
										if (expandOutput != null && parentRev != null) {
											if (parentRev.equals(rootRevision)) {
												childInstanceIds = expandOutput.childInstanceIds;
												if (childInstanceIds == null) {
													childInstanceIds = new String[0];
												}
												// The array grows by one per instance, copying the
												// old ids first, e.g. {a} plus b gives {a, b}.
												expandOutput.childInstanceIds = new String[expandOutput.childInstanceIds.length
														+ 1];
												int ichild = 0;
												for (String childId : childInstanceIds) {
													expandOutput.childInstanceIds[ichild++] = childId;
												}
												expandOutput.childInstanceIds[ichild] = parentInstance.getUid();
											}
										}
									}
								}

								ExpandOutput expandOutput = new ExpandOutput();
								expandOutput.parentRevision = parentRevision;
								expandOutput.parentInstanceId = parentInstance.getUid();
								expandOutput.parentInstance = parentInstance;
								expandOutput.parentInstanceThread = parentInstanceTread;
								expandOutput.childInstanceIds = new String[0];
								expandOutputList.add(expandOutput);
								// Depth first: the child's subtree is added before the next
								// sibling.
								addChildren(parentRevision, currentLevel + 1, levels, expandOutputList);
							}
						}
					}
				}
			}
		} finally {
			LOG.debug("expandLevel end");
			Tasklogger.endFunction(fncId);
		}
	}

	/**
	 * Concatenates expandRelation for each relationship type in the given order; null or empty
	 * types throw, and resultTypes filters every call.
	 */
	public ArasItem[] expandRelations(ArasItem root, String[] relTypes, String[] resultTypes) throws PdmException {
		String fncId = "ArasSession.expandRelations";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandRelations start");

		try {
			if (relTypes == null || relTypes.length == 0) {
				throw new ArasException("cannot expand relation without type");
			}
			List<ArasItem> relObjects = new ArrayList<>();
			for (String relType : relTypes) {
				ArasItem[] singleRelObjects = expandRelation(root, relType, resultTypes);
				if (singleRelObjects != null && singleRelObjects.length > 0) {
					for (ArasItem relObject : singleRelObjects) {
						relObjects.add(relObject);
					}
				}
			}
			return relObjects.toArray(new ArasItem[relObjects.size()]);
		} finally {
			LOG.debug("expandRelations end");
			Tasklogger.endFunction(fncId);
		}
	}

	/**
	 * Returns the related items of one relationship type below root. The select list for related
	 * items grows with the requested result types. When none are given, it grows with the related
	 * type that getRelatedTypeForRelationType asks the server for. Relationship nodes are cached
	 * too. With resultTypes only related items of those types are returned, e.g. {CAD} for Part
	 * CAD keeps the CAD items.
	 */
	public ArasItem[] expandRelation(ArasItem root, String relType, String[] resultTypes) throws PdmException {
		String fncId = "ArasSession.expandRelation";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandRelation start");
		try {
			LOG.debug("expanding " + root + "[" + relType + "]");
			StringBuilder strBXML = new StringBuilder();
			String subSelect = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state";
			if (resultTypes != null && resultTypes.length > 0) {
				for (String toExpType : resultTypes) {
					if (!StringUtil.isNullOrEmpty(toExpType)) {
						if (toExpType.equals("CAD")) {
							subSelect += ",native_file,viewable_file,view_file,thumbnail, classification";
						}
						if (toExpType.equals("Document")) {
							subSelect += ",thumbnail";
						}
						if (propertyLoadMap.containsKey(toExpType)) {
							subSelect += propertyLoadMap.get(toExpType);
						}
					}
				}
			} else {
				// Costs an extra RelationshipType request when no result types are given.
				String relatedId = getRelatedTypeForRelationType(relType);
				if (!StringUtil.isNullOrEmpty(relatedId)) {
					if (relatedId.equals("CAD")) {
						subSelect += ",native_file,viewable_file,view_file,thumbnail";
					}
					if (relatedId.equals("Document")) {
						subSelect += ",thumbnail";
					}
					if (propertyLoadMap.containsKey(relatedId)) {
						subSelect += propertyLoadMap.get(relatedId);
					}
				}
			}

			strBXML.append("<AML>");
			strBXML.append("<Item type='" + root.getType() + "' action='get' select='id'>");
			strBXML.append("<id>" + root.getUid() + "</id>");
			strBXML.append("<Relationships>");
			strBXML.append("<Item type='" + relType + "' action='get' select='id,keyed_name,related_id(id" + subSelect + ")'/>");
			strBXML.append("</Relationships>");
			strBXML.append("</Item>");
			strBXML.append("</AML>");

			Document result = callAML(strBXML.toString());
			checkResult(result, "get");
			List<ArasItem> relationObjectList = new ArrayList<ArasItem>();
			NodeList itemNodes;
			itemNodes = XmlUtil.getNodeList(result,
					"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
			if (itemNodes != null && itemNodes.getLength() > 0) {
				int max = itemNodes.getLength();

				outer: for (int j = 0; j < max; j++) {
					// create Top-Model Object
					String itemType = XmlUtil.getAttributeFromNode(itemNodes.item(j), "type");
					// The relationship itself is wrapped so it lands in the cache; its wrapper is
					// not returned.
					if (versionableTypes.contains(itemType)) {
						createArasVersionable(itemNodes.item(j));
					} else {
						createArasNonVersionable(itemNodes.item(j));
					}
					NodeList relatedIdNodes = XmlUtil.getNodeList(itemNodes.item(j), "related_id/Item", nsCtx);
					if (relatedIdNodes != null && relatedIdNodes.getLength() == 1) {
						itemType = XmlUtil.getAttributeFromNode(relatedIdNodes.item(0), "type");
						ArasItem relatedObject;
						if (versionableTypes.contains(itemType)) {
							relatedObject = createArasVersionable(relatedIdNodes.item(0));
						} else {
							relatedObject = createArasNonVersionable(relatedIdNodes.item(0));
						}
						if (resultTypes != null && resultTypes.length != 0) {
							for (String resultType : resultTypes) {
								if (resultType != null && resultType.equals(relatedObject.getType())) {
									relationObjectList.add(relatedObject);
									// Jumping to the next relationship adds a related item at most
									// once, even if resultTypes lists its type twice.
									continue outer;
								}
							}
						} else {
							relationObjectList.add(relatedObject);
						}
					} else {
						LOG.error("related_id/Item not found");
					}
				}
			}
			return relationObjectList.toArray(new ArasItem[relationObjectList.size()]);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("expandRelation end");
			Tasklogger.endFunction(fncId);
		}
	}

	/**
	 * Asks the server for the related item type of a RelationshipType by name, reading the name
	 * attribute of related_id, and records it in relatedIdMap. Returns null when the name is empty
	 * or when not exactly one value comes back; the name is inserted without escaping.
	 */
	private String getRelatedTypeForRelationType(String relationType) throws PdmException {
		String fncId = "ArasSession.getRelatedTypeForRelationType";
		Tasklogger.startFunction(fncId);

		try {
			if (StringUtil.isNullOrEmpty(relationType)) {
				return null;
			}

			LOG.debug("getRelatedTypeForRelationType " + relationType + "]");

			StringBuilder strBXML = new StringBuilder();
			strBXML.append("<AML>");
			strBXML.append(
					"<Item action='get' type='RelationshipType' select='id,keyed_name,related_id(name)'>");
			strBXML.append("<name>" + relationType + "</name>");
			strBXML.append("</Item>");
			strBXML.append("</AML>");

			Document result = callAML(strBXML.toString());
			checkResult(result, "getRelatedTypeForRelationType");
			NodeList itemNodes;
			itemNodes = XmlUtil.getNodeList(result,
					"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/related_id/@name", nsCtx);
			if (itemNodes != null && itemNodes.getLength() == 1) {
				String relatedType = itemNodes.item(0).getNodeValue();
				relatedIdMap.put(relationType, relatedType);
				return relatedType;
			}
		} catch (PdmException e) {
			LOG.warn("getRelatedTypeForRelationType: " + e.getMessage());
			throw e;
		} catch (Exception e) {
			LOG.warn("getRelatedTypeForRelationType: " + e.getMessage());
			throw new ArasException(e);
		} finally {
			Tasklogger.endFunction(fncId);
		}
		return null;
	}

	/**
	 * Returns [relationship, File] pairs for the relationships of relType below root. The File
	 * sits under related_id for Document roots and under attached_file for all others. Related
	 * items that are not File are dropped. The pairs are collected in a HashMap, so their order
	 * does not follow the server order.
	 */
	public ArasItem[][] expandFileRelation(ArasItem root, String relType) throws PdmException {
		String fncId = "ArasSession.expandFileRelation";
		Tasklogger.startFunction(fncId);
		LOG.debug("expandFileRelation start");
		try {
			LOG.debug("expanding " + root + "[" + relType + "]");
			StringBuilder strBXML = new StringBuilder();
			String subSelect = ",modified_on,created_on,filename,file_size";
			if (propertyLoadMap.containsKey("File")) {
				subSelect += propertyLoadMap.get("File");
			}
			String column = "attached_file";
			if ("CAD".equals(root.getType())) {
				column = "attached_file";
			} else if ("Document".equals(root.getType())) {
				column = "related_id";
			}

			strBXML.append("<AML>");
			strBXML.append("<Item type='" + root.getType() + "' action='get' select='id'>");
			strBXML.append("<id>" + root.getUid() + "</id>");
			strBXML.append("<Relationships>");
			strBXML.append("<Item type='" + relType + "' action='get' select='id,keyed_name," + column
					+ "(id" + subSelect + ")'/>");
			strBXML.append("</Relationships>");
			strBXML.append("</Item>");
			strBXML.append("</AML>");

			Document result = callAML(strBXML.toString());
			checkResult(result, "getFileRel");
			// Keyed by relationship wrapper, so each relationship appears at most once.
			Map<ArasItem, ArasItem> relationObjects = new HashMap<>();
			NodeList itemNodes;
			itemNodes = XmlUtil.getNodeList(result,
					"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
			if (itemNodes != null && itemNodes.getLength() > 0) {
				int max = itemNodes.getLength();

				ArasItem ritem;

				for (int j = 0; j < max; j++) {
					Node itemNode = itemNodes.item(j);
					// create Top-Model Object
					ArasItem docOr3dObject = createArasNonVersionable(itemNode);
					NodeList relatedIdNodes = XmlUtil.getNodeList(itemNode, column + "/Item", nsCtx);
					if (relatedIdNodes != null && relatedIdNodes.getLength() == 1) {
						String itemType = XmlUtil.getAttributeFromNode(relatedIdNodes.item(0), "type");
						if (versionableTypes.contains(itemType)) {
							ritem = createArasVersionable(relatedIdNodes.item(0));
						} else {
							ritem = createArasNonVersionable(relatedIdNodes.item(0));
						}
						if ("File".equals(ritem.getType())) {
							relationObjects.put(docOr3dObject, ritem);
						}
					} else {
						LOG.error(column + "/Item not found");
					}

				}
			}
			// One row per relationship: column 0 the relationship, column 1 its File.
			ArasItem[][] relations = new ArasItem[relationObjects.size()][2];
			int i = 0;

			for (Iterator<ArasItem> iterator = relationObjects.keySet().iterator(); iterator.hasNext();) {
				ArasItem item = iterator.next();
				relations[i][0] = item;
				relations[i][1] = relationObjects.get(item);
				i++;
			}
			return relations;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("expandFileRelation end");
			Tasklogger.endFunction(fncId);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * createItem
	 * 
	 * @param iterationType {@link String}
	 * @param attributeMap  {@link Map}
	 * @return {@link ArasItem}
	 */
	public ArasItem createItem(String iterationType, Map<String, Object> attributeMap) throws PdmException {
		// Creates an item with action add and returns it wrapped as ArasVersionable regardless of
		// its type, selecting the version properties plus configured, CAD file and Document
		// thumbnail properties.
		String methodName = "ArasSession.createItem";
		Tasklogger.startFunction(methodName);
		LOG.debug("createItem start");
		try {
			LOG.debug("createItem [" + iterationType + "]");
			StringBuilder amlBuffer = new StringBuilder();
			String properties = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state";
			if (propertyLoadMap.containsKey(iterationType)) {
				properties += propertyLoadMap.get(iterationType);
			}
			if (iterationType.equals("CAD")) {
				properties += ",native_file,viewable_file,view_file,thumbnail";
			}
			if (iterationType.equals("Document")) {
				properties += ",thumbnail";
			}
			amlBuffer.append("<AML>");
			amlBuffer.append("<Item type='" + iterationType + "' action='add' select='id" + properties + "'>");
			// AML part for custom attributes. Example: <item_number>2</item_number>
			if (attributeMap != null && !attributeMap.isEmpty()) {
				for (String key : attributeMap.keySet()) {
					Object value = attributeMap.get(key);
					// String values become escaped element text, and ArasItem values an element
					// with a type attribute and the item id as text, e.g. <owned_by_id
					// type='User'>id</owned_by_id>. Values of other classes are left out, and keys
					// become tag names without escaping.
					if (value instanceof String) {
						amlBuffer.append("<" + key + ">" + XmlUtil.escape((String) value) + "</" + key + ">");
					} else if (value instanceof ArasItem) {
						ArasItem item = (ArasItem) attributeMap.get(key);
						amlBuffer.append("<" + key + " type='" + item.type + "'>" + XmlUtil.escape(item.id) + "</" + key + ">");
					}
				}
			}
			amlBuffer.append("</Item>");
			amlBuffer.append("</AML>");
			Document result = callAML(amlBuffer.toString());
			checkResult(result, "get");
			NodeList nodeList = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
			if (nodeList != null && nodeList.getLength() > 0) {
				Node itemNode = nodeList.item(0);
				// Wrapped as versionable whatever iterationType is; a reply without an Item
				// throws.
				return createArasVersionable(itemNode);
			}
			throw new ArasException("failed to createItem [" + iterationType + "]");
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("createItem end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 *
	 * @param item     {@link ArasItem}
	 * @param revision {@link String}
	 * @return {@link ArasItem}
	 */
	public ArasItem reviseItem(ArasItem item, String revision) throws PdmException {
		// Creates a new version with action version and the requested major_rev, adding extra
		// version attributes except major_rev. If the returned version's major_rev differs, a
		// follow-up update sets it; e.g. asking for B and receiving A triggers an update of
		// major_rev to B. A reply without an Item throws.
		String methodName = "ArasSession.reviseItem";
		Tasklogger.startFunction(methodName);
		LOG.debug("reviseItem start");
		try {
			LOG.debug("reviseItem [" + item + "][" + revision + "]");
			String iterationType = item.getType();
			StringBuilder amlBuffer = new StringBuilder();
			String properties = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state";
			
			if (propertyLoadMap.containsKey(iterationType)) {
				properties += propertyLoadMap.get(iterationType);
			}
			if (iterationType.equals("CAD")) {
				properties += ",native_file,viewable_file,view_file,thumbnail";
			}
			if (iterationType.equals("Document")) {
				properties += ",thumbnail";
			}
			amlBuffer.append("<AML>");
			amlBuffer.append("<Item type='" + iterationType + "' id='" + item.getUid() + "' action='version' select='id" + properties + "'>");
			amlBuffer.append("<major_rev>" + XmlUtil.escape(revision) + "</major_rev>");
			// get extra attributes for this action
			Map<String, String> attributeMap = getExtraAttributesForAction(item, "version");
			if ((attributeMap != null) && (!attributeMap.isEmpty())) {
				for (String key : attributeMap.keySet()) {
					// major_rev is already set above and would otherwise appear twice.
					if (!"major_rev".equalsIgnoreCase(key))
						amlBuffer.append("<" + key + ">" + XmlUtil.escape(attributeMap.get(key)) + "</" + key + ">");
				}
			}
			amlBuffer.append("</Item>");
			amlBuffer.append("</AML>");
			Document result = callAML(amlBuffer.toString());
			checkResult(result, "version");
			NodeList nodeList = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
			if (nodeList != null && nodeList.getLength() > 0) {
				Node itemNode = nodeList.item(0);
				ArasVersionable versionable = createArasVersionable(itemNode);
				String orgMajorRev = versionable.getMajorRev();
				LOG.debug("reviseItem check correct revision ["+orgMajorRev+"]["+revision+"]");
				if (orgMajorRev != null && !orgMajorRev.equals(revision)) {
					LOG.debug("reviseItem set correct revision ["+revision+"]");
					setAttributeValues(versionable, new String[] { "major_rev" }, new String[] { revision });
				}
				return versionable;
			}
			throw new ArasException("failed to reviseItem [" + item + "][" + revision + "]");
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("reviseItem end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * download
	 * 
	 * @param fileItem      {@link ArasItem}
	 * @param exportDir     {@link File}
	 * @param downloadName  {@link String}
	 * @return {@link File}
	 */
	private File download(ArasItem fileItem, File exportDir, String downloadName) throws ArasException {
		// Downloads one vault file into exportDir under downloadName with a GET to the vault URL.
		// The target must resolve inside exportDir. Non-200 replies and all exceptions are thrown
		// as ArasException.
		String methodName = "ArasSession.download";
		Tasklogger.startFunction(methodName);
		LOG.debug("download start");
		try {
			// get fresh token
			if(bUseAccessToken)
				updateToken();

			String fileObid = fileItem.getUid();
			// Query string with dbName, fileID and fileName, each URL-encoded as UTF-8.
			String urlString = vaultServerUrl + "?dbName=" + URLEncoder.encode(database, StandardCharsets.UTF_8) + "&fileID=" + URLEncoder.encode(fileObid, StandardCharsets.UTF_8) + "&fileName=" + URLEncoder.encode(downloadName, StandardCharsets.UTF_8);
			LOG.debug("urlString [{}]", urlString);
			
			HttpGet httpGet = new HttpGet(urlString);
			try {
				//  send token... otherwise login-parms
				if(!StringUtil.isNullOrEmpty(accessToken)){
					httpGet.setHeader("Authorization", tokenType + " " + accessToken);
				}else {
					// Without a token only user and hashed password go into headers; the database
					// travels in the query string.
					httpGet.addHeader("AUTHUSER", this.username);
					httpGet.addHeader("AUTHPASSWORD", hashString(this.password));
				}

				// send the HTTP Request
				Tasklogger.startArasFunction("ArasSession.download.do");
				try (CloseableHttpResponse httpResponse = closeableHttpClient.execute(httpGet)) {
					Tasklogger.endArasFunction("ArasSession.download.do");
					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == HttpStatus.SC_OK) {
						HttpEntity entity = httpResponse.getEntity();
						InputStream inputStream = entity.getContent();

						File newFile = new File(exportDir, downloadName);
						// Canonical paths are compared, so a name such as ../x that resolves
						// outside the export directory is rejected before any file is written.
						if (!newFile.getCanonicalFile().toPath().startsWith(exportDir.getCanonicalFile().toPath())) {
							throw new ArasException("invalid download file name: " + downloadName);
						}
						// download the file
						try (FileOutputStream outputStream = new FileOutputStream(newFile)) {
							IOUtils.copy(inputStream, outputStream);
						}
						// Consuming the entity finishes reading the response before the connection
						// is handed back.
						EntityUtils.consume(entity);
						return newFile;
					} else {
						throw new ArasException("failed to download aras file: " + fileItem);
					}
				}
			} finally {
				// Releases the connection whether the download succeeded or not.
				httpGet.releaseConnection();
			}
		} catch (Exception e) {
			// Every exception, including an ArasException thrown above, is wrapped again.
			throw new ArasException(e);
		} finally {
			LOG.debug("download end");
			Tasklogger.endFunction(methodName);
		}
	}

	/**
	 * Hex digest of a password with the admin-configured algorithm: MD_5 uses MD5 and SHA_256 uses
	 * SHA-256, and any other enum value throws IncompatibleClassChangeError.
	 */
	private static String hashString(String toHash) throws ArasException {
		AlgorithmForHash algorithm = Settings.admin().getAras().getServer().getAlgorithmForHash();

		switch (algorithm) {
		case MD_5:
			return calcMD5(toHash);
		case SHA_256:
			return calcSHA256(toHash);
		default:
			throw new IncompatibleClassChangeError();
		}
	}

	/**
	 * MD5 of the string's bytes in the JVM default charset, as 32 lowercase hex digits.
	 */
	private static String calcMD5(String toHash) throws ArasException{
		final String MD5 = "MD5";

		try {
			// Create MessageDigest object for MD5
			StringBuffer hexString = new StringBuffer();
			MessageDigest digest = MessageDigest.getInstance(MD5);
			byte[] input = toHash.getBytes();
			digest.update(input, 0, input.length);
			byte[] hash = digest.digest();

			// Create Hex String
			for (byte b : hash) {
				// 0xFF & b makes the byte unsigned, so -1 prints as ff rather than as a negative
				// number.
				hexString.append(String.format("%02x", Integer.valueOf(0xFF & b)));
			}

			return hexString.toString();
		} catch (Exception e) {
			throw new ArasException("calcMD5: " + e.getMessage(), e);
		}
	}

	/**
	 * SHA-256 of the string's bytes in the JVM default charset, as 64 lowercase hex digits.
	 */
	private static String calcSHA256(String toHash) throws ArasException{
		final String sha256 = "SHA-256";
		try {
			StringBuffer hexString = new StringBuffer();
			MessageDigest digest = MessageDigest.getInstance(sha256);
			byte[] input = toHash.getBytes();
			digest.update(input, 0, input.length);
			byte[] hash = digest.digest();

			for (byte b : hash) {
				hexString.append(String.format("%02x", Integer.valueOf(0xFF & b)));
			}

			return hexString.toString();
		} catch (Exception e) {
			throw new ArasException("calcSHA256: " + e.getMessage(), e);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * downloadFiles
	 * 
	 * @param exportDir          {@link String}
	 * @param soType             {@link int}
	 * @param downloadInputArray {@link PdmFileDownloadInput[]}
	 * @return {@link File[]}
	 */
	public File[] downloadFiles(String exportDir, int soType, PdmFileDownloadInput[] downloadInputArray) throws PdmException {
		// Downloads files into exportDir with one result slot per input. The directory must exist
		// and be writable, and each input's uid is resolved preferring type File and downloaded
		// under its filename.
		String methodName = "ArasSession.downloadFiles";
		Tasklogger.startFunction(methodName);
		LOG.debug("downloadFiles start");
		// With export validation on, missing items and failed downloads are collected and reported
		// together at the end; without it, the first such problem is thrown at once. An empty uid
		// is collected in both modes.
		boolean validationEnabled = false;
		if ((Settings.general().getConversion().getPdmExportValidation() != null) && (Settings.general().getConversion().getPdmExportValidation().isEnabled())) {
			validationEnabled = true;
		}
		try {
			File exportDirectory = new File(exportDir);
			if (!exportDirectory.exists() || !exportDirectory.isDirectory() || !exportDirectory.canWrite()) {
				throw new ArasException("cannot use export directory: " + exportDir);
			}
			if (downloadInputArray == null || downloadInputArray.length == 0) {
				LOG.debug("no files to download");
				return new File[0];
			}
			File[] fileArray = new File[downloadInputArray.length];
			Exception[] errorArray = new Exception[downloadInputArray.length];
			int iErrors = 0;
			for (int i = 0; i < downloadInputArray.length; i++) {
				fileArray[i] = null;
				errorArray[i] = null;
				PdmFileDownloadInput downloadInput = downloadInputArray[i];
				if (StringUtil.isNullOrEmpty(downloadInput.uid())) {
					fileArray[i] = null;
					errorArray[i] = new ArasException("Found empty fileObid");
					iErrors++;
					continue;
				}
				ArasItem fileItem = getModelObjectProxyForPrefType(downloadInput.uid(), "File");
				if (fileItem == null) {
					ArasException e = new ArasException("cannot find item for: " + downloadInput.uid());
					if (validationEnabled) {
						errorArray[i] = e;
						iErrors++;
						continue;
					} else {
						throw e;
					}
				}

				try {
					fileArray[i] = download(fileItem, exportDirectory, downloadInput.filename());
					if (fileArray[i] != null) {
						LOG.debug("successfully downloaded {}", fileArray[i].getAbsolutePath());
					}
				} catch (Exception e) {
					if (validationEnabled) {
						errorArray[i] = e;
						iErrors++;
					} else {
						throw e;
					}
				}
			}
			// Any collected error fails the whole call, e.g. two errors give 'download failed with
			// 2 errors.' followed by both messages in brackets. Files already written stay on
			// disk.
			if (iErrors > 0) {
				String errorMessage = "download failed with " + iErrors + " errors.\n";
				for (Exception e : errorArray) {
					if (e != null) {
						errorMessage = errorMessage + "[" + e.getMessage() + "]\n";
					}
				}
				throw new ArasException(errorMessage);
			}
			return fileArray;
		} finally {
			LOG.debug("downloadFiles end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * uploadFile
	 * 
	 * @param modelObject       {@link ArasItem}
	 * @param attributeName     {@link String}
	 * @param uploadFile        {@link File}
	 * @return {@link ArasItem}
	 */
	public ArasItem uploadFile(ArasItem modelObject, String attributeName, File uploadFile) throws PdmException {
		// Uploads a file to the vault as a standalone File and remembers its name for orphan
		// cleanup. It then attaches the File: a thumbnail through setThumbnail, anything else
		// through addFileToDocument. The new File is returned even when no item is given.
		String methodName = "ArasSession.uploadFile";
		Tasklogger.startFunction(methodName);
		LOG.debug("uploadFile start");
		try {
			ArasItem fileReference = uploadFileToVault(uploadFile);
			handledFileNamesInSession.add(uploadFile.getName()); //remember file names handled in this session
			// Without an item, or without a File from the vault, the upload stays unattached.
			if (modelObject != null && fileReference != null) {
				if ("thumbnail".equals(attributeName)) {
					setThumbnail(modelObject, fileReference);
				} else {
					// For a relationship type, relationships whose File has the same file name are
					// deleted first, so the new relationship replaces them rather than being added
					// beside them.
					if (!getDocumentFileAttributes().contains(attributeName)) {
						removeFileReference(modelObject, attributeName, uploadFile.getName());
					}
					addFileToDocument(modelObject, attributeName, fileReference);
				}
			}
			return fileReference;
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("uploadFile end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * addFileToDocument
	 * 
	 * @param modelObject       {@link ArasItem}
	 * @param attributeName     {@link String}
	 * @param fileReference     {@link ArasItem}
	 */
	private void addFileToDocument(ArasItem modelObject, String attributeName, ArasItem fileReference) throws PdmException {
		// Attaches an existing File to an item in one update. When attributeName is a document
		// file attribute, the File goes into that property. Otherwise it becomes a new
		// relationship of type attributeName, whose file column is related_id for Document and
		// attached_file for other types. Extra update attributes are included except the one being
		// set, and the cached item is patched only in the property case.
		String methodName = "ArasSession.addFileToDocument";
		Tasklogger.startFunction(methodName);
		LOG.debug("addFileToDocument start");
		try {
			String modelObjectType = modelObject.getType();
			String viewRelship = "attached_file";
			if ("CAD".equals(modelObjectType)) {
				viewRelship = "attached_file";
			} else if ("Document".equals(modelObjectType)) {
				viewRelship = "related_id";
			}
			List<String> documentFileAttributes = getDocumentFileAttributes();
			StringBuilder amlBuffer = new StringBuilder();
			amlBuffer.append("<AML>");
			amlBuffer.append("<Item type='" + modelObject.getType() + "' id='" + modelObject.getUid() + "' action='update'>");
			// get extra attributes for this action
			Map<String, String> attributeMap = getExtraAttributesForAction(modelObject, "update");
			if ((attributeMap != null) && (!attributeMap.isEmpty())) {
				for (String key : attributeMap.keySet()) {
					// Skips empty keys and the attribute being set, compared ignoring case.
					if (StringUtil.isNullOrEmpty(key) || key.equalsIgnoreCase(attributeName)) {
						continue;
					}
					amlBuffer.append("<" + key + ">" + XmlUtil.escape(attributeMap.get(key)) + "</" + key + ">");
				}
			}
			if (documentFileAttributes.contains(attributeName)) {
				amlBuffer.append("<" + attributeName + ">");
			} else {
				amlBuffer.append("<Relationships>");
				amlBuffer.append("<Item type='" + attributeName + "' action='add'>");
				amlBuffer.append("<" + viewRelship + ">");
			}
			// The File is referenced with action get, so the existing vault file is linked and not
			// created again.
			amlBuffer.append("<Item type='" + fileReference.getType() + "' id='" + fileReference.getUid() + "' action='get'/>");
			if (documentFileAttributes.contains(attributeName)) {
				amlBuffer.append("</" + attributeName + ">");
			} else {
				amlBuffer.append("</" + viewRelship + ">");
				amlBuffer.append("</Item>");
				amlBuffer.append("</Relationships>");
			}
			amlBuffer.append("</Item>");
			amlBuffer.append("</AML>");
			Document result = callAML(amlBuffer.toString());
			checkResult(result, "addFileToDocument");
			if (idItemMap.containsKey(modelObject.getUid())) {
				ArasItem orgModelObject = idItemMap.get(modelObject.getUid());
				if (orgModelObject != null && documentFileAttributes.contains(attributeName)) {
					orgModelObject.addProperty(attributeName, fileReference.getUid());
				}
			}
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("addFileToDocument end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * uploadFileToVault
	 * 
	 * @param uploadFile       {@link File}
	 * @return {@link ArasItem}
	 */
	private ArasItem uploadFileToVault(File uploadFile) throws PdmException {
		// Creates a File item in the configured vault by a multipart POST, without attaching it to
		// anything, and returns the File from the reply as a cached non-versionable item.
		String methodName = "ArasSession.uploadFileToVault";
		Tasklogger.startFunction(methodName);
		LOG.debug("uploadFileToVault start");
		try {
			// get fresh token
			if(bUseAccessToken)
				updateToken();

			if (uploadFile == null || !uploadFile.exists() || !uploadFile.canRead()) {
				throw new ArasException("File not valid: " + uploadFile);
			}
			// Client-generated id, the same scheme as in uploadFileToVaultForDoc: random UUID,
			// dashes removed, uppercase.
			String fileId = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
			HttpPost httpPost = new HttpPost(vaultServerUrl);
			//  token or USER, PW
			if(!StringUtil.isNullOrEmpty(accessToken)){
				httpPost.setHeader("Authorization", tokenType + " " + accessToken);
			}else {
				httpPost.setHeader("AUTHUSER", this.username);
				httpPost.setHeader("AUTHPASSWORD", hashString(this.password));
				httpPost.setHeader("DATABASE", database);
			}
			httpPost.setHeader("SOAPaction", "ApplyItem");
			StringBuilder amlBuffer = new StringBuilder();
			amlBuffer.append("<Item type='File' id='" + fileId + "' action='add'>");
			amlBuffer.append("<filename>" + XmlUtil.escape(uploadFile.getName()) + "</filename>");
			amlBuffer.append("<file_size>" + uploadFile.length() + "</file_size>");
			amlBuffer.append("<Relationships>");
			amlBuffer.append("<Item type='Located' action='add'>");
			amlBuffer.append("<related_id>");
			amlBuffer.append("<Item type='vault' action='get'>");
			amlBuffer.append("<name>" + vault + "</name>");
			amlBuffer.append("</Item>");
			amlBuffer.append("</related_id>");
			amlBuffer.append("</Item>");
			amlBuffer.append("</Relationships>");
			amlBuffer.append("</Item>");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.addTextBody("XMLDATA", getSOAPEnv(amlBuffer.toString()), ContentType.TEXT_XML.withCharset(StandardCharsets.UTF_8));
			// The binary part is named by the File id, which ties the uploaded content to the File
			// item.
			builder.addBinaryBody(fileId, uploadFile, ContentType.DEFAULT_BINARY.withCharset("UTF-8"), URLEncoder.encode(uploadFile.getName(), "UTF-8"));
			HttpEntity entity = builder.build();
			httpPost.setEntity(entity);

			// send the HTTP Request
			Tasklogger.startArasFunction("ArasSession.uploadFileToVault.do");
			try (CloseableHttpResponse httpResponse = closeableHttpClient.execute(httpPost)) {
				Tasklogger.endArasFunction("ArasSession.uploadFileToVault.do");
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only HTTP 200 is accepted, and the reply must then carry a Result Item or the
				// upload is reported as failed.
				if (statusCode == HttpStatus.SC_OK) {
					entity = httpResponse.getEntity();
					InputStream responseStream = entity.getContent();
					String returnString = IOUtils.toString(responseStream, StandardCharsets.UTF_8);
					LOG.debug("file upload result: " + returnString);
					Document result = XmlUtil.readXmlDocument(returnString);
					checkResult(result, "file upload");
					NodeList nodeList = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
					if (nodeList != null && nodeList.getLength() > 0) {
						Node itemNode = nodeList.item(0);
						return createArasNonVersionable(itemNode);
					} else {
						throw new ArasException("file upload failed nodelist is empty");
					}
				} else {
					throw new ArasException("file upload failed with code " + statusCode);
				}
			}
		} catch (ArasException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("uploadFileToVault end");
			Tasklogger.endFunction(methodName);
		}
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * getDocumentFileAttributes
	 * 
	 * @return {@link List}
	 */
	private List<String> getDocumentFileAttributes() {
		// Property names that hold a File directly, as opposed to relationship types: the
		// configured list when it is non-empty, else native_file, neutral_file, viewable_file,
		// view_file and thumbnail. Many methods use it to choose between setting a property and
		// adding a relationship.
		List<String> documentFileAttributes = null;
		DocumentFileAttributes attributes = null;
		if (Settings.general().getAras() != null) {
			attributes = Settings.general().getAras().getDocumentFileAttributes();
		}
		if (attributes != null && attributes.getAttributeName() != null && !attributes.getAttributeName().isEmpty()) {
			documentFileAttributes = attributes.getAttributeName();
		} else {
			// read default properties
			documentFileAttributes = new ArrayList<>();
			documentFileAttributes.add("native_file");
			documentFileAttributes.add("neutral_file");
			documentFileAttributes.add("viewable_file");
			documentFileAttributes.add("view_file");
			documentFileAttributes.add("thumbnail");
		}
		return documentFileAttributes;
	}

	/*--------------------------------------------------------------------------------------------------*/
	/**
	 * getSOAPEnv
	 * 
	 * @param content String
	 * @return String
	 */
	private String getSOAPEnv(String content) {
		// Envelope for vault uploads: unlike callAML, the AML element sits directly in the Body
		// with no SOAP action element around it, so content must be bare Item elements.
		StringBuilder amlBuffer = new StringBuilder();
		amlBuffer.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		amlBuffer.append("<SOAP-ENV:Body>");
		amlBuffer.append("<AML>");
		amlBuffer.append(content);
		amlBuffer.append("</AML>");
		amlBuffer.append("</SOAP-ENV:Body>");
		amlBuffer.append("</SOAP-ENV:Envelope>");
		return amlBuffer.toString();
	}

	
	/**
	 * Upload the given files in a bulk into the server
	 * @param uploadInfos list of the files to upload and their target items
	 * @param batchSize not evaluated
	 * @return ArasItem[] 
	 * @throws PdmException
	 */
	public ArasItem[] uploadBulkData(List<UploadInfo> uploadInfos, int batchSize) throws PdmException {
		// Uploads each entry in order through uploadFile and returns the resulting Files in the
		// same order. For entries uploaded as native_file with an xpdm object, it also sets the
		// configured classification and, for listed extensions, authoring tool attributes. An
		// exception stops the loop, and files uploaded before it stay.
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "uploadBulkData";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method + " start");

		try {

			if ((uploadInfos == null) || (uploadInfos.size() == 0)) {
				LOG.debug("empty uploadBulkData found");
				return new ArasItem[0];
			}

			ArasItem[] uids = new ArasItem[uploadInfos.size()];

			for (int i = 0; i < uploadInfos.size(); i++) {
				UploadInfo uploadInfo = uploadInfos.get(i);
				ArasItem document = (ArasItem) uploadInfo.getDocument();
				uids[i] = uploadFile(document, uploadInfo.getReferenceName(), new File(uploadInfo.getFilePath()));
				
				String pathToUploadedFile = uploadInfo.getReferenceName();
				XpdmFileObject xpdmFileObject = uploadInfo.getXpdmFileObject();
				
				if (document != null) {
					if (xpdmFileObject != null) {
						if (pathToUploadedFile != null) {
							if ("native_file".equals(pathToUploadedFile)) {
								// only set attributes if the native file was uploaded, not for reference files or attachments
								String type = document.getType();
								if (!StringUtil.isNullOrEmpty(type)) {
									String fileExtension = FileUtil.getExtensionFromFileName(uploadInfo.getFilePath());
									// is3DPart is known only for Product objects; null means
									// unknown and matches any tdpart setting in the classification
									// lookup.
									Boolean is3DPart = (xpdmFileObject instanceof Product) ? ((Product)xpdmFileObject).is3DPart() : null;
									// Throws when no classification is configured for this type
									// and extension, which stops the bulk upload.
									String classificationValue = getDocumentClassificationFromConfig(type, fileExtension, xpdmFileObject.getCustomAttrs(), is3DPart);

									Map<String, String> attributes = new HashMap<String, String>();
									if (!StringUtil.isNullOrEmpty(classificationValue)) {
										attributes.put("classification", classificationValue);
									}

									// Default extension list; a configured list replaces it
									// completely, and matching is exact and case-sensitive.
									List<String> catiaExtension = new ArrayList<>();
									catiaExtension.add("CATProduct");
									catiaExtension.add("CATPart");
									catiaExtension.add("CATDrawing");
									catiaExtension.add("cgr");
									catiaExtension.add("model");

									com.caltelix.xci.settings.general.Aras ara = Settings.general().getAras();
									com.caltelix.xci.settings.general.Aras.CatiaAuthoringExtension cai = ara != null ? ara.getCatiaAuthoringExtension() : null;
									if (cai != null) {
										catiaExtension = cai.getExtension();
									}

									if (catiaExtension.contains(fileExtension)) {
										attributes.put("authoring_tool", "CATIA");
										String authoringToolVersion = Settings.admin().getEnovia().getCatiaV5ExportVersion();
										// An unset export version is written as an empty string.
										attributes.put("authoring_tool_version", authoringToolVersion == null ?  "" : authoringToolVersion);
									}

									// Nothing is written when neither a classification nor the
									// authoring attributes apply.
									if (!attributes.isEmpty()) {
										setAttributeValues(document,
												attributes.keySet().toArray(new String[attributes.keySet().size()]),
												attributes.values().toArray(new String[attributes.values().size()]));
									}
								}
							}
						}
					}
				}
			}
			return uids;
		} finally {
			LOG.debug(method + " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	/**
	 * Chooses a part classification from the ClassificationMapping setting in four passes, each
	 * returning on the first match in list order. Every pass requires the tdpart flag to equal
	 * is3DPart and the type to equal classificationType. Pass one also needs tdxType equal to
	 * VPLMtyp and a property match; pass two drops the property match; pass three drops tdxType
	 * but needs the property match; pass four needs nothing more. Returns null when mapping is
	 * disabled, absent or unmatched.
	 */
	public static String getRevisionClassification(String classificationType, Product xpdmFileObject) throws PdmException {
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "getRevisionClassification";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		try {
			com.caltelix.xci.settings.general.Aras ara = Settings.general().getAras();
			if (ara == null || xpdmFileObject == null) {
				return null;
			}
			String vplmTyp = xpdmFileObject.getCustomAttrs().getValue("VPLMtyp");

			ClassificationMapping classificationMapping = ara.getClassificationMapping();
			if (classificationMapping != null && classificationMapping.isEnabled()) {
				List<PartClassification> classificationList = classificationMapping.getPartClassification();
				if (classificationList != null) {
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						String tdxType = partClassification.getTdxType();
						String propName = partClassification.getPropName();
						String propValue = partClassification.getPropValue();

						// A property match is either a propValue equal to the object's value of
						// propName, which returns the entry's content, or an empty propValue with
						// propName present on the object, which returns the object's own value;
						// e.g. propName P without propValue and P=x on the object gives x.
						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType) && !StringUtil.isNullOrEmpty(tdxType) && tdxType.equals(vplmTyp)) {
							if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(xpdmFileObject.getCustomAttrs().getValue(propName))) {
								return content;
							}
							if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && xpdmFileObject.getCustomAttrs().containsName(propName)) {
								return xpdmFileObject.getCustomAttrs().getValue(propName);
							}
						}
					}

					// Second pass: tdpart, type and tdxType are enough.
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						String tdxType = partClassification.getTdxType();
						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType) && !StringUtil.isNullOrEmpty(tdxType) && tdxType.equals(vplmTyp)) {
							return content;
						}
					}
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						String propName = partClassification.getPropName();
						String propValue = partClassification.getPropValue();

						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType)) {
							if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(xpdmFileObject.getCustomAttrs().getValue(propName))) {
								return content;
							}
							if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && xpdmFileObject.getCustomAttrs().containsName(propName)) {
								return xpdmFileObject.getCustomAttrs().getValue(propName);
							}
						}
					}
					for (PartClassification partClassification : classificationList) {
						String type = partClassification.getType();
						String content = partClassification.getContent();
						if (partClassification.isTdpart() == xpdmFileObject.is3DPart() && !StringUtil.isNullOrEmpty(type) && type.equals(classificationType)) {
							return content;
						}
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new PdmException(METHODNAMEPREFIX + method + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	public static String getDocumentClassificationFromConfig(String documentType, String fileType, PdmNameValueSet customAttrs, Boolean is3DPart) throws PdmException {
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "getDocumentClassification";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);

		String result = getDocumentClassificationFromConfigInternal(documentType, fileType, customAttrs, is3DPart);
		if (StringUtil.isNullOrEmpty(result)) {
			throw new PdmException(METHODNAMEPREFIX + method + " Document Classification is Null or Empty. Please set Document Classification.");
		}
		return (result != null && result.startsWith("/" + documentType + "/")) ? result.substring(("/" + documentType + "/").length()) : result;
	}


	private static String getDocumentClassificationFromConfigInternal(String documentType, String fileType, PdmNameValueSet nameValues, Boolean is3DPart) throws PdmException {
		final String METHODNAMEPREFIX = "ArasSession.";
		String method = "getDocumentClassificationFromConfigInternal";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		try {
			com.caltelix.xci.settings.general.Aras ara = Settings.general().getAras();
			if (ara == null || nameValues == null) {
				return null;
			}
			String vplmTyp = nameValues.getValue("VPLMtyp");

			ClassificationMapping classificationMapping = ara.getClassificationMapping();
			if (classificationMapping != null && classificationMapping.isEnabled()) {
				List<DocumentClassification> classificationList = classificationMapping.getDocumentClassification();
				if (classificationList != null) {
					for (DocumentClassification docClass : classificationList) {
						BooleanUnset isTdpart = docClass.getTdpart();
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						String tdxType = docClass.getTdxType();
						String propName = docClass.getPropName();
						String propValue = docClass.getPropValue();

						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) || filetype == null || !filetype.equals(fileType) || StringUtil.isNullOrEmpty(tdxType) || !tdxType.equals(vplmTyp)) {
							continue;
						}
						if (isTdpart != BooleanUnset.UNSET) {
							if (is3DPart != null && !(is3DPart.equals(isTdpart == BooleanUnset.TRUE))) {
								continue;
							}
						}
						if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(nameValues.getValue(propName))) {
							return content;
						}
						if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && nameValues.containsName(propName)) {
							return nameValues.getValue(propName);
						}
					}

					for (DocumentClassification docClass : classificationList) {
						BooleanUnset isTdpart = docClass.getTdpart();
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						String tdxType = docClass.getTdxType();

						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) ||  filetype == null  || !filetype.equals(fileType) || StringUtil.isNullOrEmpty(tdxType) || !tdxType.equals(vplmTyp)) {
							continue;
						}
						if (isTdpart == BooleanUnset.UNSET || is3DPart == null || is3DPart.equals(isTdpart == BooleanUnset.TRUE)) {
							return content;
						}
					}
					for (DocumentClassification docClass : classificationList) {
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						String propName = docClass.getPropName();
						String propValue = docClass.getPropValue();

						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) ||  filetype == null  || !filetype.equals(fileType)) {
							continue;
						}
						if (!StringUtil.isNullOrEmpty(propName) && !StringUtil.isNullOrEmpty(propValue) && propValue.equals(nameValues.getValue(propName))) {
							return content;
						}
						if (!StringUtil.isNullOrEmpty(propName) && StringUtil.isNullOrEmpty(propValue) && nameValues.containsName(propName)) {
							return nameValues.getValue(propName);
						}

					}
					for (DocumentClassification docClass : classificationList) {
						String type = docClass.getType();
						String content = docClass.getContent();
						String filetype = docClass.getFiletype();
						if (StringUtil.isNullOrEmpty(type) || !type.equals(documentType) ||  filetype == null  || !filetype.equals(fileType)) {
							continue;
						}
						return content;
					}
				}
			}
			return null;
		} catch (Exception e) {
			throw new PdmException(METHODNAMEPREFIX + method + " failed: " + e.getMessage(), e);
		} finally {
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	/**
	 * Get the Object for the Attribute
	 * 
	 * @param document - Item
	 * @param selectAttribute - SelectAttribute for which the related object should be returned
	 * @return ArasItem
	 * @throws PdmException
	 */
	public ArasItem getObjectForAttribute(ArasItem document, String selectAttribute) throws PdmException {
		String method = "getObjectForAttribute";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");
		
		try{
			StringBuilder request = new StringBuilder();
			request.append("<AML>");
			request.append("<Item type='" + document.getType() + "' action='get' select='" + selectAttribute + "'>");
			request.append("<id>" + document.getUid() + "</id>");
			request.append("</Item>");
			request.append("</AML>");
			
			Document response = callAML(request.toString());
			checkResult(response, "get");
			
			String value = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + selectAttribute, nsCtx);
			if(value == null || value.length() == 0){
				return null;
			}
			String type = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/" + selectAttribute+"/@type", nsCtx);
			LOG.debug("Found value [" + value + "][" + type + "]");
			return getModelObjectProxy(value, type);
		}
		catch(PdmException e){
			throw e;
		}
		catch(Exception e){
			throw new ArasException(e);
		}
		finally{
			LOG.debug(method+ " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}

	/**
	 * The object is owned by the session user if one of the following conditions is true.
	 * - the locked_by_id property is set and equals this sessions user.
	 * - the locked_by_id property is not set (e.g. not checked out) and the modified_by_id property is set and equals this session user.
	 * - the locked_by_id and the modified_by_id property is not set (e.g. object not checked out and not yet modified) 
	 * and the created_by_id property is set and equals this sessions user.
	 */
	public boolean isOwnedBySessionUser(ArasItem document) throws PdmException {
		String method = "isOwnedBySessionUser";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");
		try{
			try {
				StringBuilder request = new StringBuilder();
				request.append("<AML>");
				request.append("<Item type='" + document.getType() + "' action='get' select='" + "locked_by_id,modified_by_id,created_by_id" + "'>");
				request.append("<id>" + document.getUid() + "</id>");
				request.append("</Item>");
				request.append("</AML>");

				Document response = callAML(request.toString());
				checkResult(response, "get");

				String lockedByID = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/locked_by_id", nsCtx);

				if(!StringUtil.isNullOrEmpty(lockedByID)){
					if(userObject.getUid().equals(lockedByID)){
						return true;
					}
					else{
						return false;
					}

				}

				String modifiedByID = XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/modified_by_id", nsCtx);
				if(!StringUtil.isNullOrEmpty(modifiedByID)) {

					//check modification by current user
					if(userObject.getUid().equals(modifiedByID)){
						return true;
					}
				}

				String crearedByID= XmlUtil.getString(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/created_by_id", nsCtx);
				if(StringUtil.isNullOrEmpty(crearedByID)){
					return false;
				}
				if(userObject.getUid().equals(crearedByID)){
					return true;
				}
				return false;
			}catch(Exception e){
				throw new ArasException(e);
			}
		}
		finally{
			LOG.debug(method + " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}

	
	/**
	 * Checks whether the locked_by_id attribute references this session's user
	 * 
	 * @param document - Item
	 * @return true if the document is checked out by this session, otherwise false
	 * @throws PdmException
	 */
	public boolean isCheckedOutBySessionUser(ArasItem document) throws PdmException {
		String method = "isCheckedOutBySessionUser";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");

		try{
			ArasItem checkedOut = getObjectForAttribute(document, "locked_by_id");

			if(checkedOut == null){
				return false;
			}
			
			if(checkedOut.equals(userObject)){
				return true;
			}

			return false;
		}
		finally{
			LOG.debug(method+ " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	/**
	 * Checks whether the locked_by_id attribute is set
	 * 
	 * @param document - Item
	 * @return true if the document is checked out, otherwise false
	 * @throws PdmException
	 */
	public boolean isCheckedOut(ArasItem document) throws PdmException {
		String method = "isCheckedOut";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method+ " start");

		try{
			ArasItem checkedOut = getObjectForAttribute(document, "locked_by_id");

			if(checkedOut == null){
				return false;
			}

			return true;
		}
		finally{
			LOG.debug(method+ " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}
	
	private ArasItem doSimpleAction(ArasItem document, String action) throws PdmException {

		String method = "doSimpleAction";
		final String METHODNAMEPREFIX = "ArasSession.";
		Tasklogger.startFunction(METHODNAMEPREFIX + method);
		LOG.debug(method + " start");

		try {
			String type = document.getType();

			StringBuilder select = new StringBuilder();
			select.append(",keyed_name,description,created_on,modified_on,state");

			if (versionableTypes.contains(type)) {
				select.append(",generation,config_id,item_number,major_rev,name");
			}
			if(propertyLoadMap.containsKey(type)){
				select.append(propertyLoadMap.get(type));
			}
			if (type.equals("CAD")) {
				select.append(",native_file,viewable_file,view_file,thumbnail");
			}
			if (type.equals("Document")) {
				select.append(",thumbnail");
			}

			StringBuilder request = new StringBuilder();
			request.append("<AML>");
			request.append("<Item type='" + type + "' id='" + document.getUid() + "' action='" + action + "' select='id" + select.toString() + "'>");
			request.append("</Item>");
			request.append("</AML>");

			Document response = callAML(request.toString());
			checkResult(response, action);

			NodeList nL = XmlUtil.getNodeList(response, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);

			if (nL != null && nL.getLength() > 0) {
				if ("Part".equals(document.getType()) || "CAD".equals(document.getType()) || "Document".equals(document.getType())) {
					return createArasVersionable(nL.item(0));
				} 
				else {
					return createArasNonVersionable(nL.item(0));
				}
			}
			return null;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug(method + " end");
			Tasklogger.endFunction(METHODNAMEPREFIX + method);
		}
	}

    /**
     * do an action based on the current changes (attributes might have been
     * changed before). If actionName.equals("version") a aml of the form
     * "<AML><Item type='Part' action='version'>...</item></aml" is generated.
     * Additional properties are added into AML. So this is only useful for
     * specific actions like "version".
     * 
     * @param item
     * @param actionName
     * @param propsAndValues
     * @return the resulting item or null
     * @throws PdmException
     */
    private ArasItem doSimpleActionWithAttributes(ArasItem item,
            String actionName, Map<String, String> propsAndValues)
            throws PdmException {
        String MC = "ArasSession.doSimpleActionWithAttributes";
        Tasklogger.startFunction(MC);
        LOG.debug("doSimpleActionWithAttributes start");

        try {
            String s = actionName; // version, lock
            String t = item.getType();

            String prop = ",keyed_name,description,created_on,modified_on,state";
            // versionableTypes have additional properties
            if (versionableTypes.contains(t))
                prop += ",generation,config_id,item_number,major_rev,name";

            // add type specific default properties
            if (propertyLoadMap.containsKey(t))
                prop += propertyLoadMap.get(t);

            // add files for CAD
            if (t.equals("CAD"))
                prop += ",native_file,viewable_file,view_file,thumbnail";

            // add thumbnails for Document
            if (t.equals("Document"))
                prop += ",thumbnail";

            StringBuilder aml = new StringBuilder();
            aml.append("<AML><Item type='" + t + "' id='" + item.getUid()
                    + "' action='" + s + "' select='id" + prop + "'>");
            for (String key : propsAndValues.keySet())
                aml.append("<" + key + ">"
                        + XmlUtil.escape(propsAndValues.get(key)) + "</" + key
                        + ">");
            aml.append("</Item></AML>");

            Document doc = callAML(aml.toString());
            checkResult(doc, s + " extra");

            NodeList nl = XmlUtil.getNodeList(doc,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);

            if ((nl != null) && (nl.getLength() > 0)) {
                if ("Part".equals(item.getType()) || "CAD".equals(item.getType())
                        || "Document".equals(item.getType())) {
                    ArasVersionable currentItem = createArasVersionable(nl
                            .item(0));
                    return currentItem;
                } else {
                    ArasNonVersionable currentItem = createArasNonVersionable(nl
                            .item(0));
                    return currentItem;
                }
            }
            return null;
        } catch (PdmException pe) {
            throw pe;
        } catch (Exception e) {
            throw new ArasException(e);
        } finally {
            LOG.debug("doSimpleActionWithAttributes end");
            Tasklogger.endFunction(MC);
        }
    }

	/**
	 * cancel checkout the passed object. If the item is a new version created
	 * by a checkout, this version is purged; otherwise the item is unlocked.
	 * 
	 * @param item
	 * @return the resulting item
	 */
    public ArasItem cancelCheckoutItem(ArasItem item) throws PdmException {
        String MC = "ArasSession.cancelCheckoutItem";
        Tasklogger.startFunction(MC);
        LOG.debug("cancelCheckoutItem start");

        try {
            ArasItem currentItem=null;

            if (newVersionMap.containsValue(item.getUid())){
                // purge the new version created by the checkout
                currentItem = doSimpleAction(item, "purge");

                LOG.debug("cancelCheckout: removing id from checkedOutList ["+item.getUid()+"]");
                // remove working copy from checked out map
                Collection<String> c = newVersionMap.values();
                Iterator<String> itr = c.iterator();
                while(itr.hasNext()) {
                    String v =  itr.next();
                    if (v != null && v.equals(item.getUid())) {
                        c.remove(v);
                        break;
                    }
                }
            } else {
            	currentItem = doSimpleAction(item, "unlock");
            }
            return currentItem;
        } catch (PdmException pe) {
            LOG.warn("cancelCheckoutItem: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("cancelCheckoutItem: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("cancelCheckoutItem end");
            Tasklogger.endFunction(MC);
        }
    }

	/**
	 * cancel checkout of multiple items. Entries for failed items are null.
	 * 
	 * @param items
	 * @return the resulting items
	 */
	public ArasItem[] cancelCheckout(ArasItem[] items) {
        String MC = "ArasSession.cancelCheckout";
        Tasklogger.startFunction(MC);
        LOG.debug("cancelCheckout start");

        try {
            ArasItem[] retVal;
            if (items == null || items.length == 0) {
                retVal = new ArasItem[0];
            } else {
                retVal = new ArasItem[items.length];
                for (int i = 0; i < items.length; i++) {
                    ArasItem item_i = items[i];
                    if (item_i != null) {
                        try {
                        	ArasItem cancel=cancelCheckoutItem(item_i);
                            retVal[i] = cancel;
                        } catch (PdmException e) {
                            // ignore
                            retVal[i] = null;
                        }
                    }
                }
            }

            return retVal;
        } finally {
            LOG.debug("cancelCheckout end");
            Tasklogger.endFunction(MC);
        }
	}

	/**
	 * single checkin
	 * 
	 * @param item
	 * @return - ArasItem the checked in item
	 */
	public ArasItem checkinItem(ArasItem item) throws PdmException {
        String MC = "ArasSession.checkinItem";
        Tasklogger.startFunction(MC);
        LOG.debug("checkinItem start");

        try {

            ArasItem answer = doSimpleAction(item, "unlock");
            LOG.debug("checkin: removing id from checkedOutList [" + item.getUid() + "]");
            if (newVersionMap.containsValue(item.getUid())) {
                Collection<String> c = newVersionMap.values();
                Iterator<String> itr = c.iterator();
                while (itr.hasNext()) {
                    String v = itr.next();
                    if (v != null && v.equals(item.getUid())) {
                        c.remove(v);
                        break;
                    }
                }
            }

            return answer;
        } catch (PdmException pe) {
            LOG.warn("checkinItem: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("checkinItem: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("checkinItem end");
            Tasklogger.endFunction(MC);
        }
    }

	/**
	 * multiple checkin. Entries for failed items are null.
	 * 
	 * @param items
	 */
	public ArasItem[] checkin(ArasItem[] items) {
        String MC = "ArasSession.checkin";
        Tasklogger.startFunction(MC);
        LOG.debug("checkin start");

        try {
            ArasItem[] retVal;
            if (items == null || items.length == 0) {
                retVal = new ArasItem[0];
            } else {
                retVal = new ArasItem[items.length];
                for (int i = 0; i < items.length; i++) {
                    ArasItem item_i = items[i];
                    if (item_i != null) {
                        try {
                        	ArasItem result=checkinItem(item_i);
                            retVal[i] = result;
                        } catch (PdmException e) {
                            // ignore
                            retVal[i] = null;
                        }
                    }
                }
            }
            return retVal;
        } finally {
            LOG.debug("checkin end");
            Tasklogger.endFunction(MC);
        }
	}

	/**
	 * checks out the passed item: either locks it or creates a new version,
	 * depending on the manual versioning setting of its type.
	 * 
	 * @param item
	 * @return the locked item or the new version
	 * @throws PdmException
	 */
	public ArasItem checkoutItem(ArasItem item) throws PdmException {
        String MC = "ArasSession.checkoutItem";
        Tasklogger.startFunction(MC);
        LOG.debug("checkoutItem start");

        try {
            ArasItem currentItem = null;

            // if no setting for type then use default: lock item
            boolean doLock = true;
            if(manualVersioningMap.containsKey(item.getType()))
                doLock=manualVersioningMap.get(item.getType());

            if (doLock) {
                currentItem = doSimpleAction(item, "lock");
                LOG.debug("checkout: locked ["+currentItem.getUid()+"]");
            } else {
                Map<String, String> versionParams=getExtraAttributesForAction(item, "version");
                if(!versionParams.isEmpty())
                    currentItem = doSimpleActionWithAttributes(item, "version", versionParams);
                else
                    currentItem = doSimpleAction(item, "version");
                if (currentItem == null) {
                    throw new ArasException("Failed to version " + item);
                }
                LOG.debug("checkout: versioned, adding id to checkedOutList ["+currentItem.getUid()+"]");
                newVersionMap.put(item.getUid(), currentItem.getUid());
            }

            if (!(currentItem instanceof ArasVersionable)) {
                throw new ArasException("Failed to version " + item);
            }
            return currentItem;
        } catch (PdmException pe) {
            LOG.warn("checkoutItem: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("checkoutItem: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("checkoutItem end");
            Tasklogger.endFunction(MC);
        }
    }

    private Map<String, String> getExtraAttributesForAction(ArasItem item,
            String actionName) throws Exception {

        Map<String, String> answer = new HashMap<String, String>();

        com.caltelix.xci.settings.general.Aras settings = Settings.general().getAras();
        if (settings != null
                && settings.getActionExtraAttributes() != null
                && settings.getActionExtraAttributes().isEnabled()) {

            String type = item.getType();
            List<TypeAndAction> ta = settings.getActionExtraAttributes()
                    .getTypeAndAction();

            if (ta != null && ta.size() > 0) {
                for (TypeAndAction e : ta) {
                    if (type != null && type.equals(e.getType())
                            && actionName != null
                            && actionName.equals(e.getAction())) { // matches

                        if (e.isGetall()) {
                            StringBuilder aml = new StringBuilder();
                            aml.append("<AML><Item type='" + item.getType()
                                    + "' id='" + item.getUid()
                                    + "' action='get'></Item></AML>");
                            Document doc = callAML(aml.toString());
                            checkResult(doc, "getAll");
                            NodeList nl = XmlUtil.getNodeList(doc,
                                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item",
                                    nsCtx);
                            if (nl != null && nl.getLength() == 1) {
                                Map<String,String> attrs = XmlUtil.getTextChildren(nl.item(0));
                                answer = attrs;
                            }
                        } else { // get specified extra attributes
                            List<String> l = e.getActionExtraAttribute();
                            if (l != null && l.size() > 0) {
                                // first handle local properties---they are already fetched
                                List<String> realQueries = new ArrayList<String>();
                                for (String s : l) {
                                    if (item.hasProperty(s))
                                        answer.put(s,
                                                item.getPropertyValue(s));
                                    else
                                        realQueries.add(s);
                                }
                                if (realQueries.size() > 0) {
                                    String[] s1 = realQueries
                                            .toArray(new String[realQueries
                                                    .size()]);
                                    String[] s2 = getAttributeValues(item, s1);
                                    for (int i = 0; i < s1.length
                                            && i < s2.length; i++)
                                        answer.put(s1[i], s2[i]);
                                }
                            }
                        }
                    }
                }
            }
        }

        return answer;
    }

	/**
	 * Check out multiple objects. Entries for failed items are null.
	 * 
	 * @param items
	 */
	public ArasItem[] checkout(ArasItem[] items) {
        String MC = "ArasSession.checkout";
        Tasklogger.startFunction(MC);
        LOG.debug("checkout start");

        try {
            ArasItem[] retVal;
            if (items == null || items.length == 0) {
                retVal = new ArasItem[0];
            } else {
                retVal = new ArasItem[items.length];
                for (int i = 0; i < items.length; i++) {
                    ArasItem item_i = items[i];
                    if (item_i != null) {
                        try {
                            ArasItem result = checkoutItem(item_i);
                            retVal[i] = result;
                        } catch (PdmException e) {
                            // ignore
                            retVal[i] = null;
                        }
                    }
                }
            }
            return retVal;
        } finally {
            LOG.debug("checkout end");
            Tasklogger.endFunction(MC);
        }
	}

	/**
	 * checks whether the current user has the permission "can_&lt;actionName&gt;"
	 * for the passed item.
	 * 
	 * @param actionName
	 *        the action name
	 * @return true if the permission is granted
	 */
	public boolean hasPermissionForAction(ArasItem item, String actionName) throws PdmException {
        String MC = "ArasSession.hasPermissionForAction";
        Tasklogger.startFunction(MC);
        LOG.debug("hasPermissionForAction start");

        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<AML><Item type='" + item.getType() + "' id='" + item.getUid() + "' action='getPermissions' access_type='can_" + actionName
                    + "'></Item></AML>");

            Document doc;
            doc = callAML(sb.toString(), "ApplyItem");
            checkResult(doc, "getPermissions");
            String result = XmlUtil.getString(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/ApplyItemResponse/Result", nsCtx);
            return (result != null && result.equals("1"));
        } catch (PdmException pe) {
            LOG.warn("hasPermissionForAction: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("hasPermissionForAction: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("hasPermissionForAction end");
            Tasklogger.endFunction(MC);
        }

	}

	/**
	 * returns the user who locked the passed item, otherwise the user who
	 * last modified it, otherwise the user who created it.
	 * 
	 * @param item
	 * @return User or null
	 */
    public ArasItem getOwningUser(ArasItem item) throws PdmException {
        String MC = "ArasSession.getOwningUser";
        Tasklogger.startFunction(MC);
        LOG.debug("getOwningUser start");

        try {
            StringBuilder aml = new StringBuilder();
            aml.append("<AML>");
            aml.append("<Item type='" + item.getType() + "' action='get' select='locked_by_id,modified_by_id,created_by_id'>");
            aml.append("<id>" + item.getUid() + "</id>");
            aml.append("<created_by_id><Item type='User' action='get'></Item></created_by_id>");
            aml.append("<locked_by_id><Item type='User' action='get'></Item></locked_by_id>");
            aml.append("<modified_by_id><Item type='User' action='get'></Item></modified_by_id>");
            aml.append("</Item>");
            aml.append("</AML>");
            Document doc = callAML(aml.toString());
            checkResult(doc, "get");

            String xpath = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/locked_by_id/Item";
            NodeList nl = XmlUtil.getNodeList(doc, xpath, nsCtx);
            if (nl != null && nl.getLength() > 0) {
                return getModelObjectProxy(nl.item(0));
            }

            xpath = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/modified_by_id/Item";
            nl = XmlUtil.getNodeList(doc, xpath, nsCtx);
            if (nl != null && nl.getLength() > 0) {
                return getModelObjectProxy(nl.item(0));
            }

            xpath = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/created_by_id/Item";
            nl = XmlUtil.getNodeList(doc, xpath, nsCtx);
            if (nl != null && nl.getLength() > 0) {
                return getModelObjectProxy(nl.item(0));
            }

            return null;
        } catch (Exception e) {
            throw new ArasException(e);
        } finally {
            LOG.debug("getOwningUser end");
            Tasklogger.endFunction(MC);
        }

    }

	/**
	 * creates a relation of the given type between the parent and the child.
	 * If the parent is not checked out, it is checked out before and checked
	 * in afterwards.
	 * 
	 * @param relationType
	 *        the relation type
	 * @param parentItem
	 *        the parent object
	 * @param childItem
	 *        the object to attach to the former one
	 */
    public ArasItem createRelation(String relationType, ArasItem parentItem,
            ArasItem childItem) throws PdmException {
        String MC = "ArasSession.createRelation";
        Tasklogger.startFunction(MC);
        LOG.debug("createRelation start");

        boolean revertToOriginal = false;

        try {
            if (!isCheckedOut(parentItem)) {
                parentItem = checkoutItem(parentItem);
                revertToOriginal = true;
            }

            String prop = ",keyed_name,modified_on";

            if (propertyLoadMap.containsKey(relationType))
                prop += propertyLoadMap.get(relationType);

            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='" + relationType + "' action='add' select='id,related_id" + prop + "'>");
            if ("Part CAD".equals(relationType))
                sb.append("<behavior>hard_fixed</behavior>");
            sb.append("<source_id>" + parentItem.getUid() + "</source_id>");
            sb.append("<related_id>" + childItem.getUid() + "</related_id>");
            sb.append("<external_owner>T-Systems.Mechanical.3DEXPERIENCE</external_owner>");
            sb.append("</Item>");
            sb.append("</AML>");

            Document doc = callAML(sb.toString());
            checkResult(doc, "create relation");

            if ("Part CAD".equals(relationType)) {
                String relId = XmlUtil.getString(doc,"/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id", nsCtx);
                sb = new StringBuilder();
                sb.append("<AML>");
                sb.append("<Item type='" + relationType + "' action='edit' id='" + relId + "'>");
                sb.append("<behavior>hard_fixed</behavior>");
                sb.append("</Item>");
                sb.append("</AML>");
                doc = callAML(sb.toString());
                checkResult(doc, "set hard_fixed at relation");
            }

            NodeList nl = XmlUtil.getNodeList(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
            if (nl != null && nl.getLength() > 0) {
                ArasNonVersionable newItem = createArasNonVersionable(nl.item(nl.getLength() - 1));
                return newItem;
            } else
                return null;
        } catch (PdmException pe) {
            LOG.warn("createRelation: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("createRelation: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            if (revertToOriginal)
                checkinItem(parentItem);
            LOG.debug("createRelation end");
            Tasklogger.endFunction(MC);
        }
    }

    /**
     * Delete children from a PdmItem. For every child its source_id object is
     * fetched and the instance is deleted; errors are logged and ignored.
     * 
     * @param item - The parent
     * @param childArray - Array with childs to delete
     */
    public void deleteChildren(ArasItem item, ArasItem[] childArray) throws PdmException {
        String MC = "ArasSession.deleteChildren";
        Tasklogger.startFunction(MC);
        LOG.debug("deleteChildren start");

        try {

            if (childArray != null && childArray.length > 0) {
                for (ArasItem child : childArray) {
                    try {
                        ArasItem structRel = getObjectForAttribute(child, "source_id");
                        if (structRel != null)
                            deleteInstance(item, structRel, child);
                        else
                            LOG.error("failed to retrieve Structure Relation for " + child);
                    } catch (Exception e) {                    
                        LOG.error("ignoring error: " + e.getMessage());
                    }
                }
            }
        } finally {
            LOG.debug("deleteChildren end");
            Tasklogger.endFunction(MC);
        }
    }

    /**
     * Purges the child below the structure relation within an update of the
     * parent. If the structure relation has no remaining children afterwards,
     * the structure relation itself is purged as well.
     * 
     * @param parentItem
     * @param structureRel
     *            - The structure relation
     * @param childItem
     *            - Purge this child of the relation
     */
    private void deleteInstance(ArasItem parentItem, ArasItem structureRel, ArasItem childItem) throws PdmException {
        String MC = "ArasSession.deleteInstance";
        Tasklogger.startFunction(MC);
        LOG.debug("deleteInstance start");

        try {
            String structureRelType = structureRel.getType();
            String childItemType    = childItem.getType();
            String parentItemType   = parentItem.getType();

            StringBuilder aml = new StringBuilder();
            aml.append("<AML>");
            aml.append("<Item type='" + parentItemType + "' id='" + parentItem.getUid() + "' action='update'>");
            Map<String,String> extraAttributes = getExtraAttributesForAction(parentItem, "update");
            if (extraAttributes != null && !extraAttributes.isEmpty()) {
                for (String key : extraAttributes.keySet()) {
                    if (!StringUtil.isNullOrEmpty(key)) {
                        aml.append("<" + key + ">" + XmlUtil.escape(extraAttributes.get(key)) + "</" + key + ">");
                    }
                }
            }
            aml.append("<Relationships>");
            aml.append("<Item type='" + structureRelType + "' id='" + structureRel.getUid() + "' action='edit'>");
            aml.append("<behavior>hard_fixed</behavior>");
            aml.append("<Relationships>");
            aml.append("<Item type='" + childItemType + "' id='" + childItem.getUid() + "' action='purge'></Item>");
            aml.append("</Relationships>");
            aml.append("</Item>");
            aml.append("</Relationships>");
            aml.append("</Item>");
            aml.append("</AML>");
            Document doc = callAML(aml.toString());
            checkResult(doc, "delete " + childItemType);

            if (structureRelType.equals("Part BOM"))
                updateQuantity(structureRel);

            // check for remaining children and delete the structure relation if there are none
            aml = new StringBuilder();
            aml.append("<AML>");
            aml.append("<Item type='" + structureRelType + "' id='" + structureRel.getUid() + "' action='get' select='id'>");
            aml.append("<Relationships>");
            aml.append("<Item type='" + childItemType + "' select='id'></Item>");
            aml.append("</Relationships>");
            aml.append("</Item>");
            aml.append("</AML>");
            doc = callAML(aml.toString());
            checkResult(doc, "expand " + structureRelType);

            NodeList relations = XmlUtil.getNodeList(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if (relations == null || relations.getLength() == 0) {
                aml = new StringBuilder();
                aml.append("<AML>");
                aml.append("<Item type='" + parentItemType + "' id='" + parentItem.getUid() + "' action='update'>");
                extraAttributes = getExtraAttributesForAction(parentItem, "update");
                if (extraAttributes != null && !extraAttributes.isEmpty()) {
                    for (String key : extraAttributes.keySet()) {
                        if (!StringUtil.isNullOrEmpty(key)) {
                            aml.append("<" + key + ">" + XmlUtil.escape(extraAttributes.get(key)) + "</" + key + ">");
                        }
                    }
                }
                aml.append("<Relationships>");
                aml.append("<Item type='" + structureRelType + "' id='" + structureRel.getUid() + "' action='purge'></Item>"); // relation
                aml.append("</Relationships>");
                aml.append("</Item>");
                aml.append("</AML>");
                doc = callAML(aml.toString());
                checkResult(doc, "delete " + structureRelType);
            }
        } catch (PdmException pe) {
            LOG.warn("deleteInstance: " + pe.getMessage());
            throw pe;
        } catch (Exception e) {
            LOG.warn("deleteInstance: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("deleteChildren end");
            Tasklogger.endFunction(MC);
        }
    }
 
	/**
     * delete all passed objects. For passed parts, the Part BOM relations
     * whose source_id is one of the passed items are deleted first.
     * 
     * @param items
     */
    public IPdmModelObject[] deleteObjects(ArasItem[] items) throws PdmException {
        String MC = "ArasSession.deleteObjects";
        Tasklogger.startFunction(MC);
        LOG.debug("deleteObjects start");
        try {

            if (items == null || items.length <= 0)
                return new IPdmModelObject[0];

            try {
				// First delete all structure relations (= Part BOMs) whose source_id is
				// included in the list.

				for (ArasItem item : items) {
					if ("Part".equals(item.getType())) {
						ArasItem[] structRels = this.getReferenced(item, "Part BOM");

						if (structRels != null && structRels.length > 0) {
							for (ArasItem baseitem : structRels) {
								String xmlAnswer = getAttributeValue(baseitem, "source_id");

								if (!StringUtil.isNullOrEmpty(xmlAnswer)) {
									for (ArasItem item2 : items) {
										if (xmlAnswer.equals(item2.getUid())) {
                                            deleteItem(baseitem);
											break;
										}
									}
								}
							}
						}
					}
				}

				// Delete passed items.
				deleteItems(items);
				return items;

			} catch (Exception e) {
				LOG.error("ignoring error: " + e.getMessage());
			}
            return new IPdmModelObject[0];

        } finally {
            LOG.debug("deleteObjects end");
            Tasklogger.endFunction(MC);
        }
    }


	/**
	 * get the affected items of an item, optionally filtered by type
	 * @param assembly
	 * @param type
	 * @return
	 */
	private ArasItem[] getReferenced(ArasItem assembly, String type) throws PdmException {
		final String functionName = "ArasSession.getReferenced";

		Tasklogger.startFunction(functionName);
    	LOG.debug("getReferenced start");
        try {
        	StringBuilder message = new StringBuilder();
            message.append("<AML>");
            message.append("<Item type='" + assembly.getType() + "' id='" + assembly.getUid() + "' action='getAffectedItems'/>");
            message.append("</AML>");

            // do the getAffectedItems
            Document document = callAML(message.toString());
            checkResult(document, "getReferenced");

            NodeList nlist = XmlUtil.getNodeList(document, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
            if (nlist != null && nlist.getLength() > 0) {
            	List<ArasItem> items = new ArrayList<ArasItem>();
            	for (int i=0; i<nlist.getLength(); i++) {
            		String itemType = XmlUtil.getAttributeFromNode(nlist.item(i), "type");
            		if (type==null || type.length()==0 || (itemType!=null && itemType.equals(type))) {
                		if (versionableTypes.contains(itemType)) {
                			items.add(createArasVersionable(nlist.item(i)));
                		} else {
                			items.add(createArasNonVersionable(nlist.item(i)));
                		}
            		}
            	}
        		return items.toArray(new ArasItem[items.size()]);
            }
            return new ArasItem[0];
        }
        catch (PdmException je) {
        	LOG.warn("getReferenced: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("getReferenced: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("getReferenced end");
            Tasklogger.endFunction(functionName);
        }
	}


	/**
	 * delete an Item
	 * @param item
	 * @throws PdmException
	 */
	public void deleteItem(ArasItem item) throws PdmException {
		final String functionName = "ArasSession.deleteItem";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteItem start");
        try {
        	this.deleteItem(item.getType(), item.getUid());
        } finally {
        	LOG.debug("deleteItem end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * delete an Item
	 * @param type
	 * @param uid
	 */
	private void deleteItem(String type, String uid) throws PdmException {
		final String functionName = "ArasSession.deleteItem";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteItem start");
        try {
		    StringBuilder message = new StringBuilder();
		    message.append("<AML>");
            message.append("<Item type='" + type + "' id='" + uid + "' action='purge'/>");
            message.append("</AML>");

		    Document document = callAML(message.toString());
		    checkResult(document, "delete item");
        }
        catch (PdmException je) {
        	LOG.warn("deleteItem: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("deleteItem: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("deleteItem end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * delete items
	 * @param items
	 */
	private void deleteItems(ArasItem[] items) throws PdmException {
		final String functionName = "ArasSession.deleteItems";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteItems start");
        try {
        	if (items != null && items.length > 0) {
		        try {
				    StringBuilder message = new StringBuilder();
				    message.append("<AML>");
                    for (ArasItem item : items) {
        				if (item != null) {
                            message.append("<Item type='" + item.getType() + "' id='" + item.getUid() + "' action='purge'/>");
    					}
            		}
                    message.append("</AML>");

				    Document document = callAML(message.toString());
				    checkResult(document, "delete item");
		        }
		        catch (PdmException je) {
		        	LOG.warn("deleteItem: "+je.getMessage());
		        	throw je;
		        } catch (Exception ex) {
		        	LOG.warn("deleteItem: "+ex.getMessage());
		            throw new ArasException(ex);
		        }
        	}
        } finally {
        	LOG.debug("deleteItems end");
            Tasklogger.endFunction(functionName);
        }
	}



	/**
	 * delete relations
	 * @param relations
	 */
	public RelationData[] deleteRelations(RelationData[] relations) {
		final String functionName = "ArasSession.deleteRelations";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteRelations start");
        try {
        	if (relations == null || relations.length==0) {
        		return new RelationData[0];
        	}
            List<RelationData> list = new ArrayList<RelationData>();
            for (RelationData relation : relations) {
                try {
                    IPdmModelObject prim = relation.getPrimaryObject();
                    IPdmModelObject sec = relation.getSecondaryObject();
                    if (prim instanceof ArasItem && sec instanceof ArasItem) {
                    	boolean isCheckedOut = false;
                    	ArasItem assembly = (ArasItem)prim;
                        if (!isCheckedOut(assembly)) {
                        	assembly = checkoutItem(assembly);
                        	isCheckedOut = true;
                        }

                    	this.deleteRelation(assembly, (ArasItem)sec, relation.getRelationType());
                        list.add(relation);


                        if (isCheckedOut) {
                        	checkinItem(assembly);
                        }
                    }
                } catch (Exception e) {
                	LOG.error("ignoring error: "+e.getMessage());
                }
            }
            return list.toArray(new RelationData[list.size()]);
        } finally {
        	LOG.debug("deleteRelations end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * delete one relation
	 * @param assembly
	 * @param component
	 */
	private void deleteRelation(ArasItem assembly, ArasItem component, String relationType) throws PdmException {
		final String functionName = "ArasSession.deleteRelation";

		Tasklogger.startFunction(functionName);
    	LOG.debug("deleteRelation start");
        try {
            StringBuilder message = new StringBuilder();
            message.append("<AML>");
            message.append("<Item type='" + assembly.getType() + "' id='" + assembly.getUid() + "' action='get' select='id'>");
            message.append("<Relationships>");
            message.append("<Item type='" + relationType + "' select='id,related_id' action='get'>");
            message.append("<related_id>");
            message.append("<Item type='" + component.getType() + "' id='" + component.getUid() + "' action='get' select='id'>");
            message.append("</Item>");
            message.append("</related_id>");
            message.append("</Item>");
            message.append("</Relationships>");
            message.append("</Item>");
            message.append("</AML>");

            Document document = callAML(message.toString());
            checkResult(document, "deleteRelation get");

            NodeList nlist = XmlUtil.getNodeList(document, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item/@id", nsCtx);
            if (nlist != null && nlist.getLength() > 0) {
                for (int i = 0; i < nlist.getLength(); i++) {
                	String id = nlist.item(i).getNodeValue();

                	StringBuilder update = new StringBuilder();
                	update.append("<AML>");
                	update.append("<Item type='" + assembly.getType() + "' id='" + assembly.getUid() + "' action='update'>");

                	// if there are additional fields to update...
                	Map<String,String> extraAttributesForAction = getExtraAttributesForAction(assembly, "update");
                	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
                		for (String attrName : extraAttributesForAction.keySet()) {
                			if (!StringUtil.isNullOrEmpty(attrName)) {
                				update.append("<"+attrName+">"+XmlUtil.escape(extraAttributesForAction.get(attrName))+"</"+attrName+">");
                			}
    	                }
                	}

                	update.append("<Relationships>");
                    update.append("<Item type='" + relationType + "' id='" + id + "' action='purge'/>");
                    update.append("</Relationships>");
                    update.append("</Item>");
                    update.append("</AML>");

                    Document doc1 = callAML(update.toString());
                    checkResult(doc1, "delete relation");
                }
            }
        }
        catch (PdmException je) {
        	LOG.warn("deleteRelation: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("deleteRelation: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("deleteRelation end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * update attribute values
	 * @param item
	 * @param attrName
	 * @param attrValue
	 */
	public void setAttributeValues(ArasItem item, String[] attrName, String[] attrValue) throws PdmException {
		final String functionName = "ArasSession.setAttributeValues";

		Tasklogger.startFunction(functionName);
    	LOG.debug("setAttributeValues start");
        try {
        	if (attrName == null || attrValue == null || attrName.length == 0 || attrValue.length == 0) {
        		return;
        	}

        	StringBuilder message = new StringBuilder();
            message.append("<AML>");
            message.append("<Item type='" + item.getType() + "' id='" + item.getUid() + "' action='update'>");

            // if there are additional fields to update...
        	Map<String,String> extraAttributesForAction = getExtraAttributesForAction(item, "update");
        	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
        		// don't add properties that are already set
        		for (String name:attrName) {
        			extraAttributesForAction.remove(name);
        		}
        	}

	    	for(int i= 0; i<attrName.length && i<attrValue.length; i++) {
		    	 message.append("<" + attrName[i] + ">" + XmlUtil.escape(attrValue[i]) + "</" + attrName[i] + ">");
		    }

        	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
        		// update extra attributes
        		for (String attrName2 : extraAttributesForAction.keySet()) {
        			if (!StringUtil.isNullOrEmpty(attrName2)) {
        				message.append("<"+attrName2+">"+XmlUtil.escape(extraAttributesForAction.get(attrName2))+"</"+attrName2+">");
        			}
	            }
        	}

            message.append("</Item>");
            message.append("</AML>");

            Document doc = callAML(message.toString());
            checkResult(doc, "setAttributeValues");
            // update item in map
            if (idItemMap.containsKey(item.getUid())) {
            	ArasItem cachedItem = idItemMap.get(item.getUid());
            	if (cachedItem!=null) {
        	    	for(int i= 0; i<attrName.length && i<attrValue.length; i++) {
        	    		cachedItem.addProperty(attrName[i], attrValue[i]);
        		    }
            	}
            }
        }
        catch (PdmException je) {
        	LOG.warn("setAttributeValues: "+je.getMessage());
        	throw je;
        } catch (Exception ex) {
        	LOG.warn("setAttributeValues: "+ex.getMessage());
            throw new ArasException(ex);
        } finally {
        	LOG.debug("setAttributeValues end");
            Tasklogger.endFunction(functionName);
        }
	}

	/**
	 * remove a file reference from the DB object
	 * @param item
	 * @param attrName "thumbnail"
	 * @param fileName
	 * @throws PdmException
	 */
	public void removeFileReference(ArasItem item, String attrName, String fileName) throws PdmException {
		final String functionName = "ArasSession.removeFileReference";

		Tasklogger.startFunction(functionName);
    	LOG.debug("removeFileReference start");
        try {
            List<String> fileNames = getDocumentFileAttributes();
            try {
            	if ("thumbnail".equals(attrName) || fileNames.contains(attrName)) {
            		// remove directly
                	StringBuilder message = new StringBuilder();
                    message.append("<AML>");
                    message.append("<Item type='" + item.getType() + "' id='" + item.getUid() + "' action='update'>");

                    // if there are additional fields to update...
                	Map<String,String> extraAttributesForAction = getExtraAttributesForAction(item, "update");
                	if (extraAttributesForAction!=null && !extraAttributesForAction.isEmpty()) {
                		for (String attrName2 : extraAttributesForAction.keySet()) {
                			if (!StringUtil.isNullOrEmpty(attrName2) && !attrName2.equalsIgnoreCase(attrName)) {
                				message.append("<"+attrName2+">"+XmlUtil.escape(extraAttributesForAction.get(attrName2))+"</"+attrName2+">");
                			}
        	            }
                	}

		             message.append("<" + attrName + " is_null='1' />");
		             message.append("</Item>");
		             message.append("</AML>");

		             Document doc = callAML(message.toString());
		             checkResult(doc, "remove file reference");
		             // update item
		             if (idItemMap.containsKey(item.getUid())) {
		            	ArasItem cachedItem = idItemMap.get(item.getUid());
		            	if (cachedItem!=null) {
		            		cachedItem.removeProperty(attrName);
		            	}
		            }
            	} else {
            		// remove the file relation whose file has the given name
            		ArasItem[][] nodes = expandFileRelation(item, attrName);
            		LOG.debug("found "+nodes.length+" Files.");
            		for (ArasItem[] node : nodes) {
        				if (node[0]!=null && node[1]!=null) {
        					String filename = getAttributeValue(node[1], "filename");
        					if (filename!=null && filename.equals(fileName)) {
        						deleteItem(node[0]);
        					}
        				}
        			}

            	}
            }
            catch (PdmException je) {
            	LOG.warn("removeFileReference: "+je.getMessage());
            	throw je;
            } catch (Exception ex) {
            	LOG.warn("removeFileReference: "+ex.getMessage());
                throw new ArasException(ex);
            }
        } finally {
        	LOG.debug("removeFileReference end");
            Tasklogger.endFunction(functionName);
        }

	}

	/**
	 * Create a CAD instance and structure starting from a Part in the product structure.
	 * @param parentNode
	 * @param input
	 * @return
	 * @throws PdmException an exception from the PDM Connector
	 */
	public List<PdmCreateInstanceOutput> createOrUpdateCADChildInstanceFromPart (ArasItem parentNode, List<PdmCreateInstanceInput> input) throws PdmException{

		final String functionName = "ArasSession.createOrUpdateCADChildInstanceFromPart";

	    Tasklogger.startFunction(functionName);
	    LOG.debug("createOrUpdateCADChildInstanceFromPart start");

	    try{
	    	ArasItem cadNode = getCADFromPart(parentNode);

	    	List<PdmCreateInstanceInput> inputChild = getCADInstancesToCreate(input);

	    	List<StructureLink> structureLinkSetting = Settings.general().getAras().getCADStructureImport().getStructureLink();

	    	List<PdmCreateInstanceInput> validInputChild = new ArrayList<>();

	    	if((structureLinkSetting == null || structureLinkSetting.isEmpty())) {

				throw new PdmException("Structure Link could not be loaded. Please check Structure Link settings.");

			} else {
				//check correct Part Structure Link Settings
				for(StructureLink sl : structureLinkSetting) {
					if(checkStructureLink(cadNode, sl.getParent())) {
						for(PdmCreateInstanceInput i : inputChild) {
							if(checkStructureLink((ArasItem) i.childObject, sl.getChild()) && !validInputChild.contains(i)) {
								validInputChild.add(i);
								}
							}
						}
				}

				//check if there is an invalid Part Structure Setting
				if(validInputChild.isEmpty() || validInputChild.size() != input.size()) {
					throw new PdmException("Please check Structure Link Settings. CAD Structure and Instance could not be created due to mismatching Structure Link Settings.");
				}
			}

	    	return createOrUpdateChildInstance(cadNode, validInputChild);

	    } finally {
	        LOG.debug("createOrUpdateCADChildInstanceFromPart end");
	        Tasklogger.endFunction(functionName);
	    }

	}

	/**
	 * Update the existing instances below the parent node and create the missing ones.
	 * @param parentNode
	 * @param input
	 * @return
	 * @throws PdmException an exception from the PDM Connector
	 */
	public List<PdmCreateInstanceOutput> createOrUpdateChildInstance(ArasItem parentNode, List<PdmCreateInstanceInput> input) throws PdmException {
	    final String functionName = "ArasSession.createOrUpdateChildInstance";

	    Tasklogger.startFunction(functionName);
	    LOG.debug("createOrUpdateChildInstance start");

	    List<ArasItem> checkedOutItems = new ArrayList<>();
	    List<PdmCreateInstanceOutput> orcResult = new ArrayList<>(Collections.nCopies(input.size(), null));

	    try {
		    // get "child" items from input
		    ArasItem[] childItems = input.stream().map(i -> (ArasItem)i.childObject).toArray(ArasItem[]::new);

		    // collect the major revisions per config id
		    Map<String, Set<String>> maps = new HashMap<>();
	
		    for(ArasItem c : childItems) {
		    	if(maps.containsKey(c.getPropertyValue("config_id"))) {
		    		maps.get(c.getPropertyValue("config_id")).add(c.getPropertyValue("major_rev"));
		    	} else {
			    	Set<String> set = new HashSet<>();
			    	set.add(c.getPropertyValue("major_rev"));
			    	maps.put(c.getPropertyValue("config_id"),set);
		    	}
		    }
		    
		    // get the sub objects (direct children) and their instance
	        ExpandOutput[] items = this.expandLevel(parentNode,1);
	        
	        // children that are not matched by any input entry
	        Set<String> oldChild = new HashSet<String>();
	        for(ExpandOutput o : items) {
	        	if(o.parentInstance != null && o.parentRevision != null) {
	        		ArasItem parRev = (ArasItem) o.parentRevision; 
	        		ArasItem parIns = (ArasItem) o.parentInstance;
	        		String currentInstanceName = getAttributeValue(parIns, getNameAttributeNameForInstance(parIns.getType()));
	        		boolean findRev = false;
	        		for (int i=0; i<childItems.length && i<input.size() && currentInstanceName != null; i++) {
		        		PdmCreateInstanceInput inputEntry = input.get(i);
		        		String configID = childItems[i].getPropertyValue("config_id");
		        		// check if it exists in the structure with the same config id
		        		if(parRev.getPropertyValue("config_id").equals(configID)) {
		        				// check if the instance-name exists
			        			if (currentInstanceName.equals(inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds)) {
			        				findRev = true;
			        				break;
			        			} else if (inputEntry.isInstanceIdFromStableId && inputEntry.instId.equals(parIns.getUid())) {
		        					findRev = true;
		        					break;
			        			}
		        			
		        		}
		        	}
	        		if(!findRev) {
	        			oldChild.add(parRev.getUid());
	        		}
	        	}
	        }        
	        
			List<ArasItem> updCAD = new ArrayList<>();
	        // check for items that already exist and update instead of adding
			for(ExpandOutput o : items) {
				if(o!=null) {
		        	IPdmModelObject parentRevision = o.parentRevision;
		        	IPdmModelObject parentInstance = o.parentInstance;
		        	if(parentRevision != null && parentInstance instanceof ArasItem) {
		        		ArasItem parRev = (ArasItem) parentRevision;
		        		ArasItem parIns = (ArasItem) parentInstance;
		        		String currentInstanceName = getAttributeValue(parIns, getNameAttributeNameForInstance(parIns.getType()));
		        		for (int i=0; i<childItems.length && i<input.size() && currentInstanceName != null; i++) {
			        		PdmCreateInstanceInput inputEntry = input.get(i);
			        		String configID = childItems[i].getPropertyValue("config_id");
			        		// check if it exists in the structure with the same config id
			        		if(parRev.getPropertyValue("config_id").equals(configID)) {
			        				// check if the instance-name exists
				        			if (currentInstanceName.equals(inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds)) {
				        				// update instance
				        				updateInstance(parIns,inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds,inputEntry.trafo);
				        				// update structure
				        				updCAD.add(updateStructureForExistingInstance(parIns, parentNode, childItems[i], maps.get(configID),oldChild));
				        				// result
				        				orcResult.set(i,new PdmCreateInstanceOutput(PdmCreateInstanceOutput.ModifyAction.UPDATE, parIns, parentNode, childItems[i], inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds));
				        			} else if (inputEntry.isInstanceIdFromStableId && inputEntry.instId.equals(parIns.getUid())) {
			        					// instance matched by its stable id --> keep the current name
			        					updateInstance(parIns,"",inputEntry.trafo);
			        					// update structure
			        					updCAD.add(updateStructureForExistingInstance(parIns, parentNode, childItems[i], maps.get(configID),oldChild));
			        					// result
			        					orcResult.set(i,new PdmCreateInstanceOutput(PdmCreateInstanceOutput.ModifyAction.UPDATE, parIns, parentNode, childItems[i], inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds));
						        	}
			        		}
			        	}
		        	}
		        }
			}
			
			if( updCAD!=null && !updCAD.isEmpty()) {
				if(updCAD.get(0).getType().equals("Part BOM")) {
					for(ArasItem partBom : updCAD) {
						updateQuantity(partBom);
					}
				}
			}
			
			//add new Items to structure
			for(int i=0; i<childItems.length && i<input.size(); i++) {
				// only create the structure when no instance has been created or updated before
				if(orcResult.get(i)==null){
	            	PdmCreateInstanceInput inputEntry = input.get(i);

            	    if (!this.isCheckedOut(parentNode)) {
                        parentNode = this.checkoutItem(parentNode);
                        checkedOutItems.add(parentNode);
                	}

            	    ArasItem relationship = this.getOrAddStructureRelation(parentNode, childItems[i]);

            	    ArasItem createdInstance = createInstance(relationship, inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds, inputEntry.trafo);
            	    // update quantity
                	if (relationship.getType().equals("Part BOM")) {
                		updateQuantity(relationship);
                	}
            	    orcResult.set(i,new PdmCreateInstanceOutput(PdmCreateInstanceOutput.ModifyAction.CREATE, createdInstance, parentNode, childItems[i], inputEntry.renameInstIds == null ? inputEntry.instId : inputEntry.renameInstIds));
				}
            }

	    	return orcResult;
	    } finally {

           try{

        	   if (!checkedOutItems.isEmpty()) {
                   this.checkin(checkedOutItems.toArray(new ArasItem[0]));
               }

           }

           finally {
               LOG.debug("createOrUpdateChildInstance end");
               Tasklogger.endFunction(functionName);
           }

       }

	}




	public String getRevisionValueForType(String typeKey, int revision) throws ArasException {

		final String functionName = "ArasSession.getRevisionValueForType";

		Tasklogger.startFunction(functionName);
		LOG.debug(functionName + " start");
		try {
			String[] revArray = this.revisionsMap.get(typeKey);
			return revArray[revision];
		} catch (Exception ex) {
			throw new ArasException("Cannot get revision value for [" + typeKey + "][" + revision + "]: " + ex.getMessage(), ex);
		} finally {
			LOG.debug(functionName + " end");
			Tasklogger.endFunction(functionName);
		}

	}

	public int getRevisionIndex(String typeKey, String revision) throws PdmException {

		final String functionName = "ArasSession.getRevisionIndex";

		Tasklogger.startFunction(functionName);
		LOG.debug(functionName + " start");
		try {
			String[] revArray = this.revisionsMap.get(typeKey);
			if (revArray != null) {
				for (int i = 0; i < revArray.length; i++) {
					if (revArray[i] != null && revArray[i].equals(revision)) {
						return i;
					}
				}

			} else {
				LOG.error("No revision info found for " + typeKey);
			}

			throw new ArasException("no revision index found for [" + typeKey + "][" + revision + "]");
		} finally {
			LOG.debug(functionName + " end");
			Tasklogger.endFunction(functionName);
		}
	}
	
	public void setStatus(ArasItem[] items, String state) throws PdmException {
		String func = "ArasSession.setStatus";
		Tasklogger.startFunction(func);
		LOG.debug("setStatus start");
		try{
			
			if (items!=null&&items.length>0){
				for (ArasItem item : items) {
					setItemStatus(item,state);
				}
			}
			
		}catch(PdmException e) {
			LOG.warn("setStatus: "+e.getMessage());
			throw e;
		} catch (Exception e){
			LOG.warn("setStatus: "+e.getMessage());
			throw new ArasException(e);}
		finally{
			LOG.debug("setStatus end");
			Tasklogger.endFunction(func);
		}
	}
	
	public void setItemStatus(ArasItem item, String state) throws PdmException {
		String func = "ArasSession.setItemStatus";
		Tasklogger.startFunction(func);
		LOG.debug("setItemStatus start");
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
				sb.append("<Item type='"+item.getType()+"' id='"+item.getUid()+"' action='promoteItem'>");
					sb.append("<state>"+(state==null?null:XmlUtil.escape(state))+"</state>");
					sb.append("<comments>State changed by XCI</comments>");
				sb.append("</Item>");
			sb.append("</AML>");
			checkResult(callAML(sb.toString()),"promote item");
			ArasItem existingItem = idItemMap.get(item.getUid());
			if (existingItem!=null){
				existingItem.addProperty("state", state);
			}
		}catch(PdmException e) {
			LOG.warn("setItemStatus: "+e.getMessage());
			throw e;
		} catch (Exception e){
			LOG.warn("setItemStatus: "+e.getMessage());
			throw new ArasException(e);}
		finally{
			LOG.debug("setItemStatus end");
			Tasklogger.endFunction(func);
		}
		
	}
	
	/**
	 *
	 * Get the file name stored for the given file attribute.
	 * 
	 * @param item The ArasItem
	 * @param attributeName The File attribute name
	 * @param defaultValue The value which will be returned, if file name is not available.
	 * 
	 * @throws PdmException
	 */
	public String getDocumentFileName(ArasItem item, String attributeName,
			String defaultValue) throws PdmException {
		
		String func = "ArasSession.getDocumentFileName";
		Tasklogger.startFunction(func);
		LOG.debug("getDocumentFileName start");
		
		try{
			List<String> docFileAttributes = getDocumentFileAttributes();
			if (!docFileAttributes.contains(attributeName)){
				// no file literal or file relation
				return defaultValue;
			} else {
				if ("thumbnail".equals(attributeName)){
					return getAttributeValue(getThumbnail(item), "filename");
				} else {
					return getAttributeFromAttribute(item, attributeName, "keyed_name");
				}
			}
		}finally {
			LOG.debug("getDocumentFileName end");
			Tasklogger.endFunction(func);
		}
	}

	public IPdmModelObject[] getDocumentFiles(ArasItem item,
			String attributeName) throws PdmException {
		String func = "ArasSession.getDocumentFiles";
		Tasklogger.startFunction(func);
		LOG.debug("getDocumentFiles start");
		
		try {
			List<String> docFileAttributes = getDocumentFileAttributes();
			if (attributeName==null){
				// no attribute given: collect files of all file attributes and file relations
				List<IPdmModelObject> result = new ArrayList<IPdmModelObject>();
				
				for (String attr : docFileAttributes){
					if ("thumbnail".equals(attr)){
						ArasItem thumb = getThumbnail(item);
						if (thumb!=null){result.add(thumb);}
					} else {
						ArasItem file = getFileForAttributeReference(item, attr);
						if (file!=null) result.add(file);
					}
				}
				
				ArasItem[][] cadfiles = expandFileRelation(item,"CADFiles");
				
				for (ArasItem[] relWithFile : cadfiles) {
					if (relWithFile!=null){
						result.add(relWithFile[1]);
					}
				}
				
				ArasItem[][] docfiles = expandFileRelation(item,"Document File");
				
				for (ArasItem[] relWithFile : docfiles) {
					if (relWithFile!=null){
						result.add(relWithFile[1]);
					}
				}
				
				return result.toArray(new IPdmModelObject[result.size()]);

			} else if (docFileAttributes.contains(attributeName)){
				if ("thumbnail".equals(attributeName)){
					ArasItem thumb = getThumbnail(item);
					if (thumb==null){return new IPdmModelObject[0];}
					return new IPdmModelObject[]{thumb};
				} else {
					ArasItem file = getFileForAttributeReference(item, attributeName);
					if (file==null){return new IPdmModelObject[0];}
					return new IPdmModelObject[]{file};
				}

			}else {
				 ArasItem[][] fileRelation = expandFileRelation(item,attributeName);
				 LOG.debug("found "+fileRelation.length+" Files.");
				 IPdmModelObject[] files = new IPdmModelObject[fileRelation.length];
				 
				 for (int i=0;i<files.length;i++){
					 files[i] = fileRelation[i][1];
				 }
				 return files;
			}
			
		}finally {
			LOG.debug("getDocumentFiles end");
			Tasklogger.endFunction(func);
		}
	}
	
	/**
	 * Attempts to find an Aras File object for the given attribute name on the item.
	 * If the attribute does not contain a File reference, null is returned.
	 * 
	 * @param item The ArasItem
	 * @param attributeName the name of the file reference attribute
	 * @return the referenced File item or null
	 * @throws PdmException
	 */

	private ArasItem getFileForAttributeReference(ArasItem item, String attributeName) throws PdmException {
		String func = "ArasSession.getFileForAttributeReference";
		Tasklogger.startFunction(func);

		try {
			String fileId = getAttributeValue(item, attributeName);
			if (! StringUtil.isNullOrEmpty(fileId)){
				return getModelObjectProxyForPrefType(fileId, "File");
			}else {
				LOG.debug("no native file id found in getFileForReference");
				return null;
			}
		}finally {
			Tasklogger.endFunction(func);
		}
	}

	/**
	 * For "Files" which are literals, the file property is emptied. 
	 * For "Files" which are Relationships, the relationship item is deleted.
	 * This method won't delete the File!
	 * 
	 * @param item The ArasItem where the File is attached to
	 * @param file The ArasFile which should be removed from the part.
	 * @param attributeName The name of the File attribute or of the file relationship
	 * @throws PdmException
	 */
	public void removeFileFromDocument(ArasItem item, ArasItem file,
			String attributeName) throws PdmException {
		String func = "ArasSession.removeFileFromDocument";
		Tasklogger.startFunction(func);
		LOG.debug("removeFileFromDocument start");
		
		try{
			List<String> docFileAttributes = getDocumentFileAttributes();
			try {
				if (docFileAttributes.contains(attributeName)){
		
					ArasItem sourceRef = getFileForAttributeReference(item, attributeName);
					if (sourceRef==null || ! sourceRef.equals(file)){
						LOG.debug("remove skipped, file ref does not match ["+sourceRef+"]["+file+"]");
						return;
					}
					
					StringBuilder sb = new StringBuilder();
					sb.append("<AML>");
						sb.append("<Item type='"+item.getType()+"' id='"+item.getUid()+"' action='update'>");
						
						Map<String, String> extraAttributes = getExtraAttributesForAction(item, "update");
						if (extraAttributes!=null && ! extraAttributes.isEmpty()){
							for (String attr : extraAttributes.keySet()){
								if (StringUtil.isNullOrEmpty(attr) || attr.equalsIgnoreCase(attributeName)){continue;}
								sb.append("<"+attr+">"+XmlUtil.escape(extraAttributes.get(attr))+"</"+attr+">");
							}
						}
						sb.append("<"+attributeName+" is_null='1' />");
						sb.append("</Item>");
					sb.append("</AML>");
					checkResult(callAML(sb.toString()),"remove file reference");
					if (idItemMap.containsKey(item.getUid())){
						ArasItem existingItem = idItemMap.get(item.getUid());
						if (existingItem!=null){
							existingItem.removeProperty(attributeName);
						}
					}
				} else {
					ArasItem[][] fileRelation = expandFileRelation(item,attributeName);
					LOG.debug("found "+fileRelation.length+" Files.");
					
					for (ArasItem[] relWithFile : fileRelation) {
						if ( relWithFile[0] != null &&
							 relWithFile[1] != null &&
							 relWithFile[1].equals(file)){
								deleteItem(relWithFile[0]);
								LOG.debug("removed relation: "+relWithFile[0]);
						}
					}
				}
			}catch(PdmException e) {
				LOG.warn("removeFileFromDocument: "+e.getMessage());
				throw e;
			} catch (Exception e){
				LOG.warn("removeFileFromDocument: "+e.getMessage());
				throw new ArasException(e);
			}
		}finally {
			LOG.debug("removeFileFromDocument end");
			Tasklogger.endFunction(func);
		}
		
	}
	
	/**
	 * Returns all attribute names for the given type.
	 * 
	 * 
	 * @throws PdmException
	 */
	
	public String[] getAllAttributeNames(String itemClass) throws PdmException {
		String func = "ArasSession.getAllAttributeNames";
		Tasklogger.startFunction(func);
		LOG.debug("getAllAttributeNames start");
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
			sb.append("<Item type='Itemtype' action='get'>");
			sb.append("<name>"+(itemClass==null?null:XmlUtil.escape(itemClass))+"</name>");
			sb.append("<Relationships>");
				sb.append("<Item action='get' type='Property' select='name'/>");
			sb.append("</Relationships>");
			sb.append("</Item>");
			sb.append("</AML>");
			
			Document result = callAML(sb.toString());
			checkResult(result,"get");
			List<String> alist = new ArrayList<>();
			NodeList properties = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item/name",nsCtx);
			if (properties!=null&&properties.getLength()>0){
				for (int i=0;i<properties.getLength();i++){
					alist.add(properties.item(i).getTextContent());
				}
			}
			return alist.toArray(new String[alist.size()]);
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("getAllAttributeNames end");
			Tasklogger.endFunction(func);
		}
	}

	public int createDispatcherRequests(ArasSession session, List<ArasItem> models, 
			List<ArasItem> textures, String virtualFileType, String requestOrderRefNum,
			String conversionQuality, int priority, String encryption) throws PdmException {
		String func = "ArasSession.createDispatcherRequests";
		Tasklogger.startFunction(func);
		LOG.debug("createDispatcherRequests start");
		int result = 0;
		try {
			Document doc = callAML("<AML><Item type='ConversionRule' action='get' select='id'><name>"+(conversionQuality==null?null:XmlUtil.escape(conversionQuality))+"</name></Item></AML>");
			checkResult(doc,"query conversion rule");
			String converionRuleId =  XmlUtil.getString(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id",nsCtx);
			
			if (StringUtil.isNullOrEmpty(converionRuleId)){
				LOG.debug("failed to find conversion rule ["+conversionQuality+"]");
				return -1;
			}
			
			for (ArasItem model : models) {
				try {
					ArasItem nativeFile = getFileForAttributeReference(model,"native_file");
					if (nativeFile == null){
						LOG.warn("failed to find native_file for ["+model+"]");
						continue;
					}
					String virtalFileTypeId = getAttributeValue(nativeFile, "file_type");
					String virtalFileTypeKeyedName = getAttributeFromAttribute(nativeFile, "file_type", "keyed_name");
					if (virtalFileTypeKeyedName==null||virtualFileType==null||!virtalFileTypeKeyedName.equals(virtualFileType)){
						LOG.debug("create conversion task: file type does not match ["+virtalFileTypeKeyedName+"]["+virtualFileType+"]");
						continue;
					}
					StringBuilder sb = new StringBuilder();
					sb.append("<AML>");
						sb.append("<Item type='ConversionTask' action='CreateConversionTask'>");
							sb.append("<file_id>"+nativeFile.getUid()+"</file_id>");
							sb.append("<file_type>"+virtalFileTypeId+"</file_type>");
							sb.append("<rule_id>"+converionRuleId+"</rule_id>");
						sb.append("</Item>");
					sb.append("</AML>");
					Document resultDoc = callAML(sb.toString());
					checkResult(resultDoc,"create conversion task ");
					String event = XmlUtil.getString(resultDoc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Message/event/@name",nsCtx);
					String value = XmlUtil.getString(resultDoc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Message/event/@value",nsCtx);
					LOG.debug("create conversion task result ["+event+"]["+value+"]");
					result = 1;
				}
				catch (Exception e) {
					LOG.error("Failed to create conversion task for "+model+": "+e.getMessage());
					result = -1;
				}
			}
			return result;
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("createDispatcherRequests end");
			Tasklogger.endFunction(func);
		}
	}

	public String generateRevisionId(ArasItem forItem, String numberOfPool) throws PdmException {
		String func = "ArasSession.generateRevisionId";
		Tasklogger.startFunction(func);
		LOG.debug("getAllAttributeNames start");
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
			sb.append("<Item type='ItemType' action='get' select='revisions(revision)' >");
			sb.append("<name>"+(numberOfPool==null?null:XmlUtil.escape(numberOfPool))+"</name>");
			sb.append("</Item>");
			sb.append("</AML>");
			
			Document result = callAML(sb.toString());
			checkResult(result,"get revision");
			String[] revisions = XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/revisions/Item/revision",nsCtx).split(" ");

			if (forItem==null){
				if (revisions!=null&&revisions.length>0){
					return revisions[0];
				}
				throw new ArasException("Failed to generateRevisionId for type ["+numberOfPool+"]");
			} else {
				if (!(forItem instanceof ArasVersionable)){
					throw new ArasException("Failed to generateRevisionId. Object is not versionable");
				}
				String majorRev = getAttributeValue(forItem, "major_rev");
				String configId = getAttributeValue(forItem,"config_id");
				
				// step through the revision sequence until a revision is found that does not exist yet
				String currentRevision = majorRev;
				for (int i=0;i<revisions.length;i++){
					if (currentRevision!=null&&currentRevision.equals(revisions[i])){
						if (i+1>=revisions.length){
							throw new ArasException("Failed to generateRevisionId from ["+majorRev+"]: revision sequence exceeded.");
						}
						List<String> names = new ArrayList<String>();
						List<String> values = new ArrayList<String>();
						names.add("config_id");
						values.add(configId);
						names.add("major_rev");
						values.add(revisions[i+1]);
						names.add("generation");
						values.add("*");
						ArasVersionable[] existing = queryVersionableItem(names, values, numberOfPool, new ArrayList<String>(), -1);
						if (existing==null||existing.length<=0){
							return revisions[i+1];
						} else {
							currentRevision = revisions[i+1];
							continue;
						}
					}
				}
				
				throw new ArasException("Failed to generateRevisionId from ["+majorRev+"]: revision not found.");
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("generateRevisionId end");
			Tasklogger.endFunction(func);
		}
	}
	
	/**
	 * Get the value of an Aras variable.
	 */

	public String getArasVariable(String name) throws PdmException {
		return getArasVariable(name, true);
	}
	
	/**
	 * Get the value of an Aras variable. If failOnError is false, errors are logged and null is returned.
	 */

	public String getArasVariable(String name, boolean failOnError) throws PdmException {
		String func = "ArasSession.getArasVariable";
		Tasklogger.startFunction(func);
		LOG.debug("getArasVariable start");
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("<AML>");
			sb.append("<Item type='Variable' action='get' select='value' >");
			sb.append("<name>"+(name==null?null:XmlUtil.escape(name))+"</name>");
			sb.append("</Item>");
			sb.append("</AML>");
			
			try {
				Document result = callAML(sb.toString());
				checkResult(result,"get variable");
				return XmlUtil.getString(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/value",nsCtx);
			}
			catch (Exception e){
				if (failOnError){throw e;}
				else {
					LOG.error("FAiled to get Aras Variable ["+name+"]: "+e.getMessage());
					return null;
				}
			}
		} catch (PdmException e) {
			throw e;
		} catch (Exception e) {
			throw new ArasException(e);
		} finally {
			LOG.debug("getArasVersion end");
			Tasklogger.endFunction(func);
		}
		
	}
	
	public LinkedHashMap<String,String> getArasInfo(){
		String func = "ArasSession.getArasInfo";
		Tasklogger.startFunction(func);
		LOG.debug("getArasInfo start");

		
		LinkedHashMap<String,String> info = new LinkedHashMap<>();
		try{
			info.put("Version",getArasVersion());
			if (loggedIn){
				info.put("Login Name", username);
				info.put("Database", database);
				info.put("Server", innovatorServer);
				info.put("Vault", vault);
				info.put("VersionServiceUpdate",getArasVariable("VersionServiceUpdate"));
			}
		}catch(Exception e){
			e.printStackTrace();
			info.put("Version","Unknown");
			info.put("Error",e.getMessage());
				
		}finally{					
			LOG.debug("getArasInfo end");
			Tasklogger.endFunction(func);
		}
		return info;
	}
	
	public String getArasVersion() throws PdmException {
		String func = "ArasSession.getArasVersion";
		Tasklogger.startFunction(func);
		LOG.debug("getArasVersion start");
		String result = "Unknown";
		try {
			String major = getArasVariable("VersionMajor");
			String minor = getArasVariable("VersionMinor");
			String servicePack = getArasVariable("VersionServicePack");
			if ("None".equals(servicePack)){
				servicePack ="";
			}
			String build = getArasVariable("VersionBuild");
			String label = getArasVariable("VersionLabel",false);
			result = "Aras Innovator "+
					(StringUtil.isNullOrEmpty(label)?"Version ":label+" Version ")+
					(major==null?"?":major)+"."+(minor==null?"?":minor)+" "+(minor==null?"?":servicePack)+
					" Build: "+(build==null?"?":build);
			return result;
		}catch(Exception e){
			LOG.error("Failed to get Aras Version: "+e.getMessage(),e);
			return result;
		}	
		finally{					
			LOG.debug("getArasVersion end");
			Tasklogger.endFunction(func);
		}
	}
	
	
	public ArasNonVersionable getUserObject(String loginName) throws PdmException {
		String func = "ArasSession.getUserObject";
		Tasklogger.startFunction(func);
		LOG.debug("getUserObject start");
		try {
			String selectString = ",keyed_name";
			if (propertyLoadMap.containsKey("User")){
				selectString += propertyLoadMap.get("User");
			}
			Document arasResult = callAML("<AML><Item type='User' action='get' select='id"+selectString+"'><login_name>"+(loginName==null?null:XmlUtil.escape(loginName))+"</login_name></Item></AML>");
			checkResult(arasResult,"get user");
			
			NodeList items = XmlUtil.getNodeList(arasResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
			if (items==null || items.getLength()<=0){return null;}
			return createArasNonVersionable(items.item(0));
		} catch (Exception e) {
			LOG.error("Failed to get User Object: "+e.getMessage(),e);
			throw new PdmException("Failed to get User Object for ["+loginName+"]",e);
		}finally{
			LOG.debug("getUserObject end");
			Tasklogger.endFunction(func);
		}
	}
	
	public ArasItem getLatestRevision(String partNumber) throws PdmException {
		String func = "ArasSession.getLatestRevision";
		Tasklogger.startFunction(func);

		try {
			if (StringUtil.isNullOrEmpty(partNumber)){return null;}
			List<String> pns = new ArrayList<>();
			List<String> vals = new ArrayList<>();

			pns.add("item_number");
			vals.add(partNumber);
			
			String generation ="*";
			
			com.caltelix.xci.settings.general.Aras aras = Settings.general().getAras();
			if (aras!=null){
				com.caltelix.xci.settings.general.Aras.AdditionalLatestSearchAttributes addLatest = aras.getAdditionalLatestSearchAttributes();
				if (addLatest!=null){
					List<SearchAttributes> addAttrs = addLatest.getSearchAttributes();
					if (addAttrs!=null){
						for (SearchAttributes attr : addAttrs) {
							if (attr==null){continue;}
							String name = attr.getName();
							String value = attr.getContent();
							
							if (StringUtil.isNullOrEmpty(name) || StringUtil.isNullOrEmpty(value)){
								continue;
							} else {
								if (name.equals("generation")){
									LOG.debug("getLatestRevision: generation overwrite ["+value+"]");
									generation = value;
								}else {
									LOG.debug("getLatestRevision: Adding additional serch atrributes ["+name+"] ["+value+"]");
									pns.add(name);
									vals.add(value);
								}
							}
						}
					}
				}
			}

			pns.add("generation");
			vals.add(generation);


			ArasVersionable[] revisions = queryVersionableItem(pns,vals,"Part", new ArrayList<String>(),-1);
			
			if (revisions==null||revisions.length<=0){return null;}
			LOG.debug("getLatestRevision: found ["+revisions.length+"] generations");
			int i=-1;
			ArasVersionable latest = null;
			for (ArasVersionable rev : revisions) {
				try{
					int g = Integer.parseInt(rev.getGeneration());
					if (g>i){
						latest=rev;
						i=g;
					}
				} catch (Exception e) {
					LOG.error("failed to handle "+rev+" "+e.getMessage());
				}
			}

			
			return latest;
		}finally{
			Tasklogger.endFunction(func);
		}
	}

    /**
     * Send an item with the given action and properties to Aras.
     * 
     * @param itemType
     *            Aras ItemType of operation
     * @param osAction
     *            action of the item
     * @param systemProperties
     *            Props for systemCall service.
     * @throws ArasException
     *             error calling Aras
     * @return the response as XML string, or null if the response has no result
     */
    public String systemCall(String itemType, String osAction,
        Map<String, String> systemProperties) throws ArasException
    {
        final String functionName = "ArasSession.systemCall";
        Tasklogger.startFunction(functionName);
        LOG.debug("systemCall start");
        try
        {
            // call Aras to create the systemCall
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append("<Item type='" + itemType + "' action='" + osAction + "'>");
            for (final String key : systemProperties.keySet())
            {
                amlCmd.append(
                    "<" + key + ">" + XmlUtil.escape(systemProperties.get(key)) + "</" + key + ">");
            }
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");

            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, osAction + " systemCall");
            final NodeList systemCallResultNodeList =
                XmlUtil.getNodeList(responseDoc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result", nsCtx);

            String systemCall = null;
            if ((systemCallResultNodeList != null) && (systemCallResultNodeList.getLength() > 0))
            {
                systemCall = XmlUtil.writeXmlToString(responseDoc);
            }
            return systemCall;
        }
        catch (final ArasException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new ArasException(e);
        }
        finally
        {
            LOG.debug("systemCall end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the first revision of the item type's revision sequence not yet used by the document.
     * 
     * @param documentNumber
     *            Aras document number
     * @param docNoStructId
     *            Aras item type name
     * @param classification
     *            classification of structure
     * @throws PdmException
     *             no free revision found or error calling Aras
     * @return next document revision
     */
    public String generateDocumentRevisionId(String documentNumber, String docNoStructId,
        String classification) throws PdmException
    {
        final String functionName = "ArasSession.generateDocumentRevisionId";
        Tasklogger.startFunction(functionName);
        LOG.debug("generateDocumentRevisionId start");
        try
        {
            // call Aras to query the revision sequence of the item type
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append(
                "<Item type='ItemType' action='get' select='revisions(revision)' >");
            amlCmd.append("<name>" + docNoStructId + "</name>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");

            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, "get revision");
            final String[] revisionsArray = XmlUtil
                .getString(responseDoc,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/revisions/Item/revision", nsCtx)
                .split(" ");
            // return the first revision not yet used by the document
            for (int i = 0; i < revisionsArray.length; i++)
            {
                final List<String> keysList = new ArrayList<String>();
                final List<String> valuesList = new ArrayList<String>();
                keysList.add("item_number");
                valuesList.add(documentNumber);
                if (!StringUtil.isNullOrEmpty(classification))
                {
                    keysList.add("classification");
                    valuesList.add(classification);
                }
                keysList.add("major_rev");
                valuesList.add(revisionsArray[i]);
                // any generation
                keysList.add("generation");
                valuesList.add("*");
                final ArasVersionable[] docRevisions = queryVersionableItem(keysList, valuesList,
                    docNoStructId, new ArrayList<String>(), -1);
                // revision not yet used
                if ((docRevisions == null) || (docRevisions.length <= 0))
                {
                    return revisionsArray[i];
                }
                else if ((i + 1) >= revisionsArray.length)
                {
                    throw new ArasException(
                        "Failed to generateDocumentRevisionId: revision sequence exceeded.");
                }
            }
            throw new ArasException("Failed to generateDocumentRevisionId: revision not found.");
        }
        catch (final PdmException e)
        {
            throw e;
        }
        catch (final Exception e)
        {
            throw new ArasException(e);
        }
        finally
        {
            LOG.debug("generateDocumentRevisionId end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get ISO time-string in corporate time zone, or in local time zone if none is set.
     *
     * @param calendar
     *            the calendar object
     * @return the calendar Aras time
     */
    public String getArasTimeFromCalendar(Calendar calendar) throws PdmException
    {
        final String functionName = "ArasSession.getArasTimeFromCalendar";
        Tasklogger.startFunction(functionName);
        LOG.debug("getArasTimeFromCalendar start");
        try
        {
            final DateUtil dateUtil = new DateUtil();
            final String timeFormat = "yyyy-MM-dd'T'HH:mm:ss";
            final DateFormat arasDateFormat =
                new SimpleDateFormat(timeFormat, new Locale("en", "US"));
            String arasTime;
            if (!StringUtil.isNullOrEmpty(corporateTimeZone)
                && !StringUtil.isNullOrEmpty(corporateJavaTimeZoneId))
            // set time zone to corporate time zone
            {
                arasDateFormat.setTimeZone(TimeZone.getTimeZone(corporateJavaTimeZoneId));
                arasTime = dateUtil.getDateString(calendar, arasDateFormat);
                LOG.debug("arasTime: " + arasTime);
            }
            else
            {
                arasTime = dateUtil.getDateString(calendar, arasDateFormat);
                LOG.debug("localTimeString: " + arasTime);
            }
            return arasTime;
        }
        catch (final Exception e)
        {
            LOG.error("Faild to getArasTime from calendar " + e.getMessage());
            throw new PdmException("Faild to getArasTime from calendar " + e.getMessage(), e);
        }
        finally
        {
            LOG.debug("getArasTimeFromCalendar end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the keyed attributes of item.
     * 
     * @param itemTypeName
     *            item type name.
     * @throws PdmException
     *             error retrieving the keyed attributes
     * @return a list of keyed attributes
     */
    public List<String> getKeyedAttributes(String itemTypeName) throws PdmException
    {
        final String functionName = "ArasSession.getKeyedAttributes";
        Tasklogger.startFunction(functionName);
        LOG.debug("getKeyedAttributes start");
        final List<String> keyedAttributes = new ArrayList<String>();
        try
        {
            // quotes doubled so the name stays inside the where literal
            final String quotedItemTypeName =
                itemTypeName == null ? null : itemTypeName.replace("'", "''");
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append("<Item type=\"ItemType\" action=\"get\" select=\"name\" where=\"ItemType.name = '"
                + quotedItemTypeName + "'\">");
            amlCmd.append("<Relationships>");
            amlCmd.append(
                "<Item type=\"Property\" action=\"get\" select=\"name\" where=\"Property.is_keyed = '1'\"/>");
            amlCmd.append("</Relationships>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");

            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, "get keyed attributes");
            // names of the keyed properties
            final NodeList attrNodeList = XmlUtil.getNodeList(responseDoc,
                "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item/name", nsCtx);
            if ((attrNodeList != null) && (attrNodeList.getLength() > 0))
            {
                for (int i = 0; i < attrNodeList.getLength(); i++)
                {
                    // add property names into list
                    keyedAttributes.add(attrNodeList.item(i).getTextContent());
                }
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed to get keyed attributes: " + e.getMessage(), e);
            throw new PdmException("Failed to get keyed attributes" + " for ["
                + itemTypeName + "]", e);
        }
        finally
        {
            LOG.debug("getKeyedAttributes end");
            Tasklogger.endFunction(functionName);
        }
        return keyedAttributes;
    }

    /**
     * Add or update an instance below the structure relation between two items.
     *
     * @param sourceArasItem assembly Aras item to add a child
     * @param relatedArasItem child Aras item which can be a CAD Structure or a CAD Instance
     *            or a BOM Instance
     * @param instanceName name of the instance
     * @throws PdmException
     *             failed to add or update the instance
     */
    public void addUpdateCadStructureChild(ArasItem sourceArasItem, ArasItem relatedArasItem,
        String instanceName) throws PdmException
    {
        final String functionName = "ArasSession.addUpdateCadStructureChild";
        Tasklogger.startFunction(functionName);
        LOG.debug("addUpdateCadStructureChild start");
        try
        {
            // Check if the CAD Structure exists
            final ArasItem cadStructureAI =
                getOrAddStructureRelation(sourceArasItem, relatedArasItem);
            if (cadStructureAI == null)
            {
                throw new PdmException("Failed to add Update CadStructure Child to [" + sourceArasItem
                    + "], cannot get CAD Structure");
            }
            // check if the CAD Instance already exists
            final Map<IPdmModelObject, IPdmModelObject> instanceItemMap =
                getChildren(cadStructureAI);
            if (instanceItemMap == null)
            {
                throw new PdmException("Failed to get CadStructure Children from ["
                    + sourceArasItem + "], cannot get children from CAD Structure");
            }
            boolean found_cadInstance = false;
            for (final IPdmModelObject iInstance : instanceItemMap.keySet())
            {
                final ArasItem arasInstance = (ArasItem) iInstance;
                final ArasItem arasItem = (ArasItem) instanceItemMap.get(arasInstance);
                final String instanceInstanceName =
                    getCadInstanceNameForCadInstance(arasInstance);
                // update or create the CAD Instance
                if (arasItem.equals(relatedArasItem) && (instanceInstanceName != null)
                    && instanceInstanceName.equals(instanceName))
                {
                    // if the CAD Instance does exist, update the instance.
                    updateInstance(arasInstance, instanceName,
                        new double[] { 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0,
                            0.0, 0.0, 0.0, 1.0 });
                    // update instance
                    found_cadInstance = true;
                    break;
                }
            }
            // if the CAD Instance does not exist, create instance
            if (!found_cadInstance)
            // instance creation
            {
                createInstance(cadStructureAI, instanceName, new double[] { 1.0, 0.0, 0.0, 0.0, 0.0,
                    1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0 });
            }
        }
        catch (Exception e)
        {
            LOG.error("Failed to add Update CadStructure Child: " + e.getMessage(), e);
            throw new PdmException("Failed to add Update CadStructure" + " Child to ["
                + sourceArasItem + "]", e);
        }
        finally
        {
            LOG.debug("addUpdateCadStructureChild end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Gets a map of all CAD-Structure children for a corresponding generic CAD-File.
     *
     * @param arasGenericCadFile the item to get the structure children for
     * @return a map from CAD-Structure to all related Child-CAD-Files
     * @throws PdmException
     *             failed to get the structures or their children
     */
    public Map<ArasItem, Map<ArasItem, ArasItem>> getCadChildrenForDocument(
        ArasItem arasGenericCadFile) throws PdmException
    {
        final String functionName = "ArasSession.getCadChildrenForDocument";
        Tasklogger.startFunction(functionName);
        LOG.debug("getCadChildrenForDocument start");
        try
        {
            final Map<ArasItem, Map<ArasItem, ArasItem>> structureChildMap =
                new HashMap<ArasItem, Map<ArasItem, ArasItem>>();
            // get all Structure related to the CAD
            final List<ArasItem> cadStructures = getAllStructures(arasGenericCadFile);
            if (cadStructures != null)
            {
                for (final ArasItem arasCADStructure : cadStructures)
                {
                    if (arasCADStructure == null)
                    {
                        continue;
                    }
                    // query the child linked to this Structure
                    final Map<ArasItem, ArasItem> cadAssemblyChildren =
                        new HashMap<ArasItem, ArasItem>();
                    structureChildMap.put(arasCADStructure, cadAssemblyChildren);
                    // get children
                    final Map<IPdmModelObject, IPdmModelObject> cadAssemblyChildrenRaw =
                        getChildren(arasCADStructure);
                    if (cadAssemblyChildrenRaw != null)
                    {
                        for (final IPdmModelObject iChild : cadAssemblyChildrenRaw.keySet())
                        {
                            final ArasItem arasCadChild = (ArasItem) iChild;
                            final ArasItem childArasItem =
                                (ArasItem) cadAssemblyChildrenRaw.get(arasCadChild);
                            cadAssemblyChildren
                            .put(arasCadChild, childArasItem);
                        }
                    }
                }
            }
            return structureChildMap;
        }
        catch (Exception e)
        {
            LOG.error("Failed to getCadChildrenForDocument: " + e.getMessage(), e);
            throw new PdmException(
                "Failed to getCadChildrenForDocument [" + arasGenericCadFile + "]", e);
        }
        finally
        {
            LOG.debug("getCadChildrenForDocument end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get all structure relations of the item.
     *
     * @param cadDocument
     *            Document object
     * @throws Exception
     *             Exception
     * @return the list of structure relations
     */
    private List<ArasItem> getAllStructures(ArasItem cadDocument) throws Exception
    {
        final String functionName = "ArasSession.getAllStructures";
        Tasklogger.startFunction(functionName);
        LOG.debug("getAllStructures start");

        try
        {
            // Call Aras to retrieve Document structure children
            final String parentType = cadDocument.getType();
            final String structureRelType = getStructureTypeFromItemOrInstance(parentType);
            final String relationshipSkipBaseProps =
                ",keyed_name,modified_on" + getAdditionalProps(structureRelType);
            // the properties selected from the related item
            final String classBaseProps = ",keyed_name,generation,config_id,item_number,major_rev,name,description,created_on,modified_on,state"
                + getAdditionalProps(parentType);

            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append(
                "<Item type='" + parentType + "' id='" + cadDocument.getUid() + "' action='get' select='id'>");
            amlCmd.append("<Relationships>");
            // get Structure relationship
            amlCmd.append("<Item type='" + structureRelType + "' action='get' select='id,sort_order,quantity,related_id"
                + relationshipSkipBaseProps + "(id" + classBaseProps + ")'>");
            // additional condition for CAD, i.e. get only CAD-Structure with matching classification
            if (parentType.equals("CAD"))
            {
                String classification = "Structure";
                com.caltelix.xci.settings.general.Aras arasSettings =
                    Settings.general().getAras();
                if (arasSettings != null)
                {
                    final String cadStructureClassification =
                        arasSettings.getCADStructureClassification();
                    if (!StringUtil.isNullOrEmpty(cadStructureClassification))
                    {
                        classification = cadStructureClassification;
                    }
                }
                amlCmd.append(
                    "<classification>" + classification + "</classification>");
            }
            amlCmd.append("<related_id>");
            // related item of the same type
            amlCmd.append("<Item type='" + parentType + "' action='get'>");
            amlCmd.append("</Item>");
            amlCmd.append("</related_id>");
            amlCmd.append("</Item>");
            amlCmd.append("</Relationships>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");
            final Document responseDoc = callAML(amlCmd.toString());
            checkResult(responseDoc, "get Structure info");
            final List<ArasItem> retList = new ArrayList<>();
            // structure relationships
            final NodeList relationshipNodeList = XmlUtil.getNodeList(responseDoc,
                "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if (relationshipNodeList != null)
            {
                for (int i = 0; i < relationshipNodeList.getLength(); i++)
                {
                    if (relationshipNodeList.item(i) == null)
                    {
                        continue;
                    }
                    final ArasItem arasStructure = createArasNonVersionable(relationshipNodeList.item(i));
                    retList.add(arasStructure);
                }
            }
            return retList;
        }
        catch (Exception e)
        {
            LOG.error("Failed to getAllStructures: " + e.getMessage(), e);
            throw new PdmException("Failed to getAllStructures [" + cadDocument + "]", e);
        }
        finally
        {
            LOG.debug("getAllStructures end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the instance name for a CAD Instance.
     * 
     * @param arasInstance
     *            instance Aras object
     * @return instance name
     */
    public String getCadInstanceNameForCadInstance(ArasItem arasInstance)
    {
        return arasInstance.getPropertyValue(cadInstanceInstanceNameAttributeName);
    }

    /**
     * Get the instance order for the specified BOM Instance.
     * 
     * @param bomInstanceAI
     *            the BOM Instance
     * @return the instance order
     */
    public String getInstanceOrderForInstance(ArasItem bomInstanceAI) throws Exception
    {
        final String bomInstanceType = bomInstanceAI.getType();
        // Retrieve BOM sort order from BOM Instance
        final StringBuilder amlCmd = new StringBuilder();
        amlCmd.append("<AML>");
        amlCmd.append("<Item type='" + bomInstanceAI.getType() + "' id='" + bomInstanceAI.getUid()
            + "' action='get' select='sort_order,source_id(sort_order)' />");
        amlCmd.append("</AML>");

        final Document responseDoc = callAML(amlCmd.toString());
        checkResult(responseDoc, "get instance order for " + bomInstanceType + " Instance");

        final String bomInstSortOrder = XmlUtil.getString(responseDoc,
            "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/sort_order", nsCtx);
        final String partBomSortOrder =
            XmlUtil
            .getString(responseDoc,
                "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/source_id/Item/sort_order", nsCtx);
        // the sort order is not valid
        if (StringUtil.isNullOrEmpty(bomInstSortOrder)
            || StringUtil.isNullOrEmpty(partBomSortOrder))
        {
            throw new ArasException(
                "Failed to retrieve Instance Order for BOMInstance [" + bomInstanceAI.getUid()
                + "]: Part BOM sort_order [" + partBomSortOrder
                + "] BOM Instance sort_order [" + bomInstSortOrder + "]");
        }
        final String cadInstSortOrder = partBomSortOrder + "." + bomInstSortOrder;
        return cadInstSortOrder;
    }

    /**
     * Get a CAD document related with each one component from a Part document.
     *
     * @param arasComponents
     *            Component documents with major revision and generation
     * @return CAD ArasItem depending on the CAD Assignment of Part
     * @throws PdmException
     *             no related CAD document found for a Part
     */
    private ArasItem[] getCADFromPart(ArasItem[] arasComponents) throws PdmException
    {
        final String functionName = "ArasSession.getCADFromPart";
        Tasklogger.startFunction(functionName);
        LOG.debug("getCADFromPart start");
        try
        {
            // result object
            final ArasItem[] cadAIs = new ArasItem[arasComponents.length];
            for (int i = 0; i < cadAIs.length; i++)
            {
                // get the related CAD document
                cadAIs[i] = getCADFromPart(arasComponents[i]);
                if (cadAIs[i] == null)
                {
                    throw new ArasException(
                        "Related CAD Document not found for Part: " + arasComponents[i].getUid());
                }
            }
            return cadAIs;
        }
        finally
        {
            LOG.debug("getCADFromPart end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get a CAD document related with Part with exactly the same major revision and generation.
     * Only one CAD is returned.
     *
     * @param arasComponent
     *            Component document with major revision and generation
     * @return CAD ArasItem depending on the CAD Assignment of Part
     * @throws PdmException
     *             failed to expand the Part CAD relationship
     */
    private ArasItem getCADFromPart(ArasItem arasComponent) throws PdmException
    {
        final ArrayList<ArasItem> cadArasItemList = new ArrayList<ArasItem>();
        String[] cadUidList = getCADIdFromPartCAD(arasComponent);
        if (cadUidList.length > 0)
        {
            for (String cadUid : cadUidList)
            {
                for (final ArasItem arasItem : idItemMap.values().stream().toList())
                {
                    if (cadUid.equals(arasItem.getUid()))
                    {
                        cadArasItemList.add(arasItem);
                    }
                }
            }
            final ArasItem cadArasItem = checkArasItemCAD(cadArasItemList, arasComponent);
            if (cadArasItem != null)
            {
                return cadArasItem;
            }
        }

        // expand the Part CAD relationship to get the CAD details
        final String[] cadTypeList = { "CAD" };
        final ArasItem[] cads = expandRelation(arasComponent, "Part CAD",
            cadTypeList);

        // check the Aras Items
        final ArasItem cadArasItem =
            checkArasItemCAD(new ArrayList<ArasItem>(Arrays.asList(cads)), arasComponent);
        return cadArasItem;
    }

    private ArasItem checkArasItemCAD(ArrayList<ArasItem> cadArasItemList, ArasItem prtComponentRev)
    {
        // check the Aras Items
        if ((cadArasItemList == null) || cadArasItemList.isEmpty())
        {
            return null;
        }
        // CAD documents with valid classification and matching revision and generation
        final List<ArasItem> nativeCADArasItemList = new ArrayList<ArasItem>();
        for (ArasItem arasItem : cadArasItemList)
        {
            if (validStructureClassifications.contains(
                arasItem.getPropertyValue("classification"))
                && prtComponentRev.getPropertyValue("major_rev")
                .equals(arasItem.getPropertyValue("major_rev"))
                && prtComponentRev.getPropertyValue("generation")
                .equals(arasItem.getPropertyValue("generation")))
            {
                if (cadArasItemList.size() == 1)
                {
                    return arasItem;
                }
                nativeCADArasItemList.add(arasItem);
            }
        }
        if ((nativeCADArasItemList != null) && !nativeCADArasItemList.isEmpty())
        {
            if (nativeCADArasItemList.size() == 1)
            {
                return nativeCADArasItemList.get(0);
            }
            // check classification
            for (final ArasItem nativeCADArasItem : nativeCADArasItemList)
            {
                final String nativeDocClss = nativeCADArasItem
                    .getPropertyValue("classification");
                final String gnrDocClss = prtComponentRev
                    .getPropertyValue("classification");
                if (((nativeDocClss.equals("Mechanical/Part"))
                    && gnrDocClss.equals("Component"))
                    || ((nativeDocClss.equals("Mechanical/Assembly"))
                        && gnrDocClss.equals("Assembly")))
                {
                    return nativeCADArasItem;
                }
            }
            return nativeCADArasItemList.get(0);
        }
        return null;
    }

    /**
     * Get the ids of the CAD documents assigned to the Part by the cached Part CAD relations.
     *
     * @param arasComponent
     *            Component document
     * @return CAD Aras ids depending on the CAD Assignment of Part
     */
    private String[] getCADIdFromPartCAD(ArasItem arasComponent)
    {
        final ArrayList<String> cadArasItemList = new ArrayList<String>();
        final String[] validCADClss = {
            "Mechanical/Part",
            "Mechanical/Assembly",
            "CATIAV5R34Mechanical/Part",
            "CATIAV5R34Mechanical/Assembly",
        };
        for (ArasItem arasItem : idItemMap.values())
        {
            if (arasItem.type.equals("Part CAD")
                && arasComponent.getUid().equals(arasItem.properties.get("source_id")))
            {
                final String cadId = arasItem.properties.get("related_id");
                for (final String validCADCls : validCADClss)
                {
                    if (cadId.startsWith(validCADCls))
                    {
                        String cadUid = cadId.substring(validCADCls.length(), validCADCls.length() + 32);
                        cadArasItemList.add(cadUid);
                    }
                }
            }
        }

        return cadArasItemList.toArray(new String[cadArasItemList.size()]);
    }

    /**
     * Build the instance inputs for the CAD documents assigned to the Parts of the given inputs.
     *
     * @param nativeCadInstanceInputList
     *            native cad instance input list
     * @throws PdmException
     *             no related CAD document found for a Part
     * @return list of updated native cad instance input list
     */
    private List<PdmCreateInstanceInput> getCADInstancesToCreate(
        List<PdmCreateInstanceInput> nativeCadInstanceInputList) throws PdmException
    {
        final String functionName = "ArasSession.getCADInstancesToCreate";
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName + "start");
        try
        {
            // get the CAD document
            ArasItem[] arasPartRevs = nativeCadInstanceInputList.stream()
                .map(m -> m.childObject)
                .map(ArasItem.class::cast).toArray(ArasItem[]::new);
            ArasItem[] arasCADRevs = getCADFromPart(arasPartRevs);
            // no Assembly Structure to create
            if (nativeCadInstanceInputList.size() != arasCADRevs.length)
            {
                return null;
            }
            final List<PdmCreateInstanceInput> cadPdmCreateInstanceInputList =
                new ArrayList<>();
            for (int i = 0; i < arasCADRevs.length; i++)
            {
                PdmCreateInstanceInput oldInstCrInput =
                    nativeCadInstanceInputList.get(i);
                cadPdmCreateInstanceInputList.add(
                    new PdmCreateInstanceInput(arasCADRevs[i], oldInstCrInput.instId,
                        oldInstCrInput.renameInstIds, oldInstCrInput.trafo,
                        oldInstCrInput.isInstanceIdFromStableId, oldInstCrInput.createType,
                        oldInstCrInput.customAttributes));
            }
            return cadPdmCreateInstanceInputList;
        }
        finally
        {
            LOG.debug(functionName + "end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Get the structure relation between two items and create it in case it does not exist.
     *
     * @param parentArasItem
     *            Document object
     * @param childArasItem
     *            Document revision
     * @throws PdmException
     *             failed to get or create the structure relation
     * @return the structure relation
     */
    private ArasItem getOrAddStructureRelation(ArasItem parentArasItem,
        ArasItem childArasItem) throws PdmException
    {
        final String functionName = "ArasSession.getOrAddStructureRelation";
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName + "start");
        try
        {
            final String structureRelType =
                    getStructureTypeFromItemOrInstance(childArasItem.getType());
            final boolean cadStructure =
                    structureRelType.equals("CAD Structure");
            // query if the relation exists
            NodeList existingRelations = getStructureRelation(parentArasItem, childArasItem);
            // relation exist, candidate (hopefully just 1)
            // nothing to do, return candidate, delete any additional relations
            if ((existingRelations != null) && (existingRelations.getLength() > 0))
            {
                final int numberExistingRelations = existingRelations.getLength();
                for (int i = 1; i < numberExistingRelations; i++)
                {
                    deleteItem(createArasNonVersionable(
                        existingRelations.item(i)));
                }
                return createArasNonVersionable(existingRelations.item(0));
            }
            // Add relation
            final String relationshipSkipBaseProps =
                ",keyed_name,modified_on" + getAdditionalProps(structureRelType);
            final StringBuilder amlCmd = new StringBuilder();
            amlCmd.append("<AML>");
            amlCmd.append("<Item type='" + structureRelType + "' action='add'");
            // select properties for structures other than CAD Structure
            if (!cadStructure)
            {
                amlCmd.append(" select='id,sort_order,quantity,related_id"
                    + relationshipSkipBaseProps + "'");
            }
            amlCmd.append(">");
            amlCmd.append("<behavior>hard_fixed</behavior>");
            amlCmd.append("<external_owner>T-Systems.Mechanical.3DEXPERIENCE</external_owner>");
            // Update the classification for CAD Structure.
            if (cadStructure)
            {
                amlCmd.append("<classification>" + getStructureClassification()
                    + "</classification>");
            }
            amlCmd.append("<source_id>" + parentArasItem.getUid() + "</source_id>");
            amlCmd.append("<related_id>" + childArasItem.getUid() + "</related_id>");
            amlCmd.append("</Item>");
            amlCmd.append("</AML>");
            final Document docStructureCreateResponse = callAML(amlCmd.toString());
            checkResult(docStructureCreateResponse, "create " + structureRelType.toLowerCase());

            // set the generated Document Structure behavior to hard_fixed
            final String structureId =
                XmlUtil.getString(docStructureCreateResponse,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/id", nsCtx);
            final StringBuilder amlCmdSync = new StringBuilder();
            amlCmdSync.append("<AML>");
            amlCmdSync.append("<Item type='" + structureRelType + "' action='edit' id='"
                + structureId + "'>");
            amlCmdSync.append("<behavior>hard_fixed</behavior>");
            amlCmdSync.append("</Item>");
            amlCmdSync.append("</AML>");
            final Document docStructureSyncResponse = callAML(amlCmdSync.toString());
            checkResult(docStructureSyncResponse,
                "set hard_fixed at " + structureRelType.toLowerCase());
            // check if exactly one Structure is created
            NodeList relItemNodeList =
                XmlUtil.getNodeList(docStructureSyncResponse,
                    "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);
            if ((relItemNodeList == null) || (relItemNodeList.getLength() != 1))
            {
                throw new ArasException("failed to create exact one " + structureRelType
                    + " relation " + parentArasItem + "->" + childArasItem);
            }

            final Node structNode = relItemNodeList.item(0);
            return createArasNonVersionable(structNode);
        }
        catch (PdmException e)
        {
            LOG.warn("getOrAddStructureRelation: " + e.getMessage());
            throw e;
        }
        catch (Exception e)
        {
            LOG.warn("getOrAddStructureRelation: " + e.getMessage());
            throw new ArasException(e);
        }
        finally
        {
            LOG.debug(functionName + "end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Retrieve structure relation record for a BOM/CAD Structure and an item/instance
     * @param parent the parent (e.g. Part BOM)
     * @param child the child (e.g. part item)
     * @return XML Node List with the structure relation records
     * @throws Exception if some error occurs
     */
    private NodeList getStructureRelation(ArasItem parent, ArasItem child) throws Exception
    {
        String aras_structure_type = getStructureTypeFromItemOrInstance(child.getType());
        StringBuilder sb = new StringBuilder();
        String inElements = ",keyed_name,modified_on"+ getAdditionalProps(aras_structure_type);

        String outElements = ",keyed_name,generation,config_id,item_number,major_rev,name," +
                "description,created_on,modified_on,state"+ getAdditionalProps(child.getType());

        sb.append("<AML>");
        sb.append("<Item type='"+parent.getType()+"' id='"+parent.getUid()+"' action='get' select='id'>");
        sb.append("<Relationships>");
        sb.append("<Item type='"+aras_structure_type+"' action='get' select='id,sort_order,quantity,related_id"+inElements+"(id"+outElements+")'>");
        if (aras_structure_type.equals("CAD Structure")) {
            sb.append("<classification>"+getStructureClassification()+"</classification>");
        }
        sb.append("<related_id>");
        sb.append("<Item type='"+child.getType()+"' id='"+child.getUid()+"' action='get'>");
        sb.append("</Item>");
        sb.append("</related_id>");
        sb.append("</Item>");
        sb.append("</Relationships>");
        sb.append("</Item>");
        sb.append("</AML>");

        Document docResult = callAML(sb.toString());
        checkResult(docResult, "get " + aras_structure_type + " info for " + parent + " and " + child);
        NodeList res = XmlUtil.getNodeList(docResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
        return res;
    }

    /**
     * retrieve the CAD structure classification for a structure link to be found. Default is
     * Structure, but with other classification changing the default CAD structure (classification) setting,
     * the different classification will be returned
     * @return name of Classification to be used for CAD Structure selection
     */
    private String getStructureClassification()
    {
        String defaultClassification = "Structure";
        com.caltelix.xci.settings.general.Aras arasSettings = Settings.general().getAras();
        if (arasSettings != null)
        {
            String helper = arasSettings.getCADStructureClassification();
            if (!StringUtil.isNullOrEmpty(helper)) {
                defaultClassification = helper;
            }
        }
        return defaultClassification;
    }

    /**
     * Create an instance under the structure relation defined by childStructure (parent) and a child item
     * @param childStructure structure relation record
     * @param instanceName name of the new instance item
     * @param objectTrafo a 16-value array with the new object transformation. Only valid for instance nodes
     * @return ArasItem just created instance
     * @throws PdmException if an error occurs
     */
    private ArasItem createInstance(ArasItem childStructure, String instanceName, double[] objectTrafo) throws PdmException
    {
        String functionName = "ArasSession.create Instance for "+ instanceName;
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName+" start");
        try {
            String aras_struture_type = childStructure.getType();
            String aras_instance_type = getInstanceTypeFromStructureOrItem(aras_struture_type);

            String instanceNameAttribute = getNameAttributeNameForInstance(aras_instance_type);
            String trafoMatrixAttribute = getTrafoAttributeNameForInstance(aras_instance_type);

            StringBuilder sb = new StringBuilder();
            // create new instance under existing
            sb.append("<AML>");
            sb.append("<Item type='"+aras_struture_type+"' id='"+childStructure.getUid()+"' action='edit'>");
            sb.append("<behavior>hard_fixed</behavior>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_instance_type+"' action='add'>");
            sb.append("<"+instanceNameAttribute+">");
            sb.append(instanceName != null ? XmlUtil.escape(instanceName) : instanceName);
            sb.append("</"+instanceNameAttribute+">");
            sb.append("<external_owner>T-Systems.Mechanical.3DEXPERIENCE</external_owner>");
            if (objectTrafo.length == 16) {
                sb.append("<"+trafoMatrixAttribute+">");
                StringBuilder helper = new StringBuilder();
                for (double value : objectTrafo) {
                    helper.append(value).append(" ");
                }
                sb.append(helper.toString().trim());
                sb.append("</"+trafoMatrixAttribute+">");
            }
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");

            String xml = sb.toString();
            Document result = callAML(xml);
            checkResult(result,"create " + aras_instance_type);

            // retrieve the newly created item
            sb = new StringBuilder();
            String itemAttr = ",keyed_name,"+instanceNameAttribute+",modified_on,sort_order,"+trafoMatrixAttribute;
            if ( propertyLoadMap.containsKey( aras_instance_type ) ) {
                itemAttr += propertyLoadMap.get(aras_instance_type);
            }
            sb.append("<AML>");
            sb.append("<Item type='"+childStructure.getType()+"' id='"+childStructure.getUid()+"' action='get'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_instance_type+"' action='get' select='id" + itemAttr + "'>");
            sb.append("<"+instanceNameAttribute+">");
            sb.append(instanceName != null ? XmlUtil.escape(instanceName) : instanceName);
            sb.append("</"+instanceNameAttribute+">");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document docResult = callAML(sb.toString());
            checkResult(docResult,"get " + aras_instance_type);

            NodeList res = XmlUtil.getNodeList(docResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if ( res != null && res.getLength() > 0 && res.getLength() == 1) {
                return createArasNonVersionable(res.item(0));
            } else {
                throw new ArasException("failed to create " + aras_instance_type + " relation under " + childStructure);
            }
        } catch (PdmException e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug(functionName+" end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * Update the quantity of a structure relation between a BOM/CAD_Structure and a Part/CAD item/Instance
     * @param childStructure Structure relation between a parent BOM/CAD_Structure and a Part/CAD child children
     * @throws PdmException if an error occurs
     */
    private void updateQuantity(ArasItem childStructure) throws PdmException
    {
        String functionName = "ArasSession.updateQuantity";
        Tasklogger.startFunction(functionName);
        try {
            int existingQty = 0;
            String qtyString = getAttributeValue(childStructure, "quantity");
            if (!StringUtil.isNullOrEmpty(qtyString)) {
                try {
                    existingQty = Integer.parseInt(qtyString);
                } catch (Exception e2) {
                    LOG.warn("Failed to parse quantity: " + e2.getMessage());
                }
            }

            int countChildrenInStructure = getNumberOfInstances(childStructure);
            if (countChildrenInStructure != existingQty) {
                setAttributeValues(childStructure, new String[]{"quantity"}, new String[]{Integer.valueOf(countChildrenInStructure).toString()});
            }
        } finally {
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * count the number of children below an structure relation record
     * @param childStructure structure relation record
     * @return number of children below the structure relation record
     * @throws PdmException if some error occurs during call
     */
    private int getNumberOfInstances(ArasItem childStructure) throws PdmException
    {
        String functionName = "ArasSession.getNumberOfInstances";
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName+"start");
        try {
            String aras_structure_type = childStructure.getType();
            String aras_instance_type = getInstanceTypeFromStructureOrItem(aras_structure_type);

            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='"+aras_structure_type+"' id='"+childStructure.getUid()+"' action='get'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_instance_type+"' action='get' select='id'>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document result = callAML(sb.toString());
            checkResult(result,"count " + aras_instance_type);
            NodeList res = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if ( res != null && res.getLength() > 0) {
                return res.getLength();
            }
            return 0;
        } catch (PdmException e) {
            LOG.warn("getNumberOfInstances: " + e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("getNumberOfInstances: " + e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug(functionName+"end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * convert the item (Part/Part CAD item) or relationship type of child into the corresponding Instance(CAD Instance)
     * for CAD item type
     * @param relationType relationship type
     * @return corresponding Instance(CAD Instance)
     */
    private String getInstanceTypeFromStructureOrItem(String relationType)
    {
        if (relationType.equals("CAD Structure") || relationType.equals("CAD")) {
            return "CAD Instance";
        }
        return "BOM Instance";
    }

    /**
     * convert the item or relation ship type of the parent (can also be an instance) into the corresponding Structure
     * item (BOM/CAD Structure)
     * @param relationType item type of the parent (can also be an instance)
     * @return the corresponding Structure item (BOM/CAD Structure)
     */
    private String getStructureTypeFromItemOrInstance(String relationType)
    {
        if (relationType.equals("CAD") || relationType.equals("CAD Instance")) {
            return "CAD Structure";
        }
        return "Part BOM";
    }

    private String getItemTypeFromStructureOrInstance(String relationType)
    {
        if (relationType.equals("CAD Structure") || relationType.equals("CAD Instance") || relationType.equals("CAD")) {
            return "CAD";
        }
        return "Part";
    }

    /**
     * Update name and transformation matrix of existing node
     * @param existingInstance the ArasNode to be updated
     * @param instanceName the new name
     * @param objectTrafo the new 16-value transformation matrix
     * @throws PdmException if some error occurs
     */
    private void updateInstance(ArasItem existingInstance, String instanceName, double[] objectTrafo) throws PdmException {
        String aras_instance_type = existingInstance.getType();
        String functionName = "ArasSession.update "+ aras_instance_type;
        Tasklogger.startFunction(functionName);
        LOG.debug(functionName+" start");
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='"+aras_instance_type+"' id='"+existingInstance.getUid()+"' action='edit'>");

            String nameAttribute = getNameAttributeNameForInstance(aras_instance_type);
            String trafoAttribute = getTrafoAttributeNameForInstance(aras_instance_type);

            sb.append("<"+nameAttribute+">");
            sb.append(XmlUtil.escape(instanceName));
            sb.append("</"+nameAttribute+">");
            if (objectTrafo.length == 16) {
                sb.append("<"+trafoAttribute+">");
                StringBuilder helper = new StringBuilder();
                for (double value : objectTrafo) {
                    helper.append(value).append(" ");
                }
                sb.append(helper.toString().trim());
                sb.append("</"+trafoAttribute+">");
            }
            sb.append("</Item>");
            sb.append("</AML>");

            String xml = sb.toString();
            Document result = callAML(xml);
            checkResult(result,"update " + aras_instance_type);
        } catch (PdmException e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn(functionName+": "+e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug(functionName+" end");
            Tasklogger.endFunction(functionName);
        }
    }

    private ArasItem updateStructureForExistingInstance(ArasItem existingChild, ArasItem parent, ArasItem incomingChild, Set<String> usedRevisions, Set<String> multiChildUIDs) throws PdmException
    {
        String functionName = "ArasSession.updateStructureForExistingInstance";
        Tasklogger.startFunction(functionName);
        try {
            // get possible structure for existing instance
            ArasItem struct = this.getStructureRelationForInstance(parent, existingChild);
            // retrieve child by getStructureRelationForInstance
            ArasItem serverChild = (ArasItem) this.getChildren(struct).get(existingChild);
            String serverRev = serverChild.getPropertyValue("major_rev");
            if (serverRev.equals(incomingChild.getPropertyValue("major_rev"))) {
                // main case: UID and revision match, nothing is to be changed
                return struct;
            } else if (usedRevisions.size() > 1 || multiChildUIDs.contains(serverChild.getUid())) {

                if (usedRevisions.contains(serverRev) || multiChildUIDs.contains(serverChild.getUid())) {
                    // revision match with some other child in this parent, or more than one children attached
                    // to the structure with same UID
                    NodeList tmp = this.getStructureRelation(parent, incomingChild);
                    if (tmp != null && tmp.getLength() > 0) {
                        // existing structure found, used this as final structure
                        ArasNonVersionable finalStruct = this.createArasNonVersionable(tmp.item(0));
                        this.moveInstanceToNewStructure(finalStruct, existingChild);
                        return finalStruct;
                    }
                    // create a new structure with instance under incoming child
                    ArasItem finalStruct = this.createStructureWithInstance(parent, incomingChild, existingChild);
                    this.moveInstanceToNewStructure(finalStruct, existingChild);
                    return finalStruct;
                } else {
                    // revision does not match, not used within this parent. Check if there is an existingStruct with a child
                    // with the right revision.
                    NodeList tmp = this.getStructureRelation(parent, incomingChild);
                    if (tmp != null && tmp.getLength() > 0) {
                        // existing structure found, used this as final structure
                        ArasNonVersionable finalStruct = this.createArasNonVersionable(tmp.item(0));
                        this.moveInstanceToNewStructure(finalStruct, existingChild);
                        // remove now empty structure
                        this.deleteItem(struct);
                        return finalStruct;
                    }
                    this.rerouteStructureToNewChild(struct, incomingChild);
                    return struct;
                }
            } else {
                // as only one child and revision does not fit, reroute the existing structure to the new child (object)
                this.rerouteStructureToNewChild(struct, incomingChild);
                return struct;
            }
        } catch (PdmException e) {
            LOG.warn("failed to update Structure for existing instance {} and incoming child {}: ", existingChild, incomingChild);
            throw e;
        } catch (Exception e) {
            LOG.warn("failed to update Structure for existing instance {} and incoming child {}: ", existingChild, incomingChild);
            throw new ArasException(e);
        } finally {
            Tasklogger.endFunction(functionName);
        }

    }

    private void rerouteStructureToNewChild(ArasItem struct, ArasItem child) throws PdmException {
        String functionName = "ArasSession.rerouteStructureToNewChild";
        Tasklogger.startFunction(functionName);
        LOG.debug("rerouteStructureToNewChild start");
        try {
            String aras_structure_type = struct.getType();
            // pointing existing single instance to a new object (revision)
            String xml = "<AML><Item type='"+aras_structure_type+"' id='"+struct.getUid()+"' action='edit'><related_id><Item type='"+child.getType()+"' id='"+child.getUid()+"' action='get'/></related_id></Item></AML>";
            Document result = callAML(xml);
            checkResult(result, "reroute " + aras_structure_type + " " + struct + " to " + child);
            LOG.debug("rerouted {} {} to {}", aras_structure_type, struct, child);
        } catch (PdmException e) {
            LOG.warn("reroute {} to {} failed: {}", struct, child, e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("reroute {} to {} failed: {}", struct, child, e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("rerouteStructureToNewChild end");
            Tasklogger.endFunction(functionName);
        }
    }

    private void moveInstanceToNewStructure(ArasItem structForExisting, ArasItem existingChild) throws PdmException
    {
        String functionName = "ArasSession.moveInstanceToNewStructure";
        Tasklogger.startFunction(functionName);
        LOG.debug("moveInstanceToNewStructure start");
        try {
            // change an instance under old structure to the new structure
            String aras_structure_type = structForExisting.getType();
            String aras_instance_type = existingChild.getType();
            String xml = "<AML><Item type='"+aras_structure_type+"' action='get' select='id'><Relationships><Item type='"+aras_instance_type+"' action='delete' where=\"id='"+existingChild.getUid()+"'\"/></Relationships></Item></AML>";
            Document result = callAML(xml);
            checkResult(result, "remove " + aras_instance_type + " from old " + aras_structure_type);

            // now move the instance to the new structure
            xml = "<AML><Item type='"+aras_structure_type+"' id='"+structForExisting.getUid()+"' action='edit'><Relationships><Item type='"+aras_instance_type+"' id='"+existingChild.getUid()+"' action='add'/></Relationships></Item></AML>";
            result = callAML(xml);
            checkResult(result, "add " + aras_instance_type + " to new " + aras_structure_type);
            LOG.debug("Moved {} {} to new {} {}", aras_instance_type, existingChild, aras_structure_type, structForExisting);
        } catch (PdmException e) {
            LOG.warn("Move {} to new structure {} failed: {}", existingChild, structForExisting, e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("Move {} to new structure {} failed: {}", existingChild, structForExisting, e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("moveInstanceToNewStructure end");
            Tasklogger.endFunction(functionName);
        }
    }

    private ArasItem createStructureWithInstance(ArasItem parent, ArasItem newChild, ArasItem existingChild) throws PdmException
    {
        String functionName = "ArasSession.createStructureWithInstance";
        Tasklogger.startFunction(functionName);
        LOG.debug("createStructureWithInstance start");
        try {
            String aras_item_type = existingChild.getType();
            String aras_struct_type = this.getStructureTypeFromItemOrInstance(aras_item_type);

            StringBuilder sb = new StringBuilder();
            sb.append("<AML>");
            sb.append("<Item type='"+parent.getType()+"' id='"+parent.getUid()+"' action='edit'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_struct_type+"' action='add'>");
            sb.append("<related_id>");
            sb.append("<Item type='"+newChild.getType()+"' id='"+newChild.getUid()+"'/>");
            sb.append("</related_id>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_item_type+"' id='"+existingChild.getUid()+"' action='add'/>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document docResult = callAML(sb.toString());
            checkResult(docResult, "create "+ aras_struct_type + " with " + aras_item_type);

            NodeList res = XmlUtil.getNodeList(docResult, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if ( res != null && res.getLength() > 0) {
                ArasNonVersionable finalStruct = this.createArasNonVersionable(res.item(0));
                LOG.debug("Created new {} {} with {} {} for parent {}", aras_struct_type, finalStruct, aras_item_type, existingChild, parent);
                return finalStruct;
            } else {
                throw new ArasException("Failed to create " + aras_struct_type + " with " + aras_item_type+" for parent " + parent);
            }
        } catch (PdmException e) {
            LOG.warn("Create structure with instance failed: {}", e.getMessage());
            throw e;
        } catch (Exception e) {
            LOG.warn("Create structure with instance failed: {}", e.getMessage());
            throw new ArasException(e);
        } finally {
            LOG.debug("createStructureWithInstance end");
            Tasklogger.endFunction(functionName);
        }
    }

    private ArasItem getStructureRelationForInstance(ArasItem parent, ArasItem existingChild) throws Exception
    {
        String functionName = "ArasSession.getStructureForInstance";
        Tasklogger.startFunction(functionName);
        LOG.debug("getStructureForInstance start");
        try {
            StringBuilder sb = new StringBuilder();
            String aras_instance_type = existingChild.getType();
            String aras_struct_type = getStructureTypeFromItemOrInstance(aras_instance_type);
            String structAllAttributes = ",keyed_name,modified_on"+ getAdditionalProps(aras_struct_type);
            sb.append("<AML>");
            sb.append("<Item type='"+parent.getType()+"' id='"+parent.getUid()+"' action='get' select='id'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_struct_type+"' action='get' select='id,sort_order,quantity,related_id" + structAllAttributes+"'>");
            sb.append("<Relationships>");
            sb.append("<Item type='"+aras_instance_type+"' action='get'>");
            sb.append("<id condition='eq'>"+existingChild.getUid()+"</id>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</Relationships>");
            sb.append("</Item>");
            sb.append("</AML>");
            Document result = callAML(sb.toString());
            checkResult(result, "get " + aras_struct_type + " info for existing " +existingChild.getType());
            NodeList res = XmlUtil.getNodeList(result, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item/Relationships/Item", nsCtx);
            if (res != null && res.getLength() > 0) {
                // create a new ArasNode with the full information
                return createArasNonVersionable(res.item(0));
            } else {
                throw new ArasException("failed to find " + aras_struct_type + " for existing " + existingChild.getType() +" "+existingChild+" under " + parent);
            }
        } finally {
            LOG.debug("getStructureForInstance end");
            Tasklogger.endFunction(functionName);
        }
    }

    /**
     * determine the instance name attribute
     * @param instanceType type of the instance
     * @return the instance name attribute
     */
    private String getNameAttributeNameForInstance(final String instanceType)
    {
        if (instanceType != null && instanceType.equals("CAD Instance")) {
            return cadInstanceInstanceNameAttributeName;
        } else {
            return cadInstanceNameAttributeName;
        }
    }

    /**
     * returns the name of the transformation matrix attribute depending on the instanceType
     * @param instanceType the instance type
     * @return the transformation matrix attribute name
     */
    private String getTrafoAttributeNameForInstance(final String instanceType)
    {
        if (instanceType != null && instanceType.equals("CAD Instance")) {
            return cadInstanceTransformationMatrixAttributeName;
        } else {
            return transformationMatrixAttributeName;
        }
    }

    @Override
    public String toString()
    {
        return (name!=null?name:"no-name")+"--"+ (startDate!=null?startDate.toInstant().toString():"no-date");
    }

    /**
     * Checks if the given CAD is matching the type and classification that is
     * configured in the settings.
     * @param cad CAD from Document or Structure link
     * @param arasSettings structure link settings
     * @return true if CAD matches type and classification from settings
     */
    private boolean checkStructureLink(ArasItem cad, StructureLinkElement arasSettings) throws PdmException {
        if (cad != null) {
            // get type and classification from CAD Document or Structure
            String type = cad.getPropertyValue("type");
            String classification = cad.getPropertyValue("classification");

            if (type == null || classification == null) {
                LOG.error("ArasSession.checkStructureLink: Classification or Type could not be checked for: "
                        + cad.getUid());
            } else if (type.equals(arasSettings.getType()) && classification.equals(arasSettings.getClassification())) {
                // check if type & classification from CAD equals the type and classification from the settings
                return true;
            }
        } else {
            LOG.error("ArasSession.checkStructureLink: CAD is null. Please check Structure Link settings to get valid CAD.");
        }
        return false;
    }

    /**
     * Gets additional attributes for a specific item type from the propertyLoadMap
     * @param type item type to look for in the propertyLoadMap map
     * @param defaultOutput the default return value if nothing found
     * @return the found attribute names as comma separated strings
     */
    private String getAdditionalProps(String type, String defaultOutput)
    {
        if (propertyLoadMap.containsKey(type)) {
            return propertyLoadMap.getOrDefault(type, defaultOutput);
        }
        return "";
    }

    /**
     * Gets additional attributes for a specific item type from the propertyLoadMap
     * @param type item type to look for in the propertyLoadMap map
     * @return the found attribute names as comma separated strings
     */
    private String getAdditionalProps(String type)
    {
        return getAdditionalProps(type, "");
    }

}
