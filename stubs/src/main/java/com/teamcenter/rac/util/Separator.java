/*
 * Stand-in for the Teamcenter rich client's separator, not the real one: a horizontal line.
 */
package com.teamcenter.rac.util;

import javax.swing.JSeparator;

public class Separator extends JSeparator
{
	private static final long serialVersionUID = 1L;
}
