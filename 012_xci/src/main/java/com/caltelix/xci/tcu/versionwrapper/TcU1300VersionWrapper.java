/*
 * Reports the Teamcenter 13 name and that Product Configurator import is off; both configuration
 * operations throw UnsupportedOperationException on every call, so callers should check
 * isProductConfiguratorImportSupported before invoking them.
 */
package com.caltelix.xci.tcu.versionwrapper;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.TcUSession;
import com.caltelix.xci.tcu.commons.version.TcUVersionWrapper;

/**
 * Version wrapper for Teamcenter 13, which does not support the Product Configurator import.
 */
public class TcU1300VersionWrapper implements TcUVersionWrapper {

  /**
   * Package-private, so only code in this package can create the wrapper.
   */
  TcU1300VersionWrapper() { }

  @Override
  public String getVersion() {
    return "Teamcenter 13";
  }

  @Override
  public boolean isProductConfiguratorImportSupported() {
    return false;
  }

  @Override
  public ServiceData setConfigurationInformation(TcUSession tcUSession,
                                                 ModelObject[] objects,
                                                 ModelObject variantRule,
                                                 String checkSumString) {
    // Throws before reading any argument, so nothing is sent to the server and no ServiceData is
    // ever returned.
    throw new UnsupportedOperationException(
        "Product Configurator import is supported from Teamcenter 14.1 onwards!");
  }

  @Override
  public boolean validateVariantExpressionOnVariantRule(final TcUSession session, final ModelObjectProxy variantRuleProxy) {
    // Fails the same way, with no check of the session or proxy, even when either is null.
    throw new UnsupportedOperationException(
        "Product Configurator import is supported from Teamcenter 14.1 onwards!");
  }

}
