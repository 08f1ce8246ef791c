/*
 * Serves as the JAXB registry for this package's settings types: each public method builds one new
 * instance of a bound class, or of one of its static nested classes, by calling that type's
 * no-argument constructor. The class holds no fields and no method calls another, so calls share
 * no state and may come in any order. Nothing is cached, so two calls always give two distinct
 * objects. When a JAXB context is built for this package, the runtime finds this registry and
 * learns from these methods' return types which classes belong to the binding. Each method name
 * joins the enclosing type names without dots, which keeps nested types that share a simple name
 * apart.
 */
package com.caltelix.xci.settings.general;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * The annotation tells JAXB to read this class as a registry of factory methods rather than as a
 * bound data type with properties of its own.
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * Kept public and argument-free so the registry can be made with a plain new or by reflection;
     * it sets nothing because there are no fields.
     */
    public ObjectFactory()
    {
    }

    /**
     * Each call yields an unconfigured PdmDocInfo whose state comes only from its constructor;
     * this method fills in no ExtraFile children, which callers get from createPdmDocInfoExtraFile
     * and attach themselves.
     */
    public PdmDocInfo createPdmDocInfo()
    {
        return new PdmDocInfo();
    }

    public PdmAttributeCheck createPdmAttributeCheck()
    {
        return new PdmAttributeCheck();
    }

    /**
     * Writing new PdmAttributeCheck.XType() with no enclosing instance is legal Java only because
     * XType is a static nested class; turning it into an inner class would break this line and
     * every one like it below.
     */
    public PdmAttributeCheck.XType createPdmAttributeCheckXType()
    {
        return new PdmAttributeCheck.XType();
    }

    /**
     * Features has 22 nested types with factories here, from createFeaturesSendTo3DX through
     * createFeaturesFileCacheInfoServlet; adding one means adding a matching create method so JAXB
     * and callers can reach it.
     */
    public Features createFeatures()
    {
        return new Features();
    }

    /**
     * Enovia's nested factories sit in two separate runs, one starting at
     * createEnoviaEnoviaRestMeta and one at createEnoviaOverwriteOriginal; since no method depends
     * on another, their placement carries no meaning.
     */
    public Enovia createEnovia()
    {
        return new Enovia();
    }

    /**
     * The doubled word in the name is the outer type Enovia followed by the nested type
     * EnoviaRestMeta, for example Enovia + EnoviaRestMeta gives createEnoviaEnoviaRestMeta.
     */
    public Enovia.EnoviaRestMeta createEnoviaEnoviaRestMeta()
    {
        return new Enovia.EnoviaRestMeta();
    }

    /**
     * This subtree reaches four type names deep, for example
     * Enovia.FileExportConfiguration.RestApiExport.AssemblyExport, whose factory name is those
     * four names joined after create.
     */
    public Enovia.FileExportConfiguration createEnoviaFileExportConfiguration()
    {
        return new Enovia.FileExportConfiguration();
    }

    /**
     * Its three nested export kinds, AssemblyExport, PartExport and DrawingExport, each have their
     * own factory further down and are not built by this call.
     */
    public Enovia.FileExportConfiguration.RestApiExport createEnoviaFileExportConfigurationRestApiExport()
    {
        return new Enovia.FileExportConfiguration.RestApiExport();
    }

    /**
     * Source has six nested types with factories here: CATPart, CATDrawing, Thumbnail, XCAD, TDXML
     * and Print.
     */
    public Enovia.FileExportConfiguration.Source createEnoviaFileExportConfigurationSource()
    {
        return new Enovia.FileExportConfiguration.Source();
    }

    public Enovia.QuerySettings createEnoviaQuerySettings()
    {
        return new Enovia.QuerySettings();
    }

    /**
     * The plural container built here and the singular QueryAttribute built by
     * createEnoviaQuerySettingsQueryAttributesQueryAttribute come from separate calls; neither
     * method links one to the other.
     */
    public Enovia.QuerySettings.QueryAttributes createEnoviaQuerySettingsQueryAttributes()
    {
        return new Enovia.QuerySettings.QueryAttributes();
    }

    public Enovia.QuerySettings.QueryTypes createEnoviaQuerySettingsQueryTypes()
    {
        return new Enovia.QuerySettings.QueryTypes();
    }

    /**
     * Pdm also has a nested GetMetadataSettings; Java cannot overload two methods that differ only
     * in return type, so the Enovia and Pdm prefixes in the names are what keep both factories
     * legal.
     */
    public Enovia.GetMetadataSettings createEnoviaGetMetadataSettings()
    {
        return new Enovia.GetMetadataSettings();
    }

    public Enovia.GetMetadataSettings.ProductObject createEnoviaGetMetadataSettingsProductObject()
    {
        return new Enovia.GetMetadataSettings.ProductObject();
    }

    /**
     * Shares its simple name with Pdm.CustomAttributeMapping, and each also nests a CustomObject;
     * the full prefixed names tell the four factories apart.
     */
    public Enovia.CustomAttributeMapping createEnoviaCustomAttributeMapping()
    {
        return new Enovia.CustomAttributeMapping();
    }

    /**
     * CIMDatabase has three nested types with factories here: ImportSettings, HandledTypes and
     * StateList.
     */
    public CIMDatabase createCIMDatabase()
    {
        return new CIMDatabase();
    }

    /**
     * The four import kinds, ImportPart, ImportDocument, ImportFile and ImportPrimaryFormat, are
     * created by their own methods and never by this one.
     */
    public CIMDatabase.ImportSettings createCIMDatabaseImportSettings()
    {
        return new CIMDatabase.ImportSettings();
    }

    /**
     * The only nested path with factories here is ConfigurationImport and, below it, DummyOption.
     */
    public Teamcenter createTeamcenter()
    {
        return new Teamcenter();
    }

    public Teamcenter.ConfigurationImport createTeamcenterConfigurationImport()
    {
        return new Teamcenter.ConfigurationImport();
    }

    /**
     * Aras has nine directly nested types with factories here, several with a further level, such
     * as ClassificationMapping with PartClassification and DocumentClassification.
     */
    public Aras createAras()
    {
        return new Aras();
    }

    /**
     * Its nested StructureLink is a different type from the top-level StructureLinkElement, and
     * each has its own factory.
     */
    public Aras.CADStructureImport createArasCADStructureImport()
    {
        return new Aras.CADStructureImport();
    }

    public Aras.ActionExtraAttributes createArasActionExtraAttributes()
    {
        return new Aras.ActionExtraAttributes();
    }

    public Aras.AdditionalLatestSearchAttributes createArasAdditionalLatestSearchAttributes()
    {
        return new Aras.AdditionalLatestSearchAttributes();
    }

    public Aras.LoadProperties createArasLoadProperties()
    {
        return new Aras.LoadProperties();
    }

    public Aras.ClassificationMapping createArasClassificationMapping()
    {
        return new Aras.ClassificationMapping();
    }

    /**
     * Pdm repeats several simple names used under Enovia, namely Configuration,
     * GetMetadataSettings, OverwriteOriginal and CustomAttributeMapping, so a rename on one side
     * should be checked against the other.
     */
    public Pdm createPdm()
    {
        return new Pdm();
    }

    public Pdm.Configuration createPdmConfiguration()
    {
        return new Pdm.Configuration();
    }

    public Pdm.GetMetadataSettings createPdmGetMetadataSettings()
    {
        return new Pdm.GetMetadataSettings();
    }

    /**
     * RevisionQuerySettings has three nested types with factories here: RevisionAttributeNames,
     * RevisionTypes and ResultAttributeNames.
     */
    public Pdm.RevisionQuerySettings createPdmRevisionQuerySettings()
    {
        return new Pdm.RevisionQuerySettings();
    }

    public Pdm.RevisionQuerySettings.RevisionAttributeNames createPdmRevisionQuerySettingsRevisionAttributeNames()
    {
        return new Pdm.RevisionQuerySettings.RevisionAttributeNames();
    }

    public Pdm.MetaUpdate createPdmMetaUpdate()
    {
        return new Pdm.MetaUpdate();
    }

    /**
     * Not the same type as Enovia.EnoviaRestMeta.MetaObject; the prefix in the method name chooses
     * which MetaObject is built.
     */
    public Pdm.MetaUpdate.MetaObject createPdmMetaUpdateMetaObject()
    {
        return new Pdm.MetaUpdate.MetaObject();
    }

    public Pdm.CustomAttributeMapping createPdmCustomAttributeMapping()
    {
        return new Pdm.CustomAttributeMapping();
    }

    public Pdm.CustomAttributeMapping.CustomObject createPdmCustomAttributeMappingCustomObject()
    {
        return new Pdm.CustomAttributeMapping.CustomObject();
    }

    /**
     * Conversion has the largest set of nested types in this registry, spread over two runs of
     * methods that start here and at createConversionIgnoreNon3DPartGeometries.
     */
    public Conversion createConversion()
    {
        return new Conversion();
    }

    public Conversion.V6CollaborativeSpaceToPdmProjectMapping createConversionV6CollaborativeSpaceToPdmProjectMapping()
    {
        return new Conversion.V6CollaborativeSpaceToPdmProjectMapping();
    }

    /**
     * Conversion.TypeMapping and Conversion.PartNumberMapping.TypeMapping share a simple name;
     * joining the path gives createConversionTypeMapping and
     * createConversionPartNumberMappingTypeMapping, so the two do not clash.
     */
    public Conversion.TypeMapping createConversionTypeMapping()
    {
        return new Conversion.TypeMapping();
    }

    public Conversion.PartNumberMapping createConversionPartNumberMapping()
    {
        return new Conversion.PartNumberMapping();
    }

    /**
     * SetTimeModified has seven nested types with factories here: Rep3D, Drawing, Document,
     * GenericDocument, ProductFile, Product and ProductInst.
     */
    public Conversion.SetTimeModified createConversionSetTimeModified()
    {
        return new Conversion.SetTimeModified();
    }

    /**
     * Its nested checks, from InstanceNameCheck to ValidateIncorrectRevisionSequence, plus
     * InvalidCharactersObjectNameCheck, each get a separate instance from a separate call.
     */
    public Conversion.PdmExportValidation createConversionPdmExportValidation()
    {
        return new Conversion.PdmExportValidation();
    }

    public Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck createConversionPdmExportValidationInvalidCharactersObjectNameCheck()
    {
        return new Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck();
    }

    /**
     * PdmV6FileType and V6PdmFileType differ only in word order but are distinct types, with
     * nested V6Representation and V6FileFormat respectively.
     */
    public Conversion.PdmV6FileType createConversionPdmV6FileType()
    {
        return new Conversion.PdmV6FileType();
    }

    public Conversion.V6PdmFileType createConversionV6PdmFileType()
    {
        return new Conversion.V6PdmFileType();
    }

    public Conversion.UserMappingForPdm createConversionUserMappingForPdm()
    {
        return new Conversion.UserMappingForPdm();
    }

    public Conversion.RevisionCleanupForPdm createConversionRevisionCleanupForPdm()
    {
        return new Conversion.RevisionCleanupForPdm();
    }

    public Conversion.PdmStatusUpdateHandling createConversionPdmStatusUpdateHandling()
    {
        return new Conversion.PdmStatusUpdateHandling();
    }

    /**
     * Each of these three mapping lists has a single entry type whose name is the list name
     * without the List suffix, built at the end of this class.
     */
    public Conversion.PdmStatusToV6MaturityMappingList createConversionPdmStatusToV6MaturityMappingList()
    {
        return new Conversion.PdmStatusToV6MaturityMappingList();
    }

    public Conversion.V6LifecycleForPdmTypeMappingList createConversionV6LifecycleForPdmTypeMappingList()
    {
        return new Conversion.V6LifecycleForPdmTypeMappingList();
    }

    public Conversion.V6MaturityToPdmStatusMappingList createConversionV6MaturityToPdmStatusMappingList()
    {
        return new Conversion.V6MaturityToPdmStatusMappingList();
    }

    /**
     * None of the methods here wraps a value in a JAXBElement, so any root-element mapping has to
     * come from annotations on the types themselves.
     */
    public XCISettings createXCISettings()
    {
        return new XCISettings();
    }

    public ProjectInfo createProjectInfo()
    {
        return new ProjectInfo();
    }

    /**
     * From here to createStructureLinkElement the types are top-level ones for which this registry
     * holds no nested-type factory.
     */
    public CustomAttributeType createCustomAttributeType()
    {
        return new CustomAttributeType();
    }

    /**
     * Not the same type as Conversion.UnitConversionDefinition, which has its own factory further
     * down.
     */
    public UnitConversion createUnitConversion()
    {
        return new UnitConversion();
    }

    public MetaAttributeType createMetaAttributeType()
    {
        return new MetaAttributeType();
    }

    public MappingInfo createMappingInfo()
    {
        return new MappingInfo();
    }

    public ExportWithStateFilterType createExportWithStateFilterType()
    {
        return new ExportWithStateFilterType();
    }

    /**
     * Mapping and MappingInfo are separate types; each call builds only the one it names.
     */
    public Mapping createMapping()
    {
        return new Mapping();
    }

    public StructureLinkElement createStructureLinkElement()
    {
        return new StructureLinkElement();
    }

    public PdmDocInfo.ExtraFile createPdmDocInfoExtraFile()
    {
        return new PdmDocInfo.ExtraFile();
    }

    /**
     * Three levels deep: PdmAttributeCheck, then XType, then XAttribute, joined as
     * createPdmAttributeCheckXTypeXAttribute.
     */
    public PdmAttributeCheck.XType.XAttribute createPdmAttributeCheckXTypeXAttribute()
    {
        return new PdmAttributeCheck.XType.XAttribute();
    }

    public Features.SendTo3DX createFeaturesSendTo3DX()
    {
        return new Features.SendTo3DX();
    }

    public Features.SendToPDM createFeaturesSendToPDM()
    {
        return new Features.SendToPDM();
    }

    public Features.FolderSendTo3DX createFeaturesFolderSendTo3DX()
    {
        return new Features.FolderSendTo3DX();
    }

    public Features.BookmarkSendToPDM createFeaturesBookmarkSendToPDM()
    {
        return new Features.BookmarkSendToPDM();
    }

    public Features.ListTo3DX createFeaturesListTo3DX()
    {
        return new Features.ListTo3DX();
    }

    public Features.ListToPDM createFeaturesListToPDM()
    {
        return new Features.ListToPDM();
    }

    public Features.ReviseIn3DX createFeaturesReviseIn3DX()
    {
        return new Features.ReviseIn3DX();
    }

    public Features.MetaUpdateIn3DX createFeaturesMetaUpdateIn3DX()
    {
        return new Features.MetaUpdateIn3DX();
    }

    public Features.StructureCompare createFeaturesStructureCompare()
    {
        return new Features.StructureCompare();
    }

    public Features.ConfigurationExportFrom3DX createFeaturesConfigurationExportFrom3DX()
    {
        return new Features.ConfigurationExportFrom3DX();
    }

    public Features.ConfigurationExportFromPDM createFeaturesConfigurationExportFromPDM()
    {
        return new Features.ConfigurationExportFromPDM();
    }

    public Features.Query3DXPhysicalProduct createFeaturesQuery3DXPhysicalProduct()
    {
        return new Features.Query3DXPhysicalProduct();
    }

    public Features.Query3DXBookmark createFeaturesQuery3DXBookmark()
    {
        return new Features.Query3DXBookmark();
    }

    public Features.Query3DXConfiguration createFeaturesQuery3DXConfiguration()
    {
        return new Features.Query3DXConfiguration();
    }

    public Features.QueryPDMPartRevision createFeaturesQueryPDMPartRevision()
    {
        return new Features.QueryPDMPartRevision();
    }

    public Features.QueryPDMPart createFeaturesQueryPDMPart()
    {
        return new Features.QueryPDMPart();
    }

    public Features.QueryPDMFolder createFeaturesQueryPDMFolder()
    {
        return new Features.QueryPDMFolder();
    }

    public Features.QueryPDMConfiguration createFeaturesQueryPDMConfiguration()
    {
        return new Features.QueryPDMConfiguration();
    }

    /**
     * Four of the Features types end in Servlet; like the others they are plain objects made by
     * their constructors.
     */
    public Features.DetailsServlet createFeaturesDetailsServlet()
    {
        return new Features.DetailsServlet();
    }

    public Features.TableInfoServlet createFeaturesTableInfoServlet()
    {
        return new Features.TableInfoServlet();
    }

    public Features.JobServlet createFeaturesJobServlet()
    {
        return new Features.JobServlet();
    }

    public Features.FileCacheInfoServlet createFeaturesFileCacheInfoServlet()
    {
        return new Features.FileCacheInfoServlet();
    }

    /**
     * Same simple name as Pdm.OverwriteOriginal; each call builds only the Enovia one.
     */
    public Enovia.OverwriteOriginal createEnoviaOverwriteOriginal()
    {
        return new Enovia.OverwriteOriginal();
    }

    /**
     * Same simple name as Pdm.Configuration, but only the Pdm one has a nested factory here,
     * createPdmConfigurationModelMapping.
     */
    public Enovia.Configuration createEnoviaConfiguration()
    {
        return new Enovia.Configuration();
    }

    /**
     * Enovia.EnoviaRestMeta has three nested types with factories here: MetaObject,
     * CadOriginExtensionMapping and DocTypeExtensionMapping.
     */
    public Enovia.EnoviaRestMeta.MetaObject createEnoviaEnoviaRestMetaMetaObject()
    {
        return new Enovia.EnoviaRestMeta.MetaObject();
    }

    public Enovia.EnoviaRestMeta.CadOriginExtensionMapping createEnoviaEnoviaRestMetaCadOriginExtensionMapping()
    {
        return new Enovia.EnoviaRestMeta.CadOriginExtensionMapping();
    }

    public Enovia.EnoviaRestMeta.DocTypeExtensionMapping createEnoviaEnoviaRestMetaDocTypeExtensionMapping()
    {
        return new Enovia.EnoviaRestMeta.DocTypeExtensionMapping();
    }

    public Enovia.FileExportConfiguration.RestApiExport.AssemblyExport createEnoviaFileExportConfigurationRestApiExportAssemblyExport()
    {
        return new Enovia.FileExportConfiguration.RestApiExport.AssemblyExport();
    }

    public Enovia.FileExportConfiguration.RestApiExport.PartExport createEnoviaFileExportConfigurationRestApiExportPartExport()
    {
        return new Enovia.FileExportConfiguration.RestApiExport.PartExport();
    }

    public Enovia.FileExportConfiguration.RestApiExport.DrawingExport createEnoviaFileExportConfigurationRestApiExportDrawingExport()
    {
        return new Enovia.FileExportConfiguration.RestApiExport.DrawingExport();
    }

    public Enovia.FileExportConfiguration.Source.CATPart createEnoviaFileExportConfigurationSourceCATPart()
    {
        return new Enovia.FileExportConfiguration.Source.CATPart();
    }

    public Enovia.FileExportConfiguration.Source.CATDrawing createEnoviaFileExportConfigurationSourceCATDrawing()
    {
        return new Enovia.FileExportConfiguration.Source.CATDrawing();
    }

    public Enovia.FileExportConfiguration.Source.Thumbnail createEnoviaFileExportConfigurationSourceThumbnail()
    {
        return new Enovia.FileExportConfiguration.Source.Thumbnail();
    }

    public Enovia.FileExportConfiguration.Source.XCAD createEnoviaFileExportConfigurationSourceXCAD()
    {
        return new Enovia.FileExportConfiguration.Source.XCAD();
    }

    public Enovia.FileExportConfiguration.Source.TDXML createEnoviaFileExportConfigurationSourceTDXML()
    {
        return new Enovia.FileExportConfiguration.Source.TDXML();
    }

    public Enovia.FileExportConfiguration.Source.Print createEnoviaFileExportConfigurationSourcePrint()
    {
        return new Enovia.FileExportConfiguration.Source.Print();
    }

    /**
     * Four names deep, so its factory name runs Enovia, QuerySettings, QueryAttributes and
     * QueryAttribute together after create.
     */
    public Enovia.QuerySettings.QueryAttributes.QueryAttribute createEnoviaQuerySettingsQueryAttributesQueryAttribute()
    {
        return new Enovia.QuerySettings.QueryAttributes.QueryAttribute();
    }

    public Enovia.QuerySettings.QueryTypes.QueryType createEnoviaQuerySettingsQueryTypesQueryType()
    {
        return new Enovia.QuerySettings.QueryTypes.QueryType();
    }

    public Enovia.GetMetadataSettings.DisplayValue createEnoviaGetMetadataSettingsDisplayValue()
    {
        return new Enovia.GetMetadataSettings.DisplayValue();
    }

    public Enovia.GetMetadataSettings.ProductObject.AttributeName createEnoviaGetMetadataSettingsProductObjectAttributeName()
    {
        return new Enovia.GetMetadataSettings.ProductObject.AttributeName();
    }

    public Enovia.CustomAttributeMapping.CustomObject createEnoviaCustomAttributeMappingCustomObject()
    {
        return new Enovia.CustomAttributeMapping.CustomObject();
    }

    /**
     * CIMDatabase and Aras each nest a HandledTypes and a StateList; the CIMDatabase prefix picks
     * this one, and the matching Aras factories follow at createArasHandledTypes and
     * createArasStateList.
     */
    public CIMDatabase.HandledTypes createCIMDatabaseHandledTypes()
    {
        return new CIMDatabase.HandledTypes();
    }

    public CIMDatabase.StateList createCIMDatabaseStateList()
    {
        return new CIMDatabase.StateList();
    }

    public CIMDatabase.ImportSettings.ImportPart createCIMDatabaseImportSettingsImportPart()
    {
        return new CIMDatabase.ImportSettings.ImportPart();
    }

    public CIMDatabase.ImportSettings.ImportDocument createCIMDatabaseImportSettingsImportDocument()
    {
        return new CIMDatabase.ImportSettings.ImportDocument();
    }

    public CIMDatabase.ImportSettings.ImportFile createCIMDatabaseImportSettingsImportFile()
    {
        return new CIMDatabase.ImportSettings.ImportFile();
    }

    public CIMDatabase.ImportSettings.ImportPrimaryFormat createCIMDatabaseImportSettingsImportPrimaryFormat()
    {
        return new CIMDatabase.ImportSettings.ImportPrimaryFormat();
    }

    /**
     * The only type nested two levels under Teamcenter that has a factory here.
     */
    public Teamcenter.ConfigurationImport.DummyOption createTeamcenterConfigurationImportDummyOption()
    {
        return new Teamcenter.ConfigurationImport.DummyOption();
    }

    public Aras.HandledTypes createArasHandledTypes()
    {
        return new Aras.HandledTypes();
    }

    public Aras.DocumentFileAttributes createArasDocumentFileAttributes()
    {
        return new Aras.DocumentFileAttributes();
    }

    public Aras.StateList createArasStateList()
    {
        return new Aras.StateList();
    }

    public Aras.CatiaAuthoringExtension createArasCatiaAuthoringExtension()
    {
        return new Aras.CatiaAuthoringExtension();
    }

    /**
     * Nested inside Aras.CADStructureImport; to reach it, write the full outer path, not just
     * StructureLink.
     */
    public Aras.CADStructureImport.StructureLink createArasCADStructureImportStructureLink()
    {
        return new Aras.CADStructureImport.StructureLink();
    }

    public Aras.ActionExtraAttributes.TypeAndAction createArasActionExtraAttributesTypeAndAction()
    {
        return new Aras.ActionExtraAttributes.TypeAndAction();
    }

    public Aras.AdditionalLatestSearchAttributes.SearchAttributes createArasAdditionalLatestSearchAttributesSearchAttributes()
    {
        return new Aras.AdditionalLatestSearchAttributes.SearchAttributes();
    }

    public Aras.LoadProperties.PropertiesToLoad createArasLoadPropertiesPropertiesToLoad()
    {
        return new Aras.LoadProperties.PropertiesToLoad();
    }

    public Aras.ClassificationMapping.PartClassification createArasClassificationMappingPartClassification()
    {
        return new Aras.ClassificationMapping.PartClassification();
    }

    public Aras.ClassificationMapping.DocumentClassification createArasClassificationMappingDocumentClassification()
    {
        return new Aras.ClassificationMapping.DocumentClassification();
    }

    /**
     * Like Enovia.OverwriteOriginal and the rest, the object comes back in whatever state its
     * constructor leaves it.
     */
    public Pdm.ReallyRemoveExistingNotProvided createPdmReallyRemoveExistingNotProvided()
    {
        return new Pdm.ReallyRemoveExistingNotProvided();
    }

    public Pdm.OverwriteOriginal createPdmOverwriteOriginal()
    {
        return new Pdm.OverwriteOriginal();
    }

    public Pdm.DocumentRelations createPdmDocumentRelations()
    {
        return new Pdm.DocumentRelations();
    }

    public Pdm.LinkedDrawingHandling createPdmLinkedDrawingHandling()
    {
        return new Pdm.LinkedDrawingHandling();
    }

    public Pdm.LinkedRevisionHandling createPdmLinkedRevisionHandling()
    {
        return new Pdm.LinkedRevisionHandling();
    }

    public Pdm.Configuration.ModelMapping createPdmConfigurationModelMapping()
    {
        return new Pdm.Configuration.ModelMapping();
    }

    /**
     * Pdm has two ResultAttributeNames, one under GetMetadataSettings and one under
     * RevisionQuerySettings; only the middle part of the method names separates them.
     */
    public Pdm.GetMetadataSettings.ResultAttributeNames createPdmGetMetadataSettingsResultAttributeNames()
    {
        return new Pdm.GetMetadataSettings.ResultAttributeNames();
    }

    public Pdm.RevisionQuerySettings.RevisionTypes createPdmRevisionQuerySettingsRevisionTypes()
    {
        return new Pdm.RevisionQuerySettings.RevisionTypes();
    }

    public Pdm.RevisionQuerySettings.ResultAttributeNames createPdmRevisionQuerySettingsResultAttributeNames()
    {
        return new Pdm.RevisionQuerySettings.ResultAttributeNames();
    }

    /**
     * The singular entry type for RevisionAttributeNames, four names deep under Pdm.
     */
    public Pdm.RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName createPdmRevisionQuerySettingsRevisionAttributeNamesRevisionAttributeName()
    {
        return new Pdm.RevisionQuerySettings.RevisionAttributeNames.RevisionAttributeName();
    }

    /**
     * MetaFormAttributes here and CustomFormAttributes in the next method sit at matching depths
     * under MetaObject and CustomObject, but are distinct types.
     */
    public Pdm.MetaUpdate.MetaObject.MetaFormAttributes createPdmMetaUpdateMetaObjectMetaFormAttributes()
    {
        return new Pdm.MetaUpdate.MetaObject.MetaFormAttributes();
    }

    public Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes createPdmCustomAttributeMappingCustomObjectCustomFormAttributes()
    {
        return new Pdm.CustomAttributeMapping.CustomObject.CustomFormAttributes();
    }

    /**
     * Start of the second run of Conversion nested types, which ends with
     * createConversionUnitConversionDefinition.
     */
    public Conversion.IgnoreNon3DPartGeometries createConversionIgnoreNon3DPartGeometries()
    {
        return new Conversion.IgnoreNon3DPartGeometries();
    }

    public Conversion.PdmImportValidation createConversionPdmImportValidation()
    {
        return new Conversion.PdmImportValidation();
    }

    public Conversion.Projects createConversionProjects()
    {
        return new Conversion.Projects();
    }

    public Conversion.SharedFileTypeExtensions createConversionSharedFileTypeExtensions()
    {
        return new Conversion.SharedFileTypeExtensions();
    }

    public Conversion.ExclusionListFile createConversionExclusionListFile()
    {
        return new Conversion.ExclusionListFile();
    }

    public Conversion.TimeModifiedExclusionListFile createConversionTimeModifiedExclusionListFile()
    {
        return new Conversion.TimeModifiedExclusionListFile();
    }

    public Conversion.DummyProductData createConversionDummyProductData()
    {
        return new Conversion.DummyProductData();
    }

    public Conversion.CoexistenceXpdmXmlProcessing createConversionCoexistenceXpdmXmlProcessing()
    {
        return new Conversion.CoexistenceXpdmXmlProcessing();
    }

    public Conversion.FolderNamingConcatenation createConversionFolderNamingConcatenation()
    {
        return new Conversion.FolderNamingConcatenation();
    }

    public Conversion.Part3DTypeList createConversionPart3DTypeList()
    {
        return new Conversion.Part3DTypeList();
    }

    public Conversion.Fastener createConversionFastener()
    {
        return new Conversion.Fastener();
    }

    public Conversion.UnitConversionDefinition createConversionUnitConversionDefinition()
    {
        return new Conversion.UnitConversionDefinition();
    }

    public Conversion.V6CollaborativeSpaceToPdmProjectMapping.CollaborativeSpace createConversionV6CollaborativeSpaceToPdmProjectMappingCollaborativeSpace()
    {
        return new Conversion.V6CollaborativeSpaceToPdmProjectMapping.CollaborativeSpace();
    }

    /**
     * TypeMapping's two direction types, V6ToPdm and PdmToV6, each have their own factory.
     */
    public Conversion.TypeMapping.V6ToPdm createConversionTypeMappingV6ToPdm()
    {
        return new Conversion.TypeMapping.V6ToPdm();
    }

    public Conversion.TypeMapping.PdmToV6 createConversionTypeMappingPdmToV6()
    {
        return new Conversion.TypeMapping.PdmToV6();
    }

    public Conversion.PartNumberMapping.TypeMapping createConversionPartNumberMappingTypeMapping()
    {
        return new Conversion.PartNumberMapping.TypeMapping();
    }

    public Conversion.SetTimeModified.Rep3D createConversionSetTimeModifiedRep3D()
    {
        return new Conversion.SetTimeModified.Rep3D();
    }

    public Conversion.SetTimeModified.Drawing createConversionSetTimeModifiedDrawing()
    {
        return new Conversion.SetTimeModified.Drawing();
    }

    public Conversion.SetTimeModified.Document createConversionSetTimeModifiedDocument()
    {
        return new Conversion.SetTimeModified.Document();
    }

    public Conversion.SetTimeModified.GenericDocument createConversionSetTimeModifiedGenericDocument()
    {
        return new Conversion.SetTimeModified.GenericDocument();
    }

    public Conversion.SetTimeModified.ProductFile createConversionSetTimeModifiedProductFile()
    {
        return new Conversion.SetTimeModified.ProductFile();
    }

    public Conversion.SetTimeModified.Product createConversionSetTimeModifiedProduct()
    {
        return new Conversion.SetTimeModified.Product();
    }

    public Conversion.SetTimeModified.ProductInst createConversionSetTimeModifiedProductInst()
    {
        return new Conversion.SetTimeModified.ProductInst();
    }

    /**
     * The export checks from here through
     * createConversionPdmExportValidationValidateIncorrectRevisionSequence are separate nested
     * types of PdmExportValidation, one factory each.
     */
    public Conversion.PdmExportValidation.InstanceNameCheck createConversionPdmExportValidationInstanceNameCheck()
    {
        return new Conversion.PdmExportValidation.InstanceNameCheck();
    }

    public Conversion.PdmExportValidation.FileRefCheck createConversionPdmExportValidationFileRefCheck()
    {
        return new Conversion.PdmExportValidation.FileRefCheck();
    }

    public Conversion.PdmExportValidation.FileNameCheck createConversionPdmExportValidationFileNameCheck()
    {
        return new Conversion.PdmExportValidation.FileNameCheck();
    }

    public Conversion.PdmExportValidation.ProductLeafRepresentationCheck createConversionPdmExportValidationProductLeafRepresentationCheck()
    {
        return new Conversion.PdmExportValidation.ProductLeafRepresentationCheck();
    }

    public Conversion.PdmExportValidation.RepNameCheck createConversionPdmExportValidationRepNameCheck()
    {
        return new Conversion.PdmExportValidation.RepNameCheck();
    }

    public Conversion.PdmExportValidation.ValidateMainFileCount createConversionPdmExportValidationValidateMainFileCount()
    {
        return new Conversion.PdmExportValidation.ValidateMainFileCount();
    }

    public Conversion.PdmExportValidation.ValidateMissingFileForDocument createConversionPdmExportValidationValidateMissingFileForDocument()
    {
        return new Conversion.PdmExportValidation.ValidateMissingFileForDocument();
    }

    public Conversion.PdmExportValidation.ValidateMultipleReferencedDocument createConversionPdmExportValidationValidateMultipleReferencedDocument()
    {
        return new Conversion.PdmExportValidation.ValidateMultipleReferencedDocument();
    }

    public Conversion.PdmExportValidation.ValidateMultipleRevisions createConversionPdmExportValidationValidateMultipleRevisions()
    {
        return new Conversion.PdmExportValidation.ValidateMultipleRevisions();
    }

    public Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence createConversionPdmExportValidationValidateIncorrectRevisionSequence()
    {
        return new Conversion.PdmExportValidation.ValidateIncorrectRevisionSequence();
    }

    /**
     * Four names deep under Conversion: PdmExportValidation, then
     * InvalidCharactersObjectNameCheck, then InvalidCharacterReplacement.
     */
    public Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck.InvalidCharacterReplacement createConversionPdmExportValidationInvalidCharactersObjectNameCheckInvalidCharacterReplacement()
    {
        return new Conversion.PdmExportValidation.InvalidCharactersObjectNameCheck.InvalidCharacterReplacement();
    }

    public Conversion.PdmV6FileType.V6Representation createConversionPdmV6FileTypeV6Representation()
    {
        return new Conversion.PdmV6FileType.V6Representation();
    }

    public Conversion.V6PdmFileType.V6FileFormat createConversionV6PdmFileTypeV6FileFormat()
    {
        return new Conversion.V6PdmFileType.V6FileFormat();
    }

    /**
     * Nested inside UserMappingForPdm, whose own factory is createConversionUserMappingForPdm.
     */
    public Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm createConversionUserMappingForPdmAdditionalChangeOwnerObjectsForPdm()
    {
        return new Conversion.UserMappingForPdm.AdditionalChangeOwnerObjectsForPdm();
    }

    /**
     * RevisionCleanupForPdm has two nested types with factories here, CleanChildren and
     * CleanDocuments.
     */
    public Conversion.RevisionCleanupForPdm.CleanChildren createConversionRevisionCleanupForPdmCleanChildren()
    {
        return new Conversion.RevisionCleanupForPdm.CleanChildren();
    }

    public Conversion.RevisionCleanupForPdm.CleanDocuments createConversionRevisionCleanupForPdmCleanDocuments()
    {
        return new Conversion.RevisionCleanupForPdm.CleanDocuments();
    }

    public Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate createConversionPdmStatusUpdateHandlingAdditionalPdmStatusUpdate()
    {
        return new Conversion.PdmStatusUpdateHandling.AdditionalPdmStatusUpdate();
    }

    /**
     * For example, the entry type of PdmStatusToV6MaturityMappingList is
     * PdmStatusToV6MaturityMapping, so the factory name repeats the list name and then the entry
     * name.
     */
    public Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping createConversionPdmStatusToV6MaturityMappingListPdmStatusToV6MaturityMapping()
    {
        return new Conversion.PdmStatusToV6MaturityMappingList.PdmStatusToV6MaturityMapping();
    }

    public Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType createConversionV6LifecycleForPdmTypeMappingListV6LifecycleForPdmType()
    {
        return new Conversion.V6LifecycleForPdmTypeMappingList.V6LifecycleForPdmType();
    }

    /**
     * Entry type for V6MaturityToPdmStatusMappingList, the reverse direction of the mapping list
     * whose entry is built by
     * createConversionPdmStatusToV6MaturityMappingListPdmStatusToV6MaturityMapping.
     */
    public Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping createConversionV6MaturityToPdmStatusMappingListV6MaturityToPdmStatusMapping()
    {
        return new Conversion.V6MaturityToPdmStatusMappingList.V6MaturityToPdmStatusMapping();
    }
}
