/*
 * Shows a modal login form and, once the XCI server accepts the entered user name, password, role
 * (or security context) and vault, stores them in EnoviaSession. The constructor first takes any
 * values EnoviaSession already holds. If no role is stored, it asks the server for settings and
 * reads the default role, vault, connector type and query type lists from the XML reply. Any
 * message from that step is shown in a MessageDialog instead of building the form. Otherwise the
 * OK handler checks the fields, sends a login request, parses its Error and Message elements, and
 * on success writes everything back to EnoviaSession before disposing the dialog. The
 * errorMessages and infoMessages lists are shared by the constructor and the handler, and each
 * clears them before use.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.ButtonLayout;
import com.teamcenter.rac.util.HorizontalLayout;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Separator;
import com.teamcenter.rac.util.Utilities;
import com.teamcenter.rac.util.VerticalLayout;
import com.caltelix.xci.ui.util.EnoviaSession;
import com.caltelix.xci.ui.util.SendXmlUtil;
import com.caltelix.xci.ui.util.Settings;
import com.caltelix.xci.ui.util.StringUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

public class EnoviaLoginDialog extends AbstractAIFDialog {

	/**
	 * Request names passed to SendXmlUtil.createRequestXML: one for the settings lookup in the
	 * constructor, one for the credential check in the OK handler.
	 */
	private static final String REQUEST_NAME_ENOVIA_LOGIN = "EnoviaLogin";
	private static final String REQUEST_NAME_GET_SETTINGS = "GetEnoviaQuerySettings";

	/**
	 * Setting names matched against the first attribute of an element in the settings reply; the
	 * second attribute carries the value.
	 */
	private static final String ENOVIA_DEFAULT_ENOVIA_ROLE = "DefaultEnoviaRole";
	private static final String ENOVIA_DEFAULT_ENOVIA_VAULT = "DefaultEnoviaVault";
	private static final String ENOVIA_QUERY_TYPE_NAME_LIST = "QueryTypeNameList";
	private static final String ENOVIA_QUERY_TYPE_DISPLAY_LIST = "QueryTypeDisplayList";
	
	private static final String ENOVIA_CONNECTOR_TYPE = "ConnectorType";

	private final Logger logger = Logger.getLogger(EnoviaLoginDialog.class);

	/**
	 * String.split treats this as a regex, but it has no metacharacters, so it splits literally:
	 * "A@EOL@B" gives ["A", "B"].
	 */
	public static final String LIST_SEPARATOR = "@EOL@";
	private final Registry registry = Registry.getRegistry(EnoviaLoginDialog.class);

	/**
	 * Every label and the role button share labelDim and every input shares testfieldDim, which
	 * keeps the rows aligned.
	 */
	private final Dimension labelDim = new Dimension(140, 24);
	private final Dimension testfieldDim = new Dimension(320, 24);

	/**
	 * A non-empty errorMessages list stops the form from being built in the constructor and stops
	 * the session from being updated in the OK handler.
	 */
	private List<String> infoMessages = new ArrayList<String>();
	private List<String> errorMessages = new ArrayList<String>();
	private TCSession session = null;

	private JTextField userName = null;
	private JTextField userPasswd = null;
	private JTextField userRole = null;
	private JTextField userVault = null;

	/**
	 * Picks the form variant. ENOVIA_MQL shows the vault row and the role label; TDX_WS_REST shows
	 * the security-context label and omits the vault row.
	 */
	protected static enum CONN_TYPE {
		ENOVIA_MQL, TDX_WS_REST
	};

	/**
	 * Starting value only; the constructor always reassigns it from connTyp.
	 */
	private CONN_TYPE connectorType = CONN_TYPE.ENOVIA_MQL;

	public EnoviaLoginDialog(final TCSession inSession) {
		super(Utilities.getCurrentFrame(), true);
		logger.debug("EnoviaLoginDialog START");
		session = inSession;

		errorMessages.clear();
		infoMessages.clear();

		// Values from an earlier successful login take priority over server defaults.
		String sUserNam = EnoviaSession.getUserName();
		String sUserRol = EnoviaSession.getUserRole();
		String sUserVau = EnoviaSession.getUserVault();
		String connTyp = EnoviaSession.getConnectorType();

		// With no stored name, the Teamcenter session user name pre-fills the field.
		if (StringUtil.isNullOrEmpty(sUserNam)) {
			sUserNam = session.getUserName();
		}

		// The server is queried only when no role is stored, so a stored role also keeps the
		// stored vault and connector type without any lookup.
		if (StringUtil.isNullOrEmpty(sUserRol)) {
			final String xciUrl = Settings.getXciServerUrl().trim();
			try {
				// The finally block below restores the default cursor on every path, including
				// exceptions.
				this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

				// send request to XCIServer here:
				final String xmlResponse = SendXmlUtil.sendXmlRequestToXCI(xciUrl, SendXmlUtil.createRequestXML(REQUEST_NAME_GET_SETTINGS, null));

				// A null reply is recorded as an error and nothing is parsed.
				if (xmlResponse == null) {
					errorMessages.add(registry.getString("MSG_NoServerResponse"));
				} else {

					final StringReader strRead = new StringReader(xmlResponse);
					final XMLInputFactory factory = XMLInputFactory.newInstance();
					// External entities are turned off for the server reply before any parsing.
					factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
					try {
						XMLStreamReader parser = factory.createXMLStreamReader(strRead);
						// The loop inspects the current event before advancing with next(), so the
						// initial START_DOCUMENT event passes through the switch unmatched.
						while (parser.hasNext()) {
							switch (parser.getEventType()) {
							case XMLStreamConstants.START_ELEMENT:
								if ("Error".equals(parser.getLocalName())) {
									// The message key is built from the element's first attribute;
									// an attribute value "X" looks up "EnoviaLoginDialog.ERROR_X".
									errorMessages.add(registry.getString("EnoviaLoginDialog.ERROR_" + parser.getAttributeValue(0)));
								} else if (parser.getAttributeCount() == 2 && ENOVIA_DEFAULT_ENOVIA_ROLE.equals(parser.getAttributeValue(0))) {
									sUserRol = parser.getAttributeValue(1);
								} else if (parser.getAttributeCount() == 2 && ENOVIA_DEFAULT_ENOVIA_VAULT.equals(parser.getAttributeValue(0))) {
									sUserVau = parser.getAttributeValue(1);
								} else if (parser.getAttributeCount() == 2 && ENOVIA_CONNECTOR_TYPE.equals(parser.getAttributeValue(0))) {
									connTyp = parser.getAttributeValue(1);
								} else if (parser.getAttributeCount() == 2 && ENOVIA_QUERY_TYPE_NAME_LIST.equals(parser.getAttributeValue(0))) {
									// Get the list of all possible ENOVIA Type-Names:
									EnoviaSession.setQueryTypeList(parser.getAttributeValue(1).split(EnoviaLoginDialog.LIST_SEPARATOR));
								} else if (parser.getAttributeCount() == 2 && ENOVIA_QUERY_TYPE_DISPLAY_LIST.equals(parser.getAttributeValue(0))) {
									// Get the list of all possible ENOVIA Type-Names Display-Values:
									EnoviaSession.setQueryDisplayList(parser.getAttributeValue(1).split(EnoviaLoginDialog.LIST_SEPARATOR));
								}
								break;
							case XMLStreamConstants.END_DOCUMENT:
								parser.close();
								break;
							}
							parser.next();
						}
					} catch (XMLStreamException ex) {
						ex.printStackTrace();
						errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
					}
				}
			} catch (Exception ex) {
				// Any other exception, such as a failed send, is reported with the server URL
				// filled into the message pattern.
				ex.printStackTrace();
				errorMessages.add(MessageFormat.format(registry.getString("MSG_CommunicationFailed"), xciUrl));
			} finally {
				this.setCursor(Cursor.getDefaultCursor());
			}
		}

		// An empty or null connector type falls back to ENOVIA_MQL. Any other value must exactly
		// match an enum constant name, or valueOf throws IllegalArgumentException.
		if (StringUtil.isNullOrEmpty(connTyp)) {
			connectorType = CONN_TYPE.ENOVIA_MQL;
		} else {
			connectorType = CONN_TYPE.valueOf(connTyp);
		}

		// When messages exist, only the MessageDialog is created and no content pane is set on
		// this dialog.
		if ((errorMessages.size() > 0) || (infoMessages.size() > 0)) {
			new MessageDialog(errorMessages, infoMessages);
		} else {
			this.setBackground(Color.white);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setTitle(registry.getString("EnoviaLoginDialog.TITLE"));

			// Create UI-Container:
			final Container contentPane = new Container();
			contentPane.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
			contentPane.setBackground(Color.white);

			String headerText = registry.getString("EnoviaLoginDialog.HEADER");
			JLabel headerLabel = new JLabel(headerText);
			headerLabel.setBackground(Color.white);

			ImageIcon headerIcon = registry.getImageIcon("EnoviaLoginDialog.ICON");
			if (headerIcon != null) {
				headerLabel.setIcon(headerIcon);
			}
			contentPane.add("top", headerLabel);
			contentPane.add("top.bind", new Separator());

			JPanel namePanel = null;
			JPanel passPanel = null;
			JPanel rolePanel = null;
			JPanel vaultPanel = null;
			JLabel fieldLabel = null;

			// panel holding all input rows:
			JPanel fieldPanel = new JPanel(new VerticalLayout(2, 0, 0, 0, 0));
			fieldPanel.setBackground(Color.white);

			// create user name field(s):
			namePanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
			namePanel.setBackground(Color.white);

			String text = registry.getString("EnoviaLoginName.LABEL");
			fieldLabel = new JLabel(text);
			fieldLabel.setPreferredSize(labelDim);
			fieldLabel.setBackground(Color.white);
			fieldLabel.setEnabled(false);
			fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			namePanel.add("left", fieldLabel);

			userName = new JTextField(sUserNam);
			userName.setPreferredSize(testfieldDim);

			namePanel.add("unbound", userName);

			fieldPanel.add("unbound", namePanel);
			// create user password field:
			passPanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
			passPanel.setBackground(Color.white);

			text = registry.getString("EnoviaLoginPasswd.LABEL");
			fieldLabel = new JLabel(text);
			fieldLabel.setPreferredSize(labelDim);
			fieldLabel.setBackground(Color.white);
			fieldLabel.setEnabled(false);
			fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			passPanel.add("left", fieldLabel);

			// The password field is held through the JTextField type, so the OK handler reads it
			// with getText as a plain String.
			userPasswd = new JPasswordField();
			userPasswd.setPreferredSize(testfieldDim);
			userPasswd.setText("");
			userPasswd.requestFocus();

			passPanel.add("unbound", userPasswd);

			fieldPanel.add("unbound", passPanel);
			// create user role field:
			rolePanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
			rolePanel.setBackground(Color.white);

			text = registry.getString("EnoviaLoginRole.LABEL");
			// The same role row serves as the security-context row for TDX_WS_REST; only the
			// button text changes.
			if( connectorType.equals(CONN_TYPE.TDX_WS_REST)) {
				text = registry.getString("EnoviaLoginSecurityContext.LABEL");
			}

			JButton openBtn = new JButton(text);
			openBtn.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent inEvent) {

					// The role dialog receives the trimmed current user name, the role text field
					// itself and the connector type, and runs only if its initOk check passes.
					RoleSelectDialog dialog = new RoleSelectDialog(userName.getText().trim(), userRole, connectorType);
					if (dialog.initOk()) {
						dialog.pack();
						dialog.run();
					}
				}
			});
			openBtn.setPreferredSize(labelDim);
			openBtn.setBackground(Color.white);
			openBtn.setEnabled(true);
			openBtn.setHorizontalAlignment(SwingConstants.RIGHT);

			rolePanel.add("left", openBtn);

			userRole = new JTextField();
			userRole.setPreferredSize(testfieldDim);
			userRole.setText(sUserRol);

			rolePanel.add("unbound", userRole);

			fieldPanel.add("unbound", rolePanel);
			// create user vault field:
			vaultPanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
			vaultPanel.setBackground(Color.white);

			text = registry.getString("EnoviaLoginVault.LABEL");
			fieldLabel = new JLabel(text);
			fieldLabel.setPreferredSize(labelDim);
			fieldLabel.setBackground(Color.white);
			fieldLabel.setEnabled(false);
			fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);

			vaultPanel.add("left", fieldLabel);

			userVault = new JTextField();
			userVault.setPreferredSize(testfieldDim);
			userVault.setText(sUserVau);

			vaultPanel.add("unbound", userVault);

			// The vault field is built for both connector types, but only ENOVIA_MQL adds it to
			// the form. For TDX_WS_REST its text, possibly a server default, is still read and
			// sent by the OK handler.
			if( connectorType.equals(CONN_TYPE.ENOVIA_MQL)) {
				fieldPanel.add("unbound", vaultPanel);
			}

			// Login and Cancel buttons:
			final JButton buttonOK = new JButton(registry.getString("ok"));
			buttonOK.setBackground(Color.white);
			buttonOK.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent inEvent) {

					String iResponse = null;
					final String xciUrl = Settings.getXciServerUrl().trim();
					String sUserNam = null;
					String sUserPwd = null;
					String sUserRol = null;
					String sUserVau = null;

					// Clearing the lists first stops messages from an earlier attempt or from the
					// constructor from showing again.
					errorMessages.clear();
					infoMessages.clear();
					try {
						setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

						// get username:
						sUserNam = userName.getText().trim();
						// All empty required fields are collected in one pass, so the user sees
						// every problem at once; the vault is never required.
						if (StringUtil.isNullOrEmpty(sUserNam)) {
							errorMessages.add(registry.getString("EnoviaLoginDialog.UserNameEmpty"));
						}

						// get password:
						sUserPwd = userPasswd.getText().trim();
						// The password is trimmed, so one made only of spaces counts as empty, and
						// a password with leading or trailing spaces is sent and stored without
						// them.
						if (StringUtil.isNullOrEmpty(sUserPwd)) {
							errorMessages.add(registry.getString("EnoviaLoginDialog.UserPasswordEmpty"));
						}

						// get role:
						sUserRol = userRole.getText().trim();
						// The empty-field message depends on the connector type, matching the
						// label shown on the role button.
						if (StringUtil.isNullOrEmpty(sUserRol)) {
							if( connectorType.equals(CONN_TYPE.ENOVIA_MQL)) {
								errorMessages.add(registry.getString("EnoviaLoginDialog.UserRoleEmpty"));
							} else {
								errorMessages.add(registry.getString("EnoviaLoginDialog.UserSecurityContextEmpty"));
							}
						}
						sUserVau = userVault.getText().trim();

						// The login request is sent only when all field checks passed.
						if (errorMessages.size() == 0) {

							// send request to XCIServer here:
							iResponse = SendXmlUtil.sendXmlRequestToXCI(xciUrl, SendXmlUtil.createRequestXML(REQUEST_NAME_ENOVIA_LOGIN, SendXmlUtil.getCredentialsMap(sUserNam, sUserPwd, sUserRol, sUserVau)));

							if (iResponse == null) {
								errorMessages.add(registry.getString("MSG_NoServerResponse"));
							} else {

								final StringReader strRead = new StringReader(iResponse);
								final XMLInputFactory factory = XMLInputFactory.newInstance();
								factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
								try {
									XMLStreamReader parser = factory.createXMLStreamReader(strRead);
									while (parser.hasNext()) {
										switch (parser.getEventType()) {
										case XMLStreamConstants.START_ELEMENT:
											if ("Error".equals(parser.getLocalName())) {
												errorMessages.add(registry.getString("EnoviaLoginDialog.ERROR_" + parser.getAttributeValue(0)));
											} else if ("Message".equals(parser.getLocalName())) {
												infoMessages.add(registry.getString("EnoviaLoginDialog.MSG_" + parser.getAttributeValue(0)));
											}
											break;
										case XMLStreamConstants.END_DOCUMENT:
											parser.close();
											break;
										}
										parser.next();
									}
								} catch (XMLStreamException ex) {
									ex.printStackTrace();
									errorMessages.add(registry.getString("MSG_ReadResponseFailed"));
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						errorMessages.add(MessageFormat.format(registry.getString("MSG_CommunicationFailed"), xciUrl));
					} finally {
						setCursor(Cursor.getDefaultCursor());
					}

					for (final String iMessage : infoMessages) {
						logger.info(iMessage);
					}
					// On errors the dialog stays open behind a MessageDialog, so the user can
					// correct the fields and press OK again.
					if (errorMessages.size() > 0) {
						for (final String iMessage : errorMessages) {
							logger.error(iMessage);
						}
						new MessageDialog(errorMessages, infoMessages);
					} else {
						EnoviaSession.setUserName(sUserNam);
						EnoviaSession.setUserPasswd(sUserPwd);
						EnoviaSession.setUserRole(sUserRol);
						EnoviaSession.setUserVault(sUserVau);
						// Stored as the enum constant name, which the constructor can turn back
						// into a CONN_TYPE with valueOf on the next opening.
						EnoviaSession.setConnectorType(connectorType.toString());

						disposeDialog();
					}
				}
			});

			// Cancel closes the dialog without touching EnoviaSession, so previously stored
			// credentials remain.
			final JButton buttonCancel = new JButton(registry.getString("cancel"));
			buttonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent inEvent) {
					setVisible(false);
					disposeDialog();
				}
			});

			JPanel oPanel = new JPanel(new ButtonLayout());
			oPanel.setBackground(Color.white);
			oPanel.add("unbound.nobind", buttonOK);
			oPanel.add("unbound.nobind", buttonCancel);

			contentPane.add("top", fieldPanel);
			contentPane.add("bottom", oPanel);
			contentPane.add("bottom.bind", new Separator());

			// Pressing Enter in any field triggers the OK handler.
			this.getRootPane().setDefaultButton(buttonOK);
			this.setContentPane(contentPane);
		}
		logger.debug("EnoviaLoginDialog END");
	}
}
