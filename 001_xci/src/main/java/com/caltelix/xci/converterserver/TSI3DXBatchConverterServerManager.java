/*
 * Launches batch jobs of one converter family on a host chosen from admin settings, with one
 * public launcher per job kind. Each launcher follows the same path. It rejects a missing batch
 * section, then builds a task through a private factory from the job arguments and that kind's
 * settings. It then narrows the installation list to the kind's target ids, reads an optional
 * resource name, and hands everything to ResourceBalancer, returning its boolean. The overridden
 * installation hook copies start paths and credentials of an installation into the task,
 * decrypting them with a key file under the home directory when they are not stored as plain text.
 */
package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.FileUtil;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.commons.encryption.Encryptor;
import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.convertertask.TSI3DXBatchClocTask;
import com.caltelix.xci.convertertask.TSI3DXBatchClocTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchConverterTask;
import com.caltelix.xci.convertertask.TSI3DXBatchEffectivityExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchEffectivityExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFileExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchFolderImportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchMappingInfoTask;
import com.caltelix.xci.convertertask.TSI3DXBatchMappingInfoTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchReviseTask;
import com.caltelix.xci.convertertask.TSI3DXBatchReviseTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchSetFilterTask;
import com.caltelix.xci.convertertask.TSI3DXBatchSetFilterTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchXPDMExportTask;
import com.caltelix.xci.convertertask.TSI3DXBatchXPDMExportTaskInput;
import com.caltelix.xci.convertertask.TSI3DXBatchXPDMImportTask;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.service.OperationContext;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.BatchInstallation;
import com.caltelix.xci.settings.admin.BatchWithTargetAndResource;
import com.caltelix.xci.settings.admin.Enovia;
import com.caltelix.xci.settings.admin.TSI3DXBatch;
import com.caltelix.xci.settings.admin.WithFilesEnum;
import com.caltelix.xci.settings.admin.YesNoEnum;
import com.caltelix.xci.settings.util.BatchInstallationFilter;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * TSI3DXBatch settings and tasks oriented converter server manager.
 * Tasks, in std. case, may be performed on multiple hosts.
 */
public class TSI3DXBatchConverterServerManager extends AbstractConverterServerManager {
    /**
     * Only the installation hook writes to this logger, always at debug level. Ticket and password
     * values are never passed to it, only the fact that they were set.
     */
    private final static Logger LOG = LogManager.getLogger(TSI3DXBatchConverterServerManager.class);

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object on every call.
     */
    private static final TSI3DXBatchConverterServerManager tsi3dxBatchConverterServerManager =
            new TSI3DXBatchConverterServerManager();

    /**
     * Callers share this single manager. This class keeps no per-job fields; every launcher call
     * builds its own task, target set and installation list.
     */
    public static TSI3DXBatchConverterServerManager getInstance() {
        return tsi3dxBatchConverterServerManager;
    }


    /**
     * CLOC task launcher on any of the hosts from settings
     */
    public boolean cloc(OperationContext operationContext, String xciJobId, TSI3DXBatchClocTaskInput input,
                        List<String> extraLaunchOptions, String inputFilesSubmissionYear) throws XciException {
        // This check must come first. The factory call and the settings reads below dereference
        // the batch section without their own null checks, so a missing section would otherwise
        // surface as a NullPointerException instead of this message.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run CLOC!");
        }
        // The task, and with it the job's input file, is built before any host is chosen, so the
        // file is obtained even if the balancer later returns false or throws. Only the file's
        // name travels inside the task.
        TSI3DXBatchClocTask task = createClocTask(operationContext, xciJobId, input);

        // The Cloc section is optional. When it is null, every value derived below falls back (an
        // empty target set, a null resource) instead of failing.
        TSI3DXBatch.Cloc cloc = operationContext.getAdminSettings().getTSI3DXBatch().getCloc();

        // Copying the configured target ids into a HashSet drops duplicates; for example targets
        // A, B, A become the set {A, B}. An empty set stands for a missing section or a missing
        // target, and the filter alone decides what an empty set selects.
        Set<String> targetIds = (cloc != null && cloc.getTarget() != null) ? new HashSet<>(
                cloc.getTarget().getInstallation()) : Collections.emptySet();
        // The filter returns a general installation list. Its elements come from the TSI3DXBatch
        // installation list, which setInstallationSpecificOptionsToTask relies on when it casts
        // them back.
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null is passed on unchanged when no resource name is configured; the balancer decides
        // what a null resource means.
        String resource = (cloc != null && cloc.getResource() != null) ? cloc.getResource() : null;

        // The manager passes itself next to the installations and the task, so the balancer has
        // access to this class's overrides. The returned boolean is handed straight back to the
        // caller as the job's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * dedicated effectivity export launcher
     */
    public boolean effectivityExport(OperationContext operationContext, String xciJobId,
                                     TSI3DXBatchEffectivityExportTaskInput input, List<String> extraLaunchOptions,
                                     String inputFilesSubmissionYear) throws XciException {
        // Same guard as in cloc; the message names the job kind, so a log shows which launcher
        // found the section missing.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run EffectivityExport!");
        }
        // The factory reads only the EffectivityExport timeout from settings, falling back to the
        // shared BatchWithTargetAndResource default when the section is absent.
        TSI3DXBatchEffectivityExportTask task = createEffectivityExportTask(operationContext, xciJobId, input);

