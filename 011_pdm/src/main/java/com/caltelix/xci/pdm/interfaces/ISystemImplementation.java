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
		/**
		 * getValue() is the display name and differs from name(), e.g. TEAMCENTER and
		 * "Teamcenter"; the two must not be mixed.
		 */
		TEAMCENTER("Teamcenter"), ARAS("Aras"), CIMDB("CIMDB");

		private final String value;

		SystemType(String value) {
			this.value = value;
		}

		/**
		 * @return the name shown to users
		 */
		public String getValue() {
			return value;
		}
	}

	/**
	 * @return the canonical name of the {@link IPdmSystem} implementation
	 */
	String getPdmSystemImplementation();
}
