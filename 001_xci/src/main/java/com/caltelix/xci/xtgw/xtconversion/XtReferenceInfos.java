/*
 * Gathers four separate batches of pending PDM work during a conversion. The batches are reference
 * objects with property names, values and v6 identity data; forms to create; forms to update; and
 * item revisions for addCreateEmptyBvrInfo. Each batch is a list filled by its add method in call
 * order. The matching get...Array methods turn a batch into parallel arrays, where index i in
 * every array describes the same added entry. The getV6 lookups search the reference batch for a
 * given object and return the values stored for it.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XtReferenceInfos
{

    /**
     * Holds the values of one addReferenceInfo call. The name and value arrays are stored by
     * reference, not copied.
     */
    private static class XtReferenceInfo
    {
        private final IPdmModelObject referenceMop;
        private final String[]        propNames;
        private final String[][]      propValues;

        private final String          v6Family;
        private final int             v6FamilyIndex;
        private final String          v6UniqueId;
        private final String          v6ExternalId;
        private final String          v6RevisionName;
        private final String          v6LastModDate;
        private final String          v6Type;
        private final String          v6MinorRevision;

        public XtReferenceInfo(IPdmModelObject referenceMop, String[] propNames, String[][] propValues, String v6Family, int v6FamilyIndex,
                String v6UniqueId, String v6ExternalId, String v6RevisionName, String v6LastModDate, String v6Type, String v6MinorRevision)
        {
            this.referenceMop = referenceMop;
            this.propNames = propNames;
            this.propValues = propValues;
            this.v6Family = v6Family;
            this.v6FamilyIndex = v6FamilyIndex;
            this.v6UniqueId = v6UniqueId;
            this.v6ExternalId = v6ExternalId;
            this.v6RevisionName = v6RevisionName;
            this.v6LastModDate = v6LastModDate;
            this.v6Type = v6Type;
            this.v6MinorRevision = v6MinorRevision;
        }
    }

    /**
     * One pending form creation. The attribute map is copied into a new HashMap, so later changes
     * to the caller's map do not reach it, while the String arrays inside are still shared with
     * the caller.
     */
    private static class XtFormCreateInfo
    {
        private final IPdmModelObject         parentMop;
        private final String                  formName;
        private final String                  formType;
        private final Map<String, String[]>   attributes;
        private final String                  relationType;

        public XtFormCreateInfo(IPdmModelObject parentMop, String formName, String formType, Map<String, String[]> attributes, String relationType)
        {
            this.parentMop = parentMop;
            this.formName = formName;
            this.formType = formType;
            this.attributes = new HashMap<String, String[]>(attributes);
            this.relationType = relationType;
        }
    }

    /**
     * One pending update of an existing form, with the same shallow map copy as XtFormCreateInfo.
     */
    private static class XtFormUpdateInfo
    {
        private final IPdmModelObject         parentMop;
        private final IPdmModelObject         form;
        private final Map<String, String[]>   attributes;

        public XtFormUpdateInfo(IPdmModelObject parentMop, IPdmModelObject form, Map<String, String[]> attributes)
        {
            this.parentMop = parentMop;
            this.form = form;
            this.attributes = new HashMap<String, String[]>(attributes);
        }
    }

    /**
     * Holds only the item revision passed to addCreateEmptyBvrInfo.
     */
    private static class XtCreateEmptyBvrInfo
    {
        private final IPdmModelObject  itemRev;

        public XtCreateEmptyBvrInfo(IPdmModelObject itemRev)
        {
            this.itemRev = itemRev;
        }

    }

    /**
     * The four batches are independent of each other. An entry's position in its list is the index
     * it gets in every array returned for that batch.
     */
    private final List<XtReferenceInfo>      referenceData       = new ArrayList<XtReferenceInfo>();
    private final List<XtFormCreateInfo>     createFormData      = new ArrayList<XtFormCreateInfo>();
    private final List<XtFormUpdateInfo>     updateFormData      = new ArrayList<XtFormUpdateInfo>();
    private final List<XtCreateEmptyBvrInfo> createEmptyBvrData  = new ArrayList<XtCreateEmptyBvrInfo>();

    /**
     * No duplicate check is made: adding the same object twice creates two entries, and the
     * per-object getters then see only the first.
     */
    public void addReferenceInfo(IPdmModelObject referenceMop, String[] propNames, String[][] propValues, String v6Family, int v6FamilyIndex,
            String v6UniqueId, String v6ExternalId, String v6RevisionName, String v6LastModDate, String v6Type, String v6MinorRevision)
    {
        XtReferenceInfo referenceInfo = new XtReferenceInfo(referenceMop, propNames, propValues, v6Family, v6FamilyIndex, v6UniqueId,
                v6ExternalId, v6RevisionName, v6LastModDate, v6Type, v6MinorRevision);
        this.referenceData.add(referenceInfo);
    }

    /**
     * The attribute map is copied when the entry is built, so passing null fails here with a
     * NullPointerException from the HashMap copy constructor.
     */
    public void addCreateFormInfos(IPdmModelObject parentMop, String formName, String formType, Map<String, String[]> attribute,
            String relationType)
    {
        XtFormCreateInfo formInfo = new XtFormCreateInfo(parentMop, formName, formType, attribute, relationType);
        this.createFormData.add(formInfo);
    }

    public void addUpdateFormInfos(IPdmModelObject parentMop, IPdmModelObject form, Map<String, String[]> attribute)
    {
        XtFormUpdateInfo formInfo = new XtFormUpdateInfo(parentMop, form, attribute);
        this.updateFormData.add(formInfo);
    }
    
    public void addCreateEmptyBvrInfo(IPdmModelObject itemRev)
    {
        XtCreateEmptyBvrInfo bvrInfo = new XtCreateEmptyBvrInfo(itemRev);
        this.createEmptyBvrData.add(bvrInfo);
    }

    /**
     * Each call builds a fresh array sized to the current batch, so entries added later do not
     * appear in arrays already returned.
     */
    public IPdmModelObject[] getReferenceInfoReferenceMopArray()
    {
        IPdmModelObject[] mopArray = new IPdmModelObject[this.referenceData.size()];
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            mopArray[i] = this.referenceData.get(i).referenceMop;
        }
        return mopArray;
    }

    /**
     * Row i of the result is the propNames array of entry i, shared and not copied, so rows can
     * differ in length.
     */
    public String[][] getReferenceInfoPropNamesArray()
    {
        String[][] propNamesArray = new String[this.referenceData.size()][];
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            propNamesArray[i] = this.referenceData.get(i).propNames;
        }
        return propNamesArray;
    }

    /**
     * Same layout one level deeper: element i is the propValues of entry i, lined up with row i of
     * getReferenceInfoPropNamesArray and element i of getReferenceInfoReferenceMopArray.
     */
    public String[][][] getReferenceInfoPropValuesArray()
    {
        String[][][] propValuesArray = new String[this.referenceData.size()][][];
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            propValuesArray[i] = this.referenceData.get(i).propValues;
        }
        return propValuesArray;
    }

    /**
     * Together with getFormCreateInfoFormName, getFormCreateInfoFormType,
     * getFormCreateInfoAttribute and getFormCreateInfoRelationType, this builds parallel arrays
     * over the create batch, where index i in all five is the i-th addCreateFormInfos call.
     */
    public IPdmModelObject[] getFormCreateInfoParentMopArray()
    {
        IPdmModelObject[] parentMopArray = new IPdmModelObject[this.createFormData.size()];
        for (int i = 0; i < this.createFormData.size(); ++i)
        {
            parentMopArray[i] = this.createFormData.get(i).parentMop;
        }
        return parentMopArray;
    }

    public String[] getFormCreateInfoFormName()
    {
        String[] formNameArray = new String[this.createFormData.size()];
        for (int i = 0; i < this.createFormData.size(); ++i)
        {
            formNameArray[i] = this.createFormData.get(i).formName;
        }
        return formNameArray;
    }

    public String[] getFormCreateInfoFormType()
    {
        String[] formTypeArray = new String[this.createFormData.size()];
        for (int i = 0; i < this.createFormData.size(); ++i)
        {
            formTypeArray[i] = this.createFormData.get(i).formType;
        }
        return formTypeArray;
    }

    /**
     * A generic array cannot be created directly, so a raw HashMap array is allocated and filled.
     * The maps placed in it are the stored copies, so changes made through them alter the pending
     * data.
     */
    public Map<String, String[]>[] getFormCreateInfoAttribute()
    {
        @SuppressWarnings("unchecked")
        Map<String, String[]>[] attributeArray = new HashMap[this.createFormData.size()];
        for (int i = 0; i < this.createFormData.size(); ++i)
        {
            attributeArray[i] = this.createFormData.get(i).attributes;
        }
        return attributeArray;
    }

    public String[] getFormCreateInfoRelationType()
    {
        String[] relationTypeArray = new String[this.createFormData.size()];
        for (int i = 0; i < this.createFormData.size(); ++i)
        {
            relationTypeArray[i] = this.createFormData.get(i).relationType;
        }
        return relationTypeArray;
    }

    /**
     * Runs parallel to getFormUpdateInfoFormArray and getFormUpdateInfoAttribute over the update
     * batch.
     */
    public IPdmModelObject[] getFormUpdateInfoParentMopArray()
    {
        IPdmModelObject[] parentMopArray = new IPdmModelObject[this.updateFormData.size()];
        for (int i = 0; i < this.updateFormData.size(); ++i)
        {
            parentMopArray[i] = this.updateFormData.get(i).parentMop;
        }
        return parentMopArray;
    }

    public IPdmModelObject[] getFormUpdateInfoFormArray()
    {
        IPdmModelObject[] formArray = new IPdmModelObject[this.updateFormData.size()];
        for (int i = 0; i < this.updateFormData.size(); ++i)
        {
            formArray[i] = this.updateFormData.get(i).form;
        }
        return formArray;
    }

    public Map<String, String[]>[] getFormUpdateInfoAttribute()
    {
        // Uses a raw Map array for the same reason as getFormCreateInfoAttribute.
        @SuppressWarnings("unchecked")
        Map<String, String[]>[] attributeArray = new Map[this.updateFormData.size()];
        for (int i = 0; i < this.updateFormData.size(); ++i)
        {
            attributeArray[i] = this.updateFormData.get(i).attributes;
        }
        return attributeArray;
    }
    
    /**
     * Gives one element per addCreateEmptyBvrInfo call, in call order; a revision added twice
     * appears twice.
     */
    public IPdmModelObject[] getCreateEmptyBvrInfoItemRevArray()
    {
        IPdmModelObject[] itemRevArray = new IPdmModelObject[this.createEmptyBvrData.size()];
        for (int i = 0; i < this.createEmptyBvrData.size(); ++i)
        {
            itemRevArray[i] = this.createEmptyBvrData.get(i).itemRev;
        }
        return itemRevArray;
    }
    
    /**
     * Searches the reference batch linearly with equals. The first matching entry gives the
     * answer, and null means no entry exists for this object. The other getV6 lookups below work
     * the same way.
     */
    public String getV6Family(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6Family;
            }
        }
        return null;
    }

    /**
     * Returns 0 when no entry matches, which cannot be told apart from an entry stored with family
     * index 0.
     */
    public int getV6FamilyIndex(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6FamilyIndex;
            }
        }
        return 0;
    }

    /**
     * Null is returned both when no entry matches and when the stored id was null.
     */
    public String getV6UniqueId(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6UniqueId;
            }
        }
        return null;
    }

    /**
     * Uses the same first-match search, so a null result can also be a stored null.
     */
    public String getV6ExternalId(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6ExternalId;
            }
        }
        return null;
    }

    /**
     * Returns the revision name of the first entry for the object, or null if there is none.
     */
    public String getV6RevisionName(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6RevisionName;
            }
        }
        return null;
    }

    /**
     * Returns the date as the string it was stored as; no parsing takes place.
     */
    public String getV6LastModificationDate(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6LastModDate;
            }
        }
        return null;
    }

    /**
     * Returns the type of the first entry for the object, or null when the object has no entry.
     */
    public String getV6Type(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6Type;
            }
        }
        return null;
    }

    /**
     * Returns the minor revision of the first entry for the object, or null when the object has no
     * entry.
     */
    public String getV6MinorRevision(IPdmModelObject referenceMop)
    {
        for (int i = 0; i < this.referenceData.size(); ++i)
        {
            if (this.referenceData.get(i).referenceMop.equals(referenceMop))
            {
                return this.referenceData.get(i).v6MinorRevision;
            }
        }
        return null;
    }
}
