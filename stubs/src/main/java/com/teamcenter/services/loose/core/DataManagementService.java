// Stand-in for the Teamcenter client library type DataManagementService, not the real library.
package com.teamcenter.services.loose.core;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.core._2006_03.DataManagement.CreateDatasetsOutput;
import com.teamcenter.services.loose.core._2006_03.DataManagement.CreateDatasetsResponse;
import com.teamcenter.services.loose.core._2006_03.DataManagement.CreateRelationsOutput;
import com.teamcenter.services.loose.core._2006_03.DataManagement.CreateRelationsResponse;
import com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsProperties;
import com.teamcenter.services.loose.core._2006_03.DataManagement.GenerateRevisionIdsResponse;
import com.teamcenter.services.loose.core._2006_03.DataManagement.ObjectOwner;
import com.teamcenter.services.loose.core._2006_03.DataManagement.Relationship;
import com.teamcenter.services.loose.core._2006_03.DataManagement.RevisionIds;
import com.teamcenter.services.loose.core._2007_01.DataManagement.CreateFormsOutput;
import com.teamcenter.services.loose.core._2007_01.DataManagement.CreateOrUpdateFormsResponse;
import com.teamcenter.services.loose.core._2007_01.DataManagement.FormInfo;
import com.teamcenter.services.loose.core._2007_01.DataManagement.VecStruct;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereReferencedInfo;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereReferencedOutput;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereReferencedResponse;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereUsedOutput;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereUsedParentInfo;
import com.teamcenter.services.loose.core._2007_01.DataManagement.WhereUsedResponse;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsData;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsOutput;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsPref;
import com.teamcenter.services.loose.core._2007_06.DataManagement.ExpandGRMRelationsResponse;
import com.teamcenter.services.loose.core._2007_06.DataManagement.RelationAndTypesFilter;
import com.teamcenter.services.loose.core._2007_06.DataManagement.RelationAndTypesFilter2;
import com.teamcenter.services.loose.core._2007_06.DataManagement.WhereReferencedByRelationNameInfo;
import com.teamcenter.services.loose.core._2007_06.DataManagement.WhereReferencedByRelationNameOutput;
import com.teamcenter.services.loose.core._2007_06.DataManagement.WhereReferencedByRelationNameOutputInfo;
import com.teamcenter.services.loose.core._2007_06.DataManagement.WhereReferencedByRelationNameResponse;
import com.teamcenter.services.loose.core._2007_09.DataManagement.NamedReferenceInfo;
import com.teamcenter.services.loose.core._2007_09.DataManagement.RemoveNamedReferenceFromDatasetInfo;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateIn;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateInput;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateOut;
import com.teamcenter.services.loose.core._2008_06.DataManagement.CreateResponse;
import com.teamcenter.services.loose.core._2008_06.DataManagement.DatasetProperties2;
import com.teamcenter.services.loose.core._2008_06.DataManagement.DeepCopyData;
import com.teamcenter.services.loose.core._2008_06.DataManagement.ReviseInfo;
import com.teamcenter.services.loose.core._2008_06.DataManagement.ReviseOutput;
import com.teamcenter.services.loose.core._2008_06.DataManagement.ReviseResponse2;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidateInput;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidateValuesResponse;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidationResults;
import com.teamcenter.services.loose.core._2013_05.DataManagement.ValidationStatus;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ErrorStack;
import com.teamcenter.soa.client.model.ErrorValue;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.PropertyDescription;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.Type;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.teamcenter.TcBom;
import standin.teamcenter.TcServer;
import standin.teamcenter.TcValues;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core.DataManagementService, not the real library: creates, reads,
 * changes, relates, revises and deletes the objects of the in-memory Teamcenter
 * (standin.teamcenter.TcServer).
 */
public class DataManagementService {
	private static final String SERVICE = "Core-DataManagement";
	private final Connection connection;

	private DataManagementService(Connection connection) {
		this.connection = connection;
	}

	public static DataManagementService getService(Connection connection) {
		return new DataManagementService(connection);
	}

	private static TcServer server() {
		return TcServer.get();
	}

	// ---------------------------------------------------------------- properties

	/** Loads properties of objects: they are then listed among the object's property names. */
	public ServiceData getProperties(ModelObject[] objects, String[] names) {
		// Unlike Teamcenter, which fetches the named property values from the server, this stub
		// only marks the names as loaded on each non-null object and returns an empty ServiceData,
		// with no partial errors for unknown property names.
		return connection.call(SERVICE, "getProperties", () -> {
			ServiceData sd = new ServiceData();
			for (ModelObject mo : objects) {
				if (mo != null) {
					mo.markLoaded(names);
				}
			}
			return sd;
		});
	}

