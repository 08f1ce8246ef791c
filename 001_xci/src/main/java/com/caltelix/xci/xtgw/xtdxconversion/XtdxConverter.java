/*
 * Turns an XPDM XML export into a stpx import file in the bo_model XML vocabulary, hands it to the
 * web service connector for import, and reads the resulting package back to map exchange ids to
 * created objects. importDesignStructure parses the XPDM file and calls
 * convertXpdmToStpxImportFile, which builds one DOM: a header, fixed definitions, a Part per
 * Product with its documents, and an occurrence pair per ProductInst. The add* helpers append
 * elements and cross-reference them by uid strings from getUid, whose counter is shared instance
 * state. Lookup maps passed down the call chain (formats, statuses, persons) make each definition
 * appear once. The fileNames list is shared with addFile, which may extend it before the connector
 * uploads those files.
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
import com.caltelix.xci.locks.LockManager;
import com.caltelix.xci.locks.LockManager.LockHandle;
import com.caltelix.xci.locks.LockManager.LockType;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.admin.Enovia.ImportStep;
import com.caltelix.xci.settings.admin.XCIAdminSettings;
import com.caltelix.xci.settings.general.CustomAttributeDataType;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping;
import com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping.CustomObject;
import com.caltelix.xci.xpdmxml.DocumentReferenceRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingAggr;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.GenericDocument;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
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
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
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
 * Each instance keeps a uid counter and a custom attribute mapping cache, and both keep their
 * contents across calls on that instance.
 */
public class XtdxConverter {

    private static final Logger LOG = LogManager.getLogger(XtdxConverter.class);

    private final TDXWsConnector tdxWsConnector;

    private final OperationContext ctx;

    private final Report report;

    /**
     * Its parent directory is the scratch directory: the stpx file is written there and the
     * connector is given that directory together with the collected file names.
     */
    private final File xpdmXmlFile;

    /**
     * Namespace and prefix of the root Uos element; the prefix also qualifies every xsi:type
     * value, e.g. type DigitalFile becomes "bo_model:DigitalFile".
     */
    private final String boModelNS = "http://standards.iso.org/iso/ts/10303/-3001/-ed-2/tech/xml-schema/bo_model";
    private final String boModelPrefix = "bo_model";
    /**
     * Namespace and prefix of the xsi:type attribute that addElementWithType and
     * addElementWithTypeAndUid create.
     */
    private final String xmlSchemaInstanceNS = "http://www.w3.org/2001/XMLSchema-instance";
    private final String xmlSchemaInstancePrefix = "xsi";

    /**
     * Pairs the configured custom object that matched an XPDM object with that object's attributes
     * flagged for import, kept in configuration order.
     */
    record ImportableCustomAttrMappingInfo(CustomObject customObject,
                                           List<CustomAttributeType> importableCustomAttrs) {
    };

    /**
     * Keyed by simple class name plus "#!#" plus mapping type, e.g. "Product#!#X". An empty
     * Optional is stored as well, so a failed lookup is not repeated for later objects of the same
     * kind.
     */
    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    private final Map<String, Optional<ImportableCustomAttrMappingInfo>> cachedImportableCustomAttributes = new HashMap<>();

    /**
     * The same name opens and closes the report transaction, so both calls must use this constant.
     */
    private static final String XTDXT_IMPORT = "XPDM to 3DEXPERIENCE import";

    /**
     * Only stores its arguments; no parsing or I/O happens until importDesignStructure is called.
     */
    public XtdxConverter(TDXWsConnector tdxWsConnector, OperationContext ctx, Report report, File xpdmXmlFile) {
        this.tdxWsConnector = tdxWsConnector;
        this.ctx = ctx;
        this.report = report;
        this.xpdmXmlFile = xpdmXmlFile;
        LOG.debug("XtdxConverter initialized");
    }

    /**
     * Collects distinct non-empty product ids in first-seen order, checking duplicates with
     * List.contains. Example: ids A, B, A and "" give [A, B]. The result becomes the set of lock
     * resources.
     */
    private List<String> getProductIds(XpdmXml xpdmXml) {
        List<String> productIds = new ArrayList<>();
        for (Product p : xpdmXml.getProductStructure().getAllProducts()) {
            String id = p.getId();
            if (!StringUtil.isNullOrEmpty(id) && !productIds.contains(id)) {
                productIds.add(id);
            }
        }
        return productIds;
    }

