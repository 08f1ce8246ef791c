// Stand-in for the Teamcenter client library type ObjectPropertyPolicy, not the real library.
package com.teamcenter.soa.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Teamcenter client library type com.teamcenter.soa.common.ObjectPropertyPolicy,
 * not the real library: the properties a session wants returned with objects, per type. The
 * in-memory Teamcenter always holds all properties, so it only keeps the policy.
 */
public class ObjectPropertyPolicy {
	private final Map<String, PolicyType> types = new LinkedHashMap<>();
	private String source;

	public void addType(PolicyType type) {
		types.put(type.getName(), type);
	}

	/** The type of that name in this policy, null if none. */
	public PolicyType getType(String name) {
		return types.get(name);
	}

	/** Reads a policy from a local policy file. */
	public void load(String fileName) throws IOException {
		source = Files.readString(new File(fileName).toPath());
	}

	@Override
	public String toString() {
		return "ObjectPropertyPolicy" + types.keySet() + (source == null ? "" : " (file)");
	}
}
