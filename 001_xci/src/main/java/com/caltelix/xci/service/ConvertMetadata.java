/*
 * Converts an XPDM metadata file between PDM and V6 type conventions as one service step.
 * doConvert reads the XML and rewrites the mapping type of every object from the configured type
 * mapping. It then fills empty custom attributes with configured defaults, resolves variant model
 * names to item IDs and renames feature and option names. After that it saves the model-to-item
 * map, applies the PdmToV6 import adjustments, writes the XML back and copies it to an archival
 * file in the structure's work directory. ServiceStatus carries the shared state: the model item
 * id map, warnings, result and status. The map is serialized to modelItemIdMap.ser so a later
 * skipped run can reload it. Mapping types are set first because the default value and 3DX
 * attribute steps look up settings by mapping type.
 */
package com.caltelix.xci.service;

import com.caltelix.xci.commons.ExceptionFormater;
import com.caltelix.xci.commons.ListUtil;
import com.caltelix.xci.commons.OptionMappingUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.connector.Connector;
import com.caltelix.xci.customization.CustomAttributeValue;
import com.caltelix.xci.customization.Customization;
import com.caltelix.xci.exceptions.EnoviaException;
import com.caltelix.xci.exceptions.XciConfigException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.interfaces.I3DXConnector;
import com.caltelix.xci.objmgr.PdmNameValueSet;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.TDXImportModeType;
import com.caltelix.xci.settings.general.ConfigurationType;
import com.caltelix.xci.settings.general.Conversion;
import com.caltelix.xci.settings.general.CustomAttributeType;
import com.caltelix.xci.settings.general.Enovia;
import com.caltelix.xci.settings.general.Mapping;
import com.caltelix.xci.settings.general.Pdm;
import com.caltelix.xci.settings.general.Teamcenter;
import com.caltelix.xci.xpdmxml.CADOrigin;
import com.caltelix.xci.xpdmxml.CADRelationship;
import com.caltelix.xci.xpdmxml.Drawing;
import com.caltelix.xci.xpdmxml.DrawingInst;
import com.caltelix.xci.xpdmxml.FileRef;
import com.caltelix.xci.xpdmxml.LinkType;
import com.caltelix.xci.xpdmxml.Product;
import com.caltelix.xci.xpdmxml.ProductInst;
import com.caltelix.xci.xpdmxml.Rep3DAggr;
import com.caltelix.xci.xpdmxml.XpdmBaseObject;
import com.caltelix.xci.xpdmxml.XpdmFileObject;
import com.caltelix.xci.xpdmxml.XpdmXml;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantConditionElement;
import com.caltelix.xci.xpdmxml.XpdmXmlVariant.VariantFeatureCondition;
import com.caltelix.xci.xtgw.Report;
import com.caltelix.xci.xtgw.StructureStore;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlReader;
import com.caltelix.xci.xtgw.xpdmxml.XpdmXmlWriter2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service that runs one metadata conversion for a structure; a caller builds it from
 * ServiceParameters, calls doConvert once and reads the outcome from the returned ServiceStatus.
 */
public class ConvertMetadata implements XciService<String> {
  private static final Logger LOG = LogManager.getLogger(ConvertMetadata.class);

  /**
   * Direction of the conversion: it picks which type mapping list is searched, which custom
   * attribute mapping supplies defaults, and whether the import adjustments run (PdmToV6 only).
   */
  public enum ConvertMode {
    PdmToV6,
    V6ToPdm,
  }

  public static class ServiceParameters extends XciServiceParamsSkeleton {
    /**
     * Identifies the structure whose store directory under the admin persistent dir becomes the
     * work directory.
     */
    public String structureId;
    /**
     * When true, the skip check is bypassed and the conversion always runs.
     */
    public boolean isForce;
    public ConvertMode mode;
    /**
     * When non-empty, the metadata file is read and overwritten at this path, while the archival
     * copy and modelItemIdMap.ser still go to the work directory.
     */
    public String metadataFullPath;
    // idElectricTypeMapping maps internal IDs to mapping types.
    public Map<String, String> idElectricTypeMapping;
    public String jobId;
  }

  /**
   * Status that also carries the model name to item ID map built by doConvertConfiguration or
   * reloaded from disk on a skipped run.
   */
  public static class ServiceStatus extends XciServiceStatusSkeleton<String> {
    private final Map<String,String> modelItemIdMap = new HashMap<>();
    public Map<String,String> getModelItemIdMap() {
      return this.modelItemIdMap;
    }
    /**
     * Copies the entries into the existing final map, so the instance returned by
     * getModelItemIdMap stays the same object across calls.
     */
    public void setModelItemIdMap(Map<String,String> map) {
      this.modelItemIdMap.clear();
      this.modelItemIdMap.putAll(map);
    }

    public ServiceStatus(Activity activity, String structureId, OperationContext context, Report report) {
      super(activity, structureId, context, report);
    }
  }

  /**
   * Raised when a model name cannot be resolved to an item ID or when the conversion mode is
   * neither PdmToV6 nor V6ToPdm.
   */
  private static class ConvertMetadataException extends XciException {
    private static final long serialVersionUID = -1128735971903720813L;

    public ConvertMetadataException(final String string) {
      super(string);
    }
  }

  private final ServiceParameters params;
  private final ServiceStatus state;
  /**
   * The metadata file is both the input and the output of the conversion; it is overwritten in
   * place.
   */
  private final File xpdmXmlFile;
  private final File workDir;
  /**
   * Fallback mapping type for objects with no electric override and no type mapping match; it
   * comes from the Enovia customization admin setting.
   */
  private final String defaultMapping;

