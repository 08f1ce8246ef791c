// Stand-in for the Teamcenter client library type PropDescriptor, not the real library.
package com.teamcenter.services.loose.core._2007_06;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.core._2007_06.PropDescriptor, not the real
 * library: input of the property descriptor service of the in-memory Teamcenter.
 */
public class PropDescriptor {
	public static class PropDescInfo {
		public String typeName;
		public String[] propNames;
	}
}
