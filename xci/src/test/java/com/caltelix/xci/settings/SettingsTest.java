/*
 * Loads XCISettings.xml from the home directory and an admin settings file from the test resources
 * with SettingsUnmarshaller, combines them into a Settings object and checks the messages its
 * validators give. The two exclusion list tests build ExclusionListSettings from a temporary XML
 * file and check how Item and ItemRev entries with wildcards match.
 */
package com.caltelix.xci.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.XCISettings;
import com.caltelix.xci.settings.validators.DefaultSettingsValidator;
import com.caltelix.xci.settings.validators.EnoviaServerValidator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * Reads the settings of XCI_HOME (a copy of the sample home) and checks the validators' rejections.
 */
public class SettingsTest {

    @Test
    public void rejectsAdminFileWithoutPdmServerAndVault() throws Exception {
        XCISettings general = (XCISettings) new SettingsUnmarshaller<>(Settings.getHomeDirectory(), "XCISettings.xsd",
                Settings.XCI_SETTINGS_XML, XCISettings.class).unmarshalSettings();
        // The admin file comes from the directory of the class-path resource
        // settings/rejected/XCIAdminSettings.xml, which defines no PDM server and no vault.
        String rejectedDir = new File(getClass().getResource("/settings/rejected/XCIAdminSettings.xml").toURI()).getParent();
        XCIAdminSettings admin = (XCIAdminSettings) new SettingsUnmarshaller<>(rejectedDir, "XCIAdminSettings.xsd",
                Settings.ADMIN_SETTINGS_XML, XCIAdminSettings.class).unmarshalSettings();
        // The two parts are combined directly here; Settings.get is not involved.
        Settings settings = new Settings(general, admin);

        assertFalse(settings.isSettingsValid());
        // Only the first error message of each validator is compared.
        assertEquals("invalid configuration: neither 'Teamcenter' nor 'Aras' nor 'CIMDB' not defined",
                new DefaultSettingsValidator().isValid(settings).errorMessages.get(0).errorMessages());
        assertTrue(new EnoviaServerValidator().isValid(settings).errorMessages.get(0).errorMessages()
                .startsWith("Vault must be specified"));
    }

    @Test
    public void exclusionItemEntryWithWildcardMatchesItsObjects() throws Exception {
        // A* in an Item entry covers every id starting with A of type Part, and isInList also
        // matches such an id whatever its revision, here B.
        ExclusionListSettings list = exclusionList("<List><Item><Id>A*</Id><Type>Part</Type></Item>"
                + "<Item><Id>X1</Id><Type>Part</Type></Item></List>");

        assertTrue(list.isInItemList("A1", "Part"));
        assertTrue(list.isInList("A2", "Part", "B"));
        assertTrue(list.isInItemList("X1", "Part"));
        assertFalse(list.isInItemList("B1", "Part"));
    }

    @Test
    public void exclusionItemRevEntryWithWildcardMatchesItsRevisions() throws Exception {
        // ? in a Revision matches exactly one character, so B matches and BC does not, while A*
        // still matches A1 and A2.
        ExclusionListSettings list = exclusionList("<List><ItemRev><Id>A*</Id><Type>Part</Type><Revision>?</Revision></ItemRev>"
                + "<ItemRev><Id>X1</Id><Type>Part</Type><Revision>C</Revision></ItemRev></List>");

        assertTrue(list.isInItemRevList("A1", "Part", "B"));
        assertTrue(list.isInList("A2", "Part", "C"));
        assertTrue(list.isInItemRevList("X1", "Part", "C"));
        assertFalse(list.isInItemRevList("A1", "Part", "BC"));
    }

    /**
     * The file is deleted right after construction, so the list must have been read completely in
     * the constructor.
     */
    private static ExclusionListSettings exclusionList(String xml) throws Exception {
        Path file = Files.createTempFile("exclusion", ".xml");
        Files.writeString(file, xml);
        ExclusionListSettings list = new ExclusionListSettings(file.toString());
        Files.delete(file);
        return list;
    }
}
