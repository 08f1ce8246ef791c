/*
 * Reports the outcome of assignAndRemoveProjects as an OK or ERROR status plus messages.
 */
package com.caltelix.xci.pdm.service.projectmanagement;

import java.util.ArrayList;
import java.util.List;

public class PdmProjectAssignAndRemoveResponse {
  public enum Status {
    OK,
    ERROR
  }

  public final PdmProjectAssignAndRemoveResponse.Status status;
  public final List<String> messages;

  /**
   * Starts with an empty, mutable ArrayList, so messages can still be added later although the
   * field is final.
   */
  public PdmProjectAssignAndRemoveResponse(Status status) {
    this.status = status;
    this.messages = new ArrayList<>();
  }
  public PdmProjectAssignAndRemoveResponse(Status status, List<String> messages) {
    this.status = status;
    this.messages = messages;
  }
}
