/*
 * Wraps the objects a query matched as a plain array, stored without copying.
 */
package com.caltelix.xci.pdm.service.query;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmQueryResult {
  public final IPdmModelObject[] objects;

  public PdmQueryResult(IPdmModelObject[] objects) {
    this.objects = objects;
  }
}
