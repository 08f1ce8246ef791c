/*
 * Runs a structure filter export on its own thread: run builds a Report, passes the filter name,
 * event id and parameter copy to SendStructureFilterToXCI, then logs the report.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.service.SendStructureFilterToXCI;
import com.caltelix.xci.xtgw.Report;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *  Send Structure Filter to perform send in Background
 *
 */
public class SendStructureFilterToV6Thread extends Thread {

	private static final Logger LOG = LogManager.getLogger(SendStructureFilterToV6Thread.class);
	final String filterName;
	final String eventId;
	/**
	 * Own map filled from the constructor argument, so later changes to the caller's map do not
	 * reach the running thread.
	 */
	Map<String, String> parameter = new HashMap<String, String>();

	public SendStructureFilterToV6Thread(String FilterName, Map<String, String> parameter,String eventId ){
		this.filterName = FilterName;
		this.eventId = eventId;
		this.parameter.putAll( parameter);
	}

	@Override
    public void run() {
		LOG.debug("SendStructureFilterToV6Thread - run");
		try {
			String jobType = "Export named structure filter to 3DEXPERIENCE";
			String jobDescription = String.format("Job ID   : %1$s \n", eventId);
			Report report = new Report( jobType, jobDescription);

			SendStructureFilterToXCI.ServiceParameters params = new SendStructureFilterToXCI.ServiceParameters();
			params.report = report;
			params.namedStructure = filterName;
			// The event id names the job in the report text and also serves as the structure id
			// for the service.
			params.structureId = eventId;
			params.parameter = parameter;

			SendStructureFilterToXCI service = new SendStructureFilterToXCI(params);
			service.sendStructureFilterToXCI();

			if( report != null) {
				report.logReport();
			}
		} catch (Exception exc) {

			// Only the message is logged, without stack trace; the request has already been
			// answered, so the sender is not told of this failure.
			LOG.error("SendStructureFilterToV6Thread failed: " + exc.getMessage());
		}
		LOG.debug("SendStructureFilterToV6Thread - exit");
	}
}
