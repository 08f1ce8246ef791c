/*
 * Lets a user with an ENOVIA login query ENOVIA objects through the XCI server and hand one of
 * them to ExportEnoviaDialog. The constructor builds the dialog only when EnoviaSession reports an
 * active login, and it fills the query fields from the values EnoviaSession kept from the last
 * query. The query button, or Enter, calls query(), which stores the fields back into
 * EnoviaSession, sends the request with SendXmlUtil and turns the XML answer into a fresh
 * read-only table model. Selecting exactly one row enables the export button, whose handler
 * exportSelected() takes type, name and revision from the first three columns. Callers must call
 * run() after construction; it shows nothing when the build was skipped.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.kernel.TCSession;
import com.teamcenter.rac.util.ButtonLayout;
import com.teamcenter.rac.util.GenericTableModel;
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
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.log4j.Logger;

/**
 * Queries ENOVIA objects through the XCI server with the credentials of the ENOVIA login and
 * shows the objects found; the selected object can be sent to TC with the ExportEnoviaDialog.
 * The query fields are kept in the EnoviaSession for the next query.
 */
public class EnoviaQueryDialog extends AbstractAIFDialog {

	/**
	 * Request name passed to SendXmlUtil.createRequestXML on every query.
	 */
	private static final String REQUEST_NAME_ENOVIA_QUERY = "EnoviaQuery";

	/**
	 * Keys added to the credentials map; exportSelected reuses the first three for the object it
	 * hands on.
	 */
	private static final String QUERY_TYPE = "type";
	private static final String QUERY_NAME = "name";
	private static final String QUERY_REVISION = "revision";
	private static final String QUERY_TITLE = "title";

	private final Logger logger = Logger.getLogger(EnoviaQueryDialog.class);

	private final Registry registry = Registry.getRegistry(EnoviaQueryDialog.class);

	/**
	 * createRow gives these preferred sizes to every label and field, so the rows line up in a 140
	 * and a 320 pixel column.
	 */
	private final Dimension labelDim = new Dimension(140, 24);
	private final Dimension testfieldDim = new Dimension(320, 24);

	/**
	 * Shared by the constructor and query(); query() clears both before each request, so messages
	 * never carry over from an earlier query.
	 */
	private List<String> infoMessages = new ArrayList<String>();
	private List<String> errorMessages = new ArrayList<String>();
	/**
	 * Kept only to pass on to ExportEnoviaDialog.
	 */
	private TCSession session = null;

	private JComboBox<String> queryType = null;
	private JTextField queryName = null;
	private JTextField queryRevision = null;
	private JTextField queryTitle = null;
	private JTable resultTable = null;
	private JLabel statusLabel = null;
	private JButton buttonExport = null;

	/* false when the dialog could not be built (no ENOVIA login), run() then shows nothing */
	private boolean bInitOk = true;

