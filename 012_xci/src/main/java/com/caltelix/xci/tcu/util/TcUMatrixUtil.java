package com.caltelix.xci.tcu.util;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcUConstants;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;

/**
 * Provides access to matrices.
 */
public class TcUMatrixUtil {
	/**
	 * Get the relative transformation matrix defined at the specified bom line.
	 *
	 * @param session the session
	 * @param bomLine the specified bom line
	 *
	 * @return the meaning of the 16 numbers (4x4 matrix) in column major order<br>
	 *     rot  rot  rot  x<br>
	 *     rot  rot  rot  y<br>
	 *     rot  rot  rot  z<br>
	 *     0    0    0    1
	 * @throws PdmException in case of failures.
	 */
	public static String[] getLegacyTransformation(Session session, ModelObjectProxy bomLine) throws PdmException {
		TcUPropertyUtil.loadProperties(session, bomLine, new String[] { "xform" });
		ModelObjectProxy legacyTransform = TcUPropertyUtil.getPropertyModelObjectValue(session, bomLine, "xform");
		if (legacyTransform != null) {
			TcUPropertyUtil.loadProperties(session, legacyTransform, new String[] { "xform_data" });
			double[] xform = TcUPropertyUtil.getPropertyDoubleArrayValue(session, legacyTransform, "xform_data");
			// Fewer than 16 values means there is no usable matrix, and the caller then gets null.
			if (xform != null && xform.length >= 16) {
				// The source array is read with stride 4, which transposes it into the documented
				// order. The translation elements 3, 7 and 11 are divided by 1000; for example
				// 2500.0 becomes 2.5.
				return new String[] { Double.toString(xform[0]),
						Double.toString(xform[4]), Double.toString(xform[8]), Double.toString(xform[12]),
						Double.toString(xform[1]), Double.toString(xform[5]), Double.toString(xform[9]), Double.toString(xform[13]),
						Double.toString(xform[2]), Double.toString(xform[6]), Double.toString(xform[10]), Double.toString(xform[14]),
						Double.toString(xform[3] / 1000.0), Double.toString(xform[7] / 1000.0), Double.toString(xform[11] / 1000.0), Double.toString(xform[15])};
			}
		}
		return null;
	}

	/**
	 * Get the relative transformation matrix defined at the specified bom line.
	 *
	 * @param session the session
	 * @param bomLine the specified bom line
	 * @param checkLegacyData <code>true</code> in case of a fallback to legacy transformation data is wanted,
	 *     <code>false</code> for skipping legacy tranformation data.
	 *
	 * @return the meaning of the 16 numbers (4x4 matrix) in column major order<br>
	 *     rot  rot  rot  x<br>
	 *     rot  rot  rot  y<br>
	 *     rot  rot  rot  z<br>
	 *     0    0    0    1
	 * @throws PdmException in case of failures.
	 */
	public static String[] getMatrixFromOccurence(Session session, ModelObjectProxy bomLine, boolean checkLegacyData) throws PdmException {
		// The result has one entry for each extended transform property and keeps the raw display
		// strings, which may be null or empty.
		String[] xform = new String[TcUConstants.PROP_EXT_TRANSFORM_X.length];
		boolean isZero = true;

		for (int ii = 0; ii < TcUConstants.PROP_EXT_TRANSFORM_X.length; ii++) {
			xform[ii] = TcUPropertyUtil.getPropertyDisplayableValue(session, bomLine, TcUConstants.PROP_EXT_TRANSFORM_X[ii]);
			try {
				// Empty or non-numeric entries do not count as non-zero, so a line with no values
				// at all counts as zero.
				if (StringUtil.isNullOrEmpty(xform[ii])) {
					continue;
				}
				double val = Double.parseDouble(xform[ii]);
				if (val != 0) {
					isZero = false;
				}
			} catch (NumberFormatException ex) {
				// ignore
			}
		}
		// The legacy xform is used only when every extended value is zero or missing and the
		// caller asked for it. If no legacy data exists, the zero strings are returned.
		if (isZero && checkLegacyData) {
			String[] legacyXform = TcUMatrixUtil.getLegacyTransformation(session, bomLine);
			if (legacyXform != null) {
				return legacyXform;
			}
		}
		return xform;
	}
}
