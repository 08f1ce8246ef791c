package com.caltelix.xci.tcu.versionwrapper;

import com.caltelix.xci.tcu.commons.version.TcUVersionWrapper;

/**
 * Static access point that selects the version wrapper.
 */
public class TcUVersionWrapperFactory {

  /**
   * Instantiates a new tcU version wrapper factory.
   */
  private TcUVersionWrapperFactory() {
    // hide default Constructor
  }

  /**
   * Returns a wrapper class specific for this Teamcenter version.
   *
   * @return the wrapper class specific for this Teamcenter version
   */
  public static TcUVersionWrapper get() {
    // Each call creates a new wrapper. This is always the 10.1.5 to 14.0 implementation.
    return new TcU1015To1400VersionWrapper();
  }
}
