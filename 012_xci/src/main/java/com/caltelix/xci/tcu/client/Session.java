/*
 * Wraps one Teamcenter SOA connection and the server session opened on it. setConnection attaches
 * the partial-error and model-event listeners and a fresh cache to each new connection, and
 * detaches them from the old one. login opens the session and, when a partial error carries the
 * configured role-failure code, switches to the matching group member. User, group and role
 * proxies are loaded lazily from the server's session info. logout runs the selected
 * LogoutStrategy and then fires the logout event; operation brackets and the bypass flag are sent
 * as separate SessionService calls.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core.SessionService;
import com.teamcenter.services.loose.core._2006_03.Session.GetGroupMembershipResponse;
import com.teamcenter.services.loose.core._2006_03.Session.LoginResponse;
import com.teamcenter.services.loose.core._2007_01.Session.GetTCSessionInfoResponse;
import com.teamcenter.services.loose.core._2007_12.Session.StateNameValue;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.CredentialManager;
import com.teamcenter.soa.client.RequestListener;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ModelEventListener;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.Property;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.internal.client.LogCorrelation;
import com.caltelix.xci.commons.Event;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.RequestInfo;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.interfaces.IPdmLogoutSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Teamcenter;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.session.TcUCacheUtil;
import com.caltelix.xci.tcu.commons.session.TcUSession;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.exceptions.TcLoginRuntimException;
import com.caltelix.xci.tcu.exceptions.TcRuntimeException;
import com.caltelix.xci.tcu.util.TcUPolicyUtil;
import com.caltelix.xci.tcu.util.TcUUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Being AutoCloseable lets try-with-resources end the session, since close delegates to logout.
 */
@SuppressWarnings("PMD")
public class Session implements TcUSession, IPdmLogoutSession, AutoCloseable {
	private static final Logger LOG = LogManager.getLogger(Session.class);

    /**
     * Filled from one getTCSessionInfo response; inside this class only toString reads it, and
     * only its user, group and role.
     */
    private record SessionInfo(String user, String group, String role, String serverId, String serverVersion,
                               String syslogFile, String serverLocale, String Encoding) { } 

    /**
     * Stays null until setupConnectionInfo succeeds, so toString prints empty user, group and role
     * before then.
     */
    private Session.SessionInfo sessionInfo = null;
    /**
     * Kept in final fields so the same instances added to a connection's model manager can later
     * be removed from it.
     */
    private final PartialErrorListener partialErrorListener = new PartialErrorListener();
    private final ModelEventListener modelEventListener = new GeneralModelEventListener();
    /**
     * Keyed by name: storing under an existing name replaces the value, and an unknown name reads
     * back as null.
     */
    private final Map<String, Object> storedPreferences = new HashMap<>();
    /**
     * A set, so adding the same listener instance twice keeps one entry.
     */
    private final Set<RequestListener> sessionRequestListeners = new HashSet<>();

    /**
     * These three proxies are null until session info is loaded, and are reset to null whenever
     * the connection is replaced.
     */
    private ModelObjectProxy sessionUser;
    private ModelObjectProxy sessionGroup;
    private ModelObjectProxy sessionRole;

    private Connection connection;
    private TcUCacheUtil cache;
    /**
     * The default ends the server session on logout; setLogoutStrategy can switch to SUSPEND.
     */
    private LogoutStrategy logoutStrategy = LogoutStrategy.LOGOUT;
    /**
     * Fired by logout after the logout strategy has run, with this session as the argument.
     */
    Event<Session> logout = Event.create("Logout");
    protected Date startDate = null;

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /**
     * Elapsed milliseconds since startDate, e.g. a start 1500 ms ago returns 1500; returns 0 while
     * no start date is set.
     */
    public long getUsage() {
        if(startDate!=null) {
            return new Date().getTime() - startDate.getTime();
        }
        else return 0;
    }

    /**
     * Only used as the first field of toString, where an unset name prints as null.
     */
    protected String name = null;
    /**
     * Holds the id returned by startOperation until stopOperation succeeds.
     */
    private String operationId;

    public void setName(String name) {
        this.name = name;
    }

    protected String getName(){
        return name;
    }

    /**
     * Requires a non-null connection; setConnection calls it only after assigning one.
     */
    private void addListeners() {
        ModelManager mm = getConnection().getModelManager();
        mm.addPartialErrorListener(partialErrorListener);
        mm.addModelEventListener(modelEventListener);
    }

    private void removeListeners() {
        ModelManager mm = getConnection().getModelManager();
        mm.removePartialErrorListener(partialErrorListener);
        mm.removeModelEventListener(modelEventListener);
    }

