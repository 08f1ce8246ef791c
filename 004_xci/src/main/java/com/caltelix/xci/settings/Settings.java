package com.caltelix.xci.settings;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.configuration.Conversion;
import com.caltelix.xci.configuration.XCISettings;
import com.caltelix.xci.exceptions.XciConfigException;
import com.caltelix.xci.settings.validators.DefaultSettingsValidator;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Holds the settings object loaded from the XCI settings XML. A shared instance is created lazily
 * by getSettings() or set through setSettings(), and instances are also built directly by
 * readSettingsFromFile().
 */
public class Settings {
    public static final String ADDITIONAL_FILTER_JOBINFO = "ADDITIONAL_FILTER_JOBINFO";
    public static final String ADDITIONAL_FILTER_CONVERTER = "ADDITIONAL_FILTER_CONVERTER";
    public static final String XCI_ENCRYPTION_ALGO = "DESede";
    public static final String XCI_ENCRYPTION_KEY_FILE = "passwordKey";
    public static final String XCI_HOME = "XCI_HOME";

    /**
     * name of file with settings definitions.
     */
    private static final String XCI_SETTINGS_XML = "XCISettings.xml";

    /**
     * name of schema-file to validate {@link #XCI_SETTINGS_XML}.
     */
    private static final String XCI_SETTINGS_XSD = "XCISettings.xsd";

    private static final Logger LOG = LogManager.getLogger(Settings.class);

    /**
     * creation time of the {@link Settings} object loaded when the software started.
     */
    private static Calendar initialCreationTime = Calendar.getInstance();

    /**
     * Shared instance. getSettings() reads it outside the lock and again inside it, and the field
     * is not volatile.
     */
    private static Settings settings;

    /**
     * Cached value of XCI_HOME. It is written once a non-null value is read from the environment,
     * so later changes to the environment are not seen. An empty value is still stored before the
     * exception is thrown, so later calls return that empty string without throwing.
     */
    private static String homeDirectory;

    private final Calendar creationTime = Calendar.getInstance();

    /**
     * Set only after an unmarshal succeeds, so a failed read keeps the path of the last file that
     * was read successfully.
     */
    private static String configurationPath;

    private final XCISettings xciSettings;
    /**
     * Filled by readSettingsFromFile() and overwritten by isSettingsValid() when validators report
     * errors. readAdapterSettings() uses it to choose the exception it throws.
     */
    private Exception loadException;

    /**
     * Built on the first call to getCustomizationProperties() and reused after that. Later changes
     * to the customizations are not reflected.
     */
    private Properties customizationProperties;

    /**
     * get path of the current settings file.
     *
     * @return path of XML configuration file
     */
    public static String getConfigurationPath() {
        return configurationPath;
    }

    /**
     * return creation time of the {@link Settings} object loaded when the software started. This can be used to
     * determine if the config file has been re-read at runtime.
     *
     * @return initial creation time of {@link Settings} object
     */
    public static Calendar getInitialLoadTime() {
        return initialCreationTime;
    }


    /**
     * create a settings object wrapping already parsed XCI settings.
     *
     * @param xciSettings parsed settings file to store in {@link #xciSettings}
     *
     * @see #readSettingsFromFile(File)
     */
    public Settings(final XCISettings xciSettings) {
        this.xciSettings = xciSettings;
    }

    public XCISettings getXCISettings() {
        return xciSettings;
    }

    public Calendar getLoadTime() {
        return creationTime;
    }

