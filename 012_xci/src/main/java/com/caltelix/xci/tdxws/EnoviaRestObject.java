/*
 * Adapts one JSON object from the REST service to the IEnoviaObject interface, so that structure
 * and document data can be read through common getters. Most getters read one key and turn a
 * missing key into an empty string. Revision getters split and convert the revision text, and date
 * getters reformat to UTC. Placement comes from a matrix and a tree order that callers set after
 * construction. setValue and addType write into the wrapped JSON, so later reads and getAttributes
 * see those values.
 */
package com.caltelix.xci.tdxws;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.NotImplementedException;
import com.caltelix.xci.interfaces.IEnoviaObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class EnoviaRestObject implements IEnoviaObject {
	private final static Logger LOG = LogManager.getLogger(EnoviaRestObject.class);

	/**
	 * Kept as given, so writes through setValue also change the JSONObject the caller passed in.
	 */
	JSONObject json;
	/**
	 * Captured once in the constructor and used by equals and hashCode, while getId rereads the
	 * JSON, so a later setValue on "id" changes only getId.
	 */
	String id;
	/**
	 * Null until addMatrix is called; while null, the placement getters return identity rotation
	 * and zero position.
	 */
	private String[] matrix = null;
	private String treeOrder = null;

	public EnoviaRestObject(JSONObject json) {
		this.json = json;
		// org.json's getString throws JSONException for an absent key, so every wrapped object
		// needs an id.
		this.id = json.getString("id");
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof EnoviaRestObject) {
			// Objects with the same id are equal; otherwise identity decides. hashCode is
			// overridden to match.
			if (this.id != null && this.id.equals(((EnoviaRestObject)o).id)) {
				return true;
			}
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return this.id == null ? super.hashCode() : this.id.hashCode();
	}

	public String getString(String key) {
		// A missing key gives null, which most getters below turn into an empty string.
		if (json.has(key)) return json.getString(key);
		return null;
	}

	public String toString() {
		String type = getString("type");
		String name = getString("name");
		String revision = getString("revision");

		// Example: type Part, id 123, name Bolt and revision A give "Part(123) Bolt A"; without a
		// type, "EnoviaRestObject" is used instead.
		String ret = (StringUtil.isNullOrEmpty(type) ? "EnoviaRestObject" : type) + "(" + this.id + ")";
		if (!StringUtil.isNullOrEmpty(name)) ret += " " + name;
		if (!StringUtil.isNullOrEmpty(revision)) ret += " " + revision;

		return ret;
	}

	public JSONObject getJSONObject(String key) {
		if (json == null) return null;
		if (!this.json.has(key)) {
			return null;
		}
		// A present key whose value is not an object is logged and yields null instead of
		// throwing.
		try {
			return this.json.getJSONObject(key);
		}
		catch(Exception e) {
			LOG.error(this + ": " + e.getMessage());
		}
		return null;
	}

	public String getValue(final String attrName) {
		return getString(attrName);
	}

	@Override
	public String toDisplayString() {
		// Unlike the getters, this reads with JSONObject.getString directly, so a missing type,
		// name or revision throws JSONException.
		String type = json.getString("type");
		String ret = type + " " + json.getString("name");
		ret += " " + json.getString("revision");
		return ret;
	}

	@Override
	public String getId() {
		return getString("id");
	}

	@Override
	public void setValue(String key, String value) {
		if (json != null) {
			json.put(key, value);
		}
	}

	@Override
	public Map<String, String> getAttributes() {
		Map<String, String> ret = new HashMap<String, String>();
		if (json != null) {
			Set<String> keys = json.keySet();
			for(String k : keys) {
				Object o = json.get(k);
				// Nested objects and arrays are left out; every other value becomes text, so
				// numbers and booleans appear in their string form.
				if (!(o instanceof JSONArray) && !(o instanceof JSONObject)) {
					ret.put(k, "" + o);
				}
			}
		}

		return ret;
	}

	@Override
	public String getIdAttributeName() {
		return "id";
	}

	@Override
	public String getName() {
		String ret = getString("name");
		return ret==null? "" : ret;
	}

	@Override
	public String getTitle() {
		String ret = getString("title");
		return ret==null? "" : ret;
	}

	@Override
	public String getRevision() {
		String ret = getString("revision");
		return ret==null? "" : ret;
	}

	@Override
	public String getMajorRevision() {
		String ret = getString("revision");
		// Cuts at the last dot: "A.3" gives "A", "1.2.3" gives "1.2", and a revision without a dot
		// is returned whole.
		if (ret!= null && ret.lastIndexOf(".") != -1) {
			ret = ret.substring(0, ret.lastIndexOf("."));
		}
		return ret==null? "" : ret;
	}

	@Override
	public String getMinorRevision() {
		String ret = getString("revision");
		if (ret!= null && ret.lastIndexOf(".") != -1) {
			// Takes the text after the last dot, so "A.3" gives "3"; without a dot the result is
			// empty.
			ret = ret.substring(ret.lastIndexOf(".") + ".".length());
		} else {
			return "";
		}
		return ret;
	}

	@Override
	public String getType() {
		String ret = getString("type");
		return ret==null? "" : ret;
	}

	@Override
	public String getOwner() {
		String ret = getString("owner");
		return ret==null? "" : ret;
	}

	@Override
	public String getDescription() {
		String ret = getString("description");
		return ret==null? "" : ret;
	}

	@Override
	public String getOrganization() {
		String ret = getString("organization");
		return ret==null? "" : ret;
	}

	@Override
	public String getProject() {
		// The project is read from the collabspace key.
		String ret = getString("collabspace");
		return ret==null? "" : ret;
	}

	private String toUtc(final String in) {
		// Any exception during parsing or formatting is logged and yields an empty string instead
		// of propagating.
		try {
			DateUtil dateUtil = new DateUtil();
			Date date = dateUtil.parseDate(in);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date.getTime());
			final String utcTimeString = dateUtil.getUTCDateString(c);
			return utcTimeString == null ? "" : utcTimeString;
		} catch (Exception e) {
			LOG.error("Failed to convert date string [" + in + "]" + e.getMessage());
			return "";
		}
	}

	@Override
	public String getCreatedUtc() {
		return toUtc(getString("created"));
	}

	@Override
	public String getModifiedUtc() {
		return toUtc(getString("modified"));
	}

	@Override
	public String getMaturity() {
		String ret = getString("state");
		return ret==null? "" : ret;
	}

	/**
	 * Reads letters as a base-26 number with digits 1 to 26, where the last letter is lowest: "A"
	 * is 1, "Z" is 26, "AA" is 27, and "AB" is 2 + 1*26 = 28. Lower case is uppercased first, any
	 * other character throws EnoviaException, and an empty string gives 0.
	 */
	private int toRevisionNumber(final String rev) throws EnoviaException {
		int ret = 0;
		/* The base is always 26, as we have only letters.*/

		/* Manage case sensitivity, starting with lower case... put it to upper case.*/
		final String revision = rev.toUpperCase();
		final int len = revision.length();
		int val = 0;

		int index;
		char indexChar;

		/* Loop backward to build value.*/
		for (index = 0; index < len; index++) {
			indexChar = revision.charAt(len - 1 - index);

			/* Alphabetic, but only upper case.*/
			if (indexChar >= 'A' && indexChar <= 'Z') {
				ret += (indexChar - 'A' + 1) * (int) Math.pow(26, index);
			}
				/* other characters.*/
			else {
				String msg = "revision mapping failed to convert to integer from '" + rev + "'";
				LOG.error(msg);
				throw new EnoviaException(msg);
			}
		}
		return ret;
	}

	private String toRevisionIndex(final String majorRevision) {
		String ret = "";
		if (!StringUtil.isNullOrEmpty(majorRevision)) {
			try {
				// A numeric revision is used as a number first, so "03" gives "3"; otherwise
				// letters are converted, so "B" gives "2", and mixed text such as "A1" gives an
				// empty string.
				ret = Integer.valueOf(majorRevision).toString();
			} catch (NumberFormatException nfe) {
				// this is fine
				try {
					ret = Integer.valueOf(toRevisionNumber(majorRevision)).toString();
				} catch (EnoviaException e) {
					ret = "";
				}
			}
		}
		return ret;
	}

	@Override
	public String getRevisionIndex() {
		// Only the major part is used, so "B.2" yields "2".
		String ret = toRevisionIndex(getMajorRevision());
		return ret==null? "" : ret;
	}

	@Override
	public String getEnterpriseItemNumber() {
		// the part number of the "dseng:EnterpriseReference" the engineering item carries
		JSONObject enterpriseReference = getJSONObject(TDXWsDefaults.REST_STRUCT_ENTERPRISE_REFERENCE);
		// A missing reference object or a missing part number both end as an empty string.
		String ret = enterpriseReference == null ? null : enterpriseReference.optString(TDXWsDefaults.REST_OBJECT_PART_NUMBER_ATTRIBUTE, null);
		return ret==null? "" : ret;
	}

	@Override
	public String getVersionId() {
		throw new NotImplementedException("EnoviaRestObject.getVersionId not Implemented yet");
	}

	@Override
	public String getPolicy() {
		String ret = getString("policy");
		return ret==null? "" : ret;
	}

	@Override
	public boolean is3DPart() {
		// A missing usage key also counts as a 3D part; only a usage other than "3DPart" returns
		// false.
		String usage = getString("usage");
		if (usage!=null && usage.equals("3DPart")) {
			return true;
		} else if (usage == null) {
			return true;
		}
		return false;
	}

	@Override
	public String getRelationType() {
		// Shares the type key with getType, which addType fills only when the REST object has
		// none.
		String ret = getString("type");
		return ret==null? "" : ret;
	}

	@Override
	public String getRelationName() {
		String ret = getString("name");
		return ret==null? "" : ret;
	}

	@Override
	public String getRelationTitle() {
		return "";
	}

	@Override
	public String getRelationDescription() {
		String ret = getString("description");
		return ret==null? "" : ret;
	}

	@Override
	public String getRelationOwner() {
		return "";
	}

	@Override
	public String getRelationOrganization() {
		return "";
	}

	@Override
	public String getRelationProject() {
		return "";
	}

	@Override
	public String getRelationCreatedUtc() {
		return toUtc(getString("created"));
	}

	@Override
	public String getRelationModifiedUtc() {
		return toUtc(getString("modified"));
	}

	@Override
	public String getRelationTreeOrder() {
			// Without a tree order set through addTreeorder, the object's id serves as the order
			// value.
			if (treeOrder == null) return getId();
			return treeOrder;
	}

	@Override
	public String[] getRelationRotation3D() {
		// the matrix holds 9 rotation values followed by 3 position values;
		// only the first 9 are returned here, identity if not available

		String[] ret = new String[9];
		// With no matrix, or fewer than 9 values, the identity rotation is returned.
		if ((null == matrix) || (matrix.length < 9)) {
			ret[0] = "1.0";
			ret[1] = "0.0";
			ret[2] = "0.0";
			ret[3] = "0.0";
			ret[4] = "1.0";
			ret[5] = "0.0";
			ret[6] = "0.0";
			ret[7] = "0.0";
			ret[8] = "1.0";
		} else {
			ret[0] = matrix[0];
			ret[1] = matrix[1];
			ret[2] = matrix[2];
			ret[3] = matrix[3];
			ret[4] = matrix[4];
			ret[5] = matrix[5];
			ret[6] = matrix[6];
			ret[7] = matrix[7];
			ret[8] = matrix[8];
		}
		return ret;
	}

	@Override
	public String[] getRelationTranslation3D() {
		// matrix values 9..11 are the position coordinates in mm, returned divided by 1000

		String[] ret = new String[3];
		// At least 12 values are needed, otherwise the origin is returned; for example, "1500" at
		// index 9 gives "1.5". A non-numeric entry throws NumberFormatException.
		if ((null == matrix) || (matrix.length < 12)) {
			ret[0] = "0.0";
			ret[1] = "0.0";
			ret[2] = "0.0";
		} else {
			ret[0] = String.valueOf(Double.valueOf(matrix[9]).doubleValue()/1000.0);
			ret[1] = String.valueOf(Double.valueOf(matrix[10]).doubleValue()/1000.0);
			ret[2] = String.valueOf(Double.valueOf(matrix[11]).doubleValue()/1000.0);
		}
		return ret;
	}

	public boolean hasMatrix() {
		// True once a non-null matrix is set, even if it has fewer values than the placement
		// getters need.
		return (null != matrix);
	}

	@Override
	public boolean isShareable() {
		return false;
	}

	@Override
	public String getDocumentTitle() {
		String ret = getString("title");
		return ret==null? "" : ret;
	}

	@Override
	public String getDocumentVersion() {
		throw new NotImplementedException("EnoviaRestObject.getDocumentVersion not Implemented yet");
	}

	@Override
	public String getDocumentRevIndex() {
		String ret = toRevisionIndex(getMajorRevision());
		return ret==null? "" : ret;		}

	@Override
	public String getPhysicalId() {
		return getId();
	}

	public void addMatrix(String[] m) {
		// Stores the array as given, and the placement getters read it by index.
		matrix = m;
	}

	public void addTreeorder(String treeorder) {
		treeOrder = treeorder;
	}

	public void addType(String type) {
		// A type already in the JSON is kept, so the relation type only fills a gap.
		if (!json.has("type") && !StringUtil.isNullOrEmpty(type)) {
			json.put("type", type);
		}
	}

	@Override
	public String getMarketingName() {
		String ret = getString("title");
		return ret==null? "" : ret;
	}

	@Override
	public String getDisplayName() {
		String ret = getString("title");
		return ret==null? "" : ret;
	}

	@Override
	public String[] getSelectedOptionsIds() {
		// Returns an empty array when there are no selected criteria; member entries that are not
		// objects or lack an id are skipped.
		if (json == null || !json.has("selectedCriteria")) return new String[0];
		List<String> ret = new ArrayList<>();
		JSONObject selectedCriteria = json.getJSONObject("selectedCriteria");
		if (selectedCriteria != null) {
			if (selectedCriteria.has("member")) {
				JSONArray members = selectedCriteria.getJSONArray("member");
				for(int i=0; i < members.length(); ++i) {
					JSONObject member = members.optJSONObject(i);
					if (member != null && member.has("id")) {
						ret.add(member.getString("id"));
					}

				}
			}
		}
		return ret.toArray(new String [ret.size()]);
	}

	public String[] getSelectedOptionsInfos() {
		// Same walk as getSelectedOptionsIds, collecting relativePath instead of id.
		if (json == null || !json.has("selectedCriteria")) return new String[0];
		List<String> ret = new ArrayList<>();
		JSONObject selectedCriteria = json.getJSONObject("selectedCriteria");
		if (selectedCriteria != null) {
			if (selectedCriteria.has("member")) {
				JSONArray members = selectedCriteria.getJSONArray("member");
				for(int i=0; i < members.length(); ++i) {
					JSONObject member = members.optJSONObject(i);
					if (member != null && member.has("relativePath")) {
						ret.add(member.getString("relativePath"));
					}

				}
			}
		}
		return ret.toArray(new String [ret.size()]);
	}
	@Override
	public String getRelationToType() {
		// These four relation-end getters throw RuntimeException on every call for this class.
		throw new RuntimeException("getRelationToType should not be called for Rest service");
	}

	@Override
	public String getRelationToName() {
		throw new RuntimeException("getRelationToName should not be called for Rest service");
	}

	@Override
	public String getRelationToId() {
		throw new RuntimeException("getRelationToId should not be called for Rest service");
	}

	@Override
	public String getRelationFromId() {
		throw new RuntimeException("getRelationFromId should not be called for Rest service");
	}
}
