// Stand-in for the Teamcenter client library type DispatcherManagementService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core._2008_06.DispatcherManagement.CreateDispatcherRequestArgs;
import com.teamcenter.services.loose.core._2008_06.DispatcherManagement.CreateDispatcherRequestResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.Arrays;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.DispatcherManagementService, not the real
 * library: records dispatcher requests (DispatcherRequest objects) in the in-memory Teamcenter.
 */
public class DispatcherManagementService {
	private final Connection connection;

	private DispatcherManagementService(Connection connection) {
		this.connection = connection;
	}

	public static DispatcherManagementService getService(Connection connection) {
		return new DispatcherManagementService(connection);
	}

	public CreateDispatcherRequestResponse createDispatcherRequest(CreateDispatcherRequestArgs[] args) throws ServiceException {
		return connection.callChecked("Core-2008-06-DispatcherManagement", "createDispatcherRequest", true, () -> {
			CreateDispatcherRequestResponse r = new CreateDispatcherRequestResponse();
			r.svcData = new ServiceData();
			for (CreateDispatcherRequestArgs a : args) {
				ModelObject req = TcServer.get().create("DispatcherRequest");
				req.setValue("providerName", a.providerName);
				req.setValue("serviceName", a.serviceName);
				req.setValue("type", a.type);
				req.setValue("priority", a.priority);
				req.setValue("primaryObjects", new ArrayList<>(Arrays.asList(a.primaryObjects)));
				req.setValue("secondaryObjects", new ArrayList<>(Arrays.asList(a.secondaryObjects)));
				// Unlike a real Teamcenter Dispatcher, where the scheduler later moves each
				// request on to further states, this stub sets currentState only here, so the
				// request stays INITIAL unless other code changes it.
				req.setValue("currentState", "INITIAL");
				r.svcData.addCreated(req);
			}
			return r;
		});
	}
}
