package com.caltelix.xci.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class providing DB related functionality.
 * 
 *
 */
public class DBUtil {

	private static final Logger LOG = LogManager.getLogger(DBUtil.class);
	
	/**
	 * Converts a java.sql.Timestamp into a plain java.util.Date;
	 * other values are returned unchanged.
	 * 
	 * @param val Source Date
	 * @return Plain Date
	 */
	public static Date getDateFromDB(final Date val)  {
		if (val instanceof Timestamp) {
			// Drops the Timestamp subtype so callers get a plain Date with the same milliseconds;
			// nanoseconds below a millisecond are lost.
			return new Date(val.getTime());
		} else {
			return val;
		}
	}
	
	
	/**
	 * Helper method which deserializes the byte array into
	 * a java.util.Map.
	 * 
	 * @param mapBytes Source bytes
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getMapFromDB(final byte[] mapBytes) {
		// Returns null on any failure, including null or corrupt input or a stored object that is
		// not a Map, so callers must check for null.
		try {
			ByteArrayInputStream bIStream = new ByteArrayInputStream(mapBytes);
			ObjectInputStream oIStream = new ObjectInputStream(bIStream);
			// The cast is unchecked; a Map holding non-String entries fails only when its elements
			// are used.
			Map<String, String> mapData = (Map<String, String>) oIStream.readObject();
			oIStream.close();
			bIStream.close();
			return mapData;
		} catch (Exception ex) {
			LOG.error("getMapFromDB failed: " + ex.getMessage(), ex);
			return null;
		}
	}
	
	
	/**
	 * Helper method which serializes the java.util.Map
	 * into a byte array for storing of the values
	 * in a byte array field like BLOB.
	 * 
	 * @param map Map to be converted
	 * @return Serialized byte representation
	 */
	public static byte[] getByteArrayFromMap(final Map<String, String> map) {
		// Returns null on failure, for example when the map holds non-serializable values.
		try {
			ByteArrayOutputStream bOStream = new ByteArrayOutputStream();
			ObjectOutputStream oOStream = new ObjectOutputStream(bOStream);
			oOStream.writeObject(map);
			// Taken before close; ObjectOutputStream buffers data, but writeObject completes the
			// object so the bytes are complete here.
			byte[] mapBytes = bOStream.toByteArray();
			oOStream.close();
			bOStream.close();
			return mapBytes;
		} catch (Exception ex) {
			LOG.error("getBlobFromMap failed: " + ex.getMessage(), ex);
			return null;
		}
	}
	
}
