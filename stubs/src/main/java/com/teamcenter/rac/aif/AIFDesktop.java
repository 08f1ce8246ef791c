/*
 * Stand-in for the Teamcenter rich client's desktop, not the real one: it lists the applications
 * open in it. The last desktop created is the active one.
 */
package com.teamcenter.rac.aif;

import java.util.ArrayList;
import java.util.List;

public class AIFDesktop
{
	private static volatile AIFDesktop activeDesktop;

	private final List<AbstractAIFApplication> applications = new ArrayList<>();

	public AIFDesktop()
	{
		activeDesktop = this;
	}

	public static AIFDesktop getActiveDesktop()
	{
		return activeDesktop;
	}

	public List<AbstractAIFApplication> getApplications()
	{
		return applications;
	}

	void addApplication(AbstractAIFApplication application)
	{
		applications.add(application);
	}
}
