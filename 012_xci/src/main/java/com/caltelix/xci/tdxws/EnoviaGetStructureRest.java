/*
 * Builds a product structure tree from the REST service, starting at one engineering item and
 * following instance links down to a depth limit. getStructure registers the root and then calls
 * expandRecursive. For each node, expandRecursive adds every instance's referenced object as a
 * child GSObject, loads that child's business object and stores the instance record under its
 * instance id. It then attaches 3D and drawing representations as child nodes and writes document
 * links as attributes onto the parent's stored object. Loaded objects go into the result's id map
 * and into businessObjectCache, which lives as long as this instance, so a reused instance serves
 * repeated ids from memory.
 */
package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.configuration.Enovia;
import com.caltelix.xci.connector.GetStructureResult;
import com.caltelix.xci.connector.GetStructureResult.GSObject;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.settings.Settings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

public class EnoviaGetStructureRest {
	private final static Logger LOG = LogManager.getLogger(EnoviaGetStructureRest.class);

	private final TDXWsConnector connector;
	/**
	 * Representation types and relation names for the three representation queries; the types come
	 * from comma-separated settings split without trimming, so spaces around commas stay in the
	 * names.
	 */
	private final String[] tdPartRepTypes;
	private final String tdPartRepRelation;
	private final String[] tdDrawingRepTypes;
	private final String tdDrawingRepRelation;
	private final String[] tdDocumentRepTypes;
	private final String tdDocumentRepRelation;
	/**
	 * Read once at construction; when true, each instance record gets matrix, tree order and
	 * relation type from the connector before it is stored.
	 */
	private final boolean enoauthoringEnabled;

	/**
	 * Caching of already loaded business objects.
	 */
	private final Map<String, IEnoviaObject> businessObjectCache = new HashMap<>();

	public EnoviaGetStructureRest(final TDXWsConnector connector) {
		this.connector = connector;
		final Enovia.EnoviaRestMeta enoviaRestMeta = Settings.get().getEnovia().getEnoviaRestMeta();
		// Without REST metadata in the settings, fixed type and relation names are used.
		if (enoviaRestMeta != null) {
			tdPartRepTypes = enoviaRestMeta.getTDPartRepresentationTypes().split(",");
			tdPartRepRelation = enoviaRestMeta.getTDPartRepRelation();
			tdDrawingRepTypes = enoviaRestMeta.getTDDrawingRepresentationTypes().split(",");
			tdDrawingRepRelation = enoviaRestMeta.getTDDrawingRepRelation();
			tdDocumentRepTypes = enoviaRestMeta.getTDDocumentRepresentationTypes().split(",");
			tdDocumentRepRelation = enoviaRestMeta.getTDDocumentRepRelation();
		} else {
			tdPartRepTypes = new String[] { "3DShape" };
			tdPartRepRelation = "VPMRepInstance";
			tdDrawingRepTypes = new String[] { "Drawing" };
			tdDrawingRepRelation = "VPMRepInstance";
			tdDocumentRepTypes = new String[] { "Document" };
			tdDocumentRepRelation = "PLMDocConnection";
		}
		enoauthoringEnabled = Settings.get().getEnovia().isEnableEnoauthoringApi();
	}

	public GetStructureResultRest getStructure(String id, final int maxExpDepth) throws EnoviaException {
		final String fun = "EnoviaGetStructure.getStructure";
		Tasklogger.startFunction(fun);

		try {
			final GetStructureResultRest ret = new GetStructureResultRest(id);

			// The root must be in the id map before expanding, because expandRecursive looks up
			// the parent's stored object to attach document attributes.
			addEngItemToResult(id, ret);
			expandRecursive(ret.getRootObject(), ret, 0, maxExpDepth);

			return ret;

		} finally {
			Tasklogger.endFunction(fun);
		}
	}

