/*
 * Builds and shows a modal status dialog with a sortable, read-only table of the given rows, a
 * header label carrying the row count, and a footer holding a close button and a read-only text
 * field. Selecting a row looks up the message at the same model index in the message list and
 * shows it in the footer field, so that list must be indexed in parallel with rowData. All the
 * work happens in the constructor. Because the dialog is modal, the final setVisible(true) holds
 * the constructor until the dialog is closed.
 */
package com.caltelix.xci.ui.dialogs;

import com.teamcenter.rac.aif.AbstractAIFDialog;
import com.teamcenter.rac.util.Registry;
import com.teamcenter.rac.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class ProcessStatusDialog extends AbstractAIFDialog
{
	private static final long serialVersionUID = 615843002662628860L;
private final Logger logger = Logger.getLogger(ProcessStatusDialog.class);
  private final Registry registry = Registry.getRegistry(ProcessStatusDialog.class);

  public ProcessStatusDialog(String[] columnNames, String[][] rowData, Point location, final List<String> errorMsgArrayList)
  {
    super(Utilities.getCurrentFrame(), true);
    logger.debug("ProcessStatusDialog START");
    this.setBackground(Color.white);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    // Set the title for the dialog
    setTitle(registry.getString("ProcessStatusDialog.TITLE"));
      
    Container container = new Container();
    container.setLayout(new BorderLayout());
    container.setBackground(Color.white);
    
    // With null rowData nothing is built or shown, and the constructor only logs and returns.
    if(rowData != null)
    {
      final JTable table = new JTable(rowData, columnNames)
      {
		private static final long serialVersionUID = 5212862820952925429L;

		// Columns stretch to fill the viewport only while the table's preferred width is narrower
		// than it; wider tables keep their width so the horizontal scrollbar appears. An empty
		// table falls back to the default behaviour.
		@Override
        public boolean getScrollableTracksViewportWidth()
        {
          return( getRowCount() == 0 ? super.getScrollableTracksViewportWidth()
              : getPreferredSize().width < getParent().getWidth() );
        }
      };
      
      JScrollPane tableJScrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      
      JPanel tableJPanelInternal = new JPanel(new BorderLayout());

      tableJPanelInternal.add(table.getTableHeader(), BorderLayout.PAGE_START);
      tableJPanelInternal.add(tableJScrollPane, BorderLayout.CENTER);
      tableJPanelInternal.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5)); 
      
      table.setFillsViewportHeight(true);
      table.setAutoCreateColumnsFromModel(true);
      // The row sorter lets view order differ from model order, which is why the selection
      // listener converts the row index before reading the message list.
      table.setAutoCreateRowSorter(true);
      table.setRowSelectionAllowed(true);
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      
      for(int i = 0; i < table.getColumnCount(); i++)
      {
        // Dropping the default editor for each column's class stops cells from being edited; each
        // column is then widened to its widest rendered cell.
        table.setDefaultEditor(table.getColumnClass(i), null);
        fitToContentWidth(table, i);
      }
      
      // The count is concatenated to a String so MessageFormat inserts it as plain text: 1234 rows
      // give "1234", not a grouped "1,234".
      String headerText = MessageFormat.format(registry.getString("ProcessStatusDialog.HEADER"),table.getRowCount() + "");
      JLabel headerLabel = new JLabel(headerText);
      ImageIcon icon = registry.getImageIcon("ProcessStatusDialog.ICON");
      if(icon != null)
      {
        headerLabel.setIcon(icon);
      }
      headerLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 0)); 
      
      JButton closeButton = new JButton(registry.getString("ProcessStatusDialog.CLOSE"));
      closeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          setVisible(false);
          disposeDialog();
        }
      });
      
      JPanel footerJPanel= new JPanel(new BorderLayout());
      final JTextField errorMessageField = new JTextField();
      errorMessageField.setText("");
      
      errorMessageField.setEditable(false);
      errorMessageField.setBorder(BorderFactory.createEmptyBorder());
      // Matching the footer background makes the read-only field look like a label.
      errorMessageField.setBackground(footerJPanel.getBackground());

      table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        public void valueChanged(ListSelectionEvent e)
        {
          if(table.getSelectedRowCount() == 1)
          {
            int row = table.getSelectedRow();
            // After sorting, view row 0 may be model row 3, so the message is read from index 3 of
            // the list.
            String errorMsg = errorMsgArrayList.get(table.convertRowIndexToModel(row));
            errorMessageField.setText(errorMsg == null ? "" : errorMsg);
            // Moving the caret to 0 shows the start of a long message instead of its end.
            errorMessageField.setCaretPosition(0);
          }
          else
          {
            errorMessageField.setText("");
          }
        }
      });
      footerJPanel.add(errorMessageField, BorderLayout.CENTER);
      footerJPanel.add(closeButton, BorderLayout.EAST);
      footerJPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 10, 5)); 
      
      container.add(headerLabel, BorderLayout.NORTH);
      container.add(footerJPanel, BorderLayout.SOUTH);
      container.add(tableJPanelInternal, BorderLayout.CENTER);

      setContentPane(container);
      // The preferred size is set before pack() so that pack sizes the dialog to 800 by 350.
      setPreferredSize(new Dimension(800, 350));
      pack();
      setLocation(location);
      setVisible(true);
    }
    logger.debug("ProcessStatusDialog END");
  }

  /**
   * Sets a column's preferred width to the widest preferred width among its rendered cells, never
   * below 40, plus 7 pixels. For cells measuring 25, 90 and 60 the width becomes 97, and an empty
   * table gives 47. Header text is not measured.
   */
  private void fitToContentWidth(JTable table, int colIndex)
  {
    int maxWidth = 40;

    for(int row = 0; row < table.getRowCount(); row++)
    {
      // get the value for this cell
      Object val = table.getValueAt(row, colIndex);

      // get renderer and component based on this value
      TableCellRenderer rend = table.getCellRenderer(row, colIndex);
      Component comp = rend.getTableCellRendererComponent( table, val, false, false, row, colIndex);

      int cellWidth = comp.getPreferredSize().width;
      // update cell width if this one is bigger
      maxWidth = Math.max( maxWidth, cellWidth );
    }

    // set the width 
    table.getColumn( table.getColumnName(colIndex) ).setPreferredWidth( maxWidth + 7 );
  }

}
