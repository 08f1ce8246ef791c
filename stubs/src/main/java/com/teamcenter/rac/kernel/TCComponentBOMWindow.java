/*
 * Stand-in for the Teamcenter rich client's BOM window, not the real one: the open structure with
 * the revision rule and the stored option set (variant) it is configured by.
 */
package com.teamcenter.rac.kernel;

public class TCComponentBOMWindow extends TCComponent
{
	private final TCComponent revisionRule;
	private final String currentSOSName;

	public TCComponentBOMWindow(TCSession session, String uid, TCComponent revisionRule, String currentSOSName)
	{
		super(session, "BOMWindow", uid);
		this.revisionRule = revisionRule;
		this.currentSOSName = currentSOSName;
	}

	public TCComponent getRevisionRule() throws TCException
	{
		return revisionRule;
	}

	public String getCurrentSOSName() throws TCException
	{
		return currentSOSName;
	}
}