    public Connection getConnection() {
        return connection;
    }

    /**
     * Does nothing when the same instance is passed again. For an old connection, the cache is
     * cleared and the listeners are removed while it is still current, and the user, group and
     * role proxies are dropped because they were built on it. Passing null leaves the cache null.
     * Whenever a connection is set, a cache exists for it.
     */
    void setConnection(Connection connection) {
        if (this.connection != connection) {
            if(this.connection != null ) {
                cache.clearCache();
                removeListeners();
                cache = null;
                sessionUser = null;
                sessionGroup = null;
                sessionRole = null;
            }
            this.connection = connection;
            if (this.connection != null) {
                addListeners();
                cache = new TcUCacheUtil(this);
                cache.clearCache();
            }
        }
    }

    /**
     * Null while no connection is set.
     */
    public TcUCacheUtil getCache(){
        return cache;
    }

    public void addRequestListeners(RequestListener... listeners) {
        for (RequestListener rl : listeners)
            sessionRequestListeners.add(rl);
    }

    /**
     * Read-only view of the live set, so listeners added later show up in it.
     */
    public Set<RequestListener> getRequestListeners() {
        return Collections.unmodifiableSet(sessionRequestListeners);
    }

    /**
     * Loads session info on first use; if that fails, the ServiceException is only logged and this
     * returns null.
     */
    @Override
    public ModelObjectProxy getUser() {
        if (sessionUser == null)
            setupConnectionInfo();
        return sessionUser;
    }

    @Override
    public ModelObjectProxy getGroup() {
        if (sessionGroup == null)
            setupConnectionInfo();
        return sessionGroup;
    }

    /**
     * One getTCSessionInfo call supplies the user, group and role objects, which are wrapped in
     * proxies. Their user_id, name and role_name values are then read for the record and the log.
     * Each extraInfo entry is copied only when non-empty, so a missing or empty key leaves an
     * empty string, never null. A ServiceException is logged and not rethrown, so callers must
     * cope with proxies that are still null.
     */
    public void setupConnectionInfo() {
        try {
            GetTCSessionInfoResponse gtcsir = SessionService.getService(connection).getTCSessionInfo();
            sessionUser = new ModelObjectProxy(this, gtcsir.user);
            sessionGroup = new ModelObjectProxy(this, gtcsir.group);
            sessionRole = new ModelObjectProxy(this, gtcsir.role);
            String user = TcUPropertyUtil.getPropertyDisplayableValue(this, sessionUser, "user_id");
            String group = TcUPropertyUtil.getPropertyDisplayableValue(this, sessionGroup, "name");
            String role = TcUPropertyUtil.getPropertyDisplayableValue(this, sessionRole, "role_name");
            String serverVersion = gtcsir.serverVersion;
            String serverId = "";
            String syslogFile = "";
            String serverLocale = "";
            String Encoding = "";
            if (gtcsir.extraInfo != null) {
                if (!StringUtil.isNullOrEmpty(gtcsir.extraInfo.get("TcServerID")))
                    serverId = gtcsir.extraInfo.get("TcServerID");
                if (!StringUtil.isNullOrEmpty(gtcsir.extraInfo.get("syslogFile")))
                    syslogFile = gtcsir.extraInfo.get("syslogFile");
                if (!StringUtil.isNullOrEmpty(gtcsir.extraInfo.get("TCServerLocale")))
                    serverLocale = gtcsir.extraInfo.get("TCServerLocale");
                if (!StringUtil.isNullOrEmpty(gtcsir.extraInfo.get("TcServerEncoding")))
                    Encoding = gtcsir.extraInfo.get("TcServerEncoding");
            }
            sessionInfo = new Session.SessionInfo(user,group,role,serverId,serverVersion,syslogFile,serverLocale,Encoding);
            LOG.info("TCSessionInfo: [{}][{}][{}]\n\tServer version: {}\n\tServer ID: {}\n\tSyslog: {}\n\tServer locale: {}\n\tServer encoding: {}",
                    user,group,role,
                    serverVersion,
                    serverId,
                    syslogFile,
                    serverLocale,
                    Encoding);
        } catch (ServiceException e) {
            LOG.error("Failed to get the session Info: {}", e.getMessage());
        }
    }

