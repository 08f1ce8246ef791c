/*
 * Shows a modal table that compares Teamcenter attribute values with their 3DEXPERIENCE
 * counterparts for one selected object. On Update, it asks the XCI server to start an
 * UPDATE_IN_3DX job carrying those values. The constructor folds the result rows into maps keyed
 * by Teamcenter attribute name, fills the read-only table from them, then packs, positions and
 * shows itself. The Update listener turns the same maps into indexed request parameters and adds
 * the object's identity. It then calls startUpdateJob, which sends a StartJob request and parses
 * the reply into errorMessages and infoMessages before showReportToUser posts both lists.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.GenericTableModel;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.PropertyLayout;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Separator;
import com.teamcenter.rac.util.Utilities;
import com.teamcenter.rac.util.VerticalLayout;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * User interface (dialog) for meta updater.
 * 
 */
public class MetaUpdateIn3DXDialog extends AbstractAIFDialog {

    private final Logger LOG = Logger.getLogger(MetaUpdateIn3DXDialog.class);

    /**
     * Supplies the title, header, icon, button text and server message texts by key.
     */
    private final Registry registry = Registry.getRegistry(MetaUpdateIn3DXDialog.class);
    
    /**
     * Contains information messages if necessary.
     */
    protected List<String> infoMessages = new ArrayList<>();

    /**
     * Contains error messages if necessary.
     */
    protected List<String> errorMessages = new ArrayList<>();

