/*
 * Reports a result of createOrUpdateRelations: whether the relation was newly created or an
 * existing one was updated, plus the resulting occurrence object.
 */
package com.caltelix.xci.pdm.service.create;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmCreateInstanceOutput {
  public final ModifyAction modifyAction;
  public final IPdmModelObject occThread;

  public enum ModifyAction {
    CREATE,
    UPDATE,
  }

  public PdmCreateInstanceOutput(ModifyAction modifyAction, IPdmModelObject occThread) {
    this.modifyAction = modifyAction;
    this.occThread = occThread;
  }
}