    /**
     * Opens the server session and then stores the user, password, group and role in the
     * connection's credential manager. Partial errors do not fail the login; they are logged as
     * warnings and may trigger a group-member switch. A null response clears the proxies and
     * throws. InvalidCredentialsException becomes TcException, and TcRuntimeException becomes
     * TcLoginRuntimException.
     */
    public void login(String user, String password, String group, String role, String locale)
            throws TcException, TcLoginRuntimException {
        try {
            if(LOG.isInfoEnabled()) {
                LOG.info("login to teamcenter server '" + connection.getHostPath() + "' - " + user);
            }
            String description = user + "/" + connection.toString();

            // An empty locale is sent as null rather than as an empty string.
            String a_locale = locale;
            if (StringUtil.isNullOrEmpty(locale))
                a_locale = null;
            SessionService sessionService=SessionService.getService(connection);

            // The description sent with the login is user plus "/" plus the connection's toString.
            LoginResponse lr = sessionService.login(user, password, group, role, a_locale, description);

            // clear the POM cache before every SOA call to TC
            sessionService.refreshPOMCachePerRequest(true);

            if (lr != null) {
                // Each partial error is handled separately. Its codes can trigger the group-member
                // switch, and its messages are always logged.
                if (lr.serviceData.sizeOfPartialErrors() > 0) {
                    BigInteger loginRoleFailedCode;
                    for (int i = 0; i < lr.serviceData.sizeOfPartialErrors(); i++) {
                        ErrorStack es = lr.serviceData.getPartialError(i);

                        //the code 214102 means, that the user has no right for that role
                        //if this happens a workaround will be executed
                        if (es != null && user != null && group != null && role != null) {
                            int[] codes = es.getCodes();

                            if (codes != null) {
                                // A configured code overrides the default. The comparison uses
                                // intValue, and every matching code in an error stack triggers
                                // another switch attempt.
                                loginRoleFailedCode = Settings.admin().getTeamcenter().getServer().getLoginRoleFailedCode();
                                if (loginRoleFailedCode == null)
                                    loginRoleFailedCode = BigInteger.valueOf(214102);

                                for (int tcCode : codes) {
                                    if (loginRoleFailedCode.intValue() == tcCode)
                                        setSessionGroupMember(user, group, role);
                                }
                            }
                        }

                        for (String m : lr.serviceData.getPartialError(i).getMessages()) {
                            LOG.warn(m);
                        }


                    }
                }
            } else {
                sessionUser = null;
                sessionGroup = null;
                sessionRole = null;

                throw new TcException("no login response on " + this);
            }
            // Reached only with a non-null response, so credentials are never stored for a login
            // that threw.
            CredentialManager cm = connection.getCredentialManager();
            cm.setUserPassword(user, password, null);
            cm.setGroupRole(group, role);
        } catch (InvalidCredentialsException e) {
            throw new TcException(e.getMessage() + " on " + this, e);
        } catch (TcRuntimeException e) {
            throw new TcLoginRuntimException(e.getMessage() + " on " + this, e);
        }
        if(LOG.isDebugEnabled())
            LOG.debug("login to teamcenter server successful '" + getConnection().getHostPath() + "' - " + user);
    }

