/*
 * Stand-in for the Teamcenter rich client's property, not the real one: one property value of a
 * component.
 */
package com.teamcenter.rac.kernel;

public class TCProperty
{
	private final String name;
	private final String value;

	TCProperty(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getPropertyName()
	{
		return name;
	}

	/** The value as the user interface shows it. */
	public String getUIFValue()
	{
		return value;
	}
}
