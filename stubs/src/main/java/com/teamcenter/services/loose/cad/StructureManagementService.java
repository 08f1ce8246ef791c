// Stand-in for the Teamcenter client library type StructureManagementService, not the real library.
package com.teamcenter.services.loose.cad;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.AttributesInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CloseBOMWindowsResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CreateBOMWindowsInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CreateBOMWindowsOutput;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CreateBOMWindowsResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.CreateOrUpdateRelativeStructureResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.DeleteRelativeStructureResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSAllLevelsInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSAllLevelsOutput;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSAllLevelsPref;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSAllLevelsResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSData;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSOneLevelInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSOneLevelOutput;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSOneLevelPref;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.ExpandPSOneLevelResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.GetRevisionRulesResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.GetVariantRulesResponse;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.OccNote;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.RelativeStructureChildInfo;
import com.teamcenter.services.loose.cad._2007_01.StructureManagement.RevisionRuleInfo;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.ClassicOptionInfo;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.CreateUpdateClassicOptionsInput;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.GetConfiguredItemRevisionInfo;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.GetConfiguredItemRevisionOutput;
import com.teamcenter.services.loose.cad._2007_06.StructureManagement.GetConfiguredItemRevisionResponse;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.CreateOrUpdateVariantCondInput;
import com.teamcenter.services.loose.cad._2007_09.StructureManagement.VariantCondInfo;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.ClassicOptionsResponse;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.CreateOrUpdateRelativeStructureInfo2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.CreateOrUpdateRelativeStructurePref2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.DeleteRelativeStructureInfo2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.DeleteRelativeStructurePref2;
import com.teamcenter.services.loose.cad._2007_12.StructureManagement.ItemRevisionOptionData;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.CreateVariantRulesInfo;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.CreateVariantRulesOutput;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.CreateVariantRulesResponse;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.OptionsInfo;
import com.teamcenter.services.loose.cad._2008_06.StructureManagement.SaveBOMWindowsResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.teamcenter.TcBom;
import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.cad.StructureManagementService, not the real library: BOM windows
 * and their lines over the structures of the in-memory Teamcenter (see standin.teamcenter.TcBom),
 * creation and removal of occurrences below item revisions, revision and variant rules and the
 * classic variant data (options of revisions, conditions of occurrences).
 */
public class StructureManagementService {
	private static final String SERVICE = "Cad-StructureManagement";
	private final Connection connection;

	private StructureManagementService(Connection connection) {
		this.connection = connection;
	}

	public static StructureManagementService getService(Connection connection) {
		return new StructureManagementService(connection);
	}

	private static TcServer server() {
		return TcServer.get();
	}

	// ---------------------------------------------------------------- BOM windows

	public CreateBOMWindowsResponse createBOMWindows(CreateBOMWindowsInfo[] infos) {
		return connection.call(SERVICE, "createBOMWindows", () -> {
			CreateBOMWindowsResponse r = new CreateBOMWindowsResponse();
			r.serviceData = new ServiceData();
			r.output = new CreateBOMWindowsOutput[infos.length];
			for (int i = 0; i < infos.length; i++) {
				CreateBOMWindowsInfo info = infos[i];
				ModelObject top = info.itemRev != null ? info.itemRev : info.item;
				ModelObject rule = info.revRuleConfigInfo == null ? null : info.revRuleConfigInfo.revRule;
				ModelObject[] window = TcBom.createWindow(server(), top, rule, info.objectForConfigure);
				if (window == null) {
					r.serviceData.addError(new ErrorStack(top, info.clientId, i, new ErrorValue(46014, 3, "No revision of " + top + " is configured.")));
					continue;
				}
				CreateBOMWindowsOutput o = new CreateBOMWindowsOutput();
				o.clientId = info.clientId;
				o.bomWindow = window[0];
				o.bomLine = window[1];
				r.output[i] = o;
				r.serviceData.addCreated(window[0]);
			}
			return r;
		});
	}

