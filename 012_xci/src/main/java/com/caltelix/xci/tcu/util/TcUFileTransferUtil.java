/*
 * Moves files between the local disk and Teamcenter datasets through a FileManagementUtility that
 * getFileManagementUtility builds from the admin settings. On the download path, downloadFiles
 * checks the target directory, and downloadFilesFromTeamcenter resolves the input UIDs and expands
 * each dataset into its ImanFile references. downloadImanFiles then fetches those files in batches
 * and copies them under their target names. uploadBulkData and upload build
 * GetDatasetWriteTicketsInputData and hand it to putFiles. Each transfer creates its own utility
 * inside a TempStore directory and calls term() on it in a finally block. createNewVersion and
 * removeNamedRefFromDataset call the data and file management services directly, and every public
 * method brackets its work with Tasklogger start and end calls.
 */
package com.caltelix.xci.tcu.util;

import com.teamcenter.services.loose.core.DataManagementService;
import com.teamcenter.services.loose.core.FileManagementService;
import com.teamcenter.services.loose.core._2006_03.FileManagement;
import com.teamcenter.services.loose.core._2006_03.FileManagement.DatasetFileInfo;
import com.teamcenter.services.loose.core._2006_03.FileManagement.GetDatasetWriteTicketsInputData;
import com.teamcenter.services.loose.core._2007_09.DataManagement;
import com.teamcenter.soa.client.FileManagementUtility;
import com.teamcenter.soa.client.GetFileResponse;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.exceptions.NotLoadedException;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.customization.CustomDocumentNaming;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.pdm.UploadInfo;
import com.caltelix.xci.pdm.exceptions.PdmException;
import com.caltelix.xci.pdm.interfaces.IPdmModelObject;
import com.caltelix.xci.pdm.service.file.PdmFileDownloadInput;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Teamcenter;
import com.caltelix.xci.tcu.client.Session;
import com.caltelix.xci.tcu.commons.TcException;
import com.caltelix.xci.tcu.commons.model.ModelObjectProxy;
import com.caltelix.xci.tcu.commons.session.ServiceDataHelper;
import com.caltelix.xci.tcu.commons.session.TcUCacheUtil;
import com.caltelix.xci.tcu.commons.util.TcUPropertyUtil;
import com.caltelix.xci.tcu.commons.util.TcUTypeUtil;
import com.caltelix.xci.tcu.exceptions.TcDownloadException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Teamcenter file upload and download using FMS session.
 */
public abstract class TcUFileTransferUtil {

	private static final Logger LOG = LogManager.getLogger(TcUFileTransferUtil.class);

	/**
	 * Name of the environment variable whose value is written to the warning log when a bulk
	 * upload fails.
	 */
	public static final String FMS_HOME = "FMS_HOME";
	
	/**
	 * The caller owns the returned utility and must call term() on it. The FSC constructor, which
	 * also receives tempDir, is used only when Teamcenter file management settings exist and have
	 * useFsc on. Otherwise only the connection is passed.
	 */
	private static FileManagementUtility getFileManagementUtility(final Session session, final String tempDir) throws FileNotFoundException
	{
		// A missing Teamcenter settings block leaves fileManagement null, which turns useFsc off
		// instead of throwing.
		final Teamcenter.FileManagement fileManagement = (Settings.admin().getTeamcenter()!=null) ? Settings.admin().getTeamcenter().getFileManagement() : null;
		final boolean useFsc = (fileManagement!=null) && fileManagement.isUseFsc();
		
		FileManagementUtility fileManagementUtility;
		if (useFsc)
		{
			// A null client IP becomes an empty string, and null URI lists become empty arrays, so
			// the FSC constructor never receives nulls from these settings.
			final String clientIpAddress = (fileManagement.getClientIPAddress()!=null) ? fileManagement.getClientIPAddress() : "";
			final List<String> assignedFscUriList = fileManagement.getAssignedFSCURIs();
			final String[] assignedFscUris = (assignedFscUriList==null) ? new String[0] : assignedFscUriList.toArray(new String[assignedFscUriList.size()]);
			final List<String> bootstrapFscUriList = fileManagement.getBootstrapFSCURIs();
			final String[] bootstrapFscUris = (bootstrapFscUriList==null) ? new String[0] : bootstrapFscUriList.toArray(new String[bootstrapFscUriList.size()]);
			
			LOG.debug("using FSC for file management ["+clientIpAddress+"]["+Arrays.toString(assignedFscUris)+"]["+Arrays.toString(bootstrapFscUris)+"]["+tempDir+"]");
			fileManagementUtility = new FileManagementUtility(session.getConnection(), clientIpAddress, assignedFscUris, bootstrapFscUris, tempDir);
		}
		else
		{
			LOG.debug("using default FCC for file management");
			fileManagementUtility = new FileManagementUtility(session.getConnection());
		}
		return fileManagementUtility;
	}

