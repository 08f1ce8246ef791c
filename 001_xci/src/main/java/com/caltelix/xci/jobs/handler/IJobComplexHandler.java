package com.caltelix.xci.jobs.handler;

import com.caltelix.xci.xtgw.Report;

/**
 * interface for handlers of complex Jobs
 */
public interface IJobComplexHandler
{

	/**
	 * cancels all started subJobs. 
	 * 
	 * @param report
	 */
	public void cancelAllStartedSubJobs(Report report);
	
}
