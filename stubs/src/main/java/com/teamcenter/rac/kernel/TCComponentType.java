/*
 * Stand-in for the Teamcenter rich client's component type, not the real one: a type of the
 * in-memory session with the components created of it.
 */
package com.teamcenter.rac.kernel;

import java.util.List;

public class TCComponentType
{
	private final String name;
	private final List<TCComponent> instances;

	TCComponentType(String name, List<TCComponent> instances)
	{
		this.name = name;
		this.instances = instances;
	}

	public String getTypeName()
	{
		return name;
	}

	/** All components of this type in the session. */
	public TCComponent[] extent(boolean all) throws TCException
	{
		return instances.toArray(new TCComponent[0]);
	}

	/**
	 * The named properties of each component, one row per component; a property the component
	 * does not have is null.
	 */
	public static TCProperty[][] getTCPropertiesSet(List<TCComponent> components, String[] propertyNames) throws TCException
	{
		TCProperty[][] result = new TCProperty[components.size()][propertyNames.length];
		for (int i = 0; i < components.size(); i++)
		{
			for (int j = 0; j < propertyNames.length; j++)
			{
				TCComponent component = components.get(i);
				if (component.hasProperty(propertyNames[j]))
					result[i][j] = new TCProperty(propertyNames[j], component.getProperty(propertyNames[j]));
			}
		}
		return result;
	}
}
