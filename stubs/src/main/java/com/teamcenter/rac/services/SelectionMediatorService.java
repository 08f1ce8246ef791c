/*
 * Stand-in for the Teamcenter rich client's selection service, not the real one: it holds what the
 * user selected last (in My Teamcenter or in Structure Manager).
 */
package com.teamcenter.rac.services;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;

public class SelectionMediatorService implements ISelectionMediatorService
{
	private volatile AIFComponentContext[] selection = new AIFComponentContext[0];

	@Override
	public AIFComponentContext[] getTargetContexts()
	{
		return selection.clone();
	}

	/** The user selects these components (none clears the selection). */
	public void select(InterfaceAIFComponent... components)
	{
		AIFComponentContext[] contexts = new AIFComponentContext[components.length];
		for (int i = 0; i < components.length; i++)
			contexts[i] = new AIFComponentContext(null, components[i]);
		selection = contexts;
	}
}
