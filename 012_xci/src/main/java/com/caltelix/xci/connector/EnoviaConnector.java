/*
 * Connects to a server through a Context and serves the Connector operations over it. The static
 * getInternal reads the server settings and decrypts the stored password when it is not marked
 * plaintext. It then builds an instance, records the URL and role with setServerDetails, and calls
 * login. Login either connects directly with the password or first gets a CAS ticket through a
 * redirect and form-login exchange over HttpURLConnection. After login the connector caches the
 * user's local date pattern and the generic date pattern. Most lookup, query and expand methods
 * pass this connector to static helpers in EnoviaAdapter, EnoviaMapping or EnoviaType, and
 * doDisconnect destroys the context and clears the field.
 */
package com.caltelix.xci.connector;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.EnoviaServerInfo;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.enovia.EnoviaAdapter;
import com.caltelix.xci.enovia.EnoviaMapping;
import com.caltelix.xci.enovia.EnoviaStaticDefaults;
import com.caltelix.xci.enovia.EnoviaType;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.settings.Settings;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;

import matrix.db.Context;
import matrix.util.DateFormatUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ccil.cowan.tagsoup.Parser;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The context field stays null until login connects it and is null again after doDisconnect.
 */
public class EnoviaConnector extends Connector {

  private static final Logger LOG = LogManager.getLogger(EnoviaConnector.class);
  /**
   * Set only by getInternal after a successful login, from the date format the context yields for
   * the user, so it is null on an instance that never logged in.
   */
  private String localDatePattern = null;
  /**
   * Stays null when the generic DateFormat is not a SimpleDateFormat, because only that class
   * exposes a pattern string.
   */
  private String genericDatePattern = null;

  public String getLocalDatePattern() {
    return localDatePattern;
  }

  public String getGenericDatePattern() {
    return genericDatePattern;
  }

  protected Context context = null;
  /**
   * login builds the Context from this URL and appends the CAS ticket to it in passport mode.
   */
  protected String baseUrl = null;
  /**
   * Applied to the context after connect only when non-null; getInternal passes null, so that path
   * sets no properties.
   */
  protected Properties properties = null;
  protected String role = null;


  /**
   * Must run before login, which reads baseUrl, properties and role from the fields set here.
   */
  private void setServerDetails(String url, Properties properties, String role)
    throws Exception {
    // we keep this URL for when we want to login
    this.baseUrl = url;
    this.properties = properties;
    // An empty role leaves the field unchanged, which is null on a fresh instance, so login later
    // skips resetRole; a null role is stored as null.
    if (!"".equals(role)){
      this.role = role;
    }
  }

  /**
   * Any exception from the ticket exchange, connect or resetRole propagates to the caller, and the
   * default cookie handler is restored in every case by the finally block.
   */
  private void login(String username, String password, String vault, boolean usePassport)
    throws Exception {

    // The process-wide default cookie handler is removed for the duration of login, so
    // HttpURLConnection neither stores nor sends its cookies during the CAS exchange; getCasTicket
    // passes JSESSIONID by hand instead.
    CookieHandler cookieHandler = CookieHandler.getDefault();
    if ( cookieHandler != null ) {
      CookieHandler.setDefault(null);
    }

    try {
      // Create a context
      if ( usePassport ) {
        // The ticket string from getCasTicket starts with ?ticket=, so appending it puts the
        // ticket into the query of the Context URL; for example, base B and ticket T give
        // B?ticket=T.
        context = new Context(baseUrl + getCasTicket(baseUrl, username, password));
      } else {
        context = new Context(baseUrl);
        context.setPassword(password);
      }

      context.setUser (username);
      context.setVault(vault);
      context.connect();

      // resetRole runs only after connect has succeeded; a null or empty role keeps whatever role
      // the connect produced.
      if (role != null && ! role.equals("")){
        context.resetRole(role);
      }

      if ( properties != null ) {
        context.setProperties(properties);
      }
    } finally {
      if ( cookieHandler != null ) {
        CookieHandler.setDefault(cookieHandler);
      }
    }
  }

  /**
   * Returns null before login and after doDisconnect.
   */
  public Context getContext() {
    return context;
  }