	/**
	 * Loads objects by uid: the client's model manager shares the server's objects, so an object the
	 * server holds is found by uid afterwards; a uid the server does not hold is a partial error.
	 */
	public ServiceData loadObjects(String[] uids) {
		return connection.call(SERVICE, "loadObjects", () -> {
			ServiceData sd = new ServiceData();
			for (int i = 0; i < uids.length; i++) {
				if (server().find(uids[i]) == null) {
					sd.addError(new ErrorStack(null, uids[i], i, new ErrorValue(515024, 3, "The object " + uids[i] + " does not exist.")));
				}
			}
			return sd;
		});
	}

	/** Reads objects again; an object the server does not hold is a partial error. */
	public ServiceData refreshObjects(ModelObject[] objects) {
		return connection.call(SERVICE, "refreshObjects", () -> {
			ServiceData sd = new ServiceData();
			for (int i = 0; i < objects.length; i++) {
				ModelObject mo = objects[i];
				if (mo == null) {
					continue;
				}
				if (server().find(mo.getUid()) == null) {
					sd.addError(new ErrorStack(null, mo.getUid(), i, new ErrorValue(515024, 3, "The object " + mo.getUid() + " does not exist.")));
				}
			}
			return sd;
		});
	}

	/** Sets properties given as text (references as uids), converted by the property's type. */
	public ServiceData setProperties(ModelObject[] objects, Map<String, VecStruct> values) {
		return connection.call(SERVICE, "setProperties", () -> {
			ServiceData sd = new ServiceData();
			for (int i = 0; i < objects.length; i++) {
				ModelObject mo = objects[i];
				try {
					for (Map.Entry<String, VecStruct> e : values.entrySet()) {
						PropertyDescription desc = mo.getTypeObject().getPropDesc(e.getKey());
						mo.setValue(e.getKey(), TcValues.fromText(server(), desc, e.getValue().stringVec));
					}
					server().touch(mo);
					sd.addUpdated(mo);
				} catch (IllegalArgumentException e) {
					sd.addError(new ErrorStack(mo, null, i, new ErrorValue(38010, 3, e.getMessage())));
				}
			}
			return sd;
		});
	}

	// ---------------------------------------------------------------- creation

	/** Creates objects with the objects created with them (an item with its revision). */
	public CreateResponse createObjects(CreateIn[] inputs) throws ServiceException {
		return connection.callChecked(SERVICE, "createObjects", true, () -> {
			CreateResponse r = new CreateResponse();
			r.serviceData = new ServiceData();
			List<CreateOut> out = new ArrayList<>();
			for (int i = 0; i < inputs.length; i++) {
				List<ModelObject> created = new ArrayList<>();
				try {
					create(inputs[i].data, null, created);
				} catch (IllegalArgumentException e) {
					created.forEach(server()::delete);
					r.serviceData.addError(new ErrorStack(null, inputs[i].clientId, i, new ErrorValue(48020, 3, e.getMessage())));
					continue;
				}
				CreateOut o = new CreateOut();
				o.clientId = inputs[i].clientId;
				o.objects = created.toArray(new ModelObject[0]);
				created.forEach(r.serviceData::addCreated);
				out.add(o);
			}
			r.output = out.toArray(new CreateOut[0]);
			return r;
		});
	}

	private ModelObject create(CreateInput in, ModelObject parent, List<ModelObject> created) {
		TcServer server = server();
		Type type = server.type(in.boName);
		if (type == null && in.boName != null && !in.boName.isEmpty()) {
			// a site-defined type: an item type has a revision, a revision type an item
			type = in.compoundCreateInput.containsKey("revision") ? server.type(in.boName, "Item")
					: parent != null && parent.getTypeObject().isInstanceOf("Item") ? server.type(in.boName, "ItemRevision") : null;
		}
		if (type == null) {
			throw new IllegalArgumentException("The business object type " + in.boName + " does not exist.");
		}
		if (type.isInstanceOf("Item")) {
			String id = in.stringProps.get("item_id");
			if (id == null || id.isEmpty()) {
				in.stringProps.put("item_id", TcValues.nextItemId(server));
			} else if (server.all("Item").stream().anyMatch(it -> id.equals(it.getStored("item_id")))) {
				throw new IllegalArgumentException("The item ID " + id + " is already used.");
			}
		}
		ModelObject mo = server.create(type.getName());
		created.add(mo);
		TcValues.setAll(mo, in);
		if (type.isInstanceOf("ItemRevision") && parent != null) {
			mo.setValue("items_tag", parent);
			String revId = (String) mo.getStored("item_revision_id");
			if (revId == null || revId.isEmpty()) {
				mo.setValue("item_revision_id", TcValues.nextRevisionId(parent));
			}
			if (mo.getStored("object_name") == null) {
				mo.setValue("object_name", parent.getStored("object_name"));
			}
		}
		for (Map.Entry<String, CreateInput[]> e : in.compoundCreateInput.entrySet()) {
			for (CreateInput child : e.getValue()) {
				create(child, mo, created);
			}
		}
		return mo;
	}

