package com.caltelix.xci.converterserver;

import com.caltelix.xci.commons.AdjustableSemaphore;
import com.caltelix.xci.commons.StringUtil;
import com.caltelix.xci.convertertask.ConverterServerTask;
import com.caltelix.xci.exceptions.XciCancelException;
import com.caltelix.xci.exceptions.XciException;
import com.caltelix.xci.jobs.JobReceiver;
import com.caltelix.xci.settings.Settings;
import com.caltelix.xci.settings.admin.Administration;
import com.caltelix.xci.settings.admin.BatchInstallation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * resource balancer service. to manage semaphores for limited resources
 */
class ResourceBalancer {
    private static final Logger LOG = LogManager.getLogger(ResourceBalancer.class);
    private static final ResourceBalancer INSTANCE = new ResourceBalancer();

    /**
     * the list of semaphores for existing resources/license types. needs to be synchronized and
     * will be changed only by updateResourceList
     */
    private final Map<String, AdjustableSemaphore> resources = new HashMap<>();
    /**
     * semaphore/mutex for changing the list of semaphores only by one thread at the same time
     */
    private final Semaphore updateSettingsSemaphore = new Semaphore(1, true);

    private ResourceBalancer() {
        // nothing to do
    }

    static ResourceBalancer getInstance() {
        return INSTANCE;
    }

    /**
     * the main method to manage the resource balancer. the steps to do are: - check if a resource
     * for the conversion-task is managed, by checking the Settings.ResourceBalancer settings. if yes: -
     * use a semaphore with the number of available resources to allow limited access to a resource -
     * call ConverterServer Manager to find a ConverterServer and use it for the conversion else: -
     * call ConverterServer Manager to find a ConverterServer and use it for the conversion, not
     * involving the ResourceBalancer
     * @param category resource category
     * @param manager converter server manager
     * @param installations batch installations
     * @param task the converter server task
     * @param messages collected error messages
     * @param jobId job id
     * @return executed?
     * @throws XciException e
     */
    boolean findHostAndExecute(final String category, AbstractConverterServerManager manager, List<BatchInstallation> installations,
            ConverterServerTask task, List<String> messages, String jobId)
            throws XciException {
        LOG.trace("ResourceBalancer.findHostAndExecute start");
        try {
            LOG.debug("resource balance task {}", task);
            long timeout;
            if (Settings.admin().getAdministration().getConversionServerLoadBalancer() != null) {
                timeout = Settings.admin().getAdministration().getConversionServerLoadBalancer()
                        .getTimeout();
            } else {
                timeout = Administration.ConversionServerLoadBalancer.DEFAULT_TIMEOUT;
            }

            // wait for acquiring the "updateSettingsSemaphore"
            HashMap<String, AdjustableSemaphore> resourceMap;
            try {
                updateSettingsSemaphore.acquire();
                try {
                    LOG.debug("acquired settings semaphore");
                    updateResourceList();
                    // Copy taken under the mutex so the wait below works on a stable snapshot;
                    // later settings updates never change which semaphore this call acquires and
                    // releases.
                    resourceMap = new HashMap<>(resources);
                } finally {
                    // release "updateSettingsSemaphore" again
                    updateSettingsSemaphore.release();
                    LOG.debug("released settings semaphore");
                }
            } catch (InterruptedException e) {
                throw new XciException("Interrupted: " + e.getMessage(), e);
            }

            // A null or empty category, or one not named in the admin settings, bypasses balancing
            // and keeps the full configured timeout.
            if (StringUtil.isNullOrEmpty(category) || !resourceMap.containsKey(category)) {
                LOG.debug("no resource configured for task {}, not using resource balancing", task
                        .getTaskType().value());
                return manager.findCSHostAndExecute(installations, timeout, task, messages, jobId);
            }

            LOG.debug("using resource balancing for category {} and task {}", category, task
                    .getTaskType().value());
            long startTime = System.currentTimeMillis();
            AdjustableSemaphore semaphore = resourceMap.get(category);
            try {
                boolean acquired = false;
                try {
                    // A timeout of 0 means wait without limit; it is not treated as "fail at
                    // once".
                    if (timeout == 0L) {
                        // no timeout: poll every second until acquired or the job is cancelled
                        while (!semaphore.tryAcquire(1, 1L, TimeUnit.SECONDS)) {
                            // Cancellation is only noticed between the one-second polls, so a
                            // cancel takes up to about a second to take effect.
                            if (JobReceiver.get().isCancelJob(jobId)) {
                                throw new XciCancelException("CS processing for job " + jobId
                                        + " and task " + task.getTaskType().value() + " cancelled!");
                            }
                        }
                        acquired = true;
                    } else if (semaphore.tryAcquire(1, timeout, TimeUnit.SECONDS)) {
                        acquired = true;
                    }
                    if (acquired) {
                        LOG.debug("acquired semaphore for resource: {}", category);
                        // With timeout 0 the manager also gets 0, so "no limit" carries through to
                        // the host search.
                        long modTimeout = 0L;
                        if (timeout > 0L) {
                            // Seconds become milliseconds minus the time already spent waiting,
                            // e.g. a timeout of 30 with 4200 ms spent gives 25800 ms. If the
                            // acquire used the whole wait, this can reach zero or go negative.
                            modTimeout = timeout * 1000L
                                    - (System.currentTimeMillis() - startTime);
                        }
                        return manager.findCSHostAndExecute(installations, modTimeout, task,
                                messages, jobId);
                    }
                    // report the failure to the caller
                    String msg = "Could not acquire a semaphore for resource: " + category
                            + " with waitForFreeCSTimeout [" + timeout + "]";
                    LOG.error(msg);
                    messages.add(msg);
                } finally {
                    // Release only after a successful acquire. Otherwise a failed or cancelled
                    // wait would add a permit that was never taken.
                    if (acquired) {
                        semaphore.release();
                        LOG.debug("released semaphore for resource: {}", category);
                    }
                }
                // Reached only when the timed acquire failed; the reason was already added to
                // messages.
                return false;
            } catch (InterruptedException e) {
                throw new XciException("Interrupted: " + e.getMessage(), e);
            }
        } finally {
            LOG.trace("ResourceBalancer.findHostAndExecute end");
        }
    }

