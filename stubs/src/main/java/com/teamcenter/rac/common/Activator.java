/*
 * Stand-in for the Teamcenter rich client's common plug-in activator, not the real one: it hands
 * out the client's selection service.
 */
package com.teamcenter.rac.common;

import com.teamcenter.rac.services.SelectionMediatorService;

public class Activator
{
	private static final Activator DEFAULT = new Activator();

	private final SelectionMediatorService selectionMediatorService = new SelectionMediatorService();

	public static Activator getDefault()
	{
		return DEFAULT;
	}

	public SelectionMediatorService getSelectionMediatorService()
	{
		return selectionMediatorService;
	}
}
