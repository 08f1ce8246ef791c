/*
 * Shows a modal dialog that collects export options for a Teamcenter folder, item revision or
 * structure-manager BOM line node and sends the result to the XCI server. The OK button turns the
 * widget states into a string parameter map through getParameterFolder or getParameterObject. It
 * then either starts a server job through startJob or, when the structure filter box is ticked,
 * sends a structure-filter request directly. For structure-manager exports, the checked BOM tree
 * is walked recursively into an ObjectManager, whose serialized text travels inside the map. The
 * infoMessages and errorMessages lists are filled by every step, and showReportToUser turns them
 * into the final message box.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;
import com.teamcenter.rac.kernel.TCComponent;
import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.kernel.TCComponentFolder;
import com.teamcenter.rac.kernel.TCComponentItemRevision;
import com.teamcenter.rac.kernel.TCException;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.pse.common.BOMLineNode;
import com.teamcenter.rac.util.ButtonLayout;
import com.teamcenter.rac.util.HorizontalLayout;
import com.teamcenter.rac.util.MessageBox;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Utilities;
import com.teamcenter.rac.util.VerticalLayout;
import com.caltelix.xci.ui.objmgr.ObjMgrObject;
import com.caltelix.xci.ui.objmgr.ObjectManager;
import com.caltelix.xci.ui.tree.PseTreeNode;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;
import com.caltelix.xci.ui.util.StringUtil;
import com.caltelix.xci.ui.util.XCIUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.StringReader;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * Modal dialog built completely in the constructor; all later work happens in the OK listener,
 * which hides and then disposes the dialog before reporting.
 */
public class ExportDialog extends AbstractAIFDialog
{
	/**
	 * Tells where the export was started, which decides the widgets shown, the expand level and
	 * how fillParameterMap reads the export object.
	 */
	public static enum ExportType
	{
		EXPORT_TYPE_MYTEAMCENTER,
		EXPORT_TYPE_STRUCTURE_MANAGER
	}

	private static final long	serialVersionUID		= -5351474253300582506L;
	private final Logger		logger					= Logger.getLogger(ExportDialog.class);
	/**
	 * Supplies every label, icon and message text by key, including the keys built from server
	 * response codes.
	 */
	private final Registry		registry				= Registry.getRegistry(ExportDialog.class);

	/**
	 * Property names read from BOM lines and components while writing the object tree and checking
	 * locks.
	 */
	private final String		PROP_CATIA_OCCURRENCE_NAME				= "catiaOccurrenceName";
	private final String		PROP_BL_OCCURRENCE_NAME					= "bl_occurrence_name";
	private final String		PROP_BL_REAL_OCCURRENCE					= "bl_real_occurrence";
	private final String		PROP_BL_BOMVIEW_REV						= "bl_bomview_rev";
	private final String		PROP_CHECKED_OUT_USER					= "checked_out_user";

	private JRadioButton			allButton;
	private JRadioButton			zeroButton;
	private JRadioButton			selectButton;
	private JFormattedTextField	levelSelector;
	private JCheckBox				jTransferSubstructuresBox;
	private JCheckBox			useTransferStructureFilterBox;
	private JTextField			nameText;
	private JCheckBox			useNameBox;
	private JButton				jAssignButton;

	/**
	 * Maps the displayed revision rule name to its UID; only filled for EXPORT_TYPE_MYTEAMCENTER,
	 * so it and the rule widgets stay null in structure-manager mode.
	 */
	private Map<String, String>	revisionRuleMap;
	private JComboBox<String>		revisionRuleComboBox;
	private JCheckBox			useRevisionRuleBox;

	/**
	 * Maps the displayed name to a component whose type is either StoredOptionSet or VariantRule;
	 * getParameterObject uses that type to choose the parameter keys.
	 */
	private Map<String, InterfaceAIFComponent> variantMap;
	private JComboBox<String> variantComboBox;
	private JCheckBox useVariantBox;

	private JCheckBox			jOnlyFolderBox;
	private JCheckBox			jForceBox;
	private JCheckBox			jTransferLocationBox;
	private JCheckBox			jRemoveExistingBox;
	private JCheckBox			jSendConfigurationBox;

	private TCSession			session;

	/**
	 * Both lists collect output of the whole OK action; startJob compares the error count before
	 * and after its request to decide success.
	 */
	protected List<String>		infoMessages			= new ArrayList<String>();
	protected List<String>		errorMessages			= new ArrayList<String>();

	/**
	 * Prefix of the structure-filter event id; the hash code of a fresh Object is appended to keep
	 * ids sent within the same second apart.
	 */
	private static final String	JOB_ID_FORMAT			= "yyyy-MM-dd_HH-mm-ss_";

