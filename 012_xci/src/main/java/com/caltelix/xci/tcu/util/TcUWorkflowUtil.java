/*
 * Adds or removes a named release status on a batch of model objects, and tests whether one object
 * carries a given status. Both setters resolve the proxies to model objects through the session
 * cache, build one identical option per target, and send everything in a single ReleaseStatusInput
 * to the workflow service's setReleaseStatus. A ServiceException is logged as a warning and not
 * rethrown, so neither setter reports failure to its caller.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.loose.workflow.WorkflowService;
import com.teamcenter.services.loose.workflow._2007_06.Workflow;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.TcUCacheUtil;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;

import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TcUWorkflowUtil {

	private static final Logger logger = LogManager.getLogger(TcUWorkflowUtil.class);
	
	/**
	 * Every target gets the same status name with the Append operation, and the option array is
	 * sized to the target array, so one option is built per target.
	 */
	public static void addStatusToModelObject(Session session, ModelObjectProxy[] targets, String newReleaseStatusTypeName){
		Tasklogger.startFunction("TcUWorkflowUtil.addStatusToModelObject");
		
		TcUCacheUtil cache = session.getCache();
		Workflow.ReleaseStatusInput releaseStatusInput  = new Workflow.ReleaseStatusInput();
		Workflow.ReleaseStatusOption[] releaseStatusOptions = new Workflow.ReleaseStatusOption[targets.length]; 
		
		for (int i = 0; i < releaseStatusOptions.length; i++){
			releaseStatusOptions[i] =  new Workflow.ReleaseStatusOption();
			releaseStatusOptions[i].newReleaseStatusTypeName  = newReleaseStatusTypeName;
			releaseStatusOptions[i].operation = "Append";
		}
		releaseStatusInput.objects = cache.getModelObjects(targets);
		releaseStatusInput.operations = releaseStatusOptions;
		try {
			WorkflowService wfService = WorkflowService.getService(session.getConnection());
			wfService.setReleaseStatus(new Workflow.ReleaseStatusInput[] {releaseStatusInput});
		} catch (ServiceException e) {
			logger.warn(e.getMessage(), e);
		}
		// Also reached after a logged ServiceException, so the start and end calls stay paired in
		// that case.
		Tasklogger.endFunction("TcUWorkflowUtil.addStatusToModelObject");
	}
	
	/**
	 * Mirrors addStatusToModelObject, but each option names the existing status to drop and uses
	 * the Delete operation.
	 */
	public static void removeStatusFromModelObject(Session session, ModelObjectProxy[] targets, String existingreleaseStatusTypeName){
		logger.debug("TcUWorkflowUtil.removeStatusFromModelObject");
		
		TcUCacheUtil cache = session.getCache();
		Workflow.ReleaseStatusInput releaseStatusInput  = new Workflow.ReleaseStatusInput();
		Workflow.ReleaseStatusOption[] releaseStatusOptions = new Workflow.ReleaseStatusOption[targets.length]; 
		
		for (int i = 0; i < releaseStatusOptions.length; i++){
			releaseStatusOptions[i] =  new Workflow.ReleaseStatusOption();
			releaseStatusOptions[i].existingreleaseStatusTypeName  = existingreleaseStatusTypeName;
			releaseStatusOptions[i].operation = "Delete";
		}
		releaseStatusInput.objects = cache.getModelObjects(targets);
		releaseStatusInput.operations = releaseStatusOptions;
		try {
			WorkflowService wfService = WorkflowService.getService(session.getConnection());
			wfService.setReleaseStatus(new Workflow.ReleaseStatusInput[] {releaseStatusInput});
		} catch (ServiceException e) {
			logger.warn(e.getMessage(), e);
		}
		
		logger.debug("TcUWorkflowUtil.removeStatusFromModelObject");
	}
	
	/**
	 * Loads release_status_list and reads its displayable value, then splits it on commas, trims
	 * each entry and compares it case-sensitively; for a list shown as "Approved, Released",
	 * asking for "Released" returns true and "released" returns false.
	 */
	public static boolean isStatusAttachedToObject(Session session, ModelObjectProxy target, String releaseStatus){
		try{
			TcUPropertyUtil.loadProperty(session,  target, "release_status_list");
			String releaseStatusList = TcUPropertyUtil.getPropertyDisplayableValue(session, target, "release_status_list");
			StringTokenizer tokenizer = new StringTokenizer(releaseStatusList, ",");
			while(tokenizer != null && tokenizer.hasMoreTokens()){
				String nextStatus = tokenizer.nextToken().trim();
				if (nextStatus.equals(releaseStatus)){
					return true;
				}
			}
		}catch (Exception e) {
			logger.warn(e.getMessage());
		}
		return false;
	}
			

}
