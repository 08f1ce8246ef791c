/*
 * Stand-in for the Teamcenter rich client's resource registry, not the real one. The registry of a
 * class is the properties file named after the last part of its package, in that package:
 * com.example.ui.dialogs.X reads com/example/ui/dialogs/dialogs.properties.
 */
package com.teamcenter.rac.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

public class Registry
{
	private static final Map<String, Registry> REGISTRIES = new ConcurrentHashMap<>();

	private final Class<?> owner;
	private final String folder;
	private final Properties properties = new Properties();

	private Registry(Class<?> owner)
	{
		this.owner = owner;
		String pkg = owner.getPackage() == null ? "" : owner.getPackage().getName();
		this.folder = pkg.replace('.', '/');
		String file = folder + "/" + pkg.substring(pkg.lastIndexOf('.') + 1) + ".properties";
		ClassLoader loader = owner.getClassLoader() != null ? owner.getClassLoader() : ClassLoader.getSystemClassLoader();
		try (InputStream in = loader.getResourceAsStream(file))
		{
			if (in != null)
				properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			System.err.println("Registry " + file + " could not be read: " + e);
		}
	}

	/** The registry of the given class, or of the given object's class. */
	public static Registry getRegistry(Object classOrObject)
	{
		Class<?> c = classOrObject instanceof Class ? (Class<?>) classOrObject : classOrObject.getClass();
		String pkg = c.getPackage() == null ? "" : c.getPackage().getName();
		return REGISTRIES.computeIfAbsent(pkg, k -> new Registry(c));
	}

	/** The text of the key, or null when the registry has none. */
	public String getString(String key)
	{
		return key == null ? null : properties.getProperty(key);
	}

	/** The image the key names (a path beside the registry file), or null when there is none. */
	public ImageIcon getImageIcon(String key)
	{
		String path = getString(key);
		if (path == null)
			return null;
		URL url = owner.getResource("/" + folder + "/" + path);
		return url == null ? null : new ImageIcon(url);
	}
}
