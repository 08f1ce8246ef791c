/*
 * Stand-in for the Teamcenter rich client's application base class, not the real one: an
 * application (My Teamcenter, Structure Manager...) open on the active desktop with its session.
 * runCommand does the host's part of a menu click: it finds the command's handler in the plug-ins'
 * plugin.xml, creates it with this application and executes it.
 */
package com.teamcenter.rac.aif;

import com.teamcenter.rac.aif.kernel.AbstractAIFSession;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AbstractAIFApplication
{
	private static final String HANDLERS_POINT = "org.eclipse.ui.handlers";

	private final AbstractAIFSession session;

	protected AbstractAIFApplication(AbstractAIFSession session)
	{
		this.session = session;
		AIFDesktop desktop = AIFDesktop.getActiveDesktop();
		if (desktop != null)
			desktop.addApplication(this);
	}

	public AbstractAIFSession getSession()
	{
		return session;
	}

	/**
	 * Runs the command registered for the command id, or for the last part of the id (such as
	 * "EnoviaLogin" for "com.caltelix.xci.ui.commands.EnoviaLogin").
	 *
	 * @throws IllegalArgumentException when no plugin.xml registers a handler for it
	 */
	public void runCommand(String commandId) throws Exception
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		String handlerClass = findHandlerClass(loader, commandId);
		if (handlerClass == null)
			throw new IllegalArgumentException("No handler registered for command " + commandId);
		AbstractAIFCommand command = (AbstractAIFCommand) Class.forName(handlerClass, true, loader)
				.getConstructor(AbstractAIFApplication.class).newInstance(this);
		command.executeCommand();
	}

	private static String findHandlerClass(ClassLoader loader, String commandId) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Enumeration<URL> pluginXmls = loader.getResources("plugin.xml");
		while (pluginXmls.hasMoreElements())
		{
			Document doc;
			try (InputStream in = pluginXmls.nextElement().openStream())
			{
				doc = factory.newDocumentBuilder().parse(in);
			}
			NodeList extensions = doc.getElementsByTagName("extension");
			for (int i = 0; i < extensions.getLength(); i++)
			{
				Element extension = (Element) extensions.item(i);
				if (!HANDLERS_POINT.equals(extension.getAttribute("point")))
					continue;
				NodeList handlers = extension.getElementsByTagName("handler");
				for (int j = 0; j < handlers.getLength(); j++)
				{
					Element handler = (Element) handlers.item(j);
					String id = handler.getAttribute("commandId");
					if (id.equals(commandId) || id.endsWith("." + commandId))
						return handler.getAttribute("class");
				}
			}
		}
		return null;
	}
}