	/**
	 * Create a new version on a Teamcenter dataset.
	 * @param session
	 * @param datasetProxy
	 * @throws TcException
	 */
	public static void createNewVersion(final Session session, final ModelObjectProxy datasetProxy) throws TcException
	{
		Tasklogger.startFunction("TcUFileTransferUtil.createNewVersion");
		try
		{
			// Get the service stub 
			final FileManagementService fileManagementService = FileManagementService.getService(session.getConnection());
			// The request has a single commit entry that carries only the dataset and the
			// new-version flag, with no file infos.
			final FileManagement.CommitDatasetFileInfo[] commitInfos = new FileManagement.CommitDatasetFileInfo[1];
			commitInfos[0] = new FileManagement.CommitDatasetFileInfo();
			commitInfos[0].createNewVersion = true;
			commitInfos[0].dataset = session.getCache().getModelObject(datasetProxy);
		
			final ServiceData serviceData = fileManagementService.commitDatasetFiles(commitInfos);
			// The joined error text returned here is only used in the exception messages below.
			final String errorStr = ServiceDataHelper.outputErrors(LOG, serviceData);
		
			// Success is judged by the dataset coming back among the updated objects. When nothing
			// at all is updated and errors are reported, an exception is raised with them.
			if (serviceData.sizeOfUpdatedObjects()>0)
			{
				// The whole list is scanned without stopping early. Matching uses Objects.equals
				// on ModelObjectProxy, so the proxy's own equality decides whether the dataset
				// counts as updated.
				boolean isFound=false;
				for (int i=0; i<serviceData.sizeOfUpdatedObjects(); i++)
				{
					final ModelObjectProxy updatedProxy = new ModelObjectProxy(session, serviceData.getUpdatedObject(i));
					if(Objects.equals(updatedProxy, datasetProxy) )
					{
						isFound=true;
					}
				}
				if (!isFound) 
				{
					final String message = "Create new version failed for ["+datasetProxy.toString()+"] " + errorStr;			
					LOG.error(message);
					throw new TcException(message);
				}
			}
			else if (serviceData.sizeOfPartialErrors()>0)
			{
				final String message = "Create new version failed for ["+datasetProxy.toString()+"] " + errorStr;
				LOG.error(message);
				throw new TcException(message);
			}
		}
		finally
		{
			Tasklogger.endFunction("TcUFileTransferUtil.createNewVersion");
		}
	}
	
