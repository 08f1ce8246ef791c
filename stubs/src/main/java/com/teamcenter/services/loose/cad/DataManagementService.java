// Stand-in for the Teamcenter client library type DataManagementService, not the real library.
package com.teamcenter.services.loose.cad;

import com.teamcenter.services.loose.cad._2007_01.DataManagement.CreateOrUpdatePartsResponse;
import com.teamcenter.services.loose.cad._2007_12.DataManagement.CreateOrUpdatePartsPref;
import com.teamcenter.services.loose.cad._2007_12.DataManagement.DatasetInfo2;
import com.teamcenter.services.loose.cad._2007_12.DataManagement.NamedReferenceObjectInfo2;
import com.teamcenter.services.loose.cad._2007_12.DataManagement.PartInfo2;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad.DataManagementService, not the real
 * library: adds named references to datasets of the in-memory Teamcenter and relates the datasets to item revisions.
 */
public class DataManagementService {
	private final Connection connection;

	private DataManagementService(Connection connection) {
		this.connection = connection;
	}

	public static DataManagementService getService(Connection connection) {
		return new DataManagementService(connection);
	}

	/**
	 * In this stub the call only adds named references to the dataset already set in each
	 * ds.dataset and relates it to a revision already given. pref is not read, and no item,
	 * revision or dataset is created. The Teamcenter service creates or updates the parts from the
	 * input.
	 */
	@SuppressWarnings("unchecked")
	public CreateOrUpdatePartsResponse createOrUpdateParts(PartInfo2[] parts, CreateOrUpdatePartsPref pref) {
		return connection.call("Cad-2007-12-DataManagement", "createOrUpdateParts", () -> {
			CreateOrUpdatePartsResponse r = new CreateOrUpdatePartsResponse();
			r.serviceData = new ServiceData();
			for (PartInfo2 part : parts) {
				ModelObject rev = part.itemRevInput == null ? null : part.itemRevInput.itemRevision;
				for (DatasetInfo2 ds : part.datasetInput == null ? new DatasetInfo2[0] : part.datasetInput) {
					List<ModelObject> refs = ds.dataset.getStored("ref_list") instanceof List
							? new ArrayList<>((List<ModelObject>) ds.dataset.getStored("ref_list")) : new ArrayList<>();
					List<String> names = ds.dataset.getStored("ref_names") instanceof List
							? new ArrayList<>((List<String>) ds.dataset.getStored("ref_names")) : new ArrayList<>();
					for (NamedReferenceObjectInfo2 nr : ds.namedReferenceObjectInfos == null ? new NamedReferenceObjectInfo2[0]
							: ds.namedReferenceObjectInfos) {
						if (!refs.contains(nr.object)) {
							refs.add(nr.object);
							names.add(nr.namedReferenceName);
						}
					}
					ds.dataset.setValue("ref_list", refs);
					ds.dataset.setValue("ref_names", names);
					TcServer.get().touch(ds.dataset);
					r.serviceData.addUpdated(ds.dataset);
					if (rev != null && ds.itemRevRelationName != null && !ds.itemRevRelationName.isEmpty()) {
						r.serviceData.addCreated(TcServer.get().relate(rev, ds.dataset, ds.itemRevRelationName));
					}
				}
			}
			return r;
		});
	}
}
