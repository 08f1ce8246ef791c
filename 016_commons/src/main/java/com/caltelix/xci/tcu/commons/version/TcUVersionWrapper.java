package com.caltelix.xci.tcu.commons.version;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.TcUSession;

/**
 * Interface that has to be implemented by the different version-dependent classes.
 *
 */
public interface TcUVersionWrapper {

      /**
       * return
       *      true, if the product configurator import is supported
       */
      boolean isProductConfiguratorImportSupported();

	/**
	 * return
	 *      version which is set in this TcUVersionWrapper
	 */
	String getVersion();

	/**
	 * method for validating the variant expression of a variant rule
	 * @param session  
	 * 		used session
       * @param variantRule
	 *      variant rule whose variant expression should be validated
       * return
	 * 		true if the variant expression of the variant rule is valid
	 */
	boolean validateVariantExpressionOnVariantRule(TcUSession session, ModelObjectProxy variantRule);


	/**
	 * method for setting the configuration information
    * @param session
    *         the session which wants to perform the configuration
    * @param lines
    *         objects which shall be configured
    * @param modelObject
    *         configuration object
    * @param information
    *         configuration information
    * @return ServiceData
    *
	 */
      ServiceData setConfigurationInformation(TcUSession session, ModelObject[] lines, ModelObject modelObject, String information);

}
