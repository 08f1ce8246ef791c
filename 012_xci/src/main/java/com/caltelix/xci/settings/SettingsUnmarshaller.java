/*
 * Loads one XML settings file into a JAXB-bound object of a class the caller chooses, and
 * validates it against an XML schema from the XCI_HOME directory when that schema exists. The
 * constructor resolves the settings file and fails at once if it does not exist. unmarshalSettings
 * then builds a JAXB context for the settings class, attaches the schema if it is present, and
 * parses the file. The home directory is read from the environment once and cached in a static
 * field that all instances share. The path of the last file read successfully is also kept
 * statically.
 */
package com.caltelix.xci.settings;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.XciConfigException;

import jakarta.xml.bind.DataBindingException;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class SettingsUnmarshaller<T>
{
    private static final Logger LOG = LogManager.getLogger(SettingsUnmarshaller.class);
    
    private final String SETTINGS_XML;
    /**
     * Schema file name, looked up in the home directory rather than in the configuration directory
     * passed to the constructor.
     */
    private final String SETTINGS_XSD;

    private static Calendar initialCreationTime = Calendar.getInstance();

    private static String homeDirectory;

    /**
     * Set only after a file has been unmarshalled without error, so it keeps its previous value
     * (or null) when a read fails.
     */
    private static String configurationPath; // path of settings xml file used

    private Exception loadException;

    private File configFile;

    private T settings;

    private Class<T> settingsClass;

    public SettingsUnmarshaller(String configurationDirectory,
                                String schemaFile,
                                String settingsFile,
                                Class<T> settingsClass)
    {
        this.SETTINGS_XML = settingsFile;
        this.SETTINGS_XSD = schemaFile;

        // The existence check below runs in the constructor, so a wrong directory or file name
        // raises XciConfigException before any parsing is attempted.
        String pathName = FileUtil.makePath(configurationDirectory, new String[] {settingsFile});
        this.configFile = new File(pathName);

        if (!configFile.exists())
        {
            throw new XciConfigException("settings path not set correctly '" + pathName + "'");
        }

        this.settingsClass = settingsClass;
    }

    /**
     * Returns the unmarshalled root object typed as Object and does not store it in the settings
     * field, so getSettings returns it only after the caller passes it to setSettings. IOException
     * from opening the file, JAXBException from parsing or validation and SAXException from a
     * malformed schema are logged and rethrown.
     */
    public Object unmarshalSettings() throws IOException, JAXBException, SAXException
    {
        File configDirFile;

        // getHomeDirectory throws XciConfigException here when XCI_HOME is unset, so no file is
        // read without it.
        String configDirectory = FileUtil.makePath(getHomeDirectory(), new String[] {SETTINGS_XML});
        configDirFile = new File(configDirectory);

        Object mergedSettings = null;
        Object settingsObject = null;

        if (configFile == null)
        {
            LOG.warn("configuration file is 'null' - no settings read");
        }
        else
        {
            try
            {
                // A new context is built on every call, bound to settingsClass and the classes it
                // references.
                JAXBContext jaxbContext = JAXBContext.newInstance(settingsClass);
                Unmarshaller jb = jaxbContext.createUnmarshaller();

                File schemaFile = new File(getHomeDirectory(), SETTINGS_XSD);
                // A missing schema is not an error: the file is then parsed without validation, so
                // content that breaks the schema can still load.
                if (!schemaFile.exists())
                {
                     LOG.info("configuration schema '" + schemaFile.getAbsolutePath() + "'" +
                                  " not found - running without schema");
                    schemaFile = null;
                }
                else
                {
                    LOG.debug("configuration schema '" + schemaFile.getAbsolutePath() + "' found");

                    // create a new Schema for validation
                    SchemaFactory factory =
                            SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
                    Schema schema = factory.newSchema(new StreamSource[] {new StreamSource(schemaFile.getAbsolutePath()),});
                    // With a schema set, the unmarshaller validates while reading and a violation
                    // makes unmarshal throw, so an invalid file yields no object.
                    jb.setSchema(schema);
                }

                String pathName = configFile.getAbsolutePath();
                if (LOG.isDebugEnabled()) LOG.debug(String.format("reading configuration file '%s'", pathName));
                // try-with-resources closes the stream whether parsing succeeds or throws.
                try (FileInputStream settingsInputStream = new FileInputStream(pathName))
                {
                    settingsObject = jb.unmarshal(settingsInputStream);
                    LOG.info("configuration file '" + pathName + "' read");
                    configurationPath = pathName;
                }
                catch(JAXBException | DataBindingException | IOException ex)
                {
                    LOG.error("configuration file read error '" + pathName + "'", ex);
                    throw ex;
                }

                mergedSettings = settingsObject;
            }
            catch (JAXBException | SAXException e)
            {
                LOG.error("XML configuration read error", e);
                throw e;
            }
            catch (RuntimeException e)
            {
                LOG.error("configuration read error", e);
                throw e;
            }
        }

        return mergedSettings;
    }


    /**
     * Overload for callers that do not collect error messages.
     */
    public static String getHomeDirectory() throws XciConfigException {
        return getHomeDirectory(null);
    }

    /**
     *
     * @param errorMessage to be appended when going wrong
     */
    public static String getHomeDirectory(List<String> errorMessage) throws XciConfigException
    {
        // environment variable XCI_HOME must be set

        if (homeDirectory == null)
        {
            // The environment is read only while the cached value is null; once a non-empty value
            // is cached, later calls return it without reading XCI_HOME again.
            homeDirectory = System.getenv("XCI_HOME");

            if (StringUtil.isNullOrEmpty(homeDirectory))
            {
                String message = "XCI_HOME not set!";
                // The message is added to the caller's list before the throw, so a caller
                // gathering several problems still has it after catching the exception.
                if (errorMessage != null) {
                    errorMessage.add(message);
                }
                throw new XciConfigException(message);
            }
        }

        return homeDirectory;
    }

    public void setSettings(T settings) {
        this.settings = settings;
    }

    public T getSettings() {
        return settings;
    }
}
