/*
 * Imports a stored product structure into the PDM system through the XPDM batch converter.
 * doDirectImportStructure finds the structure directory and rewrites metadata.xml in place: first
 * it clears TimeModified where a product's child hash changed, then it rewrites configured custom
 * and core attributes. It then parses the file again to sync last-modified dates in the database,
 * optionally builds a cust config string, and locks every product id. It then hands the directory,
 * the file names and the config to the converter server manager. The outcome goes into
 * ServiceStatus, and a static ticket map offers a separate registry that rejects id lists clashing
 * with active tickets.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.DateUtil;
import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.XmlUtil;
import com.caltelix.xci.converterserver.TSI3DXBatchConverterServerManager;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.CustomTypeMapping;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.locks.LockManager;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.pdmdata.PdmObjectManager;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmBusinessObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlUtil;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * One instance serves one import run, because doDirectImportStructure may write
 * params.targetDirectory and findStructure fills structureDirectory.
 */
public class DirectImportStructure implements XciService<String> {
  private static final Logger LOG = LogManager.getLogger(DirectImportStructure.class);

  private final ServiceParameters params;
  private final ServiceStatus state;
  /**
   * Filled by findStructure from the structure store; stays null when structureId is empty.
   */
  private File[] structureDirectory;
  /**
   * Prepended both to core attribute names copied into custom attributes and to XPGName in the
   * generated cust config, so the two match; for example, core attribute Name becomes
   * XCI_CORE_Name.
   */
  private static final String CORE_CUSTOM_ATTR_PREFIX = "XCI_CORE_";

  /**
   * The status built here carries the OperationContext that doDirectImportStructure later opens in
   * try-with-resources and so closes at the end of the run.
   */
  public DirectImportStructure(ServiceParameters params) {
    this.params = params;
    this.state = new ServiceStatus(Activity.DIRECT_IMPORT_PRODUCTSTRUCTURE, this.params.structureId,
        this.params.parentOperationCtx, params.report);
  }

  @Override
  public ServiceStatus getStatus() {
    return state;
  }

