package com.caltelix.xci.pdm;

import com.caltelix.xci.aras.ArasSystem;
import com.caltelix.xci.pdm.interfaces.ISystemImplementation;

/**
 * Tells the PDM layer which system class to instantiate for Aras.
 */
public class SystemImplementation implements ISystemImplementation {
    /**
     * Returns the class which shall be instantiated for creating the PDM system object.
     * 
     */
    @Override
    public String getPdmSystemImplementation() {
        // Returned as a class name string, so the caller creates the instance by name.
        return ArasSystem.class.getCanonicalName();
    }

}
