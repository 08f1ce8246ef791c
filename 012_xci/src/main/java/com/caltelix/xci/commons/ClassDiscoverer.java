package com.caltelix.xci.commons;

import java.util.Properties;

import org.apache.commons.discovery.tools.DiscoverClass;
import org.apache.commons.discovery.tools.DiscoverSingleton;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the class implementing an interface with commons-discovery: a system property named after
 * the interface, then the given properties, then META-INF/services, then the default class name.
 */
public class ClassDiscoverer {
	private static final Logger LOG = LogManager.getLogger(ClassDiscoverer.class);
	/**
	 * Created lazily by get(), which is synchronized so only one instance is ever made.
	 */
	private static ClassDiscoverer instance;

	private final DiscoverClass discoverClass;
	private final Properties classNames;

	public ClassDiscoverer(DiscoverClass dc, Properties classNames) {
		this.discoverClass = dc;
		// A null set of properties is replaced by an empty one.
		this.classNames = classNames == null ? new Properties() : classNames;
	}

	public static synchronized ClassDiscoverer get() {
		if (instance == null) {
			instance = new ClassDiscoverer(new DiscoverClass(), new Properties());
		}
		return instance;
	}

	/**
	 * @param cls       interface or class; a class is its own default implementation
	 * @param singleton one shared instance instead of a new one
	 * @return the instance, or null when none could be created
	 */
	public <T> T getInstance(Class<T> cls, boolean singleton) {
		// The class's own name is the default implementation, so a concrete class is used when
		// nothing else names one.
		return cls.cast(getInstance(cls, cls.getName(), singleton));
	}

	/**
	 * @param cls       interface or (abstract) class
	 * @param impl      class name used when nothing else names one
	 * @param singleton one shared instance instead of a new one
	 * @return the instance, or null when none could be created
	 */
	public Object getInstance(Class<?> cls, String impl, boolean singleton) {
		try {
			return singleton ? DiscoverSingleton.find(cls, classNames, impl)
					: discoverClass.newInstance(cls, classNames, impl);
		} catch (Exception | LinkageError e) {
			LOG.warn("no implementation of '" + cls.getCanonicalName() + "' found: " + e.getMessage());
			return null;
		}
	}
}
