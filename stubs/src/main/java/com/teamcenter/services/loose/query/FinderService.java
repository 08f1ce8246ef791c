// Stand-in for the Teamcenter client library type FinderService, not the real library.
package com.teamcenter.services.loose.query;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.query._2007_06.Finder.FindWSOutput;
import com.teamcenter.services.loose.query._2007_06.Finder.FindWorkspaceObjectsResponse;
import com.teamcenter.services.loose.query._2007_06.Finder.WSOFindCriteria;
import com.teamcenter.services.loose.query._2007_06.Finder.WSOFindSet;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.LinkedHashSet;
import java.util.Set;

import standin.teamcenter.TcQueries;
import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.services.loose.query.FinderService,
 * not the real library: finds workspace objects of the in-memory Teamcenter by type, name and
 * owner (names and types may hold the wildcard *; each find set answers the objects meeting any
 * of its criteria).
 */
public class FinderService {
	private final Connection connection;

	private FinderService(Connection connection) {
		this.connection = connection;
	}

	public static FinderService getService(Connection connection) {
		return new FinderService(connection);
	}

	public FindWorkspaceObjectsResponse findWorkspaceObjects(WSOFindSet[] findSets) throws ServiceException {
		return connection.callChecked("Query-2007-06-Finder", "findWorkspaceObjects", true, () -> {
			FindWorkspaceObjectsResponse r = new FindWorkspaceObjectsResponse();
			r.outputList = new FindWSOutput[findSets.length];
			for (int i = 0; i < findSets.length; i++) {
				Set<ModelObject> found = new LinkedHashSet<>();
				for (WSOFindCriteria c : findSets[i].criterias) {
					for (ModelObject mo : TcServer.get().all("WorkspaceObject")) {
						if (like(mo.getTypeObject().getName(), c.objectType) && like(String.valueOf(mo.getValue("object_name")), c.objectName)
								&& (c.owner == null || mo.getValue("owning_user") == c.owner)) {
							found.add(mo);
						}
					}
				}
				r.outputList[i] = new FindWSOutput();
				r.outputList[i].foundObjects = found.toArray(new ModelObject[0]);
			}
			r.serviceData = new ServiceData();
			return r;
		});
	}

	private static boolean like(String actual, String wanted) {
		return wanted == null || wanted.isEmpty() || TcQueries.like(actual, wanted);
	}
}
