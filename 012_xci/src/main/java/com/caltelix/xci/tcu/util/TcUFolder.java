/*
 * Finds a folder with the given name owned by the given user, using a single FinderService
 * workspace query. The first found object that is a Folder is wrapped as a proxy and returned. The
 * method returns null when nothing matches or the service throws.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.query.FinderService;
import com.teamcenter.services.loose.query._2007_06.Finder;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Get a folder from Teamcenter
 */
public abstract class TcUFolder {
	
	private static final Logger logger = LogManager.getLogger(TcUFolder.class);

	public static ModelObjectProxy getUserFolder(final Session session, final ModelObjectProxy user, final String objectName) {
		Tasklogger.startFunction("TcUFolder.getUserFolder");
		
		ModelObjectProxy folder = null;
		final FinderService finderService = FinderService.getService(session.getConnection());

		final Finder.WSOFindSet[] findSetArray = new Finder.WSOFindSet[1];
		findSetArray[0] = new Finder.WSOFindSet();
		findSetArray[0].criterias = new Finder.WSOFindCriteria[1];
		findSetArray[0].criterias[0] = new Finder.WSOFindCriteria();
		// The search scope covers all workspace objects, limited by owner, type and name.
		findSetArray[0].criterias[0].scope = "WSO_scope_All";
		findSetArray[0].criterias[0].owner =  session.getCache().getModelObject(user);
		findSetArray[0].criterias[0].objectType = "Folder";
		findSetArray[0].criterias[0].objectName = objectName;
		try
		{
			Finder.FindWorkspaceObjectsResponse findWorkspaceObjectsResponse = finderService.findWorkspaceObjects(findSetArray);
			ServiceDataHelper.outputErrors(logger, findWorkspaceObjectsResponse.serviceData);
			// Only the first output is read, because exactly one find set is sent.
			if (findWorkspaceObjectsResponse.outputList!=null && findWorkspaceObjectsResponse.outputList.length>0)
			{
				// When several objects match, the first Folder in server order is returned.
				for( int j = 0; j<findWorkspaceObjectsResponse.outputList[0].foundObjects.length;j++)
				{
					if (TcUTypeUtil.isTypeOf(session, findWorkspaceObjectsResponse.outputList[0].foundObjects[j], "Folder"))
					{
						folder = new ModelObjectProxy(session, findWorkspaceObjectsResponse.outputList[0].foundObjects[j]);
						break;
					}				
				}
			}
		}
		catch (ServiceException exp)
		{
			// A ServiceException is only logged, so callers cannot tell a failed search from a
			// missing folder.
			logger.warn("could not find " + findSetArray[0].criterias[0].objectName + " folder", exp);
		}
		Tasklogger.endFunction("TcUFolder.getUserFolder");
		return folder;
	}
	
}