	public CreateDatasetsResponse createDatasets2(DatasetProperties2[] inputs) {
		return connection.call(SERVICE, "createDatasets2", () -> {
			CreateDatasetsResponse r = new CreateDatasetsResponse();
			r.serviceData = new ServiceData();
			List<CreateDatasetsOutput> out = new ArrayList<>();
			for (DatasetProperties2 p : inputs) {
				server().type(p.type, "Dataset");
				ModelObject ds = server().create(p.type);
				ds.setValue("object_name", p.name);
				ds.setValue("object_desc", p.description);
				CreateDatasetsOutput o = new CreateDatasetsOutput();
				o.clientId = p.clientId;
				o.dataset = ds;
				out.add(o);
				r.serviceData.addCreated(ds);
			}
			r.output = out.toArray(new CreateDatasetsOutput[0]);
			return r;
		});
	}

	public CreateOrUpdateFormsResponse createOrUpdateForms(FormInfo[] infos) {
		return connection.call(SERVICE, "createOrUpdateForms", () -> {
			CreateOrUpdateFormsResponse r = new CreateOrUpdateFormsResponse();
			r.serviceData = new ServiceData();
			List<CreateFormsOutput> out = new ArrayList<>();
			for (FormInfo f : infos) {
				ModelObject form = f.formObject;
				if (form == null) {
					server().type(f.formType, "Form");
					form = server().create(f.formType);
					r.serviceData.addCreated(form);
					if (f.parentObject != null && f.relationName != null && !f.relationName.isEmpty()) {
						server().relate(f.parentObject, form, f.relationName);
					}
				} else {
					r.serviceData.addUpdated(form);
				}
				if (f.name != null) {
					form.setValue("object_name", f.name);
				}
				if (f.description != null) {
					form.setValue("object_desc", f.description);
				}
				if (f.attributesMap != null) {
					for (Map.Entry<String, String[]> a : f.attributesMap.entrySet()) {
						form.setValue(a.getKey(), a.getValue() != null && a.getValue().length == 1 ? a.getValue()[0] : a.getValue());
					}
				}
				server().touch(form);
				CreateFormsOutput o = new CreateFormsOutput();
				o.clientId = f.clientId;
				o.form = form;
				out.add(o);
			}
			r.outputs = out.toArray(new CreateFormsOutput[0]);
			return r;
		});
	}

	// ---------------------------------------------------------------- relations

	public CreateRelationsResponse createRelations(Relationship[] relations) {
		return connection.call(SERVICE, "createRelations", () -> {
			CreateRelationsResponse r = new CreateRelationsResponse();
			r.serviceData = new ServiceData();
			List<CreateRelationsOutput> out = new ArrayList<>();
			for (int i = 0; i < relations.length; i++) {
				Relationship rel = relations[i];
				if (rel.primaryObject == null || rel.secondaryObject == null || rel.relationType == null || rel.relationType.isEmpty()) {
					r.serviceData.addError(new ErrorStack(null, rel.clientId, i, new ErrorValue(35010, 3, "A relation needs a primary, a secondary and a type.")));
					continue;
				}
				CreateRelationsOutput o = new CreateRelationsOutput();
				o.clientId = rel.clientId;
				o.relation = server().relate(rel.primaryObject, rel.secondaryObject, rel.relationType);
				r.serviceData.addCreated(o.relation);
				out.add(o);
			}
			r.output = out.toArray(new CreateRelationsOutput[0]);
			return r;
		});
	}

