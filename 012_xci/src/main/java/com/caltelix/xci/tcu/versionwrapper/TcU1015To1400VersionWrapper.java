/*
 * Serves as the Teamcenter version wrapper for the range without Product Configurator import. It
 * reports the adapter version, read lazily and cached in a static field shared by all instances.
 * It reports that import is unsupported and rejects both configurator operations with
 * UnsupportedOperationException, so callers should check isProductConfiguratorImportSupported
 * first.
 */
package com.caltelix.xci.tcu.versionwrapper;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.TcUSession;
import com.caltelix.xci.tcu.commons.version.AbstractTcUVersionWrapper;
import com.caltelix.xci.tcu.commons.version.TcUVersionWrapper;

/** The Class TcU1015To1400VersionWrapper. */
public class TcU1015To1400VersionWrapper extends AbstractTcUVersionWrapper implements TcUVersionWrapper {
  /** The lock for synchronizing properties loading. */
  private static final Object propLoaderLock = new Object();

  /** The current adapter version. */
  private static String adapterVersion = null;

  /** Instantiates a new version wrapper. */
  TcU1015To1400VersionWrapper() {
    // This default constructor is needed for non-expanded visibility.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getVersion() {
    // Once readAdapterVersion returns a non-null value, later calls skip the lock and the read; a
    // null result leaves the cache empty, so the next call reads again.
    if (adapterVersion == null)
      synchronized (propLoaderLock) {
        adapterVersion = readAdapterVersion();
      }
    return adapterVersion;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isProductConfiguratorImportSupported() {
    // False matches the two configurator methods below, which always throw in this wrapper.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ServiceData setConfigurationInformation(final TcUSession tcSession,
      final ModelObject[] primaryObject, final ModelObject cfgObject,
      final String flagVariantRule) {
    // Throws for every argument combination, including null session or empty object arrays, before
    // touching any of them.
    throw new UnsupportedOperationException(
        "Product Configurator import is supported from Teamcenter 14.1 onwards!");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean validateVariantExpressionOnVariantRule(final TcUSession tcSession,
      final ModelObjectProxy revisionProxy) {
    // Same rejection as setConfigurationInformation; the revision proxy is never inspected.
    throw new UnsupportedOperationException(
        "Product Configurator import is supported from Teamcenter 14.1 onwards!");
  }

}