  /**
   * Returns true only when structureId is non-empty and the store under the admin persistent
   * directory lists at least one entry for it; a null or empty listing returns false.
   */
  private boolean findStructure() throws IOException {
    if (!StringUtil.isNullOrEmpty(params.structureId)) {
      String persistentDir = state.getContext().getAdminSettings().getAdministration().getPersistentDir();
      StructureStore store = new StructureStore(persistentDir);
      structureDirectory = store.list(params.structureId);
      if (structureDirectory != null && structureDirectory.length > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * ALLOW and ENFORCE both permit skipping; every other policy value makes the import run.
   */
  private boolean maySkip() {
    boolean skip = false;
    switch (state.getContext().maySkip()) {
    case ALLOW:
    case ENFORCE:
      skip = true;
      break;
    default:
      skip = false;
      break;
    }
    return skip;
  }

  public ServiceStatus doDirectImportStructure() {
    try (OperationContext context = state.getContext()) {
      // isForce defaults to true, so the skip branch is reached only when a caller sets it false
      // and the context policy allows or enforces skipping.
      if (params.isForce || !maySkip()) {
      boolean structureFound = findStructure();

      // A caller-supplied targetDirectory makes the stored structure optional; with neither there
      // is nothing to import, so the run ends before RUNNING is set.
      if (params.targetDirectory == null && !structureFound) {
        state.setStatus(Status.FAILED_INVALID_PARAMETERS);
        return state;
      }
      state.setStatus(Status.RUNNING);

      // When no directory was given, the parent of the first listed structure entry becomes the
      // import directory; an explicit targetDirectory is kept.
      if (structureDirectory != null) {
        for (int structureIndex = 0; structureIndex < structureDirectory.length; structureIndex++) {
          if (params.targetDirectory == null) {
            params.targetDirectory = structureDirectory[0].getParentFile();
          }
        } // for
      }

      // The order matters: the structure-change pass may write the file, and the attribute pass
      // reads that result and writes again. Only then is the file parsed for dates and product
      // ids, so those steps see the same content the converter receives.
      File importFile = new File(params.targetDirectory, "metadata.xml");
      updateXpdmXmlForStructureChange(importFile);
      updateCustomAttributes(importFile);

      Document document = XmlUtil.readXmlDocument(importFile);
      XpdmXml xpdmXml = new XpdmXmlReader().read(document);
      // Products whose TimeModified the structure-change pass cleared get their stored date reset
      // to null here, because an empty date differs from the stored one.
      updateXpdmLastModDates(xpdmXml);

      String confFile = null;
      Enovia.CustomAttributeMapping customAttributeMapping = null;
      if (context.getGeneralSettings().getEnovia() != null) {
        customAttributeMapping = context.getGeneralSettings().getEnovia().getCustomAttributeMapping();
      }
      // Without an existing, enabled mapping that asks for an import config, confFile stays null
      // and is passed as null to the converter.
      if (customAttributeMapping != null && customAttributeMapping.isEnabled()
          && customAttributeMapping.isCreatePdmCustConfigForImport()) {
        confFile = getPdmCustConfig(context, customAttributeMapping, xpdmXml);
      }

      List<String> productIdList = getProductIds(xpdmXml);
      if (LOG.isDebugEnabled()) {
        String ids = "";
        for (String id : productIdList) {
          ids += " " + id;
        }
        LOG.debug("productIdList:" + ids);
      }
      // The lock covers every distinct product id under TDX_IMPORT for this job; Set.copyOf
      // rejects null elements, which getProductIds never adds. The lock closes before the finally
      // block runs.
      try (LockManager.LockHandle ticket = LockManager.getInstance(LockManager.LockType.TDX_IMPORT)
          .acquireLock(Set.copyOf(productIdList), params.jobId)) {
        // The report is registered under the structure id only around the converter call; the
        // finally block removes it even when the import throws.
        if (params.report != null) {
          params.report.provideReport(params.structureId);
        }
        // The set removes duplicate names from FileRefs. additionalFiles.txt adds one name per
        // line; a read error is only logged, and the import goes on with the FileRef names.
        Set<String> importFilesList = xpdmXml.getAll(FileRef.class).stream().map(FileRef::getFileName)
            .collect(Collectors.toSet());
        Path additionalImportFiles = params.targetDirectory.toPath().resolve("additionalFiles.txt");
        if (Files.isReadable(additionalImportFiles)) {
          try {
            importFilesList.addAll(Files.readAllLines(additionalImportFiles));
          } catch (IOException e) {
            LOG.atError().withThrowable(e).log("failed to read additional import files info [{}]: {}",
                additionalImportFiles, e.getMessage());
          }
        }

        // The admin setting wins when present; otherwise the class default decides whether PowerBy
        // links are imported.
        boolean powerByEnabled = context.getAdminSettings().getEnovia().getImportPowerBy() != null
            ? context.getAdminSettings().getEnovia().getImportPowerBy().isEnabled()
            : com.caltelix.xci.settings.admin.Enovia.ImportPowerBy.DEFAULT_ENABLED;

        // The converter fills this list with messages, which are copied into the report only when
        // one exists and the list is not empty.
        List importMessages = new ArrayList<>();
        boolean localIsInDirect3DXBatchMode = TSI3DXBatchConverterServerManager.getInstance().xpdmImport(context,
            params.targetDirectory.getAbsolutePath(), "metadata.xml", powerByEnabled, params.forceUpdateMode, confFile,
            importFilesList, importMessages, params.jobId);

        if (params.report != null && !importMessages.isEmpty()) {
          params.report.getMessages().addAll(importMessages);
        }

        // A false return from the converter becomes an exception, so the outer catch records
        // FAILED together with the message.
        if (!localIsInDirect3DXBatchMode) {
          throw new DirectImportStructureException("XPDM import for [" + importFile.getAbsolutePath() + "] failed!");
        }

        LOG.info("XPDM import for [{}] successfully finished", importFile.getAbsolutePath());
      } finally {
        if (params.report != null) {
          params.report.removeReport(params.structureId);
        }
      }

      // Warnings gathered during the run turn a finished import into WARNING instead of SUCCESS.
      if (state.hasWarnings()) {
        state.setStatus(Status.WARNING);
      } else {
        state.setStatus(Status.SUCCESS);
      }
      } else {
        state.setResult(context.getAggregatedOperationInformation());
        state.setStatus(Status.SKIPPED);
      }

    } catch (Throwable t) {
      // Any Throwable, including lock, file and converter failures, is logged and stored with the
      // status. The context is still closed by try-with-resources.
      ExceptionFormater.logException(LOG, "direct import failed - " + t.getMessage(), t);
      state.setStatus(Status.FAILED, t);
    }

    return state;
  } // doDirectImportStructure

  /**
   * Returns a pdm cust config either from the file specified in the custom
   * attribute mapping settings or the config for all currently configured
   * attributes
   * 
   * @param executionContext current operation context
   * @param enovia custom attribute mapping settings
   * @param importXpdmXml the XPDM data to import
   * @return the pdm cust config xml string
   * @throws IOException if the configured file cannot be read
   */
  private String getPdmCustConfig(final OperationContext executionContext,
      final com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping enovia,
      final XpdmXml importXpdmXml) throws IOException {
    String confFile = null;

    String confFileName = enovia.getPdmCustConfigFileImport();
    if (confFileName != null) {
      File f = new File(confFileName);
      // A missing file, like an unset name, falls through to the generated config.
      if (f.exists()) {
        StringBuffer sb = new StringBuffer();
        try (FileReader reader = new FileReader(f);
            BufferedReader bufferedReader = new BufferedReader(reader);) {
          String line = bufferedReader.readLine();
          while (line != null) {
            // Lines are joined with no separator, so the config becomes one string without line
            // breaks.
            sb.append(line.replaceAll("\\R", ""));
            line = bufferedReader.readLine();
          }
        }
        confFile = sb.toString();
      }
    }
    // An empty configured file is treated like a missing one and replaced by the generated config.
    if (StringUtil.isNullOrEmpty(confFile)) {
      confFile = createConfigFileForXpdmImport(executionContext, enovia, importXpdmXml);
    }

    return confFile;
  }

  /**
   * Builds a pdm cust config xml string for all configured XPDM exposed
   * attributes and for the object types found in the given XPDM data
   * 
   * @param enovia custom attribute mapping settings
   * @return the pdm cust config xml string
   */
  private String createConfigFileForXpdmImport(final OperationContext executionContext,
      final com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping enovia,
      XpdmXml importXpdmXml) {
    LOG.debug("createConfigFileForXpdmExport start");
    try {
      // Objects whose mapping type equals this customization value get fixed V6 types in the
      // second pass below.
      String confCustomization = Customization.get().getCustInstance(CustomTypeMapping.class)
          .getConfCustomization();
      StringBuilder sb = new StringBuilder();
      sb.append(
          "<?xml version=\"1.0\" encoding=\"UTF-8\"?><XPGCustConfig SchemaVersion=\"V6R2013x\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"..\\..\\XSD\\XPG\\pdm-cust-config.xsd\">");
      sb.append("<ObjectsConfig>");

      // Keys of the form "xpdm type|mapping type" ensure each pair yields one Object element;
      // configured objects are added first, so the data pass skips them.
      List<String> importedTypes = new ArrayList<String>();

      List<Enovia.CustomAttributeMapping.CustomObject> objects = enovia.getCustomObject();
      if (objects != null) {
        for (Enovia.CustomAttributeMapping.CustomObject co : objects) {
          String type = co.getType();
          String xname = co.getXname();
          String mappingType = co.getMappingtype();

          sb.append("<Object XPGXMLType=\"" + xname + "\" V6Type=\"" + type + "\" MappingType=\"" + mappingType + "\">");

          importedTypes.add(xname + "|" + mappingType);
          List<CustomAttributeType> customAttributeList = co.getCustomAttribute();
          if (customAttributeList != null) {
            for (CustomAttributeType customAttributeType : customAttributeList) {
              // Only XPDM-exposed attributes are written; core ones get the XCI_CORE_ prefix,
              // matching the custom attributes that updateCustomAttributes creates, and
              // V6ExtensionName appears only when an extension name is set.
              if (customAttributeType.isXpdmExposed()) {
                boolean isImport = customAttributeType.isImport();
                boolean isExport = customAttributeType.isExport();
                String extensionName = customAttributeType.getExtensionname();
                sb.append("<attribute XPGName=\""
                    + (customAttributeType.isCore() ? (CORE_CUSTOM_ATTR_PREFIX + customAttributeType.getXname())
                        : customAttributeType.getXname())
                    + "\" V6Name=\"" + customAttributeType.getName() + "\" type=\""
                    + customAttributeType.getType().value() + "\" "
                    + (StringUtil.isNullOrEmpty(extensionName) ? ""
                        : "V6ExtensionName=\"" + extensionName + "\" ")
                    + "Export=\"" + Boolean.valueOf(isExport).toString() + "\" Import=\"" + Boolean.valueOf(isImport).toString()
                    + "\" />");
              }
            }

          }
          sb.append("</Object>");

        }
      }
      // Second pass: every object type actually present in the import data that the settings did
      // not configure gets an Object entry without attributes.
      List<XpdmBaseObject> objectList = importXpdmXml.getAll(XpdmBaseObject.class);
      for (XpdmBaseObject xpdmBaseObject : objectList) {
        String mappingType = xpdmBaseObject.getMappingType();
        String xpdmType = xpdmBaseObject.getClass().getSimpleName();

        if (!importedTypes.contains(xpdmType + "|" + mappingType)) {
          if (confCustomization.equals(mappingType)) {
            switch (xpdmType) {
            case "Product":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"VPMReference\" MappingType=\""
                  + confCustomization + "\"/>");
              break;
            case "ProductInst":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"VPMInstance\" MappingType=\""
                  + confCustomization + "\"/>");
              break;
            case "Rep3D":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"3DShape\" MappingType=\"" + confCustomization
                  + "\"/>");
              break;
            case "Rep3DAggr":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"3DShape\" MappingType=\"" + confCustomization
                  + "\"/>");
              break;
            case "Rep3DInst":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"VPMRepInstance\" MappingType=\""
                  + confCustomization + "\"/>");
              break;
            case "Drawing":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"Drawing\" MappingType=\"" + confCustomization
                  + "\"/>");
              break;
            case "DrawingAggr":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"Drawing\" MappingType=\"" + confCustomization
                  + "\"/>");
              break;
            case "DrawingInst":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"VPMRepInstance\" MappingType=\""
                  + confCustomization + "\"/>");
              break;
            case "Document":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"Document\" MappingType=\"" + confCustomization
                  + "\"/>");
              break;
            case "GenericDocument":
              sb.append("<Object XPGXMLType=\"" + xpdmType + "\" V6Type=\"GenericDocument\" MappingType=\""
                  + confCustomization + "\"/>");
              break;

