/*
 * Turns a request into a JobManager job whose type comes from the __TYPE attribute. handle gathers
 * the sender under SENDER and every other non-control attribute into one map, unpacking
 * OBJECT_MANAGER_STRING. It then maps OBJECT_PDM, FOLDER_PDM and UPDATE_IN_3DX to job types,
 * choosing the parallel variant from EXPAND_LEVEL and TRANSFER_SUBSTRUCTURES_PARALLEL. Whether
 * addJob returns a job id decides between the OK message and the start-job error.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.exceptions.LicenseException;
import com.caltelix.xci.jobs.JobManager;
import com.caltelix.xci.jobs.Type;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Start a job for later processing by the JobManager's thread.
 */
public class StartJob implements IXmlServletRequestHandler {

	private static final String REQUEST_NAME = "StartJob";
	private static final String ATTRIBUTE_NAME_SENDER = "__SENDER";
	private static final String ATTRIBUTE_NAME_TYPE = "__TYPE";
	private static final String ATTRIBUTE_NAME_DESCRIPTION = "__DESCRIPTION";

	private static final Logger LOG = LogManager.getLogger( StartJob.class);

	public void handle(final Request request) throws XmlServletException {

		Response response = request.getResponse();
		try {
			String sender = request.getAttribute( ATTRIBUTE_NAME_SENDER);
			String type = request.getAttribute( ATTRIBUTE_NAME_TYPE);
			String description = request.getAttribute( ATTRIBUTE_NAME_DESCRIPTION);
			LOG.debug( "start job [" + type + "][" + description + "]");


			// collect sender and the remaining request attributes as job attributes
			Map< String, String> attributes = new HashMap<String, String>();
			// Stored even when __SENDER is missing, then as a null value.
			attributes.put( "SENDER", sender);

			String attributeNames[] = request.getAttributeNames();
			for( String attributeName: attributeNames)
			{
				if( !StringUtil.isNullOrEmpty( attributeName) && attributeName.equals( "OBJECT_MANAGER_STRING"))
				{
					// in .xtgw the CR and LF are replaced by @r@ and @n@ tags - UNPACK IT
					String manager_string_packed = request.getAttribute( attributeName);
					// Example: "x@r@@n@y" becomes "x", CR, LF, "y", kept under the same name.
					String manager_string_unpacked = manager_string_packed.replace("@r@", "\r").replace("@n@", "\n"); // UNPACK WHITESPACES
					attributes.put("OBJECT_MANAGER_STRING", manager_string_unpacked);
				}
				else if( ! StringUtil.isNullOrEmpty( attributeName)
						&& ! attributeName.equals( ATTRIBUTE_NAME_SENDER)
						&& ! attributeName.equals( ATTRIBUTE_NAME_TYPE)
						&& ! attributeName.equals( ATTRIBUTE_NAME_DESCRIPTION))
				{
					attributes.put( attributeName, request.getAttribute( attributeName));
				}
			}

			try
			{
				// Stays empty for an unknown type, which leads to ERR_01130 below.
				String jobId = "";
				if( "OBJECT_PDM".equals( type)) {
					boolean transferSubstructuresParallel = Boolean.parseBoolean( attributes.get( "TRANSFER_SUBSTRUCTURES_PARALLEL"));
					int expandLevel = parseExpandLevel( attributes.get( "EXPAND_LEVEL"));
					// Example: EXPAND_LEVEL "3" with the parallel flag gives PARALLEL_OBJECT_PDM,
					// while a missing or unreadable level gives -1 and a normal OBJECT_PDM job.
					if (expandLevel > 0 && transferSubstructuresParallel)
						jobId = JobManager.get().addJob( Type.PARALLEL_OBJECT_PDM, description, attributes);
					else
					{
						// Level 0 with the parallel flag is rewritten to "-1" in the job
						// attributes, so the sequential job gets full expand instead of zero
						// levels.
						if (expandLevel == 0 && transferSubstructuresParallel)
							attributes.put( "EXPAND_LEVEL", "-1");

						jobId = JobManager.get().addJob( Type.OBJECT_PDM, description, attributes);
					}
				}
				else if( "FOLDER_PDM".equals( type))
					jobId = JobManager.get().addJob( Type.FOLDER_PDM, description, attributes);

				else if( "UPDATE_IN_3DX".equals( type)) {
					// Same level and parallel rules as OBJECT_PDM, with the 3DX job types.
					boolean transferSubstructuresParallel = Boolean.parseBoolean( attributes.get( "TRANSFER_SUBSTRUCTURES_PARALLEL"));
					int expandLevel = parseExpandLevel( attributes.get( "EXPAND_LEVEL"));
					if (expandLevel > 0 && transferSubstructuresParallel)
						jobId = JobManager.get().addJob( Type.PARALLEL_OBJECT_3DX, description, attributes);
					else
					{
						if (expandLevel == 0 && transferSubstructuresParallel)
							attributes.put( "EXPAND_LEVEL", "-1");

						jobId = JobManager.get().addJob( Type.UPDATE_IN_3DX, description, attributes);
					}
				}
				else
				{
					LOG.error( "unhandled type in start job [" + type + "]");
				}

				if( ! StringUtil.isNullOrEmpty( jobId))
				{
					response.addMessage( Message.MSG_0101130_START_JOB_OK);
				}
				else
				{
					response.addError( Message.ERR_01130_START_JOB);
				}
			}
			catch( LicenseException le)
			{
				// Error server license is not valid.
				response.addError( Message.ERR_01002_SERVER_LICENSE_KO);
				LOG.error("start job failed: " + le.getMessage());
			}
			catch (Exception e) {
				// Any other failure while adding the job is reported as ERR_01130 and logged
				// without stack trace.
				response.addError( Message.ERR_01130_START_JOB);
				LOG.warn( "start job failed: " + e.getMessage());
			}
		} catch (Exception e) {
			// Failures while collecting attributes are only logged; no error is added to the
			// response here.
			LOG.warn("failed to execute", e);
		}
	}

	public final String getCustomizationType() {
		return "Request_" + REQUEST_NAME;
	}

	 public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}

	 public String getRequestName() {
		return REQUEST_NAME;
	}

	 private int parseExpandLevel( String expandLevel)
	 {
		 // null gives -1, and "ALL" or other non-numbers also end at -1 after
		 // NumberFormatException; "0" stays 0, which the callers treat apart.
		 int levels =  -1;
		 if( expandLevel != null)
		 {
			 try
			 {
				 levels = Integer.parseInt( expandLevel);
			 }
			 catch( NumberFormatException nfe)
			 {
				 levels = -1;
				 LOG.info( "failed to parse expand level [" + expandLevel + "] using full expand");
			 }
		 }
		 return levels;
	 }
}
