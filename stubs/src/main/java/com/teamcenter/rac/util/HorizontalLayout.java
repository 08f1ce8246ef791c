/*
 * Stand-in for the Teamcenter rich client's horizontal layout, not the real one: see SideLayout.
 */
package com.teamcenter.rac.util;

public class HorizontalLayout extends SideLayout
{
	/** gap between components, then the margins left, right, top, bottom. */
	public HorizontalLayout(int gap, int left, int right, int top, int bottom)
	{
		super(false, gap, left, right, top, bottom);
	}
}
