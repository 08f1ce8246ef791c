package com.caltelix.xci.pdm;

import com.caltelix.xci.pdm.interfaces.ISystemImplementation;
import com.caltelix.xci.tcu.TcUSystem;

/**
 * answer the canonical name of the implementing class for the {@link TcUSystem} component implementation
 */
public class SystemImplementation implements ISystemImplementation {
	/**
	 * Answers only a class name, so the caller can load the implementation by name.
	 */
	@Override
	public String getPdmSystemImplementation() {
		return TcUSystem.class.getCanonicalName();
	}
}
