/*
 * Shows a modal dialog that collects expand options for sending one ENOVIA object to Teamcenter
 * through the XCI server, then sends the request and reports the outcome. The constructor builds
 * the level radio buttons, the transfer-substructures box and the option boxes. Listeners on the
 * radio buttons tie the level field and the transfer box to the specific-level choice. The OK
 * listener writes every option into the caller's attribute map, turns that map into a
 * SendEnoviaObjectToTC request, posts it to the configured server URL and parses the XML reply
 * into errorMessages and infoMessages. After the dialog is disposed, showReportToUser turns both
 * lists into one message box.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.ButtonLayout;
import com.teamcenter.rac.util.HorizontalLayout;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Utilities;
import com.teamcenter.rac.util.VerticalLayout;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * Window for expand options when exporting ENOVIA object(s) to TC from the XCI
 * Bridge Client.
 * 
 */
public class ExportEnoviaDialog extends AbstractAIFDialog {

    private final Logger logger = Logger.getLogger(ExportEnoviaDialog.class);

    /**
     * Supplies every label, icon and message text in this dialog by key. Server response codes are
     * appended to key prefixes to find their text.
     */
    private final Registry registry = Registry.getRegistry(ExportEnoviaDialog.class);

    // Level selection
    private JRadioButton allButton;
    /**
     * Maps to expand level 0 when OK is pressed, while allButton maps to -1 and selectButton to
     * the number in levelSelector.
     */
    private JRadioButton zeroButton;
    private JRadioButton selectButton;
    /**
     * Holds the specific level. It is editable only while selectButton is chosen and is read with
     * Integer.parseInt when OK is pressed.
     */
    private JFormattedTextField levelSelector;
    // Transfer substructures (parallel)
    private JCheckBox jTransferSubstructuresBox;

    /**
     * Contains information messages if necessary.
     */
    protected List<String> infoMessages = new ArrayList<>();

    /**
     * Contains error messages if necessary.
     */
    protected List<String> errorMessages = new ArrayList<>();

    /**
     * Request name given to SendXmlUtil.createRequestXML; every other request value comes from
     * attMap.
     */
    private static final String REQUEST_NAME = "SendEnoviaObjectToTC";

