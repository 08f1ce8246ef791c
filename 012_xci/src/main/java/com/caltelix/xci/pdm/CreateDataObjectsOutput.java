package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

/**
 * Result of one data object creation, matched back to its request through the client id.
 */
public class CreateDataObjectsOutput {
	
	/** The client id of the request this output belongs to. */
	public String clientId;
	
	/** The created object. */
	public IPdmModelObject dataObject;

}
