/*
 * Registers JAXB object creation for the admin settings namespace. There is one create method per
 * settings class, including nested classes reached through their outer class, plus two element
 * declarations that wrap a FileConversionTask under two different element names. Each plain create
 * method only calls the class's no-argument constructor and keeps no instance state, so every
 * returned object is new and holds only what its own field initializers set. A JAXB context built
 * on this package finds the factory through @XmlRegistry. It uses the @XmlElementDecl methods to
 * map the ConversionTask and ConversionTaskPowerBy elements inside ConversionTaskDefinitions to
 * FileConversionTask.
 */
package com.caltelix.xci.settings.admin;

import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.annotation.XmlElementDecl;
import jakarta.xml.bind.annotation.XmlRegistry;

import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _FileConversionConversionTaskDefinitionsConversionTask_QNAME = new QName("http://www.caltelix.com/XCI/settings/admin", "ConversionTask");
    /**
     * Same namespace with local part ConversionTaskPowerBy. This name is the only difference from
     * the ConversionTask element, since both wrap the same FileConversionTask type.
     */
    private static final QName _FileConversionConversionTaskDefinitionsConversionTaskPowerBy_QNAME = new QName("http://www.caltelix.com/XCI/settings/admin", "ConversionTaskPowerBy");

    /**
     * There are no fields to set up and each create method builds a new object, so one factory
     * instance can serve any number of calls.
     */
    public ObjectFactory() {
    }

    /**
     * Top-level settings classes come first; each method returns the bare constructor result, so
     * any defaults are those set by the class's own field initializers.
     */
    public EnoviaServerInfo createEnoviaServerInfo() {
        return new EnoviaServerInfo();
    }

    public CIMDBServerInfo createCIMDBServerInfo() {
        return new CIMDBServerInfo();
    }

    public TeamcenterServerInfo createTeamcenterServerInfo() {
        return new TeamcenterServerInfo();
    }

    public ArasServerInfo createArasServerInfo() {
        return new ArasServerInfo();
    }

    public FileConversion createFileConversion() {
        return new FileConversion();
    }

    /**
     * Nested classes are created through their outer class, and the method name joins each level:
     * FileConversion plus InstallationList gives createFileConversionInstallationList.
     */
    public FileConversion.InstallationList createFileConversionInstallationList() {
        return new FileConversion.InstallationList();
    }

    public COMReconNX createCOMReconNX() {
        return new COMReconNX();
    }

    public COMReconNX.InstallationList createCOMReconNXInstallationList() {
        return new COMReconNX.InstallationList();
    }

    public COMReconV5 createCOMReconV5() {
        return new COMReconV5();
    }

    public COMReconV5.InstallationList createCOMReconV5InstallationList() {
        return new COMReconV5.InstallationList();
    }

    public TSI3DXBatch createTSI3DXBatch() {
        return new TSI3DXBatch();
    }

    public TSI3DXBatch.FileExport createTSI3DXBatchFileExport() {
        return new TSI3DXBatch.FileExport();
    }

    public TSI3DXBatch.InstallationList createTSI3DXBatchInstallationList() {
        return new TSI3DXBatch.InstallationList();
    }

    public Scheduler createScheduler() {
        return new Scheduler();
    }

    public Scheduler.TaskList createSchedulerTaskList() {
        return new Scheduler.TaskList();
    }

    /**
     * Three levels deep: Scheduler.TaskList.Task. Its own TaskSetting child is created further
     * down by createSchedulerTaskListTaskTaskSetting.
     */
    public Scheduler.TaskList.Task createSchedulerTaskListTask() {
        return new Scheduler.TaskList.Task();
    }

    public XciWeb createXciWeb() {
        return new XciWeb();
    }

    public Enovia createEnovia() {
        return new Enovia();
    }

    public Enovia.SecurityContextTranslation createEnoviaSecurityContextTranslation() {
        return new Enovia.SecurityContextTranslation();
    }

    public Enovia.ImportPowerBy createEnoviaImportPowerBy() {
        return new Enovia.ImportPowerBy();
    }

    public CIMDatabase createCIMDatabase() {
        return new CIMDatabase();
    }

    public Teamcenter createTeamcenter() {
        return new Teamcenter();
    }

    public Teamcenter.SessionPool createTeamcenterSessionPool() {
        return new Teamcenter.SessionPool();
    }

    public Pdm createPdm() {
        return new Pdm();
    }

    public Pdm.SendJobNotifications createPdmSendJobNotifications() {
        return new Pdm.SendJobNotifications();
    }

    public Administration createAdministration() {
        return new Administration();
    }

    public Administration.ConversionServerLoadBalancer createAdministrationConversionServerLoadBalancer() {
        return new Administration.ConversionServerLoadBalancer();
    }

    public Administration.ResourceBalancer createAdministrationResourceBalancer() {
        return new Administration.ResourceBalancer();
    }

    public Administration.Database createAdministrationDatabase() {
        return new Administration.Database();
    }

    public Administration.Customizations createAdministrationCustomizations() {
        return new Administration.Customizations();
    }

    public XCIAdminSettings createXCIAdminSettings() {
        return new XCIAdminSettings();
    }

    public Aras createAras() {
        return new Aras();
    }

    public HTTPClient createHTTPClient() {
        return new HTTPClient();
    }

    public EnoviaFileCacheInfo createEnoviaFileCacheInfo() {
        return new EnoviaFileCacheInfo();
    }

    public DispatcherInfo createDispatcherInfo() {
        return new DispatcherInfo();
    }

    public TcICCompatibilityInfo createTcICCompatibilityInfo() {
        return new TcICCompatibilityInfo();
    }

    public CMIRIICompatibilityInfo createCMIRIICompatibilityInfo() {
        return new CMIRIICompatibilityInfo();
    }

    public PWBCompatibilityInfo createPWBCompatibilityInfo() {
        return new PWBCompatibilityInfo();
    }

    /**
     * FileConversionTask is the value type wrapped by both element declarations at the end of this
     * class, so an instance from here is what those methods take.
     */
    public FileConversionTask createFileConversionTask() {
        return new FileConversionTask();
    }

    public BatchWithResource createBatchWithResource() {
        return new BatchWithResource();
    }

    public BatchWithTargetAndResource createBatchWithTargetAndResource() {
        return new BatchWithTargetAndResource();
    }

    public BatchInstallation createBatchInstallation() {
        return new BatchInstallation();
    }

    public BatchTargetDefinition createBatchTargetDefinition() {
        return new BatchTargetDefinition();
    }

    /**
     * Top-level Password. CIMDBServerInfo, TeamcenterServerInfo and ArasServerInfo each have a
     * nested class also named Password; those are distinct classes with their own create methods
     * below.
     */
    public Password createPassword() {
        return new Password();
    }

    /**
     * Classes nested inside the types above follow, using the same outer-plus-inner naming; for
     * example, EnoviaServerInfo.IndexSearchRetryCount becomes
     * createEnoviaServerInfoIndexSearchRetryCount.
     */
    public EnoviaServerInfo.IndexSearchRetryCount createEnoviaServerInfoIndexSearchRetryCount() {
        return new EnoviaServerInfo.IndexSearchRetryCount();
    }

    public CIMDBServerInfo.Password createCIMDBServerInfoPassword() {
        return new CIMDBServerInfo.Password();
    }

    public TeamcenterServerInfo.Password createTeamcenterServerInfoPassword() {
        return new TeamcenterServerInfo.Password();
    }

    public ArasServerInfo.Password createArasServerInfoPassword() {
        return new ArasServerInfo.Password();
    }

    public FileConversion.ConversionTaskDefinitions createFileConversionConversionTaskDefinitions() {
        return new FileConversion.ConversionTaskDefinitions();
    }

    public FileConversion.InstallationList.Installation createFileConversionInstallationListInstallation() {
        return new FileConversion.InstallationList.Installation();
    }

    public COMReconNX.InstallationList.Installation createCOMReconNXInstallationListInstallation() {
        return new COMReconNX.InstallationList.Installation();
    }

    public COMReconV5.InstallationList.Installation createCOMReconV5InstallationListInstallation() {
        return new COMReconV5.InstallationList.Installation();
    }

    public TSI3DXBatch.Cloc createTSI3DXBatchCloc() {
        return new TSI3DXBatch.Cloc();
    }

    public TSI3DXBatch.MappingInfo createTSI3DXBatchMappingInfo() {
        return new TSI3DXBatch.MappingInfo();
    }

    public TSI3DXBatch.XPDMExport createTSI3DXBatchXPDMExport() {
        return new TSI3DXBatch.XPDMExport();
    }

    public TSI3DXBatch.XPDMImport createTSI3DXBatchXPDMImport() {
        return new TSI3DXBatch.XPDMImport();
    }

    /**
     * FileExport has nested classes of its own, so these method names carry three parts, e.g.
     * TSI3DXBatch + FileExport + DownwardCompatibility.
     */
    public TSI3DXBatch.FileExport.DownwardCompatibility createTSI3DXBatchFileExportDownwardCompatibility() {
        return new TSI3DXBatch.FileExport.DownwardCompatibility();
    }

    public TSI3DXBatch.FileExport.DataExchangePLMBatch createTSI3DXBatchFileExportDataExchangePLMBatch() {
        return new TSI3DXBatch.FileExport.DataExchangePLMBatch();
    }

    public TSI3DXBatch.FileExport.Export3DXML createTSI3DXBatchFileExportExport3DXML() {
        return new TSI3DXBatch.FileExport.Export3DXML();
    }

    public TSI3DXBatch.InstallationList.Installation createTSI3DXBatchInstallationListInstallation() {
        return new TSI3DXBatch.InstallationList.Installation();
    }

    public Scheduler.TaskList.Task.TaskSetting createSchedulerTaskListTaskTaskSetting() {
        return new Scheduler.TaskList.Task.TaskSetting();
    }

    public XciWeb.AdminPassword createXciWebAdminPassword() {
        return new XciWeb.AdminPassword();
    }

    public Enovia.SessionTimeout createEnoviaSessionTimeout() {
        return new Enovia.SessionTimeout();
    }

    public Enovia.ImportStep createEnoviaImportStep() {
        return new Enovia.ImportStep();
    }

    public Enovia.ExportStep createEnoviaExportStep() {
        return new Enovia.ExportStep();
    }

    public Enovia.BulkOperation createEnoviaBulkOperation() {
        return new Enovia.BulkOperation();
    }

    public Enovia.SecurityContextTranslation.Organization createEnoviaSecurityContextTranslationOrganization() {
        return new Enovia.SecurityContextTranslation.Organization();
    }

    public Enovia.SecurityContextTranslation.CollaborativeSpace createEnoviaSecurityContextTranslationCollaborativeSpace() {
        return new Enovia.SecurityContextTranslation.CollaborativeSpace();
    }

    public Enovia.SecurityContextTranslation.Role createEnoviaSecurityContextTranslationRole() {
        return new Enovia.SecurityContextTranslation.Role();
    }

    public Enovia.ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList createEnoviaImportPowerByV5RemoveInstancesForRepresentationFileTypeList() {
        return new Enovia.ImportPowerBy.V5RemoveInstancesForRepresentationFileTypeList();
    }

    public CIMDatabase.HandledTypes createCIMDatabaseHandledTypes() {
        return new CIMDatabase.HandledTypes();
    }

    public Teamcenter.FileManagement createTeamcenterFileManagement() {
        return new Teamcenter.FileManagement();
    }

    public Teamcenter.MinimizeLoadProperties createTeamcenterMinimizeLoadProperties() {
        return new Teamcenter.MinimizeLoadProperties();
    }

    public Teamcenter.SessionPool.Login createTeamcenterSessionPoolLogin() {
        return new Teamcenter.SessionPool.Login();
    }

    public Teamcenter.SessionPool.DiscardOnFailedLogin createTeamcenterSessionPoolDiscardOnFailedLogin() {
        return new Teamcenter.SessionPool.DiscardOnFailedLogin();
    }

    public Teamcenter.SessionPool.Logout createTeamcenterSessionPoolLogout() {
        return new Teamcenter.SessionPool.Logout();
    }

    public Teamcenter.SessionPool.DiscardIdle createTeamcenterSessionPoolDiscardIdle() {
        return new Teamcenter.SessionPool.DiscardIdle();
    }

    public Teamcenter.SessionPool.DiscardUsed createTeamcenterSessionPoolDiscardUsed() {
        return new Teamcenter.SessionPool.DiscardUsed();
    }

    public Pdm.Dispatchers createPdmDispatchers() {
        return new Pdm.Dispatchers();
    }

    public Pdm.ReportReceiverList createPdmReportReceiverList() {
        return new Pdm.ReportReceiverList();
    }

    public Pdm.TemplateProductImport createPdmTemplateProductImport() {
        return new Pdm.TemplateProductImport();
    }

    public Pdm.BulkOperation createPdmBulkOperation() {
        return new Pdm.BulkOperation();
    }

    public Pdm.SendJobNotifications.JobNotificationSetting createPdmSendJobNotificationsJobNotificationSetting() {
        return new Pdm.SendJobNotifications.JobNotificationSetting();
    }

    public Administration.LegacyTransformationSupport createAdministrationLegacyTransformationSupport() {
        return new Administration.LegacyTransformationSupport();
    }

    public Administration.ImportPdm createAdministrationImportPdm() {
        return new Administration.ImportPdm();
    }

    public Administration.UidAsFileName createAdministrationUidAsFileName() {
        return new Administration.UidAsFileName();
    }

    public Administration.DwcProductStructureExport createAdministrationDwcProductStructureExport() {
        return new Administration.DwcProductStructureExport();
    }

    /**
     * Taskkill sits two levels inside Administration, under the ConversionServerLoadBalancer class
     * created earlier.
     */
    public Administration.ConversionServerLoadBalancer.Taskkill createAdministrationConversionServerLoadBalancerTaskkill() {
        return new Administration.ConversionServerLoadBalancer.Taskkill();
    }

    public Administration.ResourceBalancer.Resource createAdministrationResourceBalancerResource() {
        return new Administration.ResourceBalancer.Resource();
    }

    public Administration.Database.Property createAdministrationDatabaseProperty() {
        return new Administration.Database.Property();
    }

    public Administration.Customizations.CustomizationPoint createAdministrationCustomizationsCustomizationPoint() {
        return new Administration.Customizations.CustomizationPoint();
    }

    /**
     * Declares ConversionTask as a child element typed FileConversionTask that is valid only
     * inside FileConversion.ConversionTaskDefinitions; the scope keeps this mapping from applying
     * to an element of the same name elsewhere.
     */
    @XmlElementDecl(namespace = "http://www.caltelix.com/XCI/settings/admin", name = "ConversionTask", scope = FileConversion.ConversionTaskDefinitions.class)
    public JAXBElement<FileConversionTask> createFileConversionConversionTaskDefinitionsConversionTask(FileConversionTask value) {
        // The arguments are element name, declared type, scope class and content. Marshalling the
        // result writes a ConversionTask element holding the task's fields, and on unmarshalling
        // getName() returns this name, which is how readers tell it from ConversionTaskPowerBy.
        return new JAXBElement<FileConversionTask>(_FileConversionConversionTaskDefinitionsConversionTask_QNAME, FileConversionTask.class, FileConversion.ConversionTaskDefinitions.class, value);
    }

    /**
     * Wraps the same FileConversionTask content under the ConversionTaskPowerBy name, also scoped
     * to ConversionTaskDefinitions. Because both elements share one Java type, only the
     * JAXBElement's name tells them apart, so callers must keep the wrapper rather than just
     * getValue() to preserve which form was read.
     */
    @XmlElementDecl(namespace = "http://www.caltelix.com/XCI/settings/admin", name = "ConversionTaskPowerBy", scope = FileConversion.ConversionTaskDefinitions.class)
    public JAXBElement<FileConversionTask> createFileConversionConversionTaskDefinitionsConversionTaskPowerBy(FileConversionTask value) {
        return new JAXBElement<FileConversionTask>(_FileConversionConversionTaskDefinitionsConversionTaskPowerBy_QNAME, FileConversionTask.class, FileConversion.ConversionTaskDefinitions.class, value);
    }

}
