package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

/**
 * XML Schema fragment specification of all settings, related to general, global administration.
 * <br>
 * Section to configure: All settings, related to general, global administration.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Administration", propOrder = {
})
public class Administration {

	/**
	 * TempDir (0..1)<br>
	 * Section to configure: Location of temporary job execution folders.
	 * <br>
	 */
	@XmlElement(name = "TempDir")
	@XmlSchemaType(name = "anyURI")
	protected String tempDir;

	/**
	 * PersistentDir (0..1)<br>
	 * Section to configure: Location of persistent job execution folders.
	 * <br>
	 */
	@XmlElement(name = "PersistentDir")
	@XmlSchemaType(name = "anyURI")
	protected String persistentDir;

	/**
	 * CleanupPersistentDir (1..1)<br>
	 * Section to configure: Remove persistent job execution folders on job clean up (by deleting a job or restart with clean up).
	 * <br>
	 * - enabled semantic: Set to true to activate persistent job execution folder cleanup.
	 * <br>
	 * Default value = 'false'
	 * <br>
	 */
	@XmlElement(name = "CleanupPersistentDir", defaultValue = "false")
	protected Boolean cleanupPersistentDir = DEFAULT_CLEANUPPERSISTENTDIR;

	/**
	 * CleanupReportDirDaysToKeep (1..1)<br>
	 * Section to configure: Remove older report folders from the XCI report directory.
	 * <br>
	 * - enabled semantic: Days to keep file reports in XCI report directory.
	 * <br>
	 * Default value = '-1'
	 * <br>
	 */
	@XmlElement(name = "CleanupReportDirDaysToKeep", defaultValue = "-1")
	protected Integer cleanupReportDirDaysToKeep = DEFAULT_CLEANUPREPORTDIRDAYSTOKEEP;

	/**
	 * LegacyTransformationSupport (0..1)<br>
	 * Section to configure: Support for Vspace legacy XPDM to VPLM transformation. (Please have a look into the technology related documentation for further information.)
	 * <br>
	 */
	@XmlElement(name = "LegacyTransformationSupport")
	protected LegacyTransformationSupport legacyTransformationSupport;

	/**
	 * ImportPdm (0..1)<br>
	 * Section to configure: Import PDM specific parameters.
	 * <br>
	 */
	@XmlElement(name = "ImportPdm")
	protected ImportPdm importPdm;

	/**
	 * PdmRevisionMapping (0..1)<br>
	 * Section to configure: Information about PDM revision and minor revision mapping to the 3d space.
	 * <br>
	 * - enabled semantic: Set attribute. It has a numeric value as default. Options are: revision, to_string.To use alphanumeric revision please change attribute value to to_string.
	 * <br>
	 */
	@XmlElement(name = "PdmRevisionMapping")
	@XmlSchemaType(name = "string")
	protected RevisionSchemaForPdmType pdmRevisionMapping;

	/**
	 * PdmDocumentRevisionMapping (0..1)<br>
	 * Section to configure: Information about PDM Document revision and minor revision mapping to the 3d space.
	 * <br>
	 * - enabled semantic: Set attribute. It has a numeric value as default. Options are: revision, to_string. To use alphanumeric revision please change attribute value to to_string.
	 * <br>
	 */
	@XmlElement(name = "PdmDocumentRevisionMapping")
	@XmlSchemaType(name = "string")
	protected RevisionSchemaForPdmType pdmDocumentRevisionMapping;

	/**
	 * Customizations (0..1)<br>
	 * Section to configure: Customizations data per customisation point.
	 * <br>
	 * - enabled semantic: Set to true to enable customizations, false to disable it. Default value is true.
	 * <br>
	 */
	@XmlElement(name = "Customizations")
	protected Customizations customizations;

	/**
	 * UidAsFileName (0..1)<br>
	 * Section to configure: Rename plain text FMS to unique identifier (UID). Use the section body to mark file extensions not to rename.
	 * <br>
	 */
	@XmlElement(name = "UidAsFileName")
	protected UidAsFileName uidAsFileName;

	/**
	 * Database (0..1)<br>
	 * Section to configure: Information about external database configurations.
	 * <br>
	 */
	@XmlElement(name = "Database")
	protected Database database;

	/**
	 * JobDatabaseRefreshInterval (1..1)<br>
	 * Section to configure: Lifetime of job entities in memory (in ms).
	 * <br>
	 * Default value = '5000'
	 * <br>
	 */
	@XmlElement(name = "JobDatabaseRefreshInterval", defaultValue = "5000")
	protected Long jobDatabaseRefreshInterval = DEFAULT_JOBDATABASEREFRESHINTERVAL;

	/**
	 * DwcProductStructureExport (0..1)<br>
	 * Section to configure: Information specific to DWC product structure exports.
	 * <br>
	 * - enabled semantic: Set to true to enable DWC product structure export file generation and file export to 3D Space FMSs. This is apropos for customers which have no subscription or access to rest device services of 3D Experience, which are used by dwcexport jobs, otherwise false.
	 * <br>
	 */
	@XmlElement(name = "DwcProductStructureExport")
	protected DwcProductStructureExport dwcProductStructureExport;

	/**
	 * TDXExportMode (1..1)<br>
	 * Section to configure: Global TDX export mode for XCI.
	 * <br>
	 * - enabled semantic: Configures the TDX export mode for XCI. This config does not affect XPDM job behavior. This option allows to set the tdx export mode for tdx export and trackerexport jobs. Possible values: 'ExportFiles','SetMetaData','TranslatePartsOnly','TranslateAssembliesOnly','TranslateAssembliesOnlyParallel'
	 * <br>
	 * Default value = 'ExportFiles'
	 * <br>
	 */
	@XmlElement(name = "TDXExportMode", defaultValue = "ExportFiles")
	@XmlSchemaType(name = "string")
	protected TDXExportModeType tdxExportMode = DEFAULT_TDXEXPORTMODE;

	/**
	 * TDXImportMode (1..1)<br>
	 * Section to configure: Global TDX import mode for XCI.
	 * <br>
	 * - enabled semantic: Configures the TDX import mode for XCI. This config does not affect XPDM job behavior. This option allows to set the tdx import mode of tdximport jobs. Possible values: 'ImportTDX','ImportXPDM','MergeTDX','CheckInTDX','ImportTDXParallel'
	 * <br>
	 * Default value = 'ImportXPDM'
	 * <br>
	 */
	@XmlElement(name = "TDXImportMode", defaultValue = "ImportXPDM")
	@XmlSchemaType(name = "string")
	protected TDXImportModeType tdxImportMode = DEFAULT_TDXIMPORTMODE;

	/**
	 * ProcessStatusOnlySessionUser (1..1)<br>
	 * Section to configure: Information related to job business logic.
	 * <br>
	 * - enabled semantic: true = only search for process status files, induced by this session user. Set to false to include process status files of all users.
	 * <br>
	 * Default value = 'true'
	 * <br>
	 */
	@XmlElement(name = "ProcessStatusOnlySessionUser", defaultValue = "true")
	protected Boolean processStatusOnlySessionUser = DEFAULT_PROCESSSTATUSONLYSESSIONUSER;

	/**
	 * ProcessStatusMaxReturn (1..1)<br>
	 * Section to configure: Maximum number of process status files to be analyzed for job results.
	 * <br>
	 * Default value = '50'
	 * <br>
	 */
	@XmlElement(name = "ProcessStatusMaxReturn", defaultValue = "50")
	protected Integer processStatusMaxReturn = DEFAULT_PROCESSSTATUSMAXRETURN;

	/**
	 * ProcessStatusMaxDuration (1..1)<br>
	 * Section to configure: Maximum duration to keep untransferred process status files (as ISO8601 duration format).
	 * <br>
	 * Default value = 'P7D'
	 * <br>
	 */
	@XmlElement(name = "ProcessStatusMaxDuration", defaultValue = "P7D")
	protected Duration processStatusMaxDuration = DEFAULT_PROCESSSTATUSMAXDURATION;

	/**
	 * JobSchedulingStrategy (1..1)<br>
	 * Section to configure: Information related to job system administration and maintenance.
	 * <br>
	 * - enabled semantic: Configures the job scheduling strategy.This option allows to switch parallel job scheduling enforcement within the same cluster node. Possible values: 'RoundRobin' (first come first served and parallel job scheduling), 'Sequential' (to avoid potential deadlocks in heavy parallel job scheduling, by stopping job qeuueing only if there is a running or scheduled job)
	 * <br>
	 * Default value = 'RoundRobin'
	 * <br>
	 */
	@XmlElement(name = "JobSchedulingStrategy", defaultValue = "RoundRobin")
	@XmlSchemaType(name = "string")
	protected JobSchedulingStrategyType jobSchedulingStrategy = DEFAULT_JOBSCHEDULINGSTRATEGY;

	/**
	 * JobReceiverThreadPoolSize (1..1)<br>
	 * Section to configure: Fixed size of job receiver thread pool, for simple job types, which do not handle logger or group job data.
	 * <br>
	 * Default value = '5'
	 * <br>
	 */
	@XmlElement(name = "JobReceiverThreadPoolSize", defaultValue = "5")
	@XmlSchemaType(name = "unsignedInt")
	protected Long jobReceiverThreadPoolSize = DEFAULT_JOBRECEIVERTHREADPOOLSIZE;

	/**
	 * JobReceiverComplexThreadPoolSize (1..1)<br>
	 * Section to configure: Fixed size of job receiver thread pool, for complex job types, which handle logger or group job data.
	 * <br>
	 * Default value = '3'
	 * <br>
	 */
	@XmlElement(name = "JobReceiverComplexThreadPoolSize", defaultValue = "3")
	@XmlSchemaType(name = "unsignedInt")
	protected Long jobReceiverComplexThreadPoolSize = DEFAULT_JOBRECEIVERCOMPLEXTHREADPOOLSIZE;

	/**
	 * JobRetrySeconds (1..1)<br>
	 * Section to configure: Default time in seconds between job execution retries.
	 * <br>
	 * Default value = '30'
	 * <br>
	 */
	@XmlElement(name = "JobRetrySeconds", defaultValue = "30")
	@XmlSchemaType(name = "unsignedInt")
	protected Long jobRetrySeconds = DEFAULT_JOBRETRYSECONDS;

	/**
	 * ResourceBalancer (0..1)<br>
	 * Section to configure: Settings related to the resource balancer, responsible to control how many jobs, requiring or claiming the same resource, can run in parallel.
	 * <br>
	 */
	@XmlElement(name = "ResourceBalancer")
	protected ResourceBalancer resourceBalancer;

	/**
	 * SetFilterIn3DX (1..1)<br>
	 * Section to configure: Settings which enable the filter mode.
	 * <br>
	 * - enabled semantic: Set to true (default) to synchronize the filter mode flag to the Vault setting (filter mode only)
	 * <br>
	 * Default value = 'true'
	 * <br>
	 */
	@XmlElement(name = "SetFilterIn3DX", defaultValue = "true")
	protected Boolean setFilterIn3DX = DEFAULT_SETFILTERIN3DX;

	/**
	 * SkipRepWithoutFile (1..1)<br>
	 * Section to configure: Settings which enable the filter mode.
	 * <br>
	 * - enabled semantic: Set to true to skip representations without file in Id filter mode
	 * <br>
	 * Default value = 'false'
	 * <br>
	 */
	@XmlElement(name = "SkipRepWithoutFile", defaultValue = "false")
	protected Boolean skipRepWithoutFile = DEFAULT_SKIPREPWITHOUTFILE;

	/**
	 * ConversionServerLoadBalancer (0..1)<br>
	 * Section to configure: Settings related to the conversion server load balancer.
	 * <br>
	 */
	@XmlElement(name = "ConversionServerLoadBalancer")
	protected ConversionServerLoadBalancer conversionServerLoadBalancer;

	/**
	 * XCIServerUrl (0..1)<br>
	 * Section to configure: XCI server URL used during VC-Proxy authentication only.
	 * <br>
	 * If you are using Cloud Connect, you may need to set the globally reachable URL provided by the INIT challenge response.
	 * <br>
	 */
	@XmlElement(name = "XCIServerUrl")
	@XmlSchemaType(name = "anyURI")
	protected String xciServerUrl;

	/********************************************************************************************
	 * Default values
	 ********************************************************************************************/
	public static final Boolean DEFAULT_CLEANUPPERSISTENTDIR = false;
	// This default is negative and must stay in step with defaultValue = "-1" on the element.
	// Nothing in this class checks the sign or range of what a setter or the XML supplies.
	public static final Integer DEFAULT_CLEANUPREPORTDIRDAYSTOKEEP = -1;

	// The value is in milliseconds according to the element's description, so 5000L is five
	// seconds. It is a Long, so any value a caller sets is stored unchanged, including zero,
	// negatives and null.
	public static final Long DEFAULT_JOBDATABASEREFRESHINTERVAL = 5000L;
	// Instance field initializers read these constants. That works even though the constants
	// appear later in the file, because class initialization finishes before the first constructor
	// runs.
	public static final TDXExportModeType DEFAULT_TDXEXPORTMODE = TDXExportModeType.EXPORT_FILES;
	public static final TDXImportModeType DEFAULT_TDXIMPORTMODE = TDXImportModeType.IMPORT_XPDM;
	public static final Boolean DEFAULT_PROCESSSTATUSONLYSESSIONUSER = true;
	// This is a count of files to analyze, not a duration. It is an Integer, and 50 must match
	// defaultValue = "50" on the element.
	public static final Integer DEFAULT_PROCESSSTATUSMAXRETURN = 50;
    // The factory is held in a static field so the static block below can build the default
    // duration from it before any instance exists. It stays private and is used only there.
    private static final DatatypeFactory DATATYPE_FACTORY;
	// This is the one default without an inline initializer. The static block must assign it, and
	// as a blank final it must be assigned exactly once on every path. The catch branch therefore
	// throws instead of falling through.
	public static final Duration DEFAULT_PROCESSSTATUSMAXDURATION;
	public static final JobSchedulingStrategyType DEFAULT_JOBSCHEDULINGSTRATEGY = JobSchedulingStrategyType.ROUND_ROBIN;
	// The schema type is unsignedInt, which can exceed Integer.MAX_VALUE, so the pool sizes and
	// the retry interval are Longs. 5L here must equal defaultValue = "5".
	public static final Long DEFAULT_JOBRECEIVERTHREADPOOLSIZE = 5L;
	// This pool is for complex job types. 3L must equal defaultValue = "3" on the element.
	public static final Long DEFAULT_JOBRECEIVERCOMPLEXTHREADPOOLSIZE = 3L;
	// This value is in seconds, unlike the millisecond refresh interval above. 30L must equal
	// defaultValue = "30".
	public static final Long DEFAULT_JOBRETRYSECONDS = 30L;
	public static final Boolean DEFAULT_SETFILTERIN3DX = true;
	public static final Boolean DEFAULT_SKIPREPWITHOUTFILE = false;

    static {
        // A checked DatatypeConfigurationException cannot escape a static initializer, so it is
        // rethrown unchecked. During class initialization this surfaces as
        // ExceptionInInitializerError, and the class stays unusable for the rest of the JVM's
        // life.
        try {
            // This lookup has to finish before the duration below can be parsed. Swapping the two
            // statements would use a factory that has not been set yet.
            DATATYPE_FACTORY = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            // No fallback duration is created here. If the factory is unavailable, no
            // Administration instance can ever be built.
            throw new RuntimeException("Unable to initialize DatatypeFactory", e);
        }
        // "P7D" is an ISO 8601 duration of seven days, with no hour, minute or second part. It
        // must match the defaultValue on the ProcessStatusMaxDuration element, or a freshly
        // constructed object and an unmarshalled one without that element will disagree. Every new
        // instance gets this same Duration object rather than a copy.
        DEFAULT_PROCESSSTATUSMAXDURATION = DATATYPE_FACTORY.newDuration("P7D");
    }

	/**
	 * Gets the value of the tempDir property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String}
	 *     
	 */
	public String getTempDir() {
		return tempDir;
	}

	/**
	 * Sets the value of the tempDir property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String}
	 *     
	 */
	public void setTempDir(String value) {
		this.tempDir = value;
	}

	/**
	 * Gets the value of the persistentDir property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String}
	 *     
	 */
	public String getPersistentDir() {
		return persistentDir;
	}

	/**
	 * Sets the value of the persistentDir property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String}
	 *     
	 */
	public void setPersistentDir(String value) {
		this.persistentDir = value;
	}

	/**
	 * Gets the value of the cleanupPersistentDir property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean}
	 *     
	 */
	public Boolean isCleanupPersistentDir() {
		// This returns the boxed value. It is false by default, but it becomes null after
		// setCleanupPersistentDir(null), and auto-unboxing that null throws a
		// NullPointerException.
		return cleanupPersistentDir;
	}

	/**
	 * Sets the value of the cleanupPersistentDir property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean}
	 *     
	 */
	public void setCleanupPersistentDir(Boolean value) {
		// A null argument is accepted and replaces the default. The same is true for every boxed
		// setter of a defaulted field in this class.
		this.cleanupPersistentDir = value;
	}

	/**
	 * Gets the value of the cleanupReportDirDaysToKeep property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Integer}
	 *     
	 */
	public Integer getCleanupReportDirDaysToKeep() {
		return cleanupReportDirDaysToKeep;
	}

	/**
	 * Sets the value of the cleanupReportDirDaysToKeep property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Integer}
	 *     
	 */
	public void setCleanupReportDirDaysToKeep(Integer value) {
		this.cleanupReportDirDaysToKeep = value;
	}

	/**
	 * Gets the value of the LegacyTransformationSupport property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link LegacyTransformationSupport}
	 *     
	 */
	public LegacyTransformationSupport getLegacyTransformationSupport() {
		return legacyTransformationSupport;
	}

	/**
	 * Sets the value of the LegacyTransformationSupport property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link LegacyTransformationSupport}
	 *     
	 */
	public void setLegacyTransformationSupport(LegacyTransformationSupport value) {
		this.legacyTransformationSupport = value;
	}

	/**
	 * Gets the value of the importPdm property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ImportPdm}
	 *     
	 */
	public ImportPdm getImportPdm() {
		return importPdm;
	}

	/**
	 * Sets the value of the importPdm property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ImportPdm}
	 *     
	 */
	public void setImportPdm(ImportPdm value) {
		this.importPdm = value;
	}

	/**
	 * Gets the value of the pdmRevisionMapping property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link RevisionSchemaForPdmType}
	 *     
	 */
	public RevisionSchemaForPdmType getPdmRevisionMapping() {
		return pdmRevisionMapping;
	}

	/**
	 * Sets the value of the pdmRevisionMapping property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link RevisionSchemaForPdmType}
	 *     
	 */
	public void setPdmRevisionMapping(RevisionSchemaForPdmType value) {
		this.pdmRevisionMapping = value;
	}

	/**
	 * Gets the value of the pdmDocumentRevisionMapping property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link RevisionSchemaForPdmType}
	 *     
	 */
	public RevisionSchemaForPdmType getPdmDocumentRevisionMapping() {
		return pdmDocumentRevisionMapping;
	}

	/**
	 * Sets the value of the pdmDocumentRevisionMapping property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link RevisionSchemaForPdmType}
	 *     
	 */
	public void setPdmDocumentRevisionMapping(RevisionSchemaForPdmType value) {
		this.pdmDocumentRevisionMapping = value;
	}

	/**
	 * Gets the value of the customizations property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Customizations }
	 *     
	 */
	public Customizations getCustomizations() {
		return customizations;
	}

	/**
	 * Sets the value of the customizations property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Customizations }
	 *     
	 */
	public void setCustomizations(Customizations value) {
		this.customizations = value;
	}

	/**
	 * Gets the value of the uidAsFileName property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link UidAsFileName}
	 *     
	 */
	public UidAsFileName getUidAsFileName() {
		return uidAsFileName;
	}

	/**
	 * Sets the value of the uidAsFileName property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link UidAsFileName}
	 *     
	 */
	public void setUidAsFileName(UidAsFileName value) {
		this.uidAsFileName = value;
	}

	/**
	 * Gets the value of the database property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Database}
	 *     
	 */
	public Database getDatabase() {
		return database;
	}

	/**
	 * Sets the value of the database property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Database}
	 *     
	 */
	public void setDatabase(Database value) {
		this.database = value;
	}

	/**
	 * Gets the value of the jobDatabaseRefreshInterval property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Long}
	 *     
	 */
	public Long getJobDatabaseRefreshInterval() {
		return jobDatabaseRefreshInterval;
	}

	/**
	 * Sets the value of the jobDatabaseRefreshInterval property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Long}
	 *     
	 */
	public void setJobDatabaseRefreshInterval(Long value) {
		// No range check is made here. Zero, negative values or null are stored as given.
		this.jobDatabaseRefreshInterval = value;
	}

	/**
	 * Gets the value of the dwcProductStructureExport property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link DwcProductStructureExport}
	 *     
	 */
	public DwcProductStructureExport getDwcProductStructureExport() {
		return dwcProductStructureExport;
	}

	/**
	 * Sets the value of the dwcProductStructureExport property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link DwcProductStructureExport}
	 *     
	 */
	public void setDwcProductStructureExport(DwcProductStructureExport value) {
		this.dwcProductStructureExport = value;
	}

	/**
	 * Gets the value of the tdxExportMode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link TDXExportModeType}
	 *     
	 */
	public TDXExportModeType getTDXExportMode() {
		return tdxExportMode;
	}

	/**
	 * Sets the value of the tdxExportMode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link TDXExportModeType}
	 *     
	 */
	public void setTDXExportMode(TDXExportModeType value) {
		this.tdxExportMode = value;
	}

	/**
	 * Gets the value of the tdxImportMode property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link TDXImportModeType}
	 *     
	 */
	public TDXImportModeType getTDXImportMode() {
		return tdxImportMode;
	}

	/**
	 * Sets the value of the tdxImportMode property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link TDXImportModeType}
	 *     
	 */
	public void setTDXImportMode(TDXImportModeType value) {
		this.tdxImportMode = value;
	}

	/**
	 * Gets the value of the processStatusOnlySessionUser property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean}
	 *     
	 */
	public Boolean isProcessStatusOnlySessionUser() {
		// This returns the boxed value, true by default. As with the other Boolean getters here,
		// it returns null if null was set.
		return processStatusOnlySessionUser;
	}

	/**
	 * Sets the value of the processStatusOnlySessionUser property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean}
	 *     
	 */
	public void setProcessStatusOnlySessionUser(Boolean value) {
		this.processStatusOnlySessionUser = value;
	}

	/**
	 * Gets the value of the processStatusMaxReturn property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Integer}
	 *     
	 */
	public Integer getProcessStatusMaxReturn() {
		return processStatusMaxReturn;
	}

	/**
	 * Sets the value of the processStatusMaxReturn property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Integer}
	 *     
	 */
	public void setProcessStatusMaxReturn(Integer value) {
		this.processStatusMaxReturn = value;
	}

	/**
	 * Gets the value of the processStatusMaxDuration property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Duration}
	 *     
	 */
	public Duration getProcessStatusMaxDuration() {
		// This returns the shared default Duration object unless a different one was set.
		return processStatusMaxDuration;
	}

	/**
	 * Sets the value of the processStatusMaxDuration property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Duration}
	 *     
	 */
	public void setProcessStatusMaxDuration(Duration value) {
		this.processStatusMaxDuration = value;
	}

	/**
	 * Gets the value of the jobSchedulingStrategy property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link JobSchedulingStrategyType}
	 *     
	 */
	public JobSchedulingStrategyType getJobSchedulingStrategy() {
		return jobSchedulingStrategy;
	}

	/**
	 * Sets the value of the jobSchedulingStrategy property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link JobSchedulingStrategyType}
	 *     
	 */
	public void setJobSchedulingStrategy(JobSchedulingStrategyType value) {
		this.jobSchedulingStrategy = value;
	}

	/**
	 * Gets the value of the jobReceiverThreadPoolSize property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Long}
	 *     
	 */
	public Long getJobReceiverThreadPoolSize() {
		// The size is stored as a Long with no check against zero or negative values.
		return jobReceiverThreadPoolSize;
	}

	/**
	 * Sets the value of the jobReceiverThreadPoolSize property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Long}
	 *     
	 */
	public void setJobReceiverThreadPoolSize(Long value) {
		this.jobReceiverThreadPoolSize = value;
	}

	/**
	 * Gets the value of the jobReceiverComplexThreadPoolSize property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Long}
	 *     
	 */
	public Long getJobReceiverComplexThreadPoolSize() {
		return jobReceiverComplexThreadPoolSize;
	}

	/**
	 * Sets the value of the jobReceiverComplexThreadPoolSize property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Long}
	 *     
	 */
	public void setJobReceiverComplexThreadPoolSize(Long value) {
		this.jobReceiverComplexThreadPoolSize = value;
	}

	/**
	 * Gets the value of the jobRetrySeconds property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Long}
	 *     
	 */
	public Long getJobRetrySeconds() {
		return jobRetrySeconds;
	}

	/**
	 * Sets the value of the jobRetrySeconds property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Long}
	 *     
	 */
	public void setJobRetrySeconds(Long value) {
		this.jobRetrySeconds = value;
	}
	
	/**
	 * Gets the value of the resourceBalancer property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ResourceBalancer}
	 *     
	 */
	public ResourceBalancer getResourceBalancer() {
		return resourceBalancer;
	}

	/**
	 * Sets the value of the resourceBalancer property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ResourceBalancer}
	 *     
	 */
	public void setResourceBalancer(ResourceBalancer value) {
		this.resourceBalancer = value;
	}
	
	/**
	 * Gets the value of the setFilterIn3DX property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean}
	 *     
	 */
	public Boolean isSetFilterIn3DX() {
		// The default is true. The name reads setSetFilterIn3DX because the property itself is
		// called setFilterIn3DX.
		return setFilterIn3DX;
	}

	/**
	 * Sets the value of the setFilterIn3DX property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean}
	 *     
	 */
	public void setSetFilterIn3DX(Boolean value) {
		this.setFilterIn3DX = value;
	}

	/**
	 * Gets the value of the skipRepWithoutFile property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Boolean}
	 *     
	 */
	public Boolean isSkipRepWithoutFile() {
		// The default is false. A null that was set is passed through unchanged.
		return skipRepWithoutFile;
	}

	/**
	 * Sets the value of the skipRepWithoutFile property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Boolean}
	 *     
	 */
	public void setSkipRepWithoutFile(Boolean value) {
		this.skipRepWithoutFile = value;
	}

	/**
	 * Gets the value of the conversionServerLoadBalancer property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ConversionServerLoadBalancer}
	 *     
	 */
	public ConversionServerLoadBalancer getConversionServerLoadBalancer() {
		return conversionServerLoadBalancer;
	}

	/**
	 * Sets the value of the conversionServerLoadBalancer property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ConversionServerLoadBalancer}
	 *     
	 */
	public void setConversionServerLoadBalancer(ConversionServerLoadBalancer value) {
		this.conversionServerLoadBalancer = value;
	}

	/**
	 * Gets the value of the xciServerUrl property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String}
	 *     
	 */
	public String getXCIServerUrl() {
		return xciServerUrl;
	}

	/**
	 * Sets the value of the xciServerUrl property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String}
	 *     
	 */
	public void setXCIServerUrl(String value) {
		this.xciServerUrl = value;
	}
	
	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;all>
	 *         &lt;element name="Timeout" type="{http://www.w3.org/2001/XMLSchema}unsignedInt" default="0" minOccurs="0"/>
	 *         &lt;element ref="Taskkill" minOccurs="0"/>
	 *       &lt;/all>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@SuppressWarnings({ "all" })
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	})
	public static class ConversionServerLoadBalancer {
	
		/**
		 * Timeout (0..1)<br>
		 * Section to configure: Retention time for job receiver delegator managed resources (in SECONDS). This element is now obsolete.
		 * <br>
		 * Default value = '0'
		 * <br>
		 */
		@XmlElement(name = "Timeout", defaultValue = "0")
		@XmlSchemaType(name = "unsignedInt")
		protected Long timeout = DEFAULT_TIMEOUT;
		
		/**
		 * Taskkill (0..1)<br>
		 * Section to configure: Taskkill command to kill resource and scheduled job.
		 * <br>
		 */
		@XmlElement(name = "Taskkill")
		protected Taskkill taskkill;
		
		/********************************************************************************************
		 * Default values
		 ********************************************************************************************/
		public static final Long DEFAULT_TIMEOUT = 0L;
		
		/**
		 * Gets the value of the timeout property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Long}
		 *     
		 */
		public Long getTimeout() {
			// The value is in seconds according to the element's description, with 0 as the
			// default. It is a Long because of the unsignedInt schema type, but negative values or
			// null passed to the setter are stored unchanged.
			return timeout;
		}
		
		/**
		 * Sets the value of the timeout property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Long}
		 *     
		 */
		public void setTimeout(Long value) {
			this.timeout = value;
		}
		
		/**
		 * Gets the value of the taskkill property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Taskkill }
		 *     
		 */
		public Taskkill getTaskkill() {
			return taskkill;
		}
		
		/**
		 * Sets the value of the taskkill property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Taskkill }
		 *     
		 */
		public void setTaskkill(Taskkill value) {
			this.taskkill = value;
		}
		
		
		/**
		 * Java class for anonymous complex type.
		 * 
		 * <p>The following schema fragment specifies the expected content contained within this class.
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;all>
		 *         &lt;element name="Command" type="{http://www.w3.org/2001/XMLSchema}string" default="taskkill /F /PID ___PID___" minOccurs="0"/>
		 *       &lt;/all>
		 *       &lt;attribute ref="enabled"/>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 */
		@SuppressWarnings({ "all" })
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
		})
		public static class Taskkill {
		
			/**
			 * Command (0..1)
			 * <br>
			 * Default value = 'taskkill /F /PID ___PID___'
			 * <br>
			 */
			@XmlElement(name = "Command", defaultValue = "taskkill /F /PID ___PID___")
			protected String command = DEFAULT_COMMAND;
			
			/**
			 * enabled (1..1)<br>
			 * Section to configure: Container element to host all element and attributes related to taskkill command to kill resource and scheduled job.
			 * <br>
			 * - enabled semantic: Set to true if a command should be run to kill a scheduled job.
			 * <br>
			 * Default value = 'true'
			 * <br>
			 */
			@XmlAttribute(name = "enabled")
			protected Boolean enabled;
			
			/********************************************************************************************
			 * Default values
			 ********************************************************************************************/
			public static final String DEFAULT_COMMAND = "taskkill /F /PID ___PID___";
			// The field itself starts as null, not as this constant. The default takes effect only
			// through the literal in isEnabled below.
			public static final Boolean DEFAULT_ENABLED = true;
			
			/**
			 * Gets the value of the command property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String}
			 *     
			 */
			public String getCommand() {
				return command;
			}
			
			/**
			 * Sets the value of the command property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String}
			 *     
			 */
			public void setCommand(String value) {
				// The stored text is not validated. The default contains the token ___PID___, and
				// any replacement string is kept exactly as given, with or without that token.
				this.command = value;
			}
			
			/**
			 * Gets the value of the enabled property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link Boolean}
			 *     
			 */
			public boolean isEnabled() {
				// A missing attribute reads as true here. The literal duplicates DEFAULT_ENABLED
				// instead of referring to it, so changing one without the other splits the
				// behavior. The method returns a primitive, so callers never see null even after
				// setEnabled(null).
				if (enabled == null) {
					return true;
				} else {
					return enabled;
				}
			}
			
			/**
			 * Sets the value of the enabled property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link Boolean}
			 *     
			 */
			public void setEnabled(Boolean value) {
				this.enabled = value;
			}
		
		}
		
	}
	

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="CustomizationPoint" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *       &lt;attribute ref="enabled"/>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 */
	@SuppressWarnings({ "all" })
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	"customizationPoint"
	})
	public static class Customizations {
	
		/**
		 * CustomizationPoint (0..n)<br>
		 * Section to configure: Customization point settings for the job.
		 * <br>
		 */
		@XmlElement(name = "CustomizationPoint", nillable = true)
		protected List<Customizations.CustomizationPoint> customizationPoint;
		
		/**
		 * enabled (1..1)<br>
		 * Section to configure: Customization points settings for XCI managed jobs.
		 * <br>
		 * - enabled semantic: Set to true to enable customizations, false to disable it. Default value is true.
		 * <br>
		 * Default value = 'true'
		 * <br>
		 */
		@XmlAttribute(name = "enabled")
		protected Boolean enabled;
		
		/********************************************************************************************
		 * Default values
		 ********************************************************************************************/
		public static final Boolean DEFAULT_ENABLED = true;
		
		/**
		 * Gets the value of the customizationPoint property.
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the customizationPoint property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getCustomizationPoint().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link Customizations.CustomizationPoint }
		 * 
		 * 
		 */
		public List<Customizations.CustomizationPoint> getCustomizationPoint() {
			// The list is created on first access, so this getter never returns null. When the XML
			// has no CustomizationPoint elements, callers get an empty, modifiable list whose
			// changes stay in this object.
			if (customizationPoint == null) {
				customizationPoint = new ArrayList<Customizations.CustomizationPoint>();
			}
			return this.customizationPoint;
		}
		
		/**
		 * Gets the value of the enabled property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isEnabled() {
			// An absent enabled attribute means customizations are on. This literal true has to
			// agree with DEFAULT_ENABLED, which this method does not read.
			if (enabled == null) {
				return true;
			} else {
				return enabled;
			}
		}
		
		/**
		 * Sets the value of the enabled property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setEnabled(Boolean value) {
			// Passing null restores the behavior of an absent attribute, so isEnabled reports true
			// again.
			this.enabled = value;
		}
		
		
		/**
		 * Java class for anonymous complex type.
		 * 
		 * <p>The following schema fragment specifies the expected content contained within this class.
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;attribute ref="enabled"/>
		 *       &lt;attribute ref="custpoint"/>
		 *       &lt;attribute ref="entrypoint"/>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 */
		@SuppressWarnings({ "all" })
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class CustomizationPoint {
		
			/**
			 * enabled (1..1)<br>
			 * Section to configure: Container element to host all attributes and element related to Customization point settings for the job.
			 * <br>
			 * - enabled semantic: Set to true to enable this plugin requested customization point, false to disable this plugin for the customization point. Default value is true.
			 * <br>
			 * Default value = 'true'
			 * <br>
			 */
			@XmlAttribute(name = "enabled")
			protected Boolean enabled;
			
			/**
			 * custpoint (1..1)<br>
			 * Section to configure: Technical plugin name of customization point.
			 * <br>
			 */
			@XmlAttribute(name = "custpoint")
			protected String custpoint;
			
			/**
			 * entrypoint (0..1)<br>
			 * Section to configure: Entry point data for customization, like Version number, For NGRC , it is revision number Of the catia macro For Correlation, it is the Name or identifier of the correlation settings Etc.
			 * <br>
			 */
			@XmlAttribute(name = "entrypoint")
			protected String entrypoint;
			
			/********************************************************************************************
			 * Default values
			 ********************************************************************************************/
			public static final Boolean DEFAULT_ENABLED = true;
			
			/**
			 * Gets the value of the enabled property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link Boolean}
			 *     
			 */
			public boolean isEnabled() {
				// Each point defaults to enabled on its own when the attribute is missing,
				// independently of the outer Customizations flag. Combining the two is up to the
				// caller.
				if (enabled == null) {
					return true;
				} else {
					return enabled;
				}
			}
			
			/**
			 * Sets the value of the enabled property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link Boolean}
			 *     
			 */
			public void setEnabled(Boolean value) {
				this.enabled = value;
			}
			
			/**
			 * Gets the value of the custpoint property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String}
			 *     
			 */
			public String getCustpoint() {
				// The custpoint value is marked 1..1 in the description, but nothing here enforces
				// it, so null is returned when the attribute is absent.
				return custpoint;
			}
			
			/**
			 * Sets the value of the custpoint property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String}
			 *     
			 */
			public void setCustpoint(String value) {
				this.custpoint = value;
			}
			
			/**
			 * Gets the value of the entrypoint property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String}
			 *     
			 */
			public String getEntrypoint() {
				return entrypoint;
			}
			
			/**
			 * Sets the value of the entrypoint property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String}
			 *     
			 */
			public void setEntrypoint(String value) {
				this.entrypoint = value;
			}
		
		}
		
	}
	

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="PersistenceUnitName" type="{http://www.w3.org/2001/XMLSchema}string" default="jdbc/xciDB" minOccurs="0"/>
	 *         &lt;element ref="Property" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *       &lt;attribute ref="override"/>
	 *       &lt;attribute ref="driverClassName"/>
	 *       &lt;attribute ref="url"/>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	"persistenceUnitName",
	"property"
	})
	public static class Database {
	
		/**
		 * PersistenceUnitName (0..1)<br>
		 * Section to configure: Database persistence unit access name.
		 * <br>
		 * Default value = 'jdbc/xciDB'
		 * <br>
		 */
		@XmlElement(name = "PersistenceUnitName", defaultValue = "jdbc/xciDB")
		protected String persistenceUnitName = DEFAULT_PERSISTENCEUNITNAME;
		
		/**
		 * Property (0..n)<br>
		 * Section to configure: Information about external database.
		 * <br>
		 */
		@XmlElement(name = "Property")
		protected List<Database.Property> property;
		
		/**
		 * override (1..1)<br>
		 * Section to configure: Information about external database.
		 * <br>
		 * - enabled semantic: Set to true to configure the data access for using a non default database. Set attributes.
		 * <br>
		 * Default value = 'false'
		 * <br>
		 */
		@XmlAttribute(name = "override")
		protected Boolean override;
		
		/**
		 * driverClassName (0..1)<br>
		 * Section to configure: JDBC driver class name.
		 * <br>
		 */
		@XmlAttribute(name = "driverClassName")
		protected String driverClassName;
		
		/**
		 * url (0..1)<br>
		 * Section to configure: JDBC URL.
		 * <br>
		 */
		@XmlAttribute(name = "url")
		protected String url;
		
		/********************************************************************************************
		 * Default values
		 ********************************************************************************************/
		public static final String DEFAULT_PERSISTENCEUNITNAME = "jdbc/xciDB";
		// The field starts as null. This constant is not read by isOverride, which hard-codes
		// false instead, so both have to be kept the same.
		public static final Boolean DEFAULT_OVERRIDE = false;
		
		/**
		 * Gets the value of the persistenceUnitName property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String}
		 *     
		 */
		public String getPersistenceUnitName() {
			// The default "jdbc/xciDB" is set by the field initializer, but calling
			// setPersistenceUnitName(null) replaces it with null. This getter does not fall back
			// to the constant.
			return persistenceUnitName;
		}
		
		/**
		 * Sets the value of the persistenceUnitName property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String}
		 *     
		 */
		public void setPersistenceUnitName(String value) {
			this.persistenceUnitName = value;
		}
		
		/**
		 * Gets the value of the property property.
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the property property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getProperty().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link Database.Property }
		 * 
		 * 
		 */
		public List<Database.Property> getProperty() {
			// The list is created lazily, the same way as the other list getters, so callers get
			// an empty list rather than null when no Property elements were given.
			if (property == null) {
				property = new ArrayList<Database.Property>();
			}
			return this.property;
		}
		
		/**
		 * Gets the value of the override property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isOverride() {
			// A missing override attribute means false, so the default data access is used unless
			// the XML asks otherwise. The method returns a primitive boolean.
			if (override == null) {
				return false;
			} else {
				return override;
			}
		}
		
		/**
		 * Sets the value of the override property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setOverride(Boolean value) {
			// Passing null makes isOverride report false again.
			this.override = value;
		}
		
		/**
		 * Gets the value of the driverClassName property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String}
		 *     
		 */
		public String getDriverClassName() {
			// The driver class name and the URL have no defaults and can both be null, including
			// when override is true. Nothing in this class checks that they are given together.
			return driverClassName;
		}
		
		/**
		 * Sets the value of the driverClassName property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String}
		 *     
		 */
		public void setDriverClassName(String value) {
			this.driverClassName = value;
		}
		
		/**
		 * Gets the value of the url property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String}
		 *     
		 */
		public String getUrl() {
			return url;
		}
		
		/**
		 * Sets the value of the url property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String}
		 *     
		 */
		public void setUrl(String value) {
			this.url = value;
		}
		
		
		/**
		 * Java class for anonymous complex type.
		 * 
		 * <p>The following schema fragment specifies the expected content contained within this class.
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;attribute ref="name"/>
		 *       &lt;attribute ref="value"/>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Property {
		
			/**
			 * name (1..1)<br>
			 * Section to configure: Property name.
			 * <br>
			 */
			@XmlAttribute(name = "name")
			protected String name;
			
			/**
			 * value (1..1)<br>
			 * Section to configure: Property value.
			 * <br>
			 */
			@XmlAttribute(name = "value")
			protected String value;
			
			/**
			 * Gets the value of the name property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String}
			 *     
			 */
			public String getName() {
				// The name and value are marked 1..1 in the description, but no check is made.
				// Either one can be null, and duplicate names are kept as separate list entries.
				return name;
			}
			
			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String}
			 *     
			 */
			public void setName(String value) {
				this.name = value;
			}
			
			/**
			 * Gets the value of the value property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String}
			 *     
			 */
			public String getValue() {
				return value;
			}
			
			/**
			 * Sets the value of the value property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String}
			 *     
			 */
			public void setValue(String value) {
				this.value = value;
			}
		
		}
		
	}
	

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute ref="enabled"/>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class DwcProductStructureExport {
	
		/**
		 * enabled (1..1)<br>
		 * Section to configure: Information specific to DWC product structure exports.
		 * <br>
		 * - enabled semantic: Set to true to enable DWC product structure export file generation and file export to 3D Space FMSs. This is apropos for customers which have no subscription or access to rest device services of 3D Experience, which are used by dwcexport jobs, otherwise false.
		 * <br>
		 * Default value = 'false'
		 * <br>
		 */
		@XmlAttribute(name = "enabled")
		protected Boolean enabled;
		
		/********************************************************************************************
		 * Default values
		 ********************************************************************************************/
		public static final Boolean DEFAULT_ENABLED = false;
		
		/**
		 * Gets the value of the enabled property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isEnabled() {
			// Unlike most enabled flags in this file, a missing attribute means false here. This
			// literal must match DEFAULT_ENABLED = false.
			if (enabled == null) {
				return false;
			} else {
				return enabled;
			}
		}
		
		/**
		 * Sets the value of the enabled property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setEnabled(Boolean value) {
			// Passing null makes isEnabled report false.
			this.enabled = value;
		}
	
	}
	

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute ref="enableLevelSplitUp"/>
	 *       &lt;attribute ref="enableLevelSetBased"/>
	 *       &lt;attribute ref="enableQueuing"/>
	 *       &lt;attribute ref="timeoutQueuing"/>
	 *       &lt;attribute ref="enableLevelQueuing"/>
	 *       &lt;attribute ref="timeoutLevelQueuing"/>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class ImportPdm {
	
		/**
		 * enableLevelSplitUp (1..1)<br>
		 * Section to configure: Split PDM into one CATProduct per level.
		 * <br>
		 * - enabled semantic: Set to true to enable pdm import mode with level split up (for restricted export).
		 * <br>
		 * Default value = 'false'
		 * <br>
		 */
		@XmlAttribute(name = "enableLevelSplitUp")
		protected Boolean enableLevelSplitUp;
		
		/**
		 * enableLevelSetBased (1..1)<br>
		 * Section to configure: Import PDM with set based explosion level by level (for restricted export).
		 * <br>
		 * - enabled semantic: Set to true to enable pdm import mode level set based.
		 * <br>
		 * Default value = 'false'
		 * <br>
		 */
		@XmlAttribute(name = "enableLevelSetBased")
		protected Boolean enableLevelSetBased;
		
		/**
		 * enableQueuing (1..1)<br>
		 * Section to configure: Global setting to activate or deactivate a queue of jobs: To avoid running a large amount of jobs in parallel, in order to prevent overloading the system.
		 * <br>
		 * - enabled semantic: Default value is false.
		 * <br>
		 * Default value = 'false'
		 * <br>
		 */
		@XmlAttribute(name = "enableQueuing")
		protected Boolean enableQueuing;
		
		/**
		 * timeoutQueuing (1..1)<br>
		 * Section to configure: Configuration of a maximum waiting time in milliseconds for acquiring a resource from queue. Queuing must be activated by 'enableQueuing' parameter. A timeout of 0 disables it.
		 * <br>
		 * - enabled semantic: Default value is 600000 (10 min)
		 * <br>
		 * Default value = '600000'
		 * <br>
		 */
		@XmlAttribute(name = "timeoutQueuing")
		protected Long timeoutQueuing;
		
		/**
		 * enableLevelQueuing (1..1)<br>
		 * Section to configure: Separate queue of jobs on level partitioning, especially for agl packages for import that should run sequentially.
		 * <br>
		 * - enabled semantic: Default value is false.
		 * <br>
		 * Default value = 'false'
		 * <br>
		 */
		@XmlAttribute(name = "enableLevelQueuing")
		protected Boolean enableLevelQueuing;
		
		/**
		 * timeoutLevelQueuing (1..1)<br>
		 * Section to configure: Configuration of a maximum waiting time in milliseconds for acquiring a resource from level queue. Queuing must be activated by 'enableQueuing' and 'enableLevelQueuing' parameter. A timeout of 0 disables it.
		 * <br>
		 * - enabled semantic: Default value is 600000 (10 min)
		 * <br>
		 * Default value = '600000'
		 * <br>
		 */
		@XmlAttribute(name = "timeoutLevelQueuing")
		protected Long timeoutLevelQueuing;
		
		/********************************************************************************************
		 * Default values
		 ********************************************************************************************/
		public static final Boolean DEFAULT_ENABLELEVELSPLITUP = false;
		public static final Boolean DEFAULT_ENABLELEVELSETBASED = false;
		public static final Boolean DEFAULT_ENABLEQUEUING = false;
		/**
		 * 600000 ms is 600 s, which is 10 minutes. The attribute's description says 0 disables the
		 * timeout, and that value is returned as 0 without any substitution.
		 */
		public static final Long DEFAULT_TIMEOUTQUEUING = 600000L;
		public static final Boolean DEFAULT_ENABLELEVELQUEUING = false;
		public static final Long DEFAULT_TIMEOUTLEVELQUEUING = 600000L;
		
		/**
		 * Gets the value of the enableLevelSplitUp property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isEnableLevelSplitUp() {
			// All four boolean switches of ImportPdm read null as false. Each literal has to match
			// its DEFAULT_ constant above.
			if (enableLevelSplitUp == null) {
				return false;
			} else {
				return enableLevelSplitUp;
			}
		}
		
		/**
		 * Sets the value of the enableLevelSplitUp property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setEnableLevelSplitUp(Boolean value) {
			this.enableLevelSplitUp = value;
		}
		
		/**
		 * Gets the value of the enableLevelSetBased property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isEnableLevelSetBased() {
			if (enableLevelSetBased == null) {
				return false;
			} else {
				return enableLevelSetBased;
			}
		}
		
		/**
		 * Sets the value of the enableLevelSetBased property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setEnableLevelSetBased(Boolean value) {
			this.enableLevelSetBased = value;
		}
		
		/**
		 * Gets the value of the enableQueuing property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isEnableQueuing() {
			if (enableQueuing == null) {
				return false;
			} else {
				return enableQueuing;
			}
		}
		
		/**
		 * Sets the value of the enableQueuing property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setEnableQueuing(Boolean value) {
			this.enableQueuing = value;
		}
		
		/**
		 * Gets the value of the timeoutQueuing property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Long }
		 *     
		 */
		public long getTimeoutQueuing() {
			// When the attribute is missing, this returns DEFAULT_TIMEOUTQUEUING, which is 10
			// minutes. This is the only getter pattern in the file that reads the constant
			// directly. The timeout is documented as applying only when enableQueuing is true, and
			// no check of that is made here.
			if (timeoutQueuing == null) {
				return DEFAULT_TIMEOUTQUEUING;
			} else {
				return timeoutQueuing;
			}
		}
		
		/**
		 * Sets the value of the timeoutQueuing property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Long }
		 *     
		 */
		public void setTimeoutQueuing(Long value) {
			// Passing null makes the getter fall back to 600000 ms again.
			this.timeoutQueuing = value;
		}
		
		/**
		 * Gets the value of the enableLevelQueuing property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isEnableLevelQueuing() {
			if (enableLevelQueuing == null) {
				return false;
			} else {
				return enableLevelQueuing;
			}
		}
		
		/**
		 * Sets the value of the enableLevelQueuing property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setEnableLevelQueuing(Boolean value) {
			this.enableLevelQueuing = value;
		}
		
		/**
		 * Gets the value of the timeoutLevelQueuing property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Long }
		 *     
		 */
		public long getTimeoutLevelQueuing() {
			// The fallback is 600000 ms, the same as timeoutQueuing. The description says it
			// applies only when both enableQueuing and enableLevelQueuing are true, and that
			// pairing is not checked here.
			if (timeoutLevelQueuing == null) {
				return DEFAULT_TIMEOUTLEVELQUEUING;
			} else {
				return timeoutLevelQueuing;
			}
		}
		
		/**
		 * Sets the value of the timeoutLevelQueuing property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Long }
		 *     
		 */
		public void setTimeoutLevelQueuing(Long value) {
			// Passing null makes the getter fall back to 600000 ms again.
			this.timeoutLevelQueuing = value;
		}
	
	}
	

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;attribute ref="enabled"/>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class LegacyTransformationSupport {
	
		/**
		 * enabled (1..1)<br>
		 * Section to configure: Support for Vspace legacy XPDM to VPLM transformation.
		 * <br>
		 * - enabled semantic: By configuration you can disable this support, which is enabled by default (with all the affects of additional logging and time consumption).
		 * <br>
		 * Default value = 'true'
		 * <br>
		 */
		@XmlAttribute(name = "enabled")
		protected Boolean enabled;
		
		/********************************************************************************************
		 * Default values
		 ********************************************************************************************/
		public static final Boolean DEFAULT_ENABLED = true;
		
		/**
		 * Gets the value of the enabled property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isEnabled() {
			// A missing attribute means the legacy transformation support is on. The literal true
			// must match DEFAULT_ENABLED.
			if (enabled == null) {
				return true;
			} else {
				return enabled;
			}
		}
		
		/**
		 * Sets the value of the enabled property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setEnabled(Boolean value) {
			// Passing null makes isEnabled report true again.
			this.enabled = value;
		}
	
	}
	

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element ref="Resource" maxOccurs="unbounded"/>
	 *       &lt;/sequence>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	"resource"
	})
	public static class ResourceBalancer {
	
		/**
		 * Resource (1..n)<br>
		 * Section to configure: The resource element.
		 * <br>
		 */
		@XmlElement(name = "Resource", required = true)
		protected List<ResourceBalancer.Resource> resource;
		
		/**
		 * Gets the value of the resource property.
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the resource property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getResource().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link ResourceBalancer.Resource }
		 * 
		 * 
		 */
		public List<ResourceBalancer.Resource> getResource() {
			// The schema marks Resource as 1..n, but this getter returns an empty list when none
			// are present and does not complain. Checking that at least one resource exists is
			// left to the caller or to schema validation.
			if (resource == null) {
				resource = new ArrayList<ResourceBalancer.Resource>();
			}
			return this.resource;
		}
		
		
		/**
		 * Java class for anonymous complex type.
		 * 
		 * <p>The following schema fragment specifies the expected content contained within this class.
		 * 
		 * <pre>
		 * &lt;complexType>
		 *   &lt;complexContent>
		 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
		 *       &lt;attribute ref="name"/>
		 *       &lt;attribute ref="maxParallel"/>
		 *     &lt;/restriction>
		 *   &lt;/complexContent>
		 * &lt;/complexType>
		 * </pre>
		 * 
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Resource {
		
			/**
			 * name (1..1)<br>
			 * Section to configure: It is possible to find some values in the reference documentation inside the section 'balancertraces'. Additional resources can be installed in the JOBTYPE sections within the element 'Resources'.
			 * <br>
			 */
			@XmlAttribute(name = "name")
			protected String name;
			
			/**
			 * maxParallel (1..1)<br>
			 * Section to configure: Maximum parallelism for this resource.
			 * <br>
			 */
			@XmlAttribute(name = "maxParallel")
			@XmlSchemaType(name = "positiveInteger")
			protected BigInteger maxParallel;
			
			/**
			 * Gets the value of the name property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link String}
			 *     
			 */
			public String getName() {
				return name;
			}
			
			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link String}
			 *     
			 */
			public void setName(String value) {
				this.name = value;
			}
			
			/**
			 * Gets the value of the maxParallel property.
			 * 
			 * @return
			 *     possible object is
			 *     {@link BigInteger}
			 *     
			 */
			public BigInteger getMaxParallel() {
				// The schema type positiveInteger means values must be 1 or more, yet the setter
				// stores zero, negative numbers or null without checking. BigInteger means the
				// value is not limited to the long range.
				return maxParallel;
			}
			
			/**
			 * Sets the value of the maxParallel property.
			 * 
			 * @param value
			 *     allowed object is
			 *     {@link BigInteger}
			 *     
			 */
			public void setMaxParallel(BigInteger value) {
				this.maxParallel = value;
			}
		
		}
		
	}
	

	/**
	 * Java class for anonymous complex type.
	 * 
	 * <p>The following schema fragment specifies the expected content contained within this class.
	 * 
	 * <pre>
	 * &lt;complexType>
	 *   &lt;complexContent>
	 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
	 *       &lt;sequence>
	 *         &lt;element name="ExcludeFileExtension" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
	 *       &lt;/sequence>
	 *       &lt;attribute ref="rename"/>
	 *     &lt;/restriction>
	 *   &lt;/complexContent>
	 * &lt;/complexType>
	 * </pre>
	 * 
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	"excludeFileExtension"
	})
	public static class UidAsFileName {
	
		/**
		 * ExcludeFileExtension (0..n)<br>
		 * Section to configure: FMS file extension to exclude from file renaming during XPDM export or FMS download. This list is useful for file extensions, which make use of FMS filename intrinsic behavior, like executable files or text macro files. Add outgoing executable files to this list if you plan to integrate it into XPDM.
		 * <br>
		 */
		@XmlElement(name = "ExcludeFileExtension")
		protected List<String> excludeFileExtension;
		
		/**
		 * rename (1..1)<br>
		 * Section to configure: Rename plain text FMS to unique identifier (UID)
		 * <br>
		 * - enabled semantic: For better ZIP file integrity you can configure to keep the original file name during download.Note that file renaming and downloading all related FMS versions as a ZIP file depends on file renaming (rename = true).
		 * Backward compatible function for export and FMS download are not impacted.
		 * <br>
		 * Default value = 'false'
		 * <br>
		 */
		@XmlAttribute(name = "rename")
		protected Boolean rename;
		
		/********************************************************************************************
		 * Default values
		 ********************************************************************************************/
		public static final Boolean DEFAULT_RENAME = false;
		
		/**
		 * Gets the value of the excludeFileExtension property.
		 * <p>
		 * This accessor method returns a reference to the live list,
		 * not a snapshot. Therefore any modification you make to the
		 * returned list will be present inside the JAXB object.
		 * This is why there is not a <CODE>set</CODE> method for the excludeFileExtension property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * <pre>
		 *    getExcludeFileExtension().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link String }
		 * 
		 * 
		 */
		public List<String> getExcludeFileExtension() {
			// The list is created lazily, so this getter never returns null. Extensions are kept
			// as given, and duplicates or differences in case are neither merged nor normalized
			// here.
			if (excludeFileExtension == null) {
				excludeFileExtension = new ArrayList<String>();
			}
			return this.excludeFileExtension;
		}
		
		/**
		 * Gets the value of the rename property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link Boolean}
		 *     
		 */
		public boolean isRename() {
			// A missing rename attribute means false, which matches DEFAULT_RENAME. The
			// description says ZIP download of all versions depends on rename being true.
			if (rename == null) {
				return false;
			} else {
				return rename;
			}
		}
		
		/**
		 * Sets the value of the rename property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link Boolean}
		 *     
		 */
		public void setRename(Boolean value) {
			// Passing null makes isRename report false again.
			this.rename = value;
		}
	
	}
	

}
