/*
 * Loads the general and admin XML configuration files from the directory named by the XCI_HOME
 * environment variable and holds the parsed objects as one shared instance. readSettingsFromFiles
 * finds each file with getSettingsFile and parses it with getSettingsUnmarshal, checking it
 * against a bundled XSD when that schema is on the classpath. It records per-type load errors,
 * fills in missing temp and persistent directories, then runs isSettingsValid, which applies a
 * fixed chain of validators. If validation fails it throws XciConfigException with an
 * HTML-formatted message. getSettings reads the files on first use and caches the result in a
 * static field; setSettings replaces that field directly.
 */
package com.caltelix.xci.settings;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciConfigException;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.settings.validators.BatchInstallationValidator;
import com.caltelix.xci.settings.validators.DefaultSettingsValidator;
import com.caltelix.xci.settings.validators.EnoviaServerValidator;
import com.caltelix.xci.settings.validators.FileExportBatchParameterValidator;
import com.caltelix.xci.settings.validators.TcICCompatibilityValidator;
import com.caltelix.xci.settings.validators.UnitConversionValidator;
import com.caltelix.xci.settings.validators.UnknownDocumentTypeStrategyValidator;

import jakarta.xml.bind.DataBindingException;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.UnmarshalException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 settings
 */
public class Settings {

public static final String XCI_ENCRYPTION_ALGO = "DESede";
public static final String XCI_ENCRYPTION_KEY_FILE = "passwordKey";
/**
 * Name of the environment variable that getHomeDirectory reads; every settings file path is
 * resolved relative to its value.
 */
public static final String XCI_HOME = "XCI_HOME";

public static final String XCI_SETTINGS_XML = "XCISettings.xml";
private static final String XCI_SETTINGS_XSD = "XCISettings.xsd";
public static final String ADMIN_SETTINGS_XML = "XCIAdminSettings.xml";
private static final String ADMIN_SETTINGS_XSD = "XCIAdminSettings.xsd";
private static final Logger LOG = LogManager.getLogger(Settings.class);
/**
 * Holds the class-load time until getSettings first loads settings successfully, then holds that
 * instance's load time.
 */
private static Calendar initialCreationTime = Calendar.getInstance();
/**
 * Cached instance returned by getSettings, general and admin; it stays null until a load succeeds
 * or setSettings is called.
 */
private static Settings settings;
/**
 * Cached once XCI_HOME is found non-empty, so later changes to the environment variable are not
 * seen.
 */
private static String homeDirectory;
private static String schemaFolderPath;
/**
 * Set only when the matching file unmarshals without error; a failed read leaves the previous path
 * in place.
 */
private static String generalConfigurationPath;
private static String adminConfigurationPath;
/**
 * Construction time of this instance, copied into initialCreationTime by getSettings.
 */
private final Calendar creationTime = Calendar.getInstance();
private final XCISettings xciSettings;
private final XCIAdminSettings adminSettings;
/**
 * Load and validation errors keyed by settings type; a second error under the same key replaces
 * the first.
 */
private Map<String, Exception> loadExceptions;
/**
 * Built lazily by getCustomizationProperties and reused afterwards.
 */
private Properties customizationProperties;

/**
 * Accepts nulls: readSettingsFromFiles passes null for both when either file fails to parse, which
 * makes isSettingsValid return false.
 */
public Settings(XCISettings generalSettingsObj, XCIAdminSettings adminSettingsObj) {
    this.xciSettings = generalSettingsObj;
    this.adminSettings = adminSettingsObj;
    this.loadExceptions = new HashMap<>();
}

public static String getGeneralConfigurationPath() {
    return generalConfigurationPath;
}

public static String getAdminConfigurationPath() {
    return adminConfigurationPath;
}

/**
 @return initial load time
 */
public static Calendar getInitialLoadTime() {
    return initialCreationTime;
}

public XCISettings getGeneralSettings() {
    return xciSettings;
}

public XCIAdminSettings getAdminSettings() {
    return adminSettings;
}

public Calendar getLoadTime() {
    return creationTime;
}

/**
 validation of settings
 */
public boolean isSettingsValid() {
    boolean valid =
            (loadExceptions == null || loadExceptions.isEmpty()) && xciSettings != null
                    && adminSettings != null;
    if (!valid && LOG.isDebugEnabled()) {
        for (String type : loadExceptions.keySet()) {
            Exception exception = loadExceptions.get(type);
            LOG.debug("settings load exception for " + type, exception);
        }
    }

    //extended settings validation
    List<SettingsValidator.SettingsValidationErrorMessage> messages = new ArrayList<>();
    // Validators run only when both objects loaded without errors, and `valid &=` lets every
    // validator run even after one fails. For example, if the second and fifth fail, both sets of
    // messages are collected and the result is false.
    if (valid) {
        for (
                SettingsValidator validator : new SettingsValidator[]{
                new DefaultSettingsValidator(),
                new EnoviaServerValidator(),
                new TcICCompatibilityValidator(),
                new UnknownDocumentTypeStrategyValidator(),
                new UnitConversionValidator(),
                new FileExportBatchParameterValidator(),
                new BatchInstallationValidator()}) {
            LOG.debug("running settings validator: {}", validator.getClass().getSimpleName());
            SettingsValidator.SettingsValidationResult result = validator.isValid(this);
            messages.addAll(result.errorMessages);
            valid &= result.isValid();
        }
        if (!messages.isEmpty()) {
            for (SettingsValidator.SettingsValidationErrorMessage message : messages) {
                // Messages are stored as load exceptions, with each type's texts joined by ", ".
                // Later calls therefore find a non-empty map and return false without running the
                // validators again.
                loadExceptions.put(message.typeString(),
                        new XciConfigException(String.join(", ", message.errorMessages())));
            }
        }
    }
    return valid;
}

public static Settings readSettingsFromFiles() {
    // Environment variables XCI_SETTINGS_XML and XCI_ADMIN_SETTINGS_XML may replace the default
    // file names; getSettingsFile throws if a file is missing, so nothing is parsed in that case.
    File settingsFile = getSettingsFile(XCI_SETTINGS_XML, "XCI_SETTINGS_XML");
    File adminSettingsFile = getSettingsFile(ADMIN_SETTINGS_XML, "XCI_ADMIN_SETTINGS_XML");

    SettingsUnmarshal settingsUnmarshal =
            getSettingsUnmarshal(settingsFile, XCISettings.class, XCI_SETTINGS_XSD);
    SettingsUnmarshal adminSettingsUnmarshal =
            getSettingsUnmarshal(adminSettingsFile, XCIAdminSettings.class,
                    ADMIN_SETTINGS_XSD);

    Settings settings;
    // Both files must parse into their expected types; if only one does, neither object is kept.
    if ((settingsUnmarshal.obj() != null)
            && (settingsUnmarshal.obj() instanceof XCISettings)
            && (adminSettingsUnmarshal.obj() != null)
            && (adminSettingsUnmarshal.obj instanceof XCIAdminSettings)) {
        settings = new Settings((XCISettings) settingsUnmarshal.obj(),
                (XCIAdminSettings) adminSettingsUnmarshal.obj());
    } else {
        settings = new Settings(null, null);
    }

    if (settingsUnmarshal.currentLoadException() != null) {
        settings.loadExceptions.put(SettingsValidator.SettingsTypes.GENERAL.toString(),
                settingsUnmarshal.currentLoadException());
    }

    if (adminSettingsUnmarshal.currentLoadException() != null) {
        settings.loadExceptions.put(SettingsValidator.SettingsTypes.ADMIN.toString(),
                adminSettingsUnmarshal.currentLoadException());
    }

    // every settings file could be read - check for temp and persistent settings
    if (settings.xciSettings != null
            && settings.adminSettings != null
            && (settings.loadExceptions == null || settings.loadExceptions.isEmpty())) {
        try {
            //the parsing succeeded
            //make sure that the temp dir folder exists
            String tempDirVal = settings.adminSettings.getAdministration().getTempDir();

            // An empty or non-existent temp dir is replaced by a "temp" folder under XCI_HOME,
            // created through FileUtil.createDirectory. Only the in-memory admin settings are
            // changed here.
            if (StringUtil.isNullOrEmpty(tempDirVal) || !new File(tempDirVal).exists()) {
                String tempDir = getHomeDirectory();
                String adjustedPath = FileUtil.createDirectory(tempDir, "temp");
                LOG.info("set /XCIAdminSettings/Administration/TempDir to '{}'", adjustedPath);
                settings.adminSettings.getAdministration().setTempDir(adjustedPath);
            }

            //make sure that the persistent dir exists
            String persistentDirVal = settings.adminSettings.getAdministration().getPersistentDir();

            if (StringUtil.isNullOrEmpty(persistentDirVal) || !new File(
                    persistentDirVal).exists()) {
                String persistentDir = getHomeDirectory();
                String persistentDirPath =
                        FileUtil.createDirectory(persistentDir, "persistent");
                LOG.info("set /XCIAdminSettings/Administration/PersistentDir to '{}'",
                        persistentDirPath);
                settings.adminSettings.getAdministration().setPersistentDir(persistentDirPath);
            }
        } catch (IOException | NullPointerException exception) {
            settings.loadExceptions.put(SettingsValidator.SettingsTypes.ADMIN.toString(),
                    exception);
        }
    }

    // Builds one HTML fragment over all recorded errors. For an UnmarshalException the linked
    // exception's message is used, and the entry is left out if that message is null. Other errors
    // add " <b>type</b>: message<br/>".
    if (!settings.isSettingsValid()) {
        String exceptionMsg = "settings invalid in file(s): <br/>";
        for (String type : settings.loadExceptions.keySet()) {
            Exception exception = settings.loadExceptions.get(type);
            LOG.error("Error in Settings File: {}", type, exception);
            if (exception instanceof UnmarshalException) {
                Throwable cause = ((UnmarshalException) exception).getLinkedException();
                if (cause != null && cause.getMessage() != null) {
                    exceptionMsg +=
                            " <b>" + type + "</b>: " + cause.getMessage() + "<br/>";
                }
            } else {
                exceptionMsg += " <b>" + type + "</b>: " + exception.getMessage() + "<br/>";
            }
        }
        throw new XciConfigException(exceptionMsg);
    }
    return settings;
}

/**
 * Reports problems through the returned record rather than throwing for JAXB, SAX or runtime
 * errors. A null file gives a record with both parts null.
 */
private static SettingsUnmarshal getSettingsUnmarshal(File file, Class settingsClass,
        String schemaName) {
    Object settingsObj = null;
    Exception exception = null;
    if (file == null) {
        LOG.warn("configuration file is 'null' - no settings read");
    } else {
        try {
            JAXBContext context =
                    JAXBContext.newInstance(settingsClass);
            Unmarshaller unmarshaller = context.createUnmarshaller();

            String filePath = file.getAbsolutePath();

            // The schema is looked up on the classpath under a fixed package folder; without it,
            // unmarshalling runs with no validation.
            InputStream inputStream = (Settings.class.getClassLoader()
                    .getResourceAsStream("com/caltelix/xci/settings/schema/" + schemaName));
            if (null == inputStream) {
                LOG.warn("Configuration schema '{}' not found - running without schema. Please check if the corresponding XSD-File '{}' is available.", settingsClass.getCanonicalName(), schemaName);
            } else {
                LOG.debug("Configuration schema '" + schemaName + "' found");
                SchemaFactory schemaFactory =
                        SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
                unmarshaller.setSchema(
                        schemaFactory.newSchema(new StreamSource(inputStream)));
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("reading configuration file '%s'", filePath));
            }

            // try-with-resources closes the file stream; a configuration path is recorded only
            // after a successful unmarshal.
            try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                settingsObj = unmarshaller.unmarshal(fileInputStream);
                if (settingsClass == XCIAdminSettings.class) {
                    LOG.info("Administration configuration file '" + filePath + "' read");
                    adminConfigurationPath = filePath;
                } else if (settingsClass == XCISettings.class) {
                    LOG.info("Settings configuration file '" + filePath + "' read");
                    generalConfigurationPath = filePath;
                }
            } catch (JAXBException | DataBindingException | IOException e) {
                LOG.error("configuration file read error '" + filePath + "'", e);
                exception = e;
            }
        } catch (JAXBException | SAXException e) {
            LOG.error("XML configuration read error", e);
            exception = e;
        } catch (RuntimeException e) {
            LOG.error("configuration read error", e);
            exception = e;
        }
    }
    return new SettingsUnmarshal(settingsObj, exception);
}

