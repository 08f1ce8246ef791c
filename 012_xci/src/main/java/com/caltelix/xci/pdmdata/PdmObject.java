/*
 * Base type giving each object a uid fixed at construction, equality and hash code derived from
 * that uid, and a free-form map of string attributes. Because the uid cannot change, managers can
 * use it as a map key for the object's whole life.
 */
package com.caltelix.xci.pdmdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PdmObject implements Serializable {

	private static final long serialVersionUID = -4612025515395326248L;

	protected final String uid;
	/**
	 * A later addCustomAttribute with the same name overwrites the earlier value;
	 * getCustomAttribute returns null for a name never added.
	 */
	protected Map<String, String> customAttributes = new HashMap<String, String>();

	protected PdmObject(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}

	public void addCustomAttribute(String name, String value) {
		customAttributes.put(name, value);
	}

	public String getCustomAttribute(String name) {
		return customAttributes.get(name);
	}

	/**
	 * Two PdmObjects are equal exactly when their uids match; a null uid throws
	 * NullPointerException here. hashCode is overridden to match.
	 */
	@Override
	public boolean equals(Object obj) {

		if (obj instanceof PdmObject) {
			PdmObject o = (PdmObject)obj;
			if (this.uid.equals(o.getUid())) {
				return true;
			}
			return false;
		} else {
			// For an argument that is not a PdmObject, including null, Object's identity
			// comparison always yields false.
			return super.equals(obj);
		}
	}

	@Override
	public int hashCode() {
		// A null uid hashes to 0.
		return this.uid == null ? 0 : this.uid.hashCode();
	}

	@Override
	public String toString() {
		return this.getClass().getName() + "[" + uid + "]";
	}
}
