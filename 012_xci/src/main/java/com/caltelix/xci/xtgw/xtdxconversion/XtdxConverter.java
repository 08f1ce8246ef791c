/*
 * Converts an XPDM XML export into an AP242 BO Model XML (.stpx) file, passes it to the import
 * connector, and collects the ids that the import assigned to each exchanged object.
 * importDesignStructure reads the input file and calls convertXpdmToStpxImportFile, which builds
 * one DOM in a fixed order: header and shared classes, units and contexts first, then one Part per
 * Product with its documents, and last the occurrences per ProductInst. The Product pass must
 * finish first because the ProductInst pass looks up the views and uids it recorded. All uids come
 * from one instance counter, and maps of status, format and person uids make sure each such
 * data-container entry is created only once per run. If the connector reports a zip result, it is
 * unpacked and its JSON package files fill the caller's exchangeIds map.
 */
package com.caltelix.xci.xtgw.xtdxconversion;

import com.caltelix.xci.ProgramVersion;
import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.JSONUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.Tasklogger;
import com.caltelix.xci.commons.TempStore;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.connector.TDXWsConnector;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.admin.Enovia;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the collaborators for one conversion run; besides the final fields, the mutable uid
 * counter near the end of the class is per instance and is shared by every builder method.
 */
public class XtdxConverter {

	/**
	 * Class logger; trace level also enables the dump of the generated XML.
	 */
	private static final Logger LOG = LogManager.getLogger(XtdxConverter.class); 
	
	/**
	 * Performs the actual import of the generated .stpx file and reports which files it produced.
	 */
	private final TDXWsConnector tdxWsConnector;
	/**
	 * Source of admin settings, the persistent and temp directories and the entry point used to
	 * locate the reference-object list.
	 */
	private final OperationContext ctx;
	/**
	 * Collects the transaction state, fail messages and informational messages such as ignored
	 * additional instances.
	 */
	private final Report report;
	/**
	 * The XPDM XML input; its parent directory doubles as the output directory for the .stpx file.
	 */
	private final File xpdmXmlFile;
	/**
	 * Namespace of the root Uos element; child elements are created without a namespace.
	 */
	private final String boModelNS = "http://standards.iso.org/iso/ts/10303/-3001/-ed-2/tech/xml-schema/bo_model";
	/**
	 * Prefix used both for the root element and inside every xsi:type value, e.g.
	 * "bo_model:SingleOccurrence".
	 */
	private final String boModelPrefix = "bo_model";
	/**
	 * Namespace of the xsi:type attributes written by the typed-element helpers.
	 */
	private final String xmlSchemaInstanceNS = "http://www.w3.org/2001/XMLSchema-instance";
	private final String xmlSchemaInstancePrefix = "xsi";

    public XtdxConverter(TDXWsConnector tdxWsConnector, OperationContext ctx, Report report, File xpdmXmlFile) {
		super();
		this.tdxWsConnector = tdxWsConnector;
		this.ctx = ctx;
		this.report = report;
		this.xpdmXmlFile = xpdmXmlFile;
		LOG.debug("XtdxConverter initialized");
	}
    
    /**
     * Name of the report transaction; the same string must be used to start and to end it.
     */
    private static final String XTDXT_IMPORT = "XPDM to 3DEXPERIENCE import";
    /**
     * Returns the connector's import result and, as a side effect, fills exchangeIds with
     * ExchangeId to {physicalId, type} when the connector hands back a zip. Any EnoviaException is
     * rethrown as is; every other Throwable is wrapped in a new EnoviaException, and in both cases
     * the report first receives the fail messages.
     */
    public boolean importDesignStructure(Map<String, String[]> exchangeIds) throws EnoviaException {
        String method = "XtdxConverter.importDesignStructure";
        Tasklogger.startFunction(method);
        try {
        	LOG.info("starting import in STEPX mode");
        	// The transaction is opened inside the outer try so Tasklogger.endFunction still runs
        	// if starting it fails.
        	report.startTransaction(XTDXT_IMPORT);
        	try {
	        	// read xpdm.xml and convert to xtdx with unique Identifier
	        	try {
	    			Document document = XmlUtil.readXmlDocument(xpdmXmlFile);
	    			XpdmXml xml = new XpdmXmlReader().read(document);
	    			// The .stpx file is written next to the input and the connector reads it from
	    			// there, so referenced geometry files are expected in the same directory.
	    			File outputDir = xpdmXmlFile.getParentFile();
	    			// Filled during conversion with the file name of every file a generated File
	    			// element points to; the connector receives it together with the .stpx name.
	    			ArrayList<String> generatedFiles = new ArrayList<>();
	    			// Output list of the connector; only its first entry is ever inspected below.
	    			List<String> importedFiles = new ArrayList<>();
	    			String stpxFileName = convertXpdmToStpxImportFile(ctx.getAdminSettings(), xml, generatedFiles, outputDir);
	    			boolean result = tdxWsConnector.importStpxFile(outputDir, stpxFileName, generatedFiles, importedFiles, ctx.getAdminSettings());
	    			// Only a first imported file with a zip extension (case-insensitive) triggers
	    			// the id mapping; otherwise exchangeIds stays untouched and the connector
	    			// result is returned directly.
	    			if (!importedFiles.isEmpty() && "zip".equalsIgnoreCase(FileUtil.getExtensionFromFileName(importedFiles.get(0)))) {
	    				// The unpacked content is only used inside this block; the TempStore is
	    				// closed when it ends.
	    				try (TempStore tempStore = new TempStore(ctx.getAdminSettings().getAdministration().getTempDir())) {
	    					File unpackDir = tempStore.getTempDir();
	    				    try (ZipFile zipFile = new ZipFile(importedFiles.get(0))) {
	    				        // Canonical form so that the prefix test below compares resolved
	    				        // paths, with ".." segments already removed.
	    				        final Path unpackPath = unpackDir.getCanonicalFile().toPath();
	    				        final Enumeration<? extends ZipEntry> entries = zipFile.entries();
	    				        while (entries.hasMoreElements()){
	    				            final ZipEntry entry = entries.nextElement();
	    				            final File file = new File( unpackDir, entry.getName() );
	    				            // An entry whose resolved path would land outside the unpack
	    				            // directory aborts the whole import with an IOException, which
	    				            // the Throwable handler turns into an EnoviaException.
	    				            if (!file.getCanonicalFile().toPath().startsWith(unpackPath)) {
	    				                throw new IOException("Zip entry [" + entry.getName() + "] is outside of the target directory");
	    				            }
	    				            if (entry.isDirectory()) {
	    				                file.mkdirs();
	    				            }
	    				            else
	    				            {
	    				                // Parent folders are created for each file because a zip
	    				                // may list a file before, or without, its directory entry.
	    				                file.getParentFile().mkdirs();
	    				                try (InputStream is = zipFile.getInputStream( entry );
	    				                     OutputStream os = new FileOutputStream(file)) {
	    				                	IOUtils.copy(is, os);
	    				                }
	    				            }
	    				        }
	    				    }
	    				    // Main.json is the index of the package; when it is missing no ids are
	    				    // mapped and the import still counts by its result.
	    				    File main = new File(unpackDir, "Main.json");
	    				    if (main.exists()) {
	    				    	JSONObject jMain = JSONUtil.parseJSONFile(main);
	    				    	// Expected shape: packageSummary.packageInfo is an array whose
	    				    	// entries name further JSON files in the same unpacked directory.
	    				    	if (jMain.has("packageSummary")) {
	    				    		JSONObject jPackageSummary = jMain.getJSONObject("packageSummary");
		    				    	if (jPackageSummary != null && jPackageSummary.has("packageInfo")) {
		    				    		JSONArray jPackageInfo = jPackageSummary.getJSONArray("packageInfo");
		    				    		if (jPackageInfo != null) {
		    				    			for (int i = 0; i < jPackageInfo.length(); i++) {
		    				    				JSONObject jPackageInfoEntries = jPackageInfo.getJSONObject(i);
		    				    				if (jPackageInfoEntries != null && jPackageInfoEntries.has("packageName")) {
		    				    					String packageName = jPackageInfoEntries.getString("packageName");
		    				    					
		    				    					// Each named package file is parsed separately; a
		    				    					// missing file or bad JSON fails here and is
		    				    					// reported like any other import error.
		    				    					JSONObject jPackage = JSONUtil.parseJSONFile(new File(unpackDir, packageName));
		    				    					JSONArray merged = new JSONArray();
		    				    					// Entries of the three arrays are concatenated in
		    				    					// this order, so for a duplicated ExchangeId the
		    				    					// later put wins: a createversion entry overrides
		    				    					// create, which overrides modify.
		    				    					String[] keys = {"modify","create","createversion"};
		    				    					for (String key : keys) {
		    				    						if (jPackage.has(key)) {
		    				    							JSONArray objects = jPackage.getJSONArray(key);
		    				    							if (objects != null && !objects.isEmpty()) {
		    				    								for (int o=0; o<objects.length(); o++) {
		    				    									merged.put(objects.get(o));
		    				    								}
		    				    							}
		    				    						}
		    				    					}
		    				    					// Each merged entry maps the input object's
		    				    					// ExchangeId to the created or modified object's
		    				    					// physicalId and type.
		    				    					if (!merged.isEmpty()) {
		    				    						for (int i2 = 0; i2 < merged.length(); i2++) {
				    				    					JSONObject jIdMap = merged.getJSONObject(i2);
				    				    					// Entries missing any of the five keys are skipped
				    				    					// without a message.
				    				    					if (jIdMap != null && jIdMap.has("inputObjectToProcess") && jIdMap.getJSONObject("inputObjectToProcess").has("ExchangeId")
				    				    							&& jIdMap.has("outputProcessedObject") && jIdMap.getJSONObject("outputProcessedObject").has("physicalId") && jIdMap.getJSONObject("outputProcessedObject").has("type")) {
				    				    						String exchangeId = jIdMap.getJSONObject("inputObjectToProcess").getString("ExchangeId");
				    				    						String physicalId = jIdMap.getJSONObject("outputProcessedObject").getString("physicalId");
				    				    						String type = jIdMap.getJSONObject("outputProcessedObject").getString("type");
				    				    						LOG.debug("Found exchangeid [" + exchangeId + " for [" + physicalId + "][" + type + "]");
				    				    						// Puts overwrite across packages too, so the last
				    				    						// package listed in Main.json decides a duplicated
				    				    						// ExchangeId.
				    				    						exchangeIds.put(exchangeId, new String[] {physicalId, type});
				    				    					}
				    				    				}
		    				    					}
		    				    				}
		    				    			}
		    				    		}
		    				    	}	
	    				    	}	
	    				    }
	    				}
	    			}
    				return result;
	        	} catch(EnoviaException e) {
	        		LOG.error("PDM import exception: " + e.getMessage(), e);
	        		report.addTransactionFailMessages(e);
	        		throw e;
	        		
	        	} catch (Throwable e) {
	        		LOG.error("PDM import exception: " + e.getMessage(), e);
	        		report.addTransactionFailMessages(e);
					throw new EnoviaException("importDesignStructure failed: " + e.getMessage(), e);
				}
        	} finally {
        		// Runs on every exit path, including after the catch blocks above have added fail
        		// messages.
        		report.endTransactionSuccess(XTDXT_IMPORT);    		
        	}
        } finally {
            Tasklogger.endFunction(method);
        }
    }
    
