/*
 * Validates a PDM revision from the request, then either starts a background structure-filter
 * export or stores a PDM-to-3DX transfer job for it. handle reads the request attributes and
 * resolves the named revision rule and variant rule to their uids. It then branches: with
 * TransferStructureFilterOnly "TRUE" and a filter name, it fills a parameter map through
 * JobUtil.setJobParameter and hands it to a SendStructureFilterToV6Thread if the revision has a
 * product record. Otherwise it stores a sequential or parallel job and reports the result.
 * parseLevels turns the ExpandLevel text into a number for both branches, and the service
 * transaction context is released in finally on every path.
 */
package com.caltelix.xci.xmlservlet.handler;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.db.DBServiceConnection;
import com.caltelix.xci.db.TransactionContext;
import com.caltelix.xci.db.xciDB1.table.Product;
import com.caltelix.xci.jobs.JobUtil;
import com.caltelix.xci.licman.LicenseMonitor;
import com.caltelix.xci.pdm.PdmSystem;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.interfaces.IPdmSession;
import com.caltelix.xci.xmlservlet.IXmlServletRequestHandler;
import com.caltelix.xci.xmlservlet.Message;
import com.caltelix.xci.xmlservlet.Request;
import com.caltelix.xci.xmlservlet.Response;
import com.caltelix.xci.xmlservlet.XmlServletException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Create a JOB to transfer revision from PDM to 3DX
 */
public class SendItemRevisionToV6Handler implements IXmlServletRequestHandler {
	private static final Logger LOG = LogManager.getLogger( SendItemRevisionToV6Handler.class);
	private static final String REQUEST_NAME = "SendItemRevisionToV6";
	
	private static final String REVISION_OBID_ATTRIBUTE = "RevisionObid";
	private static final String EXPAND_LEVEL_ATTRIBUTE = "ExpandLevel";
	private static final String FORCE_ATTRIBUTE = "Force";
	private static final String REMOVE_EXISTING_NOT_PROVIDED_ATTRIBUTE = "RemoveExistingNotProvided";
	private static final String TRANSFER_LOC_ATTRIBUTE = "TransferLoc";
	private static final String TRANSFER_STRUCTURE_FILTER_ONLY_ATTRIBUTE = "TransferStructureFilterOnly";
	private static final String REVISIONRULE_ATTRIBUTE = "RevisionRule";
	private static final String VARIANT_ATTRIBUTE = "Variant";
	private static final String STRUCTUREFILTER_ATTRIBUTE = "StructureFilter";
	private static final String ALL_LEVELS = "ALL";