	/**
	 * Collect dataset files for a list of datasets.
	 * Filter for ref_name if not null/empty.
	 * @param session
	 * @param datasets
	 * @return
	 */
	public static ModelObjectProxy[] getDatasetFiles(final Session session, final ModelObjectProxy[] datasets, final String refName)
	{
		// The result is flattened across all datasets, in dataset order and then in ref_list
		// order. It is an empty array when nothing matches.
		Tasklogger.startFunction("TcUFileTransferUtil.getDatasetFiles");
		final List<ModelObjectProxy> datasetFileList = new ArrayList<>(datasets.length);
		for (int i=0;i<datasets.length;i++)
		{
			// Read/find all imanFiles of this dataset.
			TcUPropertyUtil.loadProperties(session, datasets, new String[] {"ref_list"});
			// ref_list and ref_names are read per dataset, and index j of ref_names is taken as
			// the name of ref_list entry j.
			final ModelObjectProxy[] allFiles = TcUPropertyUtil.getPropertyModelObjectArrayValue(session, datasets[i], "ref_list");
			final String[] namedRefs = TcUPropertyUtil.getPropertyStringArrayValue(session, datasets[i], "ref_names");
			if (allFiles!=null && allFiles.length>0)
			{
				// Select only those satisfying a valid named reference.
				for (int j=0;j<allFiles.length;j++)
				{
					// Only non-null entries whose type is ImanFile are kept. Any other referenced
					// objects fall through to the skip trace.
					if (allFiles[j]!=null && TcUTypeUtil.isTypeOf(session, allFiles[j], "ImanFile"))
					{
						// A null or empty refName keeps every ImanFile. Otherwise the name must
						// match exactly. For example, ref_list [fileA, fileB] with ref_names [n1,
						// n2] and refName n2 yields [fileB].
						if (StringUtil.isNullOrEmpty(refName)==true)
						{
							datasetFileList.add(allFiles[j]);
						}
						else if (refName.equals(namedRefs[j]))
						{
							datasetFileList.add(allFiles[j]);
						}
						if( LOG.isTraceEnabled() ) LOG.trace("skipped file '"+allFiles[j].getUid()+"' on '"+datasets[i].getUid()+"' "+allFiles[j]);
					}
					else
					{
						if( LOG.isTraceEnabled() ) LOG.trace("skipped file '"+((allFiles[j]!=null) ? allFiles[j].getUid() : null)+"' on '"+datasets[i].getUid()+"'");
					}
				}
			}
			else
			{
				if( LOG.isDebugEnabled() ) LOG.debug("no files on dataset "+datasets[i]);
			}
		}
		Tasklogger.endFunction("TcUFileTransferUtil.getDatasetFiles");
		return datasetFileList.toArray(new ModelObjectProxy[datasetFileList.size()]);
	}
	
	/**
	 * Pairs an ImanFile proxy with the file name it should get in the download directory.
	 */
	private static record TcFileDownloadInput (ModelObjectProxy imanFile, String filename) {}
	
