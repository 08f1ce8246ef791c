/*
 * Joins the error and info lists into one text and posts it in a message box as soon as the dialog
 * is constructed, titled from the registry. Errors come first under ERROR:, then info under INFO:,
 * with null entries skipped. The type is 2 when there are no errors and 4 otherwise.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;

import java.util.List;

import javax.swing.JFrame;

/**
 * Window for transport information and error messages to the user
 * 
 */
public class MessageDialog extends AbstractAIFDialog {

    private final Registry registry = Registry.getRegistry(MessageDialog.class);

    public MessageDialog(List<String> errorMessages, List<String> infoMessages) {

        String title = registry.getString("MessageDialog.TITLE");
        
        String msg = "";
        int msgType = (errorMessages.size() == 0) ? 2 : 4;
        if (errorMessages.size() > 0) {
            msg += "ERROR:";
            for(String s : errorMessages) {
                if(s != null) {
                    msg += "\n" + s;
                }
            }
            msg += "\n";
        }
        if (infoMessages.size() > 0) {
            msg += "INFO:";
            for(String s : infoMessages) {
                if(s != null) {
                    msg += "\n" + s;
                }
            }
        }
        MessageBox.post(new JFrame(), msg, title, msgType);
    }

}