	public CloseBOMWindowsResponse closeBOMWindows(ModelObject[] windows) {
		return connection.call(SERVICE, "closeBOMWindows", () -> {
			CloseBOMWindowsResponse r = new CloseBOMWindowsResponse();
			r.serviceData = new ServiceData();
			for (ModelObject w : windows) {
				TcBom.closeWindow(server(), w);
				r.serviceData.addDeleted(w.getUid());
			}
			return r;
		});
	}

	/** Saves BOM windows; every change is already stored, so nothing is left to save. */
	public SaveBOMWindowsResponse saveBOMWindows(ModelObject[] windows) {
		return connection.call(SERVICE, "saveBOMWindows", () -> {
			SaveBOMWindowsResponse r = new SaveBOMWindowsResponse();
			r.serviceData = new ServiceData();
			for (ModelObject w : windows) {
				r.serviceData.addUpdated(w);
			}
			return r;
		});
	}

	private static ExpandPSData data(ModelObject line) {
		ExpandPSData d = new ExpandPSData();
		d.bomLine = line;
		d.itemRevOfBOMLine = (ModelObject) line.getValue("bl_revision");
		return d;
	}

	/**
	 * pref is not read in this stub, so each line always comes with its revision. The Teamcenter
	 * service fills in the revision only when pref.expItemRev asks for it.
	 */
	public ExpandPSOneLevelResponse expandPSOneLevel(ExpandPSOneLevelInfo info, ExpandPSOneLevelPref pref) {
		return connection.call(SERVICE, "expandPSOneLevel", () -> {
			ExpandPSOneLevelResponse r = new ExpandPSOneLevelResponse();
			r.serviceData = new ServiceData();
			r.output = new ExpandPSOneLevelOutput[info.parentBomLines.length];
			for (int i = 0; i < info.parentBomLines.length; i++) {
				ModelObject line = info.parentBomLines[i];
				r.output[i] = new ExpandPSOneLevelOutput();
				r.output[i].parent = data(line);
				r.output[i].children = TcBom.childLines(server(), line).stream().map(StructureManagementService::data).toArray(ExpandPSData[]::new);
			}
			return r;
		});
	}

	/**
	 * As in expandPSOneLevel, pref is not read here, unlike the Teamcenter service. Every line
	 * below the given ones is expanded, level by level, down to the leaves.
	 */
	public ExpandPSAllLevelsResponse expandPSAllLevels(ExpandPSAllLevelsInfo info, ExpandPSAllLevelsPref pref) {
		return connection.call(SERVICE, "expandPSAllLevels", () -> {
			ExpandPSAllLevelsResponse r = new ExpandPSAllLevelsResponse();
			r.serviceData = new ServiceData();
			List<ExpandPSAllLevelsOutput> out = new ArrayList<>();
			List<ModelObject> todo = new ArrayList<>(List.of(info.parentBomLines));
			while (!todo.isEmpty()) {
				ModelObject line = todo.remove(0);
				List<ModelObject> children = TcBom.childLines(server(), line);
				ExpandPSAllLevelsOutput o = new ExpandPSAllLevelsOutput();
				o.parent = data(line);
				o.children = children.stream().map(StructureManagementService::data).toArray(ExpandPSData[]::new);
				out.add(o);
				todo.addAll(children);
			}
			r.output = out.toArray(new ExpandPSAllLevelsOutput[0]);
			return r;
		});
	}

	// ---------------------------------------------------------------- rules

	public GetRevisionRulesResponse getRevisionRules() throws ServiceException {
		return connection.callChecked(SERVICE, "getRevisionRules", true, () -> {
			GetRevisionRulesResponse r = new GetRevisionRulesResponse();
			r.serviceData = new ServiceData();
			r.output = server().all("RevisionRule").stream().map(rule -> {
				RevisionRuleInfo info = new RevisionRuleInfo();
				info.revRule = rule;
				return info;
			}).toArray(RevisionRuleInfo[]::new);
			return r;
		});
	}

