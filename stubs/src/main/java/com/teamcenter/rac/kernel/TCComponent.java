/*
 * Stand-in for the Teamcenter rich client's component, not the real one: an object of the
 * in-memory session with a type, a uid and named properties (text, or a reference to another
 * component). A property that was never set reads as empty text, as an empty property does.
 */
package com.teamcenter.rac.kernel;

import com.teamcenter.rac.aif.kernel.AIFComponentContext;
import com.teamcenter.rac.aif.kernel.InterfaceAIFComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCComponent implements InterfaceAIFComponent
{
	private final TCSession session;
	private final String type;
	private final String uid;
	private final Map<String, Object> properties = new HashMap<>();
	private final List<TCComponent> related = new ArrayList<>();

	public TCComponent(TCSession session, String type, String uid)
	{
		this.session = session;
		this.type = type;
		this.uid = uid;
		if (session != null)
			session.register(this);
	}

	public TCSession getSession()
	{
		return session;
	}

	@Override
	public String getType()
	{
		return type;
	}

	@Override
	public String getUid()
	{
		return uid;
	}

	/** Sets a text property or, with a component as value, a reference property. */
	public synchronized void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	/** True when the property was set. */
	public synchronized boolean hasProperty(String name)
	{
		return properties.containsKey(name);
	}

	@Override
	public synchronized String getProperty(String name) throws TCException
	{
		Object value = properties.get(name);
		if (value == null && "object_string".equals(name))
			return toDisplayString();
		if (value instanceof TCComponent)
			return ((TCComponent) value).toDisplayString();
		return value == null ? "" : value.toString();
	}

	public String getStringProperty(String name) throws TCException
	{
		return getProperty(name);
	}

	public String getPropertyDisplayableValue(String name) throws TCException
	{
		return getProperty(name);
	}

	public int getIntProperty(String name) throws TCException
	{
		String value = getProperty(name);
		try
		{
			return value.isEmpty() ? 0 : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			throw new TCException("Property " + name + " of " + uid + " is not a number: " + value);
		}
	}

	/** The referenced component, or null when the property references nothing. */
	public synchronized TCComponent getReferenceProperty(String name) throws TCException
	{
		Object value = properties.get(name);
		if (value == null || value instanceof TCComponent)
			return (TCComponent) value;
		throw new TCException("Property " + name + " of " + uid + " is not a reference");
	}

	public String[] getProperties(String[] names) throws TCException
	{
		String[] values = new String[names.length];
		for (int i = 0; i < names.length; i++)
			values[i] = getProperty(names[i]);
		return values;
	}

	/** Relates another component to this one (an attachment, a variant rule...). */
	public synchronized void addRelated(TCComponent component)
	{
		related.add(component);
	}

	public synchronized AIFComponentContext[] getRelated() throws TCException
	{
		AIFComponentContext[] contexts = new AIFComponentContext[related.size()];
		for (int i = 0; i < contexts.length; i++)
			contexts[i] = new AIFComponentContext(this, related.get(i));
		return contexts;
	}

	/** The object_string property when set, else the name, else the uid. */
	public synchronized String toDisplayString()
	{
		Object objectString = properties.get("object_string");
		if (objectString != null)
			return objectString.toString();
		Object name = properties.get("object_name");
		return name != null ? name.toString() : uid;
	}

	@Override
	public String toString()
	{
		return toDisplayString();
	}
}
