package com.caltelix.xci.configuration;

import com.caltelix.xci.settings.admin.ArasServerInfo;
import com.caltelix.xci.settings.admin.CIMDBServerInfo;
import com.caltelix.xci.settings.admin.DispatcherInfo;
import com.caltelix.xci.settings.admin.TeamcenterServerInfo;
import com.caltelix.xci.settings.general.ExportWithStateFilterType;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in this package.
 * <p>An ObjectFactory allows you to programmatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {


 /**
  * Create a new ObjectFactory that can be used to create new instances of schema derived classes for this package
  *
  */
 public ObjectFactory() {
 }

 /**
  * Create an instance of {@link PdmDocInfo }
  *
  */
 public PdmDocInfo createPdmDocInfo() {
     // Every factory method returns a new instance and keeps no reference to it, so callers own
     // the result and repeated calls never share state. The class is marked with XmlRegistry, so
     // JAXB finds these methods by their return types.
     return new PdmDocInfo();
 }

 /**
  * Create an instance of {@link Map }
  *
  */
 public Map createMap() {
     // The return type is this package's own Map class, not java.util.Map, because the package's
     // class hides the java.util one for unqualified use here. Code that also imports
     // java.util.Map has to fully qualify one of the two.
     return new Map();
 }

 /**
  * Create an instance of {@link EnoviaEffectivityExportInfo }
  *
  */
 public EnoviaEffectivityExportInfo createEnoviaEffectivityExportInfo() {
     return new EnoviaEffectivityExportInfo();
 }

 /**
  * Create an instance of {@link EnoviaReviseInfo }
  *
  */
 public EnoviaReviseInfo createEnoviaReviseInfo() {
     return new EnoviaReviseInfo();
 }

 /**
  * Create an instance of {@link EnoviaFolderExportInfo }
  *
  */
 public EnoviaFolderExportInfo createEnoviaFolderExportInfo() {
     return new EnoviaFolderExportInfo();
 }

 /**
  * Create an instance of {@link EnoviaFolderImportInfo }
  *
  */
 public EnoviaFolderImportInfo createEnoviaFolderImportInfo() {
     return new EnoviaFolderImportInfo();
 }

 /**
  * Create an instance of {@link EnoviaXPDMImportInfo }
  *
  */
 public EnoviaXPDMImportInfo createEnoviaXPDMImportInfo() {
     return new EnoviaXPDMImportInfo();
 }

 /**
  * Create an instance of {@link EnoviaXPDMExportInfo }
  *
  */
 public EnoviaXPDMExportInfo createEnoviaXPDMExportInfo() {
     return new EnoviaXPDMExportInfo();
 }

 /**
  * Create an instance of {@link EnoviaFileExportInfo }
  *
  */
 public EnoviaFileExportInfo createEnoviaFileExportInfo() {
     return new EnoviaFileExportInfo();
 }

 /**
  * Create an instance of {@link EnoviaMappingInfoInfo }
  *
  */
 public EnoviaMappingInfoInfo createEnoviaMappingInfoInfo() {
     return new EnoviaMappingInfoInfo();
 }

 /**
  * Create an instance of {@link EnoviaClocInfo }
  *
  */
 public EnoviaClocInfo createEnoviaClocInfo() {
     return new EnoviaClocInfo();
 }

 /**
  * Create an instance of {@link EnoviaSetFilterInfo }
  *
  */
 public EnoviaSetFilterInfo createEnoviaSetFilterInfo() {
     return new EnoviaSetFilterInfo();
 }

 /**
  * Create an instance of {@link TDXServerInfo }
  *
  */
 public TDXServerInfo createTDXServerInfo() {
     return new TDXServerInfo();
 }

 /**
  * Create an instance of {@link EnoviaServerInfo }
  *
  */
 public EnoviaServerInfo createEnoviaServerInfo() {
     return new EnoviaServerInfo();
 }

 /**
  * Create an instance of {@link CIMDBServerInfo }
  *
  */
 public CIMDBServerInfo createCIMDBServerInfo() {
     return new CIMDBServerInfo();
 }

 /**
  * Create an instance of {@link TeamcenterServerInfo }
  *
  */
 public TeamcenterServerInfo createTeamcenterServerInfo() {
     return new TeamcenterServerInfo();
 }

 /**
  * Create an instance of {@link ArasServerInfo }
  *
  */
 public ArasServerInfo createArasServerInfo() {
     return new ArasServerInfo();
 }

 /**
  * Create an instance of {@link Settings }
  *
  */
 public Settings createSettings() {
     return new Settings();
 }

 /**
  * Create an instance of {@link Scheduler }
  *
  */
 public Scheduler createScheduler() {
     return new Scheduler();
 }

 /**
  * Create an instance of {@link Scheduler.TaskList }
  *
  */
 public Scheduler.TaskList createSchedulerTaskList() {
     // Nested types such as Scheduler.TaskList are built here without an enclosing Scheduler
     // object, so they have to stay static nested classes. Making one an inner class would stop
     // this line from compiling.
     return new Scheduler.TaskList();
 }

 /**
  * Create an instance of {@link Scheduler.TaskList.Task }
  *
  */
 public Scheduler.TaskList.Task createSchedulerTaskListTask() {
     // The method name joins every enclosing class name in order, giving create, then Scheduler,
     // then TaskList, then Task. Renaming a nested class therefore changes the name of its factory
     // method too.
     return new Scheduler.TaskList.Task();
 }

 /**
  * Create an instance of {@link XciWeb }
  *
  */
 public XciWeb createXciWeb() {
     return new XciWeb();
 }

 /**
  * Create an instance of {@link Enovia }
  *
  */
 public Enovia createEnovia() {
     return new Enovia();
 }

 /**
  * Create an instance of {@link Enovia.SecurityContextTranslation }
  *
  */
 public Enovia.SecurityContextTranslation createEnoviaSecurityContextTranslation() {
     return new Enovia.SecurityContextTranslation();
 }

 /**
  * Create an instance of {@link Enovia.EnoviaRestMeta }
  *
  */
 public Enovia.EnoviaRestMeta createEnoviaEnoviaRestMeta() {
     // The repeated word comes from the naming rule. Enovia is the outer class and EnoviaRestMeta
     // is the nested class, and both names are joined into the method name.
     return new Enovia.EnoviaRestMeta();
 }

 /**
  * Create an instance of {@link Enovia.CustomAttributeMapping }
  *
  */
 public Enovia.CustomAttributeMapping createEnoviaCustomAttributeMapping() {
     return new Enovia.CustomAttributeMapping();
 }

 /**
  * Create an instance of {@link Enovia.ImportPowerBy }
  *
  */
 public Enovia.ImportPowerBy createEnoviaImportPowerBy() {
     return new Enovia.ImportPowerBy();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration }
  *
  */
 public Enovia.FileExportConfiguration createEnoviaFileExportConfiguration() {
     return new Enovia.FileExportConfiguration();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.RestApiExport }
  *
  */
 public Enovia.FileExportConfiguration.RestApiExport createEnoviaFileExportConfigurationRestApiExport() {
     return new Enovia.FileExportConfiguration.RestApiExport();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source }
  *
  */
 public Enovia.FileExportConfiguration.Source createEnoviaFileExportConfigurationSource() {
     return new Enovia.FileExportConfiguration.Source();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.CustomAttributes }
  *
  */
 public Enovia.FileExportConfiguration.Source.CustomAttributes createEnoviaFileExportConfigurationSourceCustomAttributes() {
     return new Enovia.FileExportConfiguration.Source.CustomAttributes();
 }

 /**
  * Create an instance of {@link Enovia.GetMetadataSettings }
  *
  */
 public Enovia.GetMetadataSettings createEnoviaGetMetadataSettings() {
     return new Enovia.GetMetadataSettings();
 }

 /**
  * Create an instance of {@link Enovia.GetMetadataSettings.ProductObject }
  *
  */
 public Enovia.GetMetadataSettings.ProductObject createEnoviaGetMetadataSettingsProductObject() {
     return new Enovia.GetMetadataSettings.ProductObject();
 }

 /**
  * Create an instance of {@link Enovia.QuerySettings }
  *
  */
 public Enovia.QuerySettings createEnoviaQuerySettings() {
     return new Enovia.QuerySettings();
 }

 /**
  * Create an instance of {@link Enovia.QuerySettings.QueryAttributes }
  *
  */
 public Enovia.QuerySettings.QueryAttributes createEnoviaQuerySettingsQueryAttributes() {
     return new Enovia.QuerySettings.QueryAttributes();
 }

 /**
  * Create an instance of {@link Enovia.QuerySettings.QueryTypes }
  *
  */
 public Enovia.QuerySettings.QueryTypes createEnoviaQuerySettingsQueryTypes() {
     return new Enovia.QuerySettings.QueryTypes();
 }

 /**
  * Create an instance of {@link Enovia.EffectivityExportProcessing }
  *
  */
 public Enovia.EffectivityExportProcessing createEnoviaEffectivityExportProcessing() {
     return new Enovia.EffectivityExportProcessing();
 }

 /**
  * Create an instance of {@link Enovia.ReviseInV6Processing }
  *
  */
 public Enovia.ReviseInV6Processing createEnoviaReviseInV6Processing() {
     return new Enovia.ReviseInV6Processing();
 }

 /**
  * Create an instance of {@link Enovia.FolderExportProcessing }
  *
  */
 public Enovia.FolderExportProcessing createEnoviaFolderExportProcessing() {
     return new Enovia.FolderExportProcessing();
 }

 /**
  * Create an instance of {@link Enovia.FolderImportProcessing }
  *
  */
 public Enovia.FolderImportProcessing createEnoviaFolderImportProcessing() {
     return new Enovia.FolderImportProcessing();
 }

 /**
  * Create an instance of {@link Enovia.XPDMImportProcessing }
  *
  */
 public Enovia.XPDMImportProcessing createEnoviaXPDMImportProcessing() {
     return new Enovia.XPDMImportProcessing();
 }

 /**
  * Create an instance of {@link Enovia.XPDMExportProcessing }
  *
  */
 public Enovia.XPDMExportProcessing createEnoviaXPDMExportProcessing() {
     return new Enovia.XPDMExportProcessing();
 }

 /**
  * Create an instance of {@link Enovia.FileExportProcessing }
  *
  */
 public Enovia.FileExportProcessing createEnoviaFileExportProcessing() {
     return new Enovia.FileExportProcessing();
 }

 /**
  * Create an instance of {@link Enovia.ClocProcessing }
  *
  */
 public Enovia.ClocProcessing createEnoviaClocProcessing() {
     return new Enovia.ClocProcessing();
 }

 /**
  * Create an instance of {@link Enovia.SetFilterProcessing }
  *
  */
 public Enovia.SetFilterProcessing createEnoviaSetFilterProcessing() {
     return new Enovia.SetFilterProcessing();
 }

 /**
  * Create an instance of {@link Enovia.MappingInfoProcessing }
  *
  */
 public Enovia.MappingInfoProcessing createEnoviaMappingInfoProcessing() {
     return new Enovia.MappingInfoProcessing();
 }

 /**
  * Create an instance of {@link CIMDatabase }
  *
  */
 public CIMDatabase createCIMDatabase() {
     return new CIMDatabase();
 }

 /**
  * Create an instance of {@link CIMDatabase.ImportSettings }
  *
  */
 public CIMDatabase.ImportSettings createCIMDatabaseImportSettings() {
     return new CIMDatabase.ImportSettings();
 }

 /**
  * Create an instance of {@link Teamcenter }
  *
  */
 public Teamcenter createTeamcenter() {
     return new Teamcenter();
 }

 /**
  * Create an instance of {@link Teamcenter.ConfigurationImport }
  *
  */
 public Teamcenter.ConfigurationImport createTeamcenterConfigurationImport() {
     return new Teamcenter.ConfigurationImport();
 }

 /**
  * Create an instance of {@link Teamcenter.SessionPool }
  *
  */
 public Teamcenter.SessionPool createTeamcenterSessionPool() {
     return new Teamcenter.SessionPool();
 }

 /**
  * Create an instance of {@link Aras }
  *
  */
 public Aras createAras() {
     return new Aras();
 }

 /**
  * Create an instance of {@link Aras.ActionExtraAttributes }
  *
  */
 public Aras.ActionExtraAttributes createArasActionExtraAttributes() {
     return new Aras.ActionExtraAttributes();
 }

 /**
  * Create an instance of {@link Aras.AdditionalLatestSearchAttributes }
  *
  */
 public Aras.AdditionalLatestSearchAttributes createArasAdditionalLatestSearchAttributes() {
     return new Aras.AdditionalLatestSearchAttributes();
 }

 /**
  * Create an instance of {@link Aras.LoadProperties }
  *
  */
 public Aras.LoadProperties createArasLoadProperties() {
     return new Aras.LoadProperties();
 }

 /**
  * Create an instance of {@link Aras.ClassificationMapping }
  *
  */
 public Aras.ClassificationMapping createArasClassificationMapping() {
     return new Aras.ClassificationMapping();
 }

 /**
  * Create an instance of {@link Pdm }
  *
  */
 public Pdm createPdm() {
     return new Pdm();
 }

 /**
  * Create an instance of {@link Pdm.Configuration }
  *
  */
 public Pdm.Configuration createPdmConfiguration() {
     return new Pdm.Configuration();
 }

 /**
  * Create an instance of {@link Pdm.SendJobNotifications }
  *
  */
 public Pdm.SendJobNotifications createPdmSendJobNotifications() {
     return new Pdm.SendJobNotifications();
 }

 /**
  * Create an instance of {@link Pdm.GetMetadataSettings }
  *
  */
 public Pdm.GetMetadataSettings createPdmGetMetadataSettings() {
     // Pdm.GetMetadataSettings is a separate type from Enovia.GetMetadataSettings. Only the outer
     // class name tells them apart in the method names.
     return new Pdm.GetMetadataSettings();
 }

 /**
  * Create an instance of {@link Pdm.RevisionQuerySettings }
  *
  */
 public Pdm.RevisionQuerySettings createPdmRevisionQuerySettings() {
     return new Pdm.RevisionQuerySettings();
 }

 /**
  * Create an instance of {@link Pdm.RevisionQuerySettings.RevisionAttributeNames }
  *
  */
 public Pdm.RevisionQuerySettings.RevisionAttributeNames createPdmRevisionQuerySettingsRevisionAttributeNames() {
     return new Pdm.RevisionQuerySettings.RevisionAttributeNames();
 }

 /**
  * Create an instance of {@link Pdm.MetaUpdate }
  *
  */
 public Pdm.MetaUpdate createPdmMetaUpdate() {
     return new Pdm.MetaUpdate();
 }

 /**
  * Create an instance of {@link Pdm.MetaUpdate.MetaObject }
  *
  */
 public Pdm.MetaUpdate.MetaObject createPdmMetaUpdateMetaObject() {
     return new Pdm.MetaUpdate.MetaObject();
 }

 /**
  * Create an instance of {@link Pdm.CustomAttributeMapping }
  *
  */
 public Pdm.CustomAttributeMapping createPdmCustomAttributeMapping() {
     // Pdm.CustomAttributeMapping and Enovia.CustomAttributeMapping are separate nested types that
     // share a simple name. Each has its own factory method, named after its outer class.
     return new Pdm.CustomAttributeMapping();
 }

 /**
  * Create an instance of {@link Pdm.CustomAttributeMapping.CustomObject }
  *
  */
 public Pdm.CustomAttributeMapping.CustomObject createPdmCustomAttributeMappingCustomObject() {
     return new Pdm.CustomAttributeMapping.CustomObject();
 }

 /**
  * Create an instance of {@link Conversion }
  *
  */
 public Conversion createConversion() {
     return new Conversion();
 }

 /**
  * Create an instance of {@link Conversion.TypeMapping }
  *
  */
 public Conversion.TypeMapping createConversionTypeMapping() {
     // Conversion.TypeMapping and Conversion.PartNumberMapping.TypeMapping are separate classes
     // with the same simple name. Each one gets its own factory method.
     return new Conversion.TypeMapping();
 }

 /**
  * Create an instance of {@link Conversion.PartNumberMapping }
  *
  */
 public Conversion.PartNumberMapping createConversionPartNumberMapping() {
     return new Conversion.PartNumberMapping();
 }

 /**
  * Create an instance of {@link Conversion.CSResourceBalancer }
  *
  */
 public Conversion.CSResourceBalancer createConversionCSResourceBalancer() {
     return new Conversion.CSResourceBalancer();
 }

 /**
  * Create an instance of {@link Conversion.FileConversion }
  *
  */
 public Conversion.FileConversion createConversionFileConversion() {
     return new Conversion.FileConversion();
 }

 /**
  * Create an instance of {@link Conversion.V6ToV5Postprocessing }
  *
  */
 public Conversion.V6ToV5Postprocessing createConversionV6ToV5Postprocessing() {
     return new Conversion.V6ToV5Postprocessing();
 }

 /**
  * Create an instance of {@link Conversion.V5ToV6Preprocessing }
  *
  */
 public Conversion.V5ToV6Preprocessing createConversionV5ToV6Preprocessing() {
     return new Conversion.V5ToV6Preprocessing();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified }
  *
  */
 public Conversion.SetTimeModified createConversionSetTimeModified() {
     return new Conversion.SetTimeModified();
 }

 /**
  * Create an instance of {@link Conversion.Customizations }
  *
  */
 public Conversion.Customizations createConversionCustomizations() {
     return new Conversion.Customizations();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation }
  *
  */
 public Conversion.PdmExportValidation createConversionPdmExportValidation() {
     return new Conversion.PdmExportValidation();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.AttributeCheck }
  *
  */
 public Conversion.PdmExportValidation.AttributeCheck createConversionPdmExportValidationAttributeCheck() {
     return new Conversion.PdmExportValidation.AttributeCheck();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.AttributeCheck.XType }
  *
  */
 public Conversion.PdmExportValidation.AttributeCheck.XType createConversionPdmExportValidationAttributeCheckXType() {
     return new Conversion.PdmExportValidation.AttributeCheck.XType();
 }

 /**
  * Create an instance of {@link Conversion.PdmV6FileType }
  *
  */
 public Conversion.PdmV6FileType createConversionPdmV6FileType() {
     return new Conversion.PdmV6FileType();
 }

 /**
  * Create an instance of {@link Conversion.V6PdmFileType }
  *
  */
 public Conversion.V6PdmFileType createConversionV6PdmFileType() {
     return new Conversion.V6PdmFileType();
 }

 /**
  * Create an instance of {@link Conversion.UserMappingForPdm }
  *
  */
 public Conversion.UserMappingForPdm createConversionUserMappingForPdm() {
     return new Conversion.UserMappingForPdm();
 }

 /**
  * Create an instance of {@link Conversion.RevisionCleanupForPdm }
  *
  */
 public Conversion.RevisionCleanupForPdm createConversionRevisionCleanupForPdm() {
     return new Conversion.RevisionCleanupForPdm();
 }

 /**
  * Create an instance of {@link Conversion.PdmStatusUpdateHandling }
  *
  */
 public Conversion.PdmStatusUpdateHandling createConversionPdmStatusUpdateHandling() {
     return new Conversion.PdmStatusUpdateHandling();
 }

 /**
  * Create an instance of {@link Conversion.PdmStatusToV6MaturityMappingList }
  *
  */
 public Conversion.PdmStatusToV6MaturityMappingList createConversionPdmStatusToV6MaturityMappingList() {
     return new Conversion.PdmStatusToV6MaturityMappingList();
 }

 /**
  * Create an instance of {@link Conversion.V6LifecycleForPdmTypeMappingList }
  *
  */
 public Conversion.V6LifecycleForPdmTypeMappingList createConversionV6LifecycleForPdmTypeMappingList() {
     return new Conversion.V6LifecycleForPdmTypeMappingList();
 }

 /**
  * Create an instance of {@link Conversion.V6MaturityToPdmStatusMappingList }
  *
  */
 public Conversion.V6MaturityToPdmStatusMappingList createConversionV6MaturityToPdmStatusMappingList() {
     return new Conversion.V6MaturityToPdmStatusMappingList();
 }

 /**
  * Create an instance of {@link Conversion.Database }
  *
  */
 public Conversion.Database createConversionDatabase() {
     return new Conversion.Database();
 }

 /**
  * Create an instance of {@link XCISettings }
  *
  */
 public XCISettings createXCISettings() {
     return new XCISettings();
 }

 /**
  * Create an instance of {@link EnoviaFileCacheInfo }
  *
  */
 public EnoviaFileCacheInfo createEnoviaFileCacheInfo() {
     return new EnoviaFileCacheInfo();
 }

 /**
  * Create an instance of {@link TcICCompatibilityInfo }
  *
  */
 public TcICCompatibilityInfo createTcICCompatibilityInfo() {
     return new TcICCompatibilityInfo();
 }

 /**
  * Create an instance of {@link CMIRIICompatibilityInfo }
  *
  */
 public CMIRIICompatibilityInfo createCMIRIICompatibilityInfo() {
     return new CMIRIICompatibilityInfo();
 }

 /**
  * Create an instance of {@link PWBCompatibilityInfo }
  *
  */
 public PWBCompatibilityInfo createPWBCompatibilityInfo() {
     return new PWBCompatibilityInfo();
 }

 /**
  * Create an instance of {@link DispatcherInfo }
  *
  */
 public DispatcherInfo createDispatcherInfo() {
     return new DispatcherInfo();
 }

 /**
  * Create an instance of {@link ProjectInfo }
  *
  */
 public ProjectInfo createProjectInfo() {
     return new ProjectInfo();
 }

 /**
  * Create an instance of {@link OnRelation }
  *
  */
 public OnRelation createOnRelation() {
     return new OnRelation();
 }

 /**
  * Create an instance of {@link CustomAttributeType }
  *
  */
 public CustomAttributeType createCustomAttributeType() {
     return new CustomAttributeType();
 }

 /**
  * Create an instance of {@link MetaAttributeType }
  *
  */
 public MetaAttributeType createMetaAttributeType() {
     return new MetaAttributeType();
 }

 /**
  * Create an instance of {@link ProcessingHost }
  *
  */
 public ProcessingHost createProcessingHost() {
     return new ProcessingHost();
 }

 /**
  * Create an instance of {@link MappingInfo }
  *
  */
 public MappingInfo createMappingInfo() {
     // The top-level MappingInfo is a separate type from Enovia.MappingInfo, which has its own
     // factory method further down.
     return new MappingInfo();
 }

 /**
  * Create an instance of {@link FileConversionCommandDefinition }
  *
  */
 public FileConversionCommandDefinition createFileConversionCommandDefinition() {
     return new FileConversionCommandDefinition();
 }

 /**
  * Create an instance of {@link FileConversionCommandInfo }
  *
  */
 public FileConversionCommandInfo createFileConversionCommandInfo() {
     return new FileConversionCommandInfo();
 }

 /**
  * Create an instance of {@link ExportWithStateFilterType }
  *
  */
 public ExportWithStateFilterType createExportWithStateFilterType() {
     return new ExportWithStateFilterType();
 }

 /**
  * Create an instance of {@link Mapping }
  *
  */
 public Mapping createMapping() {
     return new Mapping();
 }

 /**
  * Create an instance of {@link PdmDocInfo.ExtraFile }
  *
  */
 public PdmDocInfo.ExtraFile createPdmDocInfoExtraFile() {
     return new PdmDocInfo.ExtraFile();
 }

 /**
  * Create an instance of {@link Map.Entry }
  *
  */
 public Map.Entry createMapEntry() {
     // Map.Entry here is the nested Entry of this package's Map, not java.util.Map.Entry. Each
     // call returns a new, empty entry that is not yet attached to any Map instance.
     return new Map.Entry();
 }

 /**
  * Create an instance of {@link EnoviaEffectivityExportInfo.Password }
  *
  */
 public EnoviaEffectivityExportInfo.Password createEnoviaEffectivityExportInfoPassword() {
     // Each server or info class has its own nested Password type. A Password made for one owner
     // class cannot be used in another, because the types are unrelated.
     return new EnoviaEffectivityExportInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaReviseInfo.Password }
  *
  */
 public EnoviaReviseInfo.Password createEnoviaReviseInfoPassword() {
     return new EnoviaReviseInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaFolderExportInfo.Password }
  *
  */
 public EnoviaFolderExportInfo.Password createEnoviaFolderExportInfoPassword() {
     return new EnoviaFolderExportInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaFolderImportInfo.Password }
  *
  */
 public EnoviaFolderImportInfo.Password createEnoviaFolderImportInfoPassword() {
     return new EnoviaFolderImportInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaXPDMImportInfo.Password }
  *
  */
 public EnoviaXPDMImportInfo.Password createEnoviaXPDMImportInfoPassword() {
     return new EnoviaXPDMImportInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaXPDMExportInfo.Password }
  *
  */
 public EnoviaXPDMExportInfo.Password createEnoviaXPDMExportInfoPassword() {
     return new EnoviaXPDMExportInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaFileExportInfo.Password }
  *
  */
 public EnoviaFileExportInfo.Password createEnoviaFileExportInfoPassword() {
     return new EnoviaFileExportInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaMappingInfoInfo.Password }
  *
  */
 public EnoviaMappingInfoInfo.Password createEnoviaMappingInfoInfoPassword() {
     return new EnoviaMappingInfoInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaClocInfo.Password }
  *
  */
 public EnoviaClocInfo.Password createEnoviaClocInfoPassword() {
     return new EnoviaClocInfo.Password();
 }

 /**
  * Create an instance of {@link EnoviaSetFilterInfo.Password }
  *
  */
 public EnoviaSetFilterInfo.Password createEnoviaSetFilterInfoPassword() {
     return new EnoviaSetFilterInfo.Password();
 }

 /**
  * Create an instance of {@link TDXServerInfo.Password }
  *
  */
 public TDXServerInfo.Password createTDXServerInfoPassword() {
     return new TDXServerInfo.Password();
 }

 /**
  * Create an instance of {@link TDXServerInfo.SessionTimout }
  *
  */
 public TDXServerInfo.SessionTimout createTDXServerInfoSessionTimout() {
     // The type and method names use the spelling SessionTimout as declared. Renaming the nested
     // class also requires renaming this factory method.
     return new TDXServerInfo.SessionTimout();
 }

 /**
  * Create an instance of {@link EnoviaServerInfo.Password }
  *
  */
 public EnoviaServerInfo.Password createEnoviaServerInfoPassword() {
     return new EnoviaServerInfo.Password();
 }

 /**
  * Create an instance of {@link CIMDBServerInfo.Password }
  *
  */
 public CIMDBServerInfo.Password createCIMDBServerInfoPassword() {
     return new CIMDBServerInfo.Password();
 }

 /**
  * Create an instance of {@link TeamcenterServerInfo.Password }
  *
  */
 public TeamcenterServerInfo.Password createTeamcenterServerInfoPassword() {
     return new TeamcenterServerInfo.Password();
 }

 /**
  * Create an instance of {@link ArasServerInfo.Password }
  *
  */
 public ArasServerInfo.Password createArasServerInfoPassword() {
     return new ArasServerInfo.Password();
 }

 /**
  * Create an instance of {@link Settings.Setting }
  *
  */
 public Settings.Setting createSettingsSetting() {
     return new Settings.Setting();
 }

 /**
  * Create an instance of {@link Scheduler.TaskList.Task.TaskSetting }
  *
  */
 public Scheduler.TaskList.Task.TaskSetting createSchedulerTaskListTaskTaskSetting() {
     return new Scheduler.TaskList.Task.TaskSetting();
 }

 /**
  * Create an instance of {@link XciWeb.AdminPassword }
  *
  */
 public XciWeb.AdminPassword createXciWebAdminPassword() {
     // This returns a new AdminPassword that has no value set. Any value comes later, from the
     // caller or from unmarshalling.
     return new XciWeb.AdminPassword();
 }

 /**
  * Create an instance of {@link XciWeb.FileCacheInfoEnabled }
  *
  */
 public XciWeb.FileCacheInfoEnabled createXciWebFileCacheInfoEnabled() {
     return new XciWeb.FileCacheInfoEnabled();
 }

 /**
  * Create an instance of {@link Enovia.MappingInfo }
  *
  */
 public Enovia.MappingInfo createEnoviaMappingInfo() {
     // This creates the MappingInfo nested in Enovia, not the top-level MappingInfo class from the
     // same package.
     return new Enovia.MappingInfo();
 }

 /**
  * Create an instance of {@link Enovia.SetFilter }
  *
  */
 public Enovia.SetFilter createEnoviaSetFilter() {
     return new Enovia.SetFilter();
 }

 /**
  * Create an instance of {@link Enovia.Cloc }
  *
  */
 public Enovia.Cloc createEnoviaCloc() {
     return new Enovia.Cloc();
 }

 /**
  * Create an instance of {@link Enovia.FileExport }
  *
  */
 public Enovia.FileExport createEnoviaFileExport() {
     return new Enovia.FileExport();
 }

 /**
  * Create an instance of {@link Enovia.XPDMExport }
  *
  */
 public Enovia.XPDMExport createEnoviaXPDMExport() {
     return new Enovia.XPDMExport();
 }

 /**
  * Create an instance of {@link Enovia.XPDMImport }
  *
  */
 public Enovia.XPDMImport createEnoviaXPDMImport() {
     return new Enovia.XPDMImport();
 }

 /**
  * Create an instance of {@link Enovia.XPDMNativeImport }
  *
  */
 public Enovia.XPDMNativeImport createEnoviaXPDMNativeImport() {
     return new Enovia.XPDMNativeImport();
 }

 /**
  * Create an instance of {@link Enovia.FolderImport }
  *
  */
 public Enovia.FolderImport createEnoviaFolderImport() {
     return new Enovia.FolderImport();
 }

 /**
  * Create an instance of {@link Enovia.FolderExport }
  *
  */
 public Enovia.FolderExport createEnoviaFolderExport() {
     return new Enovia.FolderExport();
 }

 /**
  * Create an instance of {@link Enovia.ReviseInV6 }
  *
  */
 public Enovia.ReviseInV6 createEnoviaReviseInV6() {
     return new Enovia.ReviseInV6();
 }

 /**
  * Create an instance of {@link Enovia.EffectivityExport }
  *
  */
 public Enovia.EffectivityExport createEnoviaEffectivityExport() {
     return new Enovia.EffectivityExport();
 }

 /**
  * Create an instance of {@link Enovia.OverwriteOriginal }
  *
  */
 public Enovia.OverwriteOriginal createEnoviaOverwriteOriginal() {
     // Enovia.OverwriteOriginal and Pdm.OverwriteOriginal are separate nested types, and each has
     // its own factory method.
     return new Enovia.OverwriteOriginal();
 }

 /**
  * Create an instance of {@link Enovia.ImportStep }
  *
  */
 public Enovia.ImportStep createEnoviaImportStep() {
     return new Enovia.ImportStep();
 }

 /**
  * Create an instance of {@link Enovia.ExportStep }
  *
  */
 public Enovia.ExportStep createEnoviaExportStep() {
     return new Enovia.ExportStep();
 }

 /**
  * Create an instance of {@link Enovia.Configuration }
  *
  */
 public Enovia.Configuration createEnoviaConfiguration() {
     return new Enovia.Configuration();
 }

 /**
  * Create an instance of {@link Enovia.SecurityContextTranslation.Organization }
  *
  */
 public Enovia.SecurityContextTranslation.Organization createEnoviaSecurityContextTranslationOrganization() {
     return new Enovia.SecurityContextTranslation.Organization();
 }

 /**
  * Create an instance of {@link Enovia.SecurityContextTranslation.CollaborativeSpace }
  *
  */
 public Enovia.SecurityContextTranslation.CollaborativeSpace createEnoviaSecurityContextTranslationCollaborativeSpace() {
     return new Enovia.SecurityContextTranslation.CollaborativeSpace();
 }

 /**
  * Create an instance of {@link Enovia.SecurityContextTranslation.Role }
  *
  */
 public Enovia.SecurityContextTranslation.Role createEnoviaSecurityContextTranslationRole() {
     return new Enovia.SecurityContextTranslation.Role();
 }

 /**
  * Create an instance of {@link Enovia.EnoviaRestMeta.MetaObject }
  *
  */
 public Enovia.EnoviaRestMeta.MetaObject createEnoviaEnoviaRestMetaMetaObject() {
     return new Enovia.EnoviaRestMeta.MetaObject();
 }

 /**
  * Create an instance of {@link Enovia.EnoviaRestMeta.CadOriginExtensionMapping }
  *
  */
 public Enovia.EnoviaRestMeta.CadOriginExtensionMapping createEnoviaEnoviaRestMetaCadOriginExtensionMapping() {
     return new Enovia.EnoviaRestMeta.CadOriginExtensionMapping();
 }

 /**
  * Create an instance of {@link Enovia.EnoviaRestMeta.DocTypeExtensionMapping }
  *
  */
 public Enovia.EnoviaRestMeta.DocTypeExtensionMapping createEnoviaEnoviaRestMetaDocTypeExtensionMapping() {
     return new Enovia.EnoviaRestMeta.DocTypeExtensionMapping();
 }

 /**
  * Create an instance of {@link Enovia.CustomAttributeMapping.CustomObject }
  *
  */
 public Enovia.CustomAttributeMapping.CustomObject createEnoviaCustomAttributeMappingCustomObject() {
     // This CustomObject is the one nested in Enovia.CustomAttributeMapping. It is a separate type
     // from Pdm.CustomAttributeMapping.CustomObject, and one cannot be assigned to the other.
     return new Enovia.CustomAttributeMapping.CustomObject();
 }

 /**
  * Create an instance of {@link Enovia.ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList }
  *
  */
 public Enovia.ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList createEnoviaImportPowerByV5RemoveInstancesForRepresentationFileTypeList() {
     return new Enovia.ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.RestApiExport.AssemblyExport }
  *
  */
 public Enovia.FileExportConfiguration.RestApiExport.AssemblyExport createEnoviaFileExportConfigurationRestApiExportAssemblyExport() {
     return new Enovia.FileExportConfiguration.RestApiExport.AssemblyExport();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.RestApiExport.PartExport }
  *
  */
 public Enovia.FileExportConfiguration.RestApiExport.PartExport createEnoviaFileExportConfigurationRestApiExportPartExport() {
     return new Enovia.FileExportConfiguration.RestApiExport.PartExport();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.RestApiExport.DrawingExport }
  *
  */
 public Enovia.FileExportConfiguration.RestApiExport.DrawingExport createEnoviaFileExportConfigurationRestApiExportDrawingExport() {
     return new Enovia.FileExportConfiguration.RestApiExport.DrawingExport();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.CATPart }
  *
  */
 public Enovia.FileExportConfiguration.Source.CATPart createEnoviaFileExportConfigurationSourceCATPart() {
     return new Enovia.FileExportConfiguration.Source.CATPart();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.CATDrawing }
  *
  */
 public Enovia.FileExportConfiguration.Source.CATDrawing createEnoviaFileExportConfigurationSourceCATDrawing() {
     return new Enovia.FileExportConfiguration.Source.CATDrawing();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.Thumbnail }
  *
  */
 public Enovia.FileExportConfiguration.Source.Thumbnail createEnoviaFileExportConfigurationSourceThumbnail() {
     return new Enovia.FileExportConfiguration.Source.Thumbnail();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.XCAD }
  *
  */
 public Enovia.FileExportConfiguration.Source.XCAD createEnoviaFileExportConfigurationSourceXCAD() {
     return new Enovia.FileExportConfiguration.Source.XCAD();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.TDXML }
  *
  */
 public Enovia.FileExportConfiguration.Source.TDXML createEnoviaFileExportConfigurationSourceTDXML() {
     return new Enovia.FileExportConfiguration.Source.TDXML();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.Print }
  *
  */
 public Enovia.FileExportConfiguration.Source.Print createEnoviaFileExportConfigurationSourcePrint() {
     return new Enovia.FileExportConfiguration.Source.Print();
 }

 /**
  * Create an instance of {@link Enovia.FileExportConfiguration.Source.CustomAttributes.CustomAttribute }
  *
  */
 public Enovia.FileExportConfiguration.Source.CustomAttributes.CustomAttribute createEnoviaFileExportConfigurationSourceCustomAttributesCustomAttribute() {
     return new Enovia.FileExportConfiguration.Source.CustomAttributes.CustomAttribute();
 }

 /**
  * Create an instance of {@link Enovia.GetMetadataSettings.DisplayValue }
  *
  */
 public Enovia.GetMetadataSettings.DisplayValue createEnoviaGetMetadataSettingsDisplayValue() {
     return new Enovia.GetMetadataSettings.DisplayValue();
 }

 /**
  * Create an instance of {@link Enovia.GetMetadataSettings.ProductObject.AttributeName }
  *
  */
 public Enovia.GetMetadataSettings.ProductObject.AttributeName createEnoviaGetMetadataSettingsProductObjectAttributeName() {
     return new Enovia.GetMetadataSettings.ProductObject.AttributeName();
 }

 /**
  * Create an instance of {@link Enovia.QuerySettings.QueryAttributes.QueryAttribute }
  *
  */
 public Enovia.QuerySettings.QueryAttributes.QueryAttribute createEnoviaQuerySettingsQueryAttributesQueryAttribute() {
     return new Enovia.QuerySettings.QueryAttributes.QueryAttribute();
 }

 /**
  * Create an instance of {@link Enovia.QuerySettings.QueryTypes.QueryType }
  *
  */
 public Enovia.QuerySettings.QueryTypes.QueryType createEnoviaQuerySettingsQueryTypesQueryType() {
     return new Enovia.QuerySettings.QueryTypes.QueryType();
 }

 /**
  * Create an instance of {@link Enovia.EffectivityExportProcessing.EffectivityExportCommand }
  *
  */
 public Enovia.EffectivityExportProcessing.EffectivityExportCommand createEnoviaEffectivityExportProcessingEffectivityExportCommand() {
     return new Enovia.EffectivityExportProcessing.EffectivityExportCommand();
 }

 /**
  * Create an instance of {@link Enovia.ReviseInV6Processing.ReviseInV6Command }
  *
  */
 public Enovia.ReviseInV6Processing.ReviseInV6Command createEnoviaReviseInV6ProcessingReviseInV6Command() {
     return new Enovia.ReviseInV6Processing.ReviseInV6Command();
 }

 /**
  * Create an instance of {@link Enovia.FolderExportProcessing.FolderExportCommand }
  *
  */
 public Enovia.FolderExportProcessing.FolderExportCommand createEnoviaFolderExportProcessingFolderExportCommand() {
     return new Enovia.FolderExportProcessing.FolderExportCommand();
 }

 /**
  * Create an instance of {@link Enovia.FolderImportProcessing.FolderImportCommand }
  *
  */
 public Enovia.FolderImportProcessing.FolderImportCommand createEnoviaFolderImportProcessingFolderImportCommand() {
     return new Enovia.FolderImportProcessing.FolderImportCommand();
 }

 /**
  * Create an instance of {@link Enovia.XPDMImportProcessing.XPDMImportCommand }
  *
  */
 public Enovia.XPDMImportProcessing.XPDMImportCommand createEnoviaXPDMImportProcessingXPDMImportCommand() {
     return new Enovia.XPDMImportProcessing.XPDMImportCommand();
 }

 /**
  * Create an instance of {@link Enovia.XPDMExportProcessing.XPDMExportCommand }
  *
  */
 public Enovia.XPDMExportProcessing.XPDMExportCommand createEnoviaXPDMExportProcessingXPDMExportCommand() {
     return new Enovia.XPDMExportProcessing.XPDMExportCommand();
 }

 /**
  * Create an instance of {@link Enovia.FileExportProcessing.FileExportCommand }
  *
  */
 public Enovia.FileExportProcessing.FileExportCommand createEnoviaFileExportProcessingFileExportCommand() {
     return new Enovia.FileExportProcessing.FileExportCommand();
 }

 /**
  * Create an instance of {@link Enovia.ClocProcessing.ClocCommand }
  *
  */
 public Enovia.ClocProcessing.ClocCommand createEnoviaClocProcessingClocCommand() {
     return new Enovia.ClocProcessing.ClocCommand();
 }

 /**
  * Create an instance of {@link Enovia.SetFilterProcessing.SetFilterCommand }
  *
  */
 public Enovia.SetFilterProcessing.SetFilterCommand createEnoviaSetFilterProcessingSetFilterCommand() {
     return new Enovia.SetFilterProcessing.SetFilterCommand();
 }

 /**
  * Create an instance of {@link Enovia.MappingInfoProcessing.MappingInfoCommand }
  *
  */
 public Enovia.MappingInfoProcessing.MappingInfoCommand createEnoviaMappingInfoProcessingMappingInfoCommand() {
     return new Enovia.MappingInfoProcessing.MappingInfoCommand();
 }

 /**
  * Create an instance of {@link CIMDatabase.HandledTypes }
  *
  */
 public CIMDatabase.HandledTypes createCIMDatabaseHandledTypes() {
     // CIMDatabase.HandledTypes and Aras.HandledTypes are separate nested types. The same is true
     // of the two StateList types.
     return new CIMDatabase.HandledTypes();
 }

 /**
  * Create an instance of {@link CIMDatabase.StateList }
  *
  */
 public CIMDatabase.StateList createCIMDatabaseStateList() {
     return new CIMDatabase.StateList();
 }

 /**
  * Create an instance of {@link CIMDatabase.ImportSettings.ImportPart }
  *
  */
 public CIMDatabase.ImportSettings.ImportPart createCIMDatabaseImportSettingsImportPart() {
     return new CIMDatabase.ImportSettings.ImportPart();
 }

 /**
  * Create an instance of {@link CIMDatabase.ImportSettings.ImportDocument }
  *
  */
 public CIMDatabase.ImportSettings.ImportDocument createCIMDatabaseImportSettingsImportDocument() {
     return new CIMDatabase.ImportSettings.ImportDocument();
 }

 /**
  * Create an instance of {@link CIMDatabase.ImportSettings.ImportFile }
  *
  */
 public CIMDatabase.ImportSettings.ImportFile createCIMDatabaseImportSettingsImportFile() {
     return new CIMDatabase.ImportSettings.ImportFile();
 }

 /**
  * Create an instance of {@link CIMDatabase.ImportSettings.ImportPrimaryFormat }
  *
  */
 public CIMDatabase.ImportSettings.ImportPrimaryFormat createCIMDatabaseImportSettingsImportPrimaryFormat() {
     return new CIMDatabase.ImportSettings.ImportPrimaryFormat();
 }

 /**
  * Create an instance of {@link Teamcenter.FileManagement }
  *
  */
 public Teamcenter.FileManagement createTeamcenterFileManagement() {
     return new Teamcenter.FileManagement();
 }

 /**
  * Create an instance of {@link Teamcenter.MinimizeLoadProperties }
  *
  */
 public Teamcenter.MinimizeLoadProperties createTeamcenterMinimizeLoadProperties() {
     return new Teamcenter.MinimizeLoadProperties();
 }

 /**
  * Create an instance of {@link Teamcenter.ConfigurationImport.DummyOption }
  *
  */
 public Teamcenter.ConfigurationImport.DummyOption createTeamcenterConfigurationImportDummyOption() {
     return new Teamcenter.ConfigurationImport.DummyOption();
 }

 /**
  * Create an instance of {@link Teamcenter.SessionPool.Login }
  *
  */
 public Teamcenter.SessionPool.Login createTeamcenterSessionPoolLogin() {
     return new Teamcenter.SessionPool.Login();
 }

 /**
  * Create an instance of {@link Teamcenter.SessionPool.DiscardOnFailedLogin }
  *
  */
 public Teamcenter.SessionPool.DiscardOnFailedLogin createTeamcenterSessionPoolDiscardOnFailedLogin() {
     return new Teamcenter.SessionPool.DiscardOnFailedLogin();
 }

 /**
  * Create an instance of {@link Teamcenter.SessionPool.Logout }
  *
  */
 public Teamcenter.SessionPool.Logout createTeamcenterSessionPoolLogout() {
     return new Teamcenter.SessionPool.Logout();
 }

 /**
  * Create an instance of {@link Teamcenter.SessionPool.DiscardIdle }
  *
  */
 public Teamcenter.SessionPool.DiscardIdle createTeamcenterSessionPoolDiscardIdle() {
     return new Teamcenter.SessionPool.DiscardIdle();
 }

 /**
  * Create an instance of {@link Teamcenter.SessionPool.DiscardUsed }
  *
  */
 public Teamcenter.SessionPool.DiscardUsed createTeamcenterSessionPoolDiscardUsed() {
     return new Teamcenter.SessionPool.DiscardUsed();
 }

 /**
  * Create an instance of {@link Aras.HandledTypes }
  *
  */
 public Aras.HandledTypes createArasHandledTypes() {
     return new Aras.HandledTypes();
 }

 /**
  * Create an instance of {@link Aras.DocumentFileAttributes }
  *
  */
 public Aras.DocumentFileAttributes createArasDocumentFileAttributes() {
     return new Aras.DocumentFileAttributes();
 }

 /**
  * Create an instance of {@link Aras.StateList }
  *
  */
 public Aras.StateList createArasStateList() {
     return new Aras.StateList();
 }

 /**
  * Create an instance of {@link Aras.CatiaAuthoringExtension }
  *
  */
 public Aras.CatiaAuthoringExtension createArasCatiaAuthoringExtension() {
     return new Aras.CatiaAuthoringExtension();
 }

 /**
  * Create an instance of {@link Aras.ActionExtraAttributes.TypeAndAction }
  *
  */
 public Aras.ActionExtraAttributes.TypeAndAction createArasActionExtraAttributesTypeAndAction() {
     return new Aras.ActionExtraAttributes.TypeAndAction();
 }

 /**
  * Create an instance of {@link Aras.AdditionalLatestSearchAttributes.SearchAttributes }
  *
  */
 public Aras.AdditionalLatestSearchAttributes.SearchAttributes createArasAdditionalLatestSearchAttributesSearchAttributes() {
     return new Aras.AdditionalLatestSearchAttributes.SearchAttributes();
 }

 /**
  * Create an instance of {@link Aras.LoadProperties.PropertiesToLoad }
  *
  */
 public Aras.LoadProperties.PropertiesToLoad createArasLoadPropertiesPropertiesToLoad() {
     return new Aras.LoadProperties.PropertiesToLoad();
 }

 /**
  * Create an instance of {@link Aras.ClassificationMapping.PartClassification }
  *
  */
 public Aras.ClassificationMapping.PartClassification createArasClassificationMappingPartClassification() {
     return new Aras.ClassificationMapping.PartClassification();
 }

 /**
  * Create an instance of {@link Aras.ClassificationMapping.DocumentClassification }
  *
  */
 public Aras.ClassificationMapping.DocumentClassification createArasClassificationMappingDocumentClassification() {
     return new Aras.ClassificationMapping.DocumentClassification();
 }

 /**
  * Create an instance of {@link Pdm.TemplateProductImport }
  *
  */
 public Pdm.TemplateProductImport createPdmTemplateProductImport() {
     return new Pdm.TemplateProductImport();
 }

 /**
  * Create an instance of {@link Pdm.ReallyRemoveExistingNotProvided }
  *
  */
 public Pdm.ReallyRemoveExistingNotProvided createPdmReallyRemoveExistingNotProvided() {
     return new Pdm.ReallyRemoveExistingNotProvided();
 }

 /**
  * Create an instance of {@link Pdm.OverwriteOriginal }
  *
  */
 public Pdm.OverwriteOriginal createPdmOverwriteOriginal() {
     return new Pdm.OverwriteOriginal();
 }

 /**
  * Create an instance of {@link Pdm.DocumentRelations }
  *
  */
 public Pdm.DocumentRelations createPdmDocumentRelations() {
     return new Pdm.DocumentRelations();
 }

 /**
  * Create an instance of {@link Pdm.LinkedDrawingHandling }
  *
  */
 public Pdm.LinkedDrawingHandling createPdmLinkedDrawingHandling() {
     return new Pdm.LinkedDrawingHandling();
 }

 /**
  * Create an instance of {@link Pdm.LinkedRevisionHandling }
  *
  */
 public Pdm.LinkedRevisionHandling createPdmLinkedRevisionHandling() {
     return new Pdm.LinkedRevisionHandling();
 }

 /**
  * Create an instance of {@link Pdm.Dispatchers }
  *
  */
 public Pdm.Dispatchers createPdmDispatchers() {
     return new Pdm.Dispatchers();
 }

 /**
  * Create an instance of {@link Pdm.ReportReceiverList }
  *
  */
 public Pdm.ReportReceiverList createPdmReportReceiverList() {
     return new Pdm.ReportReceiverList();
 }

 /**
  * Create an instance of {@link Pdm.Configuration.ModelMapping }
  *
  */
 public Pdm.Configuration.ModelMapping createPdmConfigurationModelMapping() {
     return new Pdm.Configuration.ModelMapping();
 }

 /**
  * Create an instance of {@link Pdm.SendJobNotifications.JobNotificationSetting }
  *
  */
 public Pdm.SendJobNotifications.JobNotificationSetting createPdmSendJobNotificationsJobNotificationSetting() {
     return new Pdm.SendJobNotifications.JobNotificationSetting();
 }

 /**
  * Create an instance of {@link Pdm.GetMetadataSettings.ResultAttributeNames }
  *
  */
 public Pdm.GetMetadataSettings.ResultAttributeNames createPdmGetMetadataSettingsResultAttributeNames() {
     return new Pdm.GetMetadataSettings.ResultAttributeNames();
 }

 /**
  * Create an instance of {@link Pdm.RevisionQuerySettings.RevisionTypes }
  *
  */
 public Pdm.RevisionQuerySettings.RevisionTypes createPdmRevisionQuerySettingsRevisionTypes() {
     return new Pdm.RevisionQuerySettings.RevisionTypes();
 }

 /**
  * Create an instance of {@link Pdm.RevisionQuerySettings.ResultAttributeNames }
  *
  */
 public Pdm.RevisionQuerySettings.ResultAttributeNames createPdmRevisionQuerySettingsResultAttributeNames() {
     return new Pdm.RevisionQuerySettings.ResultAttributeNames();
 }

 /**
  * Create an instance of {@link Pdm.RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName }
  *
  */
 public Pdm.RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName createPdmRevisionQuerySettingsRevisionAttributeNamesRevisionAttributeName() {
     return new Pdm.RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName();
 }

 /**
  * Create an instance of {@link Pdm.MetaUpdate.MetaObject.MetaFormAttributes }
  *
  */
 public Pdm.MetaUpdate.MetaObject.MetaFormAttributes createPdmMetaUpdateMetaObjectMetaFormAttributes() {
     return new Pdm.MetaUpdate.MetaObject.MetaFormAttributes();
 }

 /**
  * Create an instance of {@link Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes }
  *
  */
 public Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes createPdmCustomAttributeMappingCustomObjectCustomFormAttributes() {
     return new Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes();
 }

 /**
  * Create an instance of {@link Conversion.LegacyTransformationSupport }
  *
  */
 public Conversion.LegacyTransformationSupport createConversionLegacyTransformationSupport() {
     return new Conversion.LegacyTransformationSupport();
 }

 /**
  * Create an instance of {@link Conversion.IgnoreNon3DPartGeometries }
  *
  */
 public Conversion.IgnoreNon3DPartGeometries createConversionIgnoreNon3DPartGeometries() {
     return new Conversion.IgnoreNon3DPartGeometries();
 }

 /**
  * Create an instance of {@link Conversion.RenameFileTypesAfterDownload }
  *
  */
 public Conversion.RenameFileTypesAfterDownload createConversionRenameFileTypesAfterDownload() {
     return new Conversion.RenameFileTypesAfterDownload();
 }

 /**
  * Create an instance of {@link Conversion.GetCADObjectForDeltaMigration }
  *
  */
 public Conversion.GetCADObjectForDeltaMigration createConversionGetCADObjectForDeltaMigration() {
     return new Conversion.GetCADObjectForDeltaMigration();
 }

 /**
  * Create an instance of {@link Conversion.ImportPdm }
  *
  */
 public Conversion.ImportPdm createConversionImportPdm() {
     return new Conversion.ImportPdm();
 }

 /**
  * Create an instance of {@link Conversion.ExportPdm }
  *
  */
 public Conversion.ExportPdm createConversionExportPdm() {
     return new Conversion.ExportPdm();
 }

 /**
  * Create an instance of {@link Conversion.Import3DX }
  *
  */
 public Conversion.Import3DX createConversionImport3DX() {
     return new Conversion.Import3DX();
 }

 /**
  * Create an instance of {@link Conversion.Projects }
  *
  */
 public Conversion.Projects createConversionProjects() {
     return new Conversion.Projects();
 }

 /**
  * Create an instance of {@link Conversion.SharedFileTypeExtensions }
  *
  */
 public Conversion.SharedFileTypeExtensions createConversionSharedFileTypeExtensions() {
     return new Conversion.SharedFileTypeExtensions();
 }

 /**
  * Create an instance of {@link Conversion.TimeModifiedExclusionListFile }
  *
  */
 public Conversion.TimeModifiedExclusionListFile createConversionTimeModifiedExclusionListFile() {
     return new Conversion.TimeModifiedExclusionListFile();
 }

 /**
  * Create an instance of {@link Conversion.DummyProductData }
  *
  */
 public Conversion.DummyProductData createConversionDummyProductData() {
     return new Conversion.DummyProductData();
 }

 /**
  * Create an instance of {@link Conversion.CoexistenceXpdmXmlProcessing }
  *
  */
 public Conversion.CoexistenceXpdmXmlProcessing createConversionCoexistenceXpdmXmlProcessing() {
     return new Conversion.CoexistenceXpdmXmlProcessing();
 }

 /**
  * Create an instance of {@link Conversion.DwcProductStructureExport }
  *
  */
 public Conversion.DwcProductStructureExport createConversionDwcProductStructureExport() {
     return new Conversion.DwcProductStructureExport();
 }

 /**
  * Create an instance of {@link Conversion.FolderNamingConcatenation }
  *
  */
 public Conversion.FolderNamingConcatenation createConversionFolderNamingConcatenation() {
     return new Conversion.FolderNamingConcatenation();
 }

 /**
  * Create an instance of {@link Conversion.JobQueuing }
  *
  */
 public Conversion.JobQueuing createConversionJobQueuing() {
     return new Conversion.JobQueuing();
 }

 /**
  * Create an instance of {@link Conversion.Part3DTypeList }
  *
  */
 public Conversion.Part3DTypeList createConversionPart3DTypeList() {
     return new Conversion.Part3DTypeList();
 }

 /**
  * Create an instance of {@link Conversion.TypeMapping.V6ToPdm }
  *
  */
 public Conversion.TypeMapping.V6ToPdm createConversionTypeMappingV6ToPdm() {
     return new Conversion.TypeMapping.V6ToPdm();
 }

 /**
  * Create an instance of {@link Conversion.TypeMapping.PdmToV6 }
  *
  */
 public Conversion.TypeMapping.PdmToV6 createConversionTypeMappingPdmToV6() {
     return new Conversion.TypeMapping.PdmToV6();
 }

 /**
  * Create an instance of {@link Conversion.PartNumberMapping.TypeMapping }
  *
  */
 public Conversion.PartNumberMapping.TypeMapping createConversionPartNumberMappingTypeMapping() {
     // This creates the TypeMapping nested in PartNumberMapping, not Conversion.TypeMapping. The
     // two types are not interchangeable.
     return new Conversion.PartNumberMapping.TypeMapping();
 }

 /**
  * Create an instance of {@link Conversion.CSResourceBalancer.Resource }
  *
  */
 public Conversion.CSResourceBalancer.Resource createConversionCSResourceBalancerResource() {
     return new Conversion.CSResourceBalancer.Resource();
 }

 /**
  * Create an instance of {@link Conversion.FileConversion.SingleFileConversionCommand }
  *
  */
 public Conversion.FileConversion.SingleFileConversionCommand createConversionFileConversionSingleFileConversionCommand() {
     return new Conversion.FileConversion.SingleFileConversionCommand();
 }

 /**
  * Create an instance of {@link Conversion.FileConversion.FileConversionCommand }
  *
  */
 public Conversion.FileConversion.FileConversionCommand createConversionFileConversionFileConversionCommand() {
     return new Conversion.FileConversion.FileConversionCommand();
 }

 /**
  * Create an instance of {@link Conversion.V6ToV5Postprocessing.V6PostprocessingCommand }
  *
  */
 public Conversion.V6ToV5Postprocessing.V6PostprocessingCommand createConversionV6ToV5PostprocessingV6PostprocessingCommand() {
     return new Conversion.V6ToV5Postprocessing.V6PostprocessingCommand();
 }

 /**
  * Create an instance of {@link Conversion.V5ToV6Preprocessing.V5PreprocessingCommand }
  *
  */
 public Conversion.V5ToV6Preprocessing.V5PreprocessingCommand createConversionV5ToV6PreprocessingV5PreprocessingCommand() {
     return new Conversion.V5ToV6Preprocessing.V5PreprocessingCommand();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified.Rep3D }
  *
  */
 public Conversion.SetTimeModified.Rep3D createConversionSetTimeModifiedRep3D() {
     return new Conversion.SetTimeModified.Rep3D();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified.Drawing }
  *
  */
 public Conversion.SetTimeModified.Drawing createConversionSetTimeModifiedDrawing() {
     return new Conversion.SetTimeModified.Drawing();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified.Document }
  *
  */
 public Conversion.SetTimeModified.Document createConversionSetTimeModifiedDocument() {
     return new Conversion.SetTimeModified.Document();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified.GenericDocument }
  *
  */
 public Conversion.SetTimeModified.GenericDocument createConversionSetTimeModifiedGenericDocument() {
     return new Conversion.SetTimeModified.GenericDocument();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified.ProductFile }
  *
  */
 public Conversion.SetTimeModified.ProductFile createConversionSetTimeModifiedProductFile() {
     return new Conversion.SetTimeModified.ProductFile();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified.Product }
  *
  */
 public Conversion.SetTimeModified.Product createConversionSetTimeModifiedProduct() {
     return new Conversion.SetTimeModified.Product();
 }

 /**
  * Create an instance of {@link Conversion.SetTimeModified.ProductInst }
  *
  */
 public Conversion.SetTimeModified.ProductInst createConversionSetTimeModifiedProductInst() {
     return new Conversion.SetTimeModified.ProductInst();
 }

 /**
  * Create an instance of {@link Conversion.Customizations.CustomizationPoint }
  *
  */
 public Conversion.Customizations.CustomizationPoint createConversionCustomizationsCustomizationPoint() {
     return new Conversion.Customizations.CustomizationPoint();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.InstanceNameCheck }
  *
  */
 public Conversion.PdmExportValidation.InstanceNameCheck createConversionPdmExportValidationInstanceNameCheck() {
     return new Conversion.PdmExportValidation.InstanceNameCheck();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.FileRefCheck }
  *
  */
 public Conversion.PdmExportValidation.FileRefCheck createConversionPdmExportValidationFileRefCheck() {
     return new Conversion.PdmExportValidation.FileRefCheck();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.FileNameCheck }
  *
  */
 public Conversion.PdmExportValidation.FileNameCheck createConversionPdmExportValidationFileNameCheck() {
     return new Conversion.PdmExportValidation.FileNameCheck();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.ProductLeafRepresentationCheck }
  *
  */
 public Conversion.PdmExportValidation.ProductLeafRepresentationCheck createConversionPdmExportValidationProductLeafRepresentationCheck() {
     return new Conversion.PdmExportValidation.ProductLeafRepresentationCheck();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.RepNameCheck }
  *
  */
 public Conversion.PdmExportValidation.RepNameCheck createConversionPdmExportValidationRepNameCheck() {
     return new Conversion.PdmExportValidation.RepNameCheck();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.ValidateMainFileCount }
  *
  */
 public Conversion.PdmExportValidation.ValidateMainFileCount createConversionPdmExportValidationValidateMainFileCount() {
     return new Conversion.PdmExportValidation.ValidateMainFileCount();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.ValidateMissingFileForDocument }
  *
  */
 public Conversion.PdmExportValidation.ValidateMissingFileForDocument createConversionPdmExportValidationValidateMissingFileForDocument() {
     return new Conversion.PdmExportValidation.ValidateMissingFileForDocument();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.ValidateMultipleReferencedDocument }
  *
  */
 public Conversion.PdmExportValidation.ValidateMultipleReferencedDocument createConversionPdmExportValidationValidateMultipleReferencedDocument() {
     return new Conversion.PdmExportValidation.ValidateMultipleReferencedDocument();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.ValidateMultipleRevisions }
  *
  */
 public Conversion.PdmExportValidation.ValidateMultipleRevisions createConversionPdmExportValidationValidateMultipleRevisions() {
     return new Conversion.PdmExportValidation.ValidateMultipleRevisions();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence }
  *
  */
 public Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence createConversionPdmExportValidationValidateIncorrectRevisionSequence() {
     return new Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence();
 }

 /**
  * Create an instance of {@link Conversion.PdmExportValidation.AttributeCheck.XType.XAttribute }
  *
  */
 public Conversion.PdmExportValidation.AttributeCheck.XType.XAttribute createConversionPdmExportValidationAttributeCheckXTypeXAttribute() {
     // This is the deepest nesting in the package, four class names below Conversion. All four
     // enclosing classes are joined into the method name.
     return new Conversion.PdmExportValidation.AttributeCheck.XType.XAttribute();
 }

 /**
  * Create an instance of {@link Conversion.PdmV6FileType.V6Representation }
  *
  */
 public Conversion.PdmV6FileType.V6Representation createConversionPdmV6FileTypeV6Representation() {
     return new Conversion.PdmV6FileType.V6Representation();
 }

 /**
  * Create an instance of {@link Conversion.V6PdmFileType.V6FileFormat }
  *
  */
 public Conversion.V6PdmFileType.V6FileFormat createConversionV6PdmFileTypeV6FileFormat() {
     return new Conversion.V6PdmFileType.V6FileFormat();
 }

 /**
  * Create an instance of {@link Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm }
  *
  */
 public Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm createConversionUserMappingForPdmAdditionalChangeOwnerObjectsForPdm() {
     return new Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm();
 }

 /**
  * Create an instance of {@link Conversion.RevisionCleanupForPdm.CleanChildren }
  *
  */
 public Conversion.RevisionCleanupForPdm.CleanChildren createConversionRevisionCleanupForPdmCleanChildren() {
     return new Conversion.RevisionCleanupForPdm.CleanChildren();
 }

 /**
  * Create an instance of {@link Conversion.RevisionCleanupForPdm.CleanDocuments }
  *
  */
 public Conversion.RevisionCleanupForPdm.CleanDocuments createConversionRevisionCleanupForPdmCleanDocuments() {
     return new Conversion.RevisionCleanupForPdm.CleanDocuments();
 }

 /**
  * Create an instance of {@link Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate }
  *
  */
 public Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate createConversionPdmStatusUpdateHandlingAdditionalPdmStatusUpdate() {
     return new Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate();
 }

 /**
  * Create an instance of {@link Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping }
  *
  */
 public Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping createConversionPdmStatusToV6MaturityMappingListPdmStatusToV6MaturityMapping() {
     return new Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping();
 }

 /**
  * Create an instance of {@link Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType }
  *
  */
 public Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType createConversionV6LifecycleForPdmTypeMappingListV6LifecycleForPdmType() {
     return new Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType();
 }

 /**
  * Create an instance of {@link Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping }
  *
  */
 public Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping createConversionV6MaturityToPdmStatusMappingListV6MaturityToPdmStatusMapping() {
     return new Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping();
 }

 /**
  * Create an instance of {@link Conversion.Database.Property }
  *
  */
 public Conversion.Database.Property createConversionDatabaseProperty() {
     // Conversion.Database.Property is created without a Conversion.Database instance, so linking
     // it to a parent is left to the caller or to unmarshalling.
     return new Conversion.Database.Property();
 }

}