	public ServiceData deleteRelations(Relationship[] relations) {
		return connection.call(SERVICE, "deleteRelations", () -> {
			ServiceData sd = new ServiceData();
			for (Relationship rel : relations) {
				for (ModelObject r : server().relations(rel.primaryObject, rel.relationType)) {
					if (rel.secondaryObject == null || r.getValue("secondary_object") == rel.secondaryObject) {
						server().delete(r);
						sd.addDeleted(r.getUid());
					}
				}
			}
			return sd;
		});
	}

	/** The secondary objects of each primary, per relation type and secondary type filter. */
	public ExpandGRMRelationsResponse expandGRMRelationsForPrimary(ModelObject[] primaries, ExpandGRMRelationsPref pref) {
		return connection.call(SERVICE, "expandGRMRelationsForPrimary", () -> {
			ExpandGRMRelationsResponse r = new ExpandGRMRelationsResponse();
			r.serviceData = new ServiceData();
			List<ExpandGRMRelationsOutput> out = new ArrayList<>();
			for (ModelObject primary : primaries) {
				if (primary == null) {
					continue;
				}
				List<ExpandGRMRelationsData> data = new ArrayList<>();
				for (RelationAndTypesFilter2 f : pref.info) {
					Map<String, List<ModelObject>> byRelation = new LinkedHashMap<>();
					for (ModelObject rel : server().relations(primary, f.relationName)) {
						ModelObject secondary = (ModelObject) rel.getValue("secondary_object");
						if (secondary != null && TcValues.isOfAnyType(secondary, f.objectTypeNames)) {
							byRelation.computeIfAbsent(rel.getTypeObject().getName(), k -> new ArrayList<>()).add(secondary);
						}
					}
					if (byRelation.isEmpty()) {
						byRelation.put(f.relationName, new ArrayList<>());
					}
					for (Map.Entry<String, List<ModelObject>> e : byRelation.entrySet()) {
						ExpandGRMRelationsData d = new ExpandGRMRelationsData();
						d.relationName = e.getKey();
						d.otherSideObjects = e.getValue().toArray(new ModelObject[0]);
						data.add(d);
					}
				}
				ExpandGRMRelationsOutput o = new ExpandGRMRelationsOutput();
				o.inputObject = primary;
				o.otherSideObjData = data.toArray(new ExpandGRMRelationsData[0]);
				out.add(o);
			}
			r.output = out.toArray(new ExpandGRMRelationsOutput[0]);
			return r;
		});
	}

	/** The objects referencing each input: primaries of relations, folders, parent revisions. */
	public WhereReferencedResponse whereReferenced(ModelObject[] objects, int numLevels) {
		return connection.call(SERVICE, "whereReferenced", () -> {
			WhereReferencedResponse r = new WhereReferencedResponse();
			r.serviceData = new ServiceData();
			r.output = new WhereReferencedOutput[objects.length];
			for (int i = 0; i < objects.length; i++) {
				List<WhereReferencedInfo> infos = new ArrayList<>();
				for (Object[] ref : TcValues.referencers(server(), objects[i], null)) {
					WhereReferencedInfo info = new WhereReferencedInfo();
					info.referencer = (ModelObject) ref[0];
					info.relation = (String) ref[1];
					// The numLevels argument is ignored here: every referencer is reported at
					// level 1, whereas Teamcenter walks referencers up to the requested number of
					// levels.
					info.level = 1;
					infos.add(info);
				}
				r.output[i] = new WhereReferencedOutput();
				r.output[i].inputObject = objects[i];
				r.output[i].info = infos.toArray(new WhereReferencedInfo[0]);
			}
			return r;
		});
	}

	public WhereReferencedByRelationNameResponse whereReferencedByRelationName(WhereReferencedByRelationNameInfo[] inputs, int numLevels) {
		return connection.call(SERVICE, "whereReferencedByRelationName", () -> {
			WhereReferencedByRelationNameResponse r = new WhereReferencedByRelationNameResponse();
			r.serviceData = new ServiceData();
			r.output = new WhereReferencedByRelationNameOutput[inputs.length];
			for (int i = 0; i < inputs.length; i++) {
				List<WhereReferencedByRelationNameOutputInfo> infos = new ArrayList<>();
				for (RelationAndTypesFilter f : inputs[i].filter) {
					for (ModelObject rel : server().relationsTo(inputs[i].object, f.relationTypeName)) {
						ModelObject primary = (ModelObject) rel.getValue("primary_object");
						if (primary != null && TcValues.isOfAnyType(primary, f.otherSideObjectTypes)) {
							WhereReferencedByRelationNameOutputInfo info = new WhereReferencedByRelationNameOutputInfo();
							info.referencer = primary;
							info.relationTypeName = rel.getTypeObject().getName();
							// As in whereReferenced, numLevels is ignored and only direct
							// primaries are reported, all at level 1, unlike Teamcenter, which
							// follows further levels.
							info.level = 1;
							infos.add(info);
						}
					}
				}
				r.output[i] = new WhereReferencedByRelationNameOutput();
				r.output[i].inputObject = inputs[i].object;
				r.output[i].info = infos.toArray(new WhereReferencedByRelationNameOutputInfo[0]);
			}
			return r;
		});
	}

