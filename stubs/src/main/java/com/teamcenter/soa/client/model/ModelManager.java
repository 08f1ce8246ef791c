// Stand-in for the Teamcenter client library type ModelManager, not the real library.
package com.teamcenter.soa.client.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.teamcenter.TcServer;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.client.model.ModelManager,
 * not the real library: the objects a connection sees. The objects live in the in-memory
 * Teamcenter (standin.teamcenter.TcServer) and are shared with it, so there is no client copy to
 * keep or clear; the manager tells its listeners what each call changed and which inputs failed.
 */
public class ModelManager {
	private final List<PartialErrorListener> partialErrorListeners = new CopyOnWriteArrayList<>();
	private final List<ModelEventListener> modelEventListeners = new CopyOnWriteArrayList<>();

	/** The object of that uid, null if there is none. */
	public ModelObject getObject(String uid) {
		return TcServer.get().find(uid);
	}

	/**
	 * The object of that uid; an object the server does not hold yet is answered as an object of
	 * unknown type, which a refresh then fills if the server has it.
	 */
	public ModelObject constructObject(String uid) {
		ModelObject mo = TcServer.get().find(uid);
		return mo != null ? mo : new ModelObject(uid, new Type("", null));
	}

	/** Nothing is held on the client side: the objects are the server's. */
	public void removeAllObjectsFromStore() {
		// the objects are the in-memory server's; there is no client copy to drop
	}

	public void addPartialErrorListener(PartialErrorListener listener) {
		partialErrorListeners.add(listener);
	}

	public void removePartialErrorListener(PartialErrorListener listener) {
		partialErrorListeners.remove(listener);
	}

	public void addModelEventListener(ModelEventListener listener) {
		modelEventListeners.add(listener);
	}

	public void removeModelEventListener(ModelEventListener listener) {
		modelEventListeners.remove(listener);
	}

	/** Tells the listeners about the service data of a call's response. */
	public void fireResponse(Object response) {
		ServiceData sd = serviceData(response);
		if (sd == null) {
			return;
		}
		List<ModelObject> created = new ArrayList<>();
		for (int i = 0; i < sd.sizeOfCreatedObjects(); i++) {
			created.add(sd.getCreatedObject(i));
		}
		List<ModelObject> updated = new ArrayList<>();
		for (int i = 0; i < sd.sizeOfUpdatedObjects(); i++) {
			updated.add(sd.getUpdatedObject(i));
		}
		List<String> deleted = new ArrayList<>();
		for (int i = 0; i < sd.sizeOfDeletedObjects(); i++) {
			deleted.add(sd.getDeletedObject(i));
		}
		for (ModelEventListener l : modelEventListeners) {
			if (!created.isEmpty()) {
				l.sharedObjectCreate(created.toArray(new ModelObject[0]));
			}
			if (!updated.isEmpty()) {
				l.sharedObjectChange(updated.toArray(new ModelObject[0]));
			}
			if (!deleted.isEmpty()) {
				l.sharedObjectDelete(deleted.toArray(new String[0]));
			}
		}
		if (sd.sizeOfPartialErrors() > 0) {
			ErrorStack[] stacks = new ErrorStack[sd.sizeOfPartialErrors()];
			for (int i = 0; i < stacks.length; i++) {
				stacks[i] = sd.getPartialError(i);
			}
			for (PartialErrorListener l : partialErrorListeners) {
				l.handlePartialError(stacks);
			}
		}
	}

	private static ServiceData serviceData(Object response) {
		if (response instanceof ServiceData) {
			return (ServiceData) response;
		}
		if (response == null) {
			return null;
		}
		for (Field f : response.getClass().getFields()) {
			if (f.getType() == ServiceData.class) {
				try {
					return (ServiceData) f.get(response);
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}
}
