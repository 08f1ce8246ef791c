package com.caltelix.xci.connector;

/**
 * Result class for the expand and the queryObjects requests
 * contains 2 arrays of strings: 
 *   - one array holds the ids of the connected objects
 *   - the other holds the ids of the found relationships
 */
public class ExpandResult {
  /**
   * constructor used to get the empty, but non null array results 
   */
  public ExpandResult() {
    // Zero-length arrays let callers loop over the result without null checks.
    relationShipIds = new String[0];
    businessObjectIds = new String[0];
  }
  
  /**
   * The arrays are stored as given, so later changes by the caller show through here; null is not
   * rejected.
   */
  public ExpandResult(String[] relationShipIds, String[] businessObjectIds) {
    this.relationShipIds = relationShipIds;
    this.businessObjectIds = businessObjectIds;
  }
  
  public final String[] relationShipIds; 
  public final String[] businessObjectIds; 
}
