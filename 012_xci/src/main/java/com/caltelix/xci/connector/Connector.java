/*
 * Creates server connectors of one of two kinds, chosen from which server settings are filled in,
 * and counts how many are currently open. The untyped get and getDefaults methods check the server
 * URL first and the space URL second, then call the typed overloads. The typed get methods build
 * the connector and, only if that succeeds, raise a shared in-use count and record its peak under
 * one lock. Closing a connector runs the subclass's doDisconnect and lowers the count, unless the
 * connector was marked as a service connector. For a service connector, close hands off to the
 * service session manager, and the count drops only when logoutServiceSession is called.
 */
package com.caltelix.xci.connector;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.configuration.EnoviaServerInfo;
import com.caltelix.xci.configuration.TDXServerInfo;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaDefaults;
import com.caltelix.xci.settings.Settings;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class Connector implements I3DXConnector {

	public static enum CONN_TYPE {
		ENOVIA_MQL,
		TDX_WS_REST,
	};

	private static final Logger LOG = LogManager.getLogger(Connector.class);
	protected boolean bServiceConnector = false;

	/**
	 * The flag is never reset in this class, so every later close on this instance goes to the
	 * service session manager instead of logging out.
	 */
	public void setServiceConnector() {
		bServiceConnector = true;
	}

	/**
	 * The name is the running creation count, so the third connector built is named "3"; toString
	 * returns it.
	 */
	protected Connector() {
		counter++;
		this.startDate = new Date();
		this.connName = counter.toString();
	}

	/**
	 * The MQL server wins when both are configured, and a null or empty URL counts as not
	 * configured.
	 */
	public static Connector get() throws EnoviaException {
		final EnoviaServerInfo server = Settings.get().getEnovia().getServer();
		final TDXServerInfo tdxServer = Settings.get().getEnovia().getTDXServer();
		if (null != server && !StringUtil.isNullOrEmpty(server.getUrl())) {
			return get(CONN_TYPE.ENOVIA_MQL);
		}
		else if (null != tdxServer && !StringUtil.isNullOrEmpty(tdxServer.getSpaceUrl())) {
			return get(CONN_TYPE.TDX_WS_REST);
		}
		throw new EnoviaException("No server connection configured");
	}

	public static Connector get(final CONN_TYPE type) throws EnoviaException{
		boolean bLoginOK = false;
		Connector connector = null;
		try {
			// The finally block counts the connector only when creation returned normally; if
			// getInternal or the constructor throws, bLoginOK stays false and the exception
			// propagates with no count change.
			if (type.equals(CONN_TYPE.ENOVIA_MQL)) {
				connector = EnoviaConnector.getInternal();
				bLoginOK = true;
			}
			else if (type.equals(CONN_TYPE.TDX_WS_REST)) {
				connector = new TDXWsConnector(Settings.get().getEnovia());
				bLoginOK = true;
			}
		}
		finally {
			if (bLoginOK && connector != null) {
				synchronized (inUseCounterSync) {
					inUseCounter++;
					LOG.debug("inUseCounter [" + inUseCounter + "] new connector: " + connector.toString());
					// Keeps the highest concurrent count seen, e.g. counts 1, 2, 3, 2 leave
					// maxinUse at 3.
					if (inUseCounter > maxinUse) {
						maxinUse = inUseCounter;
					}
				}
			}
		}
		return connector;
	}

	/**
	 * Same server priority as get(), passing the given credentials on to the typed overload.
	 */
	public static Connector get(final String sUser, final String sPassword, final String sRole, final String sOrg) throws EnoviaException {
		final EnoviaServerInfo server = Settings.get().getEnovia().getServer();
		final TDXServerInfo tdxServer = Settings.get().getEnovia().getTDXServer();
		if (null != server && !StringUtil.isNullOrEmpty(server.getUrl())) {
			return get(CONN_TYPE.ENOVIA_MQL, sUser, sPassword, sRole, sOrg);
		}
		else if (null != tdxServer && !StringUtil.isNullOrEmpty(tdxServer.getSpaceUrl())) {
			return get(CONN_TYPE.TDX_WS_REST, sUser, sPassword, sRole, sOrg);
		}
		throw new EnoviaException("No server connection configured");
	}

	/**
	 * Counts the same way as the overload without credentials.
	 */
	public static Connector get(final CONN_TYPE type, final String sUser, final String sPassword, final String sRole, final String sOrg) throws EnoviaException{
		boolean bLoginOK = false;
		Connector connector = null;
		try {
			if (type.equals(CONN_TYPE.ENOVIA_MQL)) {
				connector = EnoviaConnector.getInternal(sUser, sPassword, sRole, sOrg);
				bLoginOK = true;
			}
			else if (type.equals(CONN_TYPE.TDX_WS_REST)) {
				connector = new TDXWsConnector(Settings.get().getEnovia(), sUser, sPassword, sRole, sOrg);
				bLoginOK = true;
			}
		}
		finally {
			if (bLoginOK && connector != null) {
				synchronized (inUseCounterSync) {
					inUseCounter++;
					LOG.debug("inUseCounter [" + inUseCounter + "] new connector: " + connector.toString());
					if (inUseCounter > maxinUse) {
						maxinUse = inUseCounter;
					}
				}
			}
		}
		return connector;
	}

	public static IEnoviaDefaults getDefaults() throws EnoviaException {
		final EnoviaServerInfo server = Settings.get().getEnovia().getServer();
		final TDXServerInfo tdxServer = Settings.get().getEnovia().getTDXServer();
		if (null != server && !StringUtil.isNullOrEmpty(server.getUrl())) {
			return getDefaults(CONN_TYPE.ENOVIA_MQL);
		}
		else if (null != tdxServer && !StringUtil.isNullOrEmpty(tdxServer.getSpaceUrl())) {
			return getDefaults(CONN_TYPE.TDX_WS_REST);
		}
		throw new EnoviaException("No server connection configured");
	}

	/**
	 * Does no counting, and returns null for a type it does not handle.
	 */
	public static IEnoviaDefaults getDefaults(final CONN_TYPE type) {
		IEnoviaDefaults defaults = null;
		if (type.equals(CONN_TYPE.ENOVIA_MQL)) {
			defaults = EnoviaConnector.getBusinessDefaults();
		}
		else if (type.equals(CONN_TYPE.TDX_WS_REST)) {
			defaults = TDXWsConnector.getBusinessDefaults();
		}
		return defaults;
	}

	protected final Date startDate;
	protected final String connName;

	/**
	 * Every read and write of inUseCounter and maxinUse happens while holding this object.
	 */
	private static Object inUseCounterSync = new Object();
	private static Integer inUseCounter = 0;
	private static Integer counter = 0;
	private static int maxinUse = 0;

	public static int getSessionInUseCount() {
		synchronized (inUseCounterSync)  {
			return inUseCounter;
		}
	}

	public static int getMaxInUseCount() {
		synchronized (inUseCounterSync)  {
			return maxinUse;
		}
	}

	/**
	 * Milliseconds since construction, used only in the logout log message.
	 */
	private long getUsage() {
		return new Date().getTime() - startDate.getTime();
	}

	protected abstract void doDisconnect() throws Exception;

	/**
	 * doDisconnect runs before the decrement, so if it throws the count is left unchanged. The
	 * zero check stops the count from going negative when logouts outnumber counted creations.
	 */
	private void logout() throws Exception {
		doDisconnect();
		synchronized (inUseCounterSync) {
			if (inUseCounter > 0) {
				inUseCounter--;
				LOG.debug("inUseCounter [" + inUseCounter + "] close connector after [" + getUsage() + "] millis: " + this.toString());
			} else {
				LOG.debug("cannot decrease counter");
			}
		}
	}
	
	/**
	 * Uses the same logout path as a normal close, but failures are logged here and not thrown.
	 */
	public void logoutServiceSession() {
		try {
			LOG.debug("disconnect service connector");
			logout();
		} catch (Exception e) {
			LOG.error("Failed to logout: " + e.getMessage());
		}
	}

	@Override
	public void close() throws Exception {
		LOG.debug("close connector");
		// catch request to close the service connection and count no disconnect until service is explicitly disconnected
		if (!bServiceConnector) {
			LOG.debug("disconnect connector");
			logout();
		}
		else {
			// register close for service connector
			LOG.debug("redirecting auto close request for service connector to EnoviaServiceSessionManager");
			EnoviaServiceSessionManager.getInstance().releaseServiceSession();
		}
	}

	@Override
	public String toString() {
		return this.connName;
	}
}
