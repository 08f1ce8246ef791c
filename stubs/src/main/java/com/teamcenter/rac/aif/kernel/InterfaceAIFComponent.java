/*
 * Stand-in for the Teamcenter rich client's component interface, not the real one.
 */
package com.teamcenter.rac.aif.kernel;

public interface InterfaceAIFComponent
{
	String getType();

	String getUid();

	/** The display value of the named property. */
	String getProperty(String name) throws Exception;
}