	/**
	 * Download the files referenced by given, imanFile object proxys (and load their names)
	 * @param session
	 * @param downloadDir
	 * @param batchSize
	 * @param input
	 * @return The file object array of all downloaded files
	 * @throws TcException
	 * @throws TcDownloadException 
	 */
	private static File[] downloadImanFiles(final Session session, final String downloadDir, final int batchSize, final List<TcFileDownloadInput> input) throws TcException, TcDownloadException
	{
		Tasklogger.startFunction("TcUFileTransferUtil.downloadImanFiles");
		if (LOG.isTraceEnabled()) LOG.trace("starting download files");
		
		// When validation is on, a failing getFiles batch is recorded against each of its files
		// and the next batch continues. When it is off, the first such failure aborts the whole
		// download.
		final boolean exportValidation = (Settings.general().getConversion().getPdmExportValidation()!=null) && Settings.general().getConversion().getPdmExportValidation().isEnabled();
		final ModelObjectProxy[] imanFiles = new ModelObjectProxy[input.size()];
		// The map is keyed by proxy, so if the same ImanFile appears twice, the later name wins
		// for both positions.
		final Map<ModelObjectProxy,String> targetFilenames = new HashMap<>();
		for (int i=0; i<input.size(); i++) {
			imanFiles[i] = input.get(i).imanFile();
			targetFilenames.put(input.get(i).imanFile(), input.get(i).filename());
		}
		// The objects are refreshed and original_file_name is loaded here, only so that the batch
		// log and error text below can show file names.
		session.getCache().refresh(imanFiles);
		TcUPropertyUtil.loadProperties(session, imanFiles, new String[] {"original_file_name"});
		
		// The returned objects are assumed to be in the same order as imanFiles, because positions
		// iterator + j index both arrays below.
		final ModelObject[] fscWorkingArray = session.getCache().getModelObjects(imanFiles);
		// Empty input ends the task log and returns null rather than an empty array.
		if (fscWorkingArray.length > 0){
			final File[] mappedFileObjects = new File[fscWorkingArray.length];
			
			// Track exceptions per file to report them together
			int failedCount = 0;
			// The two arrays run parallel to the input. A null exception slot means that file did
			// not fail.
			final Exception[] exceptionArray = new Exception[fscWorkingArray.length];
			for (int i = 0; i < fscWorkingArray.length; i++) {
				mappedFileObjects[i] = null;
				exceptionArray[i] = null;
			}
			FileManagementUtility fileManagementUtility = null;
			String detailInfo = null;
			// TempStore supplies the FSC working directory and is closed by try-with-resources
			// once the loop finishes or fails.
			try (TempStore tempStore = new TempStore(Settings.admin().getAdministration().getTempDir()))
			{
				// Instantiate the Utility
				fileManagementUtility = getFileManagementUtility(session, tempStore.getTempDir().getAbsolutePath());
				
				// batchSize must be positive, because the loop advances by it. For 7 files and
				// batchSize 3, the batches are [0,3), [3,6) and [6,7), since the end of each range
				// is capped at the remaining count.
				for (int iterator = 0; iterator < fscWorkingArray.length; iterator += batchSize) {	
					final ModelObject[] fscSubArray = Arrays.copyOfRange(fscWorkingArray, iterator, iterator + Math.min(batchSize, (fscWorkingArray.length - iterator)));
					
					// Note all the filenames processed within this round
					detailInfo = "";
					for (ModelObject object : fscSubArray)
					{
						String details;
						try {
							details = "[" + object.getPropertyDisplayableValue("original_file_name") + "] ";
						}
						catch (NotLoadedException nle) {
							details = "[file name not loaded for " + object.getUid() + "] ";
						}
						detailInfo += details;
					}
					
					if (LOG.isDebugEnabled()) { LOG.debug("downloading files {} to {} of {}", iterator+1, iterator+fscSubArray.length, fscWorkingArray.length); LOG.debug(detailInfo); }
	
					GetFileResponse fileResponse = null; 
					try {
						fileResponse = fileManagementUtility.getFiles(fscSubArray);
					}
					catch (Exception exception) {
						if (exportValidation) {
							// Note this and continue to work with next bulk data export, trying to build a complete error list
							LOG.error("getFiles failed: {}", exception.getMessage(), exception);
							for (int j = 0; j < fscSubArray.length; j++) {
								exceptionArray[iterator + j] = exception;
								failedCount++;
							}
						}
						else {
							// Without validation, the exception propagates to the outer catch and
							// is wrapped there in a TcException.
							throw exception;
						}
					}
					
					if (fileResponse != null)
					{
						// Find the file objects; data location for the file on the client
						final File[] fileArray = fileResponse.getFiles();
						if( LOG.isTraceEnabled() ) LOG.trace("downloaded files {}", Arrays.asList(fileArray));
						
						// Map files to targets
						for (int j = 0; j < fileArray.length; j++) {
							final ModelObjectProxy source = imanFiles[iterator + j];
							final String fmsName = fileArray[j].getName();
							
							// Lookup targed filename by iman file, use FMS filename if target cannot be resolved
							String newName = fmsName;
							// If no target name is known for the source, the name FMS gave the
							// downloaded file is kept.
							if (source != null && targetFilenames.containsKey(source)) {
								newName = targetFilenames.get(source);
							}
							else {
								LOG.warn("failed to get filename for {}, using FMS filename", source);
							}
							
							if ( LOG.isTraceEnabled() ) LOG.trace("copying downloaded file '{}' to '{}'/'{}'", fmsName, downloadDir, newName);
							try
							{
								// Copy to final destination working directory
								mappedFileObjects[iterator + j] = FileUtil.copyTo(fileArray[j], downloadDir, newName);
								if ( LOG.isTraceEnabled() ) LOG.trace("copied downloaded file '{}' to '{}'", fmsName, mappedFileObjects[iterator + j]);
							}
							catch (Exception exception) {
								LOG.error("failed to copy {} {}", newName, exception.getMessage(), exception);
								exceptionArray[iterator+j] = exception;
								failedCount++;
							}
						}
					}
				}
				if ( LOG.isTraceEnabled() ) LOG.trace("downloaded {} files ({})", fscWorkingArray.length, batchSize);
			}
			catch (Exception exp){
				String message = "Teamcenter download failed for " + detailInfo;
				throw new TcException(message + "\n" + exp.getMessage(), exp);
			}
			finally
			{
				// term() runs before the task log ends, whether the download succeeded or not.
				if(fileManagementUtility!=null) fileManagementUtility.term();
				Tasklogger.endFunction("TcUFileTransferUtil.downloadImanFiles");
			}
			// If any failure was recorded, none of the files are returned, even those that were
			// copied. One TcDownloadException lists every message and pairs each exception with
			// the UID at the same position.
			if (exceptionArray.length > 0 && failedCount > 0) {
				String message = "download failed with " + failedCount + " errors.\n";
				for (Exception exception : exceptionArray) {
					if (exception != null) {
						message += "[" + exception.getMessage() + "]\n";
					}
				}
				final TcDownloadException exp = new TcDownloadException(message);					
				for (int i=0; i<exceptionArray.length && i<imanFiles.length; i++)
				{
					if (exceptionArray[i] != null) {
						exp.addExceptionModelPair(exceptionArray[i], imanFiles[i].getUid());
					}
				}
				throw exp;
			}
			return mappedFileObjects;
		}
		else {
			Tasklogger.endFunction("TcUFileTransferUtil.downloadImanFiles");
			return null; 
		}
		
	}
	