/**
 * Pairs the parsed object with the error that stopped parsing; in practice at most one of the two
 * is set.
 */
private record SettingsUnmarshal(Object obj, Exception currentLoadException) {
}

/**
 * Replaces the cached instance without reading files and without changing initialCreationTime.
 */
public static void setSettings(Settings settings) {
    Settings.settings = settings;
}

/**
 reads settings from the configuration XML files - if not set
 */
public static Settings getSettings() throws XciConfigException {
    // The second null check under the class lock makes concurrent first callers read the files
    // only once. If readAdapterSettings throws, the field stays null and the next call tries
    // again.
    if (settings == null) {
        synchronized (Settings.class) {
            if (settings == null) {
                Settings newSettings = settings = readAdapterSettings();
                initialCreationTime = newSettings.getLoadTime();
            }
        }
    }
    return settings;
}

/**
 * Triggers the file load on first use, so it can throw XciConfigException.
 */
public static XCISettings general() {
    return getSettings().getGeneralSettings();
}

public static XCIAdminSettings admin() {
    return getSettings().getAdminSettings();
}

/**
 enabled customization points, key == custpoint name and value = entry point name
 */
public Properties getCustomizationProperties() {
    // Built once from the enabled customization points only; with duplicate custpoint names the
    // later entry wins. Properties.put throws on a null key or value.
    if (customizationProperties == null) {
        Properties properties = new Properties();
        Administration.Customizations customizations =
                adminSettings.getAdministration().getCustomizations();
        if (customizations != null) {
            List<Administration.Customizations.CustomizationPoint> customizationPointList =
                    customizations.getCustomizationPoint();
            if (customizationPointList != null) {
                for (Administration.Customizations.CustomizationPoint customizationPoint : customizationPointList) {
                    if (customizationPoint.isEnabled()) {
                        properties.put(customizationPoint.getCustpoint(),
                                customizationPoint.getEntrypoint());
                    }
                }
            }
        }
        customizationProperties = properties;
    }
    return customizationProperties;
}