    /**
     * Konstruktor
     * 
     * @param title
     *            new title
     * @param session
     *            Active TC session
     * @param attMap
     *            Attribute map as key-value pairs
     */
    public ExportEnoviaDialog(String title, final TCSession session, final LinkedHashMap<String, String> attMap) {
        // Modal dialog owned by the current frame, so a caller's setVisible(true) blocks until OK
        // or Close hides it.
        super(Utilities.getCurrentFrame(), true);

        logger.debug("ExportEnoviaDialog START");

        setBackground(Color.white);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(title);

        Container topContainer = new Container();
        topContainer.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
        topContainer.setBackground(Color.white);

        String tip = registry.getString("ExportEnoviaDialog.HEADER");
        JLabel msgText = new JLabel(tip);
        msgText.setBackground(Color.white);

        // The icon is optional; without it the header shows text only.
        ImageIcon icon = registry.getImageIcon("exportEnovia.ICON");
        if (icon != null)
            msgText.setIcon(icon);
        topContainer.add("top", msgText);

        JPanel pLevelSelection = new JPanel(new VerticalLayout(2, 0, 0, 0, 0));
        pLevelSelection.setBackground(Color.white);

        String nocMsg = registry.getString("list_ALL");
        allButton = new JRadioButton(nocMsg);
        allButton.setBackground(Color.white);
        pLevelSelection.add("unbound", allButton);

        nocMsg = registry.getString("list_ZERO");
        zeroButton = new JRadioButton(nocMsg);
        zeroButton.setBackground(Color.white);
        pLevelSelection.add("unbound", zeroButton);

        JPanel panelLevelSelector = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));

        nocMsg = registry.getString("list_SELECT");

        selectButton = new JRadioButton(nocMsg);
        selectButton.setBackground(Color.white);
        panelLevelSelector.add("left", selectButton);

        NumberFormat format = NumberFormat.getInstance();

        levelSelector = new JFormattedTextField(format);
        ((NumberFormatter) levelSelector.getFormatter()).setAllowsInvalid(false);
        levelSelector.setText("2");
        levelSelector.setEditable(false);

        panelLevelSelector.add("unbound", levelSelector);
        pLevelSelection.add("unbound", panelLevelSelector);

        String transferLabel = registry.getString("TransferSubstructures.LABEL");
        jTransferSubstructuresBox = new JCheckBox(transferLabel);
        jTransferSubstructuresBox.setBackground(Color.white);
        jTransferSubstructuresBox.setSelected(false);
        // Starts disabled and unticked; only the specific-level choice enables it.
        jTransferSubstructuresBox.setEnabled(false);
        pLevelSelection.add("unbound", jTransferSubstructuresBox);

        allButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Leaving the specific-level choice clears the transfer box, so
                // TRANSFER_SUBSTRUCTURES_PARALLEL is sent as false for the all and zero levels.
                jTransferSubstructuresBox.setEnabled(false);
                jTransferSubstructuresBox.setSelected(false);
                levelSelector.setEditable(false);
            }
        });

        zeroButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jTransferSubstructuresBox.setEnabled(false);
                jTransferSubstructuresBox.setSelected(false);
                levelSelector.setEditable(false);
            }
        });

        selectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // While select is chosen, both the level field and the transfer box become usable.
                if (selectButton.isSelected()) {
                    jTransferSubstructuresBox.setEnabled(true);
                    levelSelector.setEditable(true);
                } else {
                    levelSelector.setEditable(false);
                    jTransferSubstructuresBox.setEnabled(false);
                }
            }
        });

        // The group makes the three choices exclusive, and preselecting allButton means OK always
        // finds one of them selected.
        ButtonGroup group = new ButtonGroup();
        group.add(allButton);
        group.add(zeroButton);
        group.add(selectButton);
        allButton.setSelected(true);

        String title2 = registry.getString("LevelSelector.LABEL");
        pLevelSelection.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title2));
        topContainer.add("top", pLevelSelection);

        JPanel pOptions = new JPanel(new VerticalLayout(2, 0, 0, 0, 0));
        pOptions.setBackground(Color.white);

        title2 = registry.getString("Options.LABEL");
        pOptions.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), title2));

        nocMsg = registry.getString("ForcePDM.LABEL");
        final JCheckBox jForceBox = new JCheckBox(nocMsg);
        jForceBox.setBackground(Color.white);
        jForceBox.setSelected(false);
        pOptions.add("unbound", jForceBox);

        nocMsg = registry.getString("RemoveExistingPDM.LABEL");
        final JCheckBox jRemoveExistingBox = new JCheckBox(nocMsg);
        jRemoveExistingBox.setBackground(Color.white);
        // Remove-existing defaults to ticked; force and effectivity default to unticked.
        jRemoveExistingBox.setSelected(true);
        pOptions.add("unbound", jRemoveExistingBox);

        nocMsg = registry.getString("IncludeEffectivity.LABEL");
        final JCheckBox jIncludeEffectivityBox = new JCheckBox(nocMsg);
        jIncludeEffectivityBox.setBackground(Color.white);
        jIncludeEffectivityBox.setSelected(false);

        // include effectivity checkbox will only be displayed if feature turned
        // on
        if (SendXmlUtil.getSettingFromXci("Show3DXSendConfigurationEnabled", false, registry, errorMessages, attMap)) {
            pOptions.add("unbound", jIncludeEffectivityBox);
        }

        topContainer.add("top", pOptions);

        JButton okButton = new JButton(registry.getString("ok"));
        okButton.setBackground(Color.white);
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // decide which level shall be expanded
                    int level = -1;
                    // -1 stands for all levels and is also the start value. For example, the
                    // specific choice with text 2 sends expand_level=2.
                    if (allButton.isSelected()) {
                        level = -1;
                    } else if (zeroButton.isSelected()) {
                        level = 0;
                    } else if (selectButton.isSelected()) {
                        // parseInt reads the raw field text. Text that is not a plain integer
                        // throws, which ends in the outer catch and records the exception message.
                        level = Integer.parseInt(levelSelector.getText());
                    }
                    // These puts change the caller's attMap, so the caller can see the chosen
                    // options after the dialog closes. Booleans are written as the strings true or
                    // false.
                    attMap.put("expand_level", String.valueOf(level));

                    attMap.put("force", String.valueOf(jForceBox.isSelected()));
                    attMap.put("remove_existing",
                            String.valueOf(jRemoveExistingBox.isSelected()));
                    attMap.put("send_configuration",
                            String.valueOf(jIncludeEffectivityBox.isSelected()));
                    attMap.put("TRANSFER_SUBSTRUCTURES_PARALLEL",
                            String.valueOf(jTransferSubstructuresBox.isSelected()));

                    // The request is built from the whole attMap, including the entries the caller
                    // passed in.
                    String requestXML = SendXmlUtil.createRequestXML(REQUEST_NAME, attMap);

                    // send request to the XCI server
                    String serverUrl = Settings.getXciServerUrl().trim();
                    // This is a blocking call inside the button handler. A null reply is reported
                    // below as no server response.
                    String responseOutput = SendXmlUtil.sendXmlRequestToXCI(serverUrl, requestXML);

                    // The dialog is hidden before the reply is parsed; messages are shown only
                    // after disposeDialog.
                    setVisible(false);

                    if (responseOutput == null) {
                        errorMessages.add(registry.getString("MSG_NoServerResponse"));
                    } else {

                        StringReader responseReader = new StringReader(responseOutput);
                        XMLInputFactory responseInputFactory = XMLInputFactory.newInstance();
                        // External entities in the server reply are not resolved.
                        responseInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
                        XMLStreamReader xmlResponseReader = null;
                        try {
                            xmlResponseReader = responseInputFactory.createXMLStreamReader(responseReader);

                            while (xmlResponseReader.hasNext()) {
                                // Inspects the current event before advancing with next(); the
                                // loop stops once hasNext reports no more events.
                                switch (xmlResponseReader.getEventType()) {
                                case XMLStreamConstants.START_ELEMENT: {
                                    // For Error elements, the first attribute value is appended to
                                    // ExportEnoviaDialog.ERROR_ to find the registry text; for
                                    // example, code 42 looks up ExportEnoviaDialog.ERROR_42.
                                    if ("Error".equals(xmlResponseReader.getLocalName())) {
                                        errorMessages.add(registry.getString("ExportEnoviaDialog.ERROR_"
                                                + xmlResponseReader.getAttributeValue(0)));
                                    } else if ("Message".equals(xmlResponseReader.getLocalName())) {
                                        // Message code 100001 adds nothing. Code 101110 is
                                        // formatted with type, name and revision from attMap as
                                        // its three arguments. Any other code is looked up under
                                        // ExportEnoviaDialog.MSG_ plus the code.
                                        if (!"100001".equals(xmlResponseReader.getAttributeValue(0))) {

                                            if ("101110".equals(xmlResponseReader.getAttributeValue(0))) {
                                                String enoviaTyp = attMap.get("type");
                                                String enoviaName = attMap.get("name");
                                                String enoviaRevision = attMap.get("revision");
                                                String infoMsg = MessageFormat.format(registry
                                                        .getString("ExportEnoviaDialog.MSG_101110"), enoviaTyp,
                                                        enoviaName, enoviaRevision);
                                                infoMessages.add(infoMsg);
                                            } else {
                                                infoMessages.add(registry.getString("ExportEnoviaDialog.MSG_"
                                                        + xmlResponseReader.getAttributeValue(0)));
                                            }
                                        }
                                    }
                                    break;
                                }
                                case XMLStreamConstants.END_DOCUMENT: {
                                    xmlResponseReader.close();
                                }
                                }
                                xmlResponseReader.next();
                            }
                        } catch (XMLStreamException xse) {
                            // A malformed reply keeps the messages found before the failure and
                            // adds one read-failed error.
                            xse.printStackTrace();
                            errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
                        }
                    }
                } catch (Exception e2) {
                    // Any other failure, such as building or sending the request, adds the
                    // exception message. A null message is skipped later in the report.
                    e2.printStackTrace();
                    errorMessages.add(e2.getMessage());
                }
                // Runs on every path, success or failure, so each OK click ends with a report.
                disposeDialog();
                showReportToUser();
            }
        });
        JButton cancelButton = new JButton(registry.getString("ExportEnoviaDialog.CLOSE"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Close discards the options without sending anything and shows no report.
                setVisible(false);
                disposeDialog();
            }
        });

        JPanel panelButtons = new JPanel(new ButtonLayout());
        panelButtons.setBackground(Color.white);
        panelButtons.add("unbound.nobind", okButton);
        panelButtons.add("unbound.nobind", cancelButton);

        topContainer.add("bottom", panelButtons);

        setContentPane(topContainer);

        logger.debug("ExportEnoviaDialog END");
    }

    /**
     * If there are error/info messages, they will be displayed to the user
     */
    private void showReportToUser() {
        // The title depends only on whether errorMessages is empty; info messages never change it.
        String msgOK = registry.getString("ExportEnoviaDialog.MSG_SUCCESSCULLY_STARTED");
        String msgFailure = registry.getString("ExportEnoviaDialog.ERR_START_FAILED");

        // show user information
        int msgType;
        String title;
        if (errorMessages.size() == 0) {
            // The message box type is 2 without errors and 4 with them.
            msgType = 2;
            title = msgOK;
        } else {
            msgType = 4;
            title = msgFailure;
        }
        // Example: one error X and one info Y give the failure title, a blank line, ERROR:, X, a
        // blank line, INFO:, Y.
        String msg = title + "\n";
        if (errorMessages.size() > 0) {
            msg += "\nERROR:";
            for (String s : errorMessages) {
                // Null entries, such as an exception without a message, are left out.
                if (s != null) {
                    msg += "\n" + s;
                }
            }
            msg += "\n";
        }
        if (infoMessages.size() > 0) {
            msg += "\nINFO:";
            for (String s : infoMessages) {
                if (s != null) {
                    msg += "\n" + s;
                }
            }
        }
        MessageBox.post(msg, title, msgType);

    }

}