	/**
	 * Remove the file reference from a dataset.
	 * @param session
	 * @param datasetProxy
	 * @param fileProxy
	 * @param refName
	 */
	public static void removeNamedRefFromDataset(final Session session, final ModelObjectProxy datasetProxy, final ModelObjectProxy fileProxy, final String refName)
	{
		// The dataset and file are resolved through the session cache, and a single reference is
		// removed with deleteTarget set.
		Tasklogger.startFunction("TcUFileTransferUtil.removeNamedRefFromDataset");
		final TcUCacheUtil cache = session.getCache();
		final DataManagementService dms = DataManagementService.getService(session.getConnection());
		
		final DataManagement.RemoveNamedReferenceFromDatasetInfo rn1[] = new DataManagement.RemoveNamedReferenceFromDatasetInfo[1];
		rn1[0] = new DataManagement.RemoveNamedReferenceFromDatasetInfo();
		// The info object's own toString serves as the client id, and the same id is reused for
		// the named reference entry below.
		rn1[0].clientId = rn1[0]. toString();
		rn1[0].dataset = cache.getModelObject(datasetProxy);

		final DataManagement.NamedReferenceInfo ri1[] = new DataManagement.NamedReferenceInfo[1];
		ri1[0] = new DataManagement.NamedReferenceInfo();
		ri1[0].clientId=rn1[0].clientId;
		ri1[0].deleteTarget = true;
		ri1[0].targetObject = cache.getModelObject(fileProxy);
		ri1[0].type = refName;
		rn1[0].nrInfo = ri1;

		final ServiceData rv = dms.removeNamedReferenceFromDataset(rn1);
		// Errors are only logged, so the caller gets no signal when the removal fails.
		ServiceDataHelper.outputErrors(LOG, rv);
		Tasklogger.endFunction("TcUFileTransferUtil.removeNamedRefFromDataset");
	}


