/*
 * Four parallel arrays hold one mapping info request per index; indices beyond the shortest array
 * are ignored.
 */
package com.caltelix.xci.processing;

public class EnoviaMappingInfoInput {
  public String[] mappingInfoNames = new String[0];
  public String[] mappingInfoRevs = new String[0];
  public String[] mappingInfoTypes = new String[0];
  public String[] mappingInfoIds = new String[0];
}
