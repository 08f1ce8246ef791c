/*
 * Base for PDM data objects: holds a final uid that alone decides equality and hash code, plus a
 * mutable map of named string attributes.
 */
package com.caltelix.xci.pdmdata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for all PLM Objects (Parts, PartRevisions, Instances,
 * Contexts)
 *
 */
public class PdmObject implements Serializable {

	private static final long serialVersionUID = -4612025515395326248L;

	protected final String uid;
	protected Map<String, String> customAttributes;

	protected PdmObject(String uid) {
		this.customAttributes = new HashMap<>();
		this.uid = uid;
	}

	public String getUid() {
		return this.uid;
	}

	/**
	 * A repeated name replaces the earlier value, and getCustomAttribute returns null for an
	 * unknown name.
	 */
	public void addCustomAttribute(String name, String value) {
		this.customAttributes.put(name, value);
	}

	public String getCustomAttribute(String name) {
		return this.customAttributes.get(name);
	}

	@Override
	public boolean equals(Object obj) {

		// Any two PdmObjects with equal uids are equal, even across different subclasses, and
		// custom attributes are ignored. Other types fall back to Object identity, which is false
		// here.
		if (obj instanceof PdmObject) {
			final PdmObject pdmObj = (PdmObject) obj;
			if (this.uid.equals(pdmObj.getUid())) {
				return true;
			}
			return false;
		} else {
			return super.equals(obj);
		}
	}

	@Override
	public int hashCode() {
		// Hashes only the uid, so it agrees with equals.
		return this.uid == null ? 0 : this.uid.hashCode();
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "[" + this.uid + "]";
	}
}
