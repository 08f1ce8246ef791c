/*
 * Translates logical database names and column type tokens into the concrete SQL names to use,
 * falling back to the key itself when the map holds no entry for it. Keys that start with the
 * overwrite marker have no usable fallback, so a lookup of one throws unless an entry was put for
 * it first, and those entries must be filled before any SQL is built from them. The table and
 * sequence name helpers pass both the shared prefix and the key through the same lookup, so a put
 * can remap either part.
 */
package com.caltelix.xci.db;

import com.caltelix.xci.exceptions.XciRuntimeException;

import java.util.HashMap;

public class Dictionary extends HashMap<String, String> {
	private static final long serialVersionUID = -872597016630394761L;
	/**
	 * Every variable datatype constant starts with this prefix, and get uses it to refuse to
	 * return such a key unmapped.
	 */
	private static final String OVERWRITE_MARKER = "_!_";

	/**
	 * Both prefix constants hold the same text, so they are one map key: a put for either changes
	 * the prefix of table and sequence names alike.
	 */
	public static final String PREFIX_TABLENAME = "XCI_";
	public static final String PREFIX_SEQUENCENAME = "XCI_";

	// TABLES:
	public static final String TABLENAME_NAMEDSTRUCTURE = "NAMED_STRUCTURE";
	public static final String TABLENAME_DOCUMENT = "V6_DOCUMENT";
	public static final String TABLENAME_DOCUMENTINSTANCE = "V6_DOCUMENT_INSTANCE";
	public static final String TABLENAME_PRODUCT = "V6_PRODUCT";
	public static final String TABLENAME_PRODUCTINSTANCE = "V6_PRODUCT_INSTANCE";
	public static final String TABLENAME_EXIST = "V6_EXIST";
	public static final String TABLENAME_V6_OPERATION = "V6_OPERATION";
	public static final String TABLENAME_OPERATION = "OPERATION";
	public static final String TABLENAME_INFO = "INFO";
	public static final String TABLENAME_V6_FASTENER = "V6_FASTENER";
	public static final String TABLENAME_FASTENERINSTANCE = "V6_FASTENERINSTANCE";
	public static final String TABLENAME_PROCESS_INFO = "PROCESS_INFO";
	public static final String TABLENAME_JOB = "JOB";
	public static final String TABLENAME_FOLDER = "V6_FOLDER";
	public static final String TABLENAME_PARAMETER = "PARAMETER";

	// Data Types:
	public static final String DATATYPE_NUMBER = "NUMBER";
	/**
	 * These fixed types carry no marker, so when unmapped they pass through as literal SQL text,
	 * e.g. get(DATATYPE_INT) returns "NUMBER(10)".
	 */
	public static final String DATATYPE_SHORT = "NUMBER(5)";
	public static final String DATATYPE_INT = "NUMBER(10)";
	public static final String DATATYPE_BIGINT = "NUMBER(20)";
	public static final String DATATYPE_TIME = "TIME";
	public static final String DATATYPE_DATE = "DATE";
	public static final String DATATYPE_TIMESTAMP = "TIMESTAMP";
	public static final String DATATYPE_BINARY = "BLOB";
	public static final String DATATYPE_BOOL = "NUMBER(1)";
	public static final String DATATYPE_BOOL_TRUE = "1";
	public static final String DATATYPE_BOOL_FALSE = "0";

	// Variable Data Types:
	public static final String DATATYPE_INDEX = OVERWRITE_MARKER + "DATATYPE_INDEX";
	public static final String DATATYPE_PDM_TYPE = OVERWRITE_MARKER + "DATATYPE_PDM_TYPE";
	public static final String DATATYPE_PDM_ID = OVERWRITE_MARKER + "DATATYPE_PDM_ID";
	public static final String DATATYPE_PDM_OBID = OVERWRITE_MARKER + "DATATYPE_PDM_OBID";
	public static final String DATATYPE_PDM_REV_ID = OVERWRITE_MARKER + "DATATYPE_PDM_REV_ID";
	public static final String DATATYPE_V6_ID = OVERWRITE_MARKER + "DATATYPE_V6_ID";
	public static final String DATATYPE_V6_XID = OVERWRITE_MARKER + "DATATYPE_V6_XID";
	public static final String DATATYPE_V6_TYPE = OVERWRITE_MARKER + "DATATYPE_V6_TYPE";
	public static final String DATATYPE_V6_FAMILY_XID = OVERWRITE_MARKER + "DATATYPE_V6_FAMILY_XID";
	public static final String DATATYPE_V6_FAMILY_INDEX = OVERWRITE_MARKER + "DATATYPE_V6_FAMILY_INDEX";
	public static final String DATATYPE_V6_REVISION_NAME = OVERWRITE_MARKER + "DATATYPE_V6_REVISION_NAME";
	public static final String DATATYPE_V6_OWNED = OVERWRITE_MARKER + "DATATYPE_V6_OWNED";
	public static final String DATATYPE_NAME = OVERWRITE_MARKER + "DATATYPE_NAME";
	public static final String DATATYPE_FILE_NAME = OVERWRITE_MARKER + "DATATYPE_FILE_NAME";
	public static final String DATATYPE_VALUE = OVERWRITE_MARKER + "DATATYPE_VALUE";
	public static final String DATATYPE_ENTRY_POINT = OVERWRITE_MARKER + "DATATYPE_ENTRY_POINT";
	public static final String DATATYPE_CONTEXT = OVERWRITE_MARKER + "DATATYPE_CONTEXT";
	public static final String DATATYPE_STRING_2048 = OVERWRITE_MARKER + "DATATYPE_STRING_2048";
	public static final String DATATYPE_STRING_1024 = OVERWRITE_MARKER + "DATATYPE_STRING_1024";
	public static final String DATATYPE_STRING_256 = OVERWRITE_MARKER + "DATATYPE_STRING_256";
	public static final String DATATYPE_STRING_100 = OVERWRITE_MARKER + "DATATYPE_STRING_100";
	public static final String DATATYPE_STRING_50 = OVERWRITE_MARKER + "DATATYPE_STRING_50";
	public static final String DATATYPE_DESCRIPTION = OVERWRITE_MARKER + "DATATYPE_DESCRIPTION";
	public static final String DATATYPE_USERNAME = OVERWRITE_MARKER + "DATATYPE_USERNAME";
	public static final String DATATYPE_UUID = OVERWRITE_MARKER + "DATATYPE_UUID";

	public Dictionary() {
		// The map starts empty, so every key resolves to itself until entries are put.
		super(16);
	}

	@Override
	public String get(Object key) {
		// A null here covers both a missing key and a key explicitly mapped to null.
		String value = super.get(key);
		if (value == null) {
			// A key that is not a String fails this cast with ClassCastException, and a null key
			// fails the startsWith call below.
			value = (String)key;
			if (value.startsWith(OVERWRITE_MARKER)) {
				throw new XciRuntimeException("value must be overwritten in DBAdapter " + value);
			}
		}
		return value;
	}

	public String getFullTableName(String key) {
		// With no entries, getFullTableName(TABLENAME_JOB) gives "XCI_" + "JOB" = "XCI_JOB"; after
		// put(TABLENAME_JOB, "JOBS") it gives "XCI_JOBS".
		return get(PREFIX_TABLENAME) + get(key);
	}

	public String getFullSequenceName(String key) {
		// Built the same way as table names, so a marker key passed here throws just as it does in
		// get.
		return get(PREFIX_SEQUENCENAME) + get(key);
	}
}