	/**
	 * Bulk file upload.
	 * @param session
	 * @param infoList Upload informations
	 * @param maxBulkSize Max size to send to server.
	 * @throws TcException 
	 */
	public static void uploadBulkData(Session session, final List<UploadInfo> infoList, int maxBulkSize) throws TcException {
		Tasklogger.startFunction("TcUFileTransferUtil.uploadBulkData");
		FileManagementUtility fileManagementUtility = null;
		
		// A zero or negative maxBulkSize sends all files in one request. For example, 5 files with
		// max 2 go out as requests of 2, 2 and 1.
		final int max = (maxBulkSize > 0) ? maxBulkSize : Integer.MAX_VALUE;
		if (LOG.isDebugEnabled()) LOG.debug("starting file upload of " + infoList.size()+" files" + " (" + max + ")");
		
		try (TempStore tempStore = new TempStore(Settings.admin().getAdministration().getTempDir()))
		{			
			// Instantiate the utility
			fileManagementUtility = getFileManagementUtility(session, tempStore.getTempDir().getAbsolutePath());			
		
			for (int i = 0; i < infoList.size();) {
				final int arrayCapacity = Math.min((infoList.size() - i), max);
								
				final GetDatasetWriteTicketsInputData dataArray[] = new GetDatasetWriteTicketsInputData[arrayCapacity];
				final List<String> uids = new ArrayList<String>();
					
				for (int j=0; j < dataArray.length; j++) {
					final UploadInfo info = infoList.get(i+j);
									
					final IPdmModelObject document = info.getDocument();
					// If a document is not a ModelObjectProxy, its slot in dataArray stays null
					// and its UID is not tracked, so it is never reported as failed.
					final ModelObjectProxy documentProxy = (document instanceof ModelObjectProxy) ? (ModelObjectProxy)document : null;
					if (documentProxy!=null) {
						uids.add(documentProxy.getUid());
								
						final GetDatasetWriteTicketsInputData inputData = new GetDatasetWriteTicketsInputData();
					    inputData.dataset = session.getCache().getModelObject(documentProxy);
					    // Bulk uploads never create a new version and always allow replacing an
					    // existing file under the named reference.
					    inputData.createNewVersion = false;
					    
					    final DatasetFileInfo fileTickets[] = new DatasetFileInfo[1];    
					    fileTickets[0] = new DatasetFileInfo();
					    fileTickets[0].clientId = fileTickets[0].toString();
					    final String path = info.getFilePath();
					    fileTickets[0].fileName = path;
					    fileTickets[0].namedReferencedName = info.getReferenceName();
					    // The file is marked as text only when the dataset's type is exactly
					    // "Text".
					    fileTickets[0].isText = "Text".equals(documentProxy.getType());
					    fileTickets[0].allowReplace = true;

					    inputData.datasetFileInfos = fileTickets;						    
					    dataArray[j] = inputData;
					}
				}
				
				if( LOG.isDebugEnabled() ) LOG.debug("uploading file " + (i+1) + " to " + (i+dataArray.length));
				final ServiceData  rv =  fileManagementUtility.putFiles(dataArray);
				String outputErrors = ServiceDataHelper.outputErrors(LOG, rv);
				// The index advances by the chunk length before the results are checked, so the
				// next request starts after this chunk.
				i += dataArray.length;
				
				
					
				// Each updated UID is removed from the tracked list, including all of its
				// duplicates. UIDs that remain are datasets the server did not report as updated.
				for (int m=0;m<rv.sizeOfUpdatedObjects();m++) {
					final ModelObject mo = rv.getUpdatedObject(m);
					final String mouid = mo.getUid();
					while (uids.contains(mouid)) {
					uids.remove(mouid);
					}
				}
								
				if (!uids.isEmpty()) {
					String msg = "";
					for (int l = 0; l < uids.size(); l++) {				
						msg += "Upload failed for UID [" + uids.get(l)+"] ";
						LOG.error(msg);
					}	
				// This TcException is thrown inside the try, so the catch below wraps it again.
				// Any earlier chunks stay uploaded.
				throw new TcException(msg+" " + outputErrors);
				}					
			}
			if( LOG.isInfoEnabled() ) LOG.info("finished uploading " + infoList.size() + " files");
		}
		catch (Exception exp)
		{
			// Every failure, including setup, putFiles and the check for missing UIDs, is logged
			// together with the current FMS_HOME value and rethrown as a TcException.
			LOG.warn("TC file upload failed - "+FMS_HOME+" might not be set correctly. "+FMS_HOME+"="+System.getenv(FMS_HOME), exp);
			throw new TcException(exp.getMessage(), exp);
		}
		finally
		{
			if(fileManagementUtility!=null)
			{
				fileManagementUtility.term();
				fileManagementUtility = null;
			}
			Tasklogger.endFunction("TcUFileTransferUtil.uploadBulkData");
		}
	}
	
