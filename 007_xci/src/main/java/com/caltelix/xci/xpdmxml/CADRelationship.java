/*
 * Holds one CAD link as plain mutable state: the from and to strings, a LinkType, a CADOrigin, a
 * UniqueID, and creation and modification times kept as strings. The setters store values without
 * any checks, so every field stays null until it is set.
 */
package com.caltelix.xci.xpdmxml;

public class CADRelationship extends XpdmIdObject {
	private String from;
	private String to;
	private LinkType linkType;
	private CADOrigin cadOrigin;
	private UniqueID uniqueId;
	private String timeCreated;
	private String timeModified;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setLinkType(LinkType linkType) {
		this.linkType = linkType;
	}

	public void setCadOrigin(CADOrigin cadOrigin) {
		this.cadOrigin = cadOrigin;
	}

	public void setUniqueId(UniqueID uniqueId) {
		this.uniqueId = uniqueId;
	}

	public void setTimeCreated(String timeCreated) {
		this.timeCreated = timeCreated;
	}

	public void setTimeModified(String timeModified) {
		this.timeModified = timeModified;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public LinkType getLinkType() {
		return linkType;
	}

	public CADOrigin getCadOrigin() {
		return cadOrigin;
	}

	public UniqueID getUniqueId() {
		return uniqueId;
	}

	public String getTimeCreated() {
		return timeCreated;
	}

	public String getTimeModified() {
		return timeModified;
	}

	@Override
	public String toString() {
		// Appends both ends to the inherited text; from A and to B add [(A)>(B)], and an unset end
		// prints as null.
		return super.toString() + "[(" + from + ")>(" + to + ")]";
	}

}
