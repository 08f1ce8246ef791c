package com.caltelix.xci.pdm.interfaces;

/**
 * Names the {@link IPdmSystem} class to use. PdmSystem finds the implementing class
 * (com.caltelix.xci.pdm.SystemImplementation) and creates the PDM system by the name it answers.
 */
public interface ISystemImplementation {

	/**
	 * The PDM systems the program can work with, as answered by {@link IPdmSystem#getType()}.
	 */
	enum SystemType {
		TEAMCENTER, ARAS, CIMDB
	}

	/**
	 * @return the canonical name of the {@link IPdmSystem} implementation
	 */
	String getPdmSystemImplementation();
}
