// Stand-in for the Teamcenter client library type PolicyProperty, not the real library.
package com.teamcenter.soa.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.common.PolicyProperty, not
 * the real library: a property named in an object property policy, with its modifiers.
 */
public class PolicyProperty {
	private final String name;
	private final Map<String, Boolean> modifiers = new LinkedHashMap<>();

	public PolicyProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setModifier(String modifier, boolean value) {
		modifiers.put(modifier, value);
	}
}