  /**
   * Destroys the context at most once per connection. A NullPointerException from destroy is
   * dropped without logging and any other exception is only logged, so the destroy step never
   * throws out of this method.
   */
  @Override
  protected void doDisconnect() throws Exception {
    if ( context != null ) {
      if ( context != null ) {
        try {
          context.destroy();
        } catch ( NullPointerException ex ) {
        } catch ( Exception ex ) {
          LOG.error("Failed to destroy Enovia context: " + ex.getMessage());
        }
      }
      // Cleared even when destroy threw, so a second disconnect does nothing and getContext
      // returns null.
      context = null;
    }
  }


  /**
   * get the CAS Ticket from enovia
   *
   * @param baseUrl the base url of the enovia server
   * @param username the user to log in with
   * @param password the password to log in with
   * @return the CAS Ticket
   * @throws Exception
   */
  private String getCasTicket(String baseUrl, String username, String password) throws Exception {

    // get initial url
    HttpURLConnection conn = openConnection(baseUrl + "/servlet/MatrixXMLServlet", false);
    // The servlet must answer with a 302 redirect to the CAS login page. Redirects are off so this
    // code can read the Location header itself instead of landing on the target.
    if (conn.getResponseCode() != 302) {
      throw new Exception("Required CAS Redirect not found");
    }
    // The login page sets the JSESSIONID cookie that must go back with the credential POST,
    // because the disabled cookie handler will not carry it.
    conn = openConnection(conn.getHeaderField("Location"), false);
    String sessionId = getSessionCookies(conn).get("JSESSIONID");
    // get login token
    String configData = readConfigData(conn);
    // The login page embeds a JSON block whose lt field is the login token and whose url field is
    // the form target for the POST.
    JSONObject configDataJson = new JSONObject(configData);
    String lt = configDataJson.getString("lt");
    // login with credentials
    conn = openConnection(configDataJson.getString("url"), false);
    conn.setRequestProperty("Cookie" , "JSESSIONID="+sessionId);
    // setDoOutput is needed before getOutputStream; the request is only sent when getResponseCode
    // is read below.
    conn.setRequestMethod("POST");
    conn.setDoOutput(true);
    Properties params = new Properties();
    params.put("lt", lt);
    params.put("username", username);
    params.put("password", password);
    // The body is form encoded from lt, username and password, in the order Properties enumerates
    // them.
    String postData = encodeForm(params);
    DataOutputStream our = new DataOutputStream(conn.getOutputStream());
    our.writeBytes(postData);
    our.flush();
    // A successful login answers with a 302 whose Location carries the ticket. The substring
    // starts at the last ?ticket= and keeps that prefix; for example, Location L?ticket=T returns
    // ?ticket=T, ready to append to the base URL.
    if (conn.getResponseCode() == 302) {
      String castGtcLocation = conn.getHeaderField("Location");
      if (castGtcLocation.contains("?ticket=")) {
        return castGtcLocation.substring(castGtcLocation.lastIndexOf("?ticket="));
      } else {
        throw new Exception("Required CAS Ticket not found");
      }
    } else {
      // error case
      String errorData = readConfigData(conn);
      JSONObject errorJson = new JSONObject(errorData);
      JSONArray errorMsgs = errorJson.getJSONArray("errorMsgs");
      String errorMsgText = "";
      for (int i = 0; i < errorMsgs.length(); i++) {
        JSONObject errorMsg = (JSONObject) errorMsgs.get(i);
        errorMsgText = errorMsgText.concat(errorMsg.getString("defaultMessage")).concat(" ");
      }
      if (errorMsgText.isEmpty()) {
        errorMsgText = "Error: Internal Server Error";
      }
      // trim drops the trailing space left by the join; an empty errorMsgs array falls back to the
      // generic text set above.
      throw new XciException(errorMsgText.trim());
    }
  }

