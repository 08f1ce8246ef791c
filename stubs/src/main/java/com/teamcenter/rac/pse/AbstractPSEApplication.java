/*
 * Stand-in for the Teamcenter rich client's Structure Manager application, not the real one.
 */
package com.teamcenter.rac.pse;

import com.teamcenter.rac.aif.AbstractAIFApplication;
import com.teamcenter.rac.aif.kernel.AbstractAIFSession;

public abstract class AbstractPSEApplication extends AbstractAIFApplication
{
	private final AbstractPSEApplicationPanel applicationPanel = new AbstractPSEApplicationPanel()
	{
	};

	protected AbstractPSEApplication(AbstractAIFSession session)
	{
		super(session);
	}

	public AbstractPSEApplicationPanel getApplicationPanel()
	{
		return applicationPanel;
	}
}