        // Unlike Cloc, this section has the generic BatchWithTargetAndResource type, which folder
        // export, folder import, revise and set filter use as well.
        BatchWithTargetAndResource effectivityExport = operationContext.getAdminSettings().getTSI3DXBatch()
                .getEffectivityExport();

        // A null section or target yields an empty set; duplicate ids collapse into one entry.
        Set<String> targetIds = (effectivityExport != null && effectivityExport.getTarget() != null) ?
                new HashSet<>(effectivityExport.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Stays null when either the section or its resource name is missing.
        String resource = (effectivityExport != null && effectivityExport.getResource() != null) ?
                effectivityExport.getResource() : null;


        // The balancer's boolean is returned unchanged.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * Launches a file export. It is the only launcher that passes xciSubmitDir to an input-file
     * factory; the submit directory also ends up in the task itself.
     */
    public boolean fileExport(OperationContext operationContext, String xciJobId, String xciSubmitDir,
                              TSI3DXBatchFileExportTaskInput input, List<String> extraLaunchOptions,
                              String inputFilesSubmissionYear) throws XciException {
        // Must precede createFileExportTask, which reads the FileExport section through the batch
        // settings without a null check on them.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run FileExport!");
        }
        // Most of the option reading happens in the factory, which bundles the FileExport
        // sub-sections into one options object.
        TSI3DXBatchFileExportTask task = createFileExportTask(operationContext, xciJobId, xciSubmitDir, input);

        // Read again here for target and resource; the factory reads the same section
        // independently.
        TSI3DXBatch.FileExport fileExport = operationContext.getAdminSettings().getTSI3DXBatch().getFileExport();

        // Empty set when the section or its target list is absent.
        Set<String> targetIds = (fileExport != null && fileExport.getTarget() != null) ?
                new HashSet<>(fileExport.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null resource when not configured.
        String resource = (fileExport != null && fileExport.getResource() != null) ?
                fileExport.getResource() : null;

        // Same hand-off as every other launcher.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * Takes raw arguments instead of an input object; the factory turns selfObjectId,
     * contextSecurity and watchSubFolder into the job's input file.
     */
    public boolean folderExport(OperationContext operationContext, String xciJobId, String selfObjectId,
                                String contextSecurity, boolean watchSubFolder,
                                List<String> extraLaunchOptions, String inputFilesSubmissionYear) throws XciException {
        // Guard first, for the same reason as in cloc.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run FolderExport!");
        }
        // Builds the task with the FolderExport timeout or the shared default.
        TSI3DXBatchFolderExportTask task = createFolderExportTask(operationContext, xciJobId, selfObjectId,
                contextSecurity, watchSubFolder);


        // Optional section; null leads to an empty target set and a null resource.
        BatchWithTargetAndResource folderExport = operationContext.getAdminSettings().getTSI3DXBatch().getFolderExport();

        // Duplicates in the configured targets collapse in the set.
        Set<String> targetIds = (folderExport != null && folderExport.getTarget() != null) ?
                new HashSet<>(folderExport.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);


        // Null when no resource name is set.
        String resource = (folderExport != null && folderExport.getResource() != null) ?
                folderExport.getResource() : null;

        // Returns the balancer's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * The query4gt flag is not read here; it is only forwarded into the input-file factory
     * together with the input object.
     */
    public boolean folderImport(OperationContext operationContext, String xciJobId,
                                TSI3DXBatchFolderImportTaskInput input, boolean query4gt,
                                List<String> extraLaunchOptions,
                                String inputFilesSubmissionYear) throws XciException {
        // Guard first, for the same reason as in cloc.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run FolderImport!");
        }
        // The task gets the FolderImport timeout or the shared default.
        TSI3DXBatchFolderImportTask task = createFolderImportTask(operationContext, xciJobId, input, query4gt);


        // Optional section handled like the other BatchWithTargetAndResource kinds.
        BatchWithTargetAndResource folderImport = operationContext.getAdminSettings().getTSI3DXBatch().getFolderImport();

        // Empty set when section or target is missing.
        Set<String> targetIds = (folderImport != null && folderImport.getTarget() != null) ?
                new HashSet<>(folderImport.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null resource when not configured.
        String resource = (folderImport != null && folderImport.getResource() != null) ?
                folderImport.getResource() : null;

        // Returns the balancer's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * Launches a mapping-info job; its factory reads more settings than most, including two enum
     * options and a context name.
     */
    public boolean mappingInfo(OperationContext operationContext, String xciJobId,
                               TSI3DXBatchMappingInfoTaskInput input, List<String> extraLaunchOptions,
                               String inputFilesSubmissionYear) throws XciException {
        // Guard first, for the same reason as in cloc.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run MappingInfo!");
        }
        // Factory falls back to MappingInfo class defaults for every value when the section is
        // absent.
        TSI3DXBatchMappingInfoTask task = createMappingInfoTask(operationContext, xciJobId, input);

        // Same section the factory reads; here only target and resource matter.
        TSI3DXBatch.MappingInfo mappingInfo = operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo();

        // Empty set when section or target is missing.
        Set<String> targetIds = (mappingInfo != null && mappingInfo.getTarget() != null) ?
                new HashSet<>(mappingInfo.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null resource when not configured.
        String resource = (mappingInfo != null && mappingInfo.getResource() != null) ?
                mappingInfo.getResource() : null;

        // Returns the balancer's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * Launches a revise job with the standard target, resource and timeout handling.
     */
    public boolean revise(OperationContext operationContext, String xciJobId, TSI3DXBatchReviseTaskInput input,
                          List<String> extraLaunchOptions, String inputFilesSubmissionYear) throws XciException {
        // Guard first, for the same reason as in cloc.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run Revise!");
        }
        // Task gets the Revise timeout or the shared default.
        TSI3DXBatchReviseTask task = createReviseTask(operationContext, xciJobId, input);

        // Optional section of the generic type.
        BatchWithTargetAndResource revise = operationContext.getAdminSettings().getTSI3DXBatch().getRevise();

        // Empty set when section or target is missing.
        Set<String> targetIds = (revise != null && revise.getTarget() != null) ?
                new HashSet<>(revise.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null resource when not configured.
        String resource = (revise != null && revise.getResource() != null) ? revise.getResource() : null;

        // Returns the balancer's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * Launches a set-filter job with the standard target, resource and timeout handling.
     */
    public boolean setFilter(OperationContext operationContext, String xciJobId, TSI3DXBatchSetFilterTaskInput input,
                             List<String> extraLaunchOptions, String inputFilesSubmissionYear) throws XciException {
        // Guard first, for the same reason as in cloc.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run SetFilter!");
        }
        // Task gets the SetFilter timeout or the shared default.
        TSI3DXBatchSetFilterTask task = createSetFilterTask(operationContext, xciJobId, input);

        // Optional section of the generic type.
        BatchWithTargetAndResource setFilter = operationContext.getAdminSettings().getTSI3DXBatch().getSetFilter();

        // Empty set when section or target is missing.
        Set<String> targetIds = (setFilter != null && setFilter.getTarget() != null) ?
                new HashSet<>(setFilter.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null resource when not configured.
        String resource = (setFilter != null && setFilter.getResource() != null) ? setFilter.getResource() : null;

        // Returns the balancer's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * The arguments go to two places: directory, whereUsed and parentObjectId only into the input
     * file, while depth, allVersions and contextId go straight into the task.
     */
    public boolean xpdmExport(OperationContext operationContext, String xciJobId, String directory, String whereUsed,
                              String parentObjectId, int depth, boolean allVersions, String contextId,
                              List<String> extraLaunchOptions, String inputFilesSubmissionYear) throws XciException {
        // Guard first; the factory reads the XPDMExport section repeatedly through the batch
        // settings.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run XPDM export!");
        }
        // Export options come from XPDMExport settings or its class defaults.
        TSI3DXBatchXPDMExportTask task = createXpdmExportTask(operationContext, xciJobId, directory, whereUsed,
                parentObjectId, depth, allVersions, contextId);

        // Optional section; null gives an empty target set and a null resource.
        TSI3DXBatch.XPDMExport xpdmExport = operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport();

        // Duplicate target ids collapse in the set.
        Set<String> targetIds = (xpdmExport != null && xpdmExport.getTarget() != null) ? new HashSet<>(
                xpdmExport.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null resource when not configured.
        String resource = (xpdmExport != null && xpdmExport.getResource() != null) ? xpdmExport.getResource() : null;

        // Returns the balancer's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * Needs no input object. The result, hide, format and excludeFiles arguments are stored on the
     * task exactly as given.
     */
    public boolean xpdmImport(OperationContext operationContext, String xciJobId, String xciSubmitDir, boolean result,
                              boolean hide, String format, Set<String> excludeFiles, List<String> extraLaunchOptions,
                              String inputFilesSubmissionYear) throws XciException {
        // Guard first, for the same reason as in cloc.
        if (operationContext.getAdminSettings().getTSI3DXBatch() == null) {
            throw new XciException("No TSI3DXBatch installations defined, cannot run XPDM import!");
        }
        // This factory creates no input file and declares no XciException.
        TSI3DXBatchXPDMImportTask task = createXpdmImportTask(operationContext, xciJobId, xciSubmitDir, result, hide,
                format, excludeFiles);

        // Optional section; it also supplies the site id and timeout inside the factory.
        TSI3DXBatch.XPDMImport xpdmImport = operationContext.getAdminSettings().getTSI3DXBatch().getXPDMImport();

        // Empty set when section or target is missing.
        Set<String> targetIds = (xpdmImport != null && xpdmImport.getTarget() != null) ? new HashSet<>(
                xpdmImport.getTarget().getInstallation()) : Collections.emptySet();
        List<BatchInstallation> installations =
                BatchInstallationFilter.filterInstallationsByTargetIds(
                operationContext.getAdminSettings().getTSI3DXBatch().getInstallationList().getInstallation(), targetIds);

        // Null resource when not configured.
        String resource = (xpdmImport != null && xpdmImport.getResource() != null) ? xpdmImport.getResource() : null;

        // Returns the balancer's result.
        return ResourceBalancer.getInstance().findHostAndExecute(resource, this, installations, task,
                extraLaunchOptions, inputFilesSubmissionYear);
    }

    /**
     * Fills a task with data from one installation in three steps: start settings, then exactly
     * one credential mode (login ticket, or username with password and security context), then
     * extras only file export tasks use. Both casts throw ClassCastException if the task or the
     * installation belongs to another converter family.
     */
    @Override
    protected void setInstallationSpecificOptionsToTask(BatchInstallation batchInstallation, ConverterServerTask task)
            throws XciException {
        // Every factory in this class builds a task that is cast to this common type here.
        TSI3DXBatchConverterTask converterTask = (TSI3DXBatchConverterTask) task;
        // Relies on the installation coming from the TSI3DXBatch installation list.
        TSI3DXBatch.InstallationList.Installation tsi3dxbInstallation =
                (TSI3DXBatch.InstallationList.Installation) batchInstallation;
        // The start path and both environment values are copied unconditionally, null included.
        converterTask.setCatStartPath(tsi3dxbInstallation.getCatStartPath());
        converterTask.setCatStartEnv(tsi3dxbInstallation.getCatStartEnv());
        converterTask.setCatStartDirEnv(tsi3dxbInstallation.getCatStartDirEnv());
        LOG.debug("updated installation specific parameters with: catStartPath = {}; catStartDirEnv = {}; " +
                        "catStartEnv = {}", tsi3dxbInstallation.getCatStartPath(),
                tsi3dxbInstallation.getCatStartDirEnv(), tsi3dxbInstallation.getCatStartEnv());
        // A non-empty login ticket takes precedence over username and password. A missing ticket,
        // or one whose value is empty, falls through to the credential branch; for example a
        // ticket with value "" leads to the username check.
        if (tsi3dxbInstallation.getLoginTicket() != null
                && !StringUtil.isNullOrEmpty(tsi3dxbInstallation.getLoginTicket().getValue())) {
            String ticket = tsi3dxbInstallation.getLoginTicket().getValue();
            // A value not marked plain text is treated as encrypted and decrypted with DESede,
            // using the key file passwordKey under the home directory.
            if (!tsi3dxbInstallation.getLoginTicket().isPlaintext()) {
                // Any exception from decryption, checked or unchecked, is wrapped in an
                // XciException naming the installation id, with the original kept as cause.
                try {
                    ticket = Encryptor.decrypt(ticket, "DESede",
                            FileUtil.makePath(Settings.getHomeDirectory(), new String[]{"passwordKey"}));
                } catch (Exception e) {
                    throw new XciException("Login ticket decryption error for TSI3DXBatch installation " +
                            batchInstallation.getId() + ": " + e.getMessage(), e);
                }
                // Decryption can also return null or empty without throwing; that counts as
                // failure, so an empty ticket never reaches the task.
                if (StringUtil.isNullOrEmpty(ticket)) {
                    throw new XciException("Could not decrypt login ticket for TSI3DXBatch installation " +
                            batchInstallation.getId() + "!");
                }
            }
            // Plain or decrypted, the ticket is set, and the username branch is skipped entirely.
            converterTask.setLoginTicket(ticket);
            // Records only that a ticket was set, never its value.
            LOG.debug("updated installation specific parameters with loginTicket");
        } else {
            // Username, password value and security context must all be non-empty; the exception
            // is thrown before any decryption is tried.
            if (StringUtil.isNullOrEmpty(tsi3dxbInstallation.getUsername()) ||
                    StringUtil.isNullOrEmpty(tsi3dxbInstallation.getPassword().getValue()) ||
                    StringUtil.isNullOrEmpty(tsi3dxbInstallation.getSecurityContext())) {
                throw new XciException("User information not configured for TSI3DXBatch installation " +
                        batchInstallation.getId() + " (LoginTicket or Username with Password!");
            }
            // Same plain-text or DESede scheme as the ticket, with the same key file.
            String password = tsi3dxbInstallation.getPassword().getValue();
            if (!tsi3dxbInstallation.getPassword().isPlaintext()) {
                try {
                    // Failures are wrapped with the installation id, as for the ticket.
                    password = Encryptor.decrypt(password, "DESede",
                            FileUtil.makePath(Settings.getHomeDirectory(), new String[]{"passwordKey"}));
                } catch (Exception e) {
                    throw new XciException("Password decryption error for TSI3DXBatch installation " +
                            batchInstallation.getId() + ": " + e.getMessage(), e);
                }
                // An empty decryption result is rejected so an empty password never reaches the
                // task.
                if (StringUtil.isNullOrEmpty(password)) {
                    throw new XciException("Could not decrypt password for TSI3DXBatch installation " +
                            batchInstallation.getId() + "!");
                }
            }
            // Username and security context go in as configured; only the password may have been
            // decrypted.
            converterTask.setUsername(tsi3dxbInstallation.getUsername());
            converterTask.setPassword(password);
            converterTask.setSecurityContext(tsi3dxbInstallation.getSecurityContext());
            // Logs that credentials were set, without their values.
            LOG.debug("updated installation specific parameters with username, password, security context");
        }

        // Only file export tasks carry a JT v5 option. It is set only when non-empty, so otherwise
        // the task keeps whatever value it already had.
        if (task instanceof TSI3DXBatchFileExportTask) {
            TSI3DXBatchFileExportTask jtExportTask = (TSI3DXBatchFileExportTask) task;
            if (!StringUtil.isNullOrEmpty(tsi3dxbInstallation.getJTV5())) {
                jtExportTask.setJtV5(tsi3dxbInstallation.getJTV5());
                LOG.debug("updated installation specific parameters with jtv5 = {}", tsi3dxbInstallation.getJTV5());
            }
        }

        // Tests the same task type again, so a file export task receives both the JT v5 value and
        // the print template, each only when configured.
        if (task instanceof TSI3DXBatchFileExportTask) {
            TSI3DXBatchFileExportTask printExportTask = (TSI3DXBatchFileExportTask) task;
            if (!StringUtil.isNullOrEmpty(tsi3dxbInstallation.getPrintTemplate())) {
                printExportTask.setPrintTemplate(tsi3dxbInstallation.getPrintTemplate());
                LOG.debug("updated installation specific parameters with printTemplate = {}",
                        tsi3dxbInstallation.getPrintTemplate());
            }
        }
    }

    /**
     * Builds a CLOC task from the input file name, context name, power-by flag, server data,
     * timeout and taskkill settings.
     */
    private TSI3DXBatchClocTask createClocTask(OperationContext operationContext, String xciJobId,
                                               TSI3DXBatchClocTaskInput input) throws XciException {
        // Only the file name is kept; the task refers to the file by name.
        File inputFile = TSI3DXBatchClocTaskInput.createInputFile(xciJobId, input);

        // "XPDM" applies only when the Cloc section is absent; a present section with no context
        // name passes null.
        String contextName = (operationContext.getAdminSettings().getTSI3DXBatch().getCloc() != null)
                ? operationContext.getAdminSettings().getTSI3DXBatch().getCloc().getContextName() : "XPDM";

        // Read from the global Settings.admin() rather than from the operation context's admin
        // settings. When the ImportPowerBy block is missing, Enovia.ImportPowerBy.DEFAULT_ENABLED
        // is used.
        boolean urlPowerBy = (Settings.admin().getEnovia().getImportPowerBy() != null) ?
                Settings.admin().getEnovia().getImportPowerBy().isEnabled() :
                Enovia.ImportPowerBy.DEFAULT_ENABLED;

        // Section timeout when present, otherwise the Cloc class default.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getCloc() != null)
                ? operationContext.getAdminSettings().getTSI3DXBatch().getCloc().getTimeout()
                : TSI3DXBatch.Cloc.DEFAULT_TIMEOUT;

        // Every factory takes the space URL and environment from the Enovia server block of the
        // operation context.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();

        // The taskkill values come from base-class helpers, evaluated per operation context for
        // every task.
        return new TSI3DXBatchClocTask(xciJobId, inputFile.getName(), contextName, urlPowerBy, spaceUrl, stage,
                timeout, getTaskkillEnabledSetting(operationContext), getTaskkillCommandSetting(operationContext));
    }

    /**
     * Builds an effectivity export task; apart from the input file, only the timeout depends on
     * its section.
     */
    private TSI3DXBatchEffectivityExportTask createEffectivityExportTask(OperationContext operationContext,
                                                                         String xciJobId,
                                                                         TSI3DXBatchEffectivityExportTaskInput input)
            throws XciException {
        // Only the file name goes into the task.
        File inputFile = TSI3DXBatchEffectivityExportTaskInput.createInputFile(xciJobId, input);

        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();


        // A missing EffectivityExport section falls back to the shared BatchWithTargetAndResource
        // timeout.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getEffectivityExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getEffectivityExport().getTimeout() :
                BatchWithTargetAndResource.DEFAULT_TIMEOUT;

        // Taskkill settings as in every factory.
        return new TSI3DXBatchEffectivityExportTask(xciJobId, inputFile.getName(), spaceUrl, stage, timeout,
                getTaskkillEnabledSetting(operationContext),
                getTaskkillCommandSetting(operationContext));

    }

    /**
     * Gathers all file export options into one EnoviaFileExportOptions object. Most of its
     * arguments are Strings, so swapping two of them would still compile; the argument order in
     * the constructor call below must be kept.
     */
    private TSI3DXBatchFileExportTask createFileExportTask(OperationContext operationContext, String xciJobId,
                                                           String xciSubmitDir, TSI3DXBatchFileExportTaskInput input)
            throws XciException {
        // Unlike most factories, the input file is built with the submit directory.
        File inputFile = TSI3DXBatchFileExportTaskInput.createInputFile(xciJobId, xciSubmitDir, input);

        // Read once and reused for every option sub-section below.
        TSI3DXBatch.FileExport fileExport = operationContext.getAdminSettings().getTSI3DXBatch().getFileExport();

        // Section value or class default, narrowed to int with intValue().
        int batchInactivityTimeout = ((fileExport != null) ? fileExport.getBatchInactivityTimeout() :
                TSI3DXBatch.FileExport.DEFAULT_BATCHINACTIVITYTIMEOUT).intValue();

        // These four strings stay null unless a DownwardCompatibility section is present.
        String downwardCompatibilityFormat = null;
        String downwardCompatibilityGeometryType3D = null;
        String templateCATPart = null;
        String dwcMapping = null;

        boolean retryGeometryExport = TSI3DXBatch.FileExport.DownwardCompatibility.DEFAULT_RETRYGEOMETRYEXPORT;
        boolean jtContinueOnError = TSI3DXBatch.FileExport.DownwardCompatibility.DEFAULT_JTCONTINUEONERROR;

        String createJtForClass = null;
        String catFileFormatForJt = null;


        // Downward compatibility options stay null when the section is absent. The retry and JT
        // continue-on-error flags keep their class defaults only when the section is absent.
        if (fileExport != null && fileExport.getDownwardCompatibility() != null) {
            // A present section overwrites every local here, even with null values from the
            // section.
            downwardCompatibilityFormat = fileExport.getDownwardCompatibility().getFormat();
            downwardCompatibilityGeometryType3D = fileExport.getDownwardCompatibility().getGeometryType3D();
            templateCATPart = fileExport.getDownwardCompatibility().getTemplateCATPart();
            dwcMapping = fileExport.getDownwardCompatibility().getDwcMapping();
            // With the section present, both flags take the section's values instead of the class
            // defaults.
            retryGeometryExport = fileExport.getDownwardCompatibility().isRetryGeometryExport();
            jtContinueOnError = fileExport.getDownwardCompatibility().isJTContinueOnError();
            createJtForClass = fileExport.getDownwardCompatibility().getCreateJtForClass();
            catFileFormatForJt = fileExport.getDownwardCompatibility().getCATFileFormatForJt();
        }


        // Stays -1 when DataExchangePLMBatch is absent.
        int dataExchangeMaxObjects = -1;
        String dataExchangeInvalidCharacters = null;

        if (fileExport != null && fileExport.getDataExchangePLMBatch() != null) {
            // The maximum object count is narrowed to int with intValue().
            dataExchangeMaxObjects = fileExport.getDataExchangePLMBatch().getMaxXCadBatchObjects().intValue();
            dataExchangeInvalidCharacters = fileExport.getDataExchangePLMBatch().getXCadInvalidCharacters();
        }

        // All ten 3DXML options stay null unless an Export3DXML section is present; they are
        // passed through as strings.
        String export3DXMLRepresentationExport = null;
        String export3DXMLMode = null;
        String export3DXMLFormat = null;
        String export3DXMLPropagateDepth = null;
        String export3DXMLWithoutWireFrame = null;
        String export3DXMLSendConfiguration = null;
        String export3DXMLLibraryContent = null;
        String export3DXMLExportSplit = null;
        String export3DXMLCompatibilityMode = null;
        String export3DXMLCompatibilityLevel = null;

        // Each value is copied as configured, null included.
        if (fileExport != null && fileExport.getExport3DXML() != null) {
            export3DXMLRepresentationExport = fileExport.getExport3DXML().getRepresentationExport();
            export3DXMLMode = fileExport.getExport3DXML().getMode();
            export3DXMLFormat = fileExport.getExport3DXML().getFormat();
            export3DXMLPropagateDepth = fileExport.getExport3DXML().getPropagateDepth();
            export3DXMLWithoutWireFrame = fileExport.getExport3DXML().getWithoutWireFrame();
            export3DXMLSendConfiguration = fileExport.getExport3DXML().getSendConfiguration();
            export3DXMLLibraryContent = fileExport.getExport3DXML().getLibraryContent();
            export3DXMLExportSplit = fileExport.getExport3DXML().getExportSplit();
            export3DXMLCompatibilityMode = fileExport.getExport3DXML().getCompatibilityMode();
            export3DXMLCompatibilityLevel = fileExport.getExport3DXML().getCompatibilityLevel();
        }

        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();

        // Re-reads the section through the settings; it is the same object as the local
        // fileExport.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getFileExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getFileExport().getTimeout() :
                TSI3DXBatch.FileExport.DEFAULT_TIMEOUT;

        // Positional constructor: downward compatibility values first, then data exchange, then
        // the 3DXML options, matching the order they were read above.
        TSI3DXBatchFileExportTask.EnoviaFileExportOptions enoviaFileExportOptions =
                new TSI3DXBatchFileExportTask.EnoviaFileExportOptions(batchInactivityTimeout,
                        downwardCompatibilityFormat, downwardCompatibilityGeometryType3D, templateCATPart, dwcMapping,
                        retryGeometryExport, jtContinueOnError, createJtForClass, catFileFormatForJt,
                        dataExchangeMaxObjects, dataExchangeInvalidCharacters,
                        export3DXMLRepresentationExport, export3DXMLMode, export3DXMLFormat, export3DXMLPropagateDepth,
                        export3DXMLWithoutWireFrame, export3DXMLSendConfiguration, export3DXMLLibraryContent,
                        export3DXMLExportSplit, export3DXMLCompatibilityMode, export3DXMLCompatibilityLevel);

        // The task receives the submit directory as well as the input file name.
        return new TSI3DXBatchFileExportTask(xciJobId, xciSubmitDir, inputFile.getName(), enoviaFileExportOptions,
                spaceUrl, stage, timeout, getTaskkillEnabledSetting(operationContext),
                getTaskkillCommandSetting(operationContext));
    }

    /**
     * Builds a folder export task; contextSecurityName is used only for the input file.
     */
    private TSI3DXBatchFolderExportTask createFolderExportTask(OperationContext operationContext, String xciJobId,
                                                               String selfObjectId, String contextSecurityName,
                                                               boolean watchSubFolder) throws XciException {
        // Only the file name is kept in the task.
        File inputFile = TSI3DXBatchFolderExportTaskInput.createInputFile(xciJobId, selfObjectId, contextSecurityName
                , watchSubFolder);

        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();

        // A missing FolderExport section falls back to the shared default timeout.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getFolderExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getFolderExport().getTimeout() :
                BatchWithTargetAndResource.DEFAULT_TIMEOUT;

        // Taskkill settings as in every factory.
        return new TSI3DXBatchFolderExportTask(xciJobId, inputFile.getName(), spaceUrl, stage, timeout,
                getTaskkillEnabledSetting(operationContext), getTaskkillCommandSetting(operationContext));
    }

    /**
     * Builds a folder import task; query4gt only affects the input file.
     */
    private TSI3DXBatchFolderImportTask createFolderImportTask(OperationContext operationContext, String xciJobId,
                                                               TSI3DXBatchFolderImportTaskInput input, boolean query4gt)
            throws XciException {
        // Only the file name is kept in the task.
        File inputFile = TSI3DXBatchFolderImportTaskInput.createInputFile(xciJobId, input, query4gt);

        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();

        // A missing FolderImport section falls back to the shared default timeout.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getFolderImport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getFolderImport().getTimeout() :
                BatchWithTargetAndResource.DEFAULT_TIMEOUT;

        // Taskkill settings as in every factory.
        return new TSI3DXBatchFolderImportTask(xciJobId, inputFile.getName(), spaceUrl, stage, timeout,
                getTaskkillEnabledSetting(operationContext), getTaskkillCommandSetting(operationContext));
    }

    /**
     * Reads the MappingInfo section four times, with a separate fallback for each value.
     */
    private TSI3DXBatchMappingInfoTask createMappingInfoTask(OperationContext operationContext, String xciJobId,
                                                             TSI3DXBatchMappingInfoTaskInput input) throws XciException {
        // Only the file name is kept in the task.
        File inputFile = TSI3DXBatchMappingInfoTaskInput.createInputFile(xciJobId, input);

        // The enum setting is turned into its string form with value(); the class default is
        // converted the same way.
        String mappingInfoResult = operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo() != null ?
                operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo().getMappingInfoResult().value() :
                TSI3DXBatch.MappingInfo.DEFAULT_MAPPINGINFORESULT.value();

        // Same pattern as the result option, with its own default.
        String mappingInfoExposed = operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo() != null ?
                operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo().getMappingInfoExposed().value() :
                TSI3DXBatch.MappingInfo.DEFAULT_MAPPINGINFOEXPOSED.value();

        // "XPDM" applies only when the section is absent.
        String contextName = operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo() != null ?
                operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo().getContextName() : "XPDM";


        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();

        // Section timeout or the MappingInfo class default.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getMappingInfo().getTimeout() :
                TSI3DXBatch.MappingInfo.DEFAULT_TIMEOUT;

        // The task takes the two option strings and the context name before the server data.
        return new TSI3DXBatchMappingInfoTask(xciJobId, inputFile.getName(), mappingInfoResult, mappingInfoExposed,
                contextName, spaceUrl, stage, timeout, getTaskkillEnabledSetting(operationContext),
                getTaskkillCommandSetting(operationContext));
    }

    /**
     * Builds a revise task; only the timeout depends on its section.
     */
    private TSI3DXBatchReviseTask createReviseTask(OperationContext operationContext, String xciJobId,
                                                   TSI3DXBatchReviseTaskInput input) throws XciException {
        // Only the file name is kept in the task.
        File inputFile = TSI3DXBatchReviseTaskInput.createInputFile(xciJobId, input);

        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();

        // A missing Revise section falls back to the shared default timeout.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getRevise() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getRevise().getTimeout() :
                BatchWithTargetAndResource.DEFAULT_TIMEOUT;

        // Taskkill settings as in every factory.
        return new TSI3DXBatchReviseTask(xciJobId, inputFile.getName(), spaceUrl, stage, timeout,
                getTaskkillEnabledSetting(operationContext), getTaskkillCommandSetting(operationContext));
    }

    /**
     * Builds a set-filter task; only the timeout depends on its section.
     */
    private TSI3DXBatchSetFilterTask createSetFilterTask(OperationContext operationContext, String xciJobId,
                                                         TSI3DXBatchSetFilterTaskInput input) throws XciException {
        // Only the file name is kept in the task.
        File inputFile = TSI3DXBatchSetFilterTaskInput.createInputFile(xciJobId, input);

        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();

        // A missing SetFilter section falls back to the shared default timeout.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getSetFilter() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getSetFilter().getTimeout() :
                BatchWithTargetAndResource.DEFAULT_TIMEOUT;

        // Taskkill settings as in every factory.
        return new TSI3DXBatchSetFilterTask(xciJobId, inputFile.getName(), spaceUrl, stage, timeout,
                getTaskkillEnabledSetting(operationContext), getTaskkillCommandSetting(operationContext));
    }

    /**
     * The only factory without an input file: the submit directory and the exclude set go directly
     * into the task.
     */
    private TSI3DXBatchXPDMImportTask createXpdmImportTask(OperationContext operationContext, String xciJobId,
                                                           String xciSubmitDir, boolean result, boolean hide,
                                                           String format, Set<String> excludeFiles) {
        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();
        // "XPDM" applies only when the XPDMImport section is absent.
        String siteId = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMImport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMImport().getSiteId() : "XPDM";
        // Section timeout or the XPDMImport class default.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMImport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMImport().getTimeout() :
                TSI3DXBatch.XPDMImport.DEFAULT_TIMEOUT;
        // Arguments are passed in the order the task constructor expects, with the caller's values
        // before the settings.
        return new TSI3DXBatchXPDMImportTask(xciJobId, xciSubmitDir, result, hide, format, excludeFiles, spaceUrl,
                stage, siteId, timeout, getTaskkillEnabledSetting(operationContext),
                getTaskkillCommandSetting(operationContext));
    }

    /**
     * Builds an XPDM export task from the caller's arguments and XPDMExport settings, which are
     * re-read for each option.
     */
    private TSI3DXBatchXPDMExportTask createXpdmExportTask(OperationContext operationContext,
                                                           String xciJobId, String directory,
                                                           String whereUsed, String parentObjectId, int depth,
                                                           boolean allVersions, String contextId) throws XciException {
        // The input file holds directory, whereUsed and parentObjectId; only its name reaches the
        // task.
        File inputFile = TSI3DXBatchXPDMExportTaskInput.createInputFile(xciJobId,
                directory, whereUsed, parentObjectId);

        // Export 3D options
        String geometryType3D = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) &&
                (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getGeometryType3D() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getGeometryType3D() : null;

        // Null when the section or the value is missing; with the section present, the result
        // equals the getter.
        String fileFormat3D = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) &&
                (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getFileFormat3D() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getFileFormat3D() : null;

        // Same pattern for the 2D format.
        String fileFormat2D = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) &&
                (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getFileFormat2D() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getFileFormat2D() : null;

        // Enum option; the class default applies only when the whole section is absent.
        WithFilesEnum withFiles = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getWithFiles() :
                TSI3DXBatch.XPDMExport.DEFAULT_WITHFILES;

        // Same fallback scheme, with its own default.
        YesNoEnum withDocuments = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getWithDocuments() :
                TSI3DXBatch.XPDMExport.DEFAULT_WITHDOCUMENTS;

        // Same fallback scheme for PLM parameters.
        YesNoEnum withPLMParameters = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getWithPLMParams() :
                TSI3DXBatch.XPDMExport.DEFAULT_WITHPLMPARAMS;

        // The task takes this flag as the string "Yes" or "No"; for example true becomes "Yes".
        String all_versions = allVersions ? "Yes" : "No";

        // Same server data as every other factory.
        String spaceUrl = operationContext.getAdminSettings().getEnovia().getServer().getSpaceUrl();
        String stage = operationContext.getAdminSettings().getEnovia().getServer().getEnvironment();
        // "XPDM" applies only when the section is absent.
        String siteId = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getSiteId() : "XPDM";

        // Section timeout or the XPDMExport class default.
        long timeout = (operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport() != null) ?
                operationContext.getAdminSettings().getTSI3DXBatch().getXPDMExport().getTimeout() :
                TSI3DXBatch.XPDMExport.DEFAULT_TIMEOUT;

        // The three enum options are converted to strings with value() here, at construction time.
        return new TSI3DXBatchXPDMExportTask(xciJobId, inputFile.getName(), geometryType3D, fileFormat3D, fileFormat2D, depth, withFiles.value(),
                withDocuments.value(), withPLMParameters.value(), all_versions, contextId, spaceUrl, stage, siteId,
                timeout, getTaskkillEnabledSetting(operationContext), getTaskkillCommandSetting(operationContext));
    }

}