    /**
     * Parses a semicolon list into a map, splitting each line at its first ';' so the value may
     * hold further semicolons: "P1;a;b" gives key "P1" and value "a;b". Lines without ';' are
     * ignored, a repeated key keeps its last value, and a missing file yields an empty map.
     */
    private static HashMap<String, String> readReferenceFile(Path referenceObjectsPath) throws IOException {
    	HashMap<String, String> result = new HashMap<String, String>();
    	if (Files.exists(referenceObjectsPath)) {
	    	try (Stream<String> lines = Files.lines(referenceObjectsPath)) {
	    	    for (String line : lines.toList()) {
	    	        if (line.contains(";")) {
	    	        	result.put(line.substring(0, line.indexOf(';')), line.substring(line.indexOf(';') + 1));
	    	        }
	    	    }
	    	}
    	}
    	return result;
    }

    /**
     * Builds the complete AP242 document for xml, appends referenced file names to references,
     * writes the file into outputDir and returns its name (not its path). Throws EnoviaException
     * for a malformed security context; parse errors in revision indexes or translations also end
     * the run.
     */
    private String convertXpdmToStpxImportFile(
    		XCIAdminSettings settings, 
    		XpdmXml xml, 
    		List<String> references, 
    		File outputDir) throws Exception {
    	// The name is this timestamp pattern, which ends in an underscore, followed by the hash
    	// code of a fresh object, so two runs in the same second still get different names in
    	// practice.
    	String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_", Locale.US).format(new Date());
    	String fileName = timestamp + new Object().hashCode() + ".stpx";
    	String organizationName = "Example Company";
    	String organizationId = "www.company.example";
    	// Defaults apply only when no import-step configuration exists; if it exists, all four
    	// values are taken from it, even when they are empty.
    	boolean enableCATDrawingImport = Enovia.ImportStep.DEFAULT_ENABLECATDRAWINGIMPORT;
    	boolean enableNon3DPartGeometryImport = Enovia.ImportStep.DEFAULT_ENABLENON3DPARTGEOMETRYIMPORT;
    	Enovia.ImportStep stepCfg = settings.getEnovia().getImportStep();
    	if (stepCfg != null) {
    		organizationName = stepCfg.getImportCompanyName();
    		organizationId = stepCfg.getImportCompanyId();
    		enableCATDrawingImport = stepCfg.isEnableCATDrawingImport();
    		enableNon3DPartGeometryImport = stepCfg.isEnableNon3DPartGeometryImport();
    	}
    	String securityContext = settings.getEnovia().getServer().getSecurityContext();
    	// Expected form Role.Organization.CollaborativeSpace: "R.Org.Space" gives "Org", while
    	// "R.Org" or "R..Space" is rejected.
    	String[] scParts = securityContext.split("\\.");
		if (scParts.length != 3 || StringUtil.isNullOrEmpty(scParts[1])) {
			throw new EnoviaException("SecurityContext not configured correctly, [Role.Organization.CollaborativeSpace]");    		    	
    	}
    	LOG.debug("Organization from Security Context [{}]", scParts[1]);
    	String defaultOrganization = scParts[1];
    	// The server user together with the organization from the security context forms the
    	// default owner used whenever an object lacks owner or organization.
    	String defaultUserName = settings.getEnovia().getServer().getUsername();
    	// views maps a product's internal id to its AssemblyDefinition element and objectUids to a
    	// uid; both are filled in the Product pass and read in the ProductInst pass.
    	Map<String, Element> views = new HashMap<>();
		Map<String, String> objectUids = new HashMap<>();
		Document document = XmlUtil.getNewDocument();

		// Only the root element is namespaced; every element below is created by the helpers
		// without a namespace.
		Element uos = document.createElementNS(boModelNS, "Uos");
		uos.setPrefix(boModelPrefix);
		document.appendChild(uos);

		// Header values describe the exchange file itself: its name, a UTC time stamp, the sending
		// organization and this program's version.
		Element header = addElement("Header", uos, document);
		addStringValue("Name", fileName, header, document);
		addStringValue("TimeStamp", new DateUtil().getUTCDateString(Calendar.getInstance()), header, document);
		addStringSubtagValue("Organization", organizationName, "Name", header, document);
		addStringValue("PreprocessorVersion", "XCI - " + new ProgramVersion().getVersion(), header, document);
		addStringValue("OriginatingSystem", "XCI - " + new ProgramVersion().getVersion(), header, document);
		addStringValue("Documentation", "CAx-IF Rec.Pracs.---AP242 BO Model XML Assembly Structure---2.1.1---2019-12-20", header, document);

		// Every top-level object (organizations, persons, units, classes, parts, documents, files,
		// approvals) is appended to this container; nested elements refer to them via uidRef.
		Element dataContainer = addElementWithType("DataContainer", "AP242DataContainer", uos, document);
		
		// This uid serves as idContextRef of most identifiers and as the IdentificationContext of
		// the exchange context.
		String organizationUid = getUid("O");
		Element organization = addElementWithUid("Organization", organizationUid, dataContainer, document);
		addStringAttribute("Id", "id", organizationId, organization, document);
		addStringSubtagValue("Name", organizationName, "CharacterString", organization, document);
		addStringSubtagValue("OrganizationTypes", "company", "ClassString", organization, document);
		
		Element exchangeContext = addElementWithUid("ExchangeContext", getUid("EC"), dataContainer, document);
		addStringValue("DefaultLanguage", "en-US", exchangeContext, document);
		// The uid is referenced as DefaultUnit before the Unit element exists; uidRef is plain
		// text, so definition order inside the container does not matter.
		String uuidUid = getUid("U");
		addStringAttribute("DefaultUnit", "uidRef", uuidUid, exchangeContext, document);
		addStringSubtagValue("Description", "AP242 BO Model XML Assembly Structure exchange", "CharacterString", exchangeContext, document);
		addStringAttribute("IdentificationContext", "uidRef", organizationUid, exchangeContext, document);
		
		Element unit = addElementWithUid("Unit", uuidUid, dataContainer, document);
		addStringSubtagValue("Kind", "SI system", "ClassString", unit, document);
		addStringSubtagValue("Name", "metre", "ClassString", unit, document);
		addStringSubtagValue("Prefix", "milli", "ClassString", unit, document);
		addStringSubtagValue("Quantity", "length", "ClassString", unit, document);

		// Unit referenced by every "revision order" numerical property.
		String integerUid = getUid("U");
		unit = addElementWithUid("Unit", integerUid, dataContainer, document);
		addStringSubtagValue("Name", "integer representation", "ClassString", unit, document);

		// Role of identifiers the import matches objects on: part and document revision families,
		// occurrence ids and file ids.
		String exchangeIdentificationUid = getUid("C");
		Element exchangeIdentification = addElementWithUid("Class", exchangeIdentificationUid, dataContainer, document);
		addStringAttribute("Id", "id", "exchange identification information", exchangeIdentification, document);

		// Role of the per-version external ids of parts, documents and occurrence relationships.
		String uniqueObjectIdentificationUid = getUid("C");
		Element uniqueObjectIdentification = addElementWithUid("Class", uniqueObjectIdentificationUid, dataContainer, document);
		// Reserved now, defined by the ExternalClassSystem element further down, so that both
		// classes can reference it first.
		String ecsUid = getUid("ECS");
		addStringAttribute("DefinedIn", "uidRef", ecsUid, uniqueObjectIdentification, document);
		addStringAttribute("Id", "id", "unique object identification information", uniqueObjectIdentification, document);

		String logicalObjectUid = getUid("C");
		Element logicalObjectIdentification = addElementWithUid("Class", logicalObjectUid, dataContainer, document);
		addStringAttribute("DefinedIn", "uidRef", ecsUid, logicalObjectIdentification, document);
		addStringAttribute("Id", "id", "logical object identification information", logicalObjectIdentification, document);

		// Generic identification role used for persons, the external class systems and their
		// statuses and formats.
		String identificationUid = getUid("C");
		Element identification = addElementWithUid("Class", identificationUid, dataContainer, document);
		addStringAttribute("Id", "id", "identification information", identification, document);
		
		Element externalClassSystem = addElementWithUid("ExternalClassSystem", ecsUid, dataContainer, document);
		Element externalClassSystemId = addElement("Id", externalClassSystem, document);
		String identifierUid = getUid("I");
		addIdentifier("3DS Identifier", identificationUid, organizationUid, identifierUid, externalClassSystemId, document);
		
		// Every AssemblyDefinition points to this view context through InitialContext.
		String viewContextUid = getUid("VC");
		Element viewContext = addElementWithUid("ViewContext", viewContextUid, dataContainer, document);
		addStringSubtagValue("ApplicationDomain", "mechanical design", "ProxyString", viewContext, document);
		addStringSubtagValue("LifeCycleStage", "design", "ProxyString", viewContext, document);
		
		// Three classifications: assembly properties tag the property assignments of parts and
		// occurrences, document properties those of documents, and reference marks the views of
		// reference objects.
		String assemblyPropertiesUid = getUid("C");
		Element assemblyPropertiesClass = addElementWithUid("Classification", assemblyPropertiesUid, dataContainer, document);
		addStringSubtagValue("Class", "assembly properties", "ClassString", assemblyPropertiesClass, document);
	
		String documentPropertiesUid = getUid("C");
		Element documentPropertiesClass = addElementWithUid("Classification", documentPropertiesUid, dataContainer, document);
		addStringSubtagValue("Class", "document properties", "ClassString", documentPropertiesClass, document);
	
		String referenceUid = getUid("C");
		Element referencePropertiesClass = addElementWithUid("Classification", referenceUid, dataContainer, document);
		addStringSubtagValue("Class", "reference", "ClassString", referencePropertiesClass, document);

		// Maps a maturity string to its Approval uid so each distinct status is defined once in
		// the data container.
		Map<String, String> statusUids = new HashMap<>();

		// 	Approval with disposition, IN_WORK as default
		String approvalUid = addStatus(dataContainer, "IN_WORK", organizationUid, identificationUid, document);
		statusUids.put("IN_WORK", approvalUid);

		// Maps a file-format string to its FormatProperty uid; the first format is seeded below
		// and others are added as files need them.
		Map<String, String> formatsUids = new HashMap<>();

		// Keys are "owner---organization"; values are PersonInOrganization uids. The default owner
		// is seeded so it is never created twice.
		Map<String, String> personIdUids = new HashMap<>();
		String defaultOwnerUid = addUserInOrganization(dataContainer, defaultOrganization, defaultUserName, identificationUid, document);
		personIdUids.put(defaultUserName + "---" + defaultOrganization, defaultOwnerUid);
		formatsUids.put("CATPart", addFormat(dataContainer, "CATPart", organizationUid, identificationUid, document));
    	
		// Located at persistentDir/entryPoint/referenceObjects.csv; only the keys are used, as
		// internal ids of products to be treated as reference objects.
		Map<String, String> refObjs = readReferenceFile(Paths.get(ctx.getAdminSettings().getAdministration().getPersistentDir(),ctx.getEntryPoint(),"referenceObjects.csv"));
    	
    	for (ProductInst inst : xml.getAll(ProductInst.class)) {
    	}
    	// Products whose internal id is listed get only identification, view and the reference
    	// classification: no properties, approval, date, owner or documents.
    	for (Product product : xml.getAll(Product.class)) {
    		boolean inReferenceObjects = refObjs.containsKey(product.getInternalId());
			// The "P" prefix is also used for persons; uniqueness comes from the shared counter,
			// not from the prefix.
			Element part = addElementWithUid("Part", getUid("P"), dataContainer, document);
			Element partId = addElement("Id", part, document);
			String partIdentifierUid = getUid("I");
			// The revision family id identifies the part across versions under the exchange
			// identification role.
			addIdentifier(product.getRevisionFamilyId(), exchangeIdentificationUid, organizationUid, partIdentifierUid, partId, document);
			addStringSubtagValue("Name", product.getName(), "CharacterString", part, document);
			// Non-3D products are exported as assemblies and later also get an AssemblyType.
			if (product.is3DPart()) {
				addStringSubtagValue("PartTypes", "piece part", "ClassString", part, document);				
			} else {
				addStringSubtagValue("PartTypes", "assembly", "ClassString", part, document);
			}		
			Element versions = addElement("Versions", part, document);
			Element partVersion = addElementWithUid("PartVersion", getUid("PV"), versions, document);
			addStringSubtagValue("Description", product.getDescription(), "CharacterString", partVersion, document);
			Element partVersionId = addElement("Id", partVersion, document);
			String partVersionIdentifierUid = getUid("I");
			// The version identifier carries the product's external unique id under the
			// unique-object role.
			addIdentifier(product.getUniqueId().getExternalId(), uniqueObjectIdentificationUid, organizationUid, partVersionIdentifierUid, partVersionId, document);
			if (inReferenceObjects) {
				// add identifier A in part revision
				addIdentifier("A", exchangeIdentificationUid, organizationUid, getUid("I"), partVersionId, document);
			}
			
			// This uid is only used as idContextRef of occurrence identifiers whose instancing
			// product is this one.
			String versionUid = getUid("I");
			objectUids.put(product.getInternalId(), versionUid);

			Element partViews = addElement("Views", partVersion, document);
			// The view is where occurrences of this product as a child and relationships of it as
			// a parent are later attached.
			Element assemblyDefinition = addElementWithTypeAndUid("PartView", "AssemblyDefinition", getUid("AD"), partViews, document);
			views.put(product.getInternalId(), assemblyDefinition);
			addStringAttribute("InitialContext", "uidRef", viewContextUid, assemblyDefinition, document);
			if (inReferenceObjects) {
				Element classifiedAs = addElement("ClassifiedAs", assemblyDefinition, document);
				addStringAttribute("Classification", "uidRef", referenceUid, classifiedAs, document);
			}
			
			// Parallel lists: index n of each list describes the n-th property value, and
			// addPropertyValueAssignment reads them position by position.
			List<String> valueTypes = new ArrayList<>();
			List<String> valueDefinitions = new ArrayList<>();
			List<String> valueNames = new ArrayList<>();
			List<String> valueComponents = new ArrayList<>();
			List<String> valueUnits = new ArrayList<>();
			valueTypes.add("StringValue");
			valueDefinitions.add("system property");
			valueNames.add("project");
			valueComponents.add(product.getProject());
			valueUnits.add("");
			valueTypes.add("StringValue");
			valueDefinitions.add("PDM property");
			valueNames.add("PLMReference.V_versionComment");
			valueComponents.add(product.getId());
			valueUnits.add("");
			valueTypes.add("NumericalValue");
			valueDefinitions.add("system property");
			valueNames.add("revision order");
			// The revision index must be an integer string and is written zero-based: "3" becomes
			// "2". It is parsed even for reference objects, so a non-numeric index ends the run
			// for them as well.
			int index = Integer.parseInt(product.getRevisionIndex());
			valueComponents.add(String.valueOf(index - 1));
			valueUnits.add(integerUid);
			if (!inReferenceObjects) {
				// All five lists have three entries, so each toArray call uses the same size.
				addPropertyValueAssignment(assemblyDefinition, valueTypes.toArray(new String[valueTypes.size()]), valueDefinitions.toArray(new String[valueTypes.size()]), valueNames.toArray(new String[valueTypes.size()]), valueComponents.toArray(new String[valueTypes.size()]), valueUnits.toArray(new String[valueTypes.size()]), assemblyPropertiesUid, document);
			}
			
			if (!product.is3DPart()) {
				addStringSubtagValue("AssemblyType", "design assembly", "ClassString", assemblyDefinition, document);
			}
			
			if (!inReferenceObjects) {
				addApprovalAssignment(product.getMaturity(), statusUids, approvalUid, partVersion, dataContainer, organizationUid, identificationUid, document);
				addDateTimeAssignment(product.getTimeModified(), "update", partVersion, document);
				addPiOrgAssignment(defaultOwnerUid, product.getOwner(), product.getOrganization(), personIdUids, dataContainer, identificationUid, partVersion, document);
			}
			
			// Geometry is exported for 3D parts always and for other products only when the
			// configuration enables it; only the first geometry aggregation owned by the product
			// is used.
			if (!inReferenceObjects && (enableNon3DPartGeometryImport || product.is3DPart())) {
				Rep3DAggr aggr = getRep3DAggr(xml, product.getInternalId());
				if (aggr != null) {
					FileRef ref = aggr.getFileRef();
					if (ref != null) {
						// Four format strings, compared case-insensitively, produce the same
						// primary-geometry document; any other format is only logged.
						if (ref.getFormat() != null && "CATPart".equalsIgnoreCase(ref.getFormat().getContent())) {
							addDocument(aggr, "mandatory", "primary geometry", "geometry", references, formatsUids, statusUids, approvalUid, personIdUids, defaultOwnerUid, dataContainer, identificationUid, exchangeIdentificationUid, uniqueObjectIdentificationUid, organizationUid, documentPropertiesUid, assemblyDefinition, integerUid, document);
						} else if (ref.getFormat() != null && "model".equalsIgnoreCase(ref.getFormat().getContent())) {
							addDocument(aggr, "mandatory", "primary geometry", "geometry", references, formatsUids, statusUids, approvalUid, personIdUids, defaultOwnerUid, dataContainer, identificationUid, exchangeIdentificationUid, uniqueObjectIdentificationUid, organizationUid, documentPropertiesUid, assemblyDefinition, integerUid, document);
						} else if (ref.getFormat() != null && "cgr".equalsIgnoreCase(ref.getFormat().getContent())) {
							addDocument(aggr, "mandatory", "primary geometry", "geometry", references, formatsUids, statusUids, approvalUid, personIdUids, defaultOwnerUid, dataContainer, identificationUid, exchangeIdentificationUid, uniqueObjectIdentificationUid, organizationUid, documentPropertiesUid, assemblyDefinition, integerUid, document);
						} else if (ref.getFormat() != null && "CATShape".equalsIgnoreCase(ref.getFormat().getContent())) {
								addDocument(aggr, "mandatory", "primary geometry", "geometry", references, formatsUids, statusUids, approvalUid, personIdUids, defaultOwnerUid, dataContainer, identificationUid, exchangeIdentificationUid, uniqueObjectIdentificationUid, organizationUid, documentPropertiesUid, assemblyDefinition, integerUid, document);
						} else {
							LOG.debug("unsupported file reference " + ref + " for " + aggr + " skipped");
						}										
					} else {
						LOG.debug("no file Ref found for " + aggr);
					}											
				}
			}

			// A product's own file in the product-structure format becomes a "structured product
			// data" document whose ids get the "PRD" prefix, so revision family "X1" becomes
			// "PRDX1" and does not clash with the part's own identifier.
			FileRef ref = product.getFileRef();
			if (!inReferenceObjects && ref != null) {
				if (ref.getFormat() != null && "CATProduct".equalsIgnoreCase(ref.getFormat().getContent())) {
					addDocument(product, "PRD", "mandatory", "structured product data", "geometry", references, formatsUids, statusUids, approvalUid, personIdUids, defaultOwnerUid, dataContainer, identificationUid, exchangeIdentificationUid, uniqueObjectIdentificationUid, organizationUid, documentPropertiesUid, assemblyDefinition, integerUid, document);										
				}
			}
			
			// Drawings are passed with a null assignment target, so their Document elements are
			// created in the container without a DocumentAssignment under the part's view.
			if (!inReferenceObjects && enableCATDrawingImport) {
				List<Drawing> drawings = getDrawings(xml, product.getInternalId());
				if (drawings != null && drawings.size() > 0) {
					for (Drawing drawing : drawings) {
						if (drawing != null) {
							addDocument(drawing, "mandatory", "drawing", "drawing", references, formatsUids, statusUids, approvalUid, personIdUids, defaultOwnerUid, dataContainer, identificationUid, exchangeIdentificationUid, uniqueObjectIdentificationUid, organizationUid, documentPropertiesUid, null, integerUid, document);
						}
					}
				}
			}
			
			// The custom attribute holds an XML fragment with /Instances/Instance entries; each
			// one is only reported as ignored and nothing is added to the exchange file.
			PdmNameValueSet customAttrs = product.getCustomAttrs();
			if (customAttrs != null && customAttrs.containsKey("ADDITIONAL_INSTANCE_DATA")) {
				String attribute = customAttrs.get("ADDITIONAL_INSTANCE_DATA").value;
				LOG.debug(attribute);
				Document xmlContentFromCdataString = XmlUtil.getXmlContentFromCdataString(attribute);
				if (xmlContentFromCdataString != null) {
					NodeList nodeList = XmlUtil.getNodeList(xmlContentFromCdataString, "/Instances/Instance", null);
					if (nodeList != null) {
						LOG.debug("Found " + nodeList.getLength() + " Instance entries.");
						for (int i = 0; i < nodeList.getLength(); i++) {
							Element instance = (Element) nodeList.item(i);
									
							String type = XmlUtil.getChildNodeTextContent(instance, "V6Type");
							String extId = XmlUtil.getChildNodeTextContent(instance, "V6ExternalID");
							String rev = XmlUtil.getChildNodeTextContent(instance, "V6RevisionName");
							String fragmentId = XmlUtil.getChildNodeTextContent(instance, "ID");
							String translation3D = XmlUtil.getChildNodeTextContent(instance, "Translation3D");
							String rotation3D = XmlUtil.getChildNodeTextContent(instance, "Rotation3D");
							
							LOG.debug("Found additional instance: [" + fragmentId + "][" + type + "][" + extId + "][" + rev + "][" + rotation3D + "][" + translation3D + "]");
							String logMessage = "Ignoring 3DEXPERIENCE Object for import (" + fragmentId + ") [" + type + "][" + extId + "][" + rev + "]"; 
							report.getMessages().add(logMessage);
						}
					}
				}
			}
    	}
    	
    	// Second pass; it relies on views and objectUids being complete for every product.
    	for (ProductInst inst : xml.getAll(ProductInst.class)) {
    		String instancing = inst.getInstancing();
    		String owned = inst.getOwned();
    		// An instance whose instancing or owned side is empty or was not exported is logged
    		// and skipped.
    		if (StringUtil.isNullOrEmpty(instancing) || StringUtil.isNullOrEmpty(owned) || !views.containsKey(instancing) || !views.containsKey(owned) || !objectUids.containsKey(instancing) || !objectUids.containsKey(owned)) {
    			LOG.error("Failed to retrieve related Info for " + inst);
    		} else {
    			boolean refObj = false;
    			boolean foundGeo = false;
    			// instancing is the child product placed by the instance, owned the parent that
    			// contains it.
    			boolean instancingInRefObj = refObjs.containsKey(instancing);
    			boolean ownedInRefObj = refObjs.containsKey(owned);
    			Product pOwned = xml.get(Product.class, owned);
    			Product pInstancing = xml.get(Product.class, instancing);
   				// refObj is set when the parent has its own product-structure file; foundGeo when
   				// the child has such a file as well, or its first owned geometry aggregation is in
   				// one of the four geometry formats.
   				if (pOwned.getFileRef() != null && pOwned.getFileRef().getFormat() != null && "CATProduct".equalsIgnoreCase(pOwned.getFileRef().getFormat().getContent())) {
   					refObj = true;
   					if (pInstancing.getFileRef() != null && pInstancing.getFileRef().getFormat() != null && "CATProduct".equalsIgnoreCase(pInstancing.getFileRef().getFormat().getContent())) {
   						foundGeo = true;
   						LOG.debug("found product file for " + pInstancing);
   					} else {
   						// only the first geometry aggregation of the instanced product is checked
   						for (Rep3DAggr r : xml.getAll(Rep3DAggr.class)) {
   							if (r.getOwned().equals(pInstancing.getInternalId())) {
   								if (r.getFileRef() != null && r.getFileRef().getFormat() != null && "CATPart".equalsIgnoreCase(r.getFileRef().getFormat().getContent())) {
   									foundGeo = true;
   									LOG.debug("found V5 geo file " + r + " for " + pInstancing);
   								} else if (r.getFileRef() != null && r.getFileRef().getFormat() != null && "model".equalsIgnoreCase(r.getFileRef().getFormat().getContent())) {
   									foundGeo = true;
   									LOG.debug("found V5 geo file " + r + " for " + pInstancing);
   								} else if (r.getFileRef() != null && r.getFileRef().getFormat() != null && "cgr".equalsIgnoreCase(r.getFileRef().getFormat().getContent())) {
   									foundGeo = true;
   									LOG.debug("found V5 geo file " + r + " for " + pInstancing);
   								} else if (r.getFileRef() != null && r.getFileRef().getFormat() != null && "CATShape".equalsIgnoreCase(r.getFileRef().getFormat().getContent())) {
   									foundGeo = true;
   									LOG.debug("found V5 geo file " + r + " for " + pInstancing);
   								}
   								break;
   							}
   						}
   					}
   				}
   				LOG.debug("ProdInst check {} - {} [{}][{}]", pOwned, pInstancing, refObj, foundGeo);
   				// Parsed as (refObj && foundGeo) || ownedInRefObj in the else branch. A child
   				// listed as reference under an unlisted parent always gets an occurrence;
   				// otherwise an instance is skipped when the parent is listed, or when both parent
   				// file and child geometry exist. Example: neither listed, parent has a product
   				// file, child a geometry file, so the instance is skipped.
   				if (!ownedInRefObj && instancingInRefObj) {
   					LOG.debug("{}: Create occurence in STEP-File.", inst);
   				}else if (refObj && foundGeo || ownedInRefObj) {
				   LOG.debug("skipping ProdInst handling with Occurrence and ViewOccurrenceRelationship, for {}",inst);
				   continue;
   				}
   				
    			// The Occurrence lives under the child's view, and its identifier uses the
    			// instance id in the child's object context.
    			Element instancingView = views.get(instancing);
    			String occurrenceUid = getUid("SO");
    			Element occurrence = addElementWithTypeAndUid("Occurrence", "SingleOccurrence", occurrenceUid, instancingView, document);
    			Element occurrenceId = addElement("Id", occurrence, document);
    			addIdentifier(inst.getId(), exchangeIdentificationUid, objectUids.get(instancing), getUid("I"), occurrenceId, document);

    			// The relationship lives under the parent's view and links to the occurrence
    			// through Related.
    			Element ownedView = views.get(owned);
				Element viewOccurenceRelationship = addElementWithTypeAndUid("ViewOccurrenceRelationship", "NextAssemblyOccurrenceUsage", getUid("NAOU"), ownedView, document);
    			Element viewOccurenceRelationshipId = addElement("Id", viewOccurenceRelationship, document);
    			addIdentifier(inst.getUniqueId().getExternalId(), uniqueObjectIdentificationUid, organizationUid, getUid("I"), viewOccurenceRelationshipId, document);
				addStringAttribute("Related", "uidRef", occurrenceUid, viewOccurenceRelationship, document);
				addStringSubtagValue("RelationType", "next assembly occurrence", "ClassString", viewOccurenceRelationship, document);

				addDateTimeAssignment(inst.getTimeModified(), "update", viewOccurenceRelationship, document);
				addPiOrgAssignment(defaultOwnerUid, inst.getOwner(), inst.getOrganization(), personIdUids, dataContainer, identificationUid, viewOccurenceRelationship, document);
				// Occurrence relationships carry only the project property, classified as assembly
				// properties.
				addPropertyValueAssignment(viewOccurenceRelationship, new String[] { "StringValue" }, new String[] { "system property" }, new String[] { "project" }, new String[] { inst.getProject() }, new String[] { "" }, assemblyPropertiesUid, document);

				Element placement = addElement("Placement", viewOccurenceRelationship, document);
				Element cartesianTransformation = addElementWithUid("CartesianTransformation", getUid("CT"), placement, document);
				// The rotation text is copied as is; the translation is scaled by 1000 to match
				// the millimetre default unit.
				addStringValue("RotationMatrix", inst.getRotation3D(), cartesianTransformation, document);
				addStringValue("TranslationVector", getInMilli(inst.getTranslation3D()), cartesianTransformation, document);

				addStringSubtagValue("Description", inst.getDescription(), "CharacterString", viewOccurenceRelationship, document);
    		} 
    	}    
    	
    	// Trace dump happens before writing so the logged content equals what is written.
    	logXmlToTrace(document, fileName);
    	XmlUtil.writeXmlToFile(document, new File(outputDir, fileName), true);
    	return fileName;
    }
    
