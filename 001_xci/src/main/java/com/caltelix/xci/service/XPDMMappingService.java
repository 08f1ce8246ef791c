/*
 * Resolves XPDM mapping information for a list of 3DX object ids. Each id is looked up through the
 * connector, and the collected types, names, major revisions and ids go to the batch converter
 * server as one mapping-info task. The mapping files it returns are parsed with XPath; for each id
 * whose file holds exactly one matching MappingEntry, the XPDM id and mastership are stored in a
 * MappingInfo in the status's mapping map. getMappingInfo writes a log report into the structure
 * store and reports failure by setting FAILED and throwing XPDMMappingException.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchMappingInfoTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchMappingInfoTaskResult;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.mapping.MappingInfo;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPDMMappingService implements XciService<String>
{
	private static final Logger LOG = LogManager.getLogger( XPDMMappingService.class );

	private final StructureStore store;
	private final ServiceStatus state;
	/**
	 * Not final: getMappingInfo creates it when the caller supplies none.
	 */
	private Report report;
	private final String[] ids;
	private final String structureId;

	private String jobId;

	@Override
	public XciServiceStatus<String> getStatus()
	{
		return state;
	}

	public static class ServiceParameters extends XciServiceParamsSkeleton
	{
		public String structureId = null;
		public String[] ids = null;
		public String jobId = null;
		public ServiceParameters()
		{
			report = null;
			this.ids = null;
		}
	}

	/**
	 * Holds the mapping map, keyed by 3DX object id, and the log report file written by a run.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String>
	{
		private File logReportFile;
		private Map<String, MappingInfo> mappingMap;

		public ServiceStatus( Activity what, String id, OperationContext parentCtx,
				Report report )
		{
			super( what, id, parentCtx, report );
		}

		public void setMappingMap(Map<String, MappingInfo> mappingMap)
		{
			this.mappingMap = mappingMap;
		}

		public Map<String, MappingInfo> getMappingMap()
		{
			return mappingMap;
		}

		@XmlElement
		public File getLogReportFile()
		{
			return logReportFile;
		}
		public void setLogReportFile( File logReportFile )
		{
			this.logReportFile = logReportFile;
		}
	}

	public XPDMMappingService( ServiceParameters params )
	{
		this.state = new ServiceStatus( Activity.XPDM_MAPPING_SERVICE, params.structureId, params.parentOperationCtx,
				params.report );
		this.store = new StructureStore(
				this.state.getContext().getAdminSettings().getAdministration().getPersistentDir() );

		this.structureId = params.structureId;
		this.report = params.report;
		this.ids = params.ids;
		this.jobId = params.jobId;
	}

	public ServiceStatus getMappingInfo() throws XPDMMappingException
	{
		// Both the context and the connector are closed when the try ends; a null or empty
		// structureId or a null ids array fails before any store work is done.
		try (OperationContext ctx = this.state.getContext(); I3DXConnector conn = Connector.get() )
		{
			ctx.setStatus( Status.RUNNING );
			if ( StringUtil.isNullOrEmpty(this.structureId) || this.ids == null)
			{
				String msg = "invalid parameters [" + this.structureId + "] for " + ctx.getActivity();
				this.state.getWarnings().add( msg );
				this.state.setStatus( Status.FAILED_INVALID_PARAMETERS );				
				throw new XPDMMappingException( msg );
			}

			if ( this.report == null )
			{
				this.report = new Report( XPDMMappingService.class.getSimpleName(),
						"Mapping info for " + this.structureId );
			}

			store.createEmpty( this.structureId );
			File workingDir = this.store.getInStoreFile(this.structureId);
			if (!workingDir.exists())
				workingDir.mkdirs();

			// The four lists stay parallel, so position i in each holds the type, name, major
			// revision and id of ids[i]; an empty ids array still sends a task, with empty arrays.
			Map<String, String> mappingFiles = new HashMap<>();
			List<String> mappingInfoTypes = new ArrayList<>();
			List<String> mappingInfoNames = new ArrayList<>();
			List<String> mappingInfoRevisions = new ArrayList<>();
			List<String> mappingInfoIDs = new ArrayList<>();
			for (String id : ids)
			{
				IEnoviaObject eo = conn.getBusinessObject( id );
				mappingInfoTypes.add(eo.getType());
				mappingInfoNames.add(eo.getName());
				mappingInfoRevisions.add(eo.getMajorRevision());
				mappingInfoIDs.add(id);
			}
			TSI3DXBatchMappingInfoTaskInput input = new TSI3DXBatchMappingInfoTaskInput();
			input.mappingInfoTypes = mappingInfoTypes.toArray( new String[0] );
			input.mappingInfoNames = mappingInfoNames.toArray( new String[0] );
			input.mappingInfoRevs = mappingInfoRevisions.toArray( new String[0] );
			input.mappingInfoIds = mappingInfoIDs.toArray( new String[0] );

			List<String> messages = new ArrayList<>();
			TSI3DXBatchConverterServerManager.getInstance().mappingInfo( ctx, workingDir.getAbsolutePath(), input,
					messages, this.jobId );
			// Fills mappingFiles from the batch result; the loop below reads each key as an object
			// id and its value as a file name inside workingDir.
			TSI3DXBatchMappingInfoTaskResult.processBatchResultFile( workingDir.getAbsolutePath(), mappingFiles );

			if ( report != null && !messages.isEmpty() )
			{
				report.getMessages().addAll( messages );
			}

			Map<String, MappingInfo> mappingMap = new HashMap<>();
			for (String id : mappingFiles.keySet())
			{
				if ( !StringUtil.isNullOrEmpty( id ) )
				{
					String mappingFileName = mappingFiles.get( id );
					File mappingFile = new File(workingDir, mappingFileName);
					
					// A missing or unreadable file is skipped without a message, but a file that
					// fails to parse aborts the whole run.
					if ( mappingFile.exists() && mappingFile.canRead() )
					{
						Document doc;
						try
						{
							doc = XmlUtil.readXmlDocument( mappingFile );
						}
						catch ( Exception e )
						{
							LOG.error( "Error reading/parsing " + mappingFile.getName() + " " + e.getMessage(), e );
							throw new XciException("Error reading/parsing " + mappingFile.getName() + " " + e.getMessage(), e);
						}

						IEnoviaObject eo = conn.getBusinessObject( id );
						String value = eo.getType();
						String majorID = eo.getMajorRevision();
						String minorID = eo.getMinorRevision();

						LOG.info( "looking for [" + value + "][" + majorID + "][" + minorID + "]" );

						// Selects the MappingEntry whose Versioning matches the object's type,
						// major and minor revision; type T with major A and minor 1 needs
						// majorid='T', majororder='A' and minororder='1'. Zero or several matches
						// leave the id out of the map.
						NodeList nl = XmlUtil.getNodeList( doc,
								"/MappingSet/MappingEntry/ExposedElement/Component/" + "Versioning[@majorid='" + value
										+ "' and @majororder='" + majorID + "' and @minororder='" + minorID + "']"
										+ "/ancestor::MappingEntry",
								null );

						if ( nl != null && nl.getLength() == 1 )
						{
							LOG.info( "Found node" );
							MappingInfo mappingInfo = new MappingInfo();

							Node node = nl.item( 0 );
							// XPDM id
							NodeList nlXID = XmlUtil.getNodeList( node, "ExposedElement/Component[@Type='XPDM']/Public/@Name",
									null );
							// XID and mastership are each set only when exactly one attribute is
							// found; otherwise they stay unset in the MappingInfo and in the
							// report message.
							if ( nlXID != null && nlXID.getLength() == 1 )
							{
								String xID = nlXID.item( 0 ).getTextContent();
								LOG.info( "XID  for id " + id + " [" + xID + "]" );
								mappingInfo.setXID( xID );
							}

							// mastership
							NodeList nlMS = XmlUtil.getNodeList( node, "Properties/@Mastership", null );
							if ( nlMS != null && nlMS.getLength() == 1 )
							{
								String masterShip = nlMS.item( 0 ).getTextContent();
								LOG.info( "masterShip  for id " + id + " [" + masterShip + "]" );
								mappingInfo.setMasterShip( masterShip );
							}

							this.report.getMessages().add( "Mapping found for [" + id + "][" + mappingInfo.getXID()
									+ "] [" + mappingInfo.getMasterShip() + "]" );
							mappingMap.put( id, mappingInfo );
						}
					}
				}
			}
			// Slashes become dashes so that the structure id can name the log file, so "A/B"
			// yields a name based on "A-B".
			String mn = this.structureId.replace( '/', '-' );
			mn = StringUtil.getValidInvariantFileName( mn, 120 );
			File logReportFile = this.report.writeReportToFile(this.store.getInStoreFile(this.structureId), mn + ".log" );
			state.setLogReportFile( logReportFile );

			state.setMappingMap( mappingMap );
			state.setStatus( Status.SUCCESS );
		}
		catch ( Exception e )
		{
			String msg = "Failed to get xpdm mapping info: [" + this.structureId + "]: " + e.getMessage();
			this.state.getWarnings().add( msg );
			this.state.setStatus( Status.FAILED );
			throw new XPDMMappingException( msg, e );
		}
		
		return this.state;
	}

	public static class XPDMMappingException extends XciException
	{
		public XPDMMappingException( String message )
		{
			super( message );
		}

		public XPDMMappingException( String message, Throwable t )
		{
			super( message, t );
		}
	}
}
