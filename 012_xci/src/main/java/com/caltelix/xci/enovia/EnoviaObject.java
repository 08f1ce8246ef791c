/*
 * Holds one Enovia object or relation as its id plus a map of selected attribute values, keyed by
 * select expressions such as "revision" or "attribute[PLMEntity.V_Name]". Callers fill the map
 * through addAttribute or setValue, and the IEnoviaObject getters read it back; most of them
 * replace a missing value with an empty string. Some getters derive values: the name falls back
 * from the external id to the plain name, the major and minor revision split the plain revision at
 * its last dot, and list values are split on a control character. Equality and hash code follow
 * the id whenever it is set.
 */
package com.caltelix.xci.enovia;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.interfaces.IEnoviaObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * class containing an arbitrary amount of attributes for an enovia object
 */
public class EnoviaObject implements IEnoviaObject {

	/**
	 * Kept apart from the attribute map, so getValue("id") sees only what was added under that
	 * key; the id alone drives equals and hashCode.
	 */
	private final String id;
	@Override
	public String getId() {
		return id;
	}
	@Override
	public String getIdAttributeName() {
		return "id";
	}

	/**
	 * Keys are select strings exactly as added. Adding an existing key replaces its value, and a
	 * null value reads back as null, which the getters treat like a missing key.
	 */
	private Map<String, String> attributes = new HashMap<String, String>();
	
	/**
	 * constructor
	 * @param id the id
	 */
	public EnoviaObject(String id) {
		this.id = id;
	}
	
	/**
	 * method for adding an attribute to the EnoviaObject
	 * @param key attribute key
	 * @param value attribute value
	 */
	public void addAttribute(String key, String value) {
		attributes.put(key, value);
	}
	
	/**
	 * retrieves the keys currently stored
	 * @return the set of keys
	 */
	public Set<String> getAttributeKeys() {
		// The returned set is the map's live key view: later additions show up in it, and removing
		// a key through it removes that attribute.
		return attributes.keySet();
	}
	
	/**
	 * get the specified value
	 * @param key the key
	 * @return the value or null if not exists
	 */
	@Override
	public String getValue(String key) {
		return attributes.get(key);
	}
	
