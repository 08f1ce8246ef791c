/*
 * Stand-in for the Teamcenter rich client's 4x4 matrix, not the real one: a row-major matrix of
 * doubles m<row><column>.
 */
package com.teamcenter.rac.util.vecmath;

public class Matrix4d
{
	public double m00, m01, m02, m03;
	public double m10, m11, m12, m13;
	public double m20, m21, m22, m23;
	public double m30, m31, m32, m33;

	/** All elements zero. */
	public Matrix4d()
	{
	}

	public Matrix4d(Matrix4d m)
	{
		double[] v = m.toArray();
		m00 = v[0]; m01 = v[1]; m02 = v[2]; m03 = v[3];
		m10 = v[4]; m11 = v[5]; m12 = v[6]; m13 = v[7];
		m20 = v[8]; m21 = v[9]; m22 = v[10]; m23 = v[11];
		m30 = v[12]; m31 = v[13]; m32 = v[14]; m33 = v[15];
	}

	private double[] toArray()
	{
		return new double[] { m00, m01, m02, m03, m10, m11, m12, m13, m20, m21, m22, m23, m30, m31, m32, m33 };
	}

	public final void setIdentity()
	{
		m00 = 1; m01 = 0; m02 = 0; m03 = 0;
		m10 = 0; m11 = 1; m12 = 0; m13 = 0;
		m20 = 0; m21 = 0; m22 = 1; m23 = 0;
		m30 = 0; m31 = 0; m32 = 0; m33 = 1;
	}

	/** @throws ArrayIndexOutOfBoundsException for an index outside 0..3 */
	public final double getElement(int row, int column)
	{
		if (row < 0 || row > 3 || column < 0 || column > 3)
			throw new ArrayIndexOutOfBoundsException("Matrix4d element " + row + "," + column);
		return toArray()[row * 4 + column];
	}
}
