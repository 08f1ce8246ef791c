/*
 * Stand-in for the Teamcenter rich client's Teamcenter session, not the real one: an in-memory
 * session that knows the components created in it, by type, and the user's preferences.
 */
package com.teamcenter.rac.kernel;

import com.teamcenter.rac.aif.kernel.AbstractAIFSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TCSession extends AbstractAIFSession
{
	private final Map<String, List<TCComponent>> componentsByType = new LinkedHashMap<>();
	private final TCPreferenceService preferenceService = new TCPreferenceService();

	public TCSession(String userName)
	{
		super(userName);
	}

	/** The type with the components of that type created in this session. */
	public TCComponentType getTypeComponent(String typeName)
	{
		return new TCComponentType(typeName, components(typeName));
	}

	public TCPreferenceService getPreferenceService()
	{
		return preferenceService;
	}

	synchronized void register(TCComponent component)
	{
		componentsByType.computeIfAbsent(component.getType(), k -> new ArrayList<>()).add(component);
	}

	private synchronized List<TCComponent> components(String typeName)
	{
		return new ArrayList<>(componentsByType.getOrDefault(typeName, new ArrayList<>()));
	}
}