	private void expandRecursive(final GSObject parent, final GetStructureResultRest ret,
			final int recusiveDepth, final int maxExpDepth) throws EnoviaException {
		final String fun = "EnoviaGetStructure.expandRecursive";
		Tasklogger.startFunction(fun);

		try {
			// Example: maxExpDepth 2 expands nodes at depth 0 and 1, while a depth-2 node gets no
			// children but still reaches the representation and document queries below;
			// maxExpDepth 0 expands nothing, and -1 removes the limit.
			if (maxExpDepth == -1 || recusiveDepth < maxExpDepth) { // only expand if maxDepth not reached
				// if 3DPart, we dont expand the instances
				if (!TDXWsAdapter.is3DPart(connector, parent.getId())) {

					final EnoviaRestObject[] c = TDXWsAdapter.getAllInstances(connector, parent.getId());
					for (int i = 0; i < c.length; i++) {
						// The id attribut of the instance objects returned by
						// TDXWsAdapter.getAllInstances contain the id of the instance itself.
						final String instId = c[i].getString("id");
						// But we need the id of the referenced sub part object, and not instId.
						// So, we take the id of the referencedObject node
						final JSONObject childObject = c[i].getJSONObject("referencedObject");
						// Instances without a referencedObject node add no child and no recursion.
						if (childObject != null) {
							final String childId = childObject.getString("id");
							// The child carries two ids: its own id is the referenced object, and
							// its instance id is the link, which keys the instance record in the
							// id map.
							final GSObject child = parent.addChild(childId, instId);

							addEngItemToResult(child.getId(), ret);

							if (enoauthoringEnabled) {
								// Changes c[i] in place, so the record stored just below carries
								// the matrix, tree order and type.
								addInstanceAttributes(parent.getId(), instId, childId, c[i]);
							}

							addObjectToResult(child.getInstId(), ret, c[i]);

							// Depth-first: a child's whole subtree, including its representations,
							// is finished before the next sibling is read.
							expandRecursive(child, ret, recusiveDepth + 1, maxExpDepth);
						}
					}
				} else {
					LOG.debug("Skipped expand of 3DPart [" + parent.getId() + "]");
				}
			}

			EnoviaRestObject[] objs = TDXWsAdapter.getCadItemRepresentation(connector, parent.getId(),
					Arrays.asList(tdPartRepTypes), tdPartRepRelation);
			// A null array or null entries from the adapter are skipped.
			for (int j = 0; (objs != null) && (j < objs.length); j++) {
				if (objs[j] != null) {
					if (isCatiaRelevant(objs[j].getString("id"), parent.getId())) {
						final String relId = objs[j].getString("relId");
						// Each 3D representation becomes a child node; the representation object
						// is stored under its own id and the relation under relId.
						final GSObject rep = parent.add3DRep(objs[j].getString("id"), relId);

						addDocumentToResult(rep.getId(), ret);
						// Only the relation id is known here, so the relation record is a minimal
						// object that holds just that id.
						addObjectToResult(rep.getInstId(), ret,
								new EnoviaRestObject(new JSONObject("{\"id\": \"" + relId + "\"}")));
					} else {
						LOG.debug("Filtered out non relevant object [" + objs[j].getString("id") + "]");
					}
				}
			}

			objs = TDXWsAdapter.getCadItemRepresentation(connector, parent.getId(),
					Arrays.asList(tdDrawingRepTypes), tdDrawingRepRelation);
			for (int j = 0; (objs != null) && (j < objs.length); j++) {
				if (objs[j] != null) {
					if (isCatiaRelevant(objs[j].getString("id"), parent.getId())) {
						final String relId = objs[j].getString("relId");
						final GSObject rep = parent.addDrawingRep(objs[j].getString("id"), relId);

						addDocumentToResult(rep.getId(), ret);
						addObjectToResult(rep.getInstId(), ret,
								new EnoviaRestObject(new JSONObject("{\"id\": \"" + relId + "\"}")));
					} else {
						LOG.debug("Filtered out non relevant object [" + objs[j].getString("id") + "]");
					}
				}
			}

			objs = TDXWsAdapter.getCadItemRepresentation(connector, parent.getId(),
					Arrays.asList(tdDocumentRepTypes), tdDocumentRepRelation);
			IEnoviaObject eo = null;
			// numDocuments counts every returned entry, null or filtered ones included, and the
			// keys below are numbered by array position, so that numbering can have gaps.
			if (objs != null && objs.length > 0) {
				// Assumes the parent was added by addEngItemToResult; if that was skipped or the
				// lookup returned null, no document attributes are recorded.
				eo = ret.getEoList().get(parent.getId());
				if (eo != null) {
					eo.setValue("hasDocuments", "true");
					eo.setValue("numDocuments", ""+objs.length);
				}
			}

			for (int j = 0; (eo != null) && (objs != null) && (j < objs.length); j++) {
				if (objs[j] != null) {
					if (isCatiaRelevant(objs[j].getString("id"), parent.getId())) {
						// documents are stored as attributes of the parent object
						final String relId = objs[j].getString("relId");
						final String docId = objs[j].getString("id");
						// Each document j writes three keys, for example pseudoid_2 as
						// type|name|revision, plus docid_2 and relid_2 for the third entry.
						eo.setValue("pseudoid_" + j, objs[j].getString("type") + "|" + objs[j].getString("name") + "|" + objs[j].getString("revision"));
						eo.setValue("docid_" + j, docId);
						eo.setValue("relid_" + j, relId);

					} else {
						LOG.debug("Filtered out non relevant object [" + objs[j].getString("id") + "]");
					}
				}
			}

		} finally {
			Tasklogger.endFunction(fun);
		}
	}

