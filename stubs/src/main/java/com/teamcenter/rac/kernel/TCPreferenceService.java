/*
 * Stand-in for the Teamcenter rich client's preference service, not the real one: preferences
 * held in memory by scope and name.
 */
package com.teamcenter.rac.kernel;

import java.util.HashMap;
import java.util.Map;

public class TCPreferenceService
{
	private final Map<String, String> values = new HashMap<>();

	/** The preference's value in the scope, or null when it is not set. */
	public synchronized String getString(int scope, String name)
	{
		return values.get(scope + ":" + name);
	}

	public synchronized void setString(int scope, String name, String value)
	{
		values.put(scope + ":" + name, value);
	}
}