	@Override
	public void handle(final Request request) throws XmlServletException {
		LOG.debug("handling SendItemRevisionToV6 request");
		Response response = request.getResponse();
		// The PDM session is closed by try-with-resources before the catch and finally blocks run.
		try (IPdmSession session = request.getSession()){
			final DBServiceConnection dbsvc = DBServiceConnection.getInstance();
			TransactionContext serviceContext = dbsvc.getServiceTransactionContext();

			// The early return still passes through finally, so the service context taken just
			// above is released here too.
			if( null==session || null==serviceContext){
				response.addError( Message.ERR_01032_SEND_ITEM_REVISION_FAILED);
				return;
			}

			String ItemRev_obid = request.getAttribute(REVISION_OBID_ATTRIBUTE);
			String expandLevel = request.getAttribute(EXPAND_LEVEL_ATTRIBUTE);
			String forceUpd = request.getAttribute(FORCE_ATTRIBUTE);
			String removeExisting = request.getAttribute(REMOVE_EXISTING_NOT_PROVIDED_ATTRIBUTE);
			String substructureTransferLOC = request.getAttribute(TRANSFER_LOC_ATTRIBUTE);
			String transferStructureFilterOnly = request.getAttribute(TRANSFER_STRUCTURE_FILTER_ONLY_ATTRIBUTE);

			String revisionRuleName = request.getAttribute(REVISIONRULE_ATTRIBUTE);
			String variantRuleName = request.getAttribute(VARIANT_ATTRIBUTE);

			// Boolean.parseBoolean gives true only for "true" in any case, so a missing attribute
			// leaves the option off.
			boolean transferSubstructuresParallel = Boolean.parseBoolean( request.getAttribute( "TRANSFER_SUBSTRUCTURES_PARALLEL"));
			boolean sendConfiguration = Boolean.parseBoolean( request.getAttribute( "SEND_CONFIGURATION"));

			IPdmModelObject revision = session.getModelObjectProxy( ItemRev_obid);

			// Thrown here but caught by this method's own catch, so the caller gets ERR_01032 in
			// the response rather than the exception.
			if ( null==revision || !PdmSystem.getInstance().isRevisionType( session, revision))
			{
				LOG.error( "request parameter REVISION_OBID_ATTRIBUTE [" + ItemRev_obid + " not valid.");
				throw new XmlServletException( Message.ERR_01032_SEND_ITEM_REVISION_FAILED);
			}
			// Display string of the revision; it later serves as queue id, job description and job
			// parameter.
			final String objectString = PdmSystem.getInstance().getObjectStringValue( session, revision);

			// lookup revision Rule name
			String revisionRuleId = null;
			IPdmModelObject[] rules = PdmSystem.getInstance().getStructureResolutionService( session).getRevisionRules();
			if( rules != null && rules.length > 0)
			{
				// The loop does not stop at the first hit: if several rules share the name, the
				// uid of the last one wins, and with no match revisionRuleId stays null and is
				// passed on as null.
				for( IPdmModelObject rule : rules)
				{
					String name = PdmSystem.getInstance().getObjectNameValue( session, rule);
					if( revisionRuleName.equals( name))
					{
						revisionRuleId = rule.getUid();
					}
				}
			}

			// lookup variant rule name
			String variantRuleId = null;
			// Variant rules are fetched for this revision rather than from the structure
			// resolution service, and matching keeps the same last-match-wins rule.
			IPdmModelObject[] varrules = PdmSystem.getInstance().getVariantRules( session, revision);
			if( varrules != null && varrules.length > 0)
			{
				for( IPdmModelObject var : varrules)
				{
					String name = PdmSystem.getInstance().getObjectNameValue( session, var);
					if( variantRuleName.equals( name))
					{
						variantRuleId = var.getUid();
					}
				}
			}

			String structureFilterName = request.getAttribute(STRUCTUREFILTER_ATTRIBUTE);

			LOG.debug( "parameters: revisionObid=[" + ItemRev_obid + "]"
					+ "  expandLevel=[" + expandLevel + "]"
					+ "  removeExisting=[" + removeExisting + "]");
			LOG.debug( "parameters: revisionRule=[" + revisionRuleName + "]"
					+ "  variantRule=[" + variantRuleName + "]");

			LOG.debug( "parameters: transferStructureFilterOnly=[" + transferStructureFilterOnly + "]"
					+ "  structureFilter=[" + structureFilterName + "]");



			// verify if only structure filter shall be sent
			boolean exportStructureFilter = false;
			// Only the exact upper-case "TRUE" selects this branch; "true" falls through to a full
			// transfer job, where the same exact test sets the filter-only parameter to false.
			if( "TRUE".equals( transferStructureFilterOnly) && !StringUtil.isNullOrEmpty( structureFilterName))
			{
				exportStructureFilter = true;

				// dummy job event id
				String eventId = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_", Locale.US).format(new Date()) + new Object().hashCode();

				Map<String, String> parameter = new HashMap<String, String>();

				// Fills parameter in place; removeExisting is on for null or anything but "FALSE"
				// in any case, and force is on only for "true" in any case.
				JobUtil.setJobParameter( ItemRev_obid, parseLevels( expandLevel),
						! "FALSE".equalsIgnoreCase( removeExisting), // "FALSE" disables removeExisting
						"TRUE".equalsIgnoreCase( substructureTransferLOC), // "TRUE" enables LOC,
						exportStructureFilter,
						revisionRuleName, revisionRuleId, variantRuleName, variantRuleId, structureFilterName,
						Boolean.valueOf( forceUpd), true,
						objectString,
						parameter);

				// The export only goes ahead when the item revision has a product record, judged
				// by the first element of the result.
				Product.ProductData exist[] = serviceContext.getAdapter().getProduct().getByItemRevOBID( new String [] { ItemRev_obid });

				if ( exist != null && exist[0] != null){

					SendStructureFilterToV6Thread SendThread = new SendStructureFilterToV6Thread(structureFilterName,parameter, eventId);
					// The thread runs on its own and copies parameter, so the OK message below
					// means the export was started, not that it finished.
					SendThread.start();

					response.addMessage( Message.MSG_0101036_SEND_STRUCTURE_FILTER_OK);
				}
				else
				{
					final String message = "Structure filter [" + structureFilterName + "] not exported, because object [" + ItemRev_obid + "] does not exist in 3DEXPERIENCE";
					LOG.warn( message);
					response.addError( Message.MSG_0101034_SEND_STRUCTURE_FILTER_ITEM_UNKNOWN);
				}
			}
			else
			{
				// Example: "ALL", "abc" or a missing value give -1, and "2" gives 2.
				int levels =  parseLevels(expandLevel);

				Map<String, String> parameter = new HashMap<String, String>();

				JobUtil.setJobParameter( ItemRev_obid, levels,
						! "FALSE".equalsIgnoreCase( removeExisting), // "FALSE" disables removeExisting
						"TRUE".equalsIgnoreCase( substructureTransferLOC), // "TRUE" enables LOC
						"TRUE".equals( transferStructureFilterOnly),
						revisionRuleName, revisionRuleId, variantRuleName, variantRuleId, structureFilterName,
						Boolean.valueOf( forceUpd), true,
						objectString,
						parameter);

				// These keys are added only when true, so the job sees no key rather than "false".
				if (transferSubstructuresParallel)
					parameter.put( "TRANSFER_SUBSTRUCTURES_PARALLEL",  Boolean.toString( transferSubstructuresParallel));
				if (sendConfiguration)
					parameter.put( "SEND_CONFIGURATION",  Boolean.toString( sendConfiguration));

				List<String> xtgwMessages = new ArrayList<>();
				int jobExitValue = 0;
				String jobId = null;

				final String queueId = objectString;

				final String userId = request.getAttribute( "UserID");
				final String sender = StringUtil.isNullOrEmpty( userId) ? "XCI" : userId;

				String jobDescription = objectString;

				LOG.debug( "sending ...");

				// Parallel transfer needs a positive level; -1 (full expand) and 0 use the
				// sequential job even when the parallel flag is set.
				if (levels > 0 && transferSubstructuresParallel)
				{
					jobId = JobUtil.storeJobParallelTransferPDMTo3DX( parameter, queueId, jobDescription, sender, xtgwMessages);
				}
				else
				{
					jobId = JobUtil.storeJobPDMTo3DX( parameter, queueId, jobDescription, sender, xtgwMessages);
				}

				// An empty or null job id counts as failure (0), and any returned id as success
				// (1).
				jobExitValue = StringUtil.isNullOrEmpty( jobId) ? 0 : 1;

				// Messages collected while storing the job are passed on whatever the outcome.
				for( String msg : xtgwMessages)
				{
					response.addMessage( msg);
				}

				if( jobExitValue != 0)
				{
					response.addMessage( Message.MSG_0101032_SEND_ITEM_REVISION_OK);
				}
				else
				{
					// check licman and license
					LicenseMonitor licenseMonitor = LicenseMonitor.get();
					// With no job id, a failing server or job license check turns the generic
					// failure into ERR_01002, so licensing problems are reported apart.
					if( licenseMonitor.isServerLicenseValid() && licenseMonitor.isJobLicensesValid())
					{
						// Error sending Revision to VExpension
						response.addError( Message.ERR_01032_SEND_ITEM_REVISION_FAILED);
					}
					else
					{
						response.addError( Message.ERR_01002_SERVER_LICENSE_KO);
					}
				}
			}
		}
		catch (Exception e)
		{
			// Every exception, including the one thrown for an invalid revision, ends as ERR_01032
			// in the response, and nothing is rethrown.
			LOG.warn( e.getMessage(), e);
			response.addError( Message.ERR_01032_SEND_ITEM_REVISION_FAILED);
		}
		finally
		{
			DBServiceConnection.getInstance().releaseServiceTransactionContext();
		}
	}

	/**
	 * @param str_level expand level, "ALL" for full expand
	 * @return parsed level, -1 for full expand or unreadable input
	 */
	private int parseLevels(String str_level)
	{
		// "ALL" in any case returns -1 without parsing. null also ends at -1 because
		// Integer.parseInt(null) throws NumberFormatException, and negative numbers such as "-3"
		// are returned unchanged.
		int levels =  -1;
		if( ! ALL_LEVELS.equalsIgnoreCase( str_level))
		{
			try
			{
				levels = Integer.parseInt( str_level);
			}
			catch( NumberFormatException nfe)
			{
				levels = -1;
				LOG.info( "levels not readable '" + str_level + "' using full expand");
			}
		}
		return levels;
	}

	/**
	 * Gives "Request_SendItemRevisionToV6", which getDescriptor prefixes with "DEFAULT_".
	 */
	public final String getCustomizationType() {
		return "Request_" +REQUEST_NAME;
	}

	public String getDescriptor() {
		return "DEFAULT_" + getCustomizationType();
	}


	public String getRequestName() {
		return REQUEST_NAME;
	}

	private static final String EVENT_ID_FORMAT = "yyyy-MM-dd_HH-mm-ss_";
}
