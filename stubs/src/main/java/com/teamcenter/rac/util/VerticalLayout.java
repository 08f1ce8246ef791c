/*
 * Stand-in for the Teamcenter rich client's vertical layout, not the real one: see SideLayout.
 */
package com.teamcenter.rac.util;

public class VerticalLayout extends SideLayout
{
	/** gap between components, then the margins left, right, top, bottom. */
	public VerticalLayout(int gap, int left, int right, int top, int bottom)
	{
		super(true, gap, left, right, top, bottom);
	}
}