	/** The revisions whose structure uses each input (item or revision), up to numLevels (-1 all). */
	public WhereUsedResponse whereUsed(ModelObject[] objects, int numLevels, boolean whereUsedPrecise, ModelObject rule) {
		// The whereUsedPrecise flag and the revision rule are ignored in this stub; parents are
		// found from stored structure only. Teamcenter uses the rule to configure which parent
		// revisions are reported.
		return connection.call(SERVICE, "whereUsed", () -> {
			WhereUsedResponse r = new WhereUsedResponse();
			r.serviceData = new ServiceData();
			r.output = new WhereUsedOutput[objects.length];
			for (int i = 0; i < objects.length; i++) {
				List<WhereUsedParentInfo> infos = new ArrayList<>();
				Set<ModelObject> seen = new LinkedHashSet<>();
				List<ModelObject> level = List.of(objects[i]);
				for (int l = 1; (numLevels < 0 || l <= numLevels) && !level.isEmpty(); l++) {
					List<ModelObject> next = new ArrayList<>();
					for (ModelObject child : level) {
						for (ModelObject parentRev : TcValues.usedIn(server(), child)) {
							if (seen.add(parentRev)) {
								WhereUsedParentInfo info = new WhereUsedParentInfo();
								info.parentItemRev = parentRev;
								info.level = l;
								infos.add(info);
								next.add(parentRev);
							}
						}
					}
					level = next;
				}
				r.output[i] = new WhereUsedOutput();
				r.output[i].inputObject = objects[i];
				r.output[i].info = infos.toArray(new WhereUsedParentInfo[0]);
			}
			return r;
		});
	}

	// ---------------------------------------------------------------- changes

	public ServiceData changeOwnership(ObjectOwner[] owners) {
		return connection.call(SERVICE, "changeOwnership", () -> {
			ServiceData sd = new ServiceData();
			for (ObjectOwner o : owners) {
				if (o.owner != null) {
					o.object.setValue("owning_user", o.owner);
				}
				if (o.group != null) {
					o.object.setValue("owning_group", o.group);
				}
				server().touch(o.object);
				sd.addUpdated(o.object);
			}
			return sd;
		});
	}

	public GenerateRevisionIdsResponse generateRevisionIds(GenerateRevisionIdsProperties[] inputs) {
		return connection.call(SERVICE, "generateRevisionIds", () -> {
			GenerateRevisionIdsResponse r = new GenerateRevisionIdsResponse();
			r.serviceData = new ServiceData();
			r.outputRevisionIds = new LinkedHashMap<>();
			for (GenerateRevisionIdsProperties p : inputs) {
				RevisionIds ids = new RevisionIds();
				ids.newRevId = TcValues.nextRevisionId(p.item);
				r.outputRevisionIds.put(p.item, ids);
			}
			return r;
		});
	}

