/*
 * Collects tuples of revision, auxiliary object, relation type and instance name in the order they
 * are added, each stored as one four-slot Object array. The tuples are read back by index through
 * typed getters, so one index names the same tuple in every getter. An index outside 0 to size()-1
 * throws IndexOutOfBoundsException from the list.
 */
package com.caltelix.xci.xtgw.xtconversion;

import com.caltelix.xci.pdm.interfaces.IPdmModelObject;

import java.util.ArrayList;

/**
 * 
 * Auxilliary infos. Momentanious only document creation is supported.
 *
 */
public class XtAuxInfos
{
    /**
     * Slot layout of each array: 0 revision, 1 auxiliary object, 2 relation type, 3 instance name.
     * The getters cast by this layout, so addInfo and the getters must keep the same order.
     */
    private final ArrayList<Object[]> objectList = new ArrayList<Object[]>();

    public void addInfo(IPdmModelObject revision, IPdmModelObject auxInfo, String relationType, String instName)
    {
        Object[] objectArray = new Object[4];
        objectArray[0] = revision;
        objectArray[1] = auxInfo;
        objectArray[2] = relationType;
        objectArray[3] = instName;
        objectList.add(objectArray);
    }

    public boolean isEmpty()
    {
        return objectList.isEmpty();
    }

    public int size()
    {
        return objectList.size();
    }

    public IPdmModelObject getRevision(int index)
    {
        Object[] objectArray = objectList.get(index);
        return (IPdmModelObject) objectArray[0];
    }

    public IPdmModelObject getDocument(int index)
    {
        Object[] objectArray = objectList.get(index);
        return (IPdmModelObject) objectArray[1];
    }

    public String getRelationType(int index)
    {
        Object[] objectArray = objectList.get(index);
        return (String) objectArray[2];
    }

    public String getInstName(int index)
    {
        Object[] objectArray = objectList.get(index);
        return (String) objectArray[3];
    }
}
