/*
 * Describes one attribute query: an object type, names and values paired by list position, and a
 * maximum result count.
 */
package com.caltelix.xci.pdm.service.query;

import java.util.List;

public class PdmQueryInput {
  public final String objectType;
  public final List<String> attributeNames;
  public final List<String> attributeValues;
  public final int maxNumToReturn;

  /**
   * Leaves maxNumToReturn at 0 for callers that set no limit.
   */
  public PdmQueryInput(String objectType, List<String> attributeNames, List<String> attributeValues) {
    this(objectType, attributeNames, attributeValues, 0);
  }

  public PdmQueryInput(String objectType, List<String> attributeNames, List<String> attributeValues, int maxNumToReturn) {
    this.objectType = objectType;
    this.attributeNames = attributeNames;
    this.attributeValues = attributeValues;
    this.maxNumToReturn = maxNumToReturn;

    // Requires one value per name, e.g. two names with one value throws with [2] and [1]. The
    // check runs after the fields are set, and null lists fail here with NullPointerException.
    if (attributeNames.size() != attributeValues.size())
      throw new IllegalArgumentException(
          "Number of query attributes [" + attributeNames.size() + "]"
        + " does not match number of values [" +  attributeValues.size() + "]!");
  }
}