	private void addInstanceAttributes(final String parentId, final String instId, final String childId,
			final EnoviaRestObject co) throws EnoviaException {
		final String fun = "EnoviaGetStructure.addInstanceAttributes";
		Tasklogger.startFunction(fun);

		try {
			// Each of the three fields is applied only when it is present and non-empty.
			final JSONObject jo = connector.getInstanceEnoauthoringAttributes(parentId, instId, childId);

			String matrix = null;
			if (jo != null && jo.has("matrixtxt")) {
				matrix = jo.getString("matrixtxt");
			}
			if (!StringUtil.isNullOrEmpty(matrix)) {
				// Spaces are removed before splitting, so "1, 0, 0" becomes the values 1, 0 and 0.
				co.addMatrix(matrix.replaceAll(" ", "").split(","));
			}

			String treeorder = null;
			if (jo != null && jo.has("treeorder")) {
				treeorder = jo.getString("treeorder");
			}
			if (!StringUtil.isNullOrEmpty(treeorder)) {
				co.addTreeorder(treeorder);
			}

			String reltype = null;
			if (jo != null && jo.has("reltype")) {
				reltype = jo.getString("reltype");
			}
			if (!StringUtil.isNullOrEmpty(reltype)) {
				co.addType(reltype);
			}

		} finally {
			Tasklogger.endFunction(fun);
		}
	}

	/**
	 * Only non-null results are cached, so a missing item is requested again the next time the
	 * same id comes up.
	 */
	private IEnoviaObject getEngItem(final TDXWsConnector c, final String id) {
		final String fun = "EnoviaGetStructure.getBusinessObject";
		Tasklogger.startFunction(fun);
		try {
			if (businessObjectCache.containsKey(id)) {
				return businessObjectCache.get(id);
			}

			final EnoviaRestObject ret = TDXWsAdapter.getEngItemForId(c, id);
			if (ret != null) {
				businessObjectCache.put(id, ret);
			}
			return ret;
		} finally {
			Tasklogger.endFunction(fun);
		}
	}

	/**
	 * Shares one cache with getEngItem, keyed by id alone, so an id already loaded as an
	 * engineering item is returned from there instead of being fetched as a document.
	 */
	private IEnoviaObject getDocument(final TDXWsConnector c, final String id) {
		final String fun = "EnoviaGetStructure.getBusinessObject";
		Tasklogger.startFunction(fun);
		try {
			if (businessObjectCache.containsKey(id)) {
				return businessObjectCache.get(id);
			}

			final IEnoviaObject ret = c.getDocumentForId(id);
			if (ret != null) {
				businessObjectCache.put(id, ret);
			}
			return ret;
		} finally {
			Tasklogger.endFunction(fun);
		}
	}

	/**
	 * Callers skip an id when this returns false; ret is never changed from true, so every id
	 * passes.
	 */
	private boolean isCatiaRelevant(final String id, final String parentId) {
		final String fun = "EnoviaGetStructure.isCatiaRelevant";
		Tasklogger.startFunction(fun);
		boolean ret = true;

		// if ret == false, dont process rep or parent of object id

		Tasklogger.endFunction(fun);
		return ret;
	}

	private void addDocumentToResult(final String id, final GetStructureResult result) {
		// Does nothing when the connector, result or id is missing or the id is empty; a null
		// lookup is still stored, so containsKey blocks a second fetch.
		if ((null == connector) || (null == result) || (null == id) || (0 >= id.length())) {
			return;
		}
		if (result.getEoList().containsKey(id)) {
			return;
		}
		result.getEoList().put(id, getDocument(connector, id));
	}

	private void addEngItemToResult(final String id, final GetStructureResultRest result) {
		if ((null == connector) || (null == result) || (null == id) || (0 >= id.length())) {
			return;
		}
		// The id is recorded before the duplicate check, so an item reached through several
		// instances is recorded each time but loaded only once.
		result.engineeringItemIds.add(id);
		if (result.getEoList().containsKey(id)) {
			return;
		}
		result.getEoList().put(id, getEngItem(connector, id));
	}

	private void addObjectToResult(final String id, final GetStructureResult result, final IEnoviaObject obj) {
		// The first object stored for an id wins, and later ones are dropped.
		if ((null == connector) || (null == obj) || (null == id) || (0 >= id.length())) {
			return;
		}
		if (result.getEoList().containsKey(id)) {
			return;
		}
		result.getEoList().put(id, obj);
	}
}
