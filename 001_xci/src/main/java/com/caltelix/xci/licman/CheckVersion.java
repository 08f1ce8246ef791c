/*
 * Holds the major and minor version that license verification checks licenses against.
 */
package com.caltelix.xci.licman;

class CheckVersion 
{
	static final String MAJOR_VERSION = "3";
	static final String MINOR_VERSION = "14";

}
