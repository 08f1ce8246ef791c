/*
 * Stand-in for the Teamcenter rich client's component context, not the real one: a component as
 * seen from its parent (a selection, or a related object).
 */
package com.teamcenter.rac.aif.kernel;

public class AIFComponentContext
{
	private final InterfaceAIFComponent parent;
	private final InterfaceAIFComponent component;

	public AIFComponentContext(InterfaceAIFComponent parent, InterfaceAIFComponent component)
	{
		this.parent = parent;
		this.component = component;
	}

	public InterfaceAIFComponent getParentComponent()
	{
		return parent;
	}

	public InterfaceAIFComponent getComponent()
	{
		return component;
	}
}