    /**
     * Asks the server for all group memberships of the logged-in user and loads each member's
     * user, group and role names. The first member whose three names equal the arguments exactly
     * (case-sensitive) becomes the session's group member, and the loop ends there. With no match,
     * nothing changes and no error is raised. Any exception, including one from null arguments, is
     * logged and swallowed.
     */
    public void setSessionGroupMember(String user, String group, String role) {
        LOG.debug("setSessionGroupMember to: [" + user + "][" + group + "][" + role + "]");

        try {
            SessionService sessionService = SessionService.getService(getConnection());
            GetGroupMembershipResponse ggmr = sessionService.getGroupMembership();
            if (ggmr.groupMembers != null && ggmr.groupMembers.length > 0) {
                for (ModelObject mo : ggmr.groupMembers) {
                    ModelObjectProxy groupMember = new ModelObjectProxy(this, mo);
                    LOG.debug("Loaded GroupMember" + groupMember);

                    TcUPropertyUtil.loadProperties(this, groupMember, new String[]{"the_user", "the_group", "the_role"});

                    ModelObjectProxy groupMemberUser = TcUPropertyUtil.getPropertyModelObjectValue(this, groupMember, "the_user");
                    ModelObjectProxy groupMemberGroup = TcUPropertyUtil.getPropertyModelObjectValue(this, groupMember, "the_group");
                    ModelObjectProxy groupMemberRole = TcUPropertyUtil.getPropertyModelObjectValue(this, groupMember, "the_role");

                    TcUPropertyUtil.loadProperties(this, groupMemberUser, new String[]{"user_id"});
                    String memberUser = TcUPropertyUtil.getPropertyDisplayableValue(this, groupMemberUser, "user_id");
                    TcUPropertyUtil.loadProperties(this, groupMemberGroup, new String[]{"name"});
                    String memberGroup = TcUPropertyUtil.getPropertyDisplayableValue(this, groupMemberGroup, "name");
                    TcUPropertyUtil.loadProperties(this, groupMemberRole, new String[]{"role_name"});
                    String memberRole = TcUPropertyUtil.getPropertyDisplayableValue(this, groupMemberRole, "role_name");

                    LOG.debug("checking GroupMember: [" + memberUser + "][" + memberGroup + "][" + memberRole + "]");
                    // For example, arguments ("jdoe", "Eng", "Designer") match only a member whose
                    // user_id, group name and role_name are exactly those three strings.
                    if (user.equals(memberUser) && group.equals(memberGroup) && role.equals(memberRole)) {
                        sessionService.setSessionGroupMember(mo);
                        LOG.debug("setSessionGroupMember to: [" + user + "][" + group + "][" + role + "] finished");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Faild to correct the role: " + e.getMessage(), e);
        }
    }

    /**
     * Loads session info if any proxy is missing. Then it switches group member only when the
     * current user, group or role differs from the requested one. If a proxy or an argument is
     * still null, it only logs at debug level.
     */
    public void checkAndSetSessionGroupMember(String user, String group, String role) {
        if (sessionUser == null || sessionGroup == null || sessionRole == null)
            setupConnectionInfo();

        if (sessionUser != null && sessionGroup != null && sessionRole != null
                && user != null && group != null && role != null) {
            String currentUser = TcUPropertyUtil.getPropertyDisplayableValue(this, sessionUser, "user_id");
            String currentGroup = TcUPropertyUtil.getPropertyDisplayableValue(this, sessionGroup, "name");
            String currentRole = TcUPropertyUtil.getPropertyDisplayableValue(this, sessionRole, "role_name");
            LOG.debug("check [" + currentUser + "][" + currentGroup + "][" + currentRole + "] with [" + user + "][" + group + "][" + role + "]");

            if (!(user.equals(currentUser) && group.equals(currentGroup) && role.equals(currentRole))) {
                setSessionGroupMember(user, group, role);
            }
        } else {
            LOG.debug("cannot check SessionGroupMember: [" + sessionUser + "][" + sessionGroup + "][" + sessionRole + "] --- [" + user + "][" + group + "][" + role + "]");
        }
    }

    /**
     * Does nothing for a null configuration. A non-empty local policy file path wins over the
     * policy name, and a false result from either way throws TcException.
     */
    public void loadPolicy(Teamcenter tc) throws TcException {
        if (tc != null) {
            String filePath = tc.getPolicyLocalPath();
            String policyName = tc.getPolicyName();
            if (!StringUtil.isNullOrEmpty(filePath)) {
                boolean result = TcUPolicyUtil.setPolicyFromFile(SessionService.getService(connection), filePath);
                if (!result)
                    throw new TcException("could not set TC policy from file '" + filePath + "'");
            } else {
                boolean result = TcUPolicyUtil.loadPolicy(SessionService.getService(connection), policyName);
                if (!result)
                    throw new TcException("could not set TC policy '" + policyName + "'");
            }
        }
    }

    /**
     * Does nothing when FMS_HOME is unset or empty. A path separator is inserted only if one is
     * missing, so "/opt/fms" and "/opt/fms/" both give "/opt/fms/bin/fccstat -start". A non-zero
     * exit code throws TcException.
     */
    public void startFcc() throws TcException {
        String fmsHostPath = System.getenv("FMS_HOME");
        if (fmsHostPath != null && !fmsHostPath.isEmpty()) {
            String cmd = null;
            if (fmsHostPath.endsWith(File.separator)) {
                cmd = fmsHostPath + "bin/fccstat -start";
            } else {
                cmd = fmsHostPath + File.separator + "bin/fccstat -start";
            }
            int returnCode = runCommandSynchronized(cmd);
            if(returnCode!=0)
                throw new TcException("fccstart command '" + cmd + "' returned error code " + returnCode);
        }
    }

    /**
     * Static and synchronized, so the lock is on the class and commands run one at a time across
     * all Session instances.
     */
    private synchronized static int runCommandSynchronized(String cmd) {
        return FileUtil.runCommand(cmd);
    }

    public void close() throws Exception{
        logout();
    }

    /**
     * The logout event fires even when the strategy failed. IOExceptions and runtime exceptions
     * from both steps are logged, not thrown; a listener failure is logged with its cause.
     */
    public void logout(){
        try {
            logoutStrategy.invoke(this);
        } catch(IOException e){
            LOG.warn("ignoring TC logout exception", e);
        } catch (RuntimeException e) {
            LOG.warn("ignoring TC logout exception", e);
        }
        try {
            ((Event.Invoker) (Object) logout).invoke(this);
        } catch(Event.ListenerInvocationException e){
            LOG.warn("ignoring TC logout exception", e.getCause());
        } catch(RuntimeException e){
            LOG.warn("ignoring TC logout exception", e);
        }
    }

    @Override
    public ModelObjectProxy getModelObjectProxy(String uid) {
        return TcUUtil.getObjectsForUids(this, uid)[0];
    }

    @Override
    public ModelObjectProxy[] getModelObjectProxies(String[] uids) {
        return TcUUtil.getObjectsForUids(this, uids);
    }

    public void storePreference(String name, Object preference) {
        storedPreferences.put(name, preference);
    }

    /**
     * Returns null for a name that was never stored.
     */
    public Object getStoredPreferencece(String name) {
        return storedPreferences.get(name);
    }

    /**
     * Taken from LogCorrelation, not from any field of this session.
     */
    public String getSessionId(){
        return LogCorrelation.getId();
    }

    /**
     * Each call adds a new EventRequestListener wrapping the event to the same set returned by
     * getRequestListeners.
     */
    public void addRequestListener(Event<RequestInfo> rl) {
        sessionRequestListeners.add(new EventRequestListener(rl));
    }


    /**
     * Host is empty without a connection, and user, group and role are empty until session info
     * has loaded.
     */
    public String toString() {
        String host = "";
        if(connection!=null){
            host = connection.getHostPath();
        }
        String user = "";
        String group = "";
        String role=  "";
        if(sessionInfo!=null){
            user=sessionInfo.user;
            group=sessionInfo.group;
            role=sessionInfo.role;
        }
        return "Session(" + name + ", " + host + ", " + getSessionId() + ", " + user + ", " + group + ", " + role + ")";
    }

    void setLogoutStrategy(LogoutStrategy logoutStrategy){
        this.logoutStrategy = logoutStrategy;
    }

    /**
     * LOGOUT ends the server session whenever a connection exists. SUSPEND does so only when the
     * user proxy is null, meaning session info was never loaded or was dropped by a connection
     * change; otherwise the server session is left open.
     */
    enum LogoutStrategy{
        LOGOUT {
            void invoke(Session session) throws IOException {
                if(session.connection!=null){
                    SessionService.getService(session.connection).logout();
                }
            }
        },
        SUSPEND {
            void invoke(Session session) throws IOException {
                if(session.sessionUser == null) {
                    LOGOUT.invoke(session);
                }
            }
        };
        abstract void invoke(Session session) throws IOException;
    }

    /**
     * On success operationId is replaced by the server's id. On failure it keeps its previous
     * value and the error is only logged.
     */
    public void startOperation() {
        LOG.debug( "startOperation() started: " + operationId);
        try {
            SessionService sessionService = SessionService.getService(this.connection);
            this.operationId = sessionService.startOperation();
        } catch (Exception e) {
            LOG.error("failed to call startOperation() ",e);
        } finally {
            LOG.debug( "startOperation() finished: " + operationId);
        }
    }

    /**
     * Skipped when no operation id is held. The id is cleared only after a successful stop, so
     * after a failure a later call tries the same id again.
     */
    public void stopOperation() {
        LOG.debug( "stopOperation() started: " + operationId);
        try {
            if (!StringUtil.isNullOrEmpty(this.operationId)) {
                SessionService sessionService = SessionService.getService(this.connection);
                sessionService.stopOperation(this.operationId);
                this.operationId = null;
            }
        } catch (Exception e) {
            LOG.error("failed to call stopOperation() ",e);
        } finally {
            LOG.debug( "stopOperation() finished: " + operationId);
        }
    }

    /**
     * Sends one session-state pair named bypassFlag with the boolean as a property string. Errors
     * in the returned service data and exceptions are both logged, not thrown.
     */
    public void setBypass(boolean bypassEnabled) {
        LOG.debug( "setBypass start");
        try {
            SessionService sessionService = SessionService.getService(this.getConnection());

            StateNameValue[] values = new StateNameValue[1];
            values[0] = new StateNameValue();
            values[0].name = "bypassFlag";
            values[0].value = Property.toBooleanString(bypassEnabled);

            ServiceData serviceData = sessionService.setUserSessionState(values);
            String errorText = ServiceDataHelper.getErrorText(serviceData);
            if(!StringUtil.isNullOrEmpty(errorText)) {
                LOG.error("failed to setBypass: " + errorText);
            }
        } catch (Exception e) {
            LOG.error("failed to call setBypass ",e);
        } finally {
            LOG.debug( "setBypass end");
        }
    }

}
