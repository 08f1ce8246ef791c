/*
 * Loads and holds the XCI configuration. The general and admin XML files are located under
 * XCI_HOME or through override environment variables, unmarshalled with JAXB against classpath XSD
 * schemas, and wrapped in a Settings instance. readSettingsFromFiles collects load errors per
 * settings type, fills in missing temp and persistent directories, runs a fixed chain of
 * validators through isSettingsValid, and throws one XciConfigException listing the errors.
 * getSettings caches the result in a static field, which the static accessors read through and
 * setSettings can replace. getXCISettings also maps both files onto the single-file configuration
 * model by reflection through copyFields, convert and findField.
 */
package com.caltelix.xci.settings;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciConfigException;
import com.caltelix.xci.settings.SettingsValidator.SettingsTypes;
import com.caltelix.xci.settings.SettingsValidator.SettingsValidationErrorMessage;
import com.caltelix.xci.settings.SettingsValidator.SettingsValidationResult;
import com.caltelix.xci.settings.admin.Administration.Customizations.CustomizationPoint;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.Features;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.settings.validators.BatchInstallationValidator;
import com.caltelix.xci.settings.validators.CADStructureImportValidator;
import com.caltelix.xci.settings.validators.CustomAttributeMappingValidator;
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
import jakarta.xml.bind.annotation.XmlValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import lombok.Getter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class Settings {
    public static final String XCI_ENCRYPTION_ALGO = "DESede";
    public static final String XCI_ENCRYPTION_KEY_FILE = "passwordKey";
    public static final String XCI_HOME = "XCI_HOME";
    public static final String XCI_SETTINGS_XML = "XCISettings.xml";
    private static final String XCI_SETTINGS_XSD = "XCISettings.xsd";
    public static final String ADMIN_SETTINGS_XML = "XCIAdminSettings.xml";
    private static final String ADMIN_SETTINGS_XSD = "XCIAdminSettings.xsd";
    private static final Logger LOG = LogManager.getLogger(Settings.class);

    /**
     * Starts as class-load time. It is overwritten only when getSettings first builds the
     * settings, not when setSettings replaces them.
     */
    @Getter
    private static Calendar initialLoadTime = Calendar.getInstance();
    /**
     * Process-wide cached instance. It is null until getSettings reads the files or setSettings
     * assigns one.
     */
    private static Settings settings;
    /**
     * Caches XCI_HOME after a lookup that finds a value. An unset variable leaves it null, so the
     * lookup repeats on the next call.
     */
    private static String homeDirectory;

    private static String schemaFolderPath;

    /**
     * Absolute path of the last general settings file that unmarshalled, set by
     * getSettingsUnmarshal.
     */
    @Getter
    private static String generalConfigurationPath;
    /**
     * Absolute path of the last admin settings file that unmarshalled, set by
     * getSettingsUnmarshal.
     */
    @Getter
    private static String adminConfigurationPath;

    @Getter
    private final Calendar loadTime = Calendar.getInstance();

    @Getter
    private final XCISettings generalSettings;
    @Getter
    private final XCIAdminSettings adminSettings;
    /**
     * Errors are keyed by the toString() of SettingsTypes GENERAL or ADMIN, or by a validator
     * message's typeString. Any entry makes isSettingsValid return false, and isSettingsValid
     * itself adds validator messages here.
     */
    private final Map<String, List<Exception>> loadExceptions = new HashMap<>();

    /**
     * Built lazily by getCustomizationProperties and kept, so later changes to the admin
     * customizations are not reflected in it.
     */
    private Properties customizationProperties;

    /**
     * The general and admin settings joined into one object of the single-file settings model
     * (package configuration), built on the first call to getXCISettings() and reused after that.
     */
    private com.caltelix.xci.configuration.XCISettings xciSettings;

    /**
     * Either argument may be null. readSettingsFromFiles passes null for both when a file did not
     * unmarshal to the expected type, and isSettingsValid then reports false.
     */
    public Settings(XCISettings generalSettings, XCIAdminSettings adminSettings) {
        this.generalSettings = generalSettings;
        this.adminSettings = adminSettings;
    }

    public boolean isSettingsValid() {
        // The validators run only when loading produced no errors and both parts exist, so each
        // validator gets non-null general and admin settings.
        boolean valid = this.loadExceptions.isEmpty() && this.generalSettings != null && this.adminSettings != null;

        if (!valid && LOG.isDebugEnabled()) {
            for (String key : this.loadExceptions.keySet()) {
                for (Exception exception : this.loadExceptions.get(key)) {
                    LOG.debug("settings load exception for {}", key, exception);
                }
            }
        }

        List<SettingsValidationErrorMessage> messages = new ArrayList<>();
        if (valid) {

            // Every validator runs even after one fails, so all messages are gathered. The &=
            // keeps valid false once any result is invalid.
            SettingsValidator[] validators = new SettingsValidator[] {
                    new DefaultSettingsValidator(),
                    new EnoviaServerValidator(),
                    new TcICCompatibilityValidator(),
                    new UnknownDocumentTypeStrategyValidator(),
                    new UnitConversionValidator(),
                    new FileExportBatchParameterValidator(),
                    new BatchInstallationValidator(),
                    new CADStructureImportValidator(),
                    new CustomAttributeMappingValidator()
            };

            for (SettingsValidator settingsValidator : validators) {
                LOG.debug("running settings validator: {}", settingsValidator.getClass().getSimpleName());
                SettingsValidationResult currentResult = settingsValidator.isValid(this);
                messages.addAll(currentResult.errorMessages);
                valid &= currentResult.isValid();
            }

            if (! messages.isEmpty()) {
                for (SettingsValidationErrorMessage message : messages) {
                    // Each message becomes an XciConfigException under its type string, with its
                    // texts joined by ', '. Messages sharing a type string share one list. Once
                    // they are stored, a later call sees a non-empty loadExceptions and returns
                    // false without running the validators again.
                    List<Exception> exceptions = this.loadExceptions.computeIfAbsent(message.typeString(), p -> new ArrayList<>());
                    exceptions.add(new XciConfigException(String.join(", ", message.errorMessages())));
                }
            }

        }

        return valid;
    }

    /**
     * Result of one unmarshal: the JAXB object, null on failure, and the exception that stopped
     * it, if any.
     */
    private record SettingsUnmarshal(Object obj, Exception currentLoadException) { }

    /**
     * Replaces the current settings.
     *
     * @param settings setting to use as the current settings
     */
    public static void setSettings(Settings settings) {
        Settings.settings = settings;
    }

    /**
     * Return the settings for the currently running XCI instance. In case settings are not available a new settings instance will be
     * read.
     *
     * @return the settings for the currently running XCI instance
     * @throws XciConfigException in case reading and validating the settings from files fails.
     */
    public static Settings getSettings() throws XciConfigException {
        // The double check under the class lock lets concurrent first callers read the files once.
        // If readAdapterSettings throws, settings stays null and the next call tries again.
        if (settings == null) {
            synchronized (Settings.class) {
                if (settings == null) {
                    settings = readAdapterSettings();
                    initialLoadTime = settings.getLoadTime();
                }
            }
        }
        return settings;
    }

    /**
     * @return the general configuration settings
     */
    public static XCISettings general() {
        return getSettings().getGeneralSettings();
    }

    /**
     * @return the administration configuration settings
     */
    public static XCIAdminSettings admin() {
        return getSettings().getAdminSettings();
    }

    /**
     * convenience method for the single-file settings model: {@code getSettings().getXCISettings()}
     *
     * @return the general and admin settings joined into one {@link com.caltelix.xci.configuration.XCISettings}
     */
    public static com.caltelix.xci.configuration.XCISettings get() {
        return getSettings().getXCISettings();
    }

    /**
     * The general and admin settings as one object of the single-file settings model: each section
     * takes the members of the general file, then those of the admin file (the admin
     * 'Administration' section fills 'Conversion'), the reverse of how SplitXML splits one file
     * into the two. The admin Enovia server also holds the web-service login, which the single-file
     * model keeps in the Enovia 'TDXServer' (with the admin Enovia 'SessionTimeout'), and, unless it
     * is webServiceOnly, the ADK login of the Enovia 'Server' (its SpaceUrl as url, its security
     * context as the role "ctx::Role.Organization.CollaborativeSpace"). The general Features'
     * ConfigurationExportFrom3DX is the XciWeb Show3DXConfigurationExportEnabled and
     * Show3DXSendConfigurationEnabled. Built once and then cached.
     *
     * @return the joined settings, {@code null} when the general or admin settings are missing
     */
    public com.caltelix.xci.configuration.XCISettings getXCISettings() {
        if (this.xciSettings == null && this.generalSettings != null && this.adminSettings != null) {
            com.caltelix.xci.configuration.XCISettings joined = new com.caltelix.xci.configuration.XCISettings();
            // General goes first, then admin, so admin values overwrite same-named fields already
            // set from general. A section already set from general is merged field by field when
            // the admin value's type differs from the target field type.
            copyFields(this.generalSettings, joined);
            copyFields(this.adminSettings, joined);
            if (this.adminSettings.getAdministration() != null) {
                if (joined.getConversion() == null) {
                    joined.setConversion(new com.caltelix.xci.configuration.Conversion());
                }
                // Administration has no same-named section in the joined model, so it is copied
                // explicitly into Conversion, which is created first if general left it null.
                copyFields(this.adminSettings.getAdministration(), joined.getConversion());
            }
            if (this.adminSettings.getEnovia() != null && this.adminSettings.getEnovia().getServer() != null) {
                com.caltelix.xci.configuration.TDXServerInfo tdxServer = new com.caltelix.xci.configuration.TDXServerInfo();
                // The admin server fields go into a fresh TDXServerInfo that replaces any
                // TDXServer taken from the general file.
                copyFields(this.adminSettings.getEnovia().getServer(), tdxServer);
                if (this.adminSettings.getEnovia().getSessionTimeout() != null) {
                    tdxServer.setSessionTimout(new com.caltelix.xci.configuration.TDXServerInfo.SessionTimout());
                    copyFields(this.adminSettings.getEnovia().getSessionTimeout(), tdxServer.getSessionTimout());
                }
                joined.getEnovia().setTDXServer(tdxServer);
                if (!this.adminSettings.getEnovia().getServer().isWebServiceOnly()) {
                    // Only url and role are overwritten on the joined Enovia Server. Its other
                    // fields keep the values copied from general.
                    joined.getEnovia().getServer().setUrl(this.adminSettings.getEnovia().getServer().getSpaceUrl());
                    joined.getEnovia().getServer().setRole("ctx::" + this.adminSettings.getEnovia().getServer().getSecurityContext());
                }
            }
            Features features = this.generalSettings.getFeatures();
            // Both XciWeb flags take the same enabled value. Nothing is set when the joined model
            // has no XciWeb section.
            if (joined.getXciWeb() != null && features != null && features.getConfigurationExportFrom3DX() != null) {
                joined.getXciWeb().setShow3DXConfigurationExportEnabled(features.getConfigurationExportFrom3DX().isEnabled());
                joined.getXciWeb().setShow3DXSendConfigurationEnabled(features.getConfigurationExportFrom3DX().isEnabled());
            }
            this.xciSettings = joined;
        }
        return this.xciSettings;
    }

    /**
     * Copies each non-null field of source into the same-named field of target. A section that is
     * already set in target takes the fields of the source section; other values are converted to
     * the target field's type (same class as is, enums by name, lists element by element, settings
     * classes of another package field by field). The element text (XmlValue, 'value' in one model
     * and 'content' in the other) goes to the element text. Fields without a counterpart are left
     * alone.
     */
    private static void copyFields(Object source, Object target) {
        // Walks the target's class chain up to Object so inherited fields are filled too. Each
        // source field is looked up by name across the source's own chain.
        for (Class<?> targetClass = target.getClass(); targetClass != Object.class; targetClass = targetClass.getSuperclass()) {
            for (Field targetField : targetClass.getDeclaredFields()) {
                Field sourceField = findField(source.getClass(), targetField);
                // Static target fields are skipped, so constants and loggers are never written.
                if (sourceField == null || Modifier.isStatic(targetField.getModifiers())) {
                    continue;
                }
                try {
                    sourceField.setAccessible(true);
                    targetField.setAccessible(true);
                    Object value = sourceField.get(source);
                    Object present = targetField.get(target);
                    // A null source value never clears a target value, so the admin pass adds to
                    // the general data without wiping it.
                    if (value == null) {
                        continue;
                    }
                    // Merge branch: a section already in the target whose type differs from the
                    // source value is filled in place and keeps its other fields. A same-class
                    // value instead goes to convert and replaces the whole object.
                    if (present != null && !targetField.getType().isInstance(value) && isSettingsClass(present.getClass())) {
                        copyFields(value, present);
                    } else {
                        // convert returns null when no rule fits, and the field is then left as it
                        // is. For example, a String source with a settings-class target field
                        // returns null.
                        Object converted = convert(value, targetField.getType(), targetField.getGenericType());
                        if (converted != null) {
                            targetField.set(target, converted);
                        }
                    }
                } catch (ReflectiveOperationException | IllegalArgumentException ex) {
                    // A failed get, set or construction only skips this field. Copying goes on
                    // with the next field.
                    LOG.debug("settings field {} not copied", targetField, ex);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type, Type genericType) throws ReflectiveOperationException {
        // A primitive target takes the boxed value unchanged and relies on Field.set to unbox it.
        // An incompatible box, such as a Boolean for an int field, fails in set and is skipped by
        // copyFields.
        if (type.isInstance(value) || type.isPrimitive()) {
            // A typed list is rebuilt element by element into a new ArrayList, and an element that
            // cannot be converted becomes null in it. A list whose type argument is not a plain
            // class, such as a wildcard, is returned as it is.
            if (value instanceof List<?> list && genericType instanceof ParameterizedType parameterized
                    && parameterized.getActualTypeArguments()[0] instanceof Class<?> elementType) {
                List<Object> converted = new ArrayList<>();
                for (Object element : list) {
                    converted.add(convert(element, elementType, elementType));
                }
                return converted;
            }
            return value;
        }
        if (type.isEnum() && value instanceof Enum<?> enumValue) {
            // Enums map by constant name. A name missing from the target enum makes valueOf throw
            // IllegalArgumentException, which copyFields catches.
            return Enum.valueOf((Class<Enum>) type, enumValue.name());
        }
        if (isSettingsClass(type) && isSettingsClass(value.getClass())) {
            // The target type needs a no-argument constructor. The new object is filled
            // recursively, so nested sections convert at any depth.
            Object converted = type.getDeclaredConstructor().newInstance();
            copyFields(value, converted);
            return converted;
        }
        return null;
    }

    private static boolean isSettingsClass(Class<?> clazz) {
        // Any non-enum class whose name starts with com.caltelix.xci. counts, such as both
        // XCISettings classes. JDK types such as String or List never do.
        return clazz.getName().startsWith("com.caltelix.xci.") && !clazz.isEnum();
    }

    private static Field findField(Class<?> clazz, Field targetField) {
        // A target field annotated with XmlValue also matches a differently named XmlValue field
        // of the source. Subclasses are searched before superclasses, and within a class the first
        // field in getDeclaredFields order that passes either test wins.
        boolean text = targetField.isAnnotationPresent(XmlValue.class);
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            for (Field field : current.getDeclaredFields()) {
                if (field.getName().equals(targetField.getName()) || (text && field.isAnnotationPresent(XmlValue.class))) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * get setting value by name ('Settings' section of the joined settings); {@code null} if not found.
     */
    public static String getSetting(final String name) {
        // get() throws when the settings cannot be read. The name match ignores case and the first
        // match wins, so 'debug' finds a Setting named 'DEBUG'.
        final com.caltelix.xci.configuration.Settings settings = get().getSettings();
        String value = null;
        if ((name != null) && (settings != null)) {
            for (final com.caltelix.xci.configuration.Settings.Setting setting : settings.getSetting()) {
                if (name.equalsIgnoreCase(setting.getName())) {
                    value = setting.getContent();
                    break;
                }
            }
        }
        return value;
    }

    /**
     * get setting value by name. <em>NPE safe</em>: if not found return an empty string.
     */
    public static String getSettingNN(final String name) {
        String value = getSetting(name);
        return value == null ? "" : value;
    }

    public Properties getCustomizationProperties() {
        // Only enabled customization points are added, keyed by custpoint with the entrypoint as
        // the value. A repeated custpoint keeps the last enabled entrypoint.
        if (this.customizationProperties == null) {

            Properties prop = new Properties();
            var customizationList = this.adminSettings.getAdministration().getCustomizations();
            if (customizationList != null) {

                var customizations = customizationList.getCustomizationPoint();
                if (customizations != null) {
                    for (CustomizationPoint customizationPoint : customizations) {
                        if (customizationPoint.isEnabled()) {
                            prop.put(customizationPoint.getCustpoint(), customizationPoint.getEntrypoint());
                        }
                    }
                }
            }
            this.customizationProperties = prop;
        }
        return this.customizationProperties;
    }

    public static String getHomeDirectory() throws XciConfigException {
        return getHomeDirectory(null);
    }

    public static String getHomeDirectory(List<String> errorList) throws XciConfigException {
        if (homeDirectory == null) {
            // The value comes only from the environment. When errorList is given, the error text
            // is added to it before the exception is thrown.
            homeDirectory = System.getenv(XCI_HOME);
            if (StringUtil.isNullOrEmpty(Settings.homeDirectory)) {
                String errorMessage = "XCI_HOME not set!";
                if (errorList != null) {
                    errorList.add(errorMessage);
                }
                throw new XciConfigException(errorMessage);
            }
        }
        return homeDirectory;
    }

    /**
     * An environment variable may replace the file name; a name that is no absolute path is resolved
     * relative to XCI_HOME. A missing file throws instead of returning null.
     */
    private static File getSettingsFile(String xmlName, String overwriteEnvironmentName) {
        // The home directory is looked up even for an absolute override, so XCI_HOME must be set
        // in every case or this throws.
        String xciHome = getHomeDirectory();
        String settingsFileName = xmlName;

        String adminSetFile = System.getenv(overwriteEnvironmentName);
        if (!StringUtil.isNullOrEmpty(adminSetFile)) {
            settingsFileName = adminSetFile;
            LOG.info("Using overwrite settings file name [" + settingsFileName + "]");
        }

        // With no override, the name XCISettings.xml is joined to XCI_HOME by FileUtil.makePath.
        // An override that is an absolute path is used unchanged.
        String settingsPath = new File(settingsFileName).isAbsolute() ? settingsFileName : FileUtil.makePath(xciHome, settingsFileName);
        File settingsFile = new File(settingsPath);
        if (!settingsFile.exists()) {
            throw new XciConfigException("settings path not set correctly '" + settingsPath + "'");
        }

        return settingsFile;
    }

    /**
     * Reads the complete settings at once from the settings files.
     *
     * @return the settings instance
     * @throws XciConfigException in case reading and validating the settings from files failed.
     */
    public static Settings readAdapterSettings() throws XciConfigException {
        return readSettingsFromFiles(Settings.XCI_SETTINGS_XML);
    }

    public static Settings readSettingsFromFiles(String settingsXmlName) {

        // Both files are located before any parsing, so a missing admin file throws before the
        // general file is read.
        File settingsFile = getSettingsFile(settingsXmlName, "XCI_SETTINGS_XML");
        File adminSettingsFile = getSettingsFile(Settings.ADMIN_SETTINGS_XML, "XCI_ADMIN_SETTINGS_XML");

        SettingsUnmarshal sp = getSettingsUnmarshal(settingsFile, XCISettings.class, XCI_SETTINGS_XSD);
        SettingsUnmarshal asp = getSettingsUnmarshal(adminSettingsFile, XCIAdminSettings.class, ADMIN_SETTINGS_XSD);

        Settings readSettings;

        // Only a pair of correctly typed objects is kept. If either file failed, both parts are
        // dropped and the Settings carries only the errors.
        if ((sp.obj() == null) || !(sp.obj() instanceof XCISettings) ||
                (asp.obj() == null) || !(asp.obj instanceof XCIAdminSettings)) {

            readSettings = new Settings(null, null);
        } else {
            readSettings = new Settings((XCISettings) sp.obj(), (XCIAdminSettings) asp.obj());
        }

        // Errors are stored under the GENERAL and ADMIN keys so that the final message names the
        // file type they came from.
        if (sp.currentLoadException() != null) {
            List<Exception> typeExceptions = readSettings.loadExceptions.computeIfAbsent(SettingsTypes.GENERAL.toString(), p -> new ArrayList<>());
            typeExceptions.add(sp.currentLoadException());
        }

        if (asp.currentLoadException() != null) {
            List<Exception> typeExceptions = readSettings.loadExceptions.computeIfAbsent(SettingsTypes.ADMIN.toString(), p -> new ArrayList<>());
            typeExceptions.add(asp.currentLoadException());
        }


        // Directory defaults are filled only for a cleanly loaded pair. An empty or nonexistent
        // TempDir or PersistentDir is replaced by the path FileUtil.createDirectory returns for
        // XCI_HOME with 'temp' or 'persistent', and that path is written back into the admin
        // settings.
        if ((readSettings.generalSettings != null)
                && (readSettings.adminSettings != null)
                && readSettings.loadExceptions.isEmpty()) {

            try {
                String tmpDirStr = readSettings.adminSettings.getAdministration().getTempDir();
                if (StringUtil.isNullOrEmpty(tmpDirStr) || !new File(tmpDirStr).exists()) {

                    tmpDirStr = FileUtil.createDirectory(getHomeDirectory(), "temp");
                    LOG.info("set /XCIAdminSettings/Administration/TempDir to '{}'", tmpDirStr);

                    readSettings.adminSettings.getAdministration().setTempDir(tmpDirStr);
                }

                String persistentDirStr = readSettings.adminSettings.getAdministration().getPersistentDir();
                if (StringUtil.isNullOrEmpty(persistentDirStr) || !new File(persistentDirStr).exists()) {

                    persistentDirStr = FileUtil.createDirectory(getHomeDirectory(), "persistent");
                    LOG.info("set /XCIAdminSettings/Administration/PersistentDir to '{}'", persistentDirStr);

                    readSettings.adminSettings.getAdministration().setPersistentDir(persistentDirStr);
                }

            } catch (IOException | NullPointerException ex) {
                // A failure here, including a missing Administration section, is recorded as an
                // ADMIN error, so isSettingsValid fails instead of the exception escaping
                // directly.
                List<Exception> typeExceptions = readSettings.loadExceptions.computeIfAbsent(SettingsTypes.ADMIN.toString(), p -> new ArrayList<>());
                typeExceptions.add(ex);
            }
        }

        // isSettingsValid may add validator messages to loadExceptions, so the error text is built
        // only after it runs.
        if (!readSettings.isSettingsValid()) {

            StringBuilder errorMessagesText = new StringBuilder("settings invalid in file(s): <br/>");
            for (String key : readSettings.loadExceptions.keySet()) {
                for (Exception settingsError : readSettings.loadExceptions.get(key)) {
                    LOG.error("Error in Settings File: {}", key, settingsError);
                    // For unmarshal errors the text comes from the linked exception's message. If
                    // the linked exception has no message, the error is logged but adds nothing to
                    // the text.
                    if (settingsError instanceof UnmarshalException unmarshalException) {
                        Throwable nestedException = unmarshalException.getLinkedException();
                        if ((nestedException != null) && !(nestedException.getMessage() == null)) {
                            errorMessagesText.append(" <b>").append(key).append("</b>: ")
                                    .append(nestedException.getMessage())
                                    .append("<br/>");
                        }
                    } else {
                        errorMessagesText.append(" <b>").append(key).append("</b>: ")
                                .append(settingsError.getMessage())
                                .append("<br/>");
                    }
                }
            }

            // Every error is logged, and the exception carries all texts as HTML fragments of the
            // form ' <b>key</b>: message<br/>'.
            throw new XciConfigException(errorMessagesText.toString());
        }
        return readSettings;
    }

    /**
     * Read, schema and runtime problems never propagate from here. Each is caught and returned in
     * the record, with obj left null.
     */
    private static SettingsUnmarshal getSettingsUnmarshal(File file, Class assureClazz, String schemaFileName) {
        Object obj = null;
        Exception currentLoadException = null;
        if (file == null) {
            LOG.warn("configuration file is 'null' - no settings read");
        } else {
            try {
                JAXBContext settingsJaxbContext = JAXBContext.newInstance(assureClazz);
                Unmarshaller settingsUnmarshaller = settingsJaxbContext.createUnmarshaller();
                // The XSD is loaded from the classpath. Without it the file is unmarshalled
                // without validation and only a warning is logged.
                InputStream in = Settings.class.getClassLoader().getResourceAsStream("com/caltelix/xci/settings/schema/" + schemaFileName);

                if (in == null) {
                    LOG.warn("Configuration schema '{}' not found - running without schema. Please check if the corresponding XSD-File '{}' is available.",
                            assureClazz.getCanonicalName(), schemaFileName);
                } else {
                    LOG.debug("Configuration schema '" + schemaFileName + "' found");

                    SchemaFactory xsdFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                    Schema schema = xsdFactory.newSchema(new StreamSource(in));
                    settingsUnmarshaller.setSchema(schema);
                }
                String settingsPath = file.getAbsolutePath();
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("reading configuration file '%s'", settingsPath));
                }
                try (FileInputStream fin = new FileInputStream(settingsPath)) {

                    obj = settingsUnmarshaller.unmarshal(fin);

                    // The path statics are set only after a successful unmarshal, so they name the
                    // last file that parsed for each type.
                    if (assureClazz == XCIAdminSettings.class) {

                        LOG.info("Administration configuration file '" + settingsPath + "' read");
                        adminConfigurationPath = settingsPath;

                    } else if (assureClazz == XCISettings.class) {

                        LOG.info("Settings configuration file '" + settingsPath + "' read");
                        generalConfigurationPath = settingsPath;
                    }

                } catch (JAXBException | DataBindingException | IOException ex) {
                    // Errors while reading or unmarshalling the file itself are caught here.
                    // Errors from context or schema setup are caught below, and both end as
                    // currentLoadException.
                    LOG.error("configuration file read error '" + settingsPath + "'",
                            ex);
                    currentLoadException = ex;
                }

            } catch (JAXBException | SAXException ex) {
                LOG.error("XML configuration read error", ex);
                currentLoadException = ex;
            } catch (RuntimeException ex) {
                LOG.error("configuration read error", ex);
                currentLoadException = ex;
            }
        }
        return new SettingsUnmarshal(obj, currentLoadException);
    }
}
