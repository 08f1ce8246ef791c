// Stand-in for the Teamcenter client library type ModelEventListener, not the real library.
package com.teamcenter.soa.client.model;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.soa.client.model.ModelEventListener, not the real library: told of the objects
 * each call to the in-memory Teamcenter created, changed or deleted.
 */
public abstract class ModelEventListener {
	public void localObjectCreate(ModelObject[] objects) {
	}

	public void localObjectChange(ModelObject[] objects) {
	}

	public void localObjectDelete(String[] uids) {
	}

	public void sharedObjectCreate(ModelObject[] objects) {
	}

	public void sharedObjectChange(ModelObject[] objects) {
	}

	public void sharedObjectDelete(String[] uids) {
	}
}