	/** New revisions of the same items, with their structure and the wanted related objects. */
	public ReviseResponse2 revise2(ReviseInfo[] infos) {
		return connection.call(SERVICE, "revise2", () -> {
			ReviseResponse2 r = new ReviseResponse2();
			r.serviceData = new ServiceData();
			r.reviseOutputMap = new LinkedHashMap<>();
			for (int i = 0; i < infos.length; i++) {
				ReviseInfo info = infos[i];
				ModelObject base = info.baseItemRevision;
				ModelObject item = (ModelObject) base.getStored("items_tag");
				String revId = info.newRevId == null || info.newRevId.isEmpty() ? TcValues.nextRevisionId(item) : info.newRevId;
				if (TcValues.revisionOf(item, revId) != null) {
					r.serviceData.addError(new ErrorStack(base, info.clientId, i, new ErrorValue(48061, 3, "The revision " + revId + " already exists.")));
					continue;
				}
				ModelObject rev = server().create(base.getTypeObject().getName());
				rev.setValue("items_tag", item);
				rev.setValue("item_revision_id", revId);
				rev.setValue("object_name", info.name != null ? info.name : base.getStored("object_name"));
				rev.setValue("object_desc", info.description != null ? info.description : base.getStored("object_desc"));
				for (ModelObject bvr : TcBom.bomViewRevisions(server(), base)) {
					ModelObject copy = TcBom.bomViewRevision(server(), rev, String.valueOf(bvr.getValue("object_name")));
					for (ModelObject occ : TcBom.occurrences(bvr)) {
						ModelObject o = TcBom.addOccurrence(server(), copy, (ModelObject) occ.getValue("child_item"));
						TcValues.copyOccurrence(occ, o);
					}
				}
				for (DeepCopyData d : info.deepCopyInfo == null ? new DeepCopyData[0] : info.deepCopyInfo) {
					if (d.copyRelations && d.otherSideObjectTag != null && d.relationTypeName != null) {
						server().relate(rev, d.otherSideObjectTag, d.relationTypeName);
					}
				}
				ReviseOutput o = new ReviseOutput();
				o.newItemRev = rev;
				r.reviseOutputMap.put(base, o);
				r.serviceData.addCreated(rev);
			}
			return r;
		});
	}

	public ServiceData removeNamedReferenceFromDataset(RemoveNamedReferenceFromDatasetInfo[] infos) {
		return connection.call(SERVICE, "removeNamedReferenceFromDataset", () -> {
			ServiceData sd = new ServiceData();
			for (RemoveNamedReferenceFromDatasetInfo info : infos) {
				for (NamedReferenceInfo nr : info.nrInfo) {
					server().volume().detach(info.dataset, nr.targetObject);
					if (nr.deleteTarget && nr.targetObject != null) {
						server().delete(nr.targetObject);
						sd.addDeleted(nr.targetObject.getUid());
					}
				}
				sd.addUpdated(info.dataset);
			}
			return sd;
		});
	}

	/** Deletes objects; an item goes with its revisions, each object with its relations. */
	public ServiceData deleteObjects(ModelObject[] objects) {
		return connection.call(SERVICE, "deleteObjects", () -> {
			ServiceData sd = new ServiceData();
			for (ModelObject mo : objects) {
				if (mo == null) {
					continue;
				}
				List<ModelObject> gone = new ArrayList<>();
				gone.add(mo);
				if (mo.getTypeObject().isInstanceOf("Item")) {
					@SuppressWarnings("unchecked")
					List<ModelObject> revs = (List<ModelObject>) mo.getValue("revision_list");
					gone.addAll(revs);
				}
				for (ModelObject g : new ArrayList<>(gone)) {
					if (g.getTypeObject().isInstanceOf("ItemRevision")) {
						gone.addAll(TcBom.bomViewRevisions(server(), g));
					}
				}
				for (ModelObject g : gone) {
					for (ModelObject rel : server().relations(g, null)) {
						server().delete(rel);
					}
					for (ModelObject rel : server().relationsTo(g, null)) {
						server().delete(rel);
					}
					server().delete(g);
					sd.addDeleted(g.getUid());
				}
			}
			return sd;
		});
	}

	/** Checks values of new objects: an item id must be given and not used yet. */
	public ValidateValuesResponse validateValues(ValidateInput[] inputs) {
		return connection.call(SERVICE, "validateValues", () -> {
			ValidateValuesResponse r = new ValidateValuesResponse();
			r.serviceData = new ServiceData();
			r.validationResults = new LinkedHashMap<>();
			for (ValidateInput in : inputs) {
				List<ValidationStatus> statuses = new ArrayList<>();
				for (Map.Entry<String, String[]> e : in.propValuesMap.entrySet()) {
					ValidationStatus s = new ValidationStatus();
					s.propName = e.getKey();
					String value = e.getValue() == null || e.getValue().length == 0 ? null : e.getValue()[0];
					if (value == null || value.isEmpty()) {
						s.valueStatus = 1;
					} else if ("item_id".equals(e.getKey())) {
						s.valueStatus = server().all("Item").stream().anyMatch(it -> value.equals(it.getValue("item_id"))) ? 2 : 0;
					} else {
						s.valueStatus = 3;
					}
					statuses.add(s);
				}
				ValidationResults res = new ValidationResults();
				res.clientId = in.clientId;
				res.validationStatus = statuses.toArray(new ValidationStatus[0]);
				r.validationResults.put(in.clientId, res);
			}
			return r;
		});
	}
}