    /**
     * Same as the full variant with no id prefix, used for geometry and drawing documents.
     */
    private void addDocument(
    		XpdmFileObject document_, 
    		String role, 
    		String type, 
    		String title, 
    		List<String> references, 
    		Map<String, String> formatsUids, 
    		Map<String, String> statusUids, 
    		String approvalUid, 
    		Map<String, String> personIdUids, 
    		String defaultOwnerUid, 
    		Element dataContainer, 
    		String identificationUid, 
    		String exchangeIdentificationUid, 
    		String uniqueObjectIdentificationUid, 
    		String organizationUid, 
    		String documentPropertiesUid, 
    		Element assignmentPart, 
    		String integerUid, 
    		Document document) {
    	addDocument(document_, null, role, type, title, references, formatsUids, statusUids, approvalUid, personIdUids, defaultOwnerUid, dataContainer, identificationUid, exchangeIdentificationUid, uniqueObjectIdentificationUid, organizationUid, documentPropertiesUid, assignmentPart, integerUid, document);
    }
    
    /**
     * Creates a Document with version, definition, properties, approval, date and owner, plus its
     * File entry when the object has a file reference; if assignmentPart is given, a
     * DocumentAssignment under it points at the document version. idPrefix_ is prepended to both
     * the revision-family and the version identifier.
     */
    private void addDocument(
    		XpdmFileObject document_, 
    		String idPrefix_, 
    		String role, 
    		String type, 
    		String title, 
    		List<String> references, 
    		Map<String, String> formatsUids, 
    		Map<String, String> statusUids, 
    		String approvalUid, 
    		Map<String, String> personIdUids, 
    		String defaultOwnerUid, 
    		Element dataContainer, 
    		String identificationUid, 
    		String exchangeIdentificationUid, 
    		String uniqueObjectIdentificationUid, 
    		String organizationUid, 
    		String documentPropertiesUid, 
    		Element assignmentPart, 
    		String integerUid, 
    		Document document) {
    	// part assignment, document itself is object, then versions, views, definitions, files...    		
		String documentVersionUid = getUid("DV");
		// The version uid was reserved above so the assignment can reference it before the version
		// element exists.
		if (assignmentPart != null) {
			Element documentAssignment = addElementWithUid("DocumentAssignment", getUid("DA"), assignmentPart, document);
			addStringAttribute("AssignedDocument", "uidRef", documentVersionUid, documentAssignment, document);
			// An empty role leaves the assignment without a Role element.
			if (!StringUtil.isNullOrEmpty(role)) {
				addStringSubtagValue("Role", role, "ClassString", documentAssignment, document);
			}
		}
		
		Element doc = addElementWithUid("Document", getUid("D"), dataContainer, document);
		addStringSubtagValue("DocumentTypes", type, "ClassString", doc, document);
		Element idSrl = addElement("Id", doc, document);
		String idSrlUid = getUid("I");
		// A null prefix is treated as no prefix, so both overloads give identical ids for the same
		// object.
		addIdentifier((idPrefix_ == null ? "" : idPrefix_) + document_.getRevisionFamilyId(), exchangeIdentificationUid, organizationUid, idSrlUid, idSrl, document);
		addStringSubtagValue("Name", document_.getName(), "CharacterString", doc, document);
		
		Element versions = addElement("Versions", doc, document);
		Element documentVersion = addElementWithUid("DocumentVersion", documentVersionUid, versions, document);
		addStringSubtagValue("Description", document_.getDescription(), "CharacterString", documentVersion, document);

		Element versionId = addElement("Id", documentVersion, document);
		addIdentifier((idPrefix_ == null ? "" : idPrefix_) + document_.getUniqueId().getExternalId(), uniqueObjectIdentificationUid, organizationUid, getUid("I"), versionId, document);

		Element views = addElement("Views", documentVersion, document);
		Element documentDefinition = addElementWithTypeAndUid("DocumentDefinition", "DigitalDocumentDefinition", getUid("DDD"), views, document);

		List<String> valueTypes = new ArrayList<>();
		List<String> valueDefinitions = new ArrayList<>();
		List<String> valueNames = new ArrayList<>();
		List<String> valueComponents = new ArrayList<>();
		List<String> valueUnits = new ArrayList<>();
		
		valueTypes.add("StringValue");
		valueDefinitions.add("system property");
		valueNames.add("project");
		valueComponents.add(document_.getProject());
		valueUnits.add("");

		valueTypes.add("NumericalValue");
		valueDefinitions.add("system property");
		valueNames.add("revision order");
		// Same zero-based conversion as for parts: "1" is written as "0".
		int index = Integer.parseInt(document_.getRevisionIndex());
		valueComponents.add(String.valueOf(index - 1));
		valueUnits.add(integerUid);

		addPropertyValueAssignment(documentDefinition, valueTypes.toArray(new String[valueTypes.size()]), valueDefinitions.toArray(new String[valueTypes.size()]), valueNames.toArray(new String[valueTypes.size()]), valueComponents.toArray(new String[valueTypes.size()]), valueUnits.toArray(new String[valueTypes.size()]), documentPropertiesUid, document);

		// The file uid is reserved only when a file reference exists; the definition's Files entry
		// and the File element created in addFile share it.
		String fileUid = null;
		FileRef ref = document_.getFileRef();
		if (ref != null) {
			fileUid = getUid("DF");
			addStringSubtagAttribute("Files", "uidRef", fileUid, "DigitalFile", documentDefinition, document);
		}

		// Approval, date and owner are attached to the document version, mirroring what parts get
		// on their version.
		addApprovalAssignment(document_.getMaturity(), statusUids, approvalUid, documentVersion, dataContainer, organizationUid, identificationUid, document);
		addDateTimeAssignment(document_.getTimeModified(), "update", documentVersion, document);
		addPiOrgAssignment(defaultOwnerUid, document_.getOwner(), document_.getOrganization(), personIdUids, dataContainer, identificationUid, documentVersion, document);
		
		if (!StringUtil.isNullOrEmpty(fileUid) && ref != null) {
			addFile(references, formatsUids, ref, fileUid, title, identificationUid, exchangeIdentificationUid, organizationUid, dataContainer, document);
		}
	}