	/**
	 * Replace the file on a specific named reference of the dataset.
	 * @param session
	 * @param document
	 * @param namedReferencedName
	 * @param file
	 * @param textFile
	 * @param createNewVersion
	 * @throws TcException
	 */
	public static void upload(final Session session, final ModelObjectProxy document, final String namedReferencedName, final File file, final boolean textFile, final boolean allowReplace, final boolean createNewVersion) throws TcException
	{
		// A single file ticket is built from the file's absolute path and passed to the private
		// upload, which does the transfer.
		Tasklogger.startFunction("TcUFileTransferUtil.upload");
		final DatasetFileInfo fileTicket = new DatasetFileInfo();
		final DatasetFileInfo[] fileTickets = new DatasetFileInfo[1];
		
		fileTicket.clientId = fileTicket.toString();
	    fileTicket.fileName = file.getAbsolutePath();
	    fileTicket.namedReferencedName = namedReferencedName;
	    fileTicket.isText = textFile;
	    fileTicket.allowReplace = allowReplace;
	    
	    fileTickets[0] = fileTicket;
		
		upload(session, document, createNewVersion, fileTickets);
		Tasklogger.endFunction("TcUFileTransferUtil.upload");
	}
	
	/**
	 * Upload files to the dataset, optionally as a new version.
	 * @param session
	 * @param datasetProxy
	 * @param fileTickets
	 * @throws TcException
	 */
	private static void upload(final Session session, final ModelObjectProxy datasetProxy, final boolean createNewVersion, final DatasetFileInfo[] fileTickets) throws TcException
	{
		Tasklogger.startFunction("TcUFileTransferUtil.upload2");
		FileManagementUtility fileManagementUtility = null;
		GetDatasetWriteTicketsInputData dataArray[] = new GetDatasetWriteTicketsInputData[1];
		
        GetDatasetWriteTicketsInputData inputData = new GetDatasetWriteTicketsInputData();
        inputData.dataset = session.getCache().getModelObject(datasetProxy);
        inputData.createNewVersion = createNewVersion;
        // A shallow copy of the ticket array is used, and null tickets are passed through as null.
        inputData.datasetFileInfos = (fileTickets==null) ? null : Arrays.copyOf(fileTickets, fileTickets.length);
        
        dataArray[0] = inputData;

		
		try (TempStore tempStore = new TempStore(Settings.admin().getAdministration().getTempDir()))
		{
			// Instantiate the utility
			fileManagementUtility = getFileManagementUtility(session, tempStore.getTempDir().getAbsolutePath());

		    ServiceData rv = fileManagementUtility.putFiles(dataArray);
		    // Server-side errors from putFiles are logged and raised as a TcException.
		    final String errorStr = ServiceDataHelper.outputErrors(LOG, rv);
		    // Any partial error counts as a failure. The TcException thrown here is caught just
		    // below and wrapped with an "upload failed:" prefix.
		    if (rv.sizeOfPartialErrors()>0)
		    {
		    throw new TcException("upload failed for ["+datasetProxy.toString()+"] " + errorStr);
		    }
		    }
		    catch(Exception exp)
		    {
		    final String message = "upload failed: " + exp.getMessage();
		    LOG.error(message, exp);
		    throw new TcException(message, exp);
		    }
		    finally
		    {
		    if(fileManagementUtility!=null)
		    {
		    fileManagementUtility.term();
		    fileManagementUtility = null;
		    }
		Tasklogger.endFunction("TcUFileTransferUtil.upload2");
		}
	}
			
