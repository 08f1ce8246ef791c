// Stand-in for the Teamcenter client library type Constants, not the real library.
package com.teamcenter.services.loose.businessmodeler._2007_06;

import com.teamcenter.soa.client.model.ServiceData;

/**
 * Stand-in for the Teamcenter client library type
 * com.teamcenter.services.loose.businessmodeler._2007_06.Constants, not the real library: type
 * constants of the in-memory Teamcenter.
 */
public class Constants {
	public static class TypeConstantKey {
		public String typeName;
		public String constantName;
	}

	public static class TypeConstantValue {
		public TypeConstantKey key;
		public String value;
	}

	public static class TypeConstantValueResponse {
		public TypeConstantValue[] constantValues;
		public ServiceData serviceData;
	}
}
