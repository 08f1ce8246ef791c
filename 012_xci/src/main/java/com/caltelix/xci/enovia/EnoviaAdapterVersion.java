package com.caltelix.xci.enovia;

import com.caltelix.xci.enovia.versionwrapper.EnoviaVersionAdapter;

//===============================================================
//-------------- < Utility-Methoden > ---------------------------
// ATTENTION: CAN BE USED WITHOUT CONNECTION TO ENOVIA
//===============================================================
public class EnoviaAdapterVersion {

  /**
   * Only static use; no instances.
   */
  private EnoviaAdapterVersion() {
  }

  /**
   * returns the version information as string
   * @return version as string
   */
  public static String get() {
    // Works without a connection to Enovia.
    return EnoviaVersionAdapter.getAdapterVersion();
  }
}