	/**
	 * Plain child element without namespace, appended before being returned so callers can fill
	 * it.
	 */
	private Element addElement(String name, Element parent, Document document) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		return element;
	}

	/**
	 * Child element with a uid attribute, the value that other elements reference via uidRef.
	 */
	private Element addElementWithUid(String name, String uid, Element parent, Document document) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		element.setAttribute("uid", uid);		
		return element;
	}
	
	/**
	 * Adds an xsi:type attribute whose value is qualified with the bo_model prefix, e.g.
	 * "AP242DataContainer" gives "bo_model:AP242DataContainer".
	 */
	private Element addElementWithType(String name, String type, Element parent, Document document) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		Attr typeAttr = document.createAttributeNS(xmlSchemaInstanceNS, "type");
		element.setAttributeNodeNS(typeAttr);
		typeAttr.setPrefix(xmlSchemaInstancePrefix);
		typeAttr.setValue(boModelPrefix + ":" + type);
		return element;
	}
	
	/**
	 * Combination of the typed and the uid variant; attribute order does not affect the XML
	 * meaning.
	 */
	private Element addElementWithTypeAndUid(String name, String type, String uid, Element parent, Document document) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		Attr typeAttr = document.createAttributeNS(xmlSchemaInstanceNS, "type");
		element.setAttributeNodeNS(typeAttr);
		typeAttr.setPrefix(xmlSchemaInstancePrefix);
		typeAttr.setValue(boModelPrefix + ":" + type);
		element.setAttribute("uid", uid);
		return element;
	}
	
	/**
	 * Appends the file name to references, so a file referenced by several documents is listed
	 * once per reference, and creates a DigitalFile in the data container. Its id and ExternalItem
	 * both use the bare file name, with Source "." meaning the directory of the exchange file.
	 */
	private void addFile(
			List<String> references, 
			Map<String, String> formatsUids, 
			FileRef ref, 
			String fileUid, 
			String title, 
			String identificationUid, 
			String exchangeIdentificationUid, 
			String organizationUid, 
			Element dataContainer, 
			Document document) {
		String fileId = ref.getFileName();
		references.add(fileId);
		
		Element file = addElementWithTypeAndUid("File", "DigitalFile", fileUid, dataContainer, document);
		// First use of a format creates its class system, class and FormatProperty and memoizes
		// the uid; later uses reuse it. An empty format is logged and leaves the file without
		// FileFormat.
		String format = ref.getFormat().getContent();
		if (!StringUtil.isNullOrEmpty(format) && !formatsUids.containsKey(format)) {
			String formatUid = addFormat(dataContainer, format, organizationUid, identificationUid, document);
			formatsUids.put(format, formatUid);
			addStringAttribute("FileFormat", "uidRef", formatUid, file, document);
		} else if (!StringUtil.isNullOrEmpty(format) && formatsUids.containsKey(format)) {
			addStringAttribute("FileFormat", "uidRef", formatsUids.get(format), file, document);
		} else {
			LOG.error("Empty format found for " + ref);
		}
		addStringSubtagValue("FileType", title, "ClassString", file, document);
		Element fileIdXml = addElement("Id", file, document);
		addIdentifier(fileId, exchangeIdentificationUid, organizationUid, getUid("I"), fileIdXml, document);
		Element locations = addElement("Locations", file, document);
		Element externalItem = addElementWithUid("ExternalItem", getUid("EI"), locations, document);
		addStringAttribute("Id", "id", fileId, externalItem, document);
		addStringSubtagValue("Source", ".", "IdentifierString", externalItem, document);
	}

	/**
	 * Writes one PropertyValue per index up to the shortest array. StringValue entries get "SV"
	 * uids and a CharacterString-wrapped value, NumericalValue entries "NV" uids and plain text; a
	 * unit is linked only when its entry is non-empty. The last uid parameter is the
	 * classification applied to the whole assignment.
	 */
	private void addPropertyValueAssignment(Element parent, String[] valueTypes, String[] valueDefinitions, String[] valueNames, String[] valueComponents, String[] valueUnits, String identificationUid, Document document) {
		Element propertyValueAssignment = addElementWithUid("PropertyValueAssignment", getUid("PVA"), parent, document);
		Element assignedPropertyValues = addElement("AssignedPropertyValues", propertyValueAssignment, document);
		for (int infoIndex = 0; infoIndex < valueTypes.length && infoIndex < valueDefinitions.length && infoIndex < valueNames.length && infoIndex < valueComponents.length && infoIndex < valueUnits.length; infoIndex++) {
			String prefix = "SV";
			if ("NumericalValue".equals(valueTypes[infoIndex])) {
				prefix = "NV";
			}
			Element propertyValue = addElementWithTypeAndUid("PropertyValue", valueTypes[infoIndex], getUid(prefix), assignedPropertyValues, document);
			addStringSubtagValue("Definition", valueDefinitions[infoIndex], "PropertyDefinitionString", propertyValue, document);
			addStringSubtagValue("Name", valueNames[infoIndex], "CharacterString", propertyValue, document);
			if (!StringUtil.isNullOrEmpty(valueUnits[infoIndex])) {
				addStringAttribute("Unit", "uidRef", valueUnits[infoIndex], propertyValue, document);
			}
			if ("StringValue".equals(valueTypes[infoIndex])) {
				addStringSubtagValue("ValueComponent", valueComponents[infoIndex], "CharacterString", propertyValue, document);
			} else {
				addStringValue("ValueComponent", valueComponents[infoIndex], propertyValue, document);
			}
		}
		Element classifiedAs = addElement("ClassifiedAs", propertyValueAssignment, document);
		addStringAttribute("Classification", "uidRef", identificationUid, classifiedAs, document);
	}

	/**
	 * Links parent to an approval: an unseen status creates and memoizes a new Approval, a known
	 * status reuses it, and an empty or null status falls back to approvalUid. Reassigning
	 * approvalUid only affects this call.
	 */
	private void addApprovalAssignment(String status, Map<String, String> statusUids, String approvalUid, Element parent, Element dataContainer, String organizationUid, String identificationUid, Document document) {
		Element approvalAssignment = addElementWithUid("ApprovalAssignment", getUid("AA"), parent, document);
		if (!StringUtil.isNullOrEmpty(status) && !statusUids.containsKey(status)) {
			String approvalUidAssignment = addStatus(dataContainer, status, organizationUid, identificationUid, document);
			statusUids.put(status, approvalUidAssignment);
			addStringAttribute("AssignedApproval", "uidRef", approvalUidAssignment, approvalAssignment, document);
		} else if (!StringUtil.isNullOrEmpty(status) && statusUids.containsKey(status)) {
			approvalUid = statusUids.get(status);
			addStringAttribute("AssignedApproval", "uidRef", approvalUid, approvalAssignment, document);
		} else {
			addStringAttribute("AssignedApproval", "uidRef", approvalUid, approvalAssignment, document);
		}
	}
	
	/**
	 * Links parent to an owner: with owner and organization both non-empty, the pair
	 * "owner---organization" is reused or created once; otherwise ownerUid, the default owner, is
	 * used. Owner "u1" with an empty organization therefore gets the default.
	 */
	private void addPiOrgAssignment(String ownerUid, String owner, String organization, Map<String, String> personIdUids, Element dataContainer, String identificationUid, Element parent, Document document) {
		Element piOrgAssignment = addElementWithUid("OrganizationOrPersonInOrganizationAssignment", getUid("OOPIOA"), parent, document);
		if (!StringUtil.isNullOrEmpty(owner) && !StringUtil.isNullOrEmpty(organization) && personIdUids.containsKey(owner + "---" + organization)) {
			ownerUid = personIdUids.get(owner + "---" + organization);
			addStringAttribute("AssignedPersonOrOrganization", "uidRef", ownerUid, piOrgAssignment, document);
		} else if (!StringUtil.isNullOrEmpty(owner) && !StringUtil.isNullOrEmpty(organization)) {
			String personId = addUserInOrganization(dataContainer, organization, owner, identificationUid, document);
			personIdUids.put(owner + "---" + organization, personId);
			addStringAttribute("AssignedPersonOrOrganization", "uidRef", personId, piOrgAssignment, document);
		} else { 
			addStringAttribute("AssignedPersonOrOrganization", "uidRef", ownerUid, piOrgAssignment, document);
		}
		addStringSubtagValue("Role", "owner", "ClassString", piOrgAssignment, document);
	}
	/**
	 * The time text is written exactly as delivered by the source object, without reformatting.
	 */
	private void addDateTimeAssignment(String timeModified, String role, Element parent, Document document) {
		Element dateTimeAssignment = addElementWithUid("DateTimeAssignment", getUid("DTA"), parent, document);
		addStringValue("AssignedDate", timeModified, dateTimeAssignment, document);
		addStringSubtagValue("Role", role, "ClassString", dateTimeAssignment, document);
	}

	/**
	 * Splits on single spaces, skips empty tokens, multiplies each number by 1000 and rejoins with
	 * spaces: "0.5 0 2" gives "500.0 0.0 2000.0". Null is returned as null, and a non-numeric
	 * token throws NumberFormatException.
	 */
	private String getInMilli(String valueString) {
		if (valueString != null) {
			String[] strings = valueString.split(" ");
			String result = "";
			for (String s : strings) {
				if (s != null && s.trim().length() > 0) {
					result += (1000 * Double.valueOf(s)) + " ";
				}
			}
			return result.trim();
		}
		return valueString;
	}

	/**
	 * Each call creates a new Organization, Person and PersonInOrganization, so callers memoize
	 * the returned PersonInOrganization uid to avoid duplicates. The person name is both
	 * identifier and LastName.
	 */
	private String addUserInOrganization(
			Element dataContainer, 
			String organizationName, 
			String personName, 
			String identificationUid, 
			Document document) {
		String organizationUid = getUid("O");
		Element organization = addElementWithUid("Organization", organizationUid, dataContainer, document);
		addStringAttribute("Id", "id", organizationName, organization, document);
		addStringSubtagValue("Name", organizationName, "CharacterString", organization, document);
		addStringSubtagValue("OrganizationTypes", "company", "ClassString", organization, document);

		String personUid = getUid("P");
		Element person = addElementWithUid("Person", personUid, dataContainer, document);
		Element personId = addElement("Id", person, document);
		String identifierUid = getUid("I");
		addIdentifier(personName, identificationUid, organizationUid, identifierUid, personId, document);
		addStringValue("LastName", personName, person, document);

		String perOrgUid = getUid("PIO");
		Element perOrg = addElementWithUid("PersonInOrganization", perOrgUid, dataContainer, document);
		addStringAttribute("AssociatedOrganization", "uidRef", organizationUid, perOrg, document);
		addStringAttribute("AssociatedPerson", "uidRef", personUid, perOrg, document);
		addStringSubtagValue("PersonRole", "employee", "ClassString", perOrg, document);
		return perOrgUid;
	}

	/**
	 * Collects drawings owned directly by the product, then those reached through a drawing
	 * instance whose instancing id resolves to a Drawing; a drawing reachable both ways appears
	 * twice.
	 */
	private List<Drawing> getDrawings(XpdmXml xml, String productId) {
		List<Drawing> drawings = new ArrayList<>();
		for (DrawingAggr aggr : xml.getAll(DrawingAggr.class)) {
			if (aggr != null && aggr.getOwned() != null && aggr.getOwned().equals(productId)) {
				drawings.add(aggr);
			}
		}
		for (DrawingInst aggr : xml.getAll(DrawingInst.class)) {
			if (aggr != null && aggr.getOwned() != null && aggr.getOwned().equals(productId)) {
				String instancing = aggr.getInstancing();
				if (!StringUtil.isNullOrEmpty(instancing)) {
					Drawing drawing = xml.get(Drawing.class, instancing);
					if (drawing != null) {
						drawings.add(drawing);								
					}
				}
			}
		}
		return drawings;
	}
	

	/**
	 * Returns the first aggregation owned by the product in iteration order, or null if none.
	 */
	private Rep3DAggr getRep3DAggr(XpdmXml xml, String productId) {
		for (Rep3DAggr aggr : xml.getAll(Rep3DAggr.class)) {
			if (aggr != null && aggr.getOwned() != null && aggr.getOwned().equals(productId)) {
				return aggr;								
			}
		}
		return null;
	}

	/**
	 * Each call creates a new external class system, class and FormatProperty and returns the
	 * FormatProperty uid; callers memoize it in formatsUids. Two format keys are mapped to
	 * descriptive class ids, all others are used verbatim.
	 */
	private String addFormat(Element dataContainer, String format, String organizationUid, String identificationUid, Document document) {
		String ecsUid = getUid("ECS");
		Element externalClassSystem = addElementWithUid("ExternalClassSystem", ecsUid, dataContainer, document);
		Element externalClassSystemId = addElement("Id", externalClassSystem, document);
		String identifierUid = getUid("I");
		addIdentifier("External Data Format", identificationUid, organizationUid, identifierUid, externalClassSystemId, document);

		String classUid = getUid("C");		
		Element classXml = addElementWithUid("Class", classUid, dataContainer, document);
		addStringAttribute("DefinedIn", "uidRef", ecsUid, classXml, document);
		if ("model".equals(format)) {
			addStringAttribute("Id", "id", "CATIA V4 Model", classXml, document);	
		} else if ("cgr".equals(format)) {
			addStringAttribute("Id", "id", "CATIA CGR", classXml, document);	
		} else {
			addStringAttribute("Id", "id", format, classXml, document);	
		}
		
		String formatUid = getUid("FP");
		Element formatProperty = addElementWithUid("FormatProperty", formatUid, dataContainer, document);
		addStringSubtagValue("CharacterCode", "binary", "ClassString", formatProperty, document);
		addStringSubtagAttribute("DataFormat", "uidRef", classUid, "Class", formatProperty, document);
		
		return formatUid;
	}

	/**
	 * Each call creates a class system, a status class whose id is the status text, and an
	 * Approval referencing it, returning the Approval uid; callers memoize it in statusUids.
	 */
	private String addStatus(Element dataContainer, String status, String organizationUid, String identificationUid, Document document) {
		String ecsUid = getUid("ECS");
		Element externalClassSystem = addElementWithUid("ExternalClassSystem", ecsUid, dataContainer, document);
		Element externalClassSystemId = addElement("Id", externalClassSystem, document);
		String identifierUid = getUid("I");
		addIdentifier("External Approval Status", identificationUid, organizationUid, identifierUid, externalClassSystemId, document);

		String classUid = getUid("C");		
		Element classXml = addElementWithUid("Class", classUid, dataContainer, document);
		addStringAttribute("DefinedIn", "uidRef", ecsUid, classXml, document);
		addStringSubtagValue("Description", "Approval Graph", "CharacterString", classXml, document);
		addStringAttribute("Id", "id", status, classXml, document);	
		
		String approvalUid = getUid("A");
		Element approval = addElementWithUid("Approval", approvalUid, dataContainer, document);
		addStringSubtagValue("Description", "disposition", "CharacterString", approval, document);
		addStringSubtagAttribute("Status", "uidRef", classUid, "Class", approval, document);
		
		return approvalUid;
	}

	/**
	 * An identifier always carries its own uid plus references to its role class and its context,
	 * usually the organization.
	 */
	private void addIdentifier(String id, String idRoleRefUid, String idContextRefUid, String uid, Element parent, Document document) {
		Element identifier = document.createElement("Identifier");
		parent.appendChild(identifier);
		identifier.setAttribute("id", id);
		identifier.setAttribute("idRoleRef", idRoleRefUid);
		identifier.setAttribute("idContextRef", idContextRefUid);
		identifier.setAttribute("uid", uid);		
	}

	/**
	 * Wraps a single attribute in its own element, e.g. <DefaultUnit uidRef="U__7"/>.
	 */
	private void addStringAttribute(String name, String attr, String value, Element parent, Document document) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		element.setAttribute(attr, value);		
	}
	
	/**
	 * Writes the value as text of a nested element, e.g.
	 * <Name><CharacterString>x</CharacterString></Name>.
	 */
	private void addStringSubtagValue(String name, String value, String subtag, Element parent, Document document) {
		Element attribute = document.createElement(name);
		parent.appendChild(attribute);
		Element value2 = document.createElement(subtag);
		attribute.appendChild(value2);
		value2.setTextContent(value);	
	}

	/**
	 * Like the subtag variant, but the nested element carries an attribute instead of text.
	 */
	private void addStringSubtagAttribute(String name, String attr, String value, String subtag, Element parent, Document document) {
		Element attribute = document.createElement(name);
		parent.appendChild(attribute);
		Element value2 = document.createElement(subtag);
		attribute.appendChild(value2);
		value2.setAttribute(attr, value);		
	}

	/**
	 * Text directly inside the named element; a null value leaves the element empty.
	 */
	private void addStringValue(String name, String value, Element parent, Document document) {
		Element element = document.createElement(name);
		parent.appendChild(element);
		element.setTextContent(value);		
	}

	/**
	 * Shared by every getUid call on this instance and never reset, so uids stay unique within a
	 * document regardless of prefix.
	 */
	private int i = 0;
	/**
	 * Builds prefix, two underscores and the next counter value: the first call getUid("O")
	 * returns "O__1" and a following getUid("EC") returns "EC__2".
	 */
	private String getUid(String type) {
		i++;
		return type + "__" + i;
	}
	/**
	 * Serializes the whole DOM with a two-space indent only when trace logging is on, so the
	 * transformer cost is paid only then.
	 */
	private void logXmlToTrace(Document document, String fileName) throws Exception {
    	if (LOG.isTraceEnabled()) {
	    	TransformerFactory transformerFactory = TransformerFactory.newInstance();
			transformerFactory.setAttribute("indent-number", 2);
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		    StringWriter writer = new StringWriter();
		    transformer.transform(new DOMSource(document), new StreamResult(writer));
		    LOG.trace(fileName + ":\n" + writer.toString());
    	}
    }
}