  /**
   * Resolves all paths and the default mapping eagerly, so the settings must be available before
   * the service is constructed.
   */
  public ConvertMetadata(ServiceParameters p) {
    this.params = p;
    this.state = new ServiceStatus(Activity.CONVERT_METADATA, this.params.structureId, this.params.parentOperationCtx,
        p.report);
    String persistentDir = this.state.getContext().getAdminSettings().getAdministration().getPersistentDir();
    workDir = new StructureStore(persistentDir).getInStoreFile(this.params.structureId);
    if(!StringUtil.isNullOrEmpty(p.metadataFullPath)) {
      xpdmXmlFile = new File(p.metadataFullPath);
    } else {
      // Without an explicit path the metadata is expected as metadata.xml in the structure's work
      // directory.
      xpdmXmlFile = new File(workDir, "metadata.xml");
    }
    defaultMapping = state.getContext().getAdminSettings().getEnovia().getCustomization();
  }

  @Override
  public ServiceStatus getStatus() {
    return this.state;
  }

  /**
   * Returns true only when a metadata file is set and exists on disk; any other case leads
   * doConvert to FAILED_INVALID_PARAMETERS.
   */
  private boolean checkparameter() throws IOException {
    if (null != this.xpdmXmlFile) {
      if (!this.xpdmXmlFile.exists()) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  /**
   * ALLOW skips only when an earlier run left modelItemIdMap.ser in the work directory, ENFORCE
   * skips regardless of that file, and every other policy runs the conversion.
   */
  private boolean maySkip() {
    switch (this.state.getContext().maySkip()) {
      case ALLOW: {
        final File f = new File(workDir, "modelItemIdMap.ser");
        if (!f.exists()) {
          return false;
        }
        return true;
      }
      case ENFORCE: {
        return true;
      }
      default: {
        return false;
      }
    }
  }

  /**
   * Runs the whole conversion and returns the status; any Throwable is logged and turned into
   * FAILED with its cause, so callers see failures only through the status.
   */
  public ServiceStatus doConvert() {
    // Try-with-resources closes the operation context on every return path, including the skip and
    // invalid-parameter exits.
    try (OperationContext ctx = state.getContext()) {
      // Collects, per XPDM class, the mapping type assigned to each object of that class; it feeds
      // only the summary message at the end.
      Map<Class<?>, List<String>> typesByClass = new HashMap<>();
      if (!this.params.isForce && maySkip()) {
        File f = new File(workDir, "modelItemIdMap.ser");
        // Under ENFORCE the file may be missing; the map then stays empty and the step is still
        // reported as SKIPPED.
        if (f.exists()) {
          // A failed load is only logged, so a skipped run can end with an empty or partial map.
          try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
            this.state.setModelItemIdMap((Map<String,String>) ois.readObject());
          } catch (Exception e) {
            LOG.error(String.format("load of modelItemIdMap failed %s", e.getMessage()), e);
          }
        }
        this.state.setResult(ctx.getAggregatedOperationInformation());
        this.state.setStatus(Status.SKIPPED);
        return this.state;
      }
      if (!checkparameter()) {
        this.state.setStatus(Status.FAILED_INVALID_PARAMETERS);
        return this.state;
      }
      this.state.setStatus(Status.RUNNING);

      Conversion.TypeMapping typeMapping = ctx.getGeneralSettings().getConversion().getTypeMapping();
      if (null == typeMapping || !typeMapping.isEnabled()) {
        String message = "TypeMapping not configured.";
      }

      // Order matters: mapping types are assigned first so addDefaultValues and the 3DX attribute
      // update can match settings by the new mapping type; doConvertMetadata copes with a null or
      // disabled type mapping by using empty mapping lists.
      XpdmXml xpdmXml = new XpdmXmlReader().read(this.xpdmXmlFile);
      doConvertMetadata(typeMapping, xpdmXml, typesByClass);
      addDefaultValues(ctx, xpdmXml);
      doConvertConfiguration(ctx, xpdmXml);

      if (state.getModelItemIdMap()!=null) {
        // The map is written even when empty and replaces any earlier file, so the next skipped
        // run reloads exactly this run's result.
        try (ObjectOutputStream oos = new ObjectOutputStream(
          new FileOutputStream(
            new File(workDir, "modelItemIdMap.ser")))) {
          oos.writeObject(state.getModelItemIdMap());
        }
      }

      // Import adjustments run only for PdmToV6; each NX or V5 step also returns early unless
      // power-by import is enabled and the admin import mode is IMPORT_XPDM.
      if(this.params.mode==ConvertMode.PdmToV6) {
        removeInstancesForV5PowerByXPDMImport(xpdmXml);
        addCheckAddRelationProperty(xpdmXml);
        updateCustomAttributesFor3DXImport(xpdmXml);
        retitleRep3DForNXPowerByXPDMImport(xpdmXml);
        retitleDrawingForNXPowerByXPDMImport(xpdmXml);
        convertDrawingInstToCADRelationshipForNXPowerByXPDMImport(xpdmXml);
      }

      // The converted document replaces the source file, whether that is metadataFullPath or
      // metadata.xml in the work directory.
      new XpdmXmlWriter2().write(xpdmXml, this.xpdmXmlFile);

      // The archival name is derived from metadata.xml: the part before the last dot, metadata,
      // plus .metaconv.xml gives metadata.metaconv.xml in the work directory, independent of where
      // the source file lives.
      final File f = new File(workDir, "metadata.xml");
      File archivalFile = new File(workDir,
        f.getName().substring(0, f.getName().lastIndexOf(".")) + ".metaconv.xml");
      try {
        // A failed archival copy is only logged and does not change the SUCCESS outcome.
        Files.copy(this.xpdmXmlFile.toPath(), archivalFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException e) {
          LOG.atError().withThrowable(e).log("failed to copy metadata.xml for archival after metadata conversion from [{}] to [{}]: {}",
              this.xpdmXmlFile.getAbsolutePath(), archivalFile.getAbsolutePath(),
              e.getMessage());
      }

      // Each class list holds one entry per object, so duplicates are dropped here; for example
      // Product with A, A, B and Drawing with B gives 2 XPDM types with 2 mapping types.
      List<String> mappingTypes = new ArrayList<>();
      Iterator<Class<?>> it = typesByClass.keySet().iterator();
      while (it.hasNext()) {
        List<String> mappingTypesByType = typesByClass.get(it.next());
        for (String mappingType : mappingTypesByType) {
          if (!mappingTypes.contains(mappingType)) {
            mappingTypes.add(mappingType);
          }
        }
      }
      String mappingText = typesByClass.size() + " XPDM types with " + mappingTypes.size() + " mapping types handled.";
      LOG.info(mappingText);
      this.state.setResult(mappingText);
      this.state.setStatus(Status.SUCCESS);
    } catch (Throwable t) {
      ExceptionFormater.logException(LOG, "failed to convert metadata - " + t.getMessage(), t);
      this.state.setStatus(Status.FAILED, t);
      return this.state;
    }
    return this.state;
  }

  /**
   * For each object and each empty custom attribute, looks up a default in the mapping of the
   * target side: the PDM mapping for V6ToPdm and the Enovia mapping for PdmToV6. An exception
   * becomes a warning and stops processing of the remaining objects.
   */
  private void addDefaultValues(OperationContext ctx, XpdmXml xml) {
    try {
      //get necessary mappings
      Pdm.CustomAttributeMapping pdmCustomAttributes = ctx.getGeneralSettings().getPdm() != null
        ? ctx.getGeneralSettings().getPdm().getCustomAttributeMapping() : null;
      Enovia.CustomAttributeMapping dsCustomAttributes = ctx.getGeneralSettings().getEnovia() != null
        ? ctx.getGeneralSettings().getEnovia().getCustomAttributeMapping() : null;
      for(XpdmBaseObject xpdmObject : xml.getAll(XpdmBaseObject.class)) {
        //find empty custom attributes
        PdmNameValueSet nvs = xpdmObject.getCustomAttrs();
        for(String xname : nvs.getNames()) {
          // An attribute counts as empty when its single value is empty and all of its array
          // values are empty; a non-empty array element marks it as not empty.
          boolean empty = StringUtil.isNullOrEmpty(nvs.getValue(xname));
          if(empty) {
            String[] nvsValueArray = nvs.getValueArray(xname);
            if(null!= nvsValueArray && nvsValueArray.length > 0) {
              for(String v5value : nvsValueArray) {
                if(!StringUtil.isNullOrEmpty(v5value)) {
                  empty=false;
                  break;
                }
              }
            }
          }
          // Attributes with any value are left untouched; defaults only fill gaps.
          if(!empty) {
            continue;
          }
          if(this.params.mode == ConvertMode.V6ToPdm) {
            if(null!= pdmCustomAttributes && pdmCustomAttributes.isEnabled()) {
              updateDefaultValueForPdm(pdmCustomAttributes, null, xname, xpdmObject);
            }
            continue;
          }
          if(this.params.mode==ConvertMode.PdmToV6) {
            if(null!= dsCustomAttributes && dsCustomAttributes.isEnabled()) {
              updateDefaultValueForPdm(null, dsCustomAttributes, xname, xpdmObject);
            }
            continue;
          }
        }
      }
    } catch (Exception e) {
      String logMessage = "Failed to add default values: " + e.getMessage();
      this.state.getWarnings().add(logMessage);
    }
  }

  /**
   * Called with exactly one of the two mappings non-null. It finds custom objects whose xname
   * equals the object's simple class name and whose mapping type equals the object's, then takes
   * the first non-core attribute with the same xname. It sets that attribute's default when
   * non-empty and returns at the first match even if the default is empty. Objects without a
   * mapping type are skipped, and any exception becomes a warning.
   */
  private void updateDefaultValueForPdm(
      final com.caltelix.xci.settings.general.Pdm.CustomAttributeMapping pdmCustomAttributes,
      final com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping enoviaCustomAttributes,
      final String xname, final XpdmBaseObject xpdmObject) {
    try {
      String mappingType = xpdmObject.getMappingType();
      if(StringUtil.isNullOrEmpty(mappingType)) {
        return;
      }
      String xpdmTypeTagname = xpdmObject.getClass().getSimpleName();
      String defaultValue = null;
      CustomAttributeType at = null;
      //we need a pdm config
      if(pdmCustomAttributes!= null) {
        // Several custom objects may match; a custom object without the attribute is passed over
        // and the search continues with the next one.
        for(Pdm.CustomAttributeMapping.CustomObject co : pdmCustomAttributes.getCustomObject()) {
          if(xpdmTypeTagname.equals(co.getXname()) && mappingType.equals(co.getMappingtype())) {
            Iterator<CustomAttributeType> itAt = co.getCustomAttribute().iterator();
            while(itAt.hasNext()) {
              at = itAt.next();
              if(at.getXname().equals(xname) && !at.isCore()) {
                defaultValue = at.getDefaultValue();
                if(!StringUtil.isNullOrEmpty(defaultValue)) {
                  // The value is stored with the type declared in the attribute mapping, not the
                  // type the empty attribute had before.
                  xpdmObject.getCustomAttrs().set(xname, defaultValue, at.getType().value());
                  if(null!=this.params.report) {
                    this.params.report.getMessages().add("Set default value " + defaultValue + " for " + xname + " in " + xpdmObject);
                  }
                }
                // Returning here means that, for a matched attribute, the form attributes and
                // later custom objects are never consulted.
                return;
              }
            }
            // Form attributes are searched only after the direct custom attributes of the same
            // custom object found no match.
            Iterator<Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes> itAf = co.getCustomFormAttributes().iterator();
            while(itAf.hasNext()) {
              Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes af = itAf.next();
              Iterator<CustomAttributeType> ii = af.getCustomAttribute().iterator();
              while(ii.hasNext()) {
                at = ii.next();
                if(at.getXname().equals(xname) && !at.isCore()) {
                  defaultValue = at.getDefaultValue();
                  if(!StringUtil.isNullOrEmpty(defaultValue)) {
                    xpdmObject.getCustomAttrs().set(xname, defaultValue, at.getType().value());
                    if(null!=this.params.report) {
                      this.params.report.getMessages().add("Set default value " + defaultValue + " for " + xname + " in " + xpdmObject);
                    }
                  }
                  return;
                }
              }
            }
            // it is not found, go on
          }
        }
      }
      // The Enovia side has no form attribute search; only the direct custom attributes of
      // matching custom objects are checked.
      if(enoviaCustomAttributes!= null) {
        for(com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping.CustomObject co : enoviaCustomAttributes.getCustomObject()) {
          if(xpdmTypeTagname.equals(co.getXname()) && mappingType.equals(co.getMappingtype())) {
            Iterator<CustomAttributeType> itAt = co.getCustomAttribute().iterator();
            while(itAt.hasNext()) {
              at = itAt.next();
              if(at.getXname().equals(xname) && !at.isCore()) {
                defaultValue = at.getDefaultValue();
                if(!StringUtil.isNullOrEmpty(defaultValue)) {
                  xpdmObject.getCustomAttrs().set(xname, defaultValue, at.getType().value());
                  if(null!=this.params.report) {
                    this.params.report.getMessages().add("Set default value " + defaultValue + " for " + xname + " in " + xpdmObject);
                  }
                }
                return;
              }
            }
            // it is not found, go on
          }
        }
      }
      return;
    } catch (Exception e) {
      String logMessage = "Failed to set default value to  " + xname + " in " + xpdmObject + ": " + e.getMessage();
      this.state.getWarnings().add(logMessage);
    }
  }

  /**
   * Flags a product instance with XCI_CHECKADDRELATION=TRUE when its owner is a CATProduct and its
   * instancing product is not a CATProduct and has no CATPart representation. File format checks
   * ignore case. For example, an assembly instancing a product whose only Rep3DAggr has format cgr
   * gets the flag; with a CATPart representation it does not.
   */
  private void addCheckAddRelationProperty(XpdmXml xpdmXml) {
    List<Rep3DAggr> repAggrList = xpdmXml.getAll(Rep3DAggr.class);
    List<ProductInst> psiList = xpdmXml.getAll(ProductInst.class);
    for (ProductInst psi : psiList) {
      Product ownedProduct = xpdmXml.get(Product.class, psi.getOwned());
      if (ownedProduct == null) {
        continue;
      }
      FileRef ownedFrRef = ownedProduct.getFileRef();
      if(ownedFrRef==null ||
          ownedFrRef.getFormat()==null ||
          !"CATProduct".equalsIgnoreCase(ownedFrRef.getFormat().getContent())) {
        continue;
      }
      Product instancingProduct = xpdmXml.get(Product.class, psi.getInstancing());
      if (instancingProduct == null) {
        continue;
      }
      FileRef instancingFrRef = instancingProduct.getFileRef();
      // An instancing product with no file reference or no format counts as not a CATProduct and
      // stays a candidate for the flag.
      if(instancingFrRef!=null &&
          instancingFrRef.getFormat()!=null &&
          "CATProduct".equalsIgnoreCase(instancingFrRef.getFormat().getContent())) {
        continue;
      }
      String instancingId = instancingProduct.getInternalId();
      boolean isCATPartLinkedToInstancingProduct = false;
      for (Rep3DAggr repAggr : repAggrList) {
        // With a null instancing ID no representation can match, so such an instance is always
        // flagged.
        if (instancingId == null || !instancingId.equals(repAggr.getOwned())) {
          continue;
        }
        FileRef frRef = repAggr.getFileRef();
        if (frRef != null && frRef.getFormat() != null &&
            "CATPart".equalsIgnoreCase(frRef.getFormat().getContent())) {
          isCATPartLinkedToInstancingProduct = true;
          break;
        }
      }
      if (!isCATPartLinkedToInstancingProduct) {
        psi.getCustomAttrs().set("XCI_CHECKADDRELATION", "TRUE");
      }
    }
  }

  /**
   * Resolves every model name of every product instance's effectivity variants to an item ID and
   * then renames the variant feature and option names for that item. The priority is the first
   * model mapping of that name whose item ID is among the document's product IDs, then the first
   * mapping of that name, then the model name itself. For example, M1 mapped to X and Y with Y
   * present gives Y, with neither present gives X, and with no mapping gives M1.
   */
  private void doConvertConfiguration(OperationContext ctx, XpdmXml xpdmXml) throws XciConfigException, XciException {
    List<Product> productList = xpdmXml.getAll(Product.class);
    // Distinct product IDs of the document; they decide which configured item ID is preferred.
    List<String> idList = new ArrayList<>();
    for (Product product : productList) {
      String id = product.getId();
      if (!idList.contains(id)) {
        idList.add(id);
      }
    }
    List<ProductInst> psiList = xpdmXml.getAll(ProductInst.class);
    for (ProductInst productInst : psiList) {
      XpdmXmlVariant[] aXpdmXmlVariant = productInst.getEffectivityVariants();
      if (aXpdmXmlVariant != null && aXpdmXmlVariant.length > 0) {
        List<String> modelNames = new ArrayList<>();
        for (XpdmXmlVariant xpdmXmlVariant : aXpdmXmlVariant) {
          modelNames.add(xpdmXmlVariant.modelName);
        }
        LOG.debug("Model names found [" + ListUtil.toString(modelNames) + "]");
        if (modelNames.size() > 0) {
          for (String modelName : modelNames) {
            boolean isMappingFound = false;
            String firstItemIdForDebugMessage = null;
            // Reads the global settings rather than the operation context passed in; a missing PDM
            // section or configuration leads straight to the fallbacks below.
            Pdm.Configuration configuration = Settings.general().getPdm() != null ?
                Settings.general().getPdm().getConfiguration() : null;
            if (configuration !=null) {
              for (Pdm.Configuration.ModelMapping modelMapping : configuration.getModelMapping()) {

                if (modelMapping != null && !StringUtil.isNullOrEmpty(modelName)
                        && modelName.equals(modelMapping.getName())) {
                  String itemId = modelMapping.getItemId();
                  if (firstItemIdForDebugMessage == null) {
                    firstItemIdForDebugMessage = itemId;
                  }
                  if (idList.contains(itemId)) {
                    LOG.debug("Found referenced id [" + itemId + "] in idList for Model [" + modelName + "]");
                    // The map is shared across instances; a model name seen again is resolved the
                    // same way and its entry is overwritten with the same result.
                    this.state.getModelItemIdMap().put(modelName,itemId);
                    isMappingFound=true;
                    break;
                  }
                }
              }
            }
            if(!isMappingFound && firstItemIdForDebugMessage!=null) {
              String logMessage = "using item ID from configuraion [" + firstItemIdForDebugMessage+ "] for Model [" + modelName + "]";
              LOG.debug(logMessage);
              this.state.getModelItemIdMap().put(modelName,firstItemIdForDebugMessage);
              isMappingFound=true;
            }
            if (!isMappingFound && !StringUtil.isNullOrEmpty(modelName)) {
              LOG.debug("No Model Mapping found in the configuration for Model [" + modelName + "]. "
                      + "The Model Name will be used as Item Id to find Configuration Context Item i.e. [" + modelName + "]");
              this.state.getModelItemIdMap().put(modelName,modelName);
              isMappingFound=true;
            }
            // Reached only for a null or empty model name with no mapping, since a non-empty name
            // falls back to itself; this aborts the whole conversion.
            if (!isMappingFound) {
              String logMessage = "Cannot find referenced id for Model [" + modelName + "]";
              LOG.debug(logMessage);
              throw new ConvertMetadataException(logMessage);
            }
          }
        }
        // Option name and value translation is driven by files under the application home
        // directory.
        final OptionMappingUtil oou = new OptionMappingUtil(new File(Settings.getHomeDirectory()));
        // rename the feature names and  option values
        for (XpdmXmlVariant xpdmXmlVariant : aXpdmXmlVariant) {
          // Every model name was put into the map above, so each variant is renamed against its
          // resolved item ID.
          String itemId = this.state.getModelItemIdMap().get(xpdmXmlVariant.modelName);
          renameVariantNames(itemId,oou, xpdmXmlVariant);
        }
      }
    }
  }

  /**
   * Opens one connector per variant, closes it afterwards, passes XciException through unchanged
   * and wraps any other exception in an XciException.
   */
  private void renameVariantNames(String idInternal, OptionMappingUtil oou, XpdmXmlVariant xpdmXmlVariant)
      throws XciException {
    try (I3DXConnector connector = Connector.get()) {
      renameVariantNamesRecursive(idInternal,oou, xpdmXmlVariant.variantConditionElements, connector);
    } catch (XciException xe) {
      throw xe;
    } catch (Exception e) {
      throw new XciException("Failed to rename variant names: " + e.getMessage(), e);
    }
  }

  /**
   * Walks the variant condition tree depth first: feature conditions are renamed in place and any
   * other element is searched through its children. The configuration type comes from the
   * Teamcenter configuration import settings, or from a new default ConfigurationImport when that
   * section is missing.
   */
  private void renameVariantNamesRecursive(String idInternal, OptionMappingUtil oou,
          VariantConditionElement[] variantConditionElements, I3DXConnector connector) {
    Teamcenter.ConfigurationImport cmi =
        Settings.general().getTeamcenter() != null && Settings.general().getTeamcenter().getConfigurationImport()!=null
        ? Settings.general().getTeamcenter().getConfigurationImport()
        : new Teamcenter.ConfigurationImport();
    ConfigurationType configType = cmi.getConfigurationType();

    for (VariantConditionElement vce : variantConditionElements) {
      if (vce instanceof VariantFeatureCondition) {
        // query the option group of this feature; an empty result means names and values are mapped directly
        String fnamRef = ((VariantFeatureCondition) vce).featureName;
        String[] options=null;
        try {
          options = connector.configurationOptionGroupQuery(fnamRef, (short) 1);
        } catch(EnoviaException ee) {
          LOG.error("Failed to query option group " + ee.getMessage(), ee);
        }
        // Without an option group, the feature name and each option value are translated one to
        // one.
        if(null==options || options.length==0) {
          for (int i = 0; i < ((VariantFeatureCondition) vce).optionNames.length; i++) {
            String optionValue = ((VariantFeatureCondition) vce).optionNames[i];
            ((VariantFeatureCondition) vce).optionNames[i] = oou.getOptionValue(idInternal, fnamRef, optionValue);
          }
          ((VariantFeatureCondition) vce).featureName = oou.getOptionName(idInternal, fnamRef);
          continue;
        }

        // A feature condition with no option values is left unchanged apart from the error log.
        if (((VariantFeatureCondition) vce).optionNames.length == 0) {
          LOG.error("Found no option value, ignoring [" + fnamRef + "]");
        } else if (ConfigurationType.PRODUCT_CONFIGURATOR.equals(configType)) {
          for (int i = 0; i < ((VariantFeatureCondition) vce).optionNames.length; i++) {
            String optionValueRef = ((VariantFeatureCondition) vce).optionNames[i];
            ((VariantFeatureCondition) vce).optionNames[i] = oou.getOptionValue(idInternal, fnamRef, optionValueRef);
          }
          ((VariantFeatureCondition) vce).featureName = oou.getOptionName(idInternal, fnamRef);
        } else {
          // Other configuration types collapse the condition to a single option group name and
          // value built from the translated feature name and the first option value; any further
          // values are dropped.
          if (((VariantFeatureCondition) vce).optionNames.length > 1) {
            LOG.error("Found more than one option value, ignoring other values for [" + fnamRef + "]");
          }
          // use first only
          String optionValueRef = ((VariantFeatureCondition) vce).optionNames[0];
          String fnam = oou.getOptionName(idInternal, fnamRef);
          String opnamn = oou.getOptionValue(idInternal, fnamRef, optionValueRef);
          ((VariantFeatureCondition) vce).featureName = oou.buildOptionGroupName(fnam, opnamn);
          ((VariantFeatureCondition) vce).optionNames = new String[] { oou.buildOptionGroupValue(fnam, opnamn) };
        }

      } else {
        renameVariantNamesRecursive(idInternal,oou, vce.variantConditionElements, connector);
      }
    }
  }

  /**
   * Assigns every object a new mapping type. It starts from the default mapping, replaces that
   * with a non-empty idElectricTypeMapping entry, and, if the object already has a mapping type,
   * with the first rule in the mode's list whose source type equals it. For example, current type
   * PdmA with a rule PdmA to V6A gives V6A; with no rule the default or electric value is kept.
   */
  private void doConvertMetadata(Conversion.TypeMapping typeMapping, XpdmXml xpdmXml,
      Map<Class<?>, List<String>> typesByClass)
      throws ConvertMetadataException {
    List<XpdmBaseObject> objects = xpdmXml.getAll(XpdmBaseObject.class);
    List<Mapping> pdm2v6 = new ArrayList<>();
    // A null or disabled type mapping, or a missing direction, leaves the list empty, so only the
    // default and electric values are used.
    if (null != typeMapping && typeMapping.isEnabled() && null != typeMapping.getPdmToV6()) {
      pdm2v6 = typeMapping.getPdmToV6().getMapping();
    }
    List<Mapping> v62pdm = new ArrayList<>();
    if (null != typeMapping && typeMapping.isEnabled() && null != typeMapping.getV6ToPdm()) {
      v62pdm = typeMapping.getV6ToPdm().getMapping();
    }
    Iterator<XpdmBaseObject> it = objects.iterator();
    while (it.hasNext()) {
      XpdmBaseObject object = it.next();
      List<String> mappingTypesByType = null;
      if (typesByClass.containsKey(object.getClass())) {
        mappingTypesByType = typesByClass.get(object.getClass());
      } else {
        mappingTypesByType = new ArrayList<>();
        typesByClass.put(object.getClass(), mappingTypesByType);
      }

      String newMappingType = defaultMapping;
      String currentMappingType = object.getMappingType();

      if(null!=this.params.idElectricTypeMapping &&
          this.params.idElectricTypeMapping.containsKey(object.getInternalId())) {
        String mt = this.params.idElectricTypeMapping.get(object.getInternalId());
        if(!StringUtil.isNullOrEmpty(mt)) {
          newMappingType = mt;
        }
      }
      // Objects without a current mapping type never reach the mode check, so an unsupported mode
      // fails only once an object with a mapping type is met.
      if (!StringUtil.isNullOrEmpty(currentMappingType)) {
        if (this.params.mode == ConvertMode.PdmToV6) {
          LOOKUP_PDM2V6:
          for (Mapping map : pdm2v6) {
            if (currentMappingType.equals(map.getPdmType())) {
              newMappingType = map.getV6Type();
              break LOOKUP_PDM2V6;
            }
          }
        } else if (this.params.mode == ConvertMode.V6ToPdm) {
          LOOKUP_V62PDM:
          for (Mapping map : v62pdm) {
            if (currentMappingType.equals(map.getV6Type())) {
              newMappingType = map.getPdmType();
              break LOOKUP_V62PDM;
            }
          }
        } else {
          throw new ConvertMetadataException("mode " + this.params.mode + " is not supported!");
        }
      }
      object.setMappingType(newMappingType);
      LOG.debug("Set " + newMappingType + " as mapping to " + object.toString());
      // One entry per object, so the class lists keep duplicates; doConvert dedupes them for the
      // summary.
      mappingTypesByType.add(newMappingType);
    }
  }

  /**
   * For V5 power-by import, removes product instances under CATProduct owners whose instancing is
   * another CATProduct, or a 3D part whose representation has one of the configured file types. It
   * also removes drawing instances whose drawing has no CAD origin.
   */
  private void removeInstancesForV5PowerByXPDMImport(XpdmXml xpdmXml) {
    if(Settings.admin().getEnovia().getImportPowerBy() == null
        || !Settings.admin().getEnovia().getImportPowerBy().isEnabled()
        || Settings.admin().getAdministration().getTDXImportMode() != TDXImportModeType.IMPORT_XPDM) {
      return;
    }
    // The loops iterate over copies because they remove entries from the document while running.
    List<ProductInst> productInsts = new ArrayList<>(xpdmXml.getProductStructure().getAllProductInsts());
    List<DrawingInst> drawingInsts = new ArrayList<>(xpdmXml.getProductStructure().getAllDrawingInsts());
    Map<String,Rep3DAggr> productIdToRep3DAggr = new HashMap<>();
    // Keyed by owning product; if a product owns several Rep3DAggr objects the last one read wins.
    for(Rep3DAggr rep3dAggr : xpdmXml.getAll(Rep3DAggr.class)) {
      productIdToRep3DAggr.put(rep3dAggr.getOwned(), rep3dAggr);
    }
    // Defaults to CATPart only; a configured list replaces the default entirely rather than adding
    // to it.
    List<String> v5RemoveInstancesForRepresentationFileTypes = new ArrayList<>();
    v5RemoveInstancesForRepresentationFileTypes.add("CATPart");
    if(null != Settings.admin().getEnovia().getImportPowerBy().getV5RemoveInstancesForRepresentationFileTypeList()
        && null != Settings.admin().getEnovia().getImportPowerBy().getV5RemoveInstancesForRepresentationFileTypeList().getV5RemoveInstancesForRepresentationFileType()) {
      List<String> rftl = Settings.admin().getEnovia().getImportPowerBy().getV5RemoveInstancesForRepresentationFileTypeList()
          .getV5RemoveInstancesForRepresentationFileType();
      v5RemoveInstancesForRepresentationFileTypes.clear();
      v5RemoveInstancesForRepresentationFileTypes.addAll(rftl);
    }
    for(ProductInst pi : productInsts) {
      if(!StringUtil.isNullOrEmpty(pi.getOwned())) {
        Product owned = xpdmXml.get(Product.class, pi.getOwned());

        FileRef ownedFileRef = owned.getFileRef();
        if(ownedFileRef != null && ownedFileRef.getFormat() != null && "CATProduct".equalsIgnoreCase(ownedFileRef.getFormat().getContent())) {
          // we found an assembly, now is the instancing a part?
          Product instancing = xpdmXml.get(Product.class, pi.getInstancing());
          FileRef instancingFileRef = instancing.getFileRef();

          if(instancingFileRef != null && instancingFileRef.getFormat() != null && "CATProduct".equalsIgnoreCase(instancingFileRef.getFormat().getContent())) {
            xpdmXml.remove(pi);

          } else if(instancing.is3DPart() && productIdToRep3DAggr.containsKey(instancing.getInternalId())) {
            Rep3DAggr rep3dAggr = productIdToRep3DAggr.get(instancing.getInternalId());
            // This check is a case-sensitive list match, unlike the case-insensitive format
            // comparisons elsewhere.
            if(rep3dAggr.getFileRef() != null && rep3dAggr.getFileRef().getFormat() != null && v5RemoveInstancesForRepresentationFileTypes.contains(rep3dAggr.getFileRef().getFormat().getContent())) {
              xpdmXml.remove(pi);
            }
          }
        }
      }
    }

    for(DrawingInst drawingInst : drawingInsts) {
      Drawing instancing = xpdmXml.get(Drawing.class, drawingInst.getInstancing());
      if (instancing.getCADOrigin() == null) {
        xpdmXml.remove(drawingInst);
      }
    }
  }

  /**
   * For NX-origin products, renames each Rep3DAggr with a file reference to its file name when a
   * cgr file of that name is readable in the work directory.
   */
  private void retitleRep3DForNXPowerByXPDMImport(XpdmXml xpdmXml) {
    if(Settings.admin().getEnovia().getImportPowerBy() == null
        || !Settings.admin().getEnovia().getImportPowerBy().isEnabled()
        || Settings.admin().getAdministration().getTDXImportMode() != TDXImportModeType.IMPORT_XPDM) {
      return;
    }
    for(Rep3DAggr rep3dAggr : xpdmXml.getAll(Rep3DAggr.class)) {
      Product productOwner = xpdmXml.get(Product.class, rep3dAggr.getOwned());
      if(productOwner.getCADOrigin() != null
          && productOwner.getCADOrigin() == CADOrigin.NX
          && rep3dAggr.getFileRef() != null) {
        retitleXpdmxmlNodeForNXPowerByXPDMImport(rep3dAggr, "cgr");
      }
    }
  }

  /**
   * Same retitling for NX-origin drawings with a file reference, checking for an svg file instead
   * of cgr.
   */
  private void retitleDrawingForNXPowerByXPDMImport(XpdmXml xpdmXml) {
    if(Settings.admin().getEnovia().getImportPowerBy() == null
        || !Settings.admin().getEnovia().getImportPowerBy().isEnabled()
        || Settings.admin().getAdministration().getTDXImportMode() != TDXImportModeType.IMPORT_XPDM) {
      return;
    }
    for(Drawing drawing : xpdmXml.getAll(Drawing.class)) {
      if(drawing.getCADOrigin() != null
          && drawing.getCADOrigin() == CADOrigin.NX
          && drawing.getFileRef() != null) {
        retitleXpdmxmlNodeForNXPowerByXPDMImport(drawing, "svg");
      }
    }
  }

  /**
   * Example: file name bracket with extension cgr checks workDir/bracket.cgr and, when readable,
   * sets the title to bracket; otherwise the title is kept.
   */
  private void retitleXpdmxmlNodeForNXPowerByXPDMImport(XpdmFileObject xpdmFileObject, String fileExtension) {
    String filename = xpdmFileObject.getFileRef().getFileName();
    String fileName = filename + "." + fileExtension;
    if(Files.isReadable(workDir.toPath().resolve(fileName))) {
      String oldTitle = xpdmFileObject.getName();
      xpdmFileObject.setName(filename);
      LOG.debug("replaced title [{}] of representation [{}] for NX POWER'BY import with [{}]", oldTitle, xpdmFileObject, filename);
    }
  }

  /**
   * For drawing instances whose owning product has NX origin, replaces the instance with a
   * CADRelationship of link type DRAWING from the drawing to the product. The relationship keeps
   * the instance's internal ID, unique ID and timestamps, so references by ID still resolve.
   * Instances under products of any other origin are left as they are.
   */
  private void convertDrawingInstToCADRelationshipForNXPowerByXPDMImport(XpdmXml xpdmXml) {
    if(Settings.admin().getEnovia().getImportPowerBy() == null
        || !Settings.admin().getEnovia().getImportPowerBy().isEnabled()
        || Settings.admin().getAdministration().getTDXImportMode() != TDXImportModeType.IMPORT_XPDM) {
      return;
    }
    for(DrawingInst drawingInst : xpdmXml.getAll(DrawingInst.class)) {
      Product productOwner = xpdmXml.get(Product.class, drawingInst.getOwned());
      Drawing drawingInstancing = xpdmXml.get(Drawing.class, drawingInst.getInstancing());
      if(productOwner.getCADOrigin() != null
          && productOwner.getCADOrigin() == CADOrigin.NX) {
        // for NX the drawing instance is converted instead of removed
        CADRelationship cadRelationship = xpdmXml.newCADRelationship();
        cadRelationship.setInternalId(drawingInst.getInternalId());
        cadRelationship.setUniqueId(drawingInst.getUniqueId());
        cadRelationship.setTimeModified(drawingInst.getTimeModified());
        cadRelationship.setTimeCreated(drawingInst.getTimeCreated());
        cadRelationship.setFrom(drawingInstancing.getInternalId());
        cadRelationship.setTo(productOwner.getInternalId());
        cadRelationship.setCadOrigin(CADOrigin.NX);
        cadRelationship.setLinkType(LinkType.DRAWING);
        xpdmXml.remove(drawingInst);
        xpdmXml.put(cadRelationship);
        LOG.info("converted {} to {} for NX POWER'BY import", drawingInst, cadRelationship);
      }
    }
  }

  /**
   * Updates the custom attributes of the XPDM objects that are flagged for import in the Enovia
   * custom attribute mapping, using the 3DX import value of the customization.
   * @param xpdmXml the XPDM document to update
   */
  private void updateCustomAttributesFor3DXImport(XpdmXml xpdmXml) {
    // Any failure is only logged; the attributes updated so far keep their new values and the
    // conversion continues.
    try {
      // First read the Enovia settings to identify the custom attributes to be updated.
      Map<String,CustomAttributeType> customAttributes2Update = new HashMap<>();
      if(Settings.general().getEnovia()!=null
          && Settings.general().getEnovia().getCustomAttributeMapping()!=null
          && Settings.general().getEnovia().getCustomAttributeMapping().getCustomObject()!=null
          && !Settings.general().getEnovia().getCustomAttributeMapping().getCustomObject().isEmpty()) {
        for(com.caltelix.xci.settings.general.Enovia.CustomAttributeMapping.CustomObject customObject :
          Settings.general().getEnovia().getCustomAttributeMapping().getCustomObject()) {
          if(customObject.getCustomAttribute()!=null
              && !customObject.getCustomAttribute().isEmpty()) {
            for(CustomAttributeType customAttribute : customObject.getCustomAttribute()) {
              // The format is object xname#!#mapping type#!#custom attribute xname.
              if (customAttribute.isImport()) {
                // Example key: a Product custom object with mapping type MT and attribute desc
                // gives Product#!#MT#!#desc; it matches objects by simple class name and their
                // already converted mapping type.
                customAttributes2Update.put(customObject.getXname() + "#!#" + customObject.getMappingtype() +
                    "#!#" + customAttribute.getXname(), customAttribute);
              }
            }
          }
        }
      }
      if(customAttributes2Update.isEmpty()) {
        LOG.debug("no custom attributes to update for 3DX import");
        return;
      }
      // The debug text splits each key back into tab-separated fields, one key per line, and a
      // failure building it is only logged.
      if(LOG.isDebugEnabled()) {
        String log = "";
        try {
          log= customAttributes2Update.keySet().stream().
              map(x -> String.join("\t",x.split("#!#")))
              .collect(Collectors.joining("\n\t"));
        } catch (Throwable t) {
          LOG.atError().withThrowable(t).log("failed to create log message when updating custom attributes for 3DX import:\n\t{}", t.getMessage());
        }
        LOG.debug("update custom attributes for 3DX import for configured attributes: {}", log);
      } else {
        LOG.info("updating custom attributes for 3DX import");
      }
      // next step is to iterate through all objects' custom attributes and set the new custom attribute values.
      CustomAttributeValue customAttributeValue = Customization.get().getCustInstance(CustomAttributeValue.class);
      for (XpdmBaseObject xpdmObject : xpdmXml.getAll(XpdmBaseObject.class)) {
        // These are the original custom attributes.
        PdmNameValueSet nvs = xpdmObject.getCustomAttrs();
        for (String xname : nvs.keySet()) {
          String mappingAttributeName = xpdmObject.getClass().getSimpleName() + "#!#" + xpdmObject.getMappingType()
              + "#!#" + xname;
          // Update the attribute in case it exists in the settings.
          if (customAttributes2Update.containsKey(mappingAttributeName)) {
            String value = nvs.getValue(xname);
            String newValue = customAttributeValue.get3dxImportValue(xpdmObject, xname, nvs.getValue(xname),
                customAttributes2Update.get(mappingAttributeName));
            // The attribute keeps its existing type; only its value is replaced.
            nvs.set(xname, newValue, nvs.getType(xname));
            LOG.debug("updated custom attribute {} from {} to {} on {}",xname, value, newValue, xpdmObject);
          }
        }
      }
    } catch (Exception e) {
      LOG.atError().withThrowable(e).log("failed to update custom attributes for 3DX import: {}", e.getMessage());
    }
  }
}
