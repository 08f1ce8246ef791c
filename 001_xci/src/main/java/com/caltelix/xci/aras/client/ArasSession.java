package com.caltelix.xci.aras.client;

import com.caltelix.xci.aras.exceptions.ArasException;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.SimpleNamespaceContext;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.commons.http.HttpClientFactory;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.ArasServerInfo;
import com.caltelix.xci.settings.admin.HTTPClient;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.NoSuchPaddingException;
import javax.xml.namespace.NamespaceContext;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ArasSession implements IPdmLogoutSession, AutoCloseable {

    private final static Logger LOG = LogManager.getLogger(ArasSession.class);

    private final static Logger LOG_mp = LogManager.getLogger("missing_properties");

    private final String innovatorServer;

    private final String username;

    private final String password;

    private final String locale;

    private final String database;

    private final String vault;

    private final boolean bUseAccessToken;

    private String accessToken = null;

    private Date expireDate = null;

    private String tokenType = null;


    private Map<String, String> urlEndpointMap = new HashMap<String, String>();

    private String vaultServerUrl;

    private String loginUser;
    private ArasItem userObject;

    private String name = null;
    private Date startDate = null;

    private boolean loggedIn = false;

    private static Object inUseCounterSync = new Object();

    private static Integer inUseCounter = 0;

    private static Integer counter = 0;

    private static int maxinUse = 0;

    private static final String SOAP_ENV = "SOAP-ENV";

    private static final String SOAP_ENV_URL = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String RESULT_XPATH = "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result";

    private static final String FAULT_XPATH = "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault";

    private static final NamespaceContext nsCtx = new SimpleNamespaceContext(SOAP_ENV, SOAP_ENV_URL);

    private static final String RESULT_XPATH_GET_PERMISSIONS = "/SOAP-ENV:Envelope/SOAP-ENV:Body/ApplyItemResponse/Result";

    private static final String THUMBNAIL_PREFIX = "vault:///?fileId=";

    private final Map<String, ArasItem> idItemMap = Collections.synchronizedMap(new HashMap<String, ArasItem>());

    private final Map<String, String> relatedIdMap = Collections.synchronizedMap(new HashMap<String, String>());

    final HashMap<String, String> newVersionMap = new HashMap<String, String>();

    private Map<String, String[]> revisionsMap = new HashMap<String, String[]>();

    private Map<String, Boolean> manualVersioningMap = new HashMap<String, Boolean>();

    private Map<String, String> behaviorMap = new HashMap<String, String>();

    private List<String> versionableTypes = new ArrayList<String>();

    private Map<String, String> propertyLoadMap = new HashMap<String, String>();

    private String corporateTimeZone = null;

    private String corporateJavaTimeZoneId = null;

    private String localTimeZoneMs = null;

    private String localJavaTimeToneId = null;

    private String transformationMatrixAttributeName = "pwb_transformation_matrix";

    private String cadInstanceNameAttributeName = "pwb_cad_instance_name";

    private String cadInstanceInstanceNameAttributeName = "name";

    private String cadInstanceTransformationMatrixAttributeName = "transformation_matrix";

    private Set<String> validStructureClassifications = new HashSet<String>();

    private boolean bDeleteOrphandFiles = false;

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


    public ArasItem getLatestRevisionGeneration(ArasItem item, String revision) throws PdmException {
        String methodName = "ArasSession.getLatestRevisionGeneration";
        Tasklogger.startFunction(methodName);
        try {
            try {
                // Only versionable items have generations; anything else is handed back as is,
                // without a server call.
                if (!(item instanceof ArasVersionable)) {
                    return item;
                }
                boolean bRevision = true;
                // A null or empty revision switches to the server action getItemLastVersion on the
                // item's own id; otherwise the query filters by item_number and major_rev across
                // all generations.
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
                // With exactly one match it was returned just above, so this branch catches only
                // null or an empty result; the caller's item is then returned unchanged rather
                // than null.
                if (result == null || result.getLength() <= 1) {
                    return item;
                }
                // several generations found: pick the highest one
                ArasItem latest = null;
                for (int i = 0; i < result.getLength(); i++) {
                    ArasItem candidate = getModelObjectProxy(result.item(i));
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
     * The elapsed time since setStartDate is given in milliseconds, and it is 0 while no start
     * date has been set.
     */
    public long getUsage() {
        if (this.startDate != null) {
            return (new Date()).getTime() - this.startDate.getTime();
        }
        return 0;
    }


    public ArasSession(ArasServerInfo arasServerInfo) throws PdmException {
        String methodName = "ArasSession.ArasSession";
        Tasklogger.startFunction(methodName);
        LOG.debug("ArasSession start");
        try {
            this.innovatorServer = arasServerInfo.getUrl();
            this.username = arasServerInfo.getUsername();
            ArasServerInfo.Password pwObject = arasServerInfo.getPassword();
            String p = pwObject.getContent();
            // If decryption fails the error is only logged and the session continues with the
            // ciphertext, or with null, as its password; the login in init then fails.
            if (!pwObject.isPlaintext()) {
                // the password is in cyphertext
                try {
                    Encryptor encryptor = new Encryptor();
                    encryptor.setAlgo("DESede");
                    // The key file passwordKey is read from the settings home directory and used
                    // with DESede.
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

            // init runs after every final field is assigned, because it relies on them for logging
            // in.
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


    private ArasNonVersionable createArasNonVersionable(Node node) {
        String methodName = "ArasSession.createArasNonVersionable";
        Tasklogger.startFunction(methodName);
        try {
            String id = XmlUtil.getAttributeFromNode(node, "id");
            // idItemMap keeps a single object per id for the whole session, so repeated queries
            // return the same instance. If the id already belongs to an item of the other kind,
            // the conflict is logged and the entry is replaced by a new object.
            if (idItemMap.containsKey(id)) {
                ArasItem item = idItemMap.get(id);
                if (item instanceof ArasNonVersionable) {
                    return (ArasNonVersionable) item;
                } else {
                    LOG.error("conflicting types/ids [" + id + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            ArasNonVersionable arasItem = new ArasNonVersionable(node);
            idItemMap.put(id, arasItem);
            return arasItem;
        } finally {
            Tasklogger.endFunction(methodName);
        }
    }


    private ArasVersionable createArasVersionable(Node node) {
        String methodName = "ArasSession.createArasVersionable";
        Tasklogger.startFunction(methodName);
        try {
            String id = XmlUtil.getAttributeFromNode(node, "id");
            // Same rule as for non-versionable items: the existing instance is reused when its
            // kind matches, otherwise it is replaced after logging the conflict.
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

    private static String lastOauthServerUrl = null;
    private static final String O_AUTH_CONFIG = ".well-known/openid-configuration";

    private String getEndPoint(String url) throws ArasException {
        String methodName = "ArasSession.getEndPoint";
        Tasklogger.startFunction(methodName);
        LOG.debug("ArasSession2 start");
        try {
            // A cached empty endpoint is treated as missing and triggers a new lookup.
            if (urlEndpointMap.containsKey(url)) {
                String endpoint = urlEndpointMap.get(url);
                if (!StringUtil.isNullOrEmpty(endpoint)) {
                    LOG.debug("returning stored endpoint [" + url + "][" + endpoint + "]");
                    return endpoint;
                }
            }
            try {
                if (url.toLowerCase().endsWith("innovatorserver.aspx")) {
                    String oauthserverUrl = null;
                    //  check last known endpoint
                    if (!StringUtil.isNullOrEmpty(lastOauthServerUrl)) {
                        // check last succeeded OAuth endpoint
                        LOG.debug("Checking Aras OAuthentication URL from cache...");
                        HttpGet checkHtml = new HttpGet(lastOauthServerUrl + O_AUTH_CONFIG);
                        try (CloseableHttpResponse response = this.closeableHttpClient.execute(checkHtml);) {
                            if (response.getStatusLine().getStatusCode() != 200) {
                                lastOauthServerUrl = null;
                            }
                            LOG.debug("ResponseCode Aras OAuthentication URL for '{}' is {}", checkHtml.getURI(), response.getStatusLine().getStatusCode());
                        }
                    }
                    if (!StringUtil.isNullOrEmpty(lastOauthServerUrl)) {
                        oauthserverUrl = lastOauthServerUrl;
                    } else {

                        List<String> urls = new ArrayList<String>();

                        //call discovery service
                        String url2 = url.substring(0, url.length() - "innovatorserver.aspx".length()) + "OAuthServerDiscovery.aspx";
                        HttpGet httpGet = new HttpGet(url2);
                        try (CloseableHttpResponse response = this.closeableHttpClient.execute(httpGet);) {
                            try (InputStreamReader is = new InputStreamReader(response.getEntity().getContent(), StandardCharsets.UTF_8);) {
                                String discoveryResponse = IOUtils.toString(is);
                                JSONObject jsonObject = new JSONObject(discoveryResponse);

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
                            try {
                                HttpGet checkHtml = new HttpGet(u + O_AUTH_CONFIG);
                                try (CloseableHttpResponse response = this.closeableHttpClient.execute(checkHtml);) {
                                    LOG.debug("ResponseCode Aras OAuthentication URL for '{}' is {}", checkHtml.getURI(), response.getStatusLine().getStatusCode());
                                    if (response.getStatusLine().getStatusCode() != 200) {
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

                    if (StringUtil.isNullOrEmpty(oauthserverUrl)) {
                        String errorMessage = "OAuthServer not found for " + url;
                        LOG.error(errorMessage); //$NON-NLS-1$
                        throw new ArasException(errorMessage);
                    }

                    URL url3 = new URL(oauthserverUrl + O_AUTH_CONFIG);

                    try (InputStream is2 = url3.openStream();) {
                        try (InputStreamReader is = new InputStreamReader(is2, "UTF-8");) {
                            String discoveryResponse = IOUtils.toString(is);
                            JSONObject jsonObject = new JSONObject(discoveryResponse);
                            if (jsonObject.has("token_endpoint")) {
                                String endpoint = jsonObject.getString("token_endpoint");
                                // The endpoint is cached per server URL in this session, and the
                                // OAuth server is cached for all sessions, but only once a
                                // token_endpoint has actually been found.
                                urlEndpointMap.put(url, endpoint);
                                lastOauthServerUrl = oauthserverUrl;
                                LOG.debug("Aras OAuthentication endpoint for  '" + url + "' is '" + endpoint + "'"); //$NON-NLS-1$
                                return endpoint;
                            }
                        }
                    }
                }
                // Reached for URLs that do not end in innovatorserver.aspx and when the
                // configuration document has no token_endpoint; both fail the same way.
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


    private void updateToken() throws ArasException {
        String methodName = "ArasSession.updateToken";
        Tasklogger.startFunction(methodName);
        try {

            Date now = new Date();
            if ((this.accessToken != null) && (this.expireDate != null)) {
                // The token is renewed two minutes (120000 ms) before it really expires, so a
                // request started just before expiry still carries a valid token. With expires_in
                // = 3600 the token is reused for 58 minutes after it was fetched.
                if (this.expireDate.getTime() - 120000 > now.getTime()) {
                    //not expired
                    LOG.debug("token not expired {}", now);
                    return;
                }
            }

            try {
                LOG.debug("retrieving access token from aras");
                StringBuilder bodyBuffer = new StringBuilder();
                bodyBuffer.append("grant_type=password&scope=Innovator&client_id=IOMApp");
                bodyBuffer.append("&username=" + URLEncoder.encode(this.username, "UTF-8"));
                // The password is sent hashed, not in clear, as the password grant for this
                // endpoint expects.
                bodyBuffer.append("&password=" + URLEncoder.encode(hashString(this.password), "UTF-8"));
                bodyBuffer.append("&database=" + URLEncoder.encode(this.database, "UTF-8"));
                byte[] body = bodyBuffer.toString().getBytes("UTF-8");

                HttpPost post = new HttpPost(getEndPoint(this.innovatorServer));

                post.setHeader("Content-Type", "application/x-www-form-urlencoded");
                post.setEntity(new ByteArrayEntity(body));

                StringBuilder sb = new StringBuilder();
                try (CloseableHttpResponse response = this.closeableHttpClient.execute(post);) {
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    }
                }
                String output = sb.toString();
                LOG.debug("update access token response: {}", output);

                JSONObject responseJson = new JSONObject(output);
                if (responseJson.has("access_token")) {
                    this.accessToken = responseJson.getString("access_token");
                }
                if (responseJson.has("expires_in")) {
                    long expiresIn = responseJson.getLong("expires_in");
                    if (expiresIn > 0) {
                        // Expiry is measured from the time taken before the request was sent, so
                        // network delay only shortens the lifetime, never extends it. A zero or
                        // negative expires_in leaves the previous expireDate in place.
                        this.expireDate = new Date(now.getTime() + (expiresIn * 1000));
                    }
                }
                // token_type is read only when access_token is present; getString throws if
                // token_type is absent, which ends up as an ArasException.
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

    private String checkResult(Document document, String msg) throws ArasException {
        String methodName = "ArasSession.checkResult";
        Tasklogger.startFunction(methodName);
        try {
            NodeList nlFaultNode = XmlUtil.getNodeList(document, "/SOAP-ENV:Envelope/SOAP-ENV:Body/SOAP-ENV:Fault", nsCtx);
            if (nlFaultNode != null && nlFaultNode.getLength() > 0) {
                String faultCode = XmlUtil.getString(nlFaultNode.item(0), "faultcode", nsCtx);
                String faultString = XmlUtil.getString(nlFaultNode.item(0), "faultstring", nsCtx);
                // A Fault with faultcode "0" is treated as an informational message rather than an
                // error; its faultstring is returned to the caller. Without any Fault the result
                // is null.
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

    public ArasItem getUserForId(String id) throws Exception {
        String methodName = "ArasSession.getUserForId";
        Tasklogger.startFunction(methodName);
        LOG.debug("getUserForId start");
        try {
            String sAttr = ",owned_by_id,keyed_name";
            // Extra attributes configured for the User type are appended to the select list; the
            // stored value has to start with a comma to fit this concatenation.
            if (this.propertyLoadMap.containsKey("User")) {
                sAttr = sAttr + this.propertyLoadMap.get("User");
            }

            Document doc = callAML("<AML><Item type='User' action='get' select='id" + sAttr + "'><login_name>" + escapeXml(id) + "</login_name></Item></AML>");
            checkResult(doc, "login to aras");

            NodeList result = XmlUtil.getNodeList(doc, "/SOAP-ENV:Envelope/SOAP-ENV:Body/Result/Item", nsCtx);

            // An unknown login name gives null rather than an exception; a server fault, however,
            // is rethrown as a login failure.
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

    private static String escapeXml(String value) {
        // String.valueOf turns null into the text "null" instead of throwing, so a missing
        // property becomes that literal in the AML. All five XML special characters are escaped,
        // which makes the result usable inside both single-quoted attributes and element text.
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


}
