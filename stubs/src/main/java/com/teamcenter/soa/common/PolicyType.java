// Stand-in for the Teamcenter client library type PolicyType, not the real library.
package com.teamcenter.soa.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.common.PolicyType, not the
 * real library: the properties an object property policy names for one type.
 */
public class PolicyType {
	private final String name;
	private final Map<String, PolicyProperty> properties = new LinkedHashMap<>();

	public PolicyType(String name, String... propertyNames) {
		this.name = name;
		for (String p : propertyNames) {
			addProperty(p);
		}
	}

	public String getName() {
		return name;
	}

	public void addProperty(String propertyName) {
		properties.putIfAbsent(propertyName, new PolicyProperty(propertyName));
	}

	/** The named property of this type, null if the policy does not name it. */
	public PolicyProperty getProperty(String propertyName) {
		return properties.get(propertyName);
	}
}
