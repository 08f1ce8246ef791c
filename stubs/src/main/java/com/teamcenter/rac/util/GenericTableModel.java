/*
 * Stand-in for the Teamcenter rich client's table model, not the real one: rows and column names
 * whose columns can be marked read-only.
 */
package com.teamcenter.rac.util;

import java.util.HashSet;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

public class GenericTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = 1L;

	private final Set<Integer> readOnlyColumns = new HashSet<>();

	public GenericTableModel(Object[][] data, Object[] columnNames)
	{
		super(data, columnNames);
	}

	public void markColumnEditable(int column, boolean editable)
	{
		if (editable)
			readOnlyColumns.remove(column);
		else
			readOnlyColumns.add(column);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return !readOnlyColumns.contains(column);
	}
}
