package com.caltelix.xci.xpdmxml;

/**
 * Defines the CAD link type for the {@link CADRelationship}.
 */
public enum LinkType {
	/**
	 * A link to a drawing.
	 */
	DRAWING("Drawing"),
	MEMBER_OF("MemberOf"),
	MAKE_FROM("MakeFrom");	

	private final String linkType;

	private LinkType(String name) {
		this.linkType = name;
	}

	public String value() {
		return linkType;
	}

	/**
	 * Case-sensitive lookup of the wire value such as "MemberOf"; null or unknown text throws
	 * IllegalArgumentException.
	 */
	public static LinkType fromValue(String value) {
		for (LinkType current : values()) {
			if (current.linkType.equals(value)) {
				return current;
			}
		}

		throw new IllegalArgumentException("Invalid LinkType: " + value);
	}
}
