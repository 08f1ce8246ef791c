package com.caltelix.xci.customization;

/**
 * Base interface for all customization handlers.
 */
public interface ICustomization {
    /**
     * default prefix of the descriptor.
     */
    String DEFAULT_PREFIX = "DEFAULT_";

    /**
     * @return Name of the interface
     */
    String getCustomizationType();

    /**
     * @return Name of the class implementation
     */
    String getDescriptor();
}
