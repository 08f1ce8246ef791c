/*
 * Keeps a process-wide pool of Teamcenter connections and hands out logged-on Session objects
 * built on them. A caller asks for a session with configured or given credentials. The manager
 * reuses an idle pooled connection whose key matches, or opens a new one. It then logs in, with
 * one retry, and attaches logout listeners. When the session ends, those listeners either return
 * the connection to the pool (suspend) or log it out and drop it (discard). Idle pooled
 * connections are discarded by a periodic task and by a JVM shutdown hook. Map access is guarded
 * by the connections lock, and the in-use counters use their own lock.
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

/**
 * Single enum constant, so the constructor runs once, on first use of INSTANCE, and reads the pool
 * settings only then.
 */
public enum SessionManager {

    INSTANCE;

    /**
     * Only the initial capacity of the connection map; the map grows past it.
     */
    private static final int INIT_NUM_SESSIONS = 8;
    private static final Logger LOG = LogManager.getLogger(SessionManager.class);
    /**
     * Pooled connections mapped to their state; an entry whose session is null is idle.
     * LinkedHashMap keeps insertion order, so the reuse scan finds the oldest matching idle
     * connection first. Every read and write happens under synchronized(connections).
     */
    private final Map<Connection, ConnectionInfo> connections;
    /**
     * Registered globally on Connection when a connection is created, and removed once the map
     * becomes empty.
     */
    private final RequestListener requestListener;
    private final ScheduledExecutorService scheduler;
    /**
     * Volatile so the unlocked first check in scheduleLogoutIdle sees a true set by another
     * thread.
     */
    private volatile boolean schedulerRunning;

    private final boolean doLogin;
    private final boolean doLogout;
    private final boolean doDiscardOnFailedLogin;
    /**
     * A value of 0 or less means connections are discarded when their session logs out; a positive
     * value means they are suspended and discarded after this many idle milliseconds.
     */
    private final long discardIdleTimeout;
    /**
     * A positive value caps the logins a connection serves; at 0 or less, use count never triggers
     * a discard.
     */
    private final long discardUsed;

    /**
     * Separate lock for inUseCounter and maxinUse, so counting never waits on the connections
     * lock.
     */
    private Object inUseCounterSync = new Object();
    private Integer inUseCounter;
    private Integer counter;
    private int maxinUse;

    SessionManager() {
        connections = new LinkedHashMap<Connection, ConnectionInfo>(INIT_NUM_SESSIONS);
        requestListener = Customization.get().getInstance(RequestListener.class, false);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        schedulerRunning = false;

        inUseCounter = 0;
        counter = 0;
        maxinUse = 0;

        // The hook runs the stopper at JVM exit: it discards all idle connections and stops the
        // idle-check scheduler.
        final Thread shutdownHook = new Thread(getStopper());
        shutdownHook.setPriority(Thread.MIN_PRIORITY);
        Runtime.getRuntime().addShutdownHook(shutdownHook);

        // A missing or disabled pool section falls back to the defaults for all five settings.
        final Teamcenter.SessionPool sessionPool = Settings.admin().getTeamcenter().getSessionPool();
        if (sessionPool != null && sessionPool.isEnabled()) {
            doLogin = sessionPool.getLogin() == null ? Teamcenter.SessionPool.Login.DEFAULT_ENABLED : sessionPool
                    .getLogin().isEnabled();
            doLogout = sessionPool.getLogout() == null ? Teamcenter.SessionPool.Logout.DEFAULT_ENABLED : sessionPool
                    .getLogout().isEnabled();
            doDiscardOnFailedLogin = sessionPool.getDiscardOnFailedLogin() == null ? Teamcenter.SessionPool.DiscardOnFailedLogin.DEFAULT_ENABLED
                    : sessionPool.getDiscardOnFailedLogin().isEnabled();
            // Math.max clamps a negative configured value to 0, which then means discard on
            // logout.
            discardIdleTimeout = sessionPool.getDiscardIdle() == null || !sessionPool.getDiscardIdle().isEnabled() ? Teamcenter.SessionPool.DiscardIdle.DEFAULT_VALUE
                    : Math.max(0L, sessionPool.getDiscardIdle().getValue());
            discardUsed = sessionPool.getDiscardUsed() == null || !sessionPool.getDiscardUsed().isEnabled() ? Teamcenter.SessionPool.DiscardUsed.DEFAULT_VALUE
                    : Math.max(0L, sessionPool.getDiscardUsed().getValue());
        } else {
            doLogin = Teamcenter.SessionPool.Login.DEFAULT_ENABLED;
            doLogout = Teamcenter.SessionPool.Logout.DEFAULT_ENABLED;
            doDiscardOnFailedLogin = Teamcenter.SessionPool.DiscardOnFailedLogin.DEFAULT_ENABLED;
            discardIdleTimeout = Teamcenter.SessionPool.DiscardIdle.DEFAULT_VALUE;
            discardUsed = Teamcenter.SessionPool.DiscardUsed.DEFAULT_VALUE;
        }
    }

