// Stand-in for the Teamcenter client library type Type, not the real library.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.Type, not the
 * real library: a business object type of the in-memory Teamcenter (standin.teamcenter.TcServer)
 * with its parent type and the property descriptions it adds.
 */
public class Type {
	private final String name;
	private final Type parent;
	private final Map<String, PropertyDescription> ownPropDescs = new LinkedHashMap<>();

	public Type(String name, Type parent) {
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}

	/** The parent type, null for the root type. */
	public Type getParent() {
		return parent;
	}

	/** Whether this type is typeName or derives from it. */
	public boolean isInstanceOf(String typeName) {
		for (Type t = this; t != null; t = t.parent) {
			if (t.name.equals(typeName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The names of this type and its parents, this type first; empty for the type of an object
	 * whose type is not known yet (constructed but not loaded).
	 */
	public String[] getClassNameHierarchy() {
		List<String> names = new ArrayList<>();
		for (Type t = this; t != null && !t.name.isEmpty(); t = t.parent) {
			names.add(t.name);
		}
		return names.toArray(new String[0]);
	}

	/** Adds a property description to this type (done by the in-memory server). */
	public void addPropDesc(PropertyDescription desc) {
		ownPropDescs.put(desc.getName(), desc);
	}

	/** The description of a property of this type or of a parent type, null if none. */
	public PropertyDescription getPropDesc(String propName) {
		for (Type t = this; t != null; t = t.parent) {
			PropertyDescription d = t.ownPropDescs.get(propName);
			if (d != null) {
				return d;
			}
		}
		return null;
	}

	/** All property descriptions of this type and its parents. */
	public Hashtable<String, PropertyDescription> getPropDescs() {
		Hashtable<String, PropertyDescription> all = new Hashtable<>();
		List<Type> chain = new ArrayList<>();
		for (Type t = this; t != null; t = t.parent) {
			chain.add(t);
		}
		Collections.reverse(chain);
		for (Type t : chain) {
			all.putAll(t.ownPropDescs);
		}
		return all;
	}

	@Override
	public String toString() {
		return name;
	}
}
