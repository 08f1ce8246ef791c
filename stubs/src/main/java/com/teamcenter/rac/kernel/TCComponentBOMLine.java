/*
 * Stand-in for the Teamcenter rich client's BOM line, not the real one: one line of an open
 * structure, showing an item revision. Lines packed into this one are listed by it, and its
 * bl_pack_count property counts them with itself.
 */
package com.teamcenter.rac.kernel;

import java.util.ArrayList;
import java.util.List;

public class TCComponentBOMLine extends TCComponent
{
	private final TCComponentItemRevision itemRevision;
	private final List<TCComponentBOMLine> packedLines = new ArrayList<>();

	public TCComponentBOMLine(TCSession session, String uid, TCComponentItemRevision itemRevision)
	{
		super(session, "BOMLine", uid);
		this.itemRevision = itemRevision;
	}

	public TCComponentItemRevision getItemRevision() throws TCException
	{
		return itemRevision;
	}

	public synchronized void pack(TCComponentBOMLine line)
	{
		packedLines.add(line);
		setProperty("bl_pack_count", Integer.toString(packedLines.size() + 1));
	}

	public synchronized boolean isPacked()
	{
		return !packedLines.isEmpty();
	}

	public synchronized TCComponentBOMLine[] getPackedLines() throws TCException
	{
		return packedLines.toArray(new TCComponentBOMLine[0]);
	}

	public synchronized void unpack() throws TCException
	{
		packedLines.clear();
		setProperty("bl_pack_count", "1");
	}

	/** The object_string or name when set, else the item revision's display string. */
	@Override
	public synchronized String toDisplayString()
	{
		if (itemRevision == null || hasProperty("object_string") || hasProperty("object_name"))
			return super.toDisplayString();
		return itemRevision.toDisplayString();
	}
}
