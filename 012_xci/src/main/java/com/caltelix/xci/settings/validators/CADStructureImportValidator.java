/*
 * Fills in default CAD structure links instead of rejecting settings. When CAD structure import is
 * enabled and its link list is empty, it appends two parent-child links to that list and always
 * reports OK. Two private helpers build the CAD-typed elements and join a parent and a child into
 * a link.
 */
package com.caltelix.xci.settings.validators;

import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.SettingsValidator;
import com.caltelix.xci.settings.general.Aras;
import com.caltelix.xci.settings.general.StructureLinkElement;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds predefined "Mechanical/Assembly" and "Mechanical/Part" structure links to the CAD structure import if no user-defined structure link is configured.
 */
public class CADStructureImportValidator implements SettingsValidator {

    private static final Logger LOG = LogManager.getLogger(Aras.CADStructureImport.class);
    private static final String TYPE_CAD = "CAD";
    private static final String CLASSIFICATION_ASSEMBLY = "Mechanical/Assembly";
    private static final String CLASSIFICATION_PART = "Mechanical/Part";

    @Override
    public SettingsValidationResult isValid(Settings settings) {

        // Every level is null-checked, so a missing Aras section, a missing import block or a
        // disabled import leaves the settings untouched.
        if (settings.getGeneralSettings().getAras() != null &&
                settings.getGeneralSettings().getAras().getCADStructureImport() != null &&
                settings.getGeneralSettings().getAras().getCADStructureImport().isEnabled()) {

            List<Aras.CADStructureImport.StructureLink> structureLinkList = settings.getGeneralSettings().getAras().getCADStructureImport().getStructureLink();
            // Defaults are added only when the list is empty; a single user-defined link
            // suppresses both of them.
            if (structureLinkList.isEmpty()) {
                // Both parents and the first child use the assembly classification, so the links
                // are assembly to assembly and assembly to part.
                StructureLinkElement mechAssemblyParentElement = createStructureLinkElement(CLASSIFICATION_ASSEMBLY);
                StructureLinkElement mechPartParentElement = createStructureLinkElement(CLASSIFICATION_ASSEMBLY);
                StructureLinkElement mechAssemblyChildElement = createStructureLinkElement(CLASSIFICATION_ASSEMBLY);
                StructureLinkElement mechPartChildElement = createStructureLinkElement(CLASSIFICATION_PART);
                structureLinkList.add(createAndSetStructureLink(mechAssemblyParentElement, mechAssemblyChildElement));
                structureLinkList.add(createAndSetStructureLink(mechPartParentElement, mechPartChildElement));
                LOG.info("No user-defined structure link found. User Settings were overwritten to predefined Structure Link.");
            }
        }

        // No path produces an error, so this validator never fails validation.
        return new SettingsValidationResult(SettingsValidationStatus.OK);
    }

    /**
     * Each call builds a fresh element typed CAD, so no two link ends share an object.
     */
    private StructureLinkElement createStructureLinkElement(String classification) {
        StructureLinkElement structureLinkElement = new StructureLinkElement();
        structureLinkElement.setType(TYPE_CAD);
        structureLinkElement.setClassification(classification);
        return structureLinkElement;
    }

    private Aras.CADStructureImport.StructureLink createAndSetStructureLink(StructureLinkElement parent, StructureLinkElement child) {
        Aras.CADStructureImport.StructureLink structureLink = new Aras.CADStructureImport.StructureLink();
        structureLink.setParent(parent);
        structureLink.setChild(child);
        return structureLink;
    }

}
