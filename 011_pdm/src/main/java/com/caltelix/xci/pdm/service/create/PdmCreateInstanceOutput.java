/*
 * Holds the result of creating or updating an instance: the action taken, the occThread object
 * and, optionally, the parent, child and instance id. The two-argument constructor leaves parent,
 * child and instId null, so their getters may return null.
 */
package com.caltelix.xci.pdm.service.create;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmCreateInstanceOutput {

	public enum ModifyAction {
		CREATE, UPDATE
	}

	public final ModifyAction modifyAction;
	public final IPdmModelObject occThread;
	public final IPdmModelObject childObject;
	public final IPdmModelObject parentObject;
	public final String instId;

	/**
	 * The parameter order is parent before child, while the fields are declared child first.
	 */
	public PdmCreateInstanceOutput(ModifyAction modifyAction, IPdmModelObject occThread,
								   IPdmModelObject parentObject, IPdmModelObject childObject, String instId) {
		this.modifyAction = modifyAction;
		this.occThread = occThread;
		this.childObject = childObject;
		this.parentObject = parentObject;
		this.instId = instId;
	}

	public PdmCreateInstanceOutput(ModifyAction modifyAction, IPdmModelObject occThread) {
		this.modifyAction = modifyAction;
		this.occThread = occThread;
		this.childObject = null;
		this.parentObject = null;
		this.instId = null;
	}

	public IPdmModelObject getParent() {
		return parentObject;
	}

	public IPdmModelObject getChild() {
		return childObject;
	}

	public String getInstId() {
		return instId;
	}
}