  /**
   * @param url the url to connect to
   * @param followRedirects if redirects should be followed
   * @return the HTTP connection
   * @throws MalformedURLException
   * @throws IOException
   */
  private HttpURLConnection openConnection(String url, boolean followRedirects)
    throws MalformedURLException, IOException {

    // Only opens the connection object; nothing goes over the network until a caller reads the
    // response code or writes the body.
    URL urlObj = new URL(url);
    HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
    // This flag applies to this connection only and leaves the global HttpURLConnection default
    // untouched.
    conn.setInstanceFollowRedirects(followRedirects);
    return conn;
  }

  /**
   * @param conn the URL connection to get the cookies from
   * @return Map with the important Cookies (Cookiename - Cookievalue)
   */
  private Map<String, String> getSessionCookies(URLConnection conn) {

    // Only the first header whose name equals Set-Cookie in any case is used, and the loop stops
    // after it.
    Map<String, String> mapSessionidCookies = new HashMap<>();
    String headerName;
    String cookie;
    String[] splittedCookie;
    for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
      headerName = header.getKey();
      if ((headerName != null) && headerName.equalsIgnoreCase("Set-Cookie")) {
        for (String singleCookie : header.getValue()) {
          if (singleCookie == null)
            continue;
          // Keeps the name=value part before the first semicolon; for example, JSESSIONID=abc;
          // Path=/ becomes JSESSIONID=abc.
          cookie = singleCookie.split(";\\s*")[0];
          // Only cookies whose names start with JSESSIONID, afs or CASTGC are kept; all others are
          // skipped.
          if (!cookie.startsWith("JSESSIONID") && !cookie.startsWith("afs") && !cookie.startsWith("CASTGC"))
            continue;
          // The split limit of 2 cuts at the first = only, so a value that itself contains = stays
          // whole; for example, a=b=c gives name a and value b=c.
          splittedCookie = cookie.split("=", 2);
          mapSessionidCookies.put(splittedCookie[0], splittedCookie[1]);
        }
        break;
      }
    }
    return mapSessionidCookies;
  }


  /**
   * @param params the paremters to be converted
   * @return a String containing the parameters. used as Post body.
   * @throws UnsupportedEncodingException
   */
  private String encodeForm(Properties params) throws UnsupportedEncodingException {

    // Each pair is written as & plus the UTF-8 URL-encoded key and value, and the leading & is
    // deleted at the end. For example, lt=1 and username "a b" give lt=1&username=a+b. An empty
    // Properties gives an empty string because delete clamps its end to the length.
    StringBuilder result = new StringBuilder();
    for (Enumeration<?> enm = params.propertyNames(); enm.hasMoreElements(); ) {
      String key = (String) enm.nextElement();
      String value = params.getProperty(key);
      result.append("&").append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
    }
    return result.delete(0, 1).toString();
  }


  /**
   * @param conn the URL connection to get the data from
   * @return the configuration data of the page as JSON-String
   * @throws Exception
   */
  private String readConfigData(URLConnection conn) throws Exception {

    // Parses the HTML response leniently with TagSoup into a DOM through an identity transform. It
    // returns the text of the first script element with id configData and type application/json,
    // and null when no such element exists.
    String configData = null;
    Parser parser = new Parser();
    // Turns off namespace reporting in the parser, so elements reach the DOM without namespace
    // data.
    parser.setFeature("http://xml.org/sax/features/namespaces", false);
    parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
    DOMResult result = new DOMResult();
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    String contentType = conn.getHeaderField("Content-Type");
    String charset = null;
    // The charset comes from the Content-Type header split at semicolons; for example,
    // text/html;charset=UTF-16 gives UTF-16. When no part starts with charset=, the source below
    // falls back to UTF-8.
    if (contentType != null && contentType.length() > 0 && contentType.contains("charset=")) {
        String[] parts = contentType.split(";");
        if (parts != null && parts.length > 0) {
        for (String part : parts) {
          if (part != null && part.startsWith("charset=")) {
              // If several parts match, the last one wins.
              charset = part.substring("charset=".length());
          }
        }
      }
    }
    InputSource source = new InputSource(conn.getInputStream());
    if ( charset != null && charset.length() > 0 ) {
      source.setEncoding(charset);
    } else {
      source.setEncoding("UTF-8");
    }
    SAXSource s = new SAXSource(parser, source);
    transformer.transform(s, result);
    Document doc = (Document) result.getNode();
    NodeList nodeList = doc.getElementsByTagName("script");
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      if (node.getNodeType() == Node.ELEMENT_NODE) {
        Element elem = (Element) node;
        String idAttribute = elem.getAttribute("id");
        // Both the id and the type must match; an absent attribute reads as an empty string, so it
        // never matches.
        if (idAttribute.equals("configData") && elem.getAttribute("type").equals("application/json")) {
          return elem.getTextContent();
        }
      }
    }
    return configData;
  }


  /**
   * creates a connector logged in with the configured server settings
   *
   * @return the connector, or null if it could not be created
   */
  protected static Connector getInternal() {
    // The prefix names this call for Tasklogger; endFunction in the finally block pairs with
    // startFunction on every exit, including the early null return.
    String prefix = "EnoviaConnector.getInternal";
    Tasklogger.startFunction(prefix);
    try {
      // read settings
      EnoviaServerInfo enoviaServerInfo = Settings.get().getEnovia().getServer();
      String user = "";
      String password = "";
      String roleName = "";
      String vault = "";
      // A missing server entry throws here, and the catch below turns it into a logged null
      // return.
      if ( enoviaServerInfo == null ) {
        LOG.error("Enovia server not configured!");
        throw new XciException("Enovia server not configured!");
      } else {
        user = enoviaServerInfo.getUsername();
        roleName = enoviaServerInfo.getRole();
        EnoviaServerInfo.Password pwd = enoviaServerInfo.getPassword();
        password = pwd.getContent();

        // A password not marked plaintext is decrypted with DESede, using the key file passwordKey
        // in the home directory. If decryption throws, the error is logged and password keeps the
        // stored content, so the null check below only stops when that content or the decrypted
        // result is null.
        if ( ! pwd.isPlaintext() ) {
          try {
            Encryptor encryptor = new Encryptor();
            encryptor.setAlgo("DESede");
            encryptor.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), new String[]{"passwordKey"}));
            password = encryptor.dencrypt(password);
          } catch ( Exception e ) {
            LOG.error("decryption error", e);
          }
          if (password == null) {
            LOG.error("could not decrypt password");
            return null;
          }
        }

        vault = enoviaServerInfo.getVault();

      }
      // The four-argument overload reads the server settings again for the URL and the passport
      // flag.
      return getInternal(user, password, roleName, vault);

    } catch (Exception e) {
      LOG.error("Failed to get connector: " + e.getMessage(), e);
      return null;
    } finally {
      Tasklogger.endFunction(prefix);
    }
  }


  /**
   * Builds and logs in a connector with explicit credentials. Every failure, including a missing
   * server entry or a null user, password or role, is logged and returns null rather than
   * throwing. The vault is not checked and is passed straight to the context.
   */
  protected static Connector getInternal(String user, String password, String roleName, String vault) {
    boolean loginSuccess = false;
    // Both start as unknown, so the login log line in finally has values even when the settings or
    // credentials are missing.
    String url = "unknown";
    String logUsername = "unknown";

    String prefix = "EnoviaConnector.getInternal2";
    Tasklogger.startFunction(prefix);
    try {
      // read settings
      boolean usePassport = false;
      EnoviaServerInfo enoviaServerInfo = Settings.get().getEnovia().getServer();
      if ( enoviaServerInfo == null ) {
        LOG.error("Enovia server not configured!");
        return null;
      } else {
        usePassport = enoviaServerInfo.isUse3DPassport();
        url = enoviaServerInfo.getUrl();
      }

      // Only null is rejected; an empty role passes and later makes login skip resetRole.
      if ( user == null || password == null || roleName == null ) {
        LOG.error("Enovia user credentials not configured!");
        return null;
      }

      logUsername = user;

      String passwordString = password;
      String roleString = roleName;
      EnoviaConnector connector = null;

      connector = new EnoviaConnector();
      connector.setServerDetails(url, null, roleString);
      connector.login(logUsername, passwordString, vault, usePassport);
      // Set only after login returns normally, so the final log line reports failed for any
      // exception before this point.
      loginSuccess = true;

      // The server info is fetched and logged only when debug logging is on.
      if ( LOG.isDebugEnabled() ) {
        Map<String, String> propertyMap = EnoviaAdapter.getEnoviaInfo(connector);
        for ( String key : propertyMap.keySet() ) {
          LOG.debug(key + ": " + propertyMap.get(key));
        }
      }

      // the pattern of the users preferred date setting
      Context context = connector.getContext();
      // Reads the user's preferred date format through the now connected context, so this step
      // must follow login.
      connector.localDatePattern = DateFormatUtil.initDateFormat(context).toPattern();
      DateFormat genDateFormat = DateFormatUtil.getGenericDateFormat();

      // Other DateFormat kinds leave genericDatePattern null.
      if ( genDateFormat instanceof SimpleDateFormat ) {
        connector.genericDatePattern = ((SimpleDateFormat) genDateFormat).toPattern();
      }

      return connector;
    } catch (Exception e) {
      LOG.error("Failed to get connector: " + e.getMessage(), e);
      return null;
    } finally {
      LOG.debug("Login to [" + url + "] [" + logUsername + "] " + (loginSuccess ? "successful" : "failed"));
      Tasklogger.endFunction(prefix);
    }
  }


  /**
   * Each of these overrides passes this connector to a static helper and returns its result
   * unchanged.
   */
  @Override
  public LocationOfControlEnum getMasterForEnoviaId(String businessType, String businessId) {
    return EnoviaMapping.getMasterForEnoviaId(this, businessType, businessId);
  }

  @Override
  public LocationOfControlEnum getMasterForXpdmXid(String businessType, String businessId) {
    return EnoviaMapping.getMasterForXpdmXid(this, businessType, businessId);
  }

  @Override
  public String getFamilyRevisionId(String businessType, String businessId) {
    return EnoviaMapping.getFamilyRevisionId(this, businessType, businessId);
  }

  /**
   * The Throw variants declare EnoviaException while the getBusinessObject variants declare none.
   */
  @Override
  public IEnoviaObject getBusinessObjectThrow(String objectid) throws EnoviaException {
    return EnoviaAdapter.getBusinessObjectThrow(this, objectid);
  }

  @Override
  public IEnoviaObject getBusinessObjectThrow(String objectid, String[] attributes) throws EnoviaException {
    return EnoviaAdapter.getBusinessObjectThrow(this, objectid, attributes);
  }

  @Override
  public IEnoviaObject getBusinessObject(String objectid, String[] attributes) {
    return EnoviaAdapter.getBusinessObject(this, objectid, attributes);
  }

  @Override
  public IEnoviaObject getBusinessObject(String rootId) {
    return EnoviaAdapter.getBusinessObject(this, rootId);
  }

  @Override
  public IEnoviaObject getRelationship(String rootId, String[] attributes) {
    return EnoviaAdapter.getRelationship(this, rootId, attributes);
  }

  @Override
  public IEnoviaObject getRelationship(String rootId) {
    return EnoviaAdapter.getRelationship(this, rootId);
  }

  @Override
  public boolean isSubType(String type, String pattern) throws EnoviaException {
    return EnoviaType.isSubType(this, type, pattern);
  }

  @Override
  public String getEnoviaVersion() {
    return EnoviaAdapter.getEnoviaVersion(this);
  }

  @Override
  public Map<String, String> getEnoviaInfo() {
    return EnoviaAdapter.getEnoviaInfo(this);
  }

  @Override
  public ExpandResult expandDesign(String uuid) {
    return EnoviaAdapter.expandDesign(this, uuid);
  }

  @Override
  public ExpandResult expandRepresentation(String design) {
    return EnoviaAdapter.expandRepresentation(this, design);
  }

  @Override
  public ExpandResult expandFolder(String folderId) {
    return EnoviaAdapter.expandFolder(this, folderId);
  }

  @Override
  public ExpandResult expandBookmark(String cloudId) {
    return EnoviaAdapter.expandBookmark(this, cloudId);
  }

  @Override
  public ExpandResult expandFolderConnection(String rootId) {
    return EnoviaAdapter.expandFolderConnection(this, rootId);
  }

  @Override
  public ExpandResult expandBookmarkConnection(String rootId) {
    return EnoviaAdapter.expandBookmarkConnection(this, rootId);
  }

  @Override
  public ExpandResult expandMainProduct(String rootId) {
    return EnoviaAdapter.expandMainProduct(this, rootId);
  }

  @Override
  public ExpandResult expandMainDerived(String rootId) {
    return EnoviaAdapter.expandMainDerived(this, rootId);
  }

  @Override
  public ExpandResult expandDerived(String rootId) {
    return EnoviaAdapter.expandDerived(this, rootId);
  }

  @Override
  public ExpandResult expandConfigurationFeaturesVariant(String rootId) {
    return EnoviaAdapter.expandConfigurationFeaturesVariant(this, rootId);
  }

  @Override
  public ExpandResult expandConfigurationFeaturesOptionGroup(String rootId) {
    return EnoviaAdapter.expandConfigurationFeaturesOptionGroup(this, rootId);
  }

  @Override
  public ExpandResult expandVariantValues(String rootId) {
    return EnoviaAdapter.expandVariantValues(this, rootId);
  }

  @Override
  public ExpandResult expandGroupedVariabilityCriteria(String rootId) {
    return EnoviaAdapter.expandGroupedVariabilityCriteria(this, rootId);
  }

  @Override
  public ExpandResult expandProductConfiguration(String rootId) {
    return EnoviaAdapter.expandProductConfiguration(this, rootId);
  }

  @Override
  public String[] queryByPhysicalid(String physicalid) {
    return EnoviaAdapter.queryByPhysicalid(this, physicalid);
  }

  @Override
  public String[] queryRelationByPhysicalid(String physicalid) throws EnoviaException {
    throw new NotImplementedException("queryRelationByPhysicalid is not useable with the Enovia Adapter.");
  }

  @Override
  public String[] vpmReferenceQuery(String searchString, String filterIssued, String filterModified, String typeOrPattern, short limit) {
    return EnoviaAdapter.vpmReferenceQuery(this, searchString, filterIssued, filterModified, typeOrPattern, limit);
  }

  /**
   * This call uses a wider adapter overload than the full form above: null comes first, then
   * searchString, two nulls, filterModified and the limit.
   */
  @Override
  public String[] vpmReferenceQuery(String searchString, String filterModified, short limit) {
    return EnoviaAdapter.vpmReferenceQuery(this, null, searchString, null, null, filterModified, limit);
  }

  @Override
  public String[] rootBookmarkQuery(String userMode, String parentCloudId, String name, short limit) {
    return EnoviaAdapter.rootBookmarkQuery(this,userMode, parentCloudId, name, limit);
  }

  @Override
  public String[] rootFolderQuery(String userMode, String name, String folderType, short limit) {
    return EnoviaAdapter.rootFolderQuery(this, userMode, name, folderType, limit);
  }

  @Override
  public String[] query(String queryString, String selectString) {
    return EnoviaAdapter.query(this, queryString, selectString);
  }

  @Override
  public String[] query(String queryString, String selectString, String objectNameSearch) {
    return EnoviaAdapter.query(this, queryString, selectString, objectNameSearch);
  }

  @Override
  public String[] query(String queryString, String selectString, String objectNameSearch, String orderBy, Short limit, boolean ignoreWildcard) {
    // The limit is a boxed Short that is unboxed here, so a null limit throws NullPointerException
    // before the adapter is reached.
    return EnoviaAdapter.query(this, queryString, selectString, objectNameSearch, orderBy, limit.shortValue(), ignoreWildcard);
  }

  @Override
  public String[] query(String type, String name, String revision, String owner, String vault, Short limit, boolean ignoreWildcard) throws EnoviaException {
    // As above, a null limit fails on unboxing before the adapter query runs.
    return EnoviaAdapter.query(this, type, name, revision, owner, vault, limit.shortValue(), ignoreWildcard);
  }

  @Override
  public String[] vpmReleasedReferenceQuery(String searchString, String filterIssued, String filterModified, Calendar dateFrom, Calendar dateTo,
                                            String[] excludedStates, String[] includedStates, String[] users, short limit) {
    return EnoviaAdapter.vpmReleasedReferenceQuery(this, searchString, filterIssued, filterModified, dateFrom, dateTo, excludedStates, includedStates, users, limit);
  }

  @Override
  public Optional<IEnoviaObject> findLatestRevision(String type, String name) {
    return EnoviaAdapter.findLatestRevision(this, type, name);
  }

  @Override
  public Date getLastModDate(String oid) {
    return EnoviaAdapter.getLastModDate(this, oid);
  }

  @Override
  public int numberOfAttachedDocuments(String objectId) {
    return EnoviaAdapter.numberOfAttachedDocuments(this, objectId);
  }

  @Override
  public Date getRelationLastModDate(String uuid) {
    return EnoviaAdapter.getRelationLastModDate(this, uuid);
  }

  @Override
  public void updateRevisionAttributes(String oid, Map<String, String> changeSet) throws EnoviaException {
    // The override name differs from the adapter method; the changeSet maps attribute names to
    // their new values for the object oid.
    EnoviaAdapter.updateAttributes(this, oid, changeSet);
  }

  /**
   * Each call returns a new EnoviaStaticDefaults instance, and nothing is cached between calls.
   */
  @Override
  public IEnoviaDefaults getEnoviaDefaults() {
    return EnoviaConnector.getBusinessDefaults();
  }

  public static IEnoviaDefaults getBusinessDefaults() {
    return new EnoviaStaticDefaults();
  }

  @Override
  public boolean hasChildEffectivities(String uuid) throws EnoviaException {
    return EnoviaAdapter.hasChildEffectivities(this, uuid);
  }

  @Override
  public List<String[]> getRoleInfoForUser(String username) throws EnoviaException {
    return EnoviaAdapter.getRoleInfoForUser(this, username);
  }

  @Override
  public String getPreferredCredentials(String uuid) throws EnoviaException {
    return EnoviaAdapter.getPreferredCredentials(this, uuid);
  }

  @Override
  public ExpandResult getAllModelVersions(String uuid) throws EnoviaException {
    return null;
  }

  @Override
  public IEnoviaObject getProductConfigurationForModelVersion(String prefix, String uuid) {
    return null;
  }

  @Override
  public void importBookmark(DBAdapter dbAdapter, TSI3DXBatchFolderImportTaskInput enoviaFolderImportInput, List<String> picture, List<String> document) {
    throw new NotImplementedException("importBookmark is not useable with the Enovia Adapter.");
  }

  @Override
  public void exportBookmark(String bookmarkId, TSI3DXBatchFolderExportTaskResult enoviaFolderExportOutput, List<String> exportedIds) {
    throw new NotImplementedException("exportBookmark is not useable with the Enovia Adapter.");
  }

  @Override
  public String[] vpmReferenceCloudQuery(String rootfolderID, short limit) throws EnoviaException {
    throw new NotImplementedException("vpmReferenceCloudQuery is not useable with the Enovia Adapter.");
  }

  @Override
  public String[] rootBookmarkCloudQuery(String bookmarkId, short limit) throws EnoviaException {
    throw new NotImplementedException("rootBookmarkCloudQuery is not useable with the Enovia Adapter.");
  }

  @Override
  public String[] configurationModelQuery(String rootFolderId, short limit) throws EnoviaException {
    // Both configuration queries pass the caller's limit through to the adapter and may throw
    // EnoviaException from it.
    return EnoviaAdapter.configurationModelQuery(this, rootFolderId, limit);
  }

  @Override
  public String[] configurationOptionGroupQuery(String optionId, short limit) throws EnoviaException {
    return EnoviaAdapter.configurationOptionGroupQuery(this, optionId, limit);
  }

  @Override
  public IEnoviaObject getOptionForVariabilityOption(String prefix, String uuid) throws EnoviaException {
    return null;
  }

  @Override
  public IEnoviaObject getVariantValueForVariant(String prefix, String uuid) throws EnoviaException {
    return null;
  }
}
