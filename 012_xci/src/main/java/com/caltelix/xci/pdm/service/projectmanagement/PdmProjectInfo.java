/*
 * Pairs a project object with its name for display.
 */
package com.caltelix.xci.pdm.service.projectmanagement;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

public class PdmProjectInfo {
  public final IPdmModelObject projectMop;
  public final String projectName;

  public PdmProjectInfo(IPdmModelObject projectMop, String projectName) {
    this.projectMop = projectMop;
    this.projectName = projectName;
  }

  /**
   * Renders the name followed by the object's string form in parentheses, e.g. "Alpha (<object>)".
   */
  @Override
  public String toString() {
    return projectName + " (" + projectMop + ")";
  }
}