	/**
	 * Get all Attribute values of an Attribute of type "List"
	 * @param key the key
	 * @return attribute values as a String array
	 */
	public String[] getListValue(String key) {
		// The value is split on the character with code 7. StringTokenizer merges consecutive
		// separators and drops leading and trailing ones, so "a", separator, separator, "b" gives
		// ["a","b"]. An absent key returns null, while an empty value returns an empty array.
		String valueList = attributes.get(key);
		
		if (valueList!=null) {
			StringTokenizer st = new StringTokenizer(valueList, "\07");
			List<String> resultList = new ArrayList<String>();
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				resultList.add((token==null) ? "" : token);
			}
			return resultList.toArray(new String[resultList.size()]);
		}
		return null;
	}

	@Override
	public Map<String, String> getAttributes() {
		// Returns a shallow copy, so changes to the returned map do not reach this object. The
		// cast holds because the field is created as a HashMap and is never reassigned here.
		return (Map<String, String>)((HashMap<String, String>)attributes).clone();
	}
	
	@Override
	public String toString() {
		// Missing values are concatenated as the text "null", unlike the getters, which substitute
		// empty strings.
		String result = attributes.get("type") + " " +
						attributes.get("attribute[PLMEntity.PLM_ExternalID]") + " " +
						attributes.get("majorrevision");
		return result;
	}
	
	/**
	 * interesting debugging method for dumping the enovia object.
	 * @return info string
	 */
	public String dumpToString() {
		// One line per attribute is added to the id, in HashMap iteration order, which is
		// unspecified.
		String ret = id;
		for (String attrKey : attributes.keySet()) {
			ret += "\n" + attrKey + "[" + attributes.get(attrKey) + "]";
		}
		ret += "\n";
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		// Ids are compared only when this object has one. With a null id, equality falls back to
		// identity; an object with an id compared to one without returns false.
		if (o instanceof EnoviaObject && id != null) {
			return id.equals(((EnoviaObject) o).getId());
		} else {
			return super.equals(o);
		}
	}
	
	@Override
	public int hashCode() {
		// Equal ids give equal hashes, which keeps hashCode consistent with equals; the identity
		// hash is used when the id is null.
		if (id != null) {
			return id.hashCode();
		} else {
			return super.hashCode();
		}
	}

	@Override
	public String toDisplayString() {
		String result = attributes.get("type") + " " +
						attributes.get("attribute[PLMEntity.PLM_ExternalID]") + " " +
						attributes.get("majorrevision");
		return result;
	}

	@Override
	public void setValue(String key, String value) {
		attributes.put(key, value);
	}

	@Override
	public String getName() {
		// external id first
		String attExternalId = attributes.get("attribute[PLMEntity.PLM_ExternalID]");
		// An empty external id counts as missing, so the object falls through to the plain name.
		if (!StringUtil.isNullOrEmpty(attExternalId)) {
			return attExternalId;
		}

		String attName = attributes.get("name");
		return (attName == null ? "" : attName);
	}

	@Override
	public String getMajorRevision() {
		String majorRevision = attributes.get("majorrevision");
		// An explicit major revision wins. Otherwise the text before the last dot of the revision
		// is used, so "A.3" gives "A", "A.B.3" gives "A.B", and "A" is returned whole.
		if (!StringUtil.isNullOrEmpty(majorRevision)) {
			return majorRevision;
		} else {
			String attRevision = attributes.get("revision");
			if ((attRevision != null) && (attRevision.lastIndexOf(".") != -1)) {
				return attRevision.substring(0, attRevision.lastIndexOf(".")); // return
																// part
																// in front
																// of '.'
			} else {
				return (attRevision == null ? "" : attRevision);
			}
		}
	}

	@Override
	public String getMinorRevision() {
		String minorRevision = attributes.get("minorrevision");
		// The fallback keeps the dot: revision "A.3" gives ".3", and a revision without a dot
		// gives "".
		if (!StringUtil.isNullOrEmpty(minorRevision)) {
			return minorRevision;
		} else {
			String attRevision = attributes.get("revision");
			if ((attRevision != null) && (attRevision.lastIndexOf(".") != -1)) {
				return attRevision.substring(attRevision.lastIndexOf(".")); // return
																// part
																// including
																// '.'
			} else {
				return "";
			}
		}
	}

	@Override
	public String getTitle() {
		String attName = attributes.get("attribute[PLMEntity.V_Name]");
		return (attName == null ? "" : attName);
	}

	@Override
	public String getRevision() {
		String attRevision = attributes.get("revision");
		return (attRevision == null ? "" : attRevision);
	}
	
	@Override
	public String getType() {
		String attType = attributes.get("type");
		return (attType == null ? "" : attType);
	}
	
	@Override
	public String getOwner() {
		String attOwner = attributes.get("owner");
		return (attOwner == null ? "" : attOwner);
	}
	
	@Override
	public String getDescription() {
		String attDescription = attributes.get("attribute[PLMEntity.V_description]");
		return attDescription==null ? "" : attDescription;
	}
	
	@Override
	public String getOrganization() {
		String attOrganization = attributes.get("organization");
		return attOrganization==null ? "" : attOrganization;
	}

	@Override
	public String getProject() {
		String attProject = attributes.get("project");
		return attProject==null ? "" : attProject; 
	}
	
	@Override
	public String getCreatedUtc() {
		String attOriginated = attributes.get("originated");
		return attOriginated==null ? "" : attOriginated;
	}

	@Override
	public String getModifiedUtc() {
		String attModified = attributes.get("modified");
		return attModified==null ? "" : attModified;
	}

	@Override
	public String getMaturity() {
		String attMaturity = attributes.get("current");
		return attMaturity==null ? "" : attMaturity;
	}
	
	@Override
	public String getRevisionIndex() {
		String attMajorOrder = attributes.get("majororder");
		// A non-empty majororder is raised by one, so "0" gives "1"; a non-numeric value throws
		// NumberFormatException. Without it the V_order attribute is returned as stored, which can
		// be null.
		if (!StringUtil.isNullOrEmpty(attMajorOrder)) {
			int si = Integer.parseInt(attMajorOrder);
			return si+1+"";
		} else {
			return attributes.get("attribute[PLMReference.V_order]");
		}
	}
	
	@Override
	public String getEnterpriseItemNumber() {
		// the ADK objects carry no enterprise reference, only the web services' items do
		return "";
	}

	@Override
	public String getVersionId() {
		String attVersionId = attributes.get("versionid");
		return attVersionId==null ? "" : attVersionId;
	}
	
	@Override
	public String getPolicy() {
		String attPolicy = attributes.get("policy");
		return attPolicy==null ? "" : attPolicy;
	}
	@Override
	public boolean is3DPart() {
		// Requires an exact, case-sensitive match of the usage value; a missing value gives false.
		return "3DPart".equals(attributes.get("attribute[PLMEntity.V_usage]"));
	}

	@Override
	public String getRelationType() {
		// Reads the same "type" key as getType; the relation getters below likewise share the
		// owner, organization, project and date keys with the object getters.
		String attToRelType = attributes.get("type");
		return attToRelType==null ? "" : attToRelType;
	}
	@Override
	public String getRelationName() {
		String attRelName = attributes.get("attribute[PLMInstance.PLM_ExternalID]");
		return attRelName==null ? "" : attRelName;
	}
	@Override
	public String getRelationTitle() {
		String attRelTitle = attributes.get("attribute[PLMInstance.V_Name]");
		return attRelTitle==null ? "" : attRelTitle;
	}
	@Override
	public String getRelationDescription() {
		String attRelDescription = attributes.get("attribute[PLMInstance.V_description]");
		return attRelDescription==null ? "" : attRelDescription;
	}

	@Override
	public String getRelationOwner() {
		String attRelOwner = attributes.get("owner");
		return attRelOwner==null ? "" : attRelOwner;
	}

	@Override
	public String getRelationOrganization() {
		String attRelOrganization = attributes.get("organization");
		return attRelOrganization==null ? "" : attRelOrganization;
	}

	@Override
	public String getRelationProject() {
		String attRelProject = attributes.get("project");
		return attRelProject==null ? "" : attRelProject; 
	}
	@Override
	public String getRelationCreatedUtc() {
		String attRelOriginated = attributes.get("originated");
		return attRelOriginated==null ? "" : attRelOriginated;
	}
	@Override
	public String getRelationModifiedUtc() {
		String attRelModified = attributes.get("modified");
		return attRelModified==null ? "" : attRelModified;
	}

	@Override
	public String getRelationTreeOrder() {
		String attRelTreeOrder = attributes.get("attribute[PLMInstance.V_TreeOrder]");
		return attRelTreeOrder==null ? "" : attRelTreeOrder;
	}

	@Override
	public String[] getRelationRotation3D() {
		// The nine entries are V_matrix_1 to V_matrix_9 in order. Missing entries stay null here
		// instead of becoming empty strings.
		String[] attRelRot = new String[9];
		attRelRot[0] = attributes.get("attribute[LPAbstractInstance.V_matrix_1]");
		attRelRot[1] = attributes.get("attribute[LPAbstractInstance.V_matrix_2]");
		attRelRot[2] = attributes.get("attribute[LPAbstractInstance.V_matrix_3]");
		attRelRot[3] = attributes.get("attribute[LPAbstractInstance.V_matrix_4]");
		attRelRot[4] = attributes.get("attribute[LPAbstractInstance.V_matrix_5]");
		attRelRot[5] = attributes.get("attribute[LPAbstractInstance.V_matrix_6]");
		attRelRot[6] = attributes.get("attribute[LPAbstractInstance.V_matrix_7]");
		attRelRot[7] = attributes.get("attribute[LPAbstractInstance.V_matrix_8]");
		attRelRot[8] = attributes.get("attribute[LPAbstractInstance.V_matrix_9]");
		return attRelRot;
	}

	@Override
	public String[] getRelationTranslation3D() {
		// The translation comes from V_matrix_10 to V_matrix_12, and missing entries stay null
		// here as well.
		String[] attRelTrans = new String[3];
		attRelTrans[0] = attributes.get("attribute[LPAbstractInstance.V_matrix_10]");
		attRelTrans[1] = attributes.get("attribute[LPAbstractInstance.V_matrix_11]");
		attRelTrans[2] = attributes.get("attribute[LPAbstractInstance.V_matrix_12]");
		return attRelTrans;
	}
	
	@Override
	public boolean isShareable() {
		String attRelisOnceInstantiable = attributes.get("attribute[PLMCoreRepReference.V_isOnceInstantiable]");
		// Boolean.valueOf is true only for "true" in any letter case, so a missing or other value
		// makes the object shareable.
		return !Boolean.valueOf(attRelisOnceInstantiable);
	}
	
	@Override
	public String getDocumentTitle() {
		// The key is the bare "Title", not an attribute[...] select like the title used by
		// getTitle.
		String attName = attributes.get("Title");
		return (attName == null ? "" : attName);
	}
	
	@Override
	public String getDocumentVersion() {
		String attVersion = attributes.get("versionid");
		return (attVersion == null ? "" : attVersion);
	}
	
	@Override
	public String getDocumentRevIndex() {
		String attRevIndex = attributes.get("revindex");
		return (attRevIndex == null ? "" : attRevIndex);
	}
	
	@Override
	public String getPhysicalId() {
		String attPhysicalId = attributes.get("physicalid");
		return (attPhysicalId == null ? "" : attPhysicalId);
	}
	
	@Override
	public String getMarketingName() {
		String attMarketingName = attributes.get("attribute[Marketing Name]");
		return (attMarketingName == null ? "" : attMarketingName);
	}
	
	@Override
	public String getDisplayName() {
		String attDisplayName = attributes.get("attribute[Display Name]");
		return (attDisplayName == null ? "" : attDisplayName);
	}
	
	@Override
	public String[] getSelectedOptionsIds() {
		String[] attOptions = getListValue("from[Selected Options].physicalid");
		
		// An absent list becomes an empty array, so callers can iterate without a null check.
		return (attOptions == null ? new String[0] : attOptions);
	}
	
	@Override
	public String getRelationToType() {
		String attRelToType = attributes.get("torel.to.type");
		return (attRelToType == null ? "" : attRelToType);
	}
	
	@Override
	public String getRelationToName() {
		String attRelToName = attributes.get("torel.to.name");
		return (attRelToName == null ? "" : attRelToName);
	}
	
	@Override
	public String getRelationToId() {
		String attRelToId = attributes.get("torel.to.id");
		return (attRelToId == null ? "" : attRelToId);
	}

	@Override
	public String getRelationFromId() {
		String attRelFromId = attributes.get("torel.from.id");
		return (attRelFromId == null ? "" : attRelFromId);
	}

}