	/**
	* Download the files of the given iman files and datasets to the download directory.
	* @param session
	* @param downloadDir
	* @param batchSize
	* @param inputs
	* @return
	*/
	private static File[] downloadFilesFromTeamcenter(final Session session, final String downloadDir, final int batchSize, final PdmFileDownloadInput...inputs) throws PdmException
	{
	Tasklogger.startFunction("TcUFileTransferUtil.downloadFilesFromTeamcenter");
	File[] exportedFiles = null;
		
	// Collect iman files, datasets, and names.
	final ModelObjectProxy[] inputProxyArray = TcUUtil.getObjectsForUids(session, Arrays.stream(inputs).map(PdmFileDownloadInput::uid).toArray(String[]::new));
	final List<TcFileDownloadInput> downloadList = new ArrayList<>();
	for (int i = 0; i < inputs.length; i++) {
		final ModelObjectProxy proxy = inputProxyArray[i];
		if (proxy != null) {
			// Add iman files, collect referenced files of datasets
			if (TcUTypeUtil.isTypeOf(session, proxy, "ImanFile")) {
				downloadList.add(new TcFileDownloadInput(proxy, inputs[i].filename()));
			}
			else if (TcUTypeUtil.isTypeOf(session, proxy, "Dataset")) {
				final ModelObjectProxy[] childFiles = getDatasetFiles(session, new ModelObjectProxy[]{proxy}, null);
				for (ModelObjectProxy item : childFiles) {
					final CustomDocumentNaming naming = Customization.get().getCustInstance(CustomDocumentNaming.class);
					final String filename = naming.buildPdmExportFilename(session, null, proxy, item);
					downloadList.add(new TcFileDownloadInput(item, filename));
				}
			}
			else {
				if( LOG.isInfoEnabled() ) LOG.info("will not download {} (type not supported)", proxy);
			}
		}
	}

	// If nothing is downloadable, the method returns null.
	if (!downloadList.isEmpty())
	{
		// Download at least one file per batch
		int reducedBatchSize = batchSize;
		// Raising a zero or negative batchSize to 1 keeps the batch loop in downloadImanFiles
		// advancing.
		if (reducedBatchSize <= 0) reducedBatchSize = 1;
		exportedFiles = downloadImanFiles(session, downloadDir, reducedBatchSize, downloadList);
	}
	else {
		if( LOG.isDebugEnabled() ) LOG.debug("no files to download");
	}
	Tasklogger.endFunction("TcUFileTransferUtil.downloadFilesFromTeamcenter");
	return exportedFiles;
	}
	
	/**
	 * Downloader for Teamcenter export files
	 * @param session
	 * @param downloadDir
	 * @param batchSize
	 * @param inputs
	 * @return
	 */
	public static File[] downloadFiles(final Session session, final String downloadDir, final int batchSize, final PdmFileDownloadInput...inputs) throws PdmException
	{
	Tasklogger.startFunction("TcUFileTransferUtil.downloadFiles");
	File[] dlfiles = null;
	// A null or empty directory only logs a warning, and the method returns null.
	if (!StringUtil.isNullOrEmpty(downloadDir))
	{
		dlfiles = downloadFilesFromTeamcenter(session, downloadDir, batchSize, inputs);
	}
	else {
			LOG.warn("invalid download dir '{}' for {}", downloadDir, Arrays.toString(inputs));
	}
		
	if (dlfiles != null) {
		for (int j = 0; j < dlfiles.length; j++) {
			final File file = dlfiles[j];
				// The UID is paired by position. Positions match inputs only when each input
				// produced exactly one file, which is why j is bounded by inputs.length.
				LOG.info("downloaded file '{}' for '{}'", (file == null) ? null : file.getAbsolutePath(), (j < inputs.length) ? inputs[j].uid() : null);
		}
	}
	Tasklogger.endFunction("TcUFileTransferUtil.downloadFiles");
	return dlfiles;
	}
	
}
