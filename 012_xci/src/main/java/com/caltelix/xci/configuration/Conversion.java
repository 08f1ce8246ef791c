package com.caltelix.xci.configuration;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.XmlValue;

import java.util.ArrayList;
import java.util.List;

import javax.xml.datatype.Duration;

/**
 * Because propOrder is empty, the children of Conversion map to an xs:all group. They may appear
 * in any order, but each one may appear at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Conversion", propOrder = {

})
public class Conversion {

  @XmlElement(name = "TempDir")
  @XmlSchemaType(name = "anyURI")
  protected String tempDir;
  @XmlElement(name = "PersistentDir")
  @XmlSchemaType(name = "anyURI")
  protected String persistentDir;
  // A JAXB defaultValue on an element is used only when the element is present but empty. When the
  // element is absent, the field stays null, so every Boolean, Integer, Long and Duration getter
  // in this class can return null and callers must supply their own fallback.
  @XmlElement(name = "CleanupPersistentDir", defaultValue = "false")
  protected Boolean cleanupPersistentDir;
  // The default of -1 applies only to an empty CleanupReportDirDaysToKeep element. An absent
  // element leaves this field null, not -1.
  @XmlElement(name = "CleanupReportDirDaysToKeep", defaultValue = "-1")
  protected Integer cleanupReportDirDaysToKeep;
  @XmlElement(name = "RenameFilesAfterDownload", defaultValue = "true")
  protected Boolean renameFilesAfterDownload;
  @XmlElement(name = "DisablePdmImportSkipNotModified", defaultValue = "false")
  protected Boolean disablePdmImportSkipNotModified;
  @XmlElement(name = "LegacyTransformationSupport")
  protected LegacyTransformationSupport legacyTransformationSupport;
  @XmlElement(name = "IgnoreNon3DPartGeometries")
  protected IgnoreNon3DPartGeometries ignoreNon3DPartGeometries;
  @XmlElement(name = "RenameFileTypesAfterDownload")
  protected RenameFileTypesAfterDownload renameFileTypesAfterDownload;
  @XmlElement(name = "Database")
  protected Database database;
  @XmlElement(name = "GetCADObjectForDeltaMigration")
  protected GetCADObjectForDeltaMigration getCADObjectForDeltaMigration;
  @XmlElement(name = "ImportPdm")
  protected ImportPdm importPdm;
  @XmlElement(name = "ExportPdm")
  protected ExportPdm exportPdm;
  @XmlElement(name = "Import3DX")
  protected Import3DX import3DX;
  @XmlElement(name = "V6MaturityToPdmStatusMappingList")
  protected V6MaturityToPdmStatusMappingList v6MaturityToPdmStatusMappingList;
  @XmlElement(name = "V6LifecycleForPdmTypeMappingList")
  protected V6LifecycleForPdmTypeMappingList v6LifecycleForPdmTypeMappingList;
  @XmlElement(name = "PdmStatusToV6MaturityMappingList")
  protected PdmStatusToV6MaturityMappingList pdmStatusToV6MaturityMappingList;
  @XmlElement(name = "PdmStatusUpdateHandling")
  protected PdmStatusUpdateHandling pdmStatusUpdateHandling;
  @XmlElement(name = "UseXidFromOccId", defaultValue = "false")
  protected Boolean useXidFromOccId;
  @XmlElement(name = "PdmRevisionMapping")
  @XmlSchemaType(name = "string")
  protected RevisionSchemaForPdmType pdmRevisionMapping;
  @XmlElement(name = "PdmDocumentRevisionMapping")
  @XmlSchemaType(name = "string")
  protected RevisionSchemaForPdmType pdmDocumentRevisionMapping;
  @XmlElement(name = "RevisionCleanupForPdm")
  protected RevisionCleanupForPdm revisionCleanupForPdm;
  @XmlElement(name = "UserMappingForPdm")
  protected UserMappingForPdm userMappingForPdm;
  // The schema marks this element as required, but unmarshalling without schema validation does
  // not enforce it, so the field can still be null.
  @XmlElement(name = "V6PdmFileType", required = true)
  protected V6PdmFileType v6PdmFileType;
  @XmlElement(name = "PdmV6FileType", required = true)
  protected PdmV6FileType pdmV6FileType;
  @XmlElement(name = "PdmExportValidation")
  protected PdmExportValidation pdmExportValidation;
  // This element is required in the same way as V6PdmFileType: the check depends on schema
  // validation, so a null value is still possible here.
  @XmlElement(name = "Projects", required = true)
  protected Projects projects;
  @XmlElement(name = "Customizations")
  protected Customizations customizations;
  // Because the element is nillable, an xsi:nil SetTimeModified unmarshals to null, the same as an
  // absent element. Neither case can be told apart from the other through this getter.
  @XmlElement(name = "SetTimeModified", nillable = true)
  protected SetTimeModified setTimeModified;
  @XmlElement(name = "SharedFileTypeExtensions")
  protected SharedFileTypeExtensions sharedFileTypeExtensions;
  @XmlElement(name = "ExclusionListFile")
  @XmlSchemaType(name = "anyURI")
  protected String exclusionListFile;
  @XmlElement(name = "ExclusionCATProductsListFile")
  @XmlSchemaType(name = "anyURI")
  protected String exclusionCATProductsListFile;
  @XmlElement(name = "TimeModifiedExclusionListFile")
  protected TimeModifiedExclusionListFile timeModifiedExclusionListFile;
  // DummyProductData is nillable, so xsi:nil and absence both leave this field null.
  @XmlElement(name = "DummyProductData", nillable = true)
  protected DummyProductData dummyProductData;
  @XmlElement(name = "V5ToV6Preprocessing")
  protected V5ToV6Preprocessing v5ToV6Preprocessing;
  @XmlElement(name = "V6ToV5Postprocessing")
  protected V6ToV5Postprocessing v6ToV5Postprocessing;
  @XmlElement(name = "CoexistenceXpdmXmlProcessing")
  protected CoexistenceXpdmXmlProcessing coexistenceXpdmXmlProcessing;
  @XmlElement(name = "DwcProductStructureExport")
  protected DwcProductStructureExport dwcProductStructureExport;
  @XmlElement(name = "FileConversion")
  protected FileConversion fileConversion;
  @XmlElement(name = "RenameDuplicateInstanceNames", defaultValue = "false")
  protected Boolean renameDuplicateInstanceNames;
  @XmlElement(name = "CopyInstanceOrderNumberToV6", defaultValue = "true")
  protected Boolean copyInstanceOrderNumberToV6;
  // The enum is written as its string form. The ExportFiles default is used only when the element
  // is present but empty.
  @XmlElement(name = "TDXExportMode", defaultValue = "ExportFiles")
  @XmlSchemaType(name = "string")
  protected TDXExportModeType tdxExportMode;
  @XmlElement(name = "TDXImportMode", defaultValue = "ImportXPDM")
  @XmlSchemaType(name = "string")
  protected TDXImportModeType tdxImportMode;
  @XmlElement(name = "ProcessStatusOnlySessionUser", defaultValue = "true")
  protected Boolean processStatusOnlySessionUser;
  // The default of 50 appears only for an empty element. An absent ProcessStatusMaxReturn yields
  // null.
  @XmlElement(name = "ProcessStatusMaxReturn", defaultValue = "50")
  protected Integer processStatusMaxReturn;
  // P7D is an xs:duration of seven days. It is parsed into a javax.xml.datatype.Duration only for
  // an empty element. When the element is absent, the field is null.
  @XmlElement(name = "ProcessStatusMaxDuration", defaultValue = "P7D")
  protected Duration processStatusMaxDuration;
  @XmlElement(name = "ReconciliationMode")
  @XmlSchemaType(name = "string")
  protected ReconciliationModeType reconciliationMode;
  // An xs:unsignedInt can reach 4294967295, which overflows int. That is why this field and the
  // other unsignedInt fields are Long rather than Integer.
  @XmlElement(name = "JobReceiverThreadPoolSize", defaultValue = "5")
  @XmlSchemaType(name = "unsignedInt")
  protected Long jobReceiverThreadPoolSize;
  @XmlElement(name = "JobReceiverComplexThreadPoolSize", defaultValue = "3")
  @XmlSchemaType(name = "unsignedInt")
  protected Long jobReceiverComplexThreadPoolSize;
  // JobRetrySeconds is an unsignedInt stored as Long. Its default of 30 applies only when the
  // element is present but empty.
  @XmlElement(name = "JobRetrySeconds", defaultValue = "30")
  @XmlSchemaType(name = "unsignedInt")
  protected Long jobRetrySeconds;
  @XmlElement(name = "FolderNamingConcatenation")
  protected FolderNamingConcatenation folderNamingConcatenation;
  @XmlElement(name = "CSResourceBalancer")
  protected CSResourceBalancer csResourceBalancer;
  @XmlElement(name = "PartNumberMapping")
  protected PartNumberMapping partNumberMapping;
  @XmlElement(name = "SetFilterIn3DX", defaultValue = "true")
  protected Boolean setFilterIn3DX;
  @XmlElement(name = "StoreNamedStructure", defaultValue = "false")
  protected Boolean storeNamedStructure;
  @XmlElement(name = "UpdateCLOCInformationFrom3DX", defaultValue = "true")
  protected Boolean updateCLOCInformationFrom3DX;
  // The value is kept as one raw string, for example "2 5 6 7 9 10" with space-separated tokens.
  // Nothing in this class splits it or checks the tokens.
  @XmlElement(name = "CLOCInformationV6Master", defaultValue = "2 5 6 7 9 10")
  protected String clocInformationV6Master;
  // Like the V6 list, "1 3 8" stays an unsplit string. An absent element gives null, not the
  // default.
  @XmlElement(name = "CLOCInformationV5Master", defaultValue = "1 3 8")
  protected String clocInformationV5Master;
  @XmlElement(name = "HandleAuxFileAsMainFile", defaultValue = "false")
  protected Boolean handleAuxFileAsMainFile;
  @XmlElement(name = "SkipRepWithoutFile", defaultValue = "false")
  protected Boolean skipRepWithoutFile;
  @XmlElement(name = "OverwriteReleasedWithForce", defaultValue = "false")
  protected Boolean overwriteReleasedWithForce;
  @XmlElement(name = "JobQueuing")
  protected JobQueuing jobQueuing;
  @XmlElement(name = "TypeMapping")
  protected TypeMapping typeMapping;
  @XmlElement(name = "Part3DTypeList")
  protected Part3DTypeList part3DTypeList;

  /**
   * Gets the value of the tempDir property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getTempDir() {
    // Returns null when TempDir is absent. The anyURI type is not checked when the value is read
    // into this String.
    return tempDir;
  }

  /**
   * Sets the value of the tempDir property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setTempDir(String value) {
    this.tempDir = value;
  }

  /**
   * Gets the value of the persistentDir property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getPersistentDir() {
    return persistentDir;
  }

  /**
   * Sets the value of the persistentDir property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setPersistentDir(String value) {
    this.persistentDir = value;
  }

  /**
   * Gets the value of the cleanupPersistentDir property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isCleanupPersistentDir() {
    // This getter returns a Boolean wrapper and no default is applied here, so a missing
    // CleanupPersistentDir gives null. Unboxing that null throws NullPointerException.
    return cleanupPersistentDir;
  }

  /**
   * Sets the value of the cleanupPersistentDir property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setCleanupPersistentDir(Boolean value) {
    this.cleanupPersistentDir = value;
  }

  /**
   * Gets the value of the cleanupReportDirDaysToKeep property.
   *
   * @return possible object is {@link Integer }
   *
   */
  public Integer getCleanupReportDirDaysToKeep() {
    // A missing CleanupReportDirDaysToKeep element gives null here, not -1.
    return cleanupReportDirDaysToKeep;
  }

  /**
   * Sets the value of the cleanupReportDirDaysToKeep property.
   *
   * @param value allowed object is {@link Integer }
   *
   */
  public void setCleanupReportDirDaysToKeep(Integer value) {
    this.cleanupReportDirDaysToKeep = value;
  }

  /**
   * Gets the value of the renameFilesAfterDownload property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isRenameFilesAfterDownload() {
    // A missing element gives null even though the declared default is true. Callers must treat
    // null explicitly.
    return renameFilesAfterDownload;
  }

  /**
   * Sets the value of the renameFilesAfterDownload property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setRenameFilesAfterDownload(Boolean value) {
    this.renameFilesAfterDownload = value;
  }

  /**
   * Gets the value of the disablePdmImportSkipNotModified property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isDisablePdmImportSkipNotModified() {
    return disablePdmImportSkipNotModified;
  }

  /**
   * Sets the value of the disablePdmImportSkipNotModified property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setDisablePdmImportSkipNotModified(Boolean value) {
    this.disablePdmImportSkipNotModified = value;
  }

  /**
   * Gets the value of the legacyTransformationSupport property.
   *
   * @return possible object is {@link LegacyTransformationSupport }
   *
   */
  public LegacyTransformationSupport getLegacyTransformationSupport() {
    return legacyTransformationSupport;
  }

  /**
   * Sets the value of the legacyTransformationSupport property.
   *
   * @param value allowed object is {@link LegacyTransformationSupport }
   *
   */
  public void setLegacyTransformationSupport(LegacyTransformationSupport value) {
    this.legacyTransformationSupport = value;
  }

  /**
   * Gets the value of the ignoreNon3DPartGeometries property.
   *
   * @return possible object is {@link IgnoreNon3DPartGeometries }
   *
   */
  public IgnoreNon3DPartGeometries getIgnoreNon3DPartGeometries() {
    return ignoreNon3DPartGeometries;
  }

  /**
   * Sets the value of the ignoreNon3DPartGeometries property.
   *
   * @param value allowed object is {@link IgnoreNon3DPartGeometries }
   *
   */
  public void setIgnoreNon3DPartGeometries(IgnoreNon3DPartGeometries value) {
    this.ignoreNon3DPartGeometries = value;
  }

  /**
   * Gets the value of the renameFileTypesAfterDownload property.
   *
   * @return possible object is {@link RenameFileTypesAfterDownload }
   *
   */
  public RenameFileTypesAfterDownload getRenameFileTypesAfterDownload() {
    return renameFileTypesAfterDownload;
  }

  /**
   * Sets the value of the renameFileTypesAfterDownload property.
   *
   * @param value allowed object is {@link RenameFileTypesAfterDownload }
   *
   */
  public void setRenameFileTypesAfterDownload(RenameFileTypesAfterDownload value) {
    this.renameFileTypesAfterDownload = value;
  }

  /**
   * Gets the value of the database property.
   *
   * @return possible object is {@link Database }
   *
   */
  public Database getDatabase() {
    return database;
  }

  /**
   * Sets the value of the database property.
   *
   * @param value allowed object is {@link Database }
   *
   */
  public void setDatabase(Database value) {
    this.database = value;
  }

  /**
   * Gets the value of the getCADObjectForDeltaMigration property.
   *
   * @return possible object is {@link GetCADObjectForDeltaMigration }
   *
   */
  public GetCADObjectForDeltaMigration getGetCADObjectForDeltaMigration() {
    return getCADObjectForDeltaMigration;
  }

  /**
   * Sets the value of the getCADObjectForDeltaMigration property.
   *
   * @param value allowed object is {@link GetCADObjectForDeltaMigration }
   *
   */
  public void setGetCADObjectForDeltaMigration(GetCADObjectForDeltaMigration value) {
    this.getCADObjectForDeltaMigration = value;
  }

  /**
   * Gets the value of the importPdm property.
   *
   * @return possible object is {@link ImportPdm }
   *
   */
  public ImportPdm getImportPdm() {
    return importPdm;
  }

  /**
   * Sets the value of the importPdm property.
   *
   * @param value allowed object is {@link ImportPdm }
   *
   */
  public void setImportPdm(ImportPdm value) {
    this.importPdm = value;
  }

  /**
   * Gets the value of the exportPdm property.
   *
   * @return possible object is {@link ExportPdm }
   *
   */
  public ExportPdm getExportPdm() {
    return exportPdm;
  }

  /**
   * Sets the value of the exportPdm property.
   *
   * @param value allowed object is {@link ExportPdm }
   *
   */
  public void setExportPdm(ExportPdm value) {
    this.exportPdm = value;
  }

  /**
   * Gets the value of the import3DX property.
   *
   * @return possible object is {@link Import3DX }
   *
   */
  public Import3DX getImport3DX() {
    return import3DX;
  }

  /**
   * Sets the value of the import3DX property.
   *
   * @param value allowed object is {@link Import3DX }
   *
   */
  public void setImport3DX(Import3DX value) {
    this.import3DX = value;
  }

  /**
   * Gets the value of the v6MaturityToPdmStatusMappingList property.
   *
   * @return possible object is {@link V6MaturityToPdmStatusMappingList }
   *
   */
  public V6MaturityToPdmStatusMappingList getV6MaturityToPdmStatusMappingList() {
    return v6MaturityToPdmStatusMappingList;
  }

  /**
   * Sets the value of the v6MaturityToPdmStatusMappingList property.
   *
   * @param value allowed object is {@link V6MaturityToPdmStatusMappingList }
   *
   */
  public void setV6MaturityToPdmStatusMappingList(V6MaturityToPdmStatusMappingList value) {
    this.v6MaturityToPdmStatusMappingList = value;
  }

  /**
   * Gets the value of the v6LifecycleForPdmTypeMappingList property.
   *
   * @return possible object is {@link V6LifecycleForPdmTypeMappingList }
   *
   */
  public V6LifecycleForPdmTypeMappingList getV6LifecycleForPdmTypeMappingList() {
    return v6LifecycleForPdmTypeMappingList;
  }

  /**
   * Sets the value of the v6LifecycleForPdmTypeMappingList property.
   *
   * @param value allowed object is {@link V6LifecycleForPdmTypeMappingList }
   *
   */
  public void setV6LifecycleForPdmTypeMappingList(V6LifecycleForPdmTypeMappingList value) {
    this.v6LifecycleForPdmTypeMappingList = value;
  }

  /**
   * Gets the value of the pdmStatusToV6MaturityMappingList property.
   *
   * @return possible object is {@link PdmStatusToV6MaturityMappingList }
   *
   */
  public PdmStatusToV6MaturityMappingList getPdmStatusToV6MaturityMappingList() {
    return pdmStatusToV6MaturityMappingList;
  }

  /**
   * Sets the value of the pdmStatusToV6MaturityMappingList property.
   *
   * @param value allowed object is {@link PdmStatusToV6MaturityMappingList }
   *
   */
  public void setPdmStatusToV6MaturityMappingList(PdmStatusToV6MaturityMappingList value) {
    this.pdmStatusToV6MaturityMappingList = value;
  }

  /**
   * Gets the value of the pdmStatusUpdateHandling property.
   *
   * @return possible object is {@link PdmStatusUpdateHandling }
   *
   */
  public PdmStatusUpdateHandling getPdmStatusUpdateHandling() {
    return pdmStatusUpdateHandling;
  }

  /**
   * Sets the value of the pdmStatusUpdateHandling property.
   *
   * @param value allowed object is {@link PdmStatusUpdateHandling }
   *
   */
  public void setPdmStatusUpdateHandling(PdmStatusUpdateHandling value) {
    this.pdmStatusUpdateHandling = value;
  }

  /**
   * Gets the value of the useXidFromOccId property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isUseXidFromOccId() {
    // A missing UseXidFromOccId element gives null, not false.
    return useXidFromOccId;
  }

  /**
   * Sets the value of the useXidFromOccId property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setUseXidFromOccId(Boolean value) {
    this.useXidFromOccId = value;
  }

  /**
   * Gets the value of the pdmRevisionMapping property.
   *
   * @return possible object is {@link RevisionSchemaForPdmType }
   *
   */
  public RevisionSchemaForPdmType getPdmRevisionMapping() {
    return pdmRevisionMapping;
  }

  /**
   * Sets the value of the pdmRevisionMapping property.
   *
   * @param value allowed object is {@link RevisionSchemaForPdmType }
   *
   */
  public void setPdmRevisionMapping(RevisionSchemaForPdmType value) {
    this.pdmRevisionMapping = value;
  }

  /**
   * Gets the value of the pdmDocumentRevisionMapping property.
   *
   * @return possible object is {@link RevisionSchemaForPdmType }
   *
   */
  public RevisionSchemaForPdmType getPdmDocumentRevisionMapping() {
    return pdmDocumentRevisionMapping;
  }

  /**
   * Sets the value of the pdmDocumentRevisionMapping property.
   *
   * @param value allowed object is {@link RevisionSchemaForPdmType }
   *
   */
  public void setPdmDocumentRevisionMapping(RevisionSchemaForPdmType value) {
    this.pdmDocumentRevisionMapping = value;
  }

  /**
   * Gets the value of the revisionCleanupForPdm property.
   *
   * @return possible object is {@link RevisionCleanupForPdm }
   *
   */
  public RevisionCleanupForPdm getRevisionCleanupForPdm() {
    return revisionCleanupForPdm;
  }

  /**
   * Sets the value of the revisionCleanupForPdm property.
   *
   * @param value allowed object is {@link RevisionCleanupForPdm }
   *
   */
  public void setRevisionCleanupForPdm(RevisionCleanupForPdm value) {
    this.revisionCleanupForPdm = value;
  }

  /**
   * Gets the value of the userMappingForPdm property.
   *
   * @return possible object is {@link UserMappingForPdm }
   *
   */
  public UserMappingForPdm getUserMappingForPdm() {
    return userMappingForPdm;
  }

  /**
   * Sets the value of the userMappingForPdm property.
   *
   * @param value allowed object is {@link UserMappingForPdm }
   *
   */
  public void setUserMappingForPdm(UserMappingForPdm value) {
    this.userMappingForPdm = value;
  }

  /**
   * Gets the value of the v6PdmFileType property.
   *
   * @return possible object is {@link V6PdmFileType }
   *
   */
  public V6PdmFileType getV6PdmFileType() {
    return v6PdmFileType;
  }

  /**
   * Sets the value of the v6PdmFileType property.
   *
   * @param value allowed object is {@link V6PdmFileType }
   *
   */
  public void setV6PdmFileType(V6PdmFileType value) {
    this.v6PdmFileType = value;
  }

  /**
   * Gets the value of the pdmV6FileType property.
   *
   * @return possible object is {@link PdmV6FileType }
   *
   */
  public PdmV6FileType getPdmV6FileType() {
    return pdmV6FileType;
  }

  /**
   * Sets the value of the pdmV6FileType property.
   *
   * @param value allowed object is {@link PdmV6FileType }
   *
   */
  public void setPdmV6FileType(PdmV6FileType value) {
    this.pdmV6FileType = value;
  }

  /**
   * Gets the value of the pdmExportValidation property.
   *
   * @return possible object is {@link PdmExportValidation }
   *
   */
  public PdmExportValidation getPdmExportValidation() {
    return pdmExportValidation;
  }

  /**
   * Sets the value of the pdmExportValidation property.
   *
   * @param value allowed object is {@link PdmExportValidation }
   *
   */
  public void setPdmExportValidation(PdmExportValidation value) {
    this.pdmExportValidation = value;
  }

  /**
   * Gets the value of the projects property.
   *
   * @return possible object is {@link Projects }
   *
   */
  public Projects getProjects() {
    return projects;
  }

  /**
   * Sets the value of the projects property.
   *
   * @param value allowed object is {@link Projects }
   *
   */
  public void setProjects(Projects value) {
    this.projects = value;
  }

  /**
   * Gets the value of the customizations property.
   *
   * @return possible object is {@link Customizations }
   *
   */
  public Customizations getCustomizations() {
    return customizations;
  }

  /**
   * Sets the value of the customizations property.
   *
   * @param value allowed object is {@link Customizations }
   *
   */
  public void setCustomizations(Customizations value) {
    this.customizations = value;
  }

  /**
   * Gets the value of the setTimeModified property.
   *
   * @return possible object is {@link SetTimeModified }
   *
   */
  public SetTimeModified getSetTimeModified() {
    return setTimeModified;
  }

  /**
   * Sets the value of the setTimeModified property.
   *
   * @param value allowed object is {@link SetTimeModified }
   *
   */
  public void setSetTimeModified(SetTimeModified value) {
    this.setTimeModified = value;
  }

  /**
   * Gets the value of the sharedFileTypeExtensions property.
   *
   * @return possible object is {@link SharedFileTypeExtensions }
   *
   */
  public SharedFileTypeExtensions getSharedFileTypeExtensions() {
    return sharedFileTypeExtensions;
  }

  /**
   * Sets the value of the sharedFileTypeExtensions property.
   *
   * @param value allowed object is {@link SharedFileTypeExtensions }
   *
   */
  public void setSharedFileTypeExtensions(SharedFileTypeExtensions value) {
    this.sharedFileTypeExtensions = value;
  }

  /**
   * Gets the value of the exclusionListFile property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getExclusionListFile() {
    return exclusionListFile;
  }

  /**
   * Sets the value of the exclusionListFile property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setExclusionListFile(String value) {
    this.exclusionListFile = value;
  }

  /**
   * Gets the value of the exclusionCATProductsListFile property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getExclusionCATProductsListFile() {
    return exclusionCATProductsListFile;
  }

  /**
   * Sets the value of the exclusionCATProductsListFile property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setExclusionCATProductsListFile(String value) {
    this.exclusionCATProductsListFile = value;
  }

  /**
   * Gets the value of the timeModifiedExclusionListFile property.
   *
   * @return possible object is {@link TimeModifiedExclusionListFile }
   *
   */
  public TimeModifiedExclusionListFile getTimeModifiedExclusionListFile() {
    return timeModifiedExclusionListFile;
  }

  /**
   * Sets the value of the timeModifiedExclusionListFile property.
   *
   * @param value allowed object is {@link TimeModifiedExclusionListFile }
   *
   */
  public void setTimeModifiedExclusionListFile(TimeModifiedExclusionListFile value) {
    this.timeModifiedExclusionListFile = value;
  }

  /**
   * Gets the value of the dummyProductData property.
   *
   * @return possible object is {@link DummyProductData }
   *
   */
  public DummyProductData getDummyProductData() {
    return dummyProductData;
  }

  /**
   * Sets the value of the dummyProductData property.
   *
   * @param value allowed object is {@link DummyProductData }
   *
   */
  public void setDummyProductData(DummyProductData value) {
    this.dummyProductData = value;
  }

  /**
   * Gets the value of the v5ToV6Preprocessing property.
   *
   * @return possible object is {@link V5ToV6Preprocessing }
   *
   */
  public V5ToV6Preprocessing getV5ToV6Preprocessing() {
    return v5ToV6Preprocessing;
  }

  /**
   * Sets the value of the v5ToV6Preprocessing property.
   *
   * @param value allowed object is {@link V5ToV6Preprocessing }
   *
   */
  public void setV5ToV6Preprocessing(V5ToV6Preprocessing value) {
    this.v5ToV6Preprocessing = value;
  }

  /**
   * Gets the value of the v6ToV5Postprocessing property.
   *
   * @return possible object is {@link V6ToV5Postprocessing }
   *
   */
  public V6ToV5Postprocessing getV6ToV5Postprocessing() {
    return v6ToV5Postprocessing;
  }

  /**
   * Sets the value of the v6ToV5Postprocessing property.
   *
   * @param value allowed object is {@link V6ToV5Postprocessing }
   *
   */
  public void setV6ToV5Postprocessing(V6ToV5Postprocessing value) {
    this.v6ToV5Postprocessing = value;
  }

  /**
   * Gets the value of the coexistenceXpdmXmlProcessing property.
   *
   * @return possible object is {@link CoexistenceXpdmXmlProcessing }
   *
   */
  public CoexistenceXpdmXmlProcessing getCoexistenceXpdmXmlProcessing() {
    return coexistenceXpdmXmlProcessing;
  }

  /**
   * Sets the value of the coexistenceXpdmXmlProcessing property.
   *
   * @param value allowed object is {@link CoexistenceXpdmXmlProcessing }
   *
   */
  public void setCoexistenceXpdmXmlProcessing(CoexistenceXpdmXmlProcessing value) {
    this.coexistenceXpdmXmlProcessing = value;
  }

  /**
   * Gets the value of the dwcProductStructureExport property.
   *
   * @return possible object is {@link DwcProductStructureExport }
   *
   */
  public DwcProductStructureExport getDwcProductStructureExport() {
    return dwcProductStructureExport;
  }

  /**
   * Sets the value of the dwcProductStructureExport property.
   *
   * @param value allowed object is {@link DwcProductStructureExport }
   *
   */
  public void setDwcProductStructureExport(DwcProductStructureExport value) {
    this.dwcProductStructureExport = value;
  }

  /**
   * Gets the value of the fileConversion property.
   *
   * @return possible object is {@link FileConversion }
   *
   */
  public FileConversion getFileConversion() {
    return fileConversion;
  }

  /**
   * Sets the value of the fileConversion property.
   *
   * @param value allowed object is {@link FileConversion }
   *
   */
  public void setFileConversion(FileConversion value) {
    this.fileConversion = value;
  }

  /**
   * Gets the value of the renameDuplicateInstanceNames property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isRenameDuplicateInstanceNames() {
    return renameDuplicateInstanceNames;
  }

  /**
   * Sets the value of the renameDuplicateInstanceNames property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setRenameDuplicateInstanceNames(Boolean value) {
    this.renameDuplicateInstanceNames = value;
  }

  /**
   * Gets the value of the copyInstanceOrderNumberToV6 property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isCopyInstanceOrderNumberToV6() {
    return copyInstanceOrderNumberToV6;
  }

  /**
   * Sets the value of the copyInstanceOrderNumberToV6 property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setCopyInstanceOrderNumberToV6(Boolean value) {
    this.copyInstanceOrderNumberToV6 = value;
  }

  /**
   * Gets the value of the tdxExportMode property.
   *
   * @return possible object is {@link TDXExportModeType }
   *
   */
  public TDXExportModeType getTDXExportMode() {
    // Returns null when TDXExportMode is absent. The ExportFiles default takes effect only for an
    // empty element.
    return tdxExportMode;
  }

  /**
   * Sets the value of the tdxExportMode property.
   *
   * @param value allowed object is {@link TDXExportModeType }
   *
   */
  public void setTDXExportMode(TDXExportModeType value) {
    this.tdxExportMode = value;
  }

  /**
   * Gets the value of the tdxImportMode property.
   *
   * @return possible object is {@link TDXImportModeType }
   *
   */
  public TDXImportModeType getTDXImportMode() {
    // Returns null when TDXImportMode is absent. The ImportXPDM default takes effect only for an
    // empty element.
    return tdxImportMode;
  }

  /**
   * Sets the value of the tdxImportMode property.
   *
   * @param value allowed object is {@link TDXImportModeType }
   *
   */
  public void setTDXImportMode(TDXImportModeType value) {
    this.tdxImportMode = value;
  }

  /**
   * Gets the value of the processStatusOnlySessionUser property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isProcessStatusOnlySessionUser() {
    return processStatusOnlySessionUser;
  }

  /**
   * Sets the value of the processStatusOnlySessionUser property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setProcessStatusOnlySessionUser(Boolean value) {
    this.processStatusOnlySessionUser = value;
  }

  /**
   * Gets the value of the processStatusMaxReturn property.
   *
   * @return possible object is {@link Integer }
   *
   */
  public Integer getProcessStatusMaxReturn() {
    // Null when the element is absent. The value 50 comes back only from an empty element.
    return processStatusMaxReturn;
  }

  /**
   * Sets the value of the processStatusMaxReturn property.
   *
   * @param value allowed object is {@link Integer }
   *
   */
  public void setProcessStatusMaxReturn(Integer value) {
    this.processStatusMaxReturn = value;
  }

  /**
   * Gets the value of the processStatusMaxDuration property.
   *
   * @return possible object is {@link Duration }
   *
   */
  public Duration getProcessStatusMaxDuration() {
    // Null when the element is absent. A Duration object is returned as held, so changes to it are
    // visible through this object.
    return processStatusMaxDuration;
  }

  /**
   * Sets the value of the processStatusMaxDuration property.
   *
   * @param value allowed object is {@link Duration }
   *
   */
  public void setProcessStatusMaxDuration(Duration value) {
    this.processStatusMaxDuration = value;
  }

  /**
   * Gets the value of the reconciliationMode property.
   *
   * @return possible object is {@link ReconciliationModeType }
   *
   */
  public ReconciliationModeType getReconciliationMode() {
    return reconciliationMode;
  }

  /**
   * Sets the value of the reconciliationMode property.
   *
   * @param value allowed object is {@link ReconciliationModeType }
   *
   */
  public void setReconciliationMode(ReconciliationModeType value) {
    this.reconciliationMode = value;
  }

  /**
   * Gets the value of the jobReceiverThreadPoolSize property.
   *
   * @return possible object is {@link Long }
   *
   */
  public Long getJobReceiverThreadPoolSize() {
    // Null when the element is absent. No range check is made here, so zero or any other long can
    // be stored through the setter.
    return jobReceiverThreadPoolSize;
  }

  /**
   * Sets the value of the jobReceiverThreadPoolSize property.
   *
   * @param value allowed object is {@link Long }
   *
   */
  public void setJobReceiverThreadPoolSize(Long value) {
    this.jobReceiverThreadPoolSize = value;
  }

  /**
   * Gets the value of the jobReceiverComplexThreadPoolSize property.
   *
   * @return possible object is {@link Long }
   *
   */
  public Long getJobReceiverComplexThreadPoolSize() {
    // Null when the element is absent. The default of 3 applies only to an empty element.
    return jobReceiverComplexThreadPoolSize;
  }

  /**
   * Sets the value of the jobReceiverComplexThreadPoolSize property.
   *
   * @param value allowed object is {@link Long }
   *
   */
  public void setJobReceiverComplexThreadPoolSize(Long value) {
    this.jobReceiverComplexThreadPoolSize = value;
  }

  /**
   * Gets the value of the jobRetrySeconds property.
   *
   * @return possible object is {@link Long }
   *
   */
  public Long getJobRetrySeconds() {
    // Null when the element is absent. The default of 30 applies only to an empty element.
    return jobRetrySeconds;
  }

  /**
   * Sets the value of the jobRetrySeconds property.
   *
   * @param value allowed object is {@link Long }
   *
   */
  public void setJobRetrySeconds(Long value) {
    this.jobRetrySeconds = value;
  }

  /**
   * Gets the value of the folderNamingConcatenation property.
   *
   * @return possible object is {@link FolderNamingConcatenation }
   *
   */
  public FolderNamingConcatenation getFolderNamingConcatenation() {
    return folderNamingConcatenation;
  }

  /**
   * Sets the value of the folderNamingConcatenation property.
   *
   * @param value allowed object is {@link FolderNamingConcatenation }
   *
   */
  public void setFolderNamingConcatenation(FolderNamingConcatenation value) {
    this.folderNamingConcatenation = value;
  }

  /**
   * Gets the value of the csResourceBalancer property.
   *
   * @return possible object is {@link CSResourceBalancer }
   *
   */
  public CSResourceBalancer getCSResourceBalancer() {
    return csResourceBalancer;
  }

  /**
   * Sets the value of the csResourceBalancer property.
   *
   * @param value allowed object is {@link CSResourceBalancer }
   *
   */
  public void setCSResourceBalancer(CSResourceBalancer value) {
    this.csResourceBalancer = value;
  }

  /**
   * Gets the value of the partNumberMapping property.
   *
   * @return possible object is {@link PartNumberMapping }
   *
   */
  public PartNumberMapping getPartNumberMapping() {
    return partNumberMapping;
  }

  /**
   * Sets the value of the partNumberMapping property.
   *
   * @param value allowed object is {@link PartNumberMapping }
   *
   */
  public void setPartNumberMapping(PartNumberMapping value) {
    this.partNumberMapping = value;
  }

  /**
   * Gets the value of the setFilterIn3DX property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isSetFilterIn3DX() {
    // Null when the element is absent, even though the declared default is true.
    return setFilterIn3DX;
  }

  /**
   * Sets the value of the setFilterIn3DX property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setSetFilterIn3DX(Boolean value) {
    this.setFilterIn3DX = value;
  }

  /**
   * Gets the value of the storeNamedStructure property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isStoreNamedStructure() {
    return storeNamedStructure;
  }

  /**
   * Sets the value of the storeNamedStructure property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setStoreNamedStructure(Boolean value) {
    this.storeNamedStructure = value;
  }

  /**
   * Gets the value of the updateCLOCInformationFrom3DX property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isUpdateCLOCInformationFrom3DX() {
    // Null when the element is absent, even though the declared default is true.
    return updateCLOCInformationFrom3DX;
  }

  /**
   * Sets the value of the updateCLOCInformationFrom3DX property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setUpdateCLOCInformationFrom3DX(Boolean value) {
    this.updateCLOCInformationFrom3DX = value;
  }

  /**
   * Gets the value of the clocInformationV6Master property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getCLOCInformationV6Master() {
    // Returns the list exactly as written, or null when the element is absent. Any tokenising is
    // left to the caller.
    return clocInformationV6Master;
  }

  /**
   * Sets the value of the clocInformationV6Master property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setCLOCInformationV6Master(String value) {
    this.clocInformationV6Master = value;
  }

  /**
   * Gets the value of the clocInformationV5Master property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getCLOCInformationV5Master() {
    return clocInformationV5Master;
  }

  /**
   * Sets the value of the clocInformationV5Master property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setCLOCInformationV5Master(String value) {
    this.clocInformationV5Master = value;
  }

  /**
   * Gets the value of the handleAuxFileAsMainFile property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isHandleAuxFileAsMainFile() {
    return handleAuxFileAsMainFile;
  }

  /**
   * Sets the value of the handleAuxFileAsMainFile property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setHandleAuxFileAsMainFile(Boolean value) {
    this.handleAuxFileAsMainFile = value;
  }

  /**
   * Gets the value of the skipRepWithoutFile property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isSkipRepWithoutFile() {
    return skipRepWithoutFile;
  }

  /**
   * Sets the value of the skipRepWithoutFile property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setSkipRepWithoutFile(Boolean value) {
    this.skipRepWithoutFile = value;
  }

  /**
   * Gets the value of the overwriteReleasedWithForce property.
   *
   * @return possible object is {@link Boolean }
   *
   */
  public Boolean isOverwriteReleasedWithForce() {
    return overwriteReleasedWithForce;
  }

  /**
   * Sets the value of the overwriteReleasedWithForce property.
   *
   * @param value allowed object is {@link Boolean }
   *
   */
  public void setOverwriteReleasedWithForce(Boolean value) {
    this.overwriteReleasedWithForce = value;
  }

  /**
   * Gets the value of the jobQueuing property.
   *
   * @return possible object is {@link JobQueuing }
   *
   */
  public JobQueuing getJobQueuing() {
    return jobQueuing;
  }

  /**
   * Sets the value of the jobQueuing property.
   *
   * @param value allowed object is {@link JobQueuing }
   *
   */
  public void setJobQueuing(JobQueuing value) {
    this.jobQueuing = value;
  }

  /**
   * Gets the value of the typeMapping property.
   *
   * @return possible object is {@link TypeMapping }
   *
   */
  public TypeMapping getTypeMapping() {
    return typeMapping;
  }

  /**
   * Sets the value of the typeMapping property.
   *
   * @param value allowed object is {@link TypeMapping }
   *
   */
  public void setTypeMapping(TypeMapping value) {
    this.typeMapping = value;
  }

  /**
   * Gets the value of the part3DTypeList property.
   *
   * @return possible object is {@link Part3DTypeList }
   *
   */
  public Part3DTypeList getPart3DTypeList() {
    return part3DTypeList;
  }

  /**
   * Sets the value of the part3DTypeList property.
   *
   * @param value allowed object is {@link Part3DTypeList }
   *
   */
  public void setPart3DTypeList(Part3DTypeList value) {
    this.part3DTypeList = value;
  }

  // Holds one or more Resource entries, each pairing a name with a MaxParallel count.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"resource"})
  public static class CSResourceBalancer {

    // The schema requires at least one Resource, but the field is null until the first getResource
    // call when no Resource element was read.
    @XmlElement(name = "Resource", required = true)
    protected List<Resource> resource;

    /**
     * Gets the value of the resource property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the resource property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getResource().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Resource }
     *
     *
     */
    public List<Resource> getResource() {
      // The list is created lazily, so this getter never returns null. An absent element gives an
      // empty list.
      if (resource == null) {
        resource = new ArrayList<>();
      }
      // This is the live backing list: adding to or removing from it changes what is marshalled.
      // That is why no setter exists.
      return this.resource;
    }

    // One named resource entry with its MaxParallel limit.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"name", "maxParallel"})
    public static class Resource {

      @XmlElement(name = "Name", required = true)
      protected String name;
      // This field is a primitive long, so an absent MaxParallel element reads as 0 rather than
      // null. Callers cannot tell "not set" from an explicit 0.
      @XmlElement(name = "MaxParallel")
      @XmlSchemaType(name = "unsignedInt")
      protected long maxParallel;

      /**
       * Gets the value of the name property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getName() {
        return name;
      }

      /**
       * Sets the value of the name property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setName(String value) {
        this.name = value;
      }

      /**
       * Gets the value of the maxParallel property.
       *
       */
      public long getMaxParallel() {
        // Returns 0 when MaxParallel was absent.
        return maxParallel;
      }

      /**
       * Sets the value of the maxParallel property.
       *
       */
      public void setMaxParallel(long value) {
        this.maxParallel = value;
      }

    }

  }

  // Wraps a single disabled attribute. Absence of the attribute means not disabled.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class CoexistenceXpdmXmlProcessing {

    @XmlAttribute(name = "disabled")
    protected Boolean disabled;

    /**
     * Gets the value of the disabled property.
     *
     *
     */
    public boolean isDisabled() {
      // When the attribute is absent, the result is false. Passing null to setDisabled restores
      // this default.
      if (disabled == null) {
        return false;
      } else {
        return disabled;
      }
    }

    /**
     * Sets the value of the disabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setDisabled(Boolean value) {
      this.disabled = value;
    }

  }

  // Holds the CustomizationPoint entries together with an overall enabled switch.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"customizationPoint"})
  public static class Customizations {

    // The element is nillable, so the list can contain null entries for xsi:nil items. Code that
    // iterates this list must skip nulls.
    @XmlElement(name = "CustomizationPoint", nillable = true)
    protected List<CustomizationPoint> customizationPoint;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the customizationPoint property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the customizationPoint property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getCustomizationPoint().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link CustomizationPoint }
     *
     *
     */
    public List<CustomizationPoint> getCustomizationPoint() {
      // Created lazily, so the getter never returns null and gives an empty list when no
      // CustomizationPoint was read.
      if (customizationPoint == null) {
        customizationPoint = new ArrayList<>();
      }
      return this.customizationPoint;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // Unlike most flags in this file, enabled defaults to true here, so an absent attribute
      // turns customizations on. Setting null brings back true.
      if (enabled == null) {
        return true;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    // A single custpoint/entrypoint pair with its own enabled flag.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CustomizationPoint {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "custpoint")
      protected String custpoint;
      @XmlAttribute(name = "entrypoint")
      protected String entrypoint;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        // This flag also defaults to true when the attribute is missing, so each point is active
        // unless it says enabled="false".
        if (enabled == null) {
          return true;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the custpoint property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getCustpoint() {
        // Returns null when the custpoint attribute is absent. No default is applied.
        return custpoint;
      }

      /**
       * Sets the value of the custpoint property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setCustpoint(String value) {
        this.custpoint = value;
      }

      /**
       * Gets the value of the entrypoint property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getEntrypoint() {
        return entrypoint;
      }

      /**
       * Sets the value of the entrypoint property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setEntrypoint(String value) {
        this.entrypoint = value;
      }

    }

  }

  // Database settings: a persistence unit name, a property list, and the override, driverClassName
  // and url attributes.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"persistenceUnitName", "property"})
  public static class Database {

    // The jdbc/xciDB default is used only for an empty PersistenceUnitName element. When the
    // element is absent, the field is null.
    @XmlElement(name = "PersistenceUnitName", defaultValue = "jdbc/xciDB")
    protected String persistenceUnitName;
    @XmlElement(name = "Property")
    protected List<Property> property;
    @XmlAttribute(name = "override")
    protected Boolean override;
    @XmlAttribute(name = "driverClassName")
    protected String driverClassName;
    @XmlAttribute(name = "url")
    protected String url;

    /**
     * Gets the value of the persistenceUnitName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getPersistenceUnitName() {
      // Null when the PersistenceUnitName element is absent.
      return persistenceUnitName;
    }

    /**
     * Sets the value of the persistenceUnitName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setPersistenceUnitName(String value) {
      this.persistenceUnitName = value;
    }

    /**
     * Gets the value of the property property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the property property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getProperty().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Property }
     *
     *
     */
    public List<Property> getProperty() {
      // Created lazily, so the getter never returns null. Duplicate Property names are kept in
      // document order, and nothing here merges them.
      if (property == null) {
        property = new ArrayList<>();
      }
      return this.property;
    }

    /**
     * Gets the value of the override property.
     *
     *
     */
    public boolean isOverride() {
      // When the override attribute is absent, the result is false.
      if (override == null) {
        return false;
      } else {
        return override;
      }
    }

    /**
     * Sets the value of the override property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setOverride(Boolean value) {
      this.override = value;
    }

    /**
     * Gets the value of the driverClassName property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDriverClassName() {
      // Returns null when the driverClassName attribute is absent. The string is not checked here.
      return driverClassName;
    }

    /**
     * Sets the value of the driverClassName property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDriverClassName(String value) {
      this.driverClassName = value;
    }

    /**
     * Gets the value of the url property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getUrl() {
      return url;
    }

    /**
     * Sets the value of the url property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setUrl(String value) {
      this.url = value;
    }

    // A single name/value attribute pair. Either part can be null when its attribute is missing.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Property {

      @XmlAttribute(name = "name")
      protected String name;
      @XmlAttribute(name = "value")
      protected String value;

      /**
       * Gets the value of the name property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getName() {
        return name;
      }

      /**
       * Sets the value of the name property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setName(String value) {
        this.name = value;
      }

      /**
       * Gets the value of the value property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getValue() {
        return value;
      }

      /**
       * Sets the value of the value property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setValue(String value) {
        this.value = value;
      }

    }

  }

  // Plain optional string fields in a fixed element order. Any of them can be null.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"type", "id", "revision", "name", "description", "owner", "string"})
  public static class DummyProductData {

    // Fields map to elements in the propOrder sequence, so Type must come before ID and so on when
    // marshalling.
    @XmlElement(name = "Type")
    protected String type;
    @XmlElement(name = "ID")
    protected String id;
    @XmlElement(name = "Revision")
    protected String revision;
    @XmlElement(name = "Name")
    protected String name;
    @XmlElement(name = "Description")
    protected String description;
    @XmlElement(name = "Owner")
    protected String owner;
    @XmlElement(name = "String")
    protected String string;

    /**
     * Gets the value of the type property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getType() {
      return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setType(String value) {
      this.type = value;
    }

    /**
     * Gets the value of the id property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getID() {
      return id;
    }

    /**
     * Sets the value of the id property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setID(String value) {
      this.id = value;
    }

    /**
     * Gets the value of the revision property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getRevision() {
      return revision;
    }

    /**
     * Sets the value of the revision property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setRevision(String value) {
      this.revision = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getName() {
      return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setName(String value) {
      this.name = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getDescription() {
      return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setDescription(String value) {
      this.description = value;
    }

    /**
     * Gets the value of the owner property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOwner() {
      return owner;
    }

    /**
     * Sets the value of the owner property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setOwner(String value) {
      this.owner = value;
    }

    /**
     * Gets the value of the string property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getString() {
      return string;
    }

    /**
     * Sets the value of the string property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setString(String value) {
      this.string = value;
    }

  }

  // Wraps an enabled flag that is off by default.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class DwcProductStructureExport {

    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

  }

  // Queuing settings for ExportPdm: an enableQueuing flag and a timeout.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class ExportPdm {

    @XmlAttribute(name = "enableQueuing")
    protected Boolean enableQueuing;
    @XmlAttribute(name = "timeoutQueuing")
    protected Long timeoutQueuing;

    /**
     * Gets the value of the enableQueuing property.
     *
     *
     */
    public boolean isEnableQueuing() {
      // Queuing is off when the attribute is missing. This differs from Import3DX, where it is on
      // by default.
      if (enableQueuing == null) {
        return false;
      } else {
        return enableQueuing;
      }
    }

    /**
     * Sets the value of the enableQueuing property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableQueuing(Boolean value) {
      this.enableQueuing = value;
    }

    /**
     * Gets the value of the timeoutQueuing property.
     *
     *
     */
    public long getTimeoutQueuing() {
      // A missing timeoutQueuing attribute yields 600000. Any explicit value, including 0 or a
      // negative number, is returned unchanged.
      if (timeoutQueuing == null) {
        return 600000L;
      } else {
        return timeoutQueuing;
      }
    }

    /**
     * Sets the value of the timeoutQueuing property.
     *
     * @param value allowed object is {@link Long }
     *
     */
    public void setTimeoutQueuing(Long value) {
      this.timeoutQueuing = value;
    }

  }

  // Settings for file conversion: a single command, per-host entries, named commands, and
  // attributes for usecs, tdsUrl, csTimeout and resource.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"singleFileConversionCommand", "fileConversionHost", "fileConversionCommand"})
  public static class FileConversion {

    @XmlElement(name = "SingleFileConversionCommand")
    protected SingleFileConversionCommand singleFileConversionCommand;
    // Each FileConversionHost element becomes a ProcessingHost. Several entries may appear, in
    // document order.
    @XmlElement(name = "FileConversionHost")
    protected List<ProcessingHost> fileConversionHost;
    @XmlElement(name = "FileConversionCommand")
    protected List<FileConversionCommand> fileConversionCommand;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "usecs")
    protected Boolean usecs;
    @XmlAttribute(name = "tdsUrl")
    @XmlSchemaType(name = "anyURI")
    protected String tdsUrl;
    @XmlAttribute(name = "csTimeout")
    protected Integer csTimeout;
    @XmlAttribute(name = "resource")
    protected String resource;

    /**
     * Gets the value of the singleFileConversionCommand property.
     *
     * @return possible object is {@link SingleFileConversionCommand }
     *
     */
    public SingleFileConversionCommand getSingleFileConversionCommand() {
      return singleFileConversionCommand;
    }

    /**
     * Sets the value of the singleFileConversionCommand property.
     *
     * @param value allowed object is {@link SingleFileConversionCommand }
     *
     */
    public void setSingleFileConversionCommand(SingleFileConversionCommand value) {
      this.singleFileConversionCommand = value;
    }

    /**
     * Gets the value of the fileConversionHost property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the fileConversionHost property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getFileConversionHost().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ProcessingHost }
     *
     *
     */
    public List<ProcessingHost> getFileConversionHost() {
      // Created lazily, so the getter never returns null.
      if (fileConversionHost == null) {
        fileConversionHost = new ArrayList<>();
      }
      return this.fileConversionHost;
    }

    /**
     * Gets the value of the fileConversionCommand property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the fileConversionCommand property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getFileConversionCommand().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link FileConversionCommand }
     *
     *
     */
    public List<FileConversionCommand> getFileConversionCommand() {
      // Created lazily, so the getter never returns null. Duplicate commandName values are kept as
      // written.
      if (fileConversionCommand == null) {
        fileConversionCommand = new ArrayList<>();
      }
      return this.fileConversionCommand;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    /**
     * Gets the value of the usecs property.
     *
     *
     */
    public boolean isUsecs() {
      // When the attribute is absent, the result is false.
      if (usecs == null) {
        return false;
      } else {
        return usecs;
      }
    }

    /**
     * Sets the value of the usecs property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setUsecs(Boolean value) {
      this.usecs = value;
    }

    /**
     * Gets the value of the tdsUrl property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTdsUrl() {
      return tdsUrl;
    }

    /**
     * Sets the value of the tdsUrl property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTdsUrl(String value) {
      this.tdsUrl = value;
    }

    /**
     * Gets the value of the csTimeout property.
     *
     *
     */
    public int getCsTimeout() {
      // A missing csTimeout attribute reads as 0. Callers cannot tell 0 from "not set".
      if (csTimeout == null) {
        return 0;
      } else {
        return csTimeout;
      }
    }

    /**
     * Sets the value of the csTimeout property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setCsTimeout(Integer value) {
      this.csTimeout = value;
    }

    /**
     * Gets the value of the resource property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getResource() {
      return resource;
    }

    /**
     * Sets the value of the resource property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setResource(String value) {
      this.resource = value;
    }

    // A FileConversionCommandInfo entry extended with a commandName attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FileConversionCommand
        extends FileConversionCommandInfo {

      @XmlAttribute(name = "commandName")
      protected String commandName;

      /**
       * Gets the value of the commandName property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getCommandName() {
        // Returns null when the commandName attribute is missing.
        return commandName;
      }

      /**
       * Sets the value of the commandName property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setCommandName(String value) {
        this.commandName = value;
      }

    }

    // A FileConversionCommandInfo entry extended with timeout and taskkill settings.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SingleFileConversionCommand
        extends FileConversionCommandInfo {

      /**
       * The timeout is an unsignedInt held as Long so that values above Integer.MAX_VALUE fit.
       */
      @XmlAttribute(name = "timeout")
      @XmlSchemaType(name = "unsignedInt")
      protected Long timeout;
      @XmlAttribute(name = "disableTaskkill")
      protected Boolean disableTaskkill;
      @XmlAttribute(name = "taskkillCommand")
      protected String taskkillCommand;

      /**
       * Gets the value of the timeout property.
       *
       *
       */
      public long getTimeout() {
        // A missing timeout reads as 0.
        if (timeout == null) {
          return 0;
        } else {
          return timeout;
        }
      }

      /**
       * Sets the value of the timeout property.
       *
       * @param value allowed object is {@link Long }
       *
       */
      public void setTimeout(Long value) {
        this.timeout = value;
      }

      /**
       * Gets the value of the disableTaskkill property.
       *
       *
       */
      public boolean isDisableTaskkill() {
        // When the attribute is absent, the result is false.
        if (disableTaskkill == null) {
          return false;
        } else {
          return disableTaskkill;
        }
      }

      /**
       * Sets the value of the disableTaskkill property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setDisableTaskkill(Boolean value) {
        this.disableTaskkill = value;
      }

      /**
       * Gets the value of the taskkillCommand property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getTaskkillCommand() {
        // When no taskkillCommand is given, this fixed command line is returned with the ___PID___
        // token left as it is. Nothing in this class replaces the token.
        if (taskkillCommand == null) {
          return "taskkill /F /T /PID ___PID___";
        } else {
          return taskkillCommand;
        }
      }

      /**
       * Sets the value of the taskkillCommand property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setTaskkillCommand(String value) {
        this.taskkillCommand = value;
      }

    }

  }

  // Text content with an enabled attribute.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"content"})
  public static class FolderNamingConcatenation {

    // XmlValue maps the element's text to this field. An empty element gives an empty string,
    // while an absent parent object means this getter is never reached.
    @XmlValue
    protected String content;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the content property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getContent() {
      return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setContent(String value) {
      this.content = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

  }

  // Holds a list of CADTopLevelType values and two flags, both of which default to false.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"cadTopLevelType"})
  public static class GetCADObjectForDeltaMigration {

    @XmlElement(name = "CADTopLevelType")
    protected List<String> cadTopLevelType;
    @XmlAttribute(name = "enableWithoutReleaseStatus")
    protected Boolean enableWithoutReleaseStatus;
    @XmlAttribute(name = "enableOneLevelExpand")
    protected Boolean enableOneLevelExpand;

    /**
     * Gets the value of the cadTopLevelType property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the cadTopLevelType property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getCADTopLevelType().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     *
     *
     */
    public List<String> getCADTopLevelType() {
      // Created lazily, so the getter never returns null. Duplicate type strings are kept.
      if (cadTopLevelType == null) {
        cadTopLevelType = new ArrayList<>();
      }
      return this.cadTopLevelType;
    }

    /**
     * Gets the value of the enableWithoutReleaseStatus property.
     *
     *
     */
    public boolean isEnableWithoutReleaseStatus() {
      // When the attribute is absent, the result is false.
      if (enableWithoutReleaseStatus == null) {
        return false;
      } else {
        return enableWithoutReleaseStatus;
      }
    }

    /**
     * Sets the value of the enableWithoutReleaseStatus property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableWithoutReleaseStatus(Boolean value) {
      this.enableWithoutReleaseStatus = value;
    }

    /**
     * Gets the value of the enableOneLevelExpand property.
     *
     *
     */
    public boolean isEnableOneLevelExpand() {
      // When the attribute is absent, the result is false.
      if (enableOneLevelExpand == null) {
        return false;
      } else {
        return enableOneLevelExpand;
      }
    }

    /**
     * Sets the value of the enableOneLevelExpand property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableOneLevelExpand(Boolean value) {
      this.enableOneLevelExpand = value;
    }

  }

  // Wraps an enabled flag that is off by default.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class IgnoreNon3DPartGeometries {

    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

  }

  // Queuing settings for Import3DX. Here queuing is on by default.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class Import3DX {

    @XmlAttribute(name = "enableQueuing")
    protected Boolean enableQueuing;
    @XmlAttribute(name = "timeoutQueuing")
    protected Long timeoutQueuing;

    /**
     * Gets the value of the enableQueuing property.
     *
     *
     */
    public boolean isEnableQueuing() {
      // Unlike ExportPdm and ImportPdm, a missing enableQueuing attribute means true.
      if (enableQueuing == null) {
        return true;
      } else {
        return enableQueuing;
      }
    }

    /**
     * Sets the value of the enableQueuing property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableQueuing(Boolean value) {
      this.enableQueuing = value;
    }

    /**
     * Gets the value of the timeoutQueuing property.
     *
     *
     */
    public long getTimeoutQueuing() {
      // A missing timeoutQueuing attribute reads as 600000, the same fallback used in ExportPdm.
      if (timeoutQueuing == null) {
        return 600000L;
      } else {
        return timeoutQueuing;
      }
    }

    /**
     * Sets the value of the timeoutQueuing property.
     *
     * @param value allowed object is {@link Long }
     *
     */
    public void setTimeoutQueuing(Long value) {
      this.timeoutQueuing = value;
    }

  }

  // Level and queuing flags for ImportPdm, each with its own timeout. Every flag defaults to
  // false.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class ImportPdm {

    @XmlAttribute(name = "enableLevelSplitUp")
    protected Boolean enableLevelSplitUp;
    @XmlAttribute(name = "enableLevelSetBased")
    protected Boolean enableLevelSetBased;
    @XmlAttribute(name = "enableQueuing")
    protected Boolean enableQueuing;
    @XmlAttribute(name = "timeoutQueuing")
    protected Long timeoutQueuing;
    @XmlAttribute(name = "enableLevelQueuing")
    protected Boolean enableLevelQueuing;
    @XmlAttribute(name = "timeoutLevelQueuing")
    protected Long timeoutLevelQueuing;

    /**
     * Gets the value of the enableLevelSplitUp property.
     *
     *
     */
    public boolean isEnableLevelSplitUp() {
      // When the attribute is absent, the result is false.
      if (enableLevelSplitUp == null) {
        return false;
      } else {
        return enableLevelSplitUp;
      }
    }

    /**
     * Sets the value of the enableLevelSplitUp property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableLevelSplitUp(Boolean value) {
      this.enableLevelSplitUp = value;
    }

    /**
     * Gets the value of the enableLevelSetBased property.
     *
     *
     */
    public boolean isEnableLevelSetBased() {
      // When the attribute is absent, the result is false.
      if (enableLevelSetBased == null) {
        return false;
      } else {
        return enableLevelSetBased;
      }
    }

    /**
     * Sets the value of the enableLevelSetBased property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableLevelSetBased(Boolean value) {
      this.enableLevelSetBased = value;
    }

    /**
     * Gets the value of the enableQueuing property.
     *
     *
     */
    public boolean isEnableQueuing() {
      // When the attribute is absent, the result is false.
      if (enableQueuing == null) {
        return false;
      } else {
        return enableQueuing;
      }
    }

    /**
     * Sets the value of the enableQueuing property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableQueuing(Boolean value) {
      this.enableQueuing = value;
    }

    /**
     * Gets the value of the timeoutQueuing property.
     *
     *
     */
    public long getTimeoutQueuing() {
      // A missing attribute reads as 600000.
      if (timeoutQueuing == null) {
        return 600000L;
      } else {
        return timeoutQueuing;
      }
    }

    /**
     * Sets the value of the timeoutQueuing property.
     *
     * @param value allowed object is {@link Long }
     *
     */
    public void setTimeoutQueuing(Long value) {
      this.timeoutQueuing = value;
    }

    /**
     * Gets the value of the enableLevelQueuing property.
     *
     *
     */
    public boolean isEnableLevelQueuing() {
      // When the attribute is absent, the result is false.
      if (enableLevelQueuing == null) {
        return false;
      } else {
        return enableLevelQueuing;
      }
    }

    /**
     * Sets the value of the enableLevelQueuing property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnableLevelQueuing(Boolean value) {
      this.enableLevelQueuing = value;
    }

    /**
     * Gets the value of the timeoutLevelQueuing property.
     *
     *
     */
    public long getTimeoutLevelQueuing() {
      // A missing attribute reads as 600000, independently of timeoutQueuing.
      if (timeoutLevelQueuing == null) {
        return 600000L;
      } else {
        return timeoutLevelQueuing;
      }
    }

    /**
     * Sets the value of the timeoutLevelQueuing property.
     *
     * @param value allowed object is {@link Long }
     *
     */
    public void setTimeoutLevelQueuing(Long value) {
      this.timeoutLevelQueuing = value;
    }

  }

  // Global job queuing switch with a timeout.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class JobQueuing {

    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "timeout")
    protected Long timeout;

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    /**
     * Gets the value of the timeout property.
     *
     *
     */
    public long getTimeout() {
      // A missing timeout reads as 600000, the same fallback used by the queuing timeouts above.
      if (timeout == null) {
        return 600000L;
      } else {
        return timeout;
      }
    }

    /**
     * Sets the value of the timeout property.
     *
     * @param value allowed object is {@link Long }
     *
     */
    public void setTimeout(Long value) {
      this.timeout = value;
    }

  }

  // Wraps an enabled flag that is on by default.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "")
  public static class LegacyTransformationSupport {

    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // A missing attribute means true, so this support stays active unless it is turned off
      // explicitly.
      if (enabled == null) {
        return true;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

  }

  // A list of Part3DType strings.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"part3DType"})
  public static class Part3DTypeList {

    @XmlElement(name = "Part3DType")
    protected List<String> part3DType;

    /**
     * Gets the value of the part3DType property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the part3DType property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getPart3DType().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     *
     *
     */
    public List<String> getPart3DType() {
      // Created lazily, so the getter never returns null.
      if (part3DType == null) {
        part3DType = new ArrayList<>();
      }
      return this.part3DType;
    }

  }

  // A required Default mapping followed by optional per-type overrides.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"_default", "typeMapping"})
  public static class PartNumberMapping {

    // The field is named _default because default is a Java keyword. The XML element name stays
    // Default.
    @XmlElement(name = "Default", required = true)
    protected MappingInfo _default;
    @XmlElement(name = "TypeMapping")
    protected List<TypeMapping> typeMapping;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the default property.
     *
     * @return possible object is {@link MappingInfo }
     *
     */
    public MappingInfo getDefault() {
      return _default;
    }

    /**
     * Sets the value of the default property.
     *
     * @param value allowed object is {@link MappingInfo }
     *
     */
    public void setDefault(MappingInfo value) {
      this._default = value;
    }

    /**
     * Gets the value of the typeMapping property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the typeMapping property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getTypeMapping().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link TypeMapping }
     *
     *
     */
    public List<TypeMapping> getTypeMapping() {
      // Created lazily, so the getter never returns null. Entries stay in document order, and
      // duplicate type pairs are not merged.
      if (typeMapping == null) {
        typeMapping = new ArrayList<>();
      }
      return this.typeMapping;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    // Links a type3DX/typePDM pair to a MappingInfo. Any of the three parts can be null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"mapping"})
    public static class TypeMapping {

      @XmlElement(name = "Mapping")
      protected MappingInfo mapping;
      @XmlAttribute(name = "type3DX")
      protected String type3DX;
      @XmlAttribute(name = "typePDM")
      protected String typePDM;

      /**
       * Gets the value of the mapping property.
       *
       * @return possible object is {@link MappingInfo }
       *
       */
      public MappingInfo getMapping() {
        return mapping;
      }

      /**
       * Sets the value of the mapping property.
       *
       * @param value allowed object is {@link MappingInfo }
       *
       */
      public void setMapping(MappingInfo value) {
        this.mapping = value;
      }

      /**
       * Gets the value of the type3DX property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getType3DX() {
        return type3DX;
      }

      /**
       * Sets the value of the type3DX property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setType3DX(String value) {
        this.type3DX = value;
      }

      /**
       * Gets the value of the typePDM property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getTypePDM() {
        return typePDM;
      }

      /**
       * Sets the value of the typePDM property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setTypePDM(String value) {
        this.typePDM = value;
      }

    }

  }

  // Groups the individual checks under one enabled switch. Each check is a separate optional
  // element with its own flags.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"attributeCheck", "instanceNameCheck", "fileRefCheck",
      "fileNameCheck", "productLeafRepresentationCheck", "repNameCheck",
      "validateMainFileCount", "validateMissingFileForDocument", "validateMultipleReferencedDocument",
      "validateMultipleRevisions", "validateIncorrectRevisionSequence"})
  public static class PdmExportValidation {

    @XmlElement(name = "AttributeCheck")
    protected AttributeCheck attributeCheck;
    @XmlElement(name = "InstanceNameCheck")
    protected InstanceNameCheck instanceNameCheck;
    @XmlElement(name = "FileRefCheck")
    protected FileRefCheck fileRefCheck;
    @XmlElement(name = "FileNameCheck")
    protected FileNameCheck fileNameCheck;
    @XmlElement(name = "ProductLeafRepresentationCheck")
    protected ProductLeafRepresentationCheck productLeafRepresentationCheck;
    @XmlElement(name = "RepNameCheck")
    protected RepNameCheck repNameCheck;
    @XmlElement(name = "ValidateMainFileCount")
    protected ValidateMainFileCount validateMainFileCount;
    @XmlElement(name = "ValidateMissingFileForDocument")
    protected ValidateMissingFileForDocument validateMissingFileForDocument;
    @XmlElement(name = "ValidateMultipleReferencedDocument")
    protected ValidateMultipleReferencedDocument validateMultipleReferencedDocument;
    @XmlElement(name = "ValidateMultipleRevisions")
    protected ValidateMultipleRevisions validateMultipleRevisions;
    @XmlElement(name = "ValidateIncorrectRevisionSequence")
    protected ValidateIncorrectRevisionSequence validateIncorrectRevisionSequence;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the attributeCheck property.
     *
     * @return possible object is {@link AttributeCheck }
     *
     */
    public AttributeCheck getAttributeCheck() {
      // Null when AttributeCheck is absent. Callers have to handle this before reading the check's
      // flags.
      return attributeCheck;
    }

    /**
     * Sets the value of the attributeCheck property.
     *
     * @param value allowed object is {@link AttributeCheck }
     *
     */
    public void setAttributeCheck(AttributeCheck value) {
      this.attributeCheck = value;
    }

    /**
     * Gets the value of the instanceNameCheck property.
     *
     * @return possible object is {@link InstanceNameCheck }
     *
     */
    public InstanceNameCheck getInstanceNameCheck() {
      return instanceNameCheck;
    }

    /**
     * Sets the value of the instanceNameCheck property.
     *
     * @param value allowed object is {@link InstanceNameCheck }
     *
     */
    public void setInstanceNameCheck(InstanceNameCheck value) {
      this.instanceNameCheck = value;
    }

    /**
     * Gets the value of the fileRefCheck property.
     *
     * @return possible object is {@link FileRefCheck }
     *
     */
    public FileRefCheck getFileRefCheck() {
      return fileRefCheck;
    }

    /**
     * Sets the value of the fileRefCheck property.
     *
     * @param value allowed object is {@link FileRefCheck }
     *
     */
    public void setFileRefCheck(FileRefCheck value) {
      this.fileRefCheck = value;
    }

    /**
     * Gets the value of the fileNameCheck property.
     *
     * @return possible object is {@link FileNameCheck }
     *
     */
    public FileNameCheck getFileNameCheck() {
      return fileNameCheck;
    }

    /**
     * Sets the value of the fileNameCheck property.
     *
     * @param value allowed object is {@link FileNameCheck }
     *
     */
    public void setFileNameCheck(FileNameCheck value) {
      this.fileNameCheck = value;
    }

    /**
     * Gets the value of the productLeafRepresentationCheck property.
     *
     * @return possible object is {@link ProductLeafRepresentationCheck }
     *
     */
    public ProductLeafRepresentationCheck getProductLeafRepresentationCheck() {
      return productLeafRepresentationCheck;
    }

    /**
     * Sets the value of the productLeafRepresentationCheck property.
     *
     * @param value allowed object is {@link ProductLeafRepresentationCheck }
     *
     */
    public void setProductLeafRepresentationCheck(ProductLeafRepresentationCheck value) {
      this.productLeafRepresentationCheck = value;
    }

    /**
     * Gets the value of the repNameCheck property.
     *
     * @return possible object is {@link RepNameCheck }
     *
     */
    public RepNameCheck getRepNameCheck() {
      return repNameCheck;
    }

    /**
     * Sets the value of the repNameCheck property.
     *
     * @param value allowed object is {@link RepNameCheck }
     *
     */
    public void setRepNameCheck(RepNameCheck value) {
      this.repNameCheck = value;
    }

    /**
     * Gets the value of the validateMainFileCount property.
     *
     * @return possible object is {@link ValidateMainFileCount }
     *
     */
    public ValidateMainFileCount getValidateMainFileCount() {
      return validateMainFileCount;
    }

    /**
     * Sets the value of the validateMainFileCount property.
     *
     * @param value allowed object is {@link ValidateMainFileCount }
     *
     */
    public void setValidateMainFileCount(ValidateMainFileCount value) {
      this.validateMainFileCount = value;
    }

    /**
     * Gets the value of the validateMissingFileForDocument property.
     *
     * @return possible object is {@link ValidateMissingFileForDocument }
     *
     */
    public ValidateMissingFileForDocument getValidateMissingFileForDocument() {
      return validateMissingFileForDocument;
    }

    /**
     * Sets the value of the validateMissingFileForDocument property.
     *
     * @param value allowed object is {@link ValidateMissingFileForDocument }
     *
     */
    public void setValidateMissingFileForDocument(ValidateMissingFileForDocument value) {
      this.validateMissingFileForDocument = value;
    }

    /**
     * Gets the value of the validateMultipleReferencedDocument property.
     *
     * @return possible object is {@link ValidateMultipleReferencedDocument }
     *
     */
    public ValidateMultipleReferencedDocument getValidateMultipleReferencedDocument() {
      return validateMultipleReferencedDocument;
    }

    /**
     * Sets the value of the validateMultipleReferencedDocument property.
     *
     * @param value allowed object is {@link ValidateMultipleReferencedDocument }
     *
     */
    public void setValidateMultipleReferencedDocument(ValidateMultipleReferencedDocument value) {
      this.validateMultipleReferencedDocument = value;
    }

    /**
     * Gets the value of the validateMultipleRevisions property.
     *
     * @return possible object is {@link ValidateMultipleRevisions }
     *
     */
    public ValidateMultipleRevisions getValidateMultipleRevisions() {
      return validateMultipleRevisions;
    }

    /**
     * Sets the value of the validateMultipleRevisions property.
     *
     * @param value allowed object is {@link ValidateMultipleRevisions }
     *
     */
    public void setValidateMultipleRevisions(ValidateMultipleRevisions value) {
      this.validateMultipleRevisions = value;
    }

    /**
     * Gets the value of the validateIncorrectRevisionSequence property.
     *
     * @return possible object is {@link ValidateIncorrectRevisionSequence }
     *
     */
    public ValidateIncorrectRevisionSequence getValidateIncorrectRevisionSequence() {
      return validateIncorrectRevisionSequence;
    }

    /**
     * Sets the value of the validateIncorrectRevisionSequence property.
     *
     * @param value allowed object is {@link ValidateIncorrectRevisionSequence }
     *
     */
    public void setValidateIncorrectRevisionSequence(ValidateIncorrectRevisionSequence value) {
      this.validateIncorrectRevisionSequence = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    // Holds a list of XType entries together with the enabled and onlyWarning flags.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"xType"})
    public static class AttributeCheck {

      @XmlElement(name = "XType")
      protected List<XType> xType;
      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the xType property.
       *
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any
       * modification you make to the returned list will be present inside the JAXB object. This is
       * why there is not a <CODE>set</CODE> method for the xType property.
       *
       * <p>
       * For example, to add a new item, do as follows:
       *
       * <pre>
       * getXType().add(newItem);
       * </pre>
       *
       *
       * <p>
       * Objects of the following type(s) are allowed in the list {@link XType }
       *
       *
       */
      public List<XType> getXType() {
        // Created lazily, so the getter never returns null.
        if (xType == null) {
          xType = new ArrayList<>();
        }
        return this.xType;
      }

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        // When the attribute is absent, the result is false.
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        // When the attribute is absent, the result is false.
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

      // Groups XAttribute rules under a required xname.
      @XmlAccessorType(XmlAccessType.FIELD)
      @XmlType(name = "", propOrder = {"xAttribute"})
      public static class XType {

        @XmlElement(name = "XAttribute")
        protected List<XAttribute> xAttribute;
        // Required by the schema, but without validation a missing xname still unmarshals as null.
        @XmlAttribute(name = "xname", required = true)
        protected String xname;

        /**
         * Gets the value of the xAttribute property.
         *
         * <p>
         * This accessor method returns a reference to the live list, not a snapshot. Therefore any
         * modification you make to the returned list will be present inside the JAXB object. This is
         * why there is not a <CODE>set</CODE> method for the xAttribute property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         *
         * <pre>
         * getXAttribute().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list {@link XAttribute }
         *
         *
         */
        public List<XAttribute> getXAttribute() {
          // Created lazily, so the getter never returns null.
          if (xAttribute == null) {
            xAttribute = new ArrayList<>();
          }
          return this.xAttribute;
        }

        /**
         * Gets the value of the xname property.
         *
         * @return possible object is {@link String }
         *
         */
        public String getXname() {
          return xname;
        }

        /**
         * Sets the value of the xname property.
         *
         * @param value allowed object is {@link String }
         *
         */
        public void setXname(String value) {
          this.xname = value;
        }

        // A length rule for one attribute: xname, mappingtype, maxlength and truncate.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class XAttribute {

          @XmlAttribute(name = "xname", required = true)
          protected String xname;
          @XmlAttribute(name = "mappingtype", required = true)
          protected String mappingtype;
          /**
           * This field is a primitive int, so a missing maxlength reads as 0 and cannot be told
           * apart from an explicit 0.
           */
          @XmlAttribute(name = "maxlength", required = true)
          protected int maxlength;
          @XmlAttribute(name = "truncate")
          protected Boolean truncate;

          /**
           * Gets the value of the xname property.
           *
           * @return possible object is {@link String }
           *
           */
          public String getXname() {
            return xname;
          }

          /**
           * Sets the value of the xname property.
           *
           * @param value allowed object is {@link String }
           *
           */
          public void setXname(String value) {
            this.xname = value;
          }

          /**
           * Gets the value of the mappingtype property.
           *
           * @return possible object is {@link String }
           *
           */
          public String getMappingtype() {
            return mappingtype;
          }

          /**
           * Sets the value of the mappingtype property.
           *
           * @param value allowed object is {@link String }
           *
           */
          public void setMappingtype(String value) {
            this.mappingtype = value;
          }

          /**
           * Gets the value of the maxlength property.
           *
           */
          public int getMaxlength() {
            // Returns 0 when the attribute was absent. No range check is made.
            return maxlength;
          }

          /**
           * Sets the value of the maxlength property.
           *
           */
          public void setMaxlength(int value) {
            this.maxlength = value;
          }

          /**
           * Gets the value of the truncate property.
           *
           *
           */
          public boolean isTruncate() {
            // When the attribute is absent, the result is false.
            if (truncate == null) {
              return false;
            } else {
              return truncate;
            }
          }

          /**
           * Sets the value of the truncate property.
           *
           * @param value allowed object is {@link Boolean }
           *
           */
          public void setTruncate(Boolean value) {
            this.truncate = value;
          }

        }

      }

    }

    // This check and the ones after it share one pattern: enabled and onlyWarning are both false
    // when their attributes are missing.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FileNameCheck {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        // When the attribute is absent, the result is false.
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        // When the attribute is absent, the result is false.
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class FileRefCheck {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class InstanceNameCheck {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ProductLeafRepresentationCheck {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class RepNameCheck {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ValidateIncorrectRevisionSequence {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ValidateMainFileCount {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ValidateMissingFileForDocument {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ValidateMultipleReferencedDocument {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ValidateMultipleRevisions {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "onlyWarning")
      protected Boolean onlyWarning;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the onlyWarning property.
       *
       *
       */
      public boolean isOnlyWarning() {
        if (onlyWarning == null) {
          return false;
        } else {
          return onlyWarning;
        }
      }

      /**
       * Sets the value of the onlyWarning property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setOnlyWarning(Boolean value) {
        this.onlyWarning = value;
      }

    }

  }

  // Holds a list of PdmStatusToV6MaturityMapping entries with an enabled flag.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"pdmStatusToV6MaturityMapping"})
  public static class PdmStatusToV6MaturityMappingList {

    // The schema requires at least one entry, but the field stays null until the getter runs if
    // none was read.
    @XmlElement(name = "PdmStatusToV6MaturityMapping", required = true)
    protected List<PdmStatusToV6MaturityMapping> pdmStatusToV6MaturityMapping;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the pdmStatusToV6MaturityMapping property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the pdmStatusToV6MaturityMapping property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getPdmStatusToV6MaturityMapping().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link PdmStatusToV6MaturityMapping }
     *
     *
     */
    public List<PdmStatusToV6MaturityMapping> getPdmStatusToV6MaturityMapping() {
      // Created lazily, so the getter never returns null.
      if (pdmStatusToV6MaturityMapping == null) {
        pdmStatusToV6MaturityMapping = new ArrayList<>();
      }
      return this.pdmStatusToV6MaturityMapping;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    // One mapping entry. The pdmsubtyp attribute is the only optional one, so it is often null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class PdmStatusToV6MaturityMapping {

      /**
       * The Java field is v6Maturity, but the XML attribute is the lower-case v6maturity.
       */
      @XmlAttribute(name = "v6maturity", required = true)
      protected String v6Maturity;
      @XmlAttribute(name = "pdmtyp", required = true)
      protected String pdmtyp;
      @XmlAttribute(name = "pdmsubtyp")
      protected String pdmsubtyp;
      @XmlAttribute(name = "pdmstatus", required = true)
      protected String pdmstatus;

      /**
       * Gets the value of the v6Maturity property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getV6Maturity() {
        return v6Maturity;
      }

      /**
       * Sets the value of the v6Maturity property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setV6Maturity(String value) {
        this.v6Maturity = value;
      }

      /**
       * Gets the value of the pdmtyp property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmtyp() {
        return pdmtyp;
      }

      /**
       * Sets the value of the pdmtyp property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmtyp(String value) {
        this.pdmtyp = value;
      }

      /**
       * Gets the value of the pdmsubtyp property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmsubtyp() {
        // Returns null when pdmsubtyp is absent.
        return pdmsubtyp;
      }

      /**
       * Sets the value of the pdmsubtyp property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmsubtyp(String value) {
        this.pdmsubtyp = value;
      }

      /**
       * Gets the value of the pdmstatus property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmstatus() {
        return pdmstatus;
      }

      /**
       * Sets the value of the pdmstatus property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmstatus(String value) {
        this.pdmstatus = value;
      }

    }

  }

  // Holds a list of AdditionalPdmStatusUpdate entries with an enabled flag.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"additionalPdmStatusUpdate"})
  public static class PdmStatusUpdateHandling {

    @XmlElement(name = "AdditionalPdmStatusUpdate")
    protected List<AdditionalPdmStatusUpdate> additionalPdmStatusUpdate;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the additionalPdmStatusUpdate property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the additionalPdmStatusUpdate property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getAdditionalPdmStatusUpdate().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AdditionalPdmStatusUpdate }
     *
     *
     */
    public List<AdditionalPdmStatusUpdate> getAdditionalPdmStatusUpdate() {
      // Created lazily, so the getter never returns null.
      if (additionalPdmStatusUpdate == null) {
        additionalPdmStatusUpdate = new ArrayList<>();
      }
      return this.additionalPdmStatusUpdate;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    // sourceType and targetObjectType are required. The two targetRelation attributes are optional
    // and may be null.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class AdditionalPdmStatusUpdate {

      @XmlAttribute(name = "sourceType", required = true)
      protected String sourceType;
      @XmlAttribute(name = "targetRelationType")
      protected String targetRelationType;
      @XmlAttribute(name = "targetRelationAttribute")
      protected String targetRelationAttribute;
      @XmlAttribute(name = "targetObjectType", required = true)
      protected String targetObjectType;

      /**
       * Gets the value of the sourceType property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getSourceType() {
        return sourceType;
      }

      /**
       * Sets the value of the sourceType property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setSourceType(String value) {
        this.sourceType = value;
      }

      /**
       * Gets the value of the targetRelationType property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getTargetRelationType() {
        // Null when the targetRelationType attribute is absent.
        return targetRelationType;
      }

      /**
       * Sets the value of the targetRelationType property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setTargetRelationType(String value) {
        this.targetRelationType = value;
      }

      /**
       * Gets the value of the targetRelationAttribute property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getTargetRelationAttribute() {
        return targetRelationAttribute;
      }

      /**
       * Sets the value of the targetRelationAttribute property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setTargetRelationAttribute(String value) {
        this.targetRelationAttribute = value;
      }

      /**
       * Gets the value of the targetObjectType property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getTargetObjectType() {
        return targetObjectType;
      }

      /**
       * Sets the value of the targetObjectType property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setTargetObjectType(String value) {
        this.targetObjectType = value;
      }

    }

  }

  // A list of V6Representation entries.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"v6Representation"})
  public static class PdmV6FileType {

    @XmlElement(name = "V6Representation")
    protected List<V6Representation> v6Representation;

    /**
     * Gets the value of the v6Representation property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the v6Representation property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getV6Representation().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link V6Representation }
     *
     *
     */
    public List<V6Representation> getV6Representation() {
      // Created lazily, so the getter never returns null.
      if (v6Representation == null) {
        v6Representation = new ArrayList<>();
      }
      return this.v6Representation;
    }

    // One representation entry. fileextension and doctype are required, while fileformat and aux
    // are optional.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"representationType", "derivedType"})
    public static class V6Representation {

      @XmlElement(name = "RepresentationType", required = true)
      @XmlSchemaType(name = "string")
      protected V6RepresentationType representationType;
      @XmlElement(name = "DerivedType")
      protected List<String> derivedType;
      @XmlAttribute(name = "fileextension", required = true)
      protected String fileextension;
      @XmlAttribute(name = "fileformat")
      protected String fileformat;
      @XmlAttribute(name = "doctype", required = true)
      protected String doctype;
      @XmlAttribute(name = "aux")
      protected Boolean aux;

      /**
       * Gets the value of the representationType property.
       *
       * @return possible object is {@link V6RepresentationType }
       *
       */
      public V6RepresentationType getRepresentationType() {
        return representationType;
      }

      /**
       * Sets the value of the representationType property.
       *
       * @param value allowed object is {@link V6RepresentationType }
       *
       */
      public void setRepresentationType(V6RepresentationType value) {
        this.representationType = value;
      }

      /**
       * Gets the value of the derivedType property.
       *
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any
       * modification you make to the returned list will be present inside the JAXB object. This is
       * why there is not a <CODE>set</CODE> method for the derivedType property.
       *
       * <p>
       * For example, to add a new item, do as follows:
       *
       * <pre>
       * getDerivedType().add(newItem);
       * </pre>
       *
       *
       * <p>
       * Objects of the following type(s) are allowed in the list {@link String }
       *
       *
       */
      public List<String> getDerivedType() {
        // Created lazily, so the getter never returns null.
        if (derivedType == null) {
          derivedType = new ArrayList<>();
        }
        return this.derivedType;
      }

      /**
       * Gets the value of the fileextension property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getFileextension() {
        return fileextension;
      }

      /**
       * Sets the value of the fileextension property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setFileextension(String value) {
        this.fileextension = value;
      }

      /**
       * Gets the value of the fileformat property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getFileformat() {
        // Null when the fileformat attribute is absent.
        return fileformat;
      }

      /**
       * Sets the value of the fileformat property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setFileformat(String value) {
        this.fileformat = value;
      }

      /**
       * Gets the value of the doctype property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getDoctype() {
        return doctype;
      }

      /**
       * Sets the value of the doctype property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setDoctype(String value) {
        this.doctype = value;
      }

      /**
       * Gets the value of the aux property.
       *
       *
       */
      public boolean isAux() {
        // When the attribute is absent, the result is false.
        if (aux == null) {
          return false;
        } else {
          return aux;
        }
      }

      /**
       * Sets the value of the aux property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setAux(Boolean value) {
        this.aux = value;
      }

    }

  }

  // A required DefaultProject followed by any number of Project entries.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"defaultProject", "project"})
  public static class Projects {

    @XmlElement(name = "DefaultProject", required = true)
    protected ProjectInfo defaultProject;
    // Project is nillable, so the list can hold null entries for xsi:nil items.
    @XmlElement(name = "Project", nillable = true)
    protected List<ProjectInfo> project;

    /**
     * Gets the value of the defaultProject property.
     *
     * @return possible object is {@link ProjectInfo }
     *
     */
    public ProjectInfo getDefaultProject() {
      return defaultProject;
    }

    /**
     * Sets the value of the defaultProject property.
     *
     * @param value allowed object is {@link ProjectInfo }
     *
     */
    public void setDefaultProject(ProjectInfo value) {
      this.defaultProject = value;
    }

    /**
     * Gets the value of the project property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the project property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getProject().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ProjectInfo }
     *
     *
     */
    public List<ProjectInfo> getProject() {
      // Created lazily, so the getter never returns null. Callers must still skip null elements.
      if (project == null) {
        project = new ArrayList<>();
      }
      return this.project;
    }

  }

  // A list of FileType strings with a required enabled flag.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"fileType"})
  public static class RenameFileTypesAfterDownload {

    @XmlElement(name = "FileType", required = true)
    protected List<String> fileType;
    // This field is a primitive boolean, so a missing enabled attribute reads as false and is
    // indistinguishable from enabled="false".
    @XmlAttribute(name = "enabled", required = true)
    protected boolean enabled;

    /**
     * Gets the value of the fileType property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the fileType property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getFileType().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     *
     *
     */
    public List<String> getFileType() {
      // Created lazily, so the getter never returns null.
      if (fileType == null) {
        fileType = new ArrayList<>();
      }
      return this.fileType;
    }

    /**
     * Gets the value of the enabled property.
     *
     */
    public boolean isEnabled() {
      // Returns false when the attribute was absent, because the field is primitive.
      return enabled;
    }

    /**
     * Sets the value of the enabled property.
     *
     */
    public void setEnabled(boolean value) {
      this.enabled = value;
    }

  }

  // Holds the CleanChildren and CleanDocuments settings.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"cleanChildren", "cleanDocuments"})
  public static class RevisionCleanupForPdm {

    // This field has no XmlElement annotation, so FIELD access maps it to an element named exactly
    // cleanChildren, in lower camel case, unlike the capitalised element names elsewhere.
    protected CleanChildren cleanChildren;
    // In the same way, this maps to an element named cleanDocuments.
    protected CleanDocuments cleanDocuments;

    /**
     * Gets the value of the cleanChildren property.
     *
     * @return possible object is {@link CleanChildren }
     *
     */
    public CleanChildren getCleanChildren() {
      return cleanChildren;
    }

    /**
     * Sets the value of the cleanChildren property.
     *
     * @param value allowed object is {@link CleanChildren }
     *
     */
    public void setCleanChildren(CleanChildren value) {
      this.cleanChildren = value;
    }

    /**
     * Gets the value of the cleanDocuments property.
     *
     * @return possible object is {@link CleanDocuments }
     *
     */
    public CleanDocuments getCleanDocuments() {
      return cleanDocuments;
    }

    /**
     * Sets the value of the cleanDocuments property.
     *
     * @param value allowed object is {@link CleanDocuments }
     *
     */
    public void setCleanDocuments(CleanDocuments value) {
      this.cleanDocuments = value;
    }

    // Holds an enabled flag and a bvrType.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CleanChildren {

      @XmlAttribute(name = "enabled")
      protected Boolean enabled;
      @XmlAttribute(name = "bvrType")
      protected String bvrType;

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        // When the attribute is absent, the result is false.
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

      /**
       * Gets the value of the bvrType property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getBvrType() {
        // A missing bvrType attribute reads as the literal "view". Passing null to the setter
        // restores it.
        if (bvrType == null) {
          return "view";
        } else {
          return bvrType;
        }
      }

      /**
       * Sets the value of the bvrType property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setBvrType(String value) {
        this.bvrType = value;
      }

    }

    // Holds the expand lists with an enabled flag.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"expandRelationType", "expandType"})
    public static class CleanDocuments {

      @XmlElement(name = "ExpandRelationType")
      protected List<String> expandRelationType;
      @XmlElement(name = "ExpandType")
      protected List<String> expandType;
      @XmlAttribute(name = "enabled")
      protected Boolean enabled;

      /**
       * Gets the value of the expandRelationType property.
       *
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any
       * modification you make to the returned list will be present inside the JAXB object. This is
       * why there is not a <CODE>set</CODE> method for the expandRelationType property.
       *
       * <p>
       * For example, to add a new item, do as follows:
       *
       * <pre>
       * getExpandRelationType().add(newItem);
       * </pre>
       *
       *
       * <p>
       * Objects of the following type(s) are allowed in the list {@link String }
       *
       *
       */
      public List<String> getExpandRelationType() {
        // Created lazily, so the getter never returns null.
        if (expandRelationType == null) {
          expandRelationType = new ArrayList<>();
        }
        return this.expandRelationType;
      }

      /**
       * Gets the value of the expandType property.
       *
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any
       * modification you make to the returned list will be present inside the JAXB object. This is
       * why there is not a <CODE>set</CODE> method for the expandType property.
       *
       * <p>
       * For example, to add a new item, do as follows:
       *
       * <pre>
       * getExpandType().add(newItem);
       * </pre>
       *
       *
       * <p>
       * Objects of the following type(s) are allowed in the list {@link String }
       *
       *
       */
      public List<String> getExpandType() {
        // Created lazily, so the getter never returns null.
        if (expandType == null) {
          expandType = new ArrayList<>();
        }
        return this.expandType;
      }

      /**
       * Gets the value of the enabled property.
       *
       *
       */
      public boolean isEnabled() {
        // When the attribute is absent, the result is false.
        if (enabled == null) {
          return false;
        } else {
          return enabled;
        }
      }

      /**
       * Sets the value of the enabled property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setEnabled(Boolean value) {
        this.enabled = value;
      }

    }

  }

  // Per-object-kind switches under one enabled flag that defaults to true.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"rep3D", "drawing", "document", "genericDocument", "productFile",
      "product", "productInst"})
  public static class SetTimeModified {

    @XmlElement(name = "Rep3D")
    protected Rep3D rep3D;
    @XmlElement(name = "Drawing")
    protected Drawing drawing;
    @XmlElement(name = "Document")
    protected Document document;
    @XmlElement(name = "GenericDocument")
    protected GenericDocument genericDocument;
    @XmlElement(name = "ProductFile")
    protected ProductFile productFile;
    @XmlElement(name = "Product")
    protected Product product;
    @XmlElement(name = "ProductInst")
    protected ProductInst productInst;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the rep3D property.
     *
     * @return possible object is {@link Rep3D }
     *
     */
    public Rep3D getRep3D() {
      return rep3D;
    }

    /**
     * Sets the value of the rep3D property.
     *
     * @param value allowed object is {@link Rep3D }
     *
     */
    public void setRep3D(Rep3D value) {
      this.rep3D = value;
    }

    /**
     * Gets the value of the drawing property.
     *
     * @return possible object is {@link Drawing }
     *
     */
    public Drawing getDrawing() {
      return drawing;
    }

    /**
     * Sets the value of the drawing property.
     *
     * @param value allowed object is {@link Drawing }
     *
     */
    public void setDrawing(Drawing value) {
      this.drawing = value;
    }

    /**
     * Gets the value of the document property.
     *
     * @return possible object is {@link Document }
     *
     */
    public Document getDocument() {
      return document;
    }

    /**
     * Sets the value of the document property.
     *
     * @param value allowed object is {@link Document }
     *
     */
    public void setDocument(Document value) {
      this.document = value;
    }

    /**
     * Gets the value of the genericDocument property.
     *
     * @return possible object is {@link GenericDocument }
     *
     */
    public GenericDocument getGenericDocument() {
      return genericDocument;
    }

    /**
     * Sets the value of the genericDocument property.
     *
     * @param value allowed object is {@link GenericDocument }
     *
     */
    public void setGenericDocument(GenericDocument value) {
      this.genericDocument = value;
    }

    /**
     * Gets the value of the productFile property.
     *
     * @return possible object is {@link ProductFile }
     *
     */
    public ProductFile getProductFile() {
      return productFile;
    }

    /**
     * Sets the value of the productFile property.
     *
     * @param value allowed object is {@link ProductFile }
     *
     */
    public void setProductFile(ProductFile value) {
      this.productFile = value;
    }

    /**
     * Gets the value of the product property.
     *
     * @return possible object is {@link Product }
     *
     */
    public Product getProduct() {
      return product;
    }

    /**
     * Sets the value of the product property.
     *
     * @param value allowed object is {@link Product }
     *
     */
    public void setProduct(Product value) {
      this.product = value;
    }

    /**
     * Gets the value of the productInst property.
     *
     * @return possible object is {@link ProductInst }
     *
     */
    public ProductInst getProductInst() {
      return productInst;
    }

    /**
     * Sets the value of the productInst property.
     *
     * @param value allowed object is {@link ProductInst }
     *
     */
    public void setProductInst(ProductInst value) {
      this.productInst = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // A missing attribute means true. Each child then refines this through its own required
      // disabled attribute.
      if (enabled == null) {
        return true;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    // Document, Drawing, GenericDocument, Product, ProductFile, ProductInst and Rep3D share the
    // same form. A primitive disabled is false when the attribute is missing, so the kind stays
    // included.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Document {

      /**
       * The attribute is required but held as a primitive, so absence reads as false, not null.
       */
      @XmlAttribute(name = "disabled", required = true)
      protected boolean disabled;

      /**
       * Gets the value of the disabled property.
       *
       */
      public boolean isDisabled() {
        return disabled;
      }

      /**
       * Sets the value of the disabled property.
       *
       */
      public void setDisabled(boolean value) {
        this.disabled = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Drawing {

      @XmlAttribute(name = "disabled", required = true)
      protected boolean disabled;

      /**
       * Gets the value of the disabled property.
       *
       */
      public boolean isDisabled() {
        return disabled;
      }

      /**
       * Sets the value of the disabled property.
       *
       */
      public void setDisabled(boolean value) {
        this.disabled = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class GenericDocument {

      @XmlAttribute(name = "disabled", required = true)
      protected boolean disabled;

      /**
       * Gets the value of the disabled property.
       *
       */
      public boolean isDisabled() {
        return disabled;
      }

      /**
       * Sets the value of the disabled property.
       *
       */
      public void setDisabled(boolean value) {
        this.disabled = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Product {

      @XmlAttribute(name = "disabled", required = true)
      protected boolean disabled;

      /**
       * Gets the value of the disabled property.
       *
       */
      public boolean isDisabled() {
        return disabled;
      }

      /**
       * Sets the value of the disabled property.
       *
       */
      public void setDisabled(boolean value) {
        this.disabled = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ProductFile {

      @XmlAttribute(name = "disabled", required = true)
      protected boolean disabled;

      /**
       * Gets the value of the disabled property.
       *
       */
      public boolean isDisabled() {
        return disabled;
      }

      /**
       * Sets the value of the disabled property.
       *
       */
      public void setDisabled(boolean value) {
        this.disabled = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class ProductInst {

      @XmlAttribute(name = "disabled", required = true)
      protected boolean disabled;

      /**
       * Gets the value of the disabled property.
       *
       */
      public boolean isDisabled() {
        return disabled;
      }

      /**
       * Sets the value of the disabled property.
       *
       */
      public void setDisabled(boolean value) {
        this.disabled = value;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Rep3D {

      @XmlAttribute(name = "disabled", required = true)
      protected boolean disabled;

      /**
       * Gets the value of the disabled property.
       *
       */
      public boolean isDisabled() {
        return disabled;
      }

      /**
       * Sets the value of the disabled property.
       *
       */
      public void setDisabled(boolean value) {
        this.disabled = value;
      }

    }

  }

  // A list of SharedFileTypeExtension strings.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"sharedFileTypeExtension"})
  public static class SharedFileTypeExtensions {

    @XmlElement(name = "SharedFileTypeExtension")
    protected List<String> sharedFileTypeExtension;

    /**
     * Gets the value of the sharedFileTypeExtension property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the sharedFileTypeExtension property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getSharedFileTypeExtension().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link String }
     *
     *
     */
    public List<String> getSharedFileTypeExtension() {
      // Created lazily, so the getter never returns null.
      if (sharedFileTypeExtension == null) {
        sharedFileTypeExtension = new ArrayList<>();
      }
      return this.sharedFileTypeExtension;
    }

  }

  // A file reference given as element text, with a removeTimeStamp flag.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"value"})
  public static class TimeModifiedExclusionListFile {

    // The text content is typed anyURI but stored as an unchecked String.
    @XmlValue
    @XmlSchemaType(name = "anyURI")
    protected String value;
    @XmlAttribute(name = "removeTimeStamp")
    protected Boolean removeTimeStamp;

    /**
     * Gets the value of the value property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getValue() {
      return value;
    }

    /**
     * Sets the value of the value property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setValue(String value) {
      this.value = value;
    }

    /**
     * Gets the value of the removeTimeStamp property.
     *
     *
     */
    public boolean isRemoveTimeStamp() {
      // When the attribute is absent, the result is false.
      if (removeTimeStamp == null) {
        return false;
      } else {
        return removeTimeStamp;
      }
    }

    /**
     * Sets the value of the removeTimeStamp property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setRemoveTimeStamp(Boolean value) {
      this.removeTimeStamp = value;
    }

  }

  // Holds optional V6ToPdm and PdmToV6 mapping lists with an enabled flag.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"v6ToPdm", "pdmToV6"})
  public static class TypeMapping {

    @XmlElement(name = "V6ToPdm")
    protected V6ToPdm v6ToPdm;
    @XmlElement(name = "PdmToV6")
    protected PdmToV6 pdmToV6;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the v6ToPdm property.
     *
     * @return possible object is {@link V6ToPdm }
     *
     */
    public V6ToPdm getV6ToPdm() {
      // Null when V6ToPdm is absent.
      return v6ToPdm;
    }

    /**
     * Sets the value of the v6ToPdm property.
     *
     * @param value allowed object is {@link V6ToPdm }
     *
     */
    public void setV6ToPdm(V6ToPdm value) {
      this.v6ToPdm = value;
    }

    /**
     * Gets the value of the pdmToV6 property.
     *
     * @return possible object is {@link PdmToV6 }
     *
     */
    public PdmToV6 getPdmToV6() {
      return pdmToV6;
    }

    /**
     * Sets the value of the pdmToV6 property.
     *
     * @param value allowed object is {@link PdmToV6 }
     *
     */
    public void setPdmToV6(PdmToV6 value) {
      this.pdmToV6 = value;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"mapping"})
    public static class PdmToV6 {

      @XmlElement(name = "Mapping")
      protected List<Mapping> mapping;

      /**
       * Gets the value of the mapping property.
       *
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any
       * modification you make to the returned list will be present inside the JAXB object. This is
       * why there is not a <CODE>set</CODE> method for the mapping property.
       *
       * <p>
       * For example, to add a new item, do as follows:
       *
       * <pre>
       * getMapping().add(newItem);
       * </pre>
       *
       *
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Mapping }
       *
       *
       */
      public List<Mapping> getMapping() {
        // Created lazily, so the getter never returns null.
        if (mapping == null) {
          mapping = new ArrayList<>();
        }
        return this.mapping;
      }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"mapping"})
    public static class V6ToPdm {

      @XmlElement(name = "Mapping")
      protected List<Mapping> mapping;

      /**
       * Gets the value of the mapping property.
       *
       * <p>
       * This accessor method returns a reference to the live list, not a snapshot. Therefore any
       * modification you make to the returned list will be present inside the JAXB object. This is
       * why there is not a <CODE>set</CODE> method for the mapping property.
       *
       * <p>
       * For example, to add a new item, do as follows:
       *
       * <pre>
       * getMapping().add(newItem);
       * </pre>
       *
       *
       * <p>
       * Objects of the following type(s) are allowed in the list {@link Mapping }
       *
       *
       */
      public List<Mapping> getMapping() {
        // Created lazily, so the getter never returns null.
        if (mapping == null) {
          mapping = new ArrayList<>();
        }
        return this.mapping;
      }

    }

  }

  // Holds owner and group attributes and an optional expand block.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"additionalChangeOwnerObjectsForPdm"})
  public static class UserMappingForPdm {

    @XmlElement(name = "AdditionalChangeOwnerObjectsForPdm")
    protected AdditionalChangeOwnerObjectsForPdm additionalChangeOwnerObjectsForPdm;
    @XmlAttribute(name = "owner")
    protected String owner;
    @XmlAttribute(name = "group")
    protected String group;

    // Null when AdditionalChangeOwnerObjectsForPdm is absent.
    public AdditionalChangeOwnerObjectsForPdm getAdditionalChangeOwnerObjectsForPdm() {
      return additionalChangeOwnerObjectsForPdm;
    }

    public void setAdditionalChangeOwnerObjectsForPdm(AdditionalChangeOwnerObjectsForPdm value) {
      this.additionalChangeOwnerObjectsForPdm = value;
    }

    /**
     * Gets the value of the owner property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getOwner() {
      return owner;
    }

    /**
     * Sets the value of the owner property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setOwner(String value) {
      this.owner = value;
    }

    /**
     * Gets the value of the group property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getGroup() {
      return group;
    }

    /**
     * Sets the value of the group property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setGroup(String value) {
      this.group = value;
    }

    // Holds two string lists. Neither has a setter, so they are changed only through the returned
    // live lists.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "",
        propOrder = {"expandRelationType", "expandType"})
    public static class AdditionalChangeOwnerObjectsForPdm {

      @XmlElement(name = "ExpandRelationType")
      protected List<String> expandRelationType;
      @XmlElement(name = "ExpandType")
      protected List<String> expandType;

      public List<String> getExpandRelationType() {
        // Created lazily, so the getter never returns null. The returned list is live.
        if (expandRelationType == null) {
          expandRelationType = new ArrayList<>();
        }
        return this.expandRelationType;
      }

      public List<String> getExpandType() {
        // Created lazily, so the getter never returns null. The returned list is live.
        if (expandType == null) {
          expandType = new ArrayList<>();
        }
        return this.expandType;
      }

    }

  }

  // Has the same attribute set as FileConversion, with a text-valued command and a host list.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"v5PreprocessingCommand", "v5PreprocessingHost"})
  public static class V5ToV6Preprocessing {

    @XmlElement(name = "V5PreprocessingCommand")
    protected V5PreprocessingCommand v5PreprocessingCommand;
    @XmlElement(name = "V5PreprocessingHost")
    protected List<ProcessingHost> v5PreprocessingHost;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "usecs")
    protected Boolean usecs;
    @XmlAttribute(name = "tdsUrl")
    @XmlSchemaType(name = "anyURI")
    protected String tdsUrl;
    @XmlAttribute(name = "csTimeout")
    protected Integer csTimeout;
    @XmlAttribute(name = "resource")
    protected String resource;

    /**
     * Gets the value of the v5PreprocessingCommand property.
     *
     * @return possible object is {@link V5PreprocessingCommand }
     *
     */
    public V5PreprocessingCommand getV5PreprocessingCommand() {
      return v5PreprocessingCommand;
    }

    /**
     * Sets the value of the v5PreprocessingCommand property.
     *
     * @param value allowed object is {@link V5PreprocessingCommand }
     *
     */
    public void setV5PreprocessingCommand(V5PreprocessingCommand value) {
      this.v5PreprocessingCommand = value;
    }

    /**
     * Gets the value of the v5PreprocessingHost property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the v5PreprocessingHost property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getV5PreprocessingHost().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ProcessingHost }
     *
     *
     */
    public List<ProcessingHost> getV5PreprocessingHost() {
      // Created lazily, so the getter never returns null.
      if (v5PreprocessingHost == null) {
        v5PreprocessingHost = new ArrayList<>();
      }
      return this.v5PreprocessingHost;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    /**
     * Gets the value of the usecs property.
     *
     *
     */
    public boolean isUsecs() {
      // When the attribute is absent, the result is false.
      if (usecs == null) {
        return false;
      } else {
        return usecs;
      }
    }

    /**
     * Sets the value of the usecs property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setUsecs(Boolean value) {
      this.usecs = value;
    }

    /**
     * Gets the value of the tdsUrl property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTdsUrl() {
      return tdsUrl;
    }

    /**
     * Sets the value of the tdsUrl property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTdsUrl(String value) {
      this.tdsUrl = value;
    }

    /**
     * Gets the value of the csTimeout property.
     *
     *
     */
    public int getCsTimeout() {
      // A missing csTimeout reads as 0.
      if (csTimeout == null) {
        return 0;
      } else {
        return csTimeout;
      }
    }

    /**
     * Sets the value of the csTimeout property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setCsTimeout(Integer value) {
      this.csTimeout = value;
    }

    /**
     * Gets the value of the resource property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getResource() {
      return resource;
    }

    /**
     * Sets the value of the resource property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setResource(String value) {
      this.resource = value;
    }

    // The command line is carried as element text, along with timeout and taskkill attributes.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"value"})
    public static class V5PreprocessingCommand {

      // XmlValue maps the element's text to this field.
      @XmlValue
      protected String value;
      @XmlAttribute(name = "timeout")
      @XmlSchemaType(name = "unsignedInt")
      protected Long timeout;
      @XmlAttribute(name = "disableTaskkill")
      protected Boolean disableTaskkill;
      @XmlAttribute(name = "taskkillCommand")
      protected String taskkillCommand;

      /**
       * Gets the value of the value property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getValue() {
        return value;
      }

      /**
       * Sets the value of the value property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setValue(String value) {
        this.value = value;
      }

      /**
       * Gets the value of the timeout property.
       *
       *
       */
      public long getTimeout() {
        // A missing timeout reads as 0.
        if (timeout == null) {
          return 0;
        } else {
          return timeout;
        }
      }

      /**
       * Sets the value of the timeout property.
       *
       * @param value allowed object is {@link Long }
       *
       */
      public void setTimeout(Long value) {
        this.timeout = value;
      }

      /**
       * Gets the value of the disableTaskkill property.
       *
       *
       */
      public boolean isDisableTaskkill() {
        // When the attribute is absent, the result is false.
        if (disableTaskkill == null) {
          return false;
        } else {
          return disableTaskkill;
        }
      }

      /**
       * Sets the value of the disableTaskkill property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setDisableTaskkill(Boolean value) {
        this.disableTaskkill = value;
      }

      /**
       * Gets the value of the taskkillCommand property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getTaskkillCommand() {
        // When the attribute is absent, the same fixed taskkill line with the literal ___PID___
        // token is returned.
        if (taskkillCommand == null) {
          return "taskkill /F /T /PID ___PID___";
        } else {
          return taskkillCommand;
        }
      }

      /**
       * Sets the value of the taskkillCommand property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setTaskkillCommand(String value) {
        this.taskkillCommand = value;
      }

    }

  }

  // Holds a list of V6LifecycleForPdmType entries with an enabled flag.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"v6LifecycleForPdmType"})
  public static class V6LifecycleForPdmTypeMappingList {

    @XmlElement(name = "V6LifecycleForPdmType", required = true)
    protected List<V6LifecycleForPdmType> v6LifecycleForPdmType;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the v6LifecycleForPdmType property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the v6LifecycleForPdmType property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getV6LifecycleForPdmType().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link V6LifecycleForPdmType }
     *
     *
     */
    public List<V6LifecycleForPdmType> getV6LifecycleForPdmType() {
      // Created lazily, so the getter never returns null.
      if (v6LifecycleForPdmType == null) {
        v6LifecycleForPdmType = new ArrayList<>();
      }
      return this.v6LifecycleForPdmType;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    // The element text is paired with a required pdmtyp and an optional pdmsubtyp.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"content"})
    public static class V6LifecycleForPdmType {

      // XmlValue maps the element's text to this field.
      @XmlValue
      protected String content;
      @XmlAttribute(name = "pdmtyp", required = true)
      protected String pdmtyp;
      @XmlAttribute(name = "pdmsubtyp")
      protected String pdmsubtyp;

      /**
       * Gets the value of the content property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getContent() {
        return content;
      }

      /**
       * Sets the value of the content property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setContent(String value) {
        this.content = value;
      }

      /**
       * Gets the value of the pdmtyp property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmtyp() {
        return pdmtyp;
      }

      /**
       * Sets the value of the pdmtyp property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmtyp(String value) {
        this.pdmtyp = value;
      }

      /**
       * Gets the value of the pdmsubtyp property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmsubtyp() {
        return pdmsubtyp;
      }

      /**
       * Sets the value of the pdmsubtyp property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmsubtyp(String value) {
        this.pdmsubtyp = value;
      }

    }

  }

  // The reverse-direction counterpart of PdmStatusToV6MaturityMappingList, with the same
  // attributes.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"v6MaturityToPdmStatusMapping"})
  public static class V6MaturityToPdmStatusMappingList {

    @XmlElement(name = "V6MaturityToPdmStatusMapping", required = true)
    protected List<V6MaturityToPdmStatusMapping> v6MaturityToPdmStatusMapping;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;

    /**
     * Gets the value of the v6MaturityToPdmStatusMapping property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the v6MaturityToPdmStatusMapping property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getV6MaturityToPdmStatusMapping().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link V6MaturityToPdmStatusMapping }
     *
     *
     */
    public List<V6MaturityToPdmStatusMapping> getV6MaturityToPdmStatusMapping() {
      // Created lazily, so the getter never returns null.
      if (v6MaturityToPdmStatusMapping == null) {
        v6MaturityToPdmStatusMapping = new ArrayList<>();
      }
      return this.v6MaturityToPdmStatusMapping;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class V6MaturityToPdmStatusMapping {

      /**
       * The Java field is v6Maturity, but the XML attribute is the lower-case v6maturity.
       */
      @XmlAttribute(name = "v6maturity", required = true)
      protected String v6Maturity;
      @XmlAttribute(name = "pdmtyp", required = true)
      protected String pdmtyp;
      @XmlAttribute(name = "pdmsubtyp")
      protected String pdmsubtyp;
      @XmlAttribute(name = "pdmstatus", required = true)
      protected String pdmstatus;

      /**
       * Gets the value of the v6Maturity property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getV6Maturity() {
        return v6Maturity;
      }

      /**
       * Sets the value of the v6Maturity property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setV6Maturity(String value) {
        this.v6Maturity = value;
      }

      /**
       * Gets the value of the pdmtyp property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmtyp() {
        return pdmtyp;
      }

      /**
       * Sets the value of the pdmtyp property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmtyp(String value) {
        this.pdmtyp = value;
      }

      /**
       * Gets the value of the pdmsubtyp property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmsubtyp() {
        return pdmsubtyp;
      }

      /**
       * Sets the value of the pdmsubtyp property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmsubtyp(String value) {
        this.pdmsubtyp = value;
      }

      /**
       * Gets the value of the pdmstatus property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getPdmstatus() {
        return pdmstatus;
      }

      /**
       * Sets the value of the pdmstatus property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setPdmstatus(String value) {
        this.pdmstatus = value;
      }

    }

  }

  // Holds the V6FileFormat and ImportFormat lists.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "", propOrder = {"v6FileFormat", "importFormat"})
  public static class V6PdmFileType {

    @XmlElement(name = "V6FileFormat")
    protected List<V6FileFormat> v6FileFormat;
    @XmlElement(name = "ImportFormat")
    protected List<PdmDocInfo> importFormat;

    /**
     * Gets the value of the v6FileFormat property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the v6FileFormat property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getV6FileFormat().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link V6FileFormat }
     *
     *
     */
    public List<V6FileFormat> getV6FileFormat() {
      // Created lazily, so the getter never returns null.
      if (v6FileFormat == null) {
        v6FileFormat = new ArrayList<>();
      }
      return this.v6FileFormat;
    }

    /**
     * Gets the value of the importFormat property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the importFormat property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getImportFormat().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link PdmDocInfo }
     *
     *
     */
    public List<PdmDocInfo> getImportFormat() {
      // Created lazily, so the getter never returns null.
      if (importFormat == null) {
        importFormat = new ArrayList<>();
      }
      return this.importFormat;
    }

    // The empty propOrder makes Main and Aux an xs:all group, so they may appear in either order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {})
    public static class V6FileFormat {

      // Main is required by the schema, but the field can still be null without validation.
      @XmlElement(name = "Main", required = true)
      protected PdmDocInfo main;
      @XmlElement(name = "Aux")
      protected PdmDocInfo aux;
      @XmlAttribute(name = "v6format")
      protected String v6Format;

      /**
       * Gets the value of the main property.
       *
       * @return possible object is {@link PdmDocInfo }
       *
       */
      public PdmDocInfo getMain() {
        return main;
      }

      /**
       * Sets the value of the main property.
       *
       * @param value allowed object is {@link PdmDocInfo }
       *
       */
      public void setMain(PdmDocInfo value) {
        this.main = value;
      }

      /**
       * Gets the value of the aux property.
       *
       * @return possible object is {@link PdmDocInfo }
       *
       */
      public PdmDocInfo getAux() {
        // Null when Aux is absent.
        return aux;
      }

      /**
       * Sets the value of the aux property.
       *
       * @param value allowed object is {@link PdmDocInfo }
       *
       */
      public void setAux(PdmDocInfo value) {
        this.aux = value;
      }

      /**
       * Gets the value of the v6Format property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getV6Format() {
        // Null when the v6format attribute is absent.
        return v6Format;
      }

      /**
       * Sets the value of the v6Format property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setV6Format(String value) {
        this.v6Format = value;
      }

    }

  }

  // The mirror of V5ToV6Preprocessing for the V6-to-V5 direction, with the same defaults.
  @XmlAccessorType(XmlAccessType.FIELD)
  @XmlType(name = "",
      propOrder = {"v6PostprocessingCommand", "v6PostprocessingHost"})
  public static class V6ToV5Postprocessing {

    @XmlElement(name = "V6PostprocessingCommand")
    protected V6PostprocessingCommand v6PostprocessingCommand;
    @XmlElement(name = "V6PostprocessingHost")
    protected List<ProcessingHost> v6PostprocessingHost;
    @XmlAttribute(name = "enabled")
    protected Boolean enabled;
    @XmlAttribute(name = "usecs")
    protected Boolean usecs;
    @XmlAttribute(name = "tdsUrl")
    @XmlSchemaType(name = "anyURI")
    protected String tdsUrl;
    @XmlAttribute(name = "csTimeout")
    protected Integer csTimeout;
    @XmlAttribute(name = "resource")
    protected String resource;

    /**
     * Gets the value of the v6PostprocessingCommand property.
     *
     * @return possible object is {@link V6PostprocessingCommand }
     *
     */
    public V6PostprocessingCommand getV6PostprocessingCommand() {
      return v6PostprocessingCommand;
    }

    /**
     * Sets the value of the v6PostprocessingCommand property.
     *
     * @param value allowed object is {@link V6PostprocessingCommand }
     *
     */
    public void setV6PostprocessingCommand(V6PostprocessingCommand value) {
      this.v6PostprocessingCommand = value;
    }

    /**
     * Gets the value of the v6PostprocessingHost property.
     *
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any
     * modification you make to the returned list will be present inside the JAXB object. This is
     * why there is not a <CODE>set</CODE> method for the v6PostprocessingHost property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     *
     * <pre>
     * getV6PostprocessingHost().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list {@link ProcessingHost }
     *
     *
     */
    public List<ProcessingHost> getV6PostprocessingHost() {
      // Created lazily, so the getter never returns null.
      if (v6PostprocessingHost == null) {
        v6PostprocessingHost = new ArrayList<>();
      }
      return this.v6PostprocessingHost;
    }

    /**
     * Gets the value of the enabled property.
     *
     *
     */
    public boolean isEnabled() {
      // When the attribute is absent, the result is false.
      if (enabled == null) {
        return false;
      } else {
        return enabled;
      }
    }

    /**
     * Sets the value of the enabled property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setEnabled(Boolean value) {
      this.enabled = value;
    }

    /**
     * Gets the value of the usecs property.
     *
     *
     */
    public boolean isUsecs() {
      // When the attribute is absent, the result is false.
      if (usecs == null) {
        return false;
      } else {
        return usecs;
      }
    }

    /**
     * Sets the value of the usecs property.
     *
     * @param value allowed object is {@link Boolean }
     *
     */
    public void setUsecs(Boolean value) {
      this.usecs = value;
    }

    /**
     * Gets the value of the tdsUrl property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getTdsUrl() {
      return tdsUrl;
    }

    /**
     * Sets the value of the tdsUrl property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setTdsUrl(String value) {
      this.tdsUrl = value;
    }

    /**
     * Gets the value of the csTimeout property.
     *
     *
     */
    public int getCsTimeout() {
      // A missing csTimeout reads as 0.
      if (csTimeout == null) {
        return 0;
      } else {
        return csTimeout;
      }
    }

    /**
     * Sets the value of the csTimeout property.
     *
     * @param value allowed object is {@link Integer }
     *
     */
    public void setCsTimeout(Integer value) {
      this.csTimeout = value;
    }

    /**
     * Gets the value of the resource property.
     *
     * @return possible object is {@link String }
     *
     */
    public String getResource() {
      return resource;
    }

    /**
     * Sets the value of the resource property.
     *
     * @param value allowed object is {@link String }
     *
     */
    public void setResource(String value) {
      this.resource = value;
    }

    // The command is carried as element text, along with timeout and taskkill attributes.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"value"})
    public static class V6PostprocessingCommand {

      @XmlValue
      protected String value;
      @XmlAttribute(name = "timeout")
      @XmlSchemaType(name = "unsignedInt")
      protected Long timeout;
      @XmlAttribute(name = "disableTaskkill")
      protected Boolean disableTaskkill;
      @XmlAttribute(name = "taskkillCommand")
      protected String taskkillCommand;

      /**
       * Gets the value of the value property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getValue() {
        return value;
      }

      /**
       * Sets the value of the value property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setValue(String value) {
        this.value = value;
      }

      /**
       * Gets the value of the timeout property.
       *
       *
       */
      public long getTimeout() {
        // A missing timeout reads as 0.
        if (timeout == null) {
          return 0;
        } else {
          return timeout;
        }
      }

      /**
       * Sets the value of the timeout property.
       *
       * @param value allowed object is {@link Long }
       *
       */
      public void setTimeout(Long value) {
        this.timeout = value;
      }

      /**
       * Gets the value of the disableTaskkill property.
       *
       *
       */
      public boolean isDisableTaskkill() {
        // When the attribute is absent, the result is false.
        if (disableTaskkill == null) {
          return false;
        } else {
          return disableTaskkill;
        }
      }

      /**
       * Sets the value of the disableTaskkill property.
       *
       * @param value allowed object is {@link Boolean }
       *
       */
      public void setDisableTaskkill(Boolean value) {
        this.disableTaskkill = value;
      }

      /**
       * Gets the value of the taskkillCommand property.
       *
       * @return possible object is {@link String }
       *
       */
      public String getTaskkillCommand() {
        // When the attribute is absent, the same fixed taskkill line is returned with ___PID___
        // unreplaced.
        if (taskkillCommand == null) {
          return "taskkill /F /T /PID ___PID___";
        } else {
          return taskkillCommand;
        }
      }

      /**
       * Sets the value of the taskkillCommand property.
       *
       * @param value allowed object is {@link String }
       *
       */
      public void setTaskkillCommand(String value) {
        this.taskkillCommand = value;
      }

    }

  }

}