	public EnoviaQueryDialog(final TCSession inSession) {
		super(Utilities.getCurrentFrame(), true);
		logger.debug("EnoviaQueryDialog START");
		session = inSession;

		errorMessages.clear();
		infoMessages.clear();

		// The query runs with the ENOVIA credentials, so it needs the login first.
		if (!EnoviaSession.isEnoviaSessionActive()) {
			errorMessages.add(registry.getString("EnoviaQueryDialog.NotLoggedIn"));
			// Without a login no widget is built and every field stays null, which is why run()
			// must not show the dialog.
			new MessageDialog(errorMessages, infoMessages);
			bInitOk = false;
		} else {
			this.setBackground(Color.white);
			this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			this.setTitle(registry.getString("EnoviaQueryDialog.TITLE"));

			final Container contentPane = new Container();
			contentPane.setLayout(new VerticalLayout(2, 4, 4, 5, 5));
			contentPane.setBackground(Color.white);

			JLabel headerLabel = new JLabel(registry.getString("EnoviaQueryDialog.HEADER"));
			headerLabel.setBackground(Color.white);
			ImageIcon headerIcon = registry.getImageIcon("EnoviaQueryDialog.ICON");
			if (headerIcon != null) {
				headerLabel.setIcon(headerIcon);
			}
			contentPane.add("top", headerLabel);
			contentPane.add("top.bind", new Separator());

			// panel holding all query rows:
			JPanel fieldPanel = new JPanel(new VerticalLayout(2, 0, 0, 0, 0));
			fieldPanel.setBackground(Color.white);

			// the type list comes from the settings read at login (display names)
			String[] typeDisplayList = EnoviaSession.getQueryDisplayList();
			// A null display list gives an empty combo box; getSelectedItem then answers null and
			// query() sends an empty type.
			queryType = (typeDisplayList != null) ? new JComboBox<String>(typeDisplayList) : new JComboBox<String>();
			// EnoviaSession stores the internal type name, so it is mapped back to its display
			// name before it is selected.
			if (typeDisplayList != null && EnoviaSession.getQueryTypeList() != null
					&& !StringUtil.isNullOrEmpty(EnoviaSession.getQueryType())) {
				queryType.setSelectedItem(EnoviaSession.getQueryTypeDisplayName(EnoviaSession.getQueryType()));
			}
			queryType.setBackground(Color.white);
			fieldPanel.add("unbound", createRow("EnoviaQueryType.LABEL", queryType));

			// With no earlier query, name and revision start as the wildcard "*" and the title
			// starts empty.
			queryName = new JTextField(StringUtil.isNullOrEmpty(EnoviaSession.getQueryName()) ? "*" : EnoviaSession.getQueryName());
			fieldPanel.add("unbound", createRow("EnoviaQueryName.LABEL", queryName));

			queryRevision = new JTextField(StringUtil.isNullOrEmpty(EnoviaSession.getQueryRevision()) ? "*" : EnoviaSession.getQueryRevision());
			fieldPanel.add("unbound", createRow("EnoviaQueryRevision.LABEL", queryRevision));

			queryTitle = new JTextField(StringUtil.isNullOrEmpty(EnoviaSession.getQueryTitle()) ? "" : EnoviaSession.getQueryTitle());
			fieldPanel.add("unbound", createRow("EnoviaQueryTitle.LABEL", queryTitle));

			final JButton buttonQuery = new JButton(registry.getString("EnoviaQueryDialog.QUERY"));
			buttonQuery.setBackground(Color.white);
			buttonQuery.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent inEvent) {
					query();
				}
			});
			JPanel queryPanel = new JPanel(new ButtonLayout());
			queryPanel.setBackground(Color.white);
			queryPanel.add("unbound.nobind", buttonQuery);
			fieldPanel.add("unbound", queryPanel);

			// result table, one column per attribute of the response
			resultTable = new JTable(new GenericTableModel(new Object[0][0], new Object[0]));
			resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			resultTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// buttonExport is assigned further down; selection events only come once a
					// query has filled the table, after construction.
					buttonExport.setEnabled(resultTable.getSelectedRowCount() == 1);
				}
			});
			JScrollPane resultScrollPane = new JScrollPane(resultTable);
			resultScrollPane.setPreferredSize(new Dimension(600, 200));

			statusLabel = new JLabel(" ");
			statusLabel.setBackground(Color.white);

			buttonExport = new JButton(registry.getString("EnoviaQueryDialog.EXPORT"));
			buttonExport.setBackground(Color.white);
			buttonExport.setEnabled(false);
			buttonExport.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent inEvent) {
					exportSelected();
				}
			});

			final JButton buttonClose = new JButton(registry.getString("close"));
			buttonClose.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent inEvent) {
					setVisible(false);
					disposeDialog();
				}
			});

			JPanel oPanel = new JPanel(new ButtonLayout());
			oPanel.setBackground(Color.white);
			oPanel.add("unbound.nobind", buttonExport);
			oPanel.add("unbound.nobind", buttonClose);

			contentPane.add("top", fieldPanel);
			contentPane.add("bottom", oPanel);
			contentPane.add("bottom.bind", new Separator());
			contentPane.add("bottom", statusLabel);
			contentPane.add("unbound.bind", resultScrollPane);

			// Enter in any field starts the query.
			this.getRootPane().setDefaultButton(buttonQuery);
			this.setContentPane(contentPane);
		}
		logger.debug("EnoviaQueryDialog END");
	}

	/**
	 * Shows the dialog only when it was built, so without an ENOVIA login only the message is
	 * shown.
	 */
	@Override
	public void run() {
		// bInitOk is false only when the constructor found no login.
		if (bInitOk) {
			super.run();
		}
	}

	/**
	 * Lays out one query row: a right-aligned label from the registry key, followed by the field.
	 */
	private JPanel createRow(final String labelKey, final java.awt.Component field) {
		JPanel rowPanel = new JPanel(new HorizontalLayout(2, 0, 0, 0, 0));
		rowPanel.setBackground(Color.white);
		JLabel fieldLabel = new JLabel(registry.getString(labelKey));
		fieldLabel.setPreferredSize(labelDim);
		fieldLabel.setBackground(Color.white);
		fieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		rowPanel.add("left", fieldLabel);
		field.setPreferredSize(testfieldDim);
		rowPanel.add("unbound", field);
		return rowPanel;
	}

	/**
	 * Sends the EnoviaQuery request with the login credentials and the query fields and shows the
	 * answer: each Attribute element is one column, its value the column's values joined by
	 * LIST_SEPARATOR.
	 */
	private void query() {
		final String xciUrl = Settings.getXciServerUrl().trim();
		errorMessages.clear();
		infoMessages.clear();

		String sType = "";
		// Maps the display name back to the internal type; with no selection or no type list, an
		// empty type is sent.
		String sDisplayType = (String) queryType.getSelectedItem();
		if (!StringUtil.isNullOrEmpty(sDisplayType) && EnoviaSession.getQueryTypeList() != null) {
			sType = EnoviaSession.getQueryTypeName(sDisplayType);
		}
		String sName = queryName.getText().trim();
		String sRevision = queryRevision.getText().trim();
		String sTitle = queryTitle.getText().trim();

		// keep the query for the next opening of the dialog
		EnoviaSession.setQueryType(sType);
		EnoviaSession.setQueryName(sName);
		EnoviaSession.setQueryRevision(sRevision);
		EnoviaSession.setQueryTitle(sTitle);

		List<String> columns = new ArrayList<String>();
		List<String[]> columnValues = new ArrayList<String[]>();
		try {
			// The finally block restores the default cursor even when sending throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			// The query keys come after the credentials, and the LinkedHashMap keeps that
			// insertion order.
			LinkedHashMap<String, String> attributes = SendXmlUtil.getCredentialsMap(EnoviaSession.getUserName(), EnoviaSession.getUserPasswd(), EnoviaSession.getUserRole(), EnoviaSession.getUserVault());
			attributes.put(QUERY_TYPE, sType);
			attributes.put(QUERY_NAME, sName);
			attributes.put(QUERY_REVISION, sRevision);
			attributes.put(QUERY_TITLE, sTitle);

			final String xmlResponse = SendXmlUtil.sendXmlRequestToXCI(xciUrl, SendXmlUtil.createRequestXML(REQUEST_NAME_ENOVIA_QUERY, attributes));

			// With no answer the table below is still rebuilt, empty.
			if (xmlResponse == null) {
				errorMessages.add(registry.getString("MSG_NoServerResponse"));
			} else {
				final StringReader strRead = new StringReader(xmlResponse);
				final XMLInputFactory factory = XMLInputFactory.newInstance();
				// Stops the answer from pulling in external entities while it is parsed.
				factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
				try {
					XMLStreamReader parser = factory.createXMLStreamReader(strRead);
					while (parser.hasNext()) {
						// Each pass handles the current event and then moves on with next(); the
						// first event, START_DOCUMENT, matches no case.
						switch (parser.getEventType()) {
						case XMLStreamConstants.START_ELEMENT:
							if ("Error".equals(parser.getLocalName())) {
								// The first attribute of the element completes the registry key,
								// so the code sent by the server picks the localized text.
								errorMessages.add(registry.getString("EnoviaQueryDialog.ERROR_" + parser.getAttributeValue(0)));
							} else if ("Message".equals(parser.getLocalName())) {
								infoMessages.add(registry.getString("EnoviaQueryDialog.MSG_" + parser.getAttributeValue(0)));
							} else if ("Attribute".equals(parser.getLocalName())) {
								// An Attribute element missing either its name or its value adds
								// no column.
								String column = parser.getAttributeValue(null, "name");
								String values = parser.getAttributeValue(null, "value");
								if (column != null && values != null) {
									columns.add(column);
									// With limit -1, trailing empty values are kept, so a column
									// keeps one entry per row even when its last entries are
									// empty; the separator is read as a regular expression.
									columnValues.add(values.split(EnoviaLoginDialog.LIST_SEPARATOR, -1));
								}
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
			ex.printStackTrace();
			errorMessages.add(MessageFormat.format(registry.getString("MSG_CommunicationFailed"), xciUrl));
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}

		// rows: the n-th value of every column
		int rowCount = 0;
		for (String[] values : columnValues) {
			rowCount = Math.max(rowCount, values.length);
		}
		// With no columns this is an empty 0 x 0 table.
		String[][] data = new String[rowCount][columns.size()];
		for (int col = 0; col < columns.size(); col++) {
			String[] values = columnValues.get(col);
			for (int row = 0; row < rowCount; row++) {
				data[row][col] = (row < values.length) ? values[row] : "";
			}
		}
		GenericTableModel tableModel = new GenericTableModel(data, columns.toArray(new String[columns.size()]));
		for (int col = 0; col < columns.size(); col++) {
			// Makes every cell read-only, so the values passed on to the export stay as the server
			// sent them.
			tableModel.markColumnEditable(col, false);
		}
		resultTable.setModel(tableModel);
		// The new model has no selection, so export is disabled until a row is picked again.
		buttonExport.setEnabled(false);

		// Info messages are joined with single spaces into the status line; with none, the label
		// gets " " as when the dialog was built.
		String status = "";
		for (final String iMessage : infoMessages) {
			logger.info(iMessage);
			if (iMessage != null) {
				status += (status.length() > 0 ? " " : "") + iMessage;
			}
		}
		statusLabel.setText(status.length() > 0 ? status : " ");

		// The message dialog opens only when there are errors; info messages alone appear only in
		// the status line.
		if (errorMessages.size() > 0) {
			for (final String iMessage : errorMessages) {
				logger.error(iMessage);
			}
			new MessageDialog(errorMessages, infoMessages);
		}
	}

	/**
	 * Opens the ExportEnoviaDialog for the selected object; the first three columns of the answer
	 * are its type, name and revision.
	 */
	private void exportSelected() {
		int row = resultTable.getSelectedRow();
		// Without a selection, or with fewer than three columns, there is nothing to export.
		if (row < 0 || resultTable.getColumnCount() < 3) {
			return;
		}
		// The values are taken by position, whatever the server named these columns.
		String sType = (String) resultTable.getValueAt(row, 0);
		String sName = (String) resultTable.getValueAt(row, 1);
		String sRevision = (String) resultTable.getValueAt(row, 2);

		// A fresh credentials map with the same keys as a query, but without the title.
		LinkedHashMap<String, String> attMap = SendXmlUtil.getCredentialsMap(EnoviaSession.getUserName(), EnoviaSession.getUserPasswd(), EnoviaSession.getUserRole(), EnoviaSession.getUserVault());
		attMap.put(QUERY_TYPE, sType);
		attMap.put(QUERY_NAME, sName);
		attMap.put(QUERY_REVISION, sRevision);

		// The registry pattern receives type, name and revision as {0}, {1} and {2}.
		String title = MessageFormat.format(registry.getString("EnoviaQueryDialog.EXPORT_TITLE"), sType, sName, sRevision);
		ExportEnoviaDialog dialog = new ExportEnoviaDialog(title, session, attMap);
		dialog.run();
	}
}
