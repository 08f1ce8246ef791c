/*
 * Clears the ENOVIA user credentials held by EnoviaSession, by passing null, when the queued
 * operation runs.
 */
package com.caltelix.xci.ui.commands.enovia;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.caltelix.xci.ui.util.EnoviaSession;

public class EnoviaLogoutOperation extends AbstractAIFOperation {

  public EnoviaLogoutOperation(String name) {
    super(name);
  }

  @Override
  public void executeOperation() throws Exception {
    EnoviaSession.setUserPasswd(null);
  }
}
