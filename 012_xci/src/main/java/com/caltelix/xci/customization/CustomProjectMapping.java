/*
 * Maps a product's project name to the PDM project names configured for the matching collaborative
 * space in the conversion settings. A missing or disabled mapping yields an empty list rather than
 * null.
 */
package com.caltelix.xci.customization;

import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.xpdmxml.Product;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CustomProjectMapping implements ICustomization {

    private final static Logger LOG = LogManager.getLogger(CustomProjectMapping.class);

    public CustomProjectMapping() {

    }

    @Override
    public String getCustomizationType() {
        return "CustomProjectMappingHandler";
    }

    @Override
    public String getDescriptor() {
        return "DEFAULT_" + getCustomizationType();
    }

    public List<String> getPdmProjectNamesForV6PnO(Product product) {
        ArrayList<String> listOfPdmProjectNamesForV6PnO = new ArrayList<String>();

        if (Settings.general().getConversion() == null
                || Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping() == null
                || !Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping().isEnabled()) {
            return listOfPdmProjectNamesForV6PnO;
        }

        // A null project name matches no space, since equals is called on the space name.
        String projectName = product.getProject();
        List<Conversion.V6CollaborativeSpaceToPdmProjectMapping.CollaborativeSpace> collaborativeSpaceList =
                Settings.general().getConversion().getV6CollaborativeSpaceToPdmProjectMapping().getCollaborativeSpace();
        // Every space whose name matches contributes, so duplicate space entries add their
        // projects twice.
        if (!collaborativeSpaceList.isEmpty()) {
            for(Conversion.V6CollaborativeSpaceToPdmProjectMapping.CollaborativeSpace collaborativeSpace : collaborativeSpaceList) {
                if (collaborativeSpace.getName().equals(projectName)) {
                    listOfPdmProjectNamesForV6PnO.addAll(collaborativeSpace.getProject());
                    // The log shows the list accumulated so far, including earlier matches.
                    LOG.debug("found collaborative space to project mapping {} -> {} for {}", projectName,
                            String.join(", ", listOfPdmProjectNamesForV6PnO), product);
                }
            }
        }

        return listOfPdmProjectNamesForV6PnO;
    }
}
