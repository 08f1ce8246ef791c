/*
 * Pools Teamcenter SOA connections by a key built from the login data, so that a session which has
 * ended can pass its connection on to a later session with the same key. getNewSession finds an
 * idle connection with that key or creates a new one, logs in with one retry, sets up the session
 * and attaches logout listeners. On logout those listeners either suspend the connection back into
 * the pool or discard it. A scheduler, started when first needed, discards connections idle past
 * the timeout, and a shutdown hook discards every idle connection. The connections map is guarded
 * by synchronizing on itself, and the in-use counters by inUseCounterSync.
 */
package com.caltelix.xci.tcu.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core.SessionService;
import com.teamcenter.soa.client.Connection;
import com.caltelix.xci.commons.Event;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.HashUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Teamcenter;
import com.caltelix.xci.settings.admin.TeamcenterServerInfo;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.exceptions.TcLoginRuntimException;
import com.caltelix.xci.tcu.util.TcUPreferencesUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.NoSuchPaddingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum SessionManager {
    INSTANCE;

    private static final int INIT_NUM_SESSIONS = 8;
    private static final Logger LOG = LogManager.getLogger(SessionManager.class);

    /**
     * Connection to its pool entry, kept in insertion order; an entry whose session is null is
     * idle and can be reused.
     */
    private final Map<Connection, ConnectionInfo> connections = new LinkedHashMap<Connection, ConnectionInfo>(INIT_NUM_SESSIONS);
    private final RequestListener requestListener;
    private final ScheduledExecutorService scheduler;
    /**
     * Volatile so that the unsynchronized first check in scheduleLogoutIdle sees a value set under
     * the scheduler lock.
     */
    private volatile boolean schedulerRunning;

    private final boolean doLogin;
    private final boolean doLogout;
    private final boolean doDiscardOnFailedLogin; // true: session is destroyed on failed login, false: session is only suspended

    private final long discardIdleTimeout; // duration: <= 0 no idle check, > 0 millis to discard an idle session logout
    private final long discardUsed; // uses of a connection before it is discarded, <= 0 no limit

    // counter for currently used sessions
    private Object inUseCounterSync = new Object();
    /**
     * Number of sessions handed out and not yet logged out; read and written only under
     * inUseCounterSync.
     */
    private Integer inUseCounter = 0;
    /**
     * Running number used as the session name.
     */
    private Integer counter = 0;
    /**
     * Highest value inUseCounter has reached.
     */
    private int maxinUse = 0;

    /**
     * Reads the session pool settings once; if the pool is missing or disabled, every option takes
     * its default.
     */
    SessionManager() {
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.schedulerRunning = false;

        this.requestListener = Customization.get().getInstance(RequestListener.class, false);

        // The shutdown hook runs the stopper, which discards idle connections and stops the idle
        // scheduler.
        final Thread stopper = new Thread(this.getStopper());
        stopper.setPriority(Thread.MIN_PRIORITY);
        Runtime.getRuntime().addShutdownHook(stopper);

        final Teamcenter.SessionPool sp = Settings.admin().getTeamcenter().getSessionPool();
        if (sp != null && sp.isEnabled()) {
            this.doLogin = sp.getLogin() == null ? Teamcenter.SessionPool.Login.DEFAULT_ENABLED : sp.getLogin().isEnabled();
            this.doLogout = sp.getLogout() == null ? Teamcenter.SessionPool.Logout.DEFAULT_ENABLED : sp.getLogout().isEnabled();
            this.doDiscardOnFailedLogin = sp.getDiscardOnFailedLogin() == null ? Teamcenter.SessionPool.DiscardOnFailedLogin.DEFAULT_ENABLED : sp.getDiscardOnFailedLogin().isEnabled();
            // Negative configured values are clamped to 0, which means "no idle check". For
            // example, an enabled DiscardIdle with value -5 gives 0 and so the discard-on-logout
            // path.
            this.discardIdleTimeout = sp.getDiscardIdle() == null || ! sp.getDiscardIdle().isEnabled() ? Teamcenter.SessionPool.DiscardIdle.DEFAULT_VALUE : Math.max(0L, sp.getDiscardIdle().getValue());
            this.discardUsed = sp.getDiscardUsed() == null || ! sp.getDiscardUsed().isEnabled() ? Teamcenter.SessionPool.DiscardUsed.DEFAULT_VALUE : Math.max(0L, sp.getDiscardUsed().getValue());
        }
        else {
            this.doLogin = Teamcenter.SessionPool.Login.DEFAULT_ENABLED;
            this.doLogout = Teamcenter.SessionPool.Logout.DEFAULT_ENABLED;
            this.doDiscardOnFailedLogin = Teamcenter.SessionPool.DiscardOnFailedLogin.DEFAULT_ENABLED;
            this.discardIdleTimeout = Teamcenter.SessionPool.DiscardIdle.DEFAULT_VALUE;
            this.discardUsed = Teamcenter.SessionPool.DiscardUsed.DEFAULT_VALUE;
        }
    }

    /**
     * Builds the session from the configured server info. A non-plaintext password is decrypted
     * with DESede using the "passwordKey" file in the home directory. Returns null without trying
     * to log in when the password is null or empty, and null when the login fails.
     */
    public Session getNewSession(XCIAdminSettings settings, List<String> messages) throws TcException {
        if (LOG.isTraceEnabled()) LOG.trace("creating new configured session");

        final TeamcenterServerInfo server = settings.getTeamcenter().getServer();
        final TeamcenterServerInfo.Password opw = server.getPassword();
        String password = opw.getContent();

        if ( ! opw.isPlaintext()) {
            try {
                final Encryptor enc = new Encryptor();
                enc.setAlgo("DESede");
                enc.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(), new String[] {"passwordKey"}));
                password = enc.dencrypt(password);
            }
            catch(RuntimeException | NoSuchAlgorithmException | NoSuchPaddingException cause) {
                // Decryption errors are only logged and the method goes on.
                LOG.error("decryption error", cause);
            }
            if (password == null) LOG.error("could not decrypt password");
        }

        Session result = null;
        if (StringUtil.isNullOrEmpty(password)) {
            LOG.error("no password - login not possible");
        }
        else {
            result = getNewSession(server.getUrl(), server.getUsername(), password, server.getGroup(), server.getRole(), server.getLocale(), messages);
        }

        if (result == null) LOG.warn("could not get session");
        return result;
    }

    /**
     *
     * @param url TC url
     * @param username TC login name
     * @param password TC login password
     * @param group TC login group
     * @param role TC login role
     * @param locale string or null
     * @param messages if not null error message is added
     * @return Session, or null if the login failed
     */
    public Session getNewSession(String url, String username, String password, String group, String role, String locale, List<String> messages) throws TcException {
        final Session result = new Session();
        final String protocol = url.toLowerCase(Locale.US).startsWith("http") ? "HTTP" : "IIOP";
        // Only connections with an identical key are reused. The key holds a CRC32 of the password
        // instead of the password, and a null locale or group appears as "null". Interning makes
        // equal keys share one String instance.
        final String key = (
            username + "." + Long.valueOf(HashUtil.getCRC32Checksum(password.getBytes())).toString() + "." + group + "." + role + "@" + url + "." + protocol + "." + locale
        ).intern();

        Connection con;

        ConnectionInfo conInfo;
        // Searching for an idle entry and setting conInfo.session happen under one lock, so two
        // concurrent callers cannot claim the same idle connection.
        synchronized(this.connections) {
            con = null;
            for(Connection ec : this.connections.keySet()) {
                conInfo = this.connections.get(ec);
                if (conInfo.session == null && key.equals(conInfo.key)) {
                    con = ec;
                    break;
                }
            }

            if (con != null) {
                conInfo = this.connections.get(con);
                LOG.debug("reusing idle TC connection " + con);
            }
            else {
                // No idle match, so a new connection is created and registered, and the shared
                // request listener is added to Connection.
                con = new Connection(url, new CredentialManager(), "REST", protocol);
                con.setExceptionHandler(new ExceptionHandler());
                LOG.info("created new TC connection " + con);
                conInfo = new ConnectionInfo();
                conInfo.key = key;
                this.connections.put(con, conInfo);
                Connection.addRequestListener(this.requestListener);
            }

            result.setConnection(con);
            conInfo.session = result;
        }
        // Registers the session with the shared listener; sessionSuspend and sessionDiscard remove
        // it again.
        this.requestListener.put(result);

        result.addRequestListeners(new SessionRequestListener());

        try {
            final Teamcenter tcSettings = Settings.admin().getTeamcenter();
            if (tcSettings == null) LOG.error("Teamcenter not configured in XCISettings");

            // Counts each handout of this connection; sessionSuspend compares it with discardUsed.
            ++conInfo.uses;

            // A reused connection that is still logged in skips the login only when doLogin is
            // false.
            if ( ! conInfo.loggedIn || this.doLogin) {
                try {
                    result.login(username, password, group, role, locale);
                    LOG.debug("first session.login success");
                }
                catch(TcLoginRuntimException cause) {
                    // One retry after waitForWarmServer milliseconds, with negative values clamped
                    // to 0; an interrupt only cuts the wait short.
                    final long waitForWarmServer = Math.max(0L, tcSettings.getServer().getWaitForWarmServer().longValue());
                    LOG.warn("first login failed: " + cause.getMessage());
                    try {
                        Thread.sleep(waitForWarmServer);
                    }
                    catch(InterruptedException ignore) {}
                    LOG.warn("retrying login");
                    result.login(username, password, group, role, locale);
                    LOG.debug("second session.login success");
                }
                // Set only after a successful login, so a later reuse with doLogin false can rely
                // on it.
                conInfo.loggedIn = true;
            }

            result.setupConnectionInfo();
            result.checkAndSetSessionGroupMember(username, group, role);
            result.setBypass(tcSettings.getServer().isUseBypass());
            result.startOperation();

            try {
                TcUPreferencesUtil.refreshPreferences(result);
            }
            catch (ServiceException e){
                LOG.error("Failed to refresh preferences: " + e.getMessage());
            }

            // With no idle timeout, logout discards the connection. Otherwise logout suspends it
            // back into the pool and the idle check is started, which happens only once.
            if (this.discardIdleTimeout <= 0) result.logout.add(this.sessionDiscard);
            else {
                result.setLogoutStrategy(Session.LogoutStrategy.SUSPEND);
                result.logout.add(this.sessionSuspend);
                this.scheduleLogoutIdle(this.discardIdleTimeout);
            }

            result.loadPolicy(tcSettings);
            result.startFcc();

            this.counter++;
            result.setName(this.counter.toString());

            // Updates the in-use count and its high-water mark together under one lock.
            synchronized (this.inUseCounterSync) {
                this.inUseCounter = this.inUseCounter + 1;
                LOG.debug("inUseCounter [{}] new session: {}", this.inUseCounter, result);
                if(this.inUseCounter > this.maxinUse) {
                    this.maxinUse = inUseCounter;
                }
            }

            result.setStartDate(new Date());
            // Added after all setup, so only sessions that got this far decrease the in-use count
            // on logout.
            result.logout.add(this.sessionCounterDecrease);

        }
        catch(TcException cause) {
            // On a failed login or setup the message goes to the caller's list, the connection is
            // discarded or suspended according to doDiscardOnFailedLogin, and null is returned.
            final String msg = "Login failed: " + cause.getMessage();
            LOG.error(msg, cause);
            if (messages != null) {
                messages.add(msg);
            }
            try {
                if (this.doDiscardOnFailedLogin) this.sessionDiscard.invoke(result);
                else this.sessionSuspend.invoke(result);
            }
            catch(Event.ListenerInvocationException ignore) {
                LOG.debug("ignoring error on suspend/discard", ignore);
            }

            // ignoring TcException
            return null;
        }

        LOG.debug("created Teamcenter session {}", result);
        return result;
    }

    /**
     * Logout failures are logged and ignored; in that case loggedIn stays true.
     */
    private void logoutConnection(Connection con, ConnectionInfo conInfo) {
        LOG.info("logging out TC connection ({} / {} / {})", con, conInfo, conInfo.session);
        try {
            SessionService.getService(con).logout();
            conInfo.loggedIn = false;
        }
        catch(IOException | RuntimeException ignore) {
            LOG.warn("ignoring TC logout exception", ignore);
        }
    }

    /**
     * Logs out and removes the entry. Once the map is empty, the shared request listener is
     * unregistered from Connection. Callers already hold the map lock, which Java monitors allow
     * to be taken again.
     */
    private void discardConnection(Connection con, ConnectionInfo conInfo) {
        synchronized (this.connections) {
            this.logoutConnection(con, conInfo);
            LOG.info("discarding TC connection ({} / {} / {})", con, conInfo, conInfo.session);
            this.connections.remove(con);
            if (this.connections.isEmpty()) Connection.removeRequestListener(this.requestListener);
        }
    }

    /**
     * Double-checked start so that at most one fixed-delay task is ever scheduled. Worked values:
     * interval 600000 gives a check every 150000 ms, 40000 gives 10000 raised to 20000, and
     * 28800000 gives 7200000 capped at 3600000.
     */
    private void scheduleLogoutIdle(Long interval) {
        if ( ! this.schedulerRunning) synchronized(this.scheduler) {
            if ( ! this.schedulerRunning) {
                // check interval: a quarter of the idle timeout, between 20 seconds and one hour
                final long timeout = Math.min(
                    3600000L,
                    Math.max(
                        20000L,
                        interval / 4L
                    )
                );
                this.scheduler.scheduleWithFixedDelay(this.logoutIdle, timeout, timeout, TimeUnit.MILLISECONDS);
                this.schedulerRunning = true;
            }
        }
    }

    private final Runnable logoutIdle = new Runnable() {
        @Override public void run() {
            // Always uses the configured timeout, not the interval passed to scheduleLogoutIdle.
            logoutIdleSessions(discardIdleTimeout);
        }
    };

    /**
     * Discards each entry that has no session and whose lastMod is older than now minus timeout.
     * For example, with a timeout of 600000, an entry idle for 11 minutes is discarded and one
     * idle for 9 minutes is kept. A timeout of -1 puts the cutoff 1 ms in the future, so every
     * idle entry goes.
     */
    public void logoutIdleSessions(long timeout) {
        LOG.trace("checking on idle TC connections ({})", timeout);
        synchronized(this.connections) {
            final Date lastReQuest = new Date(System.currentTimeMillis() - timeout);
            LOG.debug("checking on idle TC connections ({})", lastReQuest);
            // Iterates over an array copy because discardConnection removes entries from the map
            // during the loop.
            for(Map.Entry<Connection, ConnectionInfo> entry : this.connections.entrySet().toArray(new Map.Entry[] {})) {
                LOG.trace("checking TC connection ({} / {} / {})", entry.getKey(), entry.getValue(), entry.getValue().session);
                if (
                    entry.getValue().session == null &&
                    lastReQuest.after(entry.getValue().lastMod)
                ) this.discardConnection(entry.getKey(), entry.getValue());
            }
        }
    }

    public Runnable getStopper() {
        return this.stopper;
    }

    /**
     * Shuts the scheduler down only if it was started, checked under the same lock used to start
     * it.
     */
    private final Runnable stopper = new Runnable() {
        @Override public void run() {
            logoutIdleSessions(-1);
            synchronized(scheduler) {
                if(schedulerRunning) scheduler.shutdown();
            }
        }
    };

    /**
     * Session Suspend Listener
     */
    final Event.Listener<Session> sessionSuspend = new Event.Listener<Session>() {
        // Returns the connection to the pool unless it has reached discardUsed uses; for example,
        // discardUsed 5 with uses 5 discards it. Otherwise it logs out only if doLogout is set.
        // Clearing session and stamping lastMod mark the entry idle and start the idle clock.
        public void invoke(final Session session) throws Event.ListenerInvocationException {
            session.stopOperation();
            synchronized(connections) {
                final Connection con = session.getConnection();
                final ConnectionInfo conInfo = connections.get(con);
                requestListener.remove(session);
                if (discardUsed > 0 && conInfo.uses >= discardUsed) discardConnection(con, conInfo);
                else {
                    LOG.debug("suspending TC connection (" + con + " / " + conInfo + ")");
                    if (doLogout) logoutConnection(con, conInfo);
                }
                conInfo.session = null;
                conInfo.lastMod = new Date();
            }
            session.setConnection(null);
        }
    };

    /**
     * connection map entry
     */
    private static class ConnectionInfo {
        /**
         * Times this connection has been handed to a session, never reset.
         */
        long uses;
        String key;
        /**
         * Current holder; null marks the connection as idle and reusable.
         */
        Session session;
        boolean loggedIn;
        /**
         * Set at creation and on each suspend; the idle check compares it with the cutoff.
         */
        Date lastMod;

        ConnectionInfo() {
            this.uses = 0L;
            this.key = null;
            this.session = null;
            this.loggedIn = false;
            this.lastMod = new Date();
        }

        @Override
        public String toString() {
            return this.lastMod + " / " + this.session + " / " + this.loggedIn + " / " + this.uses;
        }
    }

    /**
     * Session Discard Listener
     */
    final Event.Listener<Session> sessionDiscard = new Event.Listener<Session>() {
        // Always logs out and removes the connection, however many times it has been used.
        public void invoke(final Session session) throws Event.ListenerInvocationException {
            session.stopOperation();
            synchronized(connections) {
                final Connection con = session.getConnection();
                final ConnectionInfo conInfo = connections.get(con);
                requestListener.remove(session);
                discardConnection(con, conInfo);
                session.setConnection(null);
            }
        }
    };

    final Event.Listener<Session> sessionCounterDecrease = new Event.Listener<Session>() {
        // Logs how many milliseconds the session was used, clears its start date and name, and
        // lowers the in-use count without letting it go below zero.
        public void invoke(final Session session) throws Event.ListenerInvocationException {

            long time = -1;
            if(session != null) {
                time = session.getUsage();
                session.setStartDate(null);
            }
            synchronized (SessionManager.this.inUseCounterSync) {
                final int c = SessionManager.this.inUseCounter;
                if (c > 0) {
                    SessionManager.this.inUseCounter = c - 1;
                    LOG.debug("inUseCounter [" + SessionManager.this.inUseCounter +"] logout session after [" + time + "] millis: " + session.getName());
                } else {
                    LOG.debug("cannot decrease counter");
                }
            }
            session.setName(null);
        }
    };

    /**
     * Read under the same lock as the updates, so it returns a consistent value.
     */
    public int getSessionInUseCount() {
        synchronized (this.inUseCounterSync) {
            return this.inUseCounter;
        }
    }
    public int getMaxInUseCount() {
        synchronized (this.inUseCounterSync) {
            return this.maxinUse;
        }
    }
}