    /**
     * Creates a new, logged on session configured from settings.
     * 
     * @return Session or <code>null</code>.
     * @throws TcException SOAP exception.
     */
    public Session getNewSession(final XCIAdminSettings settings, List<String> messages) throws TcException {
        if (LOG.isTraceEnabled())
            LOG.trace("creating new configured session");

        final TeamcenterServerInfo server = settings.getTeamcenter().getServer();
        final TeamcenterServerInfo.Password password = server.getPassword();
        // Holds the stored password as configured; it is replaced only if decryption succeeds.
        String theCryptPassword = password.getContent();

        // A non-plaintext password is decrypted with DESede, using the key file passwordKey in the
        // settings home directory. If an exception is logged, the undecrypted content stays in
        // theCryptPassword.
        if (!password.isPlaintext()) {
            try {
                final Encryptor encryptor = new Encryptor();
                encryptor.setAlgo("DESede");
                encryptor.setDecryptionKeyFile(FileUtil.makePath(Settings.getHomeDirectory(),
                        new String[]{"passwordKey"}));
                theCryptPassword = encryptor.dencrypt(theCryptPassword);
            } catch (RuntimeException x) {
                LOG.error("decryption error", x);
            } catch (NoSuchAlgorithmException x) {
                LOG.error("decryption error", x);
            } catch (NoSuchPaddingException x) {
                LOG.error("decryption error", x);
            }

            if (theCryptPassword == null) {
                LOG.error("could not decrypt password");
            }
        }

        final Session session;

        // A null or empty password returns null without any server contact.
        if (StringUtil.isNullOrEmpty(theCryptPassword)) {
            LOG.error("no password - login not possible");
            session = null;
        } else {
            /** get session from manager with server settings */
            session = INSTANCE.getNewSession(server.getUrl(), server.getUsername(), theCryptPassword,
                    server.getGroup(), server.getRole(), server.getLocale(), messages);
        }

        if (session == null)
            LOG.warn("could not get session");

        return session;
    }