	public GetConfiguredItemRevisionResponse getConfiguredItemRevision(GetConfiguredItemRevisionInfo[] infos) {
		return connection.call(SERVICE, "getConfiguredItemRevision", () -> {
			GetConfiguredItemRevisionResponse r = new GetConfiguredItemRevisionResponse();
			r.serviceData = new ServiceData();
			List<GetConfiguredItemRevisionOutput> out = new ArrayList<>();
			for (int i = 0; i < infos.length; i++) {
				ModelObject rev = TcBom.configure(server(), infos[i].object, infos[i].revRule);
				if (rev == null) {
					r.serviceData.addError(new ErrorStack(infos[i].object, null, i, new ErrorValue(46014, 3, "No revision is configured.")));
					continue;
				}
				GetConfiguredItemRevisionOutput o = new GetConfiguredItemRevisionOutput();
				o.inputInfo = infos[i];
				o.configuredItemRev = rev;
				out.add(o);
			}
			r.output = out.toArray(new GetConfiguredItemRevisionOutput[0]);
			return r;
		});
	}

	/** The variant rules related to each revision. */
	public GetVariantRulesResponse getVariantRules(ModelObject[] revisions) {
		return connection.call(SERVICE, "getVariantRules", () -> {
			GetVariantRulesResponse r = new GetVariantRulesResponse();
			r.serviceData = new ServiceData();
			r.inputItemRevToVarRules = new LinkedHashMap<>();
			for (ModelObject rev : revisions) {
				r.inputItemRevToVarRules.put(rev, server().relations(rev, null).stream().map(rel -> (ModelObject) rel.getValue("secondary_object"))
						.filter(mo -> mo != null && mo.getTypeObject().isInstanceOf("VariantRule")).toArray(ModelObject[]::new));
			}
			return r;
		});
	}

	/** Creates variant rules holding option values, related to a revision. */
	public CreateVariantRulesResponse createVariantRules(CreateVariantRulesInfo[] infos) {
		return connection.call(SERVICE, "createVariantRules", () -> {
			CreateVariantRulesResponse r = new CreateVariantRulesResponse();
			r.serviceData = new ServiceData();
			r.output = new CreateVariantRulesOutput[infos.length];
			for (int i = 0; i < infos.length; i++) {
				CreateVariantRulesInfo info = infos[i];
				ModelObject rule = server().create("VariantRule");
				rule.setValue("object_name", info.vruleName);
				rule.setValue("object_desc", info.vruleDescription);
				Map<String, String> values = new LinkedHashMap<>();
				for (OptionsInfo o : info.options == null ? new OptionsInfo[0] : info.options) {
					values.put(o.optionName, o.optionValue);
				}
				rule.setValue("option_values", values);
				List<String> contents = new ArrayList<>();
				values.forEach((k, v) -> contents.add(k + " = " + v));
				rule.setValue("contents", new String[] { String.join(",", contents) });
				ModelObject owner = info.rev != null ? info.rev : info.parent;
				if (owner != null) {
					server().relate(owner, rule, info.relation == null || info.relation.isEmpty() ? "IMAN_reference" : info.relation);
				}
				r.output[i] = new CreateVariantRulesOutput();
				r.output[i].clientId = info.clientId;
				r.output[i].vrule = rule;
				r.serviceData.addCreated(rule);
			}
			return r;
		});
	}

	// ---------------------------------------------------------------- classic variants

	/** The classic options defined on each revision. */
	public ClassicOptionsResponse queryClassicOptions(ModelObject[] revisions) {
		return connection.call(SERVICE, "queryClassicOptions", () -> {
			ClassicOptionsResponse r = new ClassicOptionsResponse();
			r.serviceData = new ServiceData();
			r.itemRevisionOptionData = new ItemRevisionOptionData[revisions.length];
			for (int i = 0; i < revisions.length; i++) {
				r.itemRevisionOptionData[i] = new ItemRevisionOptionData();
				r.itemRevisionOptionData[i].itemRevision = revisions[i];
				List<ClassicOptionInfo> options = new ArrayList<>();
				options(revisions[i]).forEach((name, values) -> {
					ClassicOptionInfo o = new ClassicOptionInfo();
					o.optionName = name;
					o.optionDesc = "";
					o.values = values.toArray(new String[0]);
					o.existingValues = o.values;
					options.add(o);
				});
				r.itemRevisionOptionData[i].optionData = options.toArray(new ClassicOptionInfo[0]);
			}
			return r;
		});
	}

