/*
 * Stand-in for the Teamcenter rich client's folder, not the real one.
 */
package com.teamcenter.rac.kernel;

public class TCComponentFolder extends TCComponent
{
	public TCComponentFolder(TCSession session, String uid, String name)
	{
		super(session, "Folder", uid);
		setProperty("object_name", name);
	}
}
