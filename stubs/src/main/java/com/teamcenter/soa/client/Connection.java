// Stand-in for the Teamcenter client library type Connection, not the real library.
package com.teamcenter.soa.client;

import com.teamcenter.schemas.soa._2006_03.exceptions.Error;
import com.teamcenter.schemas.soa._2006_03.exceptions.InternalServerException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidUserException;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.soa.client.model.ClientMetaModel;
import com.teamcenter.soa.client.model.ModelManager;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.CanceledOperationException;
import com.teamcenter.soa.internal.client.LogCorrelation;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.Connection, not the
 * real library: a connection to the in-memory Teamcenter (standin.teamcenter.TcServer), which runs
 * in this process whatever host is named. It keeps the login state of its server session; every
 * service call goes through {@link #call}, which tells the request listeners, logs in again with
 * the credential manager when no user is logged in, hands failures to the exception handler and
 * reports the changed objects and partial errors to the model manager's listeners.
 */
public class Connection {
	private static final List<RequestListener> REQUEST_LISTENERS = new CopyOnWriteArrayList<>();
	private static final AtomicLong REQUESTS = new AtomicLong();

	private final String hostPath;
	private final CredentialManager credentialManager;
	private final ModelManager modelManager = new ModelManager();
	private final ClientMetaModel clientMetaModel = new ClientMetaModel();
	private ExceptionHandler exceptionHandler;

	// server session state
	private ModelObject user;
	private ModelObject groupMember;
	private String locale;
	private final Map<String, String> sessionState = new LinkedHashMap<>();
	private Object policy;

	/**
	 * Binding and protocol are ignored here, and hostPath only names the connection in messages.
	 * The real Connection uses all three to reach a Teamcenter server, while every call in this
	 * stub runs on the in-memory TcServer of this process.
	 */
	public Connection(String hostPath, CredentialManager credentialManager, String binding, String protocol) {
		this.hostPath = hostPath;
		this.credentialManager = credentialManager;
	}

	public static void addRequestListener(RequestListener listener) {
		if (listener != null) {
			REQUEST_LISTENERS.add(listener);
		}
	}

	public static void removeRequestListener(RequestListener listener) {
		REQUEST_LISTENERS.remove(listener);
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public ClientMetaModel getClientMetaModel() {
		return clientMetaModel;
	}

	public CredentialManager getCredentialManager() {
		return credentialManager;
	}

	public String getHostPath() {
		return hostPath;
	}

	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	@Override
	public String toString() {
		return "Connection(" + hostPath + ")";
	}

	// ---------------------------------------------------------------- server session (stand-in)

	/** Logs a user in to the in-memory Teamcenter. */
	public void login(String userId, String password, String locale) throws InvalidCredentialsException {
		TcServer server = TcServer.get();
		if (!server.users().check(userId, password)) {
			user = null;
			throw new InvalidCredentialsException("The login attempt failed: either the user ID or the password is invalid.");
		}
		this.user = server.users().user();
		this.groupMember = server.users().member();
		this.locale = locale;
	}

	public void logout() {
		user = null;
		groupMember = null;
	}

	public ModelObject getUser() {
		return user;
	}

	public ModelObject getGroupMember() {
		return groupMember;
	}

	public void setGroupMember(ModelObject groupMember) {
		this.groupMember = groupMember;
	}

	public String getLocale() {
		return locale;
	}

	public Map<String, String> getSessionState() {
		return sessionState;
	}

	public void setPolicy(Object policy) {
		this.policy = policy;
	}

	/** A call to the server. */
	public interface Call<T> {
		T run() throws ServiceException;
	}

	/** Runs a service call that needs a logged-in user and throws no checked exception. */
	public <T> T call(String service, String operation, Call<T> body) {
		try {
			return callChecked(service, operation, true, body);
		} catch (ServiceException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Runs a service call that may fail as a whole with a ServiceException. */
	public <T> T callChecked(String service, String operation, boolean needsLogin, Call<T> body) throws ServiceException {
		RequestListener.Info info = new RequestListener.Info(LogCorrelation.getId() + "." + REQUESTS.incrementAndGet(), service, operation);
		for (RequestListener l : REQUEST_LISTENERS) {
			l.serviceRequest(info);
		}
		try {
			while (true) {
				try {
					if (needsLogin && user == null) {
						relogin();
					}
					T result = body.run();
					modelManager.fireResponse(result);
					return result;
				} catch (ServiceException e) {
					throw e;
				} catch (CanceledOperationException e) {
					if (exceptionHandler == null) {
						throw new IllegalStateException(e.getMessage(), e);
					}
					exceptionHandler.handleException(e);
				} catch (RuntimeException e) {
					Error error = new Error();
					error.message = e.getClass().getSimpleName() + ": " + e.getMessage();
					error.level = 3;
					InternalServerException ise = new InternalServerException(error.message, error);
					ise.initCause(e);
					if (exceptionHandler == null) {
						throw e;
					}
					exceptionHandler.handleException(ise);
				}
			}
		} finally {
			for (RequestListener l : REQUEST_LISTENERS) {
				l.serviceResponse(info);
			}
		}
	}

	/** Logs in again with what the credential manager gives. */
	private void relogin() throws CanceledOperationException {
		if (credentialManager == null) {
			throw new CanceledOperationException("no user logged in and no credential manager");
		}
		String[] credentials = credentialManager.getCredentials(new InvalidUserException("no user logged in on " + hostPath));
		try {
			login(credentials[0], credentials[1], locale);
		} catch (InvalidCredentialsException e) {
			credentials = credentialManager.getCredentials(e);
			try {
				login(credentials[0], credentials[1], locale);
			} catch (InvalidCredentialsException e2) {
				throw new CanceledOperationException(e2.getMessage());
			}
		}
	}
}