	/** Creates options on the revision of a BOM line or adds values to them. */
	public ServiceData createOrUpdateClassicOptions(CreateUpdateClassicOptionsInput[] inputs) {
		return connection.call(SERVICE, "createOrUpdateClassicOptions", () -> {
			ServiceData sd = new ServiceData();
			for (CreateUpdateClassicOptionsInput in : inputs) {
				ModelObject rev = (ModelObject) in.bomLine.getValue("bl_revision");
				Map<String, List<String>> options = options(rev);
				for (ClassicOptionInfo o : in.options) {
					List<String> values = options.computeIfAbsent(o.optionName, k -> new ArrayList<>());
					for (String v : o.values == null ? new String[0] : o.values) {
						if (!values.contains(v)) {
							values.add(v);
						}
					}
				}
				rev.setValue("classic_options", options);
				sd.addUpdated(rev);
			}
			return sd;
		});
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<String>> options(ModelObject rev) {
		Object o = rev.getStored("classic_options");
		return o instanceof Map ? (Map<String, List<String>>) o : new LinkedHashMap<>();
	}

	/** Sets the variant condition of the occurrence of a BOM line, kept as its formula text. */
	public ServiceData createOrUpdateVariantConditions2(CreateOrUpdateVariantCondInput[] inputs) {
		return connection.call(SERVICE, "createOrUpdateVariantConditions2", () -> {
			ServiceData sd = new ServiceData();
			for (int i = 0; i < inputs.length; i++) {
				ModelObject occ = (ModelObject) inputs[i].bomLine.getValue("bl_real_occurrence");
				if (occ == null) {
					sd.addError(new ErrorStack(inputs[i].bomLine, inputs[i].clientId, i, new ErrorValue(46020, 3, "The top line has no occurrence.")));
					continue;
				}
				StringBuilder formula = new StringBuilder();
				for (VariantCondInfo c : inputs[i].variantCondInfo) {
					String join = c.joinOperator == null ? "" : c.joinOperator;
					if (join.equals("OPEN_BRACKET")) {
						formula.append("(");
					} else if (join.equals("CLOSE_BRACKET")) {
						formula.append(")");
					} else {
						formula.append(join.isEmpty() ? "" : " " + join.toLowerCase() + " ");
						formula.append(c.optionName).append("EQ".equals(c.compOperator) ? " = " : " != ").append(c.value);
					}
				}
				occ.setValue("bl_variant_condition", formula.toString());
				occ.setValue("bl_formula", formula.toString());
				sd.addUpdated(occ);
			}
			return sd;
		});
	}

	// ---------------------------------------------------------------- relative structure

	/**
	 * Creates or updates occurrences below item revisions. A child is matched to an existing
	 * occurrence by its cad occurrence id: with pref.cadOccIdAttrName by that BOM line property
	 * (e.g. bl_occurrence_name), else by the uid of the occurrence thread. A BOM view revision (and
	 * view) made by the call is reported among the created objects, an existing one as updated.
	 */
	public CreateOrUpdateRelativeStructureResponse createOrUpdateRelativeStructure(CreateOrUpdateRelativeStructureInfo2[] infos,
			String bomViewType, boolean complete, CreateOrUpdateRelativeStructurePref2 pref) throws ServiceException {
		// complete is not read in this stub, so occurrences that childInfo does not list are kept.
		// The Teamcenter service removes them when complete is true.
		return connection.callChecked(SERVICE, "createOrUpdateRelativeStructure", true, () -> {
			CreateOrUpdateRelativeStructureResponse r = new CreateOrUpdateRelativeStructureResponse();
			r.serviceData = new ServiceData();
			r.output = new LinkedHashMap<>();
			for (int i = 0; i < infos.length; i++) {
				CreateOrUpdateRelativeStructureInfo2 info = infos[i];
				boolean created = TcBom.bomViewRevisions(server(), info.parent).isEmpty();
				ModelObject bvr = TcBom.bomViewRevision(server(), info.parent, bomViewType);
				if (changedSince(bvr, info.lastModifiedOfBVR) && (pref == null || !pref.overwriteForLastModDate)) {
					r.serviceData.addError(new ErrorStack(info.parent, null, i, new ErrorValue(46036, 3, "The BOM view revision was changed meanwhile.")));
					continue;
				}
				for (RelativeStructureChildInfo child : info.childInfo) {
					ModelObject occ = find(bvr, child.cadOccId, pref == null ? null : pref.cadOccIdAttrName);
					if (occ == null) {
						occ = TcBom.addOccurrence(server(), bvr, child.child);
						r.serviceData.addCreated(occ);
					} else {
						occ.setValue("child_item", child.child);
						r.serviceData.addUpdated(occ);
					}
					if (child.occInfo != null) {
						if (child.occInfo.occTransform != null && child.occInfo.occTransform.length > 0) {
							occ.setValue("xform", child.occInfo.occTransform.clone());
						}
						for (AttributesInfo a : child.occInfo.attrsToSet == null ? new AttributesInfo[0] : child.occInfo.attrsToSet) {
							occ.setValue(TcBom.occurrenceProperty(a.name), a.value);
						}
						for (OccNote n : child.occInfo.occNotes == null ? new OccNote[0] : child.occInfo.occNotes) {
							TcBom.setNote(server(), occ, n.noteType, n.noteText);
						}
					}
					server().touch(bvr);
					r.output.put(child.clientId, (ModelObject) occ.getValue("occ_thread"));
				}
				if (created) {
					r.serviceData.addCreated((ModelObject) bvr.getValue("bom_view"));
					r.serviceData.addCreated(bvr);
				} else {
					r.serviceData.addUpdated(bvr);
				}
			}
			return r;
		});
	}

	private static boolean changedSince(ModelObject bvr, Calendar known) {
		Calendar last = (Calendar) bvr.getStored("last_mod_date");
		return known != null && last != null && TcBom.occurrences(bvr).size() > 0 && last.after(known);
	}

	private static ModelObject find(ModelObject bvr, String cadOccId, String attrName) {
		if (cadOccId == null || cadOccId.isEmpty()) {
			return null;
		}
		for (ModelObject occ : TcBom.occurrences(bvr)) {
			Object id = attrName == null || attrName.isEmpty() ? ((ModelObject) occ.getValue("occ_thread")).getUid()
					: occ.getValue(TcBom.occurrenceProperty(attrName));
			if (cadOccId.equals(id)) {
				return occ;
			}
		}
		return null;
	}

	/** Removes the occurrences (given by their thread uids) below item revisions. */
	public DeleteRelativeStructureResponse deleteRelativeStructure(DeleteRelativeStructureInfo2[] infos, String bomViewType,
			DeleteRelativeStructurePref2 pref) throws ServiceException {
		// bomViewType and pref are not read in this stub, so the listed occurrences are removed
		// from every BOM view revision of the parent. The Teamcenter service works only on the
		// view of the given type.
		return connection.callChecked(SERVICE, "deleteRelativeStructure", true, () -> {
			DeleteRelativeStructureResponse r = new DeleteRelativeStructureResponse();
			r.serviceData = new ServiceData();
			for (DeleteRelativeStructureInfo2 info : infos) {
				for (ModelObject bvr : TcBom.bomViewRevisions(server(), info.parent)) {
					for (ModelObject occ : new ArrayList<>(TcBom.occurrences(bvr))) {
						String thread = ((ModelObject) occ.getValue("occ_thread")).getUid();
						if (List.of(info.childInfo).contains(thread)) {
							TcBom.removeOccurrence(server(), occ);
							r.serviceData.addDeleted(occ.getUid());
						}
					}
					r.serviceData.addUpdated(bvr);
				}
			}
			return r;
		});
	}
}
