/*
 * Manages one authenticated session against a passport/space REST service and gives the rest of
 * the program a single object through which all requests go. Construction logs in through three
 * calls: it fetches a login ticket, posts the credentials as a form, and then fetches a CSRF token
 * pair. The session state it keeps is the HTTP client, the security context, the tenant and the
 * CSRF pair. getRestResult, uploadFile and downloadFile run each request on that client. Before
 * any of them runs, handleConnectionTimeout can log out and log in again once the configured idle
 * time has passed. Most public methods pass this connector to static TDXWsAdapter methods, which
 * then call back into these request methods.
 */
package com.caltelix.xci.connector;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.commons.http.HttpClientFactory;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.configuration.TDXServerInfo;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.db.xciDB1.DBAdapter;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskResult;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.tdxws.EnoviaRestObject;
import com.caltelix.xci.tdxws.EnoviaStaticRestDefaults;
import com.caltelix.xci.tdxws.RestResult;
import com.caltelix.xci.tdxws.TDXWsAdapter;
import com.caltelix.xci.tdxws.TDXWsAdapter.XCAD_TYPE;
import com.caltelix.xci.util.EnoviaSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/**
 * Connector implementation whose state is one logged-in session. init fills the session fields,
 * logout clears them, and handleConnectionTimeout can replace them between two requests. An
 * instance is therefore only usable between a successful constructor call and doDisconnect.
 */
public class TDXWsConnector extends Connector {

    /**
     * Verbs that getRestResult maps one to one onto Apache request classes. Only POST, PATCH and
     * PUT can carry a request body there, because only their request classes extend the
     * entity-enclosing base class.
     */
    public enum HTTP_METHOD {
        GET,
        POST,
        PATCH,
        PUT,
        DELETE,
    }

    private static final Logger LOG = LogManager.getLogger(TDXWsConnector.class);

    /**
     * Label used only in log lines; init sets it from connIndex.
     */
    private String connName = null;
    private int connIndex = 0;
    /**
     * Read from the server info in init, whichever constructor was used. It is sent as the tenant
     * query parameter by getParameterWithTenant and in the CSRF service URL during login.
     */
    private String tenant = null;
    /**
     * Sent URL-encoded in a SecurityContext header on every getRestResult call when not empty. A
     * relogin also needs it to be non-empty.
     */
    private String securityContext = null;
    /**
     * Trailing slash removed in init. May stay null, because unlike the passport and space URLs it
     * is not required.
     */
    private String exchangeUrl = null;
    private String spaceUrl = null;
    private String passportUrl = null;
    /**
     * CSRF header name and value taken from the last login step. getRestResult adds them as a
     * header only when both are non-empty, and logout sets both to null.
     */
    private String _csrfName = null;
    private String _csrfValue = null;
    /**
     * Built anew by every init call and closed by logout. After a relogin this field refers to a
     * different client than before.
     */
    private CloseableHttpClient closableHttpClient = null;
    /**
     * Set only by the constructor that reads credentials from the Enovia setting; the other
     * constructor leaves it null.
     */
    private String language = null;

    /**
     * Wall-clock millis of the last timeout check; handleConnectionTimeout compares against it to
     * measure idle time.
     */
    private long lastActionMillis;
    /**
     * Idle limit in whole minutes. The server info's SessionTimout value replaces it whenever that
     * element is present.
     */
    private long sessionTimeout = 30;
    private boolean bSessionTimeoutEnabled = false;
    /**
     * These three hold the login inputs only while the session timeout is enabled, so that
     * handleConnectionTimeout can call init again. They are null otherwise and after logout, which
     * rules out any relogin.
     */
    private Enovia connectionEnoviaSetting = null;
    private String connectionUser = null;
    private String connectionPw = null;

    public String getSpaceUrl() {
        return spaceUrl;
    }

    public String getExchangeUrl() {
        return exchangeUrl;
    }

    public String getCsrfName() {
        return _csrfName;
    }

