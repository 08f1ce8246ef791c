// Stand-in for the Teamcenter client library type StructureManagementService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.services.loose.core._2008_06.StructureManagement.CreateInStructureAssociationResponse;
import com.teamcenter.services.loose.core._2008_06.StructureManagement.GetSecondariesOfInStructureAssociationInfo;
import com.teamcenter.services.loose.core._2008_06.StructureManagement.GetSecondariesOfInStructureAssociationResponse;
import com.teamcenter.services.loose.core._2008_06.StructureManagement.InStructureAssociationInfo;
import com.teamcenter.services.loose.core._2008_06.StructureManagement.RemoveInStructureAssociationsInfo;
import com.teamcenter.services.loose.core._2008_06.StructureManagement.RemoveInStructureAssociationsResponse;
import com.teamcenter.services.loose.core._2008_06.StructureManagement.SecondariesOfInStructureAssociation;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.StructureManagementService, not the real
 * library: in-structure associations (e.g. ConnectedTo) between BOM lines of the in-memory Teamcenter; they are kept on the occurrence (or revision) of the primary line as the occurrences of the secondary lines and answered as the lines of the same window showing them.
 */
public class StructureManagementService {
	private final Connection connection;

	private StructureManagementService(Connection connection) {
		this.connection = connection;
	}

	public static StructureManagementService getService(Connection connection) {
		return new StructureManagementService(connection);
	}

	/** The object a BOM line stands for: its occurrence, or the revision of a top line. */
	private static ModelObject target(ModelObject line) {
		Object occ = line.getValue("bl_real_occurrence");
		return occ != null ? (ModelObject) occ : (ModelObject) line.getValue("bl_revision");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<ModelObject>> associations(ModelObject line) {
		Object a = target(line).getStored("in_structure_associations");
		return a instanceof Map ? (Map<String, List<ModelObject>>) a : new LinkedHashMap<>();
	}

	/**
	 * The contextBOMLine of each input is ignored in this stub; the real service makes the
	 * association in the context of that line.
	 */
	public CreateInStructureAssociationResponse createInStructureAssociations(InStructureAssociationInfo[] infos) {
		return connection.call("Core-2008-06-StructureManagement", "createInStructureAssociations", () -> {
			CreateInStructureAssociationResponse r = new CreateInStructureAssociationResponse();
			r.serviceData = new ServiceData();
			for (InStructureAssociationInfo info : infos) {
				Map<String, List<ModelObject>> all = associations(info.primaryBOMLine);
				List<ModelObject> list = all.computeIfAbsent(info.associationType, k -> new ArrayList<>());
				for (ModelObject s : info.secondaries) {
					if (!list.contains(target(s))) {
						list.add(target(s));
					}
				}
				target(info.primaryBOMLine).setValue("in_structure_associations", all);
				r.serviceData.addUpdated(info.primaryBOMLine);
			}
			return r;
		});
	}

	/**
	 * As in creation, contextBOMLine is ignored here, unlike the real service.
	 */
	public GetSecondariesOfInStructureAssociationResponse getSecondariesOfInStructureAssociation(GetSecondariesOfInStructureAssociationInfo[] infos) {
		return connection.call("Core-2008-06-StructureManagement", "getSecondariesOfInStructureAssociation", () -> {
			GetSecondariesOfInStructureAssociationResponse r = new GetSecondariesOfInStructureAssociationResponse();
			r.serviceData = new ServiceData();
			r.secondariesInfo = new SecondariesOfInStructureAssociation[infos.length];
			for (int i = 0; i < infos.length; i++) {
				List<ModelObject> targets = associations(infos[i].primaryBOMLine).getOrDefault(infos[i].associationType, List.of());
				ModelObject window = (ModelObject) infos[i].primaryBOMLine.getValue("bl_window");
				List<ModelObject> lines = new ArrayList<>();
				for (ModelObject line : TcServer.get().all("BOMLine")) {
					if (line.getValue("bl_window") == window && targets.contains(target(line))) {
						lines.add(line);
					}
				}
				r.secondariesInfo[i] = new SecondariesOfInStructureAssociation();
				r.secondariesInfo[i].associationType = infos[i].associationType;
				r.secondariesInfo[i].primaryBOMLine = infos[i].primaryBOMLine;
				r.secondariesInfo[i].secondaries = lines.toArray(new ModelObject[0]);
			}
			return r;
		});
	}

	public RemoveInStructureAssociationsResponse removeInStructureAssociations(RemoveInStructureAssociationsInfo[] infos) {
		return connection.call("Core-2008-06-StructureManagement", "removeInStructureAssociations", () -> {
			RemoveInStructureAssociationsResponse r = new RemoveInStructureAssociationsResponse();
			r.serviceData = new ServiceData();
			for (RemoveInStructureAssociationsInfo info : infos) {
				Map<String, List<ModelObject>> all = associations(info.primaryBOMLine);
				List<ModelObject> list = all.get(info.associationType);
				if (list != null) {
					for (ModelObject s : info.secondaries) {
						list.remove(target(s));
					}
				}
				target(info.primaryBOMLine).setValue("in_structure_associations", all);
				r.serviceData.addUpdated(info.primaryBOMLine);
			}
			return r;
		});
	}
}