/**
 get the configuration home directory

 @return directory or throws exception
 */
public static String getHomeDirectory() throws XciConfigException {
    return getHomeDirectory(null);
}

/**
 * When errorMessage is non-null, the failure text is added to it before the exception is thrown.
 */
public static String getHomeDirectory(List<String> errorMessage) throws XciConfigException {
    if (homeDirectory == null) {
        homeDirectory = System.getenv(XCI_HOME);
        //make sure that the home variable is set
        if (StringUtil.isNullOrEmpty(homeDirectory)) {
            String errorMsg = "XCI_HOME not set!";
            if (errorMessage != null) {
                errorMessage.add(errorMsg);
            }
            throw new XciConfigException(errorMsg);
        }
    }
    return homeDirectory;
}

/**
 * An override from the environment replaces only the file name, which is still joined to XCI_HOME
 * with FileUtil.makePath. For example, XCI_SETTINGS_XML=custom.xml resolves to XCI_HOME joined
 * with custom.xml.
 */
private static File getSettingsFile(String settingsFileName, String envSettingName) {
    String settingsPathName = getHomeDirectory();

    String settingsXMLKey = envSettingName;

    String settingsXML = System.getenv(settingsXMLKey);
    if (!StringUtil.isNullOrEmpty(settingsXML)) {
        settingsFileName = settingsXML;
        LOG.info("Using overwrite settings file name [" + settingsFileName + "]");
    }

    String path = FileUtil.makePath(settingsPathName, settingsFileName);
    File settingsFile = new File(path);

    if (!settingsFile.exists()) {
        String notSetMsg = "settings path not set correctly '" + path + "'";
        throw new XciConfigException(notSetMsg);
    }
    return settingsFile;
}

/**
 * Called by getSettings when no instance is cached; it always rereads both files.
 */
public static Settings readAdapterSettings() throws XciConfigException {
    return readSettingsFromFiles();
}

}
