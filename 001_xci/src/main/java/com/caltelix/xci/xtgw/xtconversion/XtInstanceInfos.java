/*
 * Records parent-child instance relations for a structure conversion, grouped under the parent
 * object, and keeps a separate list of fastener stackings. addInstanceInfo creates each
 * InstanceInfo and files it under its parent. The getters return a parent's entries or its
 * children, or split the entries by the public isHandled flag. Several InstanceInfo fields stay
 * mutable, so later steps can fill in new ids, occurrence objects and fastener data on the same
 * objects the getters return.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.commons.MultiHashMap;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.model.PdmCustomInstanceAttribute;
import com.caltelix.xci.xpdmxml.FastenerInst;
import com.caltelix.xci.xpdmxml.ProductInst;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class XtInstanceInfos
{
    /**
     * Keyed by parent object; get returns the list of InstanceInfo entries added for that parent.
     */
    private final MultiHashMap<IPdmModelObject, InstanceInfo> instanceData = new MultiHashMap<IPdmModelObject, InstanceInfo>();
    private final List<StackingInfo>                          stackingData = new ArrayList<StackingInfo>();

    /**
     * Non-static inner class with a private constructor, so instances come only from
     * addInstanceInfo, and each one holds a reference to its owning XtInstanceInfos.
     */
    public class InstanceInfo
    {
        public final String                      ownerInternalId;
        public final IPdmModelObject             childMop;
        public String                            instId;
        public final String                      childInternalId;
        public final String                      v6ExternalInstId;
        /**
         * The transformation array is stored by reference, not copied, so later changes to the
         * caller's array show up here.
         */
        public final double[]                    trafo;
        public final String                      v6LastModDate;
        public final String                      v6RelationType;
        /**
         * Starts false. getHandledInstanceInfos and getUnhandledInstanceInfos split a parent's
         * entries by this flag, so it must be set before those calls to have any effect.
         */
        public boolean                           isHandled = false;

        /**
         * The fastener fields start false or null and are left for later steps to fill in.
         */
        public boolean                           isFastenerInst = false;
        public String                            v6FastenerInstXid = null;
        public String                            v6FastenerInstExternalId = null;
        public String                            v6FastenerInstLastModDate = null;
        public String                            v6FastenerInstFastenerXid  = null;
        public String                            newInstId = null;

        public final String                      v6OrderId;
        public       IPdmModelObject             childOccMop;
        public       IPdmModelObject             childOccThreadMop;
        
        public final String                      createType;

        public final List<PdmCustomInstanceAttribute> customInstanceAttributes;

        private InstanceInfo(String ownerInternalId, IPdmModelObject childMop, String childInternalId, String instId,
                String v6ExternalInstId, double[] trafo, String v6LastModDate, String v6RelationType, String v6OrderId,
                String createType, List<PdmCustomInstanceAttribute> customInstanceAttributes)
        {
            this.ownerInternalId = ownerInternalId;
            this.childMop = childMop;
            this.childInternalId = childInternalId;
            this.instId = instId;
            this.v6ExternalInstId = v6ExternalInstId;
            this.trafo = trafo;
            this.v6LastModDate = v6LastModDate;
            this.v6RelationType = v6RelationType;
            this.v6OrderId = v6OrderId;
            this.createType = createType;
            this.customInstanceAttributes = customInstanceAttributes;
        }

        @Override
        public String toString()
        {
            // Example: owner O1, instance I2 and child C3 give (O1)-(I2)->(C3).
            return "(" + this.ownerInternalId + ")" + "-" + "(" + this.instId + ")" + "->" + "(" + this.childInternalId + ")";
        }
    }

    public class StackingInfo
    {
        public final FastenerInst fastenerInst;
        public final ProductInst[] stackingProductInstanceArray;

        public StackingInfo(FastenerInst fastenerInst, ProductInst[] stackingProductInstanceArray)
        {
            this.fastenerInst = fastenerInst;
            this.stackingProductInstanceArray = stackingProductInstanceArray;
        }

        @Override
        public String toString()
        {
            // Each step wraps the text built so far together with the next id in brackets. Ids a
            // and then b give "[a] " and then "[[a] b] ", so fastener f yields (f)->([[a] b] ).
            String strIDs = "";
            if (this.stackingProductInstanceArray != null && this.stackingProductInstanceArray.length > 0)
            {
                for (ProductInst pi : this.stackingProductInstanceArray)
                {
                    strIDs = "[" + strIDs + pi.getId() + "]" + " ";                    
                }
            }

            return "(" + this.fastenerInst.getId() + ")" + "->" + "(" + strIDs + ")";
        }
    }

    

    
    /**
     * The parent object is the grouping key. One parent can receive any number of entries, and no
     * duplicate check is made. The new entry is returned so the caller can adjust its mutable
     * fields.
     */
    public InstanceInfo addInstanceInfo(IPdmModelObject parentMop, String ownerInternalId, IPdmModelObject childMop, String childInternalId,
            String instId, String v6ExternalInstId, double[] trafo, String v6LastModDate, String v6RelationType, String v6OrderId,
            String createType, List<PdmCustomInstanceAttribute> customInstanceAttributes)
    {
        InstanceInfo ii = new InstanceInfo(ownerInternalId, childMop, childInternalId, instId, v6ExternalInstId, trafo, v6LastModDate, v6RelationType, v6OrderId, createType, customInstanceAttributes);
        this.instanceData.addValue(parentMop, ii);
        return ii;
    }

    /**
     * Returns the map's keys, one for each parent passed to addInstanceInfo, as a new array.
     */
    public IPdmModelObject[] getParents()
    {
        Set<IPdmModelObject> parentsSet = this.instanceData.keySet();
        return parentsSet.toArray(new IPdmModelObject[parentsSet.size()]);
    }

    public InstanceInfo[] getAllInstanceInfos(IPdmModelObject parent)
    {
        List<InstanceInfo> instanceList = this.instanceData.get(parent);
        return instanceList.toArray(new InstanceInfo[instanceList.size()]);
    }

    /**
     * Copies the matching entries into a new array and leaves the stored list untouched. Their
     * order follows the list returned for the parent; getUnhandledInstanceInfos works the same way
     * for the opposite flag.
     */
    public InstanceInfo[] getHandledInstanceInfos(IPdmModelObject parent)
    {
        List<InstanceInfo> instanceList = this.instanceData.get(parent);

        List<InstanceInfo> handeldInstanceList = new ArrayList<InstanceInfo>(instanceList.size());
        for (InstanceInfo instanceInfo : instanceList)
        {
            if (instanceInfo.isHandled)
            {
                handeldInstanceList.add(instanceInfo);
            }
        }

        return handeldInstanceList.toArray(new InstanceInfo[handeldInstanceList.size()]);
    }

    public InstanceInfo[] getUnhandledInstanceInfos(IPdmModelObject parent)
    {
        List<InstanceInfo> instanceList = this.instanceData.get(parent);

        List<InstanceInfo> unhandeldInstanceList = new ArrayList<InstanceInfo>(instanceList.size());
        for (InstanceInfo instanceInfo : instanceList)
        {
            if (!instanceInfo.isHandled)
            {
                unhandeldInstanceList.add(instanceInfo);
            }
        }

        return unhandeldInstanceList.toArray(new InstanceInfo[unhandeldInstanceList.size()]);
    }

    public StackingInfo[] getStackingInfos()
    {
        return this.stackingData.toArray(new StackingInfo[this.stackingData.size()]);
    }

    /**
     * Gives one child per entry, so a child used twice under the same parent appears twice.
     */
    public IPdmModelObject[] getChildMops(IPdmModelObject parent)
    {
        List<InstanceInfo> instanceList = this.instanceData.get(parent);

        List<IPdmModelObject> childMopList = new ArrayList<IPdmModelObject>(instanceList.size());
        for (InstanceInfo instanceInfo : instanceList)
        {
            childMopList.add(instanceInfo.childMop);
        }

        return childMopList.toArray(new IPdmModelObject[childMopList.size()]);
    }

    /**
     * Stacking entries are not tied to a parent, and getStackingInfos returns them together in the
     * order they were added.
     */
    public void addStacking(FastenerInst fastenerInst, ProductInst[] stackingProductInstanceArray)
    {
        StackingInfo si = new StackingInfo(fastenerInst, stackingProductInstanceArray);
        this.stackingData.add(si);
        
    }
}