    /**
     * Creates a new, logged on session with provided credentials.
     * 
     * @return Session or <code>null</code>.
     * @throws TcException SOAP exception.
     */
    public Session getNewSession(final String host, final String userId, final String password, final String group,
            final String role, final String locale, List<String> messages) throws TcException {
        final Session session = new Session();

        final String connectionType = host.toLowerCase(Locale.US).startsWith("http") ? "HTTP" : "IIOP";

        // Pool key for reuse: only a connection built with the same user, group, role, host,
        // transport, locale and password digest is handed out again. The password enters only as
        // its SHA-256 digest.
        final String key =
                (userId + "." + HashUtil.generateSha256Hash(password) + "."
                        + group + "." + role + "@" + host + "." + connectionType + "." + locale).intern();

        final ConnectionInfo info;
        // Finding and claiming the connection happen in one locked block, so two threads cannot
        // pick the same idle connection.
        synchronized (connections) {
            Connection connection = null;
            for (final Connection conn : connections.keySet()) {
                final ConnectionInfo ci = connections.get(conn);
                // A busy connection (session set) is never shared, even if its key matches.
                if (ci.session == null && key.equals(ci.key)) {
                    connection = conn;
                    break;
                }
            }

            if (connection != null) {
                info = connections.get(connection);
                if (LOG.isDebugEnabled())
                    LOG.debug("reusing idle TC connection " + connection);
            } else {
                // A new connection is created only when no idle connection with the same key
                // exists, so the pool can hold several connections per key.
                connection = new Connection(host, new CredentialManager(), "REST", connectionType);

                connection.setExceptionHandler(new ExceptionHandler()); // JiT
                                                                        // error
                                                                        // messages.

                LOG.info("created new TC connection " + connection);
                info = new ConnectionInfo();
                info.key = key;
                connections.put(connection, info);

                Connection.addRequestListener(requestListener);
            }

            // Setting info.session marks the connection busy; the suspend and discard listeners
            // clear it again.
            session.setConnection(connection);
            info.session = session;
        }

        requestListener.put(session);

        session.addRequestListeners(new SessionRequestListener());

        try {
            final Teamcenter teamcenter = Settings.admin().getTeamcenter();

            if (teamcenter == null)
                LOG.error("Teamcenter not configured in XCISettings");

            // The use count rises before login, so failed attempts also count toward discardUsed.
            info.uses += 1L;

            // Login is skipped only for a connection still marked logged in while login on reuse
            // is disabled. That happens when the suspend listener left it logged in because logout
            // is disabled.
            if (!info.loggedIn || doLogin) {
                try {
                    session.login(userId, password, group, role, locale);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("first session.login success");
                    }
                } catch (final TcLoginRuntimException x) {
                    // One retry only: a second TcLoginRuntimException is caught below; null is returned. If
                    // Teamcenter is not configured, teamcenter is null and this line throws a
                    // NullPointerException.
                    final long waitTime =
                            Math.max(0, teamcenter.getServer().getWaitForWarmServer().longValue());

                    LOG.warn("first login failed: " + x.getMessage());

                    try {
                        // An interrupt during the wait is swallowed, and the retry goes ahead at
                        // once.
                        Thread.sleep(waitTime);
                    } catch (InterruptedException x2) {
                    }

                    LOG.warn("retrying login");

                    session.login(userId, password, group, role, locale);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("second session.login success");
                    }
                }

                // Set only after a login call returns normally, so a failed attempt leaves the
                // flag as it was.
                info.loggedIn = true;
            }

            session.setupConnectionInfo();
            session.checkAndSetSessionGroupMember(userId, group, role);
            session.setBypass(teamcenter.getServer().isUseBypass());
            session.startOperation();

            // Refresh the server preferences for this session
            try {
                TcUPreferencesUtil.refreshPreferences(session);
            } catch (final ServiceException x) {
                LOG.error("Failed to refresh preferences: " + x.getMessage());
            }

            // Discard mode with no idle timeout. Otherwise, the session suspends its connection
            // into the pool, and the periodic idle check is started if it is not already running.
            if (discardIdleTimeout <= 0L) {
                session.logout.add(sessionDiscard);
            } else {
                session.setLogoutStrategy(Session.LogoutStrategy.SUSPEND);
                session.logout.add(sessionSuspend);

                scheduleLogoutIdle(Long.valueOf(discardIdleTimeout));
            }

            session.loadPolicy(teamcenter);
            session.startFcc();

