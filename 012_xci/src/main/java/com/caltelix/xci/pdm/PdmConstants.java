/*
 * Holds a 4x4 identity matrix as sixteen space-separated numbers.
 */
package com.caltelix.xci.pdm;

public class PdmConstants {

	public static final String MATRIX_IDENTITY = "1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1";
}
