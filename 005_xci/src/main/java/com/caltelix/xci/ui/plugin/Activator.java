/*
 * UI bundle activator: start stores this instance as the shared one returned by getDefault, then
 * logs the native library path and three environment values at debug level; stop clears that
 * reference before the superclass shuts down.
 */
package com.caltelix.xci.ui.plugin;

import org.apache.log4j.Logger;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * provides configuration infrastructure for the current plugin
 * 
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.caltelix.xci.ui";

	// The shared instance
	private static Activator plugin;
	private static Logger logger =Logger.getLogger(Activator.class);

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;

		String libPathProp = System.getProperty("java.library.path");
		String fmsHome = System.getenv().get("FMS_HOME");
		String path = System.getenv().get("PATH");
		// PATH and Path are fetched as separate keys; an unset one is null and appears as the text
		// null in the log line.
		String Path = System.getenv().get("Path");
	    String s = "java.library.path: " + libPathProp +
		"\n" +
		"FMS_HOME:          " + fmsHome +
		"\n" +
		"PATH:              " + path +
		"\n" +
		"Path:              " + Path;
	    
	    logger.debug(s);
	}

	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop so getDefault returns null while the bundle is stopping.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}




}