	/**
	 * transferLocation and removeExisting preset their checkboxes. A folder as exportObject hides
	 * the level, filter, location, variant and name widgets and shows the folder-only box instead.
	 */
	public ExportDialog(String title, boolean transferLocation, boolean removeExisting, TCSession session, final ExportType exportType, Object exportObject)
	{
		// Modal on the current frame, so the caller blocks until the dialog is hidden.
		super(Utilities.getCurrentFrame(), true);
		logger.debug("ExportDialog START");

		this.session = session;
		this.setBackground(Color.white);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(title);

		Container container = new Container();
		container.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
		container.setBackground(Color.white);

		// Folders get their own header text; every other object uses the general header.
		String headerInfo = this.registry.getString("ExportDialog.HEADER");
		if (exportObject instanceof TCComponentFolder)
			headerInfo = this.registry.getString("ExportFolderDialog.HEADER");

		JLabel header = new JLabel(headerInfo);
		header.setBackground(Color.white);
		ImageIcon icon = this.registry.getImageIcon("export.ICON");
		if (icon != null)
			header.setIcon(icon);
		container.add("top", header);

		// Level selector
		JPanel levelPanel = new JPanel(new VerticalLayout(2, 0, 0, 0, 0));
		levelPanel.setBackground(Color.white);

		String listAll = this.registry.getString("list_ALL");
		this.allButton = new JRadioButton(listAll);
		this.allButton.setBackground(Color.white);
		levelPanel.add("unbound", this.allButton);

		String listZero = this.registry.getString("list_ZERO");
		this.zeroButton = new JRadioButton(listZero);
		this.zeroButton.setBackground(Color.white);
		levelPanel.add("unbound", this.zeroButton);

		JPanel levelSelectPanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));

		String listSelect = this.registry.getString("list_SELECT");
		this.selectButton = new JRadioButton(listSelect);
		this.selectButton.setBackground(Color.white);
		levelSelectPanel.add("left", this.selectButton);

		// The formatter rejects invalid keystrokes; the field starts at "2" and stays read-only
		// until the select button is chosen, and getExpandLevel parses its text only in that case.
		NumberFormat numberFormat = NumberFormat.getInstance();
		this.levelSelector = new JFormattedTextField(numberFormat);
		NumberFormatter numberFormatter = (NumberFormatter) this.levelSelector.getFormatter();
		numberFormatter.setAllowsInvalid(false);
		this.levelSelector.setText("2");
		this.levelSelector.setEditable(false);
		levelSelectPanel.add("unbound", this.levelSelector);
		levelPanel.add("unbound", levelSelectPanel);


		// Only meaningful with a fixed level, so it starts disabled and is enabled only by the
		// select button.
		String transferSubstructure = this.registry.getString("TransferSubstructures.LABEL");
		this.jTransferSubstructuresBox = new JCheckBox(transferSubstructure);
		this.jTransferSubstructuresBox.setBackground(Color.white);
		this.jTransferSubstructuresBox.setSelected(false);
		this.jTransferSubstructuresBox.setEnabled(false);
		levelPanel.add("unbound", this.jTransferSubstructuresBox);

		// Choosing all or zero levels clears and disables the substructure box, so it is never
		// sent as true without a fixed level.
		this.allButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				jTransferSubstructuresBox.setEnabled(false);
				jTransferSubstructuresBox.setSelected(false);
				levelSelector.setEditable(false);
			}
		});

		this.zeroButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				jTransferSubstructuresBox.setEnabled(false);
				jTransferSubstructuresBox.setSelected(false);
				levelSelector.setEditable(false);
			}
		});

		// Enables the level field and the substructure box only while a fixed level is chosen.
		this.selectButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				if (selectButton.isSelected())
				{
					jTransferSubstructuresBox.setEnabled(true);
					levelSelector.setEditable(true);
				}
				else
				{
					levelSelector.setEditable(false);
					jTransferSubstructuresBox.setEnabled(false);
				}
			}
		});

		// The group keeps exactly one level option selected; all levels is the default, which
		// getExpandLevel maps to -1.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(this.allButton);
		buttonGroup.add(this.zeroButton);
		buttonGroup.add(this.selectButton);
		this.allButton.setSelected(true);

		String levelSelectLabel = this.registry.getString("LevelSelector.LABEL");
		levelPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), levelSelectLabel));

		// Structure-manager exports always use level -1, and folders have no levels, so the panel
		// is shown only for non-folder MyTeamcenter exports.
		if (!(exportObject instanceof TCComponentFolder) && exportType == ExportType.EXPORT_TYPE_MYTEAMCENTER)
			container.add("top", levelPanel);

		// check boxes
		JPanel checkBoxPanel = new JPanel(new VerticalLayout(2, 0, 0, 0, 0));
		checkBoxPanel.setBackground(Color.white);
		String optionsLabel = this.registry.getString("Options.LABEL");
		checkBoxPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(), optionsLabel));

		String forceLabel = this.registry.getString("Force.LABEL");
		this.jForceBox = new JCheckBox(forceLabel);
		this.jForceBox.setBackground(Color.white);
		this.jForceBox.setSelected(false);
		checkBoxPanel.add("unbound", this.jForceBox);

		String transferStructureFilter = this.registry.getString("TransferStructureFilter.LABEL");
		this.useTransferStructureFilterBox = new JCheckBox(transferStructureFilter);
		this.useTransferStructureFilterBox.setBackground(Color.white);
		this.useTransferStructureFilterBox.setSelected(false);
		// For folders this box is never added, stays unselected, and the OK button always takes
		// the job path.
		if (!(exportObject instanceof TCComponentFolder))
			checkBoxPanel.add("unbound", this.useTransferStructureFilterBox);

		String transferLoc = this.registry.getString("TransferLocation.LABEL");
		this.jTransferLocationBox = new JCheckBox(transferLoc);
		this.jTransferLocationBox.setBackground(Color.white);
		this.jTransferLocationBox.setSelected(transferLocation);
		if (!(exportObject instanceof TCComponentFolder))
			checkBoxPanel.add("unbound", this.jTransferLocationBox);

		String removeLabel = this.registry.getString("RemoveExisting.LABEL");
		this.jRemoveExistingBox = new JCheckBox(removeLabel);
		this.jRemoveExistingBox.setBackground(Color.white);
		this.jRemoveExistingBox.setSelected(removeExisting);
		checkBoxPanel.add("unbound", this.jRemoveExistingBox);

		// Ticking the filter box locks the name box on, which through its own listener makes the
		// name field editable. Location and remove-existing are disabled, though their values are
		// still read into the parameter map.
		this.useTransferStructureFilterBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (useTransferStructureFilterBox.isSelected())
				{
					// The listener may fire before later widgets are wired up, hence the null
					// checks on fields assigned further down.
					if (jTransferLocationBox != null)
						jTransferLocationBox.setEnabled(false);
					if (jRemoveExistingBox != null)
						jRemoveExistingBox.setEnabled(false);
					if (useNameBox != null)
					{
						useNameBox.setSelected(true);
						useNameBox.setEnabled(false);
					}
					if (jAssignButton != null)
						jAssignButton.setEnabled(true);
				}
				else
				{
					if (jTransferLocationBox != null)
						jTransferLocationBox.setEnabled(true);
					if (jRemoveExistingBox != null)
						jRemoveExistingBox.setEnabled(true);
					if (useNameBox != null)
						useNameBox.setEnabled(true);
					if (jAssignButton != null)
					{
						jAssignButton.setEnabled(false);
					}
				}
			}
		});

		// ---- Nur bei MyTeamCenter ----
		if (exportType == ExportType.EXPORT_TYPE_MYTEAMCENTER)
		{
			String revRuleStr = this.registry.getString("UseRevisionRule.LABEL");

			this.useRevisionRuleBox = new JCheckBox(revRuleStr);
			this.useRevisionRuleBox.setBackground(Color.white);
			this.useRevisionRuleBox.setSelected(false);
			checkBoxPanel.add("unbound", this.useRevisionRuleBox);

			// revision rule combobox
			this.revisionRuleMap = XCIUtil.getRevisionRules(session);
			String defaultRevisionRule = XCIUtil.getDefaultRevisionRule(session);

			Set<String> revisionRuleNames = this.revisionRuleMap.keySet();
			List<String> revisionRuleList = new ArrayList<String>();
			for (String string : revisionRuleNames)
				revisionRuleList.add(string);
			Collections.sort(revisionRuleList);
			if (revisionRuleList != null && revisionRuleList.size() > 0)
			{
				this.revisionRuleComboBox = new JComboBox<String>(revisionRuleList.toArray(new String[revisionRuleList.size()]));
				if (!StringUtil.isNullOrEmpty(defaultRevisionRule))
					this.revisionRuleComboBox.setSelectedItem(defaultRevisionRule);
			}
			else
				this.revisionRuleComboBox = new JComboBox<String>();
			this.revisionRuleComboBox.setEnabled(false);
			checkBoxPanel.add("unbound", this.revisionRuleComboBox);

			this.useRevisionRuleBox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent arg0)
				{
					if (useRevisionRuleBox.isSelected())
						revisionRuleComboBox.setEnabled(true);
					else
						revisionRuleComboBox.setEnabled(false);
				}
			});

			// variant rule combobox
			// get option sets from selected object
			this.variantMap = XCIUtil.getStoredOptionSets(exportObject);
			String useVariantRuleLabel = this.registry.getString("UseVariant.LABEL");
			this.useVariantBox = new JCheckBox(useVariantRuleLabel);
			this.useVariantBox.setBackground(Color.white);
			this.useVariantBox.setSelected(false);
			if (variantMap == null || variantMap.size() == 0)
				this.useVariantBox.setEnabled(false);
			if (!(exportObject instanceof TCComponentFolder))
				checkBoxPanel.add("unbound", this.useVariantBox);

			// Any change of the variant box, ticking or unticking, clears the remove-existing
			// option.
			this.useVariantBox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent arg0)
				{
					if (jRemoveExistingBox != null && jRemoveExistingBox.isSelected())
						jRemoveExistingBox.setSelected(false);
				}
			});

			// Sorted names of variantMap feed the combo; like the rule combo it is enabled only by
			// its checkbox.
			Set<String> variantNames = this.variantMap.keySet();
			List<String> variantList = new ArrayList<String>();
			for (String string : variantNames)
				variantList.add(string);
			Collections.sort(variantList);
			if (variantList != null && variantList.size() > 0)
				this.variantComboBox = new JComboBox<String>(variantList.toArray(new String[variantList.size()]));
			else
				this.variantComboBox = new JComboBox<String>();
			this.variantComboBox.setEnabled(false);
			if (!(exportObject instanceof TCComponentFolder))
				checkBoxPanel.add("unbound", this.variantComboBox);

			this.useVariantBox.addItemListener(new ItemListener()
			{
				@Override
				public void itemStateChanged(ItemEvent arg0)
				{
					if (useVariantBox.isSelected())
						variantComboBox.setEnabled(true);
					else
						variantComboBox.setEnabled(false);
				}
			});

		}

		// Always created so getParameterFolder can read it, but shown only for folders.
		String onlyFolderLbl = this.registry.getString("OnlyFolder.LABEL");
		this.jOnlyFolderBox = new JCheckBox(onlyFolderLbl);
		this.jOnlyFolderBox.setBackground(Color.white);
		this.jOnlyFolderBox.setSelected(false);
		if (exportObject instanceof TCComponentFolder)
			checkBoxPanel.add("unbound", this.jOnlyFolderBox);

		container.add("top", checkBoxPanel);

		// Row holding the name checkbox and the assign button; the name field goes in its own row
		// below.
		JPanel nameCheckBox = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
		nameCheckBox.setBackground(Color.white);
		if (!(exportObject instanceof TCComponentFolder))
			checkBoxPanel.add("unbound", nameCheckBox);

		this.useNameBox = new JCheckBox(this.registry.getString("UseName.LABEL"));
		this.useNameBox.setBackground(Color.white);
		this.useNameBox.setSelected(false);
		nameCheckBox.add("left.unbound", this.useNameBox);

		// button right
		this.jAssignButton = new JButton(this.registry.getString("Assign.LABEL"));
		this.jAssignButton.setBackground(Color.white);
		this.jAssignButton.setEnabled(false);
		this.jAssignButton.setToolTipText(this.registry.getString("Assign.TOOLTIP"));
		this.jAssignButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				setStructureName(exportType);
			}
		});
		nameCheckBox.add("right.nobind", this.jAssignButton);

		this.nameText = new JTextField();
		this.nameText.setText("");
		this.nameText.setEditable(false);
		if (!(exportObject instanceof TCComponentFolder))
			checkBoxPanel.add("unbound", this.nameText);

		// The name field and assign button follow the name box, so a filter name can only be typed
		// or assigned while it is ticked.
		this.useNameBox.addItemListener(new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				if (useNameBox.isSelected())
				{
					nameText.setEditable(true);
					jAssignButton.setEnabled(true);
				}
				else
				{
					nameText.setEditable(false);
					jAssignButton.setEnabled(false);
				}
			}
		});

		String sendConfigLabel = this.registry.getString("SendConfiguration.LABEL");
		this.jSendConfigurationBox = new JCheckBox(sendConfigLabel);
		this.jSendConfigurationBox.setBackground(Color.white);
		this.jSendConfigurationBox.setSelected(false);
		// Shown only when the XCI setting enables it; otherwise it stays unticked and
		// SEND_CONFIGURATION is sent as false.
		if (SendXmlUtil.getSettingFromXci("ShowPdmSendConfigurationEnabled", false, this.registry, this.errorMessages, null))
			checkBoxPanel.add("unbound", this.jSendConfigurationBox);

		JButton okButton = new JButton(this.registry.getString("ok"));
		okButton.setBackground(Color.white);
		// Two paths: without the filter box a server job is started, with it the structure filter
		// is sent directly and answered by the server.
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				if (!useTransferStructureFilterBox.isSelected())
				{
					// A ticked name box with a blank name keeps the dialog open and shows a hint
					// instead of exporting.
					if (useNameBox != null && useNameBox.isSelected() && StringUtil.isNullOrEmpty(nameText.getText().trim()))
					{
						String header = registry.getString("ExportDialog.HEADER");
						MessageBox.post("INFO:\n" + registry.getString("TransferStructureFilter.FilterNameRequired"), header, 2);
					}
					else
					{
						// Hidden before the slow server work; disposed only after the messages are
						// collected.
						ExportDialog.this.setVisible(false);
						if (exportObject instanceof TCComponentFolder)
						{
							Map<String, String> parameterMap = getParameterFolder(exportType, exportObject);
							if (parameterMap != null)
							{
								String userName = session.getUserName();
								if (userName != null)
									parameterMap.put("USER", userName);
								// The job description uses the folder display string when present,
								// e.g. "XCI Folder event for Docs".
								String objectString = parameterMap.get("OBJECT_STRING");
								String description = "XCI Folder event" + (objectString != null ? " for " + objectString : "");
								boolean ok = startFolderJob(description, parameterMap);
								if (!ok)
									errorMessages.add("Folder job not started!");
							}
							else
								errorMessages.add("Folder job not started (parameter)!");
						}
						else
						{
							// Building the map for a BOM node also walks the tree and runs lock
							// checks, which may add errors without returning null.
							Map<String, String> parameterMap = getParameterObject(exportType, exportObject);
							if (parameterMap != null)
							{
								boolean ok = true;
								// Any error already recorded, such as a checked-out object found
								// while building the map, stops the job from starting; the report
								// then shows the failure header with those errors.
								if (errorMessages.size() == 0)
								{
									String userName = session.getUserName();
									if (userName != null)
										parameterMap.put("USER", userName);
									String objectString = parameterMap.get("OBJECT_STRING");
									ok = startObjectJob(objectString, parameterMap);
									if (!ok)
										errorMessages.add("Job not started!");
								}
							}
							else
								errorMessages.add("Internal error while generating parameter!");
						}
						// Every outcome of the job path ends in the report, successful or not.
						ExportDialog.this.disposeDialog();
						showReportToUser();
					}
				}
				else
				{
					// On the filter path the name is mandatory even though the name box is forced
					// on.
					String filterName = nameText.getText().trim();
					if (StringUtil.isNullOrEmpty(filterName))
					{
						String header = registry.getString("ExportDialog.HEADER");
						MessageBox.post("INFO:\n" + registry.getString("TransferStructureFilter.FilterNameRequired"), header, 2);
					}
					else
					{
						ExportDialog.this.setVisible(false);
						String response = null;
						String serverUrl = Settings.getXciServerUrl().trim();
						try
						{
							Map<String, String> parameterMap = getParameterObject(exportType, exportObject);
							// Cleared after the map is built, so selection and
							// missing-instance-name notes are dropped and only server messages are
							// shown.
							infoMessages.clear();
							if (parameterMap != null)
							{
								// Event id is the formatted local time plus the hash code, e.g.
								// the pattern's date and time part followed by a number such as
								// 12345678.
								String timeStamp = new SimpleDateFormat(JOB_ID_FORMAT, Locale.US).format(new Date());
								String eventId = timeStamp + new Object().hashCode();
								// The server reads the revision UID under its own key, copied from
								// the UID entry of the map.
								parameterMap.put("ItemRevObid", parameterMap.get("UID"));
								parameterMap.put("FilterName", filterName);
								parameterMap.put("eventId", eventId);
								String requestXml = SendXmlUtil.createRequestXML("SendStructureFilterToV6", parameterMap);
								response = SendXmlUtil.sendXmlRequestToXCI(serverUrl, requestXml);
								if (response == null)
									errorMessages.add(registry.getString("MSG_NoServerResponse"));
								else
								{
									// evaluate response
									StringReader reader = new StringReader(response);
									// DTD support and external entities are turned off, so the
									// parser neither loads DTDs nor resolves entities named in the
									// response.
									XMLInputFactory fatory = XMLInputFactory.newInstance();
									fatory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
									fatory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
									try
									{
										XMLStreamReader in = fatory.createXMLStreamReader(reader);
										// Each Error or Message element carries a code as its
										// first attribute; it is appended to a registry key
										// prefix, e.g. code "X" looks up
										// "TransferStructureFilter.ERROR_X".
										while (in.hasNext())
										{
											switch (in.getEventType())
											{
												case XMLStreamConstants.START_ELEMENT:
												{
													if ("Error".equals(in.getLocalName()))
													{
														errorMessages.add(registry.getString("TransferStructureFilter.ERROR_" + in.getAttributeValue(0)));
													}
													else if ("Message".equals(in.getLocalName()))
													{
														infoMessages.add(registry.getString("TransferStructureFilter.MSG_" + in.getAttributeValue(0)));
													}
													break;
												}
												case XMLStreamConstants.END_DOCUMENT:
												{
													in.close();
													break;
												}
											}
											in.next();
										}
									}
									catch (XMLStreamException e1)
									{
										e1.printStackTrace();
										errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
									}
								}
							}
							else
								errorMessages.add("Internal error while generating ObjMgr!");
						}
						catch (Exception e)
						{
							e.printStackTrace();
							errorMessages.add(MessageFormat.format(registry.getString("MSG_CommunicationFailed"), serverUrl));
						}

						ExportDialog.this.disposeDialog();
						// Errors produce the full report; otherwise server infos are shown alone,
						// and with neither nothing is shown.
						if (errorMessages.size() > 0)
							showReportToUser();
						else
						if (infoMessages.size() > 0)
						{
							String header = registry.getString("ExportDialog.HEADER");
							String message = "INFO:";
							for (String info : infoMessages)
							{
								if (info != null)
									message += "\n" + info;
							}
							MessageBox.post(message, header, 2);
						}
					}
				}
			}
		});

		JButton closeButton = new JButton(this.registry.getString("ExportDialog.CLOSE"));
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// Closing hides and disposes without sending anything.
				ExportDialog.this.setVisible(false);
				ExportDialog.this.disposeDialog();
			}
		});

		JPanel buttonPanel = new JPanel(new ButtonLayout());
		buttonPanel.setBackground(Color.white);
		buttonPanel.add("unbound.nobind", okButton);
		buttonPanel.add("unbound.nobind", closeButton);
		container.add("bottom", buttonPanel);

		setContentPane(container);
		logger.debug("ExportDialog END");
	}

	/**
	 * Returns null for anything but a folder, which the OK path records as "parameter" failure.
	 * The rule is read only when its widgets exist and are ticked.
	 */
	private Map<String, String> getParameterFolder(ExportType exportType, Object object)
	{
		if (object instanceof TCComponentFolder)
		{
			TCComponentFolder folder = (TCComponentFolder) object;
			String revisionRule = null;
			String revisionRuleUid = null;
			if (useRevisionRuleBox != null && useRevisionRuleBox.isSelected())
			{
				revisionRule = (String) revisionRuleComboBox.getSelectedItem();
				revisionRuleUid = revisionRuleMap.get(revisionRule);
			}

			boolean folderOnly = false;
			if (jOnlyFolderBox != null)
				folderOnly = jOnlyFolderBox.isSelected();

			// The force, remove-existing and send-configuration boxes are created unconditionally,
			// so reading them here never meets null.
			return fillFolderParameterMap(folder, jForceBox.isSelected(),
											jRemoveExistingBox.isSelected(), 
											jSendConfigurationBox.isSelected(),
											revisionRule, revisionRuleUid,
											folderOnly);
		}
			
		return null;
	}


	/**
	 * Collects every widget state for a non-folder export; rule and variant values stay null in
	 * structure-manager mode because their checkboxes are null there.
	 */
	private Map<String, String> getParameterObject(ExportType exportType, Object object)
	{
		int expandLevel = getExpandLevel(exportType);

		String revisionRule = null;
		String revisionRuleUid = null;
		if (useRevisionRuleBox != null && useRevisionRuleBox.isSelected())
		{
			revisionRule = (String) revisionRuleComboBox.getSelectedItem();
			revisionRuleUid = revisionRuleMap.get(revisionRule);
		}

		String variantRule = null;
		String variantRuleUid = null;
		String optionSet = null;
		String optionSetUid = null;
		// The component type of the selected entry decides which pair is filled; any type other
		// than StoredOptionSet or VariantRule leaves both pairs null.
		if (useVariantBox != null && useVariantBox.isSelected())
		{
			String selectedVariantText = (String) variantComboBox.getSelectedItem();
			InterfaceAIFComponent aifComp = variantMap.get(selectedVariantText);
			String intefaceType = aifComp.getType();
			if (intefaceType != null && intefaceType.equals("StoredOptionSet"))
			{
				optionSet = selectedVariantText;
				optionSetUid = aifComp.getUid();
			}
			else
			if (intefaceType != null && intefaceType.equals("VariantRule"))
			{
				variantRule = selectedVariantText;
				variantRuleUid = aifComp.getUid();
			}
		}

		String structureFilter = null;
		// The trimmed name is sent as STRUCTURE_FILTER whenever the name box is ticked, on either
		// OK path.
		if (useNameBox != null && useNameBox.isSelected())
			structureFilter = nameText.getText().trim();

		return fillParameterMap(exportType, object, expandLevel, jTransferLocationBox.isSelected(), jRemoveExistingBox.isSelected(),  useTransferStructureFilterBox.isSelected(), 
							revisionRule, revisionRuleUid,
							variantRule, variantRuleUid, optionSet, optionSetUid, structureFilter, jForceBox.isSelected(), jSendConfigurationBox.isSelected(),
							jTransferSubstructuresBox.isSelected());
	}

	
	// for folder
	private Map<String, String> fillFolderParameterMap(TCComponentFolder folder, 
														boolean force,
														boolean removeExistingNotProvided,
														boolean sendConfiguration,
														String revisionRule,
														String revisionRuleUid,
														boolean folderOnly)
	{
		try
		{
			String uid = folder.getUid();
			String objectString = folder.toDisplayString();
			String type = folder.getType();
			String name = folder.getPropertyDisplayableValue("object_name");
			String revision = "";
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("UID", uid);
			parameterMap.put("OBJECT_STRING", objectString);
			parameterMap.put("TYPE", type);
			parameterMap.put("NAME", name);
			parameterMap.put("REVISION", revision);
			parameterMap.put("FORCE", Boolean.valueOf(force).toString());
			parameterMap.put("REMOVE_EXISTING_NOT_PROVIDED", Boolean.valueOf(removeExistingNotProvided).toString());
			parameterMap.put("SEND_CONFIGURATION", Boolean.valueOf(sendConfiguration).toString());
			if (!StringUtil.isNullOrEmpty(revisionRuleUid))
				parameterMap.put("REVISION_RULE_UID", revisionRuleUid);
			if (!StringUtil.isNullOrEmpty(revisionRule))
				parameterMap.put("REVISION_RULE", revisionRule);
			parameterMap.put("FOLDER_ONLY", Boolean.valueOf(folderOnly).toString());
			parameterMap.put("MUST_EXPAND_FLAG", Boolean.valueOf(true).toString());
			return parameterMap;
		}
		catch (Exception e)
		{
			this.errorMessages.add("failed to get Parameter: " + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	
	// for item revision or structure manager export
	private Map<String, String> fillParameterMap(ExportType exportType, Object object, 
														int expandLevel, 
														boolean transferLocation, 
														boolean removeExistingNotProvided,
														boolean transferStructureFilterOnly,
														String revisionRule,
														String revisionRuleUid,
														String variantRule,
														String variantRuleUid,
														String optionSet,
														String optionSetUid,
														String structureFilter,
														boolean force,
														boolean sendConfiguration,
														boolean transferSubstructuresParallel)
	{
		Map<String, String> parameterMap = new HashMap<String, String>();
		parameterMap.put("EXPAND_LEVEL", Integer.valueOf(expandLevel).toString());
		parameterMap.put("REMOVE_EXISTING_NOT_PROVIDED", Boolean.valueOf(removeExistingNotProvided).toString());
		parameterMap.put("TRANSFER_LOC", Boolean.valueOf(transferLocation).toString());
		parameterMap.put("TRANSFER_STRUCTURE_FILTER_ONLY", Boolean.valueOf(transferStructureFilterOnly).toString());
		if (revisionRule != null && revisionRule.length() > 0)
			parameterMap.put("REVISION_RULE", revisionRule);
		if (revisionRuleUid != null && revisionRuleUid.length() > 0)
			parameterMap.put("REVISION_RULE_UID", revisionRuleUid);
		if (variantRule != null && variantRule.length() > 0)
			parameterMap.put("VARIANT_RULE", variantRule);
		if (variantRuleUid != null && variantRuleUid.length() > 0)
			parameterMap.put("VARIANT_RULE_UID", variantRuleUid);
		if (optionSet != null && optionSet.length() > 0)
			parameterMap.put("STORED_OPTION_SET", optionSet);
		if (optionSetUid != null && optionSetUid.length() > 0)
			parameterMap.put("STORED_OPTION_SET_UID", optionSetUid);
		if (structureFilter != null && structureFilter.length() > 0)
			parameterMap.put("STRUCTURE_FILTER", structureFilter);
		parameterMap.put("FORCE", Boolean.valueOf(force).toString());
		parameterMap.put("SEND_CONFIGURATION", Boolean.valueOf(sendConfiguration).toString());
		parameterMap.put("TRANSFER_SUBSTRUCTURES_PARALLEL", Boolean.toString(transferSubstructuresParallel));
		String infoText = this.registry.getString("compSelectedForTransfer.STRING");
		if (exportType == ExportType.EXPORT_TYPE_MYTEAMCENTER)
		{
			parameterMap.put("MUST_EXPAND_FLAG", Boolean.valueOf(true).toString());
			if (object instanceof TCComponentItemRevision)
			{
				TCComponentItemRevision itemRevision = (TCComponentItemRevision) object;
				this.infoMessages.add(infoText + " " + itemRevision.toString());

				parameterMap.put("UID", itemRevision.getUid());
				parameterMap.put("OBJECT_STRING", itemRevision.toDisplayString());
				return parameterMap;
			}
		}
		else if (exportType == ExportType.EXPORT_TYPE_STRUCTURE_MANAGER)
		{
			parameterMap.put("MUST_EXPAND_FLAG", Boolean.valueOf(false).toString());
			if (object instanceof BOMLineNode)
			{
				BOMLineNode bomNode = (BOMLineNode) object;
				this.infoMessages.add(infoText + " " + bomNode.toString());

				// The selected BOM node becomes the tree root; children are taken from the tree
				// node, so only checked and visible lines are written.
				PseTreeNode pseTreeNode = new PseTreeNode(null, bomNode);
				int level = 0;

				ObjectManager objMgr = new ObjectManager();
				ObjMgrObject rootObject = objMgr.addObject("ROOT");

				// write the node and its children up to the expand level
				writeNodeAndChildren(expandLevel, level, objMgr, null, pseTreeNode);

				// Line breaks are replaced by markers so the serialized tree fits one parameter
				// value, e.g. "a\r\nb" becomes "a@r@@n@b".
				String objMgrString = objMgr.convertToString();
				// encode line breaks
				objMgrString = objMgrString.replace("\r", "@r@");
				objMgrString = objMgrString.replace("\n", "@n@");
				parameterMap.put("OBJECT_MANAGER_STRING", objMgrString);
				// UID is taken from the OBID slot of the object named ROOT, which writeNode fills
				// with the root item revision UID.
				parameterMap.put("UID", rootObject.getSlotValue("OBID"));
				parameterMap.put("OBJECT_STRING", bomNode.toString());
				return parameterMap;
			}
		}
		return parameterMap;
	}

	
	/**
	 * -1 means unlimited depth. For MyTeamcenter, zero levels gives 0 and a fixed level parses the
	 * field, e.g. text "3" gives 3; structure-manager exports always get -1.
	 */
	private int getExpandLevel(ExportType exportType)
	{
		if (exportType == ExportType.EXPORT_TYPE_MYTEAMCENTER)
		{
			if (this.allButton.isSelected())
				return -1;
			else if (this.zeroButton.isSelected())
				return 0;
			else if (this.selectButton.isSelected())
				return Integer.parseInt(this.levelSelector.getText());
			else
				return -1;
		}
		else
			return -1;
	}


	/**
	 * Proposes a filter name from the revision and variant rule: MyTeamcenter takes ticked widget
	 * values, falling back to the session default rule; structure manager takes the current rules.
	 * E.g. "Latest" and "V1" give "Latest V1", made file-name safe; with both empty the field is
	 * left unchanged.
	 */
	private void setStructureName(ExportType exportType)
	{
		String revisionRule = null;
		String variantRule = null;
		if (exportType == ExportType.EXPORT_TYPE_MYTEAMCENTER)
		{
			if (this.useRevisionRuleBox.isSelected() && this.revisionRuleComboBox != null)
				revisionRule = (String) this.revisionRuleComboBox.getSelectedItem();
			if (this.useVariantBox.isSelected() && this.variantComboBox != null)
				variantRule = (String) this.variantComboBox.getSelectedItem();
			if (StringUtil.isNullOrEmpty(revisionRule))
				revisionRule = XCIUtil.getDefaultRevisionRule(this.session);
		}
		else if (exportType == ExportType.EXPORT_TYPE_STRUCTURE_MANAGER)
		{
			revisionRule = XCIUtil.getCurrentRevisionRuleFromStructureManager();
			variantRule = XCIUtil.getCurrentVariantFromStructureManager();
		}
		String filterName = null;
		if (!StringUtil.isNullOrEmpty(revisionRule) && !StringUtil.isNullOrEmpty(variantRule))
			filterName = revisionRule + " " + variantRule;
		else if (!StringUtil.isNullOrEmpty(revisionRule))
			filterName = revisionRule;
		else if (!StringUtil.isNullOrEmpty(variantRule))
			filterName = variantRule;
		if (!StringUtil.isNullOrEmpty(filterName))
		{
			filterName = StringUtil.getValidFileName(filterName);
			this.nameText.setText(filterName);
		}
	}

	/**
	 * Builds one message from header, ERROR block and INFO block; null entries are skipped, and
	 * the header and type depend only on whether any error was collected.
	 */
	private void showReportToUser()
	{
		String header;
		int type;
		if (errorMessages.size() == 0)
		{
			type = 2;
			header = "Send to 3DEXPERIENCE successfully started.";
		}
		else
		{
			type = 4;
			header = "Send to 3DEXPERIENCE failed!";
		}
		String message = header + "\n";
		if (errorMessages.size() > 0)
		{
			message += "\nERROR:";
			for (String error : errorMessages)
			{
				if (error != null)
					message += "\n" + error;
			}
			message += "\n";
		}
		if (infoMessages.size() > 0)
		{
			message += "\nINFO:";
			for (String info : infoMessages)
			{
				if (info != null)
					message += "\n" + info;
			}
		}
		MessageBox.post(message, header, type);
	}

	/**
	 * Depth-first walk: each node is written, linked to its parent, then given occurrence data
	 * before children are visited. With expandLevel 1 the root at level 0 writes its children at
	 * level 1, and 1 < 1 stops the grandchildren; with 0 only the root is written.
	 */
	private void writeNodeAndChildren(int expandLevel, int currLevel, ObjectManager objMgr, ObjMgrObject parentObject, PseTreeNode treeNode)
	{
		ObjMgrObject keyObject = writeNode(objMgr, parentObject, treeNode);

		writeParentRelation(objMgr, parentObject, keyObject);

		// occurrence
		writeInstanceInfos(objMgr, treeNode, keyObject);

		// check if children forced by expand level
		if (expandLevel < 0 || (currLevel < expandLevel))
		{
			currLevel++;
			for (PseTreeNode childNode : treeNode.getAllDirectChildren())
			{
				// Only children checked in ONLY_VISIBLE mode are exported, so unchecked branches
				// are skipped with all their descendants.
				if (childNode != null && childNode.isChecked(PseTreeNode.CheckMode.ONLY_VISIBLE))
					writeNodeAndChildren(expandLevel, currLevel, objMgr, keyObject, childNode);
			}
		}
	}

	/**
	 * Adds REL_OBID and BOMLINE_ID slots and checks the BOM view revision lock. The instance name
	 * is not written; it is only checked so a missing one can be reported for non-root nodes.
	 */
	private void writeInstanceInfos(ObjectManager objMgr, PseTreeNode treeNode, ObjMgrObject keyObject)
	{
		if (treeNode != null && keyObject != null)
		{
			String instanceName = null;
			TCComponentBOMLine instanceNode = treeNode.getBomLine();
			if (instanceNode != null)
			{
				try
				{
					// In compatibility mode the first property is tried first; an empty result
					// falls back to the standard occurrence name.
					if (Settings.isTcicCompatibility())
						instanceName = instanceNode.getProperty(PROP_CATIA_OCCURRENCE_NAME);
					if (StringUtil.isNullOrEmpty(instanceName))
						instanceName = instanceNode.getStringProperty(PROP_BL_OCCURRENCE_NAME);
					// REL_OBID stays empty when the real occurrence is missing or unreadable; a
					// read failure is recorded but the other slots are still written.
					String relOBID = "";
					TCComponent realOccurrence = null;
					try
					{
						realOccurrence = instanceNode.getReferenceProperty(PROP_BL_REAL_OCCURRENCE);
					}
					catch (TCException e)
					{
						this.errorMessages.add("Could not get " + PROP_BL_REAL_OCCURRENCE + " property");
					}
					if (realOccurrence != null)
						relOBID = realOccurrence.getUid();
					keyObject.addSlot("REL_OBID", relOBID);
					String bomlineID = instanceNode.getUid();
					keyObject.addSlot("BOMLINE_ID", bomlineID);
					TCComponent bomViewRev = instanceNode.getReferenceProperty(PROP_BL_BOMVIEW_REV);
					checkLock(bomViewRev);
				}
				catch (TCException e)
				{
					this.errorMessages.add("Could not get properties for instance on node '" + treeNode.getObid() + "'");
					e.printStackTrace();
				}
			}
			if (StringUtil.isNullOrEmpty(instanceName) && !"ROOT".equals(keyObject.getName()))
			{
				this.infoMessages.add(String.format("No instance name set on %s (%s)", new Object[] { treeNode.getNomenclature(), treeNode.getPartNumber() }));
			}
		}
	}

	/**
	 * Records the child under the parent's SUBASSEMBLIES list by its object name; the root has no
	 * parent and is skipped.
	 */
	private void writeParentRelation(ObjectManager objMgr, ObjMgrObject parentObject, ObjMgrObject keyObject)
	{
		if (parentObject != null)
			parentObject.appendToSlotList("SUBASSEMBLIES", keyObject.getName());
	}

	/**
	 * The root object is named ROOT, others get names from the ObjectManager. OBID holds the item
	 * revision UID and BOMLINE_ID the BOM line UID, and the revision's lock is checked; without a
	 * BOM line the object gets no slots.
	 */
	private ObjMgrObject writeNode(ObjectManager objMgr, ObjMgrObject parentObject, PseTreeNode treeNode)
	{
		String key = null;
		ObjMgrObject keyObject;
		
		if (parentObject == null)
			keyObject = objMgr.addObject("ROOT");
		else
			keyObject = objMgr.addObject();
		if (keyObject != null && treeNode != null)
		{
			TCComponentBOMLine topLine = treeNode.getBomLine();
			if (topLine != null)
			{
				try
				{
					TCComponentItemRevision itemRev = topLine.getItemRevision();
					if (itemRev != null)
					{
						key = itemRev.getUid();
						keyObject.addSlot("OBID", key);
						String bomlineID = topLine.getUid();
						keyObject.addSlot("BOMLINE_ID", bomlineID);
						checkLock(itemRev);
					}
				}
				catch (TCException e)
				{
					this.errorMessages.add("Could not get properties on node '" + treeNode.getObid() + "'");
					e.printStackTrace();
				}
			}
		}
		return keyObject;
	}

	/**
	 * A non-blank checked-out user adds an error naming the object; since the OK path starts no
	 * job while errors exist, one locked object blocks the export.
	 */
	private void checkLock(TCComponent component)
	{
		if (component != null)
		{
			try
			{
				String checkedOut = component.getProperty(PROP_CHECKED_OUT_USER);
				if (checkedOut != null && checkedOut.trim().length() > 0)
				{
					this.errorMessages.add(String.format("Object %s is checkedout by %s", new Object[]{ component.toDisplayString(), checkedOut }));
					return;
				}
			}
			catch (Exception e)
			{
				this.errorMessages.add("Could not checkLock on object '" + component.toDisplayString() + "'");
				e.printStackTrace();
			}
			return;
		}
		return;
	}

	
	/**
	 * Folder and object jobs differ only in the job type passed to startJob.
	 */
	private boolean startFolderJob(String description, Map<String, String> parameterMap)
	{
		return startJob("FOLDER_PDM", description, parameterMap);
	}
	
	private boolean startObjectJob(String description, Map<String, String> parameterMap)
	{
		return startJob("OBJECT_PDM", description, parameterMap);
	}
	
	/**
	 * Sender, type and description entries come first, then the parameters. Success means no new
	 * error: with 1 error before and one Error element in the response the count becomes 2, so
	 * false is returned.
	 */
	private boolean startJob(String jobType, String description, Map<String, String> parameterMap)
	{
		LinkedHashMap<String, String> propertyMap = new LinkedHashMap<String, String>();
		propertyMap.put("__SENDER", "TC-RAC");
		propertyMap.put("__TYPE", jobType);
		propertyMap.put("__DESCRIPTION", description);
		for (String key : parameterMap.keySet())
			propertyMap.put(key, parameterMap.get(key));
		boolean ok = true;
		int errorCount = this.errorMessages.size();
		String requestXml = SendXmlUtil.createRequestXML("StartJob", propertyMap);
		String response = null;
		String serverUrl = Settings.getXciServerUrl().trim();
		// A failed send leaves response null, so the no-response message is added alongside the
		// exception's message.
		try
		{
			response = SendXmlUtil.sendXmlRequestToXCI(serverUrl, requestXml);
		}
		catch (Exception e)
		{
			this.errorMessages.add(this.registry.getString(e.getMessage()));
		}
		if (response == null)
			this.errorMessages.add(registry.getString("MSG_NoServerResponse"));
		else
		{
			// evaluate response
			StringReader reader = new StringReader(response);
			// Same response handling as the filter path, but codes are looked up under the
			// StartExportJob prefixes.
			XMLInputFactory fatory = XMLInputFactory.newInstance();
			fatory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			fatory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			try
			{
				XMLStreamReader in = fatory.createXMLStreamReader(reader);
				while(in.hasNext())
				{
					switch(in.getEventType())
					{
						case XMLStreamConstants.START_ELEMENT:
						{
							if ("Error".equals(in.getLocalName()))
							{
								errorMessages.add(registry.getString("StartExportJob.ERROR_" + in.getAttributeValue(0)));
							}
							else if ("Message".equals(in.getLocalName()))
							{
								infoMessages.add(registry.getString("StartExportJob.MSG_" + in.getAttributeValue(0)));
							}
							break;
						}
						case XMLStreamConstants.END_DOCUMENT:
						{
							in.close();
							break;
						}
					}
					in.next();
				}
			}
			catch(XMLStreamException e){
				e.printStackTrace();
				this.errorMessages.add(this.registry.getString("MSG_ReadResponseFailed"));
			}
		}
		// if errorMesages was added, ok should be false
		if (this.errorMessages.size() - errorCount != 0)
			ok = false;
		return ok;
	}

}
