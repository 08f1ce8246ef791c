/*
 * Keeps a list of fastener descriptions, each an XtFastenerInfo holding identity, revision, date
 * and fastener dimension values, with at most one entry per v6XID. Entries are added through
 * addReferenceInfo and read back as the live list in insertion order.
 */
package com.caltelix.xci.xtgw.xtconversion;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XtFastenerInfos
{
    private final List<XtFastenerInfo> fastenerList = new ArrayList<XtFastenerInfo>();

    /**
     * Only v6XID is final because it is the key for the duplicate check. The other public fields
     * can be changed after the entry is created.
     */
    public static class XtFastenerInfo
    {
        public final String v6XID;
        public String        v6Type;
        public String        v6Name;
        public String        v6ExternalId;
        public String        v6Family;
        public Short         v6FamilyIndex;
        public String        v6RevisionName;
        public String        v6MinorRevision;
        public Date          v6LastModDate;
        public String        v6FastenerType;
        public String        v6FastenerDiameter;
        public String        v6FastenerThickness;
        public String        v6FastenerHeight;

        public XtFastenerInfo(String v6XID, String v6Type, String v6Name, String v6ExternalId, String v6Family, Short v6FamilyIndex,
                String v6RevisionName, String v6MinorRevision, Date v6LastModDate, String v6FastenerType, String v6FastenerDiameter,
                String v6FastenerThickness, String v6FastenerHeight)
        {
            this.v6XID = v6XID;
            this.v6Type = v6Type;
            this.v6Name = v6Name;
            this.v6ExternalId = v6ExternalId;
            this.v6Family = v6Family;
            this.v6FamilyIndex = v6FamilyIndex;
            this.v6RevisionName = v6RevisionName;
            this.v6MinorRevision = v6MinorRevision;
            this.v6LastModDate = v6LastModDate;
            this.v6FastenerType = v6FastenerType;
            this.v6FastenerDiameter = v6FastenerDiameter;
            this.v6FastenerThickness = v6FastenerThickness;
            this.v6FastenerHeight = v6FastenerHeight;
        }
    }

    /**
     * Scans the list linearly and returns without change if an entry with an equal v6XID already
     * exists. The first data given for an XID is kept, and later calls with the same XID are
     * dropped even if their other values differ. Example: adding X1 with diameter 5 and then X1
     * with diameter 6 leaves one entry, with diameter 5.
     */
    public void addReferenceInfo(String v6XID, String v6Type, String v6Name, String v6ExternalId, String v6Family, Short v6FamilyIndex,
            String v6RevisionName, String v6MinorRevision, Date v6LastModDate, String v6FastenerType, String v6FastenerDiameter,
            String v6FastenerThickness, String v6FastenerHeight)
    {
        for (int i = 0; i < this.fastenerList.size(); i++)
        {
            XtFastenerInfo info = this.fastenerList.get(i);
            if (info.v6XID.equals(v6XID))
            {
                return;
            }
        }

        XtFastenerInfo info = new XtFastenerInfo(v6XID, v6Type, v6Name, v6ExternalId, v6Family, v6FamilyIndex, v6RevisionName, v6MinorRevision,
                v6LastModDate, v6FastenerType, v6FastenerDiameter, v6FastenerThickness, v6FastenerHeight);

        this.fastenerList.add(info);
    }

    /**
     * Returns the internal list itself, so changes made through it bypass the duplicate check in
     * addReferenceInfo.
     */
    public List<XtFastenerInfo> getFastenerInfoList()
    {
        return this.fastenerList;
    }
}
