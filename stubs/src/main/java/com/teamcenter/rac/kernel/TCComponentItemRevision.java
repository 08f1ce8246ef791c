/*
 * Stand-in for the Teamcenter rich client's item revision, not the real one. Shown as
 * "item_id/item_revision_id-object_name" unless object_string is set.
 */
package com.teamcenter.rac.kernel;

public class TCComponentItemRevision extends TCComponent
{
	public TCComponentItemRevision(TCSession session, String type, String uid, String itemId, String revisionId, String name)
	{
		super(session, type, uid);
		setProperty("item_id", itemId);
		setProperty("item_revision_id", revisionId);
		setProperty("object_name", name);
		setProperty("object_type", type);
		setProperty("object_string", itemId + "/" + revisionId + "-" + name);
	}
}
