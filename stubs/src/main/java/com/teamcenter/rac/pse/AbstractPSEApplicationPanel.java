/*
 * Stand-in for the Teamcenter rich client's Structure Manager panel, not the real one: it holds
 * the structure panels opened in the application.
 */
package com.teamcenter.rac.pse;

import com.teamcenter.rac.pse.common.BOMPanel;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPSEApplicationPanel
{
	private final List<BOMPanel> bomPanels = new ArrayList<>();

	public synchronized BOMPanel[] getAllBOMPanels()
	{
		return bomPanels.toArray(new BOMPanel[0]);
	}

	public synchronized void addBOMPanel(BOMPanel panel)
	{
		bomPanels.add(panel);
	}
}