            // Counter only feeds session names "1", "2", … in creation order; it is not decreased.
            counter++;
            session.setName(counter.toString());
            synchronized (inUseCounterSync) {
                inUseCounter++;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("inUseCounter [" + inUseCounter + "] new session: " + session.getName());
                }
                // maxinUse is a high-water mark; nothing here resets it.
                if (inUseCounter > maxinUse) {
                    maxinUse = inUseCounter;
                }
            }
            session.setStartDate(new Date());
            // Registered only on success, so each counted session decreases the counter once at
            // logout.
            session.logout.add(sessionCounterDecrease);

            return session;
        } catch (final TcException x) {
            // Failure path: the message goes to messages when given. The claimed connection is
            // released by discarding it or suspending it back into the pool, depending on the
            // failed-login setting. Null is returned.
            final String errMsg = "Login failed: " + x.getMessage();
            LOG.error(errMsg, x);
            if (messages != null)
                messages.add(errMsg);
            try {
                if (doDiscardOnFailedLogin)
                    sessionDiscard.invoke(session);
                else
                    sessionSuspend.invoke(session);
            } catch (final Event.ListenerInvocationException x2) {
                LOG.debug("ignoring error on suspend/discard", x2);
            }
            return null;
        }
    }

    /**
     * Failures are logged and ignored. loggedIn stays true in that case, so a later reuse with
     * login disabled would skip login on it.
     */
    private void logoutConnection(final Connection connection, final ConnectionInfo info) {
        LOG.info("logging out TC connection (" + connection + " / " + info + ")");
        try {
            SessionService.getService(connection).logout();
            info.loggedIn = false;
        } catch (final IOException x) {
            LOG.warn("ignoring TC logout exception", x);
        } catch (final RuntimeException x) {
            LOG.warn("ignoring TC logout exception", x);
        }
    }

    /**
     * Callers already hold the connections lock; Java monitors are reentrant, so locking again is
     * harmless. When the last connection goes, the global request listener is unregistered.
     */
    private void discardConnection(final Connection connection, final ConnectionInfo info) {
        synchronized (connections) {
            logoutConnection(connection, info);
            LOG.info("discarding TC connection (" + connection + " / " + info + ")");
            connections.remove(connection);
            if (connections.isEmpty())
                Connection.removeRequestListener(requestListener);
        }
    }

    private void scheduleLogoutIdle(final Long timeout) {
        // double-checked so the idle check is scheduled only once
        if (!schedulerRunning)
            synchronized (scheduler) {
                if (!schedulerRunning) {
                    // The check period is a quarter of the timeout, kept between 20 s and 1 h. For
                    // example, 600000 ms gives 150000 ms, 40000 ms gives 10000 ms raised to 20000
                    // ms, and 20 h gives 1 h. The first run comes one period after scheduling.
                    final long period =
                            Math.min(3600000L, Math.max(20000L, timeout.longValue() / 4L));
                    scheduler.scheduleWithFixedDelay(logoutIdle, period, period, TimeUnit.MILLISECONDS);
                    schedulerRunning = true;
                }
            }
    }

    private final Runnable logoutIdle = new Runnable() {
        @Override
        public void run() {
            logoutIdleSessions(discardIdleTimeout);
        }
    };

    /**
     * Discards idle connections whose last release is older than idleTimeout milliseconds.
     * Connections with an active session are never touched.
     */
    public void logoutIdleSessions(final long idleTimeout) {
        if (LOG.isTraceEnabled())
            LOG.trace("checking on idle TC connections (" + idleTimeout + ")");

        synchronized (connections) {
            // With idleTimeout of -1, the cutoff lies 1 ms in the future, so every idle connection
            // qualifies; the stopper relies on this.
            final Date idleTime = new Date(System.currentTimeMillis() - idleTimeout);
            if (LOG.isDebugEnabled())
                LOG.debug("checking on idle TC connections (" + idleTime + ")");

            // A snapshot array is used because discardConnection removes entries while the loop
            // runs; iterating the live entry set would fail.
            Map.Entry<Connection, ConnectionInfo>[] entries = connections
                    .entrySet().toArray(new Map.Entry[0]);

            for (final Map.Entry<Connection, ConnectionInfo> entry : entries) {
                if (LOG.isTraceEnabled())
                    LOG.trace("checking TC connection (" + entry.getKey() + " / " + entry.getValue() + ")");
                if (entry.getValue().session == null && idleTime.after(entry.getValue().lastMod))
                    discardConnection(entry.getKey(), entry.getValue());
            }
        }
    }

    public Runnable getStopper() {
        return stopper;
    }

    private final Runnable stopper = new Runnable() {
        @Override
        public void run() {
            logoutIdleSessions(-1L);
            // Shut down only if scheduled; a later scheduleLogoutIdle call after shutdown would be
            // rejected by the executor.
            synchronized (scheduler) {
                if (schedulerRunning)
                    scheduler.shutdown();
            }
        }
    };

    /**
     * Runs at logout in suspend mode: the connection returns to the pool, unless it has reached
     * discardUsed. For example, with discardUsed 5, the fifth use is discarded instead of
     * suspended.
     */
    final Event.Listener<Session> sessionSuspend = new Event.Listener<Session>() {
        @Override
        public void invoke(final Session session) throws Event.ListenerInvocationException {
            session.stopOperation();

            synchronized (connections) {
                final Connection connection = session.getConnection();
                final ConnectionInfo info = connections.get(connection);
                requestListener.remove(session);
                if (discardUsed > 0L && info.uses >= discardUsed)
                    discardConnection(connection, info);
                else {
                    if (LOG.isDebugEnabled())
                        LOG.debug("suspending TC connection (" + connection + " / " + info + ")");
                    // With logout disabled, the connection stays logged in, and the next reuse can
                    // skip login.
                    if (doLogout)
                        logoutConnection(connection, info);
                }
                info.session = null;
                // lastMod restarts the idle clock that logoutIdleSessions compares against.
                info.lastMod = new Date();
            }

            // The session loses its connection, so it cannot be used after logout.
            session.setConnection(null);
        }
    };

    /**
     * Runs at logout in discard mode, and after a failed login when that setting is on. It drops
     * the connection whatever its use count.
     */
    final Event.Listener<Session> sessionDiscard = new Event.Listener<Session>() {
        @Override
        public void invoke(final Session session) throws Event.ListenerInvocationException {
            session.stopOperation();

            synchronized (connections) {
                final Connection connection = session.getConnection();
                final ConnectionInfo info = connections.get(connection);
                requestListener.remove(session);
                discardConnection(connection, info);
                session.setConnection(null);
            }
        }
    };

    /**
     * Per-connection pool state: uses counts logins across all sessions that held the connection,
     * key is the credential key from getNewSession, session is the current holder or null when
     * idle, and lastMod is the creation or last release time.
     */
    private static class ConnectionInfo {

        long uses = 0L;
        String key;
        Session session;
        boolean loggedIn = false;
        Date lastMod = new Date();

        @Override
        public String toString() {
            return lastMod + " / " + session + " / " + loggedIn + " / " + uses;
        }
    }

    /**
     * Runs at logout of a successfully created session: it reports usage, clears the start date
     * and name, and lowers the in-use count.
     */
    final Event.Listener<Session> sessionCounterDecrease = new Event.Listener<Session>() {
        @Override
        public void invoke(final Session session) throws Event.ListenerInvocationException {
            long aUsage = -1;

            if (session != null) {
                aUsage = session.getUsage();
                session.setStartDate(null);
            }

            synchronized (inUseCounterSync) {
                int localInUse = inUseCounter.intValue();
                // The count never goes below zero; an extra invocation only logs.
                if (localInUse > 0) {
                    inUseCounter--;
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("inUseCounter [" + inUseCounter + "] logout session after [" + aUsage
                                + "] millis: " + session.getName());
                    }
                } else {
                    LOG.debug("cannot decrease counter");
                }
            }

            session.setName(null);
        }

    };

    /**
     * Read under the same lock as the updates, so callers see the current value.
     */
    public int getSessionInUseCount() {
        synchronized (inUseCounterSync) {
            return inUseCounter.intValue();
        }
    }

    /**
     * Highest number of sessions in use at once since the manager was created.
     */
    public int getMaxInUseCount() {
        synchronized (inUseCounterSync) {
            return maxinUse;
        }
    }

}
