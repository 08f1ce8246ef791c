/*
 * Stand-in for the Teamcenter rich client's structure tree node, not the real one: the tree node
 * showing one BOM line; its children are the lines below it.
 */
package com.teamcenter.rac.pse.common;

import com.teamcenter.rac.kernel.TCComponentBOMLine;
import com.teamcenter.rac.treetable.TreeTableNode;

public class BOMLineNode extends TreeTableNode
{
	private static final long serialVersionUID = 1L;

	public BOMLineNode(TCComponentBOMLine bomLine)
	{
		super(bomLine);
	}

	public TCComponentBOMLine getBOMLine()
	{
		return (TCComponentBOMLine) getUserObject();
	}

	@Override
	public String toString()
	{
		return getBOMLine() == null ? "" : getBOMLine().toString();
	}
}
