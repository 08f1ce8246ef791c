/*
 * Lazily finds and caches the PDM system implementation in two steps. ClassDiscoverer first
 * locates an ISystemImplementation under a default class name, and that object names the
 * IPdmSystem class to load next. If either step fails, the cache stays null and
 * PdmRuntimeException is thrown, so discovery is tried again on the next call.
 */
package com.caltelix.xci.pdm;

import com.caltelix.xci.commons.ClassDiscoverer;
import com.caltelix.xci.pdm.exceptions.PdmRuntimeException;
import com.caltelix.xci.pdm.interfaces.IPdmSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PdmSystem {
	
	private static final Logger LOG = LogManager.getLogger(PdmSystem.class);

	private static IPdmSystem systemInstance = null;

	public static IPdmSystem getInstance() {
		
		if (systemInstance == null) {
			ClassDiscoverer discoverer = ClassDiscoverer.get();
			ISystemImplementation systemImpl = (ISystemImplementation) discoverer.getInstance(ISystemImplementation.class, 
					"com.caltelix.xci.pdm.SystemImplementation", false);
			if (systemImpl != null) {
				LOG.debug("found " + ISystemImplementation.class.getCanonicalName() + " class implemented by " + 
						systemImpl.getClass().getCanonicalName());
				String pdmSystemClassName = systemImpl.getPdmSystemImplementation();
				systemInstance = (IPdmSystem) discoverer.getInstance(IPdmSystem.class, pdmSystemClassName, false);
				if (systemInstance != null) {
					LOG.debug("found " + IPdmSystem.class.getCanonicalName() + " class implemented by " + 
							systemInstance.getClass().getCanonicalName());
				}
			}
		}
		
		// This check comes after discovery, so a missing ISystemImplementation and a missing
		// IPdmSystem class both end in the same exception.
		if (systemInstance == null) {
			throw new PdmRuntimeException("could not get " + IPdmSystem.class.getCanonicalName() + " class");
		}
		return systemInstance;
	}
}
