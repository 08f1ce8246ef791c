/*
 * Stand-in for the Teamcenter rich client's property layout, not the real one: a grid of rows and
 * columns. A constraint "row.column.halign.valign" (rows and columns from 1, halign left, right
 * or center, valign top, bottom or center) puts a component at its preferred size in its cell;
 * each column is as wide and each row as high as its largest component.
 */
package com.teamcenter.rac.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

public class PropertyLayout implements LayoutManager2
{
	private final int hgap;
	private final int vgap;
	private final int left;
	private final int top;
	private final int right;
	private final int bottom;
	private final Map<Component, String[]> cells = new HashMap<>();

	public PropertyLayout(int hgap, int vgap, int left, int top, int right, int bottom)
	{
		this.hgap = hgap;
		this.vgap = vgap;
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	@Override
	public void addLayoutComponent(String name, Component comp)
	{
		String[] words = (name == null ? "1.1" : name).toLowerCase().split("\\.");
		cells.put(comp, words);
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints)
	{
		addLayoutComponent(constraints == null ? null : constraints.toString(), comp);
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
		cells.remove(comp);
	}

	private static int index(String[] words, int i)
	{
		try
		{
			return Math.max(0, Integer.parseInt(words[i]) - 1);
		}
		catch (RuntimeException e)
		{
			return 0;
		}
	}

	private int[][] sizes(Container parent)
	{
		int rows = 0;
		int cols = 0;
		for (Component c : parent.getComponents())
		{
			String[] w = cells.getOrDefault(c, new String[] { "1", "1" });
			rows = Math.max(rows, index(w, 0) + 1);
			cols = Math.max(cols, index(w, 1) + 1);
		}
		int[] heights = new int[rows];
		int[] widths = new int[cols];
		for (Component c : parent.getComponents())
		{
			String[] w = cells.getOrDefault(c, new String[] { "1", "1" });
			Dimension d = c.getPreferredSize();
			heights[index(w, 0)] = Math.max(heights[index(w, 0)], d.height);
			widths[index(w, 1)] = Math.max(widths[index(w, 1)], d.width);
		}
		return new int[][] { heights, widths };
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		int[][] s = sizes(parent);
		int h = top + bottom + Math.max(0, s[0].length - 1) * vgap;
		for (int v : s[0])
			h += v;
		int w = left + right + Math.max(0, s[1].length - 1) * hgap;
		for (int v : s[1])
			w += v;
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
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
		int[][] s = sizes(parent);
		Insets in = parent.getInsets();
		int[] ys = new int[s[0].length];
		int[] xs = new int[s[1].length];
		int y = in.top + top;
		for (int i = 0; i < ys.length; i++)
		{
			ys[i] = y;
			y += s[0][i] + vgap;
		}
		int x = in.left + left;
		for (int i = 0; i < xs.length; i++)
		{
			xs[i] = x;
			x += s[1][i] + hgap;
		}
		for (Component c : parent.getComponents())
		{
			String[] w = cells.getOrDefault(c, new String[] { "1", "1" });
			int row = index(w, 0);
			int col = index(w, 1);
			Dimension d = c.getPreferredSize();
			int cx = xs[col];
			int cy = ys[row];
			String halign = w.length > 2 ? w[2] : "left";
			String valign = w.length > 3 ? w[3] : "center";
			if ("right".equals(halign))
				cx += s[1][col] - d.width;
			else if ("center".equals(halign))
				cx += (s[1][col] - d.width) / 2;
			if ("bottom".equals(valign))
				cy += s[0][row] - d.height;
			else if ("center".equals(valign))
				cy += (s[0][row] - d.height) / 2;
			c.setBounds(cx, cy, d.width, d.height);
		}
	}

	@Override
	public float getLayoutAlignmentX(Container target)
	{
		return 0f;
	}

	@Override
	public float getLayoutAlignmentY(Container target)
	{
		return 0f;
	}

	@Override
	public void invalidateLayout(Container target)
	{
	}
}
