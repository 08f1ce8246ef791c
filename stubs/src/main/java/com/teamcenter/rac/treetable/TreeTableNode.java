/*
 * Stand-in for the Teamcenter rich client's tree table node, not the real one: a tree node that
 * the user can expand and check.
 */
package com.teamcenter.rac.treetable;

import javax.swing.tree.DefaultMutableTreeNode;

public class TreeTableNode extends DefaultMutableTreeNode
{
	private static final long serialVersionUID = 1L;

	private boolean expanded;
	private boolean checked;

	public TreeTableNode(Object userObject)
	{
		super(userObject);
	}

	public boolean isNodeExpanded()
	{
		return expanded;
	}

	public void setNodeExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}

	public boolean getChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
