package com.caltelix.xci.customization;

import com.caltelix.xci.commons.ClassDiscoverer;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.settings.Settings;

import java.util.Properties;

import org.apache.commons.discovery.tools.DiscoverClass;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Find customization class at {@link ClassDiscoverer}.
 */
public class Customization extends ClassDiscoverer {
    private static final Logger LOG = LogManager.getLogger(Customization.class);
    private static Customization customizationInstance;

    private static final boolean CREATE_SINGLETON_AS_DEFAULT = false;

    /**
     * Constructor.
     *
     * @param classNames customization properties
     */
    public Customization(Properties classNames) {
        super(new DiscoverClass(), classNames);
    }

    /**
     * Constructor.
     *
     * @param dc         Discoverer class
     * @param classNames customization properties
     */
    public Customization(DiscoverClass dc, Properties classNames) {
        super(dc, classNames);
    }

    /**
     * Replaces the shared instance without synchronization. get() will return it from then on
     * instead of building one from settings.
     */
    public static void set(Customization instance) {
        customizationInstance = instance;
    }

    /**
     * Lazily builds the shared instance from the customization properties on first use.
     * Synchronized so concurrent first calls create only one.
     */
    public static synchronized Customization get() {
        if (customizationInstance == null) {
            Properties classNames = Settings.getSettings().getCustomizationProperties();
            customizationInstance = new Customization(classNames);
        }

        return customizationInstance;
    }

    public <T extends ICustomization> T getCustInstance(Class<T> interfaceType) {
        // The interface's canonical name serves as the implementation key here. The other
        // overloads always pass false for singleton.
        return getCustInstance(interfaceType, interfaceType.getCanonicalName(), CREATE_SINGLETON_AS_DEFAULT);
    }

    public <T extends ICustomization> T getCustInstance(Class<T> interfaceType, String implementationName) {
        return getCustInstance(interfaceType, implementationName, false);
    }

    public <T extends ICustomization, IT extends T> T getCustInstance(Class<T> interfaceType, Class<IT> implementationType) {
        return getCustInstance(interfaceType, implementationType.getCanonicalName(), false);
    }

    public <T extends ICustomization, IT extends T> T getCustInstance(Class<T> interfaceType, Class<IT> implementationType, boolean singleton) {
        return getCustInstance(interfaceType, implementationType.getCanonicalName(), singleton);
    }

    /**
     * @param className class name of a customization, e.g. a configured request handler
     * @return the class; a class that is no customization fails where it is used
     */
    @SuppressWarnings("unchecked")
    public Class<? extends ICustomization> getClassForName(String className) throws ClassNotFoundException {
        return (Class<? extends ICustomization>) Class.forName(className);
    }

    /**
     * Discover a specific (derived) class implementing the interface and return an instance of the class.
     *
     * @param cls   interface or (abstract) class
     * @param impl  used implementation
     * @param single create only one instance or several
     * @return instance of class implementing the interface
     */
    public <T extends ICustomization> T getCustInstance(Class<T> cls, String impl, boolean single) {
        // A null result is logged and returned as null. Callers must handle a missing
        // customization.
        ICustomization ret = (ICustomization) this.getInstance(cls, impl, single);
        if (ret == null) {
            LOG.debug("no instance created for '" + cls.getCanonicalName() + "'");
        } else if (LOG.isDebugEnabled()) {
            String implementation = ret.getDescriptor();
            String className = ret.getClass().getCanonicalName();
            String message = "instance of '" + implementation + "' (" + className + ") created for '" +
                    ret.getCustomizationType() + "' (" + cls.getCanonicalName() + ")";
            if (LOG.isTraceEnabled()) {
                String path = FileUtil.getCodePath(ret.getClass());
                message += " loaded from '" + path + "'";
            }
            // Default implementations are logged at trace level only when trace is on. Otherwise
            // the message goes to debug.
            if (implementation.startsWith(ICustomization.DEFAULT_PREFIX) && LOG.isTraceEnabled()) {
                LOG.trace(message);
            } else {
                LOG.debug(message);
            }
        }
        //noinspection unchecked
        return (T) ret;
    }
}