    /**
     * check if given {@link XCISettings} is valid XCI configuration.
     *
     * @return {@code true} IFF the given {@link Settings} is a valid XCI configuration
     */
    public boolean isSettingsValid() {
        // A load failure or missing settings makes validation fail at once. The validators then
        // never receive a null XCISettings.
        boolean success = (this.loadException == null) && (xciSettings != null);
        if (!success) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("settings load exception", loadException);
            }
        }

        final List<String> errorMessages = new ArrayList<>();
        if (success) { // if success is already false, skip checking
            // Every validator runs, even after an earlier one fails, so that all error messages
            // are collected together. The order only affects the order of the joined message.
            for (final SettingsValidator validator : new SettingsValidator[]{
                    new DefaultSettingsValidator(),
                    new TcICCompatibilityValidator(),
                    new UnknownDocumentTypeStrategyValidator(),
                    new UnitConversionValidator(),
                    new FileExportBatchParameterValidator()
            }) {
                final SettingsValidator.SettingsValidationResult result = validator.isValid(xciSettings);
                errorMessages.addAll(result.errorMessages);
                success &= result.isValid();
            }
            if (!errorMessages.isEmpty()) {
                // A failing validator with no messages leaves loadException null. The caller then
                // falls back to its generic "settings invalid" message.
                this.loadException = new XciConfigException(String.join(", ", errorMessages));
            }
        }
        return success;
    }

    /**
     * read the XCI settings from the settings file.
     *
     * @param file file to read settings from. Typically, the file is called `XCISettings.xml`.
     *
     * @return initialized {@link Settings} object for XCI configuration; this is never {@code null}
     */
    @SuppressWarnings({"PMD.AvoidCatchingNPE", "PMD.AvoidCatchingGenericException", "PMD.AvoidReassigningLoopVariables"})
    public static Settings readSettingsFromFile(final File file) {
        // Never returns null. On any failure the result wraps null settings, and loadException
        // holds the cause (or is null when the file is null).
        Object result = null;
        Exception loadException = null;

        if (file == null) {
            LOG.warn("configuration file is 'null' - no settings read");
        } else {
            try {
                final Unmarshaller unmarshaller = JAXBContext.newInstance(XCISettings.class)
                        .createUnmarshaller();
                // The schema is looked up in XCI_HOME, not next to the settings file. If XCI_HOME
                // is unset, the XciConfigException is caught by the RuntimeException branch below.
                final File schema = new File(getHomeDirectory(), XCI_SETTINGS_XSD);

                // If the XSD is absent, the XML is unmarshalled without validation. Structural
                // errors then show up only in the validators.
                if (schema.exists()) {
                    LOG.debug("configuration schema '" + schema.getAbsolutePath() + "' found");
                    unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                            .newSchema(new StreamSource[]{new StreamSource(schema.getAbsolutePath())}));
                } else { // schema.exists() == false
                    LOG.info("configuration schema '" + schema.getAbsolutePath()
                            + "' not found - running without schema");
                }

                final String path = file.getAbsolutePath();
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("reading configuration file '%s'", path));
                }
                try (FileInputStream stream = new FileInputStream(path)) {
                    result = unmarshaller.unmarshal(stream);
                    LOG.info("configuration file '" + path + "' read");
                    configurationPath = path;
                } catch (final JAXBException | DataBindingException | IOException exception) {
                    LOG.error("configuration file read error '" + path + "'", exception);
                    loadException = exception;
                }
            } catch (final JAXBException | SAXException exception) {
                LOG.error("XML configuration read error", exception);
                loadException = exception;
            } catch (final RuntimeException exception) {
                LOG.error("configuration read error", exception);
                loadException = exception;
            }

        }
        Settings settings;

        // is settings file sane enough?
        if ((result != null) && (result instanceof XCISettings)) {
            settings = new Settings((XCISettings) result);
        } else {
            settings = new Settings(null);
        }
        // Set before the directory fixes below, so those fixes are skipped when parsing has
        // already failed.
        settings.loadException = loadException;

        // is XCI config sane enough?
        if ((settings.xciSettings != null) && (settings.loadException == null)) {
            // Defaults are applied before the directory checks, so a default TempDir or
            // PersistentDir is still checked for existence.
            XmlUtil.setDefaultValues(settings.xciSettings);
            try {
                String dir = settings.xciSettings.getConversion().getTempDir();
                // A missing or nonexistent TempDir is replaced by XCI_HOME/temp. For example, with
                // XCI_HOME=/opt/xci and TempDir /gone, it becomes the path returned for
                // /opt/xci/temp.
                if (StringUtil.isNullOrEmpty(dir) || !new File(dir).exists()) {
                    dir = FileUtil.createDirectory(getHomeDirectory(), "temp");
                    LOG.info("set /XCISettings/Conversion/TempDir to '" + dir + "'");
                    settings.xciSettings.getConversion().setTempDir(dir);
                }
                dir = settings.xciSettings.getConversion().getPersistentDir();
                if (StringUtil.isNullOrEmpty(dir) || !new File(dir).exists()) {
                    dir = FileUtil.createDirectory(getHomeDirectory(), "persistent");
                    LOG.info("set /XCISettings/Conversion/PersistentDir to '" + dir + "'");
                    settings.xciSettings.getConversion().setPersistentDir(dir);
                }
            } catch (final IOException exception) {
                settings.loadException = exception;
            } catch (final NullPointerException exception) {
                settings.loadException = exception;
            }
        }
        return settings;
    }

    /**
     * Overrides the default provider and sets specific {@link Settings} instance.
     *
     * @param settings specific settings object to set
     */
    public static void setSettings(final Settings settings) {
        Settings.settings = settings;
    }

    /**
     * Returns a {@link Settings} instance. The instance is lazy initialized; first time it is accessed, it reads
     * environment variable {@link #XCI_HOME} to locate the settings file and parses it. Throws a
     * {@link XciConfigException} if the environment variable is not set or the XML is broken or schema validation fails.
     *
     * @return {@link Settings} instance (never {@code null})
     *
     * @throws XciConfigException if there is a problem reading the settings, or settings object is not valid XCI
     *                            configuration
     */
    public static Settings getSettings() throws XciConfigException {
        // Double-checked lazy initialisation. If readAdapterSettings() throws, the field stays
        // null and the next call retries the read.
        if (Settings.settings == null) {
            synchronized (Settings.class) {
                if (Settings.settings == null) {
                    Settings.settings = readAdapterSettings();
                    // The initial load time is set only on the first lazy load. An instance set
                    // through setSettings() does not update it.
                    initialCreationTime = Settings.settings.getLoadTime();
                }
            }
        }
        return Settings.settings;
    }

    /**
     * convenience method for getting the XCISettings object: {@code getSettings().getXCISettings()}
     * Settings can be read from XCI config file. {@code XCI_HOME} environment variable determines the workspace path
     * where the {@code XCISettings.xml} file can be found.
     *
     * @return {@link XCISettings} of the initialized {@link Settings} object
     *
     * @throws XciConfigException if the settings can not be read or are invalid
     */
    public static XCISettings get() {
        // Throws XciConfigException (unchecked, as it is not declared here) on the first call when
        // settings cannot be loaded.
        return getSettings().getXCISettings();
    }

    public Properties getCustomizationProperties() {
        if (customizationProperties == null) {
            final Properties properties = new Properties();
            // Assumes Conversion is present. Settings that passed DefaultSettingsValidator
            // guarantee this.
            final Conversion.Customizations customizations = xciSettings.getConversion().getCustomizations();
            if (customizations != null) {
                final List<Conversion.Customizations.CustomizationPoint> customizationPoint = customizations
                        .getCustomizationPoint();
                if (customizationPoint != null) {
                    for (final Conversion.Customizations.CustomizationPoint currentPoint : customizationPoint) {
                        if (currentPoint.isEnabled()) {
                            // Disabled points are skipped. With duplicate custpoint keys, the last
                            // enabled entry wins.
                            properties.put(currentPoint.getCustpoint(), currentPoint.getEntrypoint());
                        }
                    }
                }
            }
            customizationProperties = properties;
        }
        return customizationProperties;
    }

    public static String getHomeDirectory() throws XciConfigException {
        return Settings.getHomeDirectory(null);
    }

    /**
     * gets the {@code XCI_HOME} environment variable and returns it as the XCI home path.
     *
     * @param errors list collecting error messages; may be {@code null}
     *
     * @return the value of the XCI home path
     *
     * @throws XciConfigException if XCI_HOME is not set
     */
    public static String getHomeDirectory(final List<String> errors) throws XciConfigException {
        // The errors list receives the message only on the first failing lookup. After that, the
        // cached value is returned.
        if (Settings.homeDirectory != null) {
            return homeDirectory;
        } else {
            homeDirectory = System.getenv(XCI_HOME);
            if (StringUtil.isNullOrEmpty(homeDirectory)) {
                final String message = XCI_HOME + " not set!";
                if (errors != null) {
                    errors.add(message);
                }
                throw new XciConfigException(message);
            }
        }
        return Settings.homeDirectory;
    }

    /**
     * Loads the XCI settings file with configuration information.
     *
     * @return {@link Settings} read in
     *
     * @throws XciConfigException if the settings file does not exist, can not be read or is invalid
     * @see #XCI_SETTINGS_XML
     */
    public static Settings readAdapterSettings() throws XciConfigException {
        final String homeDirectory = Settings.getHomeDirectory();

        String xciSettingsXml = Settings.XCI_SETTINGS_XML;
        // The XCI_SETTINGS_XML environment variable replaces only the file name. The file is still
        // resolved inside XCI_HOME.
        final String overwriteXCISettingsXml = System.getenv("XCI_SETTINGS_XML");
        if (!StringUtil.isNullOrEmpty(overwriteXCISettingsXml)) {
            xciSettingsXml = overwriteXCISettingsXml;
            LOG.info("Using overwrite settings file name [" + xciSettingsXml + "]");
        }
        final String xmlFilename = FileUtil.makePath(homeDirectory, xciSettingsXml);
        final File settingsFile = new File(xmlFilename);

        if (!settingsFile.exists()) {
            throw new XciConfigException("settings path not set correctly '" + xmlFilename + "'");
        } else {
            final Settings settings = Settings.readSettingsFromFile(settingsFile);
            // Validation runs only after a successful read. isSettingsValid() may replace
            // loadException with the joined validator messages.
            if ((settings != null) && settings.isSettingsValid()) {
                return settings;
            } else {
                String message = "settings invalid in file '" + xmlFilename + "'.";

                // very ugly check of broken XML/schema
                if (settings.loadException instanceof UnmarshalException) {
                    final Throwable ex = ((UnmarshalException) settings.loadException).getLinkedException();
                    if (ex != null) {
                        if (ex.getMessage() != null) {
                            message += " " + ex.getMessage();
                        }
                    }
                    throw new XciConfigException(message, settings.loadException);
                } else if (settings.loadException != null) {
                    throw new XciConfigException(settings.loadException);
                } else {
                    throw new XciConfigException(message);
                }
            }
        }
    }

    /**
     * get setting value by name. <em>NPE safe</em>: if not found return an empty string.
     */
    public static String getSettingNN(final String name) {
        String value = getSetting(name);
        if (value == null) {
            value = "";
        }
        return value;
    }


    /**
     * get setting value by name; {@code null} if not found.
     */
    public static String getSetting(final String name) {
        // May trigger the lazy load and throw if the settings cannot be read.
        final XCISettings xciSettings = Settings.get();
        final com.caltelix.xci.configuration.Settings settings = xciSettings.getSettings();
        String value = null;

        if ((name != null) && (settings != null)) {
            final List<com.caltelix.xci.configuration.Settings.Setting> settingsList = settings.getSetting();
            if (settingsList != null && settingsList.size() > 0) {
                for (final com.caltelix.xci.configuration.Settings.Setting setting : settingsList) {
                    // Names are matched case-insensitively, and the first match in document order
                    // wins.
                    if (name.equalsIgnoreCase(setting.getName())) {
                        value = setting.getContent();
                        break;
                    }
                }
            }
        }
        return value;
    }
}
