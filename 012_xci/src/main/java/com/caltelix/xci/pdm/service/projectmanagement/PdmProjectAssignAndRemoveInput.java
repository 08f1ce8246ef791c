/*
 * Bundles one project with the objects to add to it and the objects to take out of it, for a
 * single assignAndRemoveProjects call.
 */
package com.caltelix.xci.pdm.service.projectmanagement;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.List;

public class PdmProjectAssignAndRemoveInput {
  public final IPdmModelObject project;
  public final List<IPdmModelObject> objectsToAssign;
  public final List<IPdmModelObject> objectsToRemove;

  /**
   * Keeps both lists exactly as given, without copying or null checks.
   */
  public PdmProjectAssignAndRemoveInput(IPdmModelObject project, List<IPdmModelObject> objectsToAssign,
                                        List<IPdmModelObject> objectsToRemove) {
    this.project = project;
    this.objectsToAssign = objectsToAssign;
    this.objectsToRemove = objectsToRemove;
  }
}
