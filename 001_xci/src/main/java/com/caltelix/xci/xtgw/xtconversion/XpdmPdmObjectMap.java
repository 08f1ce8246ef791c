/*
 * Keeps, per string key, lists of PDM model objects in four separate categories: parts, revisions,
 * documents and structure elements. The add methods create a list on first use and otherwise
 * append only objects not already contained, so each list keeps insertion order without equal
 * duplicates. Single getters return the first object stored for a key; plural getters return a
 * fresh array copy. A missing key gives null or an empty array respectively. updateCheckoutObjects
 * swaps old objects for their checked-out counterparts in place across all four maps, and clone
 * builds new maps and lists holding the same object references.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class XpdmPdmObjectMap {

	/**
	 * Each map is filled only through its add method, so every stored list holds at least one
	 * object until updateCheckoutObjects replaces entries in place.
	 */
	private final Map<String, List<IPdmModelObject>> partMap;
	private final Map<String, List<IPdmModelObject>> revisionMap;
	private final Map<String, List<IPdmModelObject>> documentMap;
	private final Map<String, List<IPdmModelObject>> structureElementMap;

	public XpdmPdmObjectMap() {
		this.partMap = new HashMap<>();
		this.revisionMap = new HashMap<>();
		this.documentMap = new HashMap<>();
		this.structureElementMap = new HashMap<>();
	}

	/***
	 * Create a deep copy of this instance.
	 * 
	 * @return the clone of this instance
	 */
	@Override
	public XpdmPdmObjectMap clone() {
		// Rebuilds through the add methods, so the copy gets new lists with the same order and the
		// same IPdmModelObject references; adding to one instance's lists afterwards does not
		// affect the other.
		XpdmPdmObjectMap objMap = new XpdmPdmObjectMap();
		for (String key : this.partMap.keySet()) {
			List<IPdmModelObject> list = this.partMap.get(key);
			if (list != null) {
				for (IPdmModelObject obj : list) {
					objMap.addPart(key, obj);
				}
			}
		}
		for (String key : this.revisionMap.keySet()) {
			List<IPdmModelObject> list = this.revisionMap.get(key);
			if (list != null) {
				for (IPdmModelObject obj : list) {
					objMap.addRevision(key, obj);
				}
			}
		}
		for (String key : this.documentMap.keySet()) {
			List<IPdmModelObject> list = this.documentMap.get(key);
			if (list != null) {
				for (IPdmModelObject obj : list) {
					objMap.addDocument(key, obj);
				}
			}
		}
		for (String key : this.structureElementMap.keySet()) {
			List<IPdmModelObject> list = this.structureElementMap.get(key);
			if (list != null) {
				for (IPdmModelObject obj : list) {
					objMap.addStructureElement(key, obj);
				}
			}
		}
		return objMap;
	}
	
	/**
	 * The first call for a key stores a new one-element list; later calls append only if no equal
	 * object is present. Calling addPart("k", A), addPart("k", A), addPart("k", B) leaves [A, B].
	 */
	public void addPart(String key, IPdmModelObject obj) {
		List<IPdmModelObject> partList = this.partMap.get(key);
		if (partList == null) {
			partList = new ArrayList<>();
			partList.add(obj);
			this.partMap.put(key, partList);
		} else if (!partList.contains(obj))
			partList.add(obj);
	}

	/**
	 * Same create-or-append rule as addPart, applied to revisionMap.
	 */
	public void addRevision(String key, IPdmModelObject obj) {
		List<IPdmModelObject> revisionList = this.revisionMap.get(key);
		if (revisionList == null) {
			revisionList = new ArrayList<>();
			revisionList.add(obj);
			this.revisionMap.put(key, revisionList);
		} else if (!revisionList.contains(obj))
			revisionList.add(obj);
	}

	/**
	 * Same create-or-append rule as addPart, applied to documentMap.
	 */
	public void addDocument(String key, IPdmModelObject obj) {
		List<IPdmModelObject> docList = this.documentMap.get(key);
		if (docList == null) {
			docList = new ArrayList<>();
			docList.add(obj);
			this.documentMap.put(key, docList);
		} else if (!docList.contains(obj))
			docList.add(obj);
	}

	/**
	 * Same create-or-append rule as addPart, applied to structureElementMap.
	 */
	public void addStructureElement(String key, IPdmModelObject obj) {
		List<IPdmModelObject> structureElementList = this.structureElementMap.get(key);
		if (structureElementList == null) {
			structureElementList = new ArrayList<>();
			structureElementList.add(obj);
			this.structureElementMap.put(key, structureElementList);
		} else if (!structureElementList.contains(obj))
			structureElementList.add(obj);
	}

	/**
	 * @param session
	 * @param key
	 * @return null if no entry is found in the map
	 * @throws PdmException
	 */
	public IPdmModelObject getPart(IPdmSession session, String key) throws PdmException {
		// Returns the element at the head of the list, which is the first one added unless
		// updateCheckoutObjects replaced it; the hasNext check also covers an empty list.
		List<IPdmModelObject> list = this.partMap.get(key);
		if (list != null && list.iterator().hasNext()) {
			return list.iterator().next();
		}
		return null;
	}

	/**
	 * @param session
	 * @param key
	 * @return null if no entry is found in the map
	 * @throws PdmException
	 */
	public IPdmModelObject getRevision(IPdmSession session, String key) throws PdmException {
		// Same lookup as getPart, on revisionMap.
		List<IPdmModelObject> list = this.revisionMap.get(key);
		if (list != null && list.iterator().hasNext()) {
			return list.iterator().next();
		}
		return null;
	}

	/**
	 * @param session
	 * @param key
	 * @return null if no entry is found in the map
	 * @throws PdmException
	 */
	public IPdmModelObject getDocument(IPdmSession session, String key) throws PdmException {
		// Same lookup as getPart, on documentMap.
		List<IPdmModelObject> list = this.documentMap.get(key);
		if (list != null && list.iterator().hasNext()) {
			return list.iterator().next();
		}
		return null;
	}

	/**
	 * @param session
	 * @param key
	 * @return null if no entry is found in the map
	 * @throws PdmException
	 */
	public IPdmModelObject getStructureElement(IPdmSession session, String key) throws PdmException {
		// Same lookup as getPart, on structureElementMap.
		List<IPdmModelObject> list = this.structureElementMap.get(key);
		if (list != null && list.iterator().hasNext()) {
			return list.iterator().next();
		}
		return null;
	}

	public IPdmModelObject[] getParts(IPdmSession session, String key) throws PdmException {
		// Copies into a new array, so callers cannot alter the stored list through it; a missing
		// key gives a zero-length array, never null.
		List<IPdmModelObject> list = this.partMap.get(key);
		if (list != null) {
			List<IPdmModelObject> retList = new ArrayList<>(list.size());
			for (IPdmModelObject obj : list) {
				retList.add(obj);
			}
			return retList.toArray(new IPdmModelObject[retList.size()]);
		}
		return new IPdmModelObject[] {};
	}

	public IPdmModelObject[] getRevisions(IPdmSession session, String key) throws PdmException {
		List<IPdmModelObject> list = this.revisionMap.get(key);
		if (list != null) {
			List<IPdmModelObject> retList = new ArrayList<>(list.size());
			for (IPdmModelObject obj : list) {
				retList.add(obj);
			}
			return retList.toArray(new IPdmModelObject[retList.size()]);
		}
		return new IPdmModelObject[] {};
	}

	public IPdmModelObject[] getDocuments(IPdmSession session, String key) throws PdmException {
		List<IPdmModelObject> list = this.documentMap.get(key);
		if (list != null) {
			List<IPdmModelObject> retList = new ArrayList<>(list.size());
			for (IPdmModelObject obj : list) {
				retList.add(obj);
			}
			return retList.toArray(new IPdmModelObject[retList.size()]);
		}
		return new IPdmModelObject[] {};
	}

	public IPdmModelObject[] getStructureElements(IPdmSession session, String key) throws PdmException {
		List<IPdmModelObject> list = this.structureElementMap.get(key);
		if (list != null) {
			List<IPdmModelObject> retList = new ArrayList<>(list.size());
			for (IPdmModelObject obj : list) {
				retList.add(obj);
			}
			return retList.toArray(new IPdmModelObject[retList.size()]);
		}
		return new IPdmModelObject[] {};
	}

	/**
	 * Returns the HashMap's live key view, so it reflects later additions, and removing a key from
	 * it removes that key's revisions from this map.
	 */
	public Set<String> getRevisionKeySet() {
		return this.revisionMap.keySet();
	}

	/**
	 * Update the objects (part, revision, document, structureElement) for each entry in the maps of this instance.
	 * Every object that equals an entry of originalObjects is replaced by the checkout object at the same index.
	 * 
	 * @param checkoutObjects the checkout objects used as replacements
	 * @param originalObjects the original objects to be replaced
	 */
	public void updateCheckoutObjects(IPdmModelObject[] checkoutObjects, IPdmModelObject[] originalObjects) {
		// Keyed by the original object, so lookups depend on IPdmModelObject equals and hashCode.
		Map<IPdmModelObject, IPdmModelObject> replacementMap = new HashMap<>();
		// Pairs are matched by index up to the shorter array; with checkout [A2, B] and original
		// [A, B, C], only A→A2 is recorded.
		for (int i = 0; i < checkoutObjects.length && i < originalObjects.length; i++) {

			// Pairs whose objects are already equal are left out, since replacing them would
			// change nothing.
			if (!checkoutObjects[i].equals(originalObjects[i])) {
				replacementMap.put(originalObjects[i], checkoutObjects[i]);
			}
		}
		replaceObjectsInMap(this.partMap, replacementMap);
		replaceObjectsInMap(this.revisionMap, replacementMap);
		replaceObjectsInMap(this.documentMap, replacementMap);
		replaceObjectsInMap(this.structureElementMap, replacementMap);
	}

	private void replaceObjectsInMap(Map<String, List<IPdmModelObject>> map, Map<IPdmModelObject, IPdmModelObject> replacementMap) {

		if (map == null) {
			return;
		}

		for (String key : map.keySet()) {
			replaceObjectInList(map.get(key), replacementMap);
		}
	}

	private void replaceObjectInList(List<IPdmModelObject> objList, Map<IPdmModelObject, IPdmModelObject> replacementMap) {

		if (objList == null) {
			return;
		}

		// Replaces by index, so each object keeps its position; a list [A, C] with A→A2 becomes
		// [A2, C] and getPart then returns A2.
		for (int i = 0; i < objList.size(); i++) {
			IPdmModelObject modObj = objList.get(i);
			if (replacementMap.containsKey(modObj)) {
				objList.set(i, replacementMap.get(modObj));
			}
		}
	}

}
