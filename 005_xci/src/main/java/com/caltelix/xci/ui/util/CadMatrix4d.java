package com.caltelix.xci.ui.util;

import com.teamcenter.rac.util.vecmath.Matrix4d;

import java.util.StringTokenizer;

/**
 * class to model a transformation matrix extracted from PLM XML
  */
public class CadMatrix4d extends Matrix4d {

	// defines all "sub"matrices (rotation, translation) by the same dimension
	private static final int DIMENSION = 4;

	/**
	 * simple constructor for a matrix
	 */
	public CadMatrix4d(){
		super();
	}

	/**
	 * copying construcotr for a matrix
	 * @param value
	 */
	public CadMatrix4d(CadMatrix4d value) {
		super(value);
	}
	
	/**
	 * Writes elements row by row, separated by single spaces, the same order parseMatrix reads.
	 */
	public String toString(){
		// [0, 1, 2, 3][4, 5, 6, 7][8, 9, 10, 11][12, 13, 14, 15]
		
		StringBuffer buffer = new StringBuffer();
		
		for(int j=0;j<DIMENSION;j++){
			for(int i=0;i<DIMENSION;i++){
				buffer.append(getElement(j, i)).append(" ");
			}
		}
		
		return buffer.toString().trim();
	}

	/**
	 * initializes a matrix instance with an existing matrix string
	 * (string format: $m.11$ $m.12$ $m.13$ $m.14$ $m.21$ ...)
	 * @param matrix
	 * @return the given instance with set parameters out of the input string
	 */
	public static CadMatrix4d parseMatrix(String matrix){
		
		CadMatrix4d result = new CadMatrix4d();
		
		// Null or empty input yields the identity rather than an all-zero matrix.
		if(matrix == null || matrix.length() == 0){
			result.setIdentity();
		}
		else {
			StringTokenizer st = new StringTokenizer(matrix);
			int column = 0;
			int row = 0;
			while(st.hasMoreTokens()){
				String nextToken = st.nextToken().trim();
				if(nextToken.equals("")) 
					continue;
				result.setElement(row,column,Double.parseDouble(nextToken));
				// Stops at the sixteenth value, so any further tokens are ignored.
				if(row==3 && column==3) 
					break;
				if(++column == DIMENSION) {
					column = 0;
					row++;
				}
			}		
			// Fails only when neither the last row nor the last column was reached, so some short
			// inputs pass and leave the remaining elements at their defaults.
			if(column != DIMENSION-1 && row != DIMENSION-1) 
				throw new NumberFormatException("Matrix not in correct format");
		}
		
		return result;
	}
	
	/**
	 * Any index outside 0..3 throws IllegalArgumentException.
	 */
	public void setElement(int rowIndex, int columnIndex, double d){
        if(rowIndex == 0 && columnIndex == 0)
            m00 = d;
        else
        if(rowIndex == 0 && columnIndex == 1)
            m01 = d;
        else
        if(rowIndex == 0 && columnIndex == 2)
            m02 = d;
        else
        if(rowIndex == 0 && columnIndex == 3)
            m03 = d;
        else
        if(rowIndex == 1 && columnIndex == 0)
            m10 = d;
        else
        if(rowIndex == 1 && columnIndex == 1)
            m11 = d;
        else
        if(rowIndex == 1 && columnIndex == 2)
            m12 = d;
        else
        if(rowIndex == 1 && columnIndex == 3)
            m13 = d;
        else
        if(rowIndex == 2 && columnIndex == 0)
            m20 = d;
        else
        if(rowIndex == 2 && columnIndex == 1)
            m21 = d;
        else
        if(rowIndex == 2 && columnIndex == 2)
            m22 = d;
        else
        if(rowIndex == 2 && columnIndex == 3)
            m23 = d;
        else
        if(rowIndex == 3 && columnIndex == 0)
            m30 = d;
        else
        if(rowIndex == 3 && columnIndex == 1)
            m31 = d;
        else
        if(rowIndex == 3 && columnIndex == 2)
            m32 = d;
        else
        if(rowIndex == 3 && columnIndex == 3)
            m33 = d;
        else
            throw new IllegalArgumentException();
    }
	
	/**
	 * Scales only m30..m32, the translation part in this row-major layout.
	 */
	public void scaleUnitMeasure(double unit) {
		m30 = m30 * unit;
		m31 = m31 * unit;
		m32 = m32 * unit;
	}

};
