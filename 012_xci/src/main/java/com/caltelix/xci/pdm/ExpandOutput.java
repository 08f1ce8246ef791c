package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

/**
 * Result of expanding one input object; every field stays null until it is filled.
 */
public class ExpandOutput {

	/** The internal ID of the output node of the input object refactored to be be a node in the output. */
	public String parentInstanceId = null;
	
	/** The variant formula of the output node of the input object. */
	public String parentVariantFormula = null;

	/** The internal IDs of the output nodes of the direct children of the output node of the input object. */
	public String[] childInstanceIds = null;

	/** The revision of the input object in the output. */
	public IPdmModelObject parentRevision = null;

	/** The instance of the input object in the output (the effectivity-less root-node of the output). */
	public IPdmModelObject parentInstance = null;

	/** The instance thread of the input object in the output (the variant-less instance with effectivity). */
	public IPdmModelObject parentInstanceThread = null;
}
