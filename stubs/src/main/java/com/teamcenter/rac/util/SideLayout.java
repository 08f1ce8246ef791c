/*
 * Part of the stand-in for the Teamcenter rich client's layouts, not the real one: lays components
 * out along one axis. Constraints are dot-separated words: "top"/"left" place a component at the
 * start, "bottom"/"right" at the end (the first one added nearest the edge), "unbound" shares the
 * space left in the middle; across the axis a component fills the space unless "nobind" is given,
 * then it keeps its preferred size, aligned by "left"/"right"/"top"/"bottom" (else centred).
 */
package com.teamcenter.rac.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class SideLayout implements LayoutManager2
{
	private final boolean vertical;
	private final int gap;
	private final int marginA;
	private final int marginB;
	private final int marginC;
	private final int marginD;
	private final Map<Component, List<String>> constraints = new HashMap<>();

	/** gap between components, then the margins left, right, top, bottom. */
	SideLayout(boolean vertical, int gap, int left, int right, int top, int bottom)
	{
		this.vertical = vertical;
		this.gap = gap;
		this.marginA = left;
		this.marginB = right;
		this.marginC = top;
		this.marginD = bottom;
	}

	@Override
	public void addLayoutComponent(String name, Component comp)
	{
		constraints.put(comp, name == null ? new ArrayList<>() : Arrays.asList(name.toLowerCase().split("\\.")));
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraint)
	{
		addLayoutComponent(constraint == null ? null : constraint.toString(), comp);
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
		constraints.remove(comp);
	}

	private List<String> words(Component c)
	{
		return constraints.getOrDefault(c, new ArrayList<>());
	}

	private boolean atStart(Component c)
	{
		List<String> w = words(c);
		return !w.isEmpty() && (vertical ? "top" : "left").equals(w.get(0));
	}

	private boolean atEnd(Component c)
	{
		List<String> w = words(c);
		return !w.isEmpty() && (vertical ? "bottom" : "right").equals(w.get(0));
	}

	private int along(Dimension d)
	{
		return vertical ? d.height : d.width;
	}

	private int across(Dimension d)
	{
		return vertical ? d.width : d.height;
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		int sumAlong = 0;
		int maxAcross = 0;
		int count = 0;
		for (Component c : parent.getComponents())
		{
			if (!c.isVisible())
				continue;
			Dimension d = c.getPreferredSize();
			sumAlong += along(d);
			maxAcross = Math.max(maxAcross, across(d));
			count++;
		}
		sumAlong += Math.max(0, count - 1) * gap;
		Insets in = parent.getInsets();
		int w = (vertical ? maxAcross : sumAlong) + marginA + marginB + in.left + in.right;
		int h = (vertical ? sumAlong : maxAcross) + marginC + marginD + in.top + in.bottom;
		return new Dimension(w, h);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return preferredLayoutSize(parent);
	}

	@Override
	public Dimension maximumLayoutSize(Container target)
	{
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent)
	{
		Insets in = parent.getInsets();
		int x0 = in.left + marginA;
		int y0 = in.top + marginC;
		int width = parent.getWidth() - x0 - in.right - marginB;
		int height = parent.getHeight() - y0 - in.bottom - marginD;
		int start = vertical ? y0 : x0;
		int end = start + (vertical ? height : width);
		int crossStart = vertical ? x0 : y0;
		int crossSize = vertical ? width : height;

		List<Component> middle = new ArrayList<>();
		for (Component c : parent.getComponents())
		{
			if (!c.isVisible())
				continue;
			int size = along(c.getPreferredSize());
			if (atStart(c))
			{
				place(c, start, size, crossStart, crossSize);
				start += size + gap;
			}
			else if (atEnd(c))
			{
				end -= size;
				place(c, end, size, crossStart, crossSize);
				end -= gap;
			}
			else
				middle.add(c);
		}
		if (!middle.isEmpty())
		{
			int share = Math.max(0, (end - start - (middle.size() - 1) * gap) / middle.size());
			for (Component c : middle)
			{
				place(c, start, share, crossStart, crossSize);
				start += share + gap;
			}
		}
	}

	private void place(Component c, int pos, int size, int crossStart, int crossSize)
	{
		List<String> w = words(c);
		int cross = crossSize;
		int crossPos = crossStart;
		if (w.contains("nobind"))
		{
			cross = Math.min(crossSize, across(c.getPreferredSize()));
			if (w.contains(vertical ? "right" : "bottom"))
				crossPos = crossStart + crossSize - cross;
			else if (!w.contains(vertical ? "left" : "top"))
				crossPos = crossStart + (crossSize - cross) / 2;
		}
		if (vertical)
			c.setBounds(crossPos, pos, cross, size);
		else
			c.setBounds(pos, crossPos, size, cross);
	}

	@Override
	public float getLayoutAlignmentX(Container target)
	{
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target)
	{
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target)
	{
	}
}
