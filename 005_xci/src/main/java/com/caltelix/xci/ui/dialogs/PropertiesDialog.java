/*
 * Builds a modal dialog listing one item revision's properties, fetched from the XCI server while
 * the constructor runs. The constructor sends a GetItemRevisionProperties request built from the
 * session credentials plus TC_REV_OBID, streams the XML reply into an ordered key/value map, and
 * records any problem in errorMessages. If that list stays empty, createGUIcontent lays the map
 * out as label/value rows in a scroll pane; otherwise showReportToUser shows the messages beside
 * an error icon. The constructor sets the content pane but does not make the dialog visible, so
 * the caller has to.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.util.PropertyLayout;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Separator;
import com.teamcenter.rac.util.Utilities;
import com.teamcenter.rac.util.VerticalLayout;
import com.caltelix.xci.ui.util.EnoviaSession;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class PropertiesDialog extends AbstractAIFDialog
{
  public enum PropertiesType
  {
    INFO_TYPE_MYTEAMCENTER, INFO_TYPE_STRUCTURE_MANAGER;
  }
  
  /**
   * The request name is sent to the server, and it also marks response elements whose second
   * attribute equals it, which are kept out of the property map.
   */
  private static final String REQUEST_NAME = "GetItemRevisionProperties";
  private final Logger logger = Logger.getLogger(PropertiesDialog.class);
  private final Registry registry = Registry.getRegistry(PropertiesDialog.class);
  
  protected List<String> infoMessages = new ArrayList<String>();
  /**
   * Filled while the constructor runs; any entry switches the dialog to the error view.
   */
  protected List<String> errorMessages = new ArrayList<String>();