            default:
              LOG.debug("found unhandled " + xpdmType + " for " + xpdmBaseObject);
              break;
            }
          } else {
            // Other mapping types use the mapping type itself as V6Type; for example, a Product
            // with mapping type M yields V6Type="M" MappingType="M".
            sb.append("<Object XPGXMLType=\"" + xpdmBaseObject.getClass().getSimpleName() + "\" V6Type=\""
                + xpdmBaseObject.getMappingType() + "\" MappingType=\"" + mappingType + "\"/>");
          }
          importedTypes.add(xpdmType + "|" + mappingType);
        }
      }

      sb.append("</ObjectsConfig>");
      sb.append("</XPGCustConfig>");

      return sb.toString();
    } finally {
      LOG.debug("createConfigFileForXpdmExport end");
    }
  }

  /**
   * For each product with a non-empty external id, this writes the parsed TimeModified to the
   * database whenever it differs from the stored date. A file date with no stored date is saved,
   * and a stored date with no file date becomes null. The first exception ends the loop and is
   * only logged.
   */
  private void updateXpdmLastModDates(XpdmXml xpdmXml) {
    try {
      List<Product> allProducts = xpdmXml.getAll(Product.class);
      for (Product product : allProducts) {
        if (product != null) {
          String xid = product.getUniqueId().getExternalId();
          String timeModifiedString = product.getTimeModified();

          if (!StringUtil.isNullOrEmpty(xid)) {
            Date timeModified = null;
            if (!StringUtil.isNullOrEmpty(timeModifiedString)) {
              DateUtil dateUtil = new DateUtil();
              timeModified = dateUtil.parseDate(timeModifiedString);
            }

            // Equal dates cause no write; both being null also causes no write.
            Date lastModDateFromDb = this.state.getContext().getTransactionContext().getAdapter().getProduct()
                .getXpdmLastModDateForXid(xid);

            // check if stored TimeModified differs from the current one
            if (lastModDateFromDb == null && timeModified != null
                || lastModDateFromDb != null && !lastModDateFromDb.equals(timeModified)) {
              // update database entry
              this.state.getContext().getTransactionContext().getAdapter().getProduct()
                  .updateXpdmLastModDate(xid, timeModified);
            }
          }
        }
      }
    } catch (Exception e) {
      LOG.error("updateXpdmLastModDates: " + e.getMessage(), e);
    }
  }

  /**
   * reset the TimeModified of a Product within the XPDM file for a XPDM import
   * if the Products {@link XpdmXmlUtil#getXpdmChildHash} (a hash computed from
   * all children and attachments) differs from the one stored in the database
   * while its {@link Product#getTimeModified()} is the same as the value from the
   * database and the import is not forced; the new hash is stored in the
   * database
   * 
   * @param xmlFile the XPDM metadata file
   */
  private void updateXpdmXmlForStructureChange(File xmlFile) {
    // Set only when a TimeModified is cleared; hash updates alone go to the database without
    // rewriting the file.
    boolean needsSave = false;
    try {
      Document document = XmlUtil.readXmlDocument(xmlFile);
      XpdmXml xpdmXml = new XpdmXmlReader().read(document);

      List<Product> allProducts = xpdmXml.getAll(Product.class);

      List<Product> maxLevelProducts = new ArrayList<Product>();
      // Products at the structure's maximum level are skipped entirely, so neither their hash nor
      // their date is checked or stored; with a negative max level no product is skipped.
      if (xpdmXml.getProductStructure().getMaxLevel() >= 0) {
        maxLevelProducts = XpdmXmlUtil.getProductNodesAtLevel(xpdmXml.getProductStructure(),
            xpdmXml.getProductStructure().getMaxLevel());
      }

      for (Product product : allProducts) {
        if (product != null) {

          if (maxLevelProducts.contains(product)) {
            // skip checking if Product is at expandNodesToDepth level
            LOG.debug("skipping structure check for Product [" + product
                + "] because product is at max expand depth [" + xpdmXml.getProductStructure().getMaxLevel() + "]");
            continue;
          }
          LOG.debug("checking " + product);

          Date lastModDateFromDb = null;
          String xid = product.getUniqueId().getExternalId();
          // An empty external id leaves the database date null, so that product's TimeModified is
          // never cleared, though its hash is still compared and stored.
          if (!StringUtil.isNullOrEmpty(xid)) {
            lastModDateFromDb = this.state.getContext().getTransactionContext().getAdapter().getProduct()
                .getXpdmLastModDateForXid(xid);
          }
          String timeModifiedString = product.getTimeModified();
          Date lastModDate = null;
          if (!StringUtil.isNullOrEmpty(timeModifiedString)) {
            DateUtil dateUtil = new DateUtil();
            lastModDate = dateUtil.parseDate(timeModifiedString);
          }

          LOG.debug("lastModDateFromDb [" + lastModDateFromDb + "], lastModDate [" + lastModDate + "]");

          String hash = XpdmXmlUtil.getXpdmChildHash(product);
          String hashFromDb = this.state.getContext().getTransactionContext().getAdapter().getProduct()
              .getXpdmChildHashForXid(xid);
          LOG.debug("hashFromDb [" + hashFromDb + "], hash [" + hash + "]");
          // A missing stored hash always counts as a change, so the hash is stored on first sight.
          // TimeModified is cleared only when the database date equals the file date and the run
          // is not forced; for example, both dates equal, a new hash and isForce false clear the
          // date and trigger a rewrite.
          if (!hash.equals(hashFromDb)) {

            if (lastModDateFromDb != null && lastModDate != null && lastModDateFromDb.equals(lastModDate)
                && !params.isForce) {
              // structure change, reset TimeModified
              product.setTimeModified(null);
              needsSave = true;
            }

            // save hash in database
            this.state.getContext().getTransactionContext().getAdapter().getProduct().updateXpdmChildHash(xid, hash);
          }
        }
      }

      if (needsSave) {
        LOG.debug("updateXpdmXmlForStructureChange: Writing updated XpdmXml");
        new XpdmXmlWriter2().write(xpdmXml, xmlFile);
      }
    } catch (Exception e) {
      // Any failure is only logged; metadata.xml stays as it was unless the write itself failed
      // partway. The import then proceeds with the file as it is.
      LOG.error("updateXpdmXmlForStructureChange: " + e.getMessage(), e);
    }
  }

  /**
   * Public mutable fields set by the caller; doDirectImportStructure may fill in targetDirectory.
   */
  public static class ServiceParameters extends XciServiceParamsSkeleton {
    /**
     * With the default true, the skip policy is ignored and updateXpdmXmlForStructureChange never
     * clears TimeModified.
     */
    public boolean isForce = true;

    public String structureId;

    /**
     * Directory holding metadata.xml and the optional additionalFiles.txt; derived from the
     * structure store when null.
     */
    public File targetDirectory;

    /**
     * Passed unchanged to the converter's xpdmImport.
     */
    public boolean forceUpdateMode;

    public PdmObjectManager pdmOM;

    /**
     * Identifies the lock owner and is passed to the converter.
     */
    public String jobId;
  }

  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {

    public ServiceStatus(final Activity activity, final String entityId, final OperationContext context,
        Report report) {
      super(activity, entityId, context, report);
    }
  }

  /**
   * Thrown when the converter reports failure; the outer catch turns it into FAILED.
   */
  private static class DirectImportStructureException extends XciException {
    private static final long serialVersionUID = 6092403692622066783L;

    public DirectImportStructureException(String msg) {
      super(msg);
    }
  }

  /**
   * Static counter shared by all instances; the first ticket is 1, so 0 and -1 never name a
   * ticket.
   */
  private static Long ticketId = 0L;
  /**
   * Maps each active ticket to its id list; it is read and changed only inside the synchronized
   * block of handleTickets.
   */
  private static Map<Long, List<String>> ticketMap = new HashMap<Long, List<String>>();

  private enum TicketMode {
    GET, RELEASE
  }

  /**
   * GET scans all active tickets and returns -1 if any shares an id with the request; otherwise it
   * stores the list under the next number and returns it. For example, with ticket 3 holding [A,
   * B], a request for [B, C] gets -1 and one for [C] gets 4. RELEASE removes the ticket if present
   * and returns 0.
   */
  private long handleTickets(List<String> ids, Long theTicketId, TicketMode mode) {
    synchronized (ImportDesignToPdm.class) {
      long result = 0;
      if (mode == TicketMode.GET) {
        Iterator<Long> it = ticketMap.keySet().iterator();
        while (it.hasNext()) {
          Long ticket = it.next();
          if (!Collections.disjoint(ticketMap.get(ticket), ids)) {
            LOG.debug("Found clash with ticket: " + ticket);
            result = -1L;
            break;
          }
        }
        if (result == 0) {
          ticketId++;
          result = ticketId;
          ticketMap.put(result, ids);
        }
      } else if (mode == TicketMode.RELEASE) {
        if (ticketMap.containsKey(theTicketId)) {
          ticketMap.remove(theTicketId);
        }
      }
      return result;
    }
  }

  /**
   * request a ticket for id list that must be not in conflict with other active
   * tickets's ids
   * 
   * @param ids
   * @param maxWaitTime maximum time to wait in milliseconds
   * @return returns a ticket if successful or otherwise 0
   */
  private long getImportTicketForIds(List<String> ids, long maxWaitTime) {
    // Retries every 5 seconds and checks the deadline only after sleeping. With maxWaitTime 12000,
    // attempts run at 0, 5 and 10 seconds and 0 is returned after about 15 seconds; even with 0
    // one attempt is made.
    long startTs = new Date().getTime();
    long ticket = 0L;
    do {
      ticket = handleTickets(ids, 0L, TicketMode.GET);
      // A clash returns -1, which is not positive, so it is retried like a failed attempt.
      if (ticket > 0) {
        return ticket;
      }
      try {
        Thread.sleep(5000);
      } catch (InterruptedException e) {
      }
    } while ((new Date().getTime() - startTs) < maxWaitTime);
    return 0L;
  }

  /**
   * release the current ticket
   * 
   * @param ticket ticket from getImportTicketForIds(...)
   */
  private void releaseTicket(long ticket) {
    // RELEASE ignores the id list, so null is passed.
    handleTickets(null, ticket, TicketMode.RELEASE);
  }

  /**
   * collect and return all product Ids from an {@link XpdmXml} object
   * 
   * @param xpdmXml
   * @return distinct non empty product ids
   */
  private List<String> getProductIds(XpdmXml xpdmXml) {
    // Keeps the first occurrence of each non-empty id in structure order; the contains check makes
    // this quadratic in the number of products.
    List<String> result = new ArrayList<String>();

    Collection<Product> products = xpdmXml.getProductStructure().getAllProducts();
    for (Product product : products) {
      String id = product.getId();
      if (!StringUtil.isNullOrEmpty(id) && !result.contains(id)) {
        result.add(id);
      }
    }

    return result;
  }

  /**
   * parses the application settings for custom attributes configured with
   * <code>import=true</code> and updates them accordingly to the configuration in
   * {@link CustomAttributeValue}
   * 
   * @param metadataXmlFile the XPDM metadata file
   */
  private void updateCustomAttributes(File metadataXmlFile) {
    try {
      // Both maps are keyed by object xname, mapping type and attribute xname joined with "#!#",
      // for example "Product#!#M#!#Weight"; only import=true attributes are kept, and a later
      // duplicate key replaces an earlier one.
      Map<String, CustomAttributeType> customAttributesMap = new HashMap<>();
      Map<String, CustomAttributeType> coreAttributesMap = new HashMap<>();
      if (Settings.general().getEnovia() != null
          && Settings.general().getEnovia().getCustomAttributeMapping() != null
          && Settings.general().getEnovia().getCustomAttributeMapping().getCustomObject() != null
          && !Settings.general().getEnovia().getCustomAttributeMapping().getCustomObject().isEmpty()) {
        for (com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping.CustomObject co : Settings.general()
            .getEnovia().getCustomAttributeMapping().getCustomObject()) {
          if (co.getCustomAttribute() != null && !co.getCustomAttribute().isEmpty()) {
            for (CustomAttributeType at : co.getCustomAttribute()) {
              if (at.isImport()) {
                String elementKey = co.getXname() + "#!#" + co.getMappingtype() + "#!#" + at.getXname();
                if (at.isCore()) {
                  coreAttributesMap.put(elementKey, at);
                } else {
                  customAttributesMap.put(elementKey, at);
                }
              }
            }
          }
        }
      }

      // With nothing configured, the method returns before reading or rewriting the file.
      if (customAttributesMap.isEmpty() && coreAttributesMap.isEmpty()) {
        LOG.debug("no custom attributes to update for 3DX import");
        return;
      } else if (LOG.isDebugEnabled()) {
        String importAttributes = "";
        // The debug listing is built in its own try, so a failure there only logs and the update
        // continues.
        try {
          importAttributes = customAttributesMap.keySet().stream().map(k -> String.join("\t", k.split("#!#")))
              .collect(Collectors.joining("\n\t"));
          importAttributes += "\n\t" + coreAttributesMap.keySet().stream().map(k -> String.join("\t", k.split("#!#")))
              .collect(Collectors.joining("\n\t"));
        } catch (Throwable th) {
          LOG.atError().withThrowable(th).log(
              "failed to create log message when updating custom attributes for 3DX import:\n\t{}", th.getMessage());
        }
        LOG.debug("update custom attributes for 3DX import for configured attributes: {}", importAttributes);
      } else {
        LOG.info("updating custom attributes for 3DX import");
      }

      // Core attribute names that can be copied; a configured core attribute whose xname is not
      // listed here is never applied.
      Set<String> coreAttributesSet = Set.of("ID", "Name", "Description", "TimeCreated", "TimeModified",
          "SecurityLevel", "UniqueID", "RevisionName", "RevisionIndex", "RevisionFamily", "Maturity", "Lifecycle",
          "Owner", "Organization", "Project", "EnterpriseItemNumber");

      // The customization computes each imported value from the object, the attribute name, its
      // current value and its configured type.
      CustomAttributeValue customAttributeValue = Customization.get()
          .getCustInstance(CustomAttributeValue.class);

      Document document = XmlUtil.readXmlDocument(metadataXmlFile);
      XpdmXml xpdmXml = new XpdmXmlReader().read(document);
      List<XpdmBusinessObject> allBusinessObjects = xpdmXml.getAll(XpdmBusinessObject.class);
      for (XpdmBusinessObject xpdmBusinessObject : allBusinessObjects) {
        // Keys use the Java class's simple name, so a configured object matches only when its
        // xname equals that name.
        String objectXName = xpdmBusinessObject.getClass().getSimpleName();
        PdmNameValueSet customAttributes = xpdmBusinessObject.getCustomAttrs();
        // check business object for configured custom attributes
        for (String customAttributeName : customAttributes.keySet()) {
          String customAttributeKey = objectXName + "#!#" + xpdmBusinessObject.getMappingType() + "#!#"
              + customAttributeName;
          if (customAttributesMap.containsKey(customAttributeKey)) {
            String oldValue = customAttributes.getValue(customAttributeName);
            String result = customAttributeValue.get3dxImportValue(xpdmBusinessObject, customAttributeName,
                customAttributes.getValue(customAttributeName),
                customAttributesMap.get(customAttributeKey));
            // The converted value replaces the old one and keeps the attribute's existing type.
            customAttributes.set(customAttributeName, result, customAttributes.getType(customAttributeName));
            LOG.debug("updated custom attribute {} from {} to {} on {}", customAttributeName, oldValue, result,
                xpdmBusinessObject);
          }
        }

        // copy configured core attributes into prefixed custom attributes
        for (String customAttributeName : coreAttributesSet) {
          String customAttributeKey = objectXName + "#!#" + xpdmBusinessObject.getMappingType() + "#!#"
              + customAttributeName;
          if (coreAttributesMap.containsKey(customAttributeKey)) {
            String oldValue;
            CustomAttributeType customAttributeType = coreAttributesMap.get(customAttributeKey);
            switch (customAttributeName) {
            case "ID":
              oldValue = xpdmBusinessObject.getId();
              break;
            case "Name":
              oldValue = xpdmBusinessObject.getName();
              break;
            case "Description":
              oldValue = xpdmBusinessObject.getDescription();
              break;
            case "TimeCreated":
              oldValue = xpdmBusinessObject.getTimeCreated();
              break;
            case "TimeModified":
              oldValue = xpdmBusinessObject.getTimeModified();
              break;
            case "SecurityLevel":
              oldValue = xpdmBusinessObject.getSecurityLevel();
              break;
            case "UniqueID":
              oldValue = xpdmBusinessObject.getUniqueId().getExternalId();
              break;
            case "RevisionName":
              oldValue = xpdmBusinessObject.getRevisionName();
              break;
            case "RevisionIndex":
              oldValue = xpdmBusinessObject.getRevisionIndex();
              break;
            case "RevisionFamily":
              oldValue = xpdmBusinessObject.getRevisionFamilyId();
              break;
            case "Maturity":
              oldValue = xpdmBusinessObject.getMaturity();
              break;
            case "Lifecycle":
              oldValue = xpdmBusinessObject.getLifecycle();
              break;
            case "Owner":
              oldValue = xpdmBusinessObject.getOwner();
              break;
            case "Organization":
              oldValue = xpdmBusinessObject.getOrganization();
              break;
            case "Project":
              oldValue = xpdmBusinessObject.getProject();
              break;
            case "EnterpriseItemNumber":
              // Only Product carries an enterprise item number; other object types pass an empty
              // string.
              oldValue = xpdmBusinessObject instanceof Product
                  ? ((Product) xpdmBusinessObject).getEnterpriseItemNumber()
                  : "";
              break;
            default:
              // Every name in coreAttributesSet has a case above, so this branch is hit only if
              // the set gains a name without a matching case.
              throw new IllegalStateException("Unsupported core attribute mapping for [" + customAttributeType.getXname() + "][" + customAttributeType.getName() + "] for " + xpdmBusinessObject);
            }
            String result = customAttributeValue.get3dxImportValue(xpdmBusinessObject, customAttributeName,
                oldValue, customAttributeType);
            String newCoreAttr = CORE_CUSTOM_ATTR_PREFIX + customAttributeName;
            customAttributes.set(newCoreAttr, result, customAttributeType.getType().value());
            LOG.debug("updated core attribute {} to custom attribute {} from {} to {} on {}", customAttributeName,
                newCoreAttr, oldValue, result, xpdmBusinessObject);
          }
        }
      }

      // The file is rewritten whenever any import attribute is configured, even if no object
      // matched; any failure is only logged, and the import continues with the file as it is.
      new XpdmXmlWriter2().write(xpdmXml, metadataXmlFile);
    } catch (Exception e) {
      LOG.atError().withThrowable(e).log("failed to update custom attributes for XPDM import: {}", e.getMessage());
    }
  }
}
