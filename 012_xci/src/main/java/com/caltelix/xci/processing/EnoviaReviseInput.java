/*
 * Parallel arrays hold one revise request per index; empty defaults write a request with no
 * entries.
 */
package com.caltelix.xci.processing;

public class EnoviaReviseInput {
  public String[] reviseId = new String[0];
  public String[] reviseVersion = new String[0];
  public String[] reviseMinorrevision = new String[0];
  public String[] reviseType = new String[0];
}
