/*
 * Exports a named structure filter. When the caller gives no serialized object-manager file, one
 * is built with TxConverter into the structure store, or found there; the file is then converted
 * to XPDM XML and written as metadata.xml with an XML report. When the administration enables it,
 * the filter tree is also sent to 3DX through the batch converter server. The constructor copies
 * all inputs from ServiceParameters, and sendStructureFilterToXCI drives the private helpers,
 * which walk the named structure recursively. The outcome and the produced files are recorded on
 * the returned ServiceStatus rather than thrown.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.convertertask.TSI3DXBatchSetFilterTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchSetFilterTaskResult;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.interfaces.IEnoviaObject;
import com.caltelix.xci.ns.NamedStructureProductInstObject;
import com.caltelix.xci.ns.NamedStructureProductObject;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.validation.PdmExportValidationObject;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.txconversion.OMXpdmXmlBuilder;
import com.caltelix.xci.xtgw.txconversion.TxConverter;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter;

import jakarta.xml.bind.annotation.XmlElement;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SendStructureFilterToXCI implements XciService<String>
{
	private static final Logger LOG = LogManager.getLogger( SendStructureFilterToXCI.class );

	/**
	 * Name under which the object-manager file is built into the store entry, and by which the
	 * fallback search in the store recognises it.
	 */
	public static final String STRUCTURE_FILE_NAME = "structure.serialized";

	/**
	 * Rooted at the administration's persistent directory; every file of a run lives in the entry
	 * keyed by structureId.
	 */
	private final StructureStore store;
	private final ServiceStatus state;

	private final String structureName;
	private final String structureId;
	
	/**
	 * Never null after construction, because the constructor creates a fresh Report when the
	 * parameters carry none.
	 */
	private final Report report;

	private final boolean isSendConfiguration;

	/**
	 * Not final because a run replaces a null value with the built file or with the file found in
	 * the store.
	 */
	private File structureOMFile;

	private String jobId;

	private Map<String, String> parameter;

	@Override
	public XciServiceStatus<String> getStatus()
	{
		return null;
	}

	/**
	 * Its public fields are copied once by the constructor, so reassigning them afterwards does
	 * not reach an already built service.
	 */
	public static class ServiceParameters extends XciServiceParamsSkeleton
	{
		public String namedStructure;
		public String structureId;
		public boolean isSendConfiguration = false;
		public File structureOMFile;
		public String jobId;
		public Map<String, String> parameter;

		public ServiceParameters()
		{
			report = null;
			this.namedStructure = null;
			this.structureId = null;
			this.structureOMFile = null;
			this.parameter = null;
		}
	}

	/**
	 * Adds the files a run produces to the skeleton's status, exposed as XML elements for
	 * serialization.
	 */
	public static class ServiceStatus extends XciServiceStatusSkeleton<String>
	{
		private File structureFile;
		private File xmlReportFile;
		private File logReportFile;

		public ServiceStatus( Activity what, String id, OperationContext parentCtx,
				Report report )
		{
			super( what, id, parentCtx,  report );
		}


		@XmlElement
		public File getStructureFile()
		{
			return structureFile;
		}
		public void setStructureFile( File structureFile )
		{
			this.structureFile = structureFile;
		}

		@XmlElement
		public File getXmlReportFile()
		{
			return xmlReportFile;
		}
		public void setXmlReportFile( File xmlReportFile )
		{
			this.xmlReportFile = xmlReportFile;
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

	/**
	 * The status is built first because the store's root directory is read from the administration
	 * settings of the status's context.
	 */
	public SendStructureFilterToXCI( ServiceParameters params )
	{
		this.state = new ServiceStatus( Activity.SEND_PRODUCT_STRUCTUREFILTER, params.structureId,
				params.parentOperationCtx, params.report );
		this.store = new StructureStore(
				this.state.getContext().getAdminSettings().getAdministration().getPersistentDir() );
		if ( params.report == null )
		{
			this.report = new Report( Activity.SEND_PRODUCT_STRUCTUREFILTER.toString(), "" );
		}
		else
		{
			this.report = params.report;
		}
		this.structureName = params.namedStructure;
		this.structureId = params.structureId;
		this.parameter = params.parameter;
		this.isSendConfiguration = params.isSendConfiguration;
		this.structureOMFile = params.structureOMFile;
		this.jobId = params.jobId;
	}

	/**
	 * Runs the whole export. Every exception is caught and logged at the end and turns into
	 * Status.FAILED, except the invalid-parameter one thrown below, which keeps its status, so
	 * callers read the outcome from the returned state.
	 */
	public ServiceStatus sendStructureFilterToXCI()
	{
		boolean invalidParameters = false;
		// The context comes from the status and is closed by try-with-resources when the run ends,
		// also after a failure.
		try (OperationContext ctx = state.getContext())
		{
			ctx.setStatus( Status.RUNNING );
			
			// Without a caller-supplied file, a fresh store entry is created and TxConverter
			// builds the file from the OBJECT_MANAGER_STRING parameter, so parameter must be set
			// on this path.
			if ( structureOMFile == null )
			{
				store.createEmpty( structureId );
				TxConverter tx;
				try
				{
					String objectManagerManagerString = parameter.get( "OBJECT_MANAGER_STRING" );
					tx = new TxConverter( state.getContext(), false, report, isSendConfiguration );
					structureOMFile = tx.buildObjectManager(
							new File( store.getInStoreFile(structureId), STRUCTURE_FILE_NAME ), objectManagerManagerString, parameter );
				}
				catch ( IOException e )
				{
					// Wrapping the IOException lets the outer catch turn it into Status.FAILED.
					throw new SendStructureFilterToXCIException( "TxConverter error", e );
				}
				state.setStructureFile( structureOMFile );

				// second attempt: look for the file in the store
				if ( structureOMFile == null && !StringUtil.isNullOrEmpty( structureId ) )
				{
					File[] files = store.list( structureId );
					if ( files != null )
					{
						for ( int i = 0; i < files.length; i++ )
						{
							if ( files[i] != null && STRUCTURE_FILE_NAME.equals( files[i].getName() ) )
							{
								structureOMFile = files[i];
								break;
							}
						}
					}
				}
			}

			// Reached with either the caller's file, the built file or the one found in the store;
			// anything that is not an existing regular file ends the run as
			// FAILED_INVALID_PARAMETERS, which the outer catch keeps.
			if ( structureOMFile == null || !structureOMFile.isFile() || !structureOMFile.exists() )
			{
				state.getWarnings()
						.add( "invalid input file " + structureOMFile + " for " + ctx.getActivity() );
				state.setStatus( Status.FAILED_INVALID_PARAMETERS );
				invalidParameters = true;
				throw new SendStructureFilterToXCIException( "invalid parameters - no OM file" );
			}

			// The manager is read back, the XPDM XML is built from it with a validation object
			// tied to the PDM session, and then the file is deleted and rewritten from the
			// in-memory manager.
			final PdmObjectManager omgr = PdmObjectManager.read( structureOMFile.getAbsolutePath() );
			
			PdmExportValidationObject val = new PdmExportValidationObject(ctx.getGeneralSettings(), ctx.getPdmSession());
			OMXpdmXmlBuilder builder = new OMXpdmXmlBuilder( ctx, store.getInStoreFile(structureId).toPath(), report, val );
			final XpdmXml xpdmxml = builder.buildFromObjMgr( omgr );

			// rewrite the ObjectManager file
			FileUtil.remove( structureOMFile );

			omgr.write( structureOMFile.getAbsolutePath() );

			//add structure id to header metadata
			if (!StringUtil.isNullOrEmpty(structureId))
			{
				Map<String, String> properties = new HashMap<>();
				properties.put("XCIStructureId", structureId);
				xpdmxml.putInfoHeader(properties);
			}

			// The context's root object is the external id of the first root product that has one;
			// roots without one are skipped, and nothing is set if no root has one.
			List<Product> models = xpdmxml.getProductStructure().getRoots();
			for (int i = 0; i < models.size(); i++)
			{
				String externalId = models.get( i ).getUniqueId().getExternalId();
				if (externalId != null)
				{
					ctx.setRootObject( externalId );
					break;
				}
			}
			
			File structureFile = new File( store.getInStoreFile(structureId), "metadata.xml" );
			try
			{
				new XpdmXmlWriter().write( xpdmxml, report, structureFile );
			}
			catch ( IOException e )
			{
				throw new SendStructureFilterToXCIException( "writing XPDMXML to '" + structureFile + "' failed", e );
			}

			// metadata.xml is written inside the store entry first and only then registered with
			// the store.
			store.store( structureId, structureFile );

			// The root describing string names both report files; slashes become dashes before the
			// file-name check with 120, so a root "P/1" becomes "P-1" before that call.
			String mn = new XpdmXmlReader().getRootDescribingString(structureFile, false );
			mn = mn.replace( '/', '-' );
			mn = StringUtil.getValidInvariantFileName( mn, 120 );
			
			// save report in XML format
			File reportFile = report.writeXmlReportToFile( store.getInStoreFile(structureId), mn + ".xml", "export" );			
			// The returned path is recorded first, then replaced by the file of the same name
			// inside the store entry when that file exists.
			state.setXmlReportFile( reportFile );

			if (reportFile != null )
			{
				reportFile = new File( store.getInStoreFile(structureId), reportFile.getName() );
				if ( reportFile.exists() )
					state.setXmlReportFile( reportFile );
			}

			// allOk starts true and only the 3DX step can clear it, so with 3DX disabled a named
			// filter ends SUCCESS unless an exception follows.
			boolean allOk = true;
			if ( !StringUtil.isNullOrEmpty( structureName ) )
			{
				NamedStructureProductObject nsdh = omgr.getNamedStructure();

				// The administration flag decides whether the filter goes to 3DX; the store entry
				// is created if absent because it serves as the batch working directory.
				boolean is3DXEnabled = state.getContext().getAdminSettings().getAdministration().isSetFilterIn3DX();
				if ( is3DXEnabled )
				{
					File logDir = store.getInStoreFile(structureId);
					if ( !logDir.exists() )
					{
						logDir.mkdirs();
					}
					if ( allOk )
					{
						allOk = setFilterIn3DX( ctx, logDir, nsdh, structureName );
					}
				}
				if ( allOk )
				{
					String msg = "exported structure filter [" + structureName + "]";
					LOG.info( msg );
					report.setSuccess( true );
					report.exportStructureFilter( msg );
				}
				else
				{
					String msg = "Export of structure filter [" + structureName + "] failed";
					LOG.info( msg );
					report.setSuccess( false );
					report.exportStructureFilter( msg );
				}

				// The log report is written, registered with the store and relocated into the
				// store entry, in the same way as the XML report.
				File logReportFile = report.writeReportToFile( store.getInStoreFile(structureId), mn + ".log" );
				state.setLogReportFile( logReportFile );
				store.store( structureId, logReportFile );

				if ( logReportFile != null )
				{
					logReportFile = new File( store.getInStoreFile(structureId), logReportFile.getName() );
					if ( logReportFile.exists() )
						state.setLogReportFile( logReportFile );
				}

				if ( allOk )
					state.setStatus( Status.SUCCESS );
				else
					state.setStatus( Status.FAILED );
			}
			else
			{
				// Without a structure name nothing is sent to 3DX and the run ends with WARNING
				// rather than a failure, although the report is marked unsuccessful.
				String msg = "Export failed, because name for structure filter is missing!";
				ctx.addWarning( msg );
				LOG.info( msg );
				state.setStatus( Status.WARNING );
				report.setSuccess( false );
				report.exportStructureFilter( msg );
			}
			// Reached from both the named and the unnamed branch, but skipped when an exception
			// occurred earlier.
			report.sendEnvelope( ctx, null );
		}
		catch ( Exception e )
		{
			LOG.error( "sendStructureFilterToXCI failed:", e );
			// The flag keeps the FAILED_INVALID_PARAMETERS status set before the throw from being
			// overwritten with FAILED.
			if ( !invalidParameters )
				state.setStatus( Status.FAILED );
		}
		
		return state;
	}

	/**
	 * Sends one filter, named structureName, to 3DX. The root's attributes and its whole child
	 * tree are filled into a single-entry task input, which the batch converter server applies in
	 * workingDir under jobId. Returns the server's result, or false on any exception, which is
	 * logged rather than thrown; the server's messages are appended to the report.
	 */
	private boolean setFilterIn3DX( OperationContext ctx, File workingDir, NamedStructureProductObject rootObject,
			String structureName ) throws XciException
	{
		boolean ret;
		try (I3DXConnector conn = Connector.get())
		{

			TSI3DXBatchSetFilterTaskInput input = new TSI3DXBatchSetFilterTaskInput();

			input.filters = new TSI3DXBatchSetFilterTaskInput.EnoviaFilter[1];
			input.filters[0] = input.new EnoviaFilter();
			input.filters[0].filterName = structureName;

			// root
			setEnoviaAttributesToFilter( conn, rootObject, input.filters[0] );

			// children
			addChildrenToFilter( conn, rootObject, input.filters[0], input );

			List<String> messages = new ArrayList<>();
			ret = TSI3DXBatchConverterServerManager.getInstance().setFilter( ctx, workingDir.getAbsolutePath(), input,
					messages, jobId );
			// The batch result file left in workingDir is processed only after the server call
			// returns.
			TSI3DXBatchSetFilterTaskResult.processBatchResultFile( workingDir );

			if ( report != null && !messages.isEmpty() )
			{
				report.getMessages().addAll( messages );
			}

		}
		catch ( Exception e )
		{
			LOG.error( "setFilterIn3DX failed:", e );
			ret = false;
		}

		return ret;
	}

	/**
	 * Fills the filter tree depth-first: each non-null child instance gets its instance name and
	 * Enovia attributes, then its own children, before the next sibling is handled. The collected
	 * list becomes parent.children only when the product has children, so leaves keep their
	 * children field untouched; a null parent or product ends the recursion.
	 */
	private void addChildrenToFilter( I3DXConnector conn, NamedStructureProductObject productObject,
			TSI3DXBatchSetFilterTaskInput.EnoviaFilterObject parent, TSI3DXBatchSetFilterTaskInput input ) throws EnoviaException
	{
		if (parent != null && productObject != null)
		{
			List<NamedStructureProductInstObject> namedStructureInstances = productObject.getChildren();
			if (!namedStructureInstances.isEmpty() )
			{
				List<TSI3DXBatchSetFilterTaskInput.EnoviaFilterChild> children = new ArrayList<>();
				for (NamedStructureProductInstObject namedStructureInstance : namedStructureInstances)
				{
					if (namedStructureInstance != null)
					{
						TSI3DXBatchSetFilterTaskInput.EnoviaFilterChild child = input.new EnoviaFilterChild();
						child.instanceName = namedStructureInstance.getInstanceName();
						NamedStructureProductObject childObject = namedStructureInstance.getChild();
						setEnoviaAttributesToFilter( conn, childObject, child );
						children.add( child );
	
						//process recursively
						addChildrenToFilter( conn, childObject, child, input );
					}
				}
				parent.children = children.toArray( new TSI3DXBatchSetFilterTaskInput.EnoviaFilterChild[children.size()] );
			}
		}
	}

	/**
	 * Looks up the 3DX reference by part number and a revision one lower than the revision index,
	 * so index "3" queries "2". Only a single hit fills id (the object's name), type and major
	 * revision; zero or several hits leave the filter object unchanged. A non-numeric index throws
	 * NumberFormatException, which setFilterIn3DX turns into false.
	 */
	private void setEnoviaAttributesToFilter( I3DXConnector conn, NamedStructureProductObject nsdp,
			TSI3DXBatchSetFilterTaskInput.EnoviaFilterObject filterObject ) throws EnoviaException
	{
		try
		{
			String[] ids = conn.vpmReferenceQuery( nsdp.getPartNumber(),
					"" + ( Integer.parseInt( nsdp.getRevisionIndex() ) - 1 ), (short) 1 );
			if (ids != null && ids.length == 1)
			{
				IEnoviaObject obj = conn.getBusinessObject( ids[0] );
				filterObject.id = obj.getName();
				filterObject.type = obj.getType();
				filterObject.revision = obj.getMajorRevision();
			}
		}
		catch ( EnoviaException e )
		{
			throw e;
		}
	}

	/**
	 * Thrown only inside this class and caught by the outer catch of sendStructureFilterToXCI.
	 */
	private static class SendStructureFilterToXCIException extends XciException
	{
		private static final long serialVersionUID = -8896960344620984624L;
		public SendStructureFilterToXCIException( String message )
		{
			super( message );
		}

		public SendStructureFilterToXCIException( String message, Throwable t )
		{
			super( message, t );
		}
	}
}
