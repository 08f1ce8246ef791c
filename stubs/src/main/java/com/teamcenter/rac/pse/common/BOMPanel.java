/*
 * Stand-in for the Teamcenter rich client's structure panel, not the real one: a panel showing
 * one structure tree table.
 */
package com.teamcenter.rac.pse.common;

public class BOMPanel
{
	private final BOMTreeTable treeTable;

	public BOMPanel(BOMTreeTable treeTable)
	{
		this.treeTable = treeTable;
	}

	public BOMTreeTable getTreeTable()
	{
		return treeTable;
	}
}