    public String getCsrfValue() {
        return _csrfValue;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Reads user, password and security context from the setting's server info, then hands them to
     * init. A password not marked plaintext is decrypted with DESede, using the key file
     * passwordKey in the settings home directory. A null setting leaves user and password null, so
     * the check below throws before init is reached.
     */
    public TDXWsConnector(Enovia enovia) throws EnoviaException {

        String user = null;
        String password = null;
        String securityContext = null;

        if (enovia != null) {
            TDXServerInfo tdxServerInfo = enovia.getTDXServer();
            this.language = tdxServerInfo.getLanguage();
            securityContext = tdxServerInfo.getSecurityContext();
            user = tdxServerInfo.getUsername();
            TDXServerInfo.Password pw = tdxServerInfo.getPassword();
            password = pw.getContent();
            // A null result from dencrypt stops construction with EnoviaException. Errors thrown
            // inside the try are only logged here.
            if (!pw.isPlaintext()) {
                //decrypt
                try {
                    Encryptor decryptor = new Encryptor();
                    decryptor.setAlgo("DESede");
                    decryptor.setDecryptionKeyFile(
                            FileUtil.makePath(Settings.getHomeDirectory(),
                                    "passwordKey"));
                    password = decryptor.dencrypt(password);
                } catch (Exception e) {
                    LOG.error("decryption error", e);
                }
                if (password == null) {
                    String error = "could not decrypt password";
                    LOG.error(error);
                    throw new EnoviaException("could not decrypt enovia password!");
                }
            }
        }

        // Both credentials must be present before any network call is made.
        if (user == null || password == null) {
            String msg = "could not get user settings!";
            throw new EnoviaException(msg);
        }

        init(enovia, user, password, securityContext);
    }

    /**
     * Takes credentials directly, with no decryption. The tenant used by the session is read from
     * the setting's server info inside init.
     */
    public TDXWsConnector(Enovia setting, String user, String password, String securityContext, String tenant) throws EnoviaException {
        init(setting, user, password, securityContext);
    }

    /**
     * Steps run in this order: build the client, validate the setting, set the timeout fields,
     * keep the credentials for relogin, normalize the URLs, then do the three login calls. The
     * login calls go through getRestResult, so the CSRF fields must already be filled before later
     * requests can carry them. Any failure ends as EnoviaException: ones thrown here keep their
     * message, and every other Throwable is wrapped. Also called by handleConnectionTimeout to log
     * in again with the stored values.
     */
    private void init(Enovia setting, String user, String password, String securityContext) throws EnoviaException {
        this.connName = "" + connIndex;
        connIndex++;
        LOG.debug("initializing connector " + this.connName);

        try {
            // Request, connect and socket timeouts come from EnoviaSettings. LaxRedirectStrategy
            // makes the client follow redirects for POST as well as GET, so each login call
            // receives the final response after any redirects.
            this.closableHttpClient = HttpClientFactory.buildHttpClient(
                    EnoviaSettings.getHttpClientConnectionRequestTimeout(),
                    EnoviaSettings.getHttpClientConnectTimeout(),
                    EnoviaSettings.getHttpClientSocketTimeout(),
                    new LaxRedirectStrategy());

            if (setting == null) {
                String msg = "Enovia not configured!";
                LOG.error(msg);
                throw new EnoviaException(msg);
            }

            TDXServerInfo tdxServerInfo = setting.getTDXServer();
            if (tdxServerInfo == null) {
                String msg = "TDXServer not configured!";
                LOG.error(msg);
                throw new EnoviaException(msg);
            }

            // Starts the idle clock of the new session. Without it, a relogin would see the old
            // timestamp and could trigger again at once.
            this.lastActionMillis = new Date().getTime();
            if (tdxServerInfo.getSessionTimout() != null) {
                this.sessionTimeout = tdxServerInfo.getSessionTimout().getValue();
                this.bSessionTimeoutEnabled = tdxServerInfo.getSessionTimout().isEnabled();
            }
            // Credentials are kept in memory only when a relogin may need them.
            if (bSessionTimeoutEnabled) {
                this.connectionUser = user;
                this.connectionPw = password;
                this.connectionEnoviaSetting = setting;
            } else {
                this.connectionUser = null;
                this.connectionPw = null;
                this.connectionEnoviaSetting = null;
            }


            this.securityContext = securityContext;
            this.tenant = tdxServerInfo.getTenant();

            //ensure valid passportUrl and remove trailing slash
            this.passportUrl = tdxServerInfo.getPassportUrl();
            if (passportUrl == null) {
                String msg = "could not get passport url from settings";
                LOG.error(msg);
                throw new EnoviaException(msg);
            } else {
                if (passportUrl.endsWith("/")) {
                    // Only one trailing slash is removed. A base ending in "/" therefore yields
                    // base + "/login" with a single slash, while a base ending in "//" keeps one
                    // of its two.
                    passportUrl = passportUrl.substring(0, passportUrl.length() - "/".length());
                }
            }

            //ensure valid spaceUrl and remove trailing slash
            this.spaceUrl = tdxServerInfo.getSpaceUrl();
            if (spaceUrl == null) {
                String msg = "could not get space url from settings";
                LOG.error(msg);
                throw new EnoviaException(msg);
            } else {
                if (spaceUrl.endsWith("/")) {
                    spaceUrl = spaceUrl.substring(0, spaceUrl.length() - "/".length());
                }
            }

            //remove trailing slash from exchangeUrl
            this.exchangeUrl = tdxServerInfo.getExchangeUrl();
            if ((exchangeUrl != null) && (exchangeUrl.endsWith("/"))) {
                exchangeUrl = exchangeUrl.substring(0, exchangeUrl.length() - "/".length());
            }
            // Sets the JVM-wide default cookie handler only when none exists, so a handler
            // installed elsewhere in the process is left unchanged.
            if (null == CookieHandler.getDefault()) {
                LOG.info("Installing new CookieManager");
                CookieHandler.setDefault(new CookieManager());
            }

            LOG.debug( "using login paramter user [" + user
                       + "] securityContext [" + this.securityContext
                       + "] tenant [" + tenant
                       + "] passportUrl[" + passportUrl
                       + "] spaceUrl [" + spaceUrl + "]"
            );

            //request ticket
            String url = this.passportUrl+"/login?action=get_auth_params";
            RestResult ticketResult = getRestResult(url, null, null, null, null, HTTP_METHOD.GET);
            if ( ticketResult.isFailed() || ticketResult.getJson()==null ) {
                String msg = "cannot get login ticket from "+url;
                LOG.error(msg);
                throw new EnoviaException(msg);
            }
            String ticket = ticketResult.getJson().getString("lt");
            LOG.debug( "### Login ticket ### "+ticket);

            //logon user
            url = this.passportUrl+"/login";
            // Step two: ticket, user and password go as a URL-encoded form body. getRestResult
            // encodes the body bytes as UTF-8, matching the charset declared in this content type.
            RestResult loginResult  = getRestResult(url, null, "application/x-www-form-urlencoded;charset=UTF-8", "lt="+ticket+"&username="+URLEncoder.encode(user,"UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8"), null, HTTP_METHOD.POST);
            // Only the status is checked here; a non-JSON login answer is accepted and logged as
            // the message.
            if ( loginResult.isFailed() ) {
                String msg = "cannot login with "+url;
                LOG.error(msg);
                throw new EnoviaException(msg);
            }
            LOG.debug("### Login result ###");
            LOG.debug(loginResult.getMessage());

            //get tokens
            url = this.passportUrl+"/login";
            HashMap<String, String> headerParams = new HashMap<>();
            MultiHashMap params = new MultiHashMap();
            // Step three: the service query parameter names the space URL's CSRF resource for this
            // tenant. getRestResult URL-encodes it into the query string, and the JSON reply must
            // contain a csrf object.
            params.addValue("service", this.spaceUrl+"/resources/v1/application/CSRF?tenant="+tenant);
            RestResult tokenResult = getRestResult(url, params, null, null, headerParams, HTTP_METHOD.GET);
            if ( tokenResult.isFailed() || tokenResult.getJson()==null ) {
                String msg = "cannot get login token from "+url;
                LOG.error(msg);
                throw new EnoviaException(msg);
            }
            LOG.debug("### Init result ###");
            LOG.debug(tokenResult.getJson().toString().replaceAll("\n",""));

            JSONObject csrfObj = tokenResult.getJson().getJSONObject("csrf");
            if ( csrfObj==null ) {
                String msg = "failed to get token from result: "+tokenResult;
                LOG.error(msg);
                throw new EnoviaException(msg);
            }
            // From here on getRestResult sends this pair as a header on each request, for example
            // a header named by name with value as its content.
            this._csrfName = csrfObj.getString("name");
            this._csrfValue = csrfObj.getString("value");
            LOG.debug(_csrfName+":****");

            LOG.info("successfully connected with user [" + user + "], tenant [" + this.tenant + "] and securityContext [" + this.securityContext + "]");
        } catch (EnoviaException ee) {
            LOG.error("Failed to connect: " + ee.getMessage(), ee);
            throw (ee);
        } catch (Throwable t) {
            LOG.error("Failed to connect: " + t.getMessage(),t);
            throw new EnoviaException("Failed to connect: " + t.getMessage(), t);
        }
    }

    /**
     * Calls the passport logout URL only while a CSRF pair exists, and passes true so that no
     * timeout check runs. That flag matters because handleConnectionTimeout itself calls logout,
     * and a check here would re-enter it. The tokens and stored credentials are always cleared and
     * the client is always closed, so the connector cannot send requests again until init runs.
     */
    private void logout() throws Exception {

        if (_csrfName != null && _csrfValue != null) {
            RestResult logoutResult = getRestResult(this.passportUrl+"/logout", null, null, null, null, HTTP_METHOD.GET, true);
            LOG.debug( "### Logout ###");
            LOG.info( "successfully disconnected");
        }
        _csrfName = null;
        _csrfValue = null;
        closableHttpClient.close();
        connectionUser = null;
        connectionPw = null;
        connectionEnoviaSetting = null;
    }


    /**
     * Same as the seven-argument form with the timeout check enabled, which is what every normal
     * request wants.
     */
    public RestResult getRestResult(String url, MultiHashMap<String, String> params, String contentType, String requestData, Map<String, String> additionalHeader, HTTP_METHOD method) throws EnoviaException{
        return getRestResult(url, params, contentType, requestData, additionalHeader, method, false);
    }
    /**
     * Runs the timeout check first, which may log in again and replace the client and tokens. It
     * then builds the URL, request, headers and body, executes the request and reads the whole
     * body into a RestResult. Statuses 200 and 201 count as success; any other status is returned
     * as a failed result, not thrown. I/O errors, JSON parse errors and bad arguments become
     * EnoviaException. bSkipTimeoutCheck is meant for calls made while the session is being torn
     * down.
     */
    public RestResult getRestResult(String url, MultiHashMap<String, String> params, String contentType, String requestData, Map<String, String> additionalHeader, HTTP_METHOD method, boolean bSkipTimeoutCheck) throws EnoviaException {

        handleConnectionTimeout(bSkipTimeoutCheck);
        long start = (Calendar.getInstance()).getTimeInMillis();
        RestResult result = new RestResult();
        try {
            // Appends every key/value pair as a query string, "?" before the first pair and "&"
            // before the rest, with both sides URL-encoded in UTF-8. A key with values [a b, c]
            // becomes ?key=a+b&key=c. A key whose list is null adds nothing, and the url must not
            // already contain a query.
            if( params != null && params.size()>0 ){
                int i = 0;
                Iterator<String> keys = params.keySet().iterator();
                while(keys.hasNext()) {
                    String key = keys.next();
                    List<String> values = params.get(key);
                    if( values!=null ) {
                        for (String value : values) {
                            if (i == 0) {
                                url += "?" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
                            } else {
                                url += "&" + URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
                            }
                            i++;
                        }
                    }
                }
            }

            HttpRequestBase request = null;
            if (method.equals(HTTP_METHOD.GET)) {
                request = new HttpGet(url);
            } else if (method.equals(HTTP_METHOD.POST)) {
                request = new HttpPost(url);
            } else if (method.equals(HTTP_METHOD.PATCH)) {
                request = new HttpPatch(url);
            } else if (method.equals(HTTP_METHOD.PUT)) {
                request = new HttpPut(url);
            } else if (method.equals(HTTP_METHOD.DELETE)) {
                request = new HttpDelete(url);
            }

            if( LOG.isTraceEnabled()){
                LOG.trace("#### "+method+" strUrl: "+url);
            }

            // Order decides which value wins, because setHeader replaces an earlier header of the
            // same name. Accept is set first, so additionalHeader can override it. SecurityContext
            // and the CSRF header are set last and override same-named entries from
            // additionalHeader.
            request.setHeader("Accept", "application/json;charset=UTF-8");
            if( additionalHeader != null ){
                Iterator<String> it = additionalHeader.keySet().iterator();
                while( it.hasNext()){
                    String key = it.next();
                    request.setHeader(key, additionalHeader.get(key));
                }
            }
            if( !StringUtil.isNullOrEmpty(securityContext) ){
                // URL-encoding keeps characters such as spaces or separators in the context out of
                // the raw header value.
                request.setHeader("SecurityContext", URLEncoder.encode(securityContext, "UTF-8"));
            }
            if( !StringUtil.isNullOrEmpty(_csrfName) && !StringUtil.isNullOrEmpty(_csrfValue) ){
                request.setHeader(_csrfName, _csrfValue );}

            if( LOG.isTraceEnabled()){
                Header[] allHeaders = request.getAllHeaders();
                if( allHeaders != null ) {
                    LOG.trace("#### Request Header:");
                    for ( Header h:allHeaders ) {
                        LOG.trace(h.getName()+": "+h.getValue());
                    }
                    LOG.trace("####");
                }
            }

            if(requestData != null ){
                // The body is encoded in UTF-8, whatever charset contentType declares. The cast
                // below requires that a body is only passed with POST, PATCH or PUT; with GET or
                // DELETE it throws a ClassCastException, which is wrapped.
                byte[] data = requestData.getBytes(StandardCharsets.UTF_8);
                if( LOG.isTraceEnabled()){
                    LOG.trace("requestData: "+data.length+" bytes");
                }
                AbstractHttpEntity httpEntity = new ByteArrayEntity(data,ContentType.parse(contentType));
                ((HttpEntityEnclosingRequestBase)request).setEntity(httpEntity);
            }

            // A fresh context per request keeps per-request execution state apart from other
            // calls.
            HttpClientContext context = HttpClientContext.create();

            try (CloseableHttpResponse response = closableHttpClient.execute(request,context)) {
                StatusLine sl = response.getStatusLine();
                int rc = sl.getStatusCode();
                result.setMessage(sl.toString());
                // A 302 that reaches this point is only logged. The status check further down
                // marks it as failed like any other non-2xx code.
                if ( rc==HttpStatus.SC_MOVED_TEMPORARILY /*302*/ ) {
                    Header loc = response.getFirstHeader("Location");
                    LOG.debug("RC HTTP= " + rc + " header Location:" + loc.getValue());
                }
                if( LOG.isTraceEnabled()){
                    LOG.trace("##SERVER RESPONSE "+sl);
                }
                // Response headers go to the trace log; the trace calls are no-ops unless that
                // level is enabled.
                Header[] allHeaders = response.getAllHeaders();
                if( allHeaders != null ) {
                    LOG.trace("#### Response Header:");
                    for ( Header h:allHeaders ) {
                        LOG.trace(h.getName()+": "+h.getValue());
                    }
                    LOG.trace("####");
                }

                // Lines are joined with no separator, so newlines in the body are dropped. JSON
                // still parses, because raw newlines may only appear between its tokens.
                StringBuilder strBuffer = new StringBuilder();
                HttpEntity entity = response.getEntity();

                if( entity!= null && entity.getContent() != null ){
                    InputStream is = entity.getContent();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            strBuffer.append(line);
                        }
                    }
                    if( LOG.isTraceEnabled()) {
                        LOG.trace("#### Response Content " + strBuffer.toString());
                    }
                }

                // For a non-2xx status the body becomes the message and the result is marked
                // failed. The branch below can still set the JSON, so a failed call may carry a
                // parsed error object.
                if (rc != HttpStatus.SC_OK &&
                    rc != HttpStatus.SC_CREATED) {
                    String errorMessage;
                    try {
                        errorMessage = strBuffer.toString();
                    } catch (Exception e) {
                        errorMessage = e.getMessage();
                    }
                    result.setMessage(errorMessage);
                    result.setFailed(true);
                    result.setJson(null);
                }

                String strResult = strBuffer.toString();
                // The branch depends only on whether the trimmed body starts with "{". A 404 with
                // body {"e":1} yields failed=true, message equal to the body and the parsed JSON.
                // A 200 with the same body keeps the status line as its message. A 200 with an
                // empty body yields failed=false, message "" and json null.
                if( strResult != null && strResult.trim().startsWith("{")) {
                    result.setFailed( rc != HttpStatus.SC_OK &&
                                      rc != HttpStatus.SC_CREATED);
                    JSONObject jsonObject = new JSONObject(strResult);
                    result.setJson(jsonObject);
                } else {
                    result.setMessage(strResult);
                    result.setFailed( rc != HttpStatus.SC_OK &&
                                      rc != HttpStatus.SC_CREATED);
                    result.setJson(null);
                }
            }
            return result;
        } catch (Exception e) {
            // Everything thrown above is wrapped here, including a JSONException from a body that
            // starts with "{" but does not parse. The ClassCastException from a body given to GET
            // or DELETE is wrapped too. The response is closed before this point by
            // try-with-resources.
            throw new EnoviaException("Failed to getRestResult" + e.getMessage(), e);
        }finally {
            // Runs on success and on failure, so the logged duration also covers failed calls.
            long end = (Calendar.getInstance()).getTimeInMillis();
            LOG.debug( "getRestResult in millis "+(end-start));
        }
    }

    /**
     * Sends a multipart POST and returns the response body, or null when the response has no
     * entity. Each additionalHeader entry is sent twice, once as a header and once as a UTF-8 text
     * part. The session's SecurityContext and CSRF headers are not added here, so the request
     * carries only Accept and the map's entries. A status other than 200, including 201, ends in
     * EnoviaException.
     */
    public String uploadFile( String uploadUrl, String[] fileNames, Map<String, String> additionalHeader, String attachId) throws EnoviaException {

        handleConnectionTimeout(false);
        long start = (Calendar.getInstance()).getTimeInMillis();
        try {
            String strUrl = uploadUrl;
            LOG.trace("#### uploadFile ####");

            HttpRequestBase request = new HttpPost(strUrl);
            if( additionalHeader != null ){
                Iterator<String> it = additionalHeader.keySet().iterator();
                while( it.hasNext()){
                    String key = it.next();
                    request.setHeader(key, additionalHeader.get(key));
                }
            }

            // Set after the caller's headers, so here Accept replaces any Accept in the map. This
            // is the reverse of the order used in getRestResult.
            request.setHeader("Accept", "application/json;charset=UTF-8");
            if( LOG.isTraceEnabled() ) {
                Header[] allHeaders = request.getAllHeaders();
                if (allHeaders != null) {
                    LOG.trace("#### Request Header:");
                    for (Header h : allHeaders) {
                        LOG.trace(h.getName() + ": " + h.getValue());
                    }
                    LOG.trace("####");
                }
            }
            MultipartEntityBuilder entity = MultipartEntityBuilder.create();
            if( additionalHeader != null ) {
                LOG.trace("#### request TextBody:");
                Iterator<String> it = additionalHeader.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    entity.addTextBody(key, additionalHeader.get(key), ContentType.DEFAULT_TEXT.withCharset(Charset.forName("UTF-8")));
                    if( LOG.isTraceEnabled()){
                        LOG.trace(key+": "+additionalHeader.get(key));
                    }
                }
                LOG.trace("####");
            }

            int i = 0;
            LOG.trace("#### request BinaryBody: ");
            // Part names are attachId plus a running index: attachId "file" with two paths gives
            // "file0" and "file1". The file's own name is sent as the part's filename.
            for( String filePath: fileNames) {
                File file = new File(filePath);
                String fieldName = attachId + i;
                i++;
                String attachmentName = file.getName();
                // readFileToByteArray holds each whole file in memory until the entity is built.
                entity.addBinaryBody(fieldName, FileUtils.readFileToByteArray(file), ContentType.create("application/octet-stream"), attachmentName);
                LOG.trace(fieldName+" (...) "+attachmentName);
            }
            LOG.trace("####");
            HttpEntity httpEntity = entity.build();
            ((HttpPost)request).setEntity(httpEntity);

            String strResponseContent = null;
            LOG.trace("uploadFile.do start");
            // Executed without an explicit HttpClientContext, unlike getRestResult and
            // downloadFile.
            try (CloseableHttpResponse response = closableHttpClient.execute(request)) {
                StringBuilder strBuffer = new StringBuilder();
                HttpEntity responseEntity = response.getEntity();
                if( responseEntity!= null && responseEntity.getContent() != null ){
                    InputStream is = responseEntity.getContent();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            strBuffer.append(line);
                        }
                    }
                    strResponseContent = strBuffer.toString();
                    LOG.trace("#### Response Content " + strResponseContent);
                }

                StatusLine sl = response.getStatusLine();
                LOG.trace( "##SERVER RESPONSE "+sl);
                int rc = sl.getStatusCode();

                // Thrown inside the outer try, so the EnoviaException catch below logs it and
                // rethrows it unchanged.
                if( rc != 200 ){
                    throw new EnoviaException("file upload failed with code "+rc+": "+strResponseContent);
                }
            } finally {
                LOG.trace("uploadFile.do end");
            }

            return strResponseContent;
        } catch (EnoviaException ee) {
            LOG.error("request failed: " + ee.getMessage(), ee);
            throw (ee);
        }catch (Exception e) {
            LOG.error("uploadFile failed: " + e.getMessage(),e);
            throw new EnoviaException("uploadFile failed: " + e.getMessage(), e);
        }finally {
            long end = (Calendar.getInstance()).getTimeInMillis();
            LOG.debug( "uploadFile in millis "+(end-start));
        }
    }

    /**
     * Sends a plain GET with none of the session headers and streams a 200 body into
     * destDir/localFileName, overwriting any file of that name. With bUseHeaderFileName set, a
     * filename= value from Content-Disposition replaces localFileName after quotes and any
     * directory part are removed. Any other status, or a missing entity, ends in EnoviaException
     * that carries the status code and the body text.
     */
    public File downloadFile( String strUrl, File destDir, String localFileName, boolean bUseHeaderFileName )throws EnoviaException{
        handleConnectionTimeout(false);
        long start = (Calendar.getInstance()).getTimeInMillis();
        File result = null;
        try {
            LOG.trace("#### downloadFile ####");

            HttpRequestBase request = new HttpGet(strUrl);
            if( LOG.isTraceEnabled()){
                Header[] allHeaders = request.getAllHeaders();
                if( allHeaders != null ) {
                    LOG.trace("#### Request Header:");
                    for ( Header h:allHeaders ) {
                        LOG.trace(h.getName()+": "+h.getValue());
                    }
                    LOG.trace("####");
                }
            }

            Object resultObj= null;

            HttpClientContext context = HttpClientContext.create();

            try (CloseableHttpResponse response = closableHttpClient.execute(request,context)) {
                StatusLine sl = response.getStatusLine();
                int rc = sl.getStatusCode();
                if ( rc==302 ) {
                    Header loc = response.getFirstHeader("Location");
                    LOG.debug("RC HTTP= " + rc + " header Location:" + loc.getValue());
                }
                if( LOG.isTraceEnabled()){
                    LOG.trace("##SERVER RESPONSE "+sl);
                }

                if( LOG.isDebugEnabled() ){

                    URI obtainedUri = request.getURI();
                    if( !obtainedUri.toURL().toString().equals(strUrl.toString())){
                        LOG.debug("Has been redirected. Last Redirect URL : "+obtainedUri.toURL());
                    }
                }

                Header[] allHeaders = response.getAllHeaders();
                if( allHeaders != null ) {
                    LOG.trace("#### Response Header:");
                    for ( Header h:allHeaders ) {
                        LOG.trace(h.getName()+": "+h.getValue());
                        // Example: the header attachment; filename="a/b.txt" splits into
                        // "attachment" and " filename=\"a/b.txt\"". Trimming and removing the
                        // prefix gives "\"a/b.txt\"", dropping the quotes gives "a/b.txt", and
                        // baseFileName returns "b.txt". A filename*= token does not match the
                        // prefix and is skipped. break only ends the token loop, so the header
                        // loop goes on.
                        if( "content-disposition".equalsIgnoreCase(h.getName())  && bUseHeaderFileName ) {
                            String disposition = h.getValue();
                            if( !StringUtil.isNullOrEmpty(disposition)) {
                                String[] dispositionTokens = disposition.split(";");
                                if( dispositionTokens != null && dispositionTokens.length>0 ) {
                                    for (String token : dispositionTokens) {
                                        if (token != null && token.trim().startsWith("filename=")) {
                                            token = token.trim().substring("filename=".length());
                                            if (token != null && token.trim().length() > 0) {
                                                String fileNameToken = baseFileName(token.trim().replaceAll("\"", ""));
                                                // An empty result from baseFileName, such as for
                                                // "..", keeps the localFileName passed in.
                                                if( !StringUtil.isNullOrEmpty( fileNameToken ) ){
                                                    localFileName = fileNameToken;
                                                    LOG.debug("use filename ["+localFileName+"] from header: "+disposition);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    LOG.trace("####");
                }

                String strResponseContent;
                try {
                    HttpEntity entity = response.getEntity();

                    if ( entity != null && entity.getContent() != null) {
                        // The 200 body is copied straight to disk without being buffered in
                        // memory. consume then drains whatever is left in the entity after the
                        // copy.
                        if (rc == HttpStatus.SC_OK) {

                            InputStream is = entity.getContent();

                            File destFile = new File(destDir, localFileName);
                            try (FileOutputStream outStream = new FileOutputStream(destFile)) {
                                IOUtils.copy(is, outStream);
                            }
                            EntityUtils.consume(entity);
                            resultObj = destFile;
                        } else {
                            // Error bodies are read as UTF-8 text only so they can go into the
                            // exception message.
                            StringBuilder strBuffer = new StringBuilder();
                            InputStream is = entity.getContent();
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")))) {
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    strBuffer.append(line);
                                }
                            }
                            strResponseContent = strBuffer.toString();
                            if (LOG.isTraceEnabled()) {
                                LOG.trace("#### Response Content " + strResponseContent);
                            }
                            throw new EnoviaException("Failed : HTTP error code : " + rc + " Response: " + strResponseContent);
                        }
                    } else {
                        strResponseContent = "no Content";
                        throw new EnoviaException("Failed : HTTP error code : " + rc + " Response: " + strResponseContent);
                    }
                } catch(EnoviaException ee){
                    throw( ee );
                }  catch(Exception e){
                    strResponseContent = "Failed to store the file: "+e.getMessage();
                    LOG.error(strResponseContent, e);

                    throw new EnoviaException("Failed : HTTP error code : "+ rc +" Response: "+strResponseContent);
                }
            }
            result = (File)resultObj;
        } catch (EnoviaException ee) {
            LOG.error("request failed: " + ee.getMessage(), ee);
            throw (ee);
        }catch (Exception e) {
            LOG.error("downloadFile failed: " + e.getMessage(),e);
            throw new EnoviaException("uploadFile failed: " + e.getMessage(), e);
        }finally {
            long end = (Calendar.getInstance()).getTimeInMillis();
            LOG.debug( "downloadFile in millis "+(end-start));
        }
        return result;
    }

    /**
     * Keeps the text after the last '/' or '\', whichever comes later. When neither occurs, both
     * indexes are -1 and max(-1,-1)+1 = 0 keeps the whole name. "x\\y/z.txt" gives "z.txt". A
     * final part of "." or ".." becomes "", which downloadFile treats as no usable name.
     */
    private static String baseFileName(String name) {
        String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
        if (".".equals(base) || "..".equals(base)) {
            return "";
        }
        return base;
    }

    /**
     * Throws at once on every call. NotImplementedException needs no throws clause here, so it is
     * unchecked.
     */
    @Override
    public LocationOfControlEnum getMasterForEnoviaId(String enoviaId, String enoviaType) {
        throw new NotImplementedException("TDXWsConnector.getMasterForEnoviaId not implemented");
    }

    @Override
    public LocationOfControlEnum getMasterForXpdmXid(String importId, String type) {
        throw new NotImplementedException("TDXWsConnector.getMasterForXpdmXid not implemented");
    }

    @Override
    public String getFamilyRevisionId(String enoviaId, String name) {
        throw new NotImplementedException("TDXWsConnector.getFamilyRevisionId not implemented");
    }

    /**
     * Passes true as the adapter's extra flag, and adapter exceptions reach the caller. The
     * getBusinessObject forms instead turn failures into null.
     */
    @Override
    public IEnoviaObject getBusinessObjectThrow(String enoviaId) throws EnoviaException {
        LOG.debug("getBusinessObjectThrow ["+enoviaId+"]");
        return TDXWsAdapter.getBusinessObject( this, enoviaId, true);
    }

    @Override
    public IEnoviaObject getBusinessObjectThrow(String enoviaId, String[] args) throws EnoviaException {
        LOG.debug("getBusinessObject ["+enoviaId+"]");
        return TDXWsAdapter.getBusinessObject( this, enoviaId, true);
    }

    /**
     * Any exception from the adapter is logged without its stack trace and turned into a null
     * result, so callers must check for null.
     */
    @Override
    public IEnoviaObject getBusinessObject(String enoviaId, String[] args) {
        LOG.debug("getBusinessObject ["+enoviaId+"]");
        IEnoviaObject result;
        try {
            result = TDXWsAdapter.getBusinessObject( this, enoviaId);
        } catch (Exception e) {
            result = null;
            LOG.error("getBusinessObject failed for id ("+enoviaId+"]");
    }
        return result;
    }

    @Override
    public IEnoviaObject getBusinessObject(String enoviaId) {
        LOG.debug("getBusinessObject ["+enoviaId+"]");
        IEnoviaObject result;
        try {
            result = TDXWsAdapter.getBusinessObject( this, enoviaId);
        } catch (Exception e) {
            result = null;
            LOG.error("getBusinessObject failed for id ("+enoviaId+"]");
        }
        return result;
    }

    @Override
    public IEnoviaObject getRelationship(String enoviaId, String[] args) {
        LOG.debug("getRelationship ["+enoviaId+"]");
        return TDXWsAdapter.getRelationship( this, enoviaId);
    }

    @Override
    public IEnoviaObject getRelationship(String enoviaId) {
        LOG.debug("getRelationship ["+enoviaId+"]");
        return TDXWsAdapter.getRelationship( this, enoviaId);
    }

    @Override
    public boolean isSubType(String enoviaId, String type) throws EnoviaException {
        // The subtype test is done by the adapter, through this connector's requests.
        LOG.debug("isSubType ["+enoviaId+"]");
        return TDXWsAdapter.isSubType( this, enoviaId, type);
    }

    @Override
    public String getEnoviaVersion() {
        LOG.debug("getEnoviaVersion");
        return TDXWsAdapter.getEnoviaVersion( this);
    }

    @Override
    public Map<String, String> getEnoviaInfo() {
        LOG.debug("getEnoviaInfo");
        return TDXWsAdapter.getEnoviaInfo( this);
    }

    @Override
    public ExpandResult expandDesign(String id) throws EnoviaException {
        LOG.debug("expandDesign ["+id+"]");
        return TDXWsAdapter.expandDesign( this, id);
    }

    @Override
    public ExpandResult expandRepresentation(String id) throws EnoviaException {
        LOG.debug("expandRepresentation ["+id+"]");
        return TDXWsAdapter.expandRepresentation( this, id);
    }

    @Override
    public ExpandResult expandFolder(String id) throws EnoviaException {
        LOG.debug("expandFolder ["+id+"]");
        return TDXWsAdapter.expandFolder( this, id);
    }

    @Override
    public ExpandResult expandBookmark(String id) throws EnoviaException {
        LOG.debug("expandBookmark ["+id+"]");
        return TDXWsAdapter.expandBookmark( this, id);
    }

    @Override
    public ExpandResult expandMainProduct(String id) throws EnoviaException {
        LOG.debug("expandMainProduct ["+id+"]");
        return TDXWsAdapter.expandMainProduct( this, id);
    }

    @Override
    public ExpandResult expandMainDerived(String id) throws EnoviaException {
        LOG.debug("expandMainDerived ["+id+"]");
        return TDXWsAdapter.expandMainDerived( this, id);
    }

    @Override
    public ExpandResult expandDerived(String id) throws EnoviaException {
        LOG.debug("expandDerived ["+id+"]");
        return TDXWsAdapter.expandDerived( this, id);
    }

    @Override
    public ExpandResult expandConfigurationFeaturesVariant(String id) throws EnoviaException {
        LOG.debug("expandConfigurationFeatures ["+id+"]");
        return TDXWsAdapter.expandConfigurationFeaturesVariant( this, id);
    }

    @Override
    public ExpandResult expandConfigurationFeaturesOptionGroup(String id) throws EnoviaException {
        LOG.debug("expandConfigurationFeaturesOptionGroup ["+id+"]");
        return TDXWsAdapter.expandConfigurationFeaturesOptionGroup( this, id);
    }

    @Override
    public ExpandResult expandVariantValues(String id) throws EnoviaException {
        LOG.debug("expandVariantValues ["+id+"]");
        return TDXWsAdapter.expandVariantValues( this, id);
    }

    @Override
    public ExpandResult expandGroupedVariabilityCriteria(String id) throws EnoviaException {
        LOG.debug("expandVariantValues ["+id+"]");
        return TDXWsAdapter.expandGroupedVariabilityCriteria( this, id);
    }

    @Override
    public ExpandResult expandProductConfiguration(String id) throws EnoviaException {
        LOG.debug("expandProductConfiguration ["+id+"]");
        return TDXWsAdapter.expandProductConfiguration( this, id);
    }

    @Override
    public ExpandResult expandFolderConnection(String folderId) throws EnoviaException {
        LOG.debug("expandFolderConnection ["+folderId+"]");
        return TDXWsAdapter.expandFolderConnection( this, folderId);
    }

    @Override
    public ExpandResult expandBookmarkConnection(String bookmarkId) throws EnoviaException {
        LOG.debug("expandBookmarkConnection ["+bookmarkId+"]");
        return TDXWsAdapter.expandBookmarkConnection( this, bookmarkId);
    }

    @Override
    public String[] queryByPhysicalid(String physicalId) throws EnoviaException {
        // No request is made; the caller receives a one-element array holding its own input.
        LOG.debug("queryByPhysicalid ["+physicalId+"]");
        // the physical id is used as the object id as is
        return new String[] {physicalId};
    }

    @Override
    public String[] queryRelationByPhysicalid(String physicalId) throws EnoviaException {
        LOG.debug("queryRelationByPhysicalid ["+physicalId+"]");
        // the physical id is used as the relation id as is
        return new String[] {physicalId};
    }

    @Override
    public String[] vpmReferenceQuery(String vault, String type, String name, String owner, short maxResults) throws EnoviaException {
        LOG.debug("vpmReferenceQuery ["+type+"]");
        return TDXWsAdapter.vpmReferenceQuery( this, vault, type, name, owner, maxResults, null);
    }

    @Override
    public String[] vpmReferenceQuery(String name, String revision, short maxResults) throws EnoviaException {
        // Unlike the other overloads this one sends a filter list, so the revision narrows the
        // search on the server side.
        LOG.debug("vpmReferenceQuery ["+name+"]");
        List<String> additionalFilterList = new ArrayList<>();
        // The revision becomes a majororder filter, and the name is passed in the name position.
        additionalFilterList.add("majororder:\""+revision+"\"");
        return TDXWsAdapter.vpmReferenceQuery( this, null, name, null, null, maxResults, additionalFilterList);
    }

    @Override
    public String[] vpmReferenceCloudQuery(String type, short maxResults) throws EnoviaException {
        LOG.debug("vpmReferenceQuery ["+type+"]");
        return TDXWsAdapter.vpmReferenceQueryCloud( this, type, maxResults);
    }

    @Override
    public String[] rootBookmarkQuery(String vault, String type, String name, short maxResults) throws EnoviaException {
        LOG.debug("rootBookmarkQuery ["+vault+"]");
        return TDXWsAdapter.rootBookmarkQuery( this, vault, type, name, null, maxResults);
    }

    @Override
    public String[] rootBookmarkCloudQuery(String type, short maxResults) throws EnoviaException {
        LOG.debug("rootBookmarkQuery ["+type+"]");
        return TDXWsAdapter.rootBookmarkQueryCloud( this, type, maxResults);
    }

    /**
     * Throws NotImplementedException at once, like the other unimplemented members.
     */
    @Override
    public String[] rootFolderQuery(String type, String name, String searchKey, short maxResults) {
        throw new NotImplementedException("TDXWsConnector.rootFolderQuery not implemented");
    }

    @Override
    public String[] configurationModelQuery(String searchKey, short maxResults) throws EnoviaException {
        LOG.debug("configurationModelQuery ["+searchKey+"]");
        return TDXWsAdapter.configurationModelQuery( this, searchKey, maxResults);
    }

    @Override
    public String[] configurationOptionGroupQuery(String searchKey, short maxResults) throws EnoviaException {
        LOG.debug("configurationOptionGroupQuery ["+searchKey+"]");
        return TDXWsAdapter.configurationOptionGroupQuery( this, searchKey, maxResults);
    }

    @Override
    public String[] query(String type, String name) throws EnoviaException {
        LOG.debug("query ["+type+"]");
        // Callers pass (name, revision): vpmReferenceQuery gets type as its name and name as its version.
        return TDXWsAdapter.vpmReferenceQuery( this, null, type, name, null, (short) 1000, null);
    }

    @Override
    public String[] query(String type, String name, String owner) throws EnoviaException {
        // The query overloads below cap results at 1000 regardless of what the caller passes.
        LOG.debug("query ["+name+"]");
        return TDXWsAdapter.vpmReferenceQuery( this, type, name, owner, null, (short) 1000, null);
    }

    @Override
    public String[] query(String type, String name, String owner, String vault, Short maxResults, boolean exactName) throws EnoviaException {
        LOG.debug("query ["+name+"]");
        return TDXWsAdapter.vpmReferenceQuery( this, type, name, owner, null, (short) 1000, null);
    }

    @Override
    public String[] query(String type, String name, String owner, String vault, String snapshotDate, Short maxObjects, boolean exactFind) throws EnoviaException {
        return TDXWsAdapter.vpmReferenceQuery( this, type, name, owner, snapshotDate, (short) 1000, null);
    }

    /**
     * Throws NotImplementedException at once.
     */
    @Override
    public String[] vpmReleasedReferenceQuery(String type, String vpmItemName, String vpmItemRevision, Calendar startDate, Calendar endDate, String[] modifiedAttrs, String[] selectedAttrs, String[] selectedAttrValues, short maxRank) {
        throw new NotImplementedException("TDXWsConnector.vpmReleasedReferenceQuery not implemented");
    }

    @Override
    public Optional<IEnoviaObject> findLatestRevision(String type, String name) throws EnoviaException{
        LOG.debug("findLatestRevision ["+name+"]");
        List<String> statements = new ArrayList<>();
        statements.add("islastrevision:TRUE");
        String[] queryResult= TDXWsAdapter.vpmReferenceQuery( this, type, name, null, null, (short) 1000, statements);
        if( queryResult != null && queryResult.length ==1 ){
            return Optional.ofNullable(getBusinessObject(queryResult[0]));
        }
        return Optional.ofNullable(null);
    }

    @Override
    public Date getLastModDate(String enoviaId) throws EnoviaException {
        LOG.debug("getLastModDate ["+enoviaId+"]");
        // Modification dates and document counts come from adapter requests each time.
        return TDXWsAdapter.getLastModDate( this, enoviaId);
    }

    @Override
    public int numberOfAttachedDocuments(String enoviaId) throws EnoviaException {
        LOG.debug("numberOfAttachedDocuments ["+enoviaId+"]");
        return TDXWsAdapter.numberOfAttachedDocuments( this, enoviaId);
    }

    public IEnoviaObject[] getAttachedNonCADDocuments(String enoviaId) throws EnoviaException {
        LOG.debug("numberOfAttachedDocuments ["+enoviaId+"]");
        return TDXWsAdapter.getAttachedNonCADDocuments( this, enoviaId);
    }

    @Override
    public Date getRelationLastModDate(String relationId) {
        LOG.debug("getRelationLastModDate ["+relationId+"]");
        return TDXWsAdapter.getRelationLastModDate( this, relationId);
    }

    @Override
    public void updateRevisionAttributes(String id, Map<String, String> attributes) throws EnoviaException {
        LOG.debug("updateRevisionAttributes ["+id+"]");
        TDXWsAdapter.updateRevisionAttributes( this, id, attributes);
    }

    @Override
    protected void doDisconnect() throws Exception {
        LOG.debug("disconnecting connector "+this.connName);
        logout();
    }

    /**
     * Returns a new defaults object on every call.
     */
    public static IEnoviaDefaults getBusinessDefaults() {
        return new EnoviaStaticRestDefaults();
    }

    /**
     * Delegates to the adapter with the given family id.
     */
    public IEnoviaObject getDocumentForId( String familyId ) {
        LOG.debug("updateRevisionAttributes ["+familyId+"]");
        return TDXWsAdapter.getDocumentForId( this, familyId);
    }

    @Override
    public void importBookmark(DBAdapter aDBA, TSI3DXBatchFolderImportTaskInput inParms, List<String> outSapImportIds, List<String> outIdWithFilePaths) throws EnoviaException {
        TDXWsAdapter.importBookmark( this, aDBA, inParms, outSapImportIds, outIdWithFilePaths);
    }

    @Override
    public void exportBookmark( String bookmarkId, TSI3DXBatchFolderExportTaskResult efeo, List<String> outIdList) throws EnoviaException {
        TDXWsAdapter.exportBookmark( this, bookmarkId, efeo, outIdList);
    }

    /**
     * The download helpers differ only in the adapter method and the XCAD_TYPE they pass; all of
     * them write into destDir.
     */
    public File downloadFile(File destDir, String oid) throws EnoviaException{
        return TDXWsAdapter.downloadFile(this, destDir, oid);
    }
    public File downloadXcadPartAuthoringFile(File destDir, String oid) throws EnoviaException{
        return TDXWsAdapter.downloadXcadAuthoringFile(this, destDir, oid, XCAD_TYPE.PART );
    }
    public File downloadXcadDrawingAuthoringFile(File destDir, String oid) throws EnoviaException{
        return TDXWsAdapter.downloadXcadAuthoringFile(this, destDir, oid, XCAD_TYPE.DRAWING );
    }
    public File downloadXcadRepresentationAuthoringFile(File destDir, String oid) throws EnoviaException{
        return TDXWsAdapter.downloadXcadAuthoringFile(this, destDir, oid, XCAD_TYPE.REPRESENTATION );
    }
    public File  downloadXcadFamilyRepresentationAuthoringFile(File destDir, String oid) throws EnoviaException{
        return TDXWsAdapter.downloadXcadAuthoringFile(this, destDir, oid, XCAD_TYPE.FAMILYREPRESENTATION );
    }
    public File downloadXcadProductAuthoringFile(File destDir, String oid) throws EnoviaException{
        return TDXWsAdapter.downloadXcadAuthoringFile(this, destDir, oid, XCAD_TYPE.PRODUCT );
    }
    /**
     * Both checks call one adapter method, with the XCAD_TYPE choosing between part and drawing.
     */
    public boolean isPowerbyPart(String oid) throws EnoviaException {
        return TDXWsAdapter.isPowerbyObject(this, oid, XCAD_TYPE.PART );
    }
    public boolean isPowerbyDrawing(String oid) throws EnoviaException {
        return TDXWsAdapter.isPowerbyObject(this, oid, XCAD_TYPE.DRAWING );
    }

    /**
     * File id and name lookups delegate to the adapter; part and drawing names share one method
     * keyed by XCAD_TYPE.
     */
    public String getAssemblyFileId(String oid) throws EnoviaException{
        return TDXWsAdapter.getAssemblyFileId(this, oid);
    }
    public String getAssemblyFileName(String oid) throws EnoviaException{
        return TDXWsAdapter.getAssemblyFileName(this, oid);
    }
    public String getPartFileName(String oid) throws EnoviaException{
        return TDXWsAdapter.getPowerbyFileName(this, oid, XCAD_TYPE.PART);
    }
    public String getDrawingFileName(String oid) throws EnoviaException{
        return TDXWsAdapter.getPowerbyFileName(this, oid, XCAD_TYPE.DRAWING);
    }

    /**
     * Returns the adapter's JSON object with the attribute list and filter passed through.
     */
    public JSONObject getInstanceEnoauthoringAttributes(String oid, String attributes, String filter) throws EnoviaException{
        return TDXWsAdapter.getInstanceEnoauthoringAttributes(this, oid, attributes, filter);
    }
    public JSONObject getReferenceEnoauthoringAttributes(String oid) throws EnoviaException{
        return TDXWsAdapter.getReferenceEnoauthoringAttributes(this, oid);
    }

    /**
     * The STEPX import and export methods pass their files, lists and settings to the adapter
     * unchanged.
     */
    public boolean importStpxFile(File inputFile, String representationId, List<String> enoviaIds, List<String> relationEnoviaIds, XCISettings settings) throws EnoviaException{
        return TDXWsAdapter.importStpxFile(this, inputFile, representationId, enoviaIds, relationEnoviaIds, settings);
    }

    public File exportStepx(String outputDir, File outputFile, List<File> checkoutFiles, XCISettings settings, String connectoin, boolean blnUseHashForParts, boolean exportAllParts) throws EnoviaException{
        return TDXWsAdapter.exportStepx(this, outputDir, outputFile,checkoutFiles, settings, connectoin, blnUseHashForParts, exportAllParts);
    }

    @Override
    public boolean hasChildEffectivities(String id) throws EnoviaException {
        return TDXWsAdapter.hasChildEffectivities( this, id, null);
    }

    public boolean hasChildEffectivities(String id, String context) throws EnoviaException {
        return TDXWsAdapter.hasChildEffectivities( this, id, context);
    }

    /**
     * Looks up effectivities for the given ids in a single adapter call.
     */
    public Map<String, String[]> getEffectivities( String[] oids ) throws EnoviaException {
        return TDXWsAdapter.getEffectivities(this, oids );
    }

    @Override
    public ExpandResult getAllModelVersions(String id) throws EnoviaException {
        return TDXWsAdapter.getAllModelVersions(this, id );
    }

    @Override
    public IEnoviaObject getProductConfigurationForModelVersion(String id, String modelVersion ) throws EnoviaException {
        return TDXWsAdapter.getProductConfigurationForModelVersion(this, id, modelVersion );
    }

    @Override
    public IEnoviaObject getOptionForVariabilityOption(String id, String variability ) throws EnoviaException {
        return TDXWsAdapter.getOptionForVariabilityOption(this, id, variability );
    }

    @Override
    public IEnoviaObject getVariantValueForVariant(String id, String variant ) throws EnoviaException {
        return TDXWsAdapter.getVariantValueForVariant(this, id, variant );
    }

    public IEnoviaObject[] getConfigObjectsForRelativepath(String path ) throws EnoviaException {
        return TDXWsAdapter.getConfigObjectsForRelativepath(this, path );
    }

    @Override
    public List<String[]> getRoleInfoForUser(String userId ) throws EnoviaException {
        return TDXWsAdapter.getRoleInfoForUser(this, userId );
    }

    @Override
    public String getPreferredCredentials(String userId ) throws EnoviaException {
        return TDXWsAdapter.getPreferredCredentials(this, userId );
    }

    /**
     * Writes effectivity through the adapter for the given target, product, model version and
     * option.
     */
    public void updateEffectivity(String targetObjectId, String productId, String modelVersionName, String optionName) throws EnoviaException {
        TDXWsAdapter.updateEffectivity( this, targetObjectId, productId, modelVersionName, optionName);
    }

    /**
     * Clearing effectivity is done by the adapter's unsetVariant.
     */
    public void clearEffectivity(String targetObjectId, String productId) throws EnoviaException {
        TDXWsAdapter.unsetVariant( this, targetObjectId, productId);
    }

    /**
     * Returns the adapter's array for the new model and model version.
     */
    public String[] createModelAndModelVersion(String model, String productId, String effectivity) throws EnoviaException {
        return TDXWsAdapter.createModelAndModelVersion( this, model, productId, effectivity);
    }

    public String getRootModelVersionUid(String product) throws EnoviaException {
        return TDXWsAdapter.getRootModelVersionUid( this, product);
    }

    /**
     * The option-group and variant methods below pass this connector and their arguments straight
     * through to the adapter, each returning whatever the adapter returns.
     */
    public Map<String, String> getAllOptionGroups() throws EnoviaException {
        return TDXWsAdapter.getAllOptionGroups( this);
    }

    public Map<String, String> getAllOptionGroupValues(String groupId) throws EnoviaException {
        return TDXWsAdapter.getAllOptionGroupValues( this, groupId);
    }

    public String createOptionGroup(String name, String description) throws EnoviaException {
        return TDXWsAdapter.createOptionGroup( this, name, description);
    }

    public String createOptionGroupValue(String name, String description) throws EnoviaException {
        return TDXWsAdapter.createOptionGroupValue( this, name, description);
    }

    public Map<String, Map<String, String[]>> getAllocatedOptionGroupAndValues(String modelVersionId) throws EnoviaException {
        return TDXWsAdapter.getAllocatedOptionGroupAndValues( this, modelVersionId);
    }

    public void deallocateOptionGroupInstance(String modelUid, String instanceUid) throws EnoviaException {
        TDXWsAdapter.deallocateOptionGroupInstance( this, modelUid, instanceUid);
    }

    public void deallocateOptionGroupValueFromInstance(String modelId, String instanceId, String optionId, String optionValueId) throws EnoviaException {
        TDXWsAdapter.deallocateOptionGroupValueFromInstance( this, modelId, instanceId, optionId, optionValueId);
    }

    public void allocateOptionGroupValuesToInstance(String id, String option, String optionValue, List<String> offerings) throws EnoviaException {
        TDXWsAdapter.allocateOptionGroupValuesToInstance( this, id, option, optionValue, offerings);
    }

    public String allocateOptionGroupAndValues(String id, String optionName, List<String> optionValueIds) throws EnoviaException {
        return TDXWsAdapter.allocateOptionGroupAndValues( this, id, optionName, optionValueIds);
    }

    public Map<String, String> getAllVariants() throws EnoviaException {
        return TDXWsAdapter.getAllVariants( this);
    }

    public String createVariant(String variantName, String variantDescription) throws EnoviaException {
        return TDXWsAdapter.createVariant( this, variantName, variantDescription);
    }

    public Map<String, String> getAllVariantValues(String variant) throws EnoviaException {
        return TDXWsAdapter.getAllVariantValues( this, variant);
    }

    public String createVariantValue(String variantValueName, String variantValueDescription) throws EnoviaException {
        return TDXWsAdapter.createVariantValue( this, variantValueName, variantValueDescription);
    }

    public Map<String, Map<String, String[]>> getAllocatedVariantAndValues(String modelVersionId) throws EnoviaException {
        return TDXWsAdapter.getAllocatedVariantAndValues( this, modelVersionId);
    }

    public void deallocateVariantInstance(String modelUid, String instanceUid) throws EnoviaException {
        TDXWsAdapter.deallocateVariantInstance( this, modelUid, instanceUid);
    }

    public void deallocateVariantValueFromInstance(String modelUid, String instanceUid, String variantUid, String variantValueUid) throws EnoviaException {
        TDXWsAdapter.deallocateVariantValueFromInstance( this, modelUid, instanceUid, variantUid, variantValueUid);
    }

    public void allocateVariantValuesToInstance(String id, String option, String optionValue, List<String> offerings) throws EnoviaException {
        TDXWsAdapter.allocateVariantValuesToInstance( this, id, option, optionValue, offerings);
    }

    public String allocateVariantAndValues(String id, String variant, List<String> variantValues) throws EnoviaException {
        return TDXWsAdapter.allocateVariantAndValues( this, id, variant, variantValues);
    }

    /**
     * Creating and updating a product configuration take the same maps; the adapter decides how
     * single and multi-valued attributes are sent.
     */
    public String createProductConfiguration( String modelId, String productId, Map<String, String> singleAttrs, Map<String, List<String>> multiAttrs ) throws EnoviaException {
        return TDXWsAdapter.createProductConfiguration( this, modelId, productId, singleAttrs, multiAttrs);
    }

    public void updateProductConfiguration( String modelId, String productId, Map<String, String> singleAttrs, Map<String, List<String>> multiAttrs ) throws EnoviaException {
        TDXWsAdapter.updateProductConfiguration( this, modelId, productId, singleAttrs, multiAttrs);
    }

    /**
     * Synchronized on the connector, so two threads cannot both decide to log in again. When
     * enabled and not skipped, it measures idle time in whole minutes since the last check. Once
     * that reaches sessionTimeout and all stored login inputs are present, it logs out, ignoring
     * logout errors, and runs init again. The finally block updates the timestamp on every call,
     * so each request counts as activity even when no check was made.
     */
    private synchronized void handleConnectionTimeout( boolean bSkipTimeoutCheck ) throws EnoviaException {

        try {
            if (!bSessionTimeoutEnabled || bSkipTimeoutCheck) {
                return;
            }

            long now = System.currentTimeMillis();
            long diff =  now - this.lastActionMillis;
            // The elapsed time is truncated to whole minutes. With sessionTimeout 30, 30 min 10 s
            // gives 1,810,000 ms, which is 30.16 minutes and truncates to 30, so a relogin
            // happens. 29 min 59 s truncates to 29, so none happens.
            long diffMin = Double.valueOf(( ((double)diff)/1000.0)/60.0).longValue();
            LOG.trace( this.connName+": diff ["+diff+"] minutes ["+diffMin+"]");
            if( diffMin >= this.sessionTimeout ) {

                if(this.connectionEnoviaSetting !=null
                        && !StringUtil.isNullOrEmpty(this.connectionUser)
                        && !StringUtil.isNullOrEmpty(this.connectionPw)
                        && !StringUtil.isNullOrEmpty(this.securityContext)) {

                    LOG.info( "configured TDXServerInfo.SessionTimout reached, relogin..." );
                    // Copies are needed because logout sets the credential fields to null before
                    // init reads them.
                    Enovia connectionEnoviaSetting = this.connectionEnoviaSetting;
                    String connectionUser = this.connectionUser;
                    String connectionPw = this.connectionPw;
                    String securityContext = this.securityContext;
                    try {
                        logout();
                    } catch( Exception e ){
                        LOG.debug( "ignoring logout error: "+e.getMessage());
                    }

                    // init rebuilds the client, tokens and timestamp. If it throws, the
                    // EnoviaException propagates and the connector stays logged out.
                    init( connectionEnoviaSetting, connectionUser, connectionPw, securityContext);
                    LOG.info("...relogin finished");
                }
            }
        } catch (EnoviaException ee){
            throw(ee);
        }
        catch( Exception e ){
            // Any other failure during the relogin is wrapped with its message.
            throw new EnoviaException( "relogin failed: "+e.getMessage(), e );
        } finally {
            this.lastActionMillis = new Date().getTime();
        }
    }

    // Caching EnoviaRestObj
    private HashMap<String, EnoviaRestObject> objectCache = new HashMap<>();

    /**
     * Puts the object into a plain HashMap keyed by getId(). A later object with the same id
     * replaces the earlier one, and nothing is ever evicted.
     */
    public void storeInCache( EnoviaRestObject obj ){
        objectCache.put( obj.getId(), obj );
    }

    /**
     * Returns null for an id that was never stored.
     */
    public EnoviaRestObject getFromCache(String id) {
        return objectCache.get(id);
    }

    /**
     * Builds a new single-entry parameter map on every call. Passed as params to getRestResult, it
     * becomes ?tenant=<tenant> with the value URL-encoded.
     */
    public MultiHashMap<String, String> getParameterWithTenant() {
        MultiHashMap headerParams = new MultiHashMap();
        headerParams.addValue("tenant", this.tenant);
        return headerParams;
    }

    /**
     * The tenant comes from the server info read in init.
     */
    public String getTenant() {
        return tenant;
    }

    /**
     * Returns a new defaults object on every call, through getBusinessDefaults.
     */
    @Override
    public IEnoviaDefaults getEnoviaDefaults() {
        return getBusinessDefaults();
    }
}
