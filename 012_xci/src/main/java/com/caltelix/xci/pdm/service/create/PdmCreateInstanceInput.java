/*
 * Carries the data for one relation to create or update under a parent: the child object, its
 * instance id and rename ids, a position transform, the create type and custom attributes. The
 * constructor assigns every field once and copies nothing, so later changes to the passed trafo
 * array or attribute list are seen through this object.
 */
package com.caltelix.xci.pdm.service.create;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.model.PdmCustomInstanceAttribute;

import java.util.List;

public class PdmCreateInstanceInput {
  public final IPdmModelObject childObject; // child element
  public final String instId; // instance Id
  public final String renameInstIds;
  public final double[] trafo; // transformation Matrix for position
  public final boolean isInstanceIdFromStableId;
  public final String createType; // create type
  public final List<PdmCustomInstanceAttribute> customAttributes;

  public PdmCreateInstanceInput(IPdmModelObject childObject, String instId, String renameInstIds, double[] trafo, boolean isInstanceIdFromStableId, String createType, List<PdmCustomInstanceAttribute> customAttributes) {
    this.childObject = childObject;
    this.instId = instId;
    this.renameInstIds = renameInstIds;
    this.trafo = trafo;
    this.isInstanceIdFromStableId = isInstanceIdFromStableId;
    this.createType = createType;
    this.customAttributes = customAttributes;
  }
}
