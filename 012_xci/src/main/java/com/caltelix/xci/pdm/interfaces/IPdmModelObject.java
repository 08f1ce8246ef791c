package com.caltelix.xci.pdm.interfaces;

/**
 * Minimal view of a PDM object as its uid and type.
 */
public interface IPdmModelObject {

	/**
	 * 
	 * @return model uid
	 */
	public String getUid();

	/**
	 * 
	 * @return pdm type
	 */
	public String getType();

}
