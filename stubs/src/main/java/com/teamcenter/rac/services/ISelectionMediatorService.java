/*
 * Stand-in for the Teamcenter rich client's selection service interface, not the real one.
 */
package com.teamcenter.rac.services;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;

public interface ISelectionMediatorService
{
	/** The components the user has selected, or an empty array. */
	AIFComponentContext[] getTargetContexts();
}
