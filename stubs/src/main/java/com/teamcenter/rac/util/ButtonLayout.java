/*
 * Stand-in for the Teamcenter rich client's button layout, not the real one: the buttons side by
 * side in the middle of the row (the constraint names are not needed for that).
 */
package com.teamcenter.rac.util;

import java.awt.FlowLayout;

public class ButtonLayout extends FlowLayout
{
	private static final long serialVersionUID = 1L;

	public ButtonLayout()
	{
		this(1, 3, 5);
	}

	/** @param rows unused here; hgap, vgap the gaps between and around the buttons */
	public ButtonLayout(int rows, int hgap, int vgap)
	{
		super(FlowLayout.CENTER, hgap, vgap);
	}
}
