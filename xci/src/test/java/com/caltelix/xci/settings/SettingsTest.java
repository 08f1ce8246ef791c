package com.caltelix.xci.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.configuration.TDXServerInfo;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.settings.validators.DefaultSettingsValidator;
import com.caltelix.xci.settings.validators.EnoviaServerValidator;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import javax.xml.XMLConstants;
import javax.xml.validation.SchemaFactory;

import org.junit.Test;

/**
 * Reads the settings of XCI_HOME (a copy of the sample home) and checks the validators' rejections.
 */
public class SettingsTest {

    @Test
    public void readsSampleHomeAndJoinsBothFiles() throws Exception {
        Settings settings = Settings.readSettingsFromFiles();

        // no TempDir in the file: the folder is made under XCI_HOME
        String tempDir = settings.getAdminSettings().getAdministration().getTempDir();
        assertEquals(new File(Settings.getHomeDirectory(), "temp").getAbsolutePath(), tempDir);
        assertTrue(new File(tempDir).isDirectory());

        // the single-file view: admin Administration fills Conversion next to the general Conversion
        com.caltelix.xci.configuration.XCISettings joined = settings.getXCISettings();
        assertEquals(tempDir, joined.getConversion().getTempDir());
        assertEquals("Default", joined.getConversion().getProjects().getDefaultProject().getProjectName());
        assertEquals("http://localhost:7001/tc", joined.getTeamcenter().getServer().getUrl());
        // absent from both files: the structure fetch reads the declared default
        assertTrue(joined.getEnovia().isEnableEnoauthoringApi());
    }

    @Test
    public void encryptedPasswordReachesTheWebServiceLoginOfTheJoinedSettings() throws Exception {
        // what 'Main -e' prints, pasted into the admin file as the text of the Enovia server password
        String keyFile = Files.createTempDirectory("key").resolve(Settings.XCI_ENCRYPTION_KEY_FILE).toString();
        Encryptor encryptor = new Encryptor();
        encryptor.setEncryptionKeyFile(keyFile);
        encryptor.createKey();
        String xml = Files.readString(new File(Settings.getHomeDirectory(), Settings.ADMIN_SETTINGS_XML).toPath())
                .replaceFirst("<Password plaintext=\"true\">admin_platform</Password>",
                        "<Password plaintext=\"false\"><![CDATA[" + encryptor.encrypt("admin_platform") + "]]></Password>");
        Unmarshaller unmarshaller = JAXBContext.newInstance(XCIAdminSettings.class).createUnmarshaller();
        unmarshaller.setSchema(SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
                .newSchema(getClass().getResource("/com/caltelix/xci/settings/schema/XCIAdminSettings.xsd")));
        XCIAdminSettings admin = (XCIAdminSettings) unmarshaller.unmarshal(new StringReader(xml));

        // the admin Enovia server is the TDXServer that Connector and TDXWsConnector read
        TDXServerInfo tdxServer = new Settings(Settings.general(), admin).getXCISettings().getEnovia().getTDXServer();
        assertEquals("http://localhost:8096/3dexchange", tdxServer.getExchangeUrl());
        assertEquals("OnPremise", tdxServer.getTenant());
        assertFalse(tdxServer.getPassword().isPlaintext());
        assertEquals("admin_platform", Encryptor.decrypt(tdxServer.getPassword().getContent(), Settings.XCI_ENCRYPTION_ALGO, keyFile));
    }

    @Test
    public void rejectsAdminFileWithoutPdmServerAndVault() throws Exception {
        XCISettings general = (XCISettings) new SettingsUnmarshaller<>(Settings.getHomeDirectory(), "XCISettings.xsd",
                Settings.XCI_SETTINGS_XML, XCISettings.class).unmarshalSettings();
        String rejectedDir = new File(getClass().getResource("/settings/rejected/XCIAdminSettings.xml").toURI()).getParent();
        XCIAdminSettings admin = (XCIAdminSettings) new SettingsUnmarshaller<>(rejectedDir, "XCIAdminSettings.xsd",
                Settings.ADMIN_SETTINGS_XML, XCIAdminSettings.class).unmarshalSettings();
        Settings settings = new Settings(general, admin);

        assertFalse(settings.isSettingsValid());
        assertEquals("invalid configuration: neither 'Teamcenter' nor 'Aras' nor 'CIMDB' not defined",
                new DefaultSettingsValidator().isValid(settings).errorMessages.get(0).errorMessages());
        assertTrue(new EnoviaServerValidator().isValid(settings).errorMessages.get(0).errorMessages()
                .startsWith("Vault must be specified"));
    }
}
