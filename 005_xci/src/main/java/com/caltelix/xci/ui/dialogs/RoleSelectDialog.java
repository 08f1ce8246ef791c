/*
 * Asks the XCI server for a user's role information and, if the reply is usable, builds a modal
 * dialog with three linked combo boxes for collaborative space, organization and role. All of this
 * happens in the constructor. It sends a request, parses the XML reply into two parallel lists and
 * a preferred credential, and splits each display entry into a space → organization → role tree.
 * The combos are filled from that tree, and item listeners refill the lower combos when a higher
 * one changes. OK writes the context matching the chosen triple into the caller's text field. On
 * any error or empty result a MessageDialog is shown instead and initOk() returns false.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.util.ButtonLayout;
import com.teamcenter.rac.util.HorizontalLayout;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Separator;
import com.teamcenter.rac.util.Utilities;
import com.teamcenter.rac.util.VerticalLayout;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;
import com.caltelix.xci.ui.util.StringUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * A dialog which allows to select the collaborative space, organization and role of a user.
 * 
 */
public class RoleSelectDialog extends AbstractAIFDialog
{
	private static final String	REQUEST_GET_ROLE_INFO_FOR_NAME	= "GetRoleInfoForName";	// name of request
	private static final String	ATTRIBUTE_NAME_USER				= "USER";
	private static final String	ENOVIA_PREFERRED_CREDENTIALS	= "PreferredCredentials";
	private static final String	ENOVIA_SC_NAME_LIST				= "QueryTypeNameList";
	private static final String	ENOVIA_SC_DISPLAY_LIST			= "QueryTypeDisplayList";
	private final Logger		logger							= Logger.getLogger(RoleSelectDialog.class);
	/**
	 * Separator between entries in list-valued reply attributes; it contains no regex
	 * metacharacters, so split() treats it literally.
	 */
	public static final String	LIST_SEPARATOR					= "@EOL@";
	private final Registry		registry						= Registry.getRegistry(RoleSelectDialog.class);
	private final Dimension		labelDim						= new Dimension(120, 24);
	private final Dimension		testfieldDim					= new Dimension(320, 24);
	/**
	 * Messages collected while querying; if either list is non-empty the combos are not built and
	 * the lists go to a MessageDialog.
	 */
	private List<String>		infoMessages					= new ArrayList<String>();
	private List<String>		errorMessages					= new ArrayList<String>();
	/**
	 * Cleared when the constructor fails; the content pane is then never set.
	 */
	private boolean				bInitOk							= true;

	/**
	 * False after a failed request, a parse error or a reply with no usable entries, in which case
	 * the messages were already shown by the constructor.
	 */
	public boolean initOk()
	{
		return bInitOk;
	}