    /**
     * updates the resource list. the list will be synchronized to the admin-settings and check if
     * any resource was added or removed. existing semaphores will not be deleted but the
     * permit-count will be adjusted to the latest values in the admin-settings.
     */
    private void updateResourceList() {
        LOG.debug("ResourceBalancer.updateResourceList start");
        try {
            if (Settings.getSettings().getAdminSettings().getAdministration().getResourceBalancer() != null) {
                List<Administration.ResourceBalancer.Resource> resourcesFromAdmin = Settings.getSettings()
                        .getAdminSettings().getAdministration().getResourceBalancer().getResource();
                // -- check if semaphores will be added or deleted
                for (Administration.ResourceBalancer.Resource resource : resourcesFromAdmin) {
                    if (resources.containsKey(resource.getName())) {
                        AdjustableSemaphore semaphore = resources.get(resource.getName());
                        // Existing semaphores are resized rather than replaced, so permits held by
                        // running tasks still return to the same object.
                        semaphore.changePermitCount(resource.getMaxParallel().intValue());
                        LOG.debug("changed resource semaphore permit count [{}][{}]", resource
                                .getName(), semaphore.getMaxPermit());
                    } else {
                        resources.put(resource.getName(), new AdjustableSemaphore(resource
                                .getMaxParallel().intValue(), true));
                        LOG.debug("created new resource semaphore [{}][{}]", resource.getName(),
                                resource.getMaxParallel());
                    }
                }
                // -- delete resources that are no longer in the list
                Iterator<String> resourceNames = resources.keySet().iterator();
                while (resourceNames.hasNext()) {
                    String resourceName = resourceNames.next();
                    boolean markAsRemoved = true;
                    for (Administration.ResourceBalancer.Resource res : resourcesFromAdmin) {
                        if (resourceName.equals(res.getName())) {
                            // this resource is still in the list, do not mark it
                            markAsRemoved = false;
                            break;
                        }
                    }
                    if (markAsRemoved) {
                        // TODO should we wait for removal until all permits have been released?
                        resourceNames.remove();
                        LOG.debug("removed resource semaphore [{}]", resourceName);
                    }
                }
            }
        } finally {
            LOG.debug("ResourceBalancer.updateResourceList end");
        }
    }
}
