/*
 * Stand-in for the Teamcenter rich client's structure tree table, not the real one: the tree of
 * an open BOM window.
 */
package com.teamcenter.rac.pse.common;

import com.teamcenter.rac.kernel.TCComponentBOMWindow;

public class BOMTreeTable
{
	private final TCComponentBOMWindow bomWindow;
	private final BOMLineNode root;

	public BOMTreeTable(TCComponentBOMWindow bomWindow, BOMLineNode root)
	{
		this.bomWindow = bomWindow;
		this.root = root;
	}

	public BOMLineNode getRootBOMLineNode()
	{
		return root;
	}

	public TCComponentBOMWindow getBOMWindow()
	{
		return bomWindow;
	}
}
