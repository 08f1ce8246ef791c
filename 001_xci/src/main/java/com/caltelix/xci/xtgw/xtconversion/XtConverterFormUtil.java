/*
 * Finds the forms attached to a revision or occurrence object by following the custom attribute
 * mapping in the general PDM settings. A mapping entry applies only when its Xname equals the
 * element name, its mapping type equals the reference type and its type equals the object's type.
 * Each form attribute entry of an applying mapping entry names a relation and a form type, which
 * are looked up through the PDM system. Forms are gathered across all applying entries and can be
 * limited to those owned by the session user.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.Pdm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class XtConverterFormUtil
{

    /**
     * Returns an empty immutable list for a null object, and an empty modifiable list when the
     * mapping is missing or disabled or nothing matches. Example: with element name E and
     * reference type R, a custom object with Xname E, mapping type R and a type equal to the
     * object's type gives one lookup per form attribute entry. Both return paths close the
     * Tasklogger function opened on entry.
     */
    public static List<IPdmModelObject> getCustomForms(XtConverterContext ctx, IPdmModelObject revOrOccMop, String v6ReferenceType,
            String v6ElemName, boolean onlyByAuthor)
            throws PdmException
    {
        Tasklogger.startFunction("getCustomForms");
        if (revOrOccMop != null)
        {
            List<IPdmModelObject> returnList = new ArrayList<IPdmModelObject>();

            // Reads the settings chain one step at a time, so a missing PDM section or mapping
            // leaves config null instead of failing.
            Pdm.CustomAttributeMapping config = (Settings.general().getPdm() != null
                    && Settings.general().getPdm().getCustomAttributeMapping() != null)
                            ? Settings.general().getPdm().getCustomAttributeMapping() : null;

            if (config != null && config.isEnabled())
            {
                List<Pdm.CustomAttributeMapping.CustomObject> customObjectList = config.getCustomObject();
                if (customObjectList != null)
                {

                    for (Pdm.CustomAttributeMapping.CustomObject customObject : customObjectList)
                    {
                        if (customObject != null)
                        {
                            String j4Superprimary = customObject.getXname();
                            // A null or empty name on either side never matches, so such entries
                            // are skipped instead of compared.
                            if (!StringUtil.isNullOrEmpty(v6ElemName) && !StringUtil.isNullOrEmpty(j4Superprimary))
                            {
                                if (v6ElemName.equals(j4Superprimary))
                                {
                                    String j4Primary = customObject.getMappingtype();
                                    if (!StringUtil.isNullOrEmpty(j4Primary) && !StringUtil.isNullOrEmpty(v6ReferenceType))
                                    {
                                        if (v6ReferenceType.equals(j4Primary))
                                        {
                                            String pdmRevOrOccType = customObject.getType();
                                            String revOrOccType = revOrOccMop.getType();
                                            // The object's type string must equal the configured
                                            // type exactly, so no other type is accepted here.
                                            if (revOrOccType.equals(pdmRevOrOccType))
                                            {
                                                List<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> attributeMappings = customObject.getCustomFormAttributes();
                                                if (null != attributeMappings)
                                                {
                                                    for (int i = 0; i < attributeMappings.size(); i++)
                                                    {
                                                        Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes attributeMapping = attributeMappings.get(i);

                                                        String formType = attributeMapping.getFormtype();
                                                        String relationName = attributeMapping.getRelationname();

                                                        IPdmSession session = ctx.getPdmSession();

                                                        // Each lookup yields one object per relation name
                                                        // and form type. Null results are skipped, and a
                                                        // form reached by several mapping entries is added
                                                        // once for each of them.
                                                        IPdmModelObject formMop = PdmSystem.getInstance().getDataObject(session, revOrOccMop,
                                                                relationName, formType);
                                                        if (formMop == null)
                                                        {
                                                            continue;
                                                        }

                                                        // With onlyByAuthor set, forms the session user does
                                                        // not own are left out.
                                                        if (onlyByAuthor && !PdmSystem.getInstance().isOwnedBySessionUser(session, formMop))
                                                        {
                                                            continue;
                                                        }

                                                        returnList.add(formMop);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
            Tasklogger.endFunction("getCustomForms");
            return returnList;
        }
        Tasklogger.endFunction("getCustomForms");
        return Collections.emptyList();
    }

}
