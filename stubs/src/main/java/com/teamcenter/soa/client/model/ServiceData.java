// Stand-in for the Teamcenter client library type ServiceData, not the real library.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.ServiceData,
 * not the real library: what one call of the in-memory Teamcenter created, changed and deleted,
 * and the errors of the inputs that failed.
 */
public class ServiceData {
	private final List<ModelObject> created = new ArrayList<>();
	private final List<ModelObject> updated = new ArrayList<>();
	private final List<String> deleted = new ArrayList<>();
	private final List<ErrorStack> errors = new ArrayList<>();

	public int sizeOfPartialErrors() {
		return errors.size();
	}

	public ErrorStack getPartialError(int index) {
		return errors.get(index);
	}

	public int sizeOfCreatedObjects() {
		return created.size();
	}

	public ModelObject getCreatedObject(int index) {
		return created.get(index);
	}

	public int sizeOfUpdatedObjects() {
		return updated.size();
	}

	public ModelObject getUpdatedObject(int index) {
		return updated.get(index);
	}

	public int sizeOfDeletedObjects() {
		return deleted.size();
	}

	public String getDeletedObject(int index) {
		return deleted.get(index);
	}

	/** Server side: records a created object. */
	public void addCreated(ModelObject mo) {
		if (!created.contains(mo)) {
			created.add(mo);
		}
	}

	/** Server side: records a changed object. */
	public void addUpdated(ModelObject mo) {
		if (!updated.contains(mo)) {
			updated.add(mo);
		}
	}

	/** Server side: records the uid of a deleted object. */
	public void addDeleted(String uid) {
		deleted.add(uid);
	}

	/** Server side: records the failure of one input. */
	public void addError(ErrorStack error) {
		errors.add(error);
	}
}
