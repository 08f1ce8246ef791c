// Stand-in for the Teamcenter client library type EffectivityService, not the real library.
package com.teamcenter.services.loose.structuremanagement;

import com.teamcenter.services.loose.structuremanagement._2014_12.Effectivity.CreateOccEffectivityInput;
import com.teamcenter.services.loose.structuremanagement._2015_10.Effectivity.RemoveOccEffectivitiesInput;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.structuremanagement.EffectivityService, not the real
 * library: date effectivities of occurrences of the in-memory Teamcenter (Effectivity objects listed on the occurrence; bl_occ_effectivity shows their ranges).
 */
public class EffectivityService {
	private final Connection connection;

	private EffectivityService(Connection connection) {
		this.connection = connection;
	}

	public static EffectivityService getService(Connection connection) {
		return new EffectivityService(connection);
	}

	public ServiceData createOccurrenceEffectivities(CreateOccEffectivityInput[] inputs) {
		return connection.call("StructureManagement-2014-12-Effectivity", "createOccurrenceEffectivities", () -> {
			ServiceData sd = new ServiceData();
			SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.US);
			for (CreateOccEffectivityInput in : inputs) {
				StringBuilder text = new StringBuilder();
				// The isShared and isProtected fields of each input are never read in this stub,
				// whereas the real client library passes them on to the server.
				Calendar[] range = in.effectivityInfoInput.dateRange;
				for (int i = 0; range != null && i < range.length; i += 2) {
					text.append(text.length() == 0 ? "" : ", ").append(f.format(range[i].getTime())).append(" to ")
							.append(i + 1 < range.length ? f.format(range[i + 1].getTime()) : "UP");
				}
				for (ModelObject line : in.bomLines) {
					ModelObject occ = (ModelObject) line.getValue("bl_real_occurrence");
					if (occ == null) {
						continue;
					}
					ModelObject eff = TcServer.get().create("Effectivity");
					eff.setValue("range_text", text.toString());
					eff.setValue("open_ended", in.effectivityInfoInput.openEndedStatus == 1);
					List<ModelObject> effs = effectivities(occ);
					effs.add(eff);
					occ.setValue("effectivities", effs);
					occ.setValue("bl_occ_effectivity", String.join(", ", effs.stream().map(e -> String.valueOf(e.getStored("range_text"))).toList()));
					sd.addCreated(eff);
					sd.addUpdated(occ);
				}
			}
			return sd;
		});
	}

	public ServiceData removeOccurrenceEffectivities(RemoveOccEffectivitiesInput[] inputs) {
		return connection.call("StructureManagement-2015-10-Effectivity", "removeOccurrenceEffectivities", () -> {
			ServiceData sd = new ServiceData();
			for (RemoveOccEffectivitiesInput in : inputs) {
				ModelObject occ = (ModelObject) in.bomLine.getValue("bl_real_occurrence");
				if (occ == null) {
					continue;
				}
				List<ModelObject> effs = effectivities(occ);
				for (ModelObject e : in.effectivityComponents) {
					if (effs.remove(e)) {
						TcServer.get().delete(e);
						sd.addDeleted(e.getUid());
					}
				}
				occ.setValue("effectivities", effs);
				occ.setValue("bl_occ_effectivity", String.join(", ", effs.stream().map(e -> String.valueOf(e.getStored("range_text"))).toList()));
				sd.addUpdated(occ);
			}
			return sd;
		});
	}

	@SuppressWarnings("unchecked")
	private static List<ModelObject> effectivities(ModelObject occ) {
		Object e = occ.getStored("effectivities");
		return e instanceof List ? new ArrayList<>((List<ModelObject>) e) : new ArrayList<>();
	}
}