	/**
	 * Runs the network request synchronously on the calling thread. The user is sent as the USER
	 * attribute, infoField receives the chosen context, and conType decides whether it gets the
	 * "ctx::" prefix.
	 */
	public RoleSelectDialog(final String user, final JTextField infoField, final EnoviaLoginDialog.CONN_TYPE conType)
	{
		super(Utilities.getCurrentFrame(), true);
		logger.debug("RoleSelectDialog START");
		// Search role information with user name
		errorMessages.clear();
		infoMessages.clear();

		// preferredCredentials is a context name from the reply; preferredDisplay is the display
		// string at the same index in the display list, found later.
		String preferredCredentials = null;
		String preferredDisplay = null;
		// Empty defaults mean a reply lacking the list attributes yields an empty tree rather than
		// a null array.
		String[] contextList = {  };
		String[] displaylList = {  };
		String url = "";
		try
		{
			// Show wait cursor while the server is queried
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			Map<String, String> attributes = new LinkedHashMap<String, String>();
			attributes.put(ATTRIBUTE_NAME_USER, user);
			String xmlStr = SendXmlUtil.createRequestXML(REQUEST_GET_ROLE_INFO_FOR_NAME, attributes);
			// Assigned outside the inner try so the communication error message can include the
			// URL.
			url = Settings.getXciServerUrl().trim();
			String response = SendXmlUtil.sendXmlRequestToXCI(url, xmlStr);
			if (response == null)
			{
				errorMessages.add(registry.getString("MSG_NoServerResponse"));
			}
			else
			{
				StringReader re = new StringReader(response);
				XMLInputFactory factory = XMLInputFactory.newInstance();
				factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				try
				{
					XMLStreamReader parser = factory.createXMLStreamReader(re);
					while (parser.hasNext())
					{
						// The current event is handled before next() advances, so the first pass
						// sees START_DOCUMENT.
						switch (parser.getEventType())
						{
							case XMLStreamConstants.START_ELEMENT:
								// The Error element's first attribute value becomes the suffix of
								// a registry key, e.g. a value of 12 looks up
								// "RoleSelectDialog.ERROR_12". This break only leaves the switch;
								// parsing continues.
								if ("Error".equals(parser.getLocalName()))
								{
									errorMessages.add(registry
											.getString("RoleSelectDialog.ERROR_" + parser.getAttributeValue(0)));
									break;
								}
								// Elements with exactly two attributes are read as name/value
								// pairs: attribute 0 names the entry, attribute 1 holds its value.
								// A value equal to the request name is skipped.
								if (parser.getAttributeCount() == 2
										&& !REQUEST_GET_ROLE_INFO_FOR_NAME.equals(parser.getAttributeValue(1)))
								{
									if (ENOVIA_SC_NAME_LIST.equals(parser.getAttributeValue(0)))
									{
										// For example "a@EOL@b" gives ["a", "b"]; entries line up
										// by index with the display list.
										contextList = parser.getAttributeValue(1).split(LIST_SEPARATOR);
									}
									else if (ENOVIA_SC_DISPLAY_LIST.equals(parser.getAttributeValue(0)))
									{
										displaylList = parser.getAttributeValue(1).split(LIST_SEPARATOR);
									}
									else if (ENOVIA_PREFERRED_CREDENTIALS.equals(parser.getAttributeValue(0)))
									{
										preferredCredentials = parser.getAttributeValue(1);
									}
								}
								break;

							case XMLStreamConstants.END_DOCUMENT:
								parser.close();
								break;
							default:
								break;
						}
						parser.next();
					}
				}
				catch (XMLStreamException e)
				{
					e.printStackTrace();
					// Values read before the failure stay set, but the added error stops the UI
					// from being built.
					errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
				}
			}
		}
		catch (Exception e)
		{
			// Any other failure, such as from building or sending the request, is reported with
			// the server URL.
			e.printStackTrace();
			errorMessages.add(MessageFormat.format(registry.getString("MSG_CommunicationFailed"), url));
		}
		finally
		{
			// Restored in finally so the wait cursor is cleared on failure too.
			setCursor(Cursor.getDefaultCursor());
		}
		// Maps a display string "role.org.space" to its context name; the OK button looks up the
		// user's choice here.
		Map<String, String> contextMap = new HashMap<String, String>();
		if (errorMessages.size() <= 0 && infoMessages.size() <= 0)
		{
			this.setBackground(Color.white);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setTitle(registry.getString("RoleSelectDialog.TITLE"));
			Container dialogPanel = new Container();
			dialogPanel.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
			dialogPanel.setBackground(Color.white);
			// Add header label to the panel
			String headerStr = registry.getString("RoleSelectDialog.HEADER");
			JLabel headerlabel = new JLabel(headerStr);
			headerlabel.setBackground(Color.white);
			ImageIcon headerIcon = registry.getImageIcon("RoleSelectDialog.ICON");
			if (headerIcon != null)
				headerlabel.setIcon(headerIcon);
			dialogPanel.add("top", headerlabel);
			dialogPanel.add("top.bind", new Separator());

			// General results panel
			JPanel mainPanel = new JPanel(new VerticalLayout(2, 0, 0, 0, 0));
			mainPanel.setBackground(Color.white);
			// construct map
			// create a list of contexts(ADAS.Engineering.eServiceApplication)
			// and agree from server side that each element is composed with
			// separators '.'.
			Map<String, Map<String, List<String>>> displayMap = new HashMap<String, Map<String, List<String>>>();
			// Pairs the two lists by index up to the shorter length; extra entries in the longer
			// list are ignored.
			for (int i = 0; i < displaylList.length && i < contextList.length; i++)
			{
				String dispStr = displaylList[i];
				contextMap.put(dispStr, contextList[i]);
				if (!StringUtil.isNullOrEmpty(preferredCredentials) && preferredCredentials.equals(contextList[i]))
					preferredDisplay = displaylList[i];
				// Only display strings with exactly three dot-separated parts enter the tree. For
				// example, "Designer.Eng.Common" gives space Common, organization Eng and role
				// Designer. Other strings still go into contextMap but never appear in the combos.
				// A role repeated under the same space and organization is added once.
				String[] elements = dispStr.split("\\.");
				if (elements != null && elements.length == 3)
				{
					String role = elements[0];
					String orga = elements[1];
					String space = elements[2];
					if (!displayMap.containsKey(space))
					{
						Map<String, List<String>> orgMap = new HashMap<String, List<String>>();
						List<String> roleList = new ArrayList<String>();
						roleList.add(role);
						orgMap.put(orga, roleList);
						displayMap.put(space, orgMap);
					}
					else
					{
						Map<String, List<String>> orgMap = displayMap.get(space);
						if (!orgMap.containsKey(orga))
						{
							List<String> roleList = new ArrayList<String>();
							roleList.add(role);
							orgMap.put(orga, roleList);
						}
						else
						{
							List<String> roleList = orgMap.get(orga);
							if (!roleList.contains(role))
								roleList.add(role);
						}
					}
				}
			}
			// No three-part entry at all is reported as an unreadable reply.
			if (displayMap.isEmpty())
			{
				errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
				new MessageDialog(errorMessages, infoMessages);
				bInitOk = false;
				return;
			}
			// Prepare preferred credentials
			String preferredRole = null;
			String preferredOrg = null;
			String preferredSpace = null;
			// Preselection applies only if the preferred credential matched a context entry whose
			// display string has three parts.
			if (!StringUtil.isNullOrEmpty(preferredCredentials) && !StringUtil.isNullOrEmpty(preferredDisplay))
			{
				String[] elements = preferredDisplay.split("\\.");
				if (elements != null && elements.length == 3)
				{
					preferredRole = elements[0];
					preferredOrg = elements[1];
					preferredSpace = elements[2];
				}
			}

			// Set selectable combobox with according values
			JPanel contextPanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
			contextPanel.setBackground(Color.white);
			String spaceLabelstr = registry.getString("CollaborativeSpace.LABEL");
			JLabel spacelabel = new JLabel(spaceLabelstr);
			spacelabel.setPreferredSize(labelDim);
			spacelabel.setBackground(Color.white);
			spacelabel.setEnabled(false);
			spacelabel.setHorizontalAlignment(SwingConstants.RIGHT);
			contextPanel.add("left", spacelabel);
			// Collaborative space list
			String[] collaborativeSpaces =
					displayMap.keySet().toArray(new String[displayMap.keySet().size()]);
			// Spaces appear in HashMap iteration order. A combo index equals the array index,
			// which the listeners rely on to map a selection back to the tree.
			final JComboBox collaborativeSpaceList = new JComboBox(collaborativeSpaces);
			collaborativeSpaceList.setBackground(Color.white);
			collaborativeSpaceList.setPreferredSize(testfieldDim);
			int spaceIndex = 0;
			// Without a preferred value, the first item stays selected, as the combo selects it
			// when built.
			if (preferredSpace != null)
			{
				for (String space : collaborativeSpaces)
				{
					if (space != null && space.equals(preferredSpace))
					{
						collaborativeSpaceList.setSelectedIndex(spaceIndex);
						break;
					}
					spaceIndex++;
				}
			}
			else
			{
				collaborativeSpaceList.setSelectedIndex(0);
			}
			contextPanel.add("unbound", collaborativeSpaceList);
			mainPanel.add("unbound", contextPanel);
			// Organization List
			JPanel organizationPanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
			organizationPanel.setBackground(Color.white);
			String orgLabelstr = registry.getString("Organization.LABEL");
			JLabel orglabel = new JLabel(orgLabelstr);
			orglabel.setPreferredSize(labelDim);
			orglabel.setBackground(Color.white);
			orglabel.setEnabled(false);
			orglabel.setHorizontalAlignment(SwingConstants.RIGHT);
			organizationPanel.add("left", orglabel);
			// The organization combo starts with the organizations of the preselected space.
			String[] organizations = displayMap.get(collaborativeSpaces[spaceIndex])
					.keySet()
					.toArray(new String[displayMap.get(collaborativeSpaces[spaceIndex]).keySet()
							.size()]);
			final JComboBox orgList = new JComboBox(organizations);
			orgList.setBackground(Color.white);
			orgList.setPreferredSize(testfieldDim);
			int orgIndex = 0;
			if (preferredOrg != null)
			{
				for (String space : organizations)
				{
					if (space != null && space.equals(preferredOrg))
					{
						orgList.setSelectedIndex(orgIndex);
						break;
					}
					orgIndex++;
				}
			}
			else
			{
				orgList.setSelectedIndex(0);
			}
			organizationPanel.add("unbound", orgList);
			mainPanel.add("unbound", organizationPanel);
			// Role List
			JPanel rolePanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
			rolePanel.setBackground(Color.white);
			String roleLabelstr = registry.getString("Role.LABEL");
			JLabel rolelabel = new JLabel(roleLabelstr);
			rolelabel.setPreferredSize(labelDim);
			rolelabel.setBackground(Color.white);
			rolelabel.setEnabled(false);
			rolelabel.setHorizontalAlignment(SwingConstants.RIGHT);
			rolePanel.add("left", rolelabel);
			// The role combo starts with the roles under the preselected space and organization.
			String[] roles = displayMap.get(collaborativeSpaces[spaceIndex])
					.get(organizations[orgIndex])
					.toArray(new String[displayMap.get(collaborativeSpaces[spaceIndex])
							.get(organizations[orgIndex]).size()]);
			final JComboBox roleList = new JComboBox(roles);
			roleList.setBackground(Color.white);
			roleList.setPreferredSize(testfieldDim);
			int roleIndex = 0;
			if (preferredRole != null)
			{
				for (String space : roles)
				{
					if (space != null && space.equals(preferredRole))
					{
						roleList.setSelectedIndex(roleIndex);
						break;
					}
					roleIndex++;
				}
			}
			else
			{
				roleList.setSelectedIndex(0);
			}
			rolePanel.add("unbound", roleList);
			mainPanel.add("unbound", rolePanel);

			// A new space rebuilds the organization list, then the role list for the first
			// organization. Adding items to the emptied org combo selects its first item, which
			// can also trigger the organization listener below.
			collaborativeSpaceList.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						if (collaborativeSpaceList.getSelectedIndex() >= 0)
						{
							// Set organization combobox
							String[] organizations = displayMap
									.get(collaborativeSpaces[collaborativeSpaceList
											.getSelectedIndex()])
									.keySet()
									.toArray(new String[displayMap
											.get(collaborativeSpaces[collaborativeSpaceList.getSelectedIndex()])
											.keySet()
											.size()]);
							orgList.removeAllItems();
							for (String org : organizations)
							{
								orgList.addItem(org);
							}
							// After refilling, the first organization is selected, so its roles
							// are loaded here.
							if (orgList.getSelectedIndex() >= 0)
							{
								String[] roles = displayMap
										.get(collaborativeSpaces[collaborativeSpaceList
												.getSelectedIndex()])
										.get(organizations[orgList.getSelectedIndex()])
										.toArray(new String[displayMap
												.get(collaborativeSpaces[collaborativeSpaceList.getSelectedIndex()])
												.get(organizations[orgList.getSelectedIndex()])
												.size()]);
								roleList.removeAllItems();
								for (String role : roles)
								{
									roleList.addItem(role);
								}
							}
						}
					}
				}
			});

			// The organization array is rebuilt from the current space so the selected index maps
			// back to the same key order used to fill the combo.
			orgList.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
						if (collaborativeSpaceList.getSelectedIndex() >= 0 && orgList.getSelectedIndex() >= 0)
						{
							String[] organizations = displayMap
									.get(collaborativeSpaces[collaborativeSpaceList
											.getSelectedIndex()])
									.keySet()
									.toArray(new String[displayMap
											.get(collaborativeSpaces[collaborativeSpaceList.getSelectedIndex()])
											.keySet()
											.size()]);
							String[] roles = displayMap
									.get(collaborativeSpaces[collaborativeSpaceList
											.getSelectedIndex()])
									.get(organizations[orgList.getSelectedIndex()])
									.toArray(new String[displayMap
											.get(collaborativeSpaces[collaborativeSpaceList.getSelectedIndex()])
											.get(organizations[orgList.getSelectedIndex()])
											.size()]);
							roleList.removeAllItems();
							for (String role : roles)
							{
								roleList.addItem(role);
							}
						}
					}
				}
			});

			roleList.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if (e.getStateChange() == ItemEvent.SELECTED)
					{
					}
				}
			});

			JButton loginButton = new JButton(registry.getString("ok"));
			loginButton.setBackground(Color.white);
			loginButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The three selections are joined back into "role.org.space", the display
					// format split above, to find the context name.
					String selectedOrg = (String) orgList.getSelectedItem();
					String selectedSpace = (String) collaborativeSpaceList.getSelectedItem();
					String selectedRole = (String) roleList.getSelectedItem();
					// MQL connections need the context prefixed with "ctx::"; other types get the
					// bare context name.
					if (conType.equals(EnoviaLoginDialog.CONN_TYPE.ENOVIA_MQL))
						infoField.setText("ctx::" + contextMap.get(selectedRole + "." + selectedOrg + "." + selectedSpace));
					else
						infoField.setText(contextMap.get(selectedRole + "." + selectedOrg + "." + selectedSpace));

					// Hides then disposes, so control returns to the caller, which reads
					// infoField.
					RoleSelectDialog.this.setVisible(false);
					RoleSelectDialog.this.disposeDialog();
				}
			});

			JButton cancelButton = new JButton(registry.getString("cancel"));
			cancelButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					RoleSelectDialog.this.setVisible(false);
					RoleSelectDialog.this.disposeDialog();
				}
			});
			JPanel loginPanel = new JPanel(new ButtonLayout());
			loginPanel.setBackground(Color.white);
			loginPanel.add("unbound.nobind", loginButton);
			loginPanel.add("unbound.nobind", cancelButton);

			// Add panels to main panel
			dialogPanel.add("top", mainPanel);
			dialogPanel.add("bottom", loginPanel);
			dialogPanel.add("bottom.bind", new Separator());

			// Pressing Enter triggers OK.
			this.getRootPane().setDefaultButton(loginButton);
			this.setContentPane(dialogPanel);
		}
		else
		{
			// Show information dialog
			new MessageDialog(errorMessages, infoMessages);
			bInitOk = false;
		}

		logger.debug("EnoviaLoginDialog END");
	}
}
