package com.caltelix.xci.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.settings.validators.DefaultSettingsValidator;
import com.caltelix.xci.settings.validators.EnoviaServerValidator;

import java.io.File;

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
