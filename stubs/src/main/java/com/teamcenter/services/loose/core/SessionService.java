// Stand-in for the Teamcenter client library type SessionService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.schemas.soa._2006_03.exceptions.InvalidCredentialsException;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core._2006_03.Session.GetGroupMembershipResponse;
import com.teamcenter.services.loose.core._2006_03.Session.LoginResponse;
import com.teamcenter.services.loose.core._2007_01.Session.GetTCSessionInfoResponse;
import com.teamcenter.services.loose.core._2007_12.Session.StateNameValue;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.common.ObjectPropertyPolicy;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.services.loose.core.SessionService,
 * not the real library: login, logout and session settings on the in-memory Teamcenter. A login
 * is refused unless user and password are the configured ones (see standin.teamcenter.TcUsers).
 */
public class SessionService {
	private final Connection connection;

	private SessionService(Connection connection) {
		this.connection = connection;
	}

	public static SessionService getService(Connection connection) {
		return new SessionService(connection);
	}

	/**
	 * Group, role and description are ignored in this stub; the real service starts the session
	 * with the given group and role.
	 */
	public LoginResponse login(String user, String password, String group, String role, String locale, String description)
			throws InvalidCredentialsException {
		try {
			return connection.callChecked("Core-2006-03-Session", "login", false, () -> {
				connection.login(user, password, locale);
				LoginResponse r = new LoginResponse();
				r.serviceData = new ServiceData();
				return r;
			});
		} catch (InvalidCredentialsException e) {
			throw e;
		} catch (ServiceException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** Ends the server session of the connection. */
	public ServiceData logout() throws IOException {
		return connection.call("Core-2006-03-Session", "logout", () -> {
			connection.logout();
			return new ServiceData();
		});
	}

	public boolean refreshPOMCachePerRequest(boolean refresh) {
		return connection.call("Core-2007-12-Session", "refreshPOMCachePerRequest", () -> {
			connection.getSessionState().put("refreshPOMCachePerRequest", String.valueOf(refresh));
			return refresh;
		});
	}

	public GetTCSessionInfoResponse getTCSessionInfo() throws ServiceException {
		return connection.callChecked("Core-2007-01-Session", "getTCSessionInfo", true, () -> {
			TcServer server = TcServer.get();
			GetTCSessionInfoResponse r = new GetTCSessionInfoResponse();
			ModelObject member = connection.getGroupMember();
			r.user = connection.getUser();
			r.group = member == null ? server.users().group() : (ModelObject) member.getValue("the_group");
			r.role = member == null ? server.users().role() : (ModelObject) member.getValue("the_role");
			// A fixed text in this stub; the real service answers the version of the server it
			// runs on.
			r.serverVersion = "Teamcenter stand-in";
			Map<String, String> extra = new LinkedHashMap<>();
			extra.put("hostName", connection.getHostPath());
			extra.put("TCServerLocale", connection.getLocale() == null ? "en_US" : connection.getLocale());
			extra.put("TcServerEncoding", "UTF-8");
			r.extraInfo = extra;
			r.serviceData = new ServiceData();
			return r;
		});
	}

	public GetGroupMembershipResponse getGroupMembership() throws ServiceException {
		return connection.callChecked("Core-2006-03-Session", "getGroupMembership", true, () -> {
			GetGroupMembershipResponse r = new GetGroupMembershipResponse();
			r.groupMembers = TcServer.get().all("GroupMember").stream()
					.filter(m -> m.getValue("the_user") == connection.getUser()).toArray(ModelObject[]::new);
			r.serviceData = new ServiceData();
			return r;
		});
	}

	public ServiceData setSessionGroupMember(ModelObject groupMember) {
		return connection.call("Core-2006-03-Session", "setSessionGroupMember", () -> {
			ServiceData sd = new ServiceData();
			if (groupMember != null && groupMember.getValue("the_user") == connection.getUser()) {
				connection.setGroupMember(groupMember);
				sd.addUpdated(groupMember);
			}
			return sd;
		});
	}

	public String startOperation() {
		return connection.call("Core-2011-06-Session", "startOperation", () -> {
			String id = UUID.randomUUID().toString();
			connection.getSessionState().put("operation", id);
			return id;
		});
	}

	public ServiceData stopOperation(String operationId) {
		return connection.call("Core-2011-06-Session", "stopOperation", () -> {
			connection.getSessionState().remove("operation", operationId);
			return new ServiceData();
		});
	}

	public ServiceData setUserSessionState(StateNameValue[] values) {
		return connection.call("Core-2007-12-Session", "setUserSessionState", () -> {
			for (StateNameValue v : values) {
				connection.getSessionState().put(v.name, v.value);
			}
			return new ServiceData();
		});
	}

	/** Sets the object property policy of the session; answers its id. */
	public String setObjectPropertyPolicy(ObjectPropertyPolicy policy) {
		return connection.call("Core-2007-01-Session", "setObjectPropertyPolicy", () -> {
			connection.setPolicy(policy);
			// The id is made up on the client in this stub; the real service gets it from the
			// server.
			return "policy-" + Integer.toHexString(System.identityHashCode(policy));
		});
	}

	/** Sets a named object property policy; every name counts as a policy the server holds. */
	public boolean setObjectPropertyPolicy(String policyName) throws ServiceException {
		return connection.callChecked("Core-2006-03-Session", "setObjectPropertyPolicy", true, () -> {
			connection.setPolicy(policyName);
			return true;
		});
	}
}