    /**
     * Returns the connector's import result and fills exchangeIdToObjectMap with exchange id to
     * {physicalId, type} for every processed object found in a returned zip package; an existing
     * key is overwritten. Any failure is recorded in the report and rethrown as EnoviaException.
     */
    public boolean importDesignStructure(String jobId, Map<String, String[]> exchangeIdToObjectMap) throws EnoviaException {
        String FUNC_NAME = "XtdxConverter.importDesignStructure";
        Tasklogger.startFunction(FUNC_NAME);
        try {
            LOG.info("starting import in STEPX mode");
            report.startTransaction(XTDXT_IMPORT);
            try {
                Document xpdmXmlDocument = XmlUtil.readXmlDocument(xpdmXmlFile);
                XpdmXmlReader reader = new XpdmXmlReader();
                XpdmXml xpdmXml = reader.read(xpdmXmlDocument);
                // The stpx file is written next to the XPDM file, so the connector sees it and the
                // referenced files in one directory.
                File scratchDir = xpdmXmlFile.getParentFile();
                // Starts with the file name of every FileRef; addFile may append more names during
                // conversion, and the connector receives the final list.
                List<String> fileNames = new ArrayList<>();
                for (FileRef fileRef : xpdmXml.getAll(FileRef.class)) {
                    fileNames.add(fileRef.getFileName());
                }
                List<String> createdItems = new ArrayList<>();
                // Conversion runs before the lock is requested, so the lock covers only the upload
                // and the reading of its result.
                String stpxFileName = convertXpdmToStpxImportFile(ctx.getAdminSettings(), xpdmXml, fileNames, scratchDir);
                boolean result = false;

                LockManager lm = LockManager.getInstance(LockType.TDX_IMPORT);
                List<String> productIds = getProductIds(xpdmXml);
                // Locking is keyed on product ids, so two jobs that share a product id wait for
                // each other while jobs with disjoint products proceed.
                Set<String> resourceIds = new HashSet<>(productIds);
                LOG.debug("Attempt to lock resources [{}] for job [{}]", String.join(", ", productIds), jobId);
                // Try-with-resources releases the lock when the block ends, including when the
                // import or the zip parsing throws.
                try (LockHandle lh = lm.acquireLock(resourceIds, jobId)) {
                    LOG.debug("Acquired lock for resources [{}] for job [{}]", String.join(", ", productIds), jobId);
                    result = tdxWsConnector.importStpxFile(scratchDir, stpxFileName, fileNames, createdItems, ctx.getSettings());
                    // The connector fills createdItems; only the first entry is inspected, and
                    // only when its extension is "zip" compared case-insensitively.
                    if(!createdItems.isEmpty()) {
                        if("zip".equalsIgnoreCase(FileUtil.getExtensionFromFileName(createdItems.get(0)))) {
                            // Extracted entries live in a TempStore under the configured temp
                            // directory and are gone once this block closes, after all JSON has
                            // been read.
                            try(TempStore tempStore = new TempStore(ctx.getAdminSettings().getAdministration().getTempDir())) {
                                File tempDir = tempStore.getTempDir();
                                try(ZipFile zipFile = new ZipFile(createdItems.get(0))) {
                                    Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
                                    while(zipEntries.hasMoreElements()) {
                                        ZipEntry entry = zipEntries.nextElement();
                                        // Each entry path is checked by resolveZipEntry before
                                        // anything is written; a rejected entry throws and aborts
                                        // the import.
                                        File entryFile = resolveZipEntry(tempDir, entry);
                                        if(entry.isDirectory()) {
                                            entryFile.mkdirs();
                                        } else {
                                            // Parent directories are created for every file
                                            // because an archive may list files without separate
                                            // directory entries.
                                            entryFile.getParentFile().mkdirs();
                                            try(InputStream entryInputStream = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(entryFile)) {
                                                IOUtils.copy(entryInputStream, os);
                                            }
                                        }
                                    }
                                }
                                // Main.json at the archive root lists the package files; without
                                // it no exchange ids are collected and the import result is still
                                // returned.
                                File mainJsonFile = new File(tempDir, "Main.json");
                                if(mainJsonFile.exists()) {
                                    JSONObject mainJsonObject = JSONUtil.parseJSONFile(mainJsonFile);
                                    if(mainJsonObject.has("packageSummary")) {
                                        JSONObject packageSummaryObject = mainJsonObject.getJSONObject("packageSummary");
                                        if(packageSummaryObject != null) {
                                            if(packageSummaryObject.has("packageInfo")) {
                                                JSONArray packageInfoArray = packageSummaryObject.getJSONArray("packageInfo");
                                                if(packageInfoArray != null) {
                                                    for(int i=0; i<packageInfoArray.length(); i++) {
                                                        JSONObject packageInfoObject = packageInfoArray.getJSONObject(i);
                                                        if(packageInfoObject != null) {
                                                            if(packageInfoObject.has("packageName")) {
                                                                String packageName = packageInfoObject.getString("packageName");
                                                                // The package name is taken from Main.json and
                                                                // resolved inside the extracted directory.
                                                                File packageFile = new File(tempDir, packageName);
                                                                JSONObject packageJsonObject = JSONUtil.parseJSONFile(packageFile);
                                                                JSONArray changesArray = new JSONArray();
                                                                // Changes of the three kinds are concatenated in
                                                                // this order; if one ExchangeId appears in both
                                                                // "modify" and "create", the later "create" entry
                                                                // wins in the map.
                                                                String[] changeTypes = new String[] {"modify", "create", "createversion"};
                                                                for(String changeType : changeTypes) {
                                                                    if(packageJsonObject.has(changeType)) {
                                                                        JSONArray changeTypeArray = packageJsonObject.getJSONArray(changeType);
                                                                        if(changeTypeArray != null && !changeTypeArray.isEmpty()) {
                                                                            for(int j=0; j<changeTypeArray.length(); j++) {
                                                                                changesArray.put(changeTypeArray.get(j));
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                                if(!changesArray.isEmpty()) {
                                                                    for(int j=0; j<changesArray.length(); j++) {
                                                                        JSONObject changeObject = changesArray.getJSONObject(j);
                                                                        if(changeObject != null) {
                                                                            // A change counts only when it has an input
                                                                            // ExchangeId and an output physicalId and type;
                                                                            // changes lacking any of these are passed over
                                                                            // without a message.
                                                                            if(changeObject.has("inputObjectToProcess") &&
                                                                                    changeObject.getJSONObject("inputObjectToProcess").has("ExchangeId") &&
                                                                                    changeObject.has("outputProcessedObject") &&
                                                                                    changeObject.getJSONObject("outputProcessedObject").has("physicalId") &&
                                                                                    changeObject.getJSONObject("outputProcessedObject").has("type")) {
                                                                                String exchangeId = changeObject.getJSONObject("inputObjectToProcess").getString("ExchangeId");
                                                                                String pid = changeObject.getJSONObject("outputProcessedObject").getString("physicalId");
                                                                                String type = changeObject.getJSONObject("outputProcessedObject").getString("type");

                                                                                LOG.debug("Found exchangeid [" + exchangeId + " for [" + pid + "][" + type + "]");
                                                                                exchangeIdToObjectMap.put(exchangeId, new String[] {pid, type});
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
                                }
                            }
                        }
                    }
                } finally {
                    // Only logs; the actual release is done by the try-with-resources above.
                    LOG.info("Release resources of job {}: {}", jobId, String.join(", ", resourceIds));
                }
                return result;

            } catch (EnoviaException e) {
                LOG.error("PDM import exception: " + e.getMessage(), e);
                report.addTransactionFailMessages(e);
                throw e;
            } catch (Throwable e) {
                LOG.error("PDM import exception: " + e.getMessage(), e);
                report.addTransactionFailMessages(e);
                throw new EnoviaException("importDesignStructure failed: " + e.getMessage(), e);
            } finally {
                report.endTransactionSuccess(XTDXT_IMPORT);
            }
        } finally {
            // Closes the Tasklogger section opened at the start, on every exit path.
            Tasklogger.endFunction(FUNC_NAME);
        }
    }

    /**
     * Resolves the entry name against the canonical base directory, normalizes it and compares
     * path elements. Example: base /tmp/x with entry "a/b.json" gives /tmp/x/a/b.json; entry
     * "../y" normalizes to /tmp/y, which does not start with /tmp/x, so an IOException is thrown.
     * An absolute entry name resolves to itself and is rejected unless it lies under the base.
     */
    private static File resolveZipEntry(File baseDir, ZipEntry entry) throws IOException {
        Path basePath = baseDir.getCanonicalFile().toPath();
        Path entryPath = basePath.resolve(entry.getName()).normalize();
        if (!entryPath.startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
        }
        return entryPath.toFile();
    }

    /**
     * Reads lines of the form key;value, splitting at the first semicolon only, so "P1;a;b" maps
     * P1 to "a;b". Lines without a semicolon are ignored, a later duplicate key replaces an
     * earlier one, and a missing file yields an empty map. The caller uses only the keys.
     */
    private static HashMap<String, String> readReferenceFile(Path referenceObjectsFile) throws IOException {
        HashMap<String, String> result = new HashMap<>();
        if (Files.exists(referenceObjectsFile)) {
            try (Stream<String> stream = Files.lines(referenceObjectsFile)) {
                for (String line : stream.toList()) {
                    if (line.contains(";")) {
                        result.put(line.substring(0, line.indexOf(';')),
                                line.substring(line.indexOf(';') + 1));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds the whole stpx DOM in memory, writes it into scratchDir and returns the bare file
     * name. Parts are emitted for all products first and occurrences afterwards, because each
     * occurrence is attached under the elements recorded for both of its products.
     */
    private String convertXpdmToStpxImportFile(XCIAdminSettings adminSettings, XpdmXml xpdmXml, List<String> fileNames, File scratchDir) throws Exception {
        // generate stpx file name
        String stpxFileName = (new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_", Locale.US)).format(new Date()) + new Object().hashCode() + ".stpx";
        // These defaults apply only when no import step is configured; when one exists, all three
        // values are taken from it as they are.
        String companyName = "Example Vendor Corp";
        String companyId = "www.vendor.example";
        boolean enableNon3DPartGeometryImport = ImportStep.DEFAULT_ENABLENON3DPARTGEOMETRYIMPORT;
        {
            ImportStep step = adminSettings.getEnovia().getImportStep();
            if (step != null) {
                companyName = step.getImportCompanyName();
                companyId = step.getImportCompanyId();
                enableNon3DPartGeometryImport = step.isEnableNon3DPartGeometryImport();
            }
        }
        // The security context must have exactly three dot-separated parts with a non-empty middle
        // part, which becomes the organization name. "R.Org.S" gives "Org"; "R.Org" and "R..S"
        // throw. Because split drops trailing empty strings, "R.Org." also has two parts and
        // throws.
        String[] securityItems = adminSettings.getEnovia().getServer().getSecurityContext().split("\\.");
        if (securityItems.length != 3 || StringUtil.isNullOrEmpty(securityItems[1])) {
            throw new EnoviaException("SecurityContext not configured correctly, [Role.Organization.CollaborativeSpace]");
        }
        LOG.debug("Organization from Security Context [{}]", securityItems[1]);
        String organizationName = securityItems[1];
        // The configured server user becomes the default owner for objects without both owner and
        // organization.
        String legacyUserName = adminSettings.getEnovia().getServer().getUsername();

        // Maps a product internal id to its AssemblyDefinition element, used later as the parent
        // for occurrence elements.
        Map<String, Element> referenceObjectsMap = new HashMap<>();
        // Maps a product internal id to a uid taken at part creation; the occurrence pass uses it
        // as the id context of occurrence identifiers and also checks membership here.
        Map<String, String> partMap = new HashMap<>();
        Document doc = XmlUtil.getNewDocument();
        // Only the root element is namespaced; all other elements are created without a namespace
        // via createElement.
        Element uosElement = doc.createElementNS(boModelNS, "Uos");
        uosElement.setPrefix(boModelPrefix);
        doc.appendChild(uosElement);

        Element headerElement = addElement("Header", uosElement, doc);
        addStringValue("Name", stpxFileName, headerElement, doc);
        // The timestamp is produced once, in UTC, when the file is built.
        addStringValue("TimeStamp", (new DateUtil()).getUTCDateString(Calendar.getInstance()), headerElement, doc);
        addStringSubtagValue("Organization", companyName, "Name", headerElement, doc);
        addStringValue("PreprocessorVersion", "XCI - " + (new ProgramVersion()).getVersion(), headerElement, doc);
        addStringValue("OriginatingSystem", "XCI - " + (new ProgramVersion()).getVersion(), headerElement, doc);
        addStringValue("Documentation", "CAx-IF Rec.Pracs.---AP242 BO Model XML Assembly Structure---2.1.1---2019-12-20", headerElement, doc);

        // Every shared definition (organizations, units, classes, statuses, formats, persons,
        // parts, documents, files) is appended directly under this container, and nested elements
        // refer to them by uid.
        Element dataContainerElement = addElementWithType("DataContainer", "AP242DataContainer", uosElement, doc);
        // getUid prefixes only help reading the file; uniqueness comes from the shared counter, so
        // "O__1" and "U__1" never occur together.
        String importCompanyUid = getUid("O");
        Element importCompanyElement = addElementWithUid("Organization", importCompanyUid, dataContainerElement, doc);
        addStringAttribute("Id", "id", companyId, importCompanyElement, doc);
        addStringSubtagValue("Name", companyName, "CharacterString", importCompanyElement, doc);
        addStringSubtagValue("OrganizationTypes", "company", "ClassString", importCompanyElement, doc);

        String exchCxtUid = getUid("EC");
        Element exchangeContextElement = addElementWithUid("ExchangeContext", exchCxtUid, dataContainerElement, doc);
        addStringValue("DefaultLanguage", "en-US", exchangeContextElement, doc);
        String defaultUnitUid = getUid("U");
        // The unit uid is taken before its Unit element exists; a uid reference may point forward
        // to an element appended later.
        addStringAttribute("DefaultUnit", "uidRef", defaultUnitUid, exchangeContextElement, doc);
        addStringSubtagValue("Description", "AP242 BO Model XML Assembly Structure exchange", "CharacterString", exchangeContextElement, doc);
        addStringAttribute("IdentificationContext", "uidRef", importCompanyUid, exchangeContextElement, doc);

        // Lengths default to millimetres; getInMilli multiplies translations by 1000 before they
        // are written.
        Element defaultLengthUnitElement = addElementWithUid("Unit", defaultUnitUid, dataContainerElement, doc);
        addStringSubtagValue("Kind", "SI system", "ClassString", defaultLengthUnitElement, doc);
        addStringSubtagValue("Name", "metre", "ClassString", defaultLengthUnitElement, doc);
        addStringSubtagValue("Prefix", "milli", "ClassString", defaultLengthUnitElement, doc);
        addStringSubtagValue("Quantity", "length", "ClassString", defaultLengthUnitElement, doc);

        // Referenced by the numeric revision order property of parts and documents.
        String integerRepresentationUnitUid = getUid("U");
        Element integerRepresentationUnitElement = addElementWithUid("Unit", integerRepresentationUnitUid, dataContainerElement, doc);
        addStringSubtagValue("Name", "integer representation", "ClassString", integerRepresentationUnitElement, doc);

        // Referenced by custom attributes of BOOLEAN data type, which are written as numerical
        // values with this unit.
        String booleanRepresentationUnitUid = getUid("U");
        Element booleanRepresentationUnitElement = addElementWithUid("Unit", booleanRepresentationUnitUid, dataContainerElement, doc);
        addStringSubtagValue("Name", "boolean representation", "ClassString", booleanRepresentationUnitElement, doc);

        // predefined values known from stepx
        // external class system
        String exchangeIdentificationUid = getUid("C");
        Element exchangeIdentificationClassElement = addElementWithUid("Class", exchangeIdentificationUid, dataContainerElement, doc);
        addStringAttribute("Id", "id", "exchange identification information", exchangeIdentificationClassElement, doc);

        String uniqueIdentificationUid = getUid("C");
        Element uniqueIdentificationClassElement = addElementWithUid("Class", uniqueIdentificationUid, dataContainerElement, doc);
        // The class system uid is taken before its element is appended further down, so the three
        // classes below can name it in DefinedIn.
        String externalClassSystemUid = getUid("ECS");
        addStringAttribute("DefinedIn", "uidRef", externalClassSystemUid, uniqueIdentificationClassElement, doc);
        addStringAttribute("Id", "id", "unique object identification information", uniqueIdentificationClassElement, doc);

        String logicalIdentificationUid = getUid("C");
        Element logicalIdentificationClassElement = addElementWithUid("Class", logicalIdentificationUid, dataContainerElement, doc);
        addStringAttribute("DefinedIn", "uidRef", externalClassSystemUid, logicalIdentificationClassElement, doc);
        addStringAttribute("Id", "id", "logical object identification information", logicalIdentificationClassElement, doc);

        String partNumberIdentificationUid = getUid("C");
        Element partNumberIdentificationClassElement = addElementWithUid("Class", partNumberIdentificationUid, dataContainerElement, doc);
        addStringAttribute("DefinedIn", "uidRef", externalClassSystemUid, partNumberIdentificationClassElement, doc);
        addStringAttribute("Id", "id", "part number identification information", partNumberIdentificationClassElement, doc);

        // Used as the identifier role for the fixed class system, for status and format class
        // systems and for person identifiers.
        String externalClassUid = getUid("C");
        Element identificationClassElement = addElementWithUid("Class", externalClassUid, dataContainerElement, doc);
        addStringAttribute("Id", "id", "identification information", identificationClassElement, doc);

        Element externalClassSystemElement = addElementWithUid("ExternalClassSystem", externalClassSystemUid, dataContainerElement, doc);
        Element idClassSystemElement = addElement("Id", externalClassSystemElement, doc);
        String dsIdentifierUid = getUid("I");
        addIdentifier("3DS Identifier", externalClassUid, importCompanyUid, dsIdentifierUid, idClassSystemElement, doc);

        String contextUid = getUid("VC");
        Element contextVCElement = addElementWithUid("ViewContext", contextUid, dataContainerElement, doc);
        addStringSubtagValue("ApplicationDomain", "mechanical design", "ProxyString", contextVCElement, doc);
        addStringSubtagValue("LifeCycleStage", "design", "ProxyString", contextVCElement, doc);

        // Classifies property value assignments on parts and occurrences.
        String assemblyPropUid = getUid("C");
        Element assemblyPropClassElement = addElementWithUid("Classification", assemblyPropUid, dataContainerElement, doc);
        addStringSubtagValue("Class", "assembly properties", "ClassString", assemblyPropClassElement, doc);

        // Classifies property value assignments on document definitions.
        String documentPropUid = getUid("C");
        Element documentPropClassElement = addElementWithUid("Classification", documentPropUid, dataContainerElement, doc);
        addStringSubtagValue("Class", "document properties", "ClassString", documentPropClassElement, doc);

        // Classifies AssemblyDefinitions of products listed in the reference objects file.
        String referenceUid = getUid("C");
        Element referenceClassElement = addElementWithUid("Classification", referenceUid, dataContainerElement, doc);
        addStringSubtagValue("Class", "reference", "ClassString", referenceClassElement, doc);

        // Pre-seeded with IN_WORK; its approval uid is also the fallback for any object without a
        // maturity.
        Map<String, String> statusUidMap = new HashMap<>();
        String statusUid = addStatus(dataContainerElement, "IN_WORK", importCompanyUid, externalClassUid, doc);
        statusUidMap.put("IN_WORK", statusUid);

        // build person
        Map<String, String> personMap = new HashMap<>();
        // personMap keys are "owner---organization"; seeding it means objects owned by the
        // configured user in the configured organization reuse this person instead of creating
        // another.
        String legacyUserUid = addUserInOrganization(dataContainerElement, organizationName, legacyUserName, externalClassUid, doc);
        personMap.put(legacyUserName + "---" + organizationName, legacyUserUid);

        // build formats
        Map<String, String> formatUidMap = new HashMap<>();
        // CATPart is registered up front; other formats are added on first use in addFile.
        String catPartUid = addFormat(dataContainerElement, "CATPart", importCompanyUid, externalClassUid, doc);
        formatUidMap.put("CATPart", catPartUid);

        // The file lives at persistentDir/entryPoint/referenceObjects.csv and its keys are matched
        // against product internal ids.
        HashMap<String, String> referenceObjectsMap2 = readReferenceFile(Paths.get(ctx.getAdminSettings().getAdministration().getPersistentDir(),
                ctx.getEntryPoint(), "referenceObjects.csv"));

        for (Product product : xpdmXml.getAll(Product.class)) {

            // A reference product still gets a Part, but is tagged with the extra identifier "A"
            // and the reference classification and skips properties, approval, dates, owner,
            // geometry, product file and drawings; documents linked by
            // DocumentReferenceRelationship are still added at the end of this loop.
            boolean isReferenceObject = referenceObjectsMap2.containsKey(product.getInternalId());
            Element partElement = addElementWithUid("Part", getUid("P"), dataContainerElement, doc);
            Element id = addElement("Id", partElement, doc);
            // The part identifier uses the revision family id, so every revision of one family
            // shares it, while the version identifier below uses the unique external id.
            addIdentifier(product.getRevisionFamilyId(), exchangeIdentificationUid, importCompanyUid, getUid("I"), id, doc);

            addStringSubtagValue("Name", product.getName(), "CharacterString", partElement, doc);
            // is3DPart also decides AssemblyType below and whether geometry is attached when
            // non-3D geometry import is off.
            if (product.is3DPart()) {
                addStringSubtagValue("PartTypes", "piece part", "ClassString", partElement, doc);
            } else {
                addStringSubtagValue("PartTypes", "assembly", "ClassString", partElement, doc);
            }

            Element versions = addElement("Versions", partElement, doc);
            Element partVersionElement = addElementWithUid("PartVersion", getUid("PV"), versions, doc);
            addStringSubtagValue("Description", product.getDescription(), "CharacterString", partVersionElement, doc);

            Element partIdElement = addElement("Id", partVersionElement, doc);
            addIdentifier(product.getUniqueId().getExternalId(), uniqueIdentificationUid, importCompanyUid, getUid("I"), partIdElement, doc);

            if(isReferenceObject) {
                addIdentifier("A", exchangeIdentificationUid, importCompanyUid, getUid("I"), partIdElement, doc);
            }
            String partUid = getUid("I");
            partMap.put(product.getInternalId(), partUid);

            if (!StringUtil.isNullOrEmpty(product.getEnterpriseItemNumber())) {
                addIdentifier(product.getEnterpriseItemNumber(), partNumberIdentificationUid, importCompanyUid, getUid("I"), partIdElement, doc);
            }

            Element viewsElement = addElement("Views", partVersionElement, doc);
            Element assemblyElement = addElementWithTypeAndUid("PartView", "AssemblyDefinition", getUid("AD"), viewsElement, doc);
            // Recorded for every product, reference or not, so occurrences can be attached to
            // either kind.
            referenceObjectsMap.put(product.getInternalId(), assemblyElement);
            addStringAttribute("InitialContext", "uidRef", contextUid, assemblyElement, doc);

            if (isReferenceObject) {
                Element classified = addElement("ClassifiedAs", assemblyElement, doc);
                addStringAttribute("Classification", "uidRef", referenceUid, classified, doc);
            }

            // The five lists are parallel: index i across all of them describes one property, so
            // every append must add to all five. addPropertyValueAssignment stops at the shortest
            // array.
            List<String> valueTypeList = new ArrayList<>();
            List<String> valueDefinitionList = new ArrayList<>();
            List<String> valueNameList = new ArrayList<>();
            List<String> valueComponentList = new ArrayList<>();
            List<String> valueUnitRefList = new ArrayList<>();
            {
            	valueTypeList.add("StringValue");
            	valueDefinitionList.add("system property");
            	valueNameList.add("project");
            	valueComponentList.add(product.getProject());
            	valueUnitRefList.add("");
            }
            {
            	valueTypeList.add("NumericalValue");
            	valueDefinitionList.add("system property");
            	valueNameList.add("revision order");
            	// Revision order is the revision index minus one, e.g. "3" gives 2. A null or
            	// non-numeric index throws NumberFormatException, which ends the conversion and is
            	// wrapped by importDesignStructure.
            	int revOrder = Integer.parseInt(product.getRevisionIndex()) - 1;
            	valueComponentList.add(String.valueOf(revOrder));
            	valueUnitRefList.add(integerRepresentationUnitUid);
            }

            // Custom attributes are appended for every product, but reference objects discard the
            // lists because no assignment is written for them.
            doCustomAttributeMapping(xpdmXml, product, valueDefinitionList, valueNameList, valueComponentList, valueTypeList, valueUnitRefList, booleanRepresentationUnitUid);

            if(!isReferenceObject) {
                String[] valueType = new String[valueTypeList.size()];
                valueType = valueTypeList.toArray(valueType);
                String[] valueDefinition = new String[valueDefinitionList.size()];
                valueDefinition = valueDefinitionList.toArray(valueDefinition);
                String[] valueName = new String[valueNameList.size()];
                valueName = valueNameList.toArray(valueName);
                String[] valueComponent = new String[valueComponentList.size()];
                valueComponent = valueComponentList.toArray(valueComponent);
                String[] valueUnitRef = new String[valueUnitRefList.size()];
                valueUnitRef = valueUnitRefList.toArray(valueUnitRef);

                addPropertyValueAssignment(assemblyElement, valueType, valueDefinition, valueName, valueComponent, valueUnitRef, assemblyPropUid, doc);
            }

            if (!product.is3DPart()) {
                addStringSubtagValue("AssemblyType", "design assembly", "ClassString", assemblyElement, doc);
            }

            if(!isReferenceObject) {
                // A maturity seen for the first time creates a status definition; repeated
                // maturities reuse it through statusUidMap.
                addApprovalAssignment(product.getMaturity(), statusUidMap, statusUid, partVersionElement, dataContainerElement, importCompanyUid, externalClassUid, doc);

                addDateTimeAssignment(product.getTimeCreated(), "creation", partVersionElement, doc);
                addDateTimeAssignment(product.getTimeModified(), "update", partVersionElement, doc);
                addPiOrgAssignment(legacyUserUid, product.getOwner(), product.getOrganization(), personMap, dataContainerElement, externalClassUid, partVersionElement, doc);
            }

            // add geometry if available
            if(!isReferenceObject) {
                // Only the first Rep3DAggr owned by the product is considered. The four accepted
                // formats are compared case-insensitively and all produce the same document; any
                // other format is only logged.
                if (enableNon3DPartGeometryImport || product.is3DPart()) {
                    Rep3DAggr geometryAggr = getRep3DAggr(xpdmXml, product.getInternalId());
                    if (geometryAggr != null) {
                        FileRef geometryFileRef = geometryAggr.getFileRef();
                        if (geometryFileRef != null) {
                            if (geometryFileRef.getFormat() != null && "CATPart".equalsIgnoreCase(geometryFileRef.getFormat().getContent())) {
                                addDocument(geometryAggr, "mandatory", "primary geometry", "geometry", fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, exchangeIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, assemblyElement, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
                            } else if (geometryFileRef.getFormat() != null && "model".equalsIgnoreCase(geometryFileRef.getFormat().getContent())) {
                                addDocument(geometryAggr, "mandatory", "primary geometry", "geometry", fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, exchangeIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, assemblyElement, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
                            } else if (geometryFileRef.getFormat() != null && "cgr".equalsIgnoreCase(geometryFileRef.getFormat().getContent())) {
                                addDocument(geometryAggr, "mandatory", "primary geometry", "geometry", fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, exchangeIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, assemblyElement, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
                            } else if (geometryFileRef.getFormat() != null && "CATShape".equalsIgnoreCase(geometryFileRef.getFormat().getContent())) {
                                addDocument(geometryAggr, "mandatory", "primary geometry", "geometry", fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, exchangeIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, assemblyElement, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
                            } else {
                                LOG.debug("unsupported file reference " + geometryFileRef + " for " + geometryAggr + " skipped");
                            }
                        } else {
                            LOG.debug("no file Ref found for " + geometryAggr);
                        }
                    }
                }
            }

            FileRef productFileRef = product.getFileRef();

            if(!isReferenceObject) {
                // A product file in CATProduct format becomes its own document whose identifiers
                // are prefixed with "PRD", e.g. family id F1 becomes "PRDF1", so they differ from
                // the geometry document's identifiers.
                if (productFileRef != null && productFileRef.getFormat() != null && "CATProduct".equalsIgnoreCase(productFileRef.getFormat().getContent()))//add productfileref to the xml as a document
                {
                    addDocument(product, "PRD", "mandatory", "structured product data", "geometry", fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, exchangeIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, assemblyElement, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
                }
            }
            if(!isReferenceObject) {
                List<Drawing> drawings = getDrawings(xpdmXml, product.getInternalId());
                if (drawings != null) {
                    if (drawings.size() > 0) {
                        for (Drawing drawing : drawings) {
                            if (drawing != null) {
                                // Drawings pass a null assembly element, so their Document is
                                // created in the data container without a DocumentAssignment on
                                // the part.
                                addDocument(drawing, "mandatory", "drawing", "drawing", fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, exchangeIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, null, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
                            }
                        }
                    }
                }
            }

            PdmNameValueSet customAttrNameValueSet = product.getCustomAttrs();
            // Instances in ADDITIONAL_INSTANCE_DATA are not converted: each one only adds an
            // "Ignoring" message to the report, and nothing is written into the stpx document.
            if (customAttrNameValueSet != null && customAttrNameValueSet.containsKey("ADDITIONAL_INSTANCE_DATA")) {
                String additionalInstanceInfoXml = customAttrNameValueSet.get("ADDITIONAL_INSTANCE_DATA").value;
                LOG.debug(additionalInstanceInfoXml);
                Document additionalDoc = XmlUtil.getXmlContentFromCdataString(additionalInstanceInfoXml);
                if (additionalDoc != null) {
                    NodeList entries = XmlUtil.getNodeList(additionalDoc, "/Instances/Instance", null);
                    if (entries != null) {
                        LOG.debug("Found " + entries.getLength() + " Instance entries.");
                        for (int i = 0 ; i < entries.getLength() ;i++) {
                            Element item = (Element)entries.item(i);
                            String v6Type = XmlUtil.getChildNodeTextContent(item, "V6Type");
                            String v6ExternalId = XmlUtil.getChildNodeTextContent(item, "V6ExternalID");
                            String v6RevisionName = XmlUtil.getChildNodeTextContent(item, "V6RevisionName");
                            String instanceId = XmlUtil.getChildNodeTextContent(item, "ID");
                            String translation3D = XmlUtil.getChildNodeTextContent(item, "Translation3D");
                            String rotation3D = XmlUtil.getChildNodeTextContent(item, "Rotation3D");
                            LOG.debug("Found additional instance: [" + instanceId + "][" + v6Type + "][" + v6ExternalId + "][" + v6RevisionName + "][" + rotation3D + "][" + translation3D + "]");
                            String msg = "Ignoring 3DEXPERIENCE Object for import (" + instanceId + ") [" + v6Type + "][" + v6ExternalId + "][" + v6RevisionName + "]";
                            report.getMessages().add(msg);
                        }
                    }
                }
            }

            // create documents and files
            List<com.caltelix.xci.xpdmxml.Document> docList = getDocuments(xpdmXml, product.getInternalId());

            for (com.caltelix.xci.xpdmxml.Document doc2 : docList) {
                String role = "description";
                String type = "specification";

                String fileType = "specification";

                List<String> statusList = new LinkedList<>();
                // All related documents use document type "specification", which makes addDocument
                // write the revision index without subtracting one.
                addDocument(doc2, role, type, fileType, fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, exchangeIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, assemblyElement, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
            }
        }

        // Occurrences are built only after all parts exist, so both ends of each instance can be
        // found in the maps filled above.
        List<ProductInst> productInstanceList = xpdmXml.getAll(ProductInst.class);
        for (ProductInst productInst : productInstanceList) {
            String instancing = productInst.getInstancing();
            String owned = productInst.getOwned();
            // An instance is skipped with an error log when either id is empty or either product
            // did not produce a Part and AssemblyDefinition.
            if (StringUtil.isNullOrEmpty(instancing) || StringUtil.isNullOrEmpty(owned) ||
                    !referenceObjectsMap.containsKey(instancing) || !referenceObjectsMap.containsKey(owned) ||
                    !partMap.containsKey(instancing) || !partMap.containsKey(owned)) {
                LOG.error("Failed to retrieve related Info for " + productInst);
                continue;
            }
            boolean containsProductFileInfo = false;
            boolean containsGeometryInfo = false;
            boolean instancingIsRefObj = referenceObjectsMap2.containsKey(instancing);
            boolean owningIsRefObj = referenceObjectsMap2.containsKey(owned);
            // instancedProduct is the product with the owned id and instProduct the one with the
            // instancing id; the flags below depend on their file formats.
            Product instancedProduct = xpdmXml.get(Product.class,owned);
            Product instProduct = xpdmXml.get(Product.class,instancing);
            // containsProductFileInfo requires a CATProduct file on the owned product;
            // containsGeometryInfo then needs a CATProduct file on the instancing product or one
            // of the four geometry formats on its first owned Rep3DAggr.
            if ((instancedProduct.getFileRef() != null && instancedProduct.getFileRef().getFormat() != null && "CATProduct".equalsIgnoreCase(instancedProduct.getFileRef().getFormat().getContent()))) {
                containsProductFileInfo = true;
                if ((instProduct.getFileRef() != null && instProduct.getFileRef().getFormat() != null && "CATProduct".equalsIgnoreCase(instProduct.getFileRef().getFormat().getContent()))) {
                    containsGeometryInfo = true;
                    LOG.debug("found product file for " + instProduct);
                } else {
                    // only the first geometry aggregation owned by the instancing product is checked
                    for (Rep3DAggr rep3DAggr : xpdmXml.getAll(Rep3DAggr.class)) {
                        if (rep3DAggr.getOwned().equals(instProduct.getInternalId())) {
                            if (
                                    (rep3DAggr.getFileRef() != null && rep3DAggr.getFileRef().getFormat() != null && "CATPart".equalsIgnoreCase(rep3DAggr.getFileRef().getFormat().getContent())) ||
                                            (rep3DAggr.getFileRef() != null && rep3DAggr.getFileRef().getFormat() != null && "model".equalsIgnoreCase(rep3DAggr.getFileRef().getFormat().getContent())) ||
                                            (rep3DAggr.getFileRef() != null && rep3DAggr.getFileRef().getFormat() != null && "cgr".equalsIgnoreCase(rep3DAggr.getFileRef().getFormat().getContent())) ||
                                            (rep3DAggr.getFileRef() != null && rep3DAggr.getFileRef().getFormat() != null && "CATShape".equalsIgnoreCase(rep3DAggr.getFileRef().getFormat().getContent()))
                            ) {
                                containsGeometryInfo = true;
                                LOG.debug("found V5 geo file " + rep3DAggr + " for " + instProduct);
                            }
                            break;
                        }
                    }
                }
            }
            LOG.debug("ProdInst check {} - {} [{}][{}]", instancedProduct, instProduct, containsProductFileInfo, containsGeometryInfo);
            // Order matters: an instancing reference object under a non-reference owner always
            // gets an occurrence. Otherwise the instance is skipped when the owner is a reference
            // object or both flags are set. Example: owner with a CATProduct file and child with
            // CATPart geometry, neither referenced, is skipped; an owner without a CATProduct file
            // always gets an occurrence.
            if(!owningIsRefObj && instancingIsRefObj) {
                LOG.debug("{}: Create occurence in STEP-File.", productInst);
            } else if ((containsProductFileInfo && containsGeometryInfo) || owningIsRefObj) {
                LOG.debug("skipping ProdInst handling with Occurrence and ViewOccurrenceRelationship, for {}", productInst);
                continue;
            }

            String occurrenceUid = getUid("SO");
            // The SingleOccurrence goes under the instancing product's AssemblyDefinition, and its
            // identifier uses that product's partMap uid as context.
            Element occurrenceElement = addElementWithTypeAndUid("Occurrence", "SingleOccurrence", occurrenceUid, referenceObjectsMap.get(instancing), doc);
            Element occId = addElement("Id", occurrenceElement, doc);
            addIdentifier(productInst.getId(), exchangeIdentificationUid, partMap.get(instancing), getUid("I"), occId, doc);

            // The usage relationship goes under the owned product's AssemblyDefinition and points
            // to the occurrence through Related.
            Element viewOccRelElement = addElementWithTypeAndUid("ViewOccurrenceRelationship", "NextAssemblyOccurrenceUsage", getUid("NAOU"), referenceObjectsMap.get(owned), doc);
            Element relId = addElement("Id", viewOccRelElement, doc);
            addIdentifier(productInst.getUniqueId().getExternalId(), uniqueIdentificationUid, importCompanyUid, getUid("I"), relId, doc);
            addStringAttribute("Related", "uidRef", occurrenceUid, viewOccRelElement, doc);
            addStringSubtagValue("RelationType", "next assembly occurrence", "ClassString", viewOccRelElement, doc);

            // The creation date is written only when present, while the update date element is
            // always written, possibly with no text.
            if(!StringUtil.isNullOrEmpty(productInst.getTimeCreated())) {
                addDateTimeAssignment(productInst.getTimeCreated(), "creation", viewOccRelElement, doc);
            }
            addDateTimeAssignment(productInst.getTimeModified(), "update", viewOccRelElement, doc);
            addPiOrgAssignment(legacyUserUid, productInst.getOwner(), productInst.getOrganization(), personMap, dataContainerElement, externalClassUid, viewOccRelElement, doc);
            addPropertyValueAssignment(viewOccRelElement, new String[]{"StringValue"}, new String[]{"system property"}, new String[]{"project"}, new String[]{productInst.getProject()}, new String[]{""}, assemblyPropUid, doc);

            Element tranformationParentElement = addElement("Placement", viewOccRelElement, doc);
            Element transformationElement = addElementWithUid("CartesianTransformation", getUid("CT"), tranformationParentElement, doc);
            addStringValue("RotationMatrix", productInst.getRotation3D(), transformationElement, doc);
            // Rotation is copied verbatim; translation components are scaled to millimetres, e.g.
            // "0.5 0 2" becomes "500.0 0.0 2000.0".
            addStringValue("TranslationVector", getInMilli(productInst.getTranslation3D()), transformationElement, doc);
            addStringSubtagValue("Description", productInst.getDescription(), "CharacterString", viewOccRelElement, doc);
        }
        // Tracing happens before writing, so the logged XML equals the file content.
        logXmlToTrace(doc, stpxFileName);
        // The connector later reads this file by the returned name from scratchDir.
        XmlUtil.writeXmlToFile(doc, new File(scratchDir, stpxFileName), true);

        return stpxFileName;
    }

    /**
     * For each importable attribute with a non-null value, appends one entry to each of the five
     * parallel lists. Core attributes come from object getters, others from the object's custom
     * attributes. Numeric types become NumericalValue without a unit, BOOLEAN becomes
     * NumericalValue with the boolean unit, everything else becomes StringValue.
     */
    private void doCustomAttributeMapping(XpdmXml xpdmXml, XpdmFileObject xpdmFileObject, List<String> valueDefinitionList, List<String> valueNameList, List<String> valueComponentList, List<String> valueTypeList, List<String> valueUnitRefList, String booleanRepresentationUnitUid) {

        Optional<ImportableCustomAttrMappingInfo> importInfoOptional = getImportableCustomAttributesInfoForXpdmObject(xpdmFileObject);

        // Without a matching enabled mapping the lists stay unchanged, leaving only the fixed
        // project and revision order properties.
        if (importInfoOptional.isEmpty()) {
            LOG.debug("no custom attribute mapping defined for {}", xpdmFileObject);
            return;
        }

        ImportableCustomAttrMappingInfo importInfo = importInfoOptional.get();

        for (CustomAttributeType importableAttr : importInfo.importableCustomAttrs()) {
            String customAttrValue;

            if (importableAttr.isCore()) { // core attribute -> value taken directly from the object
                switch (importableAttr.getXname()) {
                    case "ID" -> customAttrValue = xpdmFileObject.getId();
                    case "Name" -> customAttrValue = xpdmFileObject.getName();
                    case "Description" -> customAttrValue = xpdmFileObject.getDescription();
                    case "TimeCreated" -> customAttrValue = xpdmFileObject.getTimeCreated();
                    case "TimeModified" -> customAttrValue = xpdmFileObject.getTimeModified();
                    case "SecurityLevel" -> customAttrValue= xpdmFileObject.getSecurityLevel();
                    case "UniqueID" -> customAttrValue = xpdmFileObject.getUniqueId().getExternalId();
                    case "RevisionName" -> customAttrValue = xpdmFileObject.getRevisionName();
                    case "RevisionIndex" -> customAttrValue = xpdmFileObject.getRevisionIndex();
                    case "RevisionFamily" -> customAttrValue = xpdmFileObject.getRevisionFamilyId();
                    case "Maturity" -> customAttrValue = xpdmFileObject.getMaturity();
                    case "Lifecycle" -> customAttrValue = xpdmFileObject.getLifecycle();
                    case "Owner" -> customAttrValue = xpdmFileObject.getOwner();
                    case "Organization" -> customAttrValue = xpdmFileObject.getOrganization();
                    case "Project" -> customAttrValue = xpdmFileObject.getProject();
                    // Only Product has an enterprise item number; other objects get an empty
                    // string, which is non-null and is therefore still added as a property.
                    case "EnterpriseItemNumber" -> {
                        if (xpdmFileObject instanceof Product product) {
                            customAttrValue = product.getEnterpriseItemNumber();
                        } else {
                            customAttrValue = "";
                        }
                    }
                    // A core attribute name outside the listed cases throws IllegalStateException,
                    // which aborts the conversion.
                    default -> throw new IllegalStateException(
                            "Unsupported core attribute mapping for [" + importableAttr.getXname() + "][" + importableAttr.getName() + "] on " + xpdmFileObject);
                }
            } else {
                boolean xpdmObjectContainsCustomAttr = xpdmFileObject.getCustomAttrs().containsName(importableAttr.getXname());
                // A non-core attribute absent from the object's custom attributes is skipped, so
                // an attribute list may grow by fewer entries than are configured.
                if (!xpdmObjectContainsCustomAttr) {
                    LOG.debug("ignoring custom attribute on {} as it is neither a custom attribute nor a core attribute [{}[{}]", xpdmFileObject, importableAttr.getXname(), importableAttr.getName());
                    continue;
                }
                customAttrValue = xpdmFileObject.getCustomAttrs().getValue(importableAttr.getXname());
            }

            // add only if there is an actual value
            if (customAttrValue != null) {
                boolean hasFileOrGeometry = false;
                // An object counts as having file or geometry when it has a FileRef or owns a
                // Rep3DAggr; this flag changes both the property name prefix and the definition
                // string.
                if(xpdmFileObject.getFileRef() != null || getRep3DAggr(xpdmXml, xpdmFileObject.getInternalId()) != null) {
                    hasFileOrGeometry = true;
                }
                String definition = getCustomAttributeDefinition(importableAttr, hasFileOrGeometry);
                valueDefinitionList.add(definition);
                String name = getCustomAttributeName(importInfo.customObject(), importableAttr, xpdmFileObject, hasFileOrGeometry);
                valueNameList.add(name);
                valueComponentList.add(customAttrValue);
                if (importableAttr.getType().equals(CustomAttributeDataType.DOUBLE) ||
                        importableAttr.getType().equals(CustomAttributeDataType.INTEGER) ||
                        importableAttr.getType().equals(CustomAttributeDataType.POSITIVE_INTEGER)) {
                    valueTypeList.add("NumericalValue");
                    valueUnitRefList.add("");
                } else if (importableAttr.getType().equals(CustomAttributeDataType.BOOLEAN)) {
                    valueTypeList.add("NumericalValue");
                    valueUnitRefList.add(booleanRepresentationUnitUid);
                } else if (importableAttr.getType().equals(CustomAttributeDataType.DATE_TIME)) {
                    valueTypeList.add("StringValue");
                    valueUnitRefList.add("");
                } else {
                    valueTypeList.add("StringValue");
                    valueUnitRefList.add("");
                }
                LOG.debug("got importable custom attribute [{}][{}][{}] on {}", name, customAttrValue, definition, xpdmFileObject);
            }
        }
    }

    @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
    private Optional<ImportableCustomAttrMappingInfo> getImportableCustomAttributesInfoForXpdmObject(XpdmBaseObject xpdmBaseObject) {
        ImportableCustomAttrMappingInfo obj = null;

        String cacheKey = xpdmBaseObject.getClass().getSimpleName() + "#!#" + xpdmBaseObject.getMappingType();
        if (cachedImportableCustomAttributes.containsKey(cacheKey)) {
            return cachedImportableCustomAttributes.get(cacheKey);
        }

        CustomAttributeMapping mapping;
        if (ctx.getGeneralSettings().getEnovia() != null) {
            mapping = ctx.getGeneralSettings().getEnovia().getCustomAttributeMapping();
        } else {
            mapping = null;
        }
        if (mapping != null && mapping.isEnabled()) {
            for (CustomObject customObject : mapping.getCustomObject()) {
                // If several custom objects match, the loop keeps going and the last match
                // replaces earlier ones.
                if (customObject.getXname().equals(xpdmBaseObject.getClass().getSimpleName()) &&
                        customObject.getMappingtype().equals(xpdmBaseObject.getMappingType())) {
                    obj = new ImportableCustomAttrMappingInfo(customObject, new ArrayList<>());
                    for (CustomAttributeType attributeType : customObject.getCustomAttribute()) {
                        if (attributeType.isImport()) {
                            obj.importableCustomAttrs().add(attributeType);
                        }
                    }
                }
            }
        }
        cachedImportableCustomAttributes.put(cacheKey, Optional.ofNullable(obj));
        return Optional.ofNullable(obj);
    }

    /**
     * Builds the property name. A name containing a dot is used as is. V_versionComment gets
     * "PLMReference." for type VPMReference without file or geometry, otherwise "<type>.". Any
     * other name on a non-document object with file or geometry becomes
     * "<type>.XP_<type>_Ext.<name>", e.g. type T, name a gives "T.XP_T_Ext.a"; all remaining cases
     * keep the bare name.
     */
    private String getCustomAttributeName(CustomObject customObject, CustomAttributeType customAttributeType, XpdmFileObject xpdmFileObject, boolean hasGeometryOrFile) {
        String name = customAttributeType.getName();

        String prefix = "";
        if(name.contains(".")) {
            // fallback, no prefix handling since dots inside custom attribute name
            LOG.warn("Custom Attribute Mapping Fallback. Using attribute name for import: {}", name);
        }
        else {
            String typ = customObject.getType();
            if (name.equals("V_versionComment")) {
                if (typ.equals("VPMReference") && !hasGeometryOrFile)
                    prefix = "PLMReference.";
                else
                    prefix = typ + ".";
            } else if (hasGeometryOrFile) {
                if (!(xpdmFileObject instanceof com.caltelix.xci.xpdmxml.Document || xpdmFileObject instanceof GenericDocument)) {
                    prefix = typ + ".XP_" + typ + "_Ext.";
                }
            }
        }
        name = prefix + name;
        return name;
    }

    /**
     * Returns "PDM property" only for V_versionComment on an object without file or geometry;
     * every other attribute, and V_versionComment with file or geometry, gets "Customized PDM
     * property".
     */
    private String getCustomAttributeDefinition(CustomAttributeType customAttributeType, boolean hasGeometryOrFile) {
        String definition = "Customized PDM property";
        if (customAttributeType.getName().equals("V_versionComment")) {
            if (!hasGeometryOrFile) {
                definition = "PDM property";
            }
        }
        return definition;
    }

    /**
     * Same as the full overload with no identifier prefix.
     */
    private void addDocument(XpdmFileObject xpdmFileObject, String typeName, String useageName, String itemName, List<String> fileNames, Map<String, String> formatUidMap, Map<String, String> statusUidMap, String statusUid, Map<String, String> personMap, String legacyUserUid, Element dataContainerElement, String externalClassUid, String externalIdentificationUid, String uniqueIdentificationUid, String importCompanyUid, String documentPropUid, Element assemblyElement, String integerRepresentationUnitUid, String booleanRepresentationUnitUid, Document doc) {
        addDocument(xpdmFileObject,null,typeName, useageName, itemName, fileNames, formatUidMap, statusUidMap, statusUid, personMap, legacyUserUid, dataContainerElement, externalClassUid, externalIdentificationUid, uniqueIdentificationUid, importCompanyUid, documentPropUid, assemblyElement, integerRepresentationUnitUid, booleanRepresentationUnitUid, doc);
    }

    /**
     * Writes a Document with one DocumentVersion and a DigitalDocumentDefinition carrying
     * properties, approval, dates and owner, plus a File when the object has a FileRef. typeName
     * becomes the assignment Role, useageName the DocumentTypes value and itemName the FileType. A
     * non-null assemblyElement also gets a DocumentAssignment pointing at the version.
     */
    private void addDocument(XpdmFileObject xpdmFileObject, String objectIdPrefix, String typeName, String useageName, String itemName, List<String> fileNames, Map<String, String> formatUidMap, Map<String, String> statusUidMap, String statusUid, Map<String, String> personMap, String legacyUserUid, Element dataContainerElement, String externalClassUid, String externalIdentificationUid, String uniqueIdentificationUid, String importCompanyUid, String documentPropUid, Element assemblyElement, String integerRepresentationUnitUid, String booleanRepresentationUnitUid, Document doc) {

        // The version uid is taken first because the DocumentAssignment on the part references it
        // before the DocumentVersion element is created.
        String uid = getUid("DV");
        if (assemblyElement != null) {
            Element assignedDocumentElement = addElementWithUid("DocumentAssignment", getUid("DA"), assemblyElement, doc);
            addStringAttribute("AssignedDocument", "uidRef", uid, assignedDocumentElement, doc);
            if (!StringUtil.isNullOrEmpty(typeName)) addStringSubtagValue("Role", typeName, "ClassString", assignedDocumentElement, doc);
        }
        Element documentElement = addElementWithUid("Document", getUid("D"), dataContainerElement, doc);
        addStringSubtagValue("DocumentTypes", useageName, "ClassString", documentElement, doc);
        Element idElement1 = addElement("Id", documentElement, doc);
        String id1 = getUid("I");
        // The document identifier combines the optional prefix with the revision family id; the
        // version identifier below uses the prefix with the unique external id.
        addIdentifier((objectIdPrefix != null ? objectIdPrefix : "") + xpdmFileObject.getRevisionFamilyId(), externalIdentificationUid, importCompanyUid, id1, idElement1, doc);
        addStringSubtagValue("Name", xpdmFileObject.getName(), "CharacterString", documentElement, doc);
        Element versions = addElement("Versions", documentElement, doc);
        Element docVerElement = addElementWithUid("DocumentVersion", uid, versions, doc);
        addStringSubtagValue("Description", xpdmFileObject.getDescription(), "CharacterString", docVerElement, doc);

        Element idElement2 = addElement("Id", docVerElement, doc);
        addIdentifier((objectIdPrefix != null ? objectIdPrefix : "") + xpdmFileObject.getUniqueId().getExternalId(), uniqueIdentificationUid, importCompanyUid, getUid("I"), idElement2, doc);

        Element views = addElement("Views", docVerElement, doc);
        Element docDefElement = addElementWithTypeAndUid("DocumentDefinition", "DigitalDocumentDefinition", getUid("DDD"), views, doc);

        List<String> valueTypeList = new ArrayList<>();
        List<String> valueDefinitionList = new ArrayList<>();
        List<String> valueNameList = new ArrayList<>();
        List<String> valueComponentList = new ArrayList<>();
        List<String> valueUnitRefList = new ArrayList<>();
        {
            valueTypeList.add("StringValue");
            valueDefinitionList.add("system property");
            valueNameList.add("project");
            valueComponentList.add(xpdmFileObject.getProject());
            valueUnitRefList.add("");
        }
        {
            valueTypeList.add("NumericalValue");
            valueDefinitionList.add("system property");
            valueNameList.add("revision order");
            // Revision index "2" gives order 1 for most documents but 2 when the document type is
            // "specification"; a non-numeric index throws NumberFormatException.
            int revOrder = Integer.parseInt(xpdmFileObject.getRevisionIndex()) - 1;
            if(useageName.equals("specification"))
            {
            	revOrder = Integer.parseInt(xpdmFileObject.getRevisionIndex());
            }
            valueComponentList.add(String.valueOf(revOrder));
            valueUnitRefList.add(integerRepresentationUnitUid);
        }

        // The object's own XpdmXml is used to decide whether it has geometry.
        doCustomAttributeMapping(xpdmFileObject.getXpdmXml(), xpdmFileObject, valueDefinitionList, valueNameList, valueComponentList, valueTypeList, valueUnitRefList, booleanRepresentationUnitUid);

        String[] valueType = new String[valueTypeList.size()];
        valueType = valueTypeList.toArray(valueType);
        String[] valueDefinition = new String[valueDefinitionList.size()];
        valueDefinition = valueDefinitionList.toArray(valueDefinition);
        String[] valueName = new String[valueNameList.size()];
        valueName = valueNameList.toArray(valueName);
        String[] valueComponent = new String[valueComponentList.size()];
        valueComponent = valueComponentList.toArray(valueComponent);
        String[] valueUnitRef = new String[valueUnitRefList.size()];
        valueUnitRef = valueUnitRefList.toArray(valueUnitRef);

        addPropertyValueAssignment(docDefElement, valueType, valueDefinition, valueName, valueComponent, valueUnitRef, documentPropUid, doc);

        String fileUid = null;
        FileRef fileRef = xpdmFileObject.getFileRef();
        if (fileRef != null) {
            // The DigitalFile uid is referenced from the definition now, and addFile later creates
            // the File element under this same uid.
            fileUid = getUid("DF");
            addStringSubtagAttribute("Files", "uidRef", fileUid, "DigitalFile", docDefElement, doc);
        }
        addApprovalAssignment(xpdmFileObject.getMaturity(), statusUidMap, statusUid, docVerElement, dataContainerElement, importCompanyUid, externalClassUid, doc);
        addDateTimeAssignment(xpdmFileObject.getTimeCreated(), "creation", docVerElement, doc);
        addDateTimeAssignment(xpdmFileObject.getTimeModified(), "update", docVerElement, doc);
        addPiOrgAssignment(legacyUserUid, xpdmFileObject.getOwner(), xpdmFileObject.getOrganization(), personMap, dataContainerElement, externalClassUid, docVerElement, doc);
        if (!StringUtil.isNullOrEmpty(fileUid) && fileRef != null) {
            addFile(fileNames, formatUidMap, fileRef, fileUid, itemName, externalClassUid, externalIdentificationUid, importCompanyUid, dataContainerElement, doc);
        }
    }

    /**
     * Creates an element without a namespace and appends it as the last child of parent, so the
     * order of calls fixes the element order in the output.
     */
    private Element addElement(String tag, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        return e;
    }

    private Element addElementWithUid(String tag, String uid, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        e.setAttribute("uid", uid);
        return e;
    }

    /**
     * Adds an xsi:type attribute whose value is the bo_model prefix plus the given type, e.g.
     * "AP242DataContainer" becomes "bo_model:AP242DataContainer".
     */
    private Element addElementWithType(String tag, String type, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        Attr a = doc.createAttributeNS(xmlSchemaInstanceNS, "type");
        e.setAttributeNodeNS(a);
        a.setPrefix(xmlSchemaInstancePrefix);
        a.setValue(boModelPrefix + ":" + type);
        return e;
    }

    /**
     * Like addElementWithType, additionally setting the uid attribute that other elements
     * reference.
     */
    private Element addElementWithTypeAndUid(String tag, String type, String uid, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        Attr a = doc.createAttributeNS(xmlSchemaInstanceNS, "type");
        e.setAttributeNodeNS(a);
        a.setPrefix(xmlSchemaInstancePrefix);
        a.setValue(boModelPrefix + ":" + type);
        e.setAttribute("uid", uid);
        return e;
    }

    /**
     * Adds a typed DigitalFile element under the data container with format, file type, an
     * identifier equal to the file name and a location whose Source is ".". The file name is added
     * to fileNames if it is not there yet, so the connector uploads it.
     */
    private void addFile(List<String> fileNames, Map<String, String> formatUidMap, FileRef fileRef, String uid, String useageName, String externalClassUid, String externalIdentificationUid, String importCompanyUid, Element dataContainerElement, Document doc) {
        String fileName = fileRef.getFileName();
        if (!fileNames.contains(fileName)) fileNames.add(fileName);
        Element digitalFileElement = addElementWithTypeAndUid("File", "DigitalFile", uid, dataContainerElement, doc);
        String formatUid = null;
        // A FileRef without a format is treated like one with an empty format. Each distinct
        // format string creates its format definitions once and is
        // reused afterwards. An empty format leaves the file without a FileFormat.
        String format = fileRef.getFormat() != null ? fileRef.getFormat().getContent() : null;
        if (!StringUtil.isNullOrEmpty(format) && !formatUidMap.containsKey(format)) {
            formatUid = addFormat(dataContainerElement, format, importCompanyUid, externalClassUid, doc);
            formatUidMap.put(format, formatUid);
            addStringAttribute("FileFormat", "uidRef", formatUid, digitalFileElement, doc);
        } else if (!StringUtil.isNullOrEmpty(format) && formatUidMap.containsKey(format)) {
            formatUid = formatUidMap.get(format);
            addStringAttribute("FileFormat", "uidRef", formatUid, digitalFileElement, doc);
        } else {
        	LOG.error("Empty format found for " + fileRef);
        }
        addStringSubtagValue("FileType", useageName, "ClassString", digitalFileElement, doc);
        Element digitalFileIdElement = addElement("Id", digitalFileElement, doc);
        String fileUid = getUid("I");
        addIdentifier(fileName, externalIdentificationUid, importCompanyUid, fileUid, digitalFileIdElement, doc);
        Element locations = addElement("Locations", digitalFileElement, doc);
        Element externalItem = addElementWithUid("ExternalItem", getUid("EI"), locations, doc);
        addStringAttribute("Id", "id", fileName, externalItem, doc);
        addStringSubtagValue("Source", ".", "IdentifierString", externalItem, doc);
    }

    /**
     * Writes one PropertyValueAssignment holding a PropertyValue per index and a ClassifiedAs
     * reference to classURef. The loop ends at the shortest of the five arrays, so extra entries
     * in longer arrays are dropped.
     */
    private void addPropertyValueAssignment(Element parent, String[] propertyType, String[] propertyDefinitionString, String[] propertyName, String[] propertyValue, String[] propertyUnit, String classURef, Document doc) {
        Element propertyAssignmentElement = addElementWithUid("PropertyValueAssignment", getUid("PVA"), parent, doc);
        Element assignApElement = addElement("AssignedPropertyValues", propertyAssignmentElement, doc);
        for (int i = 0; i < propertyType.length; i++) {
        	if(i >= propertyDefinitionString.length){
        		break;
        	}
        	if(i >= propertyName.length){
        		break;
        	}
        	if(i >= propertyValue.length){
        		break;
        	}
        	if(i >= propertyUnit.length){
        		break;
        	}
            String idph = "SV";
            // NumericalValue entries get "NV" uids and all others "SV"; only the uid prefix
            // depends on this.
            if ("NumericalValue".equals(propertyType[i])) {
                idph = "NV";
            }
            Element propertyValueElement = addElementWithTypeAndUid("PropertyValue", propertyType[i], getUid(idph), assignApElement, doc);
            addStringSubtagValue("Definition", propertyDefinitionString[i], "PropertyDefinitionString", propertyValueElement, doc);
            addStringSubtagValue("Name", propertyName[i], "CharacterString", propertyValueElement, doc);
            // A unit reference is written only for a non-empty unit, so string properties and
            // numbers without units carry none.
            if (!StringUtil.isNullOrEmpty(propertyUnit[i])) {
                addStringAttribute("Unit", "uidRef", propertyUnit[i], propertyValueElement, doc);
            }
            // String values are wrapped in a CharacterString child, while numerical values are
            // written as bare text.
            if ("StringValue".equals(propertyType[i])) {
                addStringSubtagValue("ValueComponent", propertyValue[i], "CharacterString", propertyValueElement, doc);
            } else {
                addStringValue("ValueComponent", propertyValue[i], propertyValueElement, doc);
            }
        }
        Element classifiedAs = addElement("ClassifiedAs", propertyAssignmentElement, doc);
        addStringAttribute("Classification", "uidRef", classURef, classifiedAs, doc);
    }

    /**
     * Points the new ApprovalAssignment at an approval. A maturity seen for the first time creates
     * a status through addStatus and caches it, e.g. "RELEASED" on two objects creates one status;
     * an empty maturity falls back to currentStatusUID.
     */
    private void addApprovalAssignment(String maturity, Map<String, String> statusUidMap, String currentStatusUID, Element parentElement, Element dataContainerElement, String externalIdentificationUid, String externalIdentificationRole, Document doc) {

        Element assignApprovalElement = addElementWithUid("ApprovalAssignment", getUid("AA"), parentElement, doc);

        if (!StringUtil.isNullOrEmpty(maturity) && !statusUidMap.containsKey(maturity)) {

            String statusUid = addStatus(dataContainerElement, maturity, externalIdentificationUid, externalIdentificationRole, doc);

            statusUidMap.put(maturity, statusUid);
            addStringAttribute("AssignedApproval", "uidRef", statusUid, assignApprovalElement, doc);

        } else if (!StringUtil.isNullOrEmpty(maturity) && statusUidMap.containsKey(maturity)) {

            String statusUid = statusUidMap.get(maturity);
            addStringAttribute("AssignedApproval", "uidRef", statusUid, assignApprovalElement, doc);
        } else {

            addStringAttribute("AssignedApproval", "uidRef", currentStatusUID, assignApprovalElement, doc);
        }
    }

    /**
     * Assigns an owner to parentElement. If owner or organization is empty, the standard user is
     * used; otherwise the person for "owner---organization" is reused from personMap or created
     * and cached. The owner role is appended in every case.
     */
    private void addPiOrgAssignment(String standardUserUid, String owner, String organization, Map<String, String> personMap, Element dataContainerElement, String externalIdentificationUid, Element parentElement, Document doc) {

        Element assignPOElement = addElementWithUid("OrganizationOrPersonInOrganizationAssignment", getUid("OOPIOA"), parentElement, doc);

        if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(organization)) {

            addStringAttribute("AssignedPersonOrOrganization", "uidRef", standardUserUid, assignPOElement, doc);
        } else if (!StringUtil.isNullOrEmpty(owner) && !StringUtil.isNullOrEmpty(organization)) {

            if (!personMap.containsKey(owner + "---" + organization)) {
                String userUid = addUserInOrganization(dataContainerElement, organization, owner, externalIdentificationUid, doc);

                personMap.put(owner + "---" + organization, userUid);
                addStringAttribute("AssignedPersonOrOrganization", "uidRef", userUid, assignPOElement, doc);
            } else {

                addStringAttribute("AssignedPersonOrOrganization", "uidRef", personMap.get(owner + "---" + organization), assignPOElement, doc);
            }
        }

        addStringSubtagValue("Role", "owner", "ClassString", assignPOElement, doc);
    }

    /**
     * The timestamp text is copied without reformatting, and a null timestamp leaves the
     * AssignedDate element without text.
     */
    private void addDateTimeAssignment(String timeStamp, String role, Element parentElement, Document doc) {

        Element assignDateTimeElement = addElementWithUid("DateTimeAssignment", getUid("DTA"), parentElement, doc);
        addStringValue("AssignedDate", timeStamp, assignDateTimeElement, doc);

        addStringSubtagValue("Role", role, "ClassString", assignDateTimeElement, doc);
    }

    /**
     * Splits on single spaces, skips empty pieces, multiplies each number by 1000 and rejoins with
     * spaces, e.g. "0.5 0 2" gives "500.0 0.0 2000.0". Null returns null, and a non-numeric
     * component throws NumberFormatException.
     */
    private String getInMilli(String input) {
        if (input != null) {
            String[] split = input.split(" ");
            String output = "";
            for (String entry : split) {
                if (entry != null && entry.trim().length() > 0) {
                    double d = 1000 * Double.valueOf(entry).doubleValue();
                    output += d + " ";
                }
            }
            return output.trim();
        }
        return input;
    }

    /**
     * Every call appends a new Organization, Person and PersonInOrganization, even for an
     * organization already present, so callers deduplicate through personMap. The person
     * identifier uses the new organization uid as context, and the PersonInOrganization uid is
     * returned.
     */
    private String addUserInOrganization(Element dataContainerElement, String companyName, String owner, String externalIdentificationUid, Document doc) {

        String organizationUid = getUid("O");
        Element organizationElement = addElementWithUid("Organization", organizationUid, dataContainerElement, doc);
        addStringAttribute("Id", "id", companyName, organizationElement, doc);
        addStringSubtagValue("Name", companyName, "CharacterString", organizationElement, doc);
        addStringSubtagValue("OrganizationTypes", "company", "ClassString", organizationElement, doc);

        String personUid = getUid("P");
        Element personElement = addElementWithUid("Person", personUid, dataContainerElement, doc);
        Element idElement = addElement("Id", personElement, doc);
        String finalUid = getUid("I");
        addIdentifier(owner, externalIdentificationUid, organizationUid, finalUid, idElement, doc);
        addStringValue("LastName", owner, personElement, doc);

        String personInOrganizationUid = getUid("PIO");
        Element personInOrgElement = addElementWithUid("PersonInOrganization", personInOrganizationUid, dataContainerElement, doc);

        addStringAttribute("AssociatedOrganization", "uidRef", organizationUid, personInOrgElement, doc);

        addStringAttribute("AssociatedPerson", "uidRef", personUid, personInOrgElement, doc);
        addStringSubtagValue("PersonRole", "employee", "ClassString", personInOrgElement, doc);

        return personInOrganizationUid;
    }

    /**
     * Collects the objects named by the instancing side of every DocumentReferenceRelationship
     * whose owned id equals instanceId; a null instanceId yields an empty list.
     */
    private List<com.caltelix.xci.xpdmxml.Document> getDocuments(XpdmXml xpdmXml, String instanceId) {
        List<com.caltelix.xci.xpdmxml.Document> result = new LinkedList<>();
        if (instanceId != null) {
            for (DocumentReferenceRelationship documentReferenceRelationship : xpdmXml.getAll(DocumentReferenceRelationship.class)) {
                if (instanceId.equals(documentReferenceRelationship.getOwned())) {
                    result.add((com.caltelix.xci.xpdmxml.Document) xpdmXml.get(documentReferenceRelationship.getInstancing()));
                }
            }
        }
        return result;
    }

    /**
     * Returns drawing aggregations owned directly by the object first, then drawings reached
     * through DrawingInst entries with a non-empty instancing id that resolves. The same drawing
     * reached both ways appears twice.
     */
    private List<Drawing> getDrawings(XpdmXml xpdmXml, String instanceId) {
        List<Drawing> result = new ArrayList<>();

        for (DrawingAggr drawingAggr : xpdmXml.getAll(DrawingAggr.class)) {
            if (drawingAggr != null && drawingAggr.getOwned() != null && drawingAggr.getOwned().equals(instanceId)) {
                result.add(drawingAggr);
            }
        }

        for (DrawingInst drawingInst : xpdmXml.getAll(DrawingInst.class)) {
            if (drawingInst != null && drawingInst.getOwned() != null && drawingInst.getOwned().equals(instanceId)) {
                String instancing = drawingInst.getInstancing();
                if (!StringUtil.isNullOrEmpty(instancing)) {
                    Drawing t = xpdmXml.get(Drawing.class,instancing);
                    if (t != null) {
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first geometry aggregation owned by instanceId in getAll order, or null when
     * there is none.
     */
    private Rep3DAggr getRep3DAggr(XpdmXml xpdmXml, String instanceId) {
        for (Rep3DAggr rep3DAggr : xpdmXml.getAll(Rep3DAggr.class)) {
            if (rep3DAggr != null && rep3DAggr.getOwned() != null && rep3DAggr.getOwned().equals(instanceId)) {
                return rep3DAggr;
            }
        }
        return null;
    }

    /**
     * Each call appends a new class system, class and FormatProperty and returns the
     * FormatProperty uid, which callers cache in formatUidMap and reference as FileFormat. "model"
     * and "cgr" get fixed descriptive class ids; any other format string is used verbatim.
     */
    private String addFormat(Element dataContainerElement, String format, String importCompanyUid, String externalClassUid, Document doc) {
        String externalClassSystemUid =  getUid("ECS");
        Element externalClassElement = addElementWithUid("ExternalClassSystem", externalClassSystemUid, dataContainerElement, doc);
        Element idElement = addElement("Id", externalClassElement, doc);
        String extDataFormatUid = getUid("I");
        addIdentifier("External Data Format", externalClassUid, importCompanyUid, extDataFormatUid, idElement, doc);
        String classUid = getUid("C");
        Element dataClassElement = addElementWithUid("Class", classUid, dataContainerElement, doc);
        addStringAttribute("DefinedIn", "uidRef", externalClassSystemUid, dataClassElement, doc);

        if ("model".equals(format)) {
            addStringAttribute("Id", "id", "CATIA V4 Model", dataClassElement, doc);
        } else if ("cgr".equals(format)) {
            addStringAttribute("Id", "id", "CATIA CGR", dataClassElement, doc);
        } else {
            addStringAttribute("Id", "id", format, dataClassElement, doc);
        }

        String formatPropertyUid = getUid("FP");
        Element formatPropertyElement = addElementWithUid("FormatProperty", formatPropertyUid, dataContainerElement, doc);

        addStringSubtagValue("CharacterCode", "binary", "ClassString", formatPropertyElement, doc);
        addStringSubtagAttribute("DataFormat", "uidRef", classUid, "Class", formatPropertyElement, doc);

        return formatPropertyUid;
    }

    /**
     * Each call appends a class system, a status class whose id is the status text, and an
     * Approval referencing that class; the Approval uid is returned and stored in statusUidMap by
     * callers.
     */
    private String addStatus(Element dataContainerElement, String status, String importCompanyUid, String externalClassUid, Document doc) {

        String externalClassSystemUid = getUid("ECS");
        Element externalClassElement = addElementWithUid("ExternalClassSystem", externalClassSystemUid, dataContainerElement, doc);
        Element idElement = addElement("Id", externalClassElement, doc);
        String statusIdUid = getUid("I");
        addIdentifier("External Approval Status", externalClassUid, importCompanyUid, statusIdUid, idElement, doc);
        String classUid = getUid("C");
        Element dataClassElement = addElementWithUid("Class", classUid, dataContainerElement, doc);
        addStringAttribute("DefinedIn", "uidRef", externalClassSystemUid, dataClassElement, doc);
        addStringSubtagValue("Description", "Approval Graph", "CharacterString", dataClassElement, doc);
        addStringAttribute("Id", "id", status, dataClassElement, doc);

        String approvalUid = getUid("A");
        Element approvalElement = addElementWithUid("Approval", approvalUid, dataContainerElement, doc);
        addStringSubtagValue("Description", "disposition", "CharacterString", approvalElement, doc);
        addStringSubtagAttribute("Status", "uidRef", classUid, "Class", approvalElement, doc);

        return approvalUid;
    }

    /**
     * Writes an Identifier with four attributes: the visible id, its role class, its context
     * (usually an organization) and its own uid.
     */
    private void addIdentifier(String id, String idRoleRef, String idContextRef, String uid, Element idElement, Document doc) {
        Element identifierElement = doc.createElement("Identifier");
        idElement.appendChild(identifierElement);
        identifierElement.setAttribute("id", id);
        identifierElement.setAttribute("idRoleRef", idRoleRef);
        identifierElement.setAttribute("idContextRef", idContextRef);
        identifierElement.setAttribute("uid", uid);
    }

    /**
     * Creates tag with a single attribute, used mainly for uid references such as uidRef="P__7".
     */
    private void addStringAttribute(String tag, String arg, String param, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        e.setAttribute(arg, param);
    }

    /**
     * Creates tag with one subtag child holding the text, e.g. Name containing CharacterString
     * with the value.
     */
    private void addStringSubtagValue(String tag, String value, String subtag, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        Element sub = doc.createElement(subtag);
        e.appendChild(sub);
        sub.setTextContent(value);
    }

    /**
     * Like addStringSubtagValue but sets an attribute on the child instead of text.
     */
    private void addStringSubtagAttribute(String tag, String arg, String param, String subtag, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        Element sub = doc.createElement(subtag);
        e.appendChild(sub);
        sub.setAttribute(arg, param);
    }

    private void addStringValue(String tag, String value, Element parent, Document doc) {
        Element e = doc.createElement(tag);
        parent.appendChild(e);
        e.setTextContent(value);
    }

    /**
     * The counter never resets, so uids from later conversions on the same instance continue the
     * sequence instead of starting again.
     */
    private int count = 0;

    /**
     * Returns the prefix, two underscores and the next counter value, e.g. "P__12" when 11 uids
     * were issued before.
     */
    private String getUid(String type) {
        count++;
        return type + "__" + count;
    }

    /**
     * Pretty-prints the DOM with two-space indentation as UTF-8 into a string and logs it at trace
     * level; nothing is transformed when trace logging is off.
     */
    private void logXmlToTrace(Document xmlFile, String fileName) throws Exception {
        if(LOG.isTraceEnabled()) {
            TransformerFactory tf = TransformerFactory.newInstance();
            tf.setAttribute("indent-number", 2);
            Transformer t = tf.newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(xmlFile), new StreamResult(w));
            String xmlString = w.toString();
            LOG.trace(fileName + ":\n" + xmlString);
        }
    }
}