public PropertiesDialog(String revisionTitle, PropertiesType propertiesType, String tcRevObid)
{
    super(Utilities.getCurrentFrame(), true);
    logger.debug("PropertiesDialog START");
    this.setBackground(Color.white);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Set the title for the dialog
    setTitle(revisionTitle);
      
    Container container = new Container();
    container.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
    container.setBackground(Color.white);
    
    String mainHeaderText = registry.getString("PropertiesDialog.HEADER");
    JLabel mainHeaderLabel = new JLabel(mainHeaderText);
    mainHeaderLabel.setBackground(Color.white);
    ImageIcon icon = registry.getImageIcon("properties.ICON");
    if(icon != null)
    {
      mainHeaderLabel.setIcon(icon);
    }
    
    container.add("top", mainHeaderLabel);
    container.add("top.bind", new Separator());
    JButton closeButton = new JButton(registry.getString("close"));
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
        disposeDialog();
      }
    });
    container.add("bottom.nobind.right.top", closeButton);
    container.add("bottom.bind", new Separator());
      
    // The URL is read before the try block so the communication-failure message can name it.
    String xciServerUrl = Settings.getXciServerUrl().trim();
    LinkedHashMap<String, String> propResponseMap = new LinkedHashMap<String, String>();
    try
    {
      LinkedHashMap<String, String> requestParamsMap = SendXmlUtil.getCredentialsMap(EnoviaSession.getUserName(), EnoviaSession.getUserPasswd(), EnoviaSession.getUserRole(), EnoviaSession.getUserVault());
      requestParamsMap.put("TC_REV_OBID", tcRevObid);
      String requestXML = SendXmlUtil.createRequestXML(REQUEST_NAME, requestParamsMap);
      String xmlResponse = SendXmlUtil.sendXmlRequestToXCI(xciServerUrl, requestXML);
      if(xmlResponse == null)
      {
        errorMessages.add(registry.getString("MSG_NoServerResponse"));
      }
      else
      {           
        StringReader sr = new StringReader(xmlResponse);
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // Do not resolve DTDs or external entities from the server response
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        try 
        {
          XMLStreamReader streamReader = factory.createXMLStreamReader(sr);
          // The reader starts on START_DOCUMENT, so each pass handles the current event before
          // next() advances.
          while(streamReader.hasNext()) 
          {
            switch (streamReader.getEventType()) 
            {
              case XMLStreamConstants.START_ELEMENT:
              {
                // An element with two attributes maps its first value to its second, and one with
                // three maps its second to its third; other attribute counts are ignored. For
                // example, attributes "Weight" and "12" store Weight=12. A repeated key overwrites
                // the value but keeps its first position in the LinkedHashMap.
                if(streamReader.getAttributeCount() == 2 && !REQUEST_NAME.equals(streamReader.getAttributeValue(1)))
                {
                  propResponseMap.put(streamReader.getAttributeValue(0), streamReader.getAttributeValue(1));
                }
                else if(streamReader.getAttributeCount() == 3 && !REQUEST_NAME.equals(streamReader.getAttributeValue(1)))
                {
                  propResponseMap.put(streamReader.getAttributeValue(1), streamReader.getAttributeValue(2));
                }                    
                // An Error element's first attribute selects the message key, so a value of 17
                // looks up "PropertiesDialog.ERROR_17".
                if("Error".equals(streamReader.getLocalName()))
                {
                  errorMessages.add(registry.getString("PropertiesDialog.ERROR_" + streamReader.getAttributeValue(0)));
                }
                break;
              }
              case XMLStreamConstants.END_DOCUMENT:
              {
                streamReader.close();
                break;
               }
            }
            streamReader.next();
          }
        }
        catch (XMLStreamException e)
        {
          // Properties read before a parse failure stay in the map, but the added message means
          // the error view is shown.
          e.printStackTrace();
          errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
        }
      }
      // An empty reply with no error still gets a message, so the user sees the error view rather
      // than an empty panel.
      if(propResponseMap.size() <= 0 && errorMessages.size() == 0)
      {
        errorMessages.add(registry.getString("PropertiesDialog.NoPropertiesAvailable"));
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      errorMessages.add(MessageFormat.format(registry.getString("MSG_CommunicationFailed"), xciServerUrl));
    }
    
    JPanel contentPanel = new JPanel();
    contentPanel.setBackground(Color.white);
    contentPanel.setLayout(new PropertyLayout(2, 6, 5, 5, 5, 5));
    
    contentPanel.setBorder(null);
    if(errorMessages.size() == 0)
    {
      JScrollPane contentScrollPane = new JScrollPane(contentPanel);
      contentScrollPane.setPreferredSize(new Dimension(580, 250));
      contentScrollPane.setMinimumSize(new Dimension(100, 100));
      contentScrollPane.setBorder(null);
      createGUIcontent(contentPanel, propResponseMap);
      container.add("unbound.bind", contentScrollPane);
      setContentPane(container);
    }
    else
    {
      showReportToUser(contentPanel);
      container.add("unbound.bind", contentPanel);
      setContentPane(container);
      // The messages are already copied into the text area, so the list can be emptied once
      // rendered.
      errorMessages.clear();
    }


    logger.debug("PropertiesDialog END");
  }

  /**
   * Adds one label/value row per map entry in insertion order, using PropertyLayout constraints of
   * the form row.column.alignment, with rows numbered from 1. Labels come from the registry key
   * "PropertiesDialog." plus the property name, falling back to the raw name when that lookup
   * gives null.
   */
  private void createGUIcontent(JPanel contentPanel, LinkedHashMap<String, String> requestMap)
  {
    int row = 0;
    Border contentBorder = LineBorder.createGrayLineBorder();
    EmptyBorder emptyBorder = new EmptyBorder(2, 2, 2, 2);
    if(requestMap.size() > 0)
    {
      for(Map.Entry<String, String> e : requestMap.entrySet())
      {
        row = row + 1;
        String label = registry.getString("PropertiesDialog." + e.getKey());
        if(label == null) label = e.getKey();
        JLabel propNameLabel = new JLabel(label);
        propNameLabel.setBorder(emptyBorder);
        propNameLabel.setVerticalAlignment(SwingConstants.TOP);
        contentPanel.add(row + "" + ".1" + ".right.center", propNameLabel);
        JTextArea editor = new JTextArea(e.getValue());
        int tfLen = 15;
        int valueLen = e.getValue().length();
        // Values longer than 25 characters get a 30-column area instead of 15, so a 40-character
        // value wraps by word within 30 columns.
        if(valueLen > 25) tfLen = 30;
        editor.setBorder(new CompoundBorder(contentBorder, emptyBorder));
        editor.setColumns(tfLen);
        editor.setLineWrap(true);
        editor.setWrapStyleWord(true);
        editor.setEditable(false);
        contentPanel.add(row + "" + ".2" + ".left.center", editor);
      }
    }
  }
  
  /**
   * Joins the non-null messages, each preceded by a newline, and ends with one more newline, so
   * messages A and B give newline, A, newline, B, newline. The text goes in row 1, column 2, with
   * the error icon in column 1.
   */
  private void showReportToUser(JPanel contentPanel)
  {
    String errorMsgs = "";
    if(errorMessages.size() > 0)
    {
      for(String msg : errorMessages)
      {
        if(msg != null)
        {
          errorMsgs = errorMsgs + "\n" + msg;
        }
      }
      errorMsgs = errorMsgs + "\n";
    }
    
    JLabel dumpLabel = new JLabel("", UIManager.getIcon("OptionPane.errorIcon"), JLabel.CENTER);
    contentPanel.add("1.1.right.center", dumpLabel);
    JTextArea editor = new JTextArea(errorMsgs);
    editor.setColumns(30);
    editor.setLineWrap(true);
    editor.setWrapStyleWord(true);
    editor.setEditable(false);
    contentPanel.add("1.2.left.center", editor); 
  }
}
