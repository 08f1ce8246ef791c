/*
 * Runs after AboutXciCommand queues it and opens the About XCI dialog; the name passed in is the
 * registry status text.
 */
package com.caltelix.xci.ui.commands.aboutxci;

import com.teamcenter.rac.aif.AbstractAIFOperation;
import com.caltelix.xci.ui.dialogs.AboutXciDialog;

import org.apache.log4j.Logger;

public class AboutXciOperation extends AbstractAIFOperation {

  protected final Logger logger = Logger.getLogger(AboutXciOperation.class);

  public AboutXciOperation(String name) {
    super(name);
  }

  @Override
  public void executeOperation() throws Exception {
    // A new dialog is built on each run.
    AboutXciDialog dialog = new AboutXciDialog();
    dialog.run();
  }
}
