// Stand-in for the Teamcenter client library type ModelObject, not the real library.
package com.teamcenter.soa.client.model;

import com.teamcenter.soa.exceptions.NotLoadedException;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.ModelObject,
 * not the real library: an object of the in-memory Teamcenter (standin.teamcenter.TcServer). The
 * client and the server share the object; its stored property values are kept here, derived ones
 * (object_string, revision_list, bl_* of BOM lines, ...) are computed by the server when read.
 */
public class ModelObject {
	private final String uid;
	private final Type type;
	private final Map<String, Object> values = new LinkedHashMap<>();
	private final Set<String> loaded = new LinkedHashSet<>();

	public ModelObject(String uid, Type type) {
		this.uid = uid;
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public Type getTypeObject() {
		return type;
	}

	/**
	 * The property of that name. Properties the server has no value for are empty; a name that
	 * is neither stored, derived nor described by the type is not loaded.
	 */
	public Property getPropertyObject(String name) throws NotLoadedException {
		Object value = getValue(name);
		PropertyDescription desc = type.getPropDesc(name);
		// Unlike the Teamcenter client, which throws for a property the server did not return,
		// this stub also answers any property the type describes or that holds a value.
		if (value == null && desc == null && !values.containsKey(name) && !loaded.contains(name)) {
			throw new NotLoadedException("property " + name + " of " + uid + " (" + type.getName() + ") is not loaded");
		}
		return new Property(name, desc, value);
	}

	public String getPropertyDisplayableValue(String name) throws NotLoadedException {
		return getPropertyObject(name).getDisplayableValue();
	}

	/** Names of the properties held for this object (stored ones and those loaded by a call). */
	public String[] getPropertyNames() {
		Set<String> names = new LinkedHashSet<>(values.keySet());
		names.addAll(loaded);
		return names.toArray(new String[0]);
	}

	/** Value of a property, stored or derived by the server; null if it has none. */
	public Object getValue(String name) {
		Object derived = TcServer.get().derive(this, name);
		return derived != null ? derived : values.get(name);
	}

	/** Value of a stored property, without derived ones (server side). */
	public Object getStored(String name) {
		return values.get(name);
	}

	/** Stores a property value (server side). */
	public void setValue(String name, Object value) {
		if (value == null) {
			values.remove(name);
		} else {
			values.put(name, value);
		}
	}

	/** Marks properties as loaded for the client (getProperties). */
	public void markLoaded(String... names) {
		for (String n : names) {
			if (n != null && !n.isEmpty()) {
				loaded.add(n);
			}
		}
	}

	@Override
	public String toString() {
		return type.getName() + "(" + uid + ")";
	}
}