    /**
     * result holds one map per attribute with the keys pdmName, pdmDisplayName, pdmValue, v6Name,
     * v6DisplayName and v6Value. point is where the dialog is placed. The constructor shows the
     * modal dialog itself, so it returns only after the dialog is hidden.
     */
    public MetaUpdateIn3DXDialog(final TCSession session,
                                 final TCComponent selectedObject,
                                 final List<Map<String, String>> result,
                                 final Point point) {
        super(Utilities.getCurrentFrame(), true);
        
        LOG.debug("MetaUpdateIn3DXDialog START");

        setBackground(Color.white);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(registry.getString("MetaUpdateIn3DXDialog.TITLE"));

        Container topContainer = new Container();
        topContainer.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
        topContainer.setBackground(Color.white);

        String objectString = "";
        // object_string is used only in the header. If loading fails, it stays empty and the
        // header ends with for.
        try {
            objectString = selectedObject.getPropertyDisplayableValue("object_string");
        } catch (Exception ex) {
            LOG.error("failed to load object_string for display in meta update dialog: " + ex.getMessage(), ex);
        }
        String tip = registry.getString("MetaUpdateIn3DXDialog.HEADER") + " for " + objectString;
        JLabel msgText = new JLabel(tip);
        msgText.setBackground(Color.white);

        ImageIcon icon = registry.getImageIcon("MetaUpdateIn3DXDialog.ICON");
        if (icon != null)
            msgText.setIcon(icon);
        topContainer.add("top", msgText);
        topContainer.add("top.bind", new Separator());

        // calculate table rows
        final LinkedHashMap<String, String> pdmNameValueMap = new LinkedHashMap<>();
        final Map<String, String> pdmNameDisplayValues = new HashMap<>();
        final Map<String, String> v6NameMap = new HashMap<>();
        final Map<String, String> v6NameValues = new HashMap<>();
        final Map<String, String> v6NameDisplayValues = new HashMap<>();

        // put diff into lists
        String pdmValue, pdmDisplayValue, pdmName;
        String v6Value, v6DisplayValue, v6Name;
        // All five maps are keyed by pdmName, so a repeated pdmName overwrites earlier values
        // while the LinkedHashMap keeps its first position. For example, rows A, B, A give two
        // table rows, A then B, with A's values taken from the third row.
        for (int i = 0; i < result.size(); i++) {
            Map<String, String> row = result.get(i);

            pdmName = row.get("pdmName");
            pdmDisplayValue = row.get("pdmDisplayName");
            pdmValue = row.get("pdmValue");
            v6Name = row.get("v6Name");
            v6DisplayValue = row.get("v6DisplayName");
            v6Value = row.get("v6Value");

            pdmNameValueMap.put(pdmName, pdmValue);
            pdmNameDisplayValues.put(pdmName, pdmDisplayValue);
            v6NameMap.put(pdmName, v6Name);
            v6NameDisplayValues.put(pdmName, v6DisplayValue);
            v6NameValues.put(pdmName, v6Value);
        }

        JPanel m_displayPanel = new JPanel();
        // CSOFF: MagicNumber
        m_displayPanel.setBackground(Color.white);
        m_displayPanel.setLayout(new PropertyLayout(2, 6, 5, 5, 5, 5));
        m_displayPanel.setBorder(null);

        // A single blank row is shown when result is empty; in that case ATTR_NUM is sent as 0.
        String data[][] = { { "", "", "", "" } };

        if (pdmNameValueMap.size() > 0) {
            data = new String[pdmNameValueMap.size()][4];
            int row = 0;
            // Rows follow the insertion order of pdmNameValueMap. The columns are the Teamcenter
            // display name, the Teamcenter value, the 3DEXPERIENCE display name and the
            // 3DEXPERIENCE value.
            for (Map.Entry<String, String> entry : pdmNameValueMap.entrySet()) {
                data[row][0] = pdmNameDisplayValues.get(entry.getKey());
                data[row][1] = pdmNameValueMap.get(entry.getKey());
                data[row][2] = v6NameDisplayValues.get(entry.getKey());
                data[row][3] = v6NameValues.get(entry.getKey());
                row++;
            }
        }

        String columnNames[] =
                {
                        "Teamcenter Name",
                        "Teamcenter Value",
                        "3DEXPERIENCE Name",
                        "3DEXPERIENCE Value" };

        GenericTableModel tableModel = new GenericTableModel(data, columnNames);

        // no column is editable
        tableModel.markColumnEditable(0, false);
        tableModel.markColumnEditable(1, false);
        tableModel.markColumnEditable(2, false);
        tableModel.markColumnEditable(3, false);

        JTable diffTable = new JTable(tableModel);
        JScrollPane scrollPane = new JScrollPane(diffTable);
        // Preferred 380 by 250 with a 100 by 100 minimum; the scroll pane takes the unbound middle
        // area between header and button.
        scrollPane.setPreferredSize(new Dimension(380, 250));
        scrollPane.setMinimumSize(new Dimension(100, 100));
        scrollPane.setBorder(null);
        topContainer.add("unbound.bind", scrollPane);

        JButton updateButton = new JButton(registry.getString("MetaUpdateIn3DXDialog.UPDATE"));
        updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // Hides the dialog first. infoMessages is cleared so the report shows only this
                // run's info, while errorMessages is kept.
                setVisible(false);
                infoMessages.clear();

                Map<String, String> params = new HashMap<>();
                Iterator<String> iter;

                int i = 0;
                // Indexes follow the map's key order. For example, two attributes give
                // ATTR_PDM_NAME_0, ATTR_VALUE_0 and ATTR_V6_NAME_0, the same three keys with _1,
                // and ATTR_NUM=2 giving the count of indexes.
                for (iter = pdmNameValueMap.keySet().iterator(); iter.hasNext();) {
                    String t = iter.next();
                    params.put("ATTR_PDM_NAME_" + i, t);
                    params.put("ATTR_VALUE_" + i, pdmNameValueMap.get(t));
                    params.put("ATTR_V6_NAME_" + i, v6NameMap.get(t));
                    i++;
                }

                // add array size
                params.put("ATTR_NUM", Integer.valueOf(pdmNameValueMap.size()).toString());

                String aRevisionId = null;
                String aName = null;
                String cObjectStr = null;
                try {
                    // first get properties
                    selectedObject.getProperties(new String[] { "item_revision_id", "item_id",
                            "object_string" });
                    aRevisionId = selectedObject.getPropertyDisplayableValue("item_revision_id");
                    aName = selectedObject.getPropertyDisplayableValue("item_id");
                    cObjectStr = selectedObject.getPropertyDisplayableValue("object_string");
                } catch (Exception ttE) {
                    // nothing to do, the properties stay null
                }
                // REVISION and NAME may be null when loading failed. USER, UID and TYPE come
                // straight from the session and the object.
                params.put("REVISION", aRevisionId);
                params.put("NAME", aName);
                params.put("USER", session.getUserName());
                params.put("UID", selectedObject.getUid());
                params.put("TYPE", selectedObject.getType());
                // start the update job in the server

                if ((errorMessages.size() == 0) && !startUpdateJob(cObjectStr, params)) {
                    errorMessages.add("Job not started!");
                }

                // The report comes after disposal, so the message box appears once the table
                // window is gone.
                disposeDialog();
                showReportToUser();
            }
        });
        topContainer.add("bottom.nobind.right.top", updateButton);
        topContainer.add("bottom.bind", new Separator());

        setContentPane(topContainer);
        // pack uses this 800 by 350 preferred size. The window is then moved to point and shown,
        // which blocks here while it is modal.
        setPreferredSize(new Dimension(800, 350));
        pack();
        setLocation(point);
        setVisible(true);

        LOG.debug("MetaUpdateIn3DXDialog END");
    }

    /**
     * If there are error/info messages, they will be displayed to the user
     */
    private void showReportToUser() {
        // show user information
        int msgType;
        String title;
        if (errorMessages.size() == 0) {
            // The titles are fixed English text, not registry entries; the type is 2 without
            // errors and 4 with them.
            msgType = 2;
            title = "Update in 3DEXPERIENCE successfully started.";
        } else {
            msgType = 4;
            title = "Update in 3DEXPERIENCE failed!";
        }
        // Same layout as the export report: title, then ERROR: lines, then INFO: lines, with null
        // entries skipped.
        String msg = title + "\n";
        if (errorMessages.size() > 0) {
            msg += "\nERROR:";
            for (String s : errorMessages) {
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

    /**
     * Starts the update job in the server
     * 
     * @param xObj
     *            object string of the selected object, used as job description
     * @param params
     *            additional request parameters
     * @return true if no new error messages were added while starting the job
     */
    private boolean startUpdateJob(String xObj, Map<String, String> params) {

        // The generic keys go in first. Entries from params follow in that map's iteration order,
        // and a params key equal to a generic key would replace its value.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        String requestName = "StartJob";

        // set the generic parameters
        paramMap.put("__SENDER", "TC-RAC");
        paramMap.put("__TYPE", "UPDATE_IN_3DX");
        paramMap.put("__DESCRIPTION", xObj);
        paramMap.put("OBJECT_STRING", xObj);

        Iterator<String> iter = params.keySet().iterator();
        while (iter.hasNext()) {
            String t = iter.next();
            paramMap.put(t, params.get(t));
        }

        // Error count before sending. The result compares it with the count after parsing; for
        // example, 0 before and 1 after returns false.
        int preErrMsgCount = errorMessages.size();

        // create request XML
        String xmlRequest = SendXmlUtil.createRequestXML(requestName, paramMap);

        // send request to the XCI server
        String serverUrl = Settings.getXciServerUrl().trim();
        String responseOutput = null;
        try {
            // On a send failure, the exception message is used as a registry key. responseOutput
            // then stays null, so a no-response error is added as well.
            responseOutput = SendXmlUtil.sendXmlRequestToXCI(serverUrl, xmlRequest);
        } catch (Exception ex) {
            String msg = ex.getMessage();
            errorMessages.add(registry.getString(msg));
        }

        if (responseOutput == null) {
            errorMessages.add(registry.getString("MSG_NoServerResponse"));
        } else {

            StringReader responseReader = new StringReader(responseOutput);
            XMLInputFactory responseInputFactory = XMLInputFactory.newInstance();
            responseInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader xmlResponseReader = null;
            try {
                xmlResponseReader = responseInputFactory.createXMLStreamReader(responseReader);

                while (xmlResponseReader.hasNext()) {
                    switch (xmlResponseReader.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT: {

                        // Error codes map to StartUpdateJob.ERROR_ keys. Every Message code goes
                        // to info under StartUpdateJob.MSG_, and no code is skipped.
                        if ("Error".equals(xmlResponseReader.getLocalName())) {
                            errorMessages.add(registry.getString("StartUpdateJob.ERROR_"
                                    + xmlResponseReader.getAttributeValue(0)));
                        } else if ("Message".equals(xmlResponseReader.getLocalName())) {
                            infoMessages.add(registry
                                    .getString("StartUpdateJob.MSG_" + xmlResponseReader.getAttributeValue(0)));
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
                xse.printStackTrace();
                // A malformed reply keeps the messages read so far and adds one read-failed error,
                // which also makes the method return false.
                errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
            }
        }

        // check if error messages were added
        int postErrMsgCount = errorMessages.size();

        // True only when sending and parsing added no error, regardless of how many info messages
        // arrived.
        return postErrMsgCount - preErrMsgCount == 0;
    }

}
