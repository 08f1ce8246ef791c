// Stand-in for the Teamcenter client library type WorkflowService, not the real library.
package com.teamcenter.services.loose.workflow;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.workflow._2007_06.Workflow.ReleaseStatusInput;
import com.teamcenter.services.loose.workflow._2007_06.Workflow.ReleaseStatusOption;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.workflow.WorkflowService, not the real
 * library: adds, replaces and removes release statuses of objects of the in-memory Teamcenter
 * (an object holds each status name once).
 */
public class WorkflowService {
	private final Connection connection;

	private WorkflowService(Connection connection) {
		this.connection = connection;
	}

	public static WorkflowService getService(Connection connection) {
		return new WorkflowService(connection);
	}

	public ServiceData setReleaseStatus(ReleaseStatusInput[] inputs) throws ServiceException {
		return connection.callChecked("Workflow-2007-06-Workflow", "setReleaseStatus", true, () -> {
			ServiceData sd = new ServiceData();
			for (ReleaseStatusInput in : inputs) {
				for (ModelObject mo : in.objects) {
					@SuppressWarnings("unchecked")
					List<ModelObject> statuses = mo.getStored("release_status_list") instanceof List
							? new ArrayList<>((List<ModelObject>) mo.getStored("release_status_list"))
							: new ArrayList<>();
					for (ReleaseStatusOption op : in.operations) {
						if (!"Append".equals(op.operation)) {
							statuses.removeIf(s -> op.existingreleaseStatusTypeName != null && op.existingreleaseStatusTypeName.equals(s.getValue("name")));
						}
						if (!"Delete".equals(op.operation) && op.newReleaseStatusTypeName != null
								&& statuses.stream().noneMatch(st -> op.newReleaseStatusTypeName.equals(st.getValue("name")))) {
							ModelObject status = TcServer.get().create("ReleaseStatus");
							status.setValue("name", op.newReleaseStatusTypeName);
							status.setValue("object_name", op.newReleaseStatusTypeName);
							status.setValue("date_released", new GregorianCalendar());
							statuses.add(status);
							sd.addCreated(status);
						}
					}
					mo.setValue("release_status_list", statuses);
					TcServer.get().touch(mo);
					sd.addUpdated(mo);
				}
			}
			return sd;
		});
	}
}
